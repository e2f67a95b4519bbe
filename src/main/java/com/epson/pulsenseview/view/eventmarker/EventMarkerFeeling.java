/*
 * Lists the feeling choices for an event marker. Each entry pairs a stored string key with a
 * normal image and a selected image. The first entry has no key and serves as the default, and
 * fromString turns stored text back into an entry.
 */
package com.epson.pulsenseview.view.eventmarker;

import com.epson.pulsenseview.R;

/**
 * イベントマーカの心の状態の種類と、その表示画像を表すenum
 */
public enum EventMarkerFeeling {
    /**
     * Default entry: null key, no normal image, only a selected image.
     */
    Feeling(null, 0, R.drawable.i04_map_map_mood_f_2x),
    Feeling1("00", R.drawable.i04_map_map_mood_n1_2x, R.drawable.i04_map_map_mood_f1_2x),
    Feeling2("10", R.drawable.i04_map_map_mood_n2_2x, R.drawable.i04_map_map_mood_f2_2x),
    Feeling3("20", R.drawable.i04_map_map_mood_n3_2x, R.drawable.i04_map_map_mood_f3_2x),
    Feeling4("30", R.drawable.i04_map_map_mood_n4_2x, R.drawable.i04_map_map_mood_f4_2x),
    Feeling5("40", R.drawable.i04_map_map_mood_n5_2x, R.drawable.i04_map_map_mood_f5_2x);

    private final String feeling;
    private final int resId;
    private final int selectedResId;

    public String getFeeling() {
        return feeling;
    }

    public int getResId() {
        return resId;
    }

    public int getSelectedResId() {
        return selectedResId;
    }

    private EventMarkerFeeling(String feeling, int resId, int selectedResId) {
        this.feeling = feeling;
        this.resId = resId;
        this.selectedResId = selectedResId;
    }

    /**
     * 文字列feelingからすべての定義済みEventMarkerFeelingを検索し、
     * 文字列feelingにマッチする、最初のEventMarkerFeelingを見つけます。
     * 見つからない時はnullを返します。
     * @param feeling 検索する文字列
     * @return 見つかったEventMarkerFeeling
     */
    public final static EventMarkerFeeling fromString(String feeling) {
        // Scans in declaration order. Null and empty input both match Feeling, so Feeling must
        // stay first; otherwise a null argument would reach feeling.isEmpty() and throw. A key
        // such as "20" returns Feeling3, and an unknown key such as "50" returns null.
        EventMarkerFeeling[] values = values();
        for (int i = 0, length = values.length; i < length; i++) {
            final EventMarkerFeeling value = values[i];
            String feelingKey = value.getFeeling();
            final boolean flag;
            if (feeling != null && feelingKey != null) {
                flag = feelingKey.equals(feeling);
            } else if (feeling == feelingKey) {
                flag = true;
            } else {
                flag = feeling.isEmpty();
            }
            if (flag) {
                return value;
            }
        }
        return null;
    }
}
