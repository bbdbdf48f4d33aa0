/*
 * Wraps an AbsListView in a ListViewAdapter that starts with an empty Widget list, and sizes the
 * view as a grid when it is a GridView, using column counts and gaps from BaseListViewScreenCalc.
 * updateUI hands new widget lists to the adapter on the UI thread. setNoService swaps the list for
 * a no-service image and label inside the root view; tapping the image asks SystemManager to
 * reconnect and shows the outcome in the label. Only the id-based constructor sets the root view,
 * so the no-service views can only be found when that constructor built the object.
 */
package com.home.entities.UI.OldListView;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.home.Utils.Utils;
import com.home.entities.UI.OldListView.OldWidgets.Widget;
import com.home.entities.interfaces.InstructionsCallback;
import com.home.entities.interfaces.JobCallback;
import com.home.services.SystemManager;
import com.home.smarthome.R;

import java.util.ArrayList;

public class BaseListView {

    /**
     * Root view that holds the list, the no-service image and label, and the empty-list view; it
     * is null when an AbsListView constructor built this object.
     */
    protected  View _view;
    /**
     * Both sizes are in dp and are converted to pixels before the column maths; WIDGET_SPACE is an
     * int, so it goes through the int overload of convertDpToPixel and is truncated.
     */
    protected final float MIN_WIDGET_WIDTH = 140;
    protected final int WIDGET_SPACE = 4;
    protected ImageView no_service;
    protected TextView text_no_service;
    protected AbsListView listView;
    protected Activity activity;
    protected ListViewAdapter adapter;

    /**
     * Looks up the list by id inside ldView and always tries the grid setup; if the view is not a
     * GridView, the first cast throws and the catch leaves the list with its default layout.
     */
    public BaseListView(final int listID, View ldView, Activity activity) {
        this.listView = (AbsListView) ldView.findViewById(listID);
        this.activity = activity;
        this.adapter =
            new ListViewAdapter(R.layout.layout_mindolife_tile_widget, new ArrayList<Widget>(), activity);

        this.listView.setAdapter(adapter);

        this._view=ldView;

        // Example at densityDpi 320 (factor 2) on a 1080 px wide screen: space is 8 px and the
        // minimum tile is 280 px, so columns = (1080-8)/288 = 3, tile width = (1080-32)/3 = 349,
        // and gap = (1080-1047)/4 = 8.
        final int numOfWidgets =
            BaseListViewScreenCalc.calcNumOfWidgets(activity, BaseListViewScreenCalc.convertDpToPixel(WIDGET_SPACE, activity), BaseListViewScreenCalc.convertDpToPixel(MIN_WIDGET_WIDTH, activity));
        final int space =
            BaseListViewScreenCalc.calcWidgetSpace(activity, BaseListViewScreenCalc.convertDpToPixel(WIDGET_SPACE, activity), BaseListViewScreenCalc.convertDpToPixel(MIN_WIDGET_WIDTH, activity));
        // The padding equals the gap, so the outer edges match the spacing between tiles.
        try {
            ((GridView) this.listView).setNumColumns(numOfWidgets);
            ((GridView) this.listView).setHorizontalSpacing(space);
            ((GridView) this.listView).setVerticalSpacing(space);
            ((GridView) this.listView).setPadding(space,space,space,space);
        } catch (Exception e) {

        }
    }

    public BaseListView(AbsListView listView, Activity activity) {
        this(listView, activity, false);
    }

    /**
     * Grid sizing runs only when isGridView is true; _view stays null here, so a later
     * setNoService finds none of its views.
     */
    public BaseListView(AbsListView listView, Activity activity, boolean isGridView) {
        this.listView = listView;
        this.activity = activity;
        this.adapter =
            new ListViewAdapter(R.layout.layout_mindolife_tile_widget, new ArrayList<Widget>(), activity);
        this.listView.setAdapter(adapter);
        this._view=null;


        if (isGridView) {
            final int numOfWidgets =
                BaseListViewScreenCalc.calcNumOfWidgets(activity, BaseListViewScreenCalc.convertDpToPixel(WIDGET_SPACE, activity), BaseListViewScreenCalc.convertDpToPixel(MIN_WIDGET_WIDTH, activity));
            final int space =
                BaseListViewScreenCalc.calcWidgetSpace(activity, BaseListViewScreenCalc.convertDpToPixel(WIDGET_SPACE, activity), BaseListViewScreenCalc.convertDpToPixel(MIN_WIDGET_WIDTH, activity));

            try {
                ((GridView) this.listView).setNumColumns(numOfWidgets);
                ((GridView) this.listView).setHorizontalSpacing(space);
                ((GridView) this.listView).setVerticalSpacing(space);
                ((GridView) this.listView).setPadding(space,space,space,space);
            } catch (Exception e) {
            }
        }
    }

    public void updateUI(ArrayList<Widget> newWidgetsList) {
        updateUI(newWidgetsList, null);
    }

    public void updateView(final int pos) {
        // Maps an adapter position to a child index by subtracting the first visible position; the
        // result is null when that row is scrolled out of view.
        View view = listView.getChildAt(pos - listView.getFirstVisiblePosition());
        if (view == null) return;
    }

    /**
     * Runs on the UI thread and calls action with true when service is available and false
     * otherwise, before any view changes, so the callback runs even if the view lookups below
     * fail.
     */
    public void setNoService(final boolean noService, final JobCallback action) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final int listVisibility, noServiceVisibility;

                if (!noService) {

                    if (action != null)
                        action.doJob(true);


                    listVisibility = View.VISIBLE;
                    noServiceVisibility = View.GONE;
                }
                else {
                    if (action != null)
                        action.doJob(false);


                    listVisibility = View.GONE;
                    noServiceVisibility = View.VISIBLE;
                }

                // Views are looked up again on every call; any failure here, such as a null _view,
                // is swallowed, which leaves the visibility unchanged.
                try {
                    no_service = (ImageView)_view.findViewById(R.id.no_service);
                    text_no_service =(TextView)_view.findViewById(R.id.text_no_service);


                    if(noService){
                        text_no_service.setText(R.string._no_service);
                    }
                    no_service.setVisibility(noServiceVisibility);
                    text_no_service.setVisibility(noServiceVisibility);
                    if(noService){
                        // The reconnect listener is attached only in the no-service state; the
                        // image stays disabled while a reconnection is pending, which blocks
                        // repeated taps.
                        no_service.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                text_no_service.setText("checking...");
                                no_service.setEnabled(false);


                                // The reconnect result may arrive off the UI thread, so each
                                // branch posts back with runOnUiThread before it touches the label
                                // or re-enables the image.
                                SystemManager.getInstance().reConnection(new Utils.ResponseCallback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                text_no_service.setText("wait..");

                                                no_service.setEnabled(true);
                                            }
                                        });



                                    }

                                    @Override
                                    public void onFailure(String s) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                text_no_service.setText(R.string._no_service);

                                                no_service.setEnabled(true);
                                            }
                                        });
                                    }

                                });
                            }
                        });
                    }
                    // The empty-list view is hidden in both states.
                    _view.findViewById(R.id.empty_list_view).setVisibility(View.GONE);
                    listView.setVisibility(listVisibility);
                }
                catch (Exception ex){}

            }
        });
    }

    /**
     * Does nothing without an activity; otherwise it runs action first, then shows the list,
     * invalidates its views and hands the new list to the adapter.
     */
    public void updateUI(final ArrayList<Widget> newWidgetsList, final InstructionsCallback action) {

        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Inside the anonymous Runnable, this refers to the Runnable created for this
                // call, so each call locks its own object.
                synchronized (this) {

                    if (action != null)
                        action.DO();

                    listView.setVisibility(View.VISIBLE);
                    listView.invalidateViews();
                    adapter.updateData(newWidgetsList);
                }
            }
        });
    }

    public void hide() {
        showList(false);
    }

    public void show() {
        showList(true);
    }

    public AbsListView getListView() {
        return  listView;
    }

    /**
     * Returns without effect when no list view is present.
     */
    public void showList(boolean show) {
        if (listView == null)
            return;

        if (show) {
            listView.setVisibility(View.VISIBLE);
        }
        else {
            listView.setVisibility(View.GONE);

        }
    }


}
