/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. The speaker is a device, so
 * play only prints one line saying what it would play: a tone or a tune.
 */
package com.nokia.mid.sound;

public class Sound {

    private String what;

    public Sound(int freq, long duration) {
        init(freq, duration);
    }

    public void init(int freq, long duration) {
        what = "tone " + freq + " Hz for " + duration + " ms";
    }

    public void init(byte[] data, int type) {
        what = "tune of " + data.length + " bytes";
    }

    /**
     * play ignores loops and prints once; the Nokia Sound repeats the sound loops times.
     */
    public void play(int loops) {
        System.out.println("Sound: " + what);
    }

    public void stop() {
    }
}
