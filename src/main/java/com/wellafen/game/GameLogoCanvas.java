/*
 * A scene whose update, draw and postFrame hooks do nothing, so its only work is texture
 * bookkeeping. resetItems rebuilds the id list from iconIds, asks TextureCache to load set 1 and
 * marks the scene active. releaseItems hands that same list to TextureCache for removal, so before
 * any reset it passes an empty list.
 */
package com.wellafen.game;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calveRio.controller.Scene;
import com.calveRio.texture.TextureCache;

import java.util.ArrayList;

public final class GameLogoCanvas extends Scene {
    public final String canvasName = "GameLogoCanvas";
    public int state;
    public final int idleValue = 0;
    public final int activeValue = 1;
    private int elapsed = 0;
    private int step = 1;
    private int delay = 3000;
    private int[] iconIds = new int[]{
            15,
            26,
            27
    };
    private ArrayList items = new ArrayList();

    public GameLogoCanvas() {
    }

    @Override
    public final void update() {
    }

    @Override
    public final void draw(Canvas canvas, Paint paint) {
    }

    @Override
    public final void postFrame() {
    }

    public final void resetItems() {
        // Clearing first stops repeated resets from adding the ids twice.
        this.items.clear();

        for (int i = 0; i < this.iconIds.length; ++i)
            this.items.add(this.iconIds[i]);

        TextureCache.loadBitmapFile(1);
        this.state = this.activeValue;
    }

    public final void releaseItems() {
        TextureCache.removeBitmaps(this.items);
    }
}
