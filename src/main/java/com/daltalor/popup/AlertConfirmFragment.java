package com.daltalor.popup;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.daltalor.R;

/**
 * Asks the user to confirm, such as cancelling a payment or removing a document. Arguments: "msg"
 * the question, "continue" true for a notice with a single button, "isDoc" handed back unchanged.
 * The host activity answers through AlertConfirm.onConfirmCallback(isConfirmed, isDoc).
 */
public class AlertConfirmFragment extends DialogFragment {

    public interface AlertConfirm {
        void onConfirmCallback(boolean isConfirmed, boolean isDoc);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        final boolean isDoc = args.getBoolean("isDoc");
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setMessage(args.getString("msg"))
                .setPositiveButton(R.string.yes, (dialog, which) -> answer(true, isDoc));
        if (!args.getBoolean("continue")) {
            builder.setNegativeButton(R.string.no, (dialog, which) -> answer(false, isDoc));
        }
        return builder.create();
    }

    private void answer(boolean isConfirmed, boolean isDoc) {
        ((AlertConfirm) requireActivity()).onConfirmCallback(isConfirmed, isDoc);
    }
}
