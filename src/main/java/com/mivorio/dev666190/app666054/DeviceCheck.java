/*
 * Answers from Build.MANUFACTURER alone, so no Context is needed; the comparison ignores case, so
 * "AMAZON" also matches.
 */
package com.mivorio.dev666190.app666054;

import android.os.Build;

/** Device traits that are known without a Context. */
public final class DeviceCheck {
   private DeviceCheck() {
   }

   /** True on Amazon's devices, where apps cannot set the wallpaper. */
   public static boolean isWallpaperRestricted() {
      return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
   }
}
