/*
 * Reads and writes palettes by integer index; what an unset index yields is up to each
 * implementation.
 */
package com.mivorio.dev385961.app736336;

import android.support.v7.graphics.Palette;

/**
 * Palettes kept by index.
 */
public interface PaletteStore {

    Palette getPalette(int index);

    void setPalette(int index, Palette value);
}
