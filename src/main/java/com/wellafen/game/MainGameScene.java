/*
 * Runs one battle across several engine threads that share this object. loadSlot picks the save;
 * initLevel loads textures, sheets and the level and sets loaded last. Every other entry point
 * returns while loaded is false, and leave and releaseResources clear it first. update moves the
 * mode from the countdown to play, and to a result once CurlConfig.battleState reports one.
 * postFrame ticks the map, handleTouches routes input by mode, and draw layers the map, the spell
 * and either an overlay or the HUD.
 */
package com.wellafen.game;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import cn.cmgame.billing.api.GameInterface;

import com.calveRio.GameApp;
import com.calveRio.controller.Scene;
import com.calveRio.sprite2.SpriteSheet;
import com.calveRio.texture.TextureCache;
import com.calveRio.touch.TouchTracker;
import com.wellafen.actor.BaseTower;
import com.wellafen.actor.BuildTower;
import com.wellafen.actor.ShooterTower;
import com.wellafen.actor.Stage3Shooter;
import com.wellafen.actor.Stage4Shooter;
import com.wellafen.app.MainActivity;
import com.wellafen.attack.AttackController;
import com.wellafen.audio.SoundManager;
import com.wellafen.audio.Sounds;
import com.wellafen.effect.ChargeAnimation;
import com.wellafen.effect.FadeSprite;
import com.wellafen.effect.IconRowAnimation;
import com.wellafen.effect.StartCountdown;
import com.wellafen.hint.GameState;
import com.wellafen.level.CurlConfig;
import com.wellafen.level.GameData;
import com.wellafen.map.MapController;
import com.wellafen.storage.GameConfig;
import com.wellafen.storage.SaveSlot;
import com.wellafen.storage.SaveStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

/**
 * The battle: loads the slot's level on the loader thread, drives MapController, the spells and
 * the result overlays, and draws a HUD. The constructor loads nothing, since it runs at launch.
 */
public final class MainGameScene extends Scene {
	// mode: 0 start countdown, 1 playing, 2 paused, 3 won, 4 lost
	private static final int INTRO = 0, PLAY = 1, PAUSE = 2, WON = 3, LOST = 4;
	private static final int START_LIVES = 20;
	private static final int INTRO_MS = 4000;
	/**
	 * Touch boxes (centre x, centre y, width, height) in the 800x480 design space: 0-3 tower
	 * buttons, 4-7 spell buttons, 8 pause, 9/10 pause overlay resume/menu, 11/12 result overlay
	 * retry-or-next/menu.
	 */
	private static final int[][] BOXES = {
			{ 44, 440, 72, 72 }, { 120, 440, 72, 72 }, { 196, 440, 72, 72 }, { 272, 440, 72, 72 },
			{ 528, 440, 72, 72 }, { 604, 440, 72, 72 }, { 680, 440, 72, 72 }, { 756, 440, 72, 72 },
			{ 760, 40, 72, 72 },
			{ 300, 290, 160, 64 }, { 500, 290, 160, 64 },
			{ 110, 430, 160, 64 }, { 690, 430, 160, 64 } };
	/** Texture id drawn on each box: 184-187 towers, 188-191 spells, 183 pause, 193 resume, 194 menu, 196 retry (195 next on a win). */
	private static final int[] BOX_IMAGES = { 184, 185, 186, 187, 188, 189, 190, 191, 183, 193, 194, 196, 194 };

	/** Group advances of the running level (MapController counts them); the HUD's wave number. */
	public int waveCount;
	/** The spell in use, or null once it has reached state 2. MapController.tick applies its hits. */
	public AttackController effect;
	/**
	 * The item, 1 to 3, of the purchase in progress; purchaseSucceed turns it into reward index
	 * billingCode - 1.
	 */
	public int billingCode;
	public SaveSlot save;
	/** Stock given back for items 1-3 by a purchase. */
	public int[] defaults = { 3, 3, 3 };

	private int slot;
	private int level;
	/**
	 * Written by the loader thread and read by the update, render and input threads, so each of
	 * them sees initLevel's work only once this is true.
	 */
	private volatile boolean loaded;
	/**
	 * resumeMode holds INTRO or PLAY across a pause so that resume can return to it.
	 */
	private int mode, resumeMode;
	private long introEnd, shakeEnd, fadeTime;
	/**
	 * Shake offsets are drawn from -2 x power to 2 x power: power 3 gives -6 to 6 px on each axis.
	 */
	private int shakePower, shakeX, shakeY;
	/**
	 * aimDown records whether a finger has touched since aiming began; mapTouch keeps a gesture
	 * that began on the map away from the buttons until it lifts.
	 */
	private boolean aiming, aimDown, mapTouch, fadeShown;
	private int spellType;
	private Point aimPoint;
	private final TouchTracker[] buttons = new TouchTracker[BOXES.length];
	private final StartCountdown countdown = new StartCountdown();
	private final IconRowAnimation stars = new IconRowAnimation();
	private final ChargeAnimation lossAnim = new ChargeAnimation();
	private final FadeSprite fade = new FadeSprite();

	public MainGameScene() {
		for (int i = 0; i < BOXES.length; i++) {
			buttons[i] = new TouchTracker();
			buttons[i].setBounds(BOXES[i][0], BOXES[i][1], BOXES[i][2], BOXES[i][3]);
		}
	}

	/**
	 * Must run before initLevel, which reads the level and the coins from save.
	 */
	public final void loadSlot(int n) {
		slot = n;
		save = SaveStore.instance.getSlot(n);
	}

	/** Loader thread: everything the level needs. The battle pack goes first, TileSet reads its tiles. */
	public final void initLevel() {
		// Cleared first so the other threads skip this scene while its state is rebuilt.
		loaded = false;
		TextureCache.loadBitmaps(new int[0]);
		// Sheets 0 to 23, the range that sheet-indexed tables such as LevelData.widths cover.
		int[] sheets = new int[24];
		for (int i = 0; i < sheets.length; i++)
			sheets[i] = i;
		SpriteSheet.instance.load(sheets);
		// Clamped into GameData.levels, so a saved level past the last one replays the last.
		level = Math.max(0, Math.min(save.getLevel(), GameData.levels.length - 1));
		MapController.instance.loadLevel(level);
		MapController.instance.setLives(START_LIVES);
		MapController.instance.scrollTo(0, 0);
		GameConfig.instance.reset(save.getCoins(), 0);
		// Reset so that the end check in update waits for this level to report its own result.
		CurlConfig.battleState = 0;
		// Spawning stays off through the countdown; play turns it on.
		GameState.active = false;
		GameState.speedMode = 0;
		waveCount = 0;
		effect = null;
		aiming = mapTouch = fadeShown = false;
		shakeEnd = 0;
		mode = INTRO;
		countdown.reset();
		// Set last: this is a volatile write, so a thread that sees true also sees everything
		// assigned above.
		loaded = true;
	}

	/** Also runs at launch, before anything was loaded. */
	public final void releaseResources() {
		loaded = false;
		effect = null;
		aiming = mapTouch = false;
		GameState.active = false;
		GameState.speedMode = 0;
		MapController.instance.release();
		SpriteSheet.instance.release();
		// every id the battle pack may hold; file 0's loading images (below 25, 141-144) stay
		ArrayList ids = new ArrayList();
		// Removes ids 25 to 140 and 145 to 199.
		for (int id = 25; id < 200; id++)
			if (id < 141 || id > 144)
				ids.add(Integer.valueOf(id));
		TextureCache.removeBitmaps(ids);
	}

	@Override
	public final void attach() {
		// the countdown is timed from the moment the scene shows, not from the end of loading
		countdown.reset();
		// INTRO_MS later, update switches to PLAY.
		introEnd = GameApp.now() + INTRO_MS;
		super.attach();
	}

	/** Called on every onPause, whatever scene shows: acts only while a level runs. */
	public final void showPauseMenu() {
		// Above PLAY means paused or finished; pausing again would overwrite resumeMode with
		// PAUSE.
		if (!loaded || mode > PLAY)
			return;
		resumeMode = mode;
		mode = PAUSE;
		GameState.active = false;
		GameState.speedMode = 0;
		MapController.instance.cancelSelection();
	}

	/**
	 * introEnd is not moved, so time spent paused counts toward the countdown.
	 */
	private void resume() {
		mode = resumeMode;
		if (mode == PLAY)
			play();
	}

	private void play() {
		GameState.active = true;
		// 4 is the value GameState treats as running the field.
		GameState.speedMode = 4;
	}

	/** The one shake request: a monster at the base, a spell's impact, a star landing. */
	public final void startShake(int power) {
		// A later request replaces the power and restarts the 300 ms.
		shakePower = power;
		shakeEnd = GameApp.now() + 300;
	}

	/** A purchase of item billingCode (1-3) went through: show the reward. */
	public final void purchaseSucceed() {
		fade.start(billingCode - 1);
		fadeTime = GameApp.now();
		fadeShown = true;
	}

	private void purchase(int type) {
		billingCode = type;
		// handleTouches ignores all input while this stays true; the billing call runs on the UI
		// thread and reports back through PayResultCallback.
		MainActivity.instance.enabled = true;
		MainActivity.instance.runOnUiThread(() -> GameInterface.doBilling(MainActivity.instance, true, true,
				"00" + billingCode, "", new PayResultCallback(this)));
	}

	@Override
	public final void update() {
		if (!loaded)
			return;
		long now = GameApp.now();
		// New random offsets are drawn on each update while the shake lasts, and both return to 0
		// afterwards.
		if (now < shakeEnd) {
			shakeX = GameApp.random(-2 * shakePower, 2 * shakePower);
			shakeY = GameApp.random(-2 * shakePower, 2 * shakePower);
		} else {
			shakeX = shakeY = 0;
		}
		MapController.instance.update();
		// A spell that has reached state 2 is dropped here, which also frees the spell buttons.
		if (effect != null && effect.getState() == 2)
			effect = null;
		// The reward stays on screen for 2 s after its fade reaches phase 2.
		if (fadeShown && fade.getPhase() == 2 && now - fadeTime > 2000)
			fadeShown = false;
		switch (mode) {
		case INTRO:
			if (now >= introEnd) {
				mode = PLAY;
				play();
			}
			break;
		case PLAY:
			// State 1 ends the level as a win and state 2 as a loss; this is checked only in PLAY,
			// so a pause holds the result until resume.
			if (CurlConfig.battleState == 1 || CurlConfig.battleState == 2)
				endLevel(CurlConfig.battleState == 1);
			break;
		}
	}

	private void endLevel(boolean won) {
		// The field stops and any spell is dropped before the result is recorded.
		GameState.active = false;
		GameState.speedMode = 0;
		MapController.instance.cancelSelection();
		effect = null;
		aiming = false;
		if (won) {
			mode = WON;
			int lives = MapController.instance.getLives();
			// Stars by lives left: 20 or more gives 3, 10 to 19 gives 2, and fewer gives 1.
			int n = lives >= START_LIVES ? 3 : lives >= START_LIVES / 2 ? 2 : 1;
			stars.reset();
			GameConfig.starCount = n;
			int[] s = save.getLevelStars();
			// The best result is kept; a star array shorter than the level index is left as it is.
			if (level < s.length)
				s[level] = Math.max(s[level], n);
			save.setLevelStars(s);
			// Unlocks the next level, or stays on the last one after the final level.
			save.setLevel(Math.min(level + 1, GameData.levels.length - 1));
			save.setSavedDate(new Date());
			save.rebuildFlags();
			SaveStore.instance.save();
			SoundManager.instance.playSound(Sounds.SUCCESS);
		} else {
			mode = LOST;
			lossAnim.reset();
			SoundManager.instance.playSound(Sounds.FAIL);
		}
	}

	@Override
	public final void postFrame() {
		// render thread: hands targets to towers, soldiers and the spell
		if (loaded)
			MapController.instance.tick();
	}

	/**
	 * A tracker sees the touches only when asked, so in an else-if chain a later button is fed
	 * only if the earlier one was not pressed.
	 */
	private boolean pressed(int i, TreeMap touches) {
		buttons[i].handleTouch(touches);
		return buttons[i].isPressed();
	}

	private static boolean inBox(Point pt, int i) {
		int[] b = BOXES[i];
		// An inclusive half-size test: box 8, centred at (760, 40) and 72 px square, takes x 724
		// to 796 and y 4 to 76.
		return Math.abs(pt.x - b[0]) <= b[2] / 2 && Math.abs(pt.y - b[1]) <= b[3] / 2;
	}

	/** Leaves the level: again (loadSlot + mode 3) or to the menu (mode 2). */
	private void leave(boolean again) {
		// Cleared first so that no thread touches the level while the activity switches scenes;
		// loadSlot rereads the save, which after a win points at the next level.
		loaded = false;
		GameState.active = false;
		GameState.speedMode = 0;
		if (again) {
			loadSlot(slot);
			MainActivity.instance.loadBattle();
		} else {
			MainActivity.instance.loadMenu();
		}
	}

	@Override
	@SuppressWarnings("rawtypes")
	public final void handleTouches(TreeMap touches) {
		// input waits while a purchase is open
		if (!loaded || MainActivity.instance.enabled)
			return;
		// The first pointer, or null once no finger is down.
		Point pt = (Point) touches.get(0);
		switch (mode) {
		case INTRO:
			return;
		case PAUSE:
			if (pressed(9, touches))
				resume();
			else if (pressed(10, touches))
				leave(false);
			return;
		case WON:
		case LOST:
			if (pressed(11, touches))
				leave(true);
			else if (pressed(12, touches))
				leave(false);
			return;
		}
		if (aiming) {
			// the spell follows the finger and fires where it lifts
			if (pt != null) {
				aimPoint = new Point(pt.x, pt.y);
				aimDown = true;
				effect.updateTarget(aimPoint);
			} else if (aimDown) {
				aiming = false;
				// Fires at the last point held; the item is spent and saved only when the spell
				// fires.
				effect.start(aimPoint);
				save.useItem(spellType);
				SaveStore.instance.save();
			}
			return;
		}
		MapController map = MapController.instance;
		// While a map gesture lasts, the buttons are skipped and every touch goes to the map.
		if (!mapTouch) {
			// A tower button starts a placement only when none is in progress and the gold covers
			// GameData.towerCosts[i][0][1].
			for (int i = 0; i < 4; i++)
				if (pressed(i, touches) && map.placing == null
						&& GameConfig.gold >= GameData.towerCosts[i][0][1]) {
					// a tap leaves the new tower mid-screen; a drag out of the button carries it
					Point at = pt != null ? pt : new Point(400, 240);
					// Screen coordinates become map coordinates through the camera; the tower also
					// receives the screen point.
					int x = at.x + map.getCamX(), y = at.y + map.getCamY();
					BaseTower t = i == 0 ? new ShooterTower(i, x, y, at.x, at.y)
							: i == 1 ? new BuildTower(i, x, y, at.x, at.y)
							: i == 2 ? new Stage3Shooter(i, x, y, at.x, at.y)
							: new Stage4Shooter(i, x, y, at.x, at.y);
					map.setPlacing(t);
				}
			for (int i = 0; i < 4; i++)
				if (pressed(4 + i, touches) && effect == null) {
					// Spells 1 to 3 with no stock open a purchase instead; spell 0 has no stock
					// check.
					if (i > 0 && save.getItems()[i] <= 0) {
						purchase(i);
						return;
					}
					spellType = i;
					effect = new AttackController(i);
					// With no finger down, the aim starts mid-screen and aimDown stays false, so a
					// lift alone does not fire the spell.
					aimPoint = pt != null ? new Point(pt.x, pt.y) : new Point(400, 240);
					aimDown = pt != null;
					effect.updateTarget(aimPoint);
					aiming = true;
					return;
				}
			if (pressed(8, touches)) {
				showPauseMenu();
				return;
			}
			if (pt == null)
				return;
			// Touches inside the tower, spell or pause boxes never reach the map.
			for (int i = 0; i <= 8; i++)
				if (inBox(pt, i))
					return;
			// a touch that starts on the map stays with the map until it lifts
			mapTouch = true;
			if (map.placing != null)
				map.placing.handleTouch(pt, null);
		}
		// The map also receives the null of a lift, which then ends mapTouch.
		map.onTouch(pt);
		if (pt == null)
			mapTouch = false;
	}

	private void text(Canvas c, Paint p, int value, int x, int y) {
		GameApp.renderer.drawText(c, p, String.valueOf(value), x, y, 0, CurlConfig.colorWhite, CurlConfig.colorBlack);
	}

	private void button(Canvas c, Paint p, int i) {
		GameApp.renderer.drawImage(c, p, TextureCache.getBitmap(BOX_IMAGES[i]), BOXES[i][0], BOXES[i][1], 0);
	}

	@Override
	public final void draw(Canvas c, Paint p) {
		if (!loaded)
			return;
		// The map and the spell are offset by the shake; the HUD is not.
		MapController.instance.draw(c, p, shakeX, shakeY);
		if (effect != null)
			effect.draw(c, p, shakeX, shakeY);
		switch (mode) {
		case INTRO:
			countdown.draw(c, p);
			break;
		case WON:
			stars.draw(c, p, shakeX, shakeY);
			// Box 11 shows texture 195 after a win and 196 after a loss; either way the touch
			// replays through leave(true).
			GameApp.renderer.drawImage(c, p, TextureCache.getBitmap(195), BOXES[11][0], BOXES[11][1], 0);
			button(c, p, 12);
			break;
		case LOST:
			lossAnim.draw(c, p);
			button(c, p, 11);
			button(c, p, 12);
			break;
		// PLAY and PAUSE: the HUD, with the pause overlay on top when paused.
		default:
			GameApp.renderer.drawImage(c, p, TextureCache.getBitmap(180), 45, 22, 0);
			text(c, p, GameConfig.gold, 115, 22);
			GameApp.renderer.drawImage(c, p, TextureCache.getBitmap(181), 195, 22, 0);
			text(c, p, MapController.instance.getLives(), 265, 22);
			GameApp.renderer.drawImage(c, p, TextureCache.getBitmap(182), 345, 22, 0);
			text(c, p, waveCount, 415, 22);
			int[] items = save.getItems();
			for (int i = 0; i < 4; i++) {
				button(c, p, i);
				// Each tower's build price, drawn 30 px below its button.
				text(c, p, GameData.towerCosts[i][0][1], BOXES[i][0], BOXES[i][1] + 30);
				button(c, p, 4 + i);
				// Stock counts are shown only for spells 1 to 3, the ones that purchase restocks.
				if (i > 0)
					text(c, p, items[i], BOXES[4 + i][0] + 24, BOXES[4 + i][1] + 24);
			}
			button(c, p, 8);
			if (mode == PAUSE) {
				GameApp.renderer.drawImage(c, p, TextureCache.getBitmap(192), 400, 240, 0);
				button(c, p, 9);
				button(c, p, 10);
			}
		}
		if (fadeShown)
			fade.draw(c, p);
	}
}
