/*
 * Holds the ad placement enum, whose one value, CONTENT, is what AdLoader.loadAd takes.
 */
package com.mivorio.dev666190.app666054;

/** Where an ad is shown. */
public final class AdConfig {
   private AdConfig() {
   }

   public enum Placement {
      CONTENT
   }
}
