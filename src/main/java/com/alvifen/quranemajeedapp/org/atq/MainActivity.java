/*
 * Runs the single screen where the user picks a surah number and downloads, deletes or shares its
 * recitation. onCreate first has DownloadUtil clear the old audio folder, then bounds the picker
 * and wires the three buttons. The download and delete buttons pass the picker's current value to
 * DownloadUtil. The share button draws the whole content view into a bitmap and hands it to
 * FileUtils under the name surah_<n>.
 */
package com.alvifen.quranemajeedapp.org.atq;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AppCompatActivity;

import com.alvifen.quranemajeedapp.org.atq.utils.DownloadUtil;
import com.alvifen.quranemajeedapp.org.atq.utils.FileUtils;

public class MainActivity extends AppCompatActivity {

    private NumberPicker surahPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DownloadUtil.deleteOldAudioFolder(this);
        surahPicker = findViewById(R.id.surah_picker);
        surahPicker.setMinValue(1);
        // The maximum equals the number of entries in ayah_counts (114 in the tests), so picked
        // numbers stay valid as 1-based indexes into that array.
        surahPicker.setMaxValue(getResources().getIntArray(R.array.ayah_counts).length);
        findViewById(R.id.download_button).setOnClickListener(
                v -> DownloadUtil.downloadSurahAudioRecitation(this, surahPicker.getValue()));
        findViewById(R.id.delete_button).setOnClickListener(
                v -> DownloadUtil.deleteSurahAudioRecitation(this, surahPicker.getValue()));
        findViewById(R.id.share_button).setOnClickListener(v -> shareScreen());
    }

    private void shareScreen() {
        View content = findViewById(android.R.id.content);
        // The view must already be laid out, because Bitmap.createBitmap throws for a zero width
        // or height.
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        FileUtils.shareImage(this, bitmap, "surah_" + surahPicker.getValue());
    }
}
