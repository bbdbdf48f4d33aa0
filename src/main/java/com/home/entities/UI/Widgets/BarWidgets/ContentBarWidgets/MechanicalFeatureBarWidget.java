/*
 * Shows a mechanical feature as two stacked arrow buttons that send Up, Down or Stop to it.
 * setWidgetData checks the type, passes the data up, then calls init, which rebuilds both arrows,
 * resets the direction to NONE and refills the content area. currentDirection is the state the two
 * click listeners share: pressing the active arrow stops, and pressing the other arrow switches
 * direction. setupArrowDrawable redraws an arrow as a layered frame plus icon, dimmed while that
 * arrow's direction is active.
 */
package com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.home.Utils.Utils;
import com.home.entities.Features.MechanicalFeature;
import com.home.entities.States.ShutterState;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.FeatureWidgetData.MechanicalFeatureWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.smarthome.R;

public class MechanicalFeatureBarWidget extends FeatureBarWidget {

    private final int WIDGET_HEIGHT = 200;

    /**
     * Sizes are converted from dp once, when the field is initialised.
     */
    private final int ARROW_WIDTH = Utils.convertDpToPx(114);
    private final int ARROW_HEIGHT = Utils.convertDpToPx(85);
    private final int CORNER_RADIUS = Utils.convertDpToPx(60);
    private final int FIRST_INSET = Utils.convertDpToPx(10);
    private final int SECOND_INSET_SIDE = Utils.convertDpToPx(30);
    private final int SECOND_INSET = Utils.convertDpToPx(17);

    /**
     * The direction is tracked only inside this widget from its own clicks; it is never read back
     * from the feature.
     */
    private enum Direction
    {
        UP,
        NONE,
        DOWN
    }

    private Direction currentDirection;
    private ImageView arrowUp;
    private ImageView arrowDown;

    @Override
    public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException
    {
        if(!(widgetData instanceof MechanicalFeatureWidgetData))
            throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be MechanicalFeatureWidgetData");

        super.setWidgetData(widgetData);

        // init runs after super.setWidgetData so widgetData is already set; each call replaces
        // both arrows and resets the direction.
        init();
    }

    public MechanicalFeatureBarWidget(Context context) {
        super(context);
    }

    public MechanicalFeatureBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MechanicalFeatureBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init()
    {
        final MechanicalFeature feature = (MechanicalFeature) ((MechanicalFeatureWidgetData)widgetData).getFeature();

        setWidgetHeight(WIDGET_HEIGHT);

        arrowUp = new ImageView(context);
        arrowUp.setLayoutParams(new LinearLayout.LayoutParams(ARROW_WIDTH, ARROW_HEIGHT));
        arrowUp.setScaleType(ImageView.ScaleType.FIT_XY);

        arrowDown = new ImageView(context);
        arrowDown.setLayoutParams(new LinearLayout.LayoutParams(ARROW_WIDTH,ARROW_HEIGHT));
        arrowDown.setScaleType(ImageView.ScaleType.FIT_XY);

        // setup drawables
        setupArrowDrawable(arrowUp, false);
        // Both arrows start unpressed, which matches the NONE direction set next.
        setupArrowDrawable(arrowDown, false);

        currentDirection = Direction.NONE;

        // Example: from NONE a tap sends Up and dims the up arrow; a second tap sends Stop and
        // undims it; from DOWN a tap first undims the down arrow, then sends Up.
        arrowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // opens or stops
                if(currentDirection == Direction.UP)
                {
                    currentDirection = Direction.NONE;
                    feature.setFeature(ShutterState.MechanicalStatus.Stop);
                    setupArrowDrawable(arrowUp, false);
                }
                else if(currentDirection == Direction.NONE || currentDirection == Direction.DOWN)
                {
                    // Undims the down arrow so only the up arrow looks pressed.
                    if(currentDirection == Direction.DOWN)
                        setupArrowDrawable(arrowDown, false);

                    currentDirection = Direction.UP;
                    feature.setFeature(ShutterState.MechanicalStatus.Up);
                    setupArrowDrawable(arrowUp, true);
                }
            }
        });

        // Mirrors the up listener: from DOWN a tap sends Stop, while from NONE or UP it sends
        // Down, undimming the up arrow first if needed.
        arrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closes or stops
                if(currentDirection == Direction.DOWN)
                {
                    currentDirection = Direction.NONE;
                    setupArrowDrawable(arrowDown, false);
                    feature.setFeature(ShutterState.MechanicalStatus.Stop);
                }
                else if(currentDirection == Direction.NONE || currentDirection == Direction.UP)
                {
                    if(currentDirection == Direction.UP)
                        setupArrowDrawable(arrowUp,false);

                    currentDirection = Direction.DOWN;
                    feature.setFeature(ShutterState.MechanicalStatus.Down);
                    setupArrowDrawable(arrowDown,true);
                }
            }
        });

        // add element to the content area
        switchContentAreaToLinear();
        // A vertical, centred linear content area puts the up arrow above the down arrow; clearing
        // first keeps a repeated setWidgetData from adding a second pair.
        setContentAreaGravity(Gravity.CENTER);
        setContentAreaOrientation(LinearLayout.VERTICAL);
        clearContentArea();
        addViewToContentArea(arrowUp);
        addViewToContentArea(arrowDown);
    }

    /**
     * Precondition: arrow must be the arrowUp or arrowDown field itself, since it is matched by
     * reference to choose the corners, icon and stroke inset.
     */
    private void setupArrowDrawable(ImageView arrow, boolean isPressed)
    {
        // GradientDrawable reads radii as x,y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so the up shape rounds only its top corners and the down shape only
        // its bottom ones, with an x radius of 95% of the y radius.
        float[] upRadius = new float[]{ CORNER_RADIUS * 0.95f, CORNER_RADIUS, CORNER_RADIUS * 0.95f, CORNER_RADIUS, 0.0f, 0.0f, 0.0f, 0.0f };
        float[] downRadius = new float[]{ 0.0f, 0.0f, 0.0f, 0.0f, CORNER_RADIUS * 0.95f, CORNER_RADIUS, CORNER_RADIUS * 0.95f, CORNER_RADIUS  };

        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setShape(GradientDrawable.RECTANGLE);
        colorDrawable.setColor(getResources().getColor(R.color.zxing_transparent)); // transparent
        colorDrawable.setStroke(Utils.convertDpToPx(3), getResources().getColor(R.color.md_white));

        GradientDrawable strokeDrawable = new GradientDrawable();
        strokeDrawable.setShape(GradientDrawable.RECTANGLE);
        strokeDrawable.setColor(getResources().getColor(R.color.zxing_transparent)); // transparent
        strokeDrawable.setStroke(Utils.convertDpToPx(1), getResources().getColor(R.color.md_white));
        strokeDrawable.setBounds(FIRST_INSET,FIRST_INSET, FIRST_INSET, 0);

        Drawable arrowDrawable = null;

        if(arrow == arrowUp) {
            colorDrawable.setCornerRadii(upRadius);
            strokeDrawable.setCornerRadii(upRadius);
            arrowDrawable = getResources().getDrawable(R.drawable.control_up_white);
        }
        else if(arrow == arrowDown) {
            colorDrawable.setCornerRadii(downRadius);
            strokeDrawable.setCornerRadii(downRadius);
            arrowDrawable = getResources().getDrawable(R.drawable.control_down_white);
        }

        // mutate gives this icon its own state, so setting alpha does not change other drawables
        // loaded from the same resource; 0x7F is about half opacity.
        arrowDrawable = arrowDrawable.mutate();
        if(isPressed) arrowDrawable.setAlpha(0x7F);
        else arrowDrawable.setAlpha(0xFF);

        // Layers are drawn in array order: outer frame, inner stroke, then the arrow icon on top,
        // inset by SECOND_INSET_SIDE and SECOND_INSET.
        LayerDrawable ld = new LayerDrawable(new Drawable[] {colorDrawable, strokeDrawable, arrowDrawable });

        // arrow drawable
        ld.setLayerInset(2,SECOND_INSET_SIDE,SECOND_INSET,SECOND_INSET_SIDE,SECOND_INSET);

        // stroke drawable
        if(arrow == arrowUp)
            ld.setLayerInset(1, FIRST_INSET,FIRST_INSET, FIRST_INSET,0);
        else if(arrow == arrowDown)
            ld.setLayerInset(1,FIRST_INSET,0,FIRST_INSET,FIRST_INSET);

        arrow.setImageDrawable(ld);
    }
}
