/*
 * Builds the list screen's RecyclerView setup. The constructor fills a data provider from the
 * delegate's data set, puts the adapter inside a drag-drop wrapper so items can be reordered by
 * long press, and installs a staggered grid layout and an animator. Subclasses then call one of
 * the setParams overloads to set the column count, spacing and drag scale, and supply the column
 * count and item decoration themselves. The delegate takes part throughout: it supplies the data,
 * may veto a drag when one starts, and is told when a drag ends. updateDataSet reloads the
 * provider and posts the redraw to the UI thread.
 */
package com.home.entities.UI.RecyclerView.Wrappers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.home.entities.UI.RecyclerView.MindoLifeDataProvider;
import com.home.entities.UI.RecyclerView.MindoLifeWidgetAdapter;

public abstract class MindoLifeRecyclerViewWrapper {

    /**
     * Read once in the constructor to build the adapter; after that setSortAccordingToType keeps
     * this field and the adapter in step.
     */
    protected boolean sortAccordingToType = true;
    protected MindoLifeWidgetAdapter.WidgetAdapterDelegate delegate;
    protected Context context;
    protected MindoLifeWidgetAdapter adapter;
    protected RecyclerView recyclerView;
    protected StaggeredGridLayoutManager layoutManager;
    protected RecyclerViewDragDropManager recyclerViewDragDropManager;
    protected MindoLifeDataProvider dataProvider;
    /**
     * The drag manager's wrapper around adapter, and the one set on the RecyclerView. Change
     * notifications are still sent to the inner adapter.
     */
    protected RecyclerView.Adapter wrappedAdapter;


    /**
     * Running scroll offsets in pixels, summed from the deltas passed to onScrolled. For example,
     * scrolls of dy 120 then dy -40 leave lastKnownY at 80.
     */
    private int lastKnownY = 0;
    private int lastKnownX = 0;



    /**
     * While true, onScrolled deltas are not added to the offsets.
     */
    private boolean isScrollingManually = false;


    /**
     * delegate must be non-null, because getDataSet is called on it at once. context is later cast
     * to Activity.
     */
    protected MindoLifeRecyclerViewWrapper(Context context, RecyclerView theRecycleView, MindoLifeWidgetAdapter.WidgetAdapterDelegate delegate)
    {
        this.recyclerView = theRecycleView;
        this.delegate = delegate;
        dataProvider= new MindoLifeDataProvider(this.delegate.getDataSet());
        this.context = context;
        recyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // A drag begins only after a 500 ms long press, never from plain finger movement.
        recyclerViewDragDropManager.setInitiateOnLongPress(true);
        recyclerViewDragDropManager.setInitiateOnMove(false);
        recyclerViewDragDropManager.setLongPressTimeout(500);
        adapter = new MindoLifeWidgetAdapter(dataProvider,this.context,sortAccordingToType);
        adapter.setDelegate(this.delegate);
        wrappedAdapter = recyclerViewDragDropManager.createWrappedAdapter(adapter);
        final GeneralItemAnimator animator = new DraggableItemAnimator();
        // Changed items redraw with no change animation.
        animator.setChangeDuration(0);
        // Starts with one column. Subclasses set the real count through setParams.
        layoutManager  = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
        this.recyclerView.setHasFixedSize(false);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setItemAnimator(animator);
        this.recyclerView.setAdapter(wrappedAdapter);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(!isScrollingManually) {
                    lastKnownY += dy;
                    lastKnownX += dx;
                }
            }
        });
        recyclerViewDragDropManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
            @Override
            public void onItemDragStarted(int position) {
                // The delegate can veto a drag. The drag that the long press started is then
                // cancelled at once, and onDragStarted is not called.
                if(MindoLifeRecyclerViewWrapper.this.delegate.canStartDragging()){
                    MindoLifeRecyclerViewWrapper.this.delegate.onDragStarted();
                }else{
                    recyclerViewDragDropManager.cancelDrag();
                }
            }

            @Override
            public void onItemDragPositionChanged(int fromPosition, int toPosition) {

            }

            @Override
            public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
                // Called for successful and failed drops alike; result tells the delegate which
                // one happened.
                MindoLifeRecyclerViewWrapper.this.delegate.onDragFinished(fromPosition,toPosition,result);
            }

            @Override
            public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {

            }
        });
        recyclerViewDragDropManager.attachRecyclerView(this.recyclerView);
    }

    /**
     * Pads the list by columnSpace on the left and right and by verticalSpace on the top and
     * bottom. Each call adds the decoration again, so calling it more than once stacks the item
     * offsets.
     */
    protected void setParams(int spanCount, int verticalSpace, int columnSpace ,float dragScale) {

        layoutManager.setSpanCount(spanCount);
        recyclerView.addItemDecoration(getWidgetDecoration());
        recyclerView.setPadding(columnSpace,verticalSpace,columnSpace,verticalSpace);
        recyclerViewDragDropManager.setDraggingItemScale(dragScale);
    }

    /**
     * Pads only left and right, by half of widgetSpace each. This pairs with a decoration that
     * puts half a gap on each side of every item. With a 14 px space, the outer edge gets 7 px of
     * padding plus a 7 px item offset, and two neighbouring items sit 7 + 7 = 14 px apart.
     */
    protected void setParams(int spanCount, int widgetSpace, float dragScale) {

        layoutManager.setSpanCount(spanCount);
        recyclerView.addItemDecoration(getWidgetDecoration());
        recyclerView.setPadding(widgetSpace/2,0,widgetSpace/2,0);
        recyclerViewDragDropManager.setDraggingItemScale(dragScale);
    }
    /**
     * Turns dragging off by releasing the drag manager. Nothing here attaches it again.
     */
    protected void disableDragging(){
        recyclerViewDragDropManager.release();
    }
    /**
     * update adapters and holders data and notify their owner
     * @return the number of items in the data provider
     */
    public int updateDataSet() {
         // The provider changes at once on the calling thread. The notify is posted to the UI
         // thread and deferred while layout is being computed, because notifying then throws. The
         // context must be an Activity.
         dataProvider.updateDataSet(delegate.getDataSet());
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(recyclerView.isComputingLayout()) {
                    recyclerView.post(this);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // Returns the new count even before the notify has run.
        return dataProvider.getCount();
    }

    /**
     * Updates both the field and the adapter, so later reads of the field match what the adapter
     * uses.
     */
    public void setSortAccordingToType(boolean sortAccordingToType) {
        this.sortAccordingToType = sortAccordingToType;
        adapter.setSortAccordingToType(sortAccordingToType);
    }

    public int getItemCount() {
        return dataProvider.getCount();
    }

    /**
     * The limit is given in rows and turned into an item count with the current column count. For
     * example, 2 rows at 3 columns allow 6 items.
     */
    public void setRowsLimit(int rowLimit) {
        adapter.setItemsLimit(rowLimit * getSpanCount());
    }

    /**
     * Gives setRowsLimit the number of items per row.
     */
    abstract int getSpanCount();

    /**
     * Called from setParams, which adds the returned decoration to the RecyclerView.
     */
    abstract WidgetDecoration getWidgetDecoration();

    public void goToLastKnownPosition() {
    }

    public void resetPosition() {
    }

    /**
     * Sets the gaps around each item. Subclasses fill outRect for every child.
     */
    abstract class WidgetDecoration extends RecyclerView.ItemDecoration {


        @Override
        public abstract void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state);

    }
}
