/*
 * Chooses the wallpaper route by SDK_INT, read on each call: 9 and up may use the set-as chooser,
 * and 16 and up may start the system picker.
 */
package com.mivorio.dev666190.app666054;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/** What the platform offers for setting the wallpaper, by release. */
public final class WallpaperSupport {
   private WallpaperSupport() {
   }

   /** The "set as" chooser is offered from Android 2.3 on. */
   public static boolean supportsChooser() {
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
   }

   /** The platform's wallpaper picker is started from Android 4.1 on; before, the app sets it. */
   public static boolean canStartPicker() {
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
   }

   public static void startPicker(Activity activity) {
      // With no activity for ACTION_SET_WALLPAPER, startActivity throws ActivityNotFoundException.
      activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
   }
}
