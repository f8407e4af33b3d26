package com.mivorio.dev666190.app666054;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper until work from background threads (thumbnails, Glide) has arrived. */
final class Wait {
   static void until(BooleanSupplier condition) throws InterruptedException {
      long end = System.currentTimeMillis() + 20000;
      while (!condition.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            fail("timed out");
         }
         Thread.sleep(10);
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      }
   }
}
