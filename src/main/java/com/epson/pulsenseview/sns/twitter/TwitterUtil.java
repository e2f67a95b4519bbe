/*
 * Static helpers around stored Twitter accounts. They read account records from the local database
 * and pick the selected one. They also reverse-geocode the shared latitude and longitude with that
 * account's token, count the characters left in a tweet, open the account selection dialog, and
 * map Twitter error codes to app errors. getLocation uses TwitterLogicFacade's shared client and
 * alert path, so a facade must already have been constructed.
 */
package com.epson.pulsenseview.sns.twitter;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.androidquery.AQuery;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.IResultListener;
import com.epson.pulsenseview.entity.sqlite.TwitterRecordEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.TwitterRecordsModel;
import com.epson.pulsenseview.sns.TwitterLogicFacade;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.dialog.TwitterSelectAccountDialog;

import java.util.ArrayList;
import java.util.List;

import twitter4j.GeoLocation;
import twitter4j.GeoQuery;
import twitter4j.Place;
import twitter4j.ResponseList;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

public class TwitterUtil {

	private static final String PREF_NAME = "twitter_access_token";
    private static final String TOKEN = "token";
    private static final String TOKEN_SECRET = "token_secret";
    private AQuery aq = null;
    
	public TwitterUtil(Context context){
		aq = new AQuery(context);
	}

	/**
	 * 【静的メソッド】
	 * Twitterから、登録されたアカウント一覧を取得する。
	 * @return List<TwitterRecordEntity>
	 * アカウント一覧
	 */
	public static List<TwitterRecordEntity> getTwitterAccounts(){
		// Opens the database on every call; the empty list created below is replaced by the query
		// result.
		Database db = Database.open(false);
		List<TwitterRecordEntity> records = new ArrayList<TwitterRecordEntity>();
		records = TwitterRecordsModel.selectAll(db);
		return records;
	}

	/**
	 * 【静的メソッド】
	 * twitterの選択されたアカウントを取得する。
	 * @return TwitterRecordEntity
	 * 選択されたアカウント()
	 */
	public static TwitterRecordEntity getTwitterSelectedAccounts(){
		// Returns the first record, in list order, whose selected value has its lowest bit set;
		// for values 0, 3, 1 the second record is returned. Returns null when no record matches,
		// so callers must check for null.
		TwitterRecordEntity currentRecord = null;
		List<TwitterRecordEntity> record =  TwitterUtil.getTwitterAccounts();
		for(final TwitterRecordEntity list :record){

			if ((list.getSelected() & 1) == 1) {
				currentRecord = list;
				break;
			}
		}
		return currentRecord;
	}


	/**
	 * Blocks the calling thread on a network request. It returns null for missing input and for
	 * any failure, and otherwise returns the list of places.
	 */
	public static ResponseList<Place> getLocation(Context context){
		LogUtils.d("getLocation() getLatitude() = "+Global.SnsContainer.getLatitude());
		LogUtils.d("getLocation() getLongitude() = "+Global.SnsContainer.getLongitude());
		TwitterRecordEntity twitterSelected = getTwitterSelectedAccounts();
		// With no coordinates or no selected account, it raises an alert with code -1. No code
		// case matches -1, so getTwitterLocalError falls back to the LOCATION scene and gives
		// SNS_TWITTER_LOCATION_ERROR.
		if(Global.SnsContainer.getLatitude() == null ||
			Global.SnsContainer.getLongitude() == null ||
			twitterSelected == null){
			DialogHelper.closeNetworkProgress();
			TwitterLogicFacade.openAlertDialog(-1, TwitterConstant.TWITTER_LOGIC_SCENE_ID_LOCATION);
			DialogHelper.closeNetworkProgress();
			return null;
		}
		GeoLocation geo = new GeoLocation(Global.SnsContainer.getLatitude(), Global.SnsContainer.getLongitude());
		if(TwitterLogicFacade.twitter() == null){
			LogUtils.d("twitter is NULL.");
		}
		ResponseList<Place> res = null;
		try {
			// Installs the selected account's token on the shared client, replacing whatever an
			// earlier call left there.
			AccessToken at =new AccessToken(twitterSelected.getAccessToken(), twitterSelected.getSecretToken());
			TwitterLogicFacade.twitter().setOAuthAccessToken(at);
			GeoQuery q = new GeoQuery(geo);
			res = TwitterLogicFacade.twitter().reverseGeoCode(q);

		} catch (TwitterException e) {
			e.printStackTrace();
			DialogHelper.closeNetworkProgress();
			TwitterLogicFacade.openAlertDialog(e.getErrorCode(), TwitterConstant.TWITTER_LOGIC_SCENE_ID_LOCATION);
			return null;
		} catch (Exception e){
			e.printStackTrace();
			DialogHelper.closeNetworkProgress();
			DialogHelper.closeNetworkProgress();
			return null;
		}
		if (res != null) {
			return res;
		}
		return null;
	}

	/**
	 * 【静的メソッド】
	 * Twitterの文字数取得する。
	 * @return int
	 * Twitterの文字数
	 */
	public static int getTwitterCharLength(CharSequence chars) {
		// Counts down from 117, so the result goes negative when the text is too long: 120
		// characters gives -3.
		return 117 - chars.length();
	}

	public static boolean hasAccessToken(Context context) {
		return loadAccessToken(context) != null;
	}

	public static AccessToken loadAccessToken(Context context) {
		return null;
	}
	
	/**
	 * ダイアログを表示します。
	 * @param fm フラグメントマネージャー
	 * @param listener IResultListener
	 * ダイアログ応答のリスナー
	 */
	public static void openTwitterSelectAccountDialog(FragmentManager fm, IResultListener listener) {
		// Shows a new dialog on every call, with no check for one already shown under this tag.
		TwitterSelectAccountDialog dialog = TwitterSelectAccountDialog.newInstance();
		dialog.setListener(listener);
		dialog.show(fm, "SnsSelectDialog");
	}

	/**
	 * Looks up the Twitter code first, then the scene, and finally defaults to FAILED. For
	 * example, 186 gives FAILED in any scene, an unknown code with the OAUTH scene gives
	 * OAUTH_ERROR, and an unknown code with an unknown scene gives FAILED.
	 */
	public static LocalError getTwitterLocalError(int code, int scene) {
		switch (code) {
		case 88:
		case 185:
			return LocalError.SNS_TWITTER_BUSY_ERROR;
		case 141:
		case 150:
		case 186:
		case 188:
		case 189:
			return LocalError.SNS_TWITTER_FAILED_ERROR;
		case 32:
		case 64:
		case 89:
		case 99:
		case 135:
		case 215:
		case 231:
			return LocalError.SNS_TWITTER_OAUTH_ERROR;
		case 34:
		case 67:
		case 68:
		case 92:
		case 93:
		case 130:
		case 131:
		case 161:
		case 179:
		case 200:
		case 220:
		case 226:
		case 251:
		case 261:
			return LocalError.SNS_TWITTER_SERVER_ERROR;
		default:
			//不明なら戻す
			break;
		}
		// Reached only when the code matched no case above.
		switch (scene) {
		case TwitterConstant.TWITTER_LOGIC_SCENE_ID_OAUTH:
			return LocalError.SNS_TWITTER_OAUTH_ERROR;
		case TwitterConstant.TWITTER_LOGIC_SCENE_ID_TWEET:
			return LocalError.SNS_TWITTER_FAILED_ERROR;
		case TwitterConstant.TWITTER_LOGIC_SCENE_ID_LOCATION:
			return LocalError.SNS_TWITTER_LOCATION_ERROR;
		default:
			break;
		}
		//ここまで来たら仕方ない
		return LocalError.SNS_TWITTER_FAILED_ERROR;
	}
}
