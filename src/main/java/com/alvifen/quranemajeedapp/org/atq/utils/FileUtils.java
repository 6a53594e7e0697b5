/*
 * Writes a bitmap as a PNG into the external cache directory and shares it through a FileProvider
 * URI in a chooser. shareImage clears loose cache files first, then writes the image, wraps it
 * with the "<package>.provider" authority and starts an ACTION_SEND chooser; any failure along the
 * way shows a toast instead.
 */
package com.alvifen.quranemajeedapp.org.atq.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Writes only when createNewFile creates the file; if one of that name already exists its old
     * content is kept and returned. PNG is lossless, so the quality 0 has no effect. deleteOnExit
     * marks it for removal when the VM exits.
     */
    public static File bitmapToCacheFile(Bitmap bitmap, File cacheDir, String filename) throws IOException {
        File f = new File(cacheDir, filename);
        if (f.createNewFile()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 , bos);

            byte[] bitmapData = bos.toByteArray();
            try (FileOutputStream fos = new FileOutputStream(f)) {
                fos.write(bitmapData);
                fos.flush();
            }
        }
        f.deleteOnExit();
        return f;
    }

    /**
     * Deletes plain files directly in the cache dir, leaving subdirectories and their contents. If
     * listFiles returns null the loop throws, which shareImage catches.
     */
    private static void cleanCache(File cacheDir) {
        for (File file : cacheDir.listFiles()) {
            if (file.isDirectory()) {
                continue;
            }
            file.delete();
        }
    }

    public static void shareImage(Context context, Bitmap bitmap, String baseName) {
        try {
            File cacheDir = context.getExternalCacheDir();
            // Clearing first lets createNewFile succeed, so an earlier image of the same name is
            // replaced rather than reused.
            cleanCache(cacheDir);
            String filename = baseName + ".png";
            File selectedFile = bitmapToCacheFile(bitmap, cacheDir, filename);
            Uri uri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider", selectedFile);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(Intent.createChooser(shareIntent, "Share with"));
        } catch (Exception e) {
            Toast.makeText(context,
                    "An error occured while sharing ayah as image.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
