/*
 * Feeds the data provider's entries to a RecyclerView that supports drag reordering through the
 * advrecyclerview library. The delegate maps each entry to a view type. onCreateViewHolder
 * resolves that type to a widget class through WidgetIndexDictionary and builds it by reflection
 * with a Context constructor. The ViewHolder wraps the widget in a container view, and binding
 * hands the widget, its data and its saved state to the delegate. Recycling writes the widget's
 * state back into the provider so a later bind can restore it.
 */
package com.home.entities.UI.RecyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.home.entities.UI.Factories.WidgetClassFactory;
import com.home.entities.UI.Factories.WidgetContainerFactory;
import com.home.entities.UI.Factories.WidgetIndexDictionary;
import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class MindoLifeWidgetAdapter extends RecyclerView.Adapter<MindoLifeWidgetAdapter.ViewHolder>
        implements DraggableItemAdapter<MindoLifeWidgetAdapter.ViewHolder>
{
    /**
     * Must be set before the list lays out: getItemViewType and onCreateViewHolder call it without
     * a null check, while onBindViewHolder skips binding when it is null.
     */
    private WidgetAdapterDelegate delegate;
    private MindoLifeDataProvider dataProvider;
    private Context context;
    /**
     * Zero or negative means no limit. A positive value caps the count, for example 3 with ten
     * entries gives 3, and 3 with two entries gives 2.
     */
    private int maxItems = 0;

    private boolean sortAccordingToType = true;

    public MindoLifeWidgetAdapter(MindoLifeDataProvider dataProvider, Context context, boolean sortAccordingToType) {
        this.dataProvider = dataProvider;
        this.context = context;
        this.sortAccordingToType = sortAccordingToType;
        // With stable ids, RecyclerView ties views and animations to the ids from getItemId rather
        // than to positions.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int index){
        // The full id stays with the item when it moves. The position-based id in the other branch
        // changes whenever items are reordered.
        if(sortAccordingToType){
            return dataProvider.getWidgetData(index).getFullID();
        }else {
            return index;
        }
    }

    @Override
    public int getItemViewType(int position) {
        WidgetData widgetData = dataProvider.getWidgetData(position);
        // This index comes back to onCreateViewHolder as viewType and is turned back into a class
        // there.
        return delegate.getWidgetClassIndex(widgetData);
    }

    @Override
    public MindoLifeWidgetAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MindoLifeWidget widget = null;
        Class<?> widgetClass = WidgetIndexDictionary.getClass(viewType);
        try {
            if (widgetClass != null) {
                // getConstructor finds only public constructors, so each widget class needs a
                // public one that takes just a Context.
                Constructor<?> constructor = widgetClass.getConstructor(Context.class);
                widget = (MindoLifeWidget) constructor.newInstance(context);
            }
            else throw new WidgetClassFactory.NoSuchWidgetException("Null widgetType Received");
        } catch (NoSuchMethodException e) {
            // On any of these failures, including an unknown view type, the delegate is told and
            // widget stays null. The ViewHolder is still built, with a null widget inside its
            // container.
            delegate.onConstructionError(e);
        } catch (InstantiationException e) {
            delegate.onConstructionError(e);
        } catch (IllegalAccessException e) {
            delegate.onConstructionError(e);
        } catch (InvocationTargetException e) {
            delegate.onConstructionError(e);
        } catch (WidgetClassFactory.NoSuchWidgetException e) {
            delegate.onConstructionError(e);
        }
        return new ViewHolder(widget, delegate);
    }

    @Override
    public void onBindViewHolder(MindoLifeWidgetAdapter.ViewHolder holder, int position) {
        if(delegate != null) {
            try {
                // Any exception while reading the provider or binding is caught and ignored, and
                // the adapter carries on with later bindings.
                delegate.onBind(holder.widget, dataProvider.getWidgetData(position), dataProvider.getState(position));
            } catch(Exception e){

            }
        }
    }

    @Override
    public int getItemCount() {
        if (maxItems <= 0) {
            return dataProvider.getCount();
        } else {
            return Math.min(maxItems, dataProvider.getCount());
        }
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // The provider is reordered first so its positions match the adapter's when RecyclerView
        // animates the move.
        dataProvider.moveWidgetData(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public boolean onCheckCanStartDrag(ViewHolder holder, int position, int x, int y) {
        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ViewHolder holder, int position) {
        final int start = 0;
        // Covers every counted item, so when an items limit is set, drags stay within the first
        // maxItems rows.
        final int end = getItemCount() - 1;
        return new ItemDraggableRange(start, end);
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
        // Rebinds every row when a drag starts, and again when it ends in onItemDragFinished.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        if (holder.widget != null) {
            // setState matches by reference, so the state is kept only if the widget still holds
            // the same WidgetData object the provider stores.
            dataProvider.setState(holder.widget.getWidgetData(), holder.widget.getWidgetStateWhenRecycled());
        }
        super.onViewRecycled(holder);
    }

    public void setDelegate(WidgetAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    public void setSortAccordingToType(boolean sortAccordingToType) {
        this.sortAccordingToType = sortAccordingToType;
    }

    public void setItemsLimit(int limit){
        maxItems = limit;
    }

    private interface Draggable extends DraggableItemConstants {}

    /**
     * Of these callbacks, the adapter itself calls only getWidgetClassIndex, onBind,
     * onConstructionError and getContainerForWidget.
     */
    public static interface WidgetAdapterDelegate {
        void onDragStarted();
        void onDragFinished(int fromPosition, int toPosition, boolean moved);
        boolean canStartDragging();
        int getWidgetClassIndex(WidgetData widgetData);
        void onBind(final MindoLifeWidget widget, final WidgetData data, final MindoLifeWidget.WidgetState state);
        void onConstructionError(Exception e);
        List<WidgetData> getDataSet();
        View getContainerForWidget(MindoLifeWidget widget);
    }

    public static class ViewHolder extends AbstractDraggableItemViewHolder {
        public MindoLifeWidget widget;

        /**
         * A null answer from the delegate falls back to the default container that
         * WidgetContainerFactory builds.
         */
        private static View getContainerForWidget(MindoLifeWidget widget, WidgetAdapterDelegate delegate) {
            View rtn = delegate.getContainerForWidget(widget);
            if (rtn == null) {
                rtn = WidgetContainerFactory.create(widget);
            }
            return rtn;
        }
        public ViewHolder(MindoLifeWidget widget, WidgetAdapterDelegate delegate) {
            // Kept static because the container view must be passed to super before any instance
            // field can be assigned.
            super(getContainerForWidget(widget, delegate));
            this.widget = widget;

        }
    }
}
