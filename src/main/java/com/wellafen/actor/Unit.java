/*
 * Unit places a squad. The player drags a marker to a spot within range, and on release the
 * squad's minions, one per slot in LevelData.offsets[kind], are sent there. beginDrag() must come
 * first; it resets the marker and sets left/top to the screen position of the start point.
 * dragTo() then follows the pointer and calls spawnMinions(), which sets state 1 so that later
 * input and selection drawing are ignored, and hands the marker to MapController. ensureMinions()
 * only fills empty slots, and draw() and update() do nothing.
 */
package com.wellafen.actor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.calveRio.sprite.Sprite;
import com.wellafen.audio.SoundManager;
import com.wellafen.audio.Sounds;
import com.wellafen.effect.RippleEffect;
import com.wellafen.map.MapController;
import com.wellafen.level.LevelData;
import com.wellafen.level.ShareController;

import java.util.ArrayList;
import java.util.Iterator;

public final class Unit extends Sprite {
    /**
     * Last accepted pointer position; it is null after a release without dragging.
     */
    private Point dragPoint;

    /**
     * True once the pointer has moved more than 10 pixels on an axis from the last accepted point.
     */
    private boolean dragging;

    private Marker marker;

    public int kind;
    public int index;
    public int startX;
    public int startY;
    public int homeX;
    public int range;
    /**
     * Hunter minions, at most one per slot variant, as spawnMinions() and ensureMinions() keep it.
     */
    public ArrayList members = new ArrayList();

    protected int damage;
    protected int posX;
    protected int posY;

    public int state;

    public int type;

    public Unit(int startX, int startY, int type, int damage, int index, int homeX, int kind, int range) {
        this.startX = startX;
        this.startY = startY;
        this.damage = damage;
        this.index = index;
        this.type = type;
        this.homeX = homeX;
        this.kind = kind;
        this.range = range;
    }

    /**
     * Requires marker from beginDrag(). State 1 makes dragTo() ignore further input.
     */
    private void spawnMinions() {
        state = 1;
        marker.setState(1);

        // The anchor is the marker's world position from setState(1): the last accepted drop point
        // or, if there was none, where beginDrag() put it.
        posX = marker.anchorX;
        posY = marker.anchorY;

        // Move an existing minion of each slot to the new position, or create one
        for (int i = 0; i < LevelData.offsets[kind].length; i++) {
            boolean hasMinion = false;
            // Minions are matched by slot index (variant), so redeploying moves existing
            // minions instead of adding duplicates.
            for (Iterator iter = members.iterator(); iter.hasNext();){
                Hunter m = (Hunter)iter.next();
                if (m.variant == i){
                    m.retarget(posX + LevelData.offsets[kind][i][0], posY + LevelData.offsets[kind][i][1]);
                    hasMinion = true;
                    break;
                }
            }
            if (!hasMinion){
                // A new minion gets the start point plus the slot offset, the destination plus the
                // same offset, and startX/startY.
                members.add(new Hunter(
                    LevelData.soldierSheets[kind],
                    startX + LevelData.offsets[kind][i][0], startY + LevelData.offsets[kind][i][1],
                    posX + LevelData.offsets[kind][i][0], posY + LevelData.offsets[kind][i][1],
                    startX, startY,
                    range,
                    kind, i, type));
            }
        }

    	SoundManager.instance.playSound(Sounds.MOVE);

		// The marker is handed to MapController's markers list after deployment.
		MapController.instance.markers.add(marker);
    }

    @Override
    public void draw(Canvas c, Paint p) {
    }

    @Override
    public void update() {
    }

    public void dragTo(Point point) {
        switch (state) {
            case 0:
                if (dragPoint != null) {
                    // Null marks the pointer release. The squad deploys only if a drag happened;
                    // otherwise dragPoint is cleared so the next press deploys directly.
                    if (point == null) {
                        if (dragging) {
                            spawnMinions();
                        }
                        dragPoint = null;
                    } else {
                        // Moves of 10 pixels or less on both axes are ignored. For example, from
                        // (100,100) a move to (105,108) is ignored, while (112,108) is accepted.
                        if (Math.abs(dragPoint.x - point.x) > 10 || Math.abs(dragPoint.y - point.y) > 10) {
                            dragPoint = new Point(point);

                            // The marker follows only inside a radius of range around the unit;
                            // outside it, the marker stays at its last accepted spot.
                            if (ShareController.instance.isInRange(left, top, range, dragPoint.x, dragPoint.y, 1)){
                                marker.left = dragPoint.x;
                                marker.top = dragPoint.y;
                            }

                            dragging = true;
                        }
                    }
                } else {
                    // After a tap release, the next press places the marker (if within range) and
                    // deploys at once. For example, beginDrag at (100,100), then dragTo(null),
                    // then dragTo((300,200)) deploys at (300,200) when that point is in range.
                    if (point != null){
                        if (ShareController.instance.isInRange(left, top, range, point.x, point.y, 1)){
                            marker.left = point.x;
                            marker.top = point.y;
                        }

                        spawnMinions();
                    }
                }
                break;
        }
    }

    /**
     * Adds a minion for each empty slot without moving existing ones; destinations use posX/posY,
     * which beginDrag() and spawnMinions() set.
     */
    public void ensureMinions() {
        for (int i = 0; i < LevelData.offsets[kind].length; i++) {
            boolean hasMinion = false;
            for (Iterator iter = members.iterator(); iter.hasNext();){
                Hunter m = (Hunter)iter.next();
                if (m.variant == i){
                    hasMinion = true;
                    break;
                }
            }
            if (!hasMinion){
                members.add(new Hunter(
                    LevelData.soldierSheets[kind],
                    startX + LevelData.offsets[kind][i][0], startY + LevelData.offsets[kind][i][1],
                    posX + LevelData.offsets[kind][i][0], posY + LevelData.offsets[kind][i][1],
                    startX, startY,
                    range,
                    kind, i, type));
            }
        }
    }

    public void drawSelection(Canvas c, Paint p) {
        switch (state) {
            case 0:
                // The selection ripple and the marker show only before deployment.
                RippleEffect.instance.draw(c, p, left, top);
                marker.draw(c, p);
                break;
        }
    }

    /**
     * Must run before dragTo() or drawSelection(), which both use marker. left/top become screen
     * coordinates of the start point.
     */
    public void beginDrag(Point point) {
        dragPoint = new Point(point);
        dragging = false;

        posX = startX;
        posY = startY;
        // Screen position is world position minus the camera offset.
        left = posX - MapController.instance.getCamX();
        top = posY - MapController.instance.getCamY();

        // The marker is created once and reused by later drags.
        if (marker == null){
            marker = new Marker();
        }
        // State 0 makes the marker pulse at the left/top set here and by dragTo().
        marker.setState(0);
        marker.left = point.x;
        marker.top = point.y;
    }
}
