package com.home.entities.UI.OldListView;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.home.entities.UI.OldListView.OldWidgets.Widget;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * List adapter for the old widgets. Every Widget builds its own row, so resId and activity are
 * not used (some callers pass a view id as resId).
 */
public class ListViewAdapter extends BaseAdapter {
    private ArrayList<Widget> data;
    /**
     * The row each widget built last. Several widgets bind their views only once per instance, and
     * a list can mix widget classes, so a widget only ever gets back its own row.
     */
    private IdentityHashMap<Widget, View> rows = new IdentityHashMap<>();

    public ListViewAdapter(int resId, ArrayList<Widget> data, Activity activity) {
        this.data = data;
    }

    public void updateData(ArrayList<Widget> newData) {
        this.data = newData;
        rows.keySet().retainAll(newData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are never recycled between positions; getView hands each widget its own row instead.
     */
    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Widget widget = data.get(position);
        View row = widget.getView(rows.get(widget), parent, true);
        rows.put(widget, row);
        return row;
    }
}
