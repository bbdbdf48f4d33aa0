/*
 * Renders one notification action as a list row inside the policy editor and lets the user edit or
 * delete it through dialogs. getView binds the row and wires two controls: a long press opens
 * setDeleteBox and a tap on the edit icon opens setNameBox. An edit writes the new message
 * straight into the action held by NotificationActionWidgetData. Both dialogs then flag the policy
 * as changed on the EditPolicy singleton and ask it to refresh, so that singleton must be live
 * while a dialog is open.
 */
package com.home.entities.UI.OldListView.OldWidgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.Utils.Utils;
import com.home.entities.Policy.policyActions.WidgetData.NotificationActionWidgetData;
import com.home.smarthome.DevicesActivity;
import com.home.smarthome.EditPolicy;
import com.home.smarthome.R;

public class NotificationActionWidget extends Widget{
    /**
     * Points at the holder of whichever row getView bound last, since every call overwrites it.
     */
    protected Utils.LDRecordHolder holder;
    TextView textView;
    private NotificationActionWidgetData notificationActionWidgetData;

    public NotificationActionWidget(NotificationActionWidgetData notificationActionWidgetData,Context context){
        super(context);
        this.notificationActionWidgetData = notificationActionWidgetData;
    }

    /**
     * Uses the holder cached in a recycled convertView's tag when one is given. Otherwise it
     * inflates notification_cell_widget and caches its child views in a new holder. Listeners,
     * text, background and height are reapplied on every call, so a recycled row never keeps
     * another widget's content.
     */
    @Override
    public View getView(final View convertView, ViewGroup parent, boolean little_true)
    {
        View view = convertView;
        if (view == null)
        {
            holder = new Utils.LDRecordHolder();
            LayoutInflater inflater = DevicesActivity.getInstance().getLayoutInflater();
            view = inflater.inflate(R.layout.notification_cell_widget, parent, false);
            holder.rl = (RelativeLayout) view.findViewById(R.id.ld_rlayout);
            holder.txtTitle = (TextView) view.findViewById(R.id.item_text);
            holder.imageItem = (ImageView) view.findViewById(R.id.item_image);
            holder.layout = (LinearLayout) view.findViewById(R.id.generic_layout);
            holder.text_ = (TextView) view.findViewById(R.id.text_);
            holder.imageIntent = (ImageView) view.findViewById(R.id.imageView2);

            holder.first_layout = (LinearLayout) view.findViewById(R.id.first_layout);
            holder.sec_layout = (LinearLayout) view.findViewById(R.id.sec_layout);
            holder.clock = (ImageView) view.findViewById(R.id.imageClock);
            view.setTag(holder);
        }
        else
        {
            holder = (Utils.LDRecordHolder) view.getTag();
        }

        holder.rl.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View view) {
                setDeleteBox();
                // Returning false leaves the long press unconsumed, so the framework may still
                // handle the event further after the dialog opens.
                return false;
            }
        });



        holder.txtTitle.setText("Notification");
        holder.clock.setVisibility(view.GONE);
        holder.imageIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNameBox();
            }
        });
        // Both slots are cleared first because a recycled row still holds the views added when it
        // was last bound.
        holder.first_layout.removeAllViews();
        holder.sec_layout.removeAllViews();

        textView = new TextView(context);
        textView.setText(notificationActionWidgetData.getAction().getMessage());
        holder.first_layout.addView(textView);
        holder.rl.setBackgroundDrawable(notificationActionWidgetData.generateTapLayout());
        final float scale = context.getResources().getDisplayMetrics().density;
        // The height is 150 density-independent pixels converted to pixels, for example 300 pixels
        // at a density of 2.0.
        holder.rl.getLayoutParams().height = (int) (150 * scale);
        holder.imageItem.setImageResource(R.drawable.time);

        return view;
    }

    @Override
    public View updateView(View view){

        return null;
    }


    /**
     * Shows a cancelable confirmation dialog with one button. That button only flags the policy as
     * changed and calls updatePolicyUi(null, false, true). This widget alters no data itself and
     * leaves the refresh to EditPolicy.
     */
    public void setDeleteBox(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete");
        builder.setCancelable(true);
        builder.setPositiveButton("Delete Notification",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        EditPolicy.getInstance().setHasChanges(true);
                        EditPolicy.getInstance().updatePolicyUi(null,false,true);
                    }
                });
        builder.show();
    }

    /**
     * Opens a dialog with an EditText that holds the current message, with the cursor placed after
     * its last character. Confirming stores the typed text, even if empty, as the new message,
     * flags changes and calls updateListData. The negative button only cancels.
     */
    public void setNameBox(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Edit message");
        final EditText input = new EditText(context);
        input.setText(notificationActionWidgetData.getAction().getMessage());
        input.setSelection(input.getText().length());
        builder.setView(input);
        builder.setIcon(android.R.drawable.ic_menu_edit);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                String name= input.getText().toString();
                notificationActionWidgetData.getAction().setMessage(name);
                EditPolicy.getInstance().setHasChanges(true);
                EditPolicy.getInstance().updateListData();
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
            }
        });
        builder.show();
    }








}
