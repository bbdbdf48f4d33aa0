/*
 * Builds a fixed-size rounded tile view with a top band (icon, name, select toggle), a main
 * content area, a secondary area and a bottom band (extend and special buttons). init inflates the
 * layout once and caches the child views, and setWidgetData copies the name, icon and background
 * resource ids from a WidgetData and resets the three buttons to their default drawables. The
 * background is either one rounded colour or a LayerDrawable of two or three horizontal bands;
 * setOpacity redraws whichever one is in use. The select and extend buttons run through wrapper
 * listeners that read the stored listener and callback fields when an event fires, so the callback
 * setters only need to reinstall the wrapper. Subclasses fill the main and secondary areas and
 * resize or hide bands through the protected helpers, which convert dp to pixels.
 */
package com.home.entities.UI.Widgets.TileWidgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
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
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.smarthome.R;

import java.util.Arrays;

/**
 * Abstract tile base that subclasses extend; the select, extend and special buttons report against
 * the currently held widgetData, so callbacks always receive the data last passed to
 * setWidgetData.
 */
public abstract class MindoLifeTileWidget extends MindoLifeWidget {
    public final static int DEFAULT_MAIN_AREA_GRAVITY = Gravity.CENTER;
    public final static int DEFAULT_MAIN_AREA_ORIENTATION = LinearLayout.HORIZONTAL;
    public static final int D_SELECT_WIDGET = R.drawable.circle_checkbox_selector;
    public static final int D_EXTEND = R.drawable.popup_chevron_white;
    public static final int D_REMOVE_WIDGET = R.drawable.forget;
    public static final int D_REMOVE_FAVORITE = R.drawable.remove_favorite_btn;
    /**
     * Pixel sizes worked out once from dp when the class loads; the three band heights add up to
     * the tile height, 35 + 64 + 35 = 134dp, which the layered background relies on when it places
     * its bands.
     */
    public static final int WIDGET_WIDTH = Utils.convertDpToPx(180);
    public final static int WIDGET_HEIGHT = Utils.convertDpToPx(134);
    public final static int WIDGET_CORNER_RADIUS = Utils.convertDpToPx(12);
    public  final static int WIDGET_TOP_AREA_HEIGHT = Utils.convertDpToPx(35);
    public final static int WIDGET_MIDDLE_AREA_HEIGHT = Utils.convertDpToPx(64);
    public final static int WIDGET_BOTTOM_AREA_HEIGHT = Utils.convertDpToPx(35);

    /**
     * Stored by setEditMode; leaving edit mode also unticks the select toggle.
     */
    protected boolean editMode = false;

    //Color of the top area is the first element, then middle and then bottom
    //E.g. for white background with green middle area and white bottom area, call
    //widget.setWidgetLayerBackgroundColors(white, green, white);
    protected int[] bgLayerColors;

    /**
     * Drawable resource ids last applied to each button, kept so a button can be re-skinned later
     * with the same drawable, as switchSelectButtonToToggle does.
     */
    protected int selectActionButtonResId;
    protected Utils.ResponseWithValueCallback<WidgetData, Boolean> selectToggleCallback = null; //WidgetData, true for checked, false for unchecked
    protected Utils.ResponseWithTriggerCallback<WidgetData> selectClickCallback = null; //WidgetData

    protected int extendActionButtonResId;
    protected Utils.ResponseWithTriggerCallback<WidgetData> extendCallback = null;

    protected int specialActionButtonResId;

    /**
     * Child view references filled by init from the inflated layout; mainArea, secondaryArea and
     * selectActionButton can later be repointed by the switch helpers.
     */
    private ImageView wIcon;
    private TextView wName;
    private Button selectActionButton;
    private Button extendActionButton;
    private ToggleButton specialActionButton;
    private ViewGroup mainArea;
    private ViewGroup secondaryArea;
    private RelativeLayout topArea;
    private RelativeLayout bottomArea;

    /**
     * Raw listeners supplied by subclasses, kept so the callback setters can rebuild the wrapper
     * listeners without losing them.
     */
    private CompoundButton.OnCheckedChangeListener selectToggleListener = null;
    private OnClickListener selectClickListener = null;
    private OnClickListener extendListener = null;

    //Constructors
    public MindoLifeTileWidget(Context context) {
        super(context);
        // Each constructor ends in init, so the child view references are set before any setter
        // below can be called.
        init();
    }

    public MindoLifeTileWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MindoLifeTileWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Finds and caches the child views and clears the layered colours; redraw and redrawFromNew
     * call it again, which repoints the main and secondary areas and the select button back to
     * their initial views.
     */
    private void init() {
        // wIcon is only null before the first inflation, so repeated calls from redraw reuse the
        // existing children instead of adding a second copy of the layout.
        if (wIcon == null)
            inflater.inflate(R.layout.layout_mindolife_tile_widget, this);

        wIcon = (ImageView)findViewById(R.id.w_icon);
        wName = (TextView)findViewById(R.id.w_name);
        selectActionButton = (ToggleButton)findViewById(R.id.w_select_t_button);
        extendActionButton = (Button)findViewById(R.id.w_extend_button);
        specialActionButton = (ToggleButton)findViewById(R.id.w_special_button);
        mainArea = (RelativeLayout)findViewById(R.id.w_relative_main_area);
        secondaryArea = (RelativeLayout)findViewById(R.id.w_relative_secondary_area);
        topArea = (RelativeLayout)findViewById(R.id.title_area);
        bottomArea = (RelativeLayout)findViewById(R.id.bottom_area);

        // With no layer colours, setOpacity falls back to the plain rounded background until
        // setWidgetLayerBackgroundColors is called again.
        bgLayerColors = null;
    }

    /**
     * Rejects null, stores the data's name, icon and background ids, then pushes them to the
     * views. It resets the select and extend drawables to the defaults and the special button to
     * EMPTY_RES_ID, so subclasses that skin buttons must do so after calling this.
     */
    @Override
    public void setWidgetData(WidgetData newWidgetData) throws WidgetParameterException {
        if(newWidgetData == null)
            throw new WidgetParameterException("WidgetData is null");

        this.bgColorResId = newWidgetData.getBgColorResId();
        this.widgetName = newWidgetData.getName();
        this.iconResId = newWidgetData.getIconResId();
        this.widgetData = newWidgetData;

        // Always draws the plain background and does not clear bgLayerColors, so a later
        // setOpacity with three stored layer ids draws the layered bands again.
        setWidgetBackgroundColor(); //plain background from bgColorResId
        setWidgetName(this.widgetName);
        setIcon(this.iconResId);

        //Set select, extend and special button
        setSelectButton(D_SELECT_WIDGET);
        setExtendButton(D_EXTEND);
        setSpecialButton(EMPTY_RES_ID);
    }

    /**
     * Binds new data and, only when the tile switches to a different item, restores the saved
     * button states from a recycled TileWidgetState.
     */
    @Override
    public void setWidgetData(WidgetData newWidgetData, WidgetState widgetState) throws WidgetParameterException {
        boolean newData = false;
        if(widgetData != null) {
            // The tile counts as showing a different item when id, subId or the WidgetData class
            // differs; the first bind, with widgetData still null, never applies the given state.
            if(widgetData.getId() != newWidgetData.getId() || widgetData.getSubId() != newWidgetData.getSubId() || widgetData.getClass() != newWidgetData.getClass())
                newData = true;
        }
        setWidgetData(newWidgetData);

        //If newData is true, this indicates we change the data on widget, so the given state is applied
        if(newData) {
            // A null state unticks both buttons, so an item with no saved state starts unselected;
            // the select toggle is changed without firing its callbacks, while the special toggle
            // goes through setSpecialButtonChecked and keeps its listener.
            if (selectActionButton instanceof ToggleButton)
                setSelectButtonChecked(widgetState != null && ((TileWidgetState) widgetState).selectButtonState, false);
            setSpecialButtonChecked(widgetState != null && ((TileWidgetState) widgetState).specialButtonState);
        }
    }

    /**
     * Rebinds the views from scratch with new data; see init for what gets reset.
     */
    @Override
    public void redrawFromNew(WidgetData newWidgetData) throws WidgetParameterException {
        init();
        setWidgetData(newWidgetData);
    }

    /**
     * Same as redrawFromNew but reuses the data already held, which must not be null or
     * setWidgetData throws.
     */
    @Override
    public void redraw() throws WidgetParameterException {
        init();
        setWidgetData(widgetData);
    }

    /**
     * Invalidates every cached child and the tile itself so all of them repaint.
     */
    @Override
    public void invalidateView() {
        wIcon.invalidate();
        wName.invalidate();
        selectActionButton.invalidate();
        extendActionButton.invalidate();
        specialActionButton.invalidate();
        secondaryArea.invalidate();
        topArea.invalidate();
        bottomArea.invalidate();
        mainArea.invalidate();
        this.invalidate();

        // Asks for a new layout pass too, since size and margin helpers edit layout params in
        // place.
        requestLayout();
    }

    @Override
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode unticks the tile silently, so the next selection starts empty.
        if (!editMode && selectActionButton instanceof ToggleButton) {
            try {
                setSelectButtonChecked(false, false);
            } catch (WidgetParameterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Snapshots both toggle states so an adapter can hand them back through setWidgetData(data,
     * state) when the view is reused for that item.
     */
    @Override
    public WidgetState getWidgetStateWhenRecycled() {
        return new TileWidgetState((selectActionButton instanceof ToggleButton) && ((ToggleButton)selectActionButton).isChecked(), specialActionButton.isChecked());
    }

    //WIDGET COREOGRAPHY TOOLS
    private void setWidgetBackgroundColor() {
        // Draws the whole tile as one rounded rectangle in the colour of bgColorResId,
        // WIDGET_WIDTH by WIDGET_HEIGHT with WIDGET_CORNER_RADIUS corners.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(WIDGET_WIDTH, WIDGET_HEIGHT);
        drawable.setColor(getResources().getColor(bgColorResId));
        drawable.setCornerRadius(WIDGET_CORNER_RADIUS);
        // Opacity is only applied when the glass flag is on; otherwise the background stays fully
        // opaque whatever setOpacity stored.
        if(Utils.MINDOGLASS_ENABLED)
            drawable.setAlpha(this.opacity);

        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }

    /**
     * Replaces the background colour resource and redraws the plain background, which replaces any
     * layered one on screen.
     */
    @Override
    public void setWidgetBackgroundColor(int bgColorResId) {
        this.bgColorResId = bgColorResId;
        setWidgetBackgroundColor();
    }

    /**
     * Draws the tile background as horizontal bands from the three colour resource ids in
     * bgLayerColors (top, middle, bottom), merging neighbours that share an id. Any other length
     * leaves the current background untouched.
     */
    private void setWidgetLayerBackgroundColors() {
        if(bgLayerColors.length != 3)
            return;

        int[] colors = Arrays.copyOfRange(bgLayerColors, 0, 3);

        //First check if all colors are the same. If so, just set the bg color to that (we won't keep the layers)
        if((bgLayerColors[0] == bgLayerColors[1]) && (bgLayerColors[1] == bgLayerColors[2])) {
            bgColorResId = bgLayerColors[0];
            setWidgetBackgroundColor();
            return;
        }

        //Array of corner radius for top part - all corners rounded
        //Array of corner radius for lower parts - bottom rounded, top flat
        float[] topCornerRadius = new float[] {
                WIDGET_CORNER_RADIUS, WIDGET_CORNER_RADIUS, WIDGET_CORNER_RADIUS,  WIDGET_CORNER_RADIUS,
                WIDGET_CORNER_RADIUS, WIDGET_CORNER_RADIUS, WIDGET_CORNER_RADIUS, WIDGET_CORNER_RADIUS
        };
        // Corner radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so
        // this flattens the top corners and rounds only the bottom ones. Each lower layer is inset
        // from the top only and so runs to the tile's bottom edge, where its rounded corners show.
        float[] bottomCornerRadius = new float[] {
                0,                    0,                    0,                    0,
                WIDGET_CORNER_RADIUS, WIDGET_CORNER_RADIUS, WIDGET_CORNER_RADIUS, WIDGET_CORNER_RADIUS
        };

        // LayerDrawable paints later layers over earlier ones, so each band covers the lower part
        // of the layer before it and only its own strip stays visible.
        Drawable[] layerDrawables;
        LayerDrawable finalLayerDrawable = null;

        //Layering options (all colors the same is handled above):
        /* 1. Two areas == colors 0,1 same or colors 1,2 same
           2. Three areas == color 1 differs from colors 0 and 2 */
        if(    (bgLayerColors[0] == bgLayerColors[1]) && (bgLayerColors[1] != bgLayerColors[2])
                || (bgLayerColors[0] != bgLayerColors[1]) && (bgLayerColors[1] == bgLayerColors[2])) {
            //Case: top and middle OR middle and bottom area have same colors
            GradientDrawable topDrawable = new GradientDrawable();
            // For ids (A, A, B) the top layer is 35 + 64 = 99dp tall and the bottom layer starts
            // 99dp down; for (A, B, B) the top is 35dp and the bottom covers the remaining 99dp
            // from 35dp down.
            topDrawable.setSize(WIDGET_WIDTH, WIDGET_TOP_AREA_HEIGHT + ((bgLayerColors[0] == bgLayerColors[1]) ? WIDGET_MIDDLE_AREA_HEIGHT : 0));
            topDrawable.setColor(getResources().getColor(bgLayerColors[0]));
            topDrawable.setCornerRadii(topCornerRadius);

            GradientDrawable bottomDrawable = new GradientDrawable();
            // The bottom layer's own height mirrors the top: 35dp when top and middle merge, 35 +
            // 64 = 99dp when middle and bottom merge.
            bottomDrawable.setSize(WIDGET_WIDTH, WIDGET_BOTTOM_AREA_HEIGHT + ((bgLayerColors[0] == bgLayerColors[1]) ? 0 : WIDGET_MIDDLE_AREA_HEIGHT));
            bottomDrawable.setColor(getResources().getColor(bgLayerColors[2]));
            bottomDrawable.setCornerRadii(bottomCornerRadius);

            layerDrawables = new Drawable[]{topDrawable, bottomDrawable};

            finalLayerDrawable = new LayerDrawable(layerDrawables);
            // The inset decides where the bottom band starts on screen; the sizes above only set
            // the drawables' intrinsic sizes.
            finalLayerDrawable.setLayerInset(1, 0, WIDGET_TOP_AREA_HEIGHT  + ((bgLayerColors[0] == bgLayerColors[1]) ? WIDGET_MIDDLE_AREA_HEIGHT : 0), 0, 0);
        } else {
            //Case: middle color differs from both neighbours
            //Create color drawables for layers
            GradientDrawable topDrawable = new GradientDrawable();
            // All three ids differ where needed: the top layer fills the whole tile with all
            // corners rounded and the two later layers cover it from 35dp and 99dp down.
            topDrawable.setSize(WIDGET_WIDTH, WIDGET_TOP_AREA_HEIGHT);
            topDrawable.setColor(getResources().getColor(bgLayerColors[0]));
            topDrawable.setCornerRadii(topCornerRadius);

            GradientDrawable middleDrawable = new GradientDrawable();
            middleDrawable.setSize(WIDGET_WIDTH,WIDGET_MIDDLE_AREA_HEIGHT);
            middleDrawable.setColor(getResources().getColor(bgLayerColors[1]));
            middleDrawable.setCornerRadii(bottomCornerRadius);

            GradientDrawable bottomDrawable = new GradientDrawable();
            bottomDrawable.setSize(WIDGET_WIDTH, WIDGET_BOTTOM_AREA_HEIGHT);
            bottomDrawable.setColor(getResources().getColor(bgLayerColors[2]));
            bottomDrawable.setCornerRadii(bottomCornerRadius);

            layerDrawables = new Drawable[] {topDrawable, middleDrawable, bottomDrawable};

            finalLayerDrawable = new LayerDrawable(layerDrawables);
            // Middle band starts under the 35dp top band and bottom band under 35 + 64 = 99dp, so
            // the visible strips are 35, 64 and 35dp tall.
            finalLayerDrawable.setLayerInset(1,0,WIDGET_TOP_AREA_HEIGHT, 0, 0);
            finalLayerDrawable.setLayerInset(2,0,WIDGET_TOP_AREA_HEIGHT + WIDGET_MIDDLE_AREA_HEIGHT, 0, 0);
        }

        // As with the plain background, opacity only applies with the glass flag on.
        if(Utils.MINDOGLASS_ENABLED)
            finalLayerDrawable.setAlpha(opacity);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(finalLayerDrawable); // api 16 +
        } else {
            setBackgroundDrawable(finalLayerDrawable); // api 15 -
        }
    }

    /**
     * Takes exactly three colour resource ids (top, middle, bottom) and stores a copy, so later
     * edits to the caller's array have no effect. A different count is stored but draws nothing.
     */
    public void setWidgetLayerBackgroundColors(int... colors) {
        this.bgLayerColors = colors.clone();
        setWidgetLayerBackgroundColors();
    }

    @Override
    public void setIcon(int iconResId) {
        this.iconResId = iconResId;
        wIcon.setImageResource(this.iconResId);
    }

    @Override
    public void setWidgetName(String widgetName) {
        this.widgetName = widgetName;
        wName.setText(this.widgetName);
    }

    /**
     * Redraws whichever background is active so it picks up the new opacity; the drawables read
     * the opacity field when they are built.
     */
    @Override
    public void setOpacity(int opacity) {
        super.setOpacity(opacity);

        // Null or fewer than three ids means the plain background is in use.
        if((bgLayerColors == null) || (bgLayerColors.length < 3))
            //No layer colors set, redraw the plain background
            setWidgetBackgroundColor();
        else
        //Redraw the layers so they get the new opacity
            setWidgetLayerBackgroundColors();
    }

    /**
     * Replaces the select button's drawable and remembers the id for later re-skinning.
     */
    public void setSelectButton(int resId) {
        this.selectActionButtonResId = resId;
        selectActionButton.setBackgroundResource(this.selectActionButtonResId);
    }

    /**
     * Stores the callback and reinstalls the checked-change wrapper with the current raw listener;
     * the wrapper reads this field when it fires, so passing null turns the callback off.
     */
    public void setSelectButtonToggleCallback(Utils.ResponseWithValueCallback<WidgetData, Boolean> selectToggleCallback) {
        this.selectToggleCallback = selectToggleCallback;
        setSelectButtonOnCheckedChanged(selectToggleListener);
    }

    /**
     * Stores the click callback and reinstalls the click wrapper, which is only attached when the
     * select button is not a ToggleButton.
     */
    public void setSelectButtonOnClickCallback(Utils.ResponseWithTriggerCallback<WidgetData> selectClickCallback) {
        this.selectClickCallback = selectClickCallback;
        setSelectButtonOnClick(selectClickListener);
    }

    public void setExtendButton(int resId) {
        this.extendActionButtonResId = resId;
        extendActionButton.setBackgroundResource(this.extendActionButtonResId);
    }

    /**
     * Stores the callback and reinstalls the extend click wrapper, keeping the raw listener
     * already set.
     */
    public void setExtendButtonOnClickCallback(Utils.ResponseWithTriggerCallback<WidgetData> extendCallback) {
        this.extendCallback = extendCallback;
        setExtendButtonOnClick(extendListener);
    }

    public void setSpecialButton(int resId) {
        this.specialActionButtonResId = resId;
        specialActionButton.setBackgroundResource(this.specialActionButtonResId);
    }

    //WIDGET USAGE TOOLS
    @Override
    protected void setWidgetNameTextColor(int colorResId) {
        // The argument is a colour resource id, resolved here to a colour value.
        wName.setTextColor(getResources().getColor(colorResId));
    }

    @Override
    protected void setWidgetNameTextBold(boolean bold) {
        wName.setTypeface(wName.getTypeface(), bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    protected void setWidgetNameTextGravity(int gravity) {
        // Only single gravity constants from this list are accepted; a combined value such as
        // Gravity.TOP | Gravity.END matches none of them and is ignored, while Gravity.CENTER is
        // applied.
        int[] possibleGravities = new int[]{Gravity.BOTTOM, Gravity.CENTER, Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL,
                Gravity.CLIP_HORIZONTAL, Gravity.CLIP_VERTICAL, Gravity.LEFT, Gravity.RIGHT, Gravity.START, Gravity.TOP,
                Gravity.END, Gravity.FILL, Gravity.FILL_HORIZONTAL, Gravity.FILL_VERTICAL};

        boolean validGravity = false;

        for(int g : possibleGravities) {
            if(g == gravity) {
                validGravity = true;
                break;
            }
        }

        // An unlisted gravity leaves the name's current gravity unchanged and raises no error.
        if(validGravity)
            wName.setGravity(gravity);
    }

    @Override
    protected void setWidgetNameTextVisibility(boolean visible) {
        setWidgetNameTextVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * GONE is turned into INVISIBLE so the name keeps its space and the top band does not shift;
     * any value other than the three visibility constants is ignored.
     */
    @Override
    protected void setWidgetNameTextVisibility(int visibility) {
        switch(visibility) {
            case View.VISIBLE:
            case View.INVISIBLE:
                wName.setVisibility(visibility);
                break;
            case View.GONE:
                wName.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void setWidgetNameTextMaxLines(int maxLines) {
        wName.setMaxLines(maxLines);
    }

    protected void setWidgetNameTextLineSpacing(float add, float mult) {
        wName.setLineSpacing(add, mult);
    }

    @Override
    protected void setWidgetNameTextSizeSP(int sp) {
        wName.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    @Override
    protected void setWidgetNameTextSizeDP(int dp) {
        wName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    /**
     * Width and height are in dp and are written to the icon's layout params as pixels.
     */
    @Override
    protected void setIconSize(int width, int height) throws WidgetParameterException {
        //Set the icon size directly through its layout params
        ViewGroup.LayoutParams layoutParams = wIcon.getLayoutParams();
        layoutParams.height = Utils.convertDpToPx(height);
        layoutParams.width = Utils.convertDpToPx(width);
        wIcon.setLayoutParams(layoutParams);
    }

    @Override
    protected void setIconVisibility(int visibility) {
        switch(visibility) {
            case View.VISIBLE:
            case View.INVISIBLE:
                wIcon.setVisibility(visibility);
                break;
            case View.GONE:
                wIcon.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void setIconVisibility(boolean visible) {
        wIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Height in dp must fit inside the top band's layout height in pixels, otherwise the call
     * throws and nothing changes; the size is written straight into the button's existing layout
     * params.
     */
    protected void setSelectButtonSize(int width, int height) throws WidgetParameterException {
        if(Utils.convertDpToPx(height) > topArea.getLayoutParams().height)
            throw new WidgetParameterException("Cannot change select button height to be bigger than topArea height");

        selectActionButton.getLayoutParams().height = Utils.convertDpToPx(height);
        selectActionButton.getLayoutParams().width = Utils.convertDpToPx(width);
    }

    /**
     * Stores the raw listener and, for a plain Button only, installs a wrapper that runs the
     * listener and then the select click callback with the current widgetData.
     */
    protected void setSelectButtonOnClick(final OnClickListener clickListener) {
        selectClickListener = clickListener;
        // A ToggleButton reports through the checked-change path instead, so no click wrapper is
        // attached to it.
        if(!(selectActionButton instanceof ToggleButton)) {
            selectActionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickListener != null)
                        clickListener.onClick(v);
                    if(selectClickCallback != null)
                        selectClickCallback.onTriggered(widgetData);
                }
            });
        }
    }

    protected void setSelectButtonVisibility(int visibility) {
        switch(visibility) {
            case View.VISIBLE:
            case View.INVISIBLE:
                selectActionButton.setVisibility(visibility);
                break;
            case View.GONE:
                selectActionButton.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    protected void setSelectButtonVisibility(boolean visible) {
        selectActionButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setSelectButtonEnabled(boolean enabled) {
        selectActionButton.setEnabled(enabled);
    }

    /**
     * Hides the current select button, looks up the toggle view again, reapplies the last drawable
     * id and shows it.
     */
    protected void switchSelectButtonToToggle() {
        selectActionButton.setVisibility(View.INVISIBLE);
        selectActionButton = (ToggleButton)findViewById(R.id.w_select_t_button);
        setSelectButton(selectActionButtonResId);
        selectActionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the raw listener and installs a wrapper that reads selectToggleListener and
     * selectToggleCallback when it fires; other methods detach and reinstall this wrapper to
     * change the checked state silently.
     */
    protected void setSelectButtonOnCheckedChanged(final CompoundButton.OnCheckedChangeListener listener) {
        selectToggleListener = listener;
        if(selectActionButton instanceof ToggleButton) {
            ((ToggleButton)selectActionButton).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton toggle, boolean isChecked) {
                    if(selectToggleListener != null)
                        selectToggleListener.onCheckedChanged(toggle, isChecked);
                    if(selectToggleCallback != null)
                        selectToggleCallback.onTriggered(widgetData, isChecked);
                }
            });
        }
    }

    /**
     * Only a ToggleButton has a checked state, so any other select button makes this throw.
     */
    protected boolean isSelectButtonChecked() throws WidgetParameterException {
        if((selectActionButton instanceof ToggleButton)) {
            return ((ToggleButton)selectActionButton).isChecked();
        } else {
            throw new WidgetParameterException("Select button is not an instance of ToggleButton at the moment.");
        }
    }

    /**
     * Changes the toggle on the UI thread; the context must be an Activity for the cast to work,
     * and a non-toggle select button throws.
     */
    protected void setSelectButtonChecked(final boolean checked) throws WidgetParameterException {
        if((selectActionButton instanceof ToggleButton)) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((ToggleButton)selectActionButton).setChecked(checked);
                }
            });
        } else {
            throw new WidgetParameterException("Select button is not an instance of ToggleButton at the moment.");
        }
    }

    /**
     * With callCallback false the checked-change listener is detached, the state set and the
     * wrapper rebuilt through setSelectButtonToggleCallback, so neither the raw listener nor the
     * callback is told of the change.
     */
    protected void setSelectButtonChecked(final boolean checked, boolean callCallback) throws WidgetParameterException {
        if((selectActionButton instanceof ToggleButton) && !callCallback) {
            ((ToggleButton)selectActionButton).setOnCheckedChangeListener(null);
            setSelectButtonChecked(checked);
            setSelectButtonToggleCallback(selectToggleCallback); //this will add back current ones
        } else {
            setSelectButtonChecked(checked);
        }
    }

    /**
     * Same rule as the select button, but measured against the bottom band's layout height.
     */
    protected void setExtendButtonSize(int width, int height) throws WidgetParameterException {
        if(Utils.convertDpToPx(height) > bottomArea.getLayoutParams().height)
            throw new WidgetParameterException("Cannot change extend button height to be bigger than bottomArea height");

        extendActionButton.getLayoutParams().height = Utils.convertDpToPx(height);
        extendActionButton.getLayoutParams().width = Utils.convertDpToPx(width);
    }

    /**
     * Installs a wrapper that runs the given listener and then the extend callback with the
     * current widgetData; the callback field is read on each click, so it can be replaced later.
     */
    protected void setExtendButtonOnClick(final OnClickListener listener) {
        extendListener = listener;
        extendActionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onClick(v);
                if(extendCallback != null)
                    extendCallback.onTriggered(widgetData);
            }
        });
    }

    protected void setExtendButtonVisibility(int visibility) {
        switch(visibility) {
            case View.VISIBLE:
            case View.INVISIBLE:
                extendActionButton.setVisibility(visibility);
                break;
            case View.GONE:
                extendActionButton.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    protected void setExtendButtonVisibility(boolean visible) {
        extendActionButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setExtendButtonEnabled(boolean enabled) {
        extendActionButton.setEnabled(enabled);
    }

    /**
     * Same rule as the extend button: height in dp must fit inside the bottom band or the call
     * throws.
     */
    protected void setSpecialButtonSize(int width, int height) throws WidgetParameterException {
        if(Utils.convertDpToPx(height) > bottomArea.getLayoutParams().height)
            throw new WidgetParameterException("Cannot change special button height to be bigger than bottomArea height");

        specialActionButton.getLayoutParams().height = Utils.convertDpToPx(height);
        specialActionButton.getLayoutParams().width = Utils.convertDpToPx(width);
    }

    /**
     * Sets the special button's click listener and replaces any checked-change listener with one
     * that does nothing.
     */
    protected void setSpecialButtonOnClick(final OnClickListener listener) {
        specialActionButton.setOnClickListener(listener);
        specialActionButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

    }

    /**
     * GONE becomes INVISIBLE so the bottom band keeps its layout; use setSpecialButtonRemoved to
     * really take the button out.
     */
    protected void setSpecialButtonVisibility(int visibility) {
        switch(visibility) {
            case View.VISIBLE:
            case View.INVISIBLE:
                specialActionButton.setVisibility(visibility);
                break;
            case View.GONE:
                specialActionButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Uses GONE, so unlike the visibility setters the button gives up its space in the bottom
     * band.
     */
    protected void setSpecialButtonRemoved(boolean removed) {
        specialActionButton.setVisibility(removed ? View.GONE : View.VISIBLE);
    }

    protected void setSpecialButtonVisibility(boolean visible) {
        specialActionButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sets the checked-change listener and replaces any click listener with one that does nothing.
     */
    protected void setSpecialButtonOnCheckedChange(final CompoundButton.OnCheckedChangeListener listener) {
        specialActionButton.setOnCheckedChangeListener(listener);
        specialActionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    protected void setSpecialButtonEnabled(boolean enabled) {
        specialActionButton.setEnabled(enabled);
    }

    protected boolean isSpecialButtonChecked() {
        return specialActionButton.isChecked();
    }

    protected void setSpecialButtonChecked(final boolean checked) {
        //This may be called from background work, therefore we have to execute in ui thread
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                specialActionButton.setChecked(checked);
            }
        });
    }

    /**
     * Changes only left and right margins, given in dp; top and bottom margins are kept in their
     * current pixel values.
     */
    protected void setTopAreaMargins(int left, int right) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)topArea.getLayoutParams();
        layoutParams.setMargins(Utils.convertDpToPx(left), layoutParams.topMargin, Utils.convertDpToPx(right), layoutParams.bottomMargin);
        topArea.setLayoutParams(layoutParams);
    }

    /**
     * All four margins are in dp and converted to pixels.
     */
    protected void setTopAreaMargins(int left, int top, int right, int bottom) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)topArea.getLayoutParams();
        layoutParams.setMargins(Utils.convertDpToPx(left), Utils.convertDpToPx(top), Utils.convertDpToPx(right), Utils.convertDpToPx(bottom));
        topArea.setLayoutParams(layoutParams);
    }

    /**
     * The layout params class depends on which main container is current, so each type is handled
     * separately; left and right are in dp, and top and bottom are kept.
     */
    protected void setMainAreaMargins(int left, int right) {
        if(mainArea instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mainArea.getLayoutParams();
            layoutParams.setMargins(Utils.convertDpToPx(left), layoutParams.topMargin, Utils.convertDpToPx(right), layoutParams.bottomMargin);
            mainArea.setLayoutParams(layoutParams);
        } else if(mainArea instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainArea.getLayoutParams();
            layoutParams.setMargins(Utils.convertDpToPx(left), layoutParams.topMargin, Utils.convertDpToPx(right), layoutParams.bottomMargin);
            mainArea.setLayoutParams(layoutParams);
        }
    }

    protected void setSecondaryAreaMargins(int left, int right) {
        if(secondaryArea instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)secondaryArea.getLayoutParams();
            layoutParams.setMargins(Utils.convertDpToPx(left), layoutParams.topMargin, Utils.convertDpToPx(right), layoutParams.bottomMargin);
            secondaryArea.setLayoutParams(layoutParams);
        } else if(secondaryArea instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) secondaryArea.getLayoutParams();
            layoutParams.setMargins(Utils.convertDpToPx(left), layoutParams.topMargin, Utils.convertDpToPx(right), layoutParams.bottomMargin);
            secondaryArea.setLayoutParams(layoutParams);
        }
    }

    protected void setBottomAreaMargins(int left, int right) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)bottomArea.getLayoutParams();
        layoutParams.setMargins(Utils.convertDpToPx(left), layoutParams.topMargin, Utils.convertDpToPx(right), layoutParams.bottomMargin);
        bottomArea.setLayoutParams(layoutParams);
    }

    /**
     * Combines the given gravity constants with bitwise OR and applies the result to the area, but
     * only if every argument is one of the listed constants.
     */
    @SuppressLint("RtlHardcoded")
    private void changeAreaGravity(ViewGroup area, int... gravity) {
        int[] possibleGravities = new int[]{Gravity.BOTTOM, Gravity.CENTER, Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL,
                Gravity.CLIP_HORIZONTAL, Gravity.CLIP_VERTICAL, Gravity.LEFT, Gravity.RIGHT, Gravity.START, Gravity.TOP,
                Gravity.END, Gravity.FILL, Gravity.FILL_HORIZONTAL, Gravity.FILL_VERTICAL};

        // Starts true, so an empty argument list passes the check and applies gravity 0.
        boolean validGravity = true;

        for(int g : gravity) {
            boolean contains = false;
            for(int pg : possibleGravities) {
                if(pg == g) {
                    contains = true;
                    break;
                }
            }

            if(!contains) {
                validGravity = false;
            }
        }

        // For example Gravity.TOP and Gravity.END together give Gravity.TOP | Gravity.END; one
        // unlisted value rejects the whole call and leaves the area unchanged.
        if(validGravity) {
            int fullGravity = 0;
            for(int g : gravity) {
                fullGravity |= g;
            }


            if(area instanceof RelativeLayout)
                ((RelativeLayout)area).setGravity(fullGravity);
            else if(area instanceof LinearLayout)
                ((LinearLayout)area).setGravity(fullGravity);
        }
    }

    /**
     * Only a LinearLayout has an orientation, and only HORIZONTAL or VERTICAL is applied; anything
     * else is ignored.
     */
    private void changeAreaOrientation(int orientation, ViewGroup area) {
        if((area instanceof LinearLayout) && (orientation == LinearLayout.HORIZONTAL || orientation == LinearLayout.VERTICAL))
            ((LinearLayout) area).setOrientation(orientation);
    }

    private void changeAreaHeight(int height, ViewGroup area) {
        int newHeightPx = Utils.convertDpToPx(height);
        // The main area absorbs the height change. For example, at density 2, growing the top area
        // from 35dp (70px) to 50dp (100px) turns a 128px main area into 128 - (100 - 70) = 98px.
        // The values come from measured heights, or from the layout params before the first layout pass.
        int mainAreaHeightPx = mainArea.getHeight() > 0 ? mainArea.getHeight() : mainArea.getLayoutParams().height;
        int areaHeightPx = area.getHeight() > 0 ? area.getHeight() : area.getLayoutParams().height;
        int newMainAreaHeightPx = mainAreaHeightPx - (newHeightPx - areaHeightPx);

        area.getLayoutParams().height = newHeightPx;
        mainArea.getLayoutParams().height = newMainAreaHeightPx;

        // The params were edited in place, so both views must be asked to lay out again for the
        // new heights to apply.
        area.requestLayout();
        mainArea.requestLayout();
    }

    /**
     * Height is in dp; the icon and select button are capped to it so they fit the resized band,
     * and the main area absorbs the difference.
     */
    protected void changeTopAreaHeight(int height) {
        wIcon.setMaxHeight(Utils.convertDpToPx(height));
        selectActionButton.setMaxHeight(Utils.convertDpToPx(height));
        changeAreaHeight(height, topArea);
    }

    /**
     * Same as changeTopAreaHeight for the bottom band, capping the special and extend buttons.
     */
    protected void changeBottomAreaHeight(int height) {
        specialActionButton.setMaxHeight(Utils.convertDpToPx(height));
        extendActionButton.setMaxHeight(Utils.convertDpToPx(height));
        changeAreaHeight(height, bottomArea);
    }

    /**
     * Removing the top band uses GONE and sets the main area to a fixed 85dp; restoring it sets
     * the main area to 50dp.
     */
    protected void setTopAreaRemoved(boolean removed) {
        topArea.setVisibility(removed ? View.GONE : View.VISIBLE);
        mainArea.getLayoutParams().height = Utils.convertDpToPx((removed) ? 85 : 50);
    }

    /**
     * Pins the main area to the tile's top with ALIGN_PARENT_TOP in both cases and sets its height
     * to 85dp when overlapped, otherwise 50dp.
     */
    protected void setTopAreaOverlapped(boolean overlapped) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mainArea.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        mainArea.getLayoutParams().height = Utils.convertDpToPx(overlapped ? 85 : 50);
    }

    //Clears the main area
    protected  void clearMainArea() {
        mainArea.removeAllViews();
    }

    /**
     * Adds to whichever main container is current, so call a switch helper first if the subclass
     * needs the other container type.
     */
    protected void addViewToMainArea(View view) {
        mainArea.addView(view);
    }

    protected void setMainAreaGravity(int... gravities) {
        changeAreaGravity(mainArea, gravities);
    }

    /**
     * Both main containers exist in the layout; this hides the current one and makes the relative
     * one current. Views already added to the other container are not moved.
     */
    protected void switchMainAreaToRelative() {
        mainArea.setVisibility(View.INVISIBLE);
        mainArea = (RelativeLayout)findViewById(R.id.w_relative_main_area);
        mainArea.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the linear main container current so orientation and linear gravity helpers apply to
     * it.
     */
    protected void switchMainAreaToLinear() {
        mainArea.setVisibility(View.INVISIBLE);
        mainArea = (LinearLayout)findViewById(R.id.w_linear_main_area);
        mainArea.setVisibility(View.VISIBLE);
    }

    /**
     * Has effect only while the linear main container is current.
     */
    protected void setMainAreaOrientation(int orientation) {
        changeAreaOrientation(orientation, mainArea);
    }

    //Clears the secondary area
    protected  void clearSecondaryArea() {
        secondaryArea.removeAllViews();
    }

    protected void addViewToSecondaryArea(View view) {
        secondaryArea.addView(view);
    }

    protected void setSecondaryAreaGravity(int... gravities) {
        changeAreaGravity(secondaryArea, gravities);
    }

    /**
     * Same swap as the main-area helpers, for the secondary area.
     */
    protected void switchSecondaryAreaToRelative() {
        secondaryArea.setVisibility(View.INVISIBLE);
        secondaryArea = (RelativeLayout)findViewById(R.id.w_relative_secondary_area);
        secondaryArea.setVisibility(View.VISIBLE);
    }

    protected void switchSecondaryAreaToLinear() {
        secondaryArea.setVisibility(View.INVISIBLE);
        secondaryArea = (LinearLayout)findViewById(R.id.w_linear_secondary_area);
        secondaryArea.setVisibility(View.VISIBLE);
    }

    protected void setSecondaryAreaOrientation(int orientation) {
        changeAreaOrientation(orientation, secondaryArea);
    }

    /**
     * Holds the two toggle states of a tile while its view is reused for other data; built by
     * getWidgetStateWhenRecycled and read back by setWidgetData(data, state).
     */
    public class TileWidgetState extends WidgetState {
        public boolean selectButtonState = false;
        public boolean specialButtonState = false;

        public TileWidgetState() {
            super();
        }

        public TileWidgetState(boolean select, boolean special) {
            selectButtonState = select;
            specialButtonState = special;
        }
    }
}
