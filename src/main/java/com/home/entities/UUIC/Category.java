/*
 * Holds a category string and a shared flag. Either value may be null until it is set, and isNull
 * reports when one is missing.
 */
package com.home.entities.UUIC;

public class Category {
    private String data;
    /**
     * Boxed so that the no-argument constructor can leave it unset.
     */
    private Boolean isShared;

    public Category() {
        this.data = null;
        this.isShared = null;
    }

    /**
     * Copies both fields, including a null shared flag.
     */
    public Category(Category category) {
        this.data = category.data;
        this.isShared = category.isShared;
    }

    public Category(String data, boolean isShared) {
        this.data = data;
        this.isShared = isShared;
    }

    public String getData() {
        return data;
    }

    /**
     * Unboxing a null flag throws a NullPointerException, so check isNull first on objects built
     * empty.
     */
    public boolean isShared() {
        return isShared;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setIsShared(boolean isShared) {
        this.isShared = isShared;
    }

    public boolean isNull() {
        return isShared == null || data == null;
    }
}
