/*
 * DialogFragment whose show() does nothing once the fragment is added. If the normal show throws
 * IllegalStateException, for example after the host saved its state, it falls back to a commit
 * that allows state loss.
 */
package edu.evbetra.student.view;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

public class SafeDialogFragment extends DialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        if (!isAdded()) {
            try {
                super.show(manager, tag);
            } catch (IllegalStateException e) {
                Log.w("====_BaseDialogFragment", "try to show a DialogFragment allowing StateLoss");
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            }
        }
    }
}
