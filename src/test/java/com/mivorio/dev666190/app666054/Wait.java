/*
 * Polls a condition while advancing both real time and Robolectric's paused main looper, since
 * background threads post their results there. until fails after 20 s, and forThumbnails needs
 * every grid cell's thumbnail to hold a BitmapDrawable.
 */
package com.mivorio.dev666190.app666054;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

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
         // The sleep gives the workers real time; idleFor then runs what they posted and moves the
         // looper clock 10 ms, so delayed posts run too.
         Thread.sleep(10);
         shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      }
   }

   /** Waits until the index grid shows its cells, each with a decoded thumbnail. */
   static void forThumbnails(RecyclerView grid) throws InterruptedException {
      until(() -> {
         for (int i = 0; i < grid.getChildCount(); i++) {
            if (!(((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable)) {
               return false;
            }
         }
         // An empty grid counts as not ready, so the wait cannot end before the cells are laid
         // out.
         return grid.getChildCount() > 0;
      });
   }
}
