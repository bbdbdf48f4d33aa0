/*
 * Tile for a group of logical devices. It shows a grid of at most two rows of emblem widgets for
 * the group's devices, with a device count below, on a layered blue-grey background. The tile
 * passes itself to the grid wrapper and implements the adapter callbacks. getDataSet builds and
 * orders the items. getWidgetClassIndex maps each item to an emblem widget class. onBind fills
 * each emblem and sizes it. The extend button stores the group and opens the group's device
 * screen, and edit mode swaps that button for the select button.
 */
package com.home.entities.UI.Widgets.TileWidgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.Factories.LogicalDeviceWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.UI.Factories.WidgetClassFactory;
import com.home.entities.UI.Factories.WidgetIndexDictionary;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;
import com.home.entities.UI.RecyclerView.Wrappers.EmblemGridRecycleViewWrapper;
import com.home.entities.UI.Utils.Interfaces.FavoritableWidget;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.UI.Widgets.EmblemWidgets.MindoLifeEmblemWidget;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.GroupWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.UUIC.Arrangement.Arrangers.WidgetDataArranger;
import com.home.entities.UUIC.ItemType;
import com.home.entities.holders.GroupHolder;
import com.home.smarthome.GroupDevicesActivity;
import com.home.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class GroupTileWidget extends MindoLifeTileWidget implements FavoritableWidget, MindoLifeWidgetAdapter.WidgetAdapterDelegate {
	/**
	 * Formatted with the group id, so a group with id 7 gets the arranger key "Group-7" and each
	 * group orders its devices under its own key.
	 */
	private static final String arrangementTagPattern = "Group-%d";
	/**
	 * Passed to the grid wrapper as its row limit.
	 */
	private final int MAX_ROWS_COUNT = 2;

	/**
	 * Colours for the layered tile background, applied on every setWidgetData before init.
	 */
	protected final int[] GROUP_TILE_DRAWABLE_COLORS = new int[]{
			R.color.md_blue_grey_500,
			R.color.md_blue_grey_900,
			R.color.md_blue_grey_500
	};

	String arrangementTag = "";

	private EmblemGridRecycleViewWrapper recycler;
	private RecyclerView recyclerView;

	/**
	 * Defaults to the inherited WIDGET_WIDTH. setParams has to be called before setWidgetData,
	 * because init hands this value to the grid wrapper when it builds it.
	 */
	private int widgetDimension = WIDGET_WIDTH;

	public GroupTileWidget(Context context) {
		super(context);
	}

	public GroupTileWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GroupTileWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setParams(int widgetDimension){
		this.widgetDimension = widgetDimension;
	}

	@Override
	public void setWidgetData(WidgetData widgetData) throws MindoLifeWidget.WidgetParameterException {
		if(!(widgetData instanceof GroupWidgetData))
		{
			throw new MindoLifeWidget.WidgetParameterException("Wrong WidgetData type - should be GroupWidgetData");
		}

		super.setWidgetData(widgetData);

		setWidgetLayerBackgroundColors(GROUP_TILE_DRAWABLE_COLORS);

		init();
	}

	public void init() {
		// Final so the extend callback can capture it; that callback uses the group from the data
		// that was current when init ran.
		final GroupWidgetData wd = (GroupWidgetData) widgetData;
		arrangementTag = String.format(arrangementTagPattern, wd.getGroup().getId());

		setWidgetNameTextGravity(Gravity.CENTER_HORIZONTAL);
		setWidgetNameTextMaxLines(2);
		setWidgetNameTextLineSpacing(0.7f, 0.7f);
		setWidgetNameTextSizeSP(15);

		setExtendButtonVisibility(true);
		setExtendButtonOnClickCallback(new Utils.ResponseWithTriggerCallback<WidgetData>() {
			@Override
			public void onTriggered(WidgetData object) {
				// The group is saved into GroupHolder before GroupDevicesActivity starts, so it is
				// already in the holder when the new screen opens.
				GroupHolder.getInstance().save(wd.getGroup());

				Intent intent = new Intent(context,GroupDevicesActivity.class);
				context.startActivity(intent);
			}
		});

		// init runs on every setWidgetData and builds a fresh RecyclerView and wrapper each time.
		// The main and secondary areas are cleared before the new views are added.
		recyclerView = new RecyclerView(context);
		recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		recyclerView.setVerticalScrollBarEnabled(true);
		recyclerView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
		recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		recycler = new EmblemGridRecycleViewWrapper(context, recyclerView, this, widgetDimension);
		recycler.setRowsLimit(MAX_ROWS_COUNT);

		TextView v = new TextView(context);
		v.setHeight(Utils.convertDpToPx(25));
		v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		v.setGravity(14);
		// The count is the size of the group's device map. For 3 devices it reads "3 " plus the
		// localized "controls" string, and it includes devices that getDataSet leaves out.
		v.setText( ((GroupWidgetData) widgetData).getGroup().getDevices().size() + " " + StringHolder.getInstance().getString("controls"));
		v.setTextColor(Color.WHITE);
		v.setMaxLines(2);

		clearMainArea();
		setMainAreaGravity(Gravity.CENTER);
		addViewToMainArea(recyclerView);

		clearSecondaryArea();
		setSecondaryAreaGravity(Gravity.CENTER);
		addViewToSecondaryArea(v);
	}

	/**
	 * Confirmation dialog for deleting the group. Yes calls delete on the group data, and No only
	 * closes the dialog.
	 */
	public void setMessaege() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(StringHolder.getInstance().getString("delete_group"));
		builder.setMessage(StringHolder.getInstance().getString("are_you_sure_group"));
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {
				// The data is read when Yes is pressed, not when the dialog is built.
				final GroupWidgetData gd = (GroupWidgetData) widgetData;
				Utils.ResponseCallback<String> rc = new Utils.ResponseCallback<String>() {
					@Override
					public void onSuccess(String v) {

					}

					@Override
					public void onFailure(String e) {

					}
				};
				gd.delete(rc);
			}
		});

		builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.setIcon(android.R.drawable.ic_dialog_alert).show();
	}


	@Override
	public void setEditMode(boolean isInEditMode) {
		super.setEditMode(isInEditMode);
		// Same rule as the other tiles: extend shows outside edit mode, and select shows only in
		// it.
		setExtendButtonVisibility(!isInEditMode);
		setSelectButtonVisibility(isInEditMode);
	}

	@Override
	public List<WidgetData> getDataSet() {
		// Each device in the group's map keys becomes one item. Devices for which the factory
		// returns null are skipped, so the grid can have fewer items than the group has devices.
		List<WidgetData> widgetDataSet = new ArrayList<>();

		for (LogicalDevice d : ((GroupWidgetData) widgetData).getGroup().getDevices().keySet()) {
			LogicalDeviceWidgetData ldwd = LogicalDeviceWidgetDataFactory.Create(d);
			if (ldwd != null) {
				widgetDataSet.add(ldwd);
			}
		}

		WidgetDataArranger wda = new WidgetDataArranger();
		// Every item is reported to the arranger as ItemType.Control. The method returns the same
		// list it passed in, and the arranger's return value is not used.
		wda.ArrangeDataSet(arrangementTag, widgetDataSet, new Utils.AnswerCallback<WidgetData, ItemType>() {
			@Override
			public ItemType getAnswer(WidgetData input) {
				return ItemType.Control;
			}
		});

		return widgetDataSet;
	}

	@Override
	public int getWidgetClassIndex(WidgetData data) {
		// Looks up the emblem widget class for the data and converts it to the adapter's class
		// index. The result is -1 when no emblem class exists for that data.
		try {
			return WidgetIndexDictionary.getId(WidgetClassFactory.create(data, WidgetClassFactory.WidgetType.EMBLEM));
		} catch (WidgetClassFactory.NoSuchWidgetException e) {
			return -1;
		}
	}

	/**
	 * Only logical-device data is bound; any other data leaves the widget untouched, and
	 * widgetState is not used.
	 */
	@Override
	public void onBind(MindoLifeWidget widget, WidgetData data, MindoLifeWidget.WidgetState widgetState) {
		// TODO - pick up other bindings
		if (data instanceof LogicalDeviceWidgetData) {
			try {
				widget.setWidgetData(data);
				// The grid's final column width in pixels is converted to dp and passed to
				// setWidgetHeight, which converts it back to pixels. As a result, each emblem is
				// as tall as its column is wide, for example 105 px at density 3 gives 35 dp and
				// then 105 px again.
				int newWidgetWidth = Utils.convertPxToDp(recycler.calcFinalWidgetWidth());
				((MindoLifeEmblemWidget) widget).setWidgetHeight(newWidgetWidth);
			} catch (MindoLifeWidget.WidgetParameterException e) {

			}
		}
	}

	@Override
	public void onConstructionError(Exception e) {

	}

	/**
	 * Dragging is disabled for the grid, so no container is given and the drag callbacks below do
	 * nothing.
	 */
	@Override
	public boolean canStartDragging() {
		return false;
	}

	@Override
	public View getContainerForWidget(MindoLifeWidget mindoLifeWidget) {
		return null;
	}

	@Override
	public void onDragStarted() {

	}

	@Override
	public void onDragFinished(int start, int end, boolean dropped) {

	}
}
