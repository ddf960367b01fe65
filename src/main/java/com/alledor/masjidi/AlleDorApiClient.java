/*
 * Sends every GET through one shared AsyncHttpClient. Each relative path is appended to the
 * salahtime base address and passed through URLS.server before the request goes out. Callers can
 * also shorten the timeout or cancel requests tied to a Context.
 */
package com.alledor.masjidi;

import android.content.Context;
import android.util.Log;

import com.alledor.masjidi.utils.URLS;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class AlleDorApiClient {
    private static  AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler response_handler) {
        Log.d("AlleDorApiClt", "About to call GET API" + getAbsoluteUrl(url));
        client.get(getAbsoluteUrl(url), params, response_handler);

    }
    private static String getAbsoluteUrl(String relativeUrl) {
        return URLS.server("https://api.example/salahtime/" + relativeUrl);
    }

    public static void setTimeOut() {
        // This is in milliseconds, so five seconds. It changes the shared client, so it affects
        // every later request.
        client.setTimeout(5*1000);
    }

    public static void cancelALL(Context mContext, boolean isMayInterruptIfRunning) {
        client.cancelRequests(mContext, isMayInterruptIfRunning);
    }


}
