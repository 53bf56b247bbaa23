package com.melvarex;

/**
 * Outcome callbacks for one version check, delivered on the UI thread.
 */
public interface UpdateListener {

    /**
     * Called when a newer version exists and a prompt is due.
     */
    void showUpdatePrompt(String newVersion);

    void onPromptSkipped();

    // when the store has no newer version than the installed one
    void onUpToDate(String newVersion);

    // when version is invalid
    void onInvalidVersion();

    // when connection failed
    void onConnectionError();

    // when page was not found, bad url
    void onPageNotFound();

    // no error, but no version was detected
    void onVersionNotFound();
}
