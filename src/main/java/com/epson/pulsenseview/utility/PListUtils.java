/*
 * Reads XML property lists from an Android XML resource, an InputStream, a file path, the app's
 * private files or the assets, and turns them into plain Java objects. A dict becomes a
 * HashMap<String, Object> and an array becomes an ArrayList<Object>. A string or key becomes a
 * trimmed String, an integer an Integer and a real a Double. A date becomes a Date, data a byte[],
 * and true or false a Boolean. Each public parse overload opens its source and hands an
 * XmlPullParser to the private parse, which descends recursively through parseDict, parseArray and
 * parseNodeValue; each of these consumes events up to its own closing tag. Checked XML, parse and
 * I/O errors are logged rather than thrown, so a failure while reading the root leaves the caller
 * with null.
 */
package com.epson.pulsenseview.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.util.Base64;

import com.epson.pulsenseview.constant.AppTimeZone;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Stateless helper: every member is static, and the only shared state is the tag lookup map and
 * the date format, both built once in static initializers.
 */
public class PListUtils {

    /* PListの基本データタイプ */
    enum PListTag {

        PLIST("plist"),      /* plist Value */
        ARRAY("array"),      /* Array    |--   配列           */
        DICT("dict"),        /* dict     |--   辞書           */
        KEY("key"),          /* key      |--   キー           */
        STRING("string"),    /* string   |--   文字列         */
        INTEGER("integer"),  /* integer  |--   数値(Integer)   */
        REAL("real"),        /* real     |--   数値(Double)   */
        DATE("date"),        /* date     |--   日付           */
        DATA("data"),        /* data     |--   バイナリデータ   */
        TRUE("true"),        /* true     |--   論理値           */
        FALSE("false");      /* false    |--   論理値           */

        private final String tagName;   /* タグ名 */
        /**
         * Reverse lookup from tag name to constant, filled once when the enum class loads; lookups
         * are case-sensitive, so "Dict" finds nothing.
         */
        private static final HashMap<String, PListTag> MAP;

        /* コンストラクタ */
        PListTag(String tagName) {
            this.tagName = tagName;
        }

        /* タグ名を返す */
        public String toString() {
            return this.tagName;
        }

        /**
         * タグ名からデータタイプを引き出す。
         *
         * @param tagName タグ名
         *
         * @return PListタグ
         */
        public static final PListTag valueOfTagName(String tagName) {
            // Returns null both for a null name and for any name that is not one of the eleven
            // plist tags, and callers treat that null as "skip this element".
            return (tagName == null) ? null : MAP.get(tagName);
        }

        static {
            // Runs after all constants are constructed, so values() is complete and each tagName
            // maps to its own constant.
            MAP = new HashMap<String, PListTag>();
            for (PListTag tag : PListTag.values()) {
                MAP.put(tag.toString(), tag);
            }
        }
    };

    /* PListの文字コード */
    public static final String PLIST_CHARSET = "UTF-8";

    /* PListのDate型に対応するデータフォーマット */
    public static final SimpleDateFormat PLIST_DATE_FORMAT;
    static {
        // The 'Z' is quoted, so it is matched as a literal letter rather than read as a zone; the
        // zone comes only from setTimeZone below.
        PLIST_DATE_FORMAT = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // Because the trailing Z is literal, a text such as yyyy-MM-dd'T'HH:mm:ss'Z' is read as
        // GMT wall time, whatever the device's default zone.
        PLIST_DATE_FORMAT.setTimeZone(AppTimeZone.GMT);
    }

    /* PListのDate型に対応するタイムゾーン */
    public static final TimeZone PLIST_DATE_TIME_ZONE = AppTimeZone.GMT;

    /**
     * PListをパースし、その結果を返す。
     *
     * @param context コンテキスト
     * @param resId   リソースID
     *
     * @return パース結果(パース失敗時はnull)
     */
    public static final Object parse(Context context, int resId) {
        Object result = null;
        if (context != null) {
            // A missing resource id makes getXml throw the unchecked Resources.NotFoundException,
            // which nothing here catches.
            XmlResourceParser parser = context.getResources().getXml(resId);
            if (parser != null) {
                try {
                    result = parse(parser);
                } finally {
                    // The compiled-resource parser holds native resources, so it is closed even
                    // though the private parse catches its own checked exceptions.
                    parser.close();
                }
            }
        }
        return result;
    }

    /**
     * PListをパースし、その結果を返す。
     *
     * @param input 入力ストリーム
     *
     * @return パース結果(パース失敗時はnull)
     */
    public static final Object parse(InputStream input) {
        BufferedReader reader = null;
        Object result = null;
        if (input != null) {
            try {
                // The stream is always decoded as UTF-8, whatever encoding the XML declaration
                // names; an unsupported charset would surface as an IOException and yield null.
                reader = new BufferedReader(new InputStreamReader(input, PLIST_CHARSET));
                // A fresh pull parser is built per call, so concurrent parses never share parser
                // state.
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                /* 解析対象のXMLファイルを設定する */
                parser.setInput(reader);
                /* データパース */
                result = parse(parser);
            } catch (XmlPullParserException e) {
                /* ログ出力 */
                LogUtils.e(e.getMessage());
            } catch (IOException e) {
                /* ログ出力 */
                LogUtils.e(e.getMessage());
            } finally {
                if (reader != null) {
                    try {
                        // Closing the reader also closes the wrapped InputStreamReader and the
                        // caller's stream, so the stream is closed once this method returns.
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        /* ログ出力 */
                        LogUtils.e(e.getMessage());
                    }
                }
            }

        }
        return result;
    }

    /**
     * PListをパースし、その結果を返す。
     *
     * @param pathname パス名
     *
     * @return パース結果(パース失敗時はnull)
     */
    public static final Object parse(String pathname) {
        // A null pathname makes the File constructor throw NullPointerException before parse(File)
        // can test for null.
        return parse(new File(pathname));
    }

    /**
     * PListをパースし、その結果を返す。
     *
     * @param file ファイル
     *
     * @return パース結果(パース失敗時はnull)
     */
    public static final Object parse(File file) {
        InputStream input = null;
        Object result = null;
        try {
            if (file != null) {
                // A missing or unreadable file raises FileNotFoundException, an IOException, so it
                // is logged and the method returns null.
                input = new FileInputStream(file);
                result = parse(input);
            }
        } catch (IOException e) {
            /* ログ出力 */
            LogUtils.e(e.getMessage());
        } finally {
            if (input != null) {
                try {
                    // The stream was already closed by parse(InputStream) through its reader;
                    // closing it a second time here has no further effect.
                    input.close();
                    input = null;
                } catch (IOException e) {
                    /* ログ出力 */
                    LogUtils.e(e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * PListをパースし、その結果を返す。
     *
     * @param context  コンテキスト
     * @param filename ファイル名
     *
     * @return パース結果(パース失敗時はnull)
     */
    public static final Object parse(Context context, String filename) {
        InputStream input = null;
        Object result = null;
        if (context != null) {
            try {
                // Opens a file by name in the application's private files directory; a name
                // containing a path separator makes openFileInput throw IllegalArgumentException,
                // which is not caught.
                input = context.openFileInput(filename);
                result = parse(input);
            } catch (IOException e) {
                /* ログ出力 */
                LogUtils.e(e.getMessage());
            } finally {
                if (input != null) {
                    try {
                        input.close();
                        input = null;
                    } catch (IOException e) {
                        /* ログ出力 */
                        LogUtils.e(e.getMessage());
                    }
                }
            }
        }
        return result;
    }

    /**
     * PListをパースし、その結果を返す。
     *
     * @param am AssetManager
     * @param filename ファイル名
     *
     * @return パース結果(パース失敗時はnull)
     */
    public static final Object parse(AssetManager am, String filename) {
        InputStream input = null;
        Object result = null;
        if (am != null) {
            try {
                // Asset paths are relative to the assets root, for example
                // "plist/CountryMaster.plist" as used by test.
                input = am.open(filename);
                result = parse(input);
            } catch (IOException e) {
                /* ログ出力 */
                LogUtils.e(e.getMessage());
            } finally {
                if (input != null) {
                    try {
                        input.close();
                        input = null;
                    } catch (IOException e) {
                        /* ログ出力 */
                        LogUtils.e(e.getMessage());
                    }
                }
            }
        }
        return result;
    }

    /**
     * XmlPullParserを使用してPListを解析し結果を返す。
     *
     * ※XmlPullParserのイベントタイプ
     *   > START_DOCUMENT     : 0
     *   > END_DOCUMENT       : 1
     *   > START_TAG          : 2
     *   > END_TAG            : 3
     *   > TEXT               : 4
     *
     * @param parser XmlPullParser
     *
     * @return 解析結果のオブジェクト
     */
    private static Object parse(XmlPullParser parser) {

        // Holds the single root container; it stays null until a root dict or array has been
        // parsed completely, so an exception thrown inside the recursion leaves it null.
        Object retObj = null;
        boolean isFormatError = false;

        if (parser != null) {
            // The label is on the try statement, so each break LINE_LOOP leaves both the while
            // loop and the try and resumes at the final debug log.
            LINE_LOOP:
            try {
                int type;
                /* パーサーの現在の状態を取得します。*/
                type = parser.getEventType();
                LogUtils.d("PARSE : START");
                // A parser that has already advanced past the start of the document is rejected as
                // a format error and the result is null.
                if (type == 0) { /* START_DOCUMENT */
                    boolean isPlist = false;
                    while (true) {
                        type = parser.next(); /* 次のイベントを取得します。*/
                        if (type == 1) { /* END_DOCUMENT */
                            LogUtils.d("EVENT : END_DOCUMENT");
                            break;
                        } else if (type == 2) { /* START_TAG */
                            // Any start tag after the root container, such as a second dict, ends
                            // parsing; the flag only triggers a log, and the first root object is
                            // still returned.
                            if (retObj != null) {
                                /* すでに返値オブジェクトが設定されている */
                            	isFormatError = true;
                                LogUtils.e("PList File Format Error");
                                break LINE_LOOP;
                            }
                            PListTag tag = PListTag.valueOfTagName(parser.getName());
                            // Unknown top-level tags are skipped, but the loop keeps reading their
                            // children, so a dict nested inside an unknown tag is still taken as
                            // the root.
                            if (tag == null) {
                                continue;
                            }
                            // The root container is accepted only once a plist start tag has been
                            // seen; a bare dict or array at the top is a format error.
                            if (tag == PListTag.DICT) {
                                if (isPlist) {
                                    retObj = parseDict(parser);
                                    continue;
                                } else {
                                    /* PListタグが存在しない */
                                    isFormatError = true;
                                    LogUtils.e("PList File Format Error");
                                    break LINE_LOOP;
                                }
                            } else if (tag == PListTag.ARRAY) {
                                if (isPlist) {
                                    retObj = parseArray(parser);
                                    continue;
                                } else {
                                    /* PListタグが存在しない */
                                    isFormatError = true;
                                    LogUtils.e("PList File Format Error");
                                    break LINE_LOOP;
                                }
                            } else if (tag == PListTag.PLIST) {
                                // The plist tag only sets the flag; its end tag and any text are
                                // ignored by the loop.
                                isPlist = true;
                                continue;
                            }
                            // Reached for a top-level key, string, integer, real, date, data, true
                            // or false, which cannot be a root.
                            isFormatError = true;
                            LogUtils.e("PList File Format Error");
                            break LINE_LOOP;
                        }
                    }
                } else {
                    isFormatError = true;
                    LogUtils.e("PList File Format Error");
                    break LINE_LOOP;
                }
            } catch (XmlPullParserException e) {
                /* ログ出力 */
                LogUtils.e(e.getMessage());
            } catch (ParseException e) {
                /* ログ出力 */
                LogUtils.e(e.getMessage());
            } catch (IOException e) {
                /* ログ出力 */
                LogUtils.e(e.getMessage());
            }
            LogUtils.d("PARSE : END");
        }

        // isFormatError only adds a log line; the returned value is not cleared.
        if (isFormatError) {
            LogUtils.e("Format Error.");
        }

        return retObj;
    }

    /**
     * XmlPullParserを使用して「<dict></dict>」内の
     * データを解析し結果を返す。
     *
     * ※XmlPullParserのイベントタイプ
     *   > START_DOCUMENT     : 0
     *   > END_DOCUMENT       : 1
     *   > START_TAG          : 2
     *   > END_TAG            : 3
     *   > TEXT               : 4
     *
     * @param parser XmlPullParser
     *
     * @return 解析結果のオブジェクト
     *
     * @throws XmlPullParserException xmlパースエラー発生時
     * @throws ParseException パースエラー発生時
     * @throws IOException IO関連エラー発生時
     */
    private static HashMap<String, Object> parseDict(XmlPullParser parser)
    	throws XmlPullParserException, ParseException, IOException {

        HashMap<String, Object> retMap = null;
        Object retObj = null;
        PListTag tag = null;
        String key = null;

        // An empty <dict></dict> returns an empty map, not null.
        retMap = new HashMap<String, Object>();
        /* パーサーの現在の状態を取得します。*/
        int type = parser.getEventType();
        // The tag to match on END_TAG events; nested dicts are consumed by the recursive call, so
        // the first </dict> seen at this level closes this dict.
        tag = PListTag.DICT;
        LINE_LOOP:
        while (true) {
            type = parser.next(); /* 次のイベントを取得します。*/
            // Reaching the end of the document before </dict> is a format error that unwinds to
            // the top-level parse, which then returns null.
            if (type == 1) {
                throw new ParseException("PList File Format Error(DICT)", 0);
            }
            /* 正規フォーマットの終端を発見した場合 */
            if (type == 3) {
                // Other end tags, such as the one that follows a self-closing <true/>, fall
                // through to the start-tag test and are skipped.
                if(tag == PListTag.valueOfTagName(parser.getName())) {
                    break LINE_LOOP;
                }
            }
            /* 開始タグ以外は無視 */
            if (type != 2) {
                continue LINE_LOOP;
            }

            PListTag keyTag = PListTag.valueOfTagName(parser.getName());
            // Unknown elements are skipped without changing the key state, so their text and end
            // tags are ignored and their known children are still parsed.
            if (keyTag == null) {
                continue LINE_LOOP;
            }
            // Entries alternate key then value: with no pending key, the next known element must
            // be a key with non-empty text. For example, <string> first or an empty <key></key>
            // throws.
            if (key == null) {
                /* キーを取得する(KEYタグ以外はフォーマットエラー) */
                Object keyObj = null;
                if (keyTag == PListTag.KEY) {
                    keyObj = parseNodeValue(parser, keyTag);
                }
                // parseNodeValue for KEY either returns a String or throws, so this check never
                // resets a key that was read.
                if ((keyObj != null) && (keyObj instanceof String)) {
                    key = (String)keyObj;
                } else {
                    key = null;
                }
                if (key == null) {
                    /* 不正なPListフォーマット */
                    throw new ParseException("PList File Format Error(KEY)", 0);
                }
                continue LINE_LOOP;
            }

            // A <data> value is decoded by parseNodeValue into a byte array, here and in parseArray.
            if (keyTag == PListTag.ARRAY) {
                retObj = parseArray(parser);
            } else if (keyTag == PListTag.DICT) {
                retObj = parseDict(parser);
            } else if (keyTag == PListTag.STRING) {
                retObj = parseNodeValue(parser, keyTag);
            } else if (keyTag == PListTag.REAL) {
                retObj = parseNodeValue(parser, keyTag);
            } else if (keyTag == PListTag.INTEGER) {
                retObj = parseNodeValue(parser, keyTag);
            } else if (keyTag == PListTag.DATE) {
                retObj = parseNodeValue(parser, keyTag);
            } else if (keyTag == PListTag.DATA) {
                retObj = parseNodeValue(parser, keyTag);
            } else if (keyTag == PListTag.TRUE) {
                retObj = Boolean.TRUE;
            } else if (keyTag == PListTag.FALSE) {
                retObj = Boolean.FALSE;
            } else {
                /* 不正なPListフォーマット */
                throw new ParseException("PList File Format Error", 0);
            }

            // A value that parsed to null, such as an empty <string></string> or a date the format
            // rejects, is dropped, and the key is absent from the map. A repeated key overwrites
            // the earlier value.
            if (retObj != null) {
                /* 取得値をマップに保存 */
                retMap.put(key, retObj);
            }

            // Clearing the key makes the next element a key again; a key directly followed by
            // another key reaches the else branch above and throws.
            key = null;
        }

        return retMap;
    }

    /**
     * XmlPullParserを使用して「<array></array>」内の
     * データを解析し結果を返す。
     *
     * ※XmlPullParserのイベントタイプ
     *   > START_DOCUMENT     : 0
     *   > END_DOCUMENT       : 1
     *   > START_TAG          : 2
     *   > END_TAG            : 3
     *   > TEXT               : 4
     *
     * @param parser XmlPullParser
     *
     * @return 解析結果のオブジェクト
     *
     * @throws XmlPullParserException xmlパースエラー発生時
     * @throws ParseException パースエラー発生時
     * @throws IOException IO関連エラー発生時
     */
    private static ArrayList<Object> parseArray(XmlPullParser parser)
    	throws XmlPullParserException, ParseException, IOException {

        ArrayList<Object> retList = null;
        Object retObj = null;
        PListTag tag = null;
        // An empty <array></array> returns an empty list, never null.
        retList = new ArrayList<Object>();
        /* パーサーの現在の状態を取得します。*/
        int type = parser.getEventType();
        tag = PListTag.ARRAY;
        LINE_LOOP:
        while (true) {
            type = parser.next(); /* 次のイベントを取得します。*/
            // An unclosed array at the end of the document is a format error that makes the whole
            // parse return null.
            if (type == 1) {
                throw new ParseException("PList File Format Error(ARRAY)", 0);
            }
            /* 正規フォーマットの終端を発見した場合 */
            if (type == 3) {
                // Nested arrays are consumed by the recursive call, so only this array's own
                // </array> reaches this test.
                if(tag == PListTag.valueOfTagName(parser.getName())) {
                    break LINE_LOOP;
                }
            }
            /* 開始タグ以外は無視 */
            if (type != 2) {
                continue LINE_LOOP;
            }

            // Unknown child elements are skipped; their own known children are still read as items
            // of this array.
            PListTag childTag = PListTag.valueOfTagName(parser.getName());
            if (childTag == null) {
                continue LINE_LOOP;
            }

            // Arrays have no keys, so a key or plist child reaches the else branch and throws.
            if (childTag == PListTag.ARRAY) {
                retObj = parseArray(parser);
            } else if (childTag == PListTag.DICT) {
                retObj = parseDict(parser);
            } else if (childTag == PListTag.STRING) {
                retObj = parseNodeValue(parser, childTag);
            } else if (childTag == PListTag.REAL) {
                retObj = parseNodeValue(parser, childTag);
            } else if (childTag == PListTag.INTEGER) {
                retObj = parseNodeValue(parser, childTag);
            } else if (childTag == PListTag.DATE) {
                retObj = parseNodeValue(parser, childTag);
            } else if (childTag == PListTag.DATA) {
                retObj = parseNodeValue(parser, childTag);
            } else if (childTag == PListTag.TRUE) {
                retObj = Boolean.TRUE;
            } else if (childTag == PListTag.FALSE) {
                retObj = Boolean.FALSE;
            } else {
                /* 不正なPListフォーマット */
                throw new ParseException("PList File Format Error", 0);
            }

            // Empty strings, empty numbers and unparseable dates give null and are left out, so
            // indexes shift; for example <string>a</string><string></string><string>b</string>
            // gives [a, b].
            if (retObj != null) {
                /* 取得値をリストに保存 */
                retList.add(retObj);
            }

        }

        return retList;
    }

    /**
     * XmlPullParserを使用してノードの値を解析し結果を返す。
     *
     * ※XmlPullParserのイベントタイプ
     *   > START_DOCUMENT     : 0
     *   > END_DOCUMENT       : 1
     *   > START_TAG          : 2
     *   > END_TAG            : 3
     *   > TEXT               : 4
     *
     * @param parser XmlPullParser
     * @param tag    キータグ
     *
     * @return 解析結果のオブジェクト
     *
     * @throws XmlPullParserException xmlパースエラー発生時
     * @throws ParseException パースエラー発生時
     * @throws IOException IO関連エラー発生時
     */
    private static Object parseNodeValue(XmlPullParser parser, PListTag tag)
		throws XmlPullParserException, ParseException, IOException {

        Object retObj = null;
        String str = null;
        int type;

        /* パーサーの現在の状態を取得します。*/
        type = parser.getEventType();
        LINE_LOOP:
        while (true) {
            // Called just after the value's start tag; it reads events up to the matching end tag,
            // so the caller resumes after the whole element.
            type = parser.next(); /* 次のイベントを取得します。*/
            if (type == 1) {
                throw new ParseException("PList File Format Error", 0);
            }
            /* 正規フォーマットの終端を発見した場合 */
            if (type == 3) {
                // With no text between the tags, the first event is already the matching end tag
                // and the method returns null for every kind except KEY.
                if(tag == PListTag.valueOfTagName(parser.getName())) {
                    break LINE_LOOP;
                }
            }
            /* テキスト以外はフォーマットエラー */
            if (type != 4) {
                // A child element inside a value, such as <string><b/></string>, is a format
                // error; if several text events occur, the last one wins.
                throw new ParseException("PList File Format Error", 0);
            }

            str = parser.getText();
            // Surrounding whitespace is trimmed for every kind, so " hello " becomes "hello".
            if (tag == PListTag.STRING) {
                if (str != null) {
                    retObj = str.trim();
                }
            } else if (tag == PListTag.INTEGER) {
                if (str != null) {
                    try {
                        // " 42 " becomes 42, while "4.5" or a value beyond the int range, such as
                        // 3000000000, throws NumberFormatException and becomes a ParseException.
                        retObj = Integer.valueOf(str.trim());
                    } catch (NumberFormatException e) {
                        throw new ParseException("PList File Format Error", 0);
                    }
                }
            } else if (tag == PListTag.REAL) {
                if (str != null) {
                    try {
                        retObj = Double.valueOf(str.trim());
                    } catch (NumberFormatException e) {
                        throw new ParseException("PList File Format Error", 0);
                    }
                }
            } else if (tag == PListTag.DATE) {
                if (str != null) {
                    try {
                        // With a ParsePosition, SimpleDateFormat returns null instead of throwing
                        // when the text does not match, so a malformed date becomes null and is
                        // dropped by the caller.
                        retObj = PLIST_DATE_FORMAT.parse(str.trim(), new ParsePosition(0));
                    } catch (IllegalArgumentException e) {
                        throw new ParseException("PList File Format Error", 0);
                    }
                }
            } else if (tag == PListTag.DATA) {
                if (str != null) {
                    try {
                        // Android's Base64 decoder throws IllegalArgumentException on bad padding
                        // or characters, which is turned into a format error here.
                        retObj = Base64.decode(str.trim(), Base64.DEFAULT);
                    } catch (IllegalArgumentException e) {
                        throw new ParseException("PList File Format Error(DATA is invalid)", 0);
                    }
                }
            } else if (tag == PListTag.KEY) {
                // An empty <key></key> never produces a text event, so it returns null here, and
                // parseDict then throws for the missing key.
                retObj = (str == null) ? null : str.trim();
                if (retObj == null) {
                    throw new ParseException("PList File Format Error(KEY == null)", 0);
                }
            } else {
                // Reached for container, plist, true or false tags, which parseDict and parseArray
                // never pass in.
                throw new ParseException("PList File Format Error", 0);
            }
        }

        return retObj;
    }

    /**
     * PListテスト関数
     *
     * @param context コンテキスト
     */
    public static final void test(Context context) {
        // Parses three asset plists and logs each result via %s, so a map or list prints through
        // its toString and a failed parse prints "null".
        LogUtils.d("START");
        LogUtils.d("CountryMaster=%s",
        		new Object[]{parse(context.getAssets(), "plist/CountryMaster.plist")});
        LogUtils.d("LanguageMaster=%s",
        		new Object[]{parse(context.getAssets(), "plist/LanguageMaster.plist")});
        LogUtils.d("TimeZoneMaster=%s",
        		new Object[]{parse(context.getAssets(), "plist/TimeZoneMaster.plist")});
        LogUtils.d("END");
    }

}
