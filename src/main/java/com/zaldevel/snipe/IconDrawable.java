/*
 * Draws a vector icon by handing a copy of its bounds and its paint to a Painter callback, inside
 * a layer that carries the drawable's alpha. The static painters draw a left chevron, a cross and
 * a circular refresh arrow into the given rect. Each painter sets colour, stroke width and cap on
 * the paint itself, and string colours are parsed with Color.parseColor.
 */
package com.zaldevel.snipe;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class IconDrawable extends Drawable {
	public interface Painter {
		void draw(Canvas canvas, RectF rect, Paint p);
	}

	private RectF bounds;
	private Painter callback = null;
	private RectF drawRect = new RectF(0, 0, 0, 0);
	private Paint paint = new Paint();
	private int alpha = 255;

	public IconDrawable(Painter callback) {
		// The default paint is opaque black with a 1 px antialiased stroke; the painters overwrite
		// the colour and width.
		this.paint.setARGB(255, 0, 0, 0);
		this.paint.setStrokeWidth(1.f);
		this.paint.setAntiAlias(true);

		this.callback = callback;
	}

	// region " Painters "

	public static void drawChevronLeft(Canvas canvas, RectF r, Paint p, float strokeWidth, String color) {
		drawChevronLeft(canvas, r, p, strokeWidth, Color.parseColor(color));
	}

	public static void drawChevronLeft(Canvas canvas, RectF r, Paint p, float strokeWidth, int color) {
		// The rect is changed in place and shrunk to its middle third, so a 90x90 rect at the
		// origin becomes 30..60; the chevron then shifts left by a quarter of that, to 22.5..52.5.
		r.inset(r.width() / 3, r.height() / 3);
		r.offset(-1.f * (r.width() / 4.f), .0f);
		p.setStrokeWidth(strokeWidth);
		p.setStrokeCap(Paint.Cap.ROUND);
		// Two segments, top-right to centre and centre to bottom-right, form the left-pointing
		// chevron.
		float[] points = new float[] {
				r.right, r.top, r.centerX(), r.centerY(),
				r.centerX(), r.centerY(), r.right, r.bottom
		};
		p.setColor(color);
		canvas.drawLines(points, p);
	}

	public static void drawCross(Canvas canvas, RectF r, Paint p, float strokeWidth, String color) {
		drawCross(canvas, r, p, strokeWidth, Color.parseColor(color));
	}

	public static void drawCross(Canvas canvas, RectF r, Paint p, float strokeWidth, int color) {
		p.setColor(color);
		p.setStrokeWidth(strokeWidth);
		p.setStrokeCap(Paint.Cap.ROUND);
		r.inset(r.width() / 3, r.height() / 3);
		// The two diagonals of the shrunk rect form the cross.
		float[] points = new float[] {
				r.left, r.top, r.right, r.bottom,
				r.right, r.top, r.left, r.bottom
		};
		canvas.drawLines(points, p);
	}

	public static void drawRefresh(Canvas canvas, RectF r, Paint p, float strokeWidth, int color) {
		p.setColor(color);
		p.setStrokeWidth(strokeWidth);
		p.setStrokeCap(Paint.Cap.BUTT);

		p.setStyle(Paint.Style.STROKE);

		// Draw arc
		float radius = (r.right - r.left) / 2;
		float x1 = (float) (r.centerX() + radius * Math.cos(5.49500036239624));
		float r1 = r.right - x1;
		float x = (float) (r.centerX() + radius * Math.cos(5.887499809265137));
		float y = (float) (r.centerY() + radius * Math.sin(5.887499809265137));
		canvas.drawArc(r, 22.5f, 315, false, p);

		// Draw arrow
		p.setStyle(Paint.Style.FILL_AND_STROKE);
		Path mPath = new Path();
		mPath.moveTo(x, y);
		mPath.lineTo(x, y - r1);
		mPath.lineTo(x - r1, y);
		mPath.close();
		canvas.drawPath(mPath, p);
	}

	public static void drawRefresh(Canvas canvas, RectF r, Paint p, float strokeWidth, String color) {
		drawRefresh(canvas, r, p, strokeWidth, Color.parseColor(color));
	}

	// endregion

	// region " Drawable override methods "

	@Override
	public void draw(Canvas canvas) {
		if (callback != null) {
			// Copying bounds into drawRect on every draw stops the painters' in-place inset and
			// offset from shrinking the stored bounds. bounds is null until setBounds runs, so
			// setBounds must come before a draw with a callback.
			drawRect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
			// The painters set the paint's colour, so the drawable's alpha is applied to a layer.
			int saved = canvas.saveLayerAlpha(bounds, alpha);
			callback.draw(canvas, drawRect, paint);
			// Restoring to the saved count composites the layer with the stored alpha.
			canvas.restoreToCount(saved);
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		bounds = new RectF(left, top, right, bottom);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	// endregion
}
