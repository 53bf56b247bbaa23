/*
 * Downloads the store's listing page for this package on a background thread and scans it line by
 * line for the version text. It reports a status code that onPostExecute turns into a
 * VersionResultListener call on the UI thread. The codes are 0 for a version found, 1 for version
 * text without a digit, 2 for no network or an I/O failure, 3 for the store's not-found page, 4
 * for no version line seen, and null for a store it cannot fetch. The version field carries the
 * string from the background work to onPostExecute.
 */
package com.melvarex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.melvarex.store.Store;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

final class VersionFetchTask extends AsyncTask<Object, Boolean, Integer> {

    Store store;
    /**
     * Starts null for each task and stays null when no version line matches; that null yields code
     * 4.
     */
    String version;

    VersionResultListener listener;
    Context context;

    VersionFetchTask(Store store, VersionResultListener listener, Context context) {
        super();

        this.store = store;
        this.listener = listener;
        this.context = context;
    }

    private Integer fetchVersion() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connected active network, no request is made and the result is code 2.
        boolean isConnected = false;
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isConnected = (activeNetwork != null) && activeNetwork.isConnected();
        }

        if (isConnected) {
            try {
                BasicHttpParams httpParams = new BasicHttpParams();
                // Both values are milliseconds: 4 s to connect and 5 s of silence while reading.
                HttpConnectionParams.setConnectionTimeout(httpParams, 4000);
                HttpConnectionParams.setSoTimeout(httpParams, 5000);
                HttpClient httpClient = new DefaultHttpClient(httpParams);
                HttpGet request;
                HttpResponse response;
                InputStream input;
                BufferedReader reader;

                if (store == Store.googlePlay) {
                    request = new HttpGet("https://play.google.com/store/apps/details?id=" + context.getPackageName());
                    response = httpClient.execute(request);
                    input = response.getEntity().getContent();
                    reader = new BufferedReader(new InputStreamReader(input));

                    String temp;

                    while ((temp = reader.readLine()) != null) {
                        // 28 is the length of the marker, so the substring starts right after it,
                        // and the text before the closing divs is kept.
                        if (temp.contains("itemprop=\"softwareVersion\"> ")) {
                            version = temp.substring(temp.lastIndexOf("itemprop=\"softwareVersion\"> ") + 28).split("  </div> </div>")[0];
                            // The loop keeps reading, so the last matching line wins, and a later
                            // not-found line still returns 3.
                            continue;
                        }

                        if (temp.contains("We're sorry, the requested URL was not found on this server.")) {
                            return 3;
                            // error: not found
                        }
                    }
                } else if (store == Store.amazon) {
                    request = new HttpGet("http://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName());
                    response = httpClient.execute(request);
                    input = response.getEntity().getContent();
                    reader = new BufferedReader(new InputStreamReader(input));

                    String temp;
                    while ((temp = reader.readLine()) != null) {
                        // The Amazon branch returns 0 on the first match without the digit check
                        // used for Google Play; 29 is the length of the marker.
                        if (temp.contains("<li><strong>Version:</strong>")) {
                            // cut the label markup before the version and the tag after it
                            version = temp.substring(temp.indexOf("<li><strong>Version:</strong>") + 29);
                            version = version.split("</li>")[0].trim();
                            return 0;
                        }

                        if (temp.contains("<title>Amazon.com: Apps for Android</title>")) {
                            return 3;
                            // error: not found
                        }
                    }
                } else {
                    // No request is made for any other store; onPostExecute ignores the null.
                    return null;
                }

                if (version == null) {
                    return 4;
                } else {
                    // A single digit anywhere counts as a version, so "v2 beta" returns 0.
                    if (version.matches(".*[0-9].*")) {
                        return 0;
                    } else {
                        return 1;
                    }
                }

            } catch (IOException e) {
                // Any I/O failure, including a connect or read timeout, is reported as a
                // connection error.
                return 2;
            }
        }

        return 2;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final Integer doInBackground(Object... params) {
        // The parameters are ignored; the store and context come from the constructor.
        return fetchVersion();
    }

    @Override
    protected final void onPostExecute(Integer result) {
        // version was set on the background thread and is read here on the UI thread; codes other
        // than 0 to 4, and the null of another store, are ignored.
        if (result == null) {
            return;
        }
        if (result == 0) {
            listener.onNewVersion(version);
        } else if (result == 2) {
            listener.onConnectionError2();
        } else if (result == 1) {
            listener.onInvalidVersion2();
        } else if (result == 3) {
            listener.onPageNotFound2();
        } else if (result == 4) {
            listener.onVersionNotFound2();
        }
    }
}
