/*
 * Shows the regular policies as a grid of tiles that can be refreshed, reordered by drag and
 * deleted in an edit mode. getDataSet builds the tile data from PolicyManager and orders it by the
 * arrangement saved under arrangementTag. onBind binds each tile and, in edit mode, routes its
 * select toggle into updateSelected. Pull-to-refresh asks PolicyManager for fresh policies, and
 * the callback set up in registerCallbacks stops the spinner and rebuilds the grid. Deletion runs
 * from the remove menu item through setDeleteDialog to removeSelectedRules, which leaves edit mode
 * once every delete has answered.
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
import com.home.entities.Policy.policies.Policy;
import com.home.entities.Policy.policies.RegularPolicy;
import com.home.entities.UI.Factories.WidgetClassFactory;
import com.home.entities.UI.Factories.WidgetIndexDictionary;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;
import com.home.entities.UI.RecyclerView.Wrappers.TileGridRecycleViewWrapper;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.TileWidgets.MindoLifeTileWidget;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.PolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.RegularPolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.UUIC.Arrangement.ArrangableItem;
import com.home.entities.UUIC.Arrangement.Arrangers.WidgetDataArranger;
import com.home.entities.UUIC.ItemType;
import com.home.entities.holders.PolicyHolder;
import com.home.entities.interfaces.InstructionsCallback;
import com.home.entities.interfaces.JobCallback;
import com.home.entities.interfaces.SCCallback;
import com.home.services.ArrangementManager;
import com.home.services.PolicyManager;
import com.home.services.SystemManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class RulesFragment extends TileGridTabFragment implements MindoLifeWidgetAdapter.WidgetAdapterDelegate {
    /*
     * Static data
     */
    private static RulesFragment instance;

    /*
     * UI Components
     */
    private TileGridRecycleViewWrapper recycler;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Key of the saved tile order: getDataSet reads it, while onDragFinished and
     * removeSelectedRules change it, so all three must use the same value.
     */
    private String arrangementTag = "Rules";

    /*
     * Edit mode
     */
    public boolean editMode;
    /**
     * Number of tiles currently ticked in edit mode; updateSelected adjusts it, and the delete
     * dialog uses it to pick singular or plural wording.
     */
    private int selected = 0;
    /**
     * Tiles ticked for deletion; replaced with a fresh empty list each time edit mode starts or
     * ends.
     */
    private List<WidgetData> widgetDataToRemove;
    /**
     * Options menu captured in onCreateOptionsMenu; every findItem call below depends on it having
     * been set.
     */
    private static Menu menu;
    /**
     * A single drawable whose alpha is changed in place: 127 dims the trash icon when nothing is
     * ticked, and 255 shows it fully.
     */
    private Drawable TRASH_DRAWABLE = MindoLifeApplication.getAppContext().getResources().getDrawable(R.drawable.trash_white);

    /**
     * True while a pull-to-refresh request is outstanding; onRefresh sets it and the policy
     * callback clears it, so only one refresh runs at a time.
     */
    private boolean isUpdating = false;

    public RulesFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rules, container, false);
        setHasOptionsMenu(true);
        // Publishes this fragment for getInstance.
        instance = this;
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first drops any items already in the menu, so the inflate below does not add
        // duplicates.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_fragment_main_activity, menu);
        RulesFragment.menu = menu;
        // While the service reports an error, the edit and add items stay disabled.
        if (SystemManager.hasServiceError()) {
            setEditIconEnabled(false);
            setAddIconEnabled(false);
        }
    }

    @Override
    public void unregisterCallbacks() {
        // Uses the same key as registerCallbacks, so this removes that callback.
        PolicyManager.getInstance().unregisterCallback("Rules");
    }

    @Override
    public void registerCallbacks() {
        // Runs when PolicyManager reports a refresh result under the "Rules" key; spinner and menu
        // changes are posted to the UI thread.
        PolicyManager.getInstance().registerCallback("Rules", new SCCallback() {
            @Override
            public void doJob(final boolean isSuccess) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

                if (isSuccess) {
                    try {
                        synchronized (this) {
                            // Clearing the flag lets the next pull-to-refresh start a new request.
                            isUpdating = false;
                        }
                    } catch (Exception e) {
                        Log.w("no instance PU", e);
                    }

                    new JobCallback() {
                        @Override
                        public void doJob(final boolean isSuccess) {
                            try {
                                if (isSelected()) {
                                    menu.findItem(R.id.edit_option).setEnabled(isSuccess);
                                    menu.findItem(R.id.add_option).setEnabled(isSuccess);
                                }
                            } catch (Exception e) {

                            }
                        }
                    };


                    boolean b = editMode;
                    // Rebuilds the tiles from the refreshed policies through getDataSet.
                    recycler.updateDataSet();

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isSelected()) {
                                // Re-enables the edit item that onRefresh disabled while the
                                // request was pending.
                                menu.findItem(R.id.edit_option).setEnabled(true);
                            }
                        }
                    });
                } else {
                    // A failed refresh also clears the flag so the user can retry.
                    isUpdating = false;
                    SystemManager.hasServiceError();
                    Toast.makeText(getActivity(), StringHolder.getInstance().getString("failed_to_update"), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns null until onCreateView has run at least once.
     */
    public static RulesFragment getInstance() {
        return instance;
    }

    /**
     * Posts the change to the UI thread through the host activity given by setActivity; nothing
     * changes when this tab is not the selected one.
     */
    public void setEditIconEnabled(final boolean val) {
        getFragmentActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (isSelected()) {
                                                        menu.findItem(R.id.edit_option).setEnabled(val);
                                                    }
                                                }
                                            }
        );
    }

    public void setAddIconEnabled(final boolean val) {
        getFragmentActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (isSelected()) {
                                                        menu.findItem(R.id.add_option).setEnabled(val);
                                                    }
                                                }
                                            }
        );
    }


    /**
     * Home, edit and remove return true; add returns false after opening the editor, as does any
     * other item, which also leaves edit mode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (editMode) {
                    cancelEditMode();
                }
                return true;
            case R.id.edit_option:
                startEditMode();
                return true;
            case R.id.remove_option:
                // A count of exactly 1 picks the single-rule wording; any other count uses the
                // plural.
                setDeleteDialog(selected == 1);  //remove selected
                return true;
            case R.id.add_option:
                if (editMode) {
                    cancelEditMode();
                }
                addPolicy();
                break;
            default:
                cancelEditMode();
        }
        return false;
    }

    /**
     * Does nothing in edit mode; onOptionsItemSelected leaves edit mode first so the add item
     * still works there. Otherwise it stages a new RegularPolicy with id -1 and the default name
     * in PolicyHolder before opening EditPolicy.
     */
    public void addPolicy() {
        if (editMode) {
            return;
        }
        PolicyHolder.getInstance().save(new RegularPolicy(-1, StringHolder.getInstance().getString("new_action_name"), true, false, ""));
        Intent intent = new Intent(getActivity(), EditPolicy.class);
        startActivity(intent);
    }

    /**
     * Resets the selection, swaps the edit and add items for the trash item, puts a delete icon on
     * the home button and disables navigation; menu and toolbar changes happen only for the
     * selected tab. updateDataSet rebinds every tile so onBind can switch it into edit mode and
     * attach its select callback.
     */
    public void startEditMode() {
        editMode = true;
        selected = 0;
        widgetDataToRemove = new ArrayList<>();
        DevicesActivity activity = ((DevicesActivity) getFragmentActivity());
        if (isSelected()) {
            // A zero delta with no item only refreshes the title and dims the trash item.
            updateSelected(0, null);
            menu.findItem(R.id.edit_option).setVisible(false);
            menu.findItem(R.id.add_option).setVisible(false);
            menu.findItem(R.id.remove_option).setVisible(true);
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.delete_white);
            activity.disableNavigationFragment(true);
        }
        recycler.updateDataSet();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Reverses startEditMode: it restores the menu, title and menu icon, re-enables navigation,
     * empties the selection and rebinds the tiles out of edit mode. It also runs after deletion
     * finishes and when the delete dialog is cancelled.
     */
    @Override
    public void cancelEditMode() {
        editMode = false;
        DevicesActivity activity = ((DevicesActivity) getFragmentActivity());
        if (menu != null)
            if (isSelected()) {
                menu.findItem(R.id.edit_option).setVisible(true);
                menu.findItem(R.id.add_option).setVisible(true);
                menu.findItem(R.id.remove_option).setVisible(false);
                activity.setTitle(StringHolder.getInstance().getString("rules"));
                activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu_lines_white);
                ((DevicesActivity) getFragmentActivity()).disableNavigationFragment(false);
            }
        selected = 0;
        widgetDataToRemove = new ArrayList<>();
        recycler.updateDataSet();
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * If the delta is positive then add to the selected and remove otherwise.
     * Save or remove the selected rule from the widgetDataToRemove list.
     * Update the trash icon according to the number of selected rules.
     *
     * @param delta      a positive or negative integer that signals selection or unselection of a rule
     * @param sceneToAdd the rule that has been selected or unselected
     */
    public void updateSelected(int delta, WidgetData sceneToAdd) {
        selected += delta;
        if (editMode) {
            getActivity().setTitle(getResources().getString(R.string.items_selected, "" + selected));
            if (sceneToAdd != null) {
                if (delta <= 0) {
                    for (WidgetData scene : widgetDataToRemove) {
                        // Matches on id, sub id and Rule type rather than by reference, and
                        // removes only the first match; the break also stops iterating a list that
                        // was just modified.
                        if (scene.getId() == sceneToAdd.getId() && scene.getSubId() == sceneToAdd.getSubId() && ItemType.getItemTypeForWidgetData(sceneToAdd) == ItemType.Rule) {
                            widgetDataToRemove.remove(scene);
                            break;
                        }
                    }
                } else
                    widgetDataToRemove.add(sceneToAdd);
            }

            // Counts above 1 leave the icon as it was at 1. Example: ticking two tiles goes 0→1
            // (enabled) then 1→2 (unchanged); unticking both goes 2→1 (enabled again) then 1→0
            // (dimmed and disabled).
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

    /**
     * Delete the rules in widgetDataToRemove and wait until every request has answered
     */
    private void removeSelectedRules() {
        // One count per request; onSuccess and onFailure both count down, so the latch reaches
        // zero once every delete has answered, whether it succeeded or failed. With an empty list
        // the latch starts at zero.
        final CountDownLatch latch = new CountDownLatch(widgetDataToRemove.size());
        // The tiles come from getDataSet, which builds only PolicyWidgetData, so the cast below
        // holds for them.
        for (final WidgetData widgetData: widgetDataToRemove){
            ((PolicyWidgetData)widgetData).delete(new Utils.ResponseCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    // Only successfully deleted rules are dropped from the saved order; a failed
                    // one keeps its place.
                    ArrangementManager.getInstance().removeItemFromArrangement(arrangementTag, new ArrangableItem(widgetData.getId(), widgetData.getSubId(), ItemType.Rule));
                    latch.countDown();
                }

                @Override
                public void onFailure(String s) {
                    latch.countDown();
                }
            });
        }
        // Passes the latch and cancelEditMode to Utils.runOnUiThreadAfter; cancelEditMode clears
        // the selection and rebuilds the grid.
        Utils.runOnUiThreadAfter(latch, getFragmentActivity(), new Runnable() {
            @Override
            public void run() {
                cancelEditMode();
            }
        });
    }

    /**
     * Show a delete dialog
     */
    private void setDeleteDialog(final boolean singleDelete) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("");
        builder.setMessage(singleDelete ? StringHolder.getInstance().getString("delete_this_rule") : StringHolder.getInstance().getString("delete_these_rules"));
        // Confirming deletes the ticked rules; cancelling leaves edit mode and discards the
        // selection.
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeSelectedRules();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cancelEditMode();
            }
        });
        builder.show();
    }

    @Override
    public void onDestroy() {
        // Drops the policy callback so it no longer refers to this fragment after it is destroyed.
        unregisterCallbacks();
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the activity, and this fragment is passed as the delegate
        // that supplies the tile data and binds each tile.
        recycler = new TileGridRecycleViewWrapper(getActivity(), (RecyclerView) getActivity().findViewById(R.id.rules_fragment_recycler_view), this);
        swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.rules_fragment_swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new InstructionsCallback() {
                    @Override
                    public void DO() {
                        // Refresh is ignored in edit mode so the ticked set is not rebuilt while
                        // the user is selecting.
                        if (editMode) {
                            swipeRefreshLayout.setRefreshing(false);
                            return;
                        }

                        try {
                            synchronized (this) {
                                // If a request is already in flight, this pull does nothing; the
                                // policy callback clears the flag.
                                if (isUpdating) {
                                    return;
                                }
                                isUpdating = true;
                            }
                        } catch (Exception e) {
                            Log.w("no instance PU2", e);
                        }

                        if (isSelected()) {
                            // Edit stays disabled until the refresh result arrives.
                            menu.findItem(R.id.edit_option).setEnabled(false);
                        }

                        PolicyManager.getInstance().refreshPolicies();
                    }
                }.DO();
            }
        });

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_orange_light, android.R.color.holo_orange_dark, android.R.color.holo_orange_light);

        // With no cached regular policies, fetch them; otherwise show the cached ones right away.
        if (PolicyManager.getInstance().getRegularPolicies().size() == 0) {
            try {
                PolicyManager.getInstance().refreshPolicies();
            } catch (Exception e) {
                Log.w("progressbar rules", e);

            }
        } else {
            try {
                recycler.updateDataSet();
            } catch (Exception e) {
            }
        }

        SystemManager.hasServiceError();
        registerCallbacks();
    }

    @Override
    public void onBind(MindoLifeWidget widget, WidgetData widgetData, MindoLifeWidget.WidgetState widgetState) {
        // Only regular policy tiles are bound; any other data is left untouched.
        if (!(widgetData instanceof RegularPolicyWidgetData)) return;

        try {
            widget.setWidgetData(widgetData, widgetState);
            widget.setOpacity(75);
            widget.setEditMode(editMode);
            // In edit mode each tile reports its tick state: true counts +1 and false counts -1.
            if (editMode) {
                ((MindoLifeTileWidget) widget).setSelectButtonToggleCallback(new Utils.ResponseWithValueCallback<WidgetData, Boolean>() {
                    @Override
                    public void onTriggered(final WidgetData widgetData, final Boolean True) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because edit mode may have ended before the posted
                                // runnable ran.
                                if (editMode) {
                                    updateSelected(True ? 1 : -1, widgetData);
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

    /**
     * Builds one tile per regular policy and skips any the factory returns as null. It then
     * reorders the list in place by the arrangement saved under arrangementTag, treating every
     * entry as a Rule.
     */
    @Override
    public List<WidgetData> getDataSet() {
        List<WidgetData> dataSet = new ArrayList<>();

        for (Policy p : PolicyManager.getInstance().getRegularPolicies()) {
            PolicyWidgetData policyWidgetData = PolicyWidgetDataFactory.Create(p);
            if (policyWidgetData != null) {
                dataSet.add(policyWidgetData);
            }
        }

            new WidgetDataArranger().ArrangeDataSet(arrangementTag, dataSet, new Utils.AnswerCallback<WidgetData, ItemType>() {
            @Override
            public ItemType getAnswer(WidgetData input) {
                return ItemType.Rule;
            }
        });

        return dataSet;
    }

    /**
     * Index of the tile widget class for this data, or -1 when no tile class exists.
     */
    @Override
    public int getWidgetClassIndex(WidgetData widgetData) {
        try {
            return WidgetIndexDictionary.getId(WidgetClassFactory.create(widgetData, WidgetClassFactory.WidgetType.TILE));
        } catch (WidgetClassFactory.NoSuchWidgetException e) {
            return -1;
        }
    }

    @Override
    public void onConstructionError(Exception e) {
        Log.i("RulesFragment", "onConstructionError");
        e.printStackTrace();
    }

    @Override
    public void onDragStarted() {
        // Pull-to-refresh is off during a drag so vertical moves are not taken as a refresh.
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void onDragFinished(int fromPosition, int toPosition, boolean positionChanged) {
        swipeRefreshLayout.setEnabled(true);
        // The saved order changes only when the tile actually moved.
        if (positionChanged) {
            ArrangementManager.getInstance().changeArrangement(arrangementTag, fromPosition, toPosition);
        }
    }

    @Override
    public boolean canStartDragging() {
        // Dragging is refused while the refresh spinner is showing.
        return !swipeRefreshLayout.isRefreshing();
    }

    public void setMessaege(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getFragmentActivity());
        builder.setTitle(StringHolder.getInstance().getString("delete_policy"));
        builder.setMessage(StringHolder.getInstance().getString("are_you_delete_po"));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    @Override
    public View getContainerForWidget(MindoLifeWidget widget) {
        return null;
    }
}
