/*
 * Screen for viewing, renaming or creating a multi-switch group made of one main on/off device and
 * several sub-devices. The constructor picks the mode from data in LogicalDWidgetHolder: a
 * LogicalMultiSwitchWidgetData opens View mode, anything else opens Add mode. In View mode,
 * switchEditMode toggles into Edit, and confirm or back sends the new name through GroupManager.
 * In Add mode, the main widget's callback and the add-row callback grow subSwitchesWidgetDataList,
 * which the recycler reads through getDataSet and renders through onBind, and confirm posts the
 * group through MultiSwitchManager. On finishing, onDestroy waits for groups to reload; otherwise
 * it saves widgetData back to the holder.
 */
package com.home.smarthome;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.home.Factories.LogicalDeviceWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.entities.Group;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.UI.Factories.WidgetClassFactory;
import com.home.entities.UI.Factories.WidgetIndexDictionary;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;
import com.home.entities.UI.RecyclerView.Wrappers.BarItemListRecyclerViewWrapper;
import com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets.AddSubSwitchBarWidget;
import com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets.MultiSwitchMemberBarWidget;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.AddSubSwitchWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalMultiSwitchWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.holders.LogicalDWidgetHolder;
import com.home.services.DeviceManager;
import com.home.services.GroupManager;
import com.home.services.MultiSwitchManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.steamcrafted.loadtoast.LoadToast;

public class EditMultiSwitchActivity extends MindolifeActivity implements MindoLifeWidgetAdapter.WidgetAdapterDelegate
{
	/**
	 * View is read-only, Edit is used while renaming an existing group, and Add builds a new
	 * group.
	 */
	private enum Mode
	{
		View, Edit, Add
	}

	private EditText multiSwitchName;
	private TextView title;
	private ImageView editNameButton, returnButton, confirm;
	private MultiSwitchMemberBarWidget mainSwitchBarWidget;
	private BarItemListRecyclerViewWrapper recycler;

	Mode currentMode;

	LoadToast toast;
	private InputMethodManager imm;

	/**
	 * Null in Add mode, so updateMultiSwitch and the View branch of onCreate are only reached when
	 * an existing group was handed over.
	 */
	private LogicalMultiSwitchWidgetData widgetData;
	/**
	 * Live data set of the recycler; it may hold LogicalDeviceWidgetData entries, one trailing
	 * AddSubSwitchWidgetData add row, or null placeholders that onBind renders as an empty
	 * selector.
	 */
	private List<WidgetData> subSwitchesWidgetDataList;
	/**
	 * Candidate sub-devices, modified in place: onCreate puts a null at index 0, and
	 * updatePossibleSubSwitches removes devices already used, so a size above 1 means at least one
	 * real device is left.
	 */
	private List<LogicalDevice> possibleSubSwitches;

	/**
	 * Set when leaving Edit with a name different from oldName; onBackPressed in View mode sends
	 * the rename while it is set.
	 */
	private boolean shouldUpdate;
	/**
	 * Name captured when entering Edit; the cancel button and switchEditMode(true) restore it.
	 */
	private String oldName;

	private View.OnClickListener returnListener, cancelListener;

	/**
	 * Only assigned in Add mode; View mode passes null so member widgets offer no selection.
	 */
	private Utils.ValueResponseCallback<WidgetData, Boolean> mainCallback;

	public EditMultiSwitchActivity()
	{
		super();

		// Read at construction, before onCreate, so the holder must already contain the group
		// chosen by the caller.
		LogicalDeviceWidgetData storedData = LogicalDWidgetHolder.getInstance().retrieve();
		widgetData = (storedData instanceof LogicalMultiSwitchWidgetData) ? (LogicalMultiSwitchWidgetData) storedData : null;

		currentMode = (widgetData != null) ? Mode.View : Mode.Add;

		subSwitchesWidgetDataList = new ArrayList<>();

		possibleSubSwitches = DeviceManager.getInstance().getOnOffSwitches();

		shouldUpdate = false;
		mainCallback = null;

		imm = null;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_multi_switch);

		Window window = getWindow();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// clear FLAG_TRANSLUCENT_STATUS flag:
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag:
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			window.setStatusBarColor(getResources().getColor(R.color.multi_switches_status_bar));
		}

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		multiSwitchName = (EditText) findViewById(R.id.multi_switch_name);
		title = (TextView) findViewById(R.id.title);
		editNameButton = (ImageView) findViewById(R.id.edit_multi_name);
		returnButton = (ImageView) findViewById(R.id.return_button);
		confirm = (ImageView) findViewById(R.id.confirm);

		toast = new LoadToast(this, getResources().getConfiguration().getLayoutDirection());

		mainSwitchBarWidget = (MultiSwitchMemberBarWidget) findViewById(R.id.main_switch_bar_widget);

		// Leading null entry that the size checks in onBind and the add-row callback do not count
		// as a real device.
		possibleSubSwitches.add(0, null);

		// The constructor only yields View or Add, so this branch always starts in View.
		if (currentMode == Mode.View || currentMode == Mode.Edit)
		{
			currentMode = Mode.View;

			window.setSoftInputMode(
				  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			multiSwitchName.setEnabled(false);
			multiSwitchName.setText(widgetData.getGroup().getDescription());

			try
			{
				// An empty candidate list and no callback keep the main device fixed on this
				// screen.
				mainSwitchBarWidget.setParams(new ArrayList<LogicalDevice>(), null, true);
				mainSwitchBarWidget.setWidgetData(LogicalDeviceWidgetDataFactory.Create(widgetData.getMain()));
				mainSwitchBarWidget.setEditMode(false);
			}
			catch (MindoLifeWidget.WidgetParameterException e)
			{
				e.printStackTrace();
			}

			// One widget data per stored sub-device and no add row, so the list cannot grow in
			// this mode.
			for (LogicalDevice logicalDevice : widgetData.getSubDevices())
			{
				subSwitchesWidgetDataList.add(LogicalDeviceWidgetDataFactory.Create(logicalDevice));
			}

			recycler = new BarItemListRecyclerViewWrapper(this, (RecyclerView) findViewById(R.id.edit_multi_switch_recycler_view), this);
			recycler.setSortAccordingToType(false);

			// Confirm is only visible in Edit. runOnUiThread runs at once on the UI thread, so
			// switchEditMode computes shouldUpdate first and this listener then clears it; that
			// keeps a later back press from sending the same rename again.
			confirm.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					updateMultiSwitch();
					switchEditMode(false);
					shouldUpdate = false;
				}
			});

			// Enters Edit from View; the argument has no effect in that transition.
			editNameButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					switchEditMode(false);
				}
			});

		}

		// Add mode
		else if (currentMode == Mode.Add)
		{
			currentMode = Mode.Add;

			window.setSoftInputMode(
				  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

			title.setText(R.string.new_multi_switch);

			// Hidden while the name field is open; changeEditText(false) shows it again so the
			// name can be reopened.
			editNameButton.setVisibility(View.GONE);
			editNameButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					changeEditText(true);
				}
			});

			multiSwitchName.setEnabled(true);
			// Losing focus while the field is enabled locks it and hides the keyboard;
			// dispatchTouchEvent clears focus on taps outside the field.
			multiSwitchName.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (!hasFocus)
					{
						if (multiSwitchName.isEnabled())
							changeEditText(false);
					}
				}
			});

			// Only the icon changes here; the button still uses returnListener, set at the end of
			// onCreate.
			returnButton.setImageDrawable(getResources().getDrawable(R.drawable.delete_white));

			confirm.setVisibility(View.VISIBLE);
			confirm.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					addMultiSwitch();
				}
			});

			// Called when a member widget picks a device. Example: list [A, Add] gives index 1,
			// which is the add row, so index becomes 0 and the list becomes [new, Add]. List
			// [null] gives index 0, an add row is appended, then set(0) gives [new, Add]. An empty
			// list only gains the add row.
			mainCallback = new Utils.ValueResponseCallback<WidgetData, Boolean>()
			{
				@Override
				public void onSuccess(WidgetData widgetData, Boolean updatePossible)
				{
					if (subSwitchesWidgetDataList.size() == 0)
						subSwitchesWidgetDataList.add(new AddSubSwitchWidgetData());

					else if (subSwitchesWidgetDataList.size() >= 1 && !updatePossible)
					{
						int index = subSwitchesWidgetDataList.size() - 1;

						if (subSwitchesWidgetDataList.get(index) instanceof AddSubSwitchWidgetData)
							index --;

						else
							subSwitchesWidgetDataList.add(new AddSubSwitchWidgetData());

						subSwitchesWidgetDataList.set(index, widgetData);
					}

					recycler.updateDataSet();
				}

				@Override
				public void onFailure(WidgetData widgetData, Boolean updatePossible)
				{
					// A lone add row is dropped. Otherwise the trailing entry is removed and the
					// new last entry replaced: [A, Add] becomes [new].
					if (subSwitchesWidgetDataList.size() == 1)
					{
						if (subSwitchesWidgetDataList.get(0) instanceof AddSubSwitchWidgetData)
							subSwitchesWidgetDataList.clear();
					}
					else if (subSwitchesWidgetDataList.size() > 1 && !updatePossible)
					{
						subSwitchesWidgetDataList.remove(subSwitchesWidgetDataList.size() - 1);

						subSwitchesWidgetDataList.set(subSwitchesWidgetDataList.size() - 1, widgetData);
					}


					recycler.updateDataSet();
				}
			};

			try
			{
				// A copy, so the leading null added for "no selection" does not touch the
				// manager's list.
				List<LogicalDevice> possibleMainSwitches = new ArrayList<>(DeviceManager.getInstance().getPossibleMainDevices());
				possibleMainSwitches.add(0, null);

				mainSwitchBarWidget.setParams(possibleMainSwitches, mainCallback, true);
				mainSwitchBarWidget.setWidgetData(null);
				mainSwitchBarWidget.setEditMode(true);
			}
			catch (MindoLifeWidget.WidgetParameterException e)
			{
				e.printStackTrace();
			}

			recycler = new BarItemListRecyclerViewWrapper(this, (RecyclerView) findViewById(R.id.edit_multi_switch_recycler_view), this);
			recycler.setSortAccordingToType(false);
		}

		// Enter on key-down locks the field; returning true consumes the key so no newline reaches
		// the EditText.
		multiSwitchName.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
					  (keyCode == KeyEvent.KEYCODE_ENTER))
				{
					changeEditText(false);
					return true;
				}
				return false;
			}
		});

		//click listeners for views:
		cancelListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				multiSwitchName.setText(new String(oldName));

				onBackPressed();
			}
		};
		returnListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		};

		// switchEditMode later swaps this between returnListener and cancelListener.
		returnButton.setOnClickListener(returnListener);

	}

	public void addMultiSwitch()
	{
		// Enable the toast:
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				toast.show();
			}
		});

		// Collect device list:
		LogicalDevice mainDevice;
		List<LogicalDevice> subDevices = new ArrayList<>();
		boolean hasOneSubDevice = false;

		// A main device is required; without one the toast shows an error and nothing is sent.
		if (mainSwitchBarWidget.getWidgetData() != null)
			mainDevice = ((LogicalDeviceWidgetData) mainSwitchBarWidget.getWidgetData()).getLogicalDevice();
		else
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					toast.error();
				}
			});

			return;
		}

		// Only real device entries count; the add row and null placeholders fail the instanceof
		// check and are skipped.
		for (WidgetData widgetData : subSwitchesWidgetDataList)
		{
			if (widgetData != null && widgetData instanceof LogicalDeviceWidgetData)
			{
				subDevices.add(((LogicalDeviceWidgetData) widgetData).getLogicalDevice());
				hasOneSubDevice = true;
			}
		}

		// At least one sub-device is required as well.
		if (!hasOneSubDevice)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					toast.error();
				}
			});

			return;
		}

		// Query new multi-switch:
		MultiSwitchManager.getInstance().addMultiSwitch(multiSwitchName.getText().toString(), mainDevice, subDevices, new Utils.ResponseCallback<String>()
		{
			@Override
			public void onSuccess(String data)
			{
				// runOnUiThread keeps toast updates valid whichever thread delivers the callback.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						toast.success();
					}
				});

				switchEditMode(true);
				Log.i("EditMultiSwitch", "Added Group");
			}

			@Override
			public void onFailure(String data)
			{
				switchEditMode(false);

				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						toast.error();
					}
				});
				Log.i("EditMultiSwitch", "Error with Group");
			}
		});
	}

	public void updateMultiSwitch()
	{
		// Enable the toast:
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				toast.show();
			}
		});

		// Only the name changes; the group id comes from the handed-over widgetData, so this is
		// only valid outside Add mode.
		GroupManager.getInstance().updateGroup(
			  widgetData.getGroup().getId(), null, null, multiSwitchName.getText().toString(), new Utils.ResponseCallback<Group>()
			  {
				  @Override
				  public void onSuccess(Group data)
				  {
					  runOnUiThread(new Runnable()
					  {
						  @Override
						  public void run()
						  {
							  toast.success();
						  }
					  });
				  }

				  @Override
				  public void onFailure(Group data)
				  {
					  runOnUiThread(new Runnable()
					  {
						  @Override
						  public void run()
						  {
							  toast.error();
						  }
					  });
				  }
			  }
		);
	}

	/**
	 * Called from the add-row callback after the add row is removed. When no sub entry exists yet,
	 * it first removes the main device, matched by id and state-partition sub id, which requires a
	 * main device already chosen. It then removes each listed sub-device. Each search breaks after
	 * its first removal, so index shifting never skips an element.
	 */
	public void updatePossibleSubSwitches()
	{
		// Deleting main device from sub possibleSubSwitches:
		if (subSwitchesWidgetDataList.size() == 0)
		{
			LogicalDevice mainDevice = ((LogicalDeviceWidgetData) mainSwitchBarWidget.getWidgetData()).getLogicalDevice();

			for (int i = 0; i < possibleSubSwitches.size(); i++)
			{
				LogicalDevice device = possibleSubSwitches.get(i);

				if (device != null)
				{
					if (device.getId() == mainDevice.getId() && device.getStatePartition().getSubId() == mainDevice.getStatePartition().getSubId())
					{
						possibleSubSwitches.remove(device);
						break;
					}
				}
			}
		}

		//setting the new Possible devices from the existing List:
		for (WidgetData widgetData : subSwitchesWidgetDataList)
		{
			for (int i = 0; i < possibleSubSwitches.size(); i++)
			{
				LogicalDevice device = possibleSubSwitches.get(i);

				if (device != null && widgetData != null && widgetData instanceof LogicalDeviceWidgetData)
				{
					if (device.getId() == widgetData.getId() && device.getStatePartition().getSubId() == widgetData.getSubId())
					{
						possibleSubSwitches.remove(device);
						break;
					}
				}
			}
		}

	}

	// Toggles between view and edit mode:
	public void switchEditMode(final boolean changeNameBack)
	{
		// Runs on the UI thread because it is also called from server callbacks in addMultiSwitch.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				switch (currentMode)
				{
					case View:
						changeEditText(true);

						currentMode = Mode.Edit;
						// Snapshot used later to detect a rename and to undo it.
						oldName = new String(multiSwitchName.getText().toString());

						returnButton.setImageDrawable(getResources().getDrawable(R.drawable.delete_white));
						returnButton.setOnClickListener(cancelListener);

						confirm.setVisibility(View.VISIBLE);

						break;
					case Edit:
						changeEditText(false);

						currentMode = Mode.View;

						confirm.setVisibility(View.GONE);

						returnButton.setImageDrawable(getResources().getDrawable(R.drawable.back_white));
						returnButton.setOnClickListener(returnListener);

						// Only the Edit-to-View path reads changeNameBack; true discards the edit.
						if (changeNameBack)
							multiSwitchName.setText(new String(oldName));

						//check if should update (reflected to Server):
						shouldUpdate = !oldName.equals(multiSwitchName.getText().toString());

						break;
					case Add:
						changeEditText(false);

						break;
				}
			}
		});
	}

	// Edit the old/new name:
	public void changeEditText(boolean change)
	{
		// Opening shows the keyboard and puts the cursor after the last character; closing hides
		// the keyboard through the window token of the overall layout.
		if (change)
		{
			imm.showSoftInput(multiSwitchName, 0);
			multiSwitchName.setSelection(multiSwitchName.getText().length());
		}
		else
		{
			LinearLayout layout = (LinearLayout) findViewById(R.id.overall_layout);
			imm.hideSoftInputFromWindow(layout.getWindowToken(), 0);
		}

		multiSwitchName.setEnabled(change);
		// The edit button is shown exactly when the field is locked.
		editNameButton.setVisibility(change ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onBind(MindoLifeWidget widget, WidgetData widgetData, MindoLifeWidget.WidgetState state)
	{
		// View mode
		if (currentMode == Mode.View || currentMode == Mode.Edit)
		{
			// Existing members are bound read-only; entries of other types are not bound here.
			if (widgetData instanceof LogicalDeviceWidgetData)
			{
				try
				{
					((MultiSwitchMemberBarWidget) widget).setParams(possibleSubSwitches, null, false);
					widget.setWidgetData(widgetData, state);

					widget.setEditMode(false);
				}
				catch (MindoLifeWidget.WidgetParameterException e)
				{
					e.printStackTrace();
				}
			}
		}

		// Add mode
		else if (currentMode == Mode.Add)
		{
			// Updating current logicalDevice:
			if (widgetData == null)
			{
				try
				{
					((MultiSwitchMemberBarWidget) widget).setParams(possibleSubSwitches, mainCallback, false);
					widget.setWidgetData(widgetData, state);

					widget.setEditMode(true);
				}
				catch (MindoLifeWidget.WidgetParameterException e)
				{
					e.printStackTrace();
				}
			}

			else if (widgetData instanceof LogicalDeviceWidgetData)
			{
				// Index of the last sub-switch, skipping the add-new entry:
				int lastIndex = subSwitchesWidgetDataList.size() - 1;
				if (subSwitchesWidgetDataList.get(lastIndex) instanceof AddSubSwitchWidgetData)
					lastIndex--;

				try
				{
					((MultiSwitchMemberBarWidget) widget).setParams(possibleSubSwitches, mainCallback, false);
					widget.setWidgetData(widgetData, state);

					// Setting edit mode only if there are avilable subSwitches
					widget.setEditMode((possibleSubSwitches.size() > 1 && (subSwitchesWidgetDataList.get(lastIndex) == widgetData)));

				}
				catch (MindoLifeWidget.WidgetParameterException e)
				{
					e.printStackTrace();
				}
			}

			else if (widgetData instanceof AddSubSwitchWidgetData)
			{
				try
				{
					((AddSubSwitchBarWidget) widget).setParams(new Utils.ResponseCallback<String>()
					{
						@Override
						public void onSuccess(String data)
						{
							if (mainSwitchBarWidget.getWidgetData() != null)
							{
								if (subSwitchesWidgetDataList.size() == 1)
									mainSwitchBarWidget.setEditMode(false);

								// delete add-new-switch after another option to add new subSwitch is available:
								subSwitchesWidgetDataList.remove(subSwitchesWidgetDataList.size() - 1);

								updatePossibleSubSwitches();

								if (possibleSubSwitches.size() > 1)
									subSwitchesWidgetDataList.add(null);

								recycler.updateDataSet();
							}
						}

						@Override
						public void onFailure(String data)
						{

						}
					});

					widget.setWidgetData(widgetData, state);

				}
				catch (MindoLifeWidget.WidgetParameterException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public View getContainerForWidget(MindoLifeWidget widget)
	{
		return null;
	}

	@Override
	public List<WidgetData> getDataSet()
	{
		return subSwitchesWidgetDataList;
	}

	@Override
	public void onDragFinished(int rootPosition, int position, boolean wasChanged)
	{

	}

	@Override
	public void onDragStarted()
	{

	}

	@Override
	public int getWidgetClassIndex(WidgetData widgetData)
	{
		// Null placeholders use the member widget; other entries are resolved as BAR widgets with
		// the "SubSwitch" variant, and -1 is returned when no class matches.
		if (widgetData == null)
			return WidgetIndexDictionary.getId(MultiSwitchMemberBarWidget.class);

		try
		{
			return WidgetIndexDictionary.getId(WidgetClassFactory.create(widgetData, WidgetClassFactory.WidgetType.BAR, "SubSwitch"));
		}
		catch (WidgetClassFactory.NoSuchWidgetException e)
		{
			return -1;
		}
	}

	@Override
	public boolean canStartDragging()
	{
		// Dragging is off, so the drag callbacks above do nothing.
		return false;
	}

	@Override
	public void onConstructionError(Exception e)
	{
		Log.i("EditMultiSwitchActivity", "onConstructionError");
		e.printStackTrace();
	}

	@Override
	public void onBackPressed()
	{
		// View mode
		if (currentMode == Mode.View)
		{
			// A rename kept on leaving Edit is sent only now, when the screen closes.
			if (shouldUpdate)
				updateMultiSwitch();

			super.onBackPressed();
		}

		// Edit mode:
		else if (currentMode == Mode.Edit)
		{
			// Back from Edit keeps the typed name and returns to View, where shouldUpdate decides
			// whether it is sent.
			switchEditMode(false);
		}

		// Add mode:
		else if (currentMode == Mode.Add)
		{

			// In Add mode the first back press closes the name field and the next one leaves the
			// screen.
			if (multiSwitchName.isEnabled())
				changeEditText(false);
			else
				super.onBackPressed();
		}

		else
			super.onBackPressed();

	}

	@Override
	public void onDestroy()
	{
		// When the screen closes for good, groups are reloaded and the calling thread waits on the
		// latch until either callback counts it down; an interrupt stops the wait without further
		// handling.
		if (this.isFinishing())
		{
			final CountDownLatch latch = new CountDownLatch(1);
			GroupManager.getInstance().loadGroups(new Utils.ResponseCallback<String>()
			{
				@Override
				public void onSuccess(String s)
				{
					latch.countDown();
				}

				@Override
				public void onFailure(String s)
				{
					latch.countDown();
				}
			});

			try
			{
				latch.await();
			}
			catch (InterruptedException e)
			{
			}
		}
		else
		{
			// When the activity is destroyed but not finishing, the data goes back to the holder
			// so the next instance's constructor restores the same group, or null for Add mode.
			LogicalDWidgetHolder.getInstance().save(widgetData);
		}

		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		//Hide keyboard when click outside of edittext:
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			View v = getCurrentFocus();
			if (v instanceof EditText)
			{
				Rect outRect = new Rect();
				v.getGlobalVisibleRect(outRect);
				// A touch-down outside the focused EditText clears its focus, which in Add mode
				// triggers the focus listener; the event is still dispatched normally.
				if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY()))
				{
					v.clearFocus();
				}
			}
		}

		return super.dispatchTouchEvent(ev);
	}
}
