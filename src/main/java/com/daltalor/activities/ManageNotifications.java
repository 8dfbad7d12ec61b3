/*
 * Shows one switch for either push or SMS notifications, picked by the boolean extra "isSMS", and
 * writes each flip straight to the preferences file named by R.string.app_folder under key(isSMS).
 * isEnabled reads that same key, so other code such as FireMsgService can check the setting
 * without opening this screen. key() is the single place that both the writer and the reader get
 * the key name from.
 */
package com.daltalor.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Switch;
import android.widget.TextView;

import com.daltalor.R;
import com.daltalor.utils.CommonMethods;

/**
 * Turns push notifications (extra "isSMS" false) or SMS notifications ("isSMS" true) on or off.
 * The choice is kept in the app's preferences; both are on until switched off.
 */
public class ManageNotifications extends BaseActivity {
    private boolean isSMS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_notifications);
        // A missing extra reads as false, so the screen falls back to push notifications.
        isSMS = getIntent().getBooleanExtra("isSMS", false);
        TextView label = findViewById(R.id.textNotificationType);
        label.setText(isSMS ? R.string.sms_notification : R.string.push_notification);
        Switch enabled = findViewById(R.id.switchNotification);
        enabled.setChecked(isEnabled(this, isSMS));
        // apply() writes in the background. The lambda reads the isSMS field, which is set above
        // before the listener can ever fire.
        enabled.setOnCheckedChangeListener((view, checked) ->
                getSharedPreferences(getString(R.string.app_folder), Context.MODE_PRIVATE).edit()
                        .putBoolean(key(isSMS), checked).apply());
    }

    private static String key(boolean isSMS) {
        return isSMS ? "sms_notifications" : "push_notifications";
    }

    /**
     * A default of true means a key that was never written counts as enabled.
     */
    public static boolean isEnabled(Context context, boolean isSMS) {
        return context.getSharedPreferences(context.getString(R.string.app_folder), Context.MODE_PRIVATE)
                .getBoolean(key(isSMS), true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header is set again on every resume rather than only once in onCreate.
        setHeaderText(getString(isSMS ? R.string.sms_notification : R.string.push_notification));
        showFooter(false);
    }

    @Override
    public void onBackPressed() {
        CommonMethods.closeKeyboard(this);
        super.onBackPressed();
    }
}
