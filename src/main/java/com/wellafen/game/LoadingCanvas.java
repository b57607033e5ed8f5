package com.wellafen.game;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.GameApp;
import com.calveRio.controller.GameEngine;
import com.calveRio.controller.Scene;
import com.calveRio.texture.TextureCache;
import com.wellafen.level.ShareController;
import com.wellafen.app.MainActivity;

import java.util.ArrayList;

/**
 * Each frame advances a simulated progress bar while MainActivity is busy, then runs the step
 * chosen by mode once the shown bar reaches 100.
 */
public final class LoadingCanvas extends Scene {

    public final String tag = "LoadingCanvas";

    // 로딩이 끝난 뒤 실행할 단계 (1~3)
    public static int mode = 0;

    // 진행률 관리
    private int progress = 0;
    private int displayedProgress = 0;
    private int targetProgress = 100;
    private long lastStepTime;
    private long currentTime;
    private int stepIntervalMs = 1500; // 1.5초마다 한 단계

    // 자원 ID 리스트
    private int[] stageIds = new int[] {9, 10, 11, 13, 14, 25, 141, 142, 143, 144};
    private ArrayList loadedIds = new ArrayList();

    public LoadingCanvas() {
        super();
        this.resetLoadList();
        // The constructor clears mode, so callers must set mode after constructing this scene, not
        // before.
        mode = 0;
    }

    private void resetLoadList() {
        loadedIds.clear();
        for (int id : stageIds) {
            loadedIds.add(Integer.valueOf(id));
        }
        // 시작 시 필요한 자원 준비
        TextureCache.loadBitmapFile(0);
        ShareController.instance.ensureSharedBitmap();
    }

    /**
     * While busy is false and the bar is full, this step runs again on every update. Mode 0 only
     * turns input back on.
     */
    @Override
    public final void update() {
        // busy가 끝나고 표시 진행률이 목표에 닿으면 mode에 따라 다음 단계 실행
        if (!MainActivity.instance.busy && displayedProgress == targetProgress) {
            switch (mode) {
                case 1: MainActivity.instance.showLogo();  break;
                case 2: MainActivity.instance.showMenu(); break;
                case 3: MainActivity.instance.showBattle();  break;
            }
            // 입력 재활성화
            GameEngine.getInstance().acceptingInput = true;
        }

        // 진행률 계산
        if (!MainActivity.instance.busy) {
            // busy 해제 후에는 targetProgress로 즉시 점프
            progress = targetProgress;
        } else if (progress <= targetProgress - 10) {
            // 일정 시간마다(stepIntervalMs) 점진적으로 진행률 증가
            currentTime = System.currentTimeMillis();
            // lastStepTime starts at 0, so the first busy frame advances at once. After that it
            // advances once per 1.5 s.
            if (currentTime - lastStepTime >= stepIntervalMs) {
                lastStepTime = currentTime;
                // Steps stop once progress passes 90 (targetProgress - 10), so no step starts
                // above 90.
                progress += GameApp.random(2) + 9;
            }
        }

        // 표시 진행률이 progress를 따라감, progress가 목표에 도달했으면 5씩 빠르게 수렴
        if (displayedProgress < progress) {
            // displayedProgress never passes progress: +5 only with a gap of 5 or more, +1
            // otherwise. So it lands exactly on 100, which the equality check in update needs.
            // Example: from 62 it goes +5 seven times to 97, then +1 three times to 100.
            if (progress - displayedProgress >= 5 && progress == targetProgress) {
                displayedProgress += 5;
            } else {
                // 일반적으로는 1씩 천천히
                displayedProgress++;
            }
        }
    }

    @Override
    public final void draw(Canvas canvas, Paint paint) {
        // Bitmaps 13 and 14 are the fill and the frame, both listed in stageIds.
        ShareController.instance.drawSpinner(canvas, paint);
        // progressBar: 채움 단계(displayedProgress %)
        GameApp.renderer.drawProgress(canvas, paint, TextureCache.getBitmap(13), displayedProgress, 395, 320, 4);
        // progressBar: 프레임
        GameApp.renderer.drawImage(canvas, paint, TextureCache.getBitmap(14), 405, 320, 3);
    }

    @Override
    public final void postFrame() {
        // no-op
    }

    @Override
    public final void attach() {
        // 입력 비활성화, 진행률 리셋
        GameEngine.getInstance().acceptingInput = false;
        // lastStepTime is not reset here, so a scene attached again may step on its first busy
        // frame.
        progress = 0;
        displayedProgress = 0;

        super.attach();
    }
}
