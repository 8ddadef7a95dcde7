package edu.evbetra.library.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

/**
 * Asks the user for a runtime permission from any Activity and reports the answer to a Callback.
 * The request runs through a fragment without a view, which receives the result.
 */
public class PermissionRequester {
    private static final String TAG = "PermissionRequester";
    private static final int REQUEST_CODE = 0x7e;

    private final Activity activity;
    private Callback callback;

    /**
     * Both answers do nothing unless overridden.
     */
    public interface Callback {
        default void onGranted(String permission) {
        }

        default void onDenied(String permission) {
        }
    }

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * A permission already held is reported as granted at once, without asking.
     */
    public void request(String permission) {
        if (Build.VERSION.SDK_INT < 23 || PermissionUtils.hasPermission(activity, permission)) {
            if (callback != null) {
                callback.onGranted(permission);
            }
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        Bundle args = new Bundle();
        args.putString("permission", permission);
        fragment.setArguments(args);
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        private Callback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // After the activity is re-created the callback is gone, and so is the request.
            if (savedInstanceState == null) {
                requestPermissions(new String[]{getArguments().getString("permission")}, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            if (callback != null && permissions.length > 0) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callback.onGranted(permissions[0]);
                } else {
                    callback.onDenied(permissions[0]);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
