package com.home.entities.UI.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.home.entities.UI.Widgets.WidgetData.WidgetData;

/**
 * Widget that represents the essence of MindoLife Bar Widgets.
 * Provides basic functionality for setting name, icon, picture etc.
 */
public abstract class MindoLifeWidget extends RelativeLayout {

    //Resource id to pass for an empty icon, so the icon will not appear.
    public static final int EMPTY_RES_ID = 0;

    //Current widget icon resId
    protected int iconResId;
    //Current widget name
    protected String widgetName;
    //Current widget bg color resId
    protected int bgColorResId;
    //Current widget data
    protected WidgetData widgetData = null;

    //Layout inflater for the widget
    protected LayoutInflater inflater;
    //Current context (pointer to) of activity inflating the widget
    protected Context context;

    //Current opacity of the widget between 0-255 (full transparency -> no transparency),
    //(default is 255).
    protected int opacity = 255;

    /**
     * All three constructors keep the context and build the inflater from it, so subclasses can
     * inflate layouts in their own constructors right after super returns.
     */
    public MindoLifeWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public MindoLifeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context  = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public MindoLifeWidget(Context context) {
        super(context);
        this.context  = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Set information for the widget.
     * @param widgetData Instance of {@link WidgetData} to set BarWidget info from.
     * @param widgetState Instance of {@link WidgetState} to set BarWidget state from, after widget recycling.
     * @throws WidgetParameterException Thrown if one of the parameters has invalid value(s).
     */
    public void setWidgetData (WidgetData widgetData, WidgetState widgetState) throws WidgetParameterException {
        // The state argument is ignored here. Subclasses that restore recycled state must override
        // this overload.
        setWidgetData(widgetData);
    }

    /**
     * Set information for the widget.
     * @param widgetData Instance of {@link WidgetData} to set BarWidget info from.
     * @throws WidgetParameterException Thrown if one of the parameters has invalid value(s)
     */
    public abstract void setWidgetData (WidgetData widgetData) throws WidgetParameterException;

    /**
     * Redraw the whole widget with current/updated WidgetData, effective after the widget recycling.
     * @throws WidgetParameterException Thrown if one of the parameters has invalid value(s)
     */
    public abstract void redraw() throws WidgetParameterException;

    /**
     * Redraw the whole widget with a new/updated WidgetData, effective after the widget recycling.
     * @throws WidgetParameterException Thrown if one of the parameters has invalid value(s)
     */
    public abstract void redrawFromNew(WidgetData widgetData) throws WidgetParameterException;

    /**
     * Return corresponding widget data of the widget.
     */
    public WidgetData getWidgetData () {
        return this.widgetData;
    }

    /**
     * Return pointer to an activity, which holds the widget.
     */
    public Context getWidgetContext () {
        return this.context;
    }

    /**
     * Force invalidation of inner views to reflect updated parameters on the UI.
     */
    public abstract void invalidateView ();

    /**
     * Apply the edit mode to the BarWidget.
     * @param b True - apply edit mode, False - apply stop edit mode.
     */
    public abstract void setEditMode (boolean b);

    /**
     * Return the BarWidget state, which will be applied to the BarWidget after recycling.
     */
    public abstract WidgetState getWidgetStateWhenRecycled ();

    /**
     * Set current percent of widget opacity.
     * @param opacityPrecent Opacity value in percents(0(full transparency)-100(no transparency))
     */
    public void setOpacity (int opacityPrecent) {
        // The percent is scaled to 0-255 and truncated, e.g. 50 gives 127 (127.5 cut down). Input
        // is not clamped, so 120 gives 306.
        this.opacity = (int)(((double)opacityPrecent/100.0)*255.0);
    }

    /**
     * Return current widget opacity in percents.
     */
    public int getOpacityPrecent () {
        // The inverse scaling is also truncated, so opacity 127 reads back as 49 and a set/get
        // round trip can lose one percent.
        return (int)(((double)this.opacity/255.0)*100.0);
    }

    public abstract void setWidgetBackgroundColor (int color);
    public abstract void setIcon (int iconResId);
    public abstract void setWidgetName (String name);

    protected abstract void setWidgetNameTextBold (boolean bold);

    protected abstract void setWidgetNameTextColor (int colorResId);

    protected abstract void setWidgetNameTextGravity (int gravity);

    protected abstract void setWidgetNameTextSizeSP (int sizeSP);

    protected abstract void setWidgetNameTextSizeDP (int sizeDP);

    protected abstract void setWidgetNameTextVisibility (boolean visible);

    protected abstract void setWidgetNameTextVisibility (int visibility);

    protected abstract void setWidgetNameTextMaxLines (int maxLines);

    protected abstract void setIconSize (int widthDP, int heightDP) throws WidgetParameterException;

    protected abstract void setIconVisibility (int visibility);

    protected abstract void setIconVisibility (boolean visible);


    /**
     * Class holding a state of the BarWidget (to be set after recycling).
     */
    public abstract class WidgetState {}


    /**
     * Class for exception, thrown during BarWidget construction (parameters can't be set).
     */
    public static class WidgetParameterException extends Exception {
        /**
         * Leaves the exception message null.
         */
        public WidgetParameterException (){

        }

        public WidgetParameterException (String message) {
            super(message);
        }
    }
}
