// Stand-in for the phone's Nokia UI API (com.nokia.mid.sound), which no registry serves:
// no speaker plays; a played sound counts as playing for a time set by its length.
package com.nokia.mid.sound;

public class Sound {

    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private final int length;
    private long endTime;

    public Sound(byte[] data, int type) {
        length = data.length;
    }

    public void setGain(int gain) {
    }

    public void play(int loop) {
        endTime = System.currentTimeMillis() + 10L * length * loop;
    }

    public void stop() {
        endTime = 0;
    }

    public int getState() {
        return System.currentTimeMillis() < endTime ? SOUND_PLAYING : SOUND_STOPPED;
    }
}
