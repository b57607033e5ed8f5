/*
 * Missile drawn as one sprite: in state 0, draw() runs update() and then draws the bitmap at
 * left/top rotated by heading.
 */
package com.wellafen.actor;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.GameApp;
import com.calveRio.texture.TextureCache;
import com.wellafen.attack.Monster;

/**
 * Missile drawn as one rotated bitmap, using heading as the rotation angle.
 */
public final class Effect extends Missile{
    public Effect(int kind, int startX, int startY, Monster target, int speed, int hitPower, int damage, int targetType, int hitKind) {
        super(kind, startX, startY, target, speed, hitPower, damage, targetType, hitKind);
    }

    @Override
    public void draw(Canvas c, Paint p) {
        switch (state) {
            case 0:
                update();
                
                // left/top are drawn as given, with no camera offset, and positions more than 10
                // pixels outside 0..800 by 0..480 are skipped.
                if (left >= -10 && left <= 810 && top >= -10 && top <= 490){
                    GameApp.renderer.drawRotated(c, p, TextureCache.getBitmap(kind), 9, 17, heading, left, top);
                }
                break;
        }
    }
}
