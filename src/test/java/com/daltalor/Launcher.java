/*
 * Runs the app's launch path under Robolectric and prints what each screen shows. The launcher
 * activity is found through the package manager. Each pass of the loop builds an activity from the
 * current intent, runs the main looper for four seconds, and prints the visible texts and the
 * latest toast. The next started intent then becomes the following screen. The loop ends when a
 * screen starts nothing or after MAX_SCREENS screens.
 */
package com.daltalor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltalor.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): runs the app under Robolectric, its host here, as a device would. The host
 * has made MyApplication; this opens the launcher activity the manifest names, lets time pass,
 * follows each activity that is started and prints each screen with the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Caps the walk, so screens that keep starting one another print at most ten times.
     */
    private static final int MAX_SCREENS = 10;

    @Test
    public void start() throws Exception {
        // Comes first, so the manifest's content providers exist before the first activity is
        // built.
        Host.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match; an empty result list throws here.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        // The query result gives only a name, so the intent needs an explicit component for the
        // class lookup below.
        intent.setClassName(app, launcher.activityInfo.name);
        for (int screen = 0; intent != null && screen < MAX_SCREENS; screen++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Advances the clock, so work posted with delays up to four seconds runs and any
            // activity it starts is recorded.
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            print(activity);
            // Takes the next recorded start, or null, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== Screen: " + activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView(), "   ");
        // This is the latest toast of the whole run, so a toast from an earlier screen prints
        // again until a newer one appears.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   (toast) " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void texts(View view, String indent) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "";
            // An empty field falls back to its hint in brackets, so a hint "Mobile" prints as
            // "[Mobile]".
            if (shown.isEmpty() && text.getHint() != null) {
                shown = "[" + text.getHint() + "]";
            }
            if (!shown.isEmpty()) {
                // Newlines become spaces, so each text takes one output line.
                System.out.println(indent + shown.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The indent is passed on unchanged, so every depth prints at the same level.
                texts(group.getChildAt(i), indent);
            }
        }
    }
}
