/*
 * Wraps every screen's layout in a shared drawer layout with a toolbar, a side menu list and a
 * footer bar, and keeps the signed-in user's fields read from shared preferences. Subclasses call
 * setContentView, which inflates their layout into the drawer's content frame and then builds the
 * toolbar, navigation drawer, menu list and footer, in that order. Subclasses shape it by
 * overriding useToolbar, useDrawerToggle, the getMenu* visibility hooks and the empty callbacks,
 * and by calling setCurrentScreen and setUpFooter. onCreate loads the user data, and each onResume
 * reloads it, re-registers listeners on the application's socket, fetches the last location,
 * refreshes the footer badge and clears system notifications; onPause removes the listeners. The
 * socket's notification count is stored under "counter", and setCounter reads it back into the
 * badge.
 */
package com.daltalor.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanritro.utils.WRuntimePermissions;
import com.daltalor.MyApplication;
import com.daltalor.R;
import com.daltalor.adapters.BaseMenuAdapter;
import com.daltalor.notification.FireMsgService;
import com.daltalor.popup.AlertCallbackFragment;
import com.daltalor.utils.CommonMethods;
import com.daltalor.utils.LocaleManager;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;

import java.util.HashMap;

import retrofit2.Call;

public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AlertCallbackFragment.AlertCallback {
    /**
     * Screen codes compared with currentScreen so that a menu or footer click does not relaunch
     * the screen already shown. setUpFooter highlights an icon only for HOME, WALLET, NOTIFICATION
     * and PROFILE. All ten codes are distinct and non-zero.
     */
    protected int HOME = 1, WALLET = 2, SCAN = 3, NOTIFICATION = 4, PROFILE = 5, RECHARGE_CENTER = 6, REFER_TO_FRIEND = 7, OFFERS = 8, SUPPORT = 9, PENDING_PAYMENT = 10;
    public MyApplication app;
    public Gson gson;
    public APICalling apiCalling;
    /**
     * JOIN and NOTIFICATION_COUNT are socket event names. JOIN is both listened for and emitted
     * with the user id; NOTIFICATION_COUNT is only listened for.
     */
    private String TAG = "BaseActivity.this", JOIN = "join_lamah", NOTIFICATION_COUNT = "get_notification_count";
    public boolean isSubscriptionActive;
    /**
     * Static, so every BaseActivity subclass reads the same last-known position. Both stay 0.0
     * until the first non-null fix arrives, and a later null fix leaves the previous values in
     * place.
     */
    protected static double lat, lng;
    private Intent intent;
    private FrameLayout activityContainer;
    public SharedPreferences sharedPreferences;
    private SharedPreferences.Editor pref;
    /**
     * All but deviceToken are filled by checkUser from the stored "userdata" JSON. deviceToken is
     * set later, from the Firebase success callback in baseActivityInit, so it is null until that
     * callback has run.
     */
    protected String deviceToken, userId, mobile_no, firstname, lastname, userImage, isVerified, language, lamah_id, referCode;
    /**
     * Read by onPrepareOptionsMenu. 1 shows the map item and hides the list item, 2 does the
     * reverse, and any other value leaves both as onCreateOptionsMenu set them.
     */
    public int isMenuList = 0;
    private WRuntimePermissions runtimePermissions;
    private FusedLocationProviderClient locationClient;
    private LocationRequest mLocationRequest;
    private boolean mLocationPermissionGranted;
    private LocationManager manager;

    // UI TOOLBAR
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private LinearLayout footer;
    private RelativeLayout scanLayout;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private MenuItem menuCorrect, menuEqualiser, menuList, menuMap, menuNext, menuEdit;
    private LinearLayout homeLayout, searchLayout, notificationLayout, profileLayout;
    private ImageView accountIcon, homeIcon, profileIcon, notificationIcon;
    private TextView textBadgeCart, headerText;
    private ListView menuListView;
    private BaseMenuAdapter adapter;
    private String[] menuNameList;
    /**
     * Holds the code passed to setCurrentScreen. It is 0 until a subclass sets it, and 0 matches
     * none of the screen codes, so every navigation target stays enabled.
     */
    private int currentScreen;
    protected FragmentManager fm;

    //Font
    public Typeface mFont;

    // Images for the menu list items
    private int menuImageList[] = new int[]{
            R.drawable.home,
            R.drawable.m_recharge,
            R.drawable.m_pending_payment,
            R.drawable.m_offer,
            R.drawable.m_account,
            R.drawable.m_support,
            R.drawable.m_refer,
            R.drawable.m_logout,
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context handed to super is the one LocaleManager.setLocale returns, so resources
        // this activity loads come from that context.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
        CommonMethods.showLogs(TAG, "attachBaseContext");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // baseActivityInit runs first, so app, gson and apiCalling exist before any later step
        // needs them. checkUser then fills the user fields, so subclass code that runs after
        // super.onCreate can read them.
        baseActivityInit();
        checkUser();
    }

    /**
     * Reads the stored "userdata" JSON. A field that is missing or null reads as "". If nothing is
     * stored, parsing throws and the catch leaves every field unchanged.
     */
    public void checkUser() {
        try {
            // Mode 0 is Context.MODE_PRIVATE. The field assigned here is also used by setCounter
            // and onNotificationCount, so those need checkUser to have run first; onCreate and
            // onResume both call it.
            sharedPreferences = getSharedPreferences(getString(R.string.app_folder), 0);
            String userdata = sharedPreferences.getString("userdata", "");

            JsonObject userInfo = new JsonParser().parse(userdata).getAsJsonObject();
            lamah_id = CommonMethods.jsonText(userInfo, "lamah_id");
            userId = CommonMethods.jsonText(userInfo, "id");
            mobile_no = CommonMethods.jsonText(userInfo, "mobile_no");
            firstname = CommonMethods.jsonText(userInfo, "fname");
            lastname = CommonMethods.jsonText(userInfo, "lname");
            userImage = CommonMethods.jsonText(userInfo, "pic_path");
            isVerified = CommonMethods.jsonText(userInfo, "is_verified");
            referCode = CommonMethods.jsonText(userInfo, "refer_code");
            language = CommonMethods.jsonText(userInfo, "language");
            // This is read last, so the subscription flag only refreshes when the stored JSON
            // parsed.
            isSubscriptionActive = sharedPreferences.getBoolean("isSubScribe", false);
            CommonMethods.showLogs(TAG, lamah_id + " -----------------  " + language);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        try {
            // The base layout is inflated with no parent and becomes the window root. The subclass
            // layout is then attached inside its activity_content frame.
            drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base, null);
            activityContainer = drawerLayout.findViewById(R.id.activity_content);
            getLayoutInflater().inflate(layoutResID, activityContainer, true);
            // initBaseLayout must come after super.setContentView, because its findViewById calls
            // search the installed window content.
            super.setContentView(drawerLayout);
            initBaseLayout();

            // Keeps Device Awake
            try {
                // Keeps the screen on for as long as this window is visible.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHeaderText(String text) {
        try {
            // headerText is only found in initBaseLayout, so a call made before setContentView
            // lands in the catch and sets nothing.
            headerText.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBaseLayout() {
        toolbar = findViewById(R.id.toolbar);
        // The menu is inflated straight onto the toolbar here, and inflated again through
        // onCreateOptionsMenu when the toolbar becomes the action bar.
        toolbar.inflateMenu(R.menu.menu_toolbar);
        headerText = findViewById(R.id.baseTextName);
        navigationView = findViewById(R.id.navigationView);
        // When a subclass returns false, the toolbar is hidden and no action bar is set. The
        // no-toggle branch of setUpNavView then skips its action-bar setup.
        if (useToolbar()) {
            try {
                setSupportActionBar(toolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu);
                }
                toolbar.setTitle("");
                getSupportActionBar().setTitle("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            toolbar.setVisibility(View.GONE);
        }
        // Runs after the toolbar is in place, because the drawer toggle binds to the toolbar and
        // the no-toggle branch needs the support action bar.
        setUpNavView();
    }

    private void setUpNavView() {
        try {
            navigationView.setNavigationItemSelectedListener(this);
            // With the default false, the drawer is locked closed and the home button shows a back
            // arrow. A subclass returns true to get the menu button that opens the drawer.
            if (useDrawerToggle()) {
                drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                        R.string.nav_drawer_opened, R.string.nav_drawer_closed) {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        // Moves focus into the drawer and lets the subclass clear focus before the
                        // keyboard is closed, so an edited field does not keep the keyboard over
                        // the open drawer.
                        drawerLayout.requestFocus();
                        removeFocusFromViews();
                        CommonMethods.closeKeyboard(BaseActivity.this);
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                    }
                };
                drawerLayout.addDrawerListener(drawerToggle);
                // The toggle's own hamburger drawing is turned off. The navigation click listener
                // below opens the drawer instead, and R.drawable.menu is shown as the icon.
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonMethods.closeKeyboard(BaseActivity.this);
                        drawerLayout.openDrawer(Gravity.START);
                    }
                });
                drawerToggle.setHomeAsUpIndicator(R.drawable.menu);
                drawerToggle.syncState();
            } else {
                if (useToolbar() && getSupportActionBar() != null) {
                    // Locked closed so the drawer cannot be swiped open on screens without a
                    // toggle. The home icon is m_prev, replaced with m_next when the stored
                    // language is Arabic, so the arrow points the other way for that language.
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeAsUpIndicator(CommonMethods.getDrawableWrapper(this, R.drawable.m_prev));
                    if (LocaleManager.getLanguage(this).equals(LocaleManager.LANGUAGE_ARABIC)) {
                        getSupportActionBar().setHomeAsUpIndicator(CommonMethods.getDrawableWrapper(this, R.drawable.m_next));
                    }
                }
            }
            useToolbarMenu();
            // Both run inside the same try as the toolbar setup. An exception in an earlier step
            // skips them and leaves the menu list and footer fields null.
            setListView();
            setFooter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean useDrawerToggle() {
        return false;
    }

    protected boolean useToolbar() {
        return true;
    }

    protected boolean useToolbarMenu() {
        return true;
    }

    private void setListView() {
        menuListView = findViewById(R.id.menuListView);
        menuNameList = getResources().getStringArray(R.array.menuListItem);
        // The adapter receives the names and images as two separate arrays, matched by position.
        adapter = new BaseMenuAdapter(BaseActivity.this, menuNameList, menuImageList);
        menuListView.setAdapter(adapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of R.array.menuListItem and menuImageList: 0 home, 1
                // recharge, 2 pending payment, 3 offers, 4 profile, 5 support, 6 refer a friend,
                // 7 logout.
                // Reordering either array means changing these cases.
                switch (position) {
                    case 0:
                        closeDrawer();
                        // Drawer items start the new screen without finishing this one, so the
                        // current activity stays on the back stack. Footer clicks finish it
                        // instead.
                        if (currentScreen != HOME) {
                            intent = new Intent(BaseActivity.this, HomeActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 1:
                        closeDrawer();
                        if (currentScreen != RECHARGE_CENTER) {
                            intent = new Intent(BaseActivity.this, RechargeCenter.class);
                            startActivity(intent);
                        }
                        break;
                    case 2:
                        closeDrawer();
                        // Pending payment opens only for verified users. checkVerified shows the
                        // not-verified toast otherwise.
                        if (checkVerified()){
                            if (currentScreen != PENDING_PAYMENT) {
                                intent = new Intent(BaseActivity.this, PendingPayment.class);
                                startActivity(intent);
                            }
                        }
                        break;
                    case 3:
                        closeDrawer();
                        if (currentScreen != OFFERS) {
                            intent = new Intent(BaseActivity.this, OffersActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 4:
                        closeDrawer();
                        if (currentScreen != PROFILE) {
                            intent = new Intent(BaseActivity.this, ProfileActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 5:
                        closeDrawer();
                        if (currentScreen != SUPPORT) {
                            intent = new Intent(BaseActivity.this, SupportTicket.class);
                            startActivity(intent);
                        }
                        break;
                    case 6:
                        closeDrawer();
                        if (currentScreen != REFER_TO_FRIEND) {
                            intent = new Intent(BaseActivity.this, ReferToFriendActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 7:
                        closeDrawer();
                        // Only shows the confirmation dialog. Any real logout happens later
                        // through onCallback and getLogoutCallback.
                        logoutUser();
                        break;
                }
            }
        });
    }

    private boolean checkVerified() {
        // Only the exact string "1" counts as verified. For example, "0" or "" shows the
        // not_verified toast, returns false and blocks the gated screen.
        if (isVerified.equals("1")) {
            return true;
        } else {
            CommonMethods.showToast(this, getString(R.string.not_verified));
            return false;
        }
    }

    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    private void setFooter() {
        footer = findViewById(R.id.footer);
        homeLayout = findViewById(R.id.homeLayout);
        searchLayout = findViewById(R.id.searchLayout);
        notificationLayout = findViewById(R.id.notificationLayout);
        profileLayout = findViewById(R.id.profileLayout);
        scanLayout = findViewById(R.id.scanLayout);
        textBadgeCart = findViewById(R.id.textBadgeCart);

        homeIcon = findViewById(R.id.homeIcon);
        accountIcon = findViewById(R.id.accountIcon);
        profileIcon = findViewById(R.id.profileIcon);
        notificationIcon = findViewById(R.id.notificationIcon);

        homeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each footer target is started and this activity is finished, so footer
                // navigation replaces the current screen instead of stacking it.
                if (currentScreen != HOME) {
                    intent = new Intent(BaseActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search layout opens WalletActivity and compares against WALLET, not a
                // separate search code. Like notifications and scan, it is open only to verified
                // users.
                if (checkVerified()) {
                    if (currentScreen != WALLET) {
                        intent = new Intent(BaseActivity.this, WalletActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkVerified()){
                    if (currentScreen != NOTIFICATION) {
                        intent = new Intent(BaseActivity.this, NotificationActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentScreen != PROFILE) {
                    intent = new Intent(BaseActivity.this, ProfileActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        scanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkVerified()){
                    if (currentScreen != SCAN) {
                        // The scan layout opens MyQRCode and is checked against SCAN.
                        intent = new Intent(BaseActivity.this, MyQRCode.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });

    }

    protected void setUpFooter(int homeCode) {
        // Tints the icon for the given code with colorPrimary and marks it selected. SCAN and
        // other codes highlight nothing. The icons come from setFooter, so call this only after
        // setContentView.
        if (homeCode == HOME) {
            homeIcon.setSelected(true);
            homeIcon.setColorFilter(CommonMethods.getColorWrapper(this, R.color.colorPrimary));
        } else if (homeCode == WALLET) {
            accountIcon.setSelected(true);
            accountIcon.setColorFilter(CommonMethods.getColorWrapper(this, R.color.colorPrimary));
        } else if (homeCode == NOTIFICATION) {
            notificationIcon.setSelected(true);
            notificationIcon.setColorFilter(CommonMethods.getColorWrapper(this, R.color.colorPrimary));
        } else if (homeCode == PROFILE) {
            profileIcon.setSelected(true);
            profileIcon.setColorFilter(CommonMethods.getColorWrapper(this, R.color.colorPrimary));
        }
    }

    public void showFooter(boolean isDisplay) {
        // The footer is hidden first and shown again only when requested. When it stays hidden,
        // the content container's bottom margin is set to 0 so the content fills the footer's
        // space; this needs RelativeLayout parameters, and a failed cast is caught.
        footer.setVisibility(View.GONE);
        if (isDisplay) {
            footer.setVisibility(View.VISIBLE);
        } else {
            try {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activityContainer.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, 0);
                activityContainer.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    protected void logoutUser() {
        fm = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        // The arguments are read by AlertCallbackFragment. "isLogout" true lets the answer come
        // back through onCallback flagged as a logout.
        bundle.putString("msg", getResources().getString(R.string.sure_logout));
        bundle.putBoolean("continue", false);
        bundle.putBoolean("isLogout", true);
        AlertCallbackFragment alertCallbackFragment = new AlertCallbackFragment();
        alertCallbackFragment.setArguments(bundle);
        alertCallbackFragment.show(fm, "");
    }

    @Override
    public void onCallback(boolean isContinue, boolean isLogout) {
        // Only a confirmed choice is forwarded. getLogoutCallback is empty here, so a subclass
        // must override it for logout to do anything, for example by calling clearUserSession.
        if (isContinue) {
            getLogoutCallback(isLogout);
        }
    }

    protected void getLogoutCallback(boolean isLogout) {

    }

    public void clearUserSession() {
        // Clears every key in the app_folder preferences, including userdata, isSubScribe and
        // counter. SplashActivity is then started with CLEAR_TASK and NEW_TASK, which removes the
        // whole back stack.
        pref = getSharedPreferences(getString(R.string.app_folder), 0).edit();
        pref.clear();
        pref.apply();
        intent = new Intent(BaseActivity.this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        BaseActivity.this.finish();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer is closed, and the item is routed to onOptionsItemSelected so that subclasses
        // handle drawer items and toolbar items in one place.
        drawerLayout.closeDrawer(Gravity.START);
        return onOptionsItemSelected(item);
    }

    protected void setCurrentScreen(int currentScreen) {
        this.currentScreen = currentScreen;
    }

    private void baseActivityInit() {
        runtimePermissions = new WRuntimePermissions(this);
        // The cast requires the manifest's application class to be MyApplication. connectSocket
        // and callApiGetNotificationCount both use this reference.
        app = (MyApplication) getApplicationContext();
        gson = new Gson();
        apiCalling = new APICalling(this);

        // FETCH FIREBASE DEVICE TOKEN
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        deviceToken = instanceIdResult.getToken();
                        CommonMethods.showLogs(TAG, deviceToken);
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void setTitle(String title) {
        try {
            // Title display is switched on and the same text is set on both the toolbar and the
            // action bar. With no action bar, the second call throws into the catch after the
            // toolbar already has the title.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
            toolbar.setTitle(title);
            getSupportActionBar().setTitle(title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item's visibility comes from a getMenu* hook, and all of them default to false. It
        // returns true whether or not items were inflated.
        if (useToolbarMenu()) {
            getMenuInflater().inflate(R.menu.menu_toolbar, menu);

            menuCorrect = menu.findItem(R.id.menuCorrect);
            menuCorrect.setVisible(getMenuCorrect());

            menuEdit = menu.findItem(R.id.menuEdit);
            menuEdit.setVisible(getMenuEdit());

            menuNext = menu.findItem(R.id.menuNext);
            // In Arabic the next item shows the m_prev icon, mirroring the arrow direction.
            if (LocaleManager.getLanguage(this).equals(LocaleManager.LANGUAGE_ARABIC)) {
                menuNext.setIcon(ContextCompat.getDrawable(this, R.drawable.m_prev));
            }
            menuNext.setVisible(getMenuNext());

            menuEqualiser = menu.findItem(R.id.menuEqualiser);
            menuEqualiser.setVisible(getMenuEqualiser());

            menuMap = menu.findItem(R.id.menuMap);
            menuMap.setVisible(getMenuMap());

            menuList = menu.findItem(R.id.menuList);
            menuList.setVisible(getMenuList());
        }
        return true;
    }

    protected boolean getMenuCorrect() {
        return false;
    }

    protected boolean getMenuEdit() {
        return false;
    }

    protected boolean getMenuNext() {
        return false;
    }

    protected boolean getMenuEqualiser() {
        return false;
    }

    protected boolean getMenuMap() {
        return false;
    }

    protected boolean getMenuList() {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            // The items are null until onCreateOptionsMenu runs with useToolbarMenu true. This
            // runs each time the menu is prepared, so a subclass changes isMenuList and then
            // invalidates the menu to swap the map and list items.
            if (menuList != null && menuMap != null) {
                if (isMenuList == 1) {
                    menuMap.setVisible(true);
                    menuList.setVisible(false);
                } else if (isMenuList == 2) {
                    menuList.setVisible(true);
                    menuMap.setVisible(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Remove focus from views
     */
    protected void removeFocusFromViews() {

    }

    //region SOCKET

    protected void setCounter() {
        // Posted to the UI thread because onNotificationCount calls this from the socket's thread.
        // The badge is hidden first; for example, counter 3 on the home screen shows "3", and 0
        // keeps it hidden. On the notification screen the badge stays hidden and
        // reloadNotificationList runs instead.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int count = sharedPreferences.getInt("counter", 0);
                    textBadgeCart.setVisibility(View.GONE);
                    if (currentScreen != NOTIFICATION) {
                        if (count > 0) {
                            textBadgeCart.setText(String.valueOf(count));
                            textBadgeCart.setVisibility(View.VISIBLE);
                        }
                    } else {
                        reloadNotificationList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void reloadNotificationList() {

    }

    private void clearNotification() {
        // Runs on every resume. It removes all of this app's posted notifications and resets the
        // launcher badge through FireMsgService to 0.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        //Badge
        FireMsgService.setBadge(this, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // checkUser comes first, so userId is current for the JOIN emit in connectSocket and
        // sharedPreferences is set before setCounter reads it.
        checkUser();
        connectSocket();
        getLocation();
        setCounter();
        clearNotification();
        try {
            manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Prompts on every resume for as long as the GPS provider is off.
            if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                displayPromptForEnablingGPS(BaseActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only detaches this activity's listeners. disconnect is never called on the application's
        // socket here, so the next activity's connectSocket works on the same socket.
        disconnectSocket();
    }

    public void displayPromptForEnablingGPS(final Activity activity) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final String message = "Please enable GPS setting.";
            builder.setMessage(message)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface d, int id) {
                                    activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    d.dismiss();
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface d, int id) {
                                    d.cancel();
                                }
                            });
            builder.create();
            // The dialog is shown only if the activity is not finishing, because a dying
            // activity's window cannot host it.
            if (!activity.isFinishing()) {
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getLocation() {
        try {
            // From API 23 location needs a runtime grant. When it is missing, permission is
            // requested and no fix is read on this call; the next onResume checks again. Below 23
            // the manifest grant is treated as enough.
            if (Build.VERSION.SDK_INT >= 23) {
                if (runtimePermissions.checkPermissionForLocation()) {
                    mLocationPermissionGranted = true;
                    updateLocationUI();
                } else {
                    runtimePermissions.requestPermissionForLocation();
                }
            } else {
                mLocationPermissionGranted = true;
                updateLocationUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateLocationUI() {
        try {
            if (mLocationPermissionGranted) {
                mLocationRequest = LocationRequest.create();
                mLocationRequest.setInterval(60000);
                mLocationRequest.setFastestInterval(5000);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                locationClient = LocationServices.getFusedLocationProviderClient(this);
                // getLastLocation returns the cached last fix and may deliver null when there is
                // none, which leaves lat and lng unchanged.
                locationClient.getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    try {
                                        lat = location.getLatitude();
                                        lng = location.getLongitude();
                                        CommonMethods.showLogs(TAG, "LatLng :- " + lat + "," + lng);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        CommonMethods.showLogs("MapDemoActivity", "Error trying to get last GPS location");
                        e.printStackTrace();
                    }
                });
            }
        } catch (SecurityException e) {
            CommonMethods.showLogs("Exception: %s", e.getMessage());
        }
    }


    public Socket mSocket;

    public void connectSocket() {
        // The socket belongs to the application and is shared across activities. The same listener
        // references are registered here and removed in disconnectSocket, so repeated resume and
        // pause cycles do not stack duplicate handlers.
        mSocket = app.getmSocket();
        try {
            if (mSocket != null) {
                mSocket.on(Socket.EVENT_CONNECT, onConnect);
                mSocket.on(Socket.EVENT_RECONNECT, onReConnect);
                mSocket.on(Socket.EVENT_DISCONNECT, onDisconnect);
                mSocket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
                mSocket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
                mSocket.on(JOIN, onJoin);
                mSocket.on(NOTIFICATION_COUNT, onNotificationCount);
                mSocket.connect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // JOIN is emitted only for a non-empty userId, so a logged-out user never joins.
        if (mSocket != null && userId != null && !userId.equals("")) {
            mSocket.emit(JOIN, userId);
        }
    }

    public void disconnectSocket() {
        mSocket = app.getmSocket();
        try {
            if (mSocket != null) {
                mSocket.off(Socket.EVENT_CONNECT, onConnect);
                mSocket.off(Socket.EVENT_RECONNECT, onReConnect);
                mSocket.off(Socket.EVENT_DISCONNECT, onDisconnect);
                mSocket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
                mSocket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
                mSocket.off(JOIN, onJoin);
                mSocket.off(NOTIFICATION_COUNT, onNotificationCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Emitter.Listener onNotificationCount = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                // The count must arrive as a String holding an integer. For example, "5" stores
                // counter 5 and refreshes the badge. A non-String argument or non-numeric text
                // throws into the catch, and the stored count stays unchanged.
                String str_counter = (String) args[0];
                CommonMethods.showLogs(TAG, "onNotificationCount :- onNotificationCount " + str_counter + " " + args[0].toString());
                int counter = Integer.valueOf(str_counter);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putInt("counter", counter);
                edit.apply();
                setCounter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener onJoin = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            try {
                String str_joined = (String) args[0];
                CommonMethods.showLogs(TAG, "onJoin :- Joined successfully !!" + str_joined);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Set by the connect, reconnect and disconnect listeners, which run on the socket's thread. A
     * connect error does not change it.
     */
    private boolean isConnected;

    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            isConnected = true;
            CommonMethods.showLogs("NETWORK_CONNECTION", "Emitter.Listener onConnect :-  Network Connected !!!");
            CommonMethods.showLogs("onConnect", "onConnect "+isConnected);
        }
    };

    private Emitter.Listener onReConnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            isConnected = true;
            CommonMethods.showLogs("NETWORK_CONNECTION", "Emitter.Listener onReConnect :-  Network ReConnected !!!");
            CommonMethods.showLogs("onReConnect", "onReConnect "+isConnected);
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            isConnected = false;
            CommonMethods.showLogs("NETWORK_CONNECTION", "Emitter.Listener onDisconnect :-  Network disconnected !!!");
            CommonMethods.showLogs("onDisconnect", "onDisconnect "+isConnected);
        }
    };

    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            CommonMethods.showLogs("NETWORK_CONNECTION", "Emitter.Listener onConnectError :-  Network Connect Error !!!");
        }
    };

    //endregion


    protected void callApiGetNotificationCount(APICallback callback, RestAPI service) {
        // The callback is registered on the application before the request starts, so the response
        // reaches the caller. The request sends user_id and lang, and the same string resource
        // serves as both the endpoint and the tag passed to callAPI.
        app.setApiCallback(callback);
        try {
            HashMap<String, Object> callAPI = apiCalling.getHashMapObject("user_id", userId, "lang", language);
            Call<JsonElement> call = service.postApi(getString(R.string.get_unread_notification_count), callAPI);
            if (apiCalling != null) {
                apiCalling.callAPI(app, call, getString(R.string.get_unread_notification_count));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
