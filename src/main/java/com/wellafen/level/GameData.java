package com.wellafen.level;

/**
 * Waves, monster and tower tables. Tower ids: 0 ShooterTower, 1 BuildTower (barracks),
 * 2 Stage3Shooter, 3 Stage4Shooter.
 */
public final class GameData {

    /**
     * [level][wave][group][entry] = {count, monster type, rule}; rule -1 = next group, 0 = next
     * entry, n > 0 = wait until fewer than 2 monsters are alive or n seconds have passed.
     */
    public static final int[][][][][] levels = new int[][][][][] {
        {
            { { { 5, 0, 3 } }, { { 4, 1, 0 }, { 3, 0, 5 } } },
            { { { 6, 0, 0 }, { 4, 1, 5 } }, { { 8, 0, 0 }, { 2, 2, -1 } } }
        },
        {
            { { { 6, 0, 3 } }, { { 6, 1, 0 }, { 2, 2, 5 } } },
            { { { 8, 0, 0 }, { 4, 2, 5 } }, { { 10, 1, 0 }, { 3, 2, -1 } } }
        },
        {
            { { { 6, 0, 0 }, { 3, 2, 5 } }, { { 8, 1, 0 }, { 4, 2, 5 } } },
            { { { 10, 0, 0 }, { 5, 2, 5 } }, { { 8, 1, 0 }, { 6, 2, 0 }, { 1, 4, -1 } } }
        },
        {
            { { { 8, 0, 0 }, { 3, 3, 5 } }, { { 8, 1, 0 }, { 4, 2, 5 } } },
            { { { 10, 0, 0 }, { 4, 3, 5 } }, { { 6, 2, 0 }, { 5, 3, 0 }, { 1, 4, -1 } } }
        },
        {
            { { { 10, 0, 0 }, { 4, 2, 5 } }, { { 10, 1, 0 }, { 4, 3, 5 } } },
            { { { 12, 0, 0 }, { 6, 2, 5 } }, { { 8, 3, 0 }, { 6, 2, 0 }, { 2, 4, -1 } } }
        }
    };

    /**
     * [type] = {sprite sheet, scale class 0..2, health, cooldown, archetype 0..3, reward x3
     * (kill gold = [5] / 3), hit size}.
     */
    public static final int[][] monsterStats = new int[][] {
        { 16, 1, 100, 0, 0, 15, 30 },
        { 17, 0, 70, 0, 1, 15, 30 },
        { 16, 2, 220, 0, 2, 30, 35 },
        { 17, 2, 320, 0, 3, 45, 35 },
        { 16, 2, 600, 0, 0, 90, 40 }
    };

    /** [towerId] = {sprite sheet (stage 3 +1, stage 4 +2), hitKind (4 slows), bonus archetype, bonus damage}. */
    public static final int[][] towerStats = new int[][] {
        { 3, 0, 1, 5 },
        { 6, 0, 3, 5 },
        { 9, 4, 2, 5 },
        { 12, 0, 3, 10 }
    };

    /** [towerId][stage] = {damage, price}; of the prices only [0][1] (upgrade price and sell refund) is read. */
    public static final int[][][] towerLevels = new int[][][] {
        { { 10, 50 }, { 15, 0 }, { 20, 0 }, { 30, 0 }, { 40, 0 } },
        { { 8, 60 }, { 10, 0 }, { 12, 0 }, { 16, 0 }, { 20, 0 } },
        { { 8, 60 }, { 12, 0 }, { 16, 0 }, { 24, 0 }, { 32, 0 } },
        { { 15, 80 }, { 20, 0 }, { 30, 0 }, { 40, 0 }, { 50, 0 } }
    };

    /** [towerId][0][1] = build price ([0][0] unused). */
    public static final int[][][] towerCosts = new int[][][] {
        { { 0, 60 } }, { { 0, 70 } }, { { 0, 80 } }, { { 0, 100 } }
    };
}
