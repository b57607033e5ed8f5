/*
 * Draws a spell effect at a fixed map point in stages. State 0 shakes the shared ripple and image
 * 164 by up to 4 pixels each frame. In state 1, a cell of image 99 is drawn under the
 * ProjectileTimer, whose own draw switches from looping animation 0 to one-shot animation 1 and
 * may ask the battle scene to shake. After that it fades out and reaches state 2, where draw does
 * nothing.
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

public final class Projectile extends BaseSprite {
    private int originX;
    private int originY;
    /**
     * Opacity for the fade; setState resets it to 255, and so does setOrigin in state 1.
     */
    private int alpha;
    /**
     * Time of the last fade step; because it starts at 0, the first fade call steps at once.
     */
    private long lastFadeTime;
    /**
     * 0 while the timer plays and 1 while fading.
     */
    private int subState;
    private int jitterX;
    private int jitterY;
    private ProjectileTimer timer = new ProjectileTimer(this);

    public Projectile() {
        // Writes the range on the shared RippleEffect instance, which Blast's constructor writes
        // with spellRadius[0].
        RippleEffect.instance.setRange(0, CurlConfig.spellRadius[3]);
    }

    @Override
    public final void setState(int state) {
        // Rewinds the timer to its looping animation 0 and restores full opacity for the new
        // state.
        super.setState(state);
        this.timer.frameIndex = 0;
        this.timer.setAnimation(0, true);
        this.alpha = 255;
    }

    @Override
    public final void draw(Canvas canvas, Paint paint, int offsetX, int offsetY) {
        switch (this.state) {
            case 0:
                // A fresh jitter each frame makes the mark shake; origin X 500, camera X 300 and
                // jitter 2 give screen X 202. The caller's offset is not used here.
                this.jitterX = GameApp.random(-4, 4);
                this.jitterY = GameApp.random(-4, 4);
                int px = (this.originX - MapController.instance.getCamX()) + this.jitterX;
                int py = (this.originY - MapController.instance.getCamY()) + this.jitterY;
                RippleEffect.instance.draw(canvas, paint, px, py);
                GameApp.renderer.drawImage(canvas, paint, TextureCache.getBitmap(164), px, py, 0);
                return;
            case 1:
                switch (this.subState) {
                    case 0:
                        // The timer is placed without the caller's offset, while the image 99 cell
                        // adds it.
                        this.timer.left = this.originX - MapController.instance.getCamX();
                        this.timer.top = this.originY - MapController.instance.getCamY();
                        // Timer animation 0 draws only the timer. Animation 1 also draws cell 0 or
                        // 1 of image 99, chosen by flip.
                        switch (this.timer.animation) {
                            case 0:
                                this.timer.draw(canvas, paint);
                                return;
                            case 1:
                                switch (this.timer.flip) {
                                    case 0:
                                        GameApp.renderer.drawFrame(canvas, paint,
                                                TextureCache.getBitmap(99), this.timer.left + offsetX,
                                                this.timer.top + offsetY, 0, 2, 0);
                                        break;
                                    default:
                                        GameApp.renderer.drawFrame(canvas, paint,
                                                TextureCache.getBitmap(99), this.timer.left + offsetX,
                                                this.timer.top + offsetY, 1, 2, 0);
                                        break;
                                }
                                // Read before drawing, so fading starts on the draw after
                                // animation 1 has finished.
                                boolean wasFinished = this.timer.finished;
                                this.timer.draw(canvas, paint);
                                if (!wasFinished) {
                                    return;
                                }
                                this.subState = 1;
                                return;
                            default:
                                return;
                        }
                    case 1:
                        // fade out, then finish
                        if (GameApp.now() - this.lastFadeTime <= 50) {
                            this.timer.left = this.originX - MapController.instance.getCamX();
                            this.timer.top = this.originY - MapController.instance.getCamY();
                            paint.setAlpha(this.alpha);
                            GameApp.renderer.drawFrame(canvas, paint,
                                    TextureCache.getBitmap(99), this.timer.left + offsetX,
                                    this.timer.top + offsetY, 1, 2, 0);
                            this.timer.draw(canvas, paint);
                            // Restores full opacity because the caller passes in the Paint and
                            // uses it for later draws.
                            paint.setAlpha(255);
                            return;
                        }
                        this.lastFadeTime = GameApp.now();
                        this.alpha -= 30;
                        if (this.alpha <= 50) {
                            this.alpha = 20;
                            this.state = 2;
                            return;
                        }
                        this.timer.left = this.originX - MapController.instance.getCamX();
                        this.timer.top = this.originY - MapController.instance.getCamY();
                        paint.setAlpha(this.alpha);
                        GameApp.renderer.drawFrame(canvas, paint,
                                TextureCache.getBitmap(99), this.timer.left + offsetX,
                                this.timer.top + offsetY, 1, 2, 0);
                        this.timer.draw(canvas, paint);
                        paint.setAlpha(255);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Stores the screen point as map coordinates by adding the camera, so the subtraction in draw
     * keeps the effect fixed while the camera scrolls; in state 2 the call is ignored.
     */
    @Override
    public final void setOrigin(Point point) {
        switch (this.state) {
            case 0:
                this.originX = point.x + MapController.instance.getCamX();
                this.originY = point.y + MapController.instance.getCamY();
                return;
            case 1:
                this.originX = point.x + MapController.instance.getCamX();
                this.originY = point.y + MapController.instance.getCamY();
                // A new origin during state 1 also brings the fade back to full opacity.
                this.alpha = 255;
                return;
            default:
                return;
        }
    }

}
