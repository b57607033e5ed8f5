package com.wellafen.level;

import java.util.ArrayList;

/**
 * Static data tables.
 */
public final class CurlConfig {

    /**
     * Mutable static shared by every caller.
     */
    public static int selectedIndex = 0;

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

    public static final int[] alphaLevels = new int[] { 255, 255, 255 };

    /** About text: RGB fill and RGB outline for renderer.drawText. */
    public static final int[] colorBrown = new int[] { 120, 70, 20 };
    public static final int[] colorBlue = new int[] { 40, 90, 200 };

    public static final int[][] curveTable = new int[][] {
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
     * Three zero-initialised ints shared by all users of the class.
     */
    public static final int[] scratch = new int[3];

    public static final int[] pageSizesA = { 85, 85, 85, 86, 87 };
    public static final int[] pageSizesB = { 18, 18, 18, 19, 20 };
    public static final int[] pageSizesC = { 9, 9, 9, 10, 11 };
    public static final int[] pageSizesD = { 140, 140, 140, 140, 21 };
    public static final int[] pageSizesE = { 85, 85, 85, 22, 23 };

    /**
     * Rows reference the pageSizes arrays directly, so writing through either name changes both.
     */
    public static final int[][] sizeTable = new int[][] {
        pageSizesA, pageSizesB, pageSizesC, pageSizesD, pageSizesE
    };

    /**
     * stepCounts has six entries and stepSizes four, so their valid indexes differ.
     */
    public static final int[] stepCounts = new int[] { 0, 8, 6, 8, 4, 8 };
    public static final int[] stepSizes = new int[] { 150, 150, 120, 120 };

    public static final int[][] offsetTable = new int[][] {
        { 20, 2, 10 },
        { 10, 1, 10 },
        { 25, 0, 0 },
        { 30, 3, 0 }
    };

    /**
     * Thirty entries, written as six rows of five.
     */
    public static final int[] frameDelays = new int[]{
    	2,3,3,2,1,
    	2,2,2,3,4,
    	3,2,2,3,4,
    	3,3,3,3,4,
    	5,4,4,4,4,
    	5,6,5,5,5
    };

    /**
     * A raw, static list, shared and unsynchronised.
     */
    public static final ArrayList history = new ArrayList();
}
