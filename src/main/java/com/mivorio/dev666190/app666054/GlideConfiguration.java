package com.mivorio.dev666190.app666054;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
   @Override
   public void a(f_2 builder) {
      // Sets the builder's g field to PREFER_ARGB_8888. Nothing else on the builder changes.
      builder.g = DecodeFormat.PREFER_ARGB_8888;
   }
}
