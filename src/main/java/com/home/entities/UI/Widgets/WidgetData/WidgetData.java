/*
 * Base class for tile data, holding a name, icon, background color and favorite flag. Each
 * subclass asks getTypeID once for its static typeID, and the shared counter hands out 0, 1, 2 and
 * so on in the order those classes initialize. getFullID puts an entity id above the current
 * type-ID digit count and adds the type ID. A read-write lock covers both the counter and the
 * digit count.
 */
package com.home.entities.UI.Widgets.WidgetData;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class WidgetData{

    /**
     * Shared by every subclass, so type IDs are unique across all WidgetData types and not per
     * class.
     */
    private static long NEXT_TYPE_ID = 0;
    private static int TYPE_ID_DIGITS = 0;
    private static ReentrantReadWriteLock typeIDLock = new ReentrantReadWriteLock();

    protected int iconResId;
    protected int bgColorResId;
    protected String name;
    protected boolean isFavorite = false;

    public static final int EMPTY_RES_ID = 0;


    protected static long getTypeID() {

        long ret = 0;
        // The write lock keeps the increment and the digit update together, so a reader never sees
        // a digit count that belongs to a different ID.
        typeIDLock.writeLock().lock();
        try {
            ret = NEXT_TYPE_ID++;
            // The digit count is the number of decimal digits of the newest type ID; for example, 12 gives 2. Each
            // getFullID() reads it at call time.
            TYPE_ID_DIGITS = Long.toString(ret).length();
            return ret;
        }
        finally {
            typeIDLock.writeLock().unlock();
        }

    }

    protected static int getTypeIDDigits() {
        typeIDLock.readLock().lock();
        try {
            return TYPE_ID_DIGITS;
        }
        finally {
            typeIDLock.readLock().unlock();
        }
    }

    public WidgetData() {
    }


    public WidgetData(String newName, int iconResId, int bgColorResId) {
        // Copies the given name, so a null name throws NullPointerException here.
        this.name = new String(newName);
        this.iconResId = iconResId;
        this.bgColorResId = bgColorResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getBgColorResId() {
        return bgColorResId;
    }

    public String getName() {
        return name;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setBgColorResId(int bgColorResId) {
        this.bgColorResId = bgColorResId;
    }

    /**
     * Subclasses without an entity return -1, and AddSubSwitchWidgetData drops the id from its
     * full ID.
     */
    public int getId() {
        return -1;
    }

    public int getSubId() {
        return 1;
    }

    public void setIsFavorite(boolean isFavorite) { this.isFavorite=isFavorite; }

    public void setName(String name) {
        this.name = name;
    }

    public abstract long getFullID();
}
