/*
 * Keeps one process-wide LruCache of decoded drawables keyed by asset path and measured in
 * kilobytes. get returns a hit, or on a miss runs the caller's ImageLoadTask on the shared thread
 * pool and returns null. The task fills the map itself, and PhotoViewerFragment reads the same map
 * directly.
 */
package com.mivorio.dev666190.app666054;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/** The app's one cache of decoded photo drawables, by asset path. */
public final class ImageCache {
   private static ImageCache instance;

   final LruCache<String, BitmapDrawable> drawables;

   private ImageCache() {
      // An eighth of the app's memory, counted in kilobytes.
      drawables = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8192)) {
         @Override
         protected int sizeOf(String filename, BitmapDrawable drawable) {
            // Adds 1 so every entry counts: a 500-byte bitmap weighs 1, a 4 MB one 4097.
            return drawable.getBitmap().getByteCount() / 1024 + 1;
         }
      };
   }

   public static synchronized ImageCache getInstance(Context context) {
      if (instance == null) {
         instance = new ImageCache();
      }
      return instance;
   }

   /** Returns the cached drawable, or null after starting the task that loads and caches it. */
   public BitmapDrawable get(String filename, ImageLoadTask task) {
      BitmapDrawable drawable = drawables.get(filename);
      if (drawable == null) {
         // Each miss starts its task, so two calls for one path before the first load finishes
         // decode it twice.
         task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
      return drawable;
   }
}
