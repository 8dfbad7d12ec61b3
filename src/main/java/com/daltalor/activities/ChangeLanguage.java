/*
 * Lets the user pick English or Arabic and saves the choice on the server before applying it.
 * Tapping the row that is not selected moves the checkmark, sets lang and posts the user id with
 * the new language. The reply comes back through apiCallback, which this activity registers just
 * before sending. On status 200 it switches the locale, writes the new language into the stored
 * "userdata" JSON and returns to ProfileActivity. On any other status it shows a message and puts
 * the stored selection back.
 */
package com.daltalor.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.daltalor.R;
import com.daltalor.utils.CommonMethods;
import com.daltalor.utils.LocaleManager;
import com.daltalor.webservices.APICallback;
import com.daltalor.webservices.APICalling;
import com.daltalor.webservices.RestAPI;

import java.util.HashMap;

import retrofit2.Call;

public class ChangeLanguage extends BaseActivity implements APICallback {

    private RelativeLayout rlEnglish, rlArabic;
    private ImageView ivEnglish, ivArabic;
    /**
     * apiCallback reads this field, not the response, to choose which locale to apply, so it must
     * be set before callLanguageApi runs.
     */
    private String lang = "";
    private RestAPI restAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_language);
        init();
        initAction();
    }

    private void init() {
        // init must run before initAction, because showStoredLanguage and the listeners use the
        // views found here.
        restAPI = APICalling.webServiceInterface();
        rlEnglish = findViewById(R.id.rlEnglish);
        rlArabic = findViewById(R.id.rlArabic);
        ivEnglish = findViewById(R.id.ivEnglish);
        ivArabic = findViewById(R.id.ivArabic);

    }

    /**
     * Checks the stored language and sets lang to it. Any language value other than the Arabic key
     * shows English as selected.
     */
    private void showStoredLanguage() {
        if (language.equals(getString(R.string.key_arabic))) {
            ivEnglish.setVisibility(View.GONE);
            ivArabic.setVisibility(View.VISIBLE);
            lang = getString(R.string.key_arabic);
        } else {
            ivEnglish.setVisibility(View.VISIBLE);
            ivArabic.setVisibility(View.GONE);
            lang = getString(R.string.key_english);
        }
    }

    private void initAction() {

        // Sets the starting checkmark and lang from the stored language before any click can
        // happen.
        showStoredLanguage();

        rlEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap on the row that is already checked sends nothing, so repeated taps do not
                // repeat the request.
                if (ivEnglish.getVisibility() != View.VISIBLE) {
                    ivEnglish.setVisibility(View.VISIBLE);
                    ivArabic.setVisibility(View.GONE);
                    // The checkmark flips at once, before the server confirms, and back if it refuses.
                    lang = getString(R.string.key_english);

                    callLanguageApi(lang);


                }


            }
        });
        rlArabic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ivArabic.getVisibility() != View.VISIBLE) {
                    ivEnglish.setVisibility(View.GONE);
                    ivArabic.setVisibility(View.VISIBLE);
                    lang = getString(R.string.key_arabic);
                    callLanguageApi(lang);

                }
            }
        });

    }

    private void callLanguageApi(String lang) {

        // The response is delivered to whichever callback is registered on app at that moment, so
        // this must come before the call is dispatched.
        app.setApiCallback(this);
        try {
            // Arguments alternate key and value, giving user_id = userId and language = lang.
            HashMap<String, Object> params = apiCalling.getHashMapObject(
                    "user_id", userId,
                    "language", lang);

            // The same string resource is both the request URL and the tag apiCallback compares,
            // so the two stay matched.
            Call<JsonElement> call = restAPI.postApi(getString(R.string.update_user_languages), params);
            if (apiCalling != null) {
                apiCalling.callAPI(app, call, getString(R.string.update_user_languages));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void apiCallback(JsonObject response, String url) {
        // The shared callback may carry other URLs; only the language update is handled here.
        if (url.equals(getString(R.string.update_user_languages))) {
            try {
                int status = response.get("status").getAsInt();
                String message = response.get("message").getAsString();
                if (status == 200) {

                    // Any lang other than the English key, in practice the Arabic key, selects
                    // Arabic with the Libya country code.
                    if (lang.equals(getString(R.string.key_english))) {
                        LocaleManager.setNewLocale(this, LocaleManager.LANGUAGE_ENGLISH, LocaleManager.COUNTRY_US);
                    } else {
                        LocaleManager.setNewLocale(this, LocaleManager.LANGUAGE_ARABIC, LocaleManager.COUNTRY_LIBYA);
                    }
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    String userDataString = sharedPreferences.getString("userdata", "");
                    JsonObject userobject = new JsonParser().parse(userDataString).getAsJsonObject();
                    // Removing and re-adding replaces only the language field and keeps the rest
                    // of the stored user data.
                    userobject.remove("language");
                    userobject.addProperty("language", lang);
                    editor.putString("userdata", userobject.toString());
                    editor.apply();

                    // Zero animation resources make the return to the profile screen switch
                    // without a transition.
                    overridePendingTransition(0, 0);
                    // Goes through this class's onBackPressed, which also opens a fresh
                    // ProfileActivity and finishes this screen.
                    onBackPressed();

                } else if (status == 201) {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(app, getString(R.string.server_not_response), Toast.LENGTH_SHORT).show();
                }
                if (status != 200) {
                    // The change failed, so the checkmark and lang go back to the stored language.
                    showStoredLanguage();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setHeaderText(getString(R.string.change_language));
        showFooter(false);
    }

    @Override
    public void onBackPressed() {
        CommonMethods.closeKeyboard(this);
        // After the normal back handling, a new ProfileActivity is started and this one finished,
        // so leaving always lands on a freshly built profile screen.
        super.onBackPressed();
        startActivity(new Intent(this, ProfileActivity.class));
        finish();
    }

    @Override
    protected boolean useDrawerToggle() {
        return false;
    }
}
