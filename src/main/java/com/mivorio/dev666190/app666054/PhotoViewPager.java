/*
 * A ViewPager that only adds currentView, a public field for the screen's current page view; both
 * constructors just pass to ViewPager.
 */
package com.mivorio.dev666190.app666054;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** The photo screen's pager. */
public class PhotoViewPager extends ViewPager {
   /** The page view in use; the screen clears it when the page changes. */
   public View currentView;

   public PhotoViewPager(Context context) {
      super(context);
   }

   public PhotoViewPager(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
}
