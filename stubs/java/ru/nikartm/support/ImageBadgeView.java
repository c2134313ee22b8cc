package ru.nikartm.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Stands in for ru.nikartm.support.ImageBadgeView (an image view with a count badge), a library
 * that is not published on the registries available here.
 */
public class ImageBadgeView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeValue;

    public ImageBadgeView(Context context) {
        super(context);
    }

    public ImageBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBadgeValue(int value) {
        badgeValue = value;
        invalidate();
    }

    public int getBadgeValue() {
        return badgeValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeValue <= 0) return;
        float radius = getWidth() / 5f;
        float cx = getWidth() - radius;
        paint.setColor(Color.RED);
        canvas.drawCircle(cx, radius, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius * 1.2f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text baseline is placed so the digits sit centred in the circle.
        canvas.drawText(String.valueOf(badgeValue), cx, radius - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
