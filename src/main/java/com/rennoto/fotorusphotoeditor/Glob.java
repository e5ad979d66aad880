/*
 * Holds process-wide static state shared across screens: the selected and edited bitmaps, the text
 * bitmap, paths and display names, a fade delay and a list of TempratureModel. Any screen can read
 * or overwrite these values.
 */
package com.rennoto.fotorusphotoeditor;

import android.graphics.Bitmap;

import com.rennoto.fotorusphotoeditor.Model.TempratureModel;

import java.util.ArrayList;

public class Glob {

    public static Bitmap selectedImageBitmap;

    public static Bitmap finalEditedBitmapImage,finalEditedBitmapImage1;
   public static Bitmap textBitmap;
    public static String selectedPath, urlForShareImage, Edit_Folder_name = "Photo Rus Editor",app_name = "Photo Rus Editor", package_name = "https://play.google.com/store/apps/details?id=com.rennoto.fotorusphotoeditor",acc_link="";
    public static int FADEOUT_DELAY = 0;
    public static ArrayList<TempratureModel> tmpArray = new ArrayList<>();

}
