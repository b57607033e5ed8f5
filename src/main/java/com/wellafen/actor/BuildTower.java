/*
 * Tower that fires by handing the touch to a Unit it keeps: fire enters state 5 and starts the
 * unit's drag, and onDrag forwards moves until the unit reports state 1. onIdle refreshes the
 * unit's values from the tower before calling ensureMinions. Selling also puts the unit in state
 * 8, and drawOverlay draws its selection while it is in state 0.
 */
package com.wellafen.actor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.calveRio.GameApp;
import com.wellafen.map.MapController;

/**
 * The fire button creates or reuses a single Unit, which is added to the map's squads only once.
 */
public final class BuildTower extends BaseTower {
	public BuildTower(int towerId, int x, int y,
			int left, int top) {
		super(towerId, x, y, left, top);
		level = 2;
		
	}
	@Override
	protected final void fire(Point touch) {
		setState(5);
		if(unit==null){
			unit = new Unit(x, y, damage, bonusDamage, bonusArchetype, hitKind, stage, range);
			MapController.instance.squads.add(unit);
		}
		// A reused unit gets the tower's current values, so an upgrade since the last fire takes
		// effect.
		unit.startX = x;unit.startY = y;unit.type = damage;unit.damage=bonusDamage;
		unit.index = bonusArchetype;unit.homeX = hitKind;unit.kind = stage;unit.range = range;
		unit.state = 0;
		unit.beginDrag(touch);
	}
	private Unit unit;

	@Override
	protected final void sell() {
		super.sell();
		if(unit!=null) {
			unit.state = 8;
		}
	}
	@Override
	public final void drawBullets(Canvas canvas, Paint paint) {

	}
	@Override
	public final void onDrag(Point current) {
		switch(state){
		case 5:
			if(unit!=null){
				unit.dragTo(current);
				switch(unit.state){
				case 1:
					setState(1);
					MapController.instance.cancelSelection();
					// Restarting the tick cycle here means fireLocked, set on entering state 5,
					// clears only after a full cycle from this point.
					lastTick = GameApp.now();
					tickCount = 0;
					break;
				}
			}
			break;
		}
		
	}
	@Override
	public final void drawOverlay(Canvas canvas, Paint paint) {
		if(unit!=null){
			switch(unit.state){
			case 0:
				unit.drawSelection(canvas, paint);
				break;
			}
		}
	}
	@Override
	protected final void onIdle() {
		if(unit!=null) {
			unit.type = damage;
			unit.damage = bonusDamage;
			unit.index = bonusArchetype;
			unit.homeX = hitKind;
			unit.kind = stage;
			unit.range = range;
			unit.ensureMinions();
		}
		
	}
}
