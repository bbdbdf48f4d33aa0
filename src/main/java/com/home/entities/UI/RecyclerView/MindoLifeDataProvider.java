/*
 * Holds the ordered list of widget entries behind the widget list. Each entry pairs a WidgetData
 * with a saved MindoLifeWidget.WidgetState, and a fair read-write lock guards every read and write
 * of the list. A removal remembers one entry and its index so undoLastRemoval can put it back.
 * Moves and swaps clear the remembered index, so an undo after a reorder appends at the end.
 * updateDataSet rebuilds the list from fresh data and carries over the state of matching entries.
 */
package com.home.entities.UI.RecyclerView;

import com.home.entities.UI.Widgets.MindoLifeWidget;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MindoLifeDataProvider {
    /**
     * Constructed fair, so waiting threads get the lock roughly in arrival order; readers share it
     * and writers get it alone.
     */
    private ReentrantReadWriteLock datasetLock;
    /**
     * Replaced as a whole by updateDataSet, so no method may keep a reference to it outside the
     * lock.
     */
    private List<DataPair> dataSet;

    // for undo
    private int lastRemovedWidgetDataIndex = -1;
    /**
     * Only one removal is remembered: a second removeWidgetItem overwrites the first, and
     * undoLastRemoval clears both fields.
     */
    private DataPair lastRemovedWidgetData = null;

    /**
     * Each WidgetData gets a null state, meaning nothing has been saved for it yet; null entries
     * in the input list are kept as they are.
     */
    public MindoLifeDataProvider(List<WidgetData> widgetDataList) {
        super();
        this.datasetLock = new ReentrantReadWriteLock(true);
        this.datasetLock.writeLock().lock();
        try {
            this.dataSet = new ArrayList<DataPair>();
            for (WidgetData widgetData : widgetDataList)
                this.dataSet.add(new DataPair(widgetData, null));
        } finally {
            this.datasetLock.writeLock().unlock();
        }
    }
    public int getCount(){
        this.datasetLock.readLock().lock();
        try {
            return dataSet.size();
        } finally {
            this.datasetLock.readLock().unlock();
        }
    }
    // the widgetData could be null!
    public WidgetData getWidgetData(int index){
        this.datasetLock.readLock().lock();
        try {
            // index check is done in catch statement
            return dataSet.get(index).widgetData;
        } catch (Exception e) {
            // For example, index 5 on a five-item list, or index -1, lands here and returns null
            // instead of throwing.
            return null;
        } finally {
            this.datasetLock.readLock().unlock();
        }
    }
    public void removeWidgetItem(int index){
        datasetLock.writeLock().lock();
        try {
            // An out-of-range index makes get throw IndexOutOfBoundsException; finally still
            // releases the lock.
            lastRemovedWidgetDataIndex = index;
            lastRemovedWidgetData = dataSet.get(index);
            dataSet.remove(index);
        } finally {
            datasetLock.writeLock().unlock();
        }
    }
    public void moveWidgetData(int fromPosition, int toPosition) {
        datasetLock.writeLock().lock();
        try {
            // Rotating a sublist by one moves a single entry and shifts the others by one place.
            // For example, moving 1 to 3 on [A,B,C,D,E] rotates [B,C,D] by -1 to [C,D,B], giving
            // [A,C,D,B,E]. Moving 3 to 1 rotates [B,C,D] by 1 to [D,B,C].
            if (fromPosition <= toPosition)
                Collections.rotate(dataSet.subList(fromPosition, toPosition+1), -1);
            else
                Collections.rotate(dataSet.subList(toPosition, fromPosition+1), 1);
        } finally {
            datasetLock.writeLock().unlock();
        }
        // after reordering, the removed item's original position is discarded
        lastRemovedWidgetDataIndex = -1;
    }
    public void swapItem(int fromPosition, int toPosition) {
        datasetLock.writeLock().lock();
        try {
            // Exchanges just the two positions; the entries between them stay where they are,
            // unlike in moveWidgetData.
            Collections.swap(dataSet, fromPosition, toPosition);

        } finally {
            datasetLock.writeLock().unlock();
        }
        // after reordering, the removed item's original position is discarded
        lastRemovedWidgetDataIndex = -1;
    }
    /* Will return -1 iff there's nothing to be reverted */
    public int undoLastRemoval() {
        datasetLock.writeLock().lock();
        try {
            if (lastRemovedWidgetData != null) {
                int insertedPosition;
                // Appends at the end when a reorder cleared the index or the list has shrunk past
                // it. For example, index 4 with three entries left inserts at position 3.
                if (lastRemovedWidgetDataIndex >= 0 && lastRemovedWidgetDataIndex < dataSet.size()) insertedPosition = lastRemovedWidgetDataIndex;
                else insertedPosition = dataSet.size();
                dataSet.add(insertedPosition, lastRemovedWidgetData);

                lastRemovedWidgetData = null;
                lastRemovedWidgetDataIndex = -1;
                // The returned value is where the restored entry now sits.
                return insertedPosition;
            } else return -1;
        } finally {
            datasetLock.writeLock().unlock();
        }
    }
    /* Items in the new dataset inherit the state from matching items of the old dataset */
    public void updateDataSet(List<WidgetData> widgetDataList) {
        datasetLock.writeLock().lock();

        try
        {
            List<DataPair> oldDataSet = this.dataSet;
            this.dataSet = new ArrayList<>();
            for (WidgetData widgetData : widgetDataList) {
                DataPair dataPair = new DataPair(widgetData, null);
                // Searches the whole old list for each new item, stopping at the first match.
                // Items whose data is null on either side never match and keep a null state.
                for (DataPair oldPair : oldDataSet)
                    if (oldPair.widgetData != null && widgetData != null && oldPair.widgetData.getId() == widgetData.getId() &&
                            oldPair.widgetData.getSubId() == widgetData.getSubId() &&
                            oldPair.widgetData.getClass() == widgetData.getClass()) {
                        dataPair.state = oldPair.state;
                        break;
                    }
                this.dataSet.add(dataPair);
            }
        }
        finally {
            datasetLock.writeLock().unlock();
        }
    }

    /**
     * Matches by object identity, not by id, so only the exact WidgetData instance stored in the
     * list is updated; if none matches, nothing changes.
     */
    public void setState(WidgetData widgetData, MindoLifeWidget.WidgetState state) {
        datasetLock.readLock().lock();
        try {
            for (DataPair dataPair : dataSet)
                if (dataPair.widgetData == widgetData) {
                    dataPair.state = state;
                    break;
                }
        } finally {
            datasetLock.readLock().unlock();
        }
    }

    public MindoLifeWidget.WidgetState getState(int index){
        datasetLock.readLock().lock();
        try {
            // Unlike getWidgetData, an out-of-range index throws here instead of returning null.
            return dataSet.get(index).state;
        } finally {
            datasetLock.readLock().unlock();
        }
    }

    /**
     * state stays null until a recycled widget saves its state through setState or updateDataSet
     * carries it over from a matching old entry.
     */
    class DataPair {
        WidgetData widgetData;
        MindoLifeWidget.WidgetState state;
        public DataPair(WidgetData widgetData, MindoLifeWidget.WidgetState state) {
            this.widgetData = widgetData;
            this.state = state;
        }
    }
}
