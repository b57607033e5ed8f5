/*
 * Static per-level tables: routes, the archetype that walks each route, soldier layout and health,
 * hop steps and tower draw offsets. Routes are written as grid cells, and cells turns them into
 * pixel waypoints once, when the class initializes. The level-indexed tables have five entries,
 * matching GameData.levels.
 */
package com.wellafen.level;

/**
 * Per-level map data and soldier tables.
 */
public final class LevelData {

    /** Cell list (col,row pairs) to waypoints at the 78 px tile centres. */
    private static int[][] cells(int... cr) {
        // Values are read in pairs; an odd trailing value is dropped by the halving.
        int[][] r = new int[cr.length / 2][];
        for (int i = 0; i < r.length; i++) {
            // Each cell maps to its centre on a 78 px grid: cells(0, 2, 4, 2) gives (39, 195) and
            // (351, 195).
            r[i] = new int[] { 39 + 78 * cr[2 * i], 39 + 78 * cr[2 * i + 1] };
        }
        return r;
    }

    /** [level][route][point] = {x, y}; point 0 is the spawn, the last point is the base. */
    public static final int[][][][] routes = new int[][][][] {
        { cells(0, 2, 4, 2, 4, 8, 9, 8, 9, 4, 13, 4, 13, 9) },
        { cells(0, 9, 3, 9, 3, 3, 8, 3, 8, 8, 12, 8, 12, 2, 14, 2) },
        { cells(0, 2, 5, 2, 5, 6, 10, 6, 10, 9, 14, 9), cells(0, 10, 3, 10, 3, 6, 10, 6, 10, 9, 14, 9) },
        { cells(0, 1, 6, 1, 6, 5, 2, 5, 2, 9, 9, 9, 9, 6, 13, 6), cells(10, 0, 10, 3, 13, 3, 13, 6) },
        { cells(0, 2, 3, 2, 3, 5, 7, 5, 7, 2, 11, 2, 11, 7, 14, 7), cells(0, 10, 6, 10, 6, 7, 14, 7) }
    };

    /** [level][route][0] = the archetype that walks that route (others take route 0). */
    public static final int[][][] routeArchetypes = new int[][][] {
        { { 0 } }, { { 0 } }, { { 0 }, { 2 } }, { { 0 }, { 3 } }, { { 0 }, { 2 } }
    };

    /** [tower stage][soldier slot] = {dx, dy} from the rally point (or the monster engaged). */
    public static final int[][][] offsets = new int[][][] {
        { { -22, -8 }, { 22, 8 } },
        { { -22, -8 }, { 22, 8 } },
        { { -28, -10 }, { 28, -10 }, { 0, 22 } },
        { { -28, -10 }, { 28, -10 }, { 0, 22 } },
        { { -28, -14 }, { 28, -14 }, { -20, 20 }, { 20, 20 } }
    };

    /** Soldier sprite sheet per tower stage. */
    public static final int[] soldierSheets = new int[] { 15, 15, 15, 15, 15 };

    /** Soldier starting health per tower stage. */
    public static final int[] soldierHealth = new int[] { 30, 40, 50, 60, 80 };

    /** Lunge/hop steps {dx, dy}, one per 50 ms; row 0 is never applied; the sums are 0. */
    public static final int[][] hopSteps = new int[][] {
        { 0, 0 }, { -4, 6 }, { -4, 2 }, { 4, -2 }, { 4, -6 }
    };

    /** Per sprite sheet: how far below its anchor a tower sprite is drawn (towers use 3..14). */
    public static final int[] widths = new int[] {
        0, 0, 0, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
}
