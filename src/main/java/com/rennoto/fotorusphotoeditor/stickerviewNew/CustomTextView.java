package com.rennoto.fotorusphotoeditor.stickerviewNew;

import android.content.Context;

/**
 * A text sticker: the text rendered as a bitmap (setBitmap), moved, scaled, turned and deleted as
 * a StickerView is, with callbacks that name this type.
 */
public class CustomTextView extends StickerView {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(CustomTextView customTextView);

        void onTop(CustomTextView customTextView);
    }

    private OperationListener textListener;

    public CustomTextView(Context context) {
        super(context);
    }

    public void setOperationListener(OperationListener operationListener) {
        textListener = operationListener;
    }

    @Override
    protected void notifyDelete() {
        if (textListener != null) textListener.onDeleteClick();
    }

    @Override
    protected void notifyEdit() {
        if (textListener != null) textListener.onEdit(this);
    }

    @Override
    protected void notifyTop() {
        if (textListener != null) textListener.onTop(this);
    }
}
