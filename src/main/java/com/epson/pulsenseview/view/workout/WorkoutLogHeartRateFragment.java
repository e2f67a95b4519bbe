/*
 * Shows one workout record as a heart-rate page: a pulse graph whose time axis can be zoomed and,
 * in portrait, the workout type icon, duration, calories, steps, distance, average and maximum
 * rate and time spent in each zone. A record is handed in through setWorkoutEntity or
 * setWorkoutEntityAndShow, and showHarteRateView then draws it. Drawing reads cached pulse rows
 * from the local database and may start a pulse download; the WorkoutApp and WorkoutPulseApp
 * results return through onResponseWorkout and onResponseWorkoutPulse, which refresh the views.
 * The axis range in mCurrentGraphMaxValue steps through 600, 1800 and 3600 seconds or a rounded-up
 * multiple of 1800. Zoom state, axis range and any open error dialog are saved so they survive
 * rotation, and changing the type or deleting locks the screen to portrait until the server
 * replies.
 */
package com.epson.pulsenseview.view.workout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.workout.IWorkoutListener;
import com.epson.pulsenseview.application.workout.WorkoutApp;
import com.epson.pulsenseview.application.workoutpulse.IWorkoutPulseListener;
import com.epson.pulsenseview.application.workoutpulse.WorkoutPulseApp;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.constant.CommonDialogType;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.WorkoutAction;
import com.epson.pulsenseview.constant.WorkoutEvent;
import com.epson.pulsenseview.entity.sqlite.WorkWorkoutPulseRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkWorkoutRecordEntity;
import com.epson.pulsenseview.entity.workout.WorkoutServiceResponseEntity;
import com.epson.pulsenseview.entity.workoutPulse.WorkoutPulseServiceResponseEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.UnitConvertHelper;
import com.epson.pulsenseview.model.sqlite.CacheWorkoutPulseRecordsModel;
import com.epson.pulsenseview.model.sqlite.CacheWorkoutRecordsModel;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.hrtrend.IconSelectorPopupWindow;
import com.epson.pulsenseview.view.widget.DisableImageButton;
import com.epson.pulsenseview.view.widget.RtHeartRateGraphView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ワークアウトデータ心拍グラフフラグメント
 */
public class WorkoutLogHeartRateFragment extends BaseFragment implements IWorkoutListener, IWorkoutPulseListener {
	/** グラフ横軸最大値(600[s]) */
	private static final int HEART_RATE_GRAPH_ZOOM_10 = 600;
	/** グラフ横軸最大値(1,800[s]) */
	private static final int HEART_RATE_GRAPH_ZOOM_30 = 1800;
	/** グラフ横軸最大値(3,600[s]) */
	private static final int HEART_RATE_GRAPH_ZOOM_60 = 3600;
	/** グラフ区切り時間(1,800[s]) */
	private static final int HEART_RATE_GRAPH_DELIMITED_TIME = 1800;
	/** グラフ描画ポイント数 */
	private static final int HEART_RATE_GRAPH_PLOT_NUM = 75;
    /** 計測時間のフォーマット */
    private static final String MEASURE_DURATION_FORMAT = "%02d:%02d'%02d\"";
    /** ゾーン時間のフォーマット */
    private static final String ZONE_TIME_FORMAT = "%02d:%02d";
    /** ワークアウトイコンのリソースID配列 */
    private static final int[] WORKOUT_TYPE_RES_IDS = {R.drawable.i07_workout_btn_graph_run_2x, R.drawable.i07_workout_btn_graph_walk_2x, R.drawable.i07_workout_btn_graph_bicycle_2x, R.drawable.i07_workout_btn_graph_weight_training_2x, R.drawable.i07_workout_btn_graph_aerobics_2x, R.drawable.i07_workout_btn_graph_unspecified_2x };
    /** 回転対策用 保存キー:ズーム状態 */
    private static final String KEY_SAVE_GRAPH_ZOOM = "WorkoutLogHeartRateFragment.KEY_SAVE_GRAPH_ZOOM";
    /** 回転対策用 保存キー:グラフ最大値 */
    private static final String KEY_SAVE_GRAPH_MAX_VALUE = "WorkoutLogHeartRateFragment.KEY_SAVE_GRAPH_MAX_VALUE";
    /** 回転対策用 保存キー:ローカルエラー */
    private static final String KEY_SAVE_HEART_RATE_LOCAL_ERROR = "WorkoutLogHeartRateFragment.KEY_SAVE_HEART_RATE_LOCAL_ERROR";

    /** 心拍ページのエラー種別 */
    private enum HeartRateError {
        /** エラーなし */
        ERROR_NONE,
        /** 処理中 */
        OTHER_PROCESSING,
        /** ダウンロード対象なし */
        NO_RESOURCES,
    }

	/**
	 * 心拍値表示リストイベントのリスナ
	 */
	public interface IHeartRateListener {
        /** ワークアウトデータ削除完了通知 */
		public void onFinishDeleteWorkout();
	}

	/** ワークアウト記録の表示エントリ */
	private WorkWorkoutRecordEntity mEntity;

	/** ワーク脈拍記録のエントリーリスト */
	List<WorkWorkoutPulseRecordEntity> mPulseEntityList = new ArrayList<WorkWorkoutPulseRecordEntity>();

	/** 心拍グラフエリアのワークアウトタイプボタン */
	private DisableImageButton mWorkoutTypeImageButton;

    /** 計測時間用のTextView */
    private TextView mMeasureDurationTextView;

    /** 消費カロリー用のTextView */
    private TextView mCaloriesTextView;

    /** 歩数用のTextView */
    private TextView mStepsTextView;

    /** 心拍グラフエリアの距離のTextView */
    private TextView mDistanceTextView;

    /** 心拍グラフエリアの距離の単位を表示するTextView */
    private TextView mDistanceUnitTextView;

    /** 心拍グラフエリアの拡大ボタン */
	private DisableImageButton mGraphZoomImageButton;

	/** 心拍グラフのView */
	private RtHeartRateGraphView mHeartRateGraphView;

	/** 心拍グラフ、平均値用のTextView */
	private TextView mAverageTextView;

	/** 心拍グラフ、最大値用のTextView */
	private TextView mMaxTextView;

	/** 心拍値エリアのレイアウト */
	private LinearLayout mHertRateValueLayout;

	/** 心拍ゾーンエリアのテーブルレイアウト */
	private TableLayout mZoneTableLayout;

	/** 心拍ゾーンの最大域滞在時間用のTextView */
	private TextView mMaximumZoneTextView;

	/** 心拍ゾーンの無酸素域滞在時間用のTextView */
	private TextView mAnaerobicZoneTextView;

	/** 心拍ゾーンの有酸素域滞在時間用のTextView */
	private TextView mAerobicZoneTextView;

	/** 心拍ゾーンの脂肪燃焼域滞在時間用のTextView */
	private TextView mFatBurningZoneTextView;

	/** 心拍ゾーンの指定以下滞在時間用のTextView */
	private TextView mBelowZoneTextView;

    /** ワークアウトのリスナ */
    private IHeartRateListener mListener;

	/** 心拍グラフのズーム状態 Portrait及びLandscapeの両方で使用します */
	private boolean mZoom;

	/** 縦画面でのグラフ拡大状態 */
	private boolean mPortraitZoom;

	/** 縦画面か否か */
	private boolean mPortrait;

	/** 縦画面での拡大操作時点の前画面高さからの高さ変化量 [px] */
	private int mZoomInGraphIncreaseHeight;

	/** 現在の表示を行っているグラフ横軸最大値[s] */
	private long mCurrentGraphMaxValue;

	/** グラフ拡大率変更ボタンのLayout */
	private LinearLayout mGraphZoomButtonLayout;

	/** グラフ拡大ボタン */
	private DisableImageButton mGraphExpansionImageButton;

	/** グラフ縮小ボタン */
	private DisableImageButton mGraphReductionImageButton;

	/** ワークアウトアイコン選択PopupWindowのアイコンサイズ */
	private int mPopupIconSize;

	/** 縦画面用Runアイコンのdrawable */
	private Drawable mTypeRunDrawable;

	/** 縦画面用Walkingアイコンのdrawable */
	private Drawable mTypeWalkDrawable;

	/** 縦画面用Bicycleアイコンのdrawable */
	private Drawable mTypeBicycleDrawable;

	/** 縦画面用Weight Trainingアイコンのdrawable */
	private Drawable mTypeWeightTrainingDrawable;

	/** 縦画面用Aerobicsアイコンのdrawable */
	private Drawable mTypeAerobicsDrawable;

	/** 縦画面用指定なしアイコンのdrawable */
	private Drawable mTypeNoneDrawable;

	/** 縦画面用拡大ボタンのdrawable */
	private Drawable mZoomInButtonDrawable;

	/** 縦画面用縮小ボタンのdrawable */
	private Drawable mZoomOutButtonDrawable;

	/** 心拍ページのエラー種別 */
	private HeartRateError mHeartRateError = HeartRateError.ERROR_NONE;

	/** ダウンロード中フラグ */
	private boolean mDownloading;
	
	/** RawDataがダウンロード済か否か */
	private boolean mPulseDownloaded;

	/**
	 * ダイアログのボタンタップ時のリスナ
	 * ワークアウトデータ削除完了を通知します。
	 */
	private CommonDialog.CommonDialogListener mNoResourcesErrorDialogClickListener = new CommonDialog.CommonDialogListener() {
		@Override
		public void onButtonClick(CommonDialog dialog, int which) {
			// This listener belongs to the NO_RESOURCES dialog, so closing it tells the parent the
			// record is gone, just as a finished delete does. mListener must already have been set
			// through setHeartRateListener.
			mListener.onFinishDeleteWorkout();
			// Clearing the error matters because onSaveInstanceState stores it and onCreateView
			// reopens the dialog for any value other than ERROR_NONE.
			mHeartRateError = HeartRateError.ERROR_NONE;
		}

		@Override
		public void onDetailButtonClick(LocalError errorType) {
			// The detail button only clears the stored error and does not notify the parent.
			mHeartRateError = HeartRateError.ERROR_NONE;
		}
		
		@Override
		public void onCancel() {
			mListener.onFinishDeleteWorkout();
			mHeartRateError = HeartRateError.ERROR_NONE;
		}
	};

	/**
	 * ダイアログのボタンタップ時のリスナ
	 */
	private CommonDialog.CommonDialogListener mNormalErrorDialogClickListener = new CommonDialog.CommonDialogListener() {
		@Override
		public void onButtonClick(CommonDialog dialog, int which) {
			// Used for the OTHER_PROCESSING dialog, so every way of closing it only clears the
			// stored error and leaves the page as it is.
			mHeartRateError = HeartRateError.ERROR_NONE;
		}

		@Override
		public void onDetailButtonClick(LocalError errorType) {
			mHeartRateError = HeartRateError.ERROR_NONE;
		}
		
		@Override
		public void onCancel() {
			mHeartRateError = HeartRateError.ERROR_NONE;
		}
	};

    /**
     * 画面ボタンなどのクリックリスナ
     */
    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Taps that arrive while OnClickStopper is locked are dropped. Each accepted tap then
        	// locks it for 250 ms, so a quick double tap cannot open two popups or step the zoom
        	// twice.
        	if(OnClickStopper.isLock()) {
        		return;
        	}
        	OnClickStopper.lock(250L);
			int id = v.getId();
            switch(id) {
                case R.id.fragment_workout_log_heartrate_workout_type_image_button:
                    // ワークアウトタイプボタン
					// アイコン選択ポップアップを表示させる
					IconSelectorPopupWindow popup = new IconSelectorPopupWindow(getActivity());
					// The type is only read back when an icon is picked. If the popup is closed
					// without a pick, nothing is sent and the click lock simply runs out.
					popup.setOnIconClickListener(new IconSelectorPopupWindow.OnIconClickListener() {
                        @Override
                        public void onClick(int position, int iconId) {
                        	// The lock is released as soon as an icon is chosen, so the next tap
                        	// is not held back by the rest of the 250 ms.
                        	OnClickStopper.unlock();
							// mDownloading is set by setDownloading or startWorkoutDownload and
							// cleared when the WORKOUT_GET reply arrives. Until then a type change
							// is refused and a dialog is shown instead.
							if(mDownloading) {
								showOtherProcessingDialog();
								return;
							}
                        	String event;
                        	// Maps the icon resource back to an event constant. Any id not listed
                        	// here, including the unspecified icon, becomes UN_SPECIFIED.
                        	switch(iconId) {
                            case R.drawable.i07_workout_btn_graph_run_2x:
                                event = WorkoutEvent.RUN;
								break;
                            case R.drawable.i07_workout_btn_graph_bicycle_2x:
                                event = WorkoutEvent.BIKE;
								break;
                            case R.drawable.i07_workout_btn_graph_walk_2x:
                                event = WorkoutEvent.WALK;
								break;
							case R.drawable.i07_workout_btn_graph_aerobics_2x:
								event = WorkoutEvent.AEROBICS;
								break;
							case R.drawable.i07_workout_btn_graph_weight_training_2x:
								event = WorkoutEvent.WEIGHT_TRAINING;
								break;
                            default:
                                event = WorkoutEvent.UN_SPECIFIED;
								break;
                            }
                        	// A request is sent only when the chosen event differs from the
                        	// current one. The screen is held in portrait and a progress dialog is
                        	// shown until the WORKOUT_SET branch of onResponseWorkout sets the
                        	// orientation back to unspecified.
                        	if(!event.equals(mEntity.getEvent())) {
                                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                openProgressDialog();
                                WorkoutApp wApp = new WorkoutApp(getActivity());
                                wApp.setEvent(mEntity.getId(), event);
							}
                        }
                    });
					// mPopupIconSize is read only in the portrait branch of onCreateView, which is
					// the only branch that attaches this click listener. The order of
					// WORKOUT_TYPE_RES_IDS sets the order of the icons in the popup.
					popup.setIconSize(mPopupIconSize, mPopupIconSize);
					popup.setIconResIds(WORKOUT_TYPE_RES_IDS);
					popup.show(v);
                	break;
            	case R.id.fragment_workout_log_heartrate_graph_expansion_image_button :
            		// 拡大ボタン
        			zoomHeartRateGraph(true);
        			break;
            	case R.id.fragment_workout_log_heartrate_graph_reduction_image_button :
            		// 縮小ボタン
            		zoomHeartRateGraph(false);
        			break;
                case R.id.fragment_workout_log_heartrate_graph_zoom_image_button:
                    // グラフ拡大ボタン
                    if(mZoom) {
                        mHertRateValueLayout.setVisibility(View.VISIBLE);
                        mZoneTableLayout.setVisibility(View.VISIBLE);
                        mGraphZoomButtonLayout.setVisibility(View.GONE);
                        mGraphZoomImageButton.setBackground(mZoomInButtonDrawable);
                        mZoom = false;
                        increaseHeartRateGraphHeight(-mZoomInGraphIncreaseHeight, true);
                        mCurrentGraphMaxValue = getNoExpansionGraphMaxValue();
                        setHertRateGraphZoomValue(true);
                        setZoomButtonEnabled();
                    } else {
                        // INVISIBLE keeps the panels' layout space, so the graph grows only by the
                        // mZoomInGraphIncreaseHeight applied below.
                        mHertRateValueLayout.setVisibility(View.INVISIBLE);
                        mZoneTableLayout.setVisibility(View.INVISIBLE);
                        mGraphZoomButtonLayout.setVisibility(View.VISIBLE);
                        mGraphZoomImageButton.setBackground(mZoomOutButtonDrawable);
                        mZoom = true;
                        increaseHeartRateGraphHeight(mZoomInGraphIncreaseHeight, true);
                        // Entering zoom also moves one step in right away. For example 1800
                        // becomes 600, and a 5400 s range becomes 3600.
                        zoomHeartRateGraph(true);
                    }
                    break;
            }
        }
    };

	/**
	 * 心拍リスナを設定します。
	 * @param listener ワークアウトリスナ
	 */
	public void setHeartRateListener(IHeartRateListener listener) {
		// Besides storing the listener, this resets the portrait zoom and download flags to the
		// state of a fresh page. When a view is restored, onCreateView overwrites mPortraitZoom
		// from the saved Bundle.
		mListener = listener;
		mPortraitZoom = false;
		mDownloading = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// View生成
		View v = inflater.inflate(R.layout.fragment_workout_log_heartrate, container, false);

		mWorkoutTypeImageButton = (DisableImageButton)v.findViewById(R.id.fragment_workout_log_heartrate_workout_type_image_button);
		mMeasureDurationTextView = (TextView)v.findViewById(R.id.fragment_workout_log_heartrate_measure_duration_text_view);
		mCaloriesTextView = (TextView)v.findViewById(R.id.fragment_workout_log_heartrate_calories_text_view);
		mStepsTextView = (TextView)v.findViewById(R.id.fragment_workout_log_heartrate_steps_text_view);
		mDistanceTextView = (TextView)v.findViewById(R.id.fragment_workout_log_heartrate_distance_text_view);
		mDistanceUnitTextView = (TextView)v.findViewById(R.id.fragment_workout_log_heartrate_distance_unit_text_view);
		mGraphZoomImageButton = (DisableImageButton)v.findViewById(R.id.fragment_workout_log_heartrate_graph_zoom_image_button);
		mHeartRateGraphView = (RtHeartRateGraphView)v.findViewById(R.id.fragment_workout_log_heartrate_heartrate_graph_view);
		mAverageTextView = (TextView)v.findViewById(R.id.fragment_workout_log_heartrate_average_text_view);
		mMaxTextView = (TextView)v.findViewById(R.id.fragment_workout_log_heartrate_max_text_view);
		mHertRateValueLayout = (LinearLayout)v.findViewById(R.id.fragment_workout_log_heartrate_value_linear_layout);
		mZoneTableLayout = (TableLayout)v.findViewById(R.id.fragment_workout_log_heartrate_zone_table_layout);
		mMaximumZoneTextView = (TextView)v.findViewById(R.id.fragment_workout_log_heartrate_maximum_zone_text_view);
		mAnaerobicZoneTextView = (TextView)v.findViewById(R.id.fragment_workout_log_heartrate_anaerobic_zone_text_view);
		mAerobicZoneTextView = (TextView)v.findViewById(R.id.fragment_workout_log_heartrate_aerobic_zone_text_view);
		mFatBurningZoneTextView = (TextView)v.findViewById(R.id.fragment_workout_log_heartrate_fat_burning_zone_text_view);
		mBelowZoneTextView = (TextView)v.findViewById(R.id.fragment_workout_log_heartrate_berow_zone_text_view);
		mGraphZoomButtonLayout = (LinearLayout)v.findViewById(R.id.fragment_workout_log_heartrate_graph_zoom_button_linear_layout);
		mGraphReductionImageButton = (DisableImageButton)v.findViewById(R.id.fragment_workout_log_heartrate_graph_reduction_image_button);
		mGraphExpansionImageButton = (DisableImageButton)v.findViewById(R.id.fragment_workout_log_heartrate_graph_expansion_image_button);
		// Orientation is read once each time the view is created. The landscape branch never loads
		// the icon and button drawables or attaches the portrait listeners, so later code that
		// uses them checks mPortrait first.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mPortrait = true;
		} else {
			mPortrait = false;
		}
		// False makes the first load start a pulse download. After a restore it is set to true, so
		// a rotation reuses the cached rows instead of downloading them again.
		mPulseDownloaded = false;
		if (savedInstanceState != null) {
			// The axis range is taken back only when portrait zoom was saved. Otherwise it stays
			// 0, and showHeartRateGraph picks the unzoomed range again.
			mPortraitZoom = savedInstanceState.getBoolean(KEY_SAVE_GRAPH_ZOOM);
			if (mPortraitZoom) {
				mCurrentGraphMaxValue = savedInstanceState.getLong(KEY_SAVE_GRAPH_MAX_VALUE);
			}
			// The error is stored as an enum ordinal and mapped back through values(), so the
			// order of HeartRateError must not change. A missing key gives 0, which is ERROR_NONE.
			int localError = savedInstanceState.getInt(KEY_SAVE_HEART_RATE_LOCAL_ERROR, 0);
			mHeartRateError = HeartRateError.values()[localError];
			if (mHeartRateError != HeartRateError.ERROR_NONE) {
				// A dialog that was open before rotation is opened again. openErrorDialog also
				// records the type once more, so it survives the next rotation too.
				openErrorDialog(mHeartRateError);
			}
			mPulseDownloaded = true;
		}
		
		if (mPortrait) {
			// ジャンルアイコンを表示し、ジャンル変更時に更新を実行する
			mWorkoutTypeImageButton.setOnClickListener(mOnclickListener);
	
			// 拡大率変更ボタン
			mGraphZoomImageButton.setOnClickListener(mOnclickListener);

			// グラフエリアアイコンDrawable生成
			mTypeAerobicsDrawable = getResources().getDrawable(R.drawable.i07_workout_btn_graph_aerobics_2x);
			mTypeBicycleDrawable = getResources().getDrawable(R.drawable.i07_workout_btn_graph_bicycle_2x);
			mTypeRunDrawable = getResources().getDrawable(R.drawable.i07_workout_btn_graph_run_2x);
			mTypeWalkDrawable = getResources().getDrawable(R.drawable.i07_workout_btn_graph_walk_2x);
			mTypeWeightTrainingDrawable = getResources().getDrawable(R.drawable.i07_workout_btn_graph_weight_training_2x);
			mTypeNoneDrawable = getResources().getDrawable(R.drawable.i07_workout_btn_graph_unspecified_2x);
			// 拡大、縮小ボタン
			mZoomInButtonDrawable = getResources().getDrawable(R.drawable.i07_workout_graph_btn_expansion_2x);
			mZoomOutButtonDrawable = getResources().getDrawable(R.drawable.i07_workout_graph_btn_reduction_2x);
			
			mPopupIconSize = getResources().getDimensionPixelSize(R.dimen.workout_log_heartrate_graph_popup_icon_width_height);
	
			TextView heardTv = (TextView)v.findViewById(R.id.fragment_workout_log_heartrate_calories_unit_text_view);
			// Imperial units show the calorie unit as Cal; any other setting shows kcal.
			if (EnvironmentPreferenceHelper.getUnitSystem() == EnvironmentPreferenceHelper.UnitSystemType.IMPERIAL_UNITS) {
				// Calとする
				heardTv.setText(R.string.common_unit_cal);
			} else {
				// Kcalとする
				heardTv.setText(R.string.common_unit_kcal);
			}
			// Portrait zoom starts from the saved value, or from false after setHeartRateListener
			// or setWorkoutEntityAndShow.
			mZoom = mPortraitZoom;
			// The graph's on-screen position is known only after layout, so a global layout
			// listener measures it and then removes itself so it runs once.
			mHeartRateGraphView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Viewの配置が完了したら、この部分に来る。
					// 一度だけの実行とするよう、リスナ登録を解除する
					mHeartRateGraphView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					// 画面の高さを取得
					int decorHeight = getActivity().getWindow().getDecorView().getHeight();
					// 心拍グラフ部分の位置をピクセルで取得
					Rect rtrectRect = new Rect();
					mHeartRateGraphView.getGlobalVisibleRect(rtrectRect);
					// 拡大時の心拍グラフの高さ増加量を算出
					mZoomInGraphIncreaseHeight = Math.round((decorHeight - rtrectRect.bottom) * 0.4f);
					// 必要であれば縦画面時のみZoomエリアを拡大します
					if(mZoom) {
						// A zoom restored after rotation is applied at once, without animation,
						// because the view is only just laid out.
						increaseHeartRateGraphHeight(mZoomInGraphIncreaseHeight, false);
					}
				}
			});
		} else {
			// Landscape is always in zoomed mode, so the plus and minus buttons stay visible. Only
			// portrait code ever sets mZoom back to false.
			mZoom = true;
		}
		// 拡大ボタン
		mGraphExpansionImageButton.setOnClickListener(mOnclickListener);
		// 縮小ボタン
		mGraphReductionImageButton.setOnClickListener(mOnclickListener);
		
		mHeartRateGraphView.setShouldKeepScrollPositionDidRestore(true);

		// 心拍ページ表示
		showHarteRateView();
		
		return v;
	}

	@Override
	public Animation onCreateAnimation(int nextTransit, boolean enter, int nextAnim) {
		Animation anim = null;
		// The page slides in from the right when it is opened and slides out to the right when it
		// is closed. Other transitions use the default animation.
		if (nextTransit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter) {
			// ワークアウト詳細画面表示時アニメーション
			anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
		}
		else if (nextTransit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter) {
			// ワークアウト詳細画面を閉じる際のアニメーション
			anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
		} else {
			// その他アニメーション
			anim = super.onCreateAnimation(nextTransit, enter, nextAnim);
		}
		// Whenever an animation plays, clicks are locked through OnClickStopper together with that
		// animation.
		if(anim != null) {
			OnClickStopper.lock(anim);
		}
		return anim;
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.d("" + LogUtils.m());
        super.onSaveInstanceState(outState);
		if (mPortrait) {
			// In portrait the current zoom becomes the saved zoom. In landscape mZoom is always
			// true, so the last portrait zoom is saved instead, and rotating back restores it.
			mPortraitZoom = mZoom;
		}
        outState.putBoolean(KEY_SAVE_GRAPH_ZOOM, mPortraitZoom);
        // The axis range is always written, but onCreateView reads it back only when the saved
        // zoom is true.
        outState.putLong(KEY_SAVE_GRAPH_MAX_VALUE, mCurrentGraphMaxValue);
        outState.putInt(KEY_SAVE_HEART_RATE_LOCAL_ERROR, mHeartRateError.ordinal());
    }

	/**
	 * ダウンロード中に設定します。
	 */
	public void setDownloading() {
		// Sets only the flag. startWorkoutDownload also disables the type button in portrait.
		mDownloading = true;
	}
	
	/**
	 * ワークアウトデータのダウンロードを開始します。
	 */
	public void startWorkoutDownload() {
		mDownloading = true;
		if (mPortrait) {
			// ジャンル変更ボタンを無効化します。
			mWorkoutTypeImageButton.setEnabled(false);
		}
	}

    /**
     * 現在のワークアウトデータ削除します。
     * <p>削除に対する確認ダイアログを表示します。</p>
     */
    public void deleteCurrentWorkoutEntity() {
		// Locks taps for 250 ms while the confirmation dialog opens, so a second tap cannot open
		// another one.
		OnClickStopper.lock(250L);
		String title = getActivity().getString(R.string.workout_log_check_delete_title);
    	DialogHelper.openCommonDialog(getActivity(), LocalError.WORKOUT_LOG_DELETE_CONFIRM_ALERT, new CommonDialog.CommonDialogListener() {
			@Override
			public void onButtonClick(CommonDialog dialog, int which) {
				switch(which) {
				case DialogInterface.BUTTON_POSITIVE:
					// On confirm, nothing happens without a record, and a running download shows
					// the busy dialog. Otherwise the screen is held in portrait, a progress dialog
					// opens, and the delete is sent; the result arrives in the WORKOUT_DEL branch
					// of onResponseWorkout.
					if(mEntity == null) {
						return;
					}
					if(mDownloading) {
						showOtherProcessingDialog();
						return;
					}
					// 削除実行します。
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					openProgressDialog();
					WorkoutApp wApp = new WorkoutApp(getActivity());
					wApp.deleteData(mEntity.getId());
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
			@Override
			public void onDetailButtonClick(LocalError errorType) {
			}
			@Override
			public void onCancel() {
			}
			
		}, title ,true);
    }

    /**
	 * 進捗ダイアログを表示させます。
     */
    private void openProgressDialog() {
    	// A progress dialog is shown only when the page sits inside a WorkoutLogMainFragment;
    	// under any other parent nothing opens.
    	if(getParentFragment() instanceof WorkoutLogMainFragment) {
    		((WorkoutLogMainFragment)getParentFragment()).openProgressDialog();
    	}
    }
    
    /***
     * ワークアウトエントリを設定します。
     * @param entity ワークアウトエントリ
     */
    public void setWorkoutEntity(WorkWorkoutRecordEntity entity) {
        // Only stores the record. Nothing is redrawn until showHarteRateView runs.
        mEntity = entity;
    }

    /***
     * ワークアウトエントリを設定し、心拍値グラフを表示します。
     * @param workoutEntity ワークアウトエントリ
     */
	public void setWorkoutEntityAndShow(WorkWorkoutRecordEntity workoutEntity) {
		// 縦画面のグラフ拡大状態を解除
		if (mPortrait) {
	        // When the page switches to another record in portrait, an expanded graph is shrunk
	        // back with animation before zoom is cleared.
	        if(mZoom) {
	            increaseHeartRateGraphHeight(-mZoomInGraphIncreaseHeight, true);
	        }
	        mZoom = false;
		}
		// Resetting these fields gives the new record its own pulse download and its own default
		// axis range, instead of carrying over the previous record's zoom.
		mPulseDownloaded = false;
		mPortraitZoom = false;
		mCurrentGraphMaxValue = 0;
		mEntity = workoutEntity;
		showHarteRateView();
	}

	/**
	 * ワークアウト心拍ページを表示します。
	 */
	public void showHarteRateView() {
        // Without a record the page is left exactly as it was.
        if (mEntity == null) {
        	return;
        }

        // This may start a pulse download. The graph is drawn now from whatever rows are cached
        // and drawn again when onResponseWorkoutPulse runs.
        loadPulseEntityList();
        if (mPortrait) {
	        // グラフ操作ボタンはこの時点で無効化しておきます。
	        mGraphZoomImageButton.setEnabled(false);
        }
        // 心拍グラフを表示します。
        showHeartRateGraph();
		if (mPortrait) {
			mWorkoutTypeImageButton.setBackground(getWorkoutTypeDrawable(mEntity.getEvent()));
	
			// 経過時間
			mMeasureDurationTextView.setText(convertMeasureDurationToStr(mEntity.getMeasureDuration()));
	
			// 消費カロリー：表示は5桁までとします。
			int calorie = (int)(mEntity.getExerciseCalorieOut() * 0.1f);
			if (calorie > 99999) {
				calorie = 99999;
			}
			mCaloriesTextView.setText(Integer.toString(calorie));
	
			setStepAndDistanceView();
			// ジャンル
			if (mEntity.getId() != null && !mDownloading) {
				mWorkoutTypeImageButton.setEnabled(true);
			} else {
				mWorkoutTypeImageButton.setEnabled(false);
			}
			// 平均
			mAverageTextView.setText(mEntity.getAverage().toString());
			// 最大
			mMaxTextView.setText(mEntity.getMax().toString());
			// ゾーン
			mMaximumZoneTextView.setText(convertZoneTimeToStr(mEntity.getMaximumZoneDuration()));
			mAnaerobicZoneTextView.setText(convertZoneTimeToStr(mEntity.getAnaerobicZoneDuration()));
			mAerobicZoneTextView.setText(convertZoneTimeToStr(mEntity.getAerobicZoneDuration()));
			mFatBurningZoneTextView.setText(convertZoneTimeToStr(mEntity.getFatBurnZoneDuration()));
			mBelowZoneTextView.setText(convertZoneTimeToStr(mEntity.getBelowZoneDuration()));
		}
        // In landscape mZoom is always true, so the else branch runs only in portrait.
        if(mZoom) {
			if (mPortrait) {
				mHertRateValueLayout.setVisibility(View.INVISIBLE);
				mZoneTableLayout.setVisibility(View.INVISIBLE);
				mGraphZoomImageButton.setBackground(mZoomOutButtonDrawable);
			}
            // 拡大中状態
            mGraphZoomButtonLayout.setVisibility(View.VISIBLE);
        } else {
			mHertRateValueLayout.setVisibility(View.VISIBLE);
			mZoneTableLayout.setVisibility(View.VISIBLE);
            mGraphZoomButtonLayout.setVisibility(View.GONE);
    		mGraphZoomImageButton.setBackground(mZoomInButtonDrawable);
        }
	}

	private void setStepAndDistanceView() {
		// Steps and distance are shown only for RUN, WALK and UN_SPECIFIED. Every other event,
		// including a null event, shows "-" and "-.-".
		boolean isWorkout = false;
		// 歩数表示
		if (WorkoutEvent.RUN.equals(mEntity.getEvent())
				|| WorkoutEvent.WALK.equals(mEntity.getEvent())
				|| WorkoutEvent.UN_SPECIFIED.equals(mEntity.getEvent())) {
			// 計測タイプがランニング、ウォーキング、その他の場合、歩数を表示
			isWorkout = true;
		}

		String stepsText = Long.toString(mEntity.getSteps());
		if (!isWorkout) {
			stepsText = "-";
		}
		mStepsTextView.setText(stepsText);

		// 距離表示
		if (EnvironmentPreferenceHelper.getUnitSystem()
				.equals(EnvironmentPreferenceHelper.UnitSystemType.METRIC_SYSTEM)) {
			// メトリックの場合、キロメートルで表示
			// キロメートルに変換
			String distanceText = String.format("%.1f", UnitConvertHelper.cm2km(mEntity.getDistance()));
			// Distance uses one decimal place, converted by cm2km here and cm2mile below according
			// to the unit setting.
			if (!isWorkout) {
				distanceText = "-.-";
			}
			// 歩行距離（キロメートル）
			mDistanceTextView.setText(distanceText);
			mDistanceUnitTextView.setText(R.string.common_unit_km);
		} else {
			// インペリアルの場合、マイルで表示
			// マイルに変換
			String distanceText = String.format("%.1f", UnitConvertHelper.cm2mile(mEntity.getDistance()));
			if (!isWorkout) {
				distanceText = "-.-";
			}
			// 歩行距離（マイル）
			mDistanceTextView.setText(distanceText);
			mDistanceUnitTextView.setText(R.string.common_unit_mile);
		}
	}

	/**
	 * 脈拍データの読み込みをおこないます。
	 */
	private void loadPulseEntityList() {
        // Without a record or a server id, the page gets an empty list and no download is started.
        if(mEntity == null || mEntity.getId() == null) {
            mPulseEntityList = new ArrayList<WorkWorkoutPulseRecordEntity>();
            return;
        }
		// ワーク脈拍記録をキャッシュから取得
		Database db = Database.open(false);
		// Pulse rows are looked up by server id, and the record itself by its local id.
		mPulseEntityList = CacheWorkoutPulseRecordsModel.select(db, mEntity.getId());
		WorkWorkoutRecordEntity entity = CacheWorkoutRecordsModel.selectLocalId(db, mEntity.getLocalId());

        if(entity != null) {
			// A download starts only when the record is in the cache and none has been started for
			// this record. The flag is set right away, so later reloads do not send the request
			// again.
			if(!mPulseDownloaded) {
				// 脈拍データ未取得をダウンロード
				WorkoutPulseApp wApp = new WorkoutPulseApp(getActivity());
				wApp.getPulseData(mEntity.getId());
				mPulseDownloaded = true;
			}
        }
	}
	
	private Drawable getWorkoutTypeDrawable(String event) {
		// The unspecified icon is the fallback for unknown events, and a null event shows the run
		// icon.
		Drawable drawable = mTypeNoneDrawable;
		if (event == null || WorkoutEvent.RUN.equals(event)) {
			drawable = mTypeRunDrawable;
		} else if (WorkoutEvent.WALK.equals(event)) {
			drawable = mTypeWalkDrawable;
		} else if (WorkoutEvent.BIKE.equals(event)) {
			drawable = mTypeBicycleDrawable;
		} else if (WorkoutEvent.WEIGHT_TRAINING.equals(mEntity.getEvent())) {
			drawable = mTypeWeightTrainingDrawable;
		} else if (WorkoutEvent.AEROBICS.equals(event)) {
			drawable = mTypeAerobicsDrawable;
		}
		return drawable;
	}

    private void showHeartRateGraph() {
        // With no pulse rows the graph is cleared and the range is set to 0. setZoomButtonEnabled
        // then disables both zoom buttons, because 0 matches none of its ranges.
        if(mPulseEntityList.isEmpty()) {
			mHeartRateGraphView.clear();
			mCurrentGraphMaxValue = 0;
			setZoomButtonEnabled();
			return;
        }
        List<Long> heartRateList = new ArrayList<Long>();
        for(WorkWorkoutPulseRecordEntity pulseEntity : mPulseEntityList) {
            // Each row holds comma-separated samples, added in row order. Rows with no pulse data
            // are skipped, and a token that is not a number makes Long.valueOf throw
            // NumberFormatException.
            String pulseData = pulseEntity.getPulse();
            if(pulseData == null) {
				continue;
            }
            String[] pulses = pulseData.split(",");
            for(int i=0; i<pulses.length; i++) {
            	heartRateList.add(Long.valueOf(pulses[i]));
            }
        }
		if(mPulseEntityList.size() != 0 && !mPulseEntityList.isEmpty()) {
			Date startDate = DateTimeConvertHelper.makeDateObject(mEntity.getStartDate(), mEntity.getStartTime(), AppTimeZone.UTC);
			Date endDate = DateTimeConvertHelper.makeDateObject(mEntity.getEndDate(), mEntity.getEndTime(), AppTimeZone.UTC);
			if(startDate != null && endDate != null) {
				// 必要なデータ数に整形します。
				Long dataDuration = (endDate.getTime() - startDate.getTime()) / 1000L;
				// The measure cycle is taken from the first row only.
				Long measureCycle = mPulseEntityList.get(0).getMeasureCycle();
				int dataCount = (int)(dataDuration / measureCycle);
				if(dataCount < heartRateList.size()) {
					heartRateList = heartRateList.subList(0, dataCount + 1);
				}
			}
		}
		// グラフ表示
		mHeartRateGraphView.setHeartRateList(heartRateList);
		mHeartRateGraphView.setHeartRatePopupEnabled(true);
		mHeartRateGraphView.setHRRestAndHRMax(mEntity.getHrRest(), mEntity.getHrMax());
		// A range that is already set, from a restore or from the current zoom, is kept. A value
		// of 0 means it must be worked out again.
		if(mCurrentGraphMaxValue == 0) {
			mCurrentGraphMaxValue = getNoExpansionGraphMaxValue();
		}
		// The first draw is not animated.
		setHertRateGraphZoomValue(false);
		if (mPortrait) {
			mGraphZoomImageButton.setEnabled(true);
		}
		setZoomButtonEnabled();
    }

	/**
	 * 未拡大時のグラフ横軸での最大値を取得します。
	 * @return 未拡大時のグラフ横軸での最大値
	 */
	private long getNoExpansionGraphMaxValue() {
		long graphMaxValue = HEART_RATE_GRAPH_ZOOM_10;
		// Records of up to 600 s use a 600 s axis. Longer ones are rounded up to whole 1800 s
		// blocks: 700 s gives 1800, 2000 s gives 3600, and 4000 s gives 5400.
		if(mEntity.getMeasureDuration() > HEART_RATE_GRAPH_ZOOM_10) {
			double value = Math.ceil((double)mEntity.getMeasureDuration() / (double)HEART_RATE_GRAPH_DELIMITED_TIME);
			if(value < 1.0d) {
				value = 1.0d;
			}
			graphMaxValue = HEART_RATE_GRAPH_ZOOM_30 * (long)value;
		}
		return graphMaxValue;
	}

    /**
     * 現在のグラフ横軸最大値をグラフに反映します。
     * @param animate グラフアニメーションを行うか否か
     */
    private void setHertRateGraphZoomValue(boolean animate) {
    	// When animating, the axis change is wrapped in beginScaleModify and commitScaleModify on
    	// the graph view.
    	if(animate) {
			mHeartRateGraphView.beginScaleModify();
    	}
    	mHeartRateGraphView.setGraphXMax(mCurrentGraphMaxValue, mCurrentGraphMaxValue / 2L);
    	// The measure cycle comes from the first pulse row, so callers must have at least one row
    	// loaded.
    	long measureCycle = mPulseEntityList.get(0).getMeasureCycle();
    	// Sets how many samples go into each plotted point, so that about 75 points cover the
    	// window, using integer division. For example 1800 s with a 5 s cycle gives 360 / 75 = 4,
    	// while 600 s with a 10 s cycle gives 60 / 75 = 0.
    	int numPerPlot = ((int)mCurrentGraphMaxValue / (int)measureCycle) / HEART_RATE_GRAPH_PLOT_NUM;
		mHeartRateGraphView.setNumPerPlot(numPerPlot);
    	if(animate) {
			mHeartRateGraphView.commitScaleModify();
    	}
    }

	private void zoomHeartRateGraph(boolean expansion) {
		// Zooming in maps any range above 3600 to 3600, then 3600 to 1800, then 1800 to 600. A
		// range of 600 or 0 stays as it is.
		if(expansion) {
			//  拡張ボタン
			if(mCurrentGraphMaxValue > HEART_RATE_GRAPH_ZOOM_60) {
				mCurrentGraphMaxValue = HEART_RATE_GRAPH_ZOOM_60;
			} else if(mCurrentGraphMaxValue == HEART_RATE_GRAPH_ZOOM_60) {
				mCurrentGraphMaxValue = HEART_RATE_GRAPH_ZOOM_30;
			} else if(mCurrentGraphMaxValue == HEART_RATE_GRAPH_ZOOM_30) {
				mCurrentGraphMaxValue = HEART_RATE_GRAPH_ZOOM_10;
			}
		} else {
			// Zooming out goes from 600 to 1800, from 1800 to 3600, and from 3600 back to the
			// record's unzoomed range. setZoomButtonEnabled decides which of these steps the
			// buttons allow.
			if(mCurrentGraphMaxValue == HEART_RATE_GRAPH_ZOOM_10) {
				mCurrentGraphMaxValue = HEART_RATE_GRAPH_ZOOM_30;
			} else if(mCurrentGraphMaxValue == HEART_RATE_GRAPH_ZOOM_30) {
				mCurrentGraphMaxValue = HEART_RATE_GRAPH_ZOOM_60;
			} else if(mCurrentGraphMaxValue == HEART_RATE_GRAPH_ZOOM_60) {
				mCurrentGraphMaxValue = getNoExpansionGraphMaxValue();
			}
		}
		setHertRateGraphZoomValue(true);
		setZoomButtonEnabled();
	}

	/**
	 * ズームボタンの有効無効を切り替えます。
	 */
	private void setZoomButtonEnabled() {
		// Above 3600 s, only zooming in is allowed. At 1800 or 3600, zooming in is always allowed
		// and zooming out only when the record is longer than the window. For example, a 1000 s
		// record at 1800 cannot zoom out.
		if(mCurrentGraphMaxValue > HEART_RATE_GRAPH_ZOOM_60) {
			// 60分を超える場合には拡大のみ実行可能
			mGraphReductionImageButton.setEnabled(false);
			mGraphExpansionImageButton.setEnabled(true);
		} else if(mCurrentGraphMaxValue == HEART_RATE_GRAPH_ZOOM_60
				|| mCurrentGraphMaxValue == HEART_RATE_GRAPH_ZOOM_30) {
			// 30分、60分の場合には拡大と、縮小が実行可能とする
			mGraphExpansionImageButton.setEnabled(true);
			if(mEntity.getMeasureDuration() > mCurrentGraphMaxValue) {
				mGraphReductionImageButton.setEnabled(true);
			} else {
				mGraphReductionImageButton.setEnabled(false);
			}
		} else if(mCurrentGraphMaxValue == HEART_RATE_GRAPH_ZOOM_10){
			// 10分表示の時は拡大不可
			mGraphExpansionImageButton.setEnabled(false);
			// At 600 s, zooming out is allowed only for records longer than 600 s.
			if(mEntity.getMeasureDuration() > mCurrentGraphMaxValue) {
				mGraphReductionImageButton.setEnabled(true);
			} else {
				mGraphReductionImageButton.setEnabled(false);
			}
		} else {
			// Any other range, such as 0 when there is no data, disables both buttons.
			mGraphReductionImageButton.setEnabled(false);
			mGraphExpansionImageButton.setEnabled(false);
		}
	}

	/**
	 * 計測時間を文字列に変換します。
	 * @param duration　計測時間[s]
	 * @return 計測時間文字列
	 */
	private String convertMeasureDurationToStr(long duration) {
		// Splits seconds into hours, minutes and seconds. 3725 becomes 01:02'05", and any time of
		// 24 hours or more is shown as 23:59'59".
		long hour = duration / 3600;
		long minute = (duration % 3600) / 60;
		long second = (duration % 3600) % 60;
		if (hour > 23) {
			hour = 23;
			minute = 59;
			second = 59;
		}
		return String.format(MEASURE_DURATION_FORMAT, (int)hour, (int)minute, (int)second);
	}

	/**
	 * ゾーン時間を文字列に変換します。
	 * @param duration ゾーン時間[s]
	 * @return ゾーン時間文字列
	 */
	private String convertZoneTimeToStr(long duration) {
		// Seconds are dropped, so 5430 becomes 01:30. Times of 24 hours or more show as 23:59.
		long hour = duration / 3600;
		long minute = (duration % 3600) / 60;
		if (hour > 23) {
			hour = 23;
			minute = 59;
		}
		return String.format(ZONE_TIME_FORMAT, (int)hour, (int)minute);
	}

	/**
	 * ワークアウトメインフラグメントを取得します。
	 * @return ワークアウトメインフラグメント
	 */
	private WorkoutLogMainFragment getWorkoutLogMainFragment() {
		// Returns null unless the parent fragment is a WorkoutLogMainFragment.
		WorkoutLogMainFragment workoutLogMainFragment = null;
		Fragment pfmf = getParentFragment();
		if(pfmf != null && pfmf instanceof WorkoutLogMainFragment) {
			workoutLogMainFragment = (WorkoutLogMainFragment)pfmf;
		}
		return workoutLogMainFragment;
	}

	/**
	 * 他の処理中ダイアログを表示します。
	 */
	private void showOtherProcessingDialog() {
		openErrorDialog(HeartRateError.OTHER_PROCESSING);
	}

	/**
	 * エラーダイアログを表示します。
	 * @param type エラー種別
	 */
	private void openErrorDialog(HeartRateError type) {
		CommonDialog.CommonDialogListener listener = null;
		String message = null;
		// OTHER_PROCESSING only clears the error when it is closed, while NO_RESOURCES also
		// notifies the parent. Any other type leaves both the message and the listener null.
		if (type == HeartRateError.OTHER_PROCESSING) {
			message = getResources().getString(R.string.common_other_processing_message);
			listener = mNormalErrorDialogClickListener;
		} else if (type == HeartRateError.NO_RESOURCES) {
			message = getResources().getString(R.string.workout_log_heart_rate_no_resources_message);
			listener = mNoResourcesErrorDialogClickListener;
		}
		// The type is recorded before the dialog opens, so onSaveInstanceState can save it and the
		// dialog can be reopened after rotation.
		mHeartRateError = type;
		DialogHelper.openCommonDialog(getActivity(), CommonDialogType.OK, message, listener, true);
	}

	/**
	 * 心拍グラフの高さを増加します。
	 * @param addHeight 増加量[px]
	 * @param animate アニメーションするか否か
	 */
	private void increaseHeartRateGraphHeight(int addHeight, boolean animate) {
		// Without animation the new height is set at once, measured from the current height. With
		// animation it moves linearly over 200 ms. A negative addHeight shrinks the graph.
		if (!animate) {
			LinearLayout.LayoutParams arrangeLayoutParams = (LinearLayout.LayoutParams) mHeartRateGraphView.getLayoutParams();
			// Graph部分の高さを拡大
			arrangeLayoutParams.height = mHeartRateGraphView.getHeight() + addHeight;
			mHeartRateGraphView.setLayoutParams(arrangeLayoutParams);
		} else {
			ValueAnimator animator = ValueAnimator.ofInt(mHeartRateGraphView.getHeight(), mHeartRateGraphView.getHeight() + addHeight);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					// Graph部分の高さを拡大
					LinearLayout.LayoutParams arrangeLayoutParams = (LinearLayout.LayoutParams) mHeartRateGraphView.getLayoutParams();
					arrangeLayoutParams.height = (int) animator.getAnimatedValue();
					mHeartRateGraphView.setLayoutParams(arrangeLayoutParams);
				}});
			// ダミーボタン生成
			final Button dummyButton = new Button(getActivity());
			dummyButton.setBackgroundColor(0x0);
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					// アニメーション開始直前：画面全てを覆うようDummyButtonを追加
					ViewGroup windowViewGroup = (ViewGroup) getActivity().getWindow().getDecorView();
					windowViewGroup.addView(dummyButton);
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					// アニメーション終了直後：DummyButtonを削除
					ViewGroup windowViewGroup = (ViewGroup) getActivity().getWindow().getDecorView();
					windowViewGroup.removeView(dummyButton);
				}});
			animator.setDuration(200);
			animator.setInterpolator(new LinearInterpolator());
			animator.start();
		}
	}
    @Override
    public void onResponseWorkout(WorkoutServiceResponseEntity entity) {
        LocalError localError = LocalError.ERROR_NONE;
        // A missing web response counts as a communication failure only for WORKOUT_SET and
        // WORKOUT_DEL. For WORKOUT_GET it leaves ERROR_NONE.
        if (entity.getWebResponseEntity() == null) {
            // Timeoutなど通信が失敗していないかチェックします。
            if (entity.getWorkoutAction() == WorkoutAction.WORKOUT_SET
                    || entity.getWorkoutAction() == WorkoutAction.WORKOUT_DEL) {
				localError = LocalError.WEB_COMMUNICATION_FAIL;
			}
        } else {
            localError = entity.getWebResponseEntity().getLocalError();
        }
		if (entity.getWorkoutAction().equals(WorkoutAction.WORKOUT_GET)) {
			// After WORKOUT_GET, a missing record opens the NO_RESOURCES dialog. Otherwise the
			// icon and the steps and distance are redrawn, and the pulse cache is read again,
			// which may start the pulse download.
			if (mEntity == null) {
				// エラー処理
				openErrorDialog(HeartRateError.NO_RESOURCES);
			} else {
				if (mPortrait) {
					mWorkoutTypeImageButton.setBackground(getWorkoutTypeDrawable(mEntity.getEvent()));
					setStepAndDistanceView();
				}
				loadPulseEntityList();
			}
			// The download is over whatever the result, so a type change or delete is no longer
			// refused. The type button is enabled again only for a record with a server id.
			mDownloading = false;
			if (mPortrait) {
				if (mEntity != null && mEntity.getId() != null) {
					mWorkoutTypeImageButton.setEnabled(true);
				}
			}
		} else if (entity.getWorkoutAction().equals(WorkoutAction.WORKOUT_SET)) {
			// On success, the icon and the steps and distance are redrawn from mEntity. The
			// orientation lock is released whether or not the request succeeded.
			if(localError == LocalError.ERROR_NONE) {
				mWorkoutTypeImageButton.setBackground(getWorkoutTypeDrawable(mEntity.getEvent()));
				setStepAndDistanceView();
			}
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} else if (entity.getWorkoutAction().equals(WorkoutAction.WORKOUT_DEL)) {
			// After a successful delete the parent is told to leave the page, and the orientation
			// stays locked. On failure the lock is released so the page can rotate again.
			if(localError == LocalError.ERROR_NONE) {
				mListener.onFinishDeleteWorkout();
			} else {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
    }

	@Override
	public void onResponseWorkoutPulse(WorkoutPulseServiceResponseEntity entity) {
		// DBのキャッシュデータを呼び出します。
		Database db = Database.open(false);
		// The cached rows are read again for the current record whatever the reply holds, and the
		// graph is redrawn from them. mEntity must still be set.
		mPulseEntityList = CacheWorkoutPulseRecordsModel.select(db, mEntity.getId());
		showHeartRateGraph();
	}
}
