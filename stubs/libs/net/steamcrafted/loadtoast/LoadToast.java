// Stand-in for LoadToast (net.steamcrafted.loadtoast, fork API): own code, a small text toast over the activity; only the members the app calls.
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A TextView tagged "LoadToast" on the activity's decor view. It reads "Loading" after show(), then
 * "Success" or "Error", and hides itself a moment later. Calls may come from any thread.
 */
public class LoadToast {
    private static final String TAG = "LoadToast";
    private static final long HIDE_DELAY = 1500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final TextView view;
    private int progressColor = Color.DKGRAY;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            view.setVisibility(View.GONE);
        }
    };

    public LoadToast(Context context, int layoutDirection) {
        this.context = context;
        view = new TextView(context);
        view.setTag(TAG);
        view.setLayoutDirection(layoutDirection);
        view.setTextColor(Color.WHITE);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(2 * pad, pad, 2 * pad, pad);
        view.setVisibility(View.GONE);
    }

    public void setProgressColor(int color) {
        progressColor = color;
    }

    public void show() {
        update("Loading", progressColor, false);
    }

    public void success() {
        update("Success", Color.rgb(46, 125, 50), true);
    }

    public void error() {
        update("Error", Color.rgb(198, 40, 40), true);
    }

    public void hideToast() {
        handler.removeCallbacks(hide);
        handler.post(hide);
    }

    private void update(final String text, final int color, final boolean hideLater) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(hide);
                attach();
                view.setText(text);
                view.setBackgroundColor(color);
                view.setVisibility(View.VISIBLE);
                if (hideLater)
                    handler.postDelayed(hide, HIDE_DELAY);
            }
        });
    }

    /** One toast per activity: a newer LoadToast replaces the view of an older one. */
    private void attach() {
        if (view.getParent() != null || !(context instanceof Activity))
            return;
        ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        View old = decor.findViewWithTag(TAG);
        if (old != null && old.getParent() == decor)
            decor.removeView(old);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.topMargin = (int) (80 * context.getResources().getDisplayMetrics().density);
        decor.addView(view, params);
    }
}
