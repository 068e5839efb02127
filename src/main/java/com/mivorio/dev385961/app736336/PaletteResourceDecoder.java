/*
 * Turns a Glide input stream into a Palette, with the first byte choosing the path. A zero byte
 * hands the rest of the stream to the palette decoder. Any other byte makes the bitmap decoder
 * decode an image, from which a palette is generated with the eight PaletteFilters before the
 * bitmap is recycled. decode is the entry point and only casts its source to InputStream.
 */
package com.mivorio.dev385961.app736336;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link ResourceDecoder} that decodes palettes from either well-known palette
 * streams, or generic streams.
 */
public class PaletteResourceDecoder implements ResourceDecoder {
    private final ResourceDecoder<InputStream, Palette> paletteDecoder;
    private final ResourceDecoder<InputStream, Bitmap> bitmapDecoder;

    public PaletteResourceDecoder(ResourceDecoder<InputStream, Palette> paletteDecoder,
                                  ResourceDecoder<InputStream, Bitmap> bitmapDecoder) {
        this.paletteDecoder = paletteDecoder;
        this.bitmapDecoder = bitmapDecoder;
    }

    private Resource<Palette> decodePalette(InputStream source, int width, int height) throws IOException {
        // Peeking needs mark and reset; wrapping in BufferedInputStream adds them for streams that
        // lack them.
        if (!source.markSupported()) {
            source = new BufferedInputStream(source);
        }
        if (!source.markSupported()) {
            throw new IllegalArgumentException("Cannot peek");
        }
        // a leading zero byte marks a stored palette, anything else is an image
        source.mark(1);
        boolean isMagicPeeked = source.read() == 0;
        source.reset();
        if (isMagicPeeked) {
            // This second read consumes the zero byte, so the palette decoder receives the stream
            // positioned just after it.
            if (source.read() == 0) {
                // Well known palette.
                return paletteDecoder.decode(source, width, height);
            }
            throw new IOException("Cannot read palette magic.");
        } else {
            Palette.Builder builder;
            Resource<Bitmap> image = bitmapDecoder.decode(source, width, height);
            try {
                builder = new Palette.Builder(image.get());
                Palette.Builder temp = builder.clearFilters().addFilter(PaletteFilters.FIRST).addFilter(PaletteFilters.SECOND).addFilter(PaletteFilters.THIRD).addFilter(PaletteFilters.FOURTH)
                        .addFilter(PaletteFilters.FIFTH).addFilter(PaletteFilters.SIXTH).addFilter(PaletteFilters.SEVENTH).addFilter(PaletteFilters.EIGHTH);
                Palette palette = temp.generate();
                // If no swatches were found, the palette is rebuilt from the same bitmap after
                // clearing its filters, and generated again.
                if (palette.getSwatches().isEmpty()) {
                    temp = new Palette.Builder(image.get()).clearFilters().addFilter(PaletteFilters.FIRST).addFilter(PaletteFilters.SECOND).addFilter(PaletteFilters.THIRD).addFilter(PaletteFilters.FOURTH).addFilter(PaletteFilters.FIFTH).addFilter(PaletteFilters.SIXTH).addFilter(PaletteFilters.SEVENTH).addFilter(PaletteFilters.EIGHTH);
                    temp.clearFilters();
                    palette = temp.generate();
                }
                // Only the palette leaves this method; the bitmap resource is released in finally.
                return new SimpleResource<>(palette);
            } finally {
                // Runs in finally so image.recycle() happens even when palette generation throws.
                image.recycle();
            }
        }
    }

    @Override
    public final Resource decode(Object source, int width, int height) throws IOException {
        // A source that is not an InputStream throws ClassCastException here.
        return decodePalette((InputStream) source, width, height);
    }

    @Override
    public final String getId() {
        // Glide mixes this id into its cache keys, so changing it changes which cached results
        // this decoder can reuse.
        return PaletteResourceDecoder.class.getSimpleName();
    }
}
