/*
 * Places bitmaps and text on a Canvas, either from an anchor code or from an explicit transform,
 * and every draw restores any canvas state it changes. Whole images, progress bars, strip frames
 * and digit strings all go through drawCell. It turns the anchor into a top-left corner, clips to
 * the visible part of one cell and shifts the strip so that cell lands in the clip. The scaled,
 * rotated and flipped draws set up their own transform between save and restore, and text uses one
 * shared Paint copied from the caller's.
 */
package com.calveRio.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Bitmap and text drawing in the current canvas matrix and clip, always with the caller's Paint
 * (callers fade through its alpha); a null bitmap is skipped.
 * 
 * Anchor codes place the point (x, y) on the box: 0 centre, 1 top-centre, 2 bottom-centre,
 * 3 left-middle, 4 right-middle, 5 top-left, 6 bottom-left, 7 top-right, 8 bottom-right.
 */
public final class Renderer {

	/** Twice the anchor's fraction of the width and of the height, per anchor code. */
	private static final int[] AX = { 1, 1, 1, 0, 2, 0, 0, 2, 2 };
	/**
	 * Example: anchor 8 gives AX 2 and AY 2, so left = x - w and top = y - h, which puts the
	 * bottom-right corner on the point.
	 */
	private static final int[] AY = { 1, 0, 2, 1, 1, 0, 2, 0, 2 };
	/**
	 * drawText also uses this as the box height for vertical anchoring.
	 */
	private static final int TEXT_SIZE = 24;
	/** Reused for text, like the engine's shared Paint, so no frame allocates one. */
	private static final Paint textPaint = new Paint();

	/**
	 * Draws the left _percent % of cell _frame of a strip of _count equal cells laid side by side;
	 * the anchor is sized on the whole cell.
	 */
	private static void drawCell(Canvas _c, Paint _p, Bitmap _bmp, int _x, int _y, int _frame, int _count, int _percent, int _anchor)
	{
		if (_bmp == null)
		{
			return;
		}
		// Cells share one integer width, so a strip whose width does not divide by _count leaves
		// its rightmost remainder pixels undrawn.
		int w = _bmp.getWidth() / _count;
		int h = _bmp.getHeight();
		// Example: a centre anchor on a 50 x 40 cell at (100, 100) gives left 75 and top 80.
		int left = _x - AX[_anchor] * w / 2;
		int top = _y - AY[_anchor] * h / 2;
		_c.save();
		// nothing is drawn where the cell lies wholly outside the clip
		if (_c.clipRect(left, top, left + w * _percent / 100, top + h))
		{
			// The strip is shifted left by _frame cells: with w = 50 and frame 2, strip pixels 100
			// to 149 fall on left to left + 49.
			_c.drawBitmap(_bmp, left - _frame * w, top, _p);
		}
		_c.restore();
	}

	/** Anchored draw of the whole bitmap. */
	public static void drawImage(Canvas _c, Paint _p, Bitmap _bmp, int _x, int _y, int _anchor)
	{
		drawCell(_c, _p, _bmp, _x, _y, 0, 1, 100, _anchor);
	}


	/** Progress bar: the left _percent % (0 to 100), anchored with the full bitmap size. */
	public static void drawProgress(Canvas _c, Paint _p, Bitmap _bmp, int _percent, int _x, int _y, int _anchor)
	{
		// Example: _percent 40 on a 200 px bar clips to the left 80 px, but the anchor still uses
		// all 200 px, so the bar grows in place.
		drawCell(_c, _p, _bmp, _x, _y, 0, 1, _percent, _anchor);
	}

	/** Cell _frame of a horizontal strip of _count equal cells. */
	public static void drawFrame(Canvas _c, Paint _p, Bitmap _bmp, int _x, int _y, int _frame, int _count, int _anchor)
	{
		drawCell(_c, _p, _bmp, _x, _y, _frame, _count, 100, _anchor);
	}

	/** The decimal digits of _value from a strip of 10 digit cells, the whole string placed by anchor. */
	public static void drawNumber(Canvas _c, Paint _p, Bitmap _bmp, int _value, int _x, int _y, int _anchor)
	{
		if (_bmp == null)
		{
			return;
		}
		String digits = Integer.toString(_value);
		int w = _bmp.getWidth() / 10;
		for (int i = 0; i < digits.length(); i++)
		{
			// Each digit cell is anchored on its own and then shifted so that the whole run sits
			// on the anchor: a centre anchor, 3 digits and w = 10 give offsets -10, 0 and 10.
			drawCell(_c, _p, _bmp, _x + i * w - AX[_anchor] * (digits.length() - 1) * w / 2, _y, digits.charAt(i) - '0', 10, 100, _anchor);
		}
	}

	/** The whole bitmap stretched into the rectangle _left, _top, _width x _height. */
	public static void drawScaled(Canvas _c, Paint _p, Bitmap _bmp, int _left, int _top, int _width, int _height)
	{
		if (_bmp == null)
		{
			return;
		}
		_c.save();
		_c.translate(_left, _top);
		// The scale comes after the translate, so the bitmap's (0, 0) stays on (_left, _top) and
		// its far corner reaches _width x _height.
		_c.scale((float) _width / _bmp.getWidth(), (float) _height / _bmp.getHeight());
		_c.drawBitmap(_bmp, 0, 0, _p);
		_c.restore();
	}

	/** Puts pixel (_pivotX, _pivotY) on (_x, _y), rotated clockwise by _degrees about that point. */
	public static void drawRotated(Canvas _c, Paint _p, Bitmap _bmp, int _pivotX, int _pivotY, int _degrees, int _x, int _y)
	{
		if (_bmp == null)
		{
			return;
		}
		_c.save();
		// Drawing at (_x - _pivotX, _y - _pivotY) inside a rotation about (_x, _y) keeps the pivot
		// pixel fixed while the rest of the bitmap turns around it.
		_c.rotate(_degrees, _x, _y);
		_c.drawBitmap(_bmp, _x - _pivotX, _y - _pivotY, _p);
		_c.restore();
	}

	/**
	 * Centred on (_x, _y) and transformed by _code: the low 2 bits count clockwise quarter turns,
	 * +4 mirrors horizontally first (4 = mirror, 2 = half turn, 6 = vertical flip).
	 */
	public static void drawImageFlipped(Canvas _c, Paint _p, Bitmap _bmp, int _x, int _y, int _code)
	{
		if (_bmp == null)
		{
			return;
		}
		_c.save();
		_c.translate(_x, _y);
		_c.rotate(90 * (_code & 3));
		if ((_code & 4) != 0)
		{
			// Applied after the rotate, the mirror acts in bitmap space, so it happens before the
			// quarter turns.
			_c.scale(-1, 1);
		}
		// The image is drawn about the origin that the translate moved to (_x, _y), so every code
		// keeps it centred there.
		_c.drawBitmap(_bmp, -_bmp.getWidth() / 2, -_bmp.getHeight() / 2, _p);
		_c.restore();
	}

	/**
	 * One line of text placed by anchor, filled with RGB _fill over an outline in RGB _outline,
	 * with the caller's alpha; the caller's Paint is left unchanged.
	 */
	public static void drawText(Canvas _c, Paint _p, String _text, int _x, int _y, int _anchor, int[] _fill, int[] _outline)
	{
		Paint paint = textPaint;
		// Copies the caller's settings, alpha included, into the shared Paint, so the changes
		// below never reach _p.
		paint.set(_p);
		paint.setTextSize(TEXT_SIZE);
		int left = _x - AX[_anchor] * (int) paint.measureText(_text) / 2;
		// ascent() is negative, so subtracting it puts the top of the glyphs on the anchored top
		// edge.
		int baseline = _y - AY[_anchor] * TEXT_SIZE / 2 - (int) paint.ascent();
		// The 3 px outline is drawn first and the fill is drawn over it at the same spot, so the
		// fill covers the inner half of the stroke.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setARGB(_p.getAlpha(), _outline[0], _outline[1], _outline[2]);
		_c.drawText(_text, left, baseline, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setARGB(_p.getAlpha(), _fill[0], _fill[1], _fill[2]);
		_c.drawText(_text, left, baseline, paint);
	}

	/** About-screen text: '*' breaks lines, centred below the title at x 400 from y 200. */
	public static void drawText(Canvas _c, Paint _p, String _text, int[] _fill, int[] _outline)
	{
		String[] lines = _text.split("\\*");
		for (int i = 0; i < lines.length; i++)
		{
			// Three lines sit at y 200, 250 and 300.
			drawText(_c, _p, lines[i], 400, 200 + 50 * i, 0, _fill, _outline);
		}
	}
}
