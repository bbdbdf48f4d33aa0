/*
 * Builds a list-row widget from an inflated layout with a left area (icon and name), a right area
 * (indicator and action button) and a swappable supplemental area, and offers setters that
 * subclasses use to restyle it. Data comes in through setWidgetData, which resets the action
 * button to a default checkbox; subclasses override it to configure the row. The action button is
 * either a ToggleButton or a plain Button, and the checked-state methods depend on which one the
 * actionButton field currently refers to. Toggle events go through one wrapper listener that
 * forwards to both the stored listener and the data callback. init must run before any setter,
 * because it looks up all the view fields.
 */
package com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets;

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
import com.home.entities.ConnectivityRate;
import com.home.entities.UI.Widgets.BarWidgets.MindoLifeBarWidget;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.smarthome.R;

public abstract class ListItemBarWidget extends MindoLifeBarWidget {

    private ImageView wIcon;
    private TextView wName;
    private RelativeLayout leftArea, rightArea;
    private ViewGroup supplementalArea;
    private Button actionButton;
    private ImageView wIndicator;
    private RelativeLayout widgetLayout;

    public static final int D_ACTION_BUTTON = R.drawable.checkbox_selector_;
    public static final int WIDGET_WIDTH = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WIDGET_HEIGHT = Utils.convertDpToPx(60);
    public static final int WIDGET_CORNER_RADIUS = Utils.convertDpToPx(6);

    /**
     * Pixel height used when sizing the rounded background; setWidgetHeight updates it so the
     * drawable matches the container.
     */
    private int ACTUAL_WIDGET_HEIGHT = WIDGET_HEIGHT;
    protected int actionButtonResId;
    protected int indicatorResId;
    protected boolean editMode = false;
    /**
     * Called with the current widgetData and the new checked state whenever the toggle changes,
     * after actionListener.
     */
    protected Utils.ResponseWithValueCallback<WidgetData, Boolean> actionCallback = null;
    /**
     * Client listener kept so the wrapper installed in setActionButtonOnCheckedChanged can forward
     * to it, and so it can be reinstalled after being detached.
     */
    private CompoundButton.OnCheckedChangeListener actionListener = null;

    public ListItemBarWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ListItemBarWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListItemBarWidget(Context context) {
        super(context);
        init();
    }


    private void init(){
        // Inflates only the first time; later calls from redraw find widgetLayout set and just
        // re-query the views, which also resets actionButton to the ToggleButton and
        // supplementalArea to the relative container, undoing any earlier switch.
        if(widgetLayout == null) inflater.inflate((R.layout.layout_mindolife_list_item_bar_widget), this);

        wIcon = (ImageView)findViewById(R.id.w_icon);
        wName = (TextView)findViewById(R.id.w_name);
        leftArea = (RelativeLayout)findViewById(R.id.left_side_area);
        rightArea = (RelativeLayout)findViewById(R.id.right_side_area);
        wIndicator = (ImageView)findViewById(R.id.w_indicator);
        supplementalArea = (RelativeLayout)findViewById(R.id.w_relative_supplemental_area);
        actionButton = (ToggleButton)findViewById(R.id.action_t_button);
        widgetLayout = (RelativeLayout)findViewById(R.id.bar_widget_container);
    }

    @Override
    public void setWidgetData(WidgetData widgetData) throws WidgetParameterException{
        if(widgetData == null) throw new WidgetParameterException("WidgetData is null");
        super.setWidgetData(widgetData);
        // Every data change resets the button background, so a subclass wanting another drawable
        // must call setActionButton after super.setWidgetData.
        setActionButton(D_ACTION_BUTTON); //by default set simple checkbox
    }

    @Override
    public void setWidgetData(WidgetData widgetData, WidgetState state) throws WidgetParameterException{
        // A redraw is needed only when a previous item existed and the new one differs by id,
        // sub-id or class; reusing the row for the same item keeps the toggle as the user left it,
        // while a different item gets the saved checked state.
        boolean redrawRequired = this.widgetData != null && (this.widgetData.getId()!=widgetData.getId()
                    || this.widgetData.getSubId()!=widgetData.getSubId() || this.widgetData.getClass()!=widgetData.getClass());
        setWidgetData(widgetData);
        if(redrawRequired && actionButton instanceof ToggleButton) {
            // A null state unchecks the toggle; a non-null state is cast to
            // ListItemBarWidgetState, as built by getWidgetStateWhenRecycled, and passing false
            // for notify keeps this restore from firing the listener and callback.
            boolean checked = state != null && ((ListItemBarWidgetState)state).actionButtonState;
            setActionButtonChecked(checked, false);
        }
    }


    @Override
    public void redrawFromNew(WidgetData widget) throws WidgetParameterException {
        // Re-running init re-fetches the views before reapplying data, so the action button and
        // supplemental area go back to their default views.
        init();
        setWidgetData(widget);
    }

    @Override
    public void redraw() throws WidgetParameterException {
        init();
        setWidgetData(widgetData);
    }

    @Override
    public void invalidateView() {
        // Invalidates each child and the widget itself, then requests a new layout so sizes
        // changed through layout params are measured again.
        wIcon.invalidate();
        wName.invalidate();
        wIndicator.invalidate();
        supplementalArea.invalidate();
        actionButton.invalidate();
        leftArea.invalidate();
        rightArea.invalidate();
        invalidate();
        requestLayout();
    }

    @Override
    public void setEditMode(boolean editMode){
        this.editMode = editMode;
    }

    @Override
    public WidgetState getWidgetStateWhenRecycled() {
        boolean hasIndicator = true;
        // The indicator counts as shown unless the data is a logical device with Ok status,
        // matching LogicalDeviceBarWidget, which picks an indicator image only for Error or
        // Warning.
        if(widgetData instanceof LogicalDeviceWidgetData && ((LogicalDeviceWidgetData)widgetData).getStatus()== ConnectivityRate.Status.Ok) hasIndicator = false;

        // The checked state is recorded as false whenever the plain Button is active.
        return new ListItemBarWidgetState(actionButton instanceof ToggleButton && ((ToggleButton)actionButton).isChecked(), hasIndicator);
    }

    //--------------------------------------------------------------------------------------
    //--------------------ListItemBarWidget's methods' implementation------------------------
    //-------------------------Start---------------------------------------------------------
    protected void setWidgetHeight(int heightDP){
        // Assumes the container sits in a RelativeLayout parent; the height is converted from dp
        // to px, and the background is rebuilt afterwards because its drawable size is fixed when
        // it is created.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)widgetLayout.getLayoutParams();
        params.height = Utils.convertDpToPx(heightDP);
        widgetLayout.setLayoutParams(params);

        ACTUAL_WIDGET_HEIGHT = Utils.convertDpToPx(heightDP);
        setWidgetBackgroundColor();
    }

    private void setWidgetBackgroundColor(){
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Width is MATCH_PARENT, a negative value passed as-is; height is the last pixel height
        // from setWidgetHeight, or the default 60dp.
        gradientDrawable.setSize(WIDGET_WIDTH, ACTUAL_WIDGET_HEIGHT);
        // bgColorResId comes from the superclass and must hold a color resource by the time this
        // runs.
        gradientDrawable.setColor(getResources().getColor(bgColorResId));
        gradientDrawable.setCornerRadius(WIDGET_CORNER_RADIUS);
        // setBackground exists only from API 16; older devices use the deprecated equivalent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(gradientDrawable);
        } else {
            setBackgroundDrawable(gradientDrawable);
        }
    }

    @Override
    public void setWidgetBackgroundColor(int bgRes){
        bgColorResId = bgRes;
        setWidgetBackgroundColor();
    }

    //------------Setting left side------------------------------------------------------
    @Override
    public void setIcon(int imageId){
        iconResId = imageId;
        wIcon.setImageResource(iconResId);
    }

    @Override
    public void setWidgetName(String name){
        widgetName = name;
        wName.setText(widgetName);
    }


    //------------Setting right side------------------------------------------------------
    public void setActionButton(int resId){
        actionButtonResId = resId;
        actionButton.setBackgroundResource(resId);
    }

    public void setActionButtonToggleCallback(Utils.ResponseWithValueCallback<WidgetData, Boolean> callback){
        // Re-registering rebuilds the wrapper around the current actionListener, so both the new
        // callback and the existing listener fire; this is also how a detached listener is
        // restored.
        actionCallback = callback;
        setActionButtonOnCheckedChanged(actionListener);
    }

    public void showIndicator(boolean show){
        setIndicatorVisibility(show);
    }
    //---------------------------------------------------------------------------------------








    //---------------------------------------------------------------------------------------
    //----------------------------MindoLife Bar Widget's methods-----------------------------
    //---------------------------------------------------------------------------------------
    //----Changing widget text things------------------------------------------------------
    @Override
    protected void setWidgetNameTextColor(int colorId){
        wName.setTextColor(getResources().getColor(colorId));
    }

    @Override
    protected void setWidgetNameTextBold(boolean bold){
        wName.setTypeface(wName.getTypeface(), bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    protected void setWidgetNameTextGravity(int gravity){
        // Accepts only a value equal to one listed constant; a combined value such as Gravity.LEFT
        // | Gravity.CENTER_VERTICAL matches none of them and is ignored, whereas changeAreaGravity
        // takes the parts separately and ORs them.
        int[] possibleVals = {Gravity.BOTTOM, Gravity.CENTER, Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL, Gravity.CLIP_HORIZONTAL, Gravity.CLIP_VERTICAL, Gravity.LEFT, Gravity.RIGHT, Gravity.START, Gravity.TOP, Gravity.END, Gravity.FILL, Gravity.HORIZONTAL_GRAVITY_MASK, Gravity.VERTICAL_GRAVITY_MASK};
        boolean possible = false;
        for(int i : possibleVals){
            if(i == gravity) {
                possible = true;
                break;
            }
        }
        if(possible) wName.setGravity(gravity);
    }

    @Override
    protected void setWidgetNameTextVisibility(boolean show){
        setWidgetNameTextVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void setWidgetNameTextVisibility(int visibility){
        switch(visibility){
            // GONE is turned into INVISIBLE so the name keeps its space in the row; any value
            // other than the three visibility constants does nothing.
            case View.GONE: wName.setVisibility(View.INVISIBLE); break;
            case View.INVISIBLE: case View.VISIBLE: wName.setVisibility(visibility); break;
        }
    }

    @Override
    protected void setWidgetNameTextMaxLines(int lines){
        // Clamps to at most two lines, e.g. 5 becomes 2; values of 2 or less pass unchanged.
        lines = lines > 2 ? 2 : lines;
        wName.setMaxLines(lines);
    }

    protected void setWidgetNameTextLineSpacing(float add, float mult){
        wName.setLineSpacing(add, mult);
    }

     @Override
     protected void setWidgetNameTextSizeSP(int sizeSP){
         wName.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSP);
     }

     @Override
     protected void setWidgetNameTextSizeDP(int sizeDP){
         wName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDP);
     }

    //---------------------------------------------

    @Override
    protected void setIconSize(int widthDP, int heightDP) throws WidgetParameterException {
        ViewGroup.LayoutParams layoutParams = wIcon.getLayoutParams();
        layoutParams.height = Utils.convertDpToPx(heightDP);
        layoutParams.width = Utils.convertDpToPx(widthDP);
        wIcon.setLayoutParams(layoutParams);
    }

    @Override
    protected void setIconVisibility(int visibility){
        switch(visibility){
            // Same mapping as for the name: GONE keeps the space as INVISIBLE, and setIconRemoved
            // is the way to collapse it.
            case View.GONE: wIcon.setVisibility(View.INVISIBLE); break;
            case View.INVISIBLE: case View.VISIBLE: wIcon.setVisibility(visibility); break;
        }
    }

    @Override
    protected void setIconVisibility(boolean show){
        wIcon.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setIconRemoved(boolean remove){
        // Unlike the visibility setters, this really uses GONE, so the icon's space collapses.
        wIcon.setVisibility(remove ? View.GONE : View.VISIBLE);
    }

    //---------------------------------------------
    protected void setActionButtonSize(int widthDP, int heightDP) throws WidgetParameterException {
        // Compares against the raw height stored in the right area's layout params, in pixels;
        // e.g. with a 60dp right area, a 70dp request throws.
        if(Utils.convertDpToPx(heightDP) > rightArea.getLayoutParams().height) throw new WidgetParameterException("Cannot change action button height to be bigger than widget height");

        // Edits the existing params object in place without calling setLayoutParams.
        actionButton.getLayoutParams().height = Utils.convertDpToPx(heightDP);
        actionButton.getLayoutParams().width = Utils.convertDpToPx(widthDP);
    }

    protected void setActionButtonOnClick(View.OnClickListener onClick){
        actionButton.setOnClickListener(onClick);
    }

    protected void setActionButtonVisibility(int visibility){
        switch(visibility){
            // GONE becomes INVISIBLE here too; setActionButtonRemoved is the collapsing variant.
            case View.GONE: actionButton.setVisibility(View.INVISIBLE); break;
            case View.INVISIBLE: case View.VISIBLE: actionButton.setVisibility(visibility); break;
        }
    }

    protected void setActionButtonVisibility(boolean show){
        actionButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setActionButtonEnabled(boolean enabled){
        actionButton.setEnabled(enabled);
    }

    protected void switchActionButtonToRegular(){
        // Swaps the field to the plain Button and reapplies the stored background; afterwards
        // every ToggleButton check fails, so the checked-state methods throw and the toggle
        // listener no longer applies, until init swaps it back.
        actionButton.setVisibility(View.INVISIBLE);
        actionButton = (Button)findViewById(R.id.action_button);
        setActionButton(actionButtonResId);
        actionButton.setVisibility(View.VISIBLE);
    }

    protected void setActionButtonOnCheckedChanged(CompoundButton.OnCheckedChangeListener listener){
        // The listener is stored even when the plain Button is active, so the wrapper uses it once
        // the toggle is wired again.
        actionListener = listener;
        if(actionButton instanceof ToggleButton) {
            ((ToggleButton) actionButton).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // Both fields are read when the event fires, so a later change to the callback
                    // takes effect without reinstalling the wrapper.
                    if(actionListener!=null) actionListener.onCheckedChanged(compoundButton, checked);
                    if(actionCallback!=null) actionCallback.onTriggered(widgetData, checked);
                }
            });
        }
    }

    protected boolean isActionButtonChecked() throws WidgetParameterException {
        // Requires the toggle to be active, since the plain Button has no checked state.
        if(!(actionButton instanceof ToggleButton)) throw new WidgetParameterException("Action button is not an instance of ToggleButton at the moment.");
        return ((ToggleButton) actionButton).isChecked();
    }

    public void setActionButtonChecked(final boolean checked) throws WidgetParameterException {
        // The context must be an Activity; runOnUiThread applies the change at once on the UI
        // thread and posts it otherwise.
        if(!(actionButton instanceof ToggleButton)) throw new WidgetParameterException("Action button is not an instance of ToggleButton at the moment.");
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((ToggleButton) actionButton).setChecked(checked);
            }
        });
    }
    //DANGEROUS!! uses private field actionListener, which is set on every set OnCheckedChangeListener. Can potentially return not what you are expecting.
    public void setActionButtonChecked(final boolean checked, boolean notifyListeners) throws WidgetParameterException {
        // Notifying, or a plain Button (which then throws in setActionButtonChecked), takes the
        // ordinary path.
        if(!(actionButton instanceof ToggleButton) || notifyListeners) {
            setActionButtonChecked(checked);
        } else {
            //temporarily remove the checked-change listener to prevent onCheckedChanged event to be triggered
            ((ToggleButton)actionButton).setOnCheckedChangeListener(null);
            // Suppression holds only when called on the UI thread: elsewhere setChecked is posted
            // and runs after the listener is reinstalled, so listeners still fire.
            setActionButtonChecked(checked);
            // Reinstalling through the callback setter re-wraps actionListener, restoring both
            // listener and callback.
            setActionButtonToggleCallback(actionCallback);
        }
    }

    protected void setActionButtonRemoved(boolean remove){
        // Uses GONE so the button's space collapses, unlike setActionButtonVisibility.
        actionButton.setVisibility(remove ? View.GONE : View.VISIBLE);
    }

    //----------------------------------------------------------------------------------------

    protected void setIndicator(int indicator){
        indicatorResId = indicator;
        wIndicator.setImageResource(indicatorResId);
    }

    protected void setIndicatorVisibility(int visibility){
        switch(visibility){
            // GONE becomes INVISIBLE so the indicator slot keeps its width; unknown values are
            // ignored.
            case View.GONE: wIndicator.setVisibility(View.INVISIBLE); break;
            case View.INVISIBLE: case View.VISIBLE: wIndicator.setVisibility(visibility); break;
        }
    }

    protected void setIndicatorVisibility(boolean show){
        wIndicator.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    //-----------------------------------------------------------------------------------------
    protected void setLeftAreaMargins(int marginLDP, int marginRDP){
        // The left and right areas are children of a LinearLayout; top and bottom margins are
        // kept, and the two given margins are converted from dp.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftArea.getLayoutParams();
        params.setMargins(Utils.convertDpToPx(marginLDP), params.topMargin, Utils.convertDpToPx(marginRDP), params.bottomMargin);
        leftArea.setLayoutParams(params);
    }

    protected void setRightAreaMargins(int marginLDP, int marginRDP){
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rightArea.getLayoutParams();
        params.setMargins(Utils.convertDpToPx(marginLDP), params.topMargin, Utils.convertDpToPx(marginRDP), params.bottomMargin);
        rightArea.setLayoutParams(params);
    }

    protected void setWidgetMargins(int leftMDP, int rightMDP){
        LinearLayout.LayoutParams rParams = (LinearLayout.LayoutParams) rightArea.getLayoutParams();
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) leftArea.getLayoutParams();

        // Only the outer edges change, the right margin of the right area and the left margin of
        // the left area; the inner margins between the two areas are kept.
        rParams.setMargins(rParams.leftMargin, rParams.topMargin, Utils.convertDpToPx(rightMDP), rParams.bottomMargin);
        lParams.setMargins(Utils.convertDpToPx(leftMDP), lParams.topMargin, lParams.rightMargin, lParams.bottomMargin);

        rightArea.setLayoutParams(rParams);
        leftArea.setLayoutParams(lParams);
    }

    private void changeAreaGravity(ViewGroup viewGroup, int... gravities){
        int[] possibleVals = {Gravity.BOTTOM, Gravity.CENTER, Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL, Gravity.CLIP_HORIZONTAL, Gravity.CLIP_VERTICAL, Gravity.LEFT, Gravity.RIGHT, Gravity.START, Gravity.TOP, Gravity.END, Gravity.FILL, Gravity.HORIZONTAL_GRAVITY_MASK, Gravity.VERTICAL_GRAVITY_MASK};
        // Every gravity must match a listed constant, and one unknown value cancels the whole
        // call. Valid parts are ORed, e.g. (LEFT, CENTER_VERTICAL) becomes LEFT | CENTER_VERTICAL;
        // no arguments at all gives 0.
        boolean allPossible = true;
        for(int new_g : gravities) {
            boolean possible = false;
            for (int i : possibleVals) {
                if (i == new_g) {
                    possible = true;
                    break;
                }
            }
            if(!possible) allPossible = false;
        }
        if(allPossible){
            int out = 0;
            for(int num: gravities) out |= num;

            // Other ViewGroup types are left unchanged.
            if(viewGroup instanceof RelativeLayout) ((RelativeLayout)viewGroup).setGravity(out);
            else if(viewGroup instanceof LinearLayout) ((LinearLayout)viewGroup).setGravity(out);
        }
    }

    private void changeAreaOrientation(int orientation, ViewGroup viewGroup){
        //set such orientation to apply only to LinearLayout
        if(viewGroup instanceof LinearLayout) {
            // Any value other than VERTICAL or HORIZONTAL is ignored, as is any group that is not
            // a LinearLayout.
            switch (orientation) {
                case LinearLayout.VERTICAL:
                case LinearLayout.HORIZONTAL:
                    ((LinearLayout) viewGroup).setOrientation(orientation);
            }
        }
    }

    protected void changeSidesSizeRatio(int lSide, int rSide) {
        // two areas - left and right
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) leftArea.getLayoutParams();
        LinearLayout.LayoutParams rParams = (LinearLayout.LayoutParams) rightArea.getLayoutParams();
        // Weights share the row's spare width in proportion; LogicalDeviceBarWidget uses 75 and
        // 25, giving the left side three times the right side's share.
        lParams.weight = lSide;
        rParams.weight = rSide;
        leftArea.setLayoutParams(lParams);
        rightArea.setLayoutParams(rParams);
    }
    //-----------------------------------------------------------------------------------------

    protected void clearSupplementalArea(){
        // Acts on whichever container supplementalArea currently refers to.
        supplementalArea.removeAllViews();
    }

    protected void addViewToSupplementalArea(View newView){
        supplementalArea.addView(newView);
    }

    protected void setSupplementalAreaGravity(int... gravities){
        changeAreaGravity(supplementalArea, gravities);
    }

    protected void switchSupplementalAreaToRelative(){
        // The previous container is hidden but keeps its children; add and clear calls from now on
        // go to the new one.
        supplementalArea.setVisibility(View.INVISIBLE);
        supplementalArea = (RelativeLayout)findViewById(R.id.w_relative_supplemental_area);
        supplementalArea.setVisibility(View.VISIBLE);
    }

    protected void switchSupplementalAreaToLinear(){
        supplementalArea.setVisibility(View.INVISIBLE);
        supplementalArea = (LinearLayout)findViewById(R.id.w_linear_supplemental_area);
        supplementalArea.setVisibility(View.VISIBLE);
    }

    protected void setSupplementalAreaOrientation(int orientation){
        changeAreaOrientation(orientation, supplementalArea);
    }
    //-----------------------------------------------------------------------------------

    //----------------------------ListItemBarWidget's state-------------------------------
    public class ListItemBarWidgetState extends WidgetState{
        /**
         * Holds the toggle's checked value, which setWidgetData restores when the row is reused
         * for a different item.
         */
        public boolean actionButtonState = false;
        public boolean hasIndicator = false;

        public ListItemBarWidgetState() {
            super();
        }

        public ListItemBarWidgetState(boolean actionButtonState, boolean hasIndicator){
            super();
            this.actionButtonState = actionButtonState;
            this.hasIndicator = hasIndicator;
        }
    }

}
