/*
 * Broadcast receiver tied to one ExitActivity that calls its setNetworkdetail on each broadcast it
 * gets.
 */
package com.rennoto.fotorusphotoeditor.parser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rennoto.fotorusphotoeditor.ExitActivity;

/**
 * Reloads the exit screen's app list when the connection changes.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private final ExitActivity activity;

    public NetworkChangeReceiver(ExitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read, so every broadcast delivered here triggers the same call.
        activity.setNetworkdetail();
    }
}
