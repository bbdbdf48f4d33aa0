/*
 * Identifies one favorite by id, sub-id and ItemType, with getIds giving "id.subId" for Control
 * (e.g. "4.2") and only the id otherwise.
 */
package com.home.entities.UUIC.Favorites;

import com.home.entities.UUIC.ItemType;

public class FavoriteData
{
    private Integer id;
    private Integer subId;
    private ItemType type;

    public FavoriteData(Integer id, Integer subId, ItemType type)
    {
        this.id = id;
        this.subId = subId;
        this.type = type;
    }

    public String getIds()
    {
        if(type == ItemType.Control)
            return id + "." + subId;
        else
            return id + "";
    }

    /**
     * Unboxes the Integer field, so a null id passed to the constructor throws
     * NullPointerException here.
     */
    public int getId()
    {
        return id;
    }

    public int getSubId()
    {
        return subId;
    }

    public ItemType getType()
    {
        return type;
    }
}
