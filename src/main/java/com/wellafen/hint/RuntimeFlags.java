package com.wellafen.hint;

/**
 * 运行时开关。
 */
public final class RuntimeFlags {

    /** The battle ends after the level's last wave; quick play turns it off so waves repeat. */
    public static boolean waveLimit = true;
    /** The settings screen shows its switch on "on". */
    public static boolean soundSwitchOn = false;
    /** Sound is on: onResume loads the sounds again and plays the music. */
    public static boolean soundOn = false;

    /** 空的初始化入口。 */
    public static void prepare() {
    }
}
