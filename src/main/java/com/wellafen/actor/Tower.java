package com.wellafen.actor;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.wellafen.attack.Monster;
import com.wellafen.level.ShareController;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Area attack: when its one-shot sprite has finished, it damages every stored target still in
 * range, then finishes.
 */
public final class Tower extends Missile {

    private int range;

    private float baseRange = 105.0F;

    private Idle sprite;

    private ArrayList targets = new ArrayList();
    /**
     * addTargets() fills pendingTargets and update() moves them into targets, so the list being
     * damaged is never the one being filled.
     */
    private ArrayList pendingTargets = new ArrayList();

    // Hand-off between addTargets() and update(): 2 = ready to take targets, 4 = targets pending
    private int handoffState;

    public Tower(int kind, int posX, int posY, int speed, int hitPower, int damage, int targetType, int range, int hitKind) {
        this.kind = kind;
        this.posX = posX;
        this.posY = posY;
        this.speed = speed;
        this.hitPower = hitPower;
        this.damage = damage;
        this.targetType = targetType;
        this.range = range;
        this.hitKind = hitKind;

        this.sprite = new Idle(kind);

        // baseRange is the range at which the sprite is drawn at natural size, so kinds 21 to 23 grow
        // faster with range than the default.
        switch (kind) {
            case 21:
                this.baseRange = 90;
                break;
            case 22:
                this.baseRange = 70;
                break;
            case 23:
                this.baseRange = 80;
                break;
            default:
                this.baseRange = 105;
                break;
        }
    }

    @Override
    public void draw(Canvas c, Paint p) {
        switch (state) {
            case 0:
                update();

                // For example, range 210 with baseRange 105 draws the sprite at twice its size; range
                // 105 skips the canvas transform.
                float scale = range / baseRange;
                if (scale != 1f){
                    // save/restore only wraps the scaled draw, so the scale never leaks into later
                    // drawing on this canvas.
                    c.save();
                    c.scale(scale, scale, left, top);
                }
                sprite.left = left;
                sprite.top = top;
                sprite.draw(c, p);
                if (scale != 1f){
                    c.restore();
                }
                break;
        }
    }

    @Override
    public void update() {
        switch (handoffState) {
            case 0:
            case 4:
                // handoffState is 1 during the copy, so addTargets(), which acts only at 2, ignores
                // calls made meanwhile.
                handoffState = 1;

                // An empty pending list keeps the previous targets instead of clearing them.
                if (pendingTargets.size() != 0){
                    targets.clear();
                    targets.addAll(pendingTargets);
                    pendingTargets.clear();
                }

                handoffState = 2;
                break;
        }
        
        if (sprite.finished){
            Monster m;
            for (Iterator iter = targets.iterator(); iter.hasNext();){
                m = (Monster)iter.next();
                // Monsters that have left the range are dropped from targets rather than damaged.
                if (ShareController.instance.isInRange(posX, posY, range, m.posX, m.posY, 50)){
                    int hp = hitPower;
                    if (m.archetype == targetType){
                        hp += damage;
                    }
                    m.applyDamage(hp, hitKind);
                } else {
                    iter.remove();
                }
            }
            finish();
        }
    }

    public void addTargets(ArrayList monsters) {
        switch (handoffState) {
            case 2:
                // After one batch is accepted, further calls are ignored until update() consumes
                // it and sets handoffState back to 2.
                handoffState = 3;

                // A null list still moves handoffState to 4, which leaves the current targets in place.
                if (monsters != null){
                    Monster m;
                    for (Iterator iter = monsters.iterator(); iter.hasNext();){
                        m = (Monster)iter.next();
                        if (ShareController.instance.isInRange(posX, posY, range, m.posX, m.posY, 50)){
                            pendingTargets.add(m);
                        }
                    }
                }

                handoffState = 4;
                break;
        }
    }
}
