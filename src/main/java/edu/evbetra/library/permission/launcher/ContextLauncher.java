/*
 * Adapts a plain Context to IntentLauncher: callers get that same context back and start
 * activities through it, and the context is kept for the launcher's lifetime.
 */
package edu.evbetra.library.permission.launcher;

import android.content.Context;
import android.content.Intent;

public class ContextLauncher implements IntentLauncher {

    private Context context;

    public ContextLauncher(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void startActivity(Intent intent) {
        context.startActivity(intent);
    }
}
