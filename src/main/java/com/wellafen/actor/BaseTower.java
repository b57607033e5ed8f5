/*
 * Base tower actor whose integer state drives touch handling, firing and drawing. handleTouch
 * places the tower, hit-tests its upgrade, sell and close buttons and tracks drags. update checks
 * the held target, spawns a bullet and runs a tick cycle, while draw paints range rings, grows the
 * ring during an upgrade and switches state when the sprite animation ends. Stats are looked up in
 * GameData and CurlConfig by towerId and stage, and upgrade raises stage after checking gold and
 * stars. In this class canFire is cleared when a bullet spawns and set again only by drawBullets
 * once the bullet list is empty.
 */
package com.wellafen.actor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.calveRio.GameApp;
import com.calveRio.graphics.Renderer;
import com.calveRio.sprite2.AnimatedSprite;
import com.calveRio.texture.TextureCache;
import com.wellafen.audio.SoundManager;
import com.wellafen.audio.Sounds;
import com.wellafen.attack.Monster;
import com.wellafen.effect.RippleEffect;
import com.wellafen.map.MapController;
import com.wellafen.level.CurlConfig;
import com.wellafen.level.GameData;
import com.wellafen.level.LevelData;
import com.wellafen.level.ShareController;
import com.wellafen.storage.GameConfig;
import com.wellafen.app.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseTower extends AnimatedSprite {
	/**
	 * Sizes read by drawIcon: while animPhase is 0, each step of more than 50 ms moves to the next
	 * entry and the icon is drawn at that width and height; past the last entry animPhase becomes
	 * 1.
	 */
	private int[] animFrames = new int[] { 50, 80, 120, 268, 273, 268, 258, 255, 258, 265, 268, 265, 258, 253, 251, 253, 258 };
	protected int hitRadius = 50;
	protected int damage;
	public int x, y, range;
	protected int size;
	protected int tickCount;
	protected long lastTick,lastGrowTime;
	public boolean touched,fireLocked,highlighted,dragged,dragging;
	public int state;
	protected int savedY;
	private boolean busy;
	protected int hitKind,bonusArchetype,bonusDamage;
	private int towerId;
	public boolean hasTarget;
	protected Monster target;
	public ArrayList bullets = new ArrayList(1);
	public int level;
	public int stage;
	protected int currentRange;
	private boolean idleRequested;
	protected boolean canFire = true;
	private long animTime;
	private int animIndex,animPhase,animSize,offsetX,animHalf;
	/**
	 * x and y are map coordinates (handleTouch sets them from the touch plus the camera offset)
	 * used for range checks and bullet origins, while left and top are where the sprite and
	 * buttons are drawn. stage is still 0 here, so damage, range and size come from the first
	 * stage entries.
	 */
	public BaseTower(int towerId, int x, int y,int left,int top) {
		this.towerId = towerId;
		spriteIndex = GameData.towerStats[towerId][0];
		hitKind = GameData.towerStats[towerId][1];
		bonusArchetype = GameData.towerStats[towerId][2];
		bonusDamage = GameData.towerStats[towerId][3];
		damage = GameData.towerLevels[towerId][stage][0];
		animationStride = 1;
		this.x = x;
		this.y = y;
		state = 0;
		range = CurlConfig.distanceSteps[stage];
		this.left = left;
		this.top = top;
		size = (int) (LevelData.widths[spriteIndex] * CurlConfig.scaleSteps[stage]);
		visible = true;
	}
	@Override
	public void update() {
		switch (state) {
		case 8:
			break;
		default:
			if(canFire)
			switch (state) {
			case 1:
			case 3:
				// A held target is dropped when its mode is 6, 8 or 9 or when it is out of range;
				// otherwise one bullet is spawned, canFire goes false and state 2 plays the firing
				// animation, which draw later turns back into state 1.
				if(hasTarget){
					if(target!=null) {
						switch(target.mode){
						case 6:
						case 8:
						case 9:
							hasTarget = false;
							target = null;
							break;
						default:
							if (ShareController
									.isInRange(x, y, this.range, target.posX,
											target.posY, target.hitRadius)) {
								canFire = false;
								spawnBullet();
								setState(2);
							}else{
								hasTarget = false;
								target = null;
							}
						}
					}else{
						hasTarget = false;
					}
				}
				break;
			}
		}
		switch (state) {
		case 5:
			break;
		default:
			// A tick needs more than 50 ms, and the cycle completes after 61 ticks (at least about
			// 3 s). State 5 freezes the counter. Clearing fireLocked here re-enables the fire button
			// in handleTouch.
			if (GameApp.now() - lastTick > 50) {
				lastTick = GameApp.now();
				tickCount++;
				if (tickCount > 60) {
					tickCount = 0;
					if(fireLocked) fireLocked = false;
					if (idleRequested) {
						onIdle();
					}
				}
			}

		}
	}
	/**
	 * Returns to state 1 and clears the map's selection, so the menu buttons in handleTouch stop
	 * being hit-tested.
	 */
	private void closeMenu() {
		setState(1);
		MapController.instance.cancelSelection();
	}
	public final void setState(int newState) {
		switch (newState) {
		case 2:
			setAnimation(1, 1);
			break;
		// Entering state 3 resets the ripple to grow from 0 to range; coming from state 1 or 2
		// also restarts the drawIcon size animation from animFrames[0]. Both branches set state
		// themselves and return.
		case 3:
			RippleEffect.instance.setRange(0, this.range);
			switch(state){
			case 1:
			case 2:
				animIndex = 0;
				animPhase = 0;
				animSize = animFrames[animIndex];
				animHalf = animSize / 2;
				state = newState;
				return;
			default:
				state = newState;
				return;
			}
		// Recording range here, before upgrade raises it, lets draw grow the ring: from 100 to 112
		// it goes 105, 110, then 115 clamped to 112 at one step per 100 ms, and state 3 follows
		// once the animation has reached endAnimation.
		case 4:
			currentRange = range;
			setAnimation(2, 1);
			break;
		case 5:
			fireLocked = true;
			break;
		}
		state = newState;
	}
	@Override
	public void draw(Canvas canvas, Paint paint) {
		switch (state) {
		case 8:
			break;
		default:
			// Captured before super.draw: the branch below runs only when finished was true before
			// drawing and false after; otherwise reaching endAnimation ends state 2.
			boolean finished = this.finished;
			
			switch(state){
			case 0:
				paint.setStrokeWidth(3f);
				if(highlighted){
					paint.setColor(Color.WHITE);
				}else{
					paint.setColor(Color.RED);
				}
				paint.setStyle(Paint.Style.STROKE);
				for(int i=0;i<16;i=i+3){
					paint.setAlpha(100+i*3);
					canvas.drawCircle(left, top, range-15+i, paint);
				}
				paint.setAlpha(255);
				paint.setStrokeWidth(1);
				break;
			case 4:
				paint.setStrokeWidth(3f);
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.STROKE);
				for(int i=0;i<16;i=i+3){
					paint.setAlpha(100+i*3);
					canvas.drawCircle(left, top,
							currentRange-15+i, paint);
				}
				if (GameApp.now() - lastGrowTime > 100) {
					lastGrowTime = GameApp.now();
					if (currentRange < range) {
						currentRange += 5;
						if (currentRange > range) {
							currentRange = range;
						}
					}
				}
				if (range == currentRange && animation == endAnimation) {
					this.setState(3);
				}
				paint.setAlpha(255);
				paint.setStrokeWidth(1);
				break;
			}
			
			// Stages 0 and 1 draw the sprite scaled by scaleSteps around its anchor; the restore
			// below uses the same stage test and nothing in between changes stage, so save and
			// restore stay paired.
			switch(stage) {
			case 0:
			case 1:
				canvas.save();
				float scale = CurlConfig.scaleSteps[stage];
				canvas.scale(scale, scale, left, top);
				
				break;
			}
			// The sprite is drawn with top offset by size, and top is put back afterwards so
			// button and drag hit tests keep using the unshifted anchor.
			savedY = top;
			top += size;
			super.draw(canvas, paint);
			top = savedY;
			
			if (!this.finished && finished) {
				switch(state){
				case 2:
					this.setState(1);
					break;
				case 4:
					switch(stage) {
					// upgrade does not rescale stages 3 and 4; once their upgrade animation ends
					// here, the sprite moves to the next spriteIndex, restarts at frame 0 and
					// takes that sprite's full width.
					case 3:
					case 4:
						int newSpriteIndex = spriteIndex + 1;
						if(spriteIndex!=newSpriteIndex) {
							spriteIndex = newSpriteIndex;
							frameIndex = 0;
						}
						size = LevelData.widths[spriteIndex];
						this.setState(3);
						break;
					}
					break;
				}
			}else if(this.animation == this.endAnimation) {
				switch(state){
				case 2:
					this.setState(1);
					break;
				}
			}
			switch(stage) {
			case 0:
			case 1:
				canvas.restore();
				break;
			}
		}
	}
	protected void fire(Point touch){

	}
	public final void handleTouch(Point downPoint, Point upPoint) {
		touched = false;
		switch (state) {
		// While a finger is down the tower follows it in map coordinates; on release a highlighted
		// position is snapped and the tower becomes active in state 1, otherwise it goes to state
		// 8, where update skips targeting and draw paints nothing.
		case 0:
			if (downPoint == null) {
				if (upPoint != null) {
					if (highlighted) {
						// snap to the centre of the 78px tile
						x = (x / MapController.instance.tileSize) * MapController.instance.tileSize + MapController.instance.tileCenter;
						y = (y / MapController.instance.tileSize) * MapController.instance.tileSize + MapController.instance.tileCenter;
						setState(1);
					} else {
						setState(8);
					}
				}
			} else {
				x = downPoint.x + MapController.instance.getCamX();
				y = downPoint.y + MapController.instance.getCamY();

			}
			break;

		case 1:
		case 2:
		case 3:
			// On release while selected, the buttons are tested in order: upgrade above, then
			// sell, then closeMenu, with positions depending on spriteIndex. Any release
			// returns here, so the drag logic below never sees it.
			if (MapController.instance.selected != null
					&& MapController.instance.selected == this) {
				if (upPoint != null) {
					if (ShareController.isInRange(upPoint.x, upPoint.y, 5, left,
							top - 90, 50)) {
						touched = true;
						upgrade();
					}
					switch(spriteIndex) {
						case 6:
						case 7:
						case 8:
							if (!touched) {
								if (ShareController.isInRange(upPoint.x, upPoint.y, 5,
										left - 90, top, 50)) {
									touched = true;
									sell();
								}
							}
							if (!touched) {
								if (ShareController.isInRange(upPoint.x, upPoint.y, 5,
										left, top + 90, 50)) {
									touched = true;
									closeMenu();
								}
							}
							return;
						default:
							if (!touched) {
								if (ShareController.isInRange(upPoint.x, upPoint.y, 5,
										left - 65, top + 56, 50)) {
									touched = true;
									sell();
								}
							}
							if (!touched) {
								if (ShareController.isInRange(upPoint.x, upPoint.y, 5,
										left + 65, top + 56, 50)) {
									touched = true;
									closeMenu();
								}
							}
							return;
					}
				}
				if (downPoint != null && !touched) {
					// The fire button is ignored until update clears fireLocked.
					if(fireLocked) break;
					if (ShareController.isInRange(downPoint.x, downPoint.y, 5,
							left + 90, top, 50)) {
						touched = true;
						// From then on each completed tick cycle in update calls onIdle.
						idleRequested = true;
						fire(downPoint);
						break;
					}
				}
			}

			// A press within hitRadius of the anchor starts a drag; a release within hitRadius
			// ends it by entering state 3 with dragged set, and a release elsewhere only clears
			// dragging.
			if (downPoint == null) {
				if (dragging) {
					dragging = false;
					if (upPoint != null) {
						if (ShareController.isInRange(upPoint.x, upPoint.y, 5, left,
								top, hitRadius)) {
							setState(3);
							dragged = true;
						}
					}
				}
				break;
			}
			if (dragging == false) {
				if (ShareController.isInRange(downPoint.x, downPoint.y, 5, left,
						top, hitRadius)) {
					dragging = true;
					dragged = false;
				}
			}
			break;
		}
	}
	/**
	 * Only a Monster is accepted, and only while no target is held; monsters with posX or posY of
	 * 78 or less are ignored.
	 */
	public void onTargetsFound(Object targetRef) {
		if(target==null){
			if(targetRef!=null){
				if(targetRef instanceof Monster){
					Monster m = (Monster)targetRef;
					if(m.posX>78) {
						if(m.posY>78) {
							if(ShareController.isInRange(x,y, range,m.posX, m.posY,m.hitRadius)){
								hasTarget = true;
								target = m;
							}
						}
					}
				}
			}
		}
	}
	protected void sell() {
		this.setState(8);
		MapController.instance.cancelSelection();
		// Integer division turns the map position into the tile key, e.g. x = 200 with a tileSize
		// of 78 gives column 2. The refund reads the stage-0 row of towerLevels, the same amount
		// upgrade charges.
		int col = x / MapController.instance.tileSize;
		int row = y / MapController.instance.tileSize;
		GameConfig.gold += GameData.towerLevels[towerId][0][1];
		CurlConfig.occupiedTiles.remove(new GridPoint(col, row));
	}
	/**
	 * Bullets are placed on screen from their map position minus the camera, and those reporting
	 * state 2 are removed while iterating; canFire is restored only when this call leaves the list
	 * empty.
	 */
	public void drawBullets(final Canvas canvas, final Paint paint) {
		switch (bullets.size()) {
		case 0:
			break;
		default:
			for (Iterator iterator = bullets.iterator(); iterator
					.hasNext();) {
				Missile bullet = (Missile) iterator.next();
				bullet.left = bullet.posX - MapController.instance.getCamX();
				bullet.top = bullet.posY - MapController.instance.getCamY();
				bullet.draw(canvas, paint);
				switch (bullet.getState()) {
				case 2:
					iterator.remove();
					break;
				}
			}
			switch (bullets.size()) {
			case 0:
				canFire = true;
			}
		}

	}

	public void onDrag(Point current) {

	}

	/**
	 * busy blocks a nested call while an upgrade runs; the finally block clears it after an early
	 * return or a swallowed exception.
	 */
	protected void upgrade() {
		if (busy)
			return;
		busy = true;
		try {
			switch (state) {
			case 4:
				return;
			}
			if (GameConfig.gold < GameData.towerLevels[towerId][0][1])
				return;
			boolean open = false;
			// Stages 0 and 1 can always be upgraded, stage 2 needs getLevelStars()[towerId] of 1
			// or 3 and stage 3 needs 2 or 3, while stage 4 has no case. setState(4) comes before
			// stage++ so currentRange keeps the old range for the growing ring.
			switch(stage) {
			case 0:
			case 1:
				this.setState(4);
				stage++;
				open = true;
				break;
			case 2:
				switch (MainActivity.instance.battleScene.save
					.getLevelStars()[towerId]) {
				case 1:
				case 3:
					this.setState(4);
					stage++;
					open = true;
					break;
				}
				break;
			case 3:
				switch (MainActivity.instance.battleScene.save
						.getLevelStars()[towerId]) {
				case 2:
				case 3:
					this.setState(4);
					stage++;
					open = true;
					break;
				}
				break;
			}
			// The ripple grows from the old range to the new one; only stages below 3 rescale size
			// here, since draw resizes stages 3 and 4 when their animation finishes.
			if (open&&stage<5) {
				GameConfig.gold -= GameData.towerLevels[towerId][0][1];
				range = CurlConfig.distanceSteps[stage];
				damage = GameData.towerLevels[towerId][stage][0];
				RippleEffect.instance.setRange(
						currentRange,this.range);
				if(stage<3) size = (int) (LevelData.widths[spriteIndex] * CurlConfig.scaleSteps[stage]);
			}
		} catch (Exception e) {
		} finally {
			busy = false;
		}
	}
	public void drawOverlay(Canvas canvas, Paint paint){
		
	}
	protected void onIdle() {
		
	}
	/**
	 * open repeats upgrade's stage and star rules and is then cleared when gold is below the cost;
	 * it chooses between drawing the cost number and texture 131. Sprites 6 to 8 also draw texture
	 * 131 beside the fire button while fireLocked is set.
	 */
	public final void drawIcon(final Canvas canvas, final Paint paint) {
		RippleEffect.instance.draw(canvas, paint, left, top);
		boolean open = false;
		switch (stage) {
		case 0:
		case 1:
			open = true;
			break;
		case 2:
			switch (MainActivity.instance.battleScene.save
					.getLevelStars()[towerId]) {
			case 1:
			case 3:
				open = true;
				break;
			}
			break;
		case 3:
			switch (MainActivity.instance.battleScene.save
					.getLevelStars()[towerId]) {
			case 2:
			case 3:
				open = true;
				break;
			}
			break;
		case 4:
			break;
		default:
			open = true;
			break;
		}
		if(GameConfig.gold<GameData.towerLevels[towerId][0][1]){
			open = false;
		}
		switch(spriteIndex){
		case 6:
		case 7:
		case 8:
			switch(animPhase){
			case 0:
				GameApp.renderer.drawScaled(canvas, paint, TextureCache.getBitmap(132),
						left - animHalf, top - animHalf, animSize, animSize);
				// Offsets scale with animSize/258 so they meet the fixed offsets used once
				// animPhase is 1: at size 258, (258 * 77) / 258 gives 77, matching top - 77 below.
				int h = top - (animSize * 77) / 258;
				if(this.fireLocked){
					offsetX = (animSize * 97) / 258;
					Renderer.drawImage(canvas, paint, TextureCache.getBitmap(131), left + offsetX,
							top, 0);
				}
				if(!open){
					Renderer.drawImage(canvas, paint, TextureCache.getBitmap(131), left, top - (animSize * 96) / 258, 0);
				}else{
					GameApp.renderer.drawNumber(canvas, paint, TextureCache.getBitmap(166), GameData.towerLevels[towerId][0][1],left,h,1);
				}
				if(GameApp.now()-animTime>50){
					animTime = GameApp.now();
					animIndex++;
					if(animIndex>=animFrames.length){
						animPhase = 1;
					}else{
						animSize = animFrames[animIndex];
						animHalf = animSize/2;
					}
				}
				break;
			default:
				Renderer.drawImage(canvas, paint, TextureCache.getBitmap(132), left, top, 0);
				if(this.fireLocked){
					Renderer.drawImage(canvas, paint, TextureCache.getBitmap(131), left+97, top, 0);
				}
				if(!open){
					Renderer.drawImage(canvas, paint, TextureCache.getBitmap(131), left, top - 96, 0);
				}else{
					GameApp.renderer.drawNumber(canvas, paint, TextureCache.getBitmap(166), GameData.towerLevels[towerId][0][1],left,top-77,1);
				}
				break;
			}
			break;
		default:
			switch(animPhase){
			case 0:
				GameApp.renderer.drawScaled(canvas, paint, TextureCache.getBitmap(133),
						left - animHalf, top - animHalf, animSize, animSize);
				int h = top - (animSize * 61) / 258;
				
				if(!open){
					Renderer.drawImage(canvas, paint, TextureCache.getBitmap(131), left, top - (animSize * 81) / 258, 0);
				}else{
					GameApp.renderer.drawNumber(canvas, paint, TextureCache.getBitmap(166), GameData.towerLevels[towerId][0][1],left,h,1);
				}
				if(GameApp.now()-animTime>50){
					animTime = GameApp.now();
					animIndex++;
					if(animIndex>=animFrames.length){
						animPhase = 1;
					}else{
						animSize = animFrames[animIndex];
						animHalf = animSize/2;
					}
				}
				break;
			default:
				Renderer.drawImage(canvas, paint, TextureCache.getBitmap(133), left, top, 0);
				if(!open){
					Renderer.drawImage(canvas, paint, TextureCache.getBitmap(131), left, top - 81, 0);
				}else{
					GameApp.renderer.drawNumber(canvas, paint, TextureCache.getBitmap(166), GameData.towerLevels[towerId][0][1],left,top-61,1);
				}
				break;
			}
			break;
		}
		
	}
	protected void spawnBullet() {
		SoundManager.instance.playSound(Sounds.FIRE);
		// From map level 3 on, damage is halved with integer division, e.g. 25 becomes 12; the
		// tower's own level field, set by subclasses, selects the bullet kind and speed rows.
		if(MapController.instance.level<3){
			bullets.add(new Projectile(
				CurlConfig.bulletKinds[level][stage], x,y,
				target,
				CurlConfig.bulletSpeeds[level][stage], damage,
				bonusDamage,bonusArchetype, hitKind));
		}else{
			bullets.add(new Projectile(
					CurlConfig.bulletKinds[level][stage], x,y,
					target,
					CurlConfig.bulletSpeeds[level][stage], damage/2,
					bonusDamage,bonusArchetype, hitKind));
		}
	}
	public final int getTowerId(){
		return towerId;
	}
}
