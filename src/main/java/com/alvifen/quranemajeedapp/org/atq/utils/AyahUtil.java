/*
 * Returns a new AndroidX AlertDialog builder bound to the given context, nothing preset.
 */
package com.alvifen.quranemajeedapp.org.atq.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class AyahUtil {

    public static AlertDialog.Builder getAlertDialog(Context context) {
        return new AlertDialog.Builder(context);
    }
}
