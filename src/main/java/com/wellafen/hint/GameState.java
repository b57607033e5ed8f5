package com.wellafen.hint;

/**
 * Shared menu and battle state.
 */
public final class GameState {

    /** Menu screen, sub screen (-1..4), menu state (0/1), cursor (0..7), screen asked for next. */
    public static int screen, subScreen, menuState, cursor, pendingScreen;

    /** Which save slots hold a game. */
    public static boolean hasSlot0, hasSlot1, hasSlot2;

    /** Monsters spawn only while true. */
    public static boolean active;

    /** 4 runs the battle field; any other value freezes it (pause). */
    public static int speedMode = 4;
}
