package com.mivorio.dev666190.app666054;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
   @Override
   public void applyOptions(Context context, GlideBuilder builder) {
      // Sets the decode format to PREFER_ARGB_8888. Nothing else on the builder changes.
      builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
   }

   @Override
   public void registerComponents(Context context, Glide glide) {
   }
}
