/*
 * Runs the engine's per-frame logic in a loop while running stays true. Each pass times itself
 * against the previous pass, drains the queued touch copies into the shared pointer map, and has
 * the scene handle touches, update and draw into the frame buffer. The surface view then presents
 * the frame, and the thread sleeps off whatever is left of frameTime. It works on fields of the
 * engine singleton that the UI and render threads also reach.
 */
package com.calveRio.controller;

import android.graphics.Point;
import android.view.MotionEvent;

/**
 * 事件处理线程
 * 负责处理触屏事件 更新动画等
 */
final class UpdateThread implements Runnable {
	
	final GameEngine engine;
	
	UpdateThread(final GameEngine engine){
		this.engine = engine;
	}

    
    @Override
    public final void run() {

		while (engine.running) {

			try {

				// Milliseconds; e.g. 33 ms since lastFrameTime gives a frameDelta of 0.033 s
				// below.
				long nowTime = System.currentTimeMillis();

				/**
				 * Save time delta to avoid a new lookup.
				 */
				engine.frameDelta = (nowTime - engine.lastFrameTime) * 0.001f;

				// A wall clock set backwards would give a negative delta, so it is clamped to 0.
				engine.frameDelta = Math.max(0, engine.frameDelta);

				engine.lastFrameTime = nowTime;

				if(GameEngine.instance.scene != null){
					
					while (GameEngine.instance.eventQueue.size() > 0) {
						
						MotionEvent motionEvent = GameEngine.instance.eventQueue.poll();
						
						final int pointerCount = motionEvent.getPointerCount();
						
						// Events with more than two pointers are dropped, and the copy made by
						// MotionEvent.obtain in queueTouchEvent is recycled here.
						if (pointerCount > 2) {
							motionEvent.recycle();
							continue;
						}
						
						switch (motionEvent.getAction()) {

						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_POINTER_DOWN:
						case MotionEvent.ACTION_MOVE:
						case MotionEvent.ACTION_POINTER_2_DOWN:

							for (int pointerIndex = 0; pointerIndex < pointerCount; pointerIndex++) {
								
								// A new id is stored only while the map holds fewer entries than
								// this event's pointers, and an already tracked id is always
								// updated; e.g. two pointers with one tracked adds the second id.
								final int id = motionEvent.getPointerId(pointerIndex);

								// Don't add more pointer than we can handle.
								if ((GameEngine.pointers.size() < pointerCount) || (GameEngine.pointers.get(id) != null)) {
									
									// Converts view pixels to design coordinates: on a 1600-wide
									// view scaleX is 800/1600 = 0.5, so x = 1000 becomes 500.
									final float x = GameEngine.instance.scaleX * motionEvent.getX(pointerIndex);
									final float y = GameEngine.instance.scaleY * motionEvent.getY(pointerIndex);
									GameEngine.pointers.put(id, new Point((int) x, (int) y));
								}
								
							}
							
							break;

						case MotionEvent.ACTION_POINTER_UP:

							if (pointerCount > 0) {

								// POINTER_UP drops the id at index 0, and POINTER_2_UP below drops
								// the one at index 1.
								int id = motionEvent.getPointerId(0);

								// Remove the pointer based on given ids.
								GameEngine.removePointer(id);

							}

							break;
						case MotionEvent.ACTION_POINTER_2_UP:

							if (1 < pointerCount) {

								int id = motionEvent.getPointerId(1);

								// Remove the pointer based on given ids.
								GameEngine.removePointer(id);

							}

							break;

						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:

							// Any final up, or a cancelled gesture, clears every tracked pointer.
							GameEngine.pointers.clear();
							break;

						}
						
						// After every event, ids 2 and above are removed, so only ids 0 and 1 can
						// stay tracked.
						GameEngine.instance.pruneStalePointers();
						motionEvent.recycle();
						
					}

					// Touches, update and draw run in this order each pass, and the buffer is
					// erased to 0 before the scene draws.
					GameEngine.instance.scene.handleTouches(GameEngine.pointers);
					GameEngine.instance.scene.update();//逻辑运算
					
					//更新数据到帧缓冲
					GameEngine.frameBuffer.eraseColor(0);
					GameEngine.instance.scene.draw(GameEngine.instance.canvas, GameEngine.instance.paint);
					
					GameEngine.instance.surfaceView.drawFrame();
					
				}else{
					// With no scene, queued events are discarded so they cannot pile up until a
					// scene is attached.
					GameEngine.instance.eventQueue.clear();
				}

				engine.frameCount++;
				engine.elapsedSum += engine.frameDelta;

				/**
				 * Update fps statistic every 0.1 seconds.
				 */
				if (engine.elapsedSum > 0.1) {
					// E.g. 4 passes summing 0.12 s give fps = 33.3, and then the counters restart.
					engine.fps = engine.frameCount / engine.elapsedSum;
					engine.frameCount = 0;
					engine.elapsedSum = 0;
				}
				

				if(engine.frameTime >= engine.frameDelta){
					
					// With frameTime 1/60 s and a delta of 0.005 s, frameSleep is about 0.0117 s,
					// and the cast sleeps 11 ms.
					engine.frameSleep = (engine.frameTime) - engine.frameDelta;
					
					try {
						
						/**
						 * Thread.sleep takes milliseconds; frameSleep is in seconds.
						 */
						Thread.sleep((long)(engine.frameSleep*1000));
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}else{
					
					engine.frameSleep = 0;
					
				}




			} catch (Exception e) {
				// An exception ends only this pass, and the loop carries on.
				e.printStackTrace();
			}

		}

	}

}
