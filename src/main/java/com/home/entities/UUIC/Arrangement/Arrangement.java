/*
 * Keeps an ordered list of ArrangableItems under a tag, built from a list or from a JSON array,
 * and writes it back with parseArrangement in the same "ids"/"type" form the JSON constructor
 * reads. Items can be moved, appended or removed. getIndexInArrangement gives an item's position,
 * which callers use as a sort key.
 */
package com.home.entities.UUIC.Arrangement;

import com.home.entities.UUIC.ItemType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Arrangement
{
    private List<ArrangableItem> arrangementList;
    private String tag;

    public Arrangement(String tag, List<ArrangableItem> arrangementList)
    {
        this.tag = tag;
        // The list is copied, so later changes to the caller's list do not affect this
        // arrangement.
        this.arrangementList = new ArrayList<ArrangableItem>(arrangementList);
    }

    public Arrangement(String tag, JSONArray json) throws JSONException
    {
        this.tag = tag;
        arrangementList = new ArrayList<ArrangableItem>();

        for(int i = 0; i < json.length(); i++)
        {
            JSONObject item = json.getJSONObject(i);
            ItemType type;
            // Type is read first as a constant name, then as an ordinal index; if both fail it
            // stays null.
            try {
                type = ItemType.valueOf(item.getString("type"));
            }
            catch (Exception e){
                try {
                    type = ItemType.values()[item.getInt("type")];
                }
                catch (Exception e2){
                    type = null;
                }
            }
            // Device entries are read as Control, so their ids are parsed as "id.subId".
            if(type == ItemType.Device)
                type = ItemType.Control;

            String ids = item.getString("ids");
            // For Control, "4.2" gives id 4 and subId 2; for any other type the whole string must
            // be an integer and subId is -1.
            int id = type == ItemType.Control ? Integer.valueOf(ids.split("\\.")[0]) : Integer.valueOf(ids);
            int subId = type == ItemType.Control ? Integer.valueOf(ids.split("\\.")[1]) : -1;

            arrangementList.add(new ArrangableItem(id, subId, type));
        }
    }

    public void changeArrangement(int from, int to)
    {
        // Moves the item at from to position to and shifts the ones between by one: [A,B,C,D] with
        // from 0, to 2 becomes [B,C,A,D]; from 2, to 0 becomes [C,A,B,D].
        if(from <= to)
            Collections.rotate(arrangementList.subList(from, to + 1), -1);
        else
            Collections.rotate(arrangementList.subList(to, from + 1), 1);
    }

    public void addArrangableItem(ArrangableItem item)
    {
        arrangementList.add(item);
    }

    public void removeArrangableItem(ArrangableItem item)
    {
        for(ArrangableItem i : arrangementList)
        {
            // Matches by type and ids text, not by object, and returns right after removing the
            // first match so the loop never continues over the changed list.
            if(i.getType() == item.getType() && i.getIds().equals(item.getIds()))
            {
                arrangementList.remove(i);
                return;
            }
        }
    }

    public JSONArray parseArrangement() throws JSONException
    {
        JSONArray json = new JSONArray();

        for(ArrangableItem i : arrangementList)
            json.put(new JSONObject()
                .put("ids", i.getIds())
                .put("type", i.getType() == null ? null : i.getType().toString())
            );

        return json;
    }

    /**
     * Returns the index of the first match, or -1 when there is none. For Control both id and
     * subId must match, otherwise only id. The stored item's type must match too.
     */
    public int getIndexInArrangement(int id, int subId, ItemType type)
    {
        // indexOf finds this same object, since ArrangableItem does not override equals, so the
        // result is its position.
        for (ArrangableItem i : arrangementList) {
            if (i.getType() != type)
                continue;
            if(type == ItemType.Control)
            {
                if (i.getId() == id && i.getSubId() == subId)
                    return arrangementList.indexOf(i);
            }
            else
            {
                if (i.getId() == id)
                    return arrangementList.indexOf(i);
            }
        }

        return -1;
    }
    public int getItemCount() { return arrangementList.size(); }
    public String getTag() { return tag; }
}
