/*
 * Rejects any text insertion into an EditText-style field when it contains one of the emoji
 * sequences in UNICODE_EMOJI_TABLE. A static block turns every table row into a literal code-point
 * string and joins them into one regular expression. filter runs that pattern over each inserted
 * chunk and returns either an empty string or the chunk unchanged, and an optional listener is
 * told the outcome of each call.
 */
package com.epson.pulsenseview.helper;

import android.text.InputFilter;
import android.text.Spanned;

import com.epson.pulsenseview.constant.UnicodeEmojiTable;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * EditTextなどの入力時にEmoji文字を除去する{@link InputFilter}クラス。
 * {@link InputFilterListener}インターフェイスを実装して
 * {@link EmojiInputFilter#setInputFilterListener(InputFilterListener) リスナーをセット}すると、
 * {@link EmojiInputFilter#filter(CharSequence, int, int, Spanned, int, int)}呼び出し後に
 * {@link InputFilterListener#onFilter(boolean, CharSequence, CharSequence)}が呼び出さる。
 */
public class EmojiInputFilter implements InputFilter, UnicodeEmojiTable {

    /** Emoji文字判定用正規表現 */
    public static final Pattern REGEXP_PATTERN;
    private InputFilterListener mListener;

    // Emoji文字判定用正規表現文字列のセットアップ
    static {
        // Each table row is a sequence of code points; Character.toChars turns each into one or
        // two UTF-16 chars, and rows are joined with | as alternatives.
        StringBuilder buff = new StringBuilder();
        int index = 0;
        for (int[] table : UNICODE_EMOJI_TABLE) {
            // 各Emojiコードにマッチするように正規表現に設定する
            if (index > 0) buff.append("|");
            for (int codepoint : table) {
                buff.append(Character.toChars(codepoint));
            }
            index++;
        }
        // Wrapped as ^.*(?:...).*$ with DOTALL, so matches() succeeds when an emoji appears
        // anywhere, newlines included.
        REGEXP_PATTERN = Pattern.compile(String.format("^.*(?:%s).*$", buff.toString()), Pattern.DOTALL);
    }

    public void setInputFilterListener(InputFilterListener listener) {
        mListener = listener;
    }

    public InputFilterListener getInputFilterListener() {
        return mListener;
    }

    /**
     * Emoji入力時にフィルタ処理を行う。
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
            Spanned dest, int dstart, int dend) {
        CharSequence result;
        // Emoji文字入力対策
        Matcher matcher = REGEXP_PATTERN.matcher(source);
        if (matcher.matches()) {
            // REJECT
            // 登録されたリスナーにフィルタ実行の結果を通知する
            if (mListener != null) {
                // group() is group 0, which with the anchored pattern is the whole source, not the
                // emoji alone.
                mListener.onFilter(false, source, matcher.group());
            }
            // マッチしたら入力文字列は空文字に設定する
            result = "";
        } else {
            // ACCEPT
            // 登録されたリスナーにフィルタ実行の結果を通知する
            if (mListener != null) {
                mListener.onFilter(true, source, null);
            }
            result = source;
        }
        return result;
    }

    /**
     * Debug helper that logs each table row as text, with its index.
     */
    public static final void dump() {
        int index = 0;
        for (int[] table : UNICODE_EMOJI_TABLE) {
            StringBuilder buff = new StringBuilder();
            for (int codepoint : table) {
                buff.append(Character.toChars(codepoint));
            }
            LogUtils.d("[%3d] %s", index, buff.toString());
            index++;
        }
    }
}
