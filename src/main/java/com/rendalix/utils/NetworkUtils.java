/*
 * Network helpers: a GET stream for a URL with fixed timeouts, and a check of the active network
 * that can also toast the user when offline.
 */
package com.rendalix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.rendalix.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    /**
     * Opens a GET of the url and returns the body; the caller closes it.
     */
    public static InputStream downloadUrl(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Milliseconds: 10 s per read, 15 s to connect; either timeout throws a
        // SocketTimeoutException, which is an IOException.
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(15000);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.connect();
        // For a status of 400 or above, getInputStream throws instead of returning the error body.
        return connection.getInputStream();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null network counts as offline, as does one that exists but is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Like isOnline, and tells the user when the network is absent.
     */
    public static boolean showMessageIsOnline(Context context) {
        boolean isOnline = isOnline(context);
        if (!isOnline) {
            Toast.makeText(context, R.string.network_absent, Toast.LENGTH_SHORT).show();
        }
        return isOnline;
    }
}
