package com.melvarex;

/**
 * What one VersionFetchTask found, delivered on the UI thread.
 */
public interface VersionResultListener {

    void onNewVersion(String newVersion);

    void onConnectionError2();

    void onInvalidVersion2();

    void onPageNotFound2();

    void onVersionNotFound2();
}
