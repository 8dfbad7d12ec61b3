/*
 * Robolectric tests of the home screen, drawer and footer navigation, profile sub-screens, logout,
 * language and password changes, the subscription view, notification settings and push handling,
 * each driven through the UI and checked on screen, in saved preferences or on the stub server.
 * The stub server is restarted once for the whole class while Host restarts before each test, so
 * server changes such as a new password or a created notification last for the rest of the class.
 * The subscription test swaps in a different server and restores the default one in finally.
 * profile and profileWithUserField both end on ProfileActivity; the second first edits one field
 * of the saved session JSON.
 */
package com.daltalor.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.Switch;
import android.widget.TextView;

import com.daltalor.R;
import com.daltalor.fragments.MainActivity;
import com.daltalor.notification.FireMsgService;
import com.daltalor.testing.App;
import com.daltalor.testing.Host;
import com.daltalor.testing.StubServerProcess;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static com.daltalor.testing.App.drawer;
import static com.daltalor.testing.App.follow;
import static com.daltalor.testing.App.home;
import static com.daltalor.testing.App.logIn;
import static com.daltalor.testing.App.next;
import static com.daltalor.testing.StubServerProcess.waitFor;
import static com.daltalor.testing.Ui.click;
import static com.daltalor.testing.Ui.shown;
import static com.daltalor.testing.Ui.text;
import static com.daltalor.testing.Ui.type;
import static com.daltalor.testing.Ui.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's shell and account screens, signed in as seeded stores, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, so server state carries from one test to the next.
        StubServerProcess.restart();
    }

    @Before
    public void setUpHost() throws Exception {
        Host.start();
    }

    private static ProfileActivity profile(String mobile) {
        HomeActivity home = home(mobile);
        // Reaches the profile through the footer's profile item, not the drawer.
        click(home, R.id.profileLayout);
        return follow(home, ProfileActivity.class);
    }

    @Test
    public void homeShowsBalanceEarningsAndAnnouncements() {
        HomeActivity home = home("0910000001");
        // Balance and earnings load asynchronously, hence the waits before any plain asserts.
        waitFor(() -> text(home, R.id.wallet_amount).equals("LYD 1250"));
        waitFor(() -> text(home, R.id.homeTextSubscribeAmt).equals("Received this month: LYD 200"));
        assertEquals("Hello Omar Salem", text(home, R.id.username));
        ViewPager announcements = home.findViewById(R.id.viewpager2);
        waitFor(() -> announcements.getAdapter() != null);
        assertEquals(3, announcements.getAdapter().getCount());
        assertFalse(shown(home, R.id.homeTextNoAnnouncement));
        assertTrue(shown(home, R.id.llSubcriptionBg));
    }

    @Test
    public void drawerAndFooterReachTheirScreensAndRefuseUnverifiedStores() {
        HomeActivity home = home("0910000001");
        // Index 0 is null so each array index equals its drawer position and the loop starts at 1;
        // position 7, logout, is left out because it opens a dialog.
        Class<?>[] entries = {null, RechargeCenter.class, PendingPayment.class, OffersActivity.class, ProfileActivity.class,
                SupportTicket.class, ReferToFriendActivity.class};
        for (int position = 1; position < entries.length; position++) {
            drawer(home, position);
            // next(home) gives the intent the drawer click started; only the target class name is
            // compared.
            assertEquals(entries[position].getName(), next(home).getComponent().getClassName());
        }
        int[] footer = {R.id.searchLayout, R.id.notificationLayout, R.id.scanLayout, R.id.profileLayout};
        Class<?>[] screens = {WalletActivity.class, NotificationActivity.class, MyQRCode.class, ProfileActivity.class};
        for (int i = 0; i < footer.length; i++) {
            click(home, footer[i]);
            assertEquals(screens[i].getName(), next(home).getComponent().getClassName());
        }

        // This seeded store is unverified: the wallet footer only shows not_verified, and pending
        // payments starts nothing aimed at an app screen, so every intent drained below must have
        // no component.
        HomeActivity unverified = home("0910000004");
        click(unverified, R.id.searchLayout);
        waitForToast(unverified.getString(R.string.not_verified));
        drawer(unverified, 2);
        shadowOf(unverified.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(unverified).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    /** Logs in, changes one field of the session kept, then opens the profile. */
    private static ProfileActivity profileWithUserField(String mobile, String key, JsonElement value) {
        // logIn saves the session in the app_folder preferences; one key of its userdata JSON is
        // then replaced.
        logIn(mobile, "store123");
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences session = app.getSharedPreferences(app.getString(R.string.app_folder), Context.MODE_PRIVATE);
        JsonObject user = JsonParser.parseString(session.getString("userdata", "")).getAsJsonObject();
        user.add(key, value);
        // commit writes at once, so the profile opened next reads the changed session.
        session.edit().putString("userdata", user.toString()).commit();
        return App.open(ProfileActivity.class);
    }

    @Test
    public void aSessionWithoutAPictureStillReachesTheWallet() {
        ProfileActivity profile = profileWithUserField("0910000001", "pic_path", JsonNull.INSTANCE);
        click(profile, R.id.searchLayout);
        assertEquals(WalletActivity.class.getName(), next(profile).getComponent().getClassName());
    }

    @Test
    public void leavingHomeStopsItsAnnouncementTimer() {
        // Threads that exist before the screen starts are later removed, so only threads the
        // screen created are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, logIn("0910000001", "store123")).setup();
        ViewPager announcements = home.get().findViewById(R.id.viewpager2);
        waitFor(() -> announcements.getAdapter() != null);
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        timers.removeAll(before);
        // java.util.Timer names its thread "Timer-" plus a number; exactly one such new thread is
        // expected.
        timers.removeIf(thread -> !thread.getName().startsWith("Timer-"));
        assertEquals(1, timers.size());
        // Driving the lifecycle down to destroy should end the timer, so its thread must stop.
        home.pause().stop().destroy();
        waitFor(() -> timers.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void logoutEndsAtTheLoginScreenWithTheSessionGone() {
        HomeActivity home = home("0910000001");
        // Drawer position 7 asks for logout confirmation; the positive button confirms it.
        drawer(home, 7);
        shadowOf(home.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SplashActivity splash = follow(home, SplashActivity.class);
        // After logout the session key is empty or absent; both read as "".
        assertEquals("", splash.getSharedPreferences(splash.getString(R.string.app_folder), Context.MODE_PRIVATE).getString("userdata", ""));
        // The splash waits 3 seconds before it moves on, and with no session it moves to login.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(shown(follow(splash, MainActivity.class), R.id.login_btn));
    }

    @Test
    public void aNotificationCreatedOnTheServerUpdatesTheBadge() throws Exception {
        HomeActivity home = home("0910000001");
        TextView badge = home.findViewById(R.id.textBadgeCart);
        waitFor(badge::isShown);
        // The current unread count is read first; the payment request the server records for this
        // mobile should raise it by one, for example from 4 to "5", with no user action.
        int unread = Integer.parseInt(badge.getText().toString());
        StubServerProcess.post("request_payment_mobile_no", "store_id", "3", "amount", "20", "to_user_mobile_no", "0910000001");
        waitFor(() -> badge.getText().toString().equals(String.valueOf(unread + 1)));
    }

    @Test
    public void profileRowsOpenTheirScreens() {
        ProfileActivity profile = profile("0910000001");
        // Parallel arrays: row i must open screens[i].
        int[] rows = {R.id.rlMyInformation, R.id.rlNotificationSetting, R.id.rlResetPassword, R.id.rlSocialAccount, R.id.rlMySubscription, R.id.rlChangeLanguage};
        Class<?>[] screens = {UpdateProfileActivity.class, NotificationSettings.class, ResetPassword.class, LinkedSocialAccount.class, MySubscription.class, ChangeLanguage.class};
        for (int i = 0; i < rows.length; i++) {
            click(profile, rows[i]);
            assertEquals(screens[i].getName(), next(profile).getComponent().getClassName());
        }
        LinkedSocialAccount social = App.open(LinkedSocialAccount.class);
        click(social, R.id.fbUserRemove);
        assertTrue(shown(social, R.id.linearAddPassword));
        click(social, R.id.socialCancel);
        assertFalse(shown(social, R.id.linearAddPassword));
    }

    @Test
    public void resetPasswordRefusesAWrongOldPasswordAndChangesWithTheRightOne() {
        // Only this test uses this store, because the new password stays on the server for the
        // rest of the class.
        ProfileActivity profile = profile("0910000003");
        click(profile, R.id.rlResetPassword);
        ResetPassword reset = follow(profile, ResetPassword.class);
        type(reset, R.id.password_edt, "wrong123");
        type(reset, R.id.new_password_edt, "newpass1");
        type(reset, R.id.conf_password_edt, "newpass1");
        shadowOf(reset).clickMenuItem(R.id.menuCorrect);
        waitForToast("The current password is not correct.");
        type(reset, R.id.password_edt, "store123");
        shadowOf(reset).clickMenuItem(R.id.menuCorrect);
        waitForToast("Your password is changed.");
        // On success the screen finishes, and logging in with the new password reaches Home.
        assertTrue(reset.isFinishing());
        assertEquals(HomeActivity.class.getName(), logIn("0910000003", "newpass1").getComponent().getClassName());
    }

    @Test
    public void changingTheLanguageShowsArabicTexts() {
        ProfileActivity profile = profile("0910000004");
        click(profile, R.id.rlChangeLanguage);
        ChangeLanguage language = follow(profile, ChangeLanguage.class);
        click(language, R.id.rlArabic);
        ProfileActivity arabic = follow(language, ProfileActivity.class);
        assertEquals("حسابي", ((TextView) arabic.findViewById(R.id.baseTextName)).getText().toString());
    }

    @Test
    public void aRefusedLanguageChangeKeepsTheOldLanguageAndCanBeTriedAgain() {
        // The session's id is changed to "999", which the server refuses for the language change;
        // the screen keeps English marked, and a second tap still moves the mark, so the screen is
        // not left locked.
        ProfileActivity profile = profileWithUserField("0910000004", "id", new JsonPrimitive("999"));
        click(profile, R.id.rlChangeLanguage);
        ChangeLanguage language = follow(profile, ChangeLanguage.class);
        click(language, R.id.rlArabic);
        waitForToast("The language can't be changed.");
        assertTrue(shown(language, R.id.ivEnglish));
        assertFalse(shown(language, R.id.ivArabic));
        click(language, R.id.rlArabic);
        assertTrue(shown(language, R.id.ivArabic));
    }

    @Test
    public void mySubscriptionShowsNoPlanThenThePlanBought() throws Exception {
        ProfileActivity profile = profile("0910000001");
        click(profile, R.id.rlMySubscription);
        MySubscription none = follow(profile, MySubscription.class);
        waitFor(() -> text(none, R.id.subsTextMsg).equals("You have no active subscription plan."));
        assertFalse(shown(none, R.id.linearSubscriptionPlan));
        try {
            // The restart runs a different server main class that reports an active plan; finally
            // puts back the default server so later tests in the class see the seeded data.
            StubServerProcess.restart("server.ActivePlanServer");
            MySubscription active = App.open(MySubscription.class);
            waitFor(() -> text(active, R.id.subsTextType).equals("Monthly"));
            assertEquals(active.getString(R.string.active_wallet), text(active, R.id.subsTextMsg));
            assertEquals("LYD 25", text(active, R.id.subsTextPrice));
        } finally {
            StubServerProcess.restart();
        }
    }

    @Test
    public void notificationSettingsSwitchIsKept() {
        ProfileActivity profile = profile("0910000001");
        click(profile, R.id.rlNotificationSetting);
        NotificationSettings settings = follow(profile, NotificationSettings.class);
        click(settings, R.id.rlPushNotification);
        // The same intent opens ManageNotifications twice; the second instance reads the saved
        // switch, so an unchecked switch proves the choice was kept.
        Intent push = next(settings);
        Switch enabled = App.open(ManageNotifications.class, push).findViewById(R.id.switchNotification);
        assertTrue(enabled.isChecked());
        enabled.performClick();
        assertFalse(((Switch) App.open(ManageNotifications.class, push).findViewById(R.id.switchNotification)).isChecked());
    }

    @Test
    public void aPushMessageGivesASystemNotificationUnlessPushIsOff() {
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, FireMsgService.class).putExtra("title", "Payment received").putExtra("body", "You received LYD 5.");
        // startCommand passes the title and body extras; start ids 1 and 2 stand for two separate
        // deliveries.
        Robolectric.buildService(FireMsgService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("You received LYD 5.", shadowOf(shown).getContentText());

        // With push_notifications false the second delivery must post nothing, leaving the count
        // at 1.
        app.getSharedPreferences(app.getString(R.string.app_folder), Context.MODE_PRIVATE).edit().putBoolean("push_notifications", false).commit();
        Robolectric.buildService(FireMsgService.class, push).create().startCommand(0, 2);
        assertEquals(1, shadowOf(manager).size());
    }
}
