// Test class path shim, not app code: Robolectric 4.18.1's WallpaperManager shadow names this
// Android 16 class in its method signatures, and android-all for SDK 35 lacks it, so
// WallpaperManager could not load in the tests. Nothing creates one on SDK 35.
package android.app.wallpaper;

/**
 * Only the class name has to resolve, so it declares nothing.
 */
public final class WallpaperDescription {
}
