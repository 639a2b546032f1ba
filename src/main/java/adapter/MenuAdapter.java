/*
 * Feeds a list of menu entries to a list view: each row is inflated once from item_menu, then
 * reused, and filled with the entry's icon resource and title. The adapter keeps a reference to
 * the caller's list, so changes to that list show after notifyDataSetChanged.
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

import model.MenuItem;

import mobi.qualeren.calculator.plus.R;

/**
 * Rows of the slide menu: the item's icon and title.
 */
public class MenuAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MenuItem> items;

    public MenuAdapter(Context context, ArrayList<MenuItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Returns the same list the adapter shows, not a copy.
     */
    public ArrayList<MenuItem> getItems() {
        return items;
    }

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
        // The position doubles as the id, so ids do not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false);
        }
        ImageView imageView = convertView.findViewById(R.id.imageMenuIcon);
        TextView textView = convertView.findViewById(R.id.textMenuTitle);
        MenuItem item = getItem(position);
        imageView.setImageResource(item.getIcon());
        textView.setText(item.getTitle());
        return convertView;
    }
}
