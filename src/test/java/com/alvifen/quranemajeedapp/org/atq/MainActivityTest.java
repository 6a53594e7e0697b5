/*
 * Robolectric tests drive MainActivity through its buttons and check what follows: DownloadManager
 * requests, files under external storage, dialogs, toasts and started intents. The click helper
 * sets the picker before clicking, because the handlers read its value at click time. Each helper
 * drains the main looper before returning, so the test can assert right away.
 */
package com.alvifen.quranemajeedapp.org.atq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.alvifen.quranemajeedapp.org.atq.utils.DownloadUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        // The download task's background work runs at once, on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() runs onCreate, so the old-folder deletion has already happened before any test
        // body starts.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void click(int buttonId, int surah) {
        ((NumberPicker) activity.findViewById(R.id.surah_picker)).setValue(surah);
        activity.findViewById(buttonId).performClick();
        // Runs the work the click posted to the main thread, so dialogs and toasts exist before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File create(String path) throws IOException {
        File file = new File(path);
        // Creates the reciter and surah folders as needed. The assertion on createNewFile makes a
        // leftover file fail the test rather than pass silently.
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    private String filesPath(String folder) {
        // Spells out the external files path by hand, so a file can be placed under a reciter
        // folder other than the selected one.
        return Environment.getExternalStorageDirectory() + "/Android/data/" + activity.getPackageName()
                + "/files/" + folder;
    }

    /** Each queued request as "url -> destination", the destination relative to the external files dir. */
    private List<String> queued() {
        ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        String files = Uri.fromFile(activity.getExternalFilesDir(null)).toString();
        List<String> requests = new ArrayList<>();
        // Request ids are taken to run 0, 1, 2 and so on; the loop stops once it has read as many
        // requests as the manager counts.
        for (long id = 0; requests.size() < manager.getRequestCount(); id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
            // Removing the files-dir URI prefix leaves destinations such as
            // /Shamshad_Ali_64/112/112001.mp3.
            requests.add(request.getUri() + " -> " + request.getDestination().toString().replace(files, ""));
        }
        return requests;
    }

    @Test
    public void startShowsControlsAndClearsOldRecitation() throws IOException {
        File oldAudio = create(filesPath("Shamshad_Ali_46/2/002001.mp3"));
        // Started by the manifest's launcher intent, as on a device.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // The activity is rebuilt so that onCreate runs after the old file exists.
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The grandparent folder is the whole Shamshad_Ali_46 folder, so the old reciter's folder
        // must be gone, not just the file.
        assertFalse(oldAudio.getParentFile().getParentFile().exists());
        NumberPicker picker = activity.findViewById(R.id.surah_picker);
        assertEquals(1, picker.getMinValue());
        assertEquals(114, picker.getMaxValue());
        assertTrue(activity.findViewById(R.id.download_button).isShown());
        assertTrue(activity.findViewById(R.id.delete_button).isShown());
        assertTrue(activity.findViewById(R.id.share_button).isShown());
    }

    @Test
    public void downloadQueuesFirstVerseAndEveryVerseOfSurah() {
        click(R.id.download_button, 112);
        // Surah 112 has 4 verses, and the first verse of surah 1 is queued ahead of them, giving 5
        // requests.
        assertEquals(List.of(
                "https://audio.example.org/Shamshad_Ali_64/001001.mp3 -> /Shamshad_Ali_64/1/001001.mp3",
                "https://audio.example.org/Shamshad_Ali_64/112001.mp3 -> /Shamshad_Ali_64/112/112001.mp3",
                "https://audio.example.org/Shamshad_Ali_64/112002.mp3 -> /Shamshad_Ali_64/112/112002.mp3",
                "https://audio.example.org/Shamshad_Ali_64/112003.mp3 -> /Shamshad_Ali_64/112/112003.mp3",
                "https://audio.example.org/Shamshad_Ali_64/112004.mp3 -> /Shamshad_Ali_64/112/112004.mp3"),
                queued());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertEquals(4, ((ProgressDialog) progress).getMax());
        assertEquals("Download completed", ShadowToast.getTextOfLatestToast());

        // Past 15 verses the files are still arriving when the task ends.
        click(R.id.download_button, 2);
        List<String> requests = queued();
        // The earlier 5 requests stay queued. Surah 2 adds 1 + 286 more, so index 5 is the first
        // request of the second click and index 291 its last, verse 286.
        assertEquals(5 + 287, requests.size());
        assertTrue(requests.get(5).endsWith("/1/001001.mp3"));
        assertTrue(requests.get(291).endsWith("/Shamshad_Ali_64/2/002286.mp3"));
        assertEquals("Downloading in background", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadQueuesTranslationWhenSettingIsOn() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("play_translation", true).commit();
        click(R.id.download_button, 112);
        List<String> requests = queued();
        // With translation on, each of the 5 recitation requests has a translation partner, giving
        // 10. The saved translation name drops the hyphen from the URL's 112-004.
        assertEquals(10, requests.size());
        assertEquals("https://audio.example.org/atqaudio/112-004.mp3 -> /atqaudio/112/112004.mp3", requests.get(9));
    }

    @Test
    public void downloadSkipsWhenOfflineOrAlreadyDownloaded() throws IOException {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network counts as offline, so only a toast appears and nothing is queued.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.download_button, 112);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You are not connected to Internet"));
        assertTrue(queued().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // An existing file for verse 2 makes the download skip it. That leaves 4 requests: surah 1
        // verse 1, then verses 1, 3 and 4.
        create(DownloadUtil.getRecitationFilePath(activity, 112, 2));
        click(R.id.download_button, 112);
        List<String> requests = queued();
        assertEquals(4, requests.size());
        assertFalse(requests.toString().contains("112002.mp3"));
    }

    @Test
    public void deleteAsksThenRemovesSurahOfEveryReciter() throws IOException {
        // The surah 112 file sits under the old reciter, the current reciter and the translation
        // folder, to show the delete reaches all three.
        List<File> surahFiles = List.of(create(filesPath("Shamshad_Ali_46/112/112001.mp3")),
                create(DownloadUtil.getRecitationFilePath(activity, 112, 1)),
                create(DownloadUtil.getTranslationFilePath(activity, 112, 1)));
        // A file of surah 113 must survive, proving the delete covers only the picked surah.
        File otherSurah = create(DownloadUtil.getRecitationFilePath(activity, 113, 1));

        click(R.id.delete_button, 112);
        // Cancelling the confirmation dialog leaves every file in place.
        answer(Dialog.BUTTON_NEGATIVE);
        for (File file : surahFiles) {
            assertTrue(file.exists());
        }

        click(R.id.delete_button, 112);
        answer(Dialog.BUTTON_POSITIVE);
        for (File file : surahFiles) {
            // Each surah folder itself is removed, not just its files.
            assertFalse(file.getParentFile().exists());
        }
        assertTrue(otherSurah.exists());
        assertEquals("Surah audio deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsScreenAsPngThroughFileProvider() {
        // Picking 36 sets the shared file name to surah_36.png.
        click(R.id.share_button, 36);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI authority must match the app's FileProvider, so the receiving app can read the
        // image.
        assertEquals("com.alvifen.quranemajeedapp.org.atq.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/surah_36.png"));
        // The PNG itself is written to the external cache dir and must be non-empty.
        assertTrue(new File(activity.getExternalCacheDir(), "surah_36.png").length() > 0);
    }
}
