/*
 * Eight stateless Palette.Filter constants, each vetoing one region of hue, saturation and
 * lightness; none of them reads the rgb argument. Palette keeps a colour only when every filter it
 * was given allows it, so the regions add up, and several overlap, such as FIRST and SEVENTH for
 * very dark greys. Some bounds are strict and some inclusive, and that decides the exact edge
 * values.
 */
package com.mivorio.dev385961.app736336;

import android.support.v7.graphics.Palette;

/**
 * The filters PaletteResourceDecoder generates palettes with. Each rejects one kind of colour that
 * makes a poor accent. hsl is hue in degrees, then saturation and lightness from 0 to 1.
 */
public final class PaletteFilters {

    private PaletteFilters() {
    }

    /** Rejects near-black. */
    public static final Palette.Filter FIRST = new Palette.Filter() {
        @Override
        public boolean isAllowed(int rgb, float[] hsl) {
            // Strict: a lightness of exactly 0.05 is rejected, while 0.06 passes.
            return hsl[2] > 0.05f;
        }
    };

    /** Rejects near-white. */
    public static final Palette.Filter SECOND = new Palette.Filter() {
        @Override
        public boolean isAllowed(int rgb, float[] hsl) {
            return hsl[2] < 0.95f;
        }
    };

    /** Rejects greys: colours with almost no saturation. */
    public static final Palette.Filter THIRD = new Palette.Filter() {
        @Override
        public boolean isAllowed(int rgb, float[] hsl) {
            // A saturation of exactly 0.1 is rejected; 0.11 passes.
            return hsl[1] > 0.1f;
        }
    };

    /** Rejects the red I-line: the orange-red hues of skin tones. */
    public static final Palette.Filter FOURTH = new Palette.Filter() {
        @Override
        public boolean isAllowed(int rgb, float[] hsl) {
            // Hues 10 to 37 inclusive are rejected only at a saturation of 0.82 or less: hue 25 at
            // 0.6 is rejected, while hue 25 at 0.9 and hue 40 at 0.6 both pass.
            return !(hsl[0] >= 10f && hsl[0] <= 37f && hsl[1] <= 0.82f);
        }
    };

    /** Rejects very dark saturated colours, which read as black on screen. */
    public static final Palette.Filter FIFTH = new Palette.Filter() {
        @Override
        public boolean isAllowed(int rgb, float[] hsl) {
            // Lightness 0.1 with saturation 0.7 is rejected here even though it passes FIRST; at
            // saturation 0.4 it passes both.
            return !(hsl[2] <= 0.12f && hsl[1] >= 0.5f);
        }
    };

    /** Rejects very light saturated tints, pastels that read as white on screen. */
    public static final Palette.Filter SIXTH = new Palette.Filter() {
        @Override
        public boolean isAllowed(int rgb, float[] hsl) {
            // Lightness 0.9 with saturation 0.6 is rejected here even though it passes SECOND.
            return !(hsl[2] >= 0.85f && hsl[1] >= 0.5f);
        }
    };

    /** Rejects dark muddy colours: dark and weakly saturated. */
    public static final Palette.Filter SEVENTH = new Palette.Filter() {
        @Override
        public boolean isAllowed(int rgb, float[] hsl) {
            // Both bounds are strict: lightness 0.2 with saturation 0.2 is rejected, but a
            // saturation of exactly 0.25 passes.
            return !(hsl[2] < 0.25f && hsl[1] < 0.25f);
        }
    };

    /** Rejects washed-out colours: light and weakly saturated. */
    public static final Palette.Filter EIGHTH = new Palette.Filter() {
        @Override
        public boolean isAllowed(int rgb, float[] hsl) {
            // Lightness 0.8 with saturation 0.2 is rejected; a lightness of exactly 0.75 passes.
            return !(hsl[2] > 0.75f && hsl[1] < 0.25f);
        }
    };
}
