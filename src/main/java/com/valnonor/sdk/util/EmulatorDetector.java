/*
 * isEmulator returns false unconditionally, and checkEmulator forwards to it; EMULATOR_FILES holds
 * two device paths.
 */
package com.valnonor.sdk.util;

public class EmulatorDetector {
    public static String[] EMULATOR_FILES = new String[]{"/dev/socket/qemud", "/dev/qemu_pipe"};

    /**
     * 判断当前运行环境是否为模拟器
     *
     * @return 始终返回false
     */
    public static boolean isEmulator() {
        return false;
    }

    @Deprecated
    public static boolean checkEmulator() {
        return isEmulator();
    }
}
