/*
 * Provides the rules tab of the add-to-favorites screen. It lists the rules that FavoritesManager
 * reports as not yet favorites, each wrapped in a RegularPolicyWidgetData. When a row is bound,
 * its check state comes from the inherited isSelected. Toggles of the row's action button go to
 * the inherited addFavorite.
 */
package com.home.smarthome;

import android.os.Bundle;

import com.home.Utils.Utils;
import com.home.entities.Policy.policies.Policy;
import com.home.entities.UI.RecyclerView.Wrappers.BarItemListRecyclerViewWrapper;
import com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets.ListItemBarWidget;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.RegularPolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.services.FavoritesManager;

import java.util.ArrayList;
import java.util.List;

public class AddFavoriteRulesFragment extends AddFavoritesFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created after the activity exists, using the base fragment's recyclerView, with this
        // fragment as data source and binder.
        recycler = new BarItemListRecyclerViewWrapper(getActivity(),recyclerView,this);
    }

    @Override
    public void update() {
        // The activity's attach hook calls this before onActivityCreated, so recycler may still be
        // null and the refresh is skipped.
        if(recycler != null) {
            recycler.updateDataSet();
        }
    }

    @Override
    public List<WidgetData> getDataSet() {
        List<WidgetData> res = new ArrayList<>();
        // One RegularPolicyWidgetData per non-favorite rule; an empty list yields no rows.
        List<Policy> rules = FavoritesManager.getInstance().getNonFavoriteRules();
        for(Policy rule : rules){
            RegularPolicyWidgetData data = new RegularPolicyWidgetData(rule);
            res.add(data);
        }
        return res;
    }

    @Override
    public void onBind(MindoLifeWidget widget, WidgetData data, MindoLifeWidget.WidgetState state){
        // Only rule rows are bound here; other data is ignored.
        if(data instanceof RegularPolicyWidgetData) {
            try {
                // Selected rows are bound without the recycler's state and checked; unselected
                // rows are bound with it, and their button is not reset.
                if (isSelected(data)) {
                    widget.setWidgetData(data);
                    ((ListItemBarWidget) widget).setActionButtonChecked(true);
                } else {
                    widget.setWidgetData(data, state);
                }
                ((ListItemBarWidget) widget).setActionButtonToggleCallback(new Utils.ResponseWithValueCallback<WidgetData, Boolean>() {
                    @Override
                    public void onTriggered(WidgetData data1, Boolean value) {
                        addFavorite(data1,value);
                    }
                });
            } catch (MindoLifeWidget.WidgetParameterException exception) {
                // On a parameter error the trace is printed, and the toggle callback is not set
                // for this bind.
                exception.printStackTrace();
            }
        }
    }


}
