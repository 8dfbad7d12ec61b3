package com.lanritro.utils;

import android.widget.EditText;
import android.widget.TextView;

/**
 * Form checks. Each returns whether the field passes; with showError, a failing field gets its
 * message as the view's error and takes the focus.
 */
public class WValidationLib {
    /** Mobile numbers: digits only, 7 to 15 of them. */
    private static final String MOBILE_PATTERN = "[0-9]{7,15}";
    private static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * Passes when the field holds more than blanks.
     */
    public static boolean isEmpty(TextView view, String emptyMessage, boolean showError) {
        if (view.getText().toString().trim().length() > 0) {
            return true;
        }
        return fail(view, emptyMessage, showError);
    }

    public static boolean isValidNumeric(EditText view, String emptyMessage, String invalidMessage, boolean showError) {
        if (!isEmpty(view, emptyMessage, showError)) {
            return false;
        }
        if (view.getText().toString().trim().matches(MOBILE_PATTERN)) {
            return true;
        }
        return fail(view, invalidMessage, showError);
    }

    public static boolean isPassword(EditText view, String emptyMessage, String shortMessage, boolean showError) {
        if (view.getText().toString().length() == 0) {
            return fail(view, emptyMessage, showError);
        }
        if (view.getText().toString().length() < MIN_PASSWORD_LENGTH) {
            return fail(view, shortMessage, showError);
        }
        return true;
    }

    /**
     * The password must pass isPassword, the confirmation must be filled in and both must match.
     */
    public static boolean isConfirmPasswordValidation(EditText password, EditText confirm, String emptyMessage,
                                                      String emptyConfirmMessage, String shortMessage,
                                                      String mismatchMessage, boolean showError) {
        if (!isPassword(password, emptyMessage, shortMessage, showError)) {
            return false;
        }
        if (confirm.getText().toString().length() == 0) {
            return fail(confirm, emptyConfirmMessage, showError);
        }
        if (!password.getText().toString().equals(confirm.getText().toString())) {
            return fail(confirm, mismatchMessage, showError);
        }
        return true;
    }

    private static boolean fail(TextView view, String message, boolean showError) {
        if (showError) {
            view.setError(message);
            view.requestFocus();
        }
        return false;
    }
}
