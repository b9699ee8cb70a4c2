/*
 * One step of a rosary prayer: a text step (title, prayer text, how many times it is said) or a
 * music step with its background picture and the audio path inside the expansion file.
 * Equality stays identity-based: identical steps repeat in a rosary and pages key on hashCode.
 */
package com.ixletix.shared.data;

public class DailyRosaryData {
    private final boolean isMusic;
    private final String title;
    private final String detail;
    private final int value;
    private int bgImgSource;
    private String musicSource = "";

    public DailyRosaryData(boolean isMusic, String title, String detail, int value) {
        this.isMusic = isMusic;
        this.title = title;
        this.detail = detail;
        this.value = value;
    }

    public DailyRosaryData(boolean isMusic, String title, String detail, int value, int bgImgSource, String musicSource) {
        this(isMusic, title, detail, value);
        this.bgImgSource = bgImgSource;
        this.musicSource = musicSource == null ? "" : musicSource;
    }

    public boolean isMusic() {
        return isMusic;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public int getValue() {
        return value;
    }

    public int getBgImgSource() {
        return bgImgSource;
    }

    public String getMusicSource() {
        return musicSource;
    }
}
