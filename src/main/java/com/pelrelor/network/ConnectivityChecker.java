package com.pelrelor.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixnerix.plus.R;
import com.pelrelor.prefs.AppPreferences;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Tries the hosts of res/values (host:port). A host is pending from the moment its check is set
 * up until the check has been answered or has failed; once none is pending, the network's name is
 * stored and the callback runs on the main thread.
 */
public final class ConnectivityChecker {
    private static final int TIMEOUT_MS = 3000;

    public interface Callback {
        void onComplete();
    }

    public final Context context;
    public final Map<String, Boolean> pendingChecks = new ConcurrentHashMap<String, Boolean>();
    public final String[] primaryHosts;
    public final String[] secondaryHosts;
    public final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Callback callback;
    private boolean completed;

    public ConnectivityChecker(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        primaryHosts = context.getResources().getStringArray(R.array.primary_hosts);
        secondaryHosts = context.getResources().getStringArray(R.array.secondary_hosts);
    }

    /** Connects to the host, then clears its pending flag whatever the answer. */
    void check(String host) {
        int colon = host.lastIndexOf(':');
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host.substring(0, colon),
                    Integer.parseInt(host.substring(colon + 1))), TIMEOUT_MS);
        } catch (IOException e) {
            // a failed check counts as done too
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        done(host);
    }

    private synchronized void done(String host) {
        pendingChecks.put(host, false);
        if (completed || pendingChecks.containsValue(true)) {
            return;
        }
        completed = true;
        AppPreferences.getInstance().setNetworkName(NetworkUtils.getNetworkName(context));
        new Handler(Looper.getMainLooper()).post(() -> callback.onComplete());
    }

    public final class CheckTask implements Runnable {
        private final String host;

        public CheckTask(String host) {
            this.host = host;
            pendingChecks.put(host, true);
        }

        @Override
        public void run() {
            check(host);
        }
    }

    /** Checks the checker's first primary and secondary host one after the other on this thread. */
    public static final class SequentialCheckThread extends Thread {
        private final ConnectivityChecker checker;

        public SequentialCheckThread(ConnectivityChecker checker) {
            this.checker = checker;
        }

        @Override
        public void run() {
            checker.check(checker.primaryHosts[0]);
            checker.check(checker.secondaryHosts[0]);
        }
    }
}
