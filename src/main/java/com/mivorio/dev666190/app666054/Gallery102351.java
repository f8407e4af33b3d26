/*
 * Shows a grid of photo thumbnails taken from bundled assets and lets the user open, share or set
 * a photo as wallpaper from a long-press menu. onCreate sizes the thumbnails from the screen and
 * binds PhotoIndexAdapter to the grid. Its ThumbnailHolder sends taps to a content screen and
 * builds the context menu that onContextItemSelected acts on. The wallpaper action keeps the
 * chosen position in pendingPosition and may wait for a storage-permission grant in
 * onRequestPermissionsResult. setAsWallpaper then either streams the asset straight to
 * WallpaperManager or exports it with exportPhotoToFile and offers it to a "set as" chooser.
 * wallpaperSetPending links a direct wallpaper write to WallpaperSetReceiver, which shows a
 * success toast when the system reports the change.
 */
package com.mivorio.dev666190.app666054;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery102351 extends MivorioActivity
{
   /**
    * Static, so every instance of this screen shares one helper; checkActivityState passes it this
    * activity and "none".
    */
   private static ActivityHelper activityHelper = new ActivityHelper();
   PhotoIndexAdapter adapter;
   protected RecyclerView recyclerView;
   protected RecyclerView.LayoutManager layoutManager;
   /**
    * Set to 2 just before a permission request; the rationale dialog's OK button reads this field,
    * and onRequestPermissionsResult handles code 2.
    */
   int storagePermissionRequestCode;
   /**
    * Adapter position of the photo chosen for wallpaper, kept here so setAsWallpaper can run after
    * an asynchronous permission grant.
    */
   private int pendingPosition;
   private int selectedIndex = -1;
   /**
    * Fixed when the activity is constructed; it gates the wallpaper menu entry, the context-item
    * handling and setAsWallpaper itself.
    */
   private boolean wallpaperEnabled = !DeviceCheck.isWallpaperRestricted();
   private boolean shareEnabled = true;
   /**
    * True only between a direct WallpaperManager write and the next wallpaper-changed broadcast,
    * so the success toast appears only for changes this screen started; a failed write resets it.
    */
   private boolean wallpaperSetPending = false;
   private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
   /**
    * Both are 0 until onCreate computes them from the display; ThumbnailHolder reads
    * thumbnailSize, so holders must be created after that.
    */
   private int thumbnailSize = 0;
   private int columnCount = 0;
   /**
    * 1 selects a grid with columnCount columns plus a GridItemDecoration; 0 or any other value
    * selects a plain vertical list.
    */
   private int layoutMode = 1;

   @Override
   public final String[] getActivityClasses()
   {
      return getResources().getStringArray(R.array.activity_000_classes);
   }
   
   @Override
   protected final void setContentLayout()
   {
      setContentView(R.layout.photo_index_main);
   }
   
   @Override
   protected final boolean isRootScreen()
   {
      return false;
   }

   @Override
   protected final boolean checkActivityState()
   {
      return activityHelper.check(this, "none");
   }
   
   @Override
   public void onBackPressed()
   {
      super.onBackPressed();
   }
   
   @Override
   public boolean onContextItemSelected(final MenuItem item)
   {
      // The item id carries the adapter position and the group id carries the action (1 wallpaper,
      // 3 share), as set in ThumbnailHolder.onCreateContextMenu.
      boolean result = true;
      
      /* Some items are added to the menu with an id of -1 when they should get passed to super
       * so rather than switching on the item id we switch on the item group id.
       */
      if (item.getItemId() != -1)
      {
         /* Retrieve the id of the selected item */
         final int pos = item.getItemId();

         switch (item.getGroupId())
         {
            case 1:
            {
               // When wallpaper is disabled, control falls through into case 2, which only breaks,
               // so the item is still reported as handled.
               if (wallpaperEnabled)
               {
                  // Code and position are stored before any request so the dialog's OK button and
                  // the later permission callback both see them.
                  storagePermissionRequestCode = 2;
                  pendingPosition = pos;
                  if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) 
                  {
                     // The rationale dialog's OK requests the permission again; Cancel does
                     // nothing, so no wallpaper is set until the user picks the item again.
                     if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
                     {
                        String message = getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() 
                        {
                           public final void onClick(DialogInterface dialog, int which) 
                           {
                              switch (which)
                              {
                                 case DialogInterface.BUTTON_POSITIVE:
                                 {
                                    ActivityCompat.requestPermissions(Gallery102351.this, new String[]
                                          {Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                                    break;
                                 }
                                 case DialogInterface.BUTTON_NEGATIVE:
                                 {
                                    break;
                                 }
                              }
                           }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(message);
                        builder.setPositiveButton(android.R.string.ok, listener);
                        builder.setNegativeButton(android.R.string.cancel, listener);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                     } 
                     else 
                     {
                        // Uses the literal 2, the same code the field holds and
                        // onRequestPermissionsResult expects.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                     }
                  }
                  else
                  {
                     // Permission already granted, so the wallpaper is set at once without waiting
                     // for a callback.
                     setAsWallpaper(pendingPosition);
                  }
                  break;
               }
            }
            case 2:
            {
               break;
            }
            case 3:
            {
               if (shareEnabled)
               {
                  // Sharing streams the asset through the app's content provider: the
                  // asset-relative path from getPhotoPath is appended to the provider's content
                  // URI, and a chooser lets the user pick the target app.
                  Intent intent = new Intent(Intent.ACTION_SEND); 
                  intent.setType("image/jpeg"); 
                  String filename = getPhotoPath(pos);
                  if (filename != "")
                  {
                     /* Share the asset through the app's asset content provider */
                     intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev666190.app666054.provider.FileAssetProvider/" + filename));
                     intent = Intent.createChooser(intent, getString(R.string.share_using));
                  }
                  else
                  {
                     // An empty path means no photo for this position, so nulling the intent skips
                     // startActivity.
                     intent = null;
                  }
                  if (intent != null)
                  {
                     startActivity(intent);
                  }
               }
               break;
            }
            default:
            {
               // Any other group is left to the superclass, which returns its own result.
               result = super.onContextItemSelected(item);
               break;
            }
         }
      }
      else
      {
         result = super.onContextItemSelected(item);
      }
      
      return result;
   }
   
   @Override
   public void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Registered before setupActivity and unregistered in onDestroy, so each created instance
      // holds exactly one registration.
      final IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
      registerReceiver(wallpaperChangeReceiver, wallpaperChangedFilter);
      // The theme is resolved only once, while it still has the -1 value.
      if (theme == -1)
      {
         theme = ThemeResolver.resolve(this);
      }
      setupActivity();

      recyclerView = findViewById(R.id.recycler);
      if (recyclerView != null)
      {
         Display screen = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
         
         /* Compute the maximum size for thumbnails to determine how many columns there will be */
         thumbnailSize = Math.min(screen.getWidth() / 3, screen.getHeight() / 3);
         // Columns are rounded up so no column is wider than a third of the shorter side: on a
         // 1000x1800 screen the size is min(333, 600) = 333, 1000/333 = 3, and since 3 < 3.003 the
         // count becomes 4.
         columnCount = screen.getWidth() / thumbnailSize;
         if (columnCount < ((double) screen.getWidth() / thumbnailSize))
         {
            columnCount++;
         }
         // The size is recomputed so the columns fill the width, e.g. 1000/4 = 250; on a 1080x1920
         // screen the division is exact, giving 3 columns of 360.
         thumbnailSize = screen.getWidth() / columnCount;         
         recyclerView.setHasFixedSize(true);
         switch (layoutMode)
         {
            case 0:
            {
               layoutManager = new LinearLayoutManager(this);
               break;
            }
            
            case 1:
            {
               layoutManager = new GridLayoutManager(this, columnCount);
               break;
            }
            
            default:
            {
               layoutManager = new LinearLayoutManager(this);
               break;
            }
         }
         
         recyclerView.setLayoutManager(layoutManager);
         adapter = new PhotoIndexAdapter(this);
         // The decoration is added only for the grid layout, matching the layout manager chosen
         // above.
         if (layoutMode == 1)
         {
            recyclerView.addItemDecoration(new GridItemDecoration(this));
         }
         recyclerView.setAdapter(adapter);
      }

      // The ad goes in the content ad layout, loaded after the list is set up.
      AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
   }

   @Override
   public boolean onCreateOptionsMenu(final Menu menu)
   {
      return super.onCreateOptionsMenu(menu);
   }
   
   @Override
   public void onDestroy()
   {
      super.onDestroy();
      // Balances the registerReceiver call in onCreate.
      unregisterReceiver(wallpaperChangeReceiver);
   }

   @Override
   public boolean onOptionsItemSelected(final MenuItem item)
   {
      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause()
   {
      super.onPause();
   }
   
   @Override
   public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) 
   { 
      // Only request code 2, the storage-write request made for the wallpaper action, is handled
      // here; others go to the superclass.
      switch (requestCode)
      {
         case 2: 
         {
            /* If request is cancelled, the result arrays are empty. */
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
            { 
               // Resumes the wallpaper action with the position saved before the request; a denial
               // or an empty result does nothing.
               setAsWallpaper(pendingPosition); 
            } 
            break;
         }
         
         default:
         {
            // Codes this screen did not issue are passed on to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
         }
      }
   }
   
   @Override
   protected void onResume()
   {
      super.onResume();
   }

   @Override
   protected void onStart()
   {
      super.onStart();
   }

   @Override
   protected void onStop()
   {
      super.onStop();
   }

   /**
    * Binds one thumbnail per entry of Gallery102351_photo_index_files; sharing and wallpaper look
    * up Gallery102351_photo_files at the same position, so both arrays are indexed alike.
    */
   public final class PhotoIndexAdapter extends RecyclerView.Adapter
   {
      private Context context;
      private final LayoutInflater inflater;
      private ImageCache imageCache = null;
      /**
       * These initialisers run when the adapter is constructed and read the outer activity's
       * resources, so the file list is fixed for the adapter's lifetime.
       */
      int arrayResId = R.array.Gallery102351_photo_index_files;
      Resources resources = getResources();
      String[] photoFiles = resources.getStringArray(arrayResId);
      
      public PhotoIndexAdapter(final Context context)
      {
         this.context = context;
         inflater = LayoutInflater.from(context);
         // The cache is obtained through ImageCache.getInstance with this adapter's context and
         // used for every bind.
         imageCache = ImageCache.getInstance(context);
      }
      
      @Override
      public final int getItemCount()
      {
         // The item count is the length of the index array, so every position passed to binding
         // and menus lies within it.
         return photoFiles.length;
      }
      
      @Override
      public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
      {
         ThumbnailHolder viewHolder = (ThumbnailHolder)holder;
         if ((viewHolder != null) && (viewHolder.thumbnail != null))
         {
           // The filename tag is set before the cache lookup; on a cache hit the drawable is shown
           // at once and the tag is cleared, otherwise the view keeps its tag and the task handed
           // to imageCache.get carries the view and filename.
           String filename = "Gallery102351/gallery_666054_666190_102351/" + photoFiles[position];
           final ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, filename);
           viewHolder.thumbnail.setTag(filename);
           final BitmapDrawable cachedDrawable = imageCache.get(filename, task);
           if (cachedDrawable != null)
           {
              viewHolder.thumbnail.setImageDrawable(cachedDrawable);
              viewHolder.thumbnail.setTag(null);
           }
         }
      }
      
      @Override
      public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
      {
         // attachToRoot is false because the RecyclerView attaches the item view itself.
         View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
         return new ThumbnailHolder(view);
      }
      
      /**
       * Each holder handles a tap (open the photo) and a long press (the context menu) for one
       * grid cell.
       */
      public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
      {
         ImageView thumbnail = null;

         /**
          * Wires up click and context menu handling for a grid entry and sizes its thumbnail.
          */
         public ThumbnailHolder(final View itemView)
         {
            super(itemView);
            itemView.setOnClickListener(this);
            // The menu listener is attached only when at least one menu action is enabled, so no
            // empty menu can appear.
            if ((wallpaperEnabled) || (shareEnabled))
            {
               itemView.setOnCreateContextMenuListener(this);
            }
            thumbnail = itemView.findViewById(R.id.thumbnail);
            if (thumbnail != null)
            {
               // Each thumbnail becomes a square of the size computed in onCreate, so cells tile
               // the width exactly.
               thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
            }
         }

         /**
          * Opens the photo content screen for the clicked item, passing its adapter position as "index_position".
          */
         public final void onClick(final View v)
         {			
             int position = getAdapterPosition();
             try
            {
               // The content screen is loaded by class name and receives the position as
               // "index_position"; CLEAR_TOP brings back an existing instance in the task instead
               // of stacking one, and if the class cannot be loaded the tap does nothing.
               ActivityLauncher.start(Gallery102351.this, new Intent(Gallery102351.this, Class.forName("com.mivorio.dev666190.app666054.Gallery102351_Content")).addFlags
                     (Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("index_position", position));
            }
            catch (ClassNotFoundException ex)
            {
            }
         }
         
         /**
          * The group ids 1 and 3 are the cases onContextItemSelected switches on, and the item id
          * passes the photo's position.
          */
         public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
         {
            /* Retrieve the id of the selected item */
            final int pos =  getAdapterPosition(); 

            if (wallpaperEnabled) 
            { 
               menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper); 
            } 
            if (shareEnabled) 
            {
               menu.add(3, pos, 0, R.string.photo_context_menu_share); 
            } 
            
            menu.setHeaderTitle(R.string.photo_context_menu_title);            
         }
      }
   }
   
   /**
    * Runs on every wallpaper-changed broadcast, but shows the toast and clears the flag only when
    * this screen set the wallpaper directly.
    */
   private final class WallpaperSetReceiver extends BroadcastReceiver
   {
      @Override
      public final void onReceive(final Context context, final Intent intent)
      {
         if (wallpaperSetPending)
         {
            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            wallpaperSetPending = false;
         }
      }
   }

   /**
    * Copies a photo asset to the public Pictures folder under a unique name and asks the media scanner to pick it up.
    *
    * @param position The index position of the photo to export.
    * @param isWallpaper Whether the copy is named "wallpaper" instead of after the asset.
    * @return The file uri of the exported copy, or null if no destination could be built or the copy failed.
    */
   private Uri exportPhotoToFile(final int position, final boolean isWallpaper)
   {
      Uri savedUri = null;
      String photoPath = getPhotoPath(position);
      if (photoPath != "")
      {
         final Uri sourcePath = Uri.parse(photoPath);
         if (sourcePath != null)
         {
            String linkPath = null;
            // The extension is taken from the last dot, e.g. "a.b.jpg" gives ".jpg".
            String filename = sourcePath.getLastPathSegment();
            String extension = filename.substring(filename.lastIndexOf("."));
            // For wallpaper the asset's name is replaced, e.g. "photo.png" becomes "wallpaper"
            // with ".png".
            if (isWallpaper)
            {
               /* The wallpaper copy is always named "wallpaper", keeping the asset's extension when there is one */
               if ((filename != null) && (!"".equals(filename)))
               {
                  extension = filename.substring(filename.lastIndexOf("."));
                  filename = "wallpaper";
               }
               else
               {
                  filename = "wallpaper";
                  extension = ".jpg";
               }
            }
            else
            {
               // A regular export keeps the asset's own name and falls back to "image" with ".jpg"
               // only when the name is empty.
               if ((filename == null) || ("".equals(filename)))
               {
                  filename = "image";
                  extension = ".jpg";
               }
            }            
            
            /* Export the photo to the Pictures directory */
            File imageDir;
            // The public Pictures directory API exists from API level 8; older builds build the
            // same Pictures path under the storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            {
               imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpaper for iphone X");
            }
            else
            {
               imageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpaper for iphone X");
            }
            if (!imageDir.exists())
            {
               // Creates the folder and any missing parents so the copy has a place to go.
               imageDir.mkdirs();
            }

            String imagePath = imageDir.getAbsolutePath();
            if (imagePath != null)
            {
               // The first name not yet present in the folder is chosen, so an existing export is
               // never overwritten.
               linkPath = uniqueFileUri(imagePath, filename, extension);
            }            
            
            File saveFile = null;
            if (linkPath != null)
            {
               Uri linkUri = Uri.parse(linkPath);
               if (linkUri != null)
               {
                  savedUri = linkUri;
                  // The file to write comes from the uri's path, so the returned uri and the
                  // written file refer to the same place.
                  saveFile = new File(linkUri.getPath());
               }
               if (saveFile != null)
               {
                  AssetManager assetManager = getResources().getAssets();
                  try
                  {
                     // The media scanner is told about the file only after the copy completed, so
                     // a partial file is never scanned.
                     copyAssetToFile(assetManager.openFd(photoPath), saveFile);
                     this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, linkUri));
                  }
                  catch (IOException ex)
                  {
                     // The exception is logged here because copyAssetToFile rethrows it after
                     // logging it there too.
                     ex.printStackTrace();
                     // A partial copy is removed, and no uri is handed on for it.
                     saveFile.delete();
                     savedUri = null;
                  }
               }
            }
         }
      }

      return savedUri;
   }

   private String getPhotoPath(final int position)
   {
      // Maps a position to an asset-relative path; an empty array entry yields "" and callers
      // treat that as "no photo", e.g. entry "x.jpg" yields the gallery folder path followed by
      // "/x.jpg".
      final String[] photos = getResources().getStringArray(R.array.Gallery102351_photo_files);
      String path = "";     
      if (!"".equals(photos[position]))
      {
         path = "Gallery102351/gallery_666054_666190_102351/" + photos[position];
      }
      return path;
   }

   /**
    * Returns a unique path to a file with the specified filename and path. While a file with that name exists, a
    * growing number is appended to the filename, eg. photo1.jpg.
    *
    * @param path The path where the file resides.
    * @param filename The filename of the file for which a unique path is to be generated.
    * @param extension The extension to append to the file.
    * @return A string containing a unique uri to the file.
    */
   private static String uniqueFileUri(final String path, final String filename, final String extension)
   {
      int attempt = 0;
      String uniqueName = filename + extension;
      File file = new File(path, uniqueName);
      while (file.exists())
      {
         attempt++;
         uniqueName = filename + attempt + extension;
         file = new File(path, uniqueName);
      }

      return "file://" + path + File.separator + uniqueName;
   }

   /**
    * Writes an asset to the given file.
    *
    * @param source The descriptor of the asset.
    * @param destinationFile The file the asset will be written to.
    * @throws IOException
    */
   private static void copyAssetToFile(final AssetFileDescriptor source, final File destinationFile) throws IOException
   {
      BufferedInputStream is = null;
      BufferedOutputStream os = null;

      try
      {
         /* Open the asset */
         is = new BufferedInputStream(source.createInputStream());

         /* Open the destination file */
         os = new BufferedOutputStream(new FileOutputStream(destinationFile));

         /* Copy the contents of the file */
         byte[] bufferContents = new byte[8 * 1024];
         // read returns -1 at end of stream, and only the bytes actually read are written, so the
         // final short chunk is copied exactly.
         int byteContents = 0;
         while ((byteContents = is.read(bufferContents)) != -1)
         {
            os.write(bufferContents, 0, byteContents);
         }
      }
      catch (IOException ex)
      {
         // The error is logged and rethrown so the caller can delete the partial file and return
         // null.
         ex.printStackTrace();
         throw ex;
      }
      finally
      {
         // Both streams are closed whether the copy succeeded or failed; closing the output stream
         // also flushes its buffer, and a close failure is rethrown like a copy failure.
         try
         {
            /* Close the streams */
            if (is != null)
            {
               is.close();
            }
            if (os != null)
            {
               os.close();
            }
         }
         catch (IOException ioex)
         {
            ioex.printStackTrace();
            throw ioex;
         }
      }
   }

   private void setAsWallpaper(final int position)
   {
      if (wallpaperEnabled)
      {
         /* Set the photo as the wallpaper using the WallpaperManager class to set the wallpaper
          * using an input stream generated from the asset that is our photo */
         
         if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperSupport.supportsChooser()))
         {
            String path = getPhotoPath(position);
            if (path != "")
            {
               try
               {
                  // The flag is raised before setStream so the broadcast this write causes finds
                  // it set; on failure it is cleared and an error toast is shown.
                  wallpaperSetPending = true;
                  InputStream is = getResources().getAssets().open(path);
                  try
                  {
                     WallpaperManager.getInstance(this).setStream(is);
                  }
                  finally
                  {
                     is.close();
                  }
               }
               catch (IOException ex)
               {
                  wallpaperSetPending = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
               }
            }         
         }
         /* Otherwise export the photo to the Pictures folder, register it with the MediaStore
          * and offer it to a "set as" chooser through the ATTACH_DATA intent. */
         else
         {
            String path = getPhotoPath(position);
            if (path != "")
            {
               File imageFile = null;
               Uri savedUri = null;
               Uri imageUri = null;
               String imagePath = null;
               
               // wallpaperEnabled is always true here, so exports made by this method are always
               // named "wallpaper".
               savedUri = exportPhotoToFile(position, wallpaperEnabled);
               if (savedUri == null)
               {
                  Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  return;
               }
               // The absolute path of the exported file is what the MediaStore DATA column is
               // matched against.
               imageFile = new File(savedUri.getPath());
               imagePath = imageFile.getAbsolutePath();
               /* First build the projection, which determines what columns will be returned	 */
               final String[] imageColumns = {MediaStore.Images.Media._ID};
               /* Build the selection, which filters which rows are included in the results	 */
                 final String imageWhere = MediaStore.Images.Media.DATA + "=? ";
               /* Build a list of the arguments to be substituted into the selection	 */
               final String[] imageArguments = {imagePath};
               /* Look up the exported file in the MediaStore */
               final Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  imageColumns, imageWhere, imageArguments, null);
               // An existing MediaStore row for the path is reused by its _ID, giving a content
               // uri such as the external images uri followed by "/42"; otherwise a new row is
               // inserted, but only if the file exists.
               if (cursor != null && cursor.moveToFirst())
               {
                  final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                  imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
               }
               else if (imageFile.exists())
               {
                  ContentValues values = new ContentValues();
                  values.put(MediaStore.Images.Media.DATA, imagePath);
                  imageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
               }
               // The cursor is closed after both branches have read from it.
               if (cursor != null)
               {
                  cursor.close();
               }
               if (imageUri != null)
               {
                  // ATTACH_DATA with the MediaStore content uri lets any installed "set as"
                  // handler, such as a wallpaper setter, receive the image; NEW_TASK is added to
                  // the chooser.
                  final Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                  setAsIntent.setDataAndType(imageUri, "image/*");
                  setAsIntent.putExtra("mimeType", "image/*");
                  Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                  chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  try
                  {
                     this.startActivity(chooserIntent);
                  }
                  catch (ActivityNotFoundException ex)
                  {
                     /* No activity handles the chooser, so fall back to setting the wallpaper directly */
                     if (WallpaperSupport.canStartPicker())
                     {
                        // If no activity takes the chooser, the wallpaper picker is started if it
                        // is supported; otherwise the asset is streamed to WallpaperManager with
                        // the same flag and toast handling as the older-API path.
                        WallpaperSupport.startPicker(this);
                     }
                     else
                     {
                        try
                        {
                           if (path != "")
                           {
                              try
                              {
                                 wallpaperSetPending = true;
                                 InputStream is = getResources().getAssets().open(path);
                                 try
                                 {
                                    WallpaperManager.getInstance(this).setStream(is);
                                 }
                                 finally
                                 {
                                    is.close();
                                 }
                              }
                              catch (IOException ex1)
                              {
                                 wallpaperSetPending = false;
                                 Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                              }
                           }
                        }
                        catch (NullPointerException npe)
                        {
                        }
                     }
                  }
               }
            }
         }
      }
   }  
}
