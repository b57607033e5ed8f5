package com.wellafen.level;

import java.util.ArrayList;

/**
 * Static data tables.
 */
public final class CurlConfig {

    /**
     * 0 while the battle runs, 3 once the last wave is out, 1 won, 2 lost.
     */
    public static int battleState = 0;

    public static final int[] widthSteps = new int[] { 280, 380, 480, 580 };

    public static float[] scaleSteps = new float[] { 0.6f, 0.8f, 1.0f };

    public static float[] speedSteps = new float[] { 0.6f, 0.8f, 1.0f };

    public static int[] distanceSteps = new int[] { 110, 130, 150, 190, 220 };

    /**
     * Every entry is 20. final fixes only the reference, so any code can still change the
     * elements.
     */
    public static final int[][] shadowTable = new int[][] {
        { 20, 20, 20, 20, 20, 20 },
        { 20, 20, 20, 20, 20, 20 },
        { 20, 20, 20, 20, 20, 20 },
        { 20, 20, 20, 20, 20, 20 },
        { 20, 20, 20, 20, 20, 20 },
        { 20, 20, 20, 20, 20, 20 }
    };

    public static final int[] colorWhite = new int[] { 255, 255, 255 };

    /** About text: RGB fill and RGB outline for renderer.drawText. */
    public static final int[] colorBrown = new int[] { 120, 70, 20 };
    public static final int[] colorBlue = new int[] { 40, 90, 200 };

    public static final int[][] bulletSpeeds = new int[][] {
        { 10, 15, 20, 25, 30 },
        { 10, 15, 20, 25, 30 },
        { 20, 25, 30, 35, 40 },
        { 20, 25, 30, 35, 40 },
        { 20, 25, 30, 35, 40 },
        { 20, 25, 30, 35, 40 },
        { 20, 25, 30, 35, 40 },
        { 20, 25, 30, 35, 40 }
    };

    /**
     * Black: the outline of white text.
     */
    public static final int[] colorBlack = new int[3];

    public static final int[] pageSizesA = { 85, 85, 85, 86, 87 };
    public static final int[] pageSizesB = { 18, 18, 18, 19, 20 };
    public static final int[] pageSizesC = { 9, 9, 9, 10, 11 };
    public static final int[] pageSizesD = { 140, 140, 140, 140, 21 };
    public static final int[] pageSizesE = { 85, 85, 85, 22, 23 };

    /**
     * Bullet kind per tower level and stage.
     */
    public static final int[][] bulletKinds = new int[][] {
        pageSizesA, pageSizesB, pageSizesC, pageSizesD, pageSizesE
    };

    /**
     * Seconds a monster's timed mode lasts per attack kind; hit radius per spell type.
     */
    public static final int[] stepCounts = new int[] { 0, 8, 6, 8, 4, 8 };
    public static final int[] spellRadius = new int[] { 150, 150, 120, 120 };

    public static final int[][] spellDamage = new int[][] {
        { 20, 2, 10 },
        { 10, 1, 10 },
        { 25, 0, 0 },
        { 30, 3, 0 }
    };

    /**
     * Speed added to monsters per map level.
     */
    public static final int[] levelSpeedBonus = new int[]{
    	2,3,3,2,1,
    	2,2,2,3,4,
    	3,2,2,3,4,
    	3,3,3,3,4,
    	5,4,4,4,4,
    	5,6,5,5,5
    };

    /**
     * Grid cells that hold a tower.
     */
    public static final ArrayList occupiedTiles = new ArrayList();
}
