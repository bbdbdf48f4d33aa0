/*
 * Contract for reordering a data list by the stored arrangement named by a string, with a callback
 * giving each item's ItemType.
 */
package com.home.entities.UUIC.Arrangement.Arrangers;

import com.home.Utils.Utils;
import com.home.entities.UUIC.ItemType;

import java.util.List;

public interface DataSetArranger<T> {
    void ArrangeDataSet(String arrangementName, List<T> dataSet, Utils.AnswerCallback<T, ItemType> getDataItemType);
}
