/*
 * A device stand-in for running the game under MicroEmulator, whose default device has no vibrator
 * (Display.vibrate answers false). This is that default device with a vibrator: each vibrate call is
 * said on standard output and answered true. Chosen by the descriptor
 * org/microemu/device/default/vibrating.xml (MicroEmulator's --device).
 */
package org.microemu.device.j2se;

public class VibratingDevice extends J2SEDevice {
    public boolean vibrate(int duration) {
        System.out.println("vibrate " + duration + " ms");
        return true;
    }
}
