package com.rennoto.fotorusphotoeditor.common_libs;

import android.content.Context;

/**
 * Purchase check. The app has no billing, so nothing has been bought: it always answers not paid.
 */
public class CommonLibrary {

    public static boolean isAppPro(Context context) {
        return false;
    }
}
