/*
 * Reads two settings from the default shared preferences: the reciter folder name and whether
 * translation audio is fetched. Each call looks the preferences up again, so a changed value shows
 * on the next read.
 */
package com.alvifen.quranemajeedapp.org.atq.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alvifen.quranemajeedapp.org.atq.data.Settings;

public class PreferenceUtil {

    private static final String KEY_RECITER = "reciter";
    private static final String KEY_PLAY_TRANSLATION = "play_translation";

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getSelectedReciter(Context context) {
        // The fallback is the enum constant's name, which is the same string the URLs and folders
        // use.
        return getPreferences(context).getString(KEY_RECITER, Settings.Reciter.DEFAULT.toString());
    }

    public static boolean isPlayTranslation(Context context) {
        // This stays false unless true is stored under play_translation; the tests set that key
        // directly.
        return getPreferences(context).getBoolean(KEY_PLAY_TRANSLATION, false);
    }
}
