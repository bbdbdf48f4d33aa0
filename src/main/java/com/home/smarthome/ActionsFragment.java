/*
 * Shows the on-demand policies as tile widgets in a grid, in the saved order under the "Actions"
 * arrangement tag. Pulling to refresh asks PolicyManager to reload the policies. The callback
 * registered under "Actions" then stops the spinner and, on success, redraws the grid and
 * re-enables editing; on failure it shows a toast. In edit mode, tile toggles update a selection
 * count and the widgetDataToRemove list. The delete dialog then removes each selected policy and
 * leaves edit mode once every delete has answered. The menu, the permission flag and the last
 * created instance are static, so they are shared by every instance of the fragment.
 */
package com.home.smarthome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.home.Factories.PolicyWidgetDataFactory;
import com.home.Utils.MindoLifeApplication;
import com.home.Utils.Utils;
import com.home.entities.Policy.policies.OnDemandPolicy;
import com.home.entities.Policy.policies.Policy;
import com.home.entities.UI.Factories.WidgetClassFactory;
import com.home.entities.UI.Factories.WidgetIndexDictionary;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;
import com.home.entities.UI.RecyclerView.Wrappers.TileGridRecycleViewWrapper;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.TileWidgets.MindoLifeTileWidget;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.OnDemandPolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.PolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.UUIC.Arrangement.ArrangableItem;
import com.home.entities.UUIC.Arrangement.Arrangers.WidgetDataArranger;
import com.home.entities.UUIC.ItemType;
import com.home.entities.holders.PolicyHolder;
import com.home.entities.interfaces.InstructionsCallback;
import com.home.entities.interfaces.JobCallback;
import com.home.entities.interfaces.SCCallback;
import com.home.services.ArrangementManager;
import com.home.services.PermissionVerifyer;
import com.home.services.PolicyManager;
import com.home.services.SystemManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ActionsFragment extends TileGridTabFragment implements MindoLifeWidgetAdapter.WidgetAdapterDelegate {

    /**
     * Set in onCreateView to the most recently created view's fragment; getInstance returns null
     * until then.
     */
    private static ActionsFragment instance;
    /**
     * Captured in onCreateOptionsMenu. Methods that call findItem on it need the options menu to
     * have been created first.
     */
    private static Menu menu;
    public boolean editMode;

    /**
     * Refreshed each time the options menu is built. While it is false, option clicks are ignored
     * and the icon setters do nothing.
     */
    private static boolean isVerifyed;

    private TileGridRecycleViewWrapper recycler;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * A single drawable whose alpha updateSelected changes: 127 (half-dimmed) when nothing is
     * selected, and 255 once one item is selected.
     */
    private Drawable TRASH_DRAWABLE = MindoLifeApplication.getAppContext().getResources().getDrawable(R.drawable.trash_white);

    /**
     * Set when a swipe starts a refresh and cleared in the PolicyManager callback, so a second
     * swipe during a refresh does not start another one.
     */
    private boolean isUpdating = false;
    /**
     * Key under which ArrangementManager and WidgetDataArranger keep the tile order for this tab.
     */
    private String arrangementTag = "Actions";

    private List<WidgetData> widgetDataToRemove;


    /**
     * Number of tiles currently toggled on in edit mode. Tile toggles change it by +1 or -1, and
     * it is reset to 0 when edit mode starts or ends.
     */
    private int selected = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_actions, container, false);
        setHasOptionsMenu(true);

        instance = this;
        return fragmentView;
    }


    @Override
    public void onCreateOptionsMenu(final Menu inMenu, MenuInflater inflater) {
        menu = inMenu;
        // The menu is cleared before inflating, so repeated calls do not stack duplicate items.
        menu.clear();
        inflater.inflate(R.menu.menu_fragment_main_activity, inMenu);


        // At this point isVerifyed still holds the value from the previous menu build, and the
        // icon setters check it, because it is only refreshed below.
        if (SystemManager.hasServiceError()) {
            setEditIconEnabled(false);
            setAddIconEnabled(false);
        }

        isVerifyed = PermissionVerifyer.getInstance().verifyPermissions();
        // Without permissions the menu stays empty.
        if (!isVerifyed) {
            menu.clear();
        }
    }

    public void setEditIconEnabled(final boolean status) {
        if (isVerifyed) {
            // Menu changes are posted to the UI thread and applied only while this tab is
            // selected, so callers may run on any thread.
            getFragmentActivity().runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    if(isSelected())
                        menu.findItem(R.id.edit_option).setEnabled(status);
                }
            });
        }
    }

    public void setAddIconEnabled(final boolean status) {
        if (isVerifyed) {
            getFragmentActivity().runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    if(isSelected())
                        menu.findItem(R.id.add_option).setEnabled(status);
                }
            });

        }
    }

    @Override
    public void unregisterCallbacks() {
        PolicyManager.getInstance().unregisterCallback("Actions");
    }

    @Override
    public void registerCallbacks() {
        // Runs when PolicyManager finishes a refresh. It clears isUpdating, stops the spinner and
        // redraws the grid on success.
        PolicyManager.getInstance().registerCallback("Actions", new SCCallback() {
            @Override
            public void doJob(boolean success) {
                try {
                    synchronized (this) {
                        isUpdating = false;
                    }
                } catch (Exception e) {
                    Log.w("no instance PU", e);
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                if (success) {
                    try {
                        JobCallback jobCallback = new JobCallback() {
                            @Override
                            public void doJob(boolean enabled) {
                                if (isVerifyed && isSelected()) {
                                    menu.findItem(R.id.edit_option).setEnabled(enabled);
                                    menu.findItem(R.id.add_option).setEnabled(enabled);
                                }
                            }
                        };
                        boolean enable = editMode;
                        recycler.updateDataSet();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The options menu may not exist yet when a refresh finishes,
                                // hence the null check.
                                if (isVerifyed && isSelected() && menu!=null) {
                                    try {
                                        menu.findItem(R.id.edit_option).setEnabled(true);
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        });

                    } catch (Exception e) {
                        Log.i("dror", "" + e);
                    }
                } else {
                    SystemManager.hasServiceError();
                    Toast.makeText(getActivity(), StringHolder.getInstance().getString("failed_to_update"), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public static ActionsFragment getInstance() {
        return instance;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isVerifyed) {
            return false;
        }
        // Home only leaves edit mode. Add leaves edit mode and creates a policy, then breaks to
        // return false. Edit enters edit mode. Remove asks for confirmation, with the singular
        // wording when exactly one item is selected. Any other item cancels edit mode.
        switch (item.getItemId()) {

            case android.R.id.home:
                if (editMode) cancelEditMode();
                return true;
            case R.id.add_option:
                if (editMode) cancelEditMode();
                addPolicy();
                break;
            case R.id.edit_option:
                startEditMode();
                return true;

            case R.id.remove_option:
                setDeleteDialog(selected==1);
                return true;
            default:
                cancelEditMode();
        }
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCallbacks();
    }

    /**
     * Resets the selection before the grid is redrawn, so that no toggle state carries over from
     * an earlier session.
     */
    public void startEditMode() {
        editMode = true;
        selected = 0;
        widgetDataToRemove = new ArrayList<WidgetData>();

        // The cast requires the host activity to be a DevicesActivity.
        DevicesActivity da = (DevicesActivity) getFragmentActivity();
        if(isSelected()) {
            // A delta of 0 with no data only refreshes the title to show 0 selected and dims and
            // disables the trash icon.
            updateSelected(0,null);

            try {
                // findItem throws if the menu is not built yet; the exception is swallowed here so
                // entering edit mode still completes.
                menu.findItem(R.id.edit_option).setVisible(false);
                menu.findItem(R.id.add_option).setVisible(false);
                menu.findItem(R.id.remove_option).setVisible(true);
            }catch(Exception e){

            }
            da.getSupportActionBar().setHomeAsUpIndicator(R.drawable.delete_white);
            da.disableNavigationFragment(true);
        }
        // onBind reads editMode, so redrawing makes the tiles show their select toggles.
        recycler.updateDataSet();
        swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void cancelEditMode() {
        editMode = false;
        DevicesActivity da = (DevicesActivity) getFragmentActivity();
        // The menu and action bar are restored only while this tab is selected and the menu
        // exists. The selection and grid are reset in every case.
        if(menu!=null && isSelected()) {
            menu.findItem(R.id.edit_option).setVisible(true);
            menu.findItem(R.id.add_option).setVisible(true);
            menu.findItem(R.id.remove_option).setVisible(false);
            da.setTitle(StringHolder.getInstance().getString("actions"));
            da.getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_lines_white);
            ((DevicesActivity) getFragmentActivity()).disableNavigationFragment(false);
        }
        selected = 0;
        widgetDataToRemove = new ArrayList<WidgetData>();
        recycler.updateDataSet();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Takes a delta of +1 when a tile is toggled on, -1 when it is toggled off, or 0 to refresh.
     * The title always shows the new count.
     */
    public void updateSelected(int delta, WidgetData wData){
        selected+=delta;
        if(editMode) {
            getActivity().setTitle(getResources().getString(R.string.items_selected, "" + selected));
            if(wData != null){
                if (delta > 0) {
                    widgetDataToRemove.add(wData);
                } else {
                    // A toggled-off item is found by matching its id and subId, and removed only
                    // when its item type is Action. The loop breaks right after the removal,
                    // because continuing a for-each over a list changed mid-loop throws
                    // ConcurrentModificationException.
                    for (WidgetData data: widgetDataToRemove) {
                        if (data.getId() == wData.getId() && data.getSubId() == wData.getSubId()) {
                            if (ItemType.getItemTypeForWidgetData(wData) == ItemType.Action) {
                                widgetDataToRemove.remove(data);
                                break;
                            }
                        }
                    }
                }
            }
            // Only the counts 0 and 1 change the trash icon. Example: going from 1 to 2 selected
            // leaves it enabled at full alpha, and going from 1 to 0 dims and disables it again.
            if (selected == 0) {
                TRASH_DRAWABLE.setAlpha(127);
                menu.findItem(R.id.remove_option).setIcon(TRASH_DRAWABLE);
                menu.findItem(R.id.remove_option).setEnabled(false);
            } else if (selected == 1) {
                TRASH_DRAWABLE.setAlpha(255);
                menu.findItem(R.id.remove_option).setIcon(TRASH_DRAWABLE);
                menu.findItem(R.id.remove_option).setEnabled(true);
            }
        }
    }

    private void removeSelectedActions() {
        // The latch needs one count-down per selected item. With an empty list it starts at zero
        // and is already released.
        final CountDownLatch latch = new CountDownLatch(widgetDataToRemove.size());
        for (final WidgetData widgetData : widgetDataToRemove) {
            ((PolicyWidgetData)widgetData).delete(new Utils.ResponseCallback<String>() {
                @Override
                public void onSuccess(String u) {
                    // Only a successful delete drops the item from the saved order. A failed one
                    // still counts down, so the wait always ends.
                    ArrangementManager.getInstance().removeItemFromArrangement(arrangementTag, new ArrangableItem(widgetData.getId(), widgetData.getSubId(), ItemType.Action));
                    latch.countDown();
                }

                @Override
                public void onFailure(String u) {
                    latch.countDown();
                }
            });
        }
        // Edit mode is cancelled once every delete has answered, whatever the outcome.
        Utils.runOnUiThreadAfter(latch, getFragmentActivity(), new Runnable() {
            @Override
            public void run() {
                cancelEditMode();
            }
        });
    }

    /**
     * Does nothing in edit mode. Otherwise it builds a new OnDemandPolicy with id -1 and the
     * localised default name, stores it in PolicyHolder, and opens EditPolicy.
     */
    public void addPolicy() {
        if (editMode) return;

        String name = StringHolder.getInstance().getString("new_action_name");
        OnDemandPolicy policy = new OnDemandPolicy(-1, name, true, false, "");

        PolicyHolder.getInstance().save(policy);

        Intent EditPolicyIntent = new Intent(getFragmentActivity(), EditPolicy.class);
        startActivity(EditPolicyIntent);
    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        widgetDataToRemove = new ArrayList<WidgetData>();

        // This fragment is passed as the adapter delegate, so the wrapper calls back into
        // getDataSet, onBind and the drag methods below.
        recycler = new TileGridRecycleViewWrapper(getActivity(), (RecyclerView) getActivity().findViewById(R.id.actions_fragment_recycler_view), this);

        swipeRefreshLayout = ((SwipeRefreshLayout) getActivity().findViewById(R.id.actions_fragment_swipe_refresh_layout));
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new InstructionsCallback() {
                            @Override
                            public void DO() {
                                // Swiping in edit mode only stops the spinner, because a reload
                                // would redraw the grid while a selection is open.
                                if (editMode) {
                                    swipeRefreshLayout.setRefreshing(false);
                                    return;
                                }
                                try {
                                    synchronized (this) {
                                        // If a refresh is already pending, this returns and leaves
                                        // the spinner running until the PolicyManager callback
                                        // stops it.
                                        if (isUpdating) {
                                            return;
                                        }
                                        isUpdating = true;
                                    }
                                } catch (Exception e) {
                                    Log.w("no instance PU2", e);
                                }
                                if (isVerifyed && isSelected()) {
                                    // Editing is disabled while policies reload; the registered
                                    // callback turns it back on.
                                    menu.findItem(R.id.edit_option).setEnabled(false);
                                }
                                PolicyManager.getInstance().refreshPolicies();
                            }
                        }.DO();
                    }
                }
        );
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark,
                android.R.color.holo_orange_light,
                android.R.color.holo_orange_dark,
                android.R.color.holo_orange_light);

        // On first display, an empty policy cache triggers a fetch, and a non-empty one is drawn
        // straight away.
        int savedPoliciesAmmount = PolicyManager.getInstance().getOnDemandPolicies().size();
        try {
            if (savedPoliciesAmmount == 0) {
                PolicyManager.getInstance().refreshPolicies();
            } else {
                recycler.updateDataSet();
            }
        } catch (Exception e) {

        }
        SystemManager.hasServiceError();

        // Registered last, after the recycler and swipe layout exist, because the callback uses
        // both.
        registerCallbacks();
    }


    private void setDeleteDialog(boolean _ifSingle) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("");
        String permMessage = "";
        if (_ifSingle) {
            permMessage = StringHolder.getInstance().getString("delete_this_action");
        } else {
            permMessage = StringHolder.getInstance().getString("delete_these_actions");
        }
        alertDialog.setMessage(permMessage);
        alertDialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActionsFragment.this.removeSelectedActions();
            }
        });
        alertDialog.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling also leaves edit mode, which clears the selection.
                ActionsFragment.this.cancelEditMode();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onBind(MindoLifeWidget widget, WidgetData data, MindoLifeWidget.WidgetState state) {
        // Only OnDemandPolicyWidgetData items are bound; any other data is left as it is.
        if (data instanceof OnDemandPolicyWidgetData) {
            try {
                widget.setWidgetData(data, state);
                widget.setOpacity(75);
                widget.setEditMode(this.editMode);

                if (this.editMode) {
                    // The cast relies on getWidgetClassIndex asking for the TILE widget type.
                    final MindoLifeTileWidget tileWidget = (MindoLifeTileWidget)widget;
                    tileWidget.setSelectButtonToggleCallback(new Utils.ResponseWithValueCallback<WidgetData, Boolean>() {
                        @Override
                        public void onTriggered(final WidgetData value1, final Boolean value2) {
                            // The toggle is handled on the UI thread, and editMode is checked
                            // again there because edit mode may end before the runnable runs. A
                            // toggle value of true adds one to the count and false subtracts one.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (editMode) {
                                        ActionsFragment.this.updateSelected(value2 ? 1 : -1, value1);
                                        recycler.updateDataSet();
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                }
                            });
                        }
                    });
                }
            } catch (MindoLifeWidget.WidgetParameterException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<WidgetData> getDataSet() {
        // Rebuilt from PolicyManager on every call. Policies for which the factory returns null
        // are skipped.
        List<WidgetData> dataToShow = new ArrayList<WidgetData>();

        for (Policy policy : PolicyManager.getInstance().getOnDemandPolicies()) {
            PolicyWidgetData data = PolicyWidgetDataFactory.Create(policy);
            if (data != null) {
                dataToShow.add(data);
            }
        }

        // Reorders dataToShow in place by the saved order for arrangementTag, treating every item
        // as an Action.
        new WidgetDataArranger().ArrangeDataSet(arrangementTag, dataToShow, new Utils.AnswerCallback<WidgetData, ItemType>() {
            @Override
            public ItemType getAnswer(WidgetData widgetData) {
                return ItemType.Action;
            }
        });

        return dataToShow;
    }

    @Override
    public int getWidgetClassIndex(WidgetData data) {
        try {
            return WidgetIndexDictionary.getId(WidgetClassFactory.create(data, WidgetClassFactory.WidgetType.TILE));
        } catch (WidgetClassFactory.NoSuchWidgetException e) {
            // A return value of -1 marks data for which no widget class exists.
            return -1;
        }
    }

    @Override
    public void onConstructionError(Exception e) {
        Log.i("ActionsFragment", "onConstructionError");
        e.printStackTrace();
    }

    @Override
    public void onDragStarted() {
        // Swipe-to-refresh is off during a drag, so vertical drag gestures do not start a reload.
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onDragFinished(int itemId, int newIndex, boolean hasChanged) {
        swipeRefreshLayout.setEnabled(true);
        // The new position is saved only when the drag actually moved the item.
        if (hasChanged) {
            ArrangementManager.getInstance().changeArrangement(arrangementTag, itemId, newIndex);
        }
    }

    @Override
    public boolean canStartDragging() {
        // Dragging is refused while a refresh is running, because the grid may be redrawn under
        // it.
        return !swipeRefreshLayout.isRefreshing();
    }

    @Override
    public View getContainerForWidget(MindoLifeWidget widget) {
        return null;
    }
}
