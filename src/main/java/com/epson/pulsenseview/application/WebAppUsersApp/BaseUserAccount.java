/*
 * Wraps account data from the web platform in two steps: toWorkEntity converts the web response
 * entity into a work-table record, and storeResult saves that record and copies its fields into
 * app preferences. storeResult inserts the record into the work account table and then reads back
 * the first row. From that row it writes login id, birthday, language, country, time zone,
 * formats, gender, unit system and the raw web values into preferences. The caller opens the
 * Database and owns any transaction around storeResult. GetUserAccount also uses toWorkEntity for
 * its cache table.
 */
package com.epson.pulsenseview.application.WebAppUsersApp;

import com.epson.pulsenseview.application.EpsonWebRequestSpecImpl;
import com.epson.pulsenseview.ble.constant.Language;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.entity.sqlite.WorkAccountRecordEntity;
import com.epson.pulsenseview.entity.web.WebAccountEntity;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkAccountRecordModel;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;

import java.util.List;

/**
 * ユーザーアカウント関連.
 * 
 */

public class BaseUserAccount extends EpsonWebRequestSpecImpl{


    /**
     * Preferences are filled from the first row that selectAll returns, not from the entity just
     * built. GetUserAccount clears the table in the same transaction before calling, so that row
     * is the one just inserted. If selectAll returns an empty list, no preference is touched.
     */
    public void storeResult(Database db, WebAccountEntity webAccountEntity) {
        WorkAccountRecordModel.insertOne(db, toWorkEntity(webAccountEntity));
		List<WorkAccountRecordEntity> listWork = WorkAccountRecordModel.selectAll(db);
		if(listWork.size() > 0){

			WorkAccountRecordEntity entity = listWork.get(0);

			PreferencesUtils.setString(PreferencesKey.LOGIN_ID, entity.getEmailAddress());
			PreferencesUtils.setString(PreferencesKey.BIRTHDAY, entity.getDateOfBirth());
			
			// Two-letter codes become a language-region tag before the Language lookup. For
			// example, "EN" becomes "en-US" and "fr" becomes "fr-FR". "ja", "en" and "fr" match
			// ignoring case, while "de" is matched exactly. Any other value goes to
			// Language.fromString unchanged.
			String newLang = entity.getLanguage();
			if(newLang.equalsIgnoreCase("ja")){
				LogUtils.d("language check : change ja -> ja-JP");
				newLang = "ja-JP";
			}else if(newLang.equalsIgnoreCase("en")){
				newLang = "en-US";
			}else if(newLang.equalsIgnoreCase("fr")){
				newLang = "fr-FR";
			}else if(newLang.equals("de")){
				newLang = "de-DE";
			}
			PreferencesUtils.setString(PreferencesKey.LANGUAGE, Language.fromString(newLang).toString());
			
			PreferencesUtils.setString(PreferencesKey.COUNTRY, entity.getCountry());
			PreferencesUtils.setString(PreferencesKey.TIME_ZONE, entity.getTimeZone());
			PreferencesUtils.setString(PreferencesKey.DATE_TIME_FORMAT, entity.getDateTimeFormat());

			// "2" 以外はすべて "1" として保存する
			String sex = "1";
			// "2".equals(...) is null-safe, so a null sex from the server also ends up stored as
			// "1".
			if("2".equals(entity.getSex())){
				sex = "2";
			}
			PreferencesUtils.setString(PreferencesKey.GENDER, sex);

			PreferencesUtils.setString(PreferencesKey.UNIT_SYSTEM, entity.getUnitSystem());
			PreferencesUtils.setString(PreferencesKey.TIME_STYLE, entity.getTimeStyle());

			// The WEB_ keys keep the server's raw values next to the normalized ones above. For
			// example, language "ja" stays "ja" here while LANGUAGE holds the value mapped from
			// "ja-JP".
			PreferencesUtils.setString(PreferencesKey.WEB_LANGUAGE, entity.getLanguage());
			PreferencesUtils.setString(PreferencesKey.WEB_COUNTRY, entity.getCountry());
			PreferencesUtils.setString(PreferencesKey.WEB_GENDER, entity.getSex());
		}
    }



    /**
     * Builds a new WorkAccountRecordEntity on every call and copies the string fields straight
     * across, so the same result can be inserted into either the work or the cache table.
     */
    public static WorkAccountRecordEntity toWorkEntity(WebAccountEntity webEntity) {

    	WorkAccountRecordEntity workEntity = new WorkAccountRecordEntity();

		workEntity.setLoginId(webEntity.getLogin_id());
		workEntity.setEmailAddress(webEntity.getEmail_address());
		workEntity.setLanguage(webEntity.getLanguage());
		workEntity.setTimeZone(webEntity.getTime_zone());
		workEntity.setDateTimeFormat(webEntity.getDate_time_format());
		workEntity.setCountry(webEntity.getCountry());
		workEntity.setSex(webEntity.getSex());
		workEntity.setDateOfBirth(webEntity.getDate_of_birth());
		workEntity.setUnitSystem(webEntity.getUnit_system());
		workEntity.setTimeStyle(webEntity.getTime_style());

		// boolean を 1/0 に変換
		if(webEntity.isSensing_id()){
			workEntity.setSensingId(1L);
		}else{
			workEntity.setSensingId(0L);
		}
		if(webEntity.isEmail_address_verified()){
			workEntity.setEmailAddressVerified(1L);
		}else{
			workEntity.setEmailAddressVerified(0L);
		}
		if(webEntity.isRegistration_completed()){
			workEntity.setRegistrationCompleted(1L);
		}else{
			workEntity.setRegistrationCompleted(0L);
		}

    	return workEntity;




    }

}
