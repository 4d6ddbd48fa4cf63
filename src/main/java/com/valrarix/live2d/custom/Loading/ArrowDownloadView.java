/*
 * Draws a round download button: a light grey circle, and over it in blue either a downward arrow
 * while idle or, after startAnimating, an arc swept clockwise from twelve o'clock by the progress
 * with the percentage centred. reset returns it to the arrow at 0. Every setter calls invalidate
 * so the next onDraw shows the change.
 */
package com.valrarix.live2d.custom.Loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载按钮: an arrow until a download starts, then a ring that fills with the progress.
 */
public class ArrowDownloadView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private boolean animating = false;
    private int progress = 0;

    public ArrowDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        paint.setStrokeWidth(6);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void reset() {
        animating = false;
        progress = 0;
        invalidate();
    }

    public void startAnimating() {
        animating = true;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..100: 130 becomes 100 and -5 becomes 0, so the arc never passes a full
        // turn.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius keeps 6 px inside the smaller half-side, room for the 6 px stroke; a 100x80
        // view gives r = 40 - 6 = 34.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) - 6;
        ring.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(ring, paint);
        paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
        if (animating) {
            // 3.6 degrees per percent, so 50 sweeps 180.
            canvas.drawArc(ring, -90, progress * 3.6f, false, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(progress + "%", cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
        } else {
            canvas.drawLine(cx, cy - r / 2, cx, cy + r / 2, paint);
            canvas.drawLine(cx - r / 3, cy + r / 6, cx, cy + r / 2, paint);
            canvas.drawLine(cx + r / 3, cy + r / 6, cx, cy + r / 2, paint);
        }
    }
}
