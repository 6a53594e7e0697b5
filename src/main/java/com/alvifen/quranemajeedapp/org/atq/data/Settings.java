/*
 * Holds the recitation server root and the reciter folder names, and builds per-verse audio URLs
 * from them. The recitation URL uses the reciter stored in preferences, while the translation URL
 * always uses DownloadUtil's audio folder. Both URLs format the chapter and the verse with
 * DownloadUtil.getFormattedNumberForAudio.
 */
package com.alvifen.quranemajeedapp.org.atq.data;

import android.content.Context;

import com.alvifen.quranemajeedapp.org.atq.utils.DownloadUtil;
import com.alvifen.quranemajeedapp.org.atq.utils.PreferenceUtil;

public class Settings {

    // The recitation server; not reached on the build machines, where DownloadManager only
    // records the requests.
    public static final String AUDIO_BASE_URL = "https://audio.example.org/";

    /**
     * Each constant is the folder its recitation is saved in; Shamshad_Ali_46 is the old one.
     */
    public enum Reciter {
        Shamshad_Ali_46,
        Shamshad_Ali_64;

        /**
         * PreferenceUtil returns this constant's name when no reciter is stored, so URLs and
         * folders fall back to Shamshad_Ali_64.
         */
        public static final Reciter DEFAULT = Shamshad_Ali_64;

        /**
         * Ends in <ccc><vvv>.mp3, the name getRecitationFilePath checks.
         */
        public static String getRecitationUrl(Context context, int chapter, int verse) {
            // The tests expect chapter 112, verse 4 with no stored reciter to end in
            // Shamshad_Ali_64/112004.mp3.
            return AUDIO_BASE_URL + PreferenceUtil.getSelectedReciter(context) + "/"
                    + DownloadUtil.getFormattedNumberForAudio(chapter)
                    + DownloadUtil.getFormattedNumberForAudio(verse) + ".mp3";
        }

        /**
         * Ends in <ccc>-<vvv>.mp3; the download strips the hyphen.
         */
        public static String getTranslationUrl(int chapter, int verse) {
            return AUDIO_BASE_URL + DownloadUtil.AUDIO_FOLDER_NAME + "/"
                    + DownloadUtil.getFormattedNumberForAudio(chapter) + "-"
                    + DownloadUtil.getFormattedNumberForAudio(verse) + ".mp3";
        }
    }
}
