/*
 * Gives the screens one setup sequence and an Up that follows a list. setupActivity applies the
 * theme, then the subclass's layout, then the Up arrow on a screen that is not the root, then
 * checkActivityState. Up ignores any manifest parent: it opens the class listed just before this
 * one, or finishes when this class is first or absent.
 */
package com.mivorio.dev666190.app666054;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of the app's screens: sets the theme and layout, shows Up on a screen that is not the
 * root, and consults the ad gate.
 */
public abstract class MivorioActivity extends AppCompatActivity {

   /** The theme that setupActivity applies; -1 keeps the manifest's. */
   int theme = -1;

   /** The screens' class names in order, each screen's Up parent listed before it. */
   public abstract String[] getActivityClasses();

   protected abstract void setContentLayout();

   protected boolean isRootScreen() {
      return !isSubActivity();
   }

   protected boolean isSubActivity() {
      return false;
   }

   protected boolean checkActivityState() {
      return false;
   }

   protected void setupActivity() {
      // setTheme has to come before the layout, because views that are already inflated keep the
      // old theme.
      if (theme != -1) {
         setTheme(theme);
      }
      setContentLayout();
      ActionBar actionBar = getSupportActionBar();
      // By default isSubActivity is false, so isRootScreen is true and no Up arrow shows.
      if (actionBar != null && !isRootScreen()) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }
      checkActivityState();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() != android.R.id.home) {
         return super.onOptionsItemSelected(item);
      }
      String[] classes = getActivityClasses();
      // Compares full runtime class names; a class missing from the list gives -1 and finishes
      // like the first.
      int index = Arrays.asList(classes).indexOf(getClass().getName());
      if (index > 0) {
         // With {index, photo}, Up on the photo opens the index; CLEAR_TOP closes whatever lies
         // above an index already in the task.
         startActivity(new Intent().setClassName(this, classes[index - 1]).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
      } else {
         finish();
      }
      return true;
   }

   /**
    * The interstitial ad gate. There is no ad network here, so no interstitial is ever shown;
    * the option "none" asks for none in any case.
    */
   public static class ActivityHelper {
      /** Returns whether an interstitial is shown before the screen. */
      public boolean check(Activity activity, String option) {
         return false;
      }
   }
}
