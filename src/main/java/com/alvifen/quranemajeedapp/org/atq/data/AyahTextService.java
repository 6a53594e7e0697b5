/*
 * Looks up a surah's ayah count in the ayah_counts resource and pairs it with the surah number in
 * a SurahInfo.
 */
package com.alvifen.quranemajeedapp.org.atq.data;

import android.content.Context;

import com.alvifen.quranemajeedapp.org.atq.R;
import com.alvifen.quranemajeedapp.org.atq.models.SurahInfo;

public class AyahTextService {

    /**
     * The ayah counts ship as the integer-array resource ayah_counts, surah 1 first.
     */
    public SurahInfo getSurahInfoBySurah(Context context, int surah) {
        int[] ayahCounts = context.getResources().getIntArray(R.array.ayah_counts);
        // A surah of 0, or one above the array length, throws ArrayIndexOutOfBoundsException.
        return new SurahInfo(surah, ayahCounts[surah - 1]);
    }
}
