/*
 * Orders widget data by the arrangement stored in ArrangementManager under a tag. When no matching
 * arrangement exists, it records the current order as a new one instead of sorting. Otherwise it
 * sorts the list in place by each widget's position in that arrangement.
 */
package com.home.entities.UUIC.Arrangement.Arrangers;

import com.home.Utils.Utils;
import com.home.entities.UI.Widgets.WidgetData.WidgetData;
import com.home.entities.UUIC.Arrangement.ArrangableItem;
import com.home.entities.UUIC.Arrangement.Arrangement;
import com.home.entities.UUIC.ItemType;
import com.home.services.ArrangementManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WidgetDataArranger implements DataSetArranger<WidgetData>
{
    @Override
    public void ArrangeDataSet(final String arrangementTag, List<WidgetData> data, final Utils.AnswerCallback<WidgetData, ItemType> determineWidgetDataType)
    {
        final Arrangement arrangement = ArrangementManager.getInstance().getArrangement(arrangementTag);

        // On a missing arrangement or a size mismatch, such as a widget added since the order was
        // saved, it builds a new arrangement from the list as it stands and leaves the list in its
        // incoming order.
        if(arrangement == null || arrangement.getItemCount() != data.size())
        {
            //arrangement is missing or doesn't match the data set - create a new one
            List<ArrangableItem> newArrangement = new ArrayList<ArrangableItem>();
            //iterate through existing widgets and add them to an arrangement list
            for (WidgetData widget : data) {
                ArrangableItem arrangableItem = new ArrangableItem(widget.getId(), widget.getSubId(), determineWidgetDataType.getAnswer(widget));
                newArrangement.add(arrangableItem);
            }

            //store the new arrangement
            ArrangementManager.getInstance().addArrangement(arrangementTag, newArrangement, new Utils.ResponseCallback<String>() {
                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onFailure(String error_message) {
                }
            });
        }
        else
        {
            Collections.sort(data, new Comparator<WidgetData>() {
                @Override
                public int compare(WidgetData i1, WidgetData i2) {

                    // Sort key is each widget's index in the arrangement. A widget not found gets
                    // -1 and sorts first. Collections.sort is stable, so equal keys keep their
                    // incoming order.
                    return Integer.valueOf(arrangement.getIndexInArrangement(i1.getId(), i1.getSubId(), determineWidgetDataType.getAnswer(i1))).compareTo(
                           Integer.valueOf(arrangement.getIndexInArrangement(i2.getId(), i2.getSubId(), determineWidgetDataType.getAnswer(i2))));
                }
            });
        }
    }
}
