/*
 * Maps each request code to a spec that supplies URL, HTTP method and header values, and turns a
 * WebRequestEntity into an Apache HttpClient request by looking up that spec, building the URL,
 * attaching a body chosen by method and setting headers while masking credentials in the log. It
 * also builds a multipart byte body from JSON text parts and binary records read from the local
 * database. sendBinaryData sends such a body over HttpURLConnection, copying URI, method and
 * headers from a request that has already been built. Static members hold one lazily created
 * thread-safe connection manager shared by every client that createHttpClient returns, and the
 * timeouts are shared by both transport paths.
 */
package com.epson.pulsenseview.helper;

import com.epson.pulsenseview.application.EpsonWebRequestSpec;
import com.epson.pulsenseview.application.WebAppAlarmApp.GetAlarmSetting;
import com.epson.pulsenseview.application.WebAppAlarmApp.SetAlarmSetting;
import com.epson.pulsenseview.application.WebAppDevicesApp.GetDeviceSetting;
import com.epson.pulsenseview.application.WebAppDevicesApp.SetDeviceSetting;
import com.epson.pulsenseview.application.WebAppEventMarkersApp.AddEventMarker;
import com.epson.pulsenseview.application.WebAppEventMarkersApp.DelEventMarker;
import com.epson.pulsenseview.application.WebAppEventMarkersApp.GetEventMarker;
import com.epson.pulsenseview.application.WebAppEventMarkersApp.SetEventMarker;
import com.epson.pulsenseview.application.WebAppLoginHistory.AddLoginHistory;
import com.epson.pulsenseview.application.WebAppOneTimeKeyApp.GetOneTimeKey;
import com.epson.pulsenseview.application.WebAppPhysicalFitnessApp.GetPhysicalFitness;
import com.epson.pulsenseview.application.WebAppPhysicalFitnessApp.SetPhysicalFitness;
import com.epson.pulsenseview.application.WebAppSleepSettingApp.GetSleepSetting;
import com.epson.pulsenseview.application.WebAppSleepSettingApp.SetSleepSetting;
import com.epson.pulsenseview.application.WebAppUsersApp.DelUserAccount;
import com.epson.pulsenseview.application.WebAppUsersApp.GetUserAccount;
import com.epson.pulsenseview.application.WebAppUsersApp.GetUserProfile;
import com.epson.pulsenseview.application.WebAppUsersApp.GetUserProfileWithPSAgreement;
import com.epson.pulsenseview.application.WebAppUsersApp.PutUserProfile;
import com.epson.pulsenseview.application.WebAppUsersApp.SetEmail;
import com.epson.pulsenseview.application.WebAppUsersApp.SetPassword;
import com.epson.pulsenseview.application.WebAppUsersApp.SetUserAccount;
import com.epson.pulsenseview.application.WebAuth.RefreshAccessToken;
import com.epson.pulsenseview.application.WebAuth.ReqestHoleTokens;
import com.epson.pulsenseview.application.WebPFBasicInfoApp.AddDeviceExercise;
import com.epson.pulsenseview.application.WebPFBasicInfoApp.AddDevicePulse;
import com.epson.pulsenseview.application.WebPFBasicInfoApp.AddDeviceWorkout;
import com.epson.pulsenseview.application.WebPFBasicInfoApp.GetBasicInfo;
import com.epson.pulsenseview.application.WebPFBasicInfoApp.GetCalorieMatrix;
import com.epson.pulsenseview.application.WebPFBasicInfoApp.GetPulseSummary;
import com.epson.pulsenseview.application.WebPFBasicInfoApp.SetBasicInfo;
import com.epson.pulsenseview.application.WebPFDeviceInfoApp.AddDeviceInfo;
import com.epson.pulsenseview.application.WebPFExerciseRecordsApp.AddExercise;
import com.epson.pulsenseview.application.WebPFExerciseRecordsApp.DelExercise;
import com.epson.pulsenseview.application.WebPFExerciseRecordsApp.GetExercise;
import com.epson.pulsenseview.application.WebPFExerciseRecordsApp.SetExercise;
import com.epson.pulsenseview.application.WebPFFatRecordsApp.AddBodyFat;
import com.epson.pulsenseview.application.WebPFFatRecordsApp.DelBodyFat;
import com.epson.pulsenseview.application.WebPFFatRecordsApp.GetBodyFat;
import com.epson.pulsenseview.application.WebPFFatRecordsApp.SetBodyFat;
import com.epson.pulsenseview.application.WebPFGenerateAdviceApp.AddAdvice;
import com.epson.pulsenseview.application.WebPFGenerateEstimationGraphApp.GetGraphData;
import com.epson.pulsenseview.application.WebPFGoalApp.GetCalculateGoal;
import com.epson.pulsenseview.application.WebPFGoalApp.GetGoal;
import com.epson.pulsenseview.application.WebPFGoalApp.SetGoal;
import com.epson.pulsenseview.application.WebPFHRTrendsApp.AddHRTrend;
import com.epson.pulsenseview.application.WebPFHRTrendsApp.GetHRTrend;
import com.epson.pulsenseview.application.WebPFHRTrendsApp.SetHRTrend;
import com.epson.pulsenseview.application.WebPFMealRecordsApp.AddMeal;
import com.epson.pulsenseview.application.WebPFMealRecordsApp.DelMeal;
import com.epson.pulsenseview.application.WebPFMealRecordsApp.GetMeal;
import com.epson.pulsenseview.application.WebPFMealRecordsApp.GetMealSummary;
import com.epson.pulsenseview.application.WebPFMealRecordsApp.SetMeal;
import com.epson.pulsenseview.application.WebPFPulsesApp.GetPulse;
import com.epson.pulsenseview.application.WebPFSleepRecordsApp.AddSleep;
import com.epson.pulsenseview.application.WebPFSleepRecordsApp.DelSleep;
import com.epson.pulsenseview.application.WebPFSleepRecordsApp.GetSleep;
import com.epson.pulsenseview.application.WebPFSleepRecordsApp.GetSleepSummary;
import com.epson.pulsenseview.application.WebPFSleepRecordsApp.SetSleep;
import com.epson.pulsenseview.application.WebPFWeightRecordsApp.AddBodyWeight;
import com.epson.pulsenseview.application.WebPFWeightRecordsApp.DelBodyWeight;
import com.epson.pulsenseview.application.WebPFWeightRecordsApp.GetBodyWeight;
import com.epson.pulsenseview.application.WebPFWeightRecordsApp.SetBodyWeight;
import com.epson.pulsenseview.application.WebPFWorkoutPulseRecordsApp.GetWorkoutPulse;
import com.epson.pulsenseview.application.WebPFWorkoutRecordsApp.DelWorkout;
import com.epson.pulsenseview.application.WebPFWorkoutRecordsApp.GetWorkout;
import com.epson.pulsenseview.application.WebPFWorkoutRecordsApp.SetWorkout;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.exception.InvalidArgumentException;
import com.epson.pulsenseview.helper.application.WebAppLocations.AddBulkLocation;
import com.epson.pulsenseview.helper.application.WebAppLocations.AddLocation;
import com.epson.pulsenseview.helper.application.WebAppLocations.GetLocation;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkBinaryBodyRecordsModel;
import com.epson.pulsenseview.utility.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Web要求の組み立てを行う
 *
 */
public class WebRequestHelper {

	/**
	 * 30 seconds, applied both as the HttpURLConnection connect timeout in sendBinaryData and as
	 * the HttpClient connection timeout in createHttpParams.
	 */
	public static final int CONNECTION_TIMEOUT_MILLIS	= 30000;	// 接続タイムアウト時間
	/**
	 * 90 seconds, used as the HttpURLConnection read timeout and as the HttpClient socket timeout,
	 * so a stalled response fails after this long without data.
	 */
	public static final int SO_TIMEOUT_MILLIS			= 90000;	// 通信タイムアウト時間

	/**
	 * Each part starts with "--" plus this value, and the body ends with "--" plus this value plus
	 * "--". Any Content-Type header that announces the multipart body must name exactly this
	 * boundary, and no part's content may contain it.
	 */
	public static final String BOUNDARY = "_multipart_boundary_line_";

	/**
	 * Created at most once and shared by all instances and threads; volatile lets the unlocked
	 * first check in getClientConnectionManager see a fully built manager.
	 */
	private static volatile ThreadSafeClientConnManager clientConnectionManager = null;
	/**
	 * Guards only the creation step in getClientConnectionManager.
	 */
	private static Object lock = new Object();

	/**
	 * Holds one spec per request code and belongs to each instance; build fails with a
	 * NullPointerException for any code that was not registered here.
	 */
	private Map<EpsonWebRequestCode, EpsonWebRequestSpec> specMap = new HashMap<EpsonWebRequestCode, EpsonWebRequestSpec>();
	/**
	 * Returns the live map rather than a copy, so entries a caller adds or replaces affect later
	 * build calls on this instance.
	 */
	public Map<EpsonWebRequestCode, EpsonWebRequestSpec> getSpecMap() { return specMap; }

	/**
	 * Registers every supported request code; putting the same code twice would keep only the
	 * later spec.
	 */
	public WebRequestHelper() {
		specMap.put(EpsonWebRequestCode.GET_REFRESH_TOKEN, new ReqestHoleTokens());
		specMap.put(EpsonWebRequestCode.GET_ACCESS_TOKEN, new RefreshAccessToken());
		specMap.put(EpsonWebRequestCode.GET_ACCOUNT, new GetUserAccount());
		specMap.put(EpsonWebRequestCode.SET_ACCOUNT, new SetUserAccount());
		specMap.put(EpsonWebRequestCode.DEL_ACCOUNT, new DelUserAccount());
		specMap.put(EpsonWebRequestCode.SET_EMAIL, new SetEmail());
		specMap.put(EpsonWebRequestCode.SET_PASSWORD, new SetPassword());

		specMap.put(EpsonWebRequestCode.GET_BASIC_INFO, new GetBasicInfo());
		specMap.put(EpsonWebRequestCode.SET_BASIC_INFO, new SetBasicInfo());

		specMap.put(EpsonWebRequestCode.GET_MEAL, new GetMeal());
		specMap.put(EpsonWebRequestCode.SET_MEAL, new SetMeal());
		specMap.put(EpsonWebRequestCode.ADD_MEAL, new AddMeal());
		specMap.put(EpsonWebRequestCode.DEL_MEAL, new DelMeal());
		specMap.put(EpsonWebRequestCode.GET_MEAL_SUMMARY, new GetMealSummary());

		specMap.put(EpsonWebRequestCode.GET_EXERCISE, new GetExercise());
		specMap.put(EpsonWebRequestCode.SET_EXERCISE, new SetExercise());
		specMap.put(EpsonWebRequestCode.ADD_EXERCISE, new AddExercise());
		specMap.put(EpsonWebRequestCode.DEL_EXERCISE, new DelExercise());

		specMap.put(EpsonWebRequestCode.GET_SLEEP, new GetSleep());
		specMap.put(EpsonWebRequestCode.SET_SLEEP, new SetSleep());
		specMap.put(EpsonWebRequestCode.ADD_SLEEP, new AddSleep());
		specMap.put(EpsonWebRequestCode.DEL_SLEEP, new DelSleep());
		specMap.put(EpsonWebRequestCode.GET_SLEEP_SUMMARY, new GetSleepSummary());

		specMap.put(EpsonWebRequestCode.GET_WEIGHT, new GetBodyWeight());
		specMap.put(EpsonWebRequestCode.SET_WEIGHT, new SetBodyWeight());
		specMap.put(EpsonWebRequestCode.ADD_WEIGHT, new AddBodyWeight());
		specMap.put(EpsonWebRequestCode.DEL_WEIGHT, new DelBodyWeight());

		specMap.put(EpsonWebRequestCode.GET_FAT, new GetBodyFat());
		specMap.put(EpsonWebRequestCode.SET_FAT, new SetBodyFat());
		specMap.put(EpsonWebRequestCode.ADD_FAT, new AddBodyFat());
		specMap.put(EpsonWebRequestCode.DEL_FAT, new DelBodyFat());

		specMap.put(EpsonWebRequestCode.GET_GOAL, new GetGoal());
		specMap.put(EpsonWebRequestCode.SET_GOAL, new SetGoal());

		specMap.put(EpsonWebRequestCode.ADD_DEVICE_EXERCISE, new AddDeviceExercise());
		specMap.put(EpsonWebRequestCode.ADD_DEVICE_PULSE, new AddDevicePulse());
		specMap.put(EpsonWebRequestCode.GET_PULSE, new GetPulse());
		specMap.put(EpsonWebRequestCode.GET_PULSE_SUMMARY, new GetPulseSummary());

		specMap.put(EpsonWebRequestCode.GET_CALORIE_MATRIX, new GetCalorieMatrix());
		specMap.put(EpsonWebRequestCode.GET_GRAPH_DATA, new GetGraphData());
		specMap.put(EpsonWebRequestCode.GET_CALCULATE_GOAL, new GetCalculateGoal());
		specMap.put(EpsonWebRequestCode.ADD_ADVICE, new AddAdvice());

		specMap.put(EpsonWebRequestCode.GET_PROFILE, new GetUserProfile());
		specMap.put(EpsonWebRequestCode.GET_PROFILE_WITH_PS_AGREEMENT, new GetUserProfileWithPSAgreement());
		specMap.put(EpsonWebRequestCode.SET_PROFILE, new PutUserProfile());

		specMap.put(EpsonWebRequestCode.GET_EVENT_MARKER, new GetEventMarker());
		specMap.put(EpsonWebRequestCode.SET_EVENT_MARKER, new SetEventMarker());
		specMap.put(EpsonWebRequestCode.ADD_EVENT_MARKER, new AddEventMarker());
		specMap.put(EpsonWebRequestCode.DEL_EVENT_MARKER, new DelEventMarker());

		specMap.put(EpsonWebRequestCode.GET_LOCATION, new GetLocation());
		specMap.put(EpsonWebRequestCode.ADD_LOCATION, new AddLocation());
		specMap.put(EpsonWebRequestCode.ADD_LOCATION_BULK, new AddBulkLocation());

		specMap.put(EpsonWebRequestCode.GET_DEVICE_SETTING, new GetDeviceSetting());
		specMap.put(EpsonWebRequestCode.SET_DEVICE_SETTING, new SetDeviceSetting());

		specMap.put(EpsonWebRequestCode.GET_ALARM_SETTING, new GetAlarmSetting());
		specMap.put(EpsonWebRequestCode.SET_ALARM_SETTING, new SetAlarmSetting());

		// 睡眠設定取得・設定
		specMap.put(EpsonWebRequestCode.GET_SLEEP_SETTING, new GetSleepSetting());
		specMap.put(EpsonWebRequestCode.SET_SLEEP_SETTING, new SetSleepSetting());

		specMap.put(EpsonWebRequestCode.GET_PHYSICAL_FITNESS, new GetPhysicalFitness());
		specMap.put(EpsonWebRequestCode.SET_PHYSICAL_FITNESS, new SetPhysicalFitness());

		specMap.put(EpsonWebRequestCode.GET_ONE_TIME_KEY, new GetOneTimeKey());

		// ワークアウト情報取得
		specMap.put(EpsonWebRequestCode.GET_WORKOUT, new GetWorkout());

		// ワークアウト脈拍取得
		specMap.put(EpsonWebRequestCode.GET_WORKOUT_PULSE, new GetWorkoutPulse());

		// ワークアウト情報更新・削除
		specMap.put(EpsonWebRequestCode.SET_WORKOUT, new SetWorkout());
		specMap.put(EpsonWebRequestCode.DEL_WORKOUT, new DelWorkout());

		// ワークアウト登録
		specMap.put(EpsonWebRequestCode.ADD_DEVICE_WORKOUT, new AddDeviceWorkout());

		// 心拍動向情報取得・更新・追加
		specMap.put(EpsonWebRequestCode.GET_HR_TREND, new GetHRTrend());
		specMap.put(EpsonWebRequestCode.SET_HR_TREND, new SetHRTrend());
		specMap.put(EpsonWebRequestCode.ADD_HR_TREND, new AddHRTrend());

		// ログイン履歴登録
		specMap.put(EpsonWebRequestCode.ADD_LOGIN_HISTORY, new AddLoginHistory());

		// デバイス情報登録
		specMap.put(EpsonWebRequestCode.ADD_DEVICE_INFO, new AddDeviceInfo());

	}

	/**
	 * Precondition: the entity's code must be in specMap. The spec gives the URL and method,
	 * getRequest attaches the body, and then the headers are set on the finished request object.
	 */
	public HttpUriRequest build(WebRequestEntity entity) {
		EpsonWebRequestSpec spec = specMap.get(entity.getEpsonWebRequestCode());

		// UrlUtils.buildUrl combines the spec's URL with the entity's URL parameters and query
		// parameters.
		String url = UrlUtils.buildUrl(spec.getUrl(), entity.getUrlParams(), entity.getQueryParams());
		LogUtils.f("HTTP通信開始:" + entity.getEpsonWebRequestCode() + ":" + spec.getMethod().toString());
		LogUtils.f(url);

		// Headers are set after the body, and setHeader replaces any header of the same name
		// already on the request.
		HttpUriRequest httpRequest = getRequest(spec, url, entity);

		httpRequest.setHeader("Accept", spec.getAccept());
		LogUtils.f("Accept:" + spec.getAccept());
		// A spec without a content type, as is usual for GET or DELETE, leaves the header off
		// altogether.
		if(spec.getContentType() != null) {
			httpRequest.setHeader("Content-Type", spec.getContentType());
			LogUtils.f("Content-Type:" + spec.getContentType());
		}
		// Set on every request, whatever the method.
		httpRequest.setHeader("Authorization", spec.getAuthorization());
		// 認証情報はログに出さない
		LogUtils.f("Authorization:***");

		// Follows the same order as getRequest, where a JSON body takes precedence over form
		// parameters; for form parameters only the keys are logged.
		if(entity.getJsonBody() != null) {
			// 認証情報を含み得るため本文はログに出さない
			LogUtils.f("リクエストボディ:***");
		}
		else if(entity.getPostParams() != null) {
			Map<String, String> postParams = entity.getPostParams();
			for(Map.Entry<String, String> entry : postParams.entrySet()) {
				LogUtils.f("リクエストボディ:" + entry.getKey() + ":***");
			}
		}
		return httpRequest;
	}

	/**
	 * Stores only the entity; no spec lookup, URL, header or body work happens here, unlike build.
	 */
	public HttpUriRequestSerializable buildSerializable(WebRequestEntity entity) {
		return getRequestSerializable(entity);
	}

	private HttpUriRequestSerializable getRequestSerializable(WebRequestEntity entity){
		HttpUriRequestSerializable httpUriRequestSerializable = new HttpUriRequestSerializable();
		httpUriRequestSerializable.setWebRequestEntity(entity);
		return httpUriRequestSerializable;
	}
	
	/**
	 * Static, so it can be used without an instance. POST sends the JSON body if there is one,
	 * otherwise form parameters, otherwise no body. PUT sends only the JSON body and ignores form
	 * parameters. GET and DELETE send no body.
	 */
	public static HttpUriRequest getRequest(EpsonWebRequestSpec spec, String url, WebRequestEntity entity) {
		try {
			switch (spec.getMethod()) {
			case GET:
				return new HttpGet(url);
			case POST: {
				HttpPost post = new HttpPost(url);
				if (entity.getJsonBody() != null) {
					LogUtils.d(entity.getJsonBody());
					// The JSON string is encoded as UTF-8 for the request entity.
					post.setEntity(new StringEntity(entity.getJsonBody(), "UTF-8"));
				} else if (entity.getPostParams() != null) {
					Map<String, String> postParams = entity.getPostParams();
					List<NameValuePair> nameValuePairs = new ArrayList<>();
					for (Map.Entry<String, String> entry : postParams.entrySet()) {
						nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
					// Form-encodes the pairs in the map's iteration order, for example name "a"
					// with value "x y" becomes "a=x+y".
					post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				}
				return post;
			}
			case PUT: {
				HttpPut put = new HttpPut(url);
				if (entity.getJsonBody() != null) {
					put.setEntity(new StringEntity(entity.getJsonBody(), "UTF-8"));
				}
				return put;
			}
			case DELETE:
				return new HttpDelete(url);
			default:
				break;
			}
		} catch (UnsupportedEncodingException e) {
			// The checked encoding failure is rethrown unchecked and carries the body text.
			throw new InvalidArgumentException("invalid jsonBody: " + entity.getJsonBody());
		}
		// Reached only for a method that none of the four cases handles.
		throw new BadLogicException();
	}

	/*
		マルチパートでPOSTするためのデータを作成する
		*/
	public static byte[] makeMultipartPostData(HashMap<String,String> dataList, HashMap<String,Long> blobList){
		// Layout example: dataList {"meta":"{}"} with an empty blobList gives
		// "--_multipart_boundary_line_", then a line "Content-Disposition: form-data;
		// name="meta"", then the JSON Content-Type line, a blank line, "{}", and finally
		// "--_multipart_boundary_line_--". Each of these lines ends in CRLF. Null maps cause a
		// NullPointerException.
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		try{
			//data
			for (Map.Entry<String, String> entry : dataList.entrySet()) {
				String key = entry.getKey();
				String data = entry.getValue();
				output.write(("--" + BOUNDARY + "\r\n").getBytes());
				output.write(("Content-Disposition: form-data; ").getBytes());
				output.write(("name=\"" + key + "\"" + "\r\n").getBytes());
				output.write(("Content-Type: application/json;charset=utf-8\r\n").getBytes());
				output.write("\r\n".getBytes());
				output.write((data + "\r\n").getBytes());
			}


			// Opened once, after the text parts are written, and reused for every binary lookup in
			// the loop below.
			Database db = Database.open(true);

			//バイナリを別途投げる
			// key -> パート名、value -> バイナリレコードの_id
			for(Map.Entry<String,Long> entry: blobList.entrySet()) {
				String key = entry.getKey();
				Long value = entry.getValue();
				byte[] blobData = WorkBinaryBodyRecordsModel.select(db, "where _id = " + value);
				// When a record yields no data its key is skipped, and no part is written for it,
				// not even an empty one.
				if(blobData == null){
					continue;
				}
				output.write(("--" + BOUNDARY + "\r\n").getBytes());
				// A binary part carries transfer-encoding and octet-stream headers ahead of the
				// disposition line, then a blank line, the raw bytes and a closing CRLF.
				output.write(("Content-Transfer-Encoding: binary\r\n").getBytes());
				output.write(("Content-Type: application/octet-stream\r\n").getBytes());
				output.write(("Content-Disposition: form-data; ").getBytes());
				output.write(("name=\"" + key + "\"" + "\r\n").getBytes());
				output.write(("\r\n").getBytes());
				output.write(blobData);
				output.write(("\r\n").getBytes());
			}
			//終わり
			output.write(("--" + BOUNDARY + "--" + "\r\n").getBytes());
			// toByteArray returns a copy, so closing the stream in finally does not affect the
			// returned array.
			return output.toByteArray();
		}catch(IOException e){
			e.printStackTrace();
		}finally {
			try{
				// Closing a ByteArrayOutputStream has no effect; the try/catch exists only because
				// close declares IOException.
				output.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		// Returned only after an IOException; sendBinaryData turns null data into a null response
		// without connecting.
		return null;
	}

	/**
	 * バイナリを送る
	 */
	public static WebResponseEntity sendBinaryData(EpsonWebRequestCode epsonWebRequestCode, HttpUriRequest request, byte[] data){

		// A null body, for example from a failed makeMultipartPostData, ends here before any
		// connection is opened.
		if(data == null){
			return null;
		}

		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); //レスポンスバッファ
		WebResponseEntity response = null;

		try {


			// Only the request's URI, method and headers are used. Any entity attached to the
			// Apache request is ignored, and the body sent is the data argument.
			conn = (HttpURLConnection)request.getURI().toURL().openConnection();

			//ヘッダーのセット
			for(Header header: request.getAllHeaders()){
				// Copies every header set by build, including Accept, Content-Type and
				// Authorization, onto the connection.
				conn.setRequestProperty(header.getName(), header.getValue());
			}

			//ヘッダーのデバッグ
			LogUtils.d("ヘッダー:\n");
			for(Map.Entry<String, List<String>> entry: conn.getRequestProperties().entrySet()){
				LogUtils.d(entry.getKey() + ":") ;
				for(String s :entry.getValue()){
					LogUtils.d(s + ", ");
				}
			}


			//リクエストメソッドのセット
			conn.setRequestMethod(request.getMethod());
			// The body is written below; a plain Java HttpURLConnection refuses getOutputStream without this.
			conn.setDoOutput(true);

			//接続
			conn.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
			// Both timeouts must be set before connect for them to apply to this connection.
			conn.setReadTimeout(SO_TIMEOUT_MILLIS);
			conn.connect();

			// The body is written in a single call, and the stream is closed before the response
			// is read.
			out = conn.getOutputStream();

			out.write(data);
			//送信内容のデバッグ
			LogUtils.d("本文:" + new String(data)) ;
			// Closing the output stream finishes the request body; the response can only be read
			// after this.
			out.close();

			//レスポンス取得
			//受信バイナリの処理
			byte[] buffer = new byte[1024];
			in = conn.getInputStream();
			// Copies the response in 1024-byte chunks until read returns -1; a 2500-byte response
			// arrives as 1024, 1024 and 452 bytes.
			int len = 0;
			while(true) {
				len = in.read(buffer);
				if (len == -1) {
					break;
				}
				baos.write(buffer, 0, len);
			}

			//レスポンスを格納
			response = new WebResponseEntity(epsonWebRequestCode, conn.getResponseCode(), conn.getContentType(), baos.toByteArray());

			//通信応答のデバッグ
			LogUtils.d("レスポンスコード:" + response.getStatusCode()) ;


		} catch (IOException e) {
			// HttpURLConnection throws IOException from getInputStream for error statuses (400 and
			// above), so this branch also handles normal server error replies, not only transport
			// failures.
			e.printStackTrace();
			// Builds the response from the status and content type plus whatever bytes were
			// buffered before the failure.
			try {
				//通信応答のデバッグ
				response = new WebResponseEntity(epsonWebRequestCode, conn.getResponseCode(), conn.getContentType(), baos.toByteArray());
				LogUtils.d("レスポンスコード:" + response.getStatusCode()) ;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// For an error status the reply body is in the error stream; it is read into its own
			// buffer and replaces the body set just above.
			InputStream es = conn.getErrorStream();
			if (es != null) {
				ByteArrayOutputStream berr = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				try {
					int len = 0;
					while ((len = es.read(buf)) > 0) {
						berr.write(buf, 0, len);
					}
					// The error body replaces the earlier, possibly partial, buffered body.
					response.setBody(berr.toByteArray());
					LogUtils.d(new String(response.getBody(), "UTF-8")) ;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				try {
					es.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} finally {
			//後始末
			if (in != null) {
				// Closed here rather than inside try, so the stream is also released when reading
				// failed partway.
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// On success the stream was already closed after writing; this covers an exception
			// thrown between getOutputStream and that close.
			if(out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Has no effect on a ByteArrayOutputStream and only satisfies the declared
			// IOException.
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null when the status code could not be read even after a failure.
		return response;
	}

	/**
	 * HttpParams取得
	 */
	private static HttpParams createHttpParams() {
		// Each call builds a new params object with the same two timeouts; one goes to the shared
		// manager and another to each new client.
		HttpParams params = new BasicHttpParams();

		// Socket timeout bounds the wait for data; connection timeout bounds connection setup.
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT_MILLIS);
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MILLIS);

		return params;
	}

	/**
	 * スレッドセーフなクライアントコネクションマネージャーを取得
	 */
	public static ClientConnectionManager getClientConnectionManager() {
		// First check skips locking once the manager exists, so later calls never contend on the
		// lock.
		if(clientConnectionManager == null) {
			synchronized(lock) {
				// Second check inside the lock stops a thread that waited from replacing a manager
				// another thread has just created.
				if(clientConnectionManager == null) {
					SchemeRegistry schemeRegistry = new SchemeRegistry();
					// Plain HTTP uses port 80 and HTTPS uses the platform's default SSL socket
					// factory on port 443.
					schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
					schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
					// Assigned to the volatile field only once it is fully built, so readers never
					// see a half-built manager.
					clientConnectionManager = new ThreadSafeClientConnManager(createHttpParams(), schemeRegistry);
				}
			}
		}
		return clientConnectionManager;
	}

	/**
	 * 新規DefaultHttpClient取得
	 */
	public static DefaultHttpClient createHttpClient() {
		// Each call creates a new client, but all of them share one connection manager, so pooled
		// connections are reused across clients.
		return new DefaultHttpClient(getClientConnectionManager(),createHttpParams());
	}


}
