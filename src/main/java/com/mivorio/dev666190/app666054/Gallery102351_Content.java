/*
 * Shows the bundled asset photos in a swipeable pager with titles and captions, and lets the user
 * toggle captions, share the current photo, or set it as wallpaper. PhotoPagerAdapter builds one
 * viewer fragment per entry of the photo file array and keeps weak references to live fragments,
 * so a caption toggle can reach pages that are not on screen. Both wallpaper menu entries go
 * through the storage permission check into setAsWallpaper. That method either streams the asset
 * straight to WallpaperManager, or copies it into a Pictures subfolder, resolves a media store URI
 * and offers an attach-data chooser. The wallpaperSetPending flag is shared with a receiver that
 * onCreate registers and onDestroy unregisters, and caption visibility survives recreation under
 * the "CaptionState" bundle key.
 */
package com.mivorio.dev666190.app666054;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery102351_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

   /**
    * Static, so every instance of this activity shares one helper; only checkActivityState uses
    * it.
    */
   private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
   PhotoPagerAdapter pagerAdapter;
   PhotoViewPager pager;

   int currentPosition = -1;
   /**
    * When true, onCreate opens the pager on the page named by the "index_position" intent extra.
    */
   private boolean restorePositionFromIntent = true;
   /**
    * Computed once per instance. When false, the wallpaper options item is removed, the context
    * item is not added and setAsWallpaper does nothing.
    */
   private boolean wallpaperEnabled = !DeviceCheck.isWallpaperRestricted();
   private boolean shareEnabled = true;
   /**
    * Starting caption state when there is no saved state. When false, the captions options item is
    * also removed from the menu.
    */
   private boolean captionsByDefault = true;

   /**
    * Final, so the same receiver instance that onCreate registers is the one onDestroy
    * unregisters.
    */
   private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
   private PendingTask pendingTask = null;
   /**
    * Set just before a direct WallpaperManager.setStream call and cleared on IOException or by
    * WallpaperSetReceiver after its toast; the chooser route never sets it, so that route shows no
    * success toast.
    */
   private boolean wallpaperSetPending = false;
   /**
    * Applied to every page; overwritten in onCreate and onRestoreInstanceState before any fragment
    * reads it.
    */
   private boolean captionsVisible = captionsByDefault;

   /**
    * Obtained in onCreate before the adapter is attached, then handed to each fragment that
    * getItem creates.
    */
   private ImageCache imageCache = null;

   /**
    * Copies the photo at the given index from the assets into the public Pictures folder
    * and returns the file URI of the copy.
    */
   private Uri exportPhotoToFile(int index, boolean wallpaper) {
      Uri savedUri = null;
      File destinationFile = null;
      // getPhotoPath yields "" for an index outside the array or a blank entry, which skips the
      // whole export.
      String path = getPhotoPath(index);
      if (path != "") {
         Uri photoUri = Uri.parse(path);
         if (photoUri != null) {
            String filename = photoUri.getLastPathSegment();
            // The extension keeps its dot, so "beach.jpg" gives ".jpg".
            String extension = filename.substring(filename.lastIndexOf("."));

            // For wallpaper the base name becomes "wallpaper" and the original extension is kept,
            // so repeated exports become wallpaper.jpg, wallpaper1.jpg and so on.
            if (wallpaper == true) {
               if (filename != null && !"".equals(filename)) {
                  extension = filename.substring(filename.lastIndexOf("."));
                  filename = "wallpaper";
               } else {
                  filename = "wallpaper";
                  extension = ".jpg";
               }
            } else {
               if (filename == null || "".equals(filename)) {
                  filename = "image";
                  extension = ".jpg";
               }
            }

            File directory = null;
           // Media Directory
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
              directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        , File.separator + "Wallpaper for iphone X");
           } else {
              directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                        + File.separator + "Wallpaper for iphone X");
           }
            // Creates the folder and any missing parents before the free-name search runs in it.
            if (!directory.exists()) {
               directory.mkdirs();
            }

            String folderPath = directory.getAbsolutePath();
            if (folderPath != null) {
               folderPath = uniqueFileUri(folderPath, filename, extension);
            }
            if (folderPath != null) {
               savedUri = Uri.parse(folderPath);
               if (savedUri != null) {
                  destinationFile = new File(savedUri.getPath());
               }
            }
         }
      }

      if (destinationFile != null) {
         try {
            // openFd takes the same relative asset path that getPhotoPath built.
            AssetFileDescriptor assetFile = getResources().getAssets().openFd(path);
            copyAssetToFile(assetFile, destinationFile);
            // Asks the media scanner to index the new file so other apps and the media store can
            // see it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedUri);
            sendBroadcast(mediaScanIntent);
         } catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written file so no broken image stays in the folder.
            destinationFile.delete();
            savedUri = null;
         }
      }

      // Null when no asset path was found or the copy failed. A partial copy is logged and removed.
      return savedUri;
   }

   // Returns a file URI in the folder for a name that is not taken yet.
   private static String uniqueFileUri(String path, String filename, String extension) {
      String name = filename + extension;
      File check = new File(path, name);
      int i = 0;
      while (check.exists() == true) {
         ++i;
         name = filename + i + extension;
         check = new File(path, name);
      }
      return "file://" + path + File.separator + name;
   }

   /**
    * Copies the asset in 8 KB chunks. Errors are logged and rethrown, so the caller decides what
    * to do with the partial file.
    */
   private static void copyAssetToFile(AssetFileDescriptor assetFile, File destinationFile) throws IOException {
      BufferedInputStream inputStream = null;
      BufferedOutputStream outputStream = null;
      try {
         byte[] buffer = new byte[8 * 1024];
         inputStream = new BufferedInputStream(assetFile.createInputStream());
         outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
         int read;
         // read returns -1 at end of stream; each pass writes only the bytes actually read, which
         // matters for the last, shorter chunk.
         while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
         }
      } catch (IOException e) {
         e.printStackTrace();
         // Rethrown so exportPhotoToFile reaches its catch block, deletes the file and returns
         // null.
         throw e;
      } finally {
         // Closing the output stream flushes its buffered tail, so a failure there also propagates
         // as a failed copy.
         try {
            if (inputStream != null)
               inputStream.close();
            if (outputStream != null)
               outputStream.close();
         } catch (IOException e) {
            e.printStackTrace();
            throw e;
         }
      }
   }

   /**
    * Being a FragmentStatePagerAdapter, it saves and destroys fragments that move away from the
    * current page rather than keeping every page in memory.
    */
   public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
      /**
       * Position to weak fragment reference, so the map never keeps a fragment alive.
       * onOptionsItemSelected reads it to update captions on pages other than the current one.
       */
      Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
      public PhotoPagerAdapter(FragmentManager fm) {
         super(fm);
      }

      @Override
      public Fragment getItem(int position) {
         // The three string arrays are read in parallel by position, so the titles and captions
         // arrays must be at least as long as the file array that getCount uses.
         PhotoViewerFragment fragment = null;
         Resources res = getResources();
         if (res != null) {
            String[] filenames = res.getStringArray(R.array.Gallery102351_photo_files);
            String[] titles = res.getStringArray(R.array.Gallery102351_photo_titles);
            String[] captions = res.getStringArray(R.array.Gallery102351_photo_captions);

            if (filenames != null && titles != null && captions != null) {
               // Same asset folder prefix that getPhotoPath uses, so sharing and wallpaper refer
               // to the file this page shows.
               String path = "Gallery102351/gallery_666054_666190_102351/" + filenames[position];
               // The current captionsVisible is passed in, so a page created after a toggle starts
               // in the toggled state.
               fragment = PhotoViewerFragment.newInstance(path, titles[position], captions[position],
                     captionsVisible, imageCache);
            }
         }

         return fragment;
      }

      @Override
      public Object instantiateItem(ViewGroup container, int position) {
         // The base adapter returns the fragment it already holds for this position and calls
         // getItem only when there is none.
         Object obj = super.instantiateItem(container, position);
         if (obj != null) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
            // Clears any older reference for this slot before storing the fragment returned now.
            WeakReference<Fragment> ref = fragmentCache.get(position);
            if (ref != null) {
               ref.clear();
            }
            fragmentCache.put(position, new WeakReference<Fragment>(fragment));
         }
         return obj;
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
         super.destroyItem(container, position, object);
         // The map entry stays but its referent is cleared, so the caption loop's ref.get()
         // returns null and skips this position.
         WeakReference<Fragment> ref = fragmentCache.get(position);
         if (ref != null) {
            ref.clear();
         }
      }

      @Override
      public int getCount() {
         Resources res = getResources();
         String[] filenames = res.getStringArray(R.array.Gallery102351_photo_files);
         return filenames.length;
      }
   }

   private Intent createShareIntent(int position) {
      Intent shareIntent = null;
      if (shareEnabled) {
         Intent intent = new Intent(Intent.ACTION_SEND);
         intent.setType("image/jpeg");
         String path = getPhotoPath(position);
         if (path != "") {
            // Builds a content URI from the provider authority plus the asset path, so the
            // receiving app reads the asset through that provider without a copy on storage.
            Uri imageUri = Uri.parse("content://com.mivorio.dev666190.app666054.provider.FileAssetProvider/" + path);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
         } else {
            intent = null;
         }
         if (intent != null) {
            // Returns a chooser; the method returns null when sharing is disabled or the position
            // has no photo.
            shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
         }
      }
      return shareIntent;
   }

   private String getPhotoPath(int index) {
      // For example, an entry "a.jpg" at a valid index gives
      // "Gallery102351/gallery_666054_666190_102351/a.jpg"; index -1 or a blank entry gives "".
      String[] filenames = getResources().getStringArray(R.array.Gallery102351_photo_files);
      String path = "";
      if (index >= 0 && index < filenames.length) {
         if (!"".equals(filenames[index])) {
            path = "Gallery102351/gallery_666054_666190_102351/" + filenames[index];
         }
      }
      return path;
   }

   @Override
   public String[] getActivityClasses() {
      return getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected boolean isSubActivity() {
      return true;
   }

   @Override
   protected boolean checkActivityState() {
      return activityHelper.check(this, "none");
   }

   @Override
   protected void setContentLayout() {
      // The layout must contain R.id.pager and R.id.contentAdLayout, which onCreate looks up.
      setContentView(R.layout.photo_main);
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      // Set the state on the new current page and the next page so when it
      // swipes into view it is ready
      applyFragmentState(position, captionsVisible, false);
      // On the last page position + 1 equals the count, and applyFragmentState's range check makes
      // that call do nothing.
      applyFragmentState(position + 1, captionsVisible, false);
   }

   @Override
   public void onPageScrollStateChanged(int state) {

   }

   @Override
   public void onPageSelected(int position) {
      pager.currentView = null;
      // No fade, so the newly selected page shows the current caption state at once.
      applyFragmentState(position, captionsVisible, false);
   }

   @Override
   public boolean onContextItemSelected(MenuItem item) {
      boolean result = false;
      int position = pager.getCurrentItem();
      if (position != -1) {
         // Group ids match those given to menu.add in onCreateContextMenu: 1 for wallpaper, 3 for
         // share. Group 2 is consumed without any action.
         switch (item.getGroupId()) {
            case 1: // Set as wallpaper
               if (wallpaperEnabled) {
                  requestStoragePermissionAndSetWallpaper();
               }
               break;
            case 2:
               break;
            case 3: // Share
               if (shareEnabled) {
                  Intent intent = createShareIntent(position);
                  if (intent != null) {
                     startActivity(intent);
                  }
               }
               break;
            default:
               // Unknown groups return the superclass result directly and skip the result
               // assignment below.
               return super.onContextItemSelected(item);
         }
         result = true;
      } else {
         result = super.onContextItemSelected(item);
      }

      return result;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // setupActivity runs before any view lookups below.
      super.onCreate(savedInstanceState);
      setupActivity();

      if (savedInstanceState != null) {
         // Read before the adapter is created, because getItem hands captionsVisible to each new
         // fragment.
         captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
      } else {
         captionsVisible = captionsByDefault;
      }

      // Must be set before setAdapter, since the fragments created then receive this cache.
      imageCache = ImageCache.getInstance(this);

      // Register for WALLPAPER_CHANGED intent.
      IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
      // Registered for the whole life of the activity; onDestroy is where it is unregistered.
      registerReceiver(wallpaperChangeReceiver, wallpaperChangedFilter);

      pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
      pager = findViewById(R.id.pager);

      // Converts 20 dp to pixels for the current screen, for example 40 px at a density of 2.0.
      int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
            .getDisplayMetrics());
      pager.setPageMargin(pageMargin);

      pager.setAdapter(pagerAdapter);
      // Lets this activity receive onPageScrolled and onPageSelected, which push caption state
      // into pages.
      pager.setOnPageChangeListener(this);

      int position = -1;
      if (restorePositionFromIntent) {
         Intent intent = getIntent();
         Bundle args = intent.getExtras();
         if (args != null) {
            // -1 when the extra is absent, in which case setCurrentItem is not called.
            position = args.getInt("index_position", -1);
         }
         if (position != -1) {
            // Jumps without a smooth scroll, so the chosen photo is the first page shown.
            pager.setCurrentItem(position, false);
         }
      }

      // Ad view
      AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      menu.setHeaderTitle(R.string.photo_context_menu_title);

      // Group ids 1 and 3 are the values onContextItemSelected switches on.
      if (wallpaperEnabled) {
         menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
      }
      if (shareEnabled) {
         menu.add(3, 0, 0, R.string.photo_context_menu_share);
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

      if (menu != null) {
         if (!captionsByDefault) {
            menu.removeItem(R.id.captions);
         }
         if (!wallpaperEnabled) {
            menu.removeItem(R.id.set_as_wallpaper);
         }
      }

      if (shareEnabled) {
         // Added in code with R.id.share so onOptionsItemSelected handles it, and always shown as
         // an action with the share icon.
         MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
         if (item != null) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(R.drawable.ic_share_black_24dp);
         }
      }

      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      unregisterReceiver(wallpaperChangeReceiver);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean result = false;
      switch (item.getItemId()) {
         case R.id.share:
            // Shares whichever page is current at the moment the item is tapped.
            startActivity(createShareIntent(pager.getCurrentItem()));
            result = true;
            break;
         case R.id.captions:
            captionsVisible = !captionsVisible;
            int currentPosition = pager.getCurrentItem();
            // Only the visible page fades its caption; the loop below switches the others
            // instantly.
            applyFragmentState(currentPosition, captionsVisible, true);

            // Positions never created, already destroyed or collected by the garbage collector are
            // skipped; they get the new state later through getItem or onPageScrolled.
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
               if (i != currentPosition) {
                  Fragment fragment = null;
                  WeakReference<Fragment> ref = pagerAdapter.fragmentCache.get(i);
                  if (ref != null) {
                     fragment = ref.get();
                  }
                  if (fragment != null) {
                     PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                     photoFragment.setCaptionVisible(captionsVisible, false);
                  }
               }
            }
            result = true;
            break;
         case R.id.set_as_wallpaper:
            // Goes through the permission check, which calls setAsWallpaper directly when storage
            // access is already granted.
            requestStoragePermissionAndSetWallpaper();
            result = true;
            break;
         default:
            result = super.onOptionsItemSelected(item);
            break;
      }
      return result;
   }

   /**
    * instantiateItem returns the adapter's existing fragment for the position or creates one. The
    * range check makes calls for -1 or one past the last page harmless.
    */
   private void applyFragmentState(int position, boolean captionVisible, boolean fadeCaption) {
      if (position >= 0 && position < pagerAdapter.getCount()) {
         PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
         if (fragment != null) {
            fragment.setCaptionVisible(captionVisible, fadeCaption);
         }
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      if (savedInstanceState != null) {
         // Falls back to true when the key is absent, for example when the bundle came from
         // outside this activity.
         captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
      }
      super.onRestoreInstanceState(savedInstanceState);
   }

   @Override
   public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      if (savedInstanceState != null) {
         // The key matches what onCreate and onRestoreInstanceState read back.
         savedInstanceState.putBoolean("CaptionState", captionsVisible);
      }
   }

   @Override
   protected void onStart() {
      super.onStart();
   }

   @Override
   protected void onStop() {
      super.onStop();
   }

   /**
    * Sets the given image as the wallpaper for the device.
    */
   private void setAsWallpaper(int position) {
      if (wallpaperEnabled) {
         Uri photoUri = null;
         // Older platforms without chooser support stream the asset straight to WallpaperManager,
         // with no file copy or media store entry.
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.supportsChooser()) {
            String filename = getPhotoPath(position);
            if (filename != "") {
               try {
                  // Set before setStream so the WALLPAPER_CHANGED broadcast that follows finds the
                  // flag and shows the success toast.
                  wallpaperSetPending = true;
                  InputStream is = getResources().getAssets().open(filename);
                  try {
                     WallpaperManager.getInstance(this).setStream(is);
                  } finally {
                     is.close();
                  }
               } catch (IOException e) {
                  wallpaperSetPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
               }
            }
         } else {
            String filename = getPhotoPath(position);
            if (filename != "") {
               // Copies the asset to a "wallpaper" file in the Pictures subfolder; a null URI
               // means the export failed.
               photoUri = exportPhotoToFile(position, true);
               if (photoUri == null) {
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  return;
               }
               File file = new File(photoUri.getPath());
               String imagePath = file.getAbsolutePath();
               // get the ID
               long id = 0;
               // Reset so it ends up holding either a media store content URI or null, never the
               // file URI.
               photoUri = null;
               ContentResolver cr = getContentResolver();
               // Looks up the media store row whose DATA column equals the exported file's
               // absolute path.
               Cursor imageCursor = cr.query(Media.EXTERNAL_CONTENT_URI, new String[]{Media._ID},
                     Media.DATA + "=? ",
                     new String[]{imagePath}, null);
               if (imageCursor != null && imageCursor.moveToFirst()) {
                  int idColumnIndex = imageCursor.getColumnIndex(Media._ID);
                  id = imageCursor.getInt(idColumnIndex);
                  photoUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
               } else if (file.exists()) {
                  // When no row matches but the file is present, a row is inserted for that path
                  // and the returned URI is used instead.
                  ContentValues values = new ContentValues();
                  values.put(Images.Media.DATA, imagePath);
                  photoUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
               }
               if (imageCursor != null) {
                  imageCursor.close();
               }
               if (photoUri != null) {
                  // ACTION_ATTACH_DATA with an image type lets the user choose an app to apply the
                  // image, for example as wallpaper.
                  Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                  intent.setDataAndType(photoUri, "image/*");
                  intent.putExtra("mimeType", "image/*");
                  Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                  // NEW_TASK is added to the chooser before it is started.
                  chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  try {
                     startActivity(chooser);
                  } catch (ActivityNotFoundException anf) {
                     // When no activity handles the chooser, the wallpaper picker is tried, and
                     // otherwise the asset is streamed to WallpaperManager as in the
                     // older-platform branch.
                     if (WallpaperSupport.canStartPicker() == true) {
                        WallpaperSupport.startPicker(this);
                     } else {
                        // Use the old method to set the wallpaper
                        try {
                           if (filename != "") {
                              try {
                                 wallpaperSetPending = true;
                                 InputStream is = getResources().getAssets().open(filename);
                                 try {
                                    WallpaperManager.getInstance(this).setStream(is);
                                 } finally {
                                    is.close();
                                 }
                              } catch (IOException e) {
                                 wallpaperSetPending = false;
                                 Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                              }
                           }
                        } catch (NullPointerException npe) {

                        }
                     }
                  }
               }
            }
         }
      }
   }

   private int storagePermissionRequestCode;
   private void requestStoragePermissionAndSetWallpaper() {
      // The value 2 must match the case in onRequestPermissionsResult; the direct request below
      // passes the same literal.
      storagePermissionRequestCode = 2;
      int permissionCheck = ContextCompat.checkSelfPermission(Gallery102351_Content.this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
      if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
         // When a rationale is due, the system request is made only after the user taps OK; Cancel
         // leaves the wallpaper unchanged.
         if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery102351_Content.this,
               Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String message = getString(R.string.file_save_permission_request);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  switch (which) {
                     case DialogInterface.BUTTON_POSITIVE:
                        ActivityCompat.requestPermissions(Gallery102351_Content.this,
                              new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                              storagePermissionRequestCode);
                        break;
                     case DialogInterface.BUTTON_NEGATIVE:
                        break;
                  }
               }
            };
            new AlertDialog.Builder(Gallery102351_Content.this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
         } else {
            ActivityCompat.requestPermissions(Gallery102351_Content.this,
                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
         }
      } else {
         // With permission already granted, the wallpaper is set at once for the page showing now.
         setAsWallpaper(pager.getCurrentItem());
      }
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
      switch (requestCode) {
         // Code 2 is the wallpaper storage request; the page is read again here, so it is the page
         // current when the user answers.
         case 2: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               // Permission was granted
               setAsWallpaper(pager.getCurrentItem());
            }
            break;
         }
         default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
   }

   /**
    * Receives every WALLPAPER_CHANGED broadcast while the activity lives, including changes made
    * by other apps.
    */
   private final class WallpaperSetReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         // The toast shows only when this activity started a direct set; clearing the flag keeps a
         // later unrelated change from showing it again.
         if (wallpaperSetPending == true) {
            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            wallpaperSetPending = false;
         }
      }
   }
}
