package com.lanritro.webservices;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner centred over the activity's content while requests are running. It stays up until
 * every show has been matched by a hide.
 */
public class ProgressBarHandler {
    private final Activity activity;
    private final ProgressBar progressBar;
    private int running;

    public ProgressBarHandler(Context context) {
        activity = (Activity) context;
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminate(true);
    }

    /** The spinner goes over the content when first shown, since a later setContentView clears it. */
    public void show() {
        running++;
        if (progressBar.getParent() == null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(progressBar,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        progressBar.bringToFront();
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        running = Math.max(0, running - 1);
        if (running == 0) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
