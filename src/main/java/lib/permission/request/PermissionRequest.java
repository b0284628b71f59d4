/*
 * Runs a request in up to three steps: a granted check that can end it at once, an optional
 * rationale dialog, then the system prompt through a RequestFragment that has no view. The steps
 * end in the callback's hooks with REQUEST_CODE, so the permissions and the callback must be set
 * before request().
 */
package lib.permission.request;

import android.app.AlertDialog;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import lib.permission.request.rationale.PermissionRationale;

/**
 * One request for permissions: {@link #request()} reports at once to the callback when all are
 * granted; otherwise it asks the activity on top (through a fragment without a view, which gets the
 * result), first showing the rationale when the system says the user should see it.
 */
public class PermissionRequest {

    static final int REQUEST_CODE = 100;

    private String[] permissions;
    private PermissionRationale rationale;
    private PermissionCallback callback;

    public String[] getPermissions() {
        return permissions;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public PermissionRationale getRationale() {
        return rationale;
    }

    public void setRationale(PermissionRationale rationale) {
        this.rationale = rationale;
    }

    public PermissionCallback getCallback() {
        return callback;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public void request() {
        if (PermissionManager.getInstance().hasPermissions(permissions)) {
            callback.onPermissionsAccess(REQUEST_CODE);
            return;
        }
        // The activity last resumed, as PermissionManager tracks it. It must be a
        // FragmentActivity, both for this cast and for the fragment step.
        FragmentActivity activity = (FragmentActivity) PermissionManager.getInstance().getTopActivity();
        boolean showRationale = false;
        for (String permission : permissions) {
            // OR-ed, so one permission needing a rationale is enough. For (CAMERA, LOCATION) where
            // only camera was turned down before, the dialog shows.
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        if (rationale != null && showRationale) {
            // OK goes on to the system prompt. Cancel reports the permissions not granted right
            // now, without asking the system.
            new AlertDialog.Builder(activity)
                    .setTitle(rationale.getTitle())
                    .setMessage(rationale.getDesc())
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> ask(activity))
                    .setNegativeButton(android.R.string.cancel,
                            (dialog, which) -> callback.onPermissionsDismiss(REQUEST_CODE, denied(activity)))
                    .show();
        } else {
            ask(activity);
        }
    }

    private void ask(FragmentActivity activity) {
        RequestFragment fragment = new RequestFragment();
        fragment.request = this;
        // commitNow attaches the fragment synchronously, so the requestPermissions call right
        // after it runs on an attached fragment, and the result comes back to that fragment.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        fragment.requestPermissions(permissions, REQUEST_CODE);
    }

    private List<String> denied(FragmentActivity activity) {
        // Keeps the order of permissions and checks each one against the activity's current grant
        // state.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /** Asks for the permissions and hands the answer back to its request. */
    public static class RequestFragment extends Fragment {

        /**
         * Set by ask(). An instance that the framework recreates through the no-arg constructor
         * has it null, because the field isn't saved.
         */
        PermissionRequest request;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Removes itself first, whatever the outcome. It uses commitAllowingStateLoss because
            // the result can arrive after the activity has saved its state.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (request == null) {
                return;
            }
            List<String> denied = new ArrayList<>();
            // Pairs names and results by index. For (CAMERA, LOCATION) with results (granted,
            // denied), only LOCATION is reported.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            if (denied.isEmpty()) {
                request.callback.onPermissionsAccess(requestCode);
            } else {
                request.callback.onPermissionsDismiss(requestCode, denied);
            }
        }
    }
}
