/*
 * Holds two fixed prompt modes as singleton constants; the private constructor allows no others,
 * so identity comparison is enough.
 */
package com.melvarex.prompt;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class PromptStyle {
    int code;

    private PromptStyle(int code) {
        this.code = code;
    }

    public static final PromptStyle notification = new PromptStyle(0);

    public static final PromptStyle dialog = new PromptStyle(1);
}
