/*
 * ImageView that clips its image to the largest circle centred in the view and then strokes an
 * optional ring along that circle's edge.
 */
package com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.bishe.R;

/** 圆形头像，带 border_width / border_color 边框 */
public class CircleImageView extends ImageView {
	Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Path clip = new Path();
	int borderWidth;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		// With the default of 0, onDraw draws no ring.
		borderWidth = typedArray.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderPaint.setColor(typedArray.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		typedArray.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		// A stroke is centred on its path, so onDraw insets the ring by half this width.
		borderPaint.setStrokeWidth(borderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The smaller half-side is used, so a non-square view gets a circle that fits, not an
		// oval.
		float radius = Math.min(cx, cy);
		clip.reset();
		clip.addCircle(cx, cy, radius, Path.Direction.CW);
		// save and restore confine the clip to the image, so the ring below is drawn without it.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			// For a 100 px view with a 4 px border, the radius is 50 and the ring is drawn at 48,
			// covering 46 to 50 inside the circle.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
