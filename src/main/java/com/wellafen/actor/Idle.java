/*
 * Animated sprite set up with a 60 frame delay and one repeat. Drawing is left to AnimatedSprite
 * and update() does nothing, while Tower fires when this sprite's finished flag is set.
 */
package com.wellafen.actor;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.sprite2.AnimatedSprite;

public final class Idle extends AnimatedSprite {

    public Idle(int spriteIndex) {
        this.spriteIndex = spriteIndex;
        this.frameDelay = 60;
        this.repeatCount = 1;
        this.visible = true;
    }

    @Override
    public void draw(Canvas c, Paint p) {
        super.draw(c, p);
    }

    @Override
    public void update() {
    }

}
