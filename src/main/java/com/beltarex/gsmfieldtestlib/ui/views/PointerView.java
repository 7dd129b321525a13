package com.beltarex.gsmfieldtestlib.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Marks the current signal on the legend bar. The position is a fraction of the scale: 0 is the
 * weakest end (min_value), 1 the strongest (max_value). A negative position draws nothing.
 * The marker runs along the view's long axis: vertical views put 1 at the top, horizontal ones at
 * the right.
 */
public class PointerView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float position = -1;

    public PointerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.BLACK);
        fillPaint.setStyle(Paint.Style.FILL);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(1.5f * density);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Values above 1 are drawn at 1; any negative value hides the marker.
     */
    public void setPosition(float position) {
        this.position = position < 0 ? -1 : Math.min(position, 1f);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (position < 0) {
            return;
        }

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }

        // A bar across the short axis with an arrowhead at each end pointing inwards.
        float thickness = 2 * getResources().getDisplayMetrics().density;
        path.reset();
        if (height >= width) {
            float y = top + (1 - position) * height;
            float head = Math.min(width / 3, 4 * thickness);
            path.moveTo(left, y - head);
            path.lineTo(left + head, y - thickness / 2);
            path.lineTo(left + width - head, y - thickness / 2);
            path.lineTo(left + width, y - head);
            path.lineTo(left + width, y + head);
            path.lineTo(left + width - head, y + thickness / 2);
            path.lineTo(left + head, y + thickness / 2);
            path.lineTo(left, y + head);
        } else {
            float x = left + position * width;
            float head = Math.min(height / 3, 4 * thickness);
            path.moveTo(x - head, top);
            path.lineTo(x - thickness / 2, top + head);
            path.lineTo(x - thickness / 2, top + height - head);
            path.lineTo(x - head, top + height);
            path.lineTo(x + head, top + height);
            path.lineTo(x + thickness / 2, top + height - head);
            path.lineTo(x + thickness / 2, top + head);
            path.lineTo(x + head, top);
        }
        path.close();
        canvas.drawPath(path, outlinePaint);
        canvas.drawPath(path, fillPaint);
    }
}
