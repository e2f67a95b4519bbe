/*
 * Runs a bound Android service that syncs a paired BLE device with a web service. It first resends
 * uploads that failed earlier and were kept in a local database, then reads device info and index
 * tables, then reads each record, posts it and sets its upload flag on the device. The chain goes
 * on through callbacks: measurement logs, workouts, sleep, exercise, event markers and fitness,
 * then profile, goals and settings are reconciled by comparing update times. Foreground and
 * background starts both claim uploadRunning under one lock, and checkpoints poll cancelRequest.
 * Progress and results leave as queued messages plus a broadcast.
 */
package com.epson.pulsenseview.service.upload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteException;
import android.os.Binder;
import android.os.IBinder;

import com.epson.pulsenseview.BaseService;
import com.epson.pulsenseview.WebApiTestActivity;
import com.epson.pulsenseview.application.WebAppDevices;
import com.epson.pulsenseview.application.WebAppEventMarkers;
import com.epson.pulsenseview.application.WebAppEventMarkersApp.GetEventMarker;
import com.epson.pulsenseview.application.WebAppPhysicalFitness;
import com.epson.pulsenseview.application.WebAppUsersApp.GetUserAccount;
import com.epson.pulsenseview.application.WebPFBasicInfo;
import com.epson.pulsenseview.application.WebPFBasicInfoApp.GetBasicInfo;
import com.epson.pulsenseview.application.WebPFBasicInfoApp.GetPulseSummary;
import com.epson.pulsenseview.application.WebPFExerciseRecords;
import com.epson.pulsenseview.application.WebPFGoal;
import com.epson.pulsenseview.application.WebPFGoalApp.GetGoal;
import com.epson.pulsenseview.application.WebPFPulses;
import com.epson.pulsenseview.application.WebPFPulsesDailySummary;
import com.epson.pulsenseview.application.WebPFSleepRecords;
import com.epson.pulsenseview.application.WebPFWeightRecords;
import com.epson.pulsenseview.application.WebPFWeightRecordsApp.GetBodyWeight;
import com.epson.pulsenseview.application.WebPFWorkoutRecords;
import com.epson.pulsenseview.application.WebPfUsers;
import com.epson.pulsenseview.application.setting.SettingPrefApp;
import com.epson.pulsenseview.ble.callback.BleGetIndexTableCallback;
import com.epson.pulsenseview.ble.callback.BleGetSizeCallback;
import com.epson.pulsenseview.ble.callback.BleReadProgressCallback;
import com.epson.pulsenseview.ble.callback.BleWriteCompletionCallback;
import com.epson.pulsenseview.ble.callback.BleWriteProgressCallback;
import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.ble.constant.EventType;
import com.epson.pulsenseview.ble.constant.LED;
import com.epson.pulsenseview.ble.constant.Language;
import com.epson.pulsenseview.ble.constant.Notification;
import com.epson.pulsenseview.ble.constant.Unit;
import com.epson.pulsenseview.ble.constant.Vibration;
import com.epson.pulsenseview.ble.constant.ZoneAlarm;
import com.epson.pulsenseview.ble.controller.BleBinder;
import com.epson.pulsenseview.ble.controller.BleReader;
import com.epson.pulsenseview.ble.controller.BleWriter;
import com.epson.pulsenseview.ble.helper.BleTimeSettingWritebackHelper;
import com.epson.pulsenseview.ble.model.BioInformationModel;
import com.epson.pulsenseview.ble.model.EventMarkerModel;
import com.epson.pulsenseview.ble.model.FirmwareInformationModel;
import com.epson.pulsenseview.ble.model.HardwareInformationModel;
import com.epson.pulsenseview.ble.model.PhysicalFitnessModel;
import com.epson.pulsenseview.ble.model.ProductInformationModel;
import com.epson.pulsenseview.ble.model.SystemSettingModel;
import com.epson.pulsenseview.ble.model.TargetModel;
import com.epson.pulsenseview.ble.model.TimeSettingModel;
import com.epson.pulsenseview.ble.utility.SimpleDate;
import com.epson.pulsenseview.ble.utility.SimpleTime;
import com.epson.pulsenseview.constant.EpsonWebRequestCode;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.MeterData;
import com.epson.pulsenseview.constant.MeterStatus;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.entity.WebPFPulsesApp.GetPulseResponseEntity;
import com.epson.pulsenseview.entity.WebPFPulsesApp.GetSleepResponseEntity;
import com.epson.pulsenseview.entity.appmessage.MeterGraphMessage;
import com.epson.pulsenseview.entity.appmessage.UploadServiceErrorMessage;
import com.epson.pulsenseview.entity.appmessage.UploadServiceWaitedMessage;
import com.epson.pulsenseview.entity.meter.UploadResponseEntity;
import com.epson.pulsenseview.entity.sqlite.SaveEventMarkerRecordEntity;
import com.epson.pulsenseview.entity.sqlite.SaveExerciseSummaryRecordEntity;
import com.epson.pulsenseview.entity.sqlite.SaveLocationRecordsEntity;
import com.epson.pulsenseview.entity.sqlite.SaveMeasureDataRecordEntity;
import com.epson.pulsenseview.entity.sqlite.SaveSleepSummaryRecordEntity;
import com.epson.pulsenseview.entity.sqlite.SaveWorkoutRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkAccountRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBasicInfoRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkBodyWeightRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkGoalRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;
import com.epson.pulsenseview.entity.web.WebEventMarkerRecordsEntity;
import com.epson.pulsenseview.entity.web.WebLocationRecordsEntity;
import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.CalorieHelper;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.ErrorCountHelper;
import com.epson.pulsenseview.helper.EventMarkerDataParseHelper;
import com.epson.pulsenseview.helper.EventMarkerDateParseHelper;
import com.epson.pulsenseview.helper.GoalHelper;
import com.epson.pulsenseview.helper.LightMeasureDataCheckHelper;
import com.epson.pulsenseview.helper.LocationDataParseHelper;
import com.epson.pulsenseview.helper.SleepDateParseHelper;
import com.epson.pulsenseview.helper.StepHelper;
import com.epson.pulsenseview.helper.TimeMeasurementHelper;
import com.epson.pulsenseview.helper.WebRequestAgent;
import com.epson.pulsenseview.model.helper.UserDefault;
import com.epson.pulsenseview.model.sqlite.CacheEventMarkerRecordsModel;
import com.epson.pulsenseview.model.sqlite.CachePulsesRecordsModel;
import com.epson.pulsenseview.model.sqlite.CachePulsesSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheSleepRecordsModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.EventMarkerRecordsModel;
import com.epson.pulsenseview.model.sqlite.SaveEventMarkerRecordsModel;
import com.epson.pulsenseview.model.sqlite.SaveExerciseSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.SaveLocationRecordsModel;
import com.epson.pulsenseview.model.sqlite.SaveMeasureDataRecordsModel;
import com.epson.pulsenseview.model.sqlite.SaveSleepSummaryRecordsModel;
import com.epson.pulsenseview.model.sqlite.SaveWorkoutRecordsModel;
import com.epson.pulsenseview.model.sqlite.SleepRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkAccountRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkBasicInfoRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkBodyWeightRecordsModel;
import com.epson.pulsenseview.service.gps.LocationService;
import com.epson.pulsenseview.utility.EnvironmentUtils;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PermanentPreferencesUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.utility.ServiceUtils;
import com.epson.pulsenseview.utility.calendar.CalendarUtils;
import com.google.gson.Gson;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * アップロード処理
 */
public class UploadService extends BaseService {
	/**
	 * Alias for the service instance, used inside the many anonymous callbacks below, where a bare
	 * this would name the callback; it is passed as the owner of each web request wrapper the run
	 * creates.
	 */
	private UploadService self = this;

	// static
	private static UploadService uploadService;

	/**
	 * Reopened by each start path just before uploadStart; every save-table read, insert and
	 * delete and every cache update of the current run goes through this handle, so none of them
	 * may run before a start path has set it.
	 */
	private Database cacheDatabase = null;

	/**
	 * Randomインスタンス
	 */
	private Random rnd = new Random();

	/**
	 * 時間計測
	 */
	private Measurement measurement = new Measurement();

	/**
	 * ロック用
	 */
	private Object lock = new Object();

	/**
	 * Binder
	 */
	private IBinder binder = new UploadServiceBinder();

	/**
	 * Only logs; Android creates the instance when the service is started or bound, and the setup
	 * that needs the service to exist waits for onCreate.
	 */
	public UploadService() {
		super();
		LogUtils.f(LogUtils.m());
	}

	/**
	 * Returns the instance that serviceConnection stored when the bind completed; callers get null
	 * before onServiceConnected has run and again after onServiceDisconnected, so work meant for
	 * the service before then is queued as UploadServiceWaitedMessage and run on connection.
	 */
	public static UploadService getUploadService() {
		return uploadService;
	}

	/**
	 * Lets a bound client in the same process reach the running instance; onServiceConnected casts
	 * the received IBinder to this class and calls getService on it.
	 */
	public class UploadServiceBinder extends Binder {
		public UploadService getService() {
			// サービスのインスタンスを返す
			return UploadService.this;
		}
	}

	/**
	 * Every bind receives the same binder object created with the instance; the intent is read
	 * only for its action in the log line.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.f(LogUtils.m() + ":action=" + intent.getAction());
		return binder;
	}

	/**
	 * The callback forwarder is set up after the base class, so the callbacks that
	 * callbackForwarder.create wraps during a run find it ready; onDestroy tears it down before
	 * the base class in the reverse order.
	 */
	@Override
	public void onCreate() {
		LogUtils.f("onCreate");
		super.onCreate();
		callbackForwarder.init();
	}

	@Override
	public void onDestroy() {
		LogUtils.f("onDestroy");
		callbackForwarder.destroy();
		super.onDestroy();
	}

	/**
	 * Adds only a log line; the return value, and with it the restart behaviour, comes from
	 * BaseService.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.f(LogUtils.m());
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Intent remembered by srart so that stop hands the same intent to ServiceUtils.stop; it stays
	 * null if stop is called before any srart.
	 */
	private static Intent intent = null;
	/**
	 * One static connection shared by srart and stop, so the object that is unbound is the same
	 * one that was bound.
	 */
	private static ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			LogUtils.f(LogUtils.m() + ": className=" + className);

			// Stored before the queued messages run, so any of them that look up getUploadService
			// see the new instance rather than null.
			uploadService = ((UploadServiceBinder) service).getService();

			// キューに溜まったメッセージを取得して、サービスへのアクセスを実行する。
			List<UploadServiceWaitedMessage> messages = Global.getMessageQueue()
					.pollAll(UploadServiceWaitedMessage.class);
			// Drains every UploadServiceWaitedMessage that was queued while no service was
			// connected and runs each on this callback's thread, one after another.
			for (UploadServiceWaitedMessage message : messages) {
				message.run();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			LogUtils.f(LogUtils.m() + ": className=" + className);
			// Cleared first so later callers of getUploadService see null; pending waited messages
			// are then dropped rather than kept for a later connection.
			uploadService = null;

			// サービス切断時はキューは不要とする。
			Global.getMessageQueue().clear(UploadServiceWaitedMessage.class);
		}
	};

	/**
	 * Builds an explicit intent for this class and lets ServiceUtils start and bind it with the
	 * shared connection; the intent is kept in the static field for stop.
	 */
	public static void srart(Context context) {
		intent = new Intent(context, UploadService.class);
		ServiceUtils.start(context, intent, serviceConnection);
	}

	public static void stop(Context context) {
		ServiceUtils.stop(context, intent, serviceConnection);
	}

	/**
	 * Static, so it is shared by all instances. While true, uploadRequestForBackground moves no
	 * data; it only posts BACKGROUND_UPLOAD_START with that name as param, which is non-null and
	 * therefore actually delivered by sendBroadcast.
	 */
	private static boolean notificationBackgroundUpload = false;

	public boolean isUploadRunning() {
		return uploadRunning;
	}

	/**
	 * Gate for background runs: false makes uploadRequestForBackground return at once and also
	 * makes a timer that is already scheduled skip its run when it fires.
	 */
	public void setEnableSummaryReady(boolean enableSummaryReady) {
		this.enableSummaryReady = enableSummaryReady;
	}

	public void setNotificationBackgroundUpload(boolean notification) {
		notificationBackgroundUpload = notification;
	}

	/**
	 * Starts a foreground upload tagged with param, which is echoed in every progress and result
	 * message of the run. It fails fast when BLE is unavailable or unpaired; otherwise the waiting
	 * and claiming happen on a fresh StartThread, so the caller blocks only while an earlier
	 * StartThread is being stopped.
	 */
	public void uploadRequest(final String param) {

		LogUtils.f(LogUtils.m());
		// Keeps background runs from starting until a CANCEL or UPLOAD_COMPLETE message is
		// actually posted, which is where sendBroadcast sets this back to true.
		enableBackgroundUpload = false;

		BleBinder bleBinder = Global.getBle();

		// Counters and the cancel flag are reset before the checks, so an early failure message
		// reports 0 percent: 0 divided by any totalCount gives 0, and 0.0/0 gives NaN, which casts
		// to 0.
		activeCount = 0;
		lastPercent = 0;
		cancelRequest = false;

		// A missing BLE service, disabled Bluetooth or no pairing all end here. param is passed
		// explicitly so the failure is delivered even when the field still holds null from a
		// background run.
		if (Global.getBle().getBleService() == null || !bleBinder.isBleEnabled()
				|| !bleBinder.isPairing()) {
			// Disabled Bluetooth takes precedence; every other case, including a missing BLE
			// service while Bluetooth is on, is reported as not paired.
			if (!bleBinder.isBleEnabled()) {
				sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null,
						LocalError.BLE_UNAVAILALE, param);
			} else {
				sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null,
						LocalError.BLE_NOT_PAIRED, param);
			}
			// The flag is cleared even though this call never claimed it, which also ends the
			// reported running state of any earlier run.
			uploadRunning = false;
			return;
		}

		// A previous StartThread may still be waiting for an earlier upload to cancel; it is told
		// to stop and polled every 100 ms until it has ended, so at most one StartThread is alive
		// at a time.
		if (startThread != null) {
			startThread.stopThread();

			while (startThread.isAlive()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			startThread = null;
		}

		startThread = new StartThread(param);
		startThread.start();
	}

	/**
	 * Performs the blocking part of a foreground start away from the caller: waiting for a running
	 * upload to cancel, claiming uploadRunning and launching the upload sequence.
	 */
	class StartThread extends Thread {
		/**
		 * Set from the requesting thread by stopThread and read between sleeps, so a replaced
		 * thread gives up within about one 100 ms poll.
		 */
		private boolean stop = false;
		private String p;

		StartThread(String param) {
			p = param;
		}

		public boolean isStop() {
			return stop;
		}

		@Override
		public void run() {
			boolean start = false;

			// アップロード中の場合
			if (uploadRunning) {
				// Asks the running sequence to stop at its next checkpoint; its final message
				// becomes CANCEL because sendBroadcast rewrites UPLOAD_COMPLETE into CANCEL while
				// this flag is set.
				cancelRequest = true;
				LogUtils.f(LogUtils.m() + ":アップロード中に　uploadRequest　が呼ばれたので、キャンセル待ち状態");

				// キャンセル完了を待つ。
				int count = 0;
				// Polls every 100 ms; with the pre-increment at most 599 sleeps happen, so it
				// gives up after roughly 60 seconds, or earlier if stopThread is called or the old
				// run clears uploadRunning.
				while (!isStop() && uploadRunning && ++count < 600) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Still running after the wait means the cancel was not honoured in time; this
				// request then fails with UNKNOWN_ERROR and the old run keeps going.
				if (!isStop() && uploadRunning) {
					sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null,
							LocalError.UNKNOWN_ERROR, p);
					return;
				}
			}

			// A thread replaced by a newer request exits without any message, leaving the start to
			// its successor.
			if (isStop()) {
				return;
			}

			// The check and the claim of uploadRunning happen together under the lock that the
			// background timer also uses, so of two racing starts only one wins; the other leaves
			// start false and does nothing.
			synchronized (lock) {
				if (!uploadRunning) {
					cancelRequest = false;
					uploadRunning = true;
					// Stored only on a successful claim, because the running sequence reads param
					// to decide whether its messages are delivered and what they are tagged with.
					self.param = p;
					start = true;
				}
			}
			if (start) {
				LogUtils.f(LogUtils.m() + ":起動");
				// A fresh cache handle is opened for each run; uploadSaveData and the record
				// handlers read and write through it.
				cacheDatabase = Database.open(false);

				// UPLOAD_START goes out before the token check, so without a stored refresh token
				// a caller sees a start message followed at once by a failure.
				sendBroadcast(MeterData.UPLOAD_START, MeterStatus.SUCCESS, null,
						LocalError.ERROR_NONE);
				String refreshToken = UserDefault.getRefreshToken();
				// Both a null and an empty token count as logged out; the run then ends
				// immediately with WEB_AUTHENTICATION_FAILED.
				if ((refreshToken != null) && (refreshToken.length() > 0)) {
					// Foreground runs skip the device clock write; getDeviceInfo branches on this
					// flag once product information has been read.
					isBackgroundUpload = false;
					uploadStart();
				} else {
					sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null,
							LocalError.WEB_AUTHENTICATION_FAILED);
					uploadRunning = false;
				}
			}
		}

		public void stopThread() {
			stop = true;
		}
	};

	/**
	 * Most recent StartThread, replaced by each uploadRequest only after the previous one has been
	 * stopped and has ended.
	 */
	private StartThread startThread;

	/**
	 * Completed progress steps, divided by totalCount in sendBroadcast to give the percent; it is
	 * set to totalCount on success so the final message shows 100.
	 */
	private int activeCount;
	/**
	 * Set to 18 fixed steps by uploadStart and then grown by the size of each index table read;
	 * e.g. 18 + 5 measurement logs + 2 sleep summaries gives 25.
	 */
	private int totalCount;

	/**
	 * Wraps the BLE callbacks of a run; its lifetime follows the service through onCreate and
	 * onDestroy.
	 */
	private CallbackForwarderFactory callbackForwarder = new CallbackForwarderFactory();

	// バックグラウンドアップロード許可フラグ
	private boolean enableBackgroundUpload = true;

	// バックグラウンドアップロードフラグ
	private boolean isBackgroundUpload = false;

	// アップロードできる事の準備が完了している
	private boolean enableSummaryReady = true;

	/**
	 * エラーが発生したか
	 */
	private boolean isError = false;

	/**
	 * 前回の％（％の正常性の確認用）
	 */
	private int lastPercent = 0;

	// アップロード中フラグ
	private boolean uploadRunning = false;

	/**
	 * アップロード要求パラメータ
	 */
	private String param = null;

	/**
	 * キャンセル要求フラグ
	 */
	private boolean cancelRequest = false;

	/**
	 * When set, the next getDeviceInfo drops the cached hardware, firmware and product models so
	 * they are read from the device again; it clears itself after that one use.
	 */
	private boolean cacheDeleteFlag = false;


	/**
	 * バックグランドアップロード
	 */
	public void uploadRequestForBackground() {

		// Returns silently, posting no message, while summaries are not marked ready.
		if (!enableSummaryReady) return;

		// In notification mode the request only becomes a message telling listeners that a
		// background upload is due; no upload is scheduled.
		if (notificationBackgroundUpload) {
			sendBroadcast(MeterData.BACKGROUND_UPLOAD_START, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE, MeterData.BACKGROUND_UPLOAD_START.toString());
			return;
		}

		// False while a foreground request is being handled; it becomes true again when the next
		// CANCEL or UPLOAD_COMPLETE message is delivered.
		if (!enableBackgroundUpload) return;

		BleBinder bleBinder = Global.getBle();

		// Bluetoothが接続中ではない場合、中止
		if (Global.getBle().getBleService() == null ||
			!bleBinder.isBleEnabled() ||
			!bleBinder.isPairing()) return;

		LogUtils.f(LogUtils.m());
		// バックグランドアップロード開始前にランダムな時間分待った後、バックグランドアップロード開始のコールを行う。

		int delaySecond = 0;
		// Requests that land within 10 s after a minute starts or within 10 s before the next one
		// get a random delay of 0 to 899 whole seconds; others start at once. E.g. at 12:00:05 the
		// rounded-down 12:00:00 plus 10 s is later than now, so a delay is drawn; at 12:00:30
		// neither test holds and the delay stays 0.
		Date now = new Date();
		Date nowMinute = CalendarUtils.roundDownMinute(now);
		Date nextMinute = CalendarUtils.roundUpMinute(now);
		// 直近の分に近いならランダムな時間振る
		if((nowMinute.getTime() + 10*1000 > now.getTime()) || (now.getTime() > nextMinute.getTime() - 10*1000)) {
			delaySecond = rnd.nextInt(15 * 60);
		}
		LogUtils.f(LogUtils.m() + ":delaySecond=" + delaySecond);

		// One-shot timer: its task cancels it first, so the timer's background thread ends after
		// this single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				boolean start;

				// Same lock as StartThread, so a background claim never overlaps a foreground
				// claim; the flags are checked again because they may have changed during the
				// delay.
				synchronized (lock) {
					if (uploadRunning || !enableBackgroundUpload || !enableSummaryReady) {
						LogUtils.f(LogUtils.m() + ":アップロード中なので中止");
						start = false;
					} else {
						start = true;
						uploadRunning = true;
					}
				}

				if (start) {
					// Cleared only after a successful claim, so a cancel aimed at a running
					// foreground upload is not lost when this timer loses the race.
					cancelRequest = false;
					LogUtils.f(LogUtils.m() + ":起動");
					cacheDatabase = Database.open(false);

					// Notification mode may have been switched on during the delay; the claimed
					// run is then released straight away after posting the notice.
					if (notificationBackgroundUpload) {
						sendBroadcast(MeterData.BACKGROUND_UPLOAD_START, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE, MeterData.BACKGROUND_UPLOAD_START.toString());
						uploadRunning = false;
					} else {
						// A null param marks this as a background run: sendBroadcast then delivers
						// only CANCEL messages, isBackgroundUploadingRunning reports true, and the
						// final step refreshes today's cache.
						param = null;
						uploadRunning = true;
						// Makes getDeviceInfo write the device clock before any data is read.
						isBackgroundUpload = true;

						uploadStart();
					}
				}
			}
		}, delaySecond * 1000);
	}

	/**
	 * 0. DBにある未アップロードのデータをアップロードする。
	 * @return 成功してtrue
	 */
	private boolean uploadSaveData() {

		// One-element array used as a result holder that the anonymous BLE callbacks can write
		// into; each wait below resets it to null and spins until a callback fills it.
		LocalError[] error = new LocalError[1];
		BleBinder bleBinder = Global.getBle();

		// 未送達の保存データがある場合は、全て送信する
		List<SaveMeasureDataRecordEntity> measureDataRecordsEntities = SaveMeasureDataRecordsModel.select(cacheDatabase, null);
		// All six save tables are read up front, so rows that this run inserts after its own
		// failures are not retried until the next run.
		List<SaveExerciseSummaryRecordEntity> exerciseSummaryRecordsEntities = SaveExerciseSummaryRecordsModel.select(cacheDatabase, null);
		List<SaveSleepSummaryRecordEntity> sleepSummaryRecordsEntities = SaveSleepSummaryRecordsModel.select(cacheDatabase, null);
		List<SaveEventMarkerRecordEntity> eventMarkerRecordsEntities = SaveEventMarkerRecordsModel.selectAll(cacheDatabase, null);
		List<SaveLocationRecordsEntity> locationRecordsEntities = SaveLocationRecordsModel.selectAll(cacheDatabase);
		List<SaveWorkoutRecordEntity> workoutRecordsEntities = SaveWorkoutRecordsModel.selectAll(cacheDatabase,null);

		// 計測ログ＆定量サマリー保存
		LogUtils.f(LogUtils.m() + ":measureDataRecordsCount=" + measureDataRecordsEntities.size());
		// Each saved measurement is posted once; the row is deleted whatever the outcome, and only
		// an accepted post sets the device's upload flag for its index.
		for (SaveMeasureDataRecordEntity saveMeasureDataRecordEntity : measureDataRecordsEntities) {
			String str = ":未送達計測データ:_id=" + saveMeasureDataRecordEntity.get_id() + ":送信";
			WebPFPulses requestDeviceData = new WebPFPulses(self);
			// The device metadata comes from the models that getDeviceInfo filled, so this method
			// only runs after that step; the stored bytes are the summary and log already
			// concatenated by moveMeasurement.
			WebResponseEntity respose = requestDeviceData.uploadDeviceData(
					false,
					productInformationModel.getProductName(),
					productInformationModel.getModelType(),
					productInformationModel.getDestination(),
					productInformationModel.getLanguage(),
					Integer.toString(productInformationModel.getServiceID()),
					hardwareInformationModel.getSerialNumber(),
					firmwareInformationModel.getVersion(),
					EnvironmentUtils.getUploaderAppVersion(this.getApplicationContext()),
					EnvironmentUtils.getUploaderOs(),
					saveMeasureDataRecordEntity.getSummaryAndLog());

			boolean flag = false;
			if (respose != null) {
				if (respose.isOk()) {
					flag = true;
					str = str + "成功";
				} else {
					str = str + "失敗";
					// A bad request for this same request code is treated like success, so the
					// device flag is set for it as well.
					if (respose.isBadRequestrError() && (respose.getEpsonWebRequestCode() == EpsonWebRequestCode.ADD_DEVICE_PULSE)) {
						flag = true;
					}

					// Web failures feed the error counter and a debug-only message; they do not
					// stop the loop.
					ErrorCountHelper.increment(respose);
					sendBroadcast(new UploadServiceErrorMessage(respose));
				}
			} else {
				str = str + "失敗";
				sendBroadcast(new UploadServiceErrorMessage(LocalError.WEB_COMMUNICATION_FAIL));
			}

			LogUtils.f(LogUtils.m() + str);

			SaveMeasureDataRecordsModel.delete(cacheDatabase, saveMeasureDataRecordEntity.get_id());

			if (flag) {
				error[0] = null;
				// Uses mMeasurementLog, so getDeviceDataList must have chosen the light or normal
				// data class before calling this method.
				bleBinder.requestSetUploadFlag(mMeasurementLog, saveMeasureDataRecordEntity.getDataIndex().intValue(), new BleWriteCompletionCallback() {
					@Override
					public void onComplete(LocalError localError, DataClassId dataClassId) {
						LogUtils.f(LogUtils.m() + ":success=" + localError.isSuccess());
						error[0] = localError;
					}
				});

				// Blocks this thread until the callback stores a result, polling every 1 ms; the
				// callback therefore has to run on another thread, or this loop never ends.
				while (error[0] == null) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// A failed flag write ends the whole run with that error and returns false, so
				// getDeviceDataList stops before reading index tables.
				if (!error[0].isSuccess()) {
					sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, error[0]);
					uploadRunning = false;
					return false;
				}
			}

			// Cancel is honoured between records: the CANCEL message is sent here and false stops
			// the caller.
			if (cancelRequest) {
				LogUtils.f(LogUtils.m() + ":キャンセル");
				sendBroadcast(MeterData.CANCEL, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
				uploadRunning = false;
				return false;
			}
		}

		// 運動サマリー
		LogUtils.f(LogUtils.m() + ":ExerciseSummaryRecordsCount=" +
				exerciseSummaryRecordsEntities.size());
		// Saved exercise summaries follow the same rules as measurements: one post each, the row
		// deleted regardless, the device flag set only when accepted.
		for (SaveExerciseSummaryRecordEntity saveExerciseSummaryRecordEntity : exerciseSummaryRecordsEntities) {
			String str = ":未送達運動サマリ:_id=" + saveExerciseSummaryRecordEntity.get_id() + ":送信";
			WebPFExerciseRecords requestExerciseRecords = new WebPFExerciseRecords(self);
			WebResponseEntity respose = requestExerciseRecords.uploadDeviceData(
					false,
					productInformationModel.getProductName(),
					productInformationModel.getModelType(),
					productInformationModel.getDestination(),
					productInformationModel.getLanguage(),
					Integer.toString(productInformationModel.getServiceID()),
					hardwareInformationModel.getSerialNumber(),
					firmwareInformationModel.getVersion(),
					EnvironmentUtils.getUploaderAppVersion(this.getApplicationContext()),
					EnvironmentUtils.getUploaderOs(),
					saveExerciseSummaryRecordEntity.getSummary());

			boolean flag = false;
			if (respose != null) {
				if (respose.isOk()) {
					flag = true;
					str = str + "成功";
				} else {
					str = str + "失敗";
					// Same acceptance rule as for measurements, keyed on the exercise request
					// code.
					if (respose.isBadRequestrError() && (respose.getEpsonWebRequestCode() == EpsonWebRequestCode.ADD_DEVICE_EXERCISE)) {
						flag = true;
					}

					ErrorCountHelper.increment(respose);
					sendBroadcast(new UploadServiceErrorMessage(respose));
				}
			} else {
				str = str + "失敗";
				sendBroadcast(new UploadServiceErrorMessage(LocalError.WEB_COMMUNICATION_FAIL));
			}
			LogUtils.f(LogUtils.m() + str);
			SaveExerciseSummaryRecordsModel.delete(cacheDatabase, saveExerciseSummaryRecordEntity.get_id());

			if (flag) {
				error[0] = null;
				bleBinder.requestSetUploadFlag(DataClassId.ExerciseSummary, saveExerciseSummaryRecordEntity.getDataIndex().intValue(), new BleWriteCompletionCallback() {
					@Override
					public void onComplete(LocalError localError, DataClassId dataClassId) {
						LogUtils.f(LogUtils.m() + ":error=" + localError);
						error[0] = localError;
					}
				});

				while (error[0] == null) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (!error[0].isSuccess()) {
					sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, error[0]);
					uploadRunning = false;
					return false;
				}
			}

			if (cancelRequest) {
				LogUtils.f(LogUtils.m() + ":キャンセル");
				sendBroadcast(MeterData.CANCEL, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
				uploadRunning = false;
				return false;
			}
		}


		// 睡眠サマリー
		LogUtils.f(LogUtils.m() + ":SleepSummaryRecordsCount=" +
				sleepSummaryRecordsEntities.size());
		// Saved sleep summaries are parsed back into dates and durations before posting; a summary
		// that does not parse skips the web step and only has its device flag set.
		for (SaveSleepSummaryRecordEntity saveSleepSummaryRecordEntity : sleepSummaryRecordsEntities) {
			String str = ":未送達睡眠サマリ:_id=" + saveSleepSummaryRecordEntity.get_id() + ":送信";

			WorkSleepRecordEntity sleepRecordEntity = WebApiTestActivity.parseSleepData(saveSleepSummaryRecordEntity.getSummary());
			if (sleepRecordEntity != null) {

				WebPFSleepRecords webPFSleepRecords = new WebPFSleepRecords(self);
				WebResponseEntity response = webPFSleepRecords.storeData(false, sleepRecordEntity.getStartDate(), sleepRecordEntity.getStartTime(), sleepRecordEntity.getEndDate(),
						sleepRecordEntity.getEndTime(), sleepRecordEntity.getDurationL1(), sleepRecordEntity.getDurationL2(), sleepRecordEntity.getDurationL3(), sleepRecordEntity.getDurationL4(),
						sleepRecordEntity.getAwakeDuration());

				boolean flag = false;
				if (response != null) {
					if (response.isOk()) {
						flag = true;
						str = str + "成功";

						// キャッシュ更新
						WorkSleepRecordEntity entity = new WorkSleepRecordEntity();
						// The cache row written before upload is found by the pre-upload dummy
						// ETag and rewritten under the after-upload ETag; both are built from the
						// same start and end date and time.
						String etag = SleepRecordsModel.generateDummyETag(sleepRecordEntity.getStartDate(), sleepRecordEntity.getStartTime(), sleepRecordEntity.getEndDate(), sleepRecordEntity.getEndTime());
						String etagUpload = SleepRecordsModel.generateDummyETagAfterUpload(sleepRecordEntity.getStartDate(), sleepRecordEntity.getStartTime(), sleepRecordEntity.getEndDate(), sleepRecordEntity.getEndTime());
						entity.setEtag(etagUpload);
						entity.setStartDate(sleepRecordEntity.getStartDate());
						entity.setStartTime(sleepRecordEntity.getStartTime());
						entity.setEndDate(sleepRecordEntity.getEndDate());
						entity.setEndTime(sleepRecordEntity.getEndTime());
						entity.setDurationL1(sleepRecordEntity.getDurationL1());
						entity.setDurationL2(sleepRecordEntity.getDurationL2());
						entity.setDurationL3(sleepRecordEntity.getDurationL3());
						entity.setDurationL4(sleepRecordEntity.getDurationL4());
						entity.setAwakeDuration(sleepRecordEntity.getAwakeDuration());
						// Cache write failures from either the platform SQLite or SQLCipher are
						// only printed; the record still counts as uploaded.
						try {
							CacheSleepRecordsModel.updateOne(cacheDatabase, entity, etag);
						} catch (SQLiteException e) {
							e.printStackTrace();
						} catch (net.sqlcipher.database.SQLiteException e) {
							e.printStackTrace();
						}

					} else {
						str = str + "失敗";
						// On an accepted bad request the cached row under the pre-upload ETag is
						// removed instead of being rewritten.
						if (response.isBadRequestrError() && (response.getEpsonWebRequestCode() == EpsonWebRequestCode.ADD_SLEEP)) {
							flag = true;

							// キャッシュ更新
							String etag = SleepRecordsModel.generateDummyETag(sleepRecordEntity.getStartDate(), sleepRecordEntity.getStartTime(), sleepRecordEntity.getEndDate(), sleepRecordEntity.getEndTime());

							try {
								CacheSleepRecordsModel.deleteETag(cacheDatabase, etag);
							} catch (SQLiteException e) {
								e.printStackTrace();
							} catch (net.sqlcipher.database.SQLiteException e) {
								e.printStackTrace();
							}
						}

						ErrorCountHelper.increment(response);
						sendBroadcast(new UploadServiceErrorMessage(response));
					}
				} else {
					str = str + "失敗";
					sendBroadcast(new UploadServiceErrorMessage(LocalError.WEB_COMMUNICATION_FAIL));
				}

				LogUtils.f(LogUtils.m() + str);

				SaveSleepSummaryRecordsModel.delete(cacheDatabase, saveSleepSummaryRecordEntity.get_id());

				if (flag) {
					error[0] = null;
					bleBinder.requestSetUploadFlag(DataClassId.SleepSummary, saveSleepSummaryRecordEntity.getDataIndex().intValue(), new BleWriteCompletionCallback() {
						@Override
						public void onComplete(LocalError localError, DataClassId dataClassId) {
							LogUtils.f(LogUtils.m() + ":success=" + localError.isSuccess());
							error[0] = localError;
						}
					});

					while (error[0] == null) {
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					if (!error[0].isSuccess()) {
						sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, error[0]);
						uploadRunning = false;
						return false;
					}
				}

				if (cancelRequest) {
					LogUtils.f(LogUtils.m() + ":キャンセル");
					sendBroadcast(MeterData.CANCEL, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
					uploadRunning = false;
					return false;
				}
			} else {
				// Unparsable summary: the device flag is set without a web post, and this branch
				// has no cancel check after it.
				error[0] = null;
				bleBinder.requestSetUploadFlag(DataClassId.SleepSummary, saveSleepSummaryRecordEntity.getDataIndex().intValue(), new BleWriteCompletionCallback() {
					@Override
					public void onComplete(LocalError localError, DataClassId dataClassId) {
						LogUtils.f(LogUtils.m() + ":success=" + localError.isSuccess());
						error[0] = localError;
					}
				});

				while (error[0] == null) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (!error[0].isSuccess()) {
					sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, error[0]);
					uploadRunning = false;
					return false;
				}
			}
		}

		// イベントマーカー
		if (eventMarkerRecordsEntities.size() != 0 && !eventMarkerRecordsEntities.isEmpty()) {
			LogUtils.f(LogUtils.m() + ":EventMarkerRecordsCount=" +
					eventMarkerRecordsEntities.size());
			String str = ":イベントマーカー:一括 + :送信";

			int fromIndex = 0;
			List<SaveEventMarkerRecordEntity> entities;
			do {
				entities = eventMarkerRecordsEntities.subList(fromIndex * 100, Math.min(++fromIndex * 100, eventMarkerRecordsEntities.size()));

				WebEventMarkerRecordsEntity webEventMarkerRecordsEntity = EventMarkerDataParseHelper.parseEventMarkerSaveToWeb(entities);
				boolean flag = false;
				if (entities.size() > 0) {
					WebAppEventMarkers webAppEventMarkers = new WebAppEventMarkers(self);
					WebResponseEntity response = webAppEventMarkers.storeData(false, webEventMarkerRecordsEntity);

					if (response != null) {
						if (response.isOk()) {
							flag = true;
							str = str + "成功";
						} else {
							str = str + "失敗";
							// A count mismatch or an over-limit batch is excluded from the
							// accepted-bad-request case, so such a batch gets no device flags.
							if (response.isBadRequestrError() && (response.getEpsonWebRequestCode() == EpsonWebRequestCode.ADD_EVENT_MARKER) &&
									response.getLocalError() != LocalError.WEB_REGIST_COUNT_MISMATCH && response.getLocalError() != LocalError.WEB_BULK_LIMIT_OVER) {
								flag = true;

								// The batch's cached markers, found by dummy ETags built from each
								// marker's daytime, are dropped.
								for (SaveEventMarkerRecordEntity saveEventMarkerRecordEntity : entities) {
									// キャッシュ更新
									String etag = EventMarkerRecordsModel.generateDummyETag(saveEventMarkerRecordEntity.getDaytime());
									try {
										CacheEventMarkerRecordsModel.delete(cacheDatabase, etag);
									} catch (SQLiteException e) {
										e.printStackTrace();
									} catch (net.sqlcipher.database.SQLiteException e) {
										e.printStackTrace();
									}
								}
							}
							ErrorCountHelper.increment(response);
							sendBroadcast(new UploadServiceErrorMessage(response));
						}
					} else {
						str = str + "失敗";
						sendBroadcast(new UploadServiceErrorMessage(LocalError.WEB_COMMUNICATION_FAIL));
					}

					LogUtils.f(LogUtils.m() + str);

					// Rows of the whole batch are deleted whatever the outcome.
					for (SaveEventMarkerRecordEntity saveEventMarkerRecordEntity : entities) {
						SaveEventMarkerRecordsModel.delete(cacheDatabase, saveEventMarkerRecordEntity.get_id());
					}

					if (flag) {
						// Flags are set one index at a time, each write waiting for its callback
						// before the next begins; the first failure ends the run.
						for (SaveEventMarkerRecordEntity saveEventMarkerRecordEntity : entities) {
							error[0] = null;
							bleBinder.requestSetUploadFlag(DataClassId.EventMarker, saveEventMarkerRecordEntity.getDataIndex().intValue(), new BleWriteCompletionCallback() {
								@Override
								public void onComplete(LocalError localError, DataClassId dataClassId) {
									LogUtils.f(LogUtils.m() + "イベントマーカ:アップロード済フラグを立てる:error=" + localError);
									error[0] = localError;
								}
							});

							while (error[0] == null) {
								try {
									Thread.sleep(1);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							if (!error[0].isSuccess()) {
								sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, error[0]);
								uploadRunning = false;
								return false;
							}
						}
					}
				}

				// Cancel is checked once per page, after its post and flags.
				if (cancelRequest) {
					LogUtils.f(LogUtils.m() + ":キャンセル");
					sendBroadcast(MeterData.CANCEL, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
					uploadRunning = false;
					return false;
				}
			} while (entities.size() >= 100);
		}

		// ロケーション
		if (locationRecordsEntities.size() != 0 && !locationRecordsEntities.isEmpty()) {
			int fromIndex = 0;
			List<SaveLocationRecordsEntity> entities;
			do {
				entities = locationRecordsEntities.subList(fromIndex * 100, Math.min(++fromIndex * 100, locationRecordsEntities.size()));
				if (entities.size() > 0) {
					WebLocationRecordsEntity record = LocationDataParseHelper.parseLocationSaveToWeb(entities);

					// The bulk request is built directly: the batch is serialised with Gson and
					// sent with the stored access token through WebRequestAgent.
					WebRequestEntity webRequestEntity = new WebRequestEntity();
					webRequestEntity.setEpsonWebRequestCode(EpsonWebRequestCode.ADD_LOCATION_BULK);
					webRequestEntity.setJsonBody(new Gson().toJson(record));
					webRequestEntity.setAccessToken(UserDefault.getAccessToken());

					WebResponseEntity response = WebRequestAgent.sendRequestThread(this, webRequestEntity, true);

					if (response != null && response.isOk()) {
						for (SaveLocationRecordsEntity saveLocationRecordsEntity : entities) {
							LocationService.writeDebugLog(saveLocationRecordsEntity.getArrivalAt(), saveLocationRecordsEntity.getLatitude().toString(), saveLocationRecordsEntity.getLongitude().toString());
							SaveLocationRecordsModel.delete(cacheDatabase, saveLocationRecordsEntity.get_id());
						}
					} else if (response != null) {
						if (response.isBadRequestrError() && (response.getEpsonWebRequestCode() == EpsonWebRequestCode.ADD_LOCATION_BULK) &&
								response.getLocalError() != LocalError.WEB_REGIST_COUNT_MISMATCH && response.getLocalError() != LocalError.WEB_BULK_LIMIT_OVER) {
							for (SaveLocationRecordsEntity saveLocationRecordsEntity : entities) {
								SaveLocationRecordsModel.delete(cacheDatabase, saveLocationRecordsEntity.get_id());
							}
						}

						ErrorCountHelper.increment(response);
						sendBroadcast(new UploadServiceErrorMessage(response));
					} else {
						sendBroadcast(new UploadServiceErrorMessage(LocalError.WEB_COMMUNICATION_FAIL));
					}

					// Cancel is checked only for non-empty pages.
					if (cancelRequest) {
						LogUtils.f(LogUtils.m() + ":キャンセル");
						sendBroadcast(MeterData.CANCEL, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
						uploadRunning = false;
						return false;
					}
				}
			} while (entities.size() >= 100);
		}

		// ワークアウト未達データ
		LogUtils.f(LogUtils.m() + ":WorkoutRecordsCount=" + workoutRecordsEntities.size());
		// Saved workouts follow the measurement pattern but record no error counts or error
		// messages when a post fails.
		for (SaveWorkoutRecordEntity saveWorkoutRecordEntity : workoutRecordsEntities) {
			String str = ":ワークアウト:_id=" + saveWorkoutRecordEntity.get_id() + ":送信";
			WebPFWorkoutRecords requestWorkoutRecords = new WebPFWorkoutRecords(self);
			WebResponseEntity respose = requestWorkoutRecords.uploadDeviceData(false, saveWorkoutRecordEntity.getSummary());

			boolean flag = false;
			if (respose != null) {
				if (respose.isOk()) {
					flag = true;
					str = str + "成功";
				} else {
					str = str + "失敗";
					if (respose.isBadRequestrError() && (respose.getEpsonWebRequestCode() == EpsonWebRequestCode.ADD_DEVICE_WORKOUT)) {
						flag = true;
					}
				}
			} else {
				str = str + "失敗";
			}
			LogUtils.f(LogUtils.m() + str);
			SaveWorkoutRecordsModel.delete(cacheDatabase, saveWorkoutRecordEntity.get_id());

			if (flag) {
				error[0] = null;
				bleBinder.requestSetUploadFlag(DataClassId.WorkoutPS600, saveWorkoutRecordEntity.getDataIndex().intValue(), new BleWriteCompletionCallback() {
					@Override
					public void onComplete(LocalError localError, DataClassId dataClassId) {
						LogUtils.f(LogUtils.m() + ":success=" + localError.isSuccess());
						error[0] = localError;
					}
				});

				while (error[0] == null) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (!error[0].isSuccess()) {
					sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, error[0]);
					uploadRunning = false;
					return false;
				}
			}

			if (cancelRequest) {
				LogUtils.f(LogUtils.m() + ":キャンセル");
				sendBroadcast(MeterData.CANCEL, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
				uploadRunning = false;
				return false;
			}
		}

		// Reached only when every table was processed without a failed flag write or a cancel.
		return true;
	}

	/**
	 * アップロードキャンセル
	 */
	public void cancelRequest() {
		// Sets the flag that the running chain polls at its checkpoints; when nothing is running,
		// a CANCEL message is sent at once, which also re-enables background uploads.
		LogUtils.f(LogUtils.m());
		cancelRequest = true;
		if (!uploadRunning) {
			LogUtils.f(LogUtils.m() + ":キャンセル");
			sendBroadcast(MeterData.CANCEL, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
		}
	}

	public boolean isBackgroundUploadingRunning() {
	    // True only for a running upload whose param is null, which is how background runs are
	    // marked.
	    return (isUploadRunning() && (param == null))? true: false;
    }

	public void setCacheDeleteFlag(boolean cacheDeleteFlag) {
		this.cacheDeleteFlag = cacheDeleteFlag;
	}
/* *************************************************************************************************
    端末情報関連
************************************************************************************************* */
	/**
	 * 製品情報のインスタンス
	 */
	private ProductInformationModel productInformationModel = null;

	/**
	 * ファームウェア情報のインスタンス
	 */
	private FirmwareInformationModel firmwareInformationModel = null;

	/**
	 * ハードウェア情報のインスタンス
	 */
	private HardwareInformationModel hardwareInformationModel = null;

/* *************************************************************************************************
    ログ情報関連
************************************************************************************************* */
	/**
	 * 計測ログ定量サマリーのインデックスリスト
	 */
	private List<Integer> measurementSummaryIndexes = null;
	/**
	 * 計測ログ定量サマリーのインデックス
	 */
	private int measurementSummaryIndex = 0;

	/**
	 * 睡眠サマリのインデックスリスト
	 */
	private List<Integer> sleepSummaryIndexes = null;
	/**
	 * 睡眠サマリのインデックス
	 */
	private int sleepSummaryIndex = 0;

	/**
	 * 運動サマリのインデックスリスト
	 */
	private List<Integer> exerciseSummaryIndexes = null;
	/**
	 * 運動サマリのインデックス
	 */
	private int exerciseSummaryIndex = 0;

	/**
	 * ワークアウトサマリのインデックスリスト
	 */
	private List<Integer> workoutSummaryIndexes = null;
	/**
	 * ワークアウトサマリのインデックス
	 */
	private int workoutSummaryIndex = 0;

	/**
	 * 計測ログ
	 */
	private DataClassId mMeasurementLog;

	/**
	 * 計測ログサマリ
	 */
	private DataClassId mMeasurementSummary;

	/**
	 * ロード中フラグ
	 */
	private boolean onReading = false;

	/* ***************** ワークアウトサマリ CallBack ***************** */

    /**
     * ワークアウトサマリのインデックステーブル取得
     */
	private BleGetIndexTableCallback mGetWorkoutIndexTableCallback = new BleGetIndexTableCallback() {
        // Last index step, used only when the device name matched in the event-marker step: it
        // stores the workout indexes, adds their count to totalCount and starts the measurement
        // uploads.
        @Override
        public void onComplete(LocalError localError, DataClassId dataClassId, List<Integer> indexes) {
            measurement.bleEnd();
            LogUtils.f(LogUtils.m() + ":ワークアウト件数=" + (indexes != null ? indexes.size() : "null"));

            // Any result other than ERROR_NONE ends the run and marks it as having an error.
            if (localError != LocalError.ERROR_NONE) {
                isError = true;
                sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
                uploadRunning = false;
            } else {
                activeCount++;
                sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);

                //インデックステーブルセット
                workoutSummaryIndex = 0;
                // Cleared first so a null or empty table leaves no indexes from an earlier run
                // behind.
                workoutSummaryIndexes = null;

                if( (indexes != null) && (indexes.size() > 0) ) {
                    workoutSummaryIndexes = indexes;
                    totalCount += workoutSummaryIndexes.size();
                }

                //計測ログ･サマリ取得
                uploadFirstMeasurement();
            }
        }
    };

	/* ***************** アップロードフラグON CallBack ***************** */

    /**
     * 計測ログアップロードフラグON
     */
	private BleWriteCompletionCallback callbackSetUploadFlagMeasurement = new BleWriteCompletionCallback() {
		// Shared callback after a measurement's upload flag is written: success advances to the
		// next index through uploadNextMeasurement, failure ends the run with the write error.
		@Override
		public void onComplete(LocalError localError, DataClassId dataClassId) {
			measurement.bleEnd();
			LogUtils.f("callbackSetUploadFlagMeasurement#" + LogUtils.m() + " error=" + localError);

			if (!localError.isSuccess()) {
				sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
				uploadRunning = false;
			} else {
				// 次の計測ログの取得を行う
				uploadNextMeasurement(null, localError);
			}
		}
	};

	/**
	 * ワークアウトサマリーアップロードフラグON
	 */
	private BleWriteCompletionCallback callbackSetUploadFlagWorkoutSummary = new BleWriteCompletionCallback() {
        // After a workout's flag write, success moves to the next workout and failure ends the
        // run.
        @Override
        public void onComplete(LocalError localError, DataClassId dataClassId) {
            measurement.bleEnd();
            LogUtils.f("callbackSetUploadFlagWorkoutSummary#" + LogUtils.m() + ":error=" + localError);
            if (!localError.isSuccess()) {
                sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
                uploadRunning = false;
            } else {
                // 次のワークアウトサマリの取得を行う
                uploadNextWorkoutSummary(null, LocalError.ERROR_NONE);
            }
        }
    };

	/**
	 * 睡眠サマリアップロードフラグON
	 */
	private BleWriteCompletionCallback callbackSetUploadFlagSleepSummary = new BleWriteCompletionCallback() {
		// After a sleep summary's flag write, success moves to the next summary and failure ends
		// the run.
		@Override
		public void onComplete(LocalError localError, DataClassId dataClassId) {
			measurement.bleEnd();
			LogUtils.f("callbackSetUploadFlagSleepSummary#" + LogUtils.m() + " error=" + localError);

			if (!localError.isSuccess()) {
				sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
				uploadRunning = false;
			} else {
				// 次の睡眠サマリの取得を行う
				uploadNextSleep(null, LocalError.ERROR_NONE);
			}
		}
	};

	/**
	 * 運動サマリアップロードフラグON
	 */
	private BleWriteCompletionCallback callbackSetUploadFlagExerciseSummary = new BleWriteCompletionCallback() {
		// After an exercise summary's flag write, success moves to the next summary and failure
		// ends the run.
		@Override
		public void onComplete(LocalError localError, DataClassId dataClassId) {
			measurement.bleEnd();
			LogUtils.f("callbackSetUploadFlagExerciseSummary#" + LogUtils.m() + " error=" + localError);

			if (!localError.isSuccess()) {
				sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
				uploadRunning = false;
			} else {
				// 次の運動サマリの取得を行う
				uploadNextExercise(null, LocalError.ERROR_NONE);
			}
		}
	};


/* *************************************************************************************************
    アップロード実行
************************************************************************************************* */

	/**
	 * アップロード処理の実行（シンクロ用サービス）
	 */
	private void uploadStart() {

		// The first steps run on a new thread so the caller, either StartThread or the background
		// timer, returns at once; getDeviceInfo blocks this thread while it waits for the hardware
		// read.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// isError starts false for each run; any later failure sets it, which keeps
				// LAST_UPDATE from being recorded and marks the completion message as erroneous.
				isError = false;
				lastPercent = 0;
				activeCount = 0;

				// 進捗計算用の固定ステップ数
				totalCount = 17;
				// 17 followed by the increment gives 18 fixed steps before any index table adds
				// its own count.
				totalCount++;

				getDeviceInfo();
			}
		}).start();
	}

    /**
     * 計測ログ計測ダンプ（計測データ・体力情報）の選択
     */
	private ByteBuffer deviceDataMeta;
	private ByteBuffer deviceDataLog;

	/**
	 * 1. ハードウェア情報取得
	 */
	private void getDeviceInfo() {
		TimeMeasurementHelper.lap("CallbackForwarderFactory", "getDeviceInfo start");

		// Resets the accumulated BLE time that is logged when the run completes; every device
		// request below brackets itself with bleBegin and bleEnd.
		measurement.bleClear();

		// A pending cache delete forces all three device models to be read again; otherwise the
		// cached models are only logged.
		if (cacheDeleteFlag){
			LogUtils.d("setCacheDeleteFlag() : cache delete ");

			self.hardwareInformationModel = null;
			self.firmwareInformationModel = null;
			self.productInformationModel = null;
			cacheDeleteFlag = false;
		} else {
			LogUtils.d("setCacheDeleteFlag() : hardwareInformationModel = " + self.hardwareInformationModel);
			LogUtils.d("setCacheDeleteFlag() : firmwareInformationModel = " + self.firmwareInformationModel);
			LogUtils.d("setCacheDeleteFlag() : productInformationModel = " + self.productInformationModel);
		}

		// Hardware information is read only when it is not cached; onReading tells the wait loop
		// below when the callback has run.
		if(self.hardwareInformationModel == null) {
			LogUtils.f(LogUtils.m() + ":ハードウェア情報取得開始");
			onReading = true;
			measurement.bleBegin();
			new BleReader().read(new BleReader.HardwareInformationCallback() {
				@Override
				public void onReadComplete(LocalError localError, DataClassId dataClassId, HardwareInformationModel hardwareInformationModel) {
					measurement.bleEnd();
					self.hardwareInformationModel = hardwareInformationModel;
					LogUtils.f(LogUtils.m() + ":localError=" + localError + ":hardwareInformationModel");
					// On an error the model is still stored and the run ends; the loop below then
					// sees uploadRunning false and returns.
					if(localError != LocalError.ERROR_NONE){
						sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
						uploadRunning = false;
					}
					onReading = false;
				}
			});
		}
		else {
			// Cached path: uploadRunning is set true so the checks below go on to the firmware
			// read.
			LogUtils.f("getDeviceInfo():ハードウェア情報キャッシュ済み:" + self.hardwareInformationModel.getSerialNumber());
			onReading = false;
			uploadRunning = true;
		}

		LogUtils.f(LogUtils.m());

		// Busy-waits in 10 ms steps until the hardware callback clears onReading; that callback
		// has to arrive on another thread.
		while (onReading) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (!uploadRunning) {
			return;
		}

		// Cancel is honoured before the firmware read starts.
		if (cancelRequest) {
		    LogUtils.f(LogUtils.m() + ":キャンセル");
            sendBroadcast(MeterData.CANCEL, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
            uploadRunning = false;
		} else {
            LogUtils.f(LogUtils.m() + ":ファームウェア情報取得開始");
            measurement.bleBegin();
            // Firmware and then product information are read in nested callbacks, each starting
            // only after the previous one succeeded.
            new BleReader().read(callbackForwarder.create(
                new BleReader.FirmwareInformationCallback() {
                    @Override
                    public void onReadComplete(LocalError localError, DataClassId dataClassId,
                                               FirmwareInformationModel firmwareInformationModel) {
                        measurement.bleEnd();
                        if (!localError.isSuccess()) {
                            isError = true;
                            sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
                            uploadRunning = false;
                        } else {
						    // The firmware version is saved to preferences before the product
						    // read, so it is kept even if that read fails.
						    PreferencesUtils.setString(PreferencesKey.DEVICE_FIRMWARE_VERSION, firmwareInformationModel.getVersion());
                            self.firmwareInformationModel = firmwareInformationModel;
                            LogUtils.f(LogUtils.m() + ":localError=" + localError + ":firmwareInformationModel");

                            LogUtils.f(LogUtils.m() + ":製品情報取得開始");
                            measurement.bleBegin();

                            new BleReader().read(callbackForwarder.create(new BleReader.ProductInformationCallback()
                            {
                                @Override
                                public void onReadComplete(LocalError localError, DataClassId dataClassId, ProductInformationModel productInformationModel) {
                                    measurement.bleEnd();
                                    TimeMeasurementHelper.lap("CallbackForwarderFactory", "getDeviceInfo end");

                                    LogUtils.f(LogUtils.m() + ":localError=" + localError);
                                    if (localError == LocalError.ERROR_NONE) {
                                        self.productInformationModel = productInformationModel;
                                        LogUtils.f(LogUtils.m() + ":localError=" + localError + ":productInformationModel");
                                        LogUtils.f(LogUtils.m() + ":ProductName=" + self.productInformationModel.getProductName());
                                        LogUtils.f(LogUtils.m() + ":ModelType=" + self.productInformationModel.getModelType());
                                        LogUtils.f(LogUtils.m() + ":Language=" + self.productInformationModel.getLanguage());
                                        // The device must belong to the signed-in user; a
                                        // different user ID ends the run with
                                        // BLE_USER_ID_DATAFLOW.
                                        if (productInformationModel.getUserID().equals(UserDefault.getUserId())) {
                                            // Only service IDs 0 and 1 are accepted; e.g. 2 ends
                                            // the run with BLE_SERVICE_DATAFLOW.
                                            if ((productInformationModel.getServiceID() != 0)
                                                && (productInformationModel.getServiceID() != 1)) {
                                                sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, LocalError.BLE_SERVICE_DATAFLOW);
                                                uploadRunning = false;
                                            } else {
                                                if (cancelRequest) {
                                                    LogUtils.f(LogUtils.m() + ":キャンセル");
                                                    sendBroadcast(MeterData.CANCEL, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
                                                    uploadRunning = false;
                                                } else {
                                                    // A failure or cancel elsewhere may already have
                                                    // cleared uploadRunning; then nothing further is
                                                    // started.
                                                    if (uploadRunning) {
                                                        // バックグランドアップロードの場合、直接時刻同期を行う。
                                                        boolean isBackgroundUploadTemp = isBackgroundUpload;
                                                        // Background runs write the device clock first, and
                                                        // timeSetting then continues with getDeviceDataList.
                                                        if (isBackgroundUploadTemp) {
                                                            timeSetting();
                                                        } else {
                                                            getDeviceDataList();
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, LocalError.BLE_USER_ID_DATAFLOW);
                                            uploadRunning = false;
                                        }
                                    } else {
                                        isError = true;
                                        sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
                                        uploadRunning = false;
                                    }
                                }
                            }));
                        }
                    }
                }));
		}
	}

	/**
	 * 2. BSから計測ログインデックステーブル取得
	 */
	private void getDeviceDataList() {
		// Chooses the light or normal data classes first, because both the saved-data resend and
		// the index reads below use these fields.
		mMeasurementSummary = DataClassId.MeasurementSummary;
		mMeasurementLog = DataClassId.MeasurementLog;

		if (LightMeasureDataCheckHelper.useLightMeasurementData()) {
			mMeasurementSummary = DataClassId.LightMeasurementSummary;
			mMeasurementLog = DataClassId.LightMeasurementLog;
		}

		// DBにある未アップロードのデータをアップロードする。
		if (!uploadSaveData()) {
			return;
		}

		LogUtils.f(LogUtils.m() + ":計測ログインデックス取得開始");

		// The index tables are read one after another in nested callbacks: measurement log, sleep,
		// exercise, event marker and, for one device name, workout. Each step ends the run on an
		// error; all but the event-marker step also check cancel before going on.
		BleBinder bleBinder = Global.getBle();

		TimeMeasurementHelper.start("MeasurementLogIndex", "計測ログインデックス取得開始");
		measurement.bleBegin();

		// 計測ログ
		bleBinder.requestGetIndexTable(
				mMeasurementLog,
				callbackForwarder.create(new BleGetIndexTableCallback() {
					@Override
					public void onComplete(LocalError localError, DataClassId dataClassId, List<Integer> indexes) {
						measurement.bleEnd();
						LogUtils.f("onComplete:error=" + localError + ":計測ログ件数=" + (indexes == null ? 0 : indexes.size()));
						TimeMeasurementHelper.lap("MeasurementLogIndex", "計測ログインデックス取得終了:計測ログ件数=" + (indexes == null ? 0 : indexes.size()));
						if (localError != LocalError.ERROR_NONE) {
							isError = true;
							sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
							uploadRunning = false;
						} else {
							if (cancelRequest) {
								LogUtils.f(LogUtils.m() + ":キャンセル");
								sendBroadcast(MeterData.CANCEL, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
								uploadRunning = false;
							} else {

								//計測ログ･サマリーインデックステーブルセット
								measurementSummaryIndex = 0;
								// Reset before assigning, so a null or empty table leaves the list
								// null and uploadFirstMeasurement skips straight to workouts.
								measurementSummaryIndexes = null;
								if ((indexes != null) && (indexes.size() > 0)) {
									measurementSummaryIndexes = indexes;
									// Each record found adds one step, so the percent reflects the
									// amount of data to move.
									totalCount += measurementSummaryIndexes.size();
								}

								LogUtils.f(LogUtils.m() + ":睡眠サマリー件数取得開始");
								// 睡眠サマリー件数取得
								measurement.bleBegin();
								bleBinder.requestGetIndexTable(
										DataClassId.SleepSummary,
										callbackForwarder.create(new BleGetIndexTableCallback() {
											@Override
											public void onComplete(LocalError localError, DataClassId dataClassId, List<Integer> indexes) {
												measurement.bleEnd();
												LogUtils.f(LogUtils.m() + ":睡眠サマリー件数=" + (indexes != null ? indexes.size() : "null"));

												if (localError != LocalError.ERROR_NONE) {
													isError = true;
													sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
													uploadRunning = false;
												} else {
													if (cancelRequest) {
														LogUtils.f(LogUtils.m() + ":キャンセル");
														sendBroadcast(MeterData.CANCEL, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
														uploadRunning = false;
													} else {

														//インデックステーブルセット
														sleepSummaryIndex = 0;
														// Same reset as for measurements; a null list makes
														// uploadFirstSleep go on to exercise.
														sleepSummaryIndexes = null;

														if ((indexes != null) && (indexes.size() > 0)) {
															sleepSummaryIndexes = indexes;
															totalCount += sleepSummaryIndexes.size();
														}

														LogUtils.f(LogUtils.m() + ":運動サマリー件数取得開始");

														// 運動サマリー件数取得
														measurement.bleBegin();
														bleBinder.requestGetIndexTable(
																DataClassId.ExerciseSummary,
																callbackForwarder.create(new BleGetIndexTableCallback() {
																	@Override
																	public void onComplete(LocalError localError, DataClassId dataClassId, List<Integer> indexes) {
																		measurement.bleEnd();
																		LogUtils.f(LogUtils.m() + ":運動サマリー件数=" + (indexes != null ? indexes.size() : "null"));

																		if (localError != LocalError.ERROR_NONE) {
																			isError = true;
																			sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
																			uploadRunning = false;
																		} else {
																			if (cancelRequest) {
																				LogUtils.f(LogUtils.m() + ":キャンセル");
																				sendBroadcast(MeterData.CANCEL, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
																				uploadRunning = false;
																			} else {

																				//インデックステーブルセット
																				exerciseSummaryIndex = 0;
																				// Same reset for exercise summaries; a null list
																				// makes uploadFirstExercise go on to event markers.
																				exerciseSummaryIndexes = null;

																				if ((indexes != null) && (indexes.size() > 0)) {
																					exerciseSummaryIndexes = indexes;
																					totalCount += exerciseSummaryIndexes.size();
																				}

																				LogUtils.f(LogUtils.m() + ":イベントマーカー件数取得開始");

																				// イベントマーカー件数取得
																				measurement.bleBegin();
																				bleBinder.requestGetIndexTable(
																						DataClassId.EventMarker,
																						callbackForwarder.create(new BleGetIndexTableCallback() {
																							@Override
																							public void onComplete(LocalError localError, DataClassId dataClassId, List<Integer> indexes) {
																								measurement.bleEnd();
																								LogUtils.f(LogUtils.m() + ":イベントマーカー件数=" + (indexes != null ? indexes.size() : "null"));

																								if (localError != LocalError.ERROR_NONE) {
																									isError = true;
																									sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
																									uploadRunning = false;
																								} else {
																									// The event-marker step is the only index read that
																									// is counted as a progress step.
																									activeCount++;
																									sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);

																									//インデックステーブルセット
																									eventMarkerIndex = 0;
																									// A null list makes uploadEventMarker go straight to
																									// physical fitness.
																									eventMarkerIndexes = null;

																									if ((indexes != null) && (indexes.size() > 0)) {
																										eventMarkerIndexes = indexes;
																										totalCount += eventMarkerIndexes.size();
																									}

																									LogUtils.f(LogUtils.m() +  ":ワークアウト件数取得開始");
																									// The workout index table is read only when the
																									// connected device reports this exact name;
																									// otherwise measurement uploads begin straight away.
																									if ("PS-600".equals(bleBinder.getConnectingDeviceName())) {
																										measurement.bleBegin();
																										bleBinder.requestGetIndexTable(
																												DataClassId.WorkoutPS600,
																												callbackForwarder.create(mGetWorkoutIndexTableCallback)
																										);

																									} else {
																										uploadFirstMeasurement();
																									}
																								}
																							}
																						}));
																			}
																		}
																	}
																}));
													}
												}
											}
										}));
							}
						}
					}
				}));
	}


	/**
	 * Starts the per-record chain at measurementSummaryIndex, which the index callback reset to 0.
	 * Each record ends by calling uploadNextMeasurement, from the flag callback or after saving a
	 * failure, so records are processed strictly one at a time.
	 */
	private void uploadFirstMeasurement() {
		LogUtils.d("uploadFirstMeasurement() measurementSummaryIndexes = " + measurementSummaryIndexes);
		LogUtils.f(LogUtils.m() + ":計測ログ取得開始");

		BleBinder bleBinder = Global.getBle();
		if ((measurementSummaryIndexes != null) && (measurementSummaryIndexes.size() > measurementSummaryIndex)) {
			moveMeasurement(bleBinder, measurementSummaryIndexes.get(measurementSummaryIndex));
		} else {
			sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
			uploadFirstWorkoutSummary();
		}
	}

	/**
	 * 計測ログ＆サマリー取得＆web送信
	 */
	private void uploadNextMeasurement(WebResponseEntity webResponseEntityResult, LocalError localErrorResult) {

		// Advances to the next index, or moves on to workouts after the last. Cancel is checked
		// before each record. The list is non-null here because this method is reached only after
		// a first record was started.
		if (cancelRequest) {
		    LogUtils.f(LogUtils.m() + ":キャンセル");
		    sendBroadcast(MeterData.CANCEL, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
		    uploadRunning = false;
		} else {
            LogUtils.f(LogUtils.m() + ":計測ログ＆サマリー取得&POST（２回目以降）");

            BleBinder bleBinder = Global.getBle();
            measurementSummaryIndex++;
            if (measurementSummaryIndexes.size() > measurementSummaryIndex) {
                moveMeasurement(bleBinder, measurementSummaryIndexes.get(measurementSummaryIndex));
            } else {
                // The result arguments only shape the UPLOADING message; both callers pass a null
                // response.
                sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, webResponseEntityResult, localErrorResult);
                uploadFirstWorkoutSummary();
            }
        }
	}

	/**
	 * Reads one record in three BLE steps, the fixed-size summary, the size of its log, then the
	 * log itself, and posts summary and log as one byte array. Success or an accepted bad request
	 * sets the device's upload flag; any other web failure saves the bytes for the next run's
	 * resend and continues with the next record.
	 */
	protected void moveMeasurement(final BleBinder bleBinder, final Integer index) {
		LogUtils.d("moveMeasurement() index = " + index);
		LogUtils.f(LogUtils.m() + ":1件分の計測ログ＆サマリー取得&POST");

		// Sized to the summary class; chunks from onProgress are appended until the finished call
		// arrives.
		deviceDataMeta = ByteBuffer.allocate(mMeasurementSummary.getDataClassSize());
		deviceDataMeta.clear();

		TimeMeasurementHelper.start("MeasurementLog", "計測ログ取得開始");
		measurement.bleBegin();
        bleBinder.requestGetDataClass(mMeasurementSummary, index, mMeasurementSummary.getDataClassSize(),
            callbackForwarder.create(new BleReadProgressCallback() {
                @Override
                public void onProgress(final LocalError error, final DataClassId dataClassId, final byte[] value, final boolean finished) {
                    measurement.bleEnd();
                    LogUtils.f(LogUtils.m() + ":error=" + error + ":finished=" + finished);
                    boolean debug = true;
                    if (error.isSuccess()) {
                        if (value != null) {
                            // Room left in the buffer; e.g. with a 64-byte class and 40 bytes
                            // stored, 24 remain and a 30-byte chunk does not fit.
                            int deviceDataMetaLength = mMeasurementSummary.getDataClassSize() - deviceDataMeta.position();
                            LogUtils.f(LogUtils.m() + ":value.length=" + value.length + ":deviceDataMetaLength=" + deviceDataMetaLength);
                            // A fitting chunk is appended; one that does not fit throws in debug
                            // builds and otherwise clears debug, so no log is read and the run
                            // fails on the finished call.
                            if (value.length <= deviceDataMetaLength) {
                                deviceDataMeta.put(value);
                            } else {

                                // サマリーが想定サイズを超えた場合
                                if (Global.isDebug()) {
                                    throw new BadLogicException("DataClassId MeasurementSummary request twice.");
                                }
                                debug = false;
                            }
                        } else {
                            debug = false;
                        }
                    } else {
                        debug = false;
                        isError = true;
                    }

                    // Only the final successful chunk with intact data moves on; a failed or
                    // rejected final chunk ends the run, and earlier chunks only append.
                    if (error.isSuccess() && finished && debug) {
                        measurement.bleBegin();

						// 計測ログサイズ取得
						bleBinder.requestGetDataSize(
						    mMeasurementLog, index, callbackForwarder.create(new BleGetSizeCallback() {
							@Override
							public void onComplete(LocalError localError, DataClassId dataClassId, int size) {
								measurement.bleEnd();
								LogUtils.f(LogUtils.m() + ":success=" + localError.isSuccess() + ":インデックス=" + String.valueOf(index) + ":計測ログサイズ=" + size);
								// UPLOADING is sent before the result is checked, so progress is
								// reported even when the size read failed.
								sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
								if (!localError.isSuccess()) {
									isError = true;
									sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
									uploadRunning = false;
								} else {
									LogUtils.d("requestGetDataSize : DataClassId = MeasurementLog, size = " + size);
									// A size of zero or less means there is no log to read; the
									// summary alone is posted.
									if (size <= 0) {
										final String serviceId = Integer.toString(productInformationModel.getServiceID());
										activeCount++;
										LogUtils.f(LogUtils.m() + ":deviceDataMeta.length=" + deviceDataMeta.array().length);
										// The summary is copied out and the field set to null, so
										// it is not posted twice for this record.
										ByteBuffer tmpBuffer = ByteBuffer.allocate(deviceDataMeta.array().length);
										tmpBuffer.put(deviceDataMeta.array());
										deviceDataMeta = null;

										WebPFPulses webPFPulses = new WebPFPulses(self);
										WebResponseEntity webResponseEntity =
										    webPFPulses.uploadDeviceData(
										        false, productInformationModel.getProductName(),
										        productInformationModel.getModelType(),
										        productInformationModel.getDestination(),
										        productInformationModel.getLanguage(), serviceId,
										        hardwareInformationModel.getSerialNumber(),
										        firmwareInformationModel.getVersion(),
										        EnvironmentUtils.getUploaderAppVersion(
											    UploadService.this.getApplicationContext()),
											EnvironmentUtils.getUploaderOs(),
										        tmpBuffer.array());

										LogUtils.f(LogUtils.m() + ":StatusCode=" + (webResponseEntity == null ? " null " : webResponseEntity.getStatusCode()));
										if ((webResponseEntity != null) && webResponseEntity.isOk()) {
											// 計測ログアップロードフラグ
											measurement.bleBegin();
											bleBinder.requestSetUploadFlag(
											    mMeasurementLog, index, callbackForwarder.create(
												callbackSetUploadFlagMeasurement));
										} else if ((webResponseEntity != null) && webResponseEntity.isBadRequestrError() && (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.ADD_DEVICE_PULSE)) {
											measurement.bleBegin();
											bleBinder.requestSetUploadFlag(mMeasurementLog, index,
											    callbackForwarder.create(
												callbackSetUploadFlagMeasurement));
										} else {
											// The failure marks the run as having an error, stores
											// the bytes under the device index for the next resend
											// and goes straight to the next record without setting
											// the flag.
											isError = true;
											SaveMeasureDataRecordEntity saveMeasureDataRecordEntity = new SaveMeasureDataRecordEntity();
											saveMeasureDataRecordEntity.setDataIndex((long) index);
											saveMeasureDataRecordEntity.setSummaryAndLog(tmpBuffer.array());
											SaveMeasureDataRecordsModel.insertOne(cacheDatabase, saveMeasureDataRecordEntity);

											// 定量＆動作ログアップロードに成功しなかった場合、次の定量＆動作ログアップロードを行う。
											uploadNextMeasurement(null, localError);
										}

										ErrorCountHelper.increment(webResponseEntity);
									} else {
										//計測ログ取得
										deviceDataLog = ByteBuffer.allocate(size);
										// Sized exactly to the reported log size; each successful
										// chunk is appended in order.
										deviceDataLog.clear();
										measurement.bleBegin();
										bleBinder.requestGetDataClass(
										    mMeasurementLog, index, size, callbackForwarder.create(
											new BleReadProgressCallback() {
                                                @Override
                                                public void onProgress(LocalError localError, DataClassId dataClassId, byte[] value, boolean finished) {
                                                    measurement.bleEnd();
                                                    LogUtils.f(LogUtils.m() + ":success=" + localError.isSuccess() + ":finished=" + finished);
                                                    sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
                                                    if (localError.isSuccess()) {
                                                        deviceDataLog.put(value);
                                                    } else {
                                                        isError = true;
                                                    }

                                                    // Fires on the final successful chunk; the combined
                                                    // array is the summary bytes followed by the log
                                                    // bytes, e.g. 64 + 300 bytes give a 364-byte post.
                                                    if (localError.isSuccess() && finished && deviceDataMeta.array() != null && deviceDataLog != null) {
                                                        final String serviceId = Integer.toString(productInformationModel.getServiceID());
                                                        activeCount++;
                                                        TimeMeasurementHelper.start("MeasurementLogWeb", "計測ログ1件取得完了:");
                                                        LogUtils.f(LogUtils.m() + ":deviceDataMeta.length=" + deviceDataMeta.array().length + ":deviceDataLog.length=" + deviceDataLog.array().length);
                                                        ByteBuffer tmpBuffer = ByteBuffer.allocate(deviceDataMeta.array().length + deviceDataLog.array().length);
                                                        tmpBuffer.put(deviceDataMeta.array());
                                                        deviceDataMeta = null;
                                                        tmpBuffer.put(deviceDataLog.array());
                                                        WebPFPulses webPFPulses = new WebPFPulses(self);
                                                        WebResponseEntity webResponseEntity = webPFPulses.uploadDeviceData(
                                                            false, productInformationModel.getProductName(),
                                                            productInformationModel.getModelType(),
                                                            productInformationModel.getDestination(),
                                                            productInformationModel.getLanguage(), serviceId,
                                                            hardwareInformationModel.getSerialNumber(),
                                                            firmwareInformationModel.getVersion(),
                                                            EnvironmentUtils.getUploaderAppVersion(
                                                                UploadService.this.getApplicationContext()),
                                                            EnvironmentUtils.getUploaderOs(),
                                                            tmpBuffer.array());

                                                        LogUtils.f(LogUtils.m() + ":StatusCode=" + (webResponseEntity == null ? " null " : webResponseEntity.getStatusCode()));
                                                        if ((webResponseEntity != null) && webResponseEntity.isOk()) {
                                                            // アップロードフラグを立てる
                                                            measurement.bleBegin();
                                                            bleBinder.requestSetUploadFlag(
                                                                mMeasurementLog, index, callbackForwarder.create(
                                                                    callbackSetUploadFlagMeasurement));
                                                        } else if ((webResponseEntity != null) && webResponseEntity.isBadRequestrError() && (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.ADD_DEVICE_PULSE)) {
                                                            measurement.bleBegin();
                                                            bleBinder.requestSetUploadFlag(mMeasurementLog, index,
                                                                callbackForwarder.create(
                                                                    callbackSetUploadFlagMeasurement));
                                                        } else {
                                                            isError = true;
                                                            SaveMeasureDataRecordEntity saveMeasureDataRecordEntity = new SaveMeasureDataRecordEntity();
                                                            saveMeasureDataRecordEntity.setDataIndex((long) index);
                                                            saveMeasureDataRecordEntity.setSummaryAndLog(tmpBuffer.array());
                                                            SaveMeasureDataRecordsModel.insertOne(cacheDatabase, saveMeasureDataRecordEntity);

                                                            // 定量＆動作ログアップロードに成功しなかった場合、次の定量＆動作ログアップロードを行う。
                                                            uploadNextMeasurement(null, localError);
                                                        }

                                                        ErrorCountHelper.increment(webResponseEntity);
                                                        sendBroadcast(new UploadServiceErrorMessage(webResponseEntity));
                                                    } else if (finished) {
                                                        sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
                                                        uploadRunning = false;
                                                    }
                                                }
                                        }));
									}
								}
							}
						}));
                    } else if (finished) {
                        sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, error);
                        uploadRunning = false;
                    }
                }
        }));
	}


	/**
	 * ８. ワークアウトサマリー取得＆web送信
	 */
	private void uploadFirstWorkoutSummary() {
		// Starts with workoutSummaryIndex, which the workout index callback reset to 0; without
		// workout indexes it goes on to sleep summaries.
		BleBinder bleBinder = Global.getBle();

		if ((workoutSummaryIndexes != null) && (workoutSummaryIndexes.size() > 0)) {
			moveWorkoutSummary(bleBinder, workoutSummaryIndexes.get(workoutSummaryIndex));
		} else {
			sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
			uploadFirstSleep(null, LocalError.ERROR_NONE);
		}
	}

	/**
	 * Cancel is checked before each further workout; after the last one a step is counted and
	 * sleep summaries follow.
	 */
	private void uploadNextWorkoutSummary(WebResponseEntity webResponseEntityResult, LocalError localErrorResult) {
		if (cancelRequest) {
			LogUtils.f(LogUtils.m() + ":キャンセル");
			sendBroadcast(MeterData.CANCEL, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
			uploadRunning = false;
		} else {
			BleBinder bleBinder = Global.getBle();

			workoutSummaryIndex++;

			if (workoutSummaryIndexes.size() > workoutSummaryIndex) {
				moveWorkoutSummary(bleBinder, workoutSummaryIndexes.get(workoutSummaryIndex));
			} else {
                activeCount++;
                sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, webResponseEntityResult, localErrorResult);
                uploadFirstSleep(null, localErrorResult);
            }
		}
	}

	/**
	 * Reads one workout, posts it, and either flags it on the device or saves it for resending; a
	 * failed post is saved without setting isError, while a failed read does set it.
	 */
	private void moveWorkoutSummary(final BleBinder bleBinder, final int index) {

		LogUtils.d("moveWorkoutSummary() index = " + index);

		final ByteBuffer workoutSummary = ByteBuffer.allocate(DataClassId.WorkoutPS600.getDataClassSize());

		measurement.bleBegin();

		bleBinder.requestGetDataClass(DataClassId.WorkoutPS600, index,
		    DataClassId.WorkoutPS600.getDataClassSize(),
		    callbackForwarder.create(new BleReadProgressCallback() {
			@Override
			public void onProgress(final LocalError error, final DataClassId dataClassId, final byte[] value, final boolean finished) {
                measurement.bleEnd();
                LogUtils.f(LogUtils.m() + ":success=" + error.isSuccess());
                if (error.isSuccess()) {
                    TimeMeasurementHelper.start("MeasurementLogWeb", "ワークアウト1件取得完了:");
                    workoutSummary.put(value);
                } else {
                    isError = true;
                }

                if (error.isSuccess() && finished) {
                    WebPFWorkoutRecords webPFWorkoutRecords = new WebPFWorkoutRecords(self);
                    WebResponseEntity webResponseEntityResult = webPFWorkoutRecords.uploadDeviceData(false, workoutSummary.array());

                    // One step per workout posted, counted before the outcome is known.
                    activeCount++;
                    sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, webResponseEntityResult, LocalError.ERROR_NONE);

                    if ((webResponseEntityResult != null) && webResponseEntityResult.isOk()) {
                        measurement.bleBegin();
                        bleBinder.requestSetUploadFlag(
                            DataClassId.WorkoutPS600, index, callbackForwarder.create(
                                callbackSetUploadFlagWorkoutSummary));
                    } else if ((webResponseEntityResult != null) && webResponseEntityResult.isBadRequestrError() && (webResponseEntityResult.getEpsonWebRequestCode() == EpsonWebRequestCode.ADD_DEVICE_WORKOUT)) {
                        LogUtils.d(LogUtils.m() + ":index=" + index);
                        measurement.bleBegin();
                        bleBinder.requestSetUploadFlag(
                            DataClassId.WorkoutPS600, index, callbackForwarder.create(
                                callbackSetUploadFlagWorkoutSummary));
                    } else {
                        LogUtils.d(LogUtils.m() + ":index=" + index);
                        SaveWorkoutRecordEntity saveWorkoutRecordEntity = new SaveWorkoutRecordEntity();
                        saveWorkoutRecordEntity.setDataIndex((long) index);
                        saveWorkoutRecordEntity.setSummary(workoutSummary.array());
                        SaveWorkoutRecordsModel.insertOne(cacheDatabase, saveWorkoutRecordEntity);

                        // 定量＆動作ログアップロードに成功しなかった場合、次の定量＆動作ログアップロードを行う。
                        uploadNextWorkoutSummary(null, LocalError.ERROR_NONE);
                    }
                } else if (finished) {
                    sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null,
                        error);
                    uploadRunning = false;
                }
            }
        }));
	}


	/**
	 * ９、10. 睡眠サマリー取得＆web送信
	 */
	private void uploadFirstSleep(WebResponseEntity webResponseEntity, LocalError localError) {
		// Always begins at element 0, matching sleepSummaryIndex after the index callback, so
		// uploadNextSleep continues from 1. The progress step is counted after the first read has
		// been requested.
		LogUtils.f(LogUtils.m() + ":睡眠サマリー取得開始");
		BleBinder bleBinder = Global.getBle();

		if ((sleepSummaryIndexes != null) && (sleepSummaryIndexes.size() > 0)) {
			moveSleepSummary(bleBinder, sleepSummaryIndexes.get(0));
            activeCount++;
            sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
		} else {
			uploadFirstExercise(webResponseEntity, localError);
		}
	}

	/**
	 * Cancel is checked before each further summary; after the last one a step is counted and
	 * exercise summaries follow.
	 */
	private void uploadNextSleep(WebResponseEntity webResponseEntityResult, LocalError localErrorResult) {
		if (cancelRequest) {
			LogUtils.f(LogUtils.m() + ":キャンセル");
			sendBroadcast(MeterData.CANCEL, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
			uploadRunning = false;
		} else {
			BleBinder bleBinder = Global.getBle();

			sleepSummaryIndex++;

            if (sleepSummaryIndexes.size() > sleepSummaryIndex) {
                moveSleepSummary(bleBinder, sleepSummaryIndexes.get(sleepSummaryIndex));
                sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, null,
                    LocalError.ERROR_NONE);
            } else {
                activeCount++;
                sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, webResponseEntityResult, localErrorResult);
                uploadFirstExercise(webResponseEntityResult, localErrorResult);
            }
		}
	}

	/**
	 * Parses a read sleep summary and posts its dates and durations. Success rewrites the cache
	 * row under the after-upload ETag, an accepted bad request drops the cache row, and other
	 * failures replace the saved row for resending. An unparsable summary is flagged on the device
	 * without a post.
	 */
	protected void moveSleepSummary(final BleBinder bleBinder, final Integer index) {
		LogUtils.d("moveSleepSummary() index = " + index);
		final ByteBuffer sleepSummary = ByteBuffer.allocate(DataClassId.SleepSummary.getDataClassSize());

		measurement.bleBegin();

		bleBinder.requestGetDataClass(
		    DataClassId.SleepSummary, index, DataClassId.SleepSummary.getDataClassSize(),
		    callbackForwarder.create(new BleReadProgressCallback() {
			@Override
			public void onProgress(final LocalError error, final DataClassId dataClassId, final byte[] value, final boolean finished) {
                measurement.bleEnd();
                LogUtils.f(LogUtils.m() + ":success=" + error.isSuccess() + ":finished=" + finished);
                if (error.isSuccess()) {
                    TimeMeasurementHelper.start("MeasurementLogWeb", "睡眠サマリー1件取得完了:");
                    sleepSummary.put(value);
                } else {
                    isError = true;
                }

                if (error.isSuccess() && finished) {
                    // Parsed with SleepDateParseHelper here, while the resend in uploadSaveData
                    // parses saved bytes with a different parser.
                    WorkSleepRecordEntity sleepRecordEntity = SleepDateParseHelper.parseSleepData(sleepSummary.array());

                    if (sleepRecordEntity != null) {
                        // web送信
                        WebPFSleepRecords webPFSleepRecords = new WebPFSleepRecords(self);
                        WebResponseEntity webResponseEntity = webPFSleepRecords.storeData(false, sleepRecordEntity.getStartDate(), sleepRecordEntity.getStartTime(), sleepRecordEntity.getEndDate(),
                            sleepRecordEntity.getEndTime(), sleepRecordEntity.getDurationL1(), sleepRecordEntity.getDurationL2(), sleepRecordEntity.getDurationL3(), sleepRecordEntity.getDurationL4(),
                            sleepRecordEntity.getAwakeDuration());

                        activeCount++;
                        if ((webResponseEntity != null) && webResponseEntity.isOk()) {
                            // キャッシュ更新
                            WorkSleepRecordEntity entity = new WorkSleepRecordEntity();
                            String etag = SleepRecordsModel.generateDummyETag(sleepRecordEntity.getStartDate(), sleepRecordEntity.getStartTime(), sleepRecordEntity.getEndDate(), sleepRecordEntity.getEndTime());
                            String etagUpload = SleepRecordsModel.generateDummyETagAfterUpload(sleepRecordEntity.getStartDate(), sleepRecordEntity.getStartTime(), sleepRecordEntity.getEndDate(), sleepRecordEntity.getEndTime());
                            entity.setEtag(etagUpload);
                            entity.setStartDate(sleepRecordEntity.getStartDate());
                            entity.setStartTime(sleepRecordEntity.getStartTime());
                            entity.setEndDate(sleepRecordEntity.getEndDate());
                            entity.setEndTime(sleepRecordEntity.getEndTime());
                            entity.setDurationL1(sleepRecordEntity.getDurationL1());
                            entity.setDurationL2(sleepRecordEntity.getDurationL2());
                            entity.setDurationL3(sleepRecordEntity.getDurationL3());
                            entity.setDurationL4(sleepRecordEntity.getDurationL4());
                            entity.setAwakeDuration(sleepRecordEntity.getAwakeDuration());

                            try {
                                CacheSleepRecordsModel.updateOne(cacheDatabase, entity, etag);
                            } catch (SQLiteException e) {
                                e.printStackTrace();
                            } catch (net.sqlcipher.database.SQLiteException e) {
                                e.printStackTrace();
                            }

                            // 睡眠ログアップロードフラグ
                            measurement.bleBegin();
                            bleBinder.requestSetUploadFlag(
                                DataClassId.SleepSummary, index, callbackForwarder.create(
                                    callbackSetUploadFlagSleepSummary));
                        } else if ((webResponseEntity != null) && webResponseEntity.isBadRequestrError() && (webResponseEntity.getEpsonWebRequestCode() == EpsonWebRequestCode.ADD_SLEEP)) {
                            // キャッシュ更新
                            String etag = SleepRecordsModel.generateDummyETag(sleepRecordEntity.getStartDate(), sleepRecordEntity.getStartTime(), sleepRecordEntity.getEndDate(), sleepRecordEntity.getEndTime());

                            try {
                                CacheSleepRecordsModel.deleteETag(cacheDatabase, etag);
                            } catch (SQLiteException e) {
                                e.printStackTrace();
                            } catch (net.sqlcipher.database.SQLiteException e) {
                                e.printStackTrace();
                            }

                            measurement.bleBegin();
                            bleBinder.requestSetUploadFlag(
                                DataClassId.SleepSummary, index, callbackForwarder.create(
                                    callbackSetUploadFlagSleepSummary));
                        } else {
                            isError = true;
                            SaveSleepSummaryRecordEntity saveSleepSummaryRecordEntity = new SaveSleepSummaryRecordEntity();
                            saveSleepSummaryRecordEntity.setDataIndex((long) index);
                            saveSleepSummaryRecordEntity.setSummary(sleepSummary.array());
                            try {
                                // replaceOne rather than insertOne, so saving the same summary
                                // again does not add a second row.
                                SaveSleepSummaryRecordsModel.replaceOne(cacheDatabase, saveSleepSummaryRecordEntity);
                            } catch (SQLiteException e) {
                                e.printStackTrace();
                            } catch (net.sqlcipher.database.SQLiteException e) {
                                e.printStackTrace();
                            }

                            // 定量＆動作ログアップロードに成功しなかった場合、次の定量＆動作ログアップロードを行う。
                            uploadNextSleep(null, LocalError.ERROR_NONE);
                        }

                        // The counter and debug message run for every parsed summary, successful
                        // ones included.
                        ErrorCountHelper.increment(webResponseEntity);
                        sendBroadcast(new UploadServiceErrorMessage(webResponseEntity));
                    } else {
                        // 睡眠ログアップロードフラグ
                        measurement.bleBegin();
                        bleBinder.requestSetUploadFlag(
                            DataClassId.SleepSummary, index, callbackForwarder.create(
                                callbackSetUploadFlagSleepSummary));
                    }
                } else if (finished) {
                    sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null,
                        error);
                    uploadRunning = false;
                }
            }
        }));
	}

	/**
	 * 11. 運動サマリー取得＆web送信
	 */
	private void uploadFirstExercise(WebResponseEntity webResponseEntityResult, LocalError localErrorResult) {
		// Starts at element 0, matching exerciseSummaryIndex after the index callback; without
		// indexes it goes on to event markers.
		LogUtils.f(LogUtils.m() + ":運動サマリー取得開始");
		BleBinder bleBinder = Global.getBle();

		if ((exerciseSummaryIndexes != null) && (exerciseSummaryIndexes.size() > 0)) {
			moveExerciseSummary(bleBinder, exerciseSummaryIndexes.get(0));
		} else {
            // Counted as a step even when there are no exercise summaries, so the percent still
            // advances.
            activeCount++;
            sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, null, localErrorResult);
            uploadEventMarker();
        }
	}

	/**
	 * Cancel is checked both before advancing and again after the last record, before event
	 * markers start.
	 */
	private void uploadNextExercise(WebResponseEntity webResponseEntityResult, LocalError localErrorResult) {
		if (cancelRequest) {
			LogUtils.f(LogUtils.m() + ":キャンセル");
			sendBroadcast(MeterData.CANCEL, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
			uploadRunning = false;
		} else {
			BleBinder bleBinder = Global.getBle();

			exerciseSummaryIndex++;

            if (exerciseSummaryIndexes.size() > exerciseSummaryIndex) {
                moveExerciseSummary(bleBinder, exerciseSummaryIndexes.get(exerciseSummaryIndex));
                sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, null,
                    LocalError.ERROR_NONE);
            } else {
                if (cancelRequest) {
                    LogUtils.f(LogUtils.m() + ":キャンセル");
                    sendBroadcast(MeterData.CANCEL, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
                    uploadRunning = false;
                } else {
                    activeCount++;
                    sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, webResponseEntityResult, localErrorResult);
                    uploadEventMarker();
                }
            }
		}
	}

	/**
	 * Same read, post and flag-or-save pattern as workouts; the post carries the device metadata
	 * collected by getDeviceInfo.
	 */
	protected void moveExerciseSummary(final BleBinder bleBinder, final Integer index) {
		LogUtils.d("moveExerciseSummary() index = " + index);
		final ByteBuffer exerciseSummary = ByteBuffer.allocate(DataClassId.ExerciseSummary.getDataClassSize());

		measurement.bleBegin();

		bleBinder.requestGetDataClass(
		    DataClassId.ExerciseSummary, index, DataClassId.ExerciseSummary.getDataClassSize(),
		    callbackForwarder.create(new BleReadProgressCallback() {
			@Override
			public void onProgress(final LocalError error, final DataClassId dataClassId, final byte[] value, final boolean finished) {
                measurement.bleEnd();

                LogUtils.f(LogUtils.m() + ":success=" + error.isSuccess());

                if (error.isSuccess()) {
                    TimeMeasurementHelper.start("MeasurementLogWeb", "運動サマリ1件取得完了:");
                    exerciseSummary.put(value);
                }

                if (error.isSuccess() && finished) {
                    // web送信
                    WebPFExerciseRecords webPFExerciseRecords = new WebPFExerciseRecords(self);
                    WebResponseEntity webResponseEntityResult = webPFExerciseRecords.uploadDeviceData(false, productInformationModel.getProductName(),
                        productInformationModel.getModelType(),
                        productInformationModel.getDestination(),
                        productInformationModel.getLanguage(),
                        Integer.toString(productInformationModel.getServiceID()),
                        hardwareInformationModel.getSerialNumber(),
                        firmwareInformationModel.getVersion(),
                        EnvironmentUtils.getUploaderAppVersion(UploadService.this.getApplicationContext()),
                        EnvironmentUtils.getUploaderOs(),
                        exerciseSummary.array());

                    activeCount++;
                    sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, webResponseEntityResult, LocalError.ERROR_NONE);

                    if ((webResponseEntityResult != null) && webResponseEntityResult.isOk()) {
                        // アップロードフラグを立てる
                        measurement.bleBegin();
                        bleBinder.requestSetUploadFlag(
                            DataClassId.ExerciseSummary, index, callbackForwarder.create(
                                callbackSetUploadFlagExerciseSummary));
                    } else if ((webResponseEntityResult != null) && webResponseEntityResult.isBadRequestrError() && (webResponseEntityResult.getEpsonWebRequestCode() == EpsonWebRequestCode.ADD_DEVICE_EXERCISE)) {
                        LogUtils.d(LogUtils.m() + ":index=" + String.valueOf(index));
                        measurement.bleBegin();
                        bleBinder.requestSetUploadFlag(
                            DataClassId.ExerciseSummary, index, callbackForwarder.create(
                                callbackSetUploadFlagExerciseSummary));
                    } else {
                        LogUtils.d(LogUtils.m() + ":index=" + String.valueOf(index));
                        SaveExerciseSummaryRecordEntity saveExerciseSummaryRecordEntity = new SaveExerciseSummaryRecordEntity();
                        saveExerciseSummaryRecordEntity.setDataIndex((long) index);
                        saveExerciseSummaryRecordEntity.setSummary(exerciseSummary.array());
                        SaveExerciseSummaryRecordsModel.insertOne(cacheDatabase, saveExerciseSummaryRecordEntity);

                        // 定量＆動作ログアップロードに成功しなかった場合、次の定量＆動作ログアップロードを行う。
                        uploadNextExercise(null, LocalError.ERROR_NONE);
                    }

                    ErrorCountHelper.increment(webResponseEntityResult);
                    sendBroadcast(new UploadServiceErrorMessage(webResponseEntityResult));
                } else if (finished) {
                    sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null,
                        error);
                    uploadRunning = false;
                }
            }
        }));
	}

/* *************************************************************************************************
    イベントマーカ関連
************************************************************************************************* */
	/**
	 * 1回のサーバー送信件数
	 */
	private static final int MAX_SEND_SERVER_NUM = 100;
	/**
	 * Sort orders for the web list calls; descending order with a limit of 1 fetches only the
	 * latest weight.
	 */
	private static final String ORDER_ASC = "asc";
	private static final String ORDER_DESC = "desc";
	/**
	 * 1-based number of the current batch of up to MAX_SEND_SERVER_NUM markers; batch n covers
	 * positions (n-1)*100 to n*100-1 of eventMarkerIndexes.
	 */
	private int mEventMarkerLoopCount;
	/**
	 * Markers read for the current batch, in index order; replaced by a new list for each batch.
	 */
	private ArrayList<EventMarkerModel> mEventMarkerModels;

	/**
	 * イベントマーカ：インデックステーブル
	 */
	private List<Integer> eventMarkerIndexes = null;

	/**
	 * イベントマーカ：インデックスカウンタ
	 */
	private int eventMarkerIndex = 0;


	/**
	 * Starts batch 1 at eventMarkerIndex, which the index callback reset to 0; with no markers it
	 * goes on to physical fitness. Markers are read one by one, posted per batch, then flagged one
	 * by one before the next batch is read.
	 */
	private void uploadEventMarker() {
		// イベントマーカー
		if ((eventMarkerIndexes != null) && (eventMarkerIndexes.size() > 0)) {

			// Zero followed by the increment yields batch number 1.
			mEventMarkerLoopCount = 0;
			mEventMarkerLoopCount++;
			mEventMarkerModels = new ArrayList<>();
			getEventMarker(eventMarkerIndexes.get(eventMarkerIndex));
		} else {
            uploadPhysicalFitness();
        }
	}

	/**
	 * Reads one marker and repeats through the callback until the batch is full or the table ends;
	 * e.g. with 250 indexes, batch 1 stops reading once eventMarkerIndex reaches 100 and batch 3
	 * once it reaches 250.
	 */
	private void getEventMarker(final int index){

		if (cancelRequest) {
			LogUtils.f(LogUtils.m() + ":キャンセル");
			sendBroadcast(MeterData.CANCEL, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
			uploadRunning = false;
			return;
		}

		measurement.bleBegin();
		new BleReader().readEventMarker(index, callbackForwarder.create(
				new BleReader.EventMarkerCallback() {
					@Override
					public void onReadComplete(LocalError localError, DataClassId dataClassId,
					                           EventMarkerModel eventMarkerModel) {
						measurement.bleEnd();
						if (localError == LocalError.ERROR_NONE) {
							TimeMeasurementHelper.start("MeasurementLogWeb", "イベントマーカー1件取得完了:");
							LogUtils.d(LogUtils.m() +  " EventMarkerModel = " + eventMarkerModel.toHexString());
							mEventMarkerModels.add(eventMarkerModel);
							eventMarkerIndex++;

							// Keeps reading while both the table and the current batch have room
							// left.
							if ((eventMarkerIndex < eventMarkerIndexes.size()) && (eventMarkerIndex < (mEventMarkerLoopCount * MAX_SEND_SERVER_NUM))) {
								getEventMarker(eventMarkerIndexes.get(eventMarkerIndex));
							} else {
								moveEventMarker(eventMarkerIndexes);
							}
						} else {
							// A read error ends the run; markers already read in this batch are
							// neither posted nor saved.
							isError = true;
							sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
							uploadRunning = false;
						}
					}
				}
		));
	}

	/**
	 * Posts the current batch. On success or an accepted bad request the index is rewound to the
	 * batch start and flags are set one per callback; other failures save every marker of the
	 * batch for resending and move on to the next batch or to physical fitness.
	 */
	void moveEventMarker(final List<Integer> eventMarkerIndexes) {

		WebEventMarkerRecordsEntity entity =
				EventMarkerDataParseHelper.parseEventMarkerModelToWeb(mEventMarkerModels);

		WebAppEventMarkers webAppEventMarkers = new WebAppEventMarkers(self);
		WebResponseEntity response = webAppEventMarkers.storeData(false, entity);
		// Progress advances by the whole batch size in one step.
		activeCount += mEventMarkerModels.size();
		sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, response, LocalError.ERROR_NONE);

		if ((response != null) && response.isOk()) {
			// イベントマーカーアップロードフラグ
			measurement.bleBegin();
			// Rewinds to the first position of this batch, e.g. 100 for batch 2, since reading
			// left the index at the batch end.
			eventMarkerIndex = ((mEventMarkerLoopCount - 1) * MAX_SEND_SERVER_NUM);
			setEventMarkerUploadFlag();

		} else if ((response != null) && response.isBadRequestrError() && (response.getEpsonWebRequestCode() == EpsonWebRequestCode.ADD_EVENT_MARKER) &&
				response.getLocalError() != LocalError.WEB_REGIST_COUNT_MISMATCH && response.getLocalError() != LocalError.WEB_BULK_LIMIT_OVER) {
			// The cached copies of the batch, found by dummy ETags built from each marker's date
			// string, are dropped.
			for (int i = 0; i < mEventMarkerModels.size(); i++) {
				// キャッシュ更新
				String etag = EventMarkerRecordsModel.generateDummyETag(EventMarkerDateParseHelper.getDateString(mEventMarkerModels.get(i)));
				try {
					CacheEventMarkerRecordsModel.delete(cacheDatabase, etag);
				} catch (SQLiteException e) {
					e.printStackTrace();
				} catch (net.sqlcipher.database.SQLiteException e) {
					e.printStackTrace();
				}
			}

			measurement.bleBegin();
			eventMarkerIndex = ((mEventMarkerLoopCount - 1) * MAX_SEND_SERVER_NUM);
			setEventMarkerUploadFlag();
		} else {
			isError = true;

			for (int i = 0; i < mEventMarkerModels.size(); i++) {
				// 送信に失敗したイベントマーカーを保存する
				SaveEventMarkerRecordEntity saveEventMarkerRecordEntity = new SaveEventMarkerRecordEntity();
				// Saved rows keep the device index of each marker: element i of batch n maps to
				// eventMarkerIndexes[(n-1)*100 + i].
				saveEventMarkerRecordEntity.setDataIndex((long) eventMarkerIndexes.get((mEventMarkerLoopCount - 1) * MAX_SEND_SERVER_NUM + i));
				saveEventMarkerRecordEntity.setDaytime(EventMarkerDateParseHelper.getDateString(mEventMarkerModels.get(i)));
				saveEventMarkerRecordEntity.setPulse((long) mEventMarkerModels.get(i).getPulse());
				// Status is "0" for a stress event and "1" for every other event type.
				saveEventMarkerRecordEntity.setStatus(mEventMarkerModels.get(i).getEvent() == EventType.STRESS ? "0" : "1");

				try {
					SaveEventMarkerRecordsModel.replaceOne(cacheDatabase, saveEventMarkerRecordEntity);
				} catch (SQLiteException e) {
					e.printStackTrace();
				} catch (net.sqlcipher.database.SQLiteException e) {
					e.printStackTrace();
				}
			}

            // After reading, eventMarkerIndex already points past this batch, so no rewind is
            // needed before reading the next one.
            if (eventMarkerIndex < eventMarkerIndexes.size()) {
                mEventMarkerLoopCount++;
                mEventMarkerModels = new ArrayList<>();
                getEventMarker(eventMarkerIndexes.get(eventMarkerIndex));
            } else {
                uploadPhysicalFitness();
            }
		}

		// The counter and debug message cover every outcome, success included.
		ErrorCountHelper.increment(response);
		sendBroadcast(new UploadServiceErrorMessage(response));
	}

    /**
     * イベントマーカ：アップロードフラグON
     */
	private BleWriteCompletionCallback callbackSetUploadFlagEventMarker = new BleWriteCompletionCallback() {
		// After each flag write: moves to the next index, keeps flagging within the batch, starts
		// reading the next batch once the index reaches the batch end, or goes to physical fitness
		// when all are done. E.g. with 150 markers, flagging position 99 leads to reading batch 2
		// from 100, and flagging 149 ends the markers.
		@Override
	    public void onComplete(LocalError localError, DataClassId dataClassId) {
			measurement.bleEnd();
			LogUtils.f("callbackSetUploadFlagEventMarker#" + LogUtils.m() + " error=" + localError);
			if(localError.isSuccess()) {
				eventMarkerIndex++;

				if (eventMarkerIndex < eventMarkerIndexes.size()) {
					if (eventMarkerIndex < (mEventMarkerLoopCount * MAX_SEND_SERVER_NUM)) {
						setEventMarkerUploadFlag();
					} else {
						mEventMarkerModels = new ArrayList<>();
						mEventMarkerLoopCount++;
						getEventMarker(eventMarkerIndexes.get(eventMarkerIndex));
					}
				} else {
					uploadPhysicalFitness();
				}
			} else {
				sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
				uploadRunning = false;
			}
		}
	};

	/**
	 * Flags the marker at the current position; the callback decides what follows.
	 */
	private void setEventMarkerUploadFlag() {
		BleBinder bleBinder = Global.getBle();
		bleBinder.requestSetUploadFlag(DataClassId.EventMarker,
				eventMarkerIndexes.get(eventMarkerIndex),
				callbackForwarder.create(callbackSetUploadFlagEventMarker));
	}

	/**
	 * 12. PS-600の体力情報取得＆web送信
	 */
	private void uploadPhysicalFitness() {

		LogUtils.d("PhysicalFitness : uploadPhysicalFitness()");

		// Reads base, maximum and resting heart rate from the device and posts them; a failed post
		// only marks isError and the run still continues to the profile writeback, while a failed
		// read ends the run.
		measurement.bleBegin();
		new BleReader().read(callbackForwarder.create(
				new BleReader.PhysicalFitnessCallback() {
				@Override
				public void onReadComplete(LocalError localError, DataClassId dataClassId, PhysicalFitnessModel physicalFitnessModel) {
					LogUtils.f(LogUtils.m() + ":localError=" + localError);
					measurement.bleEnd();

					if (localError == LocalError.ERROR_NONE) {
						TimeMeasurementHelper.start("MeasurementLogWeb", "体力情報1件取得完了:");

						// Bluetoothから取得したものを保存
						long plysicalFitnessBaseValue = physicalFitnessModel.getHeartRateBase();
						long plysicalFitnessMaxValue = physicalFitnessModel.getHeartRateMax();
						long plysicalFitnessRestValue = physicalFitnessModel.getHeartRateRest();

						LogUtils.d("PhysicalFitness : heartRateBase = " + plysicalFitnessBaseValue + ",heartRateMax = " + plysicalFitnessMaxValue + ",heartRateRest = " + plysicalFitnessRestValue);

						WebAppPhysicalFitness webAppPhysicalFitness = new WebAppPhysicalFitness(self);
						// Arguments go in the order base, rest, max.
						WebResponseEntity webResponseEntity = webAppPhysicalFitness.updateData(false, plysicalFitnessBaseValue, plysicalFitnessRestValue, plysicalFitnessMaxValue);
						activeCount++;
						sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, webResponseEntity, LocalError.ERROR_NONE);

						if ((webResponseEntity != null) && webResponseEntity.isOk()) {
							deviceWriteback();
						} else {
							isError = true;
							deviceWriteback();
						}
					} else {
						isError = true;
	                    sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
	                    uploadRunning = false;
					}
				}
			}
		));
	}

	/**
	 * Loads account, basic info, goal, device and latest weight from the server one after another;
	 * the first failure ends the run with that response's error, or WEB_COMMUNICATION_FAIL when
	 * there was no response. The device's bio information then decides which side's profile wins.
	 */
	private void deviceWriteback(){
		WebResponseEntity webResponseEntityAccount = new WebPfUsers(this).loadData(false, false);

		if ((webResponseEntityAccount != null) && webResponseEntityAccount.isOk()) {

			List<WorkAccountRecordEntity> accountRecords = GetUserAccount.parseEntity(webResponseEntityAccount);

			activeCount++;
			sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, webResponseEntityAccount, LocalError.ERROR_NONE);

			WebResponseEntity webResponseEntityBasicInfo = new WebPFBasicInfo(this).loadData(false, false);

			if (webResponseEntityBasicInfo != null && webResponseEntityBasicInfo.isOk()){

				List<WorkBasicInfoRecordEntity> basicInfoRecords = GetBasicInfo.parseEntity(webResponseEntityBasicInfo);

                activeCount++;
                sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, webResponseEntityBasicInfo, LocalError.ERROR_NONE);

                WebResponseEntity webResponseEntityGoal = new WebPFGoal(this).loadData(false, false);

                if (webResponseEntityGoal != null && webResponseEntityGoal.isOk()) {

                    List<WorkGoalRecordEntity> goalRecords = GetGoal.parseEntity(webResponseEntityGoal);

                    activeCount++;
                    sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, webResponseEntityGoal, LocalError.ERROR_NONE);

                    WebResponseEntity webResponseEntityDevice = new WebAppDevices(this).loadData(false);

                    if (webResponseEntityDevice != null && webResponseEntityDevice.isOk()) {

                        activeCount++;
                        sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, webResponseEntityDevice, LocalError.ERROR_NONE);

                        // A limit of 1 with descending order returns only the most recent weight
                        // record.
                        WebResponseEntity webResponseEntityWeight = new WebPFWeightRecords(this).loadData(false, null, null, 1, 0, ORDER_DESC);

                        if (webResponseEntityWeight != null && webResponseEntityWeight.isOk()) {

                            List<WorkBodyWeightRecordEntity> weightRecords = GetBodyWeight.parseEntity(webResponseEntityWeight);

                            activeCount++;
                            sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, webResponseEntityWeight, LocalError.ERROR_NONE);

                            LogUtils.f(LogUtils.m() + ":生体情報取得開始");
                            measurement.bleBegin();
                            new BleReader().read(callbackForwarder.create(
                                    new BleReader.BioInformationCallback() {
                                        @Override
                                        public void onReadComplete(LocalError localError, DataClassId dataClassId, BioInformationModel bioInformationModel) {
                                            measurement.bleEnd();
                                            LogUtils.f(LogUtils.m() + ":localError=" + localError);
                                            activeCount++;
                                            sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, null, localError);
                                            if (!localError.isSuccess()) {
                                                isError = true;
                                                sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
                                                uploadRunning = false;
                                            } else {

                                                // The device's weight update time is compared with
                                                // the date and update time of the latest server
                                                // weight; without a server weight both strings stay
                                                // null for the helper.
                                                long updateAt = bioInformationModel.getWeightLastUpdateAt();
                                                String serverUpdateAt =null;
                                                String serverUpdateAtTime =null;
                                                if (weightRecords.size() > 0) {
                                                    serverUpdateAt = weightRecords.get(0).getDate();
                                                    serverUpdateAtTime = weightRecords.get(0).getUpdatedAtTime();
                                                }
                                                boolean isUpdateLatest = DateTimeConvertHelper.isServerUpdateAtLatestDate(updateAt, serverUpdateAt,serverUpdateAtTime);
                                                // When the helper reports true, server profile
                                                // values are written into the device model and sent;
                                                // otherwise device values are pushed to the server.
                                                if (isUpdateLatest) {
                                                    // Server sex "1" becomes 1 on the device; any other
                                                    // value, null included, becomes 0.
                                                    String gender = "1".equals(accountRecords.get(0).getSex()) ? "1" : "0";
                                                    int genderValue = Integer.parseInt(gender);

                                                    bioInformationModel.setSex(genderValue);

                                                    // Height, birthday and activity level are set only
                                                    // when basic info has a height.
                                                    if (basicInfoRecords.size() > 0 && basicInfoRecords.get(0).getHeight() != null) {
                                                        int height = -1;
                                                        try {
                                                            // The point is removed and the digits read as an
                                                            // integer: "170.00" gives 17000, inside 10000..24000
                                                            // and written; "170.5" gives 1705 and is skipped.
                                                            // Unparsable text leaves -1, which is skipped as
                                                            // well.
                                                            height = Integer.valueOf(basicInfoRecords.get(0).getHeight().replace(".", ""));
                                                        } catch (NumberFormatException e) {
                                                            // nop
                                                        }
                                                        if ((10000 <= height) && (height <= 24000)) {
                                                            bioInformationModel.setHeight(height);
                                                        } else {
                                                            // 計算万が一、異常値が返ってきたとしてもiBandのデフォルト値の書き込みを回避するためにスルーする
                                                        }
                                                        SimpleDate simpleDate = null;
                                                        try {
                                                            // A birthday that SimpleDate rejects leaves the
                                                            // device birthday unchanged.
                                                            simpleDate = new SimpleDate(accountRecords.get(0).getDateOfBirth());
                                                            bioInformationModel.setBirthday(simpleDate);
                                                        } catch (IllegalArgumentException e) {
                                                            e.printStackTrace();
                                                        }
                                                        bioInformationModel.setPhysicalAcitivityLevel(CalorieHelper.toActivityLevelFactorInIntMultipliedBy100(basicInfoRecords.get(0).getPhysicalActivityLevel().intValue()));
                                                    }

                                                    if (weightRecords.size() > 0) {
                                                        String weight = weightRecords.get(0).getValue();

                                                        int weightValue = -1;
                                                        if (weight != null) {
                                                            try {
                                                                // Same conversion as height: "65.00" gives 6500,
                                                                // inside 3000..18000; values outside are only logged
                                                                // and the device weight is kept.
                                                                weightValue = Integer.valueOf(weight.replace(".", ""));
                                                            } catch (NumberFormatException e) {
                                                                // nop
                                                            }

                                                            if ((3000 <= weightValue) && (weightValue <= 18000)) {
                                                                bioInformationModel.setWeight(weightValue);
                                                            } else {
                                                                LogUtils.e("invalid value: weight =" + weightValue);
                                                            }
                                                        }
                                                    }

                                                    LogUtils.f(LogUtils.m() + ":生体情報設定開始");
                                                    measurement.bleBegin();
                                                    // Once the last write chunk succeeds, goals are
                                                    // handled next; a failed final chunk ends the run.
                                                    new BleWriter().write(bioInformationModel, callbackForwarder.create(
                                                            new BleWriteProgressCallback() {
                                                                @Override
                                                                public void onProgress(LocalError error, DataClassId dataClassId, int sent, boolean finished) {
                                                                    measurement.bleEnd();
                                                                    LogUtils.f(LogUtils.m() + ":dataClassId=" + dataClassId + ":size=" + sent + ":finished=" + finished + ":success=" + error.isSuccess());
                                                                    if (!error.isSuccess() && finished) {
                                                                        isError = true;
                                                                        sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, error);
                                                                        uploadRunning = false;
                                                                    } else if (finished) {
                                                                        writeTarget(goalRecords);
                                                                    }
                                                                }
                                                            }
                                                    ));

                                                } else {
                                                    // Device values go to the server in the order
                                                    // account, basic info, weight; the first failure
                                                    // stops and its error ends the run.
                                                    WebResponseEntity webResponseEntityBio = updateServerBioInformation(bioInformationModel, weightRecords);
                                                    if (webResponseEntityBio != null && webResponseEntityBio.isOk()) {
                                                        writeTarget(goalRecords);
                                                    } else {
                                                        LocalError error = (webResponseEntityBio == null ? LocalError.WEB_COMMUNICATION_FAIL : webResponseEntityBio.getLocalError());
                                                        isError = true;
                                                        sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, error);
                                                        uploadRunning = false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                            ));
                        } else {
                            isError = true;
                            LocalError localError = LocalError.WEB_COMMUNICATION_FAIL;
                            if( webResponseEntityWeight != null ) localError = webResponseEntityWeight.getLocalError();
                            sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, webResponseEntityWeight, localError );
                            uploadRunning = false;
                        }
                    } else {
                        isError = true;
                        LocalError localError = LocalError.WEB_COMMUNICATION_FAIL;
                        if( webResponseEntityDevice != null ) localError = webResponseEntityDevice.getLocalError();
                        sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, webResponseEntityDevice, localError );
                        uploadRunning = false;
                    }
                } else {
                    isError = true;
                    LocalError localError = LocalError.WEB_COMMUNICATION_FAIL;
                    if( webResponseEntityGoal != null ) localError = webResponseEntityGoal.getLocalError();
                    sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, webResponseEntityGoal, localError );
                    uploadRunning = false;
                }
            } else {
                isError = true;
                LocalError localError = LocalError.WEB_COMMUNICATION_FAIL;
                if( webResponseEntityBasicInfo != null ) localError = webResponseEntityBasicInfo.getLocalError();
                sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, webResponseEntityBasicInfo, localError );
                uploadRunning = false;
            }
        } else {
            isError = true;
            LocalError localError = LocalError.WEB_COMMUNICATION_FAIL;
            if( webResponseEntityAccount != null ) localError = webResponseEntityAccount.getLocalError();
            sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, webResponseEntityAccount, localError );
            uploadRunning = false;
        }
	}

    /**
     * Returns the first failing response, or the weight response when account and basic info both
     * succeed.
     */
    private WebResponseEntity updateServerBioInformation(BioInformationModel bioInformationModel, List<WorkBodyWeightRecordEntity> weightRecords) {

        WebResponseEntity account = updateAccount(bioInformationModel);

        WebResponseEntity basicInfo = null;
        if( account != null && account.isOk() ) {
            basicInfo = updateBasicInfo(bioInformationModel);
        } else {
            return account;
        }

        WebResponseEntity weight = null;
        if( basicInfo != null && basicInfo.isOk() ) {
            weight = addWeight(bioInformationModel, weightRecords);
        } else {
            return basicInfo;
        }

        return weight;
    }

    /**
     * Formats the device height by placing a point after the third digit, e.g. 17000 becomes
     * "170.00"; the activity level is converted by CalorieHelper. After a successful update,
     * height and activity level are copied from the local basic-info table into preferences.
     */
    private WebResponseEntity updateBasicInfo(BioInformationModel bioInformationModel) {

        StringBuilder heightEntity = new StringBuilder();

        heightEntity.append(bioInformationModel.getHeight());
        heightEntity.insert(3, ".");
        long physicalActivityLevelEntity = CalorieHelper.convertActivityLevelDeviceToServer(bioInformationModel.getPhysicalAcitivityLevel());

        WebResponseEntity basicInfo = new WebPFBasicInfo(self).updateData(false, true, heightEntity.toString(), physicalActivityLevelEntity);

        if( basicInfo != null && basicInfo.isOk() ) {

            List<WorkBasicInfoRecordEntity> basicInfoRecordEntities = WorkBasicInfoRecordModel.selectAll(Database.open(true));

            if( basicInfoRecordEntities.size() > 0 ) {

                if( basicInfoRecordEntities.get(0).getHeight() != null ) {
                    PreferencesUtils.setString(PreferencesKey.HEIGHT, basicInfoRecordEntities.get(0).getHeight());
                }
                if( basicInfoRecordEntities.get(0).getPhysicalActivityLevel() != null ) {
                    PreferencesUtils.setLong(PreferencesKey.ACTIVITY_LEVEL, basicInfoRecordEntities.get(0).getPhysicalActivityLevel());
                }
            }
        }

        return basicInfo;
    }

    /**
     * Device sex 0 is sent as "2" and anything else as "1", but a stored server gender outside "1"
     * and "2", null included, is sent unchanged instead. After success, gender, raw server gender
     * and birthday are copied from the local account table, with any sex other than "2" stored as
     * gender "1".
     */
    private WebResponseEntity updateAccount(BioInformationModel bioInformationModel) {

        // Serverへ性別文字列作成
        int genderBio = bioInformationModel.getSex();

        String genderEntity = null;
        if( genderBio == 0 ) {
            genderEntity = "2";
        } else {
            genderEntity = "1";
        }

        // サーバー側の性別が"1","2"以外の場合はその値のまま送る
        String gender_web = PreferencesUtils.getString(PreferencesKey.WEB_GENDER);
        if( !"1".equals(gender_web) && !"2".equals(gender_web) ) {
            genderEntity = gender_web;
        }

        // Serverへ誕生日文字列作成
        String birthdayEntity = bioInformationModel.getBirthday().toString();

        // アカウント更新
        WebResponseEntity response = new WebPfUsers(self).updateData(false, true, null,null, null, null, genderEntity, birthdayEntity, null, null);

        if( response != null && response.isOk() ) {

            List<WorkAccountRecordEntity> accountRecordEntities = WorkAccountRecordModel.selectAll(Database.open(true));
            if( accountRecordEntities.size() > 0 ) {
                String gender = "2".equals(accountRecordEntities.get(0).getSex()) ? "2" : "1";
                PreferencesUtils.setString(PreferencesKey.GENDER, gender);
                PreferencesUtils.setString(PreferencesKey.WEB_GENDER, accountRecordEntities.get(0).getSex());
                PreferencesUtils.setString(PreferencesKey.BIRTHDAY, accountRecordEntities.get(0).getDateOfBirth());
            }
        }

        return response;
    }

    /**
     * Device weight gets two decimals: 6500 becomes "65.00" and 12345 becomes "123.45"; 0 sends a
     * null value. When the device update date equals the latest server record's date that record
     * is updated, otherwise a new record is stored; on success the first local weight row goes to
     * preferences.
     */
    private WebResponseEntity addWeight(BioInformationModel bioInformationModel, List<WorkBodyWeightRecordEntity> weightRecords) {

        String valueWeightBioEntity = null;
        int weight = bioInformationModel.getWeight();
        if( weight != 0 ) {
            StringBuilder weightEntity = new StringBuilder();
            weightEntity.append(weight);
            if( weight < 10000 ) {
                weightEntity.insert(2,".");
            } else {
                weightEntity.insert(3,".");
            }
            valueWeightBioEntity = weightEntity.toString();
        }

        SimpleDate dateWeightBioEntity = new SimpleDate(DateTimeConvertHelper.convertDeviceUpdateAt(bioInformationModel.getWeightLastUpdateAt()));
        String dateWeightWeb = null;

        if( weightRecords != null && !weightRecords.isEmpty() ) {
            dateWeightWeb = weightRecords.get(0).getDate();
        }

        // 日付のフォーマットが違うので注意
        WebResponseEntity response = null;
        if( dateWeightWeb != null && dateWeightBioEntity.toString().equals(dateWeightWeb) ) {
            response = new WebPFWeightRecords(self).updateData(false, weightRecords.get(0).getId(), weightRecords.get(0).getDate(), valueWeightBioEntity);
        } else {
            response = new WebPFWeightRecords(self).storeData(false, dateWeightBioEntity.toString(), valueWeightBioEntity);
        }

        if( response != null && response.isOk() ) {

            List<WorkBodyWeightRecordEntity> bodyWeightRecordEntities = WorkBodyWeightRecordsModel.selectAll(Database.open(true));
            if( bodyWeightRecordEntities.size() > 0 ) {
                PreferencesUtils.setString(PreferencesKey.CURRENT_WEIGHT, bodyWeightRecordEntities.get(0).getValue());
            }
        }
        return response;
    }

    /**
     * 13. 目標情報の取得
     */
    private void writeTarget(final List<WorkGoalRecordEntity> goalRecords){
        // Reads the device goals and counts two steps. With a server goal the update times decide:
        // server values are written to the device, or device values are sent to the server and
        // stored in preferences. Either way, and with no server goal, system settings follow.
        LogUtils.f(LogUtils.m() + ":目標情報取得開始");
        activeCount++;
        sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
        measurement.bleBegin();
        new BleReader().read(callbackForwarder.create(
                new BleReader.TargetCallback() {
                    @Override
                    public void onReadComplete(LocalError localError, DataClassId dataClassId, TargetModel targetModel) {
                        measurement.bleEnd();
                        LogUtils.f(LogUtils.m() + ":localError=" + localError);
                        activeCount++;
                        sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, null, localError);
                        if (localError == LocalError.ERROR_NONE ) {
                            // With no goal record on the server, no goal is compared or written.
                            if( goalRecords != null && goalRecords.size() > 0 ) {
                                String updateServerDate = goalRecords.get(0).getUpdatedAtTime();
                                // 目標の端末、サーバの更新時刻を比べる
                                boolean isUpdateAt = DateTimeConvertHelper.isServerUpdateAtLatest(targetModel.getTargetUpdateDate(), updateServerDate);

                                // When the helper reports true the server goal is written to the
                                // device; otherwise the device goal goes to the server.
                                if( isUpdateAt ) {
                                    // targetModel更新
                                    writeGoalModel(goalRecords, targetModel);
                                    LogUtils.f(LogUtils.m() + ":目標情報設定開始");
                                    measurement.bleBegin();
                                    new BleWriter().write(targetModel, callbackForwarder.create(
                                            new BleWriteProgressCallback() {
                                                @Override
                                                public void onProgress(LocalError localError, DataClassId dataClassId, int size, boolean finished) {
                                                    measurement.bleEnd();
                                                    LogUtils.f(LogUtils.m() + ":dataClassId=" + dataClassId + ":size=" + size + ":finished=" + finished + ":error=" + localError);
                                                    if (!localError.isSuccess() && finished) {
                                                        isError = true;
                                                        sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
                                                        uploadRunning = false;
                                                    } else if (finished) {
                                                        writeSystemSetting();
                                                    }
                                                }
                                            }
                                    ));
                                } else {
                                    // A failed goal push ends the run; a successful one stores the
                                    // returned goal in preferences before settings are read.
                                    WebResponseEntity webResponseEntityGoal = updateServerGoal(targetModel);
                                    if( webResponseEntityGoal != null && webResponseEntityGoal.isOk()) {
                                        writePrefGoal(webResponseEntityGoal);
                                        writeSystemSetting();
                                    } else {
                                        LocalError error = (webResponseEntityGoal == null ? LocalError.WEB_COMMUNICATION_FAIL : webResponseEntityGoal.getLocalError());
                                        isError = true;
                                        sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, error);
                                        uploadRunning = false;
                                    }
                                }
                            } else {
                                writeSystemSetting();
                            }
                        } else {
                            isError = true;
                            sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
                            uploadRunning = false;
                        }
                    }
                }
        ));
    }

    /**
     * 14. 機器設定情報の取得
     */
    private void writeSystemSetting() {

        // Reads the device settings and compares the newer of the zone-alarm and vibration update
        // times with the stored server setting time.
        LogUtils.f(LogUtils.m() + ":機器設定取得開始");
        activeCount++;
        sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);

        measurement.bleBegin();
        new BleReader().read(callbackForwarder.create(
            new BleReader.SystemSettingCallback() {
                    @Override
                    public void onReadComplete(LocalError localError, DataClassId dataClassId, SystemSettingModel systemSettingModel) {
                        measurement.bleEnd();
						LogUtils.f(LogUtils.m() + ":localError=" + localError);
						activeCount++;
						sendBroadcast(MeterData.UPLOADING, MeterStatus.SUCCESS, null, localError);
						if (localError == LocalError.ERROR_NONE) {
                            String serverUpdateAt = PreferencesUtils.getString(PreferencesKey.SETTING_DEVISE_UPDATED_AT);
                            long updateAt = systemSettingModel.getZoneAlarmUpdateAt();
                            long vibrationSettingUpdateAt = systemSettingModel.getVibrationSettingUpdateAt();

                            // ZoneAlarmとバイブ設定のうち新しい方の更新時刻で比べる
                            if( updateAt < vibrationSettingUpdateAt ) {
                                // The later of the two wins, e.g. 100 and 250 give 250.
                                updateAt = vibrationSettingUpdateAt;
                            }
                            boolean isUpdateLatest = DateTimeConvertHelper.isServerUpdateAtLatest(updateAt, serverUpdateAt);
                            // When the helper reports true, the device is brought up to date;
                            // otherwise the device settings are pushed to the server and the run
                            // completes.
                            if (isUpdateLatest) {
                            	BleBinder bleBinder = Global.getBle();

                            	boolean writeExec = false;
								// For the one named device, preference values are applied to the
								// model; when the zone-alarm preference is NONE the model is also
								// pushed to the server first, and a failed push ends the run
								// without writing the device.
								if ("PS-600".equals(bleBinder.getConnectingDeviceName())) {
									writeExec = writeSystemSettingModel(systemSettingModel);

									if(writeExec){
										// サーバーの機器設定を更新する
                                        WebResponseEntity webResponseEntityDevice = updateServerDeviceInfo(systemSettingModel);
                                        if( webResponseEntityDevice != null && webResponseEntityDevice.isOk()) {

                                        } else {
                                            LocalError error = (webResponseEntityDevice == null ? LocalError.WEB_COMMUNICATION_FAIL : webResponseEntityDevice.getLocalError());
                                            isError = true;
                                            sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, error);
                                            uploadRunning = false;
                                            return;
                                        }
									}

									// デバイスへ書き込み
									writeSystemSettingToDevice(systemSettingModel);
								} else {
									// Other devices are written only when SettingPrefApp reports a
									// difference; otherwise the run completes here.
									if (SettingPrefApp.isNeedDeviceWrite(systemSettingModel)) {
										writeSystemSettingToDevice(systemSettingModel);
									} else {
                                        // キャッシュ更新
                                        if (param == null) {
                                            cacheUpdate();
                                        }
										// Setting activeCount to totalCount makes the final
										// message show 100 percent.
										activeCount = totalCount;
										sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
										uploadRunning = false;
									}
								}
                            } else {
								// サーバーの機器設定を更新する
								WebResponseEntity webResponseEntityDevice = updateServerDeviceInfo(systemSettingModel);
								// After a successful push the run completes; a failed push ends it
								// with that response's error.
								if( webResponseEntityDevice != null && webResponseEntityDevice.isOk()) {
                                    // キャッシュ更新
                                    if (param == null) {
                                        cacheUpdate();
                                    }
									activeCount = totalCount;
									sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
									uploadRunning = false;
                                } else {
                                    LocalError error = (webResponseEntityDevice == null ? LocalError.WEB_COMMUNICATION_FAIL : webResponseEntityDevice.getLocalError());
                                    isError = true;
                                    sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, error);
                                    uploadRunning = false;
                                }
                            }
                        }
                        else {
                            isError = true;
                            sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
                            uploadRunning = false;
                        }
                    }
                }
        ));
    }

    /**
     * Writes the settings and completes the run once the last chunk reports success; background
     * runs refresh today's cache first.
     */
    private void writeSystemSettingToDevice(SystemSettingModel systemSettingModel) {
    	LogUtils.f(LogUtils.m() + ":機器設定開始");
        measurement.bleBegin();
        new BleWriter().write(systemSettingModel, callbackForwarder.create(
                new BleWriteProgressCallback() {
                    @Override
                    public void onProgress(LocalError localError, DataClassId dataClassId, int size, boolean finished) {
                        measurement.bleEnd();
                        LogUtils.f(LogUtils.m() + ":dataClassId=" + dataClassId + ":size=" + size + ":finished=" + finished + ":error=" + localError);
                        if (!localError.isSuccess() && finished) {
                            isError = true;
                            sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
                            uploadRunning = false;
                        } else if (finished) {
                            // キャッシュ更新
                            if (param == null) {
                                cacheUpdate();
                            }
                            activeCount = totalCount;
                            sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
                            uploadRunning = false;
                        }
                    }
                }
        ));
    }

    /**
     * Copies setting preferences into the model: LED, vibration detail, language, unit, clock
     * style, zone alarm and four notification bits. Returns true only when the zone-alarm
     * preference maps to NONE, in which case the model's zone alarm is left as read.
     */
    private boolean writeSystemSettingModel(SystemSettingModel systemSettingModel ) {
        if (PreferencesUtils.getString(PreferencesKey.DEVICE_LED) != null) {
            systemSettingModel.setLED(LED.getLED(PreferencesUtils.getString(PreferencesKey.DEVICE_LED)));
        }
        systemSettingModel.setVibrationForPS600(Vibration.makeEnumSet(PreferencesUtils.getLong(PreferencesKey.VIBRATION_FLAG_DETAIL)));
        systemSettingModel.setLanguage(Language.fromString(PreferencesUtils.getString(PreferencesKey.LANGUAGE)));

        Unit target = null;
        // Anything other than "metric_system", a missing preference included, selects yards.
        if ("metric_system".equals(PreferencesUtils.getString(PreferencesKey.UNIT_SYSTEM))) {
            target = Unit.METER;
        } else {
            target = Unit.YARD;
        }
        systemSettingModel.setUnit(target);

        String timeStyle = PreferencesUtils.getString(PreferencesKey.TIME_STYLE);
        if (timeStyle != null) {
            // "24" selects the 24-hour clock and any other non-null value the other style; a
            // missing value leaves the device setting as read.
            systemSettingModel.setClock("24".equals(timeStyle) ? true : false);
        }

        boolean zoneAlarmNone = true;
        ZoneAlarm zoneAlarm = ZoneAlarm.getZoneAlarm(PreferencesUtils.getLong(PreferencesKey.INFORMATION_ZONE));
        if (zoneAlarm != ZoneAlarm.NONE) {
            systemSettingModel.setZoneAlarm(ZoneAlarm.getZoneAlarm(PreferencesUtils.getLong(PreferencesKey.INFORMATION_ZONE)));
            zoneAlarmNone = false;
        }

        // Notification bits: 0x01 phone, 0x02 mail, 0x04 schedule, 0x08 app. Each bit changes only
        // when its preference exists and differs; e.g. bits 0x05 with mail on, schedule off and no
        // phone preference give 0x03.
        int setSystemWrite = Notification.makeBitFlags(systemSettingModel.getNotification());
        LogUtils.d(LogUtils.m() + ":writeBit:" + setSystemWrite);
        int contrastFlag = 0x01;
        if ((PreferencesUtils.contains(PreferencesKey.DEVICE_PHONE)) && ((setSystemWrite & contrastFlag) == contrastFlag) != PreferencesUtils.getBoolean(PreferencesKey.DEVICE_PHONE)) {
            if (PreferencesUtils.getBoolean(PreferencesKey.DEVICE_PHONE)) {
                setSystemWrite = setSystemWrite | contrastFlag;
            } else {
                setSystemWrite = setSystemWrite & ~contrastFlag;
            }
        }
        contrastFlag = 0x02;
        if ((PreferencesUtils.contains(PreferencesKey.DEVICE_MAIL)) && ((setSystemWrite & contrastFlag) == contrastFlag) != PreferencesUtils.getBoolean(PreferencesKey.DEVICE_MAIL)) {
            if (PreferencesUtils.getBoolean(PreferencesKey.DEVICE_MAIL)) {
                setSystemWrite = setSystemWrite | contrastFlag;
            } else {
                setSystemWrite = setSystemWrite & ~contrastFlag;
            }
        }

        contrastFlag = 0x04;
        if ((PreferencesUtils.contains(PreferencesKey.DEVICE_SCHEDULE)) && ((setSystemWrite & contrastFlag) == contrastFlag) != PreferencesUtils.getBoolean(PreferencesKey.DEVICE_SCHEDULE)) {
            if (PreferencesUtils.getBoolean(PreferencesKey.DEVICE_SCHEDULE)) {
                setSystemWrite = setSystemWrite | contrastFlag;
            } else {
                setSystemWrite = setSystemWrite & ~contrastFlag;
            }
        }
        contrastFlag = 0x08;
        if ((PreferencesUtils.contains(PreferencesKey.DEVICE_APP)) && (((setSystemWrite & contrastFlag) == contrastFlag) != PreferencesUtils.getBoolean(PreferencesKey.DEVICE_APP))) {
            if (PreferencesUtils.getBoolean(PreferencesKey.DEVICE_APP)) {
                setSystemWrite = setSystemWrite | contrastFlag;
            } else {
                setSystemWrite = setSystemWrite & ~contrastFlag;
            }
        }
        systemSettingModel.setNotification(Notification.makeEnumSet(setSystemWrite));

        return zoneAlarmNone;
    }

    /**
     * Stores the first goal record of the response in preferences; fields missing on the server
     * remove their preference so no stale value stays. The target term is 0 unless both dates
     * exist, and a distance is derived only when height and step goal are known.
     */
    private void writePrefGoal(WebResponseEntity webResponseEntityGoal) {

        List<WorkGoalRecordEntity> goalRecords = GetGoal.parseEntity(webResponseEntityGoal);

        if( goalRecords.size() > 0 ) {

            PreferencesUtils.setString(PreferencesKey.GOAL_WEIGHT, goalRecords.get(0).getWeight());
            PreferencesUtils.setString(PreferencesKey.GOAL_FAT, goalRecords.get(0).getFat());
            long term = 0;
            if (goalRecords.get(0).getStartDate() != null && goalRecords.get(0).getEndDate() != null) {
                term = GoalHelper.getTargetTerm(DateTimeConvertHelper.getDateFromOriginalFormat(goalRecords.get(0).getStartDate()), DateTimeConvertHelper.getDateFromOriginalFormat(goalRecords.get(0).getEndDate()));
            }
            PreferencesUtils.setLong(PreferencesKey.TARGET_TERM, term);
            if (PreferencesUtils.getString(PreferencesKey.HEIGHT) != null && goalRecords.get(0).getStep() != null) {
                PreferencesUtils.setString(PreferencesKey.DISTANCE, Double.toString(StepHelper.getDistance(PreferencesUtils.getString(PreferencesKey.HEIGHT), goalRecords.get(0).getStep())));
            }

            PreferencesUtils.setString(PreferencesKey.GOAL_PERIOD_START, goalRecords.get(0).getStartDate());
            PreferencesUtils.setString(PreferencesKey.GOAL_PERIOD_END, goalRecords.get(0).getEndDate());

            if (goalRecords.get(0).getStep() != null) {
                PreferencesUtils.setLong(PreferencesKey.DAILY_STEP, goalRecords.get(0).getStep());
            } else {
                PreferencesUtils.remove(PreferencesKey.DAILY_STEP);
            }
            if (goalRecords.get(0).getZoneDuration() != null) {
                PreferencesUtils.setLong(PreferencesKey.ZONE_DURATION, goalRecords.get(0).getZoneDuration());
            } else {
                PreferencesUtils.remove(PreferencesKey.ZONE_DURATION);
            }
            if (goalRecords.get(0).getCalorieOut() != null) {
                PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_OUT, goalRecords.get(0).getCalorieOut());
            } else {
                PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_OUT);
            }
            if (goalRecords.get(0).getCalorieIn() != null) {
                PreferencesUtils.setLong(PreferencesKey.DAILY_CARORIE_IN, goalRecords.get(0).getCalorieIn());
            } else {
                PreferencesUtils.remove(PreferencesKey.DAILY_CARORIE_IN);
            }
            if (goalRecords.get(0).getUpdatedAtTime() != null) {
                PreferencesUtils.setString(PreferencesKey.SETTING_TARGET_UPDATE_AT, goalRecords.get(0).getUpdatedAtTime());
            } else {
                PreferencesUtils.remove(PreferencesKey.SETTING_TARGET_UPDATE_AT);
            }
        }
    }

    /**
     * Device calories are divided by 10 for the server, e.g. 20005 becomes 2000; the duration goes
     * as seconds and the goal weight as text.
     */
    private WebResponseEntity updateServerGoal(TargetModel targetModel) {

        String goalPeriodStart = targetModel.getTargetStartDate().toString();
        String goalPeriodEnd = targetModel.getTargetEndDate().toString();
        String goalWeight = String.valueOf(targetModel.getTargetWeight());
        Long caloriOut = targetModel.getCalorie() / 10L;
        Long step = (long) targetModel.getStep();
        Long zoneDuration = targetModel.getDuration().getSecondTime();

        // サーバーへ目標を書き込み
        WebResponseEntity webResponseEntityGoal = new WebPFGoal(self).updateData(false, null, goalPeriodStart, goalPeriodEnd, goalWeight, null, null, null, null, caloriOut, step, zoneDuration, null);

        return webResponseEntityGoal;

    }

    /**
     * Server goals into the device model: calories times 10, e.g. 2000 becomes 20000; missing
     * values become zero; dates change only when present. Duration seconds become epoch
     * milliseconds minus the default zone's raw offset, e.g. 1800 s with a +9 h offset gives
     * 1,800,000 − 32,400,000 = −30,600,000 ms.
     */
    private void writeGoalModel(List<WorkGoalRecordEntity> goalRecords, TargetModel targetModel) {
        if( goalRecords.get(0).getCalorieOut() != null ) {
            targetModel.setCalorie(goalRecords.get(0).getCalorieOut().intValue() * 10);
        } else {
            targetModel.setCalorie(0);
        }

        if( goalRecords.get(0).getStep() != null ) {
            targetModel.setStep(goalRecords.get(0).getStep().intValue());
        } else {
            targetModel.setStep(0);
        }
        if( goalRecords.get(0).getZoneDuration() != null ) {
            targetModel.setDuration(new SimpleTime(new java.util.Date((goalRecords.get(0).getZoneDuration() * 1000)- TimeZone.getDefault().getRawOffset())));
        } else {
            targetModel.setDuration(new SimpleTime(0,0,0));
        }
        if( goalRecords.get(0).getWeight() != null ) {
            targetModel.setTargetWeight(Float.valueOf(goalRecords.get(0).getWeight()));
        } else {
            targetModel.setTargetWeight(0.0f);
        }
        if( goalRecords.get(0).getStartDate() != null ) {
            targetModel.setTargetStartDate(new SimpleDate(goalRecords.get(0).getStartDate()));
        }
        if( goalRecords.get(0).getEndDate() != null ) {
            targetModel.setTargetEndDate(new SimpleDate(goalRecords.get(0).getEndDate()));
        }
    }

    /**
     * Sends LED, general vibration as "1" or "0", vibration detail or null, and the zone alarm as
     * text.
     */
    private WebResponseEntity updateServerDeviceInfo(SystemSettingModel systemSettingModel) {

        // LED設定 書き込み
        String led = LED.getString(systemSettingModel.getLED());
        // バイブ設定
        String vibrationGeneral = systemSettingModel.getVibration() ? "1" : "0";
        // バイブ詳細設定
        String vibrationDetail = (systemSettingModel.getVibrationForPS600() != null ? Vibration.makeString(systemSettingModel.getVibrationForPS600()) : null);
        // ゾーン設定(アラーム設定) サーバー登録は文字で登録する
        String zone = ZoneAlarm.getString(systemSettingModel.getZoneAlarm());

        WebResponseEntity response = new WebAppDevices(self).updateData(false, led,  vibrationGeneral, vibrationDetail, zone);

        return response;
    }

    /**
     * Background runs only: reads the device clock, lets BleTimeSettingWritebackHelper fill in the
     * current time, writes it back and then starts getDeviceDataList. Cancel is checked on every
     * progress callback of the write.
     */
    private void timeSetting() {

        LogUtils.f(LogUtils.m() + ":時刻取得開始");
        measurement.bleBegin();
        new BleReader().read(callbackForwarder.create(
                new BleReader.TimeSettingCallback() {
                    @Override
                    public void onReadComplete(LocalError localError, DataClassId dataClassId, TimeSettingModel model) {
                        measurement.bleEnd();
                        LogUtils.f(LogUtils.m() + ":localError=" + localError);
                        if (LocalError.ERROR_NONE == localError) {
							BleTimeSettingWritebackHelper.currentTimeSetting(model);
                            measurement.bleBegin();
							new BleWriter().write(model, callbackForwarder.create(new BleWriteProgressCallback() {
                                    @Override
                                    public void onProgress(LocalError localError, DataClassId dataClassId, int size, boolean finished) {
                                        measurement.bleEnd();
                                        LogUtils.f(LogUtils.m() + ":success=" + localError.isSuccess());

                                        if (cancelRequest) {
                                            LogUtils.f(LogUtils.m() + ":キャンセル");
                                            sendBroadcast(MeterData.CANCEL, MeterStatus.SUCCESS, null, LocalError.ERROR_NONE);
                                            uploadRunning = false;
                                        } else {
                                            if (finished) {
                                                if (!localError.isSuccess()) {
                                                    isError = true;
                                                    sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
                                                    uploadRunning = false;
                                                } else {
                                                    getDeviceDataList();
                                                }
                                            }
                                        }
                                    }
                                }
                        ));
                    } else {
                        isError = true;
                        sendBroadcast(MeterData.UPLOAD_COMPLETE, MeterStatus.FAILED, null, localError);
                        uploadRunning = false;
                    }
                }
            }
        ));
    }

    /**
     * Single exit for progress and result messages. A successful completion with no earlier error
     * records LAST_UPDATE; any completion while cancel is set becomes a successful CANCEL.
     * Messages are delivered only with a param or for CANCEL, so a background run, whose param is
     * null, posts only CANCEL from here.
     */
    private void sendBroadcast(MeterData meterData, MeterStatus meterStatus, WebResponseEntity webResponseEntity, LocalError localError, String param) {

		// アップロードデータを格納
		if (!isError && MeterData.UPLOAD_COMPLETE == meterData && meterStatus == MeterStatus.SUCCESS) {
			Date now = new Date();
			SimpleDate simpleDate = new SimpleDate(now);
			SimpleTime simpleTime = new SimpleTime(now);

			PermanentPreferencesUtils.setString(PreferencesKey.LAST_UPDATE, simpleDate.toString() + " " + simpleTime.toString());
		}

        // The rewrite happens after the LAST_UPDATE check, so a cancelled run that completed
        // cleanly still records its time.
        if (MeterData.UPLOAD_COMPLETE == meterData && cancelRequest) {
            meterData = MeterData.CANCEL;
            meterStatus = MeterStatus.SUCCESS;
            localError = LocalError.ERROR_NONE;
        }

        if ((param != null) || (MeterData.CANCEL == meterData)) {
            Intent intent = new Intent();

            UploadResponseEntity uploadResponseEntity = new UploadResponseEntity();

            // Percent from the step counters, e.g. 9 of 18 gives 50; with both counters 0 the
            // double division yields NaN, which casts to 0.
            int percent = (int) (((double) activeCount / totalCount) * 100);

            LogUtils.f(LogUtils.m()
                    + ":percent=" + percent + ":activeCount=" + activeCount
                    + ":totalCount=" + totalCount + ":localError=" + localError + ":param=" + param);

            // A drop in percent only logs an error; the message still goes out.
            if (percent < lastPercent) {
                LogUtils.e(LogUtils.m() + "****%がおかしい！************"
                    + ":percent=" + percent + ":activeCount="
                    + activeCount + ":totalCount=" + totalCount
                    + ":localError=" + localError);
            }
            lastPercent = percent;

            // A step reported as successful but carrying a failed web response sends the
            // response's error instead.
            LocalError sendLocalError = localError;
            if ((localError == LocalError.ERROR_NONE) &&
                (webResponseEntity != null) && !(webResponseEntity.isOk())) {
                sendLocalError = webResponseEntity.getLocalError();
            }

            intent.putExtra("UPLOAD", uploadResponseEntity);
            // The last argument marks a completion that failed or followed any earlier error.
            MeterGraphMessage message = new MeterGraphMessage(
                meterData, meterStatus, null, percent, param, sendLocalError,
                (MeterData.UPLOAD_COMPLETE == meterData) &&
                (isError || (meterStatus == MeterStatus.FAILED)));
            // The message is queued before the broadcast, so receivers of the action can find it
            // in the queue.
            Global.getMessageQueue().offer(message);
            intent.setAction("W310_COMMON_ACTION");
            sendBroadcast(intent);

            // Background uploads are allowed again after each delivered end message; ends that are
            // not delivered leave the flag as it was.
            if( meterData == MeterData.CANCEL || meterData == MeterData.UPLOAD_COMPLETE ) {
                enableBackgroundUpload = true;
            }

            if (MeterData.UPLOAD_COMPLETE == meterData) {
                LogUtils.d("BLE time = " + measurement.getBleTime() + "ms");
            }
        }
	}

	/**
	 * Uses the current run's param, so the message's delivery follows the run's foreground or
	 * background kind.
	 */
	private void sendBroadcast(MeterData meterData, MeterStatus meterStatus, WebResponseEntity webResponseEntity, LocalError localError) {
		sendBroadcast(meterData, meterStatus, webResponseEntity, localError, param);
	}

	/**
	 * Error details go out only in builds where Global.isDefiniteDebug holds; otherwise the
	 * message is dropped.
	 */
	private void sendBroadcast(UploadServiceErrorMessage message) {
		if (!Global.isDefiniteDebug()) {
			return;
		}

		Intent intent = new Intent();
		UploadResponseEntity uploadResponseEntity = new UploadResponseEntity();
		intent.putExtra("UPLOAD", uploadResponseEntity);
		Global.getMessageQueue().offer(message);
		intent.setAction("W310_COMMON_ACTION");
		sendBroadcast(intent);
	}

    private String toDateString(Date date) {
        return DateTimeConvertHelper.getDbDateString(date);
    }

    /**
     * Refreshes today's cached pulses, daily pulse summary, event markers and sleep after a
     * background run; each part is stored only when its response is OK.
     */
    private void cacheUpdate() {
        LogUtils.d(LogUtils.m() + ":キャッシュを更新");
        // キャッシュを更新
        String startDate;

        Date nowDate = new Date();
        // Start and end are both today, so every range below covers a single day.
        startDate = toDateString(nowDate);

        String endDate = toDateString(nowDate);
        GetPulseResponseEntity pulsesRecordsEntity = (new WebPFPulses(this)).loadData(false, startDate, endDate, 0, ORDER_ASC);
        WebResponseEntity webResponseEntity = pulsesRecordsEntity.getWebResponseEntity();
        if( webResponseEntity != null && webResponseEntity.isOk() ) {
            CachePulsesRecordsModel.insertOrUpdateDiff(cacheDatabase, pulsesRecordsEntity.getRecords(), startDate, endDate);
            ErrorCountHelper.increment(pulsesRecordsEntity.getRecords());
        }

        WebResponseEntity webResponseEntityDaily = (new WebPFPulsesDailySummary(this)).loadData(false, startDate, endDate, 100, 0, ORDER_ASC);
        if (webResponseEntityDaily != null && webResponseEntityDaily.isOk()) {
            CachePulsesSummaryRecordsModel.insertOrUpdateAll(cacheDatabase, GetPulseSummary.parseEntity(webResponseEntityDaily));
        }

        // イベントマーカー
        WebResponseEntity webResponseEntityEventMarker = (new WebAppEventMarkers(this)).loadData(false, true, startDate, "current");
        if (webResponseEntityEventMarker != null && webResponseEntityEventMarker.isOk()) {
            CacheEventMarkerRecordsModel.replaceAll(cacheDatabase, GetEventMarker.parseEntity(webResponseEntityEventMarker));
        }

        // 睡眠
        GetSleepResponseEntity getSleepResponseEntity = (new WebPFSleepRecords(this)).loadData(false, false, "end_date", startDate, endDate, 0, ORDER_ASC);

        webResponseEntity = getSleepResponseEntity.getWebResponseEntity();
        if( webResponseEntity != null && webResponseEntity.isOk() ) {
            // The day's sleep rows are deleted and replaced in one transaction; endTransaction
            // runs in finally, so if either step throws, nothing is committed.
            try {
                cacheDatabase.beginTransaction();
                CacheSleepRecordsModel.deleteWeb(cacheDatabase, startDate, endDate);
                CacheSleepRecordsModel.replaceAll(cacheDatabase, getSleepResponseEntity.getRecords());
                cacheDatabase.setTransactionSuccessful();
            } finally {
                cacheDatabase.endTransaction();
            }
        }
    }

}
