package com.home.entities.UI.Widgets.BarWidgets.ContentBarWidgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.home.Utils.Utils;
import com.home.entities.UI.Widgets.BarWidgets.MindoLifeBarWidget;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.smarthome.R;

/**
 * Content bar widget is a RelativeLayout that can be used
 * either as a regular widget or as a parent for other widgets (content area).
 *
 * Content bar widget consists of several views:
 *  - ViewGroup (either LinearLayout or RelativeLayout) that represents an area with widget's content.
 *  - ImageView with device's icon image
 *  - Button that represents action menu for a widget's type.
 */
public abstract class ContentBarWidget extends MindoLifeBarWidget {

    //Default width of the CBWidget
    public static final int WIDGET_WIDTH = LayoutParams.FILL_PARENT;
    //Default height of the CBWidget
    public static final int WIDGET_HEIGHT = Utils.convertDpToPx(100);
    //Default circle corner radius for CBWidget
    public static final int WIDGET_CORNER_RADIUS = Utils.convertDpToPx(0);
    //Default action button resource
    public static final int D_ACTION_BUTTON = R.drawable.checkbox_selector_;

    /**
     * Current widget actual height value.
     */
    private int ACTUAL_WIDGET_HEIGHT = WIDGET_HEIGHT;
    /**
     * Holds CBWidget current circle corner radius, if the value is null, default radius is applied {@link #WIDGET_CORNER_RADIUS}
     */
    private Integer cornerRadius;

    /**
     * Holds TextView reference to device's name
     */
    private TextView wName;
    /**
     * Holds ImageView reference to device's icon
     */
    private ImageView wIcon;
    /**
     * Holds ViewGroup reference to device's specific area
     */
    private ViewGroup contentArea;
    /**
     * Holds Button reference to device's action button
     */
    private Button actionButton;
    /**
     * Holds RelativeLayout reference to device's top area (wName + wIcon)
     */
    private RelativeLayout topArea;
    /**
     * Holds RelativeLayout reference to device's whole widget layout area
     */
    private RelativeLayout widgetLayout;

    /**
     * Current resulting action callback for toggle action button.
     */
    protected Utils.ResponseWithValueCallback<WidgetData, Boolean> actionCallback = null;
    /**
     * Current resulting action listener for toggle action button.
     */
    private CompoundButton.OnCheckedChangeListener actionListener = null;

    /**
     * Current pressed action button resId
     */
    protected int actionButtonResId;

    protected boolean editMode = false;


    public ContentBarWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init ();
    }

    public ContentBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init ();
    }

    public ContentBarWidget(Context context) {
        super(context);
        init ();
    }

    private void init () {
        // The layout is attached to this widget itself, so the lookups below search its inflated
        // children.
        removeAllViews();
        inflater.inflate(R.layout.layout_mindolife_content_bar_widget, this);

        wIcon = (ImageView) findViewById(R.id.w_icon);
        wName = (TextView) findViewById(R.id.w_name);
        // Starts with the relative content area and the toggle action button as current; the
        // switch methods change these references later.
        contentArea = (RelativeLayout) findViewById(R.id.content_relative_area);
        topArea = (RelativeLayout) findViewById(R.id.top_area);
        widgetLayout = (RelativeLayout) findViewById(R.id.content_bar_widget_container);
        actionButton = (ToggleButton) findViewById(R.id.action_t_button);
    }

    /**
     * Set information for the widget.
     *
     * @param widgetData Instance of {@link WidgetData} to set BarWidget info from.
     * @throws WidgetParameterException Thrown if one of the parameters has invalid value(s)
     */
    @Override
    public void setWidgetData(WidgetData widgetData) throws WidgetParameterException {
        // Checked here as well, so the default action button is never applied for null data.
        if (widgetData == null) {
            throw new WidgetParameterException("WidgetData is null");
        }
        super.setWidgetData(widgetData);

        // New data always resets to the default action button drawable and clears any custom
        // corner radius. The radius is cleared after super has drawn the background, so the
        // default radius applies from the next background redraw.
        setActionButton(D_ACTION_BUTTON);
        this.cornerRadius = null;
    }

    /**
     * Redraw the CBWidget View and its children, after recycling, with the given new WidgetData
     * @throws WidgetParameterException Thrown if one of the parameters has invalid value(s)
     */
    @Override
    public void redrawFromNew(WidgetData widgetData) throws WidgetParameterException {
        // init runs before setWidgetData so the view references are looked up again before the
        // data is bound.
        init();
        setWidgetData(widgetData);
    }

    /**
     * Redraw the CBWidget View and its children, after recycling
     * @throws WidgetParameterException Thrown if one of the parameters has invalid value(s)
     */
    @Override
    public void redraw() throws WidgetParameterException {
        // Rebinds the current widgetData, so this throws if no data was ever set.
        init();
        setWidgetData(widgetData);
    }

    public void invalidateView() {
        this.wIcon.invalidate();
        this.wName.invalidate();
        this.actionButton.invalidate();
        this.contentArea.invalidate();
        this.invalidate();
        this.requestLayout ();
    }

    @Override
    public void setEditMode(boolean b) {
        this.editMode = b;
    }

    @Override
    public WidgetState getWidgetStateWhenRecycled() {
        // A regular (non-toggle) action button always reports unchecked.
        boolean actionButtonChecked = ((actionButton instanceof ToggleButton) &&
                (((ToggleButton)actionButton).isChecked()));

        return new ContentBarWidgetState (actionButtonChecked);
    }

    /**
     * Class holding a state of the ContentBarWidget (to be set after recycling).
     * By default all the fields contain default values.
     */
    public class ContentBarWidgetState extends WidgetState {
        /**
         * Inner (non-static) class, so instances need an enclosing widget, e.g. widget.new
         * ContentBarWidgetState().
         */
        public boolean actionButtonState = false;

        public ContentBarWidgetState (boolean actionButtonState) {
            this.actionButtonState = actionButtonState;
        }

        public ContentBarWidgetState () {}
    }


/*********************************************************/
/**************** INITIALIZATION UTILITIES ***************/
/*********************************************************/


    private void setWidgetBackgroundColor () {
        // Rebuilds the background from bgColorResId, ACTUAL_WIDGET_HEIGHT and the corner radius;
        // every setter that changes one of these calls it.
        GradientDrawable shape =  new GradientDrawable();
        shape.setSize(LayoutParams.MATCH_PARENT, ACTUAL_WIDGET_HEIGHT);
        shape.setColor(getResources().getColor(this.bgColorResId));
        // A null radius, or one equal to the default, falls back to WIDGET_CORNER_RADIUS.
        if (cornerRadius != null && cornerRadius != WIDGET_CORNER_RADIUS) {
            shape.setCornerRadius(cornerRadius);
        }else {
            shape.setCornerRadius(WIDGET_CORNER_RADIUS);
        }

        // setBackground exists only from API 16; older releases need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            this.setBackground(shape);
        else
            this.setBackgroundDrawable(shape);
    }

    /**
     * Set background color for the Content Bar Widget
     * @param colorResId ResId (from R.color) of color to be applied.
     */
    public void setWidgetBackgroundColor(int colorResId) {
        this.bgColorResId = colorResId;

        setWidgetBackgroundColor();
    }

    /**
     * Set device's icon for the ContentBarWidget.
     *
     * @param iconResId ResId of an icon.
     */
    public void setIcon (int iconResId) {
        this.iconResId = iconResId;

        wIcon.setImageResource(this.iconResId);
    }

    /**
     * Set device's name for the ContentBarWidget.
     *
     * @param name Name to be applied.
     */
    public void setWidgetName (String name) {
        this.widgetName = name;

        wName.setText(this.widgetName);
    }

    /**
     * Set default action button image.
     * @param dActionButton default action button resource
     */
    public void setActionButton (int dActionButton) {
        this.actionButtonResId = dActionButton;

        actionButton.setBackgroundResource(this.actionButtonResId);
    }

    /**
     * Set the callback triggered when the toggle action button changes its checked state.
     * @param actionCallback callback receiving the widget data and the new checked state
     */
    public void setActionButtonToggleCallback (Utils.ResponseWithValueCallback<WidgetData, Boolean> actionCallback) {
        this.actionCallback = actionCallback;
        // Reinstalls the toggle wrapper with the current listener. On a regular button no wrapper
        // is installed, so the callback never fires.
        setActionButtonOnCheckedChanged(actionListener);
    }

    /**
     * Set corner radius of the whole CBWidget if it differs from default
     * @param cornerRadius value of the radius
     */
    public void setCornerRadius (int cornerRadius) {
        this.cornerRadius = cornerRadius;
        setWidgetBackgroundColor();
    }


/**************************************************************/
/*********************** ACTION METHODS ***********************/
/**************************************************************/

    protected void setWidgetNameTextColor (int colorResId) {
        wName.setTextColor(getResources().getColor(colorResId));
    }

    protected void setWidgetNameTextBold (boolean enable) {
        wName.setTypeface(wName.getTypeface(), (enable ? Typeface.BOLD : Typeface.NORMAL));
    }

    protected void setWidgetNameTextGravity (int gravity) {
        // Only a single listed constant passes. A combined value such as Gravity.TOP |
        // Gravity.START is silently ignored.
        int validGravities[] = {Gravity.BOTTOM, Gravity.CENTER, Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL,
                                Gravity.CLIP_HORIZONTAL, Gravity.CLIP_VERTICAL, Gravity.LEFT, Gravity.RIGHT, Gravity.START,
                                Gravity.TOP, Gravity.END, Gravity.FILL, Gravity.FILL_HORIZONTAL, Gravity.FILL_VERTICAL};

        boolean isValidGravity = false;
        for (int g : validGravities) {
            if (g == gravity) {
                isValidGravity = true;
                break;
            }
        }

        if (isValidGravity)
            wName.setGravity(gravity);
    }

    protected void setWidgetNameTextVisibility (boolean visible) {
        this.setWidgetNameTextVisibility((visible ? View.VISIBLE : View.INVISIBLE));
    }

    /**
     * GONE is downgraded to INVISIBLE, so the name keeps its space in the layout; any other value
     * is ignored.
     */
    protected void setWidgetNameTextVisibility (int visibility) {
        if (visibility == ViewGroup.VISIBLE || visibility == ViewGroup.INVISIBLE) {
            wName.setVisibility(visibility);
        }else if (visibility == ViewGroup.GONE) {
            wName.setVisibility(ViewGroup.INVISIBLE);
        }
    }

    protected void setWidgetNameTextMaxLines (int maxLines) {
        // Capped at two lines, e.g. 5 becomes 2; values up to 2 pass unchanged.
        wName.setMaxLines((maxLines > 2 ? 2 : maxLines));
    }

    protected void setWidgetNameTextLineSpacing (float spacingAdd, float spacingMult) {
        wName.setLineSpacing(spacingAdd, spacingMult);
    }

    protected void setWidgetNameTextSizeSP (int size) {
        wName.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    protected void setWidgetNameTextSizeDP (int size) {
        wName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Width and height are in dp and are converted to pixels here; nothing in this body throws the
     * declared exception.
     */
    protected void setIconSize (int width, int height) throws WidgetParameterException {
        ViewGroup.LayoutParams origInfo = wIcon.getLayoutParams();
        origInfo.height = Utils.convertDpToPx(height);
        origInfo.width = Utils.convertDpToPx(width);
        wIcon.setLayoutParams(origInfo);
    }

    /**
     * Same rule as name visibility: GONE becomes INVISIBLE. setIconRemoved is the way to collapse
     * the icon.
     */
    protected void setIconVisibility (int visibility) {
        if (visibility == ViewGroup.VISIBLE || visibility == ViewGroup.INVISIBLE) {
            wIcon.setVisibility(visibility);
        }else if (visibility == ViewGroup.GONE) {
            wIcon.setVisibility(ViewGroup.INVISIBLE);
        }
    }

    protected void setIconVisibility (boolean visible) {
        wIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setIconRemoved (boolean remove) {
        if (remove) {
            wIcon.setVisibility(View.GONE);
        }else {
            wIcon.setVisibility(View.VISIBLE);
        }
    }

    protected void setActionButtonSize (int width, int height) throws WidgetParameterException {
            actionButton.getLayoutParams().height = Utils.convertDpToPx(height);
            actionButton.getLayoutParams().width = Utils.convertDpToPx(width);
            actionButton.setLayoutParams(actionButton.getLayoutParams());
    }

    protected void setActionButtonOnClick (View.OnClickListener listener) {
        actionButton.setOnClickListener(listener);
    }

    /**
     * GONE becomes INVISIBLE here too. setActionButtonRemoved is the way to collapse the button.
     */
    protected void setActionButtonVisibility (int visibility) {
        if (visibility == ViewGroup.VISIBLE || visibility == ViewGroup.INVISIBLE) {
            actionButton.setVisibility(visibility);
        }else if (visibility == ViewGroup.GONE) {
            actionButton.setVisibility(ViewGroup.INVISIBLE);
        }
    }

    protected void setActionButtonVisibility (boolean visible) {
        actionButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setActionButtonEnabled (boolean enable) {
        actionButton.setEnabled(enable);
    }

    /**
     * Hides the toggle and makes the plain button current with the same drawable. Afterwards no
     * checked-change wrapper is attached, isActionButtonChecked and setActionButtonChecked throw,
     * and the recycled state reports unchecked.
     */
    protected void switchActionButtonToRegular () {
        actionButton.setVisibility(View.INVISIBLE);
        actionButton = (Button) findViewById(R.id.action_button);
        setActionButton(actionButtonResId);
        actionButton.setVisibility(View.VISIBLE);
    }

    protected void setActionButtonOnCheckedChanged (CompoundButton.OnCheckedChangeListener listener) {
        // The wrapper reads actionListener and actionCallback when the event fires, so later
        // changes to either take effect without reinstalling.
        actionListener = listener;

        if (actionButton instanceof ToggleButton) {
            ((ToggleButton)actionButton).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (actionListener != null) {
                        actionListener.onCheckedChanged(compoundButton, b);
                    }

                    if (actionCallback != null) {
                        // Passes the widget's current data, not the data present when the wrapper
                        // was installed.
                        actionCallback.onTriggered(widgetData, b);
                    }
                }
            });
        }
    }

    protected boolean isActionButtonChecked () throws WidgetParameterException {
        if (!(actionButton instanceof ToggleButton)) {
            throw new WidgetParameterException("Action button is not an instance of ToggleButton at the moment.");
        }

        return ((ToggleButton)actionButton).isChecked();
    }

    /**
     * Set the state of the action button (if toggle button)
     * @param check true - mark as checked, false - mark as unchecked
     * @throws WidgetParameterException thrown if the action button is not instance of ToggleButton.
     */
    public void setActionButtonChecked (final boolean check) throws WidgetParameterException {
        // Checked on the calling thread so the exception reaches the caller; the change itself
        // runs on the UI thread.
        if (!(actionButton instanceof ToggleButton)) {
            throw new WidgetParameterException("Action button is not an instance of ToggleButton at the moment.");
        }

        ((Activity)context).runOnUiThread (new Runnable() {
            @Override
            public void run() {
                ((ToggleButton)actionButton).setChecked(check);
            }
        });
    }

    protected void setActionButtonRemoved (boolean remove) {
        if (remove) {
            actionButton.setVisibility(View.GONE);
        }else {
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    protected void setWidgetHeight (int heightDP) {
        RelativeLayout.LayoutParams info = ((LayoutParams)widgetLayout.getLayoutParams());
        // The layout gets pixels converted from dp, while the raw dp value is stored for the
        // background shape.
        info.height = Utils.convertDpToPx(heightDP);
        widgetLayout.setLayoutParams(info);

        ACTUAL_WIDGET_HEIGHT = heightDP;
        setWidgetBackgroundColor();
    }

    /**
     * Applies only when the area is a LinearLayout and the value is HORIZONTAL or VERTICAL;
     * otherwise nothing happens.
     */
    private void changeAreaOrientation (int orientation, ViewGroup area) {
        if ((area instanceof LinearLayout) &&
            (orientation == LinearLayout.HORIZONTAL || orientation == LinearLayout.VERTICAL)) {
            ((LinearLayout)area).setOrientation(orientation);
        }
    }

    /**
     * Every gravity must be in the list, or none is applied. Valid ones are OR-ed, e.g. TOP and
     * START give TOP | START. With no arguments the area's gravity is set to 0.
     */
    private void changeAreaGravity (ViewGroup area, int ... gravities) {
        int validGravities[] = {Gravity.BOTTOM, Gravity.CENTER, Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL,
                                Gravity.CLIP_HORIZONTAL, Gravity.CLIP_VERTICAL, Gravity.LEFT, Gravity.RIGHT, Gravity.START,
                                Gravity.TOP, Gravity.END, Gravity.FILL, Gravity.FILL_HORIZONTAL, Gravity.FILL_VERTICAL};

        boolean isValidGravity = true;
        for (int gravity : gravities) {
            boolean validCurrent = false;
            for (int g : validGravities) {
                if (g == gravity) {
                    validCurrent = true;
                    break;
                }
            }

            if (!validCurrent) {
                isValidGravity = false;
            }
        }

        if (isValidGravity) {
            int gAll = 0;
            for (int g : gravities) { gAll = (gAll | g); }

            // Areas of any other ViewGroup type are left unchanged.
            if (area instanceof RelativeLayout) {
                ((RelativeLayout) area).setGravity(gAll);
            }else if (area instanceof LinearLayout) {
                ((LinearLayout) area).setGravity(gAll);
            }
        }
    }

    /**
     * Set margins for the top area on the ContentBarWidget
     */
    protected void setTopAreaMargins (int mLeft, int mTop, int mRight, int mBottom) {
        RelativeLayout.LayoutParams topAreaInfo = ((RelativeLayout.LayoutParams)topArea.getLayoutParams());
        topAreaInfo.setMargins(Utils.convertDpToPx(mLeft), Utils.convertDpToPx(mTop),
                Utils.convertDpToPx(mRight), Utils.convertDpToPx(mBottom));
        topArea.setLayoutParams(topAreaInfo);
    }

    /**
     * Set gravity for the top area on the ContentBarWidget
     * @param gravity Gravity settings to apply to the top area
     */
    protected void setTopAreaGravity (int ... gravity) {
        changeAreaGravity(topArea, gravity);
    }

    /**
     * Set margins for the content area on the ContentBarWidget
     */
    protected void setContentAreaMargins (int mLeft, int mTop, int mRight, int mBottom) {
        ViewGroup.LayoutParams contentInfo = contentArea.getLayoutParams();
        // LayoutParams here means RelativeLayout.LayoutParams; any other params are cast to
        // LinearLayout.LayoutParams.
        if (contentInfo instanceof LayoutParams) {
            ((LayoutParams)contentInfo).setMargins(Utils.convertDpToPx(mLeft), Utils.convertDpToPx(mTop),
                    Utils.convertDpToPx(mRight), Utils.convertDpToPx(mBottom));
        }else {
            ((LinearLayout.LayoutParams)contentInfo).setMargins(Utils.convertDpToPx(mLeft), Utils.convertDpToPx(mTop),
                    Utils.convertDpToPx(mRight), Utils.convertDpToPx(mBottom));
        }

        contentArea.setLayoutParams(contentInfo);
    }


    protected void addViewToContentArea (View view) {
        contentArea.addView(view);
    }


    /**
     * Set gravity for the content area on the ContentBarWidget
     * @param gravity Gravity settings to apply to the content area
     */
    protected void setContentAreaGravity (int ... gravity) {
        changeAreaGravity(contentArea, gravity);
    }

    /**
     * Only the current area reference changes. Views already added to the previous area stay
     * there, hidden.
     */
    protected void switchContentAreaToRelative () {
            contentArea.setVisibility(View.INVISIBLE);
            contentArea = (RelativeLayout) findViewById(R.id.content_relative_area);
            contentArea.setVisibility(View.VISIBLE);
    }

    protected void switchContentAreaToLinear () {
        contentArea.setVisibility(View.INVISIBLE);
        contentArea = (LinearLayout) findViewById(R.id.content_linear_area);
        contentArea.setVisibility(View.VISIBLE);
    }

    /**
     * Set content area orientation.
     * @param orientation Orientation to set (works only for LinearLayout (for other will do nothing))
     *                    (if widget consists of LinearLayout only)
     */
    protected void setContentAreaOrientation (int orientation) {
        changeAreaOrientation (orientation, contentArea);
    }

    /**
     * Clears only the area that is current at the time of the call.
     */
    protected void clearContentArea  () {
        contentArea.removeAllViews();
    }
}
