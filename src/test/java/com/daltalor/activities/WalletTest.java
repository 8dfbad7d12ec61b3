/*
 * Drives the wallet screen of seeded stores end to end against a server process that this class
 * restarts once, logging in through the sign-in screen and following each started Intent to the
 * next screen. Each test opens the wallet fresh, then uses waitFor, which idles the main looper
 * for up to 15 seconds, until the awaited rows or texts appear before asserting. Rows are read by
 * binding a new view holder from the list's adapter, so any position can be checked whether or not
 * it is on screen, and filters are picked from the dialog that the filter icon opens.
 */
package com.daltalor.activities;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltalor.R;
import com.daltalor.testing.App;
import com.daltalor.testing.Host;
import com.daltalor.testing.StubServerProcess;
import com.lanritro.utils.WVDateLib;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.daltalor.testing.App.follow;
import static com.daltalor.testing.App.home;
import static com.daltalor.testing.StubServerProcess.waitFor;
import static com.daltalor.testing.Ui.click;
import static com.daltalor.testing.Ui.rows;
import static com.daltalor.testing.Ui.shown;
import static com.daltalor.testing.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The wallet and transaction detail, for seeded stores, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Runs once for the class, so every test here talks to the same server process, started fresh
     * with its seed data.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServerProcess.restart();
    }

    @Before
    public void setUpHost() throws Exception {
        // Before each test, creates the manifest's content providers and removes socket listeners
        // left by earlier tests' screens.
        Host.start();
    }

    private static WalletActivity wallet(String mobile) {
        // Logs in with the seeded password store123 and opens the home screen; tapping
        // searchLayout there starts the wallet, and follow fails unless WalletActivity was
        // started.
        HomeActivity home = home(mobile);
        click(home, R.id.searchLayout);
        return follow(home, WalletActivity.class);
    }

    private static RecyclerView list(WalletActivity wallet) {
        return wallet.findViewById(R.id.walletList);
    }

    /** The row the list shows at this position. */
    @SuppressWarnings("unchecked")
    private static View row(WalletActivity wallet, int position) {
        RecyclerView recycler = list(wallet);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) recycler.getAdapter();
        // Creating the holder with the position's own view type and binding it runs the adapter's
        // bind code as for a row on screen, without that row having to be laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String rowText(WalletActivity wallet, int position, int id) {
        return ((TextView) row(wallet, position).findViewById(id)).getText().toString();
    }

    private static void filter(WalletActivity wallet, int position) {
        click(wallet, R.id.walletImageFilter);
        // The filter types appear in a dialog; the latest dialog is taken to be the one this tap
        // just opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView types = sheet.findViewById(R.id.filterList);
        // performItemClick needs the row's view, so one is built for the position; the position
        // also serves as the id.
        types.performItemClick(types.getAdapter().getView(position, null, types), position, position);
    }

    @Test
    public void walletShowsBalancePlansAndTheFirstPageUnderDateHeaders() {
        WalletActivity wallet = wallet("0910000001");
        waitFor(() -> text(wallet, R.id.walletTextPrice).equals("LYD 1250"));
        waitFor(() -> rows(wallet, R.id.walletList) == 10);
        RecyclerView recycler = list(wallet);
        // A date header is drawn as a top decoration of this height above the first row of each
        // day.
        int header = wallet.getResources().getDimensionPixelSize(R.dimen._40sdp);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            int position = recycler.getChildAdapterPosition(child);
            // In the seeded first page, rows 0, 4 and 8 each start a new day, so only they carry a
            // header and every other laid-out row has none.
            boolean newDay = position == 0 || position == 4 || position == 8;
            assertEquals("header above row " + position, newDay ? header : 0, recycler.getLayoutManager().getTopDecorationHeight(child));
        }
        assertTrue(shown(wallet, R.id.linearWalletPending));
        waitFor(() -> text(wallet, R.id.textSubPlanAmt3).equals("LYD 200"));
        assertEquals("for 12 months", text(wallet, R.id.textSubPlanDuration3));
        click(wallet, R.id.locate_btn);
        assertEquals(RechargeCenter.class.getName(), App.next(wallet).getComponent().getClassName());
    }

    @Test
    public void scrollingLoadsTheNextPage() {
        WalletActivity wallet = wallet("0910000001");
        waitFor(() -> rows(wallet, R.id.walletList) == 10);
        // Scrolling to the last of the ten rows asks for the next page; the store's seed adds
        // seven more rows, giving 17.
        list(wallet).scrollToPosition(9);
        waitFor(() -> rows(wallet, R.id.walletList) == 17);
    }

    @Test
    public void aFilterShowsOnlyThatType() {
        WalletActivity wallet = wallet("0910000001");
        waitFor(() -> rows(wallet, R.id.walletList) == 10);
        filter(wallet, 3);
        // Scrolled to the end before the filtered page has come.
        RecyclerView recycler = list(wallet);
        recycler.scrollToPosition(9);
        // Measuring and laying out by hand runs a layout pass now, so the scroll to row 9 takes
        // effect while the list still holds the unfiltered rows.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(recycler.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(recycler.getHeight(), View.MeasureSpec.EXACTLY));
        recycler.layout(recycler.getLeft(), recycler.getTop(), recycler.getRight(), recycler.getBottom());
        // Filter entry 3 leaves a single row, a wallet subscription, once its page has replaced
        // the old list.
        waitFor(() -> rows(wallet, R.id.walletList) == 1);
        assertEquals(wallet.getString(R.string.subscribed_to_wallet), rowText(wallet, 0, R.id.walletTextType));
    }

    @Test
    public void aRowOpensItsDetail() {
        WalletActivity wallet = wallet("0910000001");
        waitFor(() -> rows(wallet, R.id.walletList) == 10);
        row(wallet, 0).findViewById(R.id.linearWalletItem).performClick();
        TransactionDetail detail = follow(wallet, TransactionDetail.class);
        waitFor(() -> text(detail, R.id.moneyTextPrice).equals("LYD 35"));
        // The expected date is today at noon passed through the same WVDateLib.localDate, because
        // the seeded row is dated then on whatever day the test runs.
        String today = new SimpleDateFormat("yyyy-MM-dd 12:00:00", Locale.ENGLISH).format(new Date());
        assertEquals(WVDateLib.localDate(today), text(detail, R.id.moneyTextDate));
        assertEquals("Nour Khalifa", text(detail, R.id.moneyTextName));
        assertEquals("Nour Pharmacy", text(detail, R.id.moneyTextStoreName));
        assertEquals(detail.getString(R.string.to), text(detail, R.id.moneyTextType));
        assertEquals(detail.getString(R.string.made_payment), text(detail, R.id.moneySharedText));
    }

    @Test
    public void paymentRowsShowTheirDirectionAndStatus() {
        WalletActivity wallet = wallet("0910000001");
        waitFor(() -> rows(wallet, R.id.walletList) == 10);
        filter(wallet, 1);
        // Filter entry 1 leaves eight rows; sent and received payments get different labels, row 1
        // hides its status, and rows 3 and 6 show pending and rejected.
        waitFor(() -> rows(wallet, R.id.walletList) == 8);
        assertEquals(wallet.getString(R.string.made_payment), rowText(wallet, 0, R.id.walletTextType));
        assertEquals(wallet.getString(R.string.received_payment), rowText(wallet, 1, R.id.walletTextType));
        assertFalse(row(wallet, 1).findViewById(R.id.walletTextTransactionStatus).getVisibility() == View.VISIBLE);
        assertEquals(wallet.getString(R.string.pending), rowText(wallet, 3, R.id.walletTextTransactionStatus));
        assertEquals(wallet.getString(R.string.rejected), rowText(wallet, 6, R.id.walletTextTransactionStatus));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRowRecycledFromAPendingPaymentToARechargeShowsNoStatus() {
        WalletActivity wallet = wallet("0910000001");
        waitFor(() -> rows(wallet, R.id.walletList) == 10);
        RecyclerView recycler = list(wallet);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) recycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(3));
        // Position 3 is a pending payment whose status shows. Rebinding the same holder to the
        // recharge at position 6 checks that bind hides the status again, since a reused holder
        // keeps the visibility set by its last bind.
        adapter.bindViewHolder(holder, 3);
        View status = holder.itemView.findViewById(R.id.walletTextTransactionStatus);
        assertTrue(status.getVisibility() == View.VISIBLE);
        adapter.bindViewHolder(holder, 6);
        assertEquals(wallet.getString(R.string.recharged_wallet), ((TextView) holder.itemView.findViewById(R.id.walletTextType)).getText().toString());
        assertFalse(status.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFirstPageWithNothingShowsTheEmptyView() {
        // This seeded store has rows but none of filter entry 3's type, so that filter's first
        // page comes back empty and the empty text replaces the list.
        WalletActivity wallet = wallet("0910000003");
        waitFor(() -> rows(wallet, R.id.walletList) > 0);
        filter(wallet, 3);
        waitFor(() -> shown(wallet, R.id.textEmpty));
        assertEquals(wallet.getString(R.string.no_record_found), text(wallet, R.id.textEmpty));
        assertFalse(shown(wallet, R.id.walletList));
    }
}
