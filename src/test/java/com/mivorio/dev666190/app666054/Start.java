/*
 * Finds the launcher activity through the package manager instead of naming a class, so the run
 * follows the manifest. It then draws the decor view into an ARGB_8888 bitmap of the window's size
 * and writes it as a PNG. The NATIVE graphics mode is what makes the drawing produce real pixels.
 */
package com.mivorio.dev666190.app666054;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on its host, Robolectric: opens the manifest's launcher activity with the
 * launcher intent, as a home screen does, waits for the thumbnails and writes the window to
 * target/start.png. Not part of the test run: `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
   @Test
   public void start() throws Exception {
      Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(RuntimeEnvironment.getApplication().getPackageName());
      ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
            .queryIntentActivities(launcher, 0).get(0).activityInfo;
      // Naming the component makes the intent explicit, as a home screen's launch intent is.
      launcher.setClassName(info.packageName, info.name);
      // Loads the manifest's class by name and checks that it is an Activity before building it.
      Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launcher)
            .setup().get();
      Wait.forThumbnails((RecyclerView) activity.findViewById(R.id.recycler));
      View window = activity.getWindow().getDecorView();
      Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
      window.draw(new Canvas(picture));
      // Relative to the working directory, then made absolute so the printed path can be opened as
      // is.
      File file = new File("target/start.png").getAbsoluteFile();
      try (FileOutputStream out = new FileOutputStream(file)) {
         // PNG is lossless, so it ignores the quality of 100.
         picture.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Index screen written to " + file);
   }
}
