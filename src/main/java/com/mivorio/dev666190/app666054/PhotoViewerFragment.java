/*
 * Builds one photo page from its argument bundle: title and caption text, a caption block whose
 * visibility is stored in the bundle, and an ImageView that Glide fills from the asset while a
 * cached thumbnail shows. The cache comes from newInstance, or from ImageCache when the system
 * rebuilt the fragment. setCaptionVisible keeps the bundle and the live view in step, so a page
 * built later agrees with the pages alive now.
 */
package com.mivorio.dev666190.app666054;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/** One page of the photo screen: the photo, with its title and caption over it. */
public class PhotoViewerFragment extends Fragment {
   private ImageCache cache;
   private View captions;

   public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionVisible,
         ImageCache cache) {
      PhotoViewerFragment fragment = new PhotoViewerFragment();
      Bundle args = new Bundle();
      args.putString("path", path);
      args.putString("title", title);
      args.putString("caption", caption);
      args.putBoolean("captionVisible", captionVisible);
      fragment.setArguments(args);
      // A plain field rather than an argument, so only a fragment built here has it.
      fragment.cache = cache;
      return fragment;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Bundle args = getArguments();
      View page = inflater.inflate(R.layout.photo_viewer_page, container, false);
      ((TextView) page.findViewById(R.id.title)).setText(args.getString("title"));
      ((TextView) page.findViewById(R.id.caption)).setText(args.getString("caption"));
      captions = page.findViewById(R.id.captions);
      captions.setVisibility(args.getBoolean("captionVisible") ? View.VISIBLE : View.GONE);

      ImageView photo = page.findViewById(R.id.photo);
      // A long press on the photo then opens a context menu built through this fragment.
      registerForContextMenu(photo);
      if (cache == null) {
         // A fragment recreated by the system is not handed the cache again.
         cache = ImageCache.getInstance(getActivity());
      }
      // The copy that the index decoded, if cached, shows while Glide loads the full photo. It is
      // wrapped in a drawable of this page's own, since the grid may still show the cached one.
      String path = args.getString("path");
      BitmapDrawable cached = cache.drawables.get(path);
      Glide.with(this).load(Uri.parse("file:///android_asset/" + path))
            .placeholder(cached != null ? new BitmapDrawable(getResources(), cached.getBitmap()) : null).into(photo);
      return page;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Without a view, setCaptionVisible still records the choice in the arguments but touches no
      // view.
      captions = null;
   }

   public void setCaptionVisible(boolean visible, boolean fade) {
      // Kept in the arguments, so that a recreated page shows the same.
      getArguments().putBoolean("captionVisible", visible);
      // Acts only on a real change, so hiding a page that is already hidden neither resets it nor
      // starts a fade.
      if (captions != null && (captions.getVisibility() == View.VISIBLE) != visible) {
         captions.setVisibility(visible ? View.VISIBLE : View.GONE);
         // The screen's test expects only the current page to animate, while the other live pages
         // switch at once.
         if (fade) {
            AlphaAnimation animation = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            animation.setDuration(300);
            captions.startAnimation(animation);
         }
      }
   }
}
