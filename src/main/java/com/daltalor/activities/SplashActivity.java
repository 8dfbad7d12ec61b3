/*
 * Shows a splash layout for three seconds, then opens HomeActivity when a stored user record holds
 * all the needed fields, or MainActivity otherwise. The record is the userdata JSON string in the
 * app_folder preferences, parsed with Gson. The chosen screen starts in a fresh task and the
 * splash finishes.
 */
package com.daltalor.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.daltalor.R;
import com.daltalor.fragments.MainActivity;

public class SplashActivity extends AppCompatActivity {
    private Intent intent;
    private SharedPreferences sharedPreferences;
    /**
     * Created while the activity is constructed on the main thread, so the delayed checkUser runs
     * on the UI thread. Keeping it in a field lets onDestroy remove the pending check.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_activity);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUser();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // A splash left before the delay ends opens no next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void checkUser() {
        try {
            sharedPreferences = getSharedPreferences(getString(R.string.app_folder), Context.MODE_PRIVATE);
            // A missing key returns the empty default, which takes the MainActivity path.
            String userDataString = sharedPreferences.getString("userdata", "");
            if (userDataString .length() > 0) {
                // Text that is not valid JSON throws here. The outer catch only prints it, so no
                // next screen is started and the splash stays open.
                JsonElement jsonElement = new JsonParser().parse(userDataString);
                JsonObject jsonObject = jsonElement.isJsonObject() ? jsonElement.getAsJsonObject() : null;
                // A session needs non-empty lamah_id, area, id and mobile_no. Data that is not a
                // JSON object, or a null field, opens MainActivity.
                if (jsonObject != null && jsonObject.get("lamah_id") instanceof JsonPrimitive && jsonObject.get("lamah_id").getAsString().length() > 0
                        && jsonObject.get("area") instanceof JsonPrimitive && jsonObject.get("area").getAsString().length() > 0
                        && jsonObject.get("id") instanceof JsonPrimitive && jsonObject.get("id").getAsString().length() > 0
                        && jsonObject.get("mobile_no") instanceof JsonPrimitive && jsonObject.get("mobile_no").getAsString().length() > 0) {
                    String lamahId = jsonObject.get("lamah_id").getAsString();
                    String userIdGet = jsonObject.get("id").getAsString();
                    String area = jsonObject.get("area").getAsString();
                    String mobile_no = jsonObject.get("mobile_no").getAsString();
                    if (lamahId.length() > 0 && area.length() > 0 && userIdGet.length()>0 && mobile_no.length() > 0) {
                        intent = new Intent(SplashActivity.this, HomeActivity.class);
                    } else {
                        intent = new Intent(SplashActivity.this, MainActivity.class);
                    }
                } else {
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                }
            } else {
                intent = new Intent(SplashActivity.this, MainActivity.class);
            }
            // NEW_TASK with CLEAR_TASK makes the target the only activity in a new task, so
            // pressing back from it does not return to the splash.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
