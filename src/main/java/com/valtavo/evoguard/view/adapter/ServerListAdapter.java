/*
 * Feeds a spinner with servers, showing each server's name both in the closed spinner and in its
 * dropdown. The same list handed to ArrayAdapter is kept in values, and count, items and text are
 * read from it directly, with the position used as the item id.
 */
package com.valtavo.evoguard.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtavo.evoguard.model.ServerListModel;

import java.util.ArrayList;

public class ServerListAdapter extends ArrayAdapter<ServerListModel> {

    private Context context;
    private ArrayList<ServerListModel> values;

    public ServerListAdapter(Context context, int textViewResourceId, ArrayList<ServerListModel> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    public int getCount() {
        return values.size();
    }

    public ServerListModel getItem(int position) {
        return values.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    // This is for the "passive" state of the spinner
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent builds or reuses the row from the resource given to the constructor, so that
        // resource must be a bare TextView or this cast fails.
        TextView label = (TextView) super.getView(position, convertView, parent);

        label.setText(values.get(position).getServerName());

        return label;
    }

    // And here is when the "chooser" is popped up
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView label = (TextView) super.getDropDownView(position, convertView, parent);
        label.setText(values.get(position).getServerName());

        return label;
    }

}
