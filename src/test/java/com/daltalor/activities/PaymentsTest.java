/*
 * Checks payment flows end to end. Most tests restart the server process, sign in as seeded store
 * 1 through App, and drive screens with Ui helpers. They check both the UI, through toasts, shown
 * views and the next started screen, and the server's data, through direct post calls. One-time
 * codes are read from the server log with lastOtp. The balances fit a start of 1250 for store 1
 * and 500 for user 101.
 */
package com.daltalor.activities;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.daltalor.R;
import com.daltalor.fragments.CreateProfileActivity;
import com.daltalor.fragments.SubscriptionActivity;
import com.daltalor.testing.App;
import com.daltalor.testing.Host;
import com.daltalor.testing.StubServerProcess;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.stream.StreamSupport;

import javax.imageio.ImageIO;

import static com.daltalor.testing.App.follow;
import static com.daltalor.testing.App.fromDrawer;
import static com.daltalor.testing.App.home;
import static com.daltalor.testing.App.logIn;
import static com.daltalor.testing.StubServerProcess.lastOtp;
import static com.daltalor.testing.StubServerProcess.post;
import static com.daltalor.testing.StubServerProcess.waitFor;
import static com.daltalor.testing.Ui.click;
import static com.daltalor.testing.Ui.row;
import static com.daltalor.testing.Ui.rows;
import static com.daltalor.testing.Ui.shown;
import static com.daltalor.testing.Ui.text;
import static com.daltalor.testing.Ui.type;
import static com.daltalor.testing.Ui.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Payment requests, pending payments, the QR gate and the new-user plans, against the server
 * stand-in (with the plan that only test code can make active, where the gate needs it).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    @Before
    public void setUpHost() throws Exception {
        // Runs before each test, so socket listeners left by screens from earlier tests are
        // removed and the providers exist.
        Host.start();
    }

    /**
     * Reads data[0].current_balance as text, so the assertions compare strings such as "1350".
     */
    private static String balance(String userId) throws Exception {
        return JsonParser.parseString(post("get_my_balance", "user_id", userId)).getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject().get("current_balance").getAsString();
    }

    /** Through the QR gate, which the plan opens, to the request by mobile number. */
    private static RequestPayment requestPayment() throws Exception {
        // Gives store 1 an active plan; without one, the scan screen shows the plans instead of
        // leading on to MyQR.
        StubServerProcess.restart("server.ActivePlanServer");
        HomeActivity home = home("0910000001");
        click(home, R.id.scanLayout);
        MyQR qr = follow(follow(home, MyQRCode.class), MyQR.class);
        click(qr, R.id.textRequestMobile);
        return follow(qr, RequestPayment.class);
    }

    /**
     * ask and confirm press the same menuCorrect item; the tests call confirm only after waiting
     * for linearOtpView.
     */
    private static void ask(RequestPayment screen, String mobile, String amount) {
        type(screen, R.id.mobile_no_edt, mobile);
        type(screen, R.id.amount_edt, amount);
        shadowOf(screen).clickMenuItem(R.id.menuCorrect);
    }

    private static void confirm(RequestPayment screen, String otp) {
        type(screen, R.id.otp_edt, otp);
        shadowOf(screen).clickMenuItem(R.id.menuCorrect);
    }

    @Test
    public void aRequestByMobileAndItsCodeMoveBothBalances() throws Exception {
        RequestPayment screen = requestPayment();
        ask(screen, "0920000001", "100");
        waitFor(() -> shown(screen, R.id.linearOtpView));
        confirm(screen, lastOtp("0920000001"));
        waitForToast("The payment is complete.");
        // Store 1 goes from 1250 to 1350 by receiving 100, and user 101 goes from 500 to 400 by
        // paying it.
        assertEquals("1350", balance("1"));
        assertEquals("400", balance("101"));
        // When the payment completes, the screen returns to MyQRCode.
        assertEquals(MyQRCode.class.getName(), App.next(screen).getComponent().getClassName());
    }

    @Test
    public void cancelEndsTheRequest() throws Exception {
        RequestPayment screen = requestPayment();
        ask(screen, "0920000001", "30");
        waitFor(() -> shown(screen, R.id.linearOtpView));
        String first = lastOtp("0920000001");
        click(screen, R.id.resend_otp_txt);
        // Waits until the log's newest code differs, so code holds the resent one rather than the
        // first.
        waitFor(() -> !lastOtp("0920000001").equals(first));
        String code = lastOtp("0920000001");
        // Exactly one open request of 30 exists, so resending did not add a second request.
        assertEquals(1, openRequestsTo101("30"));
        click(screen, R.id.cancel_txt);
        // Lets the screen build its confirmation dialog before getLatestDialog reads it.
        shadowOf(screen.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("The payment request is cancelled.");
        assertTrue(screen.isFinishing());
        // Sends the newest valid code after cancelling, so the refusal shows that the server ended
        // the request, not only the screen.
        confirm(screen, code);
        waitForToast("This payment request is not pending.");
        assertEquals("500", balance("101"));
        assertEquals(0, openRequestsTo101("30"));
    }

    /**
     * Counts user 101's pending requests of this amount; the amount filter keeps other requests to
     * 101 out of the count.
     */
    private static long openRequestsTo101(String amount) throws Exception {
        JsonArray open = JsonParser.parseString(post("get_pending_payment_requests", "user_id", "101")).getAsJsonObject().getAsJsonArray("data");
        return StreamSupport.stream(open.spliterator(), false)
                .filter(row -> row.getAsJsonObject().get("amount").getAsString().equals(amount)).count();
    }

    @Test
    public void requestsAreRefusedForWrongCodesShortBalancesBadAmountsAndUnknownNumbers() throws Exception {
        RequestPayment screen = requestPayment();
        ask(screen, "0920000001", "0");
        waitForToast("Please enter an amount above zero.");
        ask(screen, "0999999999", "10");
        waitForToast("No customer has this mobile number.");
        ask(screen, "0920000002", "100");
        waitFor(() -> shown(screen, R.id.linearOtpView));
        // Picks a code that differs from the real one: 000000, or 111111 when the real code is
        // 000000.
        confirm(screen, "000000".equals(lastOtp("0920000002")) ? "111111" : "000000");
        waitForToast("The code is not correct.");
        confirm(screen, lastOtp("0920000002"));
        // User 102 holds 40, so a request for 100 is refused even with the right code, and the
        // balance stays unchanged.
        waitForToast("The balance is not enough for this payment.");
        assertEquals("40", balance("102"));
    }

    private static PendingPayment pendingPayments() throws Exception {
        StubServerProcess.restart();
        HomeActivity home = home("0910000001");
        // Drawer entry 2 opens the pending list; the default server seeds two requests for store
        // 1.
        PendingPayment pending = fromDrawer(home, 2, PendingPayment.class);
        waitFor(() -> rows(pending, R.id.pendingRecycle) == 2);
        return pending;
    }

    @Test
    public void pendingPaymentsAreListedSearchedAcceptedAndRejected() throws Exception {
        PendingPayment pending = pendingPayments();
        assertEquals("Nour Khalifa", text(row(pending, R.id.pendingRecycle, 0), R.id.pendingTextType));
        type(pending, R.id.pendingEditSearch, "nobody");
        click(pending, R.id.imageSearchCenter);
        waitFor(() -> shown(pending, R.id.textEmpty));
        type(pending, R.id.pendingEditSearch, "0910000003");
        click(pending, R.id.imageSearchCenter);
        // The row count alone could already read 2, so the list must also be back in view after
        // the empty result.
        waitFor(() -> rows(pending, R.id.pendingRecycle) == 2 && shown(pending, R.id.pendingRecycle));

        row(pending, R.id.pendingRecycle, 0).findViewById(R.id.pendingTextAccept).performClick();
        waitFor(() -> rows(pending, R.id.pendingRecycle) == 1);
        // Accepting row 0 pays 50: store 1 goes from 1250 to 1200, and user 3 ends at 850.
        assertEquals("1200", balance("1"));
        assertEquals("850", balance("3"));
        row(pending, R.id.pendingRecycle, 0).findViewById(R.id.pendingTextReject).performClick();
        waitFor(() -> rows(pending, R.id.pendingRecycle) == 0);
        assertEquals("1200", balance("1"));
    }

    @Test
    public void twoRowsAnsweredTogetherBothLeaveTheList() throws Exception {
        PendingPayment pending = pendingPayments();
        row(pending, R.id.pendingRecycle, 0).findViewById(R.id.pendingTextAccept).performClick();
        // Both taps come before any wait, so both replies are in flight together; only the
        // accepted 50 leaves store 1.
        row(pending, R.id.pendingRecycle, 1).findViewById(R.id.pendingTextReject).performClick();
        waitFor(() -> rows(pending, R.id.pendingRecycle) == 0);
        assertEquals("1200", balance("1"));
    }

    @Test
    public void senderDetailAcceptClosesTheScreen() throws Exception {
        PendingPayment pending = pendingPayments();
        // Tapping the row body rather than its buttons opens the sender's detail screen.
        row(pending, R.id.pendingRecycle, 1).findViewById(R.id.linearPendingItem).performClick();
        SenderDetail sender = follow(pending, SenderDetail.class);
        assertEquals("LYD 75", text(sender, R.id.senderTextPrice));
        assertTrue(text(sender, R.id.senderTextDateTime).endsWith("@ 12:30 PM"));
        click(sender, R.id.senderBtnAcceptPay);
        waitFor(sender::isFinishing);
        // Accepting this 75 request leaves 1250 - 75 = 1175.
        assertEquals("1175", balance("1"));
    }

    @Test
    public void withoutAPlanTheQrGateShowsThePlans() throws Exception {
        StubServerProcess.restart();
        HomeActivity home = home("0910000001");
        click(home, R.id.scanLayout);
        MyQRCode gate = follow(home, MyQRCode.class);
        // Waits until the plans have loaded; plan 1 costs LYD 25.
        waitFor(() -> text(gate, R.id.textSubPlanAmt1).equals("LYD 25"));
        assertTrue(shown(gate, R.id.linearPlan3));
        assertTrue(shown(gate, R.id.locate_btn));
    }

    @Test
    public void withAPlanMyQrShowsTheCodeOfTheRequest() throws Exception {
        StubServerProcess.restart("server.ActivePlanServer");
        HomeActivity home = home("0910000001");
        click(home, R.id.scanLayout);
        MyQR qr = follow(follow(home, MyQRCode.class), MyQR.class);
        type(qr, R.id.qrEditPrice, "45");
        shadowOf(qr).clickMenuItem(R.id.menuCorrect);
        waitFor(() -> shown(qr, R.id.textReadyScan));
        ImageView code = qr.findViewById(R.id.imageQrScan);
        // Waits until Picasso has set its drawable on the view, which means the image has loaded;
        // the class is matched by its simple name.
        waitFor(() -> code.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        // Takes the image path from the server's log line, then fetches that same PNG directly
        // over HTTP.
        String path = StubServerProcess.lastLogged("QR code (qr/\\S+) for");
        BufferedImage png;
        try (InputStream in = new URL(System.getProperty("server.origin") + "/lamah_pay/" + path).openStream()) {
            png = ImageIO.read(in);
        }
        int[] pixels = png.getRGB(0, 0, png.getWidth(), png.getHeight(), null, 0, png.getWidth());
        // Decodes the PNG's pixels with ZXing's QR reader.
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(png.getWidth(), png.getHeight(), pixels)))).getText();
        // Checks the form only, since the leading number is not fixed; the last two fields are
        // store 1 and the amount 45 that was typed.
        assertTrue(content, content.matches("pay:\\d+:1:45"));
    }

    @Test
    public void theNewUserPlansContinueToCreateProfile() throws Exception {
        StubServerProcess.restart();
        // Only the session kept by signing in is needed here; the plans screen is then opened
        // directly.
        logIn("0910000002", "store123");
        SubscriptionActivity plans = App.open(SubscriptionActivity.class);
        waitFor(() -> text(plans, R.id.textSubPlanAmt2).equals("LYD 60"));
        click(plans, R.id.locate_btn);
        // App.next takes each started intent in turn, so the check after the second tap sees only
        // the second start.
        assertEquals(RechargeCenter.class.getName(), App.next(plans).getComponent().getClassName());
        click(plans, R.id.createProfile_btn);
        assertEquals(CreateProfileActivity.class.getName(), App.next(plans).getComponent().getClassName());
    }
}
