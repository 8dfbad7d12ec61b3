/*
 * Robolectric tests that drive the recharge-centre list and map, offer search, store profile
 * creation and profile editing through the app's screens, then check the outcome on screen, in
 * saved preferences or by asking the stub server through post. setUp restarts the stub server and
 * Host before every test, grants location, camera and image permissions, and gives the shadow
 * LocationManager a fixed GPS fix, so distance ordering is the same on every run. pickPlace and
 * pickPictures finish activity-for-result flows by hand: they take the intent the screen started,
 * run or build the other side, hand the result back with receiveResult and idle the main looper.
 * profile and banners read the saved store profile back from the server for assertions.
 */
package com.daltalor.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltalor.R;
import com.daltalor.fragments.CreateProfileActivity;
import com.daltalor.fragments.MainActivity;
import com.daltalor.fragments.SubscriptionActivity;
import com.daltalor.testing.App;
import com.daltalor.testing.Host;
import com.daltalor.testing.StubServerProcess;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static com.daltalor.testing.App.follow;
import static com.daltalor.testing.App.fromDrawer;
import static com.daltalor.testing.App.home;
import static com.daltalor.testing.App.logIn;
import static com.daltalor.testing.StubServerProcess.lastOtp;
import static com.daltalor.testing.StubServerProcess.post;
import static com.daltalor.testing.StubServerProcess.waitFor;
import static com.daltalor.testing.Ui.click;
import static com.daltalor.testing.Ui.rows;
import static com.daltalor.testing.Ui.shown;
import static com.daltalor.testing.Ui.text;
import static com.daltalor.testing.Ui.type;
import static com.daltalor.testing.Ui.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recharge centres, offers and the store profile, against the server stand-in and the Places and
 * Maps stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    @Before
    public void setUp() throws Exception {
        // A restart per test gives each test freshly seeded server data, so a renamed store, a
        // saved banner or a new registration made by one test is not seen by the next.
        StubServerProcess.restart();
        Host.start();
        Context app = RuntimeEnvironment.getApplication();
        // Granting on the application's shadow lets the screens' runtime permission checks pass
        // with no permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        Location tripoli = new Location(LocationManager.GPS_PROVIDER);
        tripoli.setLatitude(32.8872);
        tripoli.setLongitude(13.1913);
        tripoli.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and given a last known fix, which the location manager then returns for
        // the rest of the test.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, tripoli);
    }

    /**
     * Depth-first search that checks view itself before its children and returns the first view of
     * the given type, or null when there is none; it finds the autocomplete screen's only text box
     * and button without knowing their ids.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types a name into the Places stand-in that the screen opened and hands its answer back. */
    private static Intent pickPlace(Activity screen, String name) {
        // A for-result start is also kept in the plain started-activity queue, so it is taken from
        // both; otherwise a later next or follow would receive this autocomplete intent.
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        // The autocomplete screen runs with the exact intent the calling screen built.
        AutocompleteActivity search = App.open(AutocompleteActivity.class, opened.intent);
        first(search.getWindow().getDecorView(), EditText.class).setText(name);
        first(search.getWindow().getDecorView(), Button.class).performClick();
        // The search's result code and intent reach the calling screen as its activity result, and
        // idling lets it apply them; the raw intent is returned so a caller can read an error
        // status from it.
        shadowOf(screen).receiveResult(opened.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        shadowOf(screen.getMainLooper()).idle();
        return shadowOf(search).getResultIntent();
    }

    /** Picks a file from the gallery through the app's picture source dialog. */
    private static void pickPicture(Activity screen) throws Exception {
        pickPictures(screen, 1);
    }

    /** Picks files from the gallery; more than one comes back as clip data, as the picker sends it. */
    private static void pickPictures(Activity screen, int count) throws Exception {
        // Idling first lets the picture source dialog that the upload click opened appear before
        // it is read as the latest dialog.
        shadowOf(screen.getMainLooper()).idle();
        ListView sources = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // This helper relies on list position 1 of the source dialog being the gallery choice.
        sources.performItemClick(sources.getChildAt(1), 1, 1);
        shadowOf(screen.getMainLooper()).idle();
        Intent result = new Intent();
        for (int i = 0; i < count; i++) {
            File picture = File.createTempFile("picture", ".jpg");
            Files.write(picture.toPath(), new byte[]{1, 2, 3});
            // One picture goes in the intent's data; with more, the first creates the ClipData and
            // the rest are added, so count 2 gives ClipData with two uris and no data. Each file
            // holds three bytes and a .jpg name.
            if (count == 1) {
                result.setData(Uri.fromFile(picture));
            } else if (result.getClipData() == null) {
                result.setClipData(ClipData.newRawUri("", Uri.fromFile(picture)));
            } else {
                result.getClipData().addItem(new ClipData.Item(Uri.fromFile(picture)));
            }
        }
        // Choosing the gallery starts the picker for a result; that intent is the one answered
        // here.
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, result);
        shadowOf(screen.getMainLooper()).idle();
    }

    /**
     * Reads the TextView text in the row laid out at adapter position 0; findViewByPosition
     * returns null when row 0 is off screen, which ends in a NullPointerException, so call it only
     * with the list at the top.
     */
    private static String firstRow(Activity screen, int list, int text) {
        RecyclerView recycler = screen.findViewById(list);
        return ((TextView) recycler.getLayoutManager().findViewByPosition(0).findViewById(text)).getText().toString();
    }

    /**
     * Returns the first element of the response's data array; a response without data throws.
     */
    private static JsonObject profile(String userId) throws Exception {
        return JsonParser.parseString(post("get_store_profile", "user_id", userId)).getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /**
     * Checked exceptions are wrapped so this can be called from the waitFor lambda in the banner
     * test.
     */
    private static int banners(String userId) {
        try {
            return profile(userId).getAsJsonArray("banner_path").size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void centresComeNearestFirstAndAPickedPlaceReordersThem() {
        // Drawer position 1 opens the recharge centres; the first page holds 10 rows.
        RechargeCenter centres = fromDrawer(home("0910000001"), 1, RechargeCenter.class);
        waitFor(() -> rows(centres, R.id.rechargeRecycle) == 10);
        // With the fixed location from setUp, the nearest seeded centre comes first.
        assertEquals("Green Square Recharge", firstRow(centres, R.id.rechargeRecycle, R.id.textStoreName));
        click(centres, R.id.rechargeEditSearch);
        pickPlace(centres, "Beng");
        assertEquals("Benghazi", text(centres, R.id.rechargeEditSearch));
        click(centres, R.id.imageSearchCenter);
        // The reordered list arrives from an asynchronous server call, so the check waits for it.
        waitFor(() -> rows(centres, R.id.rechargeRecycle) > 0 && firstRow(centres, R.id.rechargeRecycle, R.id.textStoreName).equals("Benghazi Centre"));
    }

    @Test
    public void theMapGetsOneMarkerPerCentre() {
        RechargeCenter centres = fromDrawer(home("0910000001"), 1, RechargeCenter.class);
        waitFor(() -> rows(centres, R.id.rechargeRecycle) == 10);
        shadowOf(centres).clickMenuItem(R.id.menuMap);
        shadowOf(centres.getMainLooper()).idle();
        // The markers sit in the first child of the first child of linearMapView; the test depends
        // on that nesting.
        ViewGroup markers = (ViewGroup) ((ViewGroup) ((ViewGroup) centres.findViewById(R.id.linearMapView)).getChildAt(0)).getChildAt(0);
        assertEquals(10, markers.getChildCount());
        assertEquals("Green Square Recharge", ((TextView) markers.getChildAt(0).findViewById(R.id.textStoreName)).getText().toString());
        assertTrue(centres.findViewById(R.id.linearMapView).isShown());
        click(centres, R.id.rechargeEditSearch);
        pickPlace(centres, "Beng");
        click(centres, R.id.imageSearchCenter);
        // markers is the container captured before the search, so this checks that the map refills
        // the same container, still with 10 markers, and does not replace it.
        waitFor(() -> ((TextView) markers.getChildAt(0).findViewById(R.id.textStoreName)).getText().toString().equals("Benghazi Centre"));
        assertEquals(10, markers.getChildCount());
    }

    @Test
    public void theNextPageIsAddedBelowTheRowsShown() {
        RechargeCenter centres = fromDrawer(home("0910000001"), 1, RechargeCenter.class);
        waitFor(() -> rows(centres, R.id.rechargeRecycle) == 10);
        RecyclerView list = centres.findViewById(R.id.rechargeRecycle);
        // Scrolling to the tenth row loads the next page; 15 rows means 5 more were added. A first
        // visible position above 0 afterwards shows the list was not reset to the top.
        list.scrollToPosition(9);
        waitFor(() -> rows(centres, R.id.rechargeRecycle) == 15);
        shadowOf(centres.getMainLooper()).idle();
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
    }

    @Test
    public void anUnknownPlaceGivesTheErrorPath() {
        RechargeCenter centres = fromDrawer(home("0910000001"), 1, RechargeCenter.class);
        click(centres, R.id.rechargeEditSearch);
        // No place matches this name, so the autocomplete answers with an error status; the field
        // stays empty and searching then shows locality_msg as the field's error.
        Intent answer = pickPlace(centres, "Atlantis");
        Status status = Autocomplete.getStatusFromIntent(answer);
        assertEquals("No place found for \"Atlantis\"", status.getStatusMessage());
        assertEquals("", text(centres, R.id.rechargeEditSearch));
        click(centres, R.id.imageSearchCenter);
        assertEquals(centres.getString(R.string.locality_msg), ((TextView) centres.findViewById(R.id.rechargeEditSearch)).getError());
    }

    @Test
    public void offersAreFoundByKeyword() {
        OffersActivity offers = fromDrawer(home("0910000001"), 3, OffersActivity.class);
        waitFor(() -> rows(offers, R.id.rvOffers) == 10);
        type(offers, R.id.editTextSearch, "coffee");
        ((EditText) offers.findViewById(R.id.editTextSearch)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> rows(offers, R.id.rvOffers) == 1);
        assertEquals("Sea Breeze Cafe", firstRow(offers, R.id.rvOffers, R.id.textTitle));
    }

    /**
     * Fills name, category and area but attaches no document, so a caller either uploads one or
     * expects the refusal.
     */
    private static CreateProfileActivity createProfile(Intent start) {
        CreateProfileActivity create = App.open(CreateProfileActivity.class, start);
        type(create, R.id.storeName_edt, "Huda Boutique");
        // Categories load asynchronously; the spinner is used only once all 10 are there.
        waitFor(() -> ((Spinner) create.findViewById(R.id.category_spinner)).getCount() == 10);
        ((Spinner) create.findViewById(R.id.category_spinner)).setSelection(3);
        click(create, R.id.area_edt);
        pickPlace(create, "Misrata");
        return create;
    }

    @Test
    public void aStoreRegisteredInTheAppStoresItsProfileAndSplashThenGoesHome() throws Exception {
        MainActivity main = App.open(MainActivity.class);
        click(main, R.id.signup_txt);
        shadowOf(main.getMainLooper()).idle();
        App.fillRegistration(main, "0944400777");
        waitFor(() -> shown(main, R.id.otp_edt));
        type(main, R.id.otp_edt, lastOtp("0944400777"));
        click(main, R.id.submit_btn);
        // A newly verified store lands on the subscription screen before it has a profile.
        SubscriptionActivity plans = follow(main, SubscriptionActivity.class);
        click(plans, R.id.createProfile_btn);
        CreateProfileActivity create = createProfile(App.next(plans));
        click(create, R.id.upload_btn);
        pickPicture(create);
        assertEquals("1 " + create.getString(R.string.files_uploaded), text(create, R.id.upload_edt));
        click(create, R.id.updateBtnProfileInfo);
        HomeActivity home = follow(create, HomeActivity.class);
        String[] userdata = new String[1];
        // The one-element array lets the lambda keep the last session JSON read; the wait ends
        // once the saved session includes the chosen area.
        waitFor(() -> (userdata[0] = home.getSharedPreferences(home.getString(R.string.app_folder), Context.MODE_PRIVATE)
                .getString("userdata", "")).contains("Misrata"));
        JsonObject store = profile(JsonParser.parseString(userdata[0]).getAsJsonObject().get("id").getAsString());
        assertEquals("Huda Boutique", store.get("store_name").getAsString());
        assertEquals("Misrata, Libya", store.get("area").getAsString());
        assertEquals("4", store.get("category_id").getAsString());
        assertEquals(1, store.getAsJsonArray("doc_path").size());

        // A fresh splash with the saved session reaches Home after its 3-second delay, showing the
        // new store no longer needs to log in.
        SplashActivity splash = App.open(SplashActivity.class);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        follow(splash, HomeActivity.class);
    }

    @Test
    public void severalDocumentsPickedAtOnceAreAllAdded() throws Exception {
        // logIn returns the intent for a signed-in seeded store, which starts profile creation
        // directly.
        CreateProfileActivity create = App.open(CreateProfileActivity.class, logIn("0910000002", "store123"));
        click(create, R.id.upload_btn);
        pickPictures(create, 2);
        assertEquals("2 " + create.getString(R.string.files_uploaded), text(create, R.id.upload_edt));
    }

    @Test
    public void createProfileWithoutADocumentIsRefused() {
        CreateProfileActivity create = createProfile(logIn("0910000002", "store123"));
        click(create, R.id.updateBtnProfileInfo);
        waitForToast(create.getString(R.string.upload_one_document));
    }

    /**
     * Drawer position 4 is the profile; waiting for the store name ensures the form has loaded
     * from the server before callers read it.
     */
    private static UpdateProfileActivity editProfile() {
        HomeActivity home = home("0910000001");
        ProfileActivity profile = fromDrawer(home, 4, ProfileActivity.class);
        click(profile, R.id.rlMyInformation);
        UpdateProfileActivity edit = follow(profile, UpdateProfileActivity.class);
        waitFor(() -> text(edit, R.id.storeName_edt).equals("Omar Grocery"));
        return edit;
    }

    @Test
    public void editProfileShowsTheStoredValues() {
        UpdateProfileActivity edit = editProfile();
        assertEquals("Omar", text(edit, R.id.first_name_edt));
        assertEquals("سالم", text(edit, R.id.arLast_name_edt));
        assertEquals("1985-04-12", text(edit, R.id.dob_edt));
        assertEquals("Tripoli", text(edit, R.id.area_edt));
        assertEquals("Grocery", ((TextView) ((Spinner) edit.findViewById(R.id.category_spinner)).getSelectedView()
                .findViewById(R.id.text_spin)).getText().toString());
        assertEquals(1, rows(edit, R.id.doc_list));
    }

    @Test
    public void savingBasicInfoChangesTheNameOnTheServer() throws Exception {
        UpdateProfileActivity edit = editProfile();
        type(edit, R.id.first_name_edt, "Omer");
        click(edit, R.id.updateBtnBasicInfo);
        waitForToast("Your information is saved.");
        // Server user "1" is the store behind 0910000001.
        assertEquals("Omer", profile("1").get("fname").getAsString());
    }

    @Test
    public void aBannerAddedThenRemovedIsDeletedOnTheServer() throws Exception {
        UpdateProfileActivity edit = editProfile();
        RecyclerView banners = edit.findViewById(R.id.recycleView);
        // Before any banner is saved the list shows one row; picking a picture from it makes two
        // rows, and after saving the server holds one banner.
        waitFor(() -> rows(edit, R.id.recycleView) == 1);
        banners.getLayoutManager().findViewByPosition(0).findViewById(R.id.image).performClick();
        pickPicture(edit);
        assertEquals(2, rows(edit, R.id.recycleView));
        click(edit, R.id.updateBtnProfileInfo);
        waitForToast("Your store profile is saved.");
        assertEquals(1, banners("1"));

        UpdateProfileActivity again = editProfile();
        // Reopened, the list shows two rows again for the one saved banner; removing row 0 and
        // confirming should empty the server's list and leave one row.
        waitFor(() -> rows(again, R.id.recycleView) == 2);
        RecyclerView saved = again.findViewById(R.id.recycleView);
        saved.getLayoutManager().findViewByPosition(0).findViewById(R.id.imageStatus).performClick();
        shadowOf(again.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> banners("1") == 0);
        assertEquals(1, rows(again, R.id.recycleView));
    }
}
