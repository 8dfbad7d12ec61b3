/*
 * Robolectric tests for the notification list, support tickets and friend referrals by contact
 * list, typed number and invite link, checked on screen and against the stub server, which setUp
 * restarts with Host before each test. DeviceContacts is a ContentProvider registered under the
 * contacts authority only in the contact-invite test, so the contact picker there reads three
 * fixed rows. Most tests chain screens: open one from the home drawer, follow the intent it
 * starts, act, then return to an earlier screen or ask the server to check the result.
 */
package com.daltalor.activities;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daltalor.R;
import com.daltalor.fragments.MainActivity;
import com.daltalor.testing.App;
import com.daltalor.testing.Host;
import com.daltalor.testing.StubServerProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.daltalor.testing.App.follow;
import static com.daltalor.testing.App.fromDrawer;
import static com.daltalor.testing.App.home;
import static com.daltalor.testing.StubServerProcess.lastOtp;
import static com.daltalor.testing.StubServerProcess.post;
import static com.daltalor.testing.StubServerProcess.waitFor;
import static com.daltalor.testing.Ui.click;
import static com.daltalor.testing.Ui.error;
import static com.daltalor.testing.Ui.row;
import static com.daltalor.testing.Ui.rows;
import static com.daltalor.testing.Ui.shown;
import static com.daltalor.testing.Ui.text;
import static com.daltalor.testing.Ui.type;
import static com.daltalor.testing.Ui.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notifications, support tickets and referrals, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /** The host's contacts: the device's address book, as Android's contacts provider gives it. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The same three rows come back for any uri or selection; values fill the requested
            // columns in order, and MatrixCursor.addRow throws unless the projection has exactly
            // two columns. The first number has spaces, and the invite test expects it stored
            // without them.
            MatrixCursor contacts = new MatrixCursor(projection);
            contacts.addRow(new Object[]{"Adel Omran", "093 000 0021"});
            contacts.addRow(new Object[]{"Basma Idris", "0930000022"});
            contacts.addRow(new Object[]{"Karim Saad", "0930000023"});
            return contacts;
        }

        @Override
        public String getType(Uri uri) {
            // Read-only: writes change nothing and report no rows touched.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        StubServerProcess.restart();
        Host.start();
    }

    @Test
    public void notificationsShowUnderDateHeadersAndOpeningThemDropsTheUnreadCount() throws Exception {
        HomeActivity home = home("0910000001");
        click(home, R.id.notificationLayout);
        NotificationActivity notifications = follow(home, NotificationActivity.class);
        waitFor(() -> rows(notifications, R.id.notificationRecycle) == 10);
        RecyclerView list = notifications.findViewById(R.id.notificationRecycle);
        // Rows that start a new day get a top decoration as tall as _40sdp, others none; seeded
        // rows 0, 3, 6 and 8 start new days, and only rows laid out as children are checked.
        int header = notifications.getResources().getDimensionPixelSize(R.dimen._40sdp);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            int position = list.getChildAdapterPosition(child);
            boolean newDay = position == 0 || position == 3 || position == 6 || position == 8;
            assertEquals("header above row " + position, newDay ? header : 0, list.getLayoutManager().getTopDecorationHeight(child));
        }
        // Opening the list marks everything read on the server, so the unread count is "0" and the
        // badge is hidden.
        assertTrue(post("get_unread_notification_count", "user_id", "1").contains("\"data\":\"0\""));
        assertFalse(shown(notifications, R.id.textBadgeCart));
    }

    @Test
    public void aNewTicketComesFirstInPreviousTicketsAndItsDetailShowsIt() {
        SupportTicket support = fromDrawer(home("0910000001"), 5, SupportTicket.class);
        click(support, R.id.textViewNewTickets);
        NewTicketsActivity ticket = follow(support, NewTicketsActivity.class);
        type(ticket, R.id.editTextSubject, "QR code not printing");
        type(ticket, R.id.editTextIssue, "The QR code image is blank on my printer.");
        shadowOf(ticket).clickMenuItem(R.id.menuCorrect);
        // Saving is asynchronous; the ticket screen finishes once the server accepts it.
        waitFor(ticket::isFinishing);

        click(support, R.id.textViewPreviousTickets);
        PreviousTicketsActivity previous = follow(support, PreviousTicketsActivity.class);
        // The new ticket joins the earlier ones and is expected at row 0.
        waitFor(() -> rows(previous, R.id.notificationRecycle) == 3);
        View first = row(previous, R.id.notificationRecycle, 0);
        assertEquals("QR code not printing", text(first, R.id.textPreviousMsg));
        first.findViewById(R.id.linearPreviousItem).performClick();
        PreviousTicketDetailsActivity detail = follow(previous, PreviousTicketDetailsActivity.class);
        assertEquals("The QR code image is blank on my printer.", text(detail, R.id.textTicketDetails));
        assertEquals(detail.getString(R.string.pending), text(detail, R.id.textViewStatus));
    }

    @Test
    public void invitingTwoSelectedContactsCreatesTwoInvitationsThatManageInvitesLists() {
        // Registering under ContactsContract.AUTHORITY and granting READ_CONTACTS sends the app's
        // contact queries to DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ReferToFriendActivity refer = fromDrawer(home("0910000001"), 6, ReferToFriendActivity.class);
        click(refer, R.id.textViewInviteContact);
        InviteContactsActivity invite = follow(refer, InviteContactsActivity.class);
        click(invite, R.id.textViewContactInvited);
        // Taken from both started-activity queues so later follow calls on invite do not pick up
        // this picker intent.
        ShadowActivity.IntentForResult opened = shadowOf(invite).getNextStartedActivityForResult();
        shadowOf(invite).getNextStartedActivity();
        ContactListActivity contacts = App.open(ContactListActivity.class, opened.intent);
        waitFor(() -> rows(contacts, R.id.contactsRecycleView) == 3);
        row(contacts, R.id.contactsRecycleView, 0).performClick();
        row(contacts, R.id.contactsRecycleView, 1).performClick();
        shadowOf(contacts).clickMenuItem(R.id.menuCorrect);
        // The picker's result goes back to the invite screen as its activity result; two selected
        // rows give the "2" count shown.
        shadowOf(invite).receiveResult(opened.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        assertEquals("2 " + invite.getString(R.string.contact_selected), text(invite, R.id.textViewContactInvited));
        type(invite, R.id.editTextInviteMessge, "Join me on the wallet!");
        shadowOf(invite).clickMenuItem(R.id.menuCorrect);
        waitForToast("2 invitations sent.");

        click(refer, R.id.textViewManageInvites);
        ManageInvitesActivity manage = follow(refer, ManageInvitesActivity.class);
        // The two new invitations come first among four rows.
        waitFor(() -> rows(manage, R.id.notificationRecycle) == 4);
        assertEquals("0930000021", text(row(manage, R.id.notificationRecycle, 0), R.id.textMobile));
        assertEquals("0930000022", text(row(manage, R.id.notificationRecycle, 1), R.id.textMobile));
        assertEquals(manage.getString(R.string.pending), text(row(manage, R.id.notificationRecycle, 0), R.id.textStatus));
    }

    @Test
    public void aTypedFriendIsInvited() {
        ReferToFriendActivity refer = fromDrawer(home("0910000001"), 6, ReferToFriendActivity.class);
        click(refer, R.id.textViewInviteMobile);
        InviteFriendsActivity invite = follow(refer, InviteFriendsActivity.class);
        // The invite list opens with one empty friend row. The second row added below gets a
        // number but no name, and only one invitation is reported sent.
        View friend = row(invite, R.id.recyclerViewInvite, 0);
        ((TextView) friend.findViewById(R.id.editTextName)).setText("Hana");
        ((TextView) friend.findViewById(R.id.editTextMobile)).setText("0930000077");
        click(invite, R.id.imageViewAddMore);
        shadowOf(invite.getMainLooper()).idle();
        ((TextView) row(invite, R.id.recyclerViewInvite, 1).findViewById(R.id.editTextMobile)).setText("0930000078");
        type(invite, R.id.editTextInviteMessage, "Try the wallet!");
        shadowOf(invite).clickMenuItem(R.id.menuCorrect);
        waitForToast("1 invitations sent.");
        // lastLogged returns the logged SMS body; the typed message comes first, then the app's
        // registration text with the inviter's code.
        assertTrue(StubServerProcess.lastLogged("SMS to 0930000077: (.*)").startsWith("Try the wallet! Register on Example Store with OMAR7Q."));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledFriendRowChangesOnlyTheFriendItShows() throws Exception {
        ReferToFriendActivity refer = fromDrawer(home("0910000001"), 6, ReferToFriendActivity.class);
        click(refer, R.id.textViewInviteMobile);
        InviteFriendsActivity invite = follow(refer, InviteFriendsActivity.class);
        click(invite, R.id.imageViewAddMore);
        shadowOf(invite.getMainLooper()).idle();
        RecyclerView list = invite.findViewById(R.id.recyclerViewInvite);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // One holder is bound to position 0 and then position 1, as a recycled row would be; text
        // typed while it shows a position must change only that friend, so both numbers,
        // 0930000080 and 0930000081, reach the server.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        for (int position = 0; position < 2; position++) {
            adapter.bindViewHolder(holder, position);
            ((TextView) holder.itemView.findViewById(R.id.editTextName)).setText("Friend " + position);
            ((TextView) holder.itemView.findViewById(R.id.editTextMobile)).setText("093000008" + position);
        }
        type(invite, R.id.editTextInviteMessage, "Try the wallet!");
        shadowOf(invite).clickMenuItem(R.id.menuCorrect);
        waitForToast("2 invitations sent.");
        String invited = post("get_my_referal_list", "user_id", "1");
        assertTrue(invited.contains("0930000080") && invited.contains("0930000081"));
    }

    @Test
    public void theInvitedPhoneRegisteringWithTheCodeShowsAsJoined() {
        // A VIEW intent whose inner link carries the invitedby code; registering after opening it
        // should record the new store as joined under that code.
        MainActivity main = App.open(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://store.example/?link=https://www.store.example/?invitedby=OMAR7Q&apn=com.example.store")));
        click(main, R.id.signup_txt);
        shadowOf(main.getMainLooper()).idle();
        App.fillRegistration(main, "0930000009");
        waitFor(() -> shown(main, R.id.otp_edt));
        type(main, R.id.otp_edt, lastOtp("0930000009"));
        click(main, R.id.submit_btn);
        // Consumes the screen started after registration so it does not interfere with later
        // intents.
        App.next(main);

        ReferToFriendActivity refer = fromDrawer(home("0910000001"), 6, ReferToFriendActivity.class);
        click(refer, R.id.textViewManageInvites);
        ManageInvitesActivity manage = follow(refer, ManageInvitesActivity.class);
        // The registration adds a second row, shown first with the joined status and a join date.
        waitFor(() -> rows(manage, R.id.notificationRecycle) == 2);
        View joined = row(manage, R.id.notificationRecycle, 0);
        assertEquals("0930000009", text(joined, R.id.textMobile));
        assertEquals(manage.getString(R.string.joined), text(joined, R.id.textStatus));
        assertTrue(joined.findViewById(R.id.textJoinedDate).isShown());
    }

    @Test
    public void incompleteTicketsTooManyFriendsAndNoContactsAreRefused() {
        HomeActivity home = home("0910000001");
        SupportTicket support = fromDrawer(home, 5, SupportTicket.class);
        click(support, R.id.textViewNewTickets);
        NewTicketsActivity ticket = follow(support, NewTicketsActivity.class);
        // An empty ticket is refused on the subject first; once a subject is typed, on the
        // message.
        shadowOf(ticket).clickMenuItem(R.id.menuCorrect);
        assertEquals(ticket.getString(R.string.enter_subject), error(ticket, R.id.editTextSubject));
        type(ticket, R.id.editTextSubject, "Help");
        shadowOf(ticket).clickMenuItem(R.id.menuCorrect);
        assertEquals(ticket.getString(R.string.enter_message), error(ticket, R.id.editTextIssue));

        ReferToFriendActivity refer = fromDrawer(home, 6, ReferToFriendActivity.class);
        click(refer, R.id.textViewInviteMobile);
        InviteFriendsActivity friends = follow(refer, InviteFriendsActivity.class);
        // The list starts with one row, so nine clicks reach 10 rows and the tenth is refused with
        // max_contact_share.
        for (int i = 0; i < 10; i++) {
            click(friends, R.id.imageViewAddMore);
        }
        waitForToast(friends.getString(R.string.max_contact_share));
        assertEquals(10, rows(friends, R.id.recyclerViewInvite));

        // Sending invitations with no contact selected is refused with please_select_contact.
        click(refer, R.id.textViewInviteContact);
        InviteContactsActivity contacts = follow(refer, InviteContactsActivity.class);
        type(contacts, R.id.editTextInviteMessge, "Join me");
        shadowOf(contacts).clickMenuItem(R.id.menuCorrect);
        waitForToast(contacts.getString(R.string.please_select_contact));
    }
}
