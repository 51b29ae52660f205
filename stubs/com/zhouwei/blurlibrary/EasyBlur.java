package com.zhouwei.blurlibrary;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the EasyBlur library, which no package registry serves: written from
 * LockScreenActivity's calls only. blur() returns a new bitmap, the given one blurred by a
 * horizontal and a vertical box blur of the given radius over its pixels, in plain Java.
 */
public class EasyBlur {
    private Bitmap bitmap;
    private int radius;

    private EasyBlur() {
    }

    public static EasyBlur with(Context context) {
        return new EasyBlur();
    }

    public EasyBlur bitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public EasyBlur radius(int radius) {
        this.radius = radius;
        return this;
    }

    public Bitmap blur() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] tmp = new int[pixels.length];
        boxBlur(pixels, tmp, width, height, 1, width);
        boxBlur(tmp, pixels, height, width, width, 1);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each pixel with its neighbours up to radius away along one direction: lines of
     * length pixels, step apart inside a line and lineStep apart from line to line.
     */
    private void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            for (int i = 0; i <= Math.min(radius, length - 1); i++) {
                int p = in[start + i * step];
                a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
                count++;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (int) (a / count) << 24 | (int) (r / count) << 16
                        | (int) (g / count) << 8 | (int) (b / count);
                int leave = i - radius;
                if (leave >= 0) {
                    int p = in[start + leave * step];
                    a -= p >>> 24; r -= (p >> 16) & 0xFF; g -= (p >> 8) & 0xFF; b -= p & 0xFF;
                    count--;
                }
                int enter = i + radius + 1;
                if (enter < length) {
                    int p = in[start + enter * step];
                    a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
                    count++;
                }
            }
        }
    }
}
