/*
 * Two fixed store values with codes 0 and 1; the private constructor allows no others.
 */
package com.melvarex.store;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class Store {
    int code;

    private Store(int code) {
        this.code = code;
    }

    public static final Store googlePlay = new Store(0);

    public static final Store amazon = new Store(1);
}
