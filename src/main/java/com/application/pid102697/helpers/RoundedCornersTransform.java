/*
 * A Picasso transformation that draws the source bitmap through a clamped shader into a rounded
 * rectangle on a new bitmap of the same size. It then recycles the source, since it returns a
 * different bitmap.
 */
package com.application.pid102697.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of an image (radius: an eighth of its shorter
 * side).
 */
public class RoundedCornersTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // For example, a 400 by 240 image gets min(400, 240) / 8 = 30 pixels of radius.
        float radius = Math.min(width, height) / 8f;
        new Canvas(output).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // Picasso requires the source to be recycled when transform returns a new bitmap.
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // Picasso adds this key to its cache key, so changing how corners are drawn without
        // changing the key could serve bitmaps cached from the old drawing.
        return "rounded_corners";
    }
}
