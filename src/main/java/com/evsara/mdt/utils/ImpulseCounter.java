/*
 * Accumulates impulse counts and wraps to zero on reaching the threshold, dropping any overshoot;
 * a counter at zero counts as signalled, including right after construction.
 */
package com.evsara.mdt.utils;

public class ImpulseCounter {
    private long signalThreshold;
    private long nominalImpulse;
    private long counter;

    public ImpulseCounter(long signalThreshold, long nominalImpulse) {
        this.signalThreshold = signalThreshold;
        this.nominalImpulse = nominalImpulse;
        counter = 0;
    }

    public void addImpuls(long impulseCount) {
        counter += impulseCount;
        if (counter >= signalThreshold) {
            counter = 0;
        }
    }

    public boolean addNominalImpulsIsSignalled() {
        addImpuls(nominalImpulse);
        return isSignalled();
    }

    public boolean isSignalled() {
        return counter == 0;
    }

    /**
     * Reports the state from before the add: with threshold 3 and nominal 1, successive calls
     * return true, false, false, true.
     */
    public boolean isSignalledAddNominalImpuls() {
        boolean isSignalled = isSignalled();
        addImpuls(nominalImpulse);
        return isSignalled;
    }
}
