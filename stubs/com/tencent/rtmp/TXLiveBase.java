// Stand-in for the Tencent LiteAV SDK's TXLiveBase: the SDK-wide log settings, kept as given
// (the stand-in player writes no log of its own).
package com.tencent.rtmp;

public class TXLiveBase {

    private static boolean consoleEnabled;
    private static int logLevel;

    public static void setConsoleEnabled(boolean enabled) {
        consoleEnabled = enabled;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
