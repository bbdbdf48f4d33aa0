/*
 * Shows the logical devices of one group as a tile grid and lets the user rename it, toggle it as
 * a favorite, add devices, pick devices to remove, and save or discard the edits. The group is
 * read from the shared GroupHolder in onCreate and written back there in onDestroy. The tile
 * wrapper calls this activity as its WidgetAdapterDelegate: getDataSet builds and orders the
 * tiles, onBind binds them, and the drag callbacks store new positions. The flags editMode and
 * hasChanges, together with group.hasChanges(), decide which header buttons resetButtons and
 * setEditMode show. Saving goes through save, which creates a group whose id is -1 or commits
 * device changes of an existing one.
 */
package com.home.smarthome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.home.Factories.LogicalDeviceWidgetDataFactory;
import com.home.Utils.Utils;
import com.home.entities.Group;
import com.home.entities.LogicalDevicies.LogicalDevice;
import com.home.entities.UI.Factories.WidgetClassFactory;
import com.home.entities.UI.Factories.WidgetIndexDictionary;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;
import com.home.entities.UI.RecyclerView.Wrappers.MindoLifeRecyclerViewWrapper;
import com.home.entities.UI.RecyclerView.Wrappers.TileGridRecycleViewWrapper;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.TileWidgets.MindoLifeTileWidget;
import com.home.entities.UI.Widgets.WidgetData.GroupWidgetData;
import com.home.entities.UI.Widgets.WidgetData.LogicalDeviceWidgetData.LogicalDeviceWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.UUIC.Arrangement.Arrangers.WidgetDataArranger;
import com.home.entities.UUIC.ItemType;
import com.home.entities.holders.GroupHolder;
import com.home.entities.interfaces.SCCallback;
import com.home.services.ArrangementManager;
import com.home.services.DeviceManager;
import com.home.services.FavoritesManager;
import com.home.services.GroupManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.steamcrafted.loadtoast.LoadToast;

public class GroupDevicesActivity extends MindolifeActivity implements MindoLifeWidgetAdapter.WidgetAdapterDelegate, AppBarLayout.OnOffsetChangedListener {


    /**
     * Format for the per-group key; a group with id 7 gives "Group-7", so each group keeps its own
     * tile order and its own DeviceManager callback.
     */
    private static final String arrangementTagPattern = "Group-%d";
    /**
     * Key passed to the arranger in getDataSet and to ArrangementManager in onDragFinished; stays
     * null when no group was held at creation.
     */
    private String arrangementTag;

    CollapsingToolbarLayout collapsingToolbarLayout;
    ActionBar actionBar;
    AppBarLayout appBarLayout;
    private Group group;


    /**
     * Set by renames and cleared when a save starts or on discard; it is combined with
     * group.hasChanges() to decide whether confirm and discard show and whether back saves.
     */
    private boolean hasChanges = false;
    /**
     * While true, tiles get select toggles through onBind, trash replaces confirm, and back leaves
     * edit mode instead of closing.
     */
    private boolean editMode = false;
    /**
     * Read only by save for a group being created; when true, the new group is also added to
     * favorites before the caller's callback runs.
     */
    private boolean addToFavorites = false;

    /**
     * Devices ticked in edit mode; cleared on entering edit mode, matched by id and state sub-id
     * when unticked, and removed from the group when trash is pressed.
     */
    private List<LogicalDevice> itemsToDelete = new ArrayList<>();

    // buttons
    private Button favoriteButton;
    private Button confirmButton;
    private Button discardButton;
    private Button addButton;
    private Button backButton;
    private Button editButton;
    private Button trashButton;

    // other
    private EditText groupNameEditText;
    private LoadToast toast;
    private MindoLifeRecyclerViewWrapper mindoLifeRecyclerViewWrapper;

    /**
     * Last app bar state reported by onOffsetChanged, starting at IDLE; it picks the toolbar title
     * and gates the name field's click handling.
     */
    private BaseLogicalDeviceDetailActivity.State currentState = BaseLogicalDeviceDetailActivity.State.IDLE;


    private Menu menu;

    private InputMethodManager imm = null;
    /**
     * Copy of arrangementTag used as the key for the DeviceManager callback, so the register in
     * onCreate and the unregister in onDestroy use the same string.
     */
    private String cacheIdentifier;

    /**
     * The collapsing toolbar's scroll flags as declared in the layout, kept so they can be
     * restored after the name field gives up focus.
     */
    private int collapsingToolbarLayoutScrollFlags = 0;

    GroupDevicesActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_devices);
        instance = this;

        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);


        // The group comes from the GroupHolder singleton rather than the intent; most of onCreate
        // dereferences it without a null check, so the holder must be filled before launch.
        group = GroupHolder.getInstance().retrieve();

        Configuration config = getResources().getConfiguration();
        toast = new LoadToast(this, config.getLayoutDirection());

        // With no group, arrangementTag and cacheIdentifier both remain null.
        if(group != null)
            arrangementTag = String.format(arrangementTagPattern, group.getId());

        if(arrangementTag != null)
            cacheIdentifier = new String(arrangementTag);

        toast.setProgressColor(getResources().getColor(R.color.device_group_color));
        Toolbar toolbar = (Toolbar) findViewById(R.id.group_devices_collapsed_tooolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        // A 4 dp elevation, converted to pixels, is applied only from API 21 up.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setElevation(Utils.convertDpToPx(4));
        }

        appBarLayout = (AppBarLayout) findViewById(R.id.group_devices_app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(this);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.group_devices_collapsing_toolbar);
        collapsingToolbarLayout.setTitle(group.getName());
        collapsingToolbarLayout.setCollapsedTitleTextColor(this.getResources().getColor(R.color.md_white));
        collapsingToolbarLayout.setExpandedTitleColor(this.getResources().getColor(R.color.md_white));

        // Captured once here; the focus listener sets the flags to 0 and later restores this
        // value.
        collapsingToolbarLayoutScrollFlags = ((AppBarLayout.LayoutParams)collapsingToolbarLayout.getLayoutParams()).getScrollFlags();


        // other elements
        groupNameEditText = (EditText) findViewById(R.id.group_title);
        groupNameEditText.setText(group.getName());
        // A tap on the name field while the bar is fully expanded and not in edit mode refreshes
        // the header buttons.
        groupNameEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if activity is expanded and we are now in edit name textbox
                if (currentState == BaseLogicalDeviceDetailActivity.State.EXPANDED && !editMode ) {
                    resetButtons();
                }

            }
        });

        // Enter on key-down ends editing: changeEditText(false) commits a changed name and hides
        // the keyboard, and returning true consumes the key so the field does not handle it.
        groupNameEditText.setOnKeyListener(new View.OnKeyListener() {
                                                   public boolean onKey(View v, int keyCode, KeyEvent event) {
                                                   if (event.getAction() == KeyEvent.ACTION_DOWN)
                                                   {
                                                       switch (keyCode)
                                                       {
                                                           case KeyEvent.KEYCODE_ENTER:
                                                               changeEditText(false);
                                                               return true;
                                                           default:
                                                               break;
                                                       }
                                                   }
                                                   return false;
                                               }
                                           });
        // Gaining focus sets the scroll flags to 0 so the bar stays put while typing; losing focus
        // restores the saved flags and, if the field is enabled, commits the name.
        // dispatchTouchEvent clears focus on outside taps, which lands here.
        groupNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                AppBarLayout.LayoutParams params =
                        (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
                if(b)
                    params.setScrollFlags(0);
                else
                   params.setScrollFlags(collapsingToolbarLayoutScrollFlags);

                if(!b && groupNameEditText.isEnabled())
                    changeEditText(false);
            }
        });
        // buttons
        favoriteButton = (Button) findViewById(R.id.favorite_button);
        confirmButton = (Button) findViewById(R.id.confirm_button);
        discardButton = (Button) findViewById(R.id.discard_button);
        addButton = (Button) findViewById(R.id.add_button);
        backButton = (Button) findViewById(R.id.back_button);
        editButton = (Button) findViewById(R.id.edit_button);
        trashButton = (Button) findViewById(R.id.trash_button);


        // The starting icon reflects the favorite state at creation time; the toggle below updates
        // it after each successful change.
        if (FavoritesManager.getInstance().isGroupFavorite(group))
            favoriteButton.setBackgroundResource(R.drawable.favorite_icon_white);
        else
            favoriteButton.setBackgroundResource(R.drawable.favorites_icon);

        // The toggle runs on a new thread: it shows the toast, asks FavoritesManager whether the
        // group is a favorite now, removes or adds it, then blocks on the latch until a callback
        // answers.
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Count of one; both the success and the failure callback of whichever
                        // branch runs count it down, which releases the await below.
                        final CountDownLatch latch = new CountDownLatch(1);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toast.show();
                            }
                        });

                        // if group is favorite - remove
                        if (FavoritesManager.getInstance().isGroupFavorite(group)) {
                            // The group is wrapped in GroupWidgetData for removal; on success the
                            // icon switches back to the plain favorites icon.
                            FavoritesManager.getInstance().removeFavoriteGroup(new GroupWidgetData(group), new Utils.ResponseCallback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            favoriteButton.setBackgroundResource(R.drawable.favorites_icon);
                                            toast.success();
                                        }
                                    });

                                    latch.countDown();
                                }

                                @Override
                                public void onFailure(String data) {

                                    latch.countDown();

                                    toast.error();
                                }
                            });

                        } else {  // add

                            // addGroupFavorites takes a list, so the single group is wrapped in a
                            // one-element list.
                            ArrayList<GroupWidgetData> favoritesToAdd = new ArrayList<>();
                            favoritesToAdd.add(new GroupWidgetData(group));

                            FavoritesManager.getInstance().addGroupFavorites(favoritesToAdd, new Utils.ResponseCallback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            favoriteButton.setBackgroundResource(R.drawable.favorite_icon_white);
                                            toast.success();
                                        }
                                    });
                                    latch.countDown();

                                }

                                @Override
                                public void onFailure(String data) {
                                    latch.countDown();
                                    toast.error();
                                }
                            });
                        }

                        // Keeps the thread alive until the request answers; an interrupt simply
                        // lets the thread end.
                        try {
                            latch.await();
                        } catch (InterruptedException e) {}

                    }
                });
                th.start();

            }
        });

        // DeviceManager invokes doJob under this key when device data changes, and the tiles are
        // rebuilt from getDataSet.
        DeviceManager.getInstance().registerCallback(cacheIdentifier, new SCCallback(){
            @Override
            public void doJob(boolean o) {
                mindoLifeRecyclerViewWrapper.updateDataSet();
            }
        });

        // Listeners are attached before resetButtons sets visibility; the wrapper takes this
        // activity as its delegate, so the methods from onBind to onDragFinished serve it.
        configureButtons();
        resetButtons();
        mindoLifeRecyclerViewWrapper = new TileGridRecycleViewWrapper(this, (RecyclerView)
                findViewById(R.id.edit_group_recycler_view), this);
    }


    /**
     * With true, the keyboard opens and the cursor goes to the end of the name. With false, a name
     * that differs from the group's is stored in the group, hasChanges is set and the buttons
     * refresh so confirm and discard appear; the keyboard is then hidden using the root layout's
     * window token in every case.
     */
    private void changeEditText(boolean state){
        if(state) {
            imm.showSoftInput(groupNameEditText, 0);
            groupNameEditText.setSelection(groupNameEditText.getText().length());
        }
        else {

            if(!group.getName().equals(groupNameEditText.getText().toString()))
            {
                setHasChanges(true);
                group.setName(groupNameEditText.getText().toString());
                resetButtons();
            }

            View view = findViewById(R.id.activity_group_devices_layout);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * A true flag appends the item; a false flag removes the first entry with the same id and
     * state sub-id. The break stops the for-each right after the removal, so the loop never
     * advances over the changed list.
     */
    public void addLogicalDeviceToDeleteList(LogicalDevice item, boolean toDelete) {
        if(!toDelete)
        {
            for(LogicalDevice logicalDevice : itemsToDelete){
                if(item.getId() == logicalDevice.getId() && item.getStatePartition().getSubId() == logicalDevice.getStatePartition().getSubId())
                {
                    itemsToDelete.remove(logicalDevice);
                    break;
                }
            }
        }
        else
            itemsToDelete.add(item);

        // Trash state follows the list size: with two items ticked it is enabled at full opacity,
        // with none it is disabled at half opacity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                trashButton.setEnabled(itemsToDelete.size() > 0);

                if(itemsToDelete.size() > 0)
                {
                    trashButton.setAlpha(1);
                }
                else
                {
                    trashButton.setAlpha(0.5f);
                }
                }
        });

    }

    public void configureButtons() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hasChanges is cleared before the save starts; on success, leaving edit mode also
                // rebuilds the buttons through resetButtons.
                toast.show();
                hasChanges = false;

                    save(new Utils.ResponseCallback(){
                        @Override
                        public void onSuccess(Object data) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                        toast.success();
                                        setEditMode(false);
                                }
                            });
                        }

                        @Override
                        public void onFailure(Object data) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toast.error();
                                }
                            });
                        }

                    });
            }

        });

        // No extras are passed to the add screen; when the user returns, onResume refreshes
        // buttons and tiles.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GroupDevicesActivity.this, AddLogicalDevicesToGroup.class);
                startActivity(intent);
            }
        });




        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                setEditMode(true);
            }
        });



        // Every ticked device is removed from the group locally before the save sends the change;
        // the list is cleared the next time edit mode is entered.
        trashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                toast.show();
                hasChanges = false;



                for (LogicalDevice ld: itemsToDelete) {
                    group.removeDevice(ld);
                }


                save(new Utils.ResponseCallback(){
                    @Override
                    public void onSuccess(Object data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toast.success();
                                setEditMode(false);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Object data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toast.error();
                            }
                        });
                    }
                });

            }
        });

        // Discard reverts the group, reapplies the title for the current bar state and restores
        // the name field. In edit mode it goes through onBackPressed, which here only leaves edit
        // mode; otherwise setEditMode(false) refreshes the buttons and tiles.
        discardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasChanges = false;

                if(group == null){
                    return;
                }
                else{
                    group.revertChanges();
                    onStateChanged(appBarLayout, currentState);
                    groupNameEditText.setText(group.getName());
                    if(editMode)
                        onBackPressed();
                    else
                        setEditMode(false);
                }


            }
        });
    }


    /**
     * An id of -1 marks a group not yet created: favorite and back are hidden, and confirm and
     * discard always show. For an existing group, confirm and discard appear only with pending
     * changes, which also hide back. In both cases edit mode then hides confirm and shows trash.
     */
    public void resetButtons(){
        if (group == null)
            return;

        if (group.getId() == -1) // new group
        {
            favoriteButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            discardButton.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
        }
        else { // old group
            favoriteButton.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            if (hasChanges || group.hasChanges()) {
                discardButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
            } else {
                discardButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
            }
        }

        if (editMode){
            confirmButton.setVisibility(View.GONE);
            trashButton.setVisibility(View.VISIBLE);
        }
        else
            trashButton.setVisibility(View.GONE);
    }

    /**
     * In edit mode back only leaves edit mode. With pending changes the activity closes, an
     * asynchronous save starts with toast feedback, and DevicesActivity is started; without
     * changes it just closes. Both closing paths clear group, so onDestroy stores null in the
     * holder.
     */
    @Override
    public void onBackPressed() {

        if (editMode) {
            setEditMode(false);
        }
        else {
            if(hasChanges || group.hasChanges())
            {
                super.onBackPressed();
                toast.show();
                save(new Utils.ResponseCallback<Group>() {
                    @Override
                    public void onSuccess(Group data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toast.success();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Group data) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                toast.error();
                            }
                        });
                    }
                });
                Intent intent = new Intent(this, DevicesActivity.class);
                finish();
                startActivity(intent);
                // save reads the group before this line, so only later readers see null.
                group = null;

            }
            else
            {
                group = null;

                super.onBackPressed();
            }
        }
    }

    /**
     * Writes the current group, null after a back press, into GroupHolder and drops the
     * DeviceManager callback registered in onCreate.
     */
    @Override
    public void onDestroy() {
        GroupHolder.getInstance().save(group);
        DeviceManager.getInstance().unregisterCallback(cacheIdentifier);
        super.onDestroy();
    }


    /**
     * Refreshes buttons and tiles each time the screen returns, for instance after the add screen.
     */
    @Override
    public void onResume() {

        super.onResume();
        resetButtons();
        mindoLifeRecyclerViewWrapper.updateDataSet();

    }

    /**
     * Only logical device tiles are bound. The widget is cast to a tile because
     * getWidgetClassIndex always asks for the TILE type, and its select toggle feeds the delete
     * list with the new checked value; parameter errors are only printed.
     */
    @Override
    public void onBind(MindoLifeWidget widget, WidgetData data, MindoLifeWidget.WidgetState state) {
        if (data instanceof LogicalDeviceWidgetData) {

            try {
                widget.setWidgetData(data, state);
                widget.setEditMode(editMode);
                ((MindoLifeTileWidget)widget).setSelectButtonToggleCallback(new Utils.ResponseWithValueCallback<WidgetData,Boolean>(){

                    @Override
                    public void onTriggered(WidgetData data, Boolean item2) {
                        LogicalDeviceWidgetData logicalData = (LogicalDeviceWidgetData)data;
                        addLogicalDeviceToDeleteList(logicalData.getLogicalDevice(), item2);
                    }
                });

            } catch (MindoLifeWidget.WidgetParameterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each device key of the group is resolved to DeviceManager's current instance, and devices it
     * cannot resolve or the factory cannot turn into widget data are skipped. Kept entries are
     * flagged as in a group, and the list is handed with the tag to the arranger, which is told
     * every item is a Control; that same list is returned. With no group the result is empty.
     */
    @Override
    public List<WidgetData> getDataSet() {

        List<WidgetData> widgetDataSet = new ArrayList<>();

        if(group == null){
            return widgetDataSet;
        }
        for (LogicalDevice logicalDevice : group.getDevices().keySet()){

            LogicalDevice item = DeviceManager.getInstance().getCorrectLogicalDevice(logicalDevice);

            if(item != null){

                LogicalDeviceWidgetData state = LogicalDeviceWidgetDataFactory.Create(item);

                if(state != null) {
                    state.setIsInGroup(true);
                    widgetDataSet.add(state);
                }
            }
        }

        WidgetDataArranger arranger = new WidgetDataArranger();

        arranger.ArrangeDataSet(arrangementTag, widgetDataSet, new Utils.AnswerCallback<WidgetData, ItemType>() {
            @Override
            public ItemType getAnswer(WidgetData data) {
                return ItemType.Control;
            }
        });



        return widgetDataSet;
    }

    /**
     * Tiles may always be dragged; no work is needed when a drag starts.
     */
    @Override
    public boolean canStartDragging() {
        return true;
    }

    @Override
    public void onDragStarted() {

    }

    /**
     * Maps widget data to the index of its tile class; -1 when the factory has no tile class for
     * it.
     */
    @Override
    public int getWidgetClassIndex(WidgetData data) {
        try {
            return WidgetIndexDictionary.getId(
                    WidgetClassFactory.create(data, WidgetClassFactory.WidgetType.TILE));
        } catch (WidgetClassFactory.NoSuchWidgetException e) {
            return -1;
        }
    }

    @Override
    public void onConstructionError(Exception e) {
        Log.i("GroupDevicesActivity",  "onConstructionError");
        e.printStackTrace();

    }
    /**
     * No separate container is supplied for widgets.
     */
    @Override
    public View getContainerForWidget(MindoLifeWidget widget) {
        return null;
    }

    /**
     * Entering edit mode clears the selection and shows only discard and a disabled,
     * half-transparent trash. Leaving it rebuilds the buttons through resetButtons, ignoring any
     * exception. Both paths rebuild the tiles so onBind passes the new mode to each widget; the
     * result is always true.
     */
    public boolean setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {

            itemsToDelete.clear();
            backButton.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            favoriteButton.setVisibility(View.GONE);
            discardButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
            trashButton.setVisibility(View.VISIBLE);
            trashButton.setEnabled(false);
            trashButton.setAlpha(0.5f);
        }
        else
            try { resetButtons();} catch(Exception ignored) {}


        mindoLifeRecyclerViewWrapper.updateDataSet();
        return true;
    }

    /**
     * Dialog-based rename: confirming marks a change, stores the typed name and updates the
     * toolbar title, while the name field and the buttons keep their current state.
     */
    public void setNameBox(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringHolder.getInstance().getString("edit_name"));

        final EditText input = new EditText(this);
        input.setText(group.getName());
        input.setSelection(input.getText().length());
        builder.setView(input);

        builder.setIcon(android.R.drawable.ic_menu_edit);

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setHasChanges(true);
                String value = input.getText().toString();
                group.setName(value);
                collapsingToolbarLayout.setTitle(group.getName());
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    public void setHasChanges(boolean state) {
        hasChanges = state;
    }



    /**
     * An id of -1 creates the group through GroupManager, optionally adding it to favorites; a
     * failed favorite still reports success with the created group. The activity then finishes and
     * starts DevicesActivity right after sending the request, without waiting for it. An existing
     * group commits its device changes with the caller's callback.
     */
    public void save(final Utils.ResponseCallback responseCallback){
        if (group.getId() == -1)
        {
            GroupManager.getInstance().addGroup(group, new Utils.ResponseCallback<Group>() {
                @Override
                public void onSuccess(final Group resultGroup) {
                    if(addToFavorites){

                        final GroupWidgetData gwd = new GroupWidgetData(resultGroup);
                        FavoritesManager.getInstance().addFavoriteGroup(gwd, new Utils.ResponseCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                responseCallback.onSuccess(resultGroup);
                            }

                            @Override
                            public void onFailure(String data) {
                                responseCallback.onSuccess(resultGroup);
                            }
                        });
                    }
                    else
                    {
                        responseCallback.onSuccess(resultGroup);
                    }
                }

                @Override
                public void onFailure(Group group) {
                    responseCallback.onFailure(group);
                }


            });

            Intent intent = new Intent(GroupDevicesActivity.this, DevicesActivity.class);
            finish();
            startActivity(intent);

        }
        else {
            group.commitDevicesChanges(responseCallback);
        }

    }

    /**
     * Only real moves are stored, under the same tag getDataSet passes to the arranger.
     */
    @Override
    public void onDragFinished(int fromPosition, int toPosition, boolean positionChanged) {
        if (positionChanged)
            ArrangementManager.getInstance().changeArrangement(arrangementTag, fromPosition, toPosition);
    }


    /**
     * Collapsed and idle states show the group name; expanded shows a single space, which leaves
     * the title visually blank.
     */
    private void onStateChanged(AppBarLayout appBarLayout, BaseLogicalDeviceDetailActivity.State state) {
        if(state == BaseLogicalDeviceDetailActivity.State.COLLAPSED){
            collapsingToolbarLayout.setTitle(group.getName());
        }
        else if (state == BaseLogicalDeviceDetailActivity.State.EXPANDED) {
            collapsingToolbarLayout.setTitle(" ");
        }
        else if (state == BaseLogicalDeviceDetailActivity.State.IDLE) {
            collapsingToolbarLayout.setTitle(group.getName());
        }
    }

    /**
     * Offset 0 means fully expanded, an absolute offset at or past the total scroll range means
     * collapsed, and anything between is IDLE. With a range of 300, -150 gives IDLE and -300 gives
     * COLLAPSED; onStateChanged runs only when the state changes.
     */
    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {//i = offset
        if (i == 0) {
            if (currentState != BaseLogicalDeviceDetailActivity.State.EXPANDED) {
                currentState = BaseLogicalDeviceDetailActivity.State.EXPANDED;
                onStateChanged(appBarLayout, currentState);
            }
        }
        else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (currentState != BaseLogicalDeviceDetailActivity.State.COLLAPSED) {
                currentState = BaseLogicalDeviceDetailActivity.State.COLLAPSED;
                onStateChanged(appBarLayout, currentState);
            }
        }
        else {
            if (currentState != BaseLogicalDeviceDetailActivity.State.IDLE) {
                currentState = BaseLogicalDeviceDetailActivity.State.IDLE;
                onStateChanged(appBarLayout, currentState);
            }
        }
    }


    /**
     * On a touch down outside the visible area of a focused EditText, the focus is cleared, which
     * makes the name field's focus listener commit the name and restore the scroll flags. The
     * event is then dispatched as usual.
     */
    @Override
    public boolean dispatchTouchEvent( MotionEvent event ) {
        if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
            View v = getCurrentFocus();
            if ( v instanceof EditText) {
                Rect outR = new Rect();
                v.getGlobalVisibleRect(outR);
                if (!outR.contains((int)event.getRawX(), (int)event.getRawY()))
                {
                    v.clearFocus();
                }
            }
        }
        return super.dispatchTouchEvent( event );
    }

}
