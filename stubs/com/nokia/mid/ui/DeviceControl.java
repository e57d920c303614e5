// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves:
// the emulator has no backlight or vibrator, so these do nothing.
package com.nokia.mid.ui;

public class DeviceControl {

    public static void setLights(int num, int level) {
    }

    public static void startVibra(int freq, long duration) {
    }

    public static void stopVibra() {
    }
}
