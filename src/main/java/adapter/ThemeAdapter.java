/*
 * Feeds saved theme entries to a grid. Each cell is inflated once from item_theme, reused, and
 * given the entry's name. Its image view is then handed to ImageLoader together with the scroll
 * flag and a callback. The callback calls notifyDataSetChanged, so the grid asks for its cells
 * again.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.model.SavedItem;
import app.util.ImageLoader;

import mobi.qualeren.calculator.plus.R;

/**
 * Grid cells of the theme list: the preview image and the theme name. While scrolling, only
 * previews already loaded are shown.
 */
public class ThemeAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SavedItem> items;
    private boolean scrolling = false;

    public ThemeAdapter(Context context, ArrayList<SavedItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Only stores the flag; cells already shown are not redrawn until the grid next asks for them.
     */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SavedItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false);
        }
        ImageView imageView = convertView.findViewById(R.id.imageTheme);
        TextView textView = convertView.findViewById(R.id.textTheme);
        SavedItem item = getItem(position);
        textView.setText(item.getName());
        // On a cell not yet laid out, getWidth and getHeight are 0.
        ImageLoader.getInstance(context, imageView.getWidth(), imageView.getHeight())
                .displayImage(item, imageView, scrolling, new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
        return convertView;
    }
}
