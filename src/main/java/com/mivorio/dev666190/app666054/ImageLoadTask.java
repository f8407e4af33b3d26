/*
 * Decodes one photo asset in two passes on an AsyncTask worker. The first pass reads only the
 * dimensions; the second decodes at a power-of-two reduction that keeps the shorter side at least
 * the view's size. The drawable is cached before it is returned. onPostExecute sets it only while
 * the view is alive and its tag still equals the file name, so a reused view that now shows
 * another file keeps that file.
 */
package com.mivorio.dev666190.app666054;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes a photo asset off the main thread at about the size of its view, caches it, and sets it
 * on the view while the view's tag still names that file.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
   /**
    * Weak, so a queued or running task does not keep a detached view or its activity alive.
    */
   private final WeakReference<ImageView> viewReference;
   private final String filename;
   private final Resources resources;
   private final ImageCache cache;
   private final int size;

   public ImageLoadTask(ImageView view, String filename) {
      viewReference = new WeakReference<ImageView>(view);
      this.filename = filename;
      resources = view.getResources();
      cache = ImageCache.getInstance(view.getContext());
      ViewGroup.LayoutParams params = view.getLayoutParams();
      // The larger layout dimension in pixels. MATCH_PARENT (-1) or WRAP_CONTENT (-2) on both
      // sides gives a negative size, which decodes at full size, as 0 does.
      size = params != null ? Math.max(params.width, params.height) : 0;
   }

   @Override
   protected BitmapDrawable doInBackground(Void... params) {
      try {
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;
         // With inJustDecodeBounds set, this returns null and only fills outWidth and outHeight;
         // the asset is opened again for the real decode.
         decode(options);
         options.inJustDecodeBounds = false;
         options.inSampleSize = 1;
         // Halves the size while the photo stays at least as big as the view.
         while (size > 0 && Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
         }
         Bitmap bitmap = decode(options);
         if (bitmap == null) {
            return null;
         }
         BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
         // Runs on the worker thread; LruCache's methods are synchronized, so the main thread can
         // read the map meanwhile.
         cache.drawables.put(filename, drawable);
         return drawable;
      } catch (IOException ex) {
         ex.printStackTrace();
         return null;
      }
   }

   private Bitmap decode(BitmapFactory.Options options) throws IOException {
      InputStream stream = resources.getAssets().open(filename);
      try {
         return BitmapFactory.decodeStream(stream, null, options);
      } finally {
         stream.close();
      }
   }

   @Override
   protected void onPostExecute(BitmapDrawable drawable) {
      ImageView view = viewReference.get();
      if (drawable != null && view != null && filename.equals(view.getTag())) {
         view.setImageDrawable(drawable);
      }
   }
}
