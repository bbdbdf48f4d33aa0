package com.home.entities.UI.Widgets.EmblemWidgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.home.Utils.Utils;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.smarthome.R;

/**
 * Base for small square emblem widgets. The background is a rounded square redrawn from
 * bgColorResId, ACTUAL_WIDGET_HEIGHT and opacity whenever any of them changes.
 */
public abstract class MindoLifeEmblemWidget extends MindoLifeWidget {
	public final int WIDGET_WIDTH = Utils.convertDpToPx(35);
	public final int WIDGET_HEIGHT = Utils.convertDpToPx(35);
	/**
	 * Starts equal to the 35dp width, so the background is a square until setWidgetHeight changes
	 * it.
	 */
	public int ACTUAL_WIDGET_HEIGHT = WIDGET_WIDTH;
	public final int WIDGET_CORNER_RADIUS = Utils.convertDpToPx(5);

	private RelativeLayout widgetLayout;
	private ImageView wIcon;

	protected int[] bgLayerColors;

	protected boolean editMode = false;

	public MindoLifeEmblemWidget(Context context) {
		super(context);
		init();
	}

	public MindoLifeEmblemWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MindoLifeEmblemWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * Runs from every constructor and again on each redraw; the layout is inflated on the first
	 * run only. It clears bgLayerColors, so layered colours must be set again after it.
	 */
	private void init() {
		if (wIcon == null)
			inflater.inflate(R.layout.layout_mindolife_emblem_widget, this);
		wIcon = (ImageView) findViewById(R.id.w_icon);
		widgetLayout = (RelativeLayout) findViewById(R.id.emblem_overall_layout);
		bgLayerColors = null;
	}

	@Override
	public void setWidgetData(WidgetData widgetData) throws WidgetParameterException {
		// Subclasses check the data type before calling this, so null is rejected here only for
		// direct callers.
		if (widgetData == null) {
			throw new WidgetParameterException("WidgetData is null");
		}

		// The fields are copied before the setters below run, because setWidgetBackgroundColor()
		// reads bgColorResId.
		bgColorResId = widgetData.getBgColorResId();
		widgetName = widgetData.getName();
		iconResId = widgetData.getIconResId();

		this.widgetData = widgetData;

		setWidgetBackgroundColor();
		setWidgetName(widgetName);
		setIcon(iconResId);
	}

	@Override
	public void setWidgetData(WidgetData newWidgetData, WidgetState widgetState) throws WidgetParameterException {
		// The same id and subId means the same widget. newWidgetData must not be null when current
		// data exists, since its ids are read. Both branches rebuild from the new data.
		if (widgetData == null ||
				widgetData.getId() != newWidgetData.getId() ||
				widgetData.getSubId() != newWidgetData.getSubId()) {
			// The widget is recycled and obtained from other widget,
			// so this widget does not have any useful information to transfer to new one,
			// in case they are of the same type. There is another case when different widget types exchange.
			// So we just construct widget from widget data.
			setWidgetData(newWidgetData);
		} else {
			// Transferring the widget state is not supported yet.
			setWidgetData(newWidgetData);
		}
	}

	@Override
	public void redrawFromNew(WidgetData widgetData) throws WidgetParameterException {
		init();
		setWidgetData(widgetData);
	}

	@Override
	public void redraw() throws WidgetParameterException {
		// Rebuilds from the current data. If no data was ever set, setWidgetData throws
		// WidgetParameterException.
		init();
		setWidgetData(widgetData);
	}

	@Override
	public void invalidateView() {
		wIcon.invalidate();
		invalidate();
		requestLayout();
	}

	// FIXME - no edit mode for emblem widget
	@Override
	public void setEditMode(boolean isInEditMode) {
		editMode = false;
	}

	/**
	 * height is in dp. The layout and the background square both get its px value, e.g. 40 sets
	 * both to convertDpToPx(40).
	 */
	public void setWidgetHeight(int height) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) widgetLayout.getLayoutParams();

		// We set new layout params.
		params.height = Utils.convertDpToPx(height);
		widgetLayout.setLayoutParams(params);

		ACTUAL_WIDGET_HEIGHT = Utils.convertDpToPx(height);
		setWidgetBackgroundColor();
	}

	private void setWidgetBackgroundColor() {
		GradientDrawable shape = new GradientDrawable();
		shape.setSize(ACTUAL_WIDGET_HEIGHT, ACTUAL_WIDGET_HEIGHT);
		// bgColorResId is looked up as a colour resource, so it must hold a resource id, not a
		// colour value.
		shape.setColor(getResources().getColor(bgColorResId));
		shape.setCornerRadius(WIDGET_CORNER_RADIUS);
		shape.setAlpha(opacity);

		// setBackground exists only from API 16. Older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground(shape);
		} else {
			setBackgroundDrawable(shape);
		}
	}

	@Override
	public void setWidgetBackgroundColor(int color) {
		// The argument is stored and used as a colour resource id.
		this.bgColorResId = color;

		setWidgetBackgroundColor();
	}

	public void setWidgetLayerBackgroundColors(int... colors) {
		// The array is cloned, so later changes to the caller's array do not alter the layers.
		this.bgLayerColors = colors.clone();

		setWidgetLayerBackgroundColors();
	}

	@Override
	public void setIcon(int icon_id) {
		this.iconResId = icon_id;
		wIcon.setImageResource(this.iconResId);
	}

	@Override
	public void setWidgetName(String name) {
		this.widgetName = name;
	}

	@Override
	public void setOpacity(int opacity) {
		super.setOpacity(opacity);
		// Layered background needs at least three colors.
		if (bgLayerColors != null && bgLayerColors.length >= 3) {
			setWidgetLayerBackgroundColors();
		} else {
			setWidgetBackgroundColor();
		}
	}

	@Override
	protected void setWidgetNameTextVisibility(boolean isVisible) {
		setWidgetNameTextVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

	// FIXME - not yet supported!!
	@Override
	protected void setWidgetNameTextVisibility(int visibility) {

	}

	// FIXME - not yet supported!
	@Override
	protected void setWidgetNameTextSizeSP(int sp) {

	}

	// FIXME - not yet supported!
	@Override
	protected void setWidgetNameTextSizeDP(int dp) {

	}

	// FIXME - not yet supported!
	protected void setWidgetNameTextLineSpacing(float add, float mult) {

	}

	// FIXME - not yet supported!
	@Override
	protected void setWidgetNameTextGravity(int gravity) {

	}

	// FIXME - not yet supported!
	@Override
	protected void setWidgetNameTextBold(boolean bold) {

	}

	// FIXME - not yet supported!
	@Override
	protected void setWidgetNameTextColor(int colorResId) {

	}

	// FIXME - not yet supported!
	@Override
	protected void setWidgetNameTextMaxLines(int numLines) {

	}

	@Override
	protected void setIconSize(int widthDP, int heightDP) throws WidgetParameterException {
		ViewGroup.LayoutParams params = wIcon.getLayoutParams();
		params.height = Utils.convertDpToPx(heightDP);
		params.width = Utils.convertDpToPx(widthDP);
		wIcon.setLayoutParams(params);
	}

	@Override
	protected void setIconVisibility(int visibility) {
		// GONE is mapped to INVISIBLE so the icon keeps its space in the layout. Any other value
		// is ignored.
		switch(visibility) {
			case View.GONE:
				wIcon.setVisibility(View.INVISIBLE);
				break;
			case View.VISIBLE:
			case View.INVISIBLE:
				wIcon.setVisibility(visibility);
		}
	}

	@Override
	protected void setIconVisibility(boolean isVisible) {
		wIcon.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

}
