/*
 * Displays a time condition of a policy as a row showing its hour, minute and weekdays, and offers
 * ways to edit and delete it. getView binds the row. The edit icon hands the condition to the
 * EditTimer screen through the TimeConditionHolder singleton, and a long press offers to clear the
 * condition. timeText assembles the displayed line from the condition's fields and from labels
 * taken from StringHolder.
 */
package com.home.entities.UI.OldListView.OldWidgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.home.Utils.Utils;
import com.home.entities.Policy.policyConditions.WidgetData.TimeConditionWidgetData;
import com.home.entities.UI.Utils.StringHolder;
import com.home.entities.holders.TimeConditionHolder;
import com.home.smarthome.DevicesActivity;
import com.home.smarthome.EditPolicy;
import com.home.smarthome.EditTimer;
import com.home.smarthome.R;

public class TimeConditionWidget extends Widget{

    protected TimeConditionWidgetData widgetData;
    /**
     * Refers to the holder of the row bound by the most recent getView call.
     */
    protected Utils.LDRecordHolder holder;

    public TimeConditionWidget(TimeConditionWidgetData widgetData,Context context) {
        super(context);
        this.widgetData=widgetData;
    }

    /**
     * Uses the holder cached in a recycled view's tag, or inflates condition_cell and caches its
     * child views. Listeners, text, background, icon and the 150 dp height are reapplied each
     * time, so a recycled row shows this condition.
     */
    @Override
    public View getView(View convertView, ViewGroup parent, boolean little_true)
    {
        View view = convertView;
        if (view == null)
        {
            LayoutInflater inflater = DevicesActivity.getInstance().getLayoutInflater();
            view = inflater.inflate(R.layout.condition_cell, parent, false);
            holder = new Utils.LDRecordHolder();

            holder.rl = (RelativeLayout) view.findViewById(R.id.ld_rlayout);
            holder.txtTitle = (TextView) view.findViewById(R.id.item_text);
            holder.imageItem = (ImageView) view.findViewById(R.id.item_image);
            holder.layout = (LinearLayout) view.findViewById(R.id.generic_layout);
            holder.text_ = (TextView) view.findViewById(R.id.text_);
            holder.first_layout = (LinearLayout) view.findViewById(R.id.first_layout);
            holder.sec_layout = (LinearLayout) view.findViewById(R.id.sec_layout);
            holder.imageIntent=(ImageView)view.findViewById(R.id.imageView2);
            holder.clock= (ImageView) view.findViewById(R.id.imageClock);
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
                return false;
            }
        });


        holder.clock.setVisibility(view.GONE);

        holder.imageIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The condition is stored before the activity starts and the intent carries no
                // extras, so the shared holder is the only channel that passes the condition to
                // EditTimer.
                TimeConditionHolder.getInstance().save(widgetData.getCondition());
                Intent intent = new Intent(EditPolicy.getInstance(), EditTimer.class);
                EditPolicy.getInstance().startActivity(intent);
            }
        });
        holder.first_layout.removeAllViews();
        holder.sec_layout.removeAllViews();

            // Any exception while building the text is logged as a warning. The row is then left
            // without its time line rather than failing the whole bind.
            try {
                TextView textView = new TextView(context);
                textView.setTextSize(20);
                textView.setText(timeText());
                textView.setTextColor(Color.WHITE);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.first_layout.addView(textView);
            } catch (Exception e) {
                Log.w("TimeConditionWidget", e);
            }


        holder.rl.setBackgroundResource(widgetData.getLayoutID());

        final float scale = context.getResources().getDisplayMetrics().density;
        holder.rl.getLayoutParams().height = (int) (150 * scale);
        holder.txtTitle.setText(widgetData.getSecondaryName());
        holder.imageItem.setImageResource(widgetData.getIconResId());


        return view;
    }

    @Override
    public View updateView(View view){
        // Both branches return the given view unchanged, and nothing is refreshed here.
        if (holder==null){
            return view;
        }

        return view;
    }


   /**
    * Builds the row text from the hour, minute and weekdays, adding each part only when it is
    * present. Hour and minute are parsed as integers and padded to two digits, and a value that
    * does not parse is skipped silently. Example: hour "7", minute "5" and a non-empty weekday
    * list give "<hour> 07, <minute> 05 <following> <days>", where the bracketed parts are
    * StringHolder labels and the weekday text.
    */
   public String timeText(){
       String text="";
       if(widgetData.getCondition().getHour()!=null){
           // A comma separator goes in only when something has already been written.
           if(text!=""){text=text+", ";}
           try {
               int hour = Integer.valueOf(widgetData.getCondition().getHour());
               text =text+ StringHolder.getInstance().getString("hour") + " " + String.format("%02d", hour);
           }catch (Exception e){}
       }
       if (widgetData.getCondition().getMinute()!=null){
           if(text!=""){text=text+", ";}
           try {
               int minute = Integer.valueOf(widgetData.getCondition().getMinute());
               text = text + StringHolder.getInstance().getString("minute") + " " + String.format("%02d", minute) + " ";
           } catch (Exception e) {  }
       }
       // Weekdays are added only for a non-null, non-empty list, using the text supplied by
       // getDaysOfWeekText.
       if(widgetData.getCondition().getDaysOfWeek() != null && !widgetData.getCondition().getDaysOfWeek().isEmpty()){
           if(text!=""){text=""+text;}
               text=text+ StringHolder.getInstance().getString("following") + " ";
           String days=""+ widgetData.getDaysOfWeekText()+"";
           text=text+days;
       }
       return text;
   }



    /**
     * On confirmation, calls clearTimeCondition on the condition, flags unsaved changes and asks
     * EditPolicy to redraw through updatePolicyUi(null, true). Dismissing the dialog changes
     * nothing.
     */
    public void setDeleteBox(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete");
        builder.setCancelable(true);
        builder.setPositiveButton("Delete Timer",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        widgetData.getCondition().clearTimeCondition();
                        EditPolicy.getInstance().setHasChanges(true);
                        EditPolicy.getInstance().updatePolicyUi(null,true);

                    }
                });
        builder.show();
    }

}
