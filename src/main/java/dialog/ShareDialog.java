/*
 * A themed dialog with a title, a close button and a list. setItems stores the entries, and
 * setupView attaches an inner adapter that reads them straight from the dialog. The adapter shows
 * each entry's icon drawable and title in a reused item_share row, and taps go to the listener set
 * with setItemClickListener.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import app.model.MenuItem;

import mobi.qualeren.calculator.plus.R;

/**
 * Lists the apps to share with, one row per item (icon and title). setupView shows the items
 * given to setItems.
 */
public class ShareDialog extends Dialog {

    /**
     * Must be set before the list is drawn: the adapter reads this field on every call, so a null
     * list fails in getCount.
     */
    private List<MenuItem> items;
    private final ListView listView;
    private final TextView titleText;
    private final Button closeButton;

    public ShareDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        listView = findViewById(R.id.listShare);
        titleText = findViewById(R.id.textShareTitle);
        closeButton = findViewById(R.id.btnShareClose);
    }

    public void setItems(List<MenuItem> items) {
        this.items = items;
    }

    public void setupView() {
        // Makes a new adapter on each call; changes to items show only once the list asks for its
        // rows again.
        listView.setAdapter(new ShareAdapter());
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * The close button does nothing until a listener is set, and that listener must dismiss the
     * dialog itself.
     */
    public void setCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    private class ShareAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MenuItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_share, parent, false);
            }
            MenuItem item = getItem(position);
            ((ImageView) convertView.findViewById(R.id.imageShareIcon)).setImageDrawable(item.getIcon());
            ((TextView) convertView.findViewById(R.id.textShareApp)).setText(item.getTitle());
            return convertView;
        }
    }
}
