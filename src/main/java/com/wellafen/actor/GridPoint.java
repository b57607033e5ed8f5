/*
 * Mutable integer coordinate pair whose equals() matches any GridPoint with the same x and y.
 */
package com.wellafen.actor;

public final class GridPoint {
    public int x;
    public int y;

    public GridPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public boolean equals(Object o) {
        if (o instanceof GridPoint) {
            return x == ((GridPoint)o).x && y == ((GridPoint)o).y;
        }
        return false;
    }
}
