/*
 * Returns the theme resource id from the application's manifest entry, which is 0 when the
 * application declares no theme.
 */
package com.mivorio.dev666190.app666054;

import android.content.Context;

/** Resolves the theme that the screens use. */
public final class ThemeResolver {
   private ThemeResolver() {
   }

   /** Returns the application's theme from the manifest. */
   public static int resolve(Context context) {
      return context.getApplicationInfo().theme;
   }
}
