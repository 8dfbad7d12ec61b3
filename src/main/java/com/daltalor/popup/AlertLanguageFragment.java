package com.daltalor.popup;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.daltalor.R;

/**
 * Lets the user pick English or Arabic. The "msg" argument is the title. The host activity gets
 * the pick through AlertLanguage.onLanguageCallback(isSubmitted, language), where language is the
 * R.string.english or R.string.arabic text.
 */
public class AlertLanguageFragment extends DialogFragment {
    private int picked;

    public interface AlertLanguage {
        void onLanguageCallback(boolean isSubmitted, String selectedLanguage);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] languages = {getString(R.string.english), getString(R.string.arabic)};
        return new AlertDialog.Builder(requireActivity())
                .setTitle(getArguments().getString("msg"))
                .setSingleChoiceItems(languages, picked, (dialog, which) -> picked = which)
                .setPositiveButton(R.string.submit, (dialog, which) -> answer(true, languages[picked]))
                .setNegativeButton(R.string.cancel, (dialog, which) -> answer(false, languages[picked]))
                .create();
    }

    private void answer(boolean isSubmitted, String language) {
        ((AlertLanguage) requireActivity()).onLanguageCallback(isSubmitted, language);
    }
}
