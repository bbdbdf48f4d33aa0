/*
 * Provides the actions tab of the add-to-favorites screen. It builds its list from the actions
 * that FavoritesManager reports as not yet favorites, wrapping each in an
 * OnDemandPolicyWidgetData. When a row is bound, its check state comes from the inherited
 * isSelected. Toggling the row's action button is passed to the inherited addFavorite.
 */
package com.home.smarthome;

import android.os.Bundle;

import com.home.Utils.Utils;
import com.home.entities.Policy.policies.Policy;
import com.home.entities.UI.RecyclerView.Wrappers.BarItemListRecyclerViewWrapper;
import com.home.entities.UI.Widgets.BarWidgets.ListItemBarWidgets.ListItemBarWidget;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.PolicyWidgetData.OnDemandPolicyWidgetData;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.services.FavoritesManager;

import java.util.ArrayList;
import java.util.List;

public class AddFavoriteActionsFragment extends AddFavoritesFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The recycler wrapper is created only here, after the base fragment's recyclerView
        // exists; this fragment supplies its data set and binds each row.
        recycler = new BarItemListRecyclerViewWrapper(getActivity(),recyclerView,this);
    }

    @Override
    public void update() {
        // The hosting activity calls update when the fragment attaches, which happens before
        // onActivityCreated, so recycler can still be null and the call must do nothing then.
        if(recycler != null) {
            recycler.updateDataSet();
        }
    }

    @Override
    public List<WidgetData> getDataSet() {
        List<WidgetData> res = new ArrayList<>();
        // Each non-favorite action becomes one row; an empty list gives an empty tab.
        List<Policy> actions = FavoritesManager.getInstance().getNonFavoriteActions();
        for(Policy action : actions){
            OnDemandPolicyWidgetData data = new OnDemandPolicyWidgetData(action);
            res.add(data);
        }
        return res;
    }

    @Override
    public void onBind(MindoLifeWidget widget, WidgetData data, MindoLifeWidget.WidgetState state){
        // Rows holding any other kind of data are left untouched.
        if(data instanceof OnDemandPolicyWidgetData){
            try {
                // Selected rows are bound without the recycler's state, and their button is forced
                // on. Other rows are bound with that state, and their button is not changed here.
                if(isSelected(data)){
                    widget.setWidgetData(data);
                    ((ListItemBarWidget)widget).setActionButtonChecked(true);
                }
                else {
                    widget.setWidgetData(data, state);
                }
                ((ListItemBarWidget)widget).setActionButtonToggleCallback(new Utils.ResponseWithValueCallback<WidgetData, Boolean>() {
                    @Override
                    public void onTriggered(WidgetData data1, Boolean value) {
                        addFavorite(data1,value);
                    }
                });
            } catch (MindoLifeWidget.WidgetParameterException exception) {
                // If setWidgetData throws, the stack trace is printed and the toggle callback is
                // not set for this bind.
                exception.printStackTrace();
            }
        }
    }

}
