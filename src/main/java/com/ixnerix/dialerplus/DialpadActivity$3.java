package com.ixnerix.dialerplus;

/**
 * Puts a number from the call history on the dial pad.
 */
public final class DialpadActivity$3 implements Runnable {
    final DialpadActivity dialpadActivity;
    final String number;

    public DialpadActivity$3(DialpadActivity dialpadActivity, String number) {
        this.dialpadActivity = dialpadActivity;
        this.number = number;
    }

    @Override
    public final void run() {
        dialpadActivity.dialpadFragment.setNumber(number);
    }
}
