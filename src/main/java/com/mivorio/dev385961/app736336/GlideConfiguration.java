package com.mivorio.dev385961.app736336;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule
{
  @Override
  public final void a(GlideBuilder builder)
  {
    // Sets ARGB_8888, four bytes per pixel, as the preferred decode format.
    builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
  }
}
