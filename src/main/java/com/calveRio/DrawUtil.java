package com.calveRio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.graphics.Renderer;

/**
 * Blits the frame buffer to the view through Renderer's scaled draw.
 */
public final class DrawUtil {

	public static final DrawUtil instance = new DrawUtil();

	public void drawScaledBitmap(Canvas _c, Paint _p, Bitmap _bmp, int _left, int _top, int _width, int _height)
	{
		Renderer.drawScaled(_c, _p, _bmp, _left, _top, _width, _height);
	}
}
