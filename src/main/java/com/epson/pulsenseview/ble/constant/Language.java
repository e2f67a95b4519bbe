/*
 * Language tags, each with the tag it reports through toString and the string fromString matches
 * it by.
 */
package com.epson.pulsenseview.ble.constant;

public enum Language {
    JA_JP("ja-JP", "ja-JP"), //日本語
    JA   ("ja-JP", "ja"),    //日本語
    EN_US("en-US", "en-US"), //米国英語
    EN_GB("en-GB", "en-GB"), //イギリス英語
    DE_DE("de-DE", "de-DE"), //ドイツ語
    DE   ("de-DE", "de"),
    FR_FR("fr-FR", "fr-FR"), //フランス語
    FR_CA("fr-CA", "fr-CA"), //フランス語(カナダ)
    ZH_CN("zh-CN", "zh-CN"), //中国語(簡体字)
    ZH_TW("zh-TW", "zh-TW"), //中国語(台湾)
    ZH_tw("zh-TW", "zh-tw")
    ;
    private final String name;
    private final String fromPF;

    public String getFromPF() { return this.fromPF; }

    private Language (final String name, final String fromPF) {
        this.name = name;
        this.fromPF = fromPF;
    }

    public String toString() { return this.name; }

    /**
     * Matching ignores case and takes the first constant in declaration order, so "zh-tw" resolves
     * to ZH_TW, never ZH_tw, and any unknown string falls back to JA_JP.
     */
    public static Language fromString(String language) {
        for (Language l : Language.values()) {
            if (language.equalsIgnoreCase(l.getFromPF())) {
                return l;
            }
        }
        return JA_JP;
    }
    public static Language order(int i) {
        return Language.values()[i];
    }
}
