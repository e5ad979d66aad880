/*
 * Callback reporting a tapped view, its position, and whether the press was long.
 */
package com.rennoto.fotorusphotoeditor.Adapter;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position,boolean isLongClick);
}
