/*
 * Wraps a single on/off switch view: SwitchCompat below LOLLIPOP and the platform Switch from
 * LOLLIPOP on. Every method checks the running SDK level again and forwards the call to the field
 * for that level; it never looks at which field is actually set. A caller builds one wrapper, adds
 * the view returned by getRealSwitch to a layout, and then drives it through these forwarding
 * methods.
 */
package com.home.entities.UI.Utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

public class MindoLifeSwitch {


    /**
     * Only one of these two fields is set in any instance. The other stays null.
     */
    SwitchCompat oldSwitch;
    Switch newSwitch;

    /**
     * Creates the view type that matches the device's API level, so every later call finds a
     * non-null field.
     */
    public MindoLifeSwitch(Context context) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            oldSwitch = new SwitchCompat(context);
        }
        else
        {
            newSwitch = new Switch(context);
        }
    }

    /**
     * Fits only devices below LOLLIPOP. On later levels every call reads newSwitch, which stays
     * null when this constructor is used.
     */
    public MindoLifeSwitch(SwitchCompat oldSwitch) {
        this.oldSwitch = oldSwitch;
    }

    /**
     * Fits only devices at LOLLIPOP or later. On earlier levels every call reads oldSwitch, which
     * stays null when this constructor is used.
     */
    public MindoLifeSwitch(Switch newSwitch) {
        this.newSwitch = newSwitch;
    }

    /**
     * The live view to add to a layout. It is returned as CompoundButton, the shared parent class
     * of both switch types.
     */
    public CompoundButton getRealSwitch() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            return oldSwitch;
        }
        else
        {
           return newSwitch;
        }
    }

    /**
     * Label shown in the on state. The switch must be set to show text for it to appear.
     */
    public void setTextOn(CharSequence charSequence) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            oldSwitch.setTextOn(charSequence);
        }
        else
        {
            newSwitch.setTextOn(charSequence);
        }
    }

    public void setTextOff(CharSequence charSequence) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            oldSwitch.setTextOff(charSequence);
        }
        else
        {
            newSwitch.setTextOff(charSequence);
        }
    }

    /**
     * Returns the view's own track drawable, not a copy made by this wrapper.
     */
    public Drawable getTrackDrawable() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
           return oldSwitch.getTrackDrawable();
        }
        else
        {
            return newSwitch.getTrackDrawable();
        }
    }

    public void setTrackDrawable(Drawable drawable) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
             oldSwitch.setTrackDrawable(drawable);
        }
        else
        {
            newSwitch.setTrackDrawable(drawable);
        }
    }


    public void setThumbDrawable(Drawable drawable) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            oldSwitch.setThumbDrawable(drawable);
        }
        else
        {
            newSwitch.setThumbDrawable(drawable);
        }
    }

    /**
     * Declared final, so subclasses cannot override it.
     */
    public final void setText(CharSequence charSequence) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            oldSwitch.setText(charSequence);
        }
        else
        {
            newSwitch.setText(charSequence);
        }
    }

    /**
     * The checked-change listener fires only if the state actually changes.
     */
    public void setChecked(boolean bool) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
             oldSwitch.setChecked(bool);
        }
        else
        {
            newSwitch.setChecked(bool);
        }
    }

    public void setEnabled(boolean bool) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
             oldSwitch.setEnabled(bool);
        }
        else
        {
            newSwitch.setEnabled(bool);
        }
    }

    /**
     * Acts like a tap: it toggles the checked state, which fires the checked-change listener, and
     * then runs the click listener.
     */
    public void performClick() {

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            oldSwitch.performClick();
        }
        else
        {
            newSwitch.performClick();
        }
    }

    /**
     * Sets the platform drag-and-drop listener on the switch view.
     */
    public void setOnDragListener(View.OnDragListener onDragListener) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
             oldSwitch.setOnDragListener(onDragListener);
        }
        else
        {
            newSwitch.setOnDragListener(onDragListener);
        }
    }

    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            oldSwitch.setOnTouchListener(onTouchListener);
        }
        else
        {
            newSwitch.setOnTouchListener(onTouchListener);
        }
    }

    /**
     * Fires on every change of the checked state, including changes made through setChecked and
     * performClick.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
             oldSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        }
        else
        {
            newSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        }
    }

    /**
     * params must suit the type of the parent layout the view is added to.
     */
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
             oldSwitch.setLayoutParams(params);
        }
        else
        {
            newSwitch.setLayoutParams(params);
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            oldSwitch.setOnClickListener(onClickListener);
        }
        else
        {
            newSwitch.setOnClickListener(onClickListener);
        }
    }

    /**
     * Reads the state from the view, so it reflects taps as well as setChecked calls.
     */
    public boolean isChecked() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
           return oldSwitch.isChecked();
        }
        else
        {
          return newSwitch.isChecked();
        }
    }
}
