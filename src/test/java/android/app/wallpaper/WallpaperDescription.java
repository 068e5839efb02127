// Robolectric 4.18.1's wallpaper shadow names this SDK 36 class in its method signatures, so
// WallpaperManager fails to load on SDK 35 without it. Only its name is needed.
package android.app.wallpaper;

/**
 * Must stay in this package under this simple name, or the shadow's signatures cannot resolve.
 */
public final class WallpaperDescription {
}
