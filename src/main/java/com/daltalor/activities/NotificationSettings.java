/*
 * A notification settings menu with two rows that both open ManageNotifications, differing only in
 * the boolean "isSMS" extra: false for push notifications, true for SMS. In Arabic, the row icons
 * are rotated.
 */
package com.daltalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daltalor.R;
import com.daltalor.utils.CommonMethods;
import com.daltalor.utils.LocaleManager;

public class NotificationSettings extends BaseActivity {

    private RelativeLayout rlPushNotification, rlSMSNotification;
    private ImageView ivPushNotification, ivSMSNotification;
    /**
     * Both click listeners reuse this field for the intent they start.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);

        // init must run first, because initAction attaches listeners to the views it looks up.
        init();
        initAction();
    }

    private void init() {

        rlPushNotification = findViewById(R.id.rlPushNotification);
        rlSMSNotification = findViewById(R.id.rlSMSNotification);
        ivPushNotification = findViewById(R.id.ivPushNotification);
        ivSMSNotification = findViewById(R.id.ivSMSNotification);

    }

    private void initAction() {
        // Arabic is a right-to-left language. Only then are the row icons passed to
        // setViewRotation.
        if (LocaleManager.getLanguage(this).equals(LocaleManager.LANGUAGE_ARABIC)) {
            CommonMethods.setViewRotation(ivPushNotification);
            CommonMethods.setViewRotation(ivSMSNotification);
        }

        rlPushNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSMS is false here, so ManageNotifications opens for push notifications.
                intent = new Intent(NotificationSettings.this, ManageNotifications.class);
                intent.putExtra("isSMS", false);
                startActivity(intent);
            }
        });

        rlSMSNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSMS is true here, so the same screen opens for SMS notifications.
                intent = new Intent(NotificationSettings.this, ManageNotifications.class);
                intent.putExtra("isSMS", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // After handling the home button, the item still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setHeaderText(getString(R.string.notification_setting));
    }

    @Override
    public void onBackPressed() {
        CommonMethods.closeKeyboard(this);
        super.onBackPressed();
    }


}
