/*
 * Downloads a JSON app list on a new background thread, turns its "data" array into AppList
 * objects and posts them to the caller's callback on the main thread. SelectAllApps and
 * SelectAllAppsExit share one fetch path. They differ only in which callback receives the list and
 * whether the raw response is saved to preferences. Any error in download or parsing is logged and
 * ends the attempt without a callback.
 */
package com.rennoto.fotorusphotoeditor.parser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches the app list ({"data":[{"app_name", "app_icon", "app_link"}, ...]}) off the main thread
 * and hands it to the listener on the main thread. A failed fetch hands nothing on.
 */
public class AppListJSONParser {

    /**
     * Implemented by the screens that show a list. Each successful fetch calls exactly one of the
     * two methods, always on the main thread.
     */
    public interface AppListListener {
        void OnAppListReceived(ArrayList<AppList> appMasters);

        void OnAppListReceivedExit(ArrayList<AppList> appMasters);
    }

    /** The start screen's list. */
    public <T extends Context & AppListListener> void SelectAllApps(T activity, String url) {
        fetch(activity, url, false);
    }

    /** The exit screen's list; the raw response is kept under "exit_json" for offline use. */
    public <T extends Context & AppListListener> void SelectAllAppsExit(T activity, String url) {
        fetch(activity, url, true);
    }

    /**
     * The bound Context & AppListListener lets a single argument serve as both the preferences
     * context and the callback target.
     */
    private <T extends Context & AppListListener> void fetch(final T activity, final String url, final boolean exit) {
        // Preferences and the main-thread Handler are obtained on the caller's thread, before the
        // worker starts.
        final PreferencesUtils pref = PreferencesUtils.getInstance(activity);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = download(url);
                    final ArrayList<AppList> list = SetAppListPropertiesFromJSONArray(new JSONObject(response).getJSONArray("data"));
                    // The response is saved only after it has parsed, so a malformed body never
                    // replaces the kept copy.
                    if (exit) {
                        pref.setPrefString("exit_json", response);
                    }
                    // Callbacks are posted to the main looper because the listeners touch views.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (exit) {
                                activity.OnAppListReceivedExit(list);
                            } else {
                                activity.OnAppListReceived(list);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Timeouts, non-200 codes, bad JSON and missing required fields all end here,
                    // and the listener hears nothing.
                    Log.w("AppListJSONParser", "app list not loaded: " + e);
                }
            }
        }).start();
    }

    private static String download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading may each wait up to 10 seconds before throwing.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            // disconnect runs both on success and after the HTTP-error throw.
            connection.disconnect();
        }
    }

    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray array) throws JSONException {
        ArrayList<AppList> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject app = array.getJSONObject(i);
            // app_name and app_link are required: getString throws if either is missing, and that
            // fails the whole list. app_icon uses optString and becomes "" when absent. An empty
            // array yields an empty list.
            list.add(new AppList(app.getString("app_name"), app.optString("app_icon"), app.getString("app_link")));
        }
        return list;
    }
}
