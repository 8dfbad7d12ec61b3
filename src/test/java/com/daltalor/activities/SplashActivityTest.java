/*
 * Checks where the splash screen sends the app, depending on the session JSON kept in the shared
 * preferences under the key userdata. Each test stores a session or none, lets the splash run past
 * its delay, and reads the activity it started: the home screen for a session with every field
 * filled in, and the sign-in screen otherwise.
 */
package com.daltalor.activities;

import android.content.Context;
import android.content.Intent;

import com.daltalor.R;
import com.daltalor.fragments.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Returns the Intent the splash started once 3000 ms of main-looper time have passed; a null
     * userdata writes nothing, which is the no-session case.
     */
    private Intent launch(String userdata) {
        Context context = RuntimeEnvironment.getApplication();
        if (userdata != null) {
            // commit writes the session before the activity is built, so the splash finds it when
            // it starts.
            context.getSharedPreferences(context.getString(R.string.app_folder), Context.MODE_PRIVATE)
                    .edit().putString("userdata", userdata).commit();
        }
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Nothing may start by 2900 ms and something must start by 3000 ms, so the splash delay
        // must fall in that 100 ms window.
        ShadowLooper.idleMainLooper(2900, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void withoutSessionOpensLoginScreen() {
        Intent next = launch(null);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Builds the sign-in screen from the Intent the splash sent, and idles its looper before
        // the fields are looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(main.getMainLooper()).idle();
        assertNotNull(main.findViewById(R.id.mobile_no_edt));
        assertNotNull(main.findViewById(R.id.password_edt));
        assertNotNull(main.findViewById(R.id.login_btn));
    }

    @Test
    public void completeSessionOpensHome() {
        Intent next = launch("{\"lamah_id\":\"L1\",\"id\":\"7\",\"area\":\"Tripoli\",\"mobile_no\":\"0911234567\"}");
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void sessionWithANullAreaOpensLoginScreen() {
        // An area of JSON null here, and an empty area below, both lead to the sign-in screen.
        Intent next = launch("{\"lamah_id\":\"L1\",\"id\":\"7\",\"area\":null,\"mobile_no\":\"0911234567\"}");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void sessionWithoutAreaOpensLoginScreen() {
        Intent next = launch("{\"lamah_id\":\"L1\",\"id\":\"7\",\"area\":\"\",\"mobile_no\":\"0911234567\"}");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
