package com.daltalor.testing;

import android.app.Activity;
import android.content.Intent;

import com.daltalor.R;
import com.daltalor.fragments.MainActivity;

import org.robolectric.Robolectric;

import static com.daltalor.testing.StubServerProcess.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * Moving through the app's screens as the host does: each screen an activity starts is built from
 * the Intent it started.
 */
public final class App {
    private App() {
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    /** The next of the app's screens this activity starts, once it has. */
    public static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** Opens the screen that the activity started, checking it is the expected one. */
    public static <T extends Activity> T follow(Activity activity, Class<T> screen) {
        Intent intent = next(activity);
        if (!intent.getComponent().getClassName().equals(screen.getName())) {
            throw new AssertionError("Expected " + screen.getName() + " but " + intent.getComponent().getClassName() + " was started");
        }
        return open(screen, intent);
    }

    /** Logs in on the sign-in screen; the store's session is then kept, as after a real log in. */
    public static Intent logIn(String mobile, String password) {
        MainActivity main = open(MainActivity.class);
        Ui.type(main, R.id.mobile_no_edt, mobile);
        Ui.type(main, R.id.password_edt, password);
        Ui.click(main, R.id.login_btn);
        return next(main);
    }
}
