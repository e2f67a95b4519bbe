package com.epson.pulsenseview.utility;

/**
 * バージョンを比較するクラス。
 * バージョンの文字列を初期化し、インタフェース(Comparable)を利用して
 * 容易に比較する。
 * 先頭の数値部分以外を削除するアルゴリズム使用。
 */
public class VersionUtils implements Comparable<VersionUtils>
{
	/**
	 * One or two digits, a dot, and exactly two digits, e.g. "1.05" or "01.05".
	 */
	public final static String FIRMWARE_VERSION_FORMAT = "\\d?\\d\\.\\d\\d";


	/**
	 * バージョン表記.
	 */
	private String version;

	/**
	 * コンストラクタ.
	 *
	 * @param version バージョン
	 */
	public VersionUtils(String version)
	{
		this.version = version;
	}

	/**
	 * バージョンを取得する
	 * @return バージョン
	 */
	public String getVersion()
	{
		return version;
	}

	/**
	 * バージョンを比較する.
	 *
	 * @param another 比較対象のVersionUtilsオブジェクト
	 * @return 等しい場合は0。このオブジェクトが比較対象より古い場合は負の数。
	 * それ以外の場合は正の数を戻す
	 */
	@Override
	public int compareTo(VersionUtils another)
	{
		// A null argument sorts before every version.
		if (another==null)
		{
			return 1;
		}
		else
		{
			// Comparison is by decimal value, so "01.05" < "01.10" and "1.5" equals "01.50". An
			// unparsable version throws NumberFormatException here.
			float a= parseFloat(this.getVersion());
			float b= parseFloat(another.getVersion());
			if (a<b)
			{
				return -1;
			}
			else if (a>b)
			{
				return 1;
			}
		}
		return 0;
	}

	/**
	 * 特定のルールに沿ってバージョン比較.
	 *<b>*先頭の数値部分以外を除去</b>
	 *<b>*数値は少数として変換</b>
	 * @param versionA バージョン表記
	 *     例) 01.00 = >1.0
	 * @param versionB バージョン表記
	 *    例) 01.00 = >1.0
	 * @return 等しい場合は0。AはBより古い場合は負の数。それ以外の場合は正の数を戻す
	 */
	public static int compareToFloat(String versionA, String versionB)
	{
		// Unlike compareTo, an unparsable version is logged and counted as 0.
		float a=0;
		float b=0;

		try
		{
			a = parseFloat(versionA);
		}
		catch (NumberFormatException e )
		{
			LogUtils.d("versionA : Invalid number format");
		}

		try
		{
			b = parseFloat(versionB);
		}
		catch (NumberFormatException e)
		{
			LogUtils.d("versionB : Invalid number format");
		}

		if (a<b)
		{
			return -1;
		}
		else if (a>b)
		{
			return 1;
		}

		return 0;
	}

	/**
	 * 左から文字毎にチェックして、最初の数値を取得する
	 *
	 * @param str 数値+文字列を文字列
	 * @return 最初の数値
	 */
	private static float parseFloat(String str)
	{
		// Takes the leading run of digits and dots, e.g. "01.00abc" -> "01.00" -> 1.0. A non-digit
		// first character, e.g. "v1.2", gives 0.
		String[] tokens = str.split("[^0-9\\.]");
		String first = tokens[0];
		if (first.isEmpty())
			first = "0";

		//数値の最後が、ドット（'.'）の場合は除去する
		if (first.endsWith("."))
			first = first.substring(0, first.length() - 1);

		// A token with two dots, e.g. "1.2.3", throws NumberFormatException.
		return Float.parseFloat(first);
	}
}
