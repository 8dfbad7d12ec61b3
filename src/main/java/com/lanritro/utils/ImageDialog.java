package com.lanritro.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lanritro.R;

/**
 * Asks where a picture comes from. The host activity gets the choice through
 * ImageCallback.onCallback: 0 for the camera, 1 for the gallery. The "msg" argument is the title.
 */
public class ImageDialog extends DialogFragment {

    public interface ImageCallback {
        void onCallback(int position);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments() != null ? getArguments().getString("msg") : null;
        String[] sources = {getString(R.string.camera), getString(R.string.gallery)};
        return new AlertDialog.Builder(requireActivity())
                .setTitle(title)
                .setItems(sources, (dialog, which) -> ((ImageCallback) requireActivity()).onCallback(which))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
