/*
 * Looping animation for one Blast, which places and draws it; update is overridden to do nothing.
 */
package com.wellafen.attack;

import com.calveRio.sprite2.AnimatedSprite;

final class BlastTimer extends AnimatedSprite {
    final Blast owner;

    public BlastTimer(Blast blast) {
        this.owner = blast;
        setAnimation(0, true);
        this.visible = true;
    }

    @Override
    public final void update() {
    }
}
