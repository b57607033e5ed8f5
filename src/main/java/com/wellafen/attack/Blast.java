/*
 * Draws a blast at a fixed map point. State 0 shakes the shared ripple and image 161 every frame,
 * state 1 plays its BlastTimer, and once the timer has finished it moves to state 2, where draw
 * does nothing.
 */
package com.wellafen.attack;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.calveRio.GameApp;
import com.calveRio.texture.TextureCache;
import com.wellafen.effect.RippleEffect;
import com.wellafen.level.CurlConfig;
import com.wellafen.map.MapController;

public final class Blast extends BaseSprite {
    private int originX;
    private int originY;
    private int jitterX;
    private int jitterY;
    private BlastTimer timer = new BlastTimer(this);

    public Blast() {
        // Writes the range on the shared RippleEffect instance, which Projectile's constructor
        // also writes, with spellRadius[3].
        RippleEffect.instance.setRange(0, CurlConfig.spellRadius[0]);
    }

    @Override
    public final void setState(int state) {
        super.setState(state);
        // Rewinds the timer so that each state starts from its first frame.
        this.timer.frameIndex = 0;
    }

    @Override
    public final void draw(Canvas canvas, Paint paint, int offsetX, int offsetY) {
        switch (this.state) {
            case 0:
                this.jitterX = GameApp.random(-4, 4);
                this.jitterY = GameApp.random(-4, 4);
                int px = (this.originX - MapController.instance.getCamX()) + this.jitterX;
                int py = (this.originY - MapController.instance.getCamY()) + this.jitterY;
                RippleEffect.instance.draw(canvas, paint, px, py);
                GameApp.renderer.drawImage(canvas, paint, TextureCache.getBitmap(161), px, py, 0);
                return;
            case 1:
                this.timer.left = (this.originX - MapController.instance.getCamX()) + offsetX;
                this.timer.top = (this.originY - MapController.instance.getCamY()) + offsetY;
                // Read before drawing, so state 2 begins one draw after the timer finished and its
                // last frame still shows.
                boolean wasFinished = this.timer.finished;
                this.timer.draw(canvas, paint);
                if (wasFinished) {
                    this.state = 2;
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void setOrigin(Point point) {
        // Adding the camera turns a screen point into map coordinates, and draw subtracts the
        // camera again.
        this.originX = point.x + MapController.instance.getCamX();
        this.originY = point.y + MapController.instance.getCamY();
    }

}
