/*
 * Sets up a single-column list of bar items with a fixed gap below each one, on top of
 * MindoLifeRecyclerViewWrapper. Both constructors pass the span count, gap, horizontal margin and
 * drag scale to setParams and then turn dragging off. The second constructor takes the gap and
 * margin in dp and converts them to pixels.
 */
package com.home.entities.UI.RecyclerView.Wrappers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.home.Utils.Utils;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;

public class BarItemListRecyclerViewWrapper extends MindoLifeRecyclerViewWrapper {

    public static final boolean ENABLE_DRAGGING = false;
    /**
     * Converted from dp to pixels when the wrapper is built, so the value depends on screen
     * density.
     */
    protected final int BAR_ITEM_LIST_WIDGET_SPACE = Utils.convertDpToPx(8);
    protected final int BAR_ITEM_LIST_WIDGET_HORIZONTAL_MARGIN = Utils.convertDpToPx(16);
    protected final int BAR_ITEM_LIST_SPAN_COUNT = 1;
    /**
     * A scale of 1 keeps a dragged item at its normal size.
     */
    private final float DRAGGING_ITEM_SCALE = 1;
    protected BarItemListWidgetDecoration widgetDecoration = new BarItemListWidgetDecoration();

    public BarItemListRecyclerViewWrapper(Context context, RecyclerView recyclerView, MindoLifeWidgetAdapter.WidgetAdapterDelegate delegate) {
        super(context, recyclerView, delegate);
        setParams(getSpanCount(), BAR_ITEM_LIST_WIDGET_SPACE, BAR_ITEM_LIST_WIDGET_HORIZONTAL_MARGIN, DRAGGING_ITEM_SCALE);
        disableDragging();
    }

    public BarItemListRecyclerViewWrapper(Context context, RecyclerView recyclerView, MindoLifeWidgetAdapter.WidgetAdapterDelegate delegate, int horizontalMargin, int widgetSpace) {
        super(context, recyclerView, delegate);
        // Arguments here are in dp; for example, a margin of 16 and a gap of 8 reproduce the first
        // constructor's values.
        setParams(getSpanCount(), Utils.convertDpToPx(widgetSpace), Utils.convertDpToPx(horizontalMargin), DRAGGING_ITEM_SCALE);
        disableDragging();
    }

    @Override
    protected WidgetDecoration getWidgetDecoration() {
        // Builds the decoration on demand in case it is asked for before this class's field
        // initializers have run, for instance from the superclass constructor.
        if (widgetDecoration == null) {
            widgetDecoration = new BarItemListWidgetDecoration();
        }
        return widgetDecoration;
    }

    @Override
    int getSpanCount() {
        return BAR_ITEM_LIST_SPAN_COUNT;
    }

    private class BarItemListWidgetDecoration extends WidgetDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom offset is set, so items stack with a gap below each one and the
            // decoration adds no side insets.
            outRect.bottom = BAR_ITEM_LIST_WIDGET_SPACE;
        }

    }
}
