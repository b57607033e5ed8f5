/*
 * Hosts the game on an Android SurfaceView. Construction hooks this view into the engine, touches
 * are queued for the update thread, and focus changes pause or resume the engine's timing. The
 * update thread calls drawFrame to copy the frame buffer onto the screen at the view size recorded
 * in surfaceChanged.
 */
package com.calveRio.controller.opengl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calveRio.controller.GameEngine;
import com.calveRio.graphics.Renderer;

/**
 * Main game surface view.
 * All system events is captured here and
 * passed to {@link GameEngine} to ensure
 * internal consistence.
 */
public final class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	
    SurfaceHolder holder;
    private int viewWidth,viewHeight;	
	
	private PaintFlagsDrawFilter drawFilter;
	private Paint fillPaint;
	
	public GameSurfaceView(Context context) {
        super(context);
        holder=getHolder();
        holder.addCallback(this);
        GameEngine.getInstance().attachSurface(this);
    }
	

	
	/**
	 * Called from the update thread after the scene has drawn; the filter and paint are made on
	 * first use and then reused, so no objects are allocated per frame.
	 */
	public final void drawFrame() {
		
		// 请注意当Surface已经被销毁之后调用lockCanvas会返回null。
		
		Canvas canvas=holder.lockCanvas();
		
		if(holder==null||canvas==null) {	
			return ;	
		}
		
				
		if(drawFilter == null)
			drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
					| Paint.FILTER_BITMAP_FLAG);

		canvas.setDrawFilter(drawFilter);
		
		if(fillPaint == null)
			fillPaint = new Paint();

		// Cleared each frame so no earlier settings carry over before the antialias and color
		// settings below.
		fillPaint.reset();
			
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(Color.RED);
		
		
		Renderer.drawScaled(canvas, fillPaint, GameEngine.frameBuffer, 0, 0, viewWidth,
				viewHeight);
		
		holder.unlockCanvasAndPost(canvas);	
		
    }
	
	
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Design size over view size maps touches into design coordinates; e.g. a 1600x960 view
		// gives 0.5 on both axes.
		GameEngine.getInstance().setScaleX(1.0f * GameEngine.designWidth / w);
		GameEngine.getInstance().setScaleY(1.0f * GameEngine.designHeight / h);
		viewWidth = w;
		viewHeight = h;	
	}


	@Override
	public final void surfaceCreated(SurfaceHolder holder) {	
	}


	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {		
	}

	/**
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		GameEngine.getInstance().queueTouchEvent(event);

		// Returning true keeps the later events of the gesture coming to this view.
		return true;

	}

	
	/** {@inheritDoc} */
    @Override
	public final void onWindowFocusChanged(boolean hasWindowFocus) {
		
		super.onWindowFocusChanged(hasWindowFocus);
				
		// Regaining focus restores the saved frame time and restarts the delta clock, while losing
		// focus stretches each update pass to 1/4 s.
		if (hasWindowFocus) {
			
			GameEngine.getInstance().onResume();
			
		} else {
			
			GameEngine.getInstance().onPause();
			
		}
		
	}
	   
}
