package com.wellafen.hint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.calveRio.GameApp;
import com.calveRio.controller.GameEngine;
import com.calveRio.graphics.Renderer;

/**
 * Screen overlay effect. Captures the current frame buffer and runs
 * a short dim-in / dim-out sequence over it.
 */
public final class ShareHintView {

    /** Singleton instance */
    public static ShareHintView instance = new ShareHintView();

    public final String tag = "ShareCtrl";
    public static Bitmap bitmap;
    Canvas canvas;
    Paint paint;
    public boolean running = false;
    private int frameIndex = 0;
    private long lastFrameTime;
    private int frameDuration = 20;
    // Dim steps: 2 = alpha 100, 1 = alpha 200, -1 = alpha 255
    private int[] alphaSteps = new int[] { 2, 1, -1, 1, 2 };

    public ShareHintView() {
        // Each construction overwrites the static instance, so the most recently built view is the
        // one that callers reach.
        instance = this;
    }

    /**
     * Stop the animation.
     */
    public void stop() {
        running = false;
    }

    /**
     * Draw the overlay effect onto the given canvas.
     * @param canvas Target canvas
     * @param paint  Drawing paint
     */
    public void draw(Canvas canvas, Paint paint) {
        if (!running) {
            return;
        }
        // alphaSteps.length / 2 is 5 / 2 = 2, so the captured frame is drawn only for steps 0 and
        // 1. The later steps only darken whatever the canvas already holds.
        if (frameIndex < alphaSteps.length / 2) {
            Renderer.drawImage(canvas, paint, bitmap, 0, 0, 5);
        }

        int alpha = alphaSteps[frameIndex];
        switch (alpha) {
        case 1:
            drawDimmed(canvas, paint, 200);
            break;
        case 2:
            drawDimmed(canvas, paint, 100);
            break;
        case -1:
            drawDimmed(canvas, paint, 255);
            break;
        }

        // The animation advances at most one step per draw call, and only after frameDuration (20)
        // units of GameApp.now() have passed. Five steps therefore last at least about 80
        // units after the first advance.
        if ((GameApp.now() - lastFrameTime) >= frameDuration) {
            lastFrameTime = GameApp.now();
            frameIndex++;
            // After the last step, the index wraps to 0 and running is cleared, so the next draw
            // returns at once.
            if (frameIndex >= alphaSteps.length) {
                frameIndex = 0;
                running = false;
            }
        }
    }

    /**
     * Start the overlay effect. Captures the current frame buffer,
     * creating the capture bitmap on first invocation.
     */
    public void start() {
        // The 800x480 RGB_565 capture bitmap is allocated once and reused by every later start().
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.RGB_565);
            canvas = new Canvas(bitmap);
            paint = new Paint();
        }
        // The frame is captured here, so the overlay shows the frame as it was when start() ran,
        // not later frames.
        Renderer.drawImage(canvas, paint, GameEngine.frameBuffer, 0, 0, 5);
        running = true;
        // lastFrameTime is not reset, so the first step can advance on the first draw if enough
        // time has already passed.
        frameIndex = 0;
    }

    private static void drawDimmed(Canvas canvas, Paint paint, int alpha) {
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(alpha);
        Rect rect = new Rect(0, 0, 800, 480);
        canvas.drawRect(rect, paint);
        // Alpha goes back to 255 so the shared paint does not leave later draws translucent. The
        // colour and style changes are kept.
        paint.setAlpha(255);
    }
}
