/*
 * Hands the intent to the given activity's startActivity; the class keeps no state and has no
 * instances.
 */
package com.mivorio.dev666190.app666054;

import android.app.Activity;
import android.content.Intent;

/** Starts the app's screens. */
public final class ActivityLauncher {
   private ActivityLauncher() {
   }

   public static void start(Activity activity, Intent intent) {
      activity.startActivity(intent);
   }
}
