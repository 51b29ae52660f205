package android.app.wallpaper;

/**
 * Empty: Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class, which the SDK 35
 * framework lacks.
 */
public class WallpaperDescription {
}
