/*
 * Checks sharing and wallpaper export from both screens, feeding in menu picks, permission answers
 * and broadcasts by hand. Sharing must reach a chooser around ACTION_SEND whose stream URI, opened
 * through the content resolver, yields the exact asset bytes. Setting a wallpaper asks for
 * WRITE_EXTERNAL_STORAGE with request code 2, after a rationale dialog when one is due. Once
 * granted, the photo is copied to Pictures, recorded in MediaStore and offered through an
 * ATTACH_DATA chooser, or else handed to the system picker. One test requires a single toast for a
 * wallpaper the app set, and another requires a restricted device to show only Share.
 */
package com.mivorio.dev666190.app666054;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareAndWallpaperTest {
   private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
   /**
    * The asset folder on disk, read directly so shared and saved bytes can be compared with the
    * asset files.
    */
   private static final File ASSETS = new File("src/main/assets/Gallery102351/gallery_666054_666190_102351");

   /** The context menu that a long press on the index's thumbnail opens. */
   private static ContextMenuBuilder indexMenu(Gallery102351 index, int thumbnail) {
      ContextMenuBuilder menu = new ContextMenuBuilder(index);
      ((RecyclerView) index.findViewById(R.id.recycler)).getChildAt(thumbnail).createContextMenu(menu);
      return menu;
   }

   /** Long-presses the index's thumbnail and picks the context menu item with the given title. */
   private static void pickFromIndexMenu(Gallery102351 index, int thumbnail, String title) {
      ContextMenuBuilder menu = indexMenu(index, thumbnail);
      // Picks every item whose title matches; with no match nothing is picked, and the caller's
      // later assertion fails.
      for (int i = 0; i < menu.size(); i++) {
         if (menu.getItem(i).getTitle().toString().equals(title)) {
            index.onContextItemSelected(menu.getItem(i));
         }
      }
   }

   private static void assertSharesPhoto(Activity activity, String photo) throws Exception {
      Intent chooser = shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND, send.getAction());
      Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
      // The resolver opens the URI through whichever provider it names, so matching bytes prove
      // the URI points at the right asset.
      try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
         assertArrayEquals(Files.readAllBytes(new File(ASSETS, photo).toPath()), in.readAllBytes());
      }
   }

   private static void grant(Activity activity) {
      // The shadow application must hold the permission too, since the callback alone does not
      // change what a permission check reports.
      shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
      // Request code 2 is the one the wallpaper flow asks with, as asserted below.
      activity.onRequestPermissionsResult(2, new String[]{PERMISSION}, new int[]{PackageManager.PERMISSION_GRANTED});
   }

   @Test
   public void shareFromIndexContextMenuGivesThatPhoto() throws Exception {
      Gallery102351 index = IndexScreenTest.startIndex();
      pickFromIndexMenu(index, 1, "Share");
      assertSharesPhoto(index, "photo_2.jpg");
   }

   @Test
   public void shareFromPhotoScreenOptionsMenuGivesTheShownPhoto() throws Exception {
      Gallery102351_Content photo = PhotoScreenTest.open(2).get();
      shadowOf(photo).clickMenuItem(R.id.share);
      assertSharesPhoto(photo, "photo_3.jpg");
   }

   @Test
   public void wallpaperFromIndexAsksAfterRationaleThenExportsRegistersAndOffersSetAs() throws Exception {
      Gallery102351 index = IndexScreenTest.startIndex();
      // Forces the rationale branch, so a dialog comes before the system request.
      shadowOf(index.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
      pickFromIndexMenu(index, 0, "Set as wallpaper");
      AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      // Runs the work the positive button posted, so the permission request has been made by the
      // next line.
      shadowOf(index.getMainLooper()).idle();
      assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);

      grant(index);
      File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "Wallpaper for iphone X/wallpaper.jpg");
      assertArrayEquals(Files.readAllBytes(new File(ASSETS, "photo_1.jpg").toPath()), Files.readAllBytes(saved.toPath()));
      // The first insert the shadow resolver recorded must store the exported file's absolute path
      // in MediaStore's DATA column.
      assertEquals(saved.getAbsolutePath(), shadowOf(index.getContentResolver()).getInsertStatements().get(0)
            .getContentValues().getAsString(MediaStore.Images.Media.DATA));
      Intent chooser = shadowOf(index).getNextStartedActivity();
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
   }

   @Test
   public void wallpaperFromPhotoScreenFallsBackToThePickerWhenNoAppTakesIt() throws Exception {
      Gallery102351_Content photo = PhotoScreenTest.open(0).get();
      shadowOf(photo).clickMenuItem(R.id.set_as_wallpaper);
      assertEquals(PERMISSION, shadowOf(photo).getLastRequestedPermission().requestedPermissions[0]);

      // With checkActivities on, starting an intent that no activity resolves throws, as on a
      // device. The only activity added is a picker for ACTION_SET_WALLPAPER, so the screen has to
      // end there.
      shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
      ComponentName picker = new ComponentName("wallpaper.picker", "wallpaper.picker.Picker");
      shadowOf(photo.getPackageManager()).addActivityIfNotPresent(picker);
      IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
      // An implicit startActivity only matches filters that list CATEGORY_DEFAULT.
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      shadowOf(photo.getPackageManager()).addIntentFilterForActivity(picker, filter);
      grant(photo);
      assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(photo).getNextStartedActivity().getAction());
   }

   @Test
   public void toastShowsOnceWhenTheWallpaperTheAppSetChanges() throws Exception {
      Gallery102351_Content photo = PhotoScreenTest.open(0).get();
      // SDK 8 is below both WallpaperSupport thresholds, so the grant takes the route where the
      // app sets the wallpaper itself; the level is restored at once.
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 8);
      grant(photo);
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
      photo.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
      // Two change broadcasts arrive, yet only one toast may show, for the one wallpaper the app
      // set.
      photo.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
      shadowOf(photo.getMainLooper()).idle();
      assertEquals(1, ShadowToast.shownToastCount());
      assertEquals(photo.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void restrictedDeviceOffersShareOnly() {
      // Set before the screen starts, so DeviceCheck reads Amazon whenever the menu is built.
      ShadowBuild.setManufacturer("Amazon");
      Gallery102351 index = IndexScreenTest.startIndex();
      ContextMenuBuilder menu = indexMenu(index, 0);
      // The wallpaper entry is left out, not disabled, so the menu has a single item.
      assertEquals(1, menu.size());
      assertEquals("Share", menu.getItem(0).getTitle().toString());
   }
}
