/*
 * Wraps a widget in the view to add to a layout, giving tiles a shadow by the means the running
 * Android version supports. View.setElevation exists only from Lollipop, so on older versions
 * tiles are placed in a support CardView whose card elevation draws the shadow. From Lollipop on,
 * the widget itself gets the elevation.
 */
package com.home.entities.UI.Factories;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.View;

import com.home.Utils.Utils;
import com.home.entities.UI.Widgets.BarWidgets.MindoLifeBarWidget;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.TileWidgets.MindoLifeTileWidget;

public class WidgetContainerFactory {

    private static final int TILE_WIDGET_ELEVATION = Utils.convertDpToPx(2);
    private static final int PRE_LOLLIPOP_TILE_WIDGET_ELEVATION = Utils.convertDpToPx(3);
    public static final int PRE_LOLLIPOP_TILE_WIDGET_PADDING = Utils.convertDpToPx(-3.0F);

    public static View create(MindoLifeWidget widget){
        if (widget instanceof MindoLifeTileWidget){
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP){
                CardView round = new CardView(widget.getWidgetContext());
                round.removeAllViews();
                round.addView(widget);
                round.setRadius(MindoLifeTileWidget.WIDGET_CORNER_RADIUS);
                round.setCardBackgroundColor(Color.TRANSPARENT);
                round.setCardElevation(PRE_LOLLIPOP_TILE_WIDGET_ELEVATION);
                round.setUseCompatPadding(true);
                round.setPreventCornerOverlap(true);
                round.setContentPadding(PRE_LOLLIPOP_TILE_WIDGET_PADDING, PRE_LOLLIPOP_TILE_WIDGET_PADDING,
                        PRE_LOLLIPOP_TILE_WIDGET_PADDING, PRE_LOLLIPOP_TILE_WIDGET_PADDING);
                return round;
            }
            else{
                widget.setElevation(TILE_WIDGET_ELEVATION);
                return widget;
            }
        }
        else if (widget instanceof MindoLifeBarWidget){
            // The comparison is strictly greater, so bars on Lollipop itself get no elevation, and
            // bars on older versions are returned unwrapped.
            if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP){
                widget.setElevation(TILE_WIDGET_ELEVATION);
                return widget;
            }
            return widget;
        }
        else{
            return widget;
        }
    }

    /**
     * Opacity is a percentage, so 50 becomes alpha 0.5; dividing by 100.0 keeps the fraction that
     * integer division would drop.
     */
    public static void changeOpacity(View view, int opacity){
        view.setAlpha((float)(opacity/100.0));
    }
}
