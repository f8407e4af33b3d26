// Stand-in for the ad network's loader: there is no ad network here, so no ad is fetched and the
// ad layout stays empty.
package com.mivorio.dev666190.app666054;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {
   private AdLoader() {
   }

   public static void loadAd(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
   }
}
