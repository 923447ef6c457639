package com.zallelia.android.comptadroid.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Draws round letter tiles: the first letter of a name, upper case, on a coloured disc.
 */
public class RoundedBitmapLetterProvider {

    /**
     * Background colours; the key's hash picks one, so the same key always gets the same colour.
     */
    private static final int[] TILE_COLORS = {
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd,
            0xff7986cb, 0xff64b5f6, 0xff4fc3f7, 0xff4dd0e1,
            0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65,
            0xffd4e157, 0xffffd54f, 0xffffb74d, 0xffa1887f,
            0xff90a4ae
    };

    private final Paint backgroundPaint = new Paint();
    private final Paint letterPaint = new Paint();
    /**
     * These are shared by every call, so one provider must not draw on two threads at once.
     */
    private final Rect bounds = new Rect();

    /**
     * The context is not needed: the palette and sizes are constants.
     */
    public RoundedBitmapLetterProvider(Context ctx) {
        backgroundPaint.setAntiAlias(true);

        letterPaint.setAntiAlias(true);
        letterPaint.setColor(Color.WHITE);
        letterPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        letterPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param displayName the name whose first letter is drawn (nothing is drawn for an empty name)
     * @param key         the value whose hash picks the background colour
     * @param width       the tile width in pixels
     * @param height      the tile height in pixels
     * @return a width x height bitmap holding the round tile
     */
    public Bitmap getLetterTile(String displayName, String key, int width, int height) {
        // A new ARGB_8888 bitmap starts transparent, so everything outside the circle stays
        // see-through.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // key must not be null. hashCode can be negative, so the remainder lies in -16..16; abs
        // maps it to 0..16, e.g. -3 picks index 3.
        backgroundPaint.setColor(TILE_COLORS[Math.abs(key.hashCode() % TILE_COLORS.length)]);
        // The radius is half the shorter side, so a 100x60 tile gets a 60 px circle in the middle.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, backgroundPaint);

        if (displayName != null && !displayName.isEmpty()) {
            String letter = String.valueOf(Character.toUpperCase(displayName.charAt(0)));
            // The letter is 60% of the shorter side, e.g. 36 px on a 60x60 tile.
            letterPaint.setTextSize(Math.min(width, height) * 0.6f);
            letterPaint.getTextBounds(letter, 0, 1, bounds);
            // Centred on the middle of the glyph's bounds, not on the baseline.
            canvas.drawText(letter, width / 2f, height / 2f - (bounds.top + bounds.bottom) / 2f, letterPaint);
        }

        return bitmap;
    }
}
