package com.rennoto.fotorusphotoeditor.parser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * Network check and the app list's shared state.
 */
public class Utils {

    /** The app list's address: the stand-in server of stubs/applist on this machine (see README). */
    public static String strURLExitHalf = "http://localhost:8000/applist.json";

    /** The last list received, shown at once on the next visit of the exit screen. */
    public static ArrayList<AppList> exitAppLists = new ArrayList<>();

    public static boolean CheckNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
