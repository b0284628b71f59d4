/*
 * Subclasses ConfirmDialog only to preset the privacy title, message and the disagree and agree
 * button texts. It then shows itself and returns the instance, so the caller can keep working with
 * the same fragment.
 */
package com.norronor.app.ui.user.privacy;

import androidx.fragment.app.FragmentActivity;

import com.motuofans.app.R;
import com.norronor.app.base.dialog.ConfirmDialog;

/**
 * The privacy terms shown on first launch: disagree or agree (SplashActivity). It cannot be
 * dismissed any other way.
 */
public class PrivacyDialog extends ConfirmDialog {

    public static PrivacyDialog show(FragmentActivity activity) {
        PrivacyDialog dialog = new PrivacyDialog();
        // Each text is read from the activity now, before the fragment is attached, because
        // getString on the dialog itself would need a context.
        dialog.setTitle(activity.getString(R.string.privacy_dialog_title))
                .setMessage(activity.getString(R.string.privacy_dialog_message))
                .setCancelText(activity.getString(R.string.privacy_dialog_disagree))
                .setConfirmText(activity.getString(R.string.privacy_dialog_agree));
        dialog.setCancelable(false);
        // The class name is the fragment tag, so findFragmentByTag can find a dialog already
        // showing.
        dialog.show(activity.getSupportFragmentManager(), PrivacyDialog.class.getSimpleName());
        return dialog;
    }
}
