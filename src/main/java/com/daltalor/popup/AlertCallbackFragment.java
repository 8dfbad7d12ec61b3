package com.daltalor.popup;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.daltalor.R;

/**
 * Asks the user to go on with something, such as logging out. Arguments: "msg" the question,
 * "continue" true for a notice with a single button, "isLogout" handed back unchanged. The host
 * activity answers through AlertCallback.onCallback(isContinue, isLogout).
 */
public class AlertCallbackFragment extends DialogFragment {

    public interface AlertCallback {
        void onCallback(boolean isContinue, boolean isLogout);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final boolean isLogout = args.getBoolean("isLogout");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setMessage(args.getString("msg"))
                .setPositiveButton(R.string.yes, (dialog, which) -> answer(true, isLogout));
        if (!args.getBoolean("continue")) {
            builder.setNegativeButton(R.string.no, (dialog, which) -> answer(false, isLogout));
        }
        return builder.create();
    }

    private void answer(boolean isContinue, boolean isLogout) {
        ((AlertCallback) requireActivity()).onCallback(isContinue, isLogout);
    }
}
