/*
 * Tests the photo screen, Gallery102351_Content, which pages through photos. open resets Glide and
 * starts the screen at an index_position. page reaches a page's view through the adapter's
 * fragmentCache of references, and shown unwraps Glide's cross-fade to the final drawable. The
 * tests cover the starting page and its text, paging forward, the bitmap format of Glide's decode,
 * and caption toggling from the options menu, both across live pages and across recreation.
 */
package com.mivorio.dev666190.app666054;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotoScreenTest {
   static ActivityController<Gallery102351_Content> open(int position) throws Exception {
      // Robolectric drops the main looper's messages after each test, so a Glide load still in
      // flight then never ends, and a later load of the same photo would wait on it: Glide starts anew.
      Method tearDown = Glide.class.getDeclaredMethod("tearDown");
      tearDown.setAccessible(true);
      tearDown.invoke(null);
      Intent intent = new Intent().putExtra("index_position", position);
      return Robolectric.buildActivity(Gallery102351_Content.class, intent).setup();
   }

   static View page(Gallery102351_Content activity, int position) {
      // Only pages the pager holds are in fragmentCache; the pager also keeps the current item's
      // neighbours, so pages 0 and 2 are there beside 1.
      Fragment fragment = activity.pagerAdapter.fragmentCache.get(position).get();
      return fragment.getView();
   }

   /** The photo a page shows: Glide cross-fades to it from the index's thumbnail when that is cached. */
   static Drawable shown(ImageView photo) {
      Drawable drawable = photo.getDrawable();
      // Layer 1 of a transition is the drawable faded in, Glide's photo; layer 0 is the cached
      // thumbnail.
      return drawable instanceof TransitionDrawable ? ((TransitionDrawable) drawable).getDrawable(1) : drawable;
   }

   static String title(Gallery102351_Content activity, int position) {
      return ((TextView) page(activity, position).findViewById(R.id.title)).getText().toString();
   }

   @Test
   public void opensAtGivenPhotoWithTitleCaptionAndPhoto() throws Exception {
      Gallery102351_Content activity = open(1).get();
      assertEquals(1, activity.pager.getCurrentItem());
      assertEquals("Green square", title(activity, 1));
      assertEquals("A green square on a light grey ground.",
            ((TextView) page(activity, 1).findViewById(R.id.caption)).getText().toString());
      ImageView photo = page(activity, 1).findViewById(R.id.photo);
      // The cached thumbnail is a plain BitmapDrawable, so waiting for a GlideBitmapDrawable waits
      // for the full load.
      Wait.until(() -> shown(photo) instanceof GlideBitmapDrawable);
   }

   @Test
   public void movingToTheNextPageShowsTheNextPhoto() throws Exception {
      Gallery102351_Content activity = open(0).get();
      activity.pager.setCurrentItem(1);
      // Runs the posted work so the pager creates the new page before its title is read.
      shadowOf(activity.getMainLooper()).idle();
      assertEquals("Green square", title(activity, activity.pager.getCurrentItem()));
   }

   @Test
   public void glideDecodesInTheConfiguredFormat() throws Exception {
      Gallery102351_Content activity = open(2).get();
      ImageView photo = page(activity, 2).findViewById(R.id.photo);
      Wait.until(() -> shown(photo) instanceof GlideBitmapDrawable);
      // The decoded bitmap must be ARGB_8888, four bytes a pixel; a 16-bit RGB_565 decode fails
      // here.
      assertEquals(Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) shown(photo)).getBitmap().getConfig());
   }

   @Test
   public void captionsToggleOnAllLivePagesAndSurvivesRecreation() throws Exception {
      ActivityController<Gallery102351_Content> controller = open(1);
      Gallery102351_Content activity = controller.get();
      // Hides the captions everywhere; only the current page fades, so it alone has an animation.
      shadowOf(activity).clickMenuItem(R.id.captions);
      View current = page(activity, 1).findViewById(R.id.captions);
      View other = page(activity, 0).findViewById(R.id.captions);
      assertEquals(View.GONE, current.getVisibility());
      assertNotNull(current.getAnimation());
      assertEquals(View.GONE, other.getVisibility());
      assertNull(other.getAnimation());

      shadowOf(activity).clickMenuItem(R.id.captions);
      assertEquals(View.VISIBLE, current.getVisibility());
      assertEquals(View.VISIBLE, other.getVisibility());

      // A third click hides them before recreating, so the rebuilt pages must read GONE from their
      // saved arguments.
      shadowOf(activity).clickMenuItem(R.id.captions);
      activity = controller.recreate().get();
      // Lets the restored pager build its pages before they are read.
      shadowOf(activity.getMainLooper()).idle();
      assertEquals(View.GONE, page(activity, 1).findViewById(R.id.captions).getVisibility());
      // Page 2 was alive beside page 1 when the captions were hidden, so its arguments carry the
      // choice too.
      assertEquals(View.GONE, page(activity, 2).findViewById(R.id.captions).getVisibility());
   }
}
