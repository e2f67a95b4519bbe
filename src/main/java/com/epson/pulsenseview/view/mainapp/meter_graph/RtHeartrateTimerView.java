/*
 * Shows elapsed time as an hh:mm'ss" string, counted from the wall-clock origin startTime and
 * capped at 86400 seconds. On attach a thread runs FpsControllerRunnable. The runnable calls
 * fpsControllerListener.onExec, which recomputes timeCounter and refreshes the text. onExec also
 * posts onUpdateTimer to the listeners each time the count reaches a new multiple of 4, and posts
 * onOverflow and sets the stop flag at the cap. The view starts stopped, so callers must clear the
 * stop flag and set startTime (or call setTimeCounter) before it counts. The state goes out and
 * back through a Bundle in onSaveInstanceState and onViewStateRestored.
 */
package com.epson.pulsenseview.view.mainapp.meter_graph;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.IInstanceState;

import java.util.ArrayList;
import java.util.List;

public class RtHeartrateTimerView extends TextView implements IInstanceState {

	/**
	 * Both callbacks are posted through the view's Handler, so they run on that Handler's Looper
	 * and not on the calculation thread.
	 */
	public static interface IHeartrateTimerListener {
		/**
		 * タイマーが指定時間ごとに刻まれたタイミングでコールされます。
		 */
		public void onUpdateTimer();

		/**
		 * タイマーの上限値以上になったタイミングでコールされます。
		 */
		public void onOverflow();
	}

	/**
	 * 10:55:23のような形の文字列。
	 */
	public static final String DEFAULT_TIMER_STRING = "- - : - - ' - -\"";

	/**
	 * 110のような形の文字列。
	 */
	public static final String DEFAULT_VALUE_STRING = "- - -";

	public static final float CALCULATE_TIMER_FRAME_TIME = (1000.f / 60.f);
	/**
	 * Multiplies milliseconds into seconds; the cast to long in onExec then drops the fraction, so
	 * 2500 ms gives 2.
	 */
	public static final float MUL_CONV_MILSEC_TO_SEC = 1.f / 1000.f;

	public static final float CALCULATE_TIME_FPS = 60.f;

	/** タイム系の文字列 ":", "'", "\"" を除去した数値を表記にするための除数。 */
	public static final int DIV_TIME_VALUE = 60;

	/** 1日 */
	private static final long MAX_TIME_VALUE = 86400;

	public static final String CALCULATE_METHOD_NAME = "doCalculate";

	/**
	 * Created with the constructing thread's Looper; every setText and listener call is posted
	 * here.
	 */
	private Handler handler = new Handler();

	/** UI向け描画スレッドの実体。 */
	private FpsControllerRunnable mCalculationRunnable;
	/** 計算用のスレッド。 */
	private Thread mCalculateThread;

	/**
	 * While true, onExec returns at once, so the count and the text freeze; init sets it, and
	 * reaching the cap sets it again.
	 */
	private boolean isStop;
	private boolean isReset;
	/**
	 * update shows the count only when this is true, and onSaveInstanceState overwrites it with
	 * !isStop.
	 */
	private boolean isUseTimer;

	/**
	 * Elapsed whole seconds, always clamped to 0..86400 where it is computed.
	 */
	private long timeCounter;

	private long startTime = 0;

	/**
	 * Last text handed to setTextAndCheck; null forces the next call to post even an unchanged
	 * string.
	 */
	private String settingText = null;

	/**
	 * Last multiple of 4 reported through onUpdateTimer, so a count that stays on that value is
	 * not reported twice.
	 */
	private long nowUpdateTime;

	private List<IHeartrateTimerListener> listeners = new ArrayList<IHeartrateTimerListener>();

	/** 計算スレッドから呼ばれ、経過時間を更新して通知します。 */
	private IFpsControllerListener fpsControllerListener = new IFpsControllerListener() {
		@Override
		public void onExec() {
			if(isStop) return;
			// Example: started 125400 ms ago gives 125.4, truncated to 125 seconds.
			timeCounter = (long) ((System.currentTimeMillis() - startTime) * MUL_CONV_MILSEC_TO_SEC);
			timeCounter = Math.min(timeCounter, MAX_TIME_VALUE);
			// A clock earlier than startTime would give a negative count, which is held at 0.
			timeCounter = Math.max(timeCounter, 0);

			update();

			// Example: count 8 with nowUpdateTime 4 posts once and records 8; because both start
			// at 0, nothing is posted at second 0.
			if (timeCounter % 4 == 0 && !(nowUpdateTime
					== timeCounter)) {
				nowUpdateTime = timeCounter;
				handler.post(new Runnable(){
					public void run() {
						for(IHeartrateTimerListener listener : listeners) {
							listener.onUpdateTimer();
						}
					}
				});
			}

			if(timeCounter >= MAX_TIME_VALUE) {
				// The stop flag makes later onExec calls return early, so onOverflow is posted
				// once until the flag is cleared.
				isStop = true;
				handler.post(new Runnable(){
					public void run() {
						for(IHeartrateTimerListener listener : listeners) {
							listener.onOverflow();
						}
					}
				});
			}
		}
	};

	public RtHeartrateTimerView(Context context) {
		super(context);
		init();
	}

	public RtHeartrateTimerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RtHeartrateTimerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setUseTimer(boolean isUseTimer) {
		this.isUseTimer = isUseTimer;
	}

	/**
	 * 初期化。
	 */
	private void init() {
		timeCounter = 0;
		// Starts stopped, so nothing counts until setStop(false).
		isStop = true;
		isReset = false;
		isUseTimer = false;

		setTextAndCheck(DEFAULT_TIMER_STRING);
		nowUpdateTime = 0;

		// The runnable is built once per view; a new Thread wraps it on every attach, since a
		// Thread can be started only once.
		mCalculationRunnable = new FpsControllerRunnable(fpsControllerListener, 10);
 	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
        mCalculationRunnable.setThreadAttach(true);
		mCalculateThread = new Thread(mCalculationRunnable);
		mCalculateThread.start();
	}

	@Override
	protected void onDetachedFromWindow() {
        // Marks the runnable detached; the view then waits a single 1 ms sleep if the thread is
        // still alive and does not join it.
        mCalculationRunnable.setThreadAttach(false);
		if (mCalculateThread.isAlive()) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		super.onDetachedFromWindow();
	}

	public void onResume() {
		// Clearing the cache makes the next setTextAndCheck post its text even if it matches the
		// last one.
		settingText = null;
	}

	public void onPause() {
	}

	/***
	 * 時間の文字列を更新します。{@link #isStop}や{@link #isUseTimer}を参照し、
	 * 表示をする必要がない場合は無表示にします。
	 */
	private void update() {

		// Both halves reduce to isUseTimer alone; the stop flag does not change which text is
		// shown.
		if((!isStop && isUseTimer) || (isStop && isUseTimer) ) {
				setTextAndCheck(getTimerString());
		} else {
			setTextAndCheck(DEFAULT_TIMER_STRING);
		}
	}

	public void setTimeCounter(long seconds) {
		long time = Math.min(seconds, MAX_TIME_VALUE);
		time = Math.max(time, 0);
		this.timeCounter = time;
		// Moves the origin back so the next onExec continues from this count: 90 seconds puts
		// startTime 90000 ms before now.
		this.startTime = System.currentTimeMillis() - (this.timeCounter * 1000);

		// Rounds down to a multiple of 4, so 90 gives 88 and the next report comes at 92.
		nowUpdateTime = (time / 4) * 4;

		setTextAndCheck(getTimerString());
	}

	public void addHeartrateTimerListener(IHeartrateTimerListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public Bundle onCreateInstanceState() {
		Bundle data = new Bundle();
		onSaveInstanceState(data);
		return data;
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putLong("startTime", startTime);

		outState.putBoolean("isStop", isStop);
		outState.putBoolean("isReset", isReset);

		// Rewrites both the field and the saved flag from isStop, so a stopped timer restores with
		// isUseTimer false.
		isUseTimer = !isStop;
		outState.putBoolean("isUseTimer", isUseTimer);

		// 基礎時間を保存しておく。
		outState.putLong("nowUpdateTime", nowUpdateTime);

		// 時間も保存しておく。
		outState.putLong("timeCounter", timeCounter);
	}

	/**
	 * Restoring happens in onViewStateRestored; this interface method does nothing.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	public void onViewStateRestored(Bundle savedInstanceState, boolean isRecreated) {

		startTime = savedInstanceState.getLong("startTime");

		isStop = savedInstanceState.getBoolean("isStop");
		isReset = savedInstanceState.getBoolean("isReset");
		isUseTimer = savedInstanceState.getBoolean("isUseTimer");

		// 再開した瞬間は基礎時間を復元しておく。
		nowUpdateTime = savedInstanceState.getLong("nowUpdateTime");


		if (isRecreated) {
			// Viewごと再生成の場合
			timeCounter = (!isStop && isUseTimer) ? (long) ((System.currentTimeMillis() - startTime) * MUL_CONV_MILSEC_TO_SEC) : 0 ;
		} else {
			// Without recreation the saved count is reused and the text refreshed at once.
			timeCounter = savedInstanceState.getLong("timeCounter");
			setTextAndCheck(getTimerString());
		}

		// 再生成かつ停止状態のとき
		if(isRecreated && isStop) {
			// A recreated, stopped timer shows the dashes instead of a time.
			timeCounter = 0;
			setTextAndCheck(RtHeartrateTimerView.DEFAULT_TIMER_STRING);
			return;
		}
	}

	public String getTimerString() {
		return minToTime(timeCounter);
	}

	/**
	 * 停止かけた時の時刻を返します。 基準時刻よりも１日後の時刻になります。
	 * @return 基準時刻 + 1日[ｍｓ]
	 */
	public long getStopTime() {
		// The moment the count reaches its cap: startTime plus 86400000 ms.
		return startTime + (MAX_TIME_VALUE * 1000);
	}

	public void reset() {
		// Shows 00:00'00"; startTime is unchanged, so a running timer recomputes the count from it
		// on the next onExec.
		timeCounter = 0;
		setTextAndCheck(getTimerString());
	}

	public void resetTimer() {
		// Like reset, but shows the dashed placeholder.
		timeCounter = 0;
		setTextAndCheck(DEFAULT_TIMER_STRING);
	}

	// 秒のみ入る
	private String minToTime(long minute) {

		String textMin, textHour, textSec;
		long hour, min, sec;

		long rM = minute;

		// Example: 3725 seconds gives min 62 and sec 5, then hour 1 and min 2, so "01:02'05\"";
		// the cap 86400 gives "24:00'00\"".
		min = rM / DIV_TIME_VALUE;

		sec = rM % DIV_TIME_VALUE;

		hour = min;
		hour /= DIV_TIME_VALUE;

		min %= DIV_TIME_VALUE;


		// 00:00'00"
		textHour = String.format("%02d", hour);
		textMin = String.format("%02d", min);
		textSec = String.format("%02d", sec);

		StringBuilder builder = new StringBuilder();
		builder.append(textHour);
		builder.append(":");

		builder.append(textMin);
		builder.append("'");
		builder.append(textSec);
		builder.append("\"");

		return builder.toString();
	}

	/**
	 * 前回と同じ文字列ならセットしない。
	 */
	private void setTextAndCheck(final String text) {
		// The comparison runs on the calling thread, often the calculation thread; only setText
		// itself is posted to the handler.
		if (null == settingText || !settingText.equals(text)) {
			settingText = text;

			handler.post(new Runnable() {
				@Override
				public void run() {
					setText(text);
				}
			});
		}

	}

}
