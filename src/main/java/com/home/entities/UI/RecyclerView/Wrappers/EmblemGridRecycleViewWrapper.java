/*
 * Lays out emblem widgets in a grid whose column count and spacing come from the RecyclerView's
 * width in pixels. The decoration works these out once, at construction. It first finds how many
 * columns of at least the minimum width fit with a base gap around each. It then spreads the
 * leftover width into the gaps. The wrapper passes the results to setParams and disables dragging,
 * and calcFinalWidgetWidth reports the resulting widget width.
 */
package com.home.entities.UI.RecyclerView.Wrappers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.home.Utils.Utils;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;

public class EmblemGridRecycleViewWrapper extends MindoLifeRecyclerViewWrapper {
    protected final float MIN_EMBLEM_WIDGET_WIDTH = Utils.convertDpToPx(20);
    protected final int EMBLEM_WIDGET_SPACE = Utils.convertDpToPx(5);
    protected EmblemGridWidgetDecoration widgetDecoration;
    private int recyclerWidth;
    private final float DRAGGING_ITEM_SCALE = 1.05f;
    private final boolean ENABLE_DRAGGING = false;

    public EmblemGridRecycleViewWrapper(Context context, RecyclerView recyclerView, MindoLifeWidgetAdapter.WidgetAdapterDelegate delegate, int recyclerWidth) {
        super(context, recyclerView, delegate);
        // Assigned before the decoration is created, because the decoration's constructor reads
        // recyclerWidth.
        this.recyclerWidth = recyclerWidth;
        widgetDecoration = new EmblemGridWidgetDecoration();
        setParams(widgetDecoration.getSpanCount(), widgetDecoration.getWidgetSpace(), DRAGGING_ITEM_SCALE);
        disableDragging();
    }

    @Override
    protected WidgetDecoration getWidgetDecoration() {
        if (widgetDecoration == null) {
            widgetDecoration = new EmblemGridWidgetDecoration();
        }
        return widgetDecoration;
    }

    public int calcFinalWidgetWidth() {
        return widgetDecoration.getWidgetFinalWidth();
    }

    @Override
    protected int getSpanCount() {
        return widgetDecoration.getSpanCount();
    }

    private class EmblemGridWidgetDecoration extends WidgetDecoration {
        private int finalWidgetSpace;
        private int finalSpanCount;

        private EmblemGridWidgetDecoration() {
            // Both values are computed once here, so a later change of width is not picked up.
            finalWidgetSpace = calcWidgetSpace(EMBLEM_WIDGET_SPACE, MIN_EMBLEM_WIDGET_WIDTH);
            finalSpanCount = calcSpanCount(EMBLEM_WIDGET_SPACE, MIN_EMBLEM_WIDGET_WIDTH);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = finalWidgetSpace;
            // Each side gets half a gap, so two neighbours together leave a full gap; the top gets
            // a full gap.
            outRect.right = finalWidgetSpace/2;
            outRect.left = finalWidgetSpace/2;
        }

        public int getWidgetFinalWidth() {
            return (int) calcWidgetFinalWidth(EMBLEM_WIDGET_SPACE, MIN_EMBLEM_WIDGET_WIDTH);
        }

        private int getSpanCount() {
            return finalSpanCount;
        }

        private int getWidgetSpace() {
            return finalWidgetSpace;
        }

        private float calcWidgetFinalWidth(int baseWidgetSpace, float baseWidgetWidth) {
            int spanCount = calcSpanCount(baseWidgetSpace, baseWidgetWidth);
            // This is integer arithmetic, so the width is truncated before it becomes a float. For
            // example, width 1080, gap 15 and minimum 60 give 14 columns and (1080 - 225) / 14 =
            // 61.
            return (recyclerWidth - baseWidgetSpace * (spanCount + 1)) / spanCount;
        }

        private int calcWidgetSpace(int baseWidgetSpace, float baseWidgetWidth) {
            int spanCount = calcSpanCount(baseWidgetSpace, baseWidgetWidth);
            // The leftover width is shared among spanCount + 1 gaps. For example, (1080 - 61 * 14)
            // / 15 = 226 / 15, which truncates to 15.
            return (int) ((recyclerWidth - calcWidgetFinalWidth(baseWidgetSpace, baseWidgetWidth) * spanCount) / (spanCount + 1));
        }

        private int calcSpanCount(int baseWidgetSpace, float baseWidgetWidth) {
            // One more gap than columns is needed, hence subtracting one base gap first. For
            // example, (1080 - 15) / (60 + 15) = 14.2 truncates to 14 columns. The width must fit
            // at least one column, or the integer division by spanCount in calcWidgetFinalWidth
            // throws ArithmeticException.
            return (int) ((recyclerWidth - baseWidgetSpace) / (baseWidgetWidth + baseWidgetSpace));
        }
    }
}
