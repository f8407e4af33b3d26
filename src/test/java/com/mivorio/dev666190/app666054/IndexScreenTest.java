/*
 * Drives the index screen, Gallery102351, through Robolectric; startIndex launches it with a
 * launcher intent for the package and runs it to resumed. The tests check that the grid holds
 * three cells with decoded thumbnails. They check that tapping a cell starts the photo screen with
 * that cell's position in index_position. They check that Up on the photo screen opens the index,
 * while Up on the index finishes it.
 */
package com.mivorio.dev666190.app666054;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class IndexScreenTest {
   static Gallery102351 startIndex() {
      Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage("com.mivorio.dev666190.app666054");
      return Robolectric.buildActivity(Gallery102351.class, launcher).setup().get();
   }

   @Test
   public void launcherShowsOneDecodedThumbnailPerPhoto() throws Exception {
      Gallery102351 activity = startIndex();
      RecyclerView grid = activity.findViewById(R.id.recycler);
      // Waits for the background decodes to post back, so the three cells are known to hold
      // decoded drawables.
      Wait.forThumbnails(grid);
      assertEquals(3, grid.getChildCount());
   }

   @Test
   public void tapOpensPhotoScreenAtThatPhoto() {
      Gallery102351 activity = startIndex();
      RecyclerView grid = activity.findViewById(R.id.recycler);
      // Child 2 is the third cell, and the started intent must carry that same 2.
      grid.getChildAt(2).performClick();
      Intent started = shadowOf(activity).getNextStartedActivity();
      assertEquals(Gallery102351_Content.class.getName(), started.getComponent().getClassName());
      assertEquals(2, started.getIntExtra("index_position", -1));
   }

   @Test
   public void upOpensTheScreenListedBeforeOrClosesTheFirst() {
      Gallery102351_Content photo = Robolectric.buildActivity(Gallery102351_Content.class).setup().get();
      // Feeds an item with the home id straight to the handler, as the action bar's Up would.
      photo.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
      Intent started = shadowOf(photo).getNextStartedActivity();
      assertEquals(Gallery102351.class.getName(), started.getComponent().getClassName());

      Gallery102351 index = startIndex();
      // The index is first in the list or absent from it, so Up finishes it instead of starting a
      // screen.
      index.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
      assertTrue(index.isFinishing());
   }
}
