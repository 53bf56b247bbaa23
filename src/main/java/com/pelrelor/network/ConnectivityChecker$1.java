package com.pelrelor.network;

/**
 * Checks the checker's first primary and secondary host one after the other on this thread.
 */
public final class ConnectivityChecker$1 extends Thread {
    private final ConnectivityChecker checker;

    public ConnectivityChecker$1(ConnectivityChecker checker) {
        this.checker = checker;
    }

    @Override
    public void run() {
        checker.check(checker.primaryHosts[0]);
        checker.check(checker.secondaryHosts[0]);
    }
}
