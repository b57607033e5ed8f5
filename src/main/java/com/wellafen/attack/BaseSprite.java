/*
 * Abstract base for the attack effects: it keeps an integer state that subclasses switch on in
 * draw, and setOrigin gives them their anchor point.
 */
package com.wellafen.attack;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

public abstract class BaseSprite {
    protected int state;

    public abstract void draw(Canvas canvas, Paint paint, int offsetX, int offsetY);

    public abstract void setOrigin(Point point);

    public final int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
