/*
 * Marker shows where a unit will be placed and then fades out. In state 0 it pulses a bitmap at
 * the screen position left/top, which the caller sets. setState(1) fixes that spot as a world
 * anchor so it scrolls with the camera, and update() then counts it down. setState(2) fades it out
 * to state 8, where nothing is drawn. The three-frame animation advances in draw() in every state.
 */
package com.wellafen.actor;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.GameApp;
import com.calveRio.sprite.Sprite;
import com.calveRio.texture.TextureCache;
import com.wellafen.map.MapController;

public final class Marker extends Sprite {
    public int anchorX;
    public int anchorY;

    /**
     * 0 is placing, 1 anchored, 2 fading and 8 done; draw() has no case for 8.
     */
    public int state;

    private int alphaStep = 20;
    private int alpha = 200;

    private int frame;

    private int ticks;

    private long stateTime;
    private long lastFrameTime;

    public Marker() {
    }

    @Override
    public void draw(Canvas c, Paint p) {
        switch (state) {
            case 0:
                // Pulse the alpha while being placed
                alpha += alphaStep;
                // Alpha swings between 140 and 220. From 200 it rises to 220 and flips, then falls
                // through 200, 180 and 160 to 140 and flips back.
                if (alpha > 200){
                    alphaStep = -20;
                } else if (alpha < 150){
                    alphaStep = 20;
                }
                p.setAlpha(alpha);
                GameApp.renderer.drawFrame(c, p, TextureCache.getBitmap(136), left, top, frame, 3, 2);
                // Alpha is reset to opaque so later draws with the same Paint are not faded.
                p.setAlpha(255);
                break;
            case 1:
                left = anchorX - MapController.instance.getCamX();
                top = anchorY - MapController.instance.getCamY();
                GameApp.renderer.drawFrame(c, p, TextureCache.getBitmap(139), left, top, frame, 3, 2);
                break;
            case 2:
                left = anchorX - MapController.instance.getCamX();
                top = anchorY - MapController.instance.getCamY();
                alpha -= 20;
                // Starting from 255, ten more frames are drawn (235 down to 55) before 35 ends the
                // fade.
                if (alpha <= 50){
                    state = 8;
                } else {
                    p.setAlpha(alpha);
                    GameApp.renderer.drawFrame(c, p, TextureCache.getBitmap(139), left, top, frame, 3, 2);
                    p.setAlpha(255);
                }
                break;
        }

        // Frame cycles through 0, 1 and 2 on ticks more than 50 ms apart, in every state.
        if (GameApp.now() - lastFrameTime > 50){
            lastFrameTime = GameApp.now();

            frame++;
            if (frame > 2){
                frame = 0;
            }
        }
    }

    @Override
    public void update() {
        switch (state){
            case 1:
                if (GameApp.now() - stateTime > 50){
                    stateTime = GameApp.now();
                    ticks++;
                    // The anchored marker stays for 31 ticks of more than 50 ms each, so over 1.5
                    // s, and then fades.
                    if (ticks > 30){
                        setState(2);
                    }
                }
                break;
        }
    }
    
    public void setState(int state) {
        this.state = state;
        
        switch (state){
            case 1:
                // Screen position plus camera gives the world anchor, which draw() converts back
                // to the screen each frame.
                anchorX = left + MapController.instance.getCamX();
                anchorY = top + MapController.instance.getCamY();
                stateTime = GameApp.now();
                ticks = 0;
                break;
            case 2:
                // The fade starts fully opaque, whatever the pulse alpha was.
                alpha = 255;
                break;
        }
    }

}
