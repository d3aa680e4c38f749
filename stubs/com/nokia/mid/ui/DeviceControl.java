/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The vibra motor is a
 * device, so startVibra only prints one line saying what it would do.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    /**
     * No range check here; the Nokia method throws IllegalArgumentException when freq is outside 0
     * to 100.
     */
    public static void startVibra(int freq, long duration) {
        System.out.println("Vibra: " + freq + "% for " + duration + " ms");
    }
}
