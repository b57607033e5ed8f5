package com.wellafen.attack;

import com.calveRio.sprite.TimedSprite;

/**
 * Animation played by a Blast. It advances only through draw().
 */
final class BlastTimer extends TimedSprite {
    final Blast owner;

    public BlastTimer(Blast blast) {
        this.owner = blast;
        setAnimation(0, true);
        this.active = true;
    }

    @Override
    public final void update() {
    }
}
