/*
 * Glide module that makes Glide prefer full 32-bit ARGB_8888 bitmaps when decoding images, and
 * registers no extra components of its own.
 */
package com.mivorio.dev385961.app736336;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule
{
  @Override
  public final void applyOptions(Context context, GlideBuilder builder)
  {
    builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
  }

  @Override
  public void registerComponents(Context context, Glide glide)
  {
    // No components of its own: Glide's defaults serve.
  }
}
