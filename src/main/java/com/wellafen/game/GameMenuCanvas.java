/*
 * Runs the main menu: a title logo that zooms in, a bottom bar whose cursor picks one of eight
 * entries, and screens for save slots, sound settings, a ShareController view and a text page,
 * each with optional confirmation overlays. Navigation lives in shared GameState fields (screen,
 * subScreen, menuState, cursor), which handleTouches changes and draw reads every frame; update
 * and postFrame do nothing. setScreen is the one place where screens switch, and it fires side
 * effects such as starting a battle or opening billing SDK pages. resetItems prepares the scene by
 * loading textures, resetting navigation and reading the save slot labels.
 */
package com.wellafen.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import cn.cmgame.billing.api.GameInterface;

import com.calveRio.GameApp;
import com.calveRio.controller.Scene;
import com.calveRio.texture.TextureCache;
import com.wellafen.audio.SoundManager;
import com.wellafen.hint.GameState;
import com.wellafen.hint.RuntimeFlags;
import com.wellafen.level.CurlConfig;
import com.wellafen.level.ShareController;
import com.wellafen.level.SpriteHolder;
import com.wellafen.storage.SaveSlot;
import com.wellafen.storage.SaveStore;
import com.wellafen.app.MainActivity;

import java.util.ArrayList;
import java.util.TreeMap;

public final class GameMenuCanvas extends Scene {
    /**
     * 0 while the logo zoom runs in draw, and 1 once every frameScales step has played, after
     * which the logo is drawn at full size.
     */
    private int phase;
    /**
     * The save slot that the rows, delete buttons and overlays act on. 0 and 1 are the two listed
     * rows, and 2 is set only by the entry 7 path in setScreen.
     */
    private int selectedSlot;
    public final String canvasName = "GameMenuCanvas";
    /**
     * Texture ids that resetItems copies into menuItems, so that releaseItems can pass them to
     * TextureCache.removeBitmaps.
     */
    private int[] menuIds = new int[]{
            1, 2, 3,
            4,
            8, 15, 16,
            17, 18, 19,
            20, 21, 24,
            25, 26, 27,
            34, 37, 38,
            50,
            90, 91, 92,
            95, 103, 108,
            109, 110, 157, 159
    };
    /**
     * frameIndex, frameWidth, frameHeight and frameTime drive the logo zoom: the current step in
     * frameScales, the logo size drawn for that step, and when that step began.
     */
    private int frameIndex;
    private int frameWidth;
    private int frameHeight;
    private long frameTime;
    /**
     * Per-step factors applied to the logo bitmap's own width and height. They climb to 1.0,
     * overshoot slightly and settle back at 1.0 across 17 steps.
     */
    private float[] frameScales = new float[]{
            0.26325756F,
            0.29166666F,
            0.32007575F,
            0.38257575F,
            0.4469697F,
            0.5378788F,
            0.6306818F,
            0.81439394F,
            1.0F,
            1.0189394F,
            1.0284091F,
            1.0189394F,
            1.0F,
            0.9905303F,
            1.0F,
            1.0037879F,
            1.0F
    };
    /**
     * Filled from menuIds in resetItems and passed to TextureCache.removeBitmaps in releaseItems.
     */
    private ArrayList menuItems = new ArrayList();
    /**
     * Labels drawn beside the two slot rows: the save's text, or the placeholder pattern when the
     * slot is missing or its text is blank.
     */
    private String slot0Text;
    private String slot1Text;

    public GameMenuCanvas() {
    }

    /**
     * Applies the side effects of entering a screen, then stores the resulting value in
     * GameState.screen. Cases 2 and 6 only open an SDK page or the exit dialog and turn screen
     * back into -1, so the menu stays on the title bar. Cases 3 and 5 need no setup. Every value
     * other than -1 also calls captureScreen before GameState.screen changes.
     */
    private void setScreen(int screen) {
        switch (screen) {
            case -1:
                // Restarts the logo zoom at its first step with a fixed 139 by 58 size, so every
                // return to the title replays the animation. draw scales the later steps from the
                // bitmap's own size.
                this.phase = 0;
                this.frameIndex = 0;
                this.frameWidth = 139;
                this.frameHeight = 58;
                this.frameTime = GameApp.now();
                break;
            case 0:
            case 1:
                // Both slot screens share one layout. menuState 1 makes draw show the slot panel,
                // and handleTouches tells the two screens apart through GameState.screen.
                GameState.pendingScreen = screen;
                GameState.menuState = 1;
                break;
            case 2:
                GameInterface.viewMoreGames(MainActivity.instance);
                // Reassigning screen skips the capture below and leaves GameState.screen at -1.
                screen = -1;
                break;
            case 4:
                ShareController.instance.reset();
                break;
            case 6:
                this.exitGame();
                // Same pattern as case 2: the exit dialog opens over the title bar, and confirming
                // it finishes the activity through ExitCallback.
                screen = -1;
                break;
            case 7:
                // Entry 7 bypasses the slot screens. It clears waveLimit, which resetItems sets,
                // and loads slot 2 into the battle scene, creating that slot first when SaveStore
                // holds none.
                RuntimeFlags.waveLimit = false;
                this.selectedSlot = 2;
                if (SaveStore.instance.getSlots().get(this.selectedSlot) == null)
                    SaveStore.instance.createSlot(this.selectedSlot);

                // Clears any overlay before leaving. GameState.screen still becomes 7 below, and
                // draw and handleTouches handle 7 in their title bar branches.
                GameState.subScreen = -1;
                MainActivity.instance.battleScene.loadSlot(this.selectedSlot);
                MainActivity.instance.loadBattle();
        }

        switch (screen) {
            case -1:
                break;
            default:
                ShareController.instance.captureScreen();
        }

        GameState.screen = screen;
    }

    // Wraps around the eight entries and skips entry 1 while there are no saves.
    private static void moveCursor(int delta) {
        // Example: with no saves and the cursor at 0, delta 1 lands on 1 and loops again to 2,
        // while delta -1 from 0 wraps to 7. When saves exist, the loop body runs once.
        do {
            GameState.cursor += delta;
            if (GameState.cursor > 7)
                GameState.cursor = 0;

            if (GameState.cursor < 0)
                GameState.cursor = 7;
        } while (GameState.cursor == 1 && !SaveStore.instance.hasSaves());

    }

    /**
     * Every branch is empty, so nothing happens per tick. The logo animation advances in draw, and
     * input is handled in handleTouches.
     */
    @Override
    public final void update() {
        switch (GameState.subScreen) {
            case 0:
            case 1:
                break;
            default:
                switch (GameState.screen) {
                    default:
                        break;
                }
        }

    }

    /**
     * Draws the base screen for GameState.screen, then any subScreen overlay on top of it, and the
     * ShareController fade last so it covers both. Screens 2 and 6 draw nothing, because setScreen
     * turns them into -1.
     */
    @Override
    public final void draw(Canvas c, Paint pt) {
        switch (GameState.screen) {
            case 0:
            case 1:
                // menuState 0 draws nothing here. setScreen sets it to 1 when a slot screen opens,
                // and the return-to-title overlay sets it back to 0.
                switch (GameState.menuState) {
                    case 0:
                    default:
                        break;
                    case 1:
                        GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(9), 0, 0, 5);
                        GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(15), 400, 240, 0);
                        GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(19), 400, 99, 0);
                        GameApp.renderer.drawFrame(c, pt, TextureCache.getBitmap(20), 197, 155, 0, 2, 0);
                        GameApp.renderer.drawFrame(c, pt, TextureCache.getBitmap(20), 197, 254, 1, 2, 0);
                        GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(24), 395, 199, 0);
                        GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(21), 242, 199, 0);
                        GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(24), 395, 311, 0);
                        GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(21), 242, 311, 0);
                        // Only screen 0 shows the two delete buttons beside the rows, and
                        // handleTouches gives them hit boxes only on that screen.
                        switch (GameState.screen) {
                            case 0:
                                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(92), 629, 160, 0);
                                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(92), 629, 272, 0);
                                break;
                        }

                        // Highlight drawn over the selected row. Slot 2 has no row, so nothing is
                        // highlighted when it is selected.
                        switch (this.selectedSlot) {
                            case 0:
                                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(108), 395, 199, 0);
                                break;
                            case 1:
                                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(108), 395, 311, 0);
                        }

                        GameApp.renderer.drawText(c, pt, this.slot0Text, 468, 200, 0, CurlConfig.colorWhite, CurlConfig.colorBlack);
                        GameApp.renderer.drawText(c, pt, this.slot1Text, 468, 312, 0, CurlConfig.colorWhite, CurlConfig.colorBlack);
                        GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(34), 734, 429, 0);
                        GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(25), 66, 429, 0);
                }
            // Cases 0 and 1 fall into this empty case, which only ends the switch.
            case 2:
            case 6:
                break;
            case 3:
                ShareController.instance.drawSoundSettings(c, pt);
                break;
            case 4:
                ShareController.instance.draw(c, pt);
                break;
            case 5:
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(9), 0, 0, 5);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(16), 402, 40, 0);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(25), 767, 444, 8);
                GameApp.renderer.drawText(c, pt, "游戏名称：疯狂植物横扫怪兽*版本号：1.1", CurlConfig.colorBrown, CurlConfig.colorBlue);
                break;
            default:
                // Title bar, used for -1, 7 and any other unlisted value: the background, the
                // logo, and the bar showing the cursor's frame between two arrow images.
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(1), 0, 0, 5);
                switch (this.phase) {
                    case 0:
                        Bitmap b = TextureCache.getBitmap(2);
                        // Subtracting half the size keeps the scaled logo centred on 400,127 while
                        // it grows.
                        GameApp.renderer.drawScaled(c, pt, b, 400 - this.frameWidth / 2, 127 - this.frameHeight / 2, this.frameWidth, this.frameHeight);
                        // A step advances at most once per draw call, and only after more than 50
                        // ms. The 17 advances therefore take over 850 ms, and longer at low frame
                        // rates.
                        if (GameApp.now() - this.frameTime > 50L) {
                            ++this.frameIndex;
                            // Index 0 is never read from the table, because setScreen fixes its
                            // size and the first advance uses frameScales[1]. Going from index 16
                            // to 17, the table's length, ends the animation with phase 1.
                            if (this.frameIndex >= this.frameScales.length) {
                                this.frameIndex = 0;
                                this.phase = 1;
                            } else {
                                // Example: a 200-pixel-wide logo at step 5 is drawn 107 pixels
                                // wide, because the cast drops the fraction of 107.57.
                                this.frameWidth = (int) (b.getWidth() * this.frameScales[this.frameIndex]);
                                this.frameHeight = (int) (b.getHeight() * this.frameScales[this.frameIndex]);
                            }

                            this.frameTime = GameApp.now();
                        }
                        break;
                    default:
                        GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(2), 400, 127, 0);
                }

                c.drawBitmap(TextureCache.getBitmap(4), 98.0F, 398.0F, pt);
                // Shows frame GameState.cursor of an 8-frame strip for the selected entry, which
                // is why moveCursor keeps the cursor within 0 to 7.
                GameApp.renderer.drawFrame(c, pt, TextureCache.getBitmap(8), 172, 426, GameState.cursor, 8, 0);
                GameApp.renderer.drawImageFlipped(c, pt, TextureCache.getBitmap(3), 49, 426, 4);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(3), 295, 426, 0);
        }

        // Overlays: 0 confirms deleting selectedSlot, 1 confirms quitting, 2 confirms returning to
        // the title, 3 confirms creating a save in an empty slot, and 4 has only a back button.
        // handleTouches places sprite4 and sprite5 over the matching confirm and cancel images.
        switch (GameState.subScreen) {
            case 0:
                ShareController.instance.drawBlackOverlay(c, pt);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(91), 400, 253, 0);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(90), 400, 254, 0);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(37), 116, 295, 0);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(38), 687, 295, 0);
                break;
            case 1:
                ShareController.instance.drawBlackOverlay(c, pt);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(15), 400, 240, 0);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(95), 400, 240, 0);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(37), 140, 365, 0);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(38), 644, 363, 0);
                break;
            case 2:
                ShareController.instance.drawBlackOverlay(c, pt);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(15), 400, 240, 0);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(103), 400, 240, 0);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(37), 140, 365, 0);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(38), 644, 363, 0);
                break;
            case 3:
                ShareController.instance.drawBlackOverlay(c, pt);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(91), 400, 253, 0);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(110), 400, 254, 0);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(37), 116, 295, 0);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(38), 687, 295, 0);
                break;
            case 4:
                ShareController.instance.drawBlackOverlay(c, pt);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(91), 400, 253, 0);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(109), 400, 254, 0);
                GameApp.renderer.drawImage(c, pt, TextureCache.getBitmap(25), 687, 295, 0);
                break;
            default:
                break;
        }

        ShareController.instance.drawFade(c, pt);
    }

    /**
     * Routes one touch update: an open overlay takes all input first, and otherwise the current
     * screen's buttons do. The SpriteHolder buttons are shared across screens, so each branch
     * moves them with setBounds before handleTouch; without that, a press would be tested against
     * another screen's rectangle. While ShareController.active is set, every touch is ignored
     * apart from the touchDown flag and the tap sound.
     */
    @Override
    public final void handleTouches(TreeMap touches) {
        // touchDown records whether the map holds an entry for key 0.
        if (touches.get(0) != null)
            ShareController.instance.touchDown = true;
        else
            ShareController.instance.touchDown = false;

        ShareController.instance.playTapSound();
        if (ShareController.instance.active) {

        } else {
            switch (GameState.subScreen) {
                case 0:
                    // Confirming deletes selectedSlot and resets that row's label and hasSlot
                    // flag. Only rows 0 and 1 have labels to reset.
                    SpriteHolder.instance.sprite4.setBounds(122, 291, 116, 100);
                    SpriteHolder.instance.sprite5.setBounds(692, 299, 114, 89);
                    SpriteHolder.instance.sprite4.handleTouch(touches);
                    SpriteHolder.instance.sprite5.handleTouch(touches);
                    if (SpriteHolder.instance.sprite4.isPressed()) {
                        SaveStore.instance.removeSlot(this.selectedSlot);
                        switch (this.selectedSlot) {
                            case 0:
                                this.slot0Text = "_ - _ - _  _ : _ : _ ";
                                GameState.hasSlot0 = false;
                                break;
                            case 1:
                                this.slot1Text = "_ - _ - _  _ : _ : _ ";
                                GameState.hasSlot1 = false;
                        }

                        GameState.subScreen = -1;
                    }

                    if (SpriteHolder.instance.sprite5.isPressed()) {
                        GameState.subScreen = -1;
                        return;
                    }
                    break;
                case 1:
                    SpriteHolder.instance.sprite4.setBounds(143, 366, 170, 129);
                    SpriteHolder.instance.sprite5.setBounds(651, 360, 215, 146);
                    SpriteHolder.instance.sprite4.handleTouch(touches);
                    SpriteHolder.instance.sprite5.handleTouch(touches);
                    if (SpriteHolder.instance.sprite4.isPressed()) {
                        GameState.subScreen = -1;
                        // This overlay finishes the activity directly, without the SDK exit dialog
                        // that exitGame opens.
                        MainActivity.instance.finish();
                    }

                    if (SpriteHolder.instance.sprite5.isPressed()) {
                        GameState.subScreen = -1;
                        return;
                    }
                    break;
                case 2:
                    SpriteHolder.instance.sprite4.setBounds(143, 366, 170, 129);
                    SpriteHolder.instance.sprite5.setBounds(651, 360, 215, 146);
                    SpriteHolder.instance.sprite4.handleTouch(touches);
                    SpriteHolder.instance.sprite5.handleTouch(touches);
                    if (SpriteHolder.instance.sprite4.isPressed()) {
                        GameState.subScreen = -1;
                        // Going back clears menuState so the slot panel is no longer drawn, and
                        // setScreen(-1) replays the logo animation.
                        GameState.menuState = 0;
                        this.setScreen(-1);
                    }

                    if (SpriteHolder.instance.sprite5.isPressed()) {
                        GameState.subScreen = -1;
                        return;
                    }
                    break;
                case 3:
                    SpriteHolder.instance.sprite4.setBounds(122, 291, 116, 100);
                    SpriteHolder.instance.sprite5.setBounds(692, 299, 114, 89);
                    SpriteHolder.instance.sprite4.handleTouch(touches);
                    SpriteHolder.instance.sprite5.handleTouch(touches);
                    if (SpriteHolder.instance.sprite4.isPressed()) {
                        // Confirming creates the empty slot chosen on the slot screen and starts
                        // the battle in it at once.
                        SaveStore.instance.createSlot(this.selectedSlot);
                        GameState.subScreen = -1;
                        MainActivity.instance.battleScene.loadSlot(this.selectedSlot);
                        MainActivity.instance.loadBattle();
                    }

                    if (SpriteHolder.instance.sprite5.isPressed()) {
                        GameState.subScreen = -1;
                        return;
                    }
                    break;
                case 4:
                    // Overlay 4 appears for an empty slot on screen 1, which offers no way to
                    // create one, so back is its only action.
                    SpriteHolder.instance.sprite5.setBounds(692, 299, 114, 89);
                    SpriteHolder.instance.sprite5.handleTouch(touches);
                    if (SpriteHolder.instance.sprite5.isPressed()) {
                        GameState.subScreen = -1;
                        return;
                    }
                    break;
                default:
                    switch (GameState.screen) {
                        // Screen 0 adds the two delete buttons, then falls through into case 1, so
                        // the rows and bottom buttons work the same on both slot screens.
                        case 0:
                            SpriteHolder.instance.sprite4.setBounds(634, 160, 83, 78);
                            SpriteHolder.instance.sprite4.handleTouch(touches);
                            // The delete button only opens overlay 0; nothing is removed until the
                            // deletion is confirmed there.
                            if (SpriteHolder.instance.sprite4.isPressed()) {
                                this.selectedSlot = 0;
                                GameState.subScreen = 0;
                            }

                            SpriteHolder.instance.sprite5.setBounds(640, 275, 96, 82);
                            SpriteHolder.instance.sprite5.handleTouch(touches);
                            if (SpriteHolder.instance.sprite5.isPressed()) {
                                this.selectedSlot = 1;
                                GameState.subScreen = 0;
                            }
                        case 1:
                            SpriteHolder.instance.sprite7.setBounds(365, 179, 444, 116);
                            SpriteHolder.instance.sprite7.handleTouch(touches);
                            // Tapping a row always selects it. An empty row also opens overlay 3
                            // on screen 0 (create) or overlay 4 on screen 1 (back only), while a
                            // filled row just moves the highlight.
                            if (SpriteHolder.instance.sprite7.isPressed()) {
                                this.selectedSlot = 0;
                                if (SaveStore.instance.getSlots().get(this.selectedSlot) == null) {

                                    switch (GameState.screen) {
                                        case 0:
                                            GameState.subScreen = 3;
                                            break;
                                        case 1:
                                            GameState.subScreen = 4;
                                    }
                                }
                            }

                            SpriteHolder.instance.sprite8.setBounds(364, 301, 447, 133);
                            SpriteHolder.instance.sprite8.handleTouch(touches);
                            if (SpriteHolder.instance.sprite8.isPressed()) {
                                this.selectedSlot = 1;
                                if (SaveStore.instance.getSlots().get(this.selectedSlot) == null) {

                                    switch (GameState.screen) {
                                        case 0:
                                            GameState.subScreen = 3;
                                            break;
                                        case 1:
                                            GameState.subScreen = 4;
                                    }
                                }
                            }

                            // The bottom-left button opens overlay 2, the return-to-title
                            // confirmation.
                            SpriteHolder.instance.sprite0.setBounds(71, 428, 114, 94);
                            SpriteHolder.instance.sprite0.handleTouch(touches);
                            if (SpriteHolder.instance.sprite0.isPressed())
                                GameState.subScreen = 2;


                            SpriteHolder.instance.sprite1.setBounds(729, 428, 114, 94);
                            SpriteHolder.instance.sprite1.handleTouch(touches);
                            // The bottom-right button plays the selected slot: an empty slot goes
                            // through the same overlays as tapping its row, and a filled one loads
                            // straight into the battle scene. resetItems sets selectedSlot to 0,
                            // so slot 0 is used when no row was tapped.
                            if (SpriteHolder.instance.sprite1.isPressed()) {
                                if (SaveStore.instance.getSlots().get(this.selectedSlot) == null) {
                                    switch (GameState.screen) {
                                        case 0:
                                            GameState.subScreen = 3;
                                            break;
                                        case 1:
                                            GameState.subScreen = 4;
                                    }
                                } else {
                                    MainActivity.instance.battleScene.loadSlot(this.selectedSlot);
                                    MainActivity.instance.loadBattle();
                                }
                            }
                            break;
                        case 2:
                        case 6:
                            break;
                        case 3:
                            SpriteHolder.instance.sprite4.setBounds(398, 246, 141, 82);
                            SpriteHolder.instance.sprite5.setBounds(565, 246, 141, 82);
                            SpriteHolder.instance.sprite1.setBounds(638, 364, 175, 100);
                            SpriteHolder.instance.sprite4.handleTouch(touches);
                            SpriteHolder.instance.sprite5.handleTouch(touches);
                            SpriteHolder.instance.sprite1.handleTouch(touches);
                            // Each toggle acts only when it changes the state, so tapping on again
                            // does not reload the sounds and tapping off again does not release
                            // them twice. The return ends the touch after one change.
                            if (SpriteHolder.instance.sprite4.isPressed() && !RuntimeFlags.soundOn) {
                                RuntimeFlags.soundSwitchOn = true;
                                RuntimeFlags.soundOn = true;
                                SoundManager.instance.load();
                                SoundManager.instance.playMusic();
                                return;
                            }

                            if (SpriteHolder.instance.sprite5.isPressed() && RuntimeFlags.soundOn) {
                                RuntimeFlags.soundSwitchOn = false;
                                RuntimeFlags.soundOn = false;
                                SoundManager.instance.stopMusic();
                                SoundManager.instance.stopSounds();
                                SoundManager.instance.release();
                                return;
                            }

                            if (SpriteHolder.instance.sprite1.isPressed()) {
                                this.setScreen(-1);
                                return;
                            }
                            break;
                        case 4:
                            // Back leaves only once ShareController reports that it is finished.
                            // Until then, and whenever back is not pressed, the touch goes to
                            // ShareController.onTouch.
                            SpriteHolder.instance.sprite1.setBounds(400, 443, 127, 74);
                            SpriteHolder.instance.sprite1.handleTouch(touches);
                            if (SpriteHolder.instance.sprite1.isPressed() && ShareController.instance.isFinished()) {
                                this.setScreen(-1);
                                return;
                            }

                            ShareController.instance.onTouch(touches);
                            return;
                        case 5:
                            SpriteHolder.instance.sprite1.setBounds(725, 422, 140, 100);
                            SpriteHolder.instance.sprite1.handleTouch(touches);
                            if (SpriteHolder.instance.sprite1.isPressed())
                                this.setScreen(-1);

                            return;
                        default:
                            // Title bar: sprite4 and sprite5 step the cursor back and forward, and
                            // sprite6 opens the current entry. Cursor values match the setScreen
                            // cases, so 3 opens the sound screen and 7 starts a battle in slot 2.
                            SpriteHolder.instance.sprite4.setBounds(43, 420, 86, 114);
                            SpriteHolder.instance.sprite5.setBounds(319, 419, 121, 84);
                            SpriteHolder.instance.sprite6.setBounds(172, 422, 162, 102);
                            SpriteHolder.instance.sprite4.handleTouch(touches);
                            SpriteHolder.instance.sprite5.handleTouch(touches);
                            SpriteHolder.instance.sprite6.handleTouch(touches);
                            if (SpriteHolder.instance.sprite4.isPressed())
                                moveCursor(-1);

                            if (SpriteHolder.instance.sprite5.isPressed())
                                moveCursor(1);

                            if (SpriteHolder.instance.sprite6.isPressed())
                                this.setScreen(GameState.cursor);
                    }
            }
        }
    }

    /**
     * Empty like update: every branch ends in a plain break.
     */
    @Override
    public final void postFrame() {


        switch (GameState.subScreen) {
            case 0:
            case 1:
                break;
            default:
                switch (GameState.screen) {
                    default:
                        break;
                }
        }

    }

    /**
     * Prepares the menu each time it is entered: loads texture set 2, puts the cursor on entry 7,
     * sets waveLimit, clears overlays, restarts the logo and reads the slot labels from SaveStore.
     */
    public final void resetItems() {
        this.menuItems.clear();

        for (int i = 0; i < this.menuIds.length; ++i)
            this.menuItems.add(this.menuIds[i]);

        TextureCache.loadBitmapFile(2);
        // Because the cursor starts on entry 7, pressing the middle button at once starts the slot
        // 2 battle.
        GameState.cursor = 7;
        RuntimeFlags.waveLimit = true;
        this.selectedSlot = 0;
        GameState.subScreen = -1;
        this.setScreen(-1);
        this.slot0Text = "_ - _ - _  _ : _ : _ ";
        GameState.hasSlot0 = false;
        // A row counts as saved only when its slot exists and its text is neither null nor
        // whitespace. If either check fails, the row keeps the placeholder and hasSlot0 stays
        // false.
        SaveSlot slot = SaveStore.instance.getSlot(0);
        if (slot != null) {
            this.slot0Text = slot.getSavedText();
            GameState.hasSlot0 = true;
        }

        if (this.slot0Text == null || this.slot0Text.trim().equals("")) {
            this.slot0Text = "_ - _ - _  _ : _ : _ ";
            GameState.hasSlot0 = false;
        }

        this.slot1Text = "_ - _ - _  _ : _ : _ ";
        GameState.hasSlot1 = false;
        // hasSlot2 records only whether slot 2 exists, since that slot has no label to check.
        GameState.hasSlot2 = false;
        slot = SaveStore.instance.getSlot(1);
        if (slot != null) {
            this.slot1Text = slot.getSavedText();
            GameState.hasSlot1 = true;
        }

        if (this.slot1Text == null || this.slot1Text.trim().equals("")) {
            this.slot1Text = "_ - _ - _  _ : _ : _ ";
            GameState.hasSlot1 = false;
        }

        SaveSlot thirdSlot = SaveStore.instance.getSlot(2);
        if (thirdSlot != null)
            GameState.hasSlot2 = true;
    }

    public final void releaseItems() {
        // Frees the textures listed by the last resetItems; before any reset, the list is empty.
        TextureCache.removeBitmaps(this.menuItems);
    }

    public final void exitGame() {
        // Opens the billing SDK's exit dialog, where ExitCallback finishes MainActivity on confirm
        // and does nothing on cancel.
        GameInterface.exit(MainActivity.instance, new ExitCallback(this));
    }
}
