/*
 * Loads the time-zone, country and language master lists from plist assets through
 * PListUtils.parse and converts them into entity lists, with Gson conversion to JSON. Each loader
 * expects a top-level array of dictionaries and hands each dictionary to a matching create method.
 * A parse failure, a non-array root, any non-dictionary row or any rejected row makes the whole
 * result null. Bad rows are logged and skipped, so every problem is logged before the null return.
 */
package com.epson.pulsenseview.helper;

import android.content.Context;

import com.epson.pulsenseview.helper.entity.CountryEntity;
import com.epson.pulsenseview.helper.entity.CountryMasterEntity;
import com.epson.pulsenseview.helper.entity.LanguageEntity;
import com.epson.pulsenseview.helper.entity.LanguageMasterEntity;
import com.epson.pulsenseview.helper.entity.TimeZoneEntity;
import com.epson.pulsenseview.helper.entity.TimeZoneMasterEntity;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PListUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public class PListHelper {

	public static final String PLIST_PATH_TIME_ZONE_MASTER = "plist/TimeZoneMaster.plist";
	public static final String PLIST_PATH_COUNTRY_MASTER = "plist/CountryMaster.plist";
	public static final String PLIST_PATH_LANGUAGE_MASTER = "plist/LanguageMaster.plist";

	/**
	 * The enum constant names double as the plist dictionary keys through toString().
	 */
	enum KEYS_TIME_ZONE {
		code, display, timezone, minutes
	}

	enum KEYS_COUNTRY {
		code, display, unit
	}

	enum KEYS_LANGUAGE {
		code, display
	}

	public static final TimeZoneMasterEntity getTimeZoneMaster(Context context) {
		Object obj = PListUtils.parse(context.getAssets(), PLIST_PATH_TIME_ZONE_MASTER);
		if (null == obj) {
			LogUtils.e("Parse Error");
			return null;
		}
		boolean isWrong = false;
		TimeZoneMasterEntity ret = null;
		//check Array
		if (!(obj instanceof ArrayList<?>)) {
			LogUtils.e("Format Error");
			return null;
		}
		ArrayList<TimeZoneEntity> list = new ArrayList<TimeZoneEntity>();
		// The loop keeps going after an error, so isWrong only decides the result once every row
		// has been checked.
		for (Object obj2 : (ArrayList<?>) obj) {
			//check HashMap
			if (!(obj2 instanceof HashMap<?, ?>)) {
				LogUtils.e("Format Error");
				isWrong = true;
				continue;
			}
			// Unchecked cast: the key and value types of the dictionary are not verified here.
			TimeZoneEntity entity = createTimeZoneEntity((HashMap<String, Object>) obj2);
			if (null == entity) {
				LogUtils.e("Format Error");
				isWrong = true;
				continue;
			}
			list.add(entity);
		}

		if (!isWrong){
			ret = new TimeZoneMasterEntity();
			ret.setTimeZoneList(list);
		}
		return ret;
	}

	/**
	 * Missing or wrong-typed code and timezone values are left unset rather than rejected. Only a
	 * non-string element inside display makes this return null. A null map yields an empty entity,
	 * and the minutes key is never read.
	 */
	private static TimeZoneEntity createTimeZoneEntity(HashMap<String, Object> map) {
		TimeZoneEntity ret = new TimeZoneEntity();
		boolean isWrong = false;

		//check HashMap
		if (null != map) {
			Object obj = map.get(KEYS_TIME_ZONE.code.toString());
			if (null != obj && obj instanceof String) {
				ret.setCode((String) obj);
			}

			obj = map.get(KEYS_TIME_ZONE.display.toString());
			if (null != obj && (obj instanceof ArrayList<?>)) {
				ArrayList<String> list = new ArrayList<String>();
				for (Object obj2 : (ArrayList<?>) obj) {
					//check String
					if (null != obj2 && (obj2 instanceof String)) {
						list.add((String) obj2);
						continue;
					}

					LogUtils.e("Format Error");
					isWrong = true;
				}
				ret.setDisplayList(list);
			}

			obj = map.get(KEYS_TIME_ZONE.timezone.toString());
			if (null != obj && (obj instanceof String)) {
				// An unrecognised zone id leaves the entity's time zone unset.
				TimeZone timezone = createTimeZoneFromString((String) obj);
				if (null != timezone) {
					ret.setTimeZone(timezone);
				}
			}
		}
		if (isWrong) {
			ret = null;
		}
		return ret;
	}

	/**
	 * TimeZone.getTimeZone returns GMT for unknown ids, so the id comparison filters them out.
	 * "Asia/Tokyo" returns that zone, while "Foo/Bar" yields GMT, whose id differs, so the result
	 * is null.
	 */
	public static final TimeZone createTimeZoneFromString(String id) {
		TimeZone ret = null;
		if (null != id) {
			TimeZone tz = TimeZone.getTimeZone(id);
			if (tz.getID().equals(id)) {
				ret = tz;
			}
		}
		return ret;
	}

	/**
	 * Same validation and all-or-nothing result as getTimeZoneMaster, but rows go through
	 * createCountryEntity.
	 */
	public static final CountryMasterEntity getCountryMaster(Context context) {
		Object obj = PListUtils.parse(context.getAssets(), PLIST_PATH_COUNTRY_MASTER);
		if (null == obj) {
			LogUtils.e("Parse Error");
			return null;
		}
		boolean isWrong = false;
		CountryMasterEntity ret = null;
		//check Array
		if (!(obj instanceof ArrayList<?>)) {
			LogUtils.e("Format Error");
			return null;
		}
		ArrayList<CountryEntity> list = new ArrayList<CountryEntity>();
		for (Object obj2 : (ArrayList<?>) obj) {
			//check HashMap
			if (!(obj2 instanceof HashMap<?, ?>)) {
				LogUtils.e("Format Error");
				isWrong = true;
				continue;
			}
			CountryEntity entity = createCountryEntity((HashMap<String, Object>) obj2);
			if (null == entity) {
				LogUtils.e("Format Error");
				isWrong = true;
				continue;
			}
			list.add(entity);
		}

		if (!isWrong){
			ret = new CountryMasterEntity();
			ret.setCountryList(list);
		}
		return ret;
	}

	private static CountryEntity createCountryEntity(HashMap<String, Object> map) {
		CountryEntity ret = new CountryEntity();
		boolean isWrong = false;

		//check HashMap
		if (null != map) {
			Object obj = map.get(KEYS_COUNTRY.code.toString());
			if (null != obj && obj instanceof String) {
				ret.setCode((String) obj);
			}

			obj = map.get(KEYS_COUNTRY.display.toString());
			if (null != obj && (obj instanceof ArrayList<?>)) {
				ArrayList<String> list = new ArrayList<String>();
				for (Object obj2 : (ArrayList<?>) obj) {
					//check String
					if (null != obj2 && (obj2 instanceof String)) {
						list.add((String) obj2);
						continue;
					}

					LogUtils.e("Format Error");
					isWrong = true;
				}
				ret.setDisplayList(list);
			}

			obj = map.get(KEYS_COUNTRY.unit.toString());
			// unit is taken only when the parser produced an Integer; any other type leaves it
			// unset.
			if (null != obj && (obj instanceof Integer)) {
				ret.setUnit((Integer) obj);
			}
		}
		if (isWrong) {
			ret = null;
		}
		return ret;
	}

	/**
	 * Unlike the other two loaders, this one checks for a null context before reaching for the
	 * assets.
	 */
	public static final LanguageMasterEntity getLanguageMaster(Context context) {
		if (null == context) {
			LogUtils.e("context Error");
			return null;
		}
		Object obj = PListUtils.parse(context.getAssets(), PLIST_PATH_LANGUAGE_MASTER);
		if (null == obj) {
			LogUtils.e("Parse Error");
			return null;
		}
		boolean isWrong = false;
		//check Array
		if (!(obj instanceof ArrayList<?>)) {
			LogUtils.e("Format Error");
			return null;
		}

		ArrayList<LanguageEntity> list = new ArrayList<LanguageEntity>();
		for (Object obj2 : (ArrayList<?>) obj) {
			//check HashMap
			if (!(obj2 instanceof HashMap<?, ?>)) {
				LogUtils.e("Format Error");
				isWrong = true;
				continue;
			}

			LanguageEntity entity = createLanguageEntity((HashMap<String, Object>) obj2);
			if (null == entity) {
				LogUtils.e("Format Error");
				isWrong = true;
				continue;
			}
			list.add(entity);
		}

		LanguageMasterEntity ret = null;
		if (!isWrong) {
			ret = new LanguageMasterEntity();
			ret.setLanguageList(list);
		}
		return ret;
	}

	private static LanguageEntity createLanguageEntity(HashMap<String, Object> map) {
		LanguageEntity ret = new LanguageEntity();
		boolean isWrong = false;

		//check HashMap
		if (null != map) {
			// KEYS_COUNTRY is used here; its code and display names match KEYS_LANGUAGE, so the
			// same dictionary keys are read.
			Object obj = map.get(KEYS_COUNTRY.code.toString());
			if (null != obj && obj instanceof String) {
				ret.setCode((String) obj);
			}

			obj = map.get(KEYS_COUNTRY.display.toString());
			if (null != obj && (obj instanceof ArrayList<?>)) {
				ArrayList<String> list = new ArrayList<String>();
				for (Object obj2 : (ArrayList<?>) obj) {
					//check String
					if (null != obj2 && (obj2 instanceof String)) {
						list.add((String) obj2);
						continue;
					}

					LogUtils.e("Format Error");
					isWrong = true;
				}
				ret.setDisplayList(list);
			}
		}
		if (isWrong) {
			ret = null;
		}
		return ret;
	}

	/**
	 * A new Gson is built on each call; a null master serializes to the text "null".
	 */
	public static final String toJson(TimeZoneMasterEntity master) {
		return (new Gson()).toJson(master);
	}

	public static final String toJson(CountryMasterEntity master) {
		return (new Gson()).toJson(master);
	}

	public static final String toJson(LanguageMasterEntity master) {
		return (new Gson()).toJson(master);
	}

}
