/*
 * Builds the FileProvider authority for this subclass: the app's package name followed by
 * ".provider".
 */
package edu.evbetra.library.utils;

import android.content.Context;
import android.support.v4.content.FileProvider;

public class ImagePickerProvider extends FileProvider {
    public static String getProviderAuthority(Context context) {
        return context.getPackageName() + ".provider";
    }
}
