/*
 * Queues per-verse audio downloads through the system DownloadManager and manages the resulting
 * files under the app's external files directory. downloadSurahAudioRecitation checks
 * connectivity, then starts an AsyncTask that walks each verse of a surah on a background thread,
 * calling downloadAudioRecitation for each and updating a progress dialog. Each verse yields a
 * recitation file in a folder named after the selected reciter and the chapter, and optionally a
 * translation file under the atqaudio folder. The existence checks compare against paths built
 * from zero-padded numbers, so a download is skipped only when the saved name matches that form.
 * Deletion removes a chapter's folders for every reciter plus its translation folder.
 */
package com.alvifen.quranemajeedapp.org.atq.utils;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alvifen.quranemajeedapp.org.atq.data.AyahTextService;
import com.alvifen.quranemajeedapp.org.atq.data.Settings;
import com.alvifen.quranemajeedapp.org.atq.models.SurahInfo;

import java.io.File;

public class DownloadUtil {

    public static final String AUDIO_FOLDER_NAME = "atqaudio";

    /**
     * With no active network this shows a toast and starts nothing; otherwise the task is built,
     * which loads the surah info in its constructor, and executed.
     */
    public static void downloadSurahAudioRecitation(Context context, int chapter) {
        if (!isNetworkAvailable(context)) {
            Toast.makeText(context,
                    "You are not connected to Internet. Please connect to Internet to download audio recitation",
                    Toast.LENGTH_LONG).show();
            return;
        }
        DownloadAudioRecitationAsyncTask downloadTask = new DownloadAudioRecitationAsyncTask(context, chapter);
        downloadTask.execute();
    }

    /**
     * Enqueues the recitation file and, when downloadTranslation is set, the translation file for
     * one verse, skipping each one already on disk. enqueue only hands the request to
     * DownloadManager, so this returns before any bytes arrive. The saved file name is the last
     * segment of the URL.
     */
    private static void downloadAudioRecitation(Context context, int chapter, int verse, boolean downloadTranslation) {
        try {
            if (!isAudioRecitationDownloaded(context, chapter, verse)) {
                String downloadUrl = Settings.Reciter.getRecitationUrl(context, chapter, verse);
                String[] splittedPath = downloadUrl.split("/");
                String fileName = splittedPath[splittedPath.length - 1];
                DownloadManager.Request request = initDownloadManagerRequest(downloadUrl, fileName);
                // The destination is relative to the app's external files dir: reciter folder,
                // then the raw chapter number, the same folder getRecitationFilePath looks in.
                request.setDestinationInExternalFilesDir(context,
                        "/" + PreferenceUtil.getSelectedReciter(context) + "/" + chapter, fileName);
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // If the service is unavailable the request is dropped without error and the verse
                // still counts as queued.
                if (manager != null) {
                    manager.enqueue(request);
                }
            }
            if (downloadTranslation && !isAudioTranslationDownloaded(context, chapter, verse)) {
                String downloadUrl = Settings.Reciter.getTranslationUrl(chapter, verse);
                String[] splittedPath = downloadUrl.split("/");
                // Hyphens are stripped from the name, e.g. a last segment "001-001.mp3" is saved
                // as "001001.mp3", the padded form getTranslationFilePath checks.
                String fileName = splittedPath[splittedPath.length - 1].replace("-", "");
                DownloadManager.Request request = initDownloadManagerRequest(downloadUrl, fileName);
                request.setDestinationInExternalFilesDir(context, "/" + AUDIO_FOLDER_NAME + "/" + chapter, fileName);
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                if (manager != null) {
                    manager.enqueue(request);
                }
            }
        } catch (Exception e) {
            // Rethrown so the task stops and shows "Finished" instead of counting the verse.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds <external storage>/Android/data/<package>/files/ by hand; the deletion and existence
     * checks look for downloaded folders under this root.
     */
    private static String getBaseFilePath(Context context) {
        return Environment.getExternalStorageDirectory().toString() +
                "/Android/data/" + context.getPackageName() + "/files/";
    }

    /**
     * Removes the whole folder of the Shamshad_Ali_46 reciter, all chapters included; any failure
     * is swallowed.
     */
    public static void deleteOldAudioFolder(Context context) {
        try {
            String folderPath = getBaseFilePath(context) + Settings.Reciter.Shamshad_Ali_46;
            deleteRecursive(new File(folderPath));
        } catch (Exception ignored) {}
    }

    /**
     * Shared request setup: wifi or mobile networks allowed, hidden from the Downloads UI, no
     * notification shown.
     */
    private static DownloadManager.Request initDownloadManagerRequest(String downloadUrl, String filename) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setDescription("Downloading audio file");
        request.setTitle(filename);
        request.setVisibleInDownloadsUi(false);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        return request;
    }

    /**
     * Asks for confirmation first; the toast appears only when deleteSurahAudioFolder reports
     * success, and the dialog is dismissed either way.
     */
    public static void deleteSurahAudioRecitation(final Context context, final int chapter) {
        AlertDialog.Builder alertDialog = AyahUtil.getAlertDialog(context);
        alertDialog.setTitle("Delete Audio");
        alertDialog.setMessage("Audio of all recitors downloaded for current surah will be deleted.\n\nAre you sure you want to delete?");
        alertDialog.setPositiveButton("YES", (dialog, which) -> {
            if (deleteSurahAudioFolder(context, chapter)) {
                Toast.makeText(context, "Surah audio deleted", Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        });
        alertDialog.setNegativeButton("NO", (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Deletes the chapter folder of every reciter in Settings.Reciter, not just the selected one,
     * then the chapter's translation folder. deleteRecursive ignores the result of File.delete, so
     * false comes back only when an exception is thrown, not when a file could not be removed.
     */
    private static boolean deleteSurahAudioFolder(Context context, int chapter) {
        try {
            String basePath = getBaseFilePath(context);
            for (Settings.Reciter reciter : Settings.Reciter.values()) {
                String folderPath = basePath + reciter.toString() + "/" + chapter;
                File selectedFolder = new File(folderPath);
                deleteRecursive(selectedFolder);
            }
            String translationFolder = basePath + AUDIO_FOLDER_NAME + "/" + chapter;
            File translationFile = new File(translationFolder);
            deleteRecursive(translationFile);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Depth first: children go before their directory, because File.delete fails on a non-empty
     * directory. If listFiles returns null the directory delete is still attempted; a missing path
     * does nothing.
     */
    private static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    public static boolean isFileDownloaded(String filePath) {
        try {
            return new File(filePath).exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Looks only in the selected reciter's folder; any exception while building the path yields
     * false.
     */
    public static boolean isAudioRecitationDownloaded(Context context, int chapter, int verse) {
        try {
            return new File(getRecitationFilePath(context, chapter, verse)).exists();
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isAudioTranslationDownloaded(Context context, int chapter, int verse) {
        try {
            return new File(getTranslationFilePath(context, chapter, verse)).exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Example: chapter 2, verse 255 gives .../files/<reciter>/2/002255.mp3; the folder uses the
     * raw chapter number while the file name uses the padded one.
     */
    public static String getRecitationFilePath(Context context, int chapter, int verse) {
        String chapterFormatted = getFormattedNumberForAudio(chapter);
        String verseFormatted = getFormattedNumberForAudio(verse);
        String folderPath = Environment.getExternalStorageDirectory().toString() +
                "/Android/data/" + context.getPackageName() + "/files/" + PreferenceUtil.getSelectedReciter(context) + "/" + chapter;
        return folderPath + "/" + chapterFormatted + verseFormatted + ".mp3";
    }

    public static String getTranslationFilePath(Context context, int chapter, int verse) {
        String chapterFormatted = getFormattedNumberForAudio(chapter);
        String verseFormatted = getFormattedNumberForAudio(verse);
        String translationFolder = getBaseFilePath(context) + AUDIO_FOLDER_NAME + "/" + chapter;
        return translationFolder + "/" + chapterFormatted + verseFormatted + ".mp3";
    }

    /**
     * Pads to three digits: 7 gives "007", 42 gives "042", 114 stays "114". Values of 1000 or more
     * pass unchanged, a negative such as -1 becomes "00-1", and a null argument throws on
     * unboxing.
     */
    public static String getFormattedNumberForAudio(Integer intValue) {
        if (intValue < 10) {
            return "00" + intValue;
        } else if (intValue < 100) {
            return "0" + intValue;
        } else {
            return intValue + "";
        }
    }

    /**
     * True only when an active network exists and reports connected; any exception counts as
     * offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    isAvailable = true;
                }
            }
        } catch (Exception ignored) {}
        return isAvailable;
    }

    /**
     * Queues one surah's downloads off the UI thread while a non-cancelable progress dialog counts
     * the verses queued so far; the String parameters are not read.
     */
    static class DownloadAudioRecitationAsyncTask extends AsyncTask<String, Integer, Boolean> {

        ProgressDialog progressDialog;
        final Context context;
        /**
         * Set by the Cancel button on the UI thread and checked before each verse, so verses
         * already queued are not withdrawn.
         */
        private boolean cancelled;
        private final boolean downloadTranslation;
        /**
         * Number of verses queued; onPostExecute compares it with the ayah count to tell a full
         * run from a cancelled or failed one.
         */
        private int downloadCount;
        final SurahInfo surahInfo;

        DownloadAudioRecitationAsyncTask(Context context, int surahNumber) {
            this.context = context;
            // Loaded here on the calling thread because onPreExecute needs the ayah count as the
            // progress maximum.
            this.surahInfo = new AyahTextService().getSurahInfoBySurah(context, surahNumber);
            downloadTranslation = PreferenceUtil.isPlayTranslation(context);
            downloadCount = 0;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Downloading audio");
            progressDialog.setMessage("Please wait...");
            progressDialog.setMax(surahInfo.getAyahCount());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (dialog, which) -> {
                cancelled = true;
                progressDialog.dismiss();
            });
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... sUrl) {
            try {
                int surahNo = surahInfo.getSurahNumber();
                // For every other surah, verse 1 of chapter 1 is queued first, outside the
                // progress count.
                if (surahNo != 1) {
                    DownloadUtil.downloadAudioRecitation(context, 1, 1, downloadTranslation);
                }
                // Example: a 7-verse surah publishes progress 1 to 7 and ends with downloadCount
                // 7; cancelling during verse 3 stops after it with 3.
                for (int verse = 1; verse <= surahInfo.getAyahCount() && !cancelled; verse++) {
                    DownloadUtil.downloadAudioRecitation(context, surahNo, verse, downloadTranslation);
                    publishProgress(verse);
                    downloadCount++;
                }
            } catch (Exception e) {
                // An exception from downloadAudioRecitation ends the loop and reports false.
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            // Success needs a run with no exception and every verse queued; since enqueue returns
            // before files arrive, surahs over 15 verses report that downloading continues in the
            // background.
            if (result && downloadCount > 0 && surahInfo.getAyahCount().equals(downloadCount)) {
                String msg;
                if (surahInfo.getAyahCount() > 15) {
                    msg = "Downloading in background";
                } else {
                    msg = "Download completed";
                }
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "Finished", Toast.LENGTH_LONG).show();
            }
        }
    }

}
