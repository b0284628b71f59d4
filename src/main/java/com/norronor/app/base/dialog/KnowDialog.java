/*
 * Builds a platform AlertDialog inside a DialogFragment, so the fragment manager keeps it across
 * its lifecycle. The OK label is the platform's own string. Its click dismisses the dialog even
 * after the activity has saved its state.
 */
package com.norronor.app.base.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A message with one button that closes it. The message is set on the instance that
 * {@link #show(FragmentActivity)} returns, before its dialog is created.
 */
public class KnowDialog extends DialogFragment {

    private String message;

    /**
     * The commit is asynchronous, so a setMessage chained on the returned instance runs before
     * onCreateDialog reads it.
     */
    public static KnowDialog show(FragmentActivity activity) {
        KnowDialog dialog = new KnowDialog();
        dialog.show(activity.getSupportFragmentManager(), KnowDialog.class.getSimpleName());
        return dialog;
    }

    public KnowDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (d, which) -> dismissAllowingStateLoss())
                .create();
    }
}
