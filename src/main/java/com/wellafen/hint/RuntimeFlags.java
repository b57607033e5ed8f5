package com.wellafen.hint;

/**
 * 运行时开关。
 */
public final class RuntimeFlags {

    /**
     * Public mutable statics: every reader in the process sees one shared value, and any class can
     * change it at runtime.
     */
    public static boolean enabled = true;
    public static boolean debugMode = false;
    public static boolean showHint = false;

    /** 空的初始化入口。 */
    public static void prepare() {
    }
}
