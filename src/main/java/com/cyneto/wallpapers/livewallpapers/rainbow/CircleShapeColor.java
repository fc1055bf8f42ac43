/*
 * Models one circle that drifts, grows and fades. A factory places it at a random or given point
 * and picks its opacity, drift speed, hue and size; update ages it by elapsed milliseconds;
 * drawOnCanvas paints it shifted by an offset. To reuse a faded circle, call setRandomCoordinate
 * before setRandomShapeColor, because the hue is read from the current y.
 */
package com.cyneto.wallpapers.livewallpapers.rainbow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class CircleShapeColor {

    float x;
    float y;
    float radius;
    float velocityX;
    float velocityY;
    int alpha;
    int color;

    public static CircleShapeColor createRandomCircle(int width, int height) {
        int x = (int) (width * (Math.random()));
        int y = (int) (height * (Math.random()));
        return CircleShapeColor.createRandomCircle(x, y, width, height);
    }

    public static CircleShapeColor createRandomCircle(int x, int y, int width, int height) {
        CircleShapeColor circle = new CircleShapeColor();
        circle.alpha = 200;
        circle.x = x;
        circle.y = y;
        circle.setRandomShapeColor(width, height);
        return circle;
    }

    public void drawOnCanvas(Canvas canvas, Paint paint, float offsetX, float offsetY) {
        // The fill pass and then the stroke pass use the same paint, so the stroke adds an outline
        // reaching half the stroke width past the radius. The paint is left in STROKE style
        // afterwards.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        canvas.drawCircle(x + offsetX, y + offsetY, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x + offsetX, y + offsetY, radius, paint);
    }

    public void setRandomCoordinate(int width, int height) {
        x = (int) (width * (Math.random()));
        y = (int) (height * (Math.random()));
    }

    public void setRandomShapeColor(int width, int height) {

        // Opacity starts between 50 and 200. Each velocity is at most 0.05 px per ms, about 2 px
        // per 41 ms frame.
        alpha = (int) (50 + 150 * Math.random());
        velocityX = (float) (Math.random() * 0.05);
        velocityY = (float) (Math.random() * 0.05);

        // Hue follows height: y = 300 on a 600-pixel-tall surface gives 180 degrees, at full
        // saturation and value.
        float percent = y / height;
        color = Color.HSVToColor(new float[]{360 * percent, 1, 1});

        // The radius ranges from 20 to 20 + width/10, so 20 to 128 on a 1080-pixel width.
        radius = (float) (20 + width * Math.random() / 10);

    }

    public void update(long timeDiffMillis) {
        // The int cast truncates, so a 41 ms step removes 3 rather than 2.05 (200 becomes 197),
        // and alpha 200 reaches 0 after 67 steps while the radius grows about 0.59 per step.
        alpha = (int) (alpha - timeDiffMillis / 20.0f);

        radius = radius + timeDiffMillis / 70.0f;

        if (alpha < 0)
            alpha = 0;

        x += timeDiffMillis * velocityX;
        y += timeDiffMillis * velocityY;
    }
}
