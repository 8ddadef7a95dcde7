/*
 * Stand-in for tbruyelle RxPermissions (com.tbruyelle.rxpermissions2), which no registry serves.
 * request(...) gives an RxJava 2 Observable of whether all the permissions are granted: checked
 * through ContextCompat, and asked of the user through the Activity's permission request (by a
 * headless fragment that receives the answer) when some are missing.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(final String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= isGranted(permission);
        }
        if (granted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return Observable.just(granted);
        }
        return Observable.create(emitter -> {
            FragmentManager fragmentManager = activity.getFragmentManager();
            PermissionsFragment fragment = (PermissionsFragment) fragmentManager.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new PermissionsFragment();
                fragmentManager.beginTransaction().add(fragment, TAG).commit();
                fragmentManager.executePendingTransactions();
            }
            fragment.request(permissions, emitter);
        });
    }

    /**
     * Asks for the permissions and hands the answer to the waiting emitter.
     */
    public static class PermissionsFragment extends Fragment {
        private ObservableEmitter<Boolean> emitter;

        void request(String[] permissions, ObservableEmitter<Boolean> emitter) {
            this.emitter = emitter;
            requestPermissions(permissions, 42);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != 42 || emitter == null) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            ObservableEmitter<Boolean> waiting = emitter;
            emitter = null;
            waiting.onNext(granted);
            waiting.onComplete();
        }
    }
}
