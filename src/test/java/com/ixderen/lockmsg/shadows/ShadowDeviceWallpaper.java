package com.ixderen.lockmsg.shadows;

import android.app.WallpaperManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Serves the wallpaper that a device would have; Robolectric's own shadow returns none.
 */
@Implements(WallpaperManager.class)
public class ShadowDeviceWallpaper extends ShadowWallpaperManager {
    /**
     * A solid colour, not null. ColorDrawable reports -1 as its intrinsic width and height.
     */
    @Implementation
    protected Drawable getDrawable() {
        return new ColorDrawable(Color.rgb(30, 90, 160));
    }
}
