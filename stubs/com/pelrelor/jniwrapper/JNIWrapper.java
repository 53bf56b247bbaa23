/*
 * Stand-in for the Java face of the native VoIP engine, whose library and server can't be had
 * here. Once initLibs() has run, every listener that is set hears that the account is registered;
 * a call placed with makeCall goes through Trying, Ringing and OK on a thread of its own and ends
 * when endCall or forceEndCall is called. DTMF, volume and echo settings are written to
 * android.util.Log under the tag JNIWrapper.
 */
package com.pelrelor.jniwrapper;

import android.util.Log;

public final class JNIWrapper {
    private static final String TAG = "JNIWrapper";
    private static final JNIWrapper instance = new JNIWrapper();

    public interface ResponseListener {
        void onRegState2(int code, String message);

        void onCallState2(int code, String message);
    }

    private volatile ResponseListener listener;
    private long startTime;
    private Thread call;
    private volatile boolean reportEnd;

    public static JNIWrapper getInstance() {
        return instance;
    }

    /** Starts the engine; the value is the handle that the other calls are given. */
    public synchronized long initLibs() {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        reportRegistration(listener);
        return startTime;
    }

    public synchronized void setOnJNIResponseListener(ResponseListener listener) {
        this.listener = listener;
        reportRegistration(listener);
    }

    private void reportRegistration(final ResponseListener to) {
        if (startTime == 0 || to == null) {
            return;
        }
        new Thread("registration") {
            @Override
            public void run() {
                to.onRegState2(200, "Registered");
            }
        }.start();
    }

    private void report(int code, String message) {
        ResponseListener to = listener;
        if (to != null) {
            to.onCallState2(code, message);
        }
    }

    public synchronized void makeCall(final String number, long startTime) {
        Log.i(TAG, "makeCall " + number + " " + startTime);
        final Thread placed = new Thread("call " + number) {
            @Override
            public void run() {
                boolean answered = false;
                try {
                    Thread.sleep(300);
                    report(100, "Trying");
                    Thread.sleep(700);
                    report(180, "Ringing");
                    Thread.sleep(1000);
                    report(200, "OK");
                    answered = true;
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException ended) {
                    if (reportEnd) {
                        if (answered) {
                            report(200, "Call Ended");
                        } else {
                            report(487, "Request Terminated");
                        }
                    }
                }
            }
        };
        call = placed;
        placed.start();
    }

    private synchronized void end(boolean report, long startTime) {
        Log.i(TAG, (report ? "endCall " : "forceEndCall ") + startTime);
        if (call != null) {
            reportEnd = report;
            call.interrupt();
            call = null;
        }
    }

    public void endCall(long startTime) {
        end(true, startTime);
    }

    public void forceEndCall(long startTime) {
        end(false, startTime);
    }

    public void dialDTMF(String digit, long startTime) {
        Log.i(TAG, "dialDTMF " + digit);
    }

    public void setVolume(int stream, float level, long startTime) {
        Log.i(TAG, "setVolume " + stream + " " + level);
    }

    public void setechostate(boolean enabled, long startTime) {
        Log.i(TAG, "setechostate " + enabled);
    }
}
