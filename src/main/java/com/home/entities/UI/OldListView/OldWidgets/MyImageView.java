/*
 * An `ImageView` that passes each click on to every listener registered through
 * `addOnClickListener`, in the order they were added. `isClicked` is a flag that only `Click` and
 * `unClick` change; clicks themselves never change it.
 */
package com.home.entities.UI.OldListView.OldWidgets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class MyImageView extends ImageView {

    List<View.OnClickListener> listeners = new ArrayList<>();
    boolean isClicked = false;

    public MyImageView(Context context) {
        super(context);
        // Calling `setOnClickListener` from outside would replace this listener and stop the
        // fan-out.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for(OnClickListener listener : listeners){
                    listener.onClick(v);
                }
            }
        });
    }

    public boolean isClicked(){
        return isClicked;
    }

    public void unClick(){
        isClicked = false;
    }

    public void Click(){
        isClicked = true;
    }

    public void addOnClickListener(View.OnClickListener listener){
        listeners.add(listener);
    }
}
