/*
 * Abstracts anything that can start an activity: it exposes a Context and launches intents.
 */
package edu.evbetra.library.permission.launcher;

import android.content.Context;
import android.content.Intent;

public interface IntentLauncher {
    Context getContext();

    void startActivity(Intent intent);
}
