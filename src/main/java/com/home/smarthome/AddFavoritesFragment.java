/*
 * Shows a list of bar widgets for choosing favourites and acts as the delegate of that list's
 * widget adapter, while subclasses supply the data and refresh it through update. The fragment
 * keeps no favourite state of its own. Two callbacks registered by outside code decide whether an
 * item is a favourite and what happens when it is toggled, and subclasses reach them through
 * isSelected and addFavorite. Each data item is mapped to the index of its bar widget class, and
 * rows cannot be dragged.
 */
package com.home.smarthome;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.home.Utils.Utils;
import com.home.entities.UI.Factories.WidgetClassFactory;
import com.home.entities.UI.Factories.WidgetIndexDictionary;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;
import com.home.entities.UI.RecyclerView.Wrappers.BarItemListRecyclerViewWrapper;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;

abstract public class AddFavoritesFragment extends Fragment implements MindoLifeWidgetAdapter.WidgetAdapterDelegate{
    protected RecyclerView recyclerView;
    protected BarItemListRecyclerViewWrapper recycler;
    private Utils.ResponseWithValueCallback<WidgetData,Boolean> addToFavoritesCallback;
    private Utils.AnswerCallback<WidgetData,Boolean> isFavoriteCallback;

    private static Menu menu;
    public AddFavoritesFragment(){

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_favorites, container, false);

        // Lets this fragment take part in the host's options menu; without it the fragment's menu
        // callbacks are not invoked.
        setHasOptionsMenu(true);

        // recyclerView stays null until this runs, so subclasses must not touch it before
        // onCreateView.
        recyclerView = (RecyclerView)view.findViewById(R.id.add_to_favorites_recycler_view);
        return view;
    }

    abstract public void update();

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public int getWidgetClassIndex(WidgetData data){
        // -1 is returned when the factory throws NoSuchWidgetException because no bar widget
        // exists for this data.
        int ans = -1;
        try {
            ans = WidgetIndexDictionary.getId(WidgetClassFactory.create(data, WidgetClassFactory.WidgetType.BAR));
        } catch (WidgetClassFactory.NoSuchWidgetException e) {
        }
        return ans;
    }

    @Override
    public void onConstructionError(Exception e) {
        Log.i("AddFavoritesFragment", "onConstructionError");
        e.printStackTrace();
    }

    @Override
    public boolean canStartDragging() { return false; }

    @Override
    public void onDragStarted() {}

    @Override
    public void onDragFinished(int fromPosition, int toPosition, boolean result) {}

    @Override
    public View getContainerForWidget(MindoLifeWidget widget) { return null; }

    public void registerAddFavoriteCallback(Utils.ResponseWithValueCallback<WidgetData,Boolean> cb){
        this.addToFavoritesCallback = cb;
    }

    public void registerIsFavoriteCallback(Utils.AnswerCallback<WidgetData,Boolean> cb) {
        this.isFavoriteCallback = cb;
    }

    protected void addFavorite(WidgetData data, boolean add){
        // Without a registered callback the toggle is dropped silently.
        if (addToFavoritesCallback != null){
            addToFavoritesCallback.onTriggered(data, add);
        }
    }

    protected boolean isSelected(WidgetData data){
        // Items count as not selected until an answer callback is registered.
        boolean ans = false;
        if (isFavoriteCallback != null){
            ans = isFavoriteCallback.getAnswer(data);
        }
        return ans;
    }
}
