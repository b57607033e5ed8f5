package com.calveRio.controller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.view.MotionEvent;

import com.calveRio.controller.opengl.GameSurfaceView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 游戏主引擎，包括了渲染、刷新、触控事件处理等模块。
 * 包含了更新线程updateThread与渲染线程renderThread
 */
final public class GameEngine {

	/**
	 * Indicate if engine is currently running.
	 */
	public volatile boolean running;
	
	private boolean paused;
	
	public boolean acceptingInput;

	static GameEngine instance;
	
	/**
	 * The scene the update and render threads run.
	 */
	volatile Scene scene;
	
	/**
	 * Game surface view.
	 */
	GameSurfaceView surfaceView;

	
	/**
	 * The canvas object to paint.
	 */
	Canvas canvas;
	
	/**
	 * Share paint object to reduce GC
	 */
	Paint paint;

	
	private Thread updateThread;
	private Thread renderThread;


	/**
	 * Target frames per second.
	 */
	final public int targetFps = 30;

	private double savedStep;

	/**
	 * Sleep time of the last update-loop pass, in seconds.
	 */
	double frameSleep = 0;
	/**
	 * Target length of one update-loop pass: 1/60 s, about 16.7 ms. The loop sleeps to approach
	 * it.
	 */
	double frameTime = 1.0 / 60;

	public static int designWidth = 800;
	public static int designHeight = 480;
	public static Bitmap frameBuffer;

	/**
	 * All active touch pointers.
	 */
	public static TreeMap<Integer, Point> pointers = new TreeMap<Integer, Point>();

	private ArrayList<Integer> removedIds = new ArrayList<Integer>();

	/**
	 * Game time of last completed frame.
	 */
	long lastFrameTime;

	/**
	 * Time for current frame under construction.
	 */
	float frameDelta;

	/**
	 * Copies of touch events waiting for the update thread.
	 */
	final ConcurrentLinkedQueue<MotionEvent> eventQueue = new ConcurrentLinkedQueue<MotionEvent>();

	public int headerSize = 0;
	public float zoom = 1;
	public int textSize = 20;

	/**
	 * Statistics variables for develop.
	 */
	int frameCount;
	float elapsedSum;
	float fps;
	
	/**
	 * Multipliers from view pixels to design coordinates, set from the surface size; e.g. an 800
	 * design width on a 1600-pixel view gives 0.5.
	 */
	public float scaleX=1;
	public float scaleY=1;
	
	/**
	 * Create a game engine and allocate the frame buffer.
	 */
	private GameEngine() {
		// The buffer always has the design size, 800x480 by default. Changing designWidth or
		// designHeight after the first getInstance() does not resize it.
		frameBuffer = Bitmap.createBitmap(designWidth, designHeight, Bitmap.Config.RGB_565);
	}
	
	/**
	 * Get engine instance.
	 */
	public static GameEngine getInstance() {
		// Created lazily on the first call, which also allocates frameBuffer.
		if (instance == null) {
		
			instance = new GameEngine();
		}
		return instance;
	}
	

	/**
	 * Only pointer ids 0 and 1 survive. This matches the two-pointer limit in UpdateThread and
	 * runs after every processed event.
	 */
	final void pruneStalePointers() {
		removedIds.clear();

		for (Map.Entry<Integer, Point> item : pointers.entrySet()) {
			if (item.getKey() >= 2) {
				removedIds.add(item.getKey());
			}
		}

		// Ids are collected first and removed afterwards, so the map is not changed while its
		// entry set is being iterated.
		for (Integer pointerId : removedIds) {
			removePointer(pointerId);
		}
	}

	/**
	 * {@code public} so {@code GameSurfaceView} can call on pause/resume.
	 */
	public final void onPause() {
		
		
		// The guard stops a second pause from overwriting savedStep with the slowed 0.25 s step.
		if(!paused){
			
			savedStep = frameTime;

			// Pause does not stop the update loop; it slows it to about 4 passes per second.
			frameTime = 1.0 / 4;
			
			paused = true;
			
		}

	}

	public final void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}
		
	/**
	 * Called by the surface view; queues a copy of the event
	 * for the update thread.
	 */
	public final void queueTouchEvent(MotionEvent e) {
		// Events are dropped entirely unless acceptingInput is set.
		if (acceptingInput) {
			// A copy is queued because the framework may recycle the original after dispatch.
			// UpdateThread recycles the copy.
			eventQueue.add(MotionEvent.obtain(e));
		}		
	}

	/**
	 * Set or change the current scene.
	 * 
	 * @param scene A instance of {@link Scene}
	 */
	public final void setScene(Scene scene) {
		this.scene = scene;
	}

	public final void setScaleY(float scaleY) {
		this.scaleY=scaleY;
	}

	/**
	 * Keeps the view; makes the frame buffer's canvas and the shared paint once, then starts the
	 * update and render threads.
	 */
	public final void attachSurface(GameSurfaceView surfaceView) {

		this.surfaceView = surfaceView;
		
		// The canvas and paint are created once and reused if a surface is attached again.
		if (canvas == null) {
			canvas = new Canvas(frameBuffer);
			// The draw filter forces anti-aliasing and bitmap filtering on every draw into the
			// buffer, whatever the Paint flags say.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		}
		
		if (paint == null) {
			paint = new Paint();
		}

		canvas.save();

		paint.setStyle(Paint.Style.STROKE);
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);

		canvas.restore();
		
		// Each thread is started at most once per engine. Both loops check running first, so it
		// must be true before this call or the threads end at once.
		if(instance.updateThread == null){
			
			Runnable updateTask = new UpdateThread(this);
			instance.updateThread = new Thread(updateTask);
			instance.updateThread.setPriority(Thread.MAX_PRIORITY);
			instance.updateThread.start();

		}
		
		if(instance.renderThread == null){
			
			Runnable renderTask = new RenderThread(this);
			instance.renderThread = new Thread(renderTask);
			instance.renderThread.setPriority(Thread.NORM_PRIORITY);
			instance.renderThread.start();

		}

	}

	/**
	 * Calculate resume vars.
	 * 
	 * @see android.view.View#onWindowFocusChanged(boolean)
	 */
	public final void onResume() {

		if (paused) {

			frameTime = savedStep;
			
			// Restarting the clock and zeroing frameDelta keeps the first pass after resume from
			// carrying time over from the pause.
			lastFrameTime = System.currentTimeMillis();
			paused = false;
			frameDelta = 0;
		}
		
	}

	/**
	 * Remove the pointer with the given id.
	 */
	static void removePointer(Integer id) {

		// The id is compared with equals(), so an id that is not present leaves the map unchanged.
		for (Iterator<Integer> i = pointers.keySet().iterator(); i.hasNext();) {
			if (i.next().equals(id))
				i.remove();
		}

	}

}
