/*
 * Robolectric tests that drive MainActivity through its widgets as a user would: login,
 * registration with a one-time code, resending, password reset, an invite link and the form's own
 * checks. They assert which app screen starts next and which field errors, toasts or server log
 * lines appear. idle() runs work already queued on the main looper, while waitFor() is used
 * wherever the outcome depends on a server reply. The server restarts only once per class, so its
 * data lasts across tests, and the password change and each sent registration use a number no
 * other test touches.
 */
package com.lanritro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.daltalor.activities.HomeActivity;
import com.daltalor.fragments.CreateProfileActivity;
import com.daltalor.fragments.MainActivity;
import com.daltalor.fragments.SubscriptionActivity;
import com.daltalor.testing.App;
import com.daltalor.testing.Host;
import com.daltalor.testing.StubServerProcess;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static com.daltalor.testing.StubServerProcess.lastOtp;
import static com.daltalor.testing.StubServerProcess.waitFor;
import static com.daltalor.testing.Ui.click;
import static com.daltalor.testing.Ui.error;
import static com.daltalor.testing.Ui.shown;
import static com.daltalor.testing.Ui.type;
import static com.daltalor.testing.Ui.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in jobs, on the screen the launcher leads to, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The activity under test. open() replaces it, and logIn() calls open(), so every helper acts
     * on the newest screen.
     */
    private MainActivity main;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the whole class, so codes, registrations and the changed password carry
        // over from test to test.
        StubServerProcess.restart();
    }

    @Before
    public void setUpHost() throws Exception {
        Host.start();
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume, and idle() then runs
        // whatever it posted while starting.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
    }

    private void idle() {
        // Runs only tasks queued on the main looper now; work posted after a network reply must be
        // awaited with waitFor().
        shadowOf(main.getMainLooper()).idle();
    }

    /** The app's next screen (other apps' screens, such as the photo picker, are passed over). */
    private String nextScreen() {
        // The one-element array lets the lambda keep what it pulled. getNextStartedActivity()
        // removes each intent it returns, so an intent with no component, such as an implicit
        // picker request, is dropped and the next poll looks further.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0].getComponent().getClassName();
    }

    private void logIn(String mobile, String password) {
        // A new MainActivity each time, so a second logIn in one test starts from an empty form;
        // callers await the outcome themselves.
        open(new Intent());
        type(main, R.id.mobile_no_edt, mobile);
        type(main, R.id.password_edt, password);
        click(main, R.id.login_btn);
    }

    /** Opens the registration form, fills it in and sends it. */
    private void sendRegistration(String mobile) {
        click(main, R.id.signup_txt);
        idle();
        fillRegistration(mobile);
    }

    private void fillRegistration(String mobile) {
        App.fillRegistration(main, mobile);
    }

    private void register(String mobile) {
        sendRegistration(mobile);
        // Returns once the code field is shown, so callers can submit a code straight away.
        waitFor(() -> shown(main, R.id.otp_edt));
    }

    private void submitOtp(String code) {
        type(main, R.id.otp_edt, code);
        click(main, R.id.submit_btn);
    }

    @Test
    public void loginRoutesByStoreProfile() {
        logIn("0910000001", "store123");
        // Same password, two seeded stores: the first ends on HomeActivity, the second on the
        // profile form.
        assertEquals(HomeActivity.class.getName(), nextScreen());
        logIn("0910000002", "store123");
        assertEquals(CreateProfileActivity.class.getName(), nextScreen());
    }

    @Test
    public void aSignedInStoreWithoutAnArabicNameIsStillRegisteredWithThePayServer() {
        open(new Intent());
        // commit() stores the record synchronously, before callToLamahApp(false) runs; both Arabic
        // names in it are null.
        main.getSharedPreferences(main.getString(R.string.app_folder), Context.MODE_PRIVATE).edit().putString("userdata",
                "{\"lamah_id\":\"900002\",\"mobile_no\":\"0910000002\",\"fname\":\"Huda\",\"lname\":\"Fathi\",\"fname_arb\":null,"
                        + "\"lname_arb\":null,\"dob\":\"1990-09-03\",\"gender\":\"Female\",\"pic_path\":\"\"}").commit();
        main.callToLamahApp(false);
        assertEquals(CreateProfileActivity.class.getName(), nextScreen());
    }

    @Test
    public void registerWithPhotoThenVerifyReachesSubscription() throws Exception {
        open(new Intent());
        click(main, R.id.signup_txt);
        idle();
        // Granted beforehand, so no permission prompt comes between the tap and the photo-source
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        click(main, R.id.profile_pic);
        idle();
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the list's second entry, which must lead to the ACTION_OPEN_DOCUMENT request
        // checked below.
        sources.performItemClick(sources.getChildAt(1), 1, 1);
        idle();
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // Answers the pending document request as if the user had picked the temporary file.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();

        fillRegistration("0930000001");
        waitFor(() -> shown(main, R.id.otp_edt));
        submitOtp(lastOtp("0930000001"));
        assertEquals(SubscriptionActivity.class.getName(), nextScreen());
        String userdata = main.getSharedPreferences(main.getString(R.string.app_folder), Context.MODE_PRIVATE).getString("userdata", "");
        assertTrue(userdata, userdata.contains("/lamah_pay/profile/"));
    }

    @Test
    public void resendGivesNewCodeAndTheOldOneIsRefused() {
        open(new Intent());
        register("0930000002");
        // Keeps the first code. waitFor() then holds until the server has issued a different one,
        // and only after that is the old code submitted and refused.
        String first = lastOtp("0930000002");
        click(main, R.id.resend_otp_txt);
        waitFor(() -> !lastOtp("0930000002").equals(first));
        submitOtp(first);
        waitForToast("The code is not correct.");
        submitOtp(lastOtp("0930000002"));
        assertEquals(SubscriptionActivity.class.getName(), nextScreen());
    }

    @Test
    public void forgotPasswordSetsANewOne() {
        open(new Intent());
        click(main, R.id.forgot_password);
        idle();
        // The reset steps reuse mobile_no_edt and submit_btn, and each waitFor() makes sure the
        // next step shows before its fields are filled.
        type(main, R.id.mobile_no_edt, "0910000003");
        click(main, R.id.submit_btn);
        waitFor(() -> shown(main, R.id.otp_edt));
        submitOtp(lastOtp("0910000003"));
        waitFor(() -> shown(main, R.id.new_password_edt));
        type(main, R.id.new_password_edt, "fresh999");
        type(main, R.id.conf_password_edt, "fresh999");
        click(main, R.id.submit_btn);
        waitFor(() -> shown(main, R.id.login_btn));

        // The old password now fails with the server's message, and the new one reaches
        // HomeActivity.
        logIn("0910000003", "store123");
        waitForToast("The mobile number or the password is not correct.");
        logIn("0910000003", "fresh999");
        assertEquals(HomeActivity.class.getName(), nextScreen());
    }

    @Test
    public void aCorrectedNumberGetsTheResentCodeAndVerifies() {
        open(new Intent());
        click(main, R.id.forgot_password);
        idle();
        type(main, R.id.mobile_no_edt, "0910000004");
        click(main, R.id.submit_btn);
        waitFor(() -> shown(main, R.id.otp_edt));
        // Once the number is corrected, the resent code must belong to 0910000001 and verify.
        click(main, R.id.change_mobile_txt);
        type(main, R.id.mobile_no_edt, "0910000001");
        click(main, R.id.resend_otp_txt);
        submitOtp(lastOtp("0910000001"));
        waitFor(() -> shown(main, R.id.new_password_edt));
    }

    @Test
    public void anInterruptedPermissionRequestChangesNothing() {
        open(new Intent());
        // Android delivers empty arrays when a permission request is interrupted, and no dialog
        // may result.
        main.onRequestPermissionsResult(20, new String[0], new int[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void inviteLinkCodeArrivesAsReferCode() {
        // The invite code sits in the invitedby parameter of the link nested inside the outer URL;
        // the log line awaited below ties it to the new number.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://store.example/?link=https://www.store.example/?invitedby=OMAR7Q&apn=com.example.store")));
        register("0930000009");
        submitOtp(lastOtp("0930000009"));
        assertEquals(SubscriptionActivity.class.getName(), nextScreen());
        waitFor(() -> StubServerProcess.logged("Invitation OMAR7Q to 0930000009 joined"));
    }

    @Test
    public void formChecksRefuseBeforeSending() {
        open(new Intent());
        // The checks are met in order: empty number, malformed "12ab", then a three-letter
        // password, each reported as an error on its own field.
        click(main, R.id.login_btn);
        assertEquals(main.getString(R.string.enter_phone), error(main, R.id.mobile_no_edt));
        type(main, R.id.mobile_no_edt, "12ab");
        click(main, R.id.login_btn);
        assertEquals(main.getString(R.string.enter_phone_valid), error(main, R.id.mobile_no_edt));
        type(main, R.id.mobile_no_edt, "0910000001");
        type(main, R.id.password_edt, "abc");
        click(main, R.id.login_btn);
        assertEquals(main.getString(R.string.password_msg), error(main, R.id.password_edt));

        click(main, R.id.signup_txt);
        idle();
        type(main, R.id.mobile_no_edt, "0930000005");
        type(main, R.id.password_edt, "rami1234");
        type(main, R.id.conf_password_edt, "rami1234");
        // The first attempt leaves both name pairs empty and gets the first-name error. The second
        // fills only the Arabic names and alters the confirmation, getting the mismatch error.
        click(main, R.id.register_btn);
        assertEquals(main.getString(R.string.first_name_msg), error(main, R.id.first_name_edt));
        type(main, R.id.arFirst_name_edt, "رامي");
        type(main, R.id.arLast_name_edt, "ناصر");
        type(main, R.id.conf_password_edt, "rami9999");
        click(main, R.id.register_btn);
        assertEquals(main.getString(R.string.password_not_match), error(main, R.id.conf_password_edt));
        idle();
        // Even after queued work has run, no code field and no toast may appear.
        assertFalse(shown(main, R.id.otp_edt));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void serverRefusalsShowTheirMessage() {
        logIn("0910000001", "wrong123");
        // A wrong password on a seeded number shows the server's refusal as a toast.
        waitForToast("The mobile number or the password is not correct.");

        open(new Intent());
        // 0910000004 is already known to the server, so registering it is refused.
        sendRegistration("0910000004");
        waitForToast("This mobile number is already registered.");
    }
}
