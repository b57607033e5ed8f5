/*
 * Models one walking enemy. Its stats row and the level set its health, speed, reward and hit
 * size, and it follows a route of waypoints from LevelData. Each update first handles the current
 * mode, which may slow it, count seconds, drain health or halt it. Modes that break out then step
 * it toward the next waypoint and call advanceWaypoint on arrival. attachTarget starts a fight in
 * mode 10, which hops through LevelData.hopSteps while attached hunters deal damage; mode 11 walks
 * back to where the fight began, and mode 12 resumes walking once no hunter is left. At zero
 * health it enters mode 6, and draw later moves it to mode 8, where it is neither drawn nor moved.
 */
package com.wellafen.attack;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.calveRio.GameApp;
import com.calveRio.sprite2.AnimatedSprite;
import com.calveRio.sprite2.SpriteSheet;
import com.calveRio.texture.TextureCache;
import com.wellafen.actor.Hunter;
import com.wellafen.level.CurlConfig;
import com.wellafen.level.GameData;
import com.wellafen.level.LevelData;
import com.wellafen.level.ShareController;
import com.wellafen.map.MapController;

import java.util.ArrayList;
import java.util.Iterator;

public final class Monster extends AnimatedSprite {
    /**
     * Step size per update in map units before the level bonus; update copies it into currentSpeed
     * on each call, and modes 1 and 7 reduce only that copy.
     */
    private int baseSpeed = 2;
    /**
     * Replaced in the constructor by stat column 6 times the scale step; the hop overlap test uses
     * it as the monster's box width.
     */
    public int hitRadius = 40;
    private int currentSpeed;
    /**
     * Index into CurlConfig.scaleSteps; draw scales classes 0 and 1 and draws any other class at
     * size 1.
     */
    private int scaleClass = 0;
    /**
     * Index of the route point being walked to; it is 0 until the first advanceWaypoint call,
     * which places the monster on point 0 and aims it at point 1.
     */
    public int phase;
    public int posX;
    public int posY;
    /**
     * State read by update, draw and applyDamage; modes 6, 8 and 9 stop movement, and modes 10 to
     * 12 form the fight cycle.
     */
    public int mode;
    public int archetype;
    public int cooldown;
    /**
     * 0 skips the walk step in update; update handles 1 and 2 the same way.
     */
    private int moveKind;
    /**
     * Random shift from -20 to 20, added to both coordinates of every waypoint and chosen once at
     * spawn, so monsters on one route spread apart.
     */
    private int wanderOffset;
    private int waypointX;
    private int waypointY;
    private int pathIndex;
    private int health = 100;
    private int maxHealth = 100;
    /**
     * Seconds counted by update in the current mode; setMode resets it, and draw compares it with
     * stepCounts to end timed modes.
     */
    private int tickCount;
    private long lastTickTime;
    /**
     * Hunters attached through attachTarget; the fight modes prune entries whose state is 6, 8 or
     * 9.
     */
    private ArrayList targets = new ArrayList();
    /**
     * The hunter used for facing and for attackPower; pruning clears it, and the next live hunter
     * in targets takes its place.
     */
    private Hunter target;
    private long lastStepTime;
    /**
     * Row of hopSteps for the current hop; 0 means no hop is under way.
     */
    private int patrolStep;
    /**
     * Position recorded on the first attach of a fight; mode 11 walks back to it.
     */
    private int homeX;
    private int homeY;
    /**
     * Keeps the home point fixed across later attaches until mode 11 reaches it.
     */
    private boolean hasHomePoint;
    public int attackKind;
    public int killReward;
    /**
     * Mirrors the sprite in draw and sets the sign of the horizontal hop.
     */
    private boolean facingLeft;

    /**
     * Reads row monsterType of GameData.monsterStats: column 0 is the sprite index, 1 the scale
     * class, 2 the base health, 3 the cooldown, 4 the archetype, 5 the reward source and 6 the
     * base hit radius.
     */
    public Monster(int monsterType) {
        this.frameDelay = 30;
        this.spriteIndex = GameData.monsterStats[monsterType][0];
        this.scaleClass = GameData.monsterStats[monsterType][1];
        this.health = GameData.monsterStats[monsterType][2];
        // Early levels divide health and later levels add to it; a base of 120 becomes 30 at level
        // 0, 60 at level 2, 120 at level 3 and 170 at level 7 and beyond.
        switch (MapController.instance.level) {
            case 0:
                this.health /= 4;
                break;
            case 1:
                this.health /= 3;
                break;
            case 2:
                this.health /= 2;
                break;
            case 3:
                break;
            case 4:
                this.health += 10;
                break;
            case 5:
                this.health += 20;
                break;
            case 6:
                this.health += 40;
                break;
            default:
                this.health += 50;
                break;
        }
        // Taken after the level change so the bar starts full; draw divides by it, so the scaled
        // health must stay above zero.
        this.maxHealth = this.health;
        this.cooldown = GameData.monsterStats[monsterType][3];
        this.archetype = GameData.monsterStats[monsterType][4];
        // Column 5 divided by 3 and floored at 1, so 2 gives 0 and is raised to 1. MapController
        // pays killReward as the kill gold.
        this.killReward =
                GameData.monsterStats[monsterType][5] / 3;
        if (this.killReward <= 0) {
            this.killReward = 1;
        }
        // Levels past the end of the levelSpeedBonus table get a fixed bonus of 8.
        if (MapController.instance.level < CurlConfig.levelSpeedBonus.length) {
            this.baseSpeed +=
                    CurlConfig.levelSpeedBonus[MapController.instance.level];
        } else {
            this.baseSpeed += 8;
        }
        // The cast truncates; a column value of 50 with a scale step of 0.75 gives 37.
        this.hitRadius = (int) (GameData.monsterStats[monsterType][6]
                * CurlConfig.scaleSteps[this.scaleClass]);
        // Runs after archetype is set, since initPath picks the route by archetype and then places
        // the monster on the route's first point.
        initPath();
    }

    /**
     * Picks the first route whose routeArchetypes row for this level starts with this archetype. If
     * none matches, pathIndex stays 0. routeArchetypes must have at least as many rows as routes for
     * the level.
     */
    private void initPath() {
        for (int i = 0; i < LevelData.routes[MapController.instance.level].length;
             i++) {
            if (this.archetype == LevelData.routeArchetypes[MapController.instance.level][i][0]) {
                this.pathIndex = i;
                break;
            }
        }
        advanceWaypoint();
        setAnimation(0, true);
        this.visible = true;
    }

    /**
     * Aims the monster at the next route point and picks moveKind. At phase 0 it puts the monster
     * on point 0 and rolls wanderOffset; at a later phase k it reads point k-1 as the reference.
     * While a later point exists, it increments phase and copies that point into waypointX/Y. For
     * a 4-point route, calls at phases 0, 1 and 2 aim at points 1, 2 and 3; the call at phase 3
     * sets mode 9 directly, without setMode, and leaves the waypoint unchanged.
     */
    private void advanceWaypoint() {
        int x = 0;
        int y = 0;
        switch (this.phase) {
            case 0:
                this.posX = LevelData.routes[MapController.instance.level][this.pathIndex][0][0];
                this.posY = LevelData.routes[MapController.instance.level][this.pathIndex][0][1];
                x = this.posX;
                y = this.posY;
                this.wanderOffset = GameApp.random(-20, 20);
                this.facingLeft = false;
                break;
            default:
                x =
                        LevelData.routes[MapController.instance.level][this.pathIndex][this.phase - 1][0];
                y =
                        LevelData.routes[MapController.instance.level][this.pathIndex][this.phase - 1][1];
                break;
        }
        if (this.phase < LevelData.routes[MapController.instance.level][this.pathIndex].length - 1) {
            int fromX = LevelData.routes[MapController.instance.level][this.pathIndex][this.phase][0];
            this.phase++;
            int toX = LevelData.routes[MapController.instance.level][this.pathIndex][this.phase][0];
            // Facing changes only when X changes, so a purely vertical leg keeps the previous
            // facing.
            if (toX > fromX) {
                this.facingLeft = false;
            } else if (toX < fromX) {
                this.facingLeft = true;
            }
            this.waypointX = toX;
            this.waypointY =
                    LevelData.routes[MapController.instance.level][this.pathIndex][this.phase][1];
        } else {
            // end of the route reached
            this.mode = 9;
        }
        // x and y serve only this choice; when both match the new waypoint, moveKind 0 leaves the
        // monster standing.
        if (x != this.waypointX) {
            this.moveKind = 1;
        } else if (y != this.waypointY) {
            this.moveKind = 2;
        } else {
            this.moveKind = 0;
        }
    }

    /**
     * Runs one frame. The mode switch either returns, leaving the position unchanged, or breaks to
     * the walk step at the end.
     */
    @Override
    public final void update() {
        // Reset on every call so that a reduced speed from an earlier mode does not carry over.
        this.currentSpeed = this.baseSpeed;
        switch (this.mode) {
            case 0:
                break;
            case 1:
                // Mode 1 walks at half speed, but never below 1, and only while tickCount is 2 or
                // at least 4; baseSpeed 5 gives 2, and baseSpeed 1 gives 0, which is raised to 1.
                if (GameApp.now() - this.lastTickTime > 1000) {
                    this.lastTickTime = GameApp.now();
                    this.tickCount++;
                }
                this.currentSpeed = this.baseSpeed / 2;
                if (this.currentSpeed <= 0) {
                    this.currentSpeed = 1;
                }
                switch (this.tickCount) {
                    case 0:
                    case 1:
                    case 3:
                        return;
                    case 2:
                    default:
                        break;
                }
                break;
            case 2:
                // Mode 2 keeps walking at full speed and loses 5 health each second; 12 health
                // goes to 7, then 2, then 0, which enters mode 6.
                if (GameApp.now() - this.lastTickTime > 1000) {
                    this.lastTickTime = GameApp.now();
                    this.tickCount++;
                    this.health -= 5;
                    if (this.health <= 0) {
                        this.health = 0;
                        setMode(6);
                    }
                }
                break;
            case 3:
                // Mode 3 only counts seconds and never walks; draw ends it once the animation ends
                // and enough ticks have passed.
                if (GameApp.now() - this.lastTickTime > 1000) {
                    this.lastTickTime = GameApp.now();
                    this.tickCount++;
                    return;
                }
                return;
            case 4:
            default:
                break;
            case 5:
                // Same tick gating as mode 1, but at full speed.
                if (GameApp.now() - this.lastTickTime > 1000) {
                    this.lastTickTime = GameApp.now();
                    this.tickCount++;
                }
                switch (this.tickCount) {
                    case 0:
                    case 1:
                    case 3:
                        return;
                    case 2:
                    default:
                        break;
                }
                break;
            // Modes 6, 8 and 9 neither move nor count ticks.
            case 6:
            case 8:
            case 9:
                return;
            case 7:
                if (GameApp.now() - this.lastTickTime > 1000) {
                    this.lastTickTime = GameApp.now();
                    this.tickCount++;
                }
                // The slowdown eases as levels rise: with baseSpeed 7, levels 0 to 2 walk at 3,
                // levels 3 to 5 at 4, and level 6 onward at 5.
                if (MapController.instance.level < 3) {
                    this.currentSpeed = this.baseSpeed / 2;
                } else if (MapController.instance.level < 6) {
                    this.currentSpeed = (this.baseSpeed * 2) / 3;
                } else {
                    this.currentSpeed = (this.baseSpeed * 3) / 4;
                }
                if (this.currentSpeed <= 0) {
                    this.currentSpeed = 1;
                }
                break;
            case 10:
                // hop along the jump table while fighting the attached hunters
                switch (this.targets.size()) {
                    // With no hunters left, any hop in progress is finished first, and then the
                    // monster faces home and returns in mode 11.
                    case 0:
                        switch (this.patrolStep) {
                            // At step 0 no hop is under way, so it turns toward home and switches
                            // at once.
                            case 0:
                                if (this.posX > this.homeX) {
                                    this.facingLeft = true;
                                } else if (this.posX < this.homeX) {
                                    this.facingLeft = false;
                                }
                                setMode(11);
                                return;
                            default:
                                // One hop step every 50 ms or more. Facing left adds column 0 of
                                // hopSteps to X, otherwise subtracts it. Column 1 is always
                                // subtracted from Y.
                                if (GameApp.now() - this.lastStepTime > 50) {
                                    this.lastStepTime = GameApp.now();
                                    this.patrolStep++;
                                    if (this.patrolStep < LevelData.hopSteps.length) {
                                        if (this.facingLeft) {
                                            this.posX += LevelData.hopSteps[this.patrolStep][0];
                                        } else {
                                            this.posX -= LevelData.hopSteps[this.patrolStep][0];
                                        }
                                        this.posY -= LevelData.hopSteps[this.patrolStep][1];
                                        return;
                                    }
                                    this.patrolStep = 0;
                                    if (this.posX > this.homeX) {
                                        this.facingLeft = true;
                                    } else if (this.posX < this.homeX) {
                                        this.facingLeft = false;
                                    }
                                    setMode(11);
                                    return;
                                }
                                return;
                        }
                    default:
                        // With hunters attached, every 50 ms or more it takes the next hopSteps
                        // row, computes the landing point once and then visits each hunter.
                        if (GameApp.now() - this.lastStepTime > 50) {
                            this.lastStepTime = GameApp.now();
                            this.patrolStep++;
                            if (this.patrolStep < LevelData.hopSteps.length) {
                                int nextX = this.posX;
                                if (this.facingLeft) {
                                    nextX += LevelData.hopSteps[this.patrolStep][0];
                                } else {
                                    nextX -= LevelData.hopSteps[this.patrolStep][0];
                                }
                                int nextY = this.posY - LevelData.hopSteps[this.patrolStep][1];
                                Iterator it = this.targets.iterator();
                                while (it.hasNext()) {
                                    Hunter occupant = (Hunter) it.next();
                                    // Hunters in state 6, 8 or 9 are dropped through the iterator
                                    // so the loop can go on; if the dropped hunter was the target,
                                    // a later live hunter becomes the target.
                                    switch (occupant.state) {
                                        case 6:
                                        case 8:
                                        case 9:
                                            if (this.target == occupant) {
                                                this.target = null;
                                            }
                                            it.remove();
                                            break;
                                        default:
                                            // On a coin flip at hop step 2, the monster takes
                                            // damage. The amount is the target's attackPower, or 5 with
                                            // no target, plus 10 for archetype 3. This runs once
                                            // per hunter, so several hunters can hit during the
                                            // same step, and the loop continues even if the damage
                                            // kills.
                                            switch (GameApp.random(2)) {
                                                case 0:
                                                    switch (this.patrolStep) {
                                                        case 2:
                                                            int power = 5;
                                                            if (this.target != null) {
                                                                power = this.target.attackPower;
                                                            }
                                                            switch (this.archetype) {
                                                                case 3:
                                                                    power += 10;
                                                                    break;
                                                            }
                                                            applyDamage(power, 0);
                                                            break;
                                                    }
                                                    break;
                                            }
                                            if (this.target == null) {
                                                this.target = occupant;
                                            }
                                            // The step is taken if the monster's box at the
                                            // landing point, hitRadius by 20, misses this hunter's
                                            // 10 by 10 box. Since nextX and nextY are the same for
                                            // every hunter, one clear hunter is enough. The result
                                            // is clamped to 120..1130 in X and 120..850 in Y, so a
                                            // landing at X 1140 stops at 1130.
                                            if (!GameApp.collision.overlaps(nextX, nextY, this.hitRadius,
                                                    20, occupant.posX, occupant.posY, 10, 10)) {
                                                this.posX = nextX;
                                                if (this.posX < 120) {
                                                    this.posX = 120;
                                                } else if (this.posX > 1130) {
                                                    this.posX = 1130;
                                                }
                                                this.posY = nextY;
                                                if (this.posY < 120) {
                                                    this.posY = 120;
                                                    break;
                                                } else if (this.posY > 850) {
                                                    this.posY = 850;
                                                    break;
                                                } else {
                                                    break;
                                                }
                                            } else {
                                                break;
                                            }
                                    }
                                }
                            } else {
                                // Past the last row, it faces the target, prunes once more and
                                // rolls the fixed damage, then goes to mode 11, which also clears
                                // patrolStep.
                                if (this.target != null) {
                                    if (this.target.posX < this.posX) {
                                        this.facingLeft = true;
                                    } else if (this.target.posX > this.posX) {
                                        this.facingLeft = false;
                                    }
                                }
                                Iterator it2 = this.targets.iterator();
                                while (it2.hasNext()) {
                                    Hunter occupant2 = (Hunter) it2.next();
                                    switch (occupant2.state) {
                                        case 6:
                                        case 8:
                                        case 9:
                                            if (this.target == occupant2) {
                                                this.target = null;
                                            }
                                            it2.remove();
                                            break;
                                        default:
                                            switch (GameApp.random(2)) {
                                                case 0:
                                                    switch (this.patrolStep) {
                                                        case 2:
                                                            // Fixed damage here: 5, or 15 for archetype 3, with
                                                            // no attackPower involved.
                                                            int power2 = 5;
                                                            switch (this.archetype) {
                                                                case 3:
                                                                    power2 = 15;
                                                                    break;
                                                            }
                                                            applyDamage(power2, 0);
                                                            break;
                                                    }
                                                    break;
                                            }
                                            if (this.target == null) {
                                                this.target = occupant2;
                                            }
                                            break;
                                    }
                                }
                                this.patrolStep = 0;
                                setMode(11);
                                return;
                            }
                        }
                        // Less than 50 ms since the last step, so nothing happens this frame.
                        return;
                }
            case 11:
                // walk back to the point where the fight started
                Iterator it3 = this.targets.iterator();
                // Prunes as in mode 10 and promotes the first live hunter to target.
                while (it3.hasNext()) {
                    Hunter occupant3 = (Hunter) it3.next();
                    switch (occupant3.state) {
                        case 6:
                        case 8:
                        case 9:
                            if (this.target == occupant3) {
                                this.target = null;
                            }
                            it3.remove();
                            break;
                        default:
                            if (this.target == null) {
                                this.target = occupant3;
                            }
                            break;
                    }
                }
                // An empty list also clears a target that attachTarget removed with detach set,
                // since that path leaves the field alone.
                switch (this.targets.size()) {
                    case 0:
                        this.target = null;
                        break;
                }
                int angle = ShareController.instance.angleBetween(new Point(this.posX, this.posY),
                        new Point(this.homeX, this.homeY));
                // The offset is applied only on axes that still differ from home, and each axis is
                // clamped at home so the step cannot pass it.
                Point offset = GameApp.collision.polarOffset(angle, 5);
                if (this.posX < this.homeX) {
                    this.posX += offset.x;
                    if (this.posX > this.homeX) {
                        this.posX = this.homeX;
                    }
                } else if (this.posX > this.homeX) {
                    this.posX += offset.x;
                    if (this.posX < this.homeX) {
                        this.posX = this.homeX;
                    }
                }
                if (this.posY < this.homeY) {
                    this.posY += offset.y;
                    if (this.posY > this.homeY) {
                        this.posY = this.homeY;
                    }
                } else if (this.posY > this.homeY) {
                    this.posY += offset.y;
                    if (this.posY < this.homeY) {
                        this.posY = this.homeY;
                    }
                }
                // Arriving clears hasHomePoint, so the next fight records a new home.
                if (this.posX == this.homeX && this.posY == this.homeY) {
                    this.hasHomePoint = false;
                    setMode(12);
                    return;
                }
                return;
            case 12:
                // Mode 12 waits in place while any live hunter is attached; with none left, it
                // faces the current waypoint and resumes walking in mode 0.
                Iterator it4 = this.targets.iterator();
                while (it4.hasNext()) {
                    Hunter occupant4 = (Hunter) it4.next();
                    switch (occupant4.state) {
                        case 6:
                        case 8:
                        case 9:
                            if (this.target == occupant4) {
                                this.target = null;
                            }
                            it4.remove();
                            break;
                        default:
                            if (this.target == null) {
                                this.target = occupant4;
                            }
                            break;
                    }
                }
                switch (this.targets.size()) {
                    case 0:
                        this.target = null;
                        break;
                }
                if (this.target == null) {
                    int targetX = this.waypointX + this.wanderOffset;
                    if (this.posX < targetX) {
                        this.facingLeft = false;
                    } else if (this.posX > targetX) {
                        this.facingLeft = true;
                    }
                    setMode(0);
                    return;
                }
                return;
        }
        // Walk step: each axis moves by currentSpeed toward the waypoint plus wanderOffset and is
        // clamped on overshoot; with posX 100, a target of 107 and speed 5, it goes to 105 and
        // then 107. Reaching both targets calls advanceWaypoint.
        switch (this.moveKind) {
            case 0:
                return;
            case 1:
            case 2:
                int targetX = this.waypointX + this.wanderOffset;
                if (this.posX < targetX) {
                    this.posX += this.currentSpeed;
                    if (this.posX >= targetX) {
                        this.posX = targetX;
                    }
                } else if (this.posX > targetX) {
                    this.posX -= this.currentSpeed;
                    if (this.posX <= targetX) {
                        this.posX = targetX;
                    }
                }
                // Y uses the same wanderOffset as X, so the shift runs diagonally.
                int targetY = this.waypointY + this.wanderOffset;
                if (this.posY < targetY) {
                    this.posY += this.currentSpeed;
                    if (this.posY > targetY) {
                        this.posY = targetY;
                    }
                } else if (this.posY > targetY) {
                    this.posY -= this.currentSpeed;
                    if (this.posY < targetY) {
                        this.posY = targetY;
                    }
                }
                if (this.posX == targetX && this.posY == targetY) {
                    advanceWaypoint();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Resets tickCount and the 30 ms frame delay, picks the animation for the new mode and stores
     * the mode last, so case 10 still sees the old animation. Mode 8 has no case and keeps the
     * current animation.
     */
    public final void setMode(int mode) {
        this.tickCount = 0;
        this.frameDelay = 30;
        switch (mode) {
            case 0:
                setAnimation(0, true);
                break;
            case 1:
                setAnimation(7, true);
                break;
            case 2:
                setAnimation(1, true);
                break;
            case 3:
                setAnimation(2, false);
                break;
            case 4:
                setAnimation(5, true);
                break;
            case 5:
                setAnimation(3, true);
                break;
            case 6:
                setAnimation(4, true);
                break;
            case 7:
                // Mode 7 plays its animation at 100 ms frames instead of 30.
                this.frameDelay = 100;
                setAnimation(6, true);
                break;
            case 9:
                setAnimation(0, true);
                break;
            case 10:
                // Coming from animation 2, the fight starts on animation 5; otherwise it starts on
                // 0.
                switch (this.animation) {
                    case 2:
                        setAnimation(5, true);
                        break;
                    default:
                        setAnimation(0, true);
                        break;
                }
                break;
            case 11:
                // Entering mode 11 clears the hop index so the next fight starts at row 0.
                this.patrolStep = 0;
                // falls through
            case 12:
                setAnimation(0, true);
                break;
        }
        this.mode = mode;
    }

    /**
     * Only the listed modes take damage; modes 6, 8, 9 and unknown modes ignore it. Health is
     * clamped at 0, and reaching it enters mode 6 whatever the type, so health 30 with damage 35
     * gives 0 and mode 6. Type 4 on a survivor enters mode 7 and is stored in attackKind, which
     * draw uses as the stepCounts index for ending that mode.
     */
    public final void applyDamage(int damage, int type) {
        switch (this.mode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 10:
            case 11:
            case 12:
                this.health -= damage;
                if (this.health <= 0) {
                    this.health = 0;
                    setMode(6);
                    return;
                }
                switch (type) {
                    case 4:
                        setMode(7);
                        this.attackKind = type;
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Draws the sprite, mirrored and scaled as needed, then its health bar, and afterwards uses
     * the animation's finished flag to move between modes.
     */
    @Override
    public final void draw(Canvas canvas, Paint paint) {
        // Compared with the flag after super.draw: a change from set to clear drives the mode
        // changes below.
        boolean doneBefore = this.finished;
        switch (this.mode) {
            case 8:
            case 9:
                break;
            default:
                // The bar sits 80 above the sprite top, scaled by the scale step for classes 0 and
                // 1.
                int barY = this.top - 80;
                boolean restore = false;
                // Mirroring uses a negative X scale around (left, top); save and restore are
                // paired through the restore flag, so the bar and later draws are not mirrored.
                if (this.facingLeft) {
                    canvas.save();
                    switch (this.scaleClass) {
                        case 0:
                        case 1:
                            canvas.scale(-CurlConfig.scaleSteps[this.scaleClass],
                                    CurlConfig.scaleSteps[this.scaleClass], this.left, this.top);
                            barY = this.top -
                                    ((int) (CurlConfig.scaleSteps[this.scaleClass] * 80.0f));
                            restore = true;
                            break;
                        default:
                            canvas.scale(-1.0f, 1.0f, this.left, this.top);
                            restore = true;
                            break;
                    }
                } else {
                    switch (this.scaleClass) {
                        case 0:
                        case 1:
                            canvas.save();
                            canvas.scale(CurlConfig.scaleSteps[this.scaleClass],
                                    CurlConfig.scaleSteps[this.scaleClass], this.left, this.top);
                            barY = this.top -
                                    ((int) (CurlConfig.scaleSteps[this.scaleClass] * 80.0f));
                            restore = true;
                            break;
                    }
                }
                super.draw(canvas, paint);
                if (restore) {
                    canvas.restore();
                }
                // health bar: frame, then the fill clipped to the remaining health
                int barLeft = this.left - 38 / 2;
                GameApp.renderer.drawImage(canvas, paint, TextureCache.getBitmap(155),
                        this.left, barY, 0);
                canvas.save();
                // The fill is clipped to a 6-pixel-tall strip of width health*38/maxHealth,
                // starting at left-19; 50 of 100 health shows 19 pixels.
                canvas.clipRect(barLeft, barY - 3,
                        barLeft + ((this.health * 38) / this.maxHealth),
                        barY + 3);
                GameApp.renderer.drawImage(canvas, paint, TextureCache.getBitmap(156),
                        this.left, barY, 0);
                canvas.restore();
                break;
        }
        // Modes 1, 2, 4, 5 and 7 return to mode 0 once tickCount reaches stepCounts[attackKind];
        // mode 6 moves to 8; the fight modes swap animation 5 back to 0.
        if (!this.finished && doneBefore) {
            switch (this.mode) {
                case 1:
                case 2:
                case 4:
                case 5:
                case 7:
                    if (this.tickCount >= CurlConfig.stepCounts[this.attackKind]) {
                        setMode(0);
                        return;
                    }
                    return;
                case 3:
                default:
                    return;
                case 6:
                    setMode(8);
                    return;
                case 10:
                case 11:
                case 12:
                    switch (this.animation) {
                        case 5:
                            setAnimation(0, true);
                            return;
                        default:
                            return;
                    }
            }
        } else {
            // Otherwise, mode 3 ends on the last frame of its frame list once tickCount has
            // reached stepCounts[attackKind].
            switch (this.mode) {
                case 3:
                    if (this.frameIndex != SpriteSheet.instance.frames[this.spriteIndex][this.offset].length - 1 ||
                            this.tickCount < CurlConfig.stepCounts[this.attackKind]) {
                        return;
                    }
                    setMode(0);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * With detach set, it only removes the hunter from targets, and update clears the target field
     * later. Otherwise, modes 6, 8 and 9 ignore the call; the first hunter of a fight becomes the
     * target, fixes the home point once and sets the facing. Duplicates are not added, and mode 10
     * is entered only if the monster is not already in it, so repeat calls do not restart the
     * animation.
     */
    public final void attachTarget(Hunter occupant, boolean detach) {
        if (detach) {
            this.targets.remove(occupant);
            return;
        }
        switch (this.mode) {
            case 6:
            case 8:
            case 9:
                return;
            default:
                if (this.target == null) {
                    this.target = occupant;
                    if (!this.hasHomePoint) {
                        this.hasHomePoint = true;
                        this.homeX = this.posX;
                        this.homeY = this.posY;
                    }
                    if (occupant.posX < this.posX) {
                        this.facingLeft = true;
                    } else if (occupant.posX > this.posX) {
                        this.facingLeft = false;
                    }
                }
                if (!this.targets.contains(occupant)) {
                    this.targets.add(occupant);
                }
                switch (this.mode) {
                    case 10:
                        return;
                    default:
                        setMode(10);
                        return;
                }
        }
    }

    /**
     * True when either axis is more than 50 from route point 0; with a spawn at (100, 200),
     * position (140, 260) counts as away through the Y difference of 60.
     */
    public final boolean isAwayFromSpawn() {
        if (Math.abs(this.posX -
                LevelData.routes[MapController.instance.level][this.pathIndex][0][0]) > 50 ||
                Math.abs(this.posY -
                        LevelData.routes[MapController.instance.level][this.pathIndex][0][1]) > 50) {
            return true;
        }
        return false;
    }
}
