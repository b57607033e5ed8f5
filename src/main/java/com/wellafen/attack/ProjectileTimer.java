package com.wellafen.attack;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.sprite2.AnimatedSprite;
import com.wellafen.app.MainActivity;

/**
 * Timer for a Projectile: 80 ms frames, advanced only through draw().
 */
final class ProjectileTimer extends AnimatedSprite {
    final Projectile owner;

    public ProjectileTimer(Projectile projectile) {
        this.owner = projectile;
        this.frameDelay = 80;
        setAnimation(0, true);
        this.repeatCount = 3;
        this.visible = true;
    }

    @Override
    public final void update() {
    }

    @Override
    public final void draw(Canvas canvas, Paint paint) {
        // Read before drawing. Once finished in phase 0, it asks the scene for a shake if the owner is in
        // state 1, then switches to the non-looping animation 1.
        boolean wasFinished = this.finished;
        super.draw(canvas, paint);
        if (wasFinished) {
            switch (this.animation) {
                case 0:
                    switch (this.owner.state) {
                        case 1:
                            MainActivity.instance.battleScene.startShake(2);
                            break;
                    }
                    setAnimation(1, false);
                    return;
                default:
                    return;
            }
        }
    }
}
