/*
 * Base for list cells: it keeps the Context that subclasses build their views with, and declares
 * getView for binding a row plus an updateView hook.
 */
package com.home.entities.UI.OldListView.OldWidgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class Widget {
    protected Context context;

    public Widget(Context context) {
        this.context = context;
    }

    public abstract View getView(View convertView, ViewGroup parent, boolean littleTrue);

    public abstract View updateView(View view);
}
