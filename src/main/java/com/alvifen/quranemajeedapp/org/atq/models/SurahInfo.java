/*
 * Immutable pair of a surah number and its ayah count; the count is a boxed Integer, so unboxing a
 * null count throws.
 */
package com.alvifen.quranemajeedapp.org.atq.models;

public class SurahInfo {

    private final int surahNumber;
    private final Integer ayahCount;

    public SurahInfo(int surahNumber, Integer ayahCount) {
        this.surahNumber = surahNumber;
        this.ayahCount = ayahCount;
    }

    public int getSurahNumber() {
        return surahNumber;
    }

    public Integer getAyahCount() {
        return ayahCount;
    }
}
