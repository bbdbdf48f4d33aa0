/*
 * Configures a single-column list of content bars with a fixed gap below each item and dragging
 * turned off. It sets the span count, item decoration and drag scale directly on the inherited
 * layout manager, RecyclerView and drag-drop manager rather than through setParams.
 */
package com.home.entities.UI.RecyclerView.Wrappers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.home.Utils.Utils;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;

public class ContentBarListRecyclerViewWrapper extends MindoLifeRecyclerViewWrapper {

    public static final boolean ENABLE_DRAGGING = false;
    protected final int BAR_ITEM_LIST_WIDGET_SPACE = Utils.convertDpToPx(8);
    protected final int BAR_ITEM_LIST_WIDGET_HORIZONTAL_MARGIN = Utils.convertDpToPx(0);
    protected final int BAR_ITEM_LIST_SPAN_COUNT = 1;
    private final float DRAGGING_ITEM_SCALE = 1;
    protected ContentBarListWidgetDecoration widgetDecoration = new ContentBarListWidgetDecoration();

    public ContentBarListRecyclerViewWrapper(Context context, RecyclerView recyclerView, MindoLifeWidgetAdapter.WidgetAdapterDelegate delegate) {
        super(context, recyclerView, delegate);
        // A span count of 1 makes the grid layout place items in one column.
        layoutManager.setSpanCount(BAR_ITEM_LIST_SPAN_COUNT);
        // Attaching the decoration here makes RecyclerView ask it for offsets for every item.
        recyclerView.addItemDecoration(getWidgetDecoration());
        // A scale of 1 keeps a dragged item at its normal size.
        recyclerViewDragDropManager.setDraggingItemScale(DRAGGING_ITEM_SCALE);
        disableDragging();
    }

    @Override
    protected WidgetDecoration getWidgetDecoration() {
        // Creates the decoration if the field is still null, which happens when this method runs
        // before this class's field initializer, such as during the superclass constructor.
        if (widgetDecoration == null) {
            widgetDecoration = new ContentBarListWidgetDecoration();
        }
        return widgetDecoration;
    }

    @Override
    int getSpanCount() {
        return BAR_ITEM_LIST_SPAN_COUNT;
    }

    private class ContentBarListWidgetDecoration extends WidgetDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom offset is set, so items get a gap below them and no side insets.
            outRect.bottom = BAR_ITEM_LIST_WIDGET_SPACE;
        }

    }
}
