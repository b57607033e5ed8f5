/*
 * Bolt flies as two projectiles, A and B, which leave the launch point together and curve in
 * toward the target. Each one carries an angular offset that shrinks every frame until it steers
 * straight at the target, and each one deals its own hit. In state 0, draw() calls update() once
 * per frame and then draws each still-active projectile rotated to its current angle. update()
 * refreshes targetX/targetY from the monster at its end, and state becomes 2 once both projectiles
 * are spent.
 */
package com.wellafen.actor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.calveRio.GameApp;
import com.calveRio.texture.TextureCache;
import com.wellafen.attack.Monster;
import com.wellafen.map.MapController;
import com.wellafen.level.ShareController;

public final class Bolt extends Missile {

    /**
     * Last steering angle of each projectile, also used as its drawing rotation.
     */
    private int angleA;
    private int angleB;

    public int ax;
    public int ay;
    public int bx;
    public int by;

    private boolean activeA = true;
    private boolean activeB = true;

    private int curveA;
    private int curveB;

    private boolean slowedA;
    private boolean slowedB;

    private boolean firstFrame = true;

    public Bolt(int kind, int startX, int startY, Monster target, int speed, int hitPower, int damage, int targetType, int hitKind) {
        super(kind, startX, startY, target, speed, hitPower, damage, targetType, hitKind);

        // Both projectiles start at the position set by the Missile constructor.
        this.bx = this.ax = posX;
        this.by = this.ay = posY;

        // Initial side offsets. For example, heading 0 gives curveA 270 and curveB 90.
        this.curveA = Math.abs(270 - heading);
        this.curveB = Math.abs(90 - heading);
    }

    @Override
    public void draw(Canvas c, Paint p) {
        switch (state) {
            case 0:
                update();

                int screenX;
                int screenY;
                if (activeA){
                	screenX = ax - MapController.instance.getCamX();
                	screenY = ay - MapController.instance.getCamY();
                	// Draws only within 10 pixels outside the 0..800 by 0..480 screen region.
                	if (screenX >= -10 && screenX <= 810 && screenY >= -10 && screenY <= 490){
                		GameApp.renderer.drawRotated(c, p, TextureCache.getBitmap(kind), 9, 17, angleA, screenX, screenY);
                	}
                }
                if (activeB){
                	screenX = bx - MapController.instance.getCamX();
                	screenY = by - MapController.instance.getCamY();
                	if (screenX >= -10 && screenX <= 810 && screenY >= -10 && screenY <= 490){
                		GameApp.renderer.drawRotated(c, p, TextureCache.getBitmap(kind), 9, 17, angleB, screenX, screenY);
                	}
                }
                break;
        }
    }

    @Override
    public void update() {
        // Used only when there is no target, as the arrival radius around the target point.
        int stopRadius = 10;
        int actualTargetX = targetX;
        int actualTargetY = targetY;
        if (target != null){
        	// Hits are tested against a point raised by hitRadius above targetY, while steering
        	// keeps aiming at targetX/targetY.
        	actualTargetY = targetY - target.hitRadius;
        }

        if (activeA){
            int prevAngle;
            if (firstFrame){
                // The first frame steers from the launch heading. Later frames steer
                // from the current angle to the target.
                prevAngle = heading;
            } else {
                prevAngle = ShareController.instance.angleBetween(new Point(ax, ay), new Point(targetX, targetY)); 
            }
            // The side offset shrinks each frame until the bolt heads straight at the target
            if (!slowedA){
                // The offset drops by a third each frame, but by at least 2 so that it reaches 0.
                // For example, 270 becomes 180, 120, 80, 54 and so on, ending with steps of 2.
                int norm = curveA / 3;
                if (norm < 2){
                    norm = 2;
                }
                curveA -= norm;
                if (curveA <= 0){
                    curveA = 0;
                    slowedA = true;
                }
                prevAngle += curveA;
            }
            // A single wrap back into 0..359 is enough when the angle is already in 0..359 and the
            // offset is below 360.
            if (prevAngle < 0){
                prevAngle += 360;
            } else if (prevAngle > 359){
                prevAngle -= 360;
            }
            angleA = prevAngle;

            // The Point that polarOffset returns for this angle and speed is added to the position
            // each frame.
            Point p = GameApp.collision.polarOffset(prevAngle, this.speed); 

            ax += p.x;
            ay += p.y;
            if (target != null){
                if (ShareController.instance.isInRange(ax, ay, 20, actualTargetX, actualTargetY, target.hitRadius)){
                    // Deactivating on the hit means each projectile damages the target at most
                    // once.
                    activeA = false;

                    int hp = hitPower;
                    
                    // Bonus damage applies when the monster's archetype matches targetType.
                    if (target.archetype == targetType){
                        hp += damage;
                    }
                    
                    target.applyDamage(hp, hitKind);
                }
            } else {
                // Without a target, the projectile simply stops once it reaches the target point.
                if (ShareController.instance.isInRange(ax, ay, 5, targetX, targetY, stopRadius)){
                    activeA = false;
                }
            }
        }

        // B repeats A's steps with its own fields, and its offset starts from |90 - heading|.
        if (activeB){
            int prevAngle;
            if (firstFrame){
                prevAngle = heading;
            } else {
                prevAngle = ShareController.instance.angleBetween(new Point(bx, by), new Point(targetX, targetY));
            }
            if (!slowedB){
                int norm = curveB / 3;
                if (norm < 2){
                    norm = 2;
                }
                curveB -= norm;
                if (curveB <= 0){
                    curveB = 0;
                    slowedB = true;
                }
                prevAngle += curveB;
            }
            if (prevAngle < 0){
                prevAngle += 360;
            } else if (prevAngle > 359){
                prevAngle -= 360;
            }
            angleB = prevAngle;
            Point p = GameApp.collision.polarOffset(prevAngle, this.speed);

            bx += p.x;
            by += p.y;
            if (target != null){
                if (ShareController.instance.isInRange(bx, by, 20, actualTargetX, actualTargetY, target.hitRadius)){
                    activeB = false;

                    int hp = hitPower;
                    
                    if (target.archetype == targetType){
                        hp += damage;
                    }
                    
                    target.applyDamage(hp, hitKind);
                }
            } else {
                if (ShareController.instance.isInRange(bx, by, 5, targetX, targetY, stopRadius)){
                    activeB = false;
                }
            }
        }

        if (firstFrame){
            // Cleared only after both projectiles have steered from heading on the first frame.
            firstFrame = false;
        }

        if (!activeA && !activeB){
            // draw() handles only state 0, so state 2 stops both updating and drawing.
            state = 2;
        }
        
        if (target != null) {
            // This is taken after movement, so this frame's hit test used the earlier position and
            // the next frame steers toward the new one.
            targetX = target.posX;
            targetY = target.posY;
        }
    }

}
