/*
 * Lays out tiles in a grid whose column count and gap are worked out from the display width, so
 * that each tile is at least 140 dp wide. The nested decoration computes the column count and gap
 * once, when it is built. The constructor then passes them to setParams, and the same gap is split
 * around every tile. Tile width is worked out again from the current display each time it is asked
 * for.
 */
package com.home.entities.UI.RecyclerView.Wrappers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.home.Utils.Utils;
import com.home.entities.UI.Factories.WidgetContainerFactory;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;

public class TileGridRecycleViewWrapper extends MindoLifeRecyclerViewWrapper{

    /**
     * Smallest tile width in pixels. Together with the gap, it decides how many columns fit.
     */
    protected final float  MIN_TILE_WIDGET_WIDTH = Utils.convertDpToPx(140);
    protected final int TILE_WIDGET_SPACE =  Utils.convertDpToPx(7);
    /**
     * Base gap for API levels up to and including LOLLIPOP. It adds twice the padding constant
     * from WidgetContainerFactory to the normal 7 dp gap.
     */
    protected final int PRE_LOLLIPOP_TILE_WIDGET_SPACE =  Utils.convertDpToPx(7) + (WidgetContainerFactory.PRE_LOLLIPOP_TILE_WIDGET_PADDING *2);
    private  final float DRAGGING_ITEM_SCALE  = 1.05f;
    private final boolean ENABLE_DRAGGING = true;
    protected TileGridWidgetDecoration widgetDecoration;

    public TileGridRecycleViewWrapper(Context context, RecyclerView recyclerView, MindoLifeWidgetAdapter.WidgetAdapterDelegate delegate) {
        super(context,recyclerView,delegate);
        // Built after super() returns. The base constructor never asks for the decoration, so
        // setParams below sees this instance.
        widgetDecoration = new TileGridWidgetDecoration();
        setParams(widgetDecoration.getSpanCount(),widgetDecoration.getWidgetSpace(),DRAGGING_ITEM_SCALE);
    }

    @Override
    protected  MindoLifeRecyclerViewWrapper.WidgetDecoration getWidgetDecoration() {
        // Builds the decoration if it is asked for before the constructor has set the field.
        if(widgetDecoration == null){
            widgetDecoration = new  TileGridWidgetDecoration();
        }
        return widgetDecoration;
    }

    @Override
    protected int getSpanCount() {
        return widgetDecoration.getSpanCount();
    }

    /**
     * Uses the display width at the moment of the call, while the column count and gap stay as
     * computed at construction.
     */
    public int calcFinalWidgetWidth() {
      return widgetDecoration.getWidgetFinalWidth();
    }


    private class TileGridWidgetDecoration extends MindoLifeRecyclerViewWrapper.WidgetDecoration {

        private int finalWidgetSpace;
        private int finalSpanCount;

        private TileGridWidgetDecoration() {
            super();
            // Only API levels above LOLLIPOP use the plain gap. LOLLIPOP itself falls into the
            // wider pre-LOLLIPOP branch.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
                finalWidgetSpace = calcWidgetSpace(TILE_WIDGET_SPACE,MIN_TILE_WIDGET_WIDTH);
                finalSpanCount = calcSpanCount(TILE_WIDGET_SPACE,MIN_TILE_WIDGET_WIDTH);
            }
            else
            {
                finalWidgetSpace = calcWidgetSpace(PRE_LOLLIPOP_TILE_WIDGET_SPACE,MIN_TILE_WIDGET_WIDTH);
                finalSpanCount = calcSpanCount(PRE_LOLLIPOP_TILE_WIDGET_SPACE,MIN_TILE_WIDGET_WIDTH);
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The top gap is a full space and each side gets half, so neighbouring tiles end up
            // one full space apart. There is no bottom offset.
            outRect.top = finalWidgetSpace;
            outRect.right = finalWidgetSpace/2;
            outRect.left = finalWidgetSpace/2;
        }


        private int getSpanCount() {
            return finalSpanCount;
        }

        private int getWidgetSpace() {
            return finalWidgetSpace;
        }

        public int getWidgetFinalWidth()
        {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
                return (int)  calcWidgetFinalWidth(TILE_WIDGET_SPACE, MIN_TILE_WIDGET_WIDTH);
            }
            else
            {
                return (int) calcWidgetFinalWidth(PRE_LOLLIPOP_TILE_WIDGET_SPACE, MIN_TILE_WIDGET_WIDTH);
            }
        }

        private float calcWidgetFinalWidth(int widgetSpace, float minWidth) {
            int width = getWidth();
            int optimalSpanCount = calcSpanCount(widgetSpace, minWidth);
            // The subtraction and division are both int, so the width is truncated before it
            // becomes a float. With width 1080, space 20 and 2 columns: (1080 - 20 * 3) / 2 = 510.
            return (width - ((widgetSpace)*(optimalSpanCount+1)))/optimalSpanCount;
        }

        private int calcWidgetSpace(int widgetSpace,float minWidth) {
            int width = getWidth();
            int optimalSpanCount = calcSpanCount(widgetSpace,minWidth);
            // Spreads the width the tiles leave over the column count plus one gaps. Continuing
            // the example, (1080 - 510 * 2) / 3 = 20. Any remainder lost to truncation goes into
            // the gaps.
            return (int) ( (width-((calcWidgetFinalWidth(widgetSpace, minWidth))* optimalSpanCount))/(optimalSpanCount+1) );
        }

        private int calcSpanCount(int widgetSpace, float minWidth) {
            int width = getWidth();
            // Counts how many tiles of minWidth, each with its gap, fit after one leading gap. For
            // example, (1080 - 20) / (420 + 20) = 2.4, which truncates to 2. If the display is
            // narrower than one tile plus two gaps, this gives 0, and the integer division in
            // calcWidgetFinalWidth then throws ArithmeticException.
            return (int) ((width - widgetSpace)/(minWidth+widgetSpace));
        }

        private int getWidth() {
            // Requires the context to be an Activity, and reads the raw display width in pixels.
            return ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
        }
    }
}
