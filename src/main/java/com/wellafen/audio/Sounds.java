/*
 * Integer keys for playSound. The spell keys are consecutive, so attackBase plus a spell type from
 * 0 to 3 gives that spell's sound, keys 2 to 5.
 */
package com.wellafen.audio;

/**
 * Sound keys, one for each of the 17 loaded sounds.
 */
public final class Sounds {

    public static final int STATE_UNLOADED = 0;
    public static final int STATE_LOADED = 1;

    public static final int CROP = 0, AUTO = 1, AEROLITE = 2, FLAME = 3, ICE = 4, THUNDER = 5,
            FIRE = 6, CLICK = 7, SUC = 8, FAIL = 9, BUTTON = 10, HAIL = 11, CHEER = 12,
            FIRE2 = 13, FIRE1 = 14, SUCCESS = 15, MOVE = 16;

    /** Spells in type order: Blast, Fire, Ice, Stun = AEROLITE, FLAME, ICE, THUNDER. */
    public static final int attackBase = AEROLITE;
}
