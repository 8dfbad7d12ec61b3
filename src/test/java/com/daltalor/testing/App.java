package com.daltalor.testing;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.daltalor.R;
import com.daltalor.activities.HomeActivity;
import com.daltalor.fragments.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.daltalor.testing.StubServerProcess.waitFor;
import static org.junit.Assert.assertEquals;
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

    /** Fills in and sends the registration form on the sign-in screen. */
    public static void fillRegistration(Activity main, String mobile) {
        Ui.type(main, R.id.first_name_edt, "Rami");
        Ui.type(main, R.id.last_name_edt, "Nasser");
        Ui.click(main, R.id.dob_edt);
        shadowOf(main.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1994, 2, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals("1994-03-09", Ui.text(main, R.id.dob_edt));
        Ui.type(main, R.id.mobile_no_edt, mobile);
        Ui.type(main, R.id.password_edt, "rami1234");
        Ui.type(main, R.id.conf_password_edt, "rami1234");
        Ui.click(main, R.id.register_btn);
    }

    /** Logs in as a seeded store (password store123) and opens the home screen it leads to. */
    public static HomeActivity home(String mobile) {
        return open(HomeActivity.class, logIn(mobile, "store123"));
    }

    /** Taps the drawer entry at this position. */
    public static void drawer(Activity screen, int position) {
        ListView menu = screen.findViewById(R.id.menuListView);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
    }

    /** Taps the drawer entry and opens the screen it starts. */
    public static <T extends Activity> T fromDrawer(Activity screen, int position, Class<T> target) {
        drawer(screen, position);
        return follow(screen, target);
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
