/*
 * Renders square avatar bitmaps: a solid colour picked from a resource array by a key's hash, with
 * either upper-case letters or a scaled icon centred on it. The colour TypedArray is obtained once
 * in the constructor and kept for the object's life. All tiles of one instance share the same
 * Paint, whose text size is reset from each tile's height before drawing.
 */
package com.fentevan.contactsmanager.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.fentevan.contactsmanager.R;

/**
 * Draws square avatar tiles on a colour from R.array.letter_tile_colors, chosen by the hash of a
 * key so the same key always gets the same colour.
 */
public class LetterTileProvider {
    private final Resources res;
    private final TypedArray colors;
    /**
     * Shared by every letter tile; only its size changes per call, its white colour and centre
     * alignment are set once.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LetterTileProvider(Context context) {
        res = context.getResources();
        colors = res.obtainTypedArray(R.array.letter_tile_colors);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The letters (one or two) centred on the key's colour.
     */
    public Bitmap createTile(String letters, String key, int width, int height) {
        Bitmap tile = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        canvas.drawColor(pickColor(key));
        // Letters take 40% of the tile height: a 100 px tile gets 40 px text.
        textPaint.setTextSize(height * 0.4f);
        // ascent is negative, so this puts the middle of the glyph box at the middle of the tile;
        // for ascent -37 and descent 10 on a 100 px tile, the baseline is (100 + 37 - 10) / 2 =
        // 63.5.
        float baseline = (height - textPaint.ascent() - textPaint.descent()) / 2f;
        canvas.drawText(letters.toUpperCase(), width / 2f, baseline, textPaint);
        return tile;
    }

    /**
     * The default user icon on the key's colour, for a contact known only by number.
     */
    public Bitmap createTile(String key, int width, int height) {
        return createIconTile(width, height, pickColor(key),
                BitmapFactory.decodeResource(res, R.drawable.ic_user_default_white));
    }

    /**
     * The icon centred on the colour, shrunk to fit if it is larger than the tile.
     */
    public Bitmap createIconTile(int width, int height, int color, Bitmap icon) {
        Bitmap tile = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        canvas.drawColor(color);
        // Capped at 1 so small icons keep their size; a 200x100 icon on an 80x80 tile takes
        // min(0.4, 0.8) = 0.4 and becomes 80x40, placed 20 px from the top.
        float scale = Math.min(1f, Math.min((float) width / icon.getWidth(), (float) height / icon.getHeight()));
        float iconWidth = icon.getWidth() * scale, iconHeight = icon.getHeight() * scale;
        float left = (width - iconWidth) / 2f, top = (height - iconHeight) / 2f;
        canvas.drawBitmap(icon, null, new RectF(left, top, left + iconWidth, top + iconHeight), null);
        return tile;
    }

    private int pickColor(String key) {
        // Masking the sign bit keeps the index non-negative for negative hash codes; the key must
        // not be null, and an entry at that index that is not a colour falls back to gray.
        return colors.getColor((key.hashCode() & Integer.MAX_VALUE) % colors.length(), Color.GRAY);
    }
}
