package com.quabevel.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Colour filters for asset icons and map markers. Each method returns a new bitmap and leaves the
 * given one unchanged, since callers keep their original bitmaps in caches. A null bitmap gives
 * null.
 */
public class MarkerHelper {

    /** Grey, for assets that are offline. */
    public static Bitmap toGrayscale(Bitmap bitmap) {
        return filter(bitmap, grayscale(), 1f);
    }

    /** Red, for assets in emergency. */
    public static Bitmap toEmergency(Bitmap bitmap) {
        // Red gets full gain plus an offset of 110 out of 255, while green and blue get a quarter.
        // Even black parts come out dark red.
        return filter(bitmap, tinted(1f, 0.25f, 0.25f, 110f, 0f, 0f), 1f);
    }

    /** Faded red, for assets in emergency that are offline. */
    public static Bitmap toEmergencyOff(Bitmap bitmap) {
        // Same colour as toEmergency at half opacity: 0.5 gives an alpha of 128 out of 255.
        return filter(bitmap, tinted(1f, 0.25f, 0.25f, 110f, 0f, 0f), 0.5f);
    }

    /** Blue, for the logged user's own asset. */
    public static Bitmap toMyself(Bitmap bitmap) {
        return filter(bitmap, tinted(0.3f, 0.55f, 1f, 0f, 30f, 110f), 1f);
    }

    /** Orange, for assets in do-not-disturb. */
    public static Bitmap toDND(Bitmap bitmap) {
        return filter(bitmap, tinted(1f, 0.6f, 0.2f, 110f, 50f, 0f), 1f);
    }

    private static ColorMatrix grayscale() {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns each pixel into its grey level, which every tint starts from.
        matrix.setSaturation(0);
        return matrix;
    }

    /**
     * Grayscale, then each channel scaled and raised by an offset (0-255), so dark and light parts
     * of the icon keep their contrast in the new colour.
     */
    private static ColorMatrix tinted(float red, float green, float blue, float redOffset, float greenOffset, float blueOffset) {
        ColorMatrix matrix = grayscale();
        // postConcat applies this matrix after the grayscale, so the tint acts on grey levels
        // rather than the original colours. For example, black becomes (110, 0, 0) with
        // toEmergency's values.
        matrix.postConcat(new ColorMatrix(new float[]{
                red, 0, 0, 0, redOffset,
                0, green, 0, 0, greenOffset,
                0, 0, blue, 0, blueOffset,
                0, 0, 0, 1, 0
        }));
        return matrix;
    }

    private static Bitmap filter(Bitmap bitmap, ColorMatrix matrix, float alpha) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 keeps the icon's transparency whatever config the source bitmap has.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // For example, 1 gives 255 (opaque) and 0.5 gives 128.
        paint.setAlpha(Math.round(alpha * 255));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
