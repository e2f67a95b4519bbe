/*
 * Shows one day of event markers as a list and on a map, and lets the user step to the previous or
 * next day, edit a marker's memo or feeling, and share a screenshot. A load starts in
 * loadEventMakers, which empties the local work table and asks EventMarkerApp for the day held in
 * targetInfo. The request then arrives in onCompleteEventMarkerGet, which reads the table back,
 * moves targetInfo to the returned day, refills the adapter and map, and reselects the previously
 * chosen id. mCurrentRequestStatus acts as a one-request-at-a-time guard that is set when a
 * request starts and reset to None by both completion handlers. OnClickStopper locks taken by
 * click handlers are released on completion, on memo close, or through the fragment's animations.
 * The fragment runs either under a MainFragment or under a SettingBaseFragment, and the host
 * decides which back button is used and whether the view slides with a mask.
 */
package com.epson.pulsenseview.view.eventmarker;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.eventmarker.EventMarkerApp;
import com.epson.pulsenseview.application.eventmarker.IEventMarkerListener;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.constant.EventMarkerAction;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.controller.IOnRestartListener;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.entity.sqlite.WorkEventMarkerWithPositionRecordsEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.NewBadgeHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.ScreenShotHelper;
import com.epson.pulsenseview.helper.SettingAnimationHelper;
import com.epson.pulsenseview.helper.ViewHelper;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkEventMarkerWithPositionRecordsModel;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.calendar.UTCCalendarUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.dialog.SnsSelectDialog;
import com.epson.pulsenseview.view.mainapp.MainFragment;
import com.epson.pulsenseview.view.mainapp.ProgressBarCustomView;
import com.epson.pulsenseview.view.mainapp.meter_graph.function_group.sequence.SequenceController;
import com.epson.pulsenseview.view.setting.SettingBaseFragment;
import com.epson.pulsenseview.view.setting.SettingBaseMaskFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements IEventMarkerListener so MainActivity can pass EVENT_MARKER_GET and EVENT_MARKER_SET
 * results to onComplete, and IHardKeyListener so the back key reaches onBackKeyPressed.
 * setupMainActivity registers the fragment as that listener each time a load starts.
 */
public class EventMarkerFragment extends BaseFragment implements IEventMarkerListener, IHardKeyListener {
    /**
     * 1日のミリ秒数
     */
    public static final long MSEC_OF_DAY = 24 * 60 * 60 * 1000L;
    public static final long DURATION = 500L;
    /**
     * GoogleMaps を使用するか
     */
    private static final boolean USE_GOOGLE_MAPS = true;
    /**
     * This flag and Global.isDebug() must both be true for setDebugLatLng to write the selected
     * marker's coordinates into the debug_latlng view.
     */
    private static final boolean SHOW_DEBUG_LATLNG = true;
    /**
     * SavedInstanceState用のキー定義
     */
    private static final String SAVE_KEY_EVENT_MARKER_TARGET_INFO = "EventMarkerTargetInfo";

    // メインアクティビティ
    private MainActivity mMainActivity = null;
    /**
     * Set through setMainFragment, and replaced in onCloseClicked by the parent that
     * getMainFragment returns just before the close is requested.
     */
    private MainFragment mainFragment = null;
    // ベースビュー
    private View mInfratedView = null;
    /**
     * イベント情報キャッシュ
     */
    private List<WorkEventMarkerWithPositionRecordsEntity> mEventMarkerItems = null;
    /**
     * イベント対象情報のキャッシュ
     */
    private TargetInfo targetInfo = new TargetInfo();
    // 地図表示フラグメント
    private IEventMarkerMap mMapFragment = null;
    // ArrayAdapter
    private EventMarkerArrayAdapter mAdapter = null;
    //レスポンスエラーによるダイアログ表示中かどうか。
    private boolean isOpenErrorDialog = false;
    /**
     * Tracks whether checkClose has slid the view right and masked it. isMenuOpened reports it,
     * and onBackKeyPressed uses it to choose between returning to the meter and sliding the view.
     */
    private boolean isClose = false;
    /**
     * UIコンポーネントの保持
     */
    private ViewHolder mViewHolder = new ViewHolder();

    /**
     * 呼び出したリクエスト時のデータキャッシュ
     */
    private RequestCache mRequestCache = new RequestCache();

    /**
     * Set by loadEventMakers and saveEventMarkers and reset to None by both completion handlers.
     * The date buttons start a load only while it is None, and onCompleteEventMarkerGet reads it
     * to decide which navigation button to hide.
     */
    private RequestStatus mCurrentRequestStatus = RequestStatus.None;
    public void setMainFragment(MainFragment mainFragment){
        this.mainFragment = mainFragment;
    }
    public TargetInfo getTargetInfo() {
        return targetInfo;
    }

    /**
     * Returns the parent only when it is a MainFragment and null under any other host. The back
     * handlers use this null test to tell the two hosting modes apart.
     */
    protected MainFragment getMainFragment(){
        Fragment parentFrag = this.getParentFragment();
        if(null != parentFrag){
            if(parentFrag instanceof MainFragment){
                return (MainFragment)parentFrag;
            }
        }
        return null;
    }
    /**
     * Non-null when the fragment is hosted in the settings screen. onCreateView and
     * backButtonSetting use it to choose the slide-in behavior and the event_back_button.
     */
    protected SettingBaseFragment getSettingBaseFragment(){
        Fragment parentFrag = this.getParentFragment();
        if(null != parentFrag){
            if(parentFrag instanceof SettingBaseFragment){
                return (SettingBaseFragment)parentFrag;
            }
        }
        return null;
    }
    /**
     * Date時間から、年月日を抜き出して日付だけの数値にして比較する。
     * ＊日数差をはっきりとさせるためのもの
     * ＊getTimeで、時間をミリ秒下にして、時差の分をゼロにする
     *
     * @param date1 比較元
     * @param date2 比較先
     * @return date1 < date2 => returns minus
     *         date1 == date2 => returns zero,
     *         date1 > date2 => returns positive
     */
    public static int compareYearMonthDay(Date date1, Date date2) {
        long date1Time = date1.getTime();
        long date2Time = date2.getTime();
        // Subtracting the remainder floors the time to a UTC midnight. For example, 129,600,000
        // (1.5 days) and 100,000,000 both become 86,400,000, so those two compare equal.
        date1Time = date1Time - (date1Time % MSEC_OF_DAY);
        date2Time = date2Time - (date2Time % MSEC_OF_DAY);
        // Only the sign is meaningful: the result is always -1, 0 or 1.
        if (date1Time > date2Time) return 1;
        else if (date1Time < date2Time) return -1;
        else return 0;
    }

    /**
     * Keeps the list and the map on the same item. It marks the row in the adapter and the
     * ListView, stores the row's id in targetInfo so the next load can reselect it, and then moves
     * the map marker. A negative position is still passed to the adapter, the list and the map,
     * but targetInfo.id is left unchanged.
     */
    public void selectTargetItemAtPosition(int position) {
        ListView listView = mViewHolder.getEventMarkerList();
        // This is the adapter that initListeners installed as mAdapter.
        EventMarkerArrayAdapter adapter = (EventMarkerArrayAdapter)listView.getAdapter();
        adapter.selectItem(position);
        listView.setItemChecked(position, true);
        if(position >= 0){
            WorkEventMarkerWithPositionRecordsEntity item = adapter.getItem(position);
            if(null!=item) {
                targetInfo.setId(item.getId());
            }
        }
        setMapMarker(position);
    }

    /**
     * 前日ボタンを表示する。
     *
     * @param b true ...前日を表示する
     */
    protected void showPrevDateButton(boolean b) {
        // INVISIBLE, not GONE, so the hidden button keeps its layout space.
        mViewHolder.prevDateButton.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 翌日ボタンを表示する。
     *
     * @param b true ... 翌日を表示する
     */
    protected void showNextDateButton(boolean b) {
        mViewHolder.nextDateButton.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }
    /**
     * 対象日付と現在時刻の日付差を取得するメソッド
     * @return 日付の差
     *
     * 対象のイベントMarker時間と、端末上の時間について、日付の差を計算する。
     */
    protected long getDiffDay(){
        // Stays 0 when no target day is set, so the current day is assumed.
        long alpha = 0L;
        //今の対象のEventMakerの日付を取得する。
        String targetDateTimeStr = targetInfo.getDaytime();
        //現在の端末時間を取得します。
        Date nowDate = DateTimeConvertHelper.local2UTC(new Date());
        Date targetDate;
        if(targetDateTimeStr!=null){
            targetDate = DateTimeConvertHelper.makeDateObjectIgnoreTimeZone(targetDateTimeStr, TimeZone.getTimeZone("UTC"));
            // The sign follows UTCCalendarUtils.compareDays(target, now). onResume shows the
            // next-day button when the result is below 1, while the completion handlers show it
            // only when the result is negative.
            alpha = UTCCalendarUtils.compareDays(targetDate,nowDate);
        }else{
            //何もしない。日付差0と判定する。
            targetDate = nowDate;
        }
        LogUtils.d("getDiffDay : diffDay=" + alpha + ", TODAY=" + nowDate + ", date=" + targetDate);
        return alpha;
    }

    /**
     * 終了ボタンが押された。
     *
     * @param view イベント発生元
     */
    private void onCloseClicked(View view) {
        LogUtils.d(LogUtils.m() + ":" + mainFragment);
        // The request status is only logged here; closing goes ahead even while a request is in
        // flight.
        RequestStatus currentStatus = mCurrentRequestStatus;
        if (RequestStatus.None.equals(currentStatus)) {
            LogUtils.d("No Precessing" + "(" + currentStatus + ")");
        }else{
            LogUtils.d("Now Precessing" + "(" + currentStatus + ")");
        }
        // lock returns false while another click holds the lock, which drops repeated taps.
        // Nothing in this method releases the lock.
        if(!OnClickStopper.lock(this)){
            return;
        }
        // Under the settings host getMainFragment is null, so nothing is closed here.
        if(null!= this.getMainFragment()){
                mainFragment = this.getMainFragment();
                mainFragment.closeEventMarker(this);
        }
    }

    /**
     * Each call toggles the slide state: the first slides the view right and adds the mask, and
     * the next slides it back and removes the mask. The back_button background is refreshed on
     * every call to match the new-badge state.
     */
    public void checkClose(){
        if(NewBadgeHelper.getNewBadgeState()){
            aq.id(R.id.back_button).background(R.drawable.nav_setting_button_new);
        }else{
            aq.id(R.id.back_button).background(R.drawable.nav_setting_button);
        }

        if(isClose){
            SettingAnimationHelper.moveLeft(getView());
            SettingBaseMaskFragment.removeMask(this);
            isClose = false;
        }else{
            SettingAnimationHelper.moveRight(getView());
            SettingBaseMaskFragment.addMask(this);
            isClose = true;
        }
    }

    /**
     * 前日ボタンがクリックされた メモ取得に行く。PrevDateButton
     *
     * @param view イベント発生元
     */
    private void onPrevDateButtonClicked(View view) {
        LogUtils.d(LogUtils.m());
        if(!OnClickStopper.lock(this)){
            return;
        }

        // A load starts only when no request is in flight; otherwise the tap is only logged.
        RequestStatus currentStatus = mCurrentRequestStatus;
        if (RequestStatus.None.equals(currentStatus)) {
            loadEventMakers(Direction.Prev);
        } else {
            LogUtils.d("Now Precessing" + "(" + currentStatus + ")... Skipped.");
        }
    }

    /**
     * 翌日ボタンがクリックされた。メモ取得に行く。NextDateButton
     *
     * @param view イベント発生元
     */
    private void onNextDateButtonClicked(View view) {
        LogUtils.d(LogUtils.m());
        if(!OnClickStopper.lock(this)){
            return;
        }
        RequestStatus currentStatus = mCurrentRequestStatus;
        if (RequestStatus.None.equals(currentStatus)) {
            loadEventMakers(Direction.Next);
        } else {
            LogUtils.d("Now Precessing" + "(" + currentStatus + ")... Skipped.");
        }
    }

    /**
     * Captures the screen and opens the SNS share dialog. When the map is shown and available, the
     * map image is taken with GoogleMap.snapshot and passed to ScreenShotHelper together with the
     * map's vertical offset; otherwise the activity root is captured alone.
     */
    private void onShareButtonClicked(View view) {
        LogUtils.d(LogUtils.m());
        if(!OnClickStopper.lock(this)){
            return;
        }
        // Without a SupportMapFragment-based map the tap is ignored, and the lock taken above is
        // released so later taps still work.
        if(mMapFragment == null || !(mMapFragment instanceof SupportMapFragment)){
            OnClickStopper.unlock();
            return;
        }

        // The map is captured through GoogleMap.snapshot, which delivers the bitmap
        // asynchronously, only when the map is available and mapNoneView is INVISIBLE.
        if (mViewHolder.getMapNoneView().getVisibility() == View.INVISIBLE && mMapFragment.checkAvailable()) {
            //地図レイアウトが表示されているパターン

            //スクリーンショット位置調整用
            View map = mMapFragment.getMapView();
            View outer = getView();
            int[] mapLocation= new int[2];
            map.getLocationOnScreen(mapLocation);
            Rect rect = new Rect();
            Rect outerRect = new Rect();
            map.getGlobalVisibleRect(rect);
            outer.getGlobalVisibleRect(outerRect);
            // Distance from the fragment's visible top to the map's visible top, in pixels. For
            // example, a map top at 400 and a fragment top at 150 give y = 250, which is passed to
            // ScreenShotHelper next to x = 0.
            final int y = rect.top - outerRect.top;
            GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    ScreenShotHelper.takeScreenShot(getActivity(), ViewHelper.getActivityRoot(EventMarkerFragment.this), 0, y, bitmap);
                    // マップを共有
                    FragmentManager manager = getChildFragmentManager();
                    // The tag lookup keeps a second share dialog from opening while one is still
                    // present. In that case no dialog is shown, so the lock is released here.
                    Fragment dialog = manager.findFragmentByTag("SnsSelectDialog");
                    if (null == dialog) {
                        SnsSelectDialog snsSelectDialog = SnsSelectDialog.newInstance();
                        // 表示する
                        snsSelectDialog.show(manager, "SnsSelectDialog");
                    }else{
                        OnClickStopper.unlock();
                    }
                }
            };
            ((EventMarkerGoogleMapFragment) mMapFragment).getGoogleMap().snapshot(callback);
        } else {
            //地図レイアウトが表示されていないパターン
            ScreenShotHelper.takeScreenShot(getActivity(), ViewHelper.getActivityRoot(this));

            // マップを共有
            FragmentManager manager = this.getChildFragmentManager();
            Fragment dialog = manager.findFragmentByTag("SnsSelectDialog");
            if (null == dialog) {
                SnsSelectDialog snsSelectDialog = SnsSelectDialog.newInstance();
                // 表示する
                snsSelectDialog.show(manager, "SnsSelectDialog");
            }else{
                OnClickStopper.unlock();

            }

        }
    }

    /**
     * ヘルプ表示リンクがクリックされた。
     *
     * @param view イベント発生元
     */
    private void onHelpLinkClicked(View view) {
        LogUtils.d(LogUtils.m());
        // The lock is not released here; openHelpFragment starts a separate activity.
        if(!OnClickStopper.lock(this)){
            return;
        }
        openHelpFragment();
    }

    /**
     * Wires every click handler and builds a new adapter. Because onStart calls it, each start
     * replaces the listeners and leaves the list empty until updateEventMarker refills it. Both
     * date buttons start hidden, and onResume then decides their visibility.
     */
    private void initListeners() {
    	// 戻るボタン
        mViewHolder.getNaviBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Under the settings host (no MainFragment parent), the back button slides the
                // view through checkClose while holding the click lock. onCloseClicked is still
                // called afterwards, but it closes something only when a MainFragment parent
                // exists.
                if (EventMarkerFragment.this.getMainFragment() == null && OnClickStopper.lock(this)) {
                    checkClose();
                }
                onCloseClicked(view);
            }
        });
    	// 前日ボタン
        mViewHolder.getPrevDateButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPrevDateButtonClicked(view);
            }
        });
    	// 翌日ボタン
        mViewHolder.getNextDateButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextDateButtonClicked(view);
            }
        });
        // Shareボタン
        mViewHolder.getShareButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareButtonClicked(view);
            }
        });
    	// ヘルプリンク
        mViewHolder.getHelpLink().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHelpLinkClicked(view);
            }
        });
        // リストアイテムのイベント
        mAdapter = new EventMarkerArrayAdapter(getActivity(), android.R.layout.simple_list_item_single_choice);
        mAdapter.setEventMarkerListItemListener(new EventMarkerArrayAdapter.EventMarkerListItemListener() {
            @Override
            public void onMemoClicked(int position) {
                onListViewItemMemoClicked(position);
            }

            @Override
            public void onFeelingClicked(int position) {
                // A tap on the feeling button reaches a handler that only logs; the chosen feeling
                // itself arrives through onFeelingMenuItemClicked.
                onListViewItemFeelingMenuCancelClicked(position);
            }

            @Override
            public void onFeelingMenuItemClicked(int position, EventMarkerFeeling feeling) {
                onListViewItemFeelingMenuItemClicked(position, feeling);
            }
        });
        // コンポーネント設定
        ListView listView = mViewHolder.getEventMarkerList();
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(mAdapter);
        // List taps and map-marker taps both end in selectTargetItemAtPosition, which keeps the
        // two views on the same item.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d("EventMarker List Clicked. position=" + position);
                selectTargetItemAtPosition(position);
            }
        });

        showPrevDateButton(false);
        showNextDateButton(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d(LogUtils.m() + ":" + targetInfo);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtils.d(LogUtils.m() + ":" + "targetInfo=" + targetInfo);
        super.onSaveInstanceState(outState);
        // TargetInfo implements Serializable, so it can be stored directly in the Bundle.
        outState.putSerializable(SAVE_KEY_EVENT_MARKER_TARGET_INFO, targetInfo);
    }

    /**
     * Bound to the inflated layout in onCreateView; every aq lookup in this class requires
     * onCreateView to have run first.
     */
    private AQuery aq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(LogUtils.m() + ":");
        // 保存された対象情報の復元
        if (null != savedInstanceState) {
            // Restoring before the layout is built means backButtonSetting, the map setup and
            // onStart's date label all see the saved day and id.
            TargetInfo savedTargetInfo = (TargetInfo) savedInstanceState.get(SAVE_KEY_EVENT_MARKER_TARGET_INFO);
            if (null != savedTargetInfo) {
                this.targetInfo = savedTargetInfo;
                LogUtils.d(LogUtils.m() + ":" + "targetInfo=" + targetInfo);
            }
        }

        View view = inflater.inflate(R.layout.fragment_event_marker, container, false);
        // Under the settings host the view starts slid left with no mask, which is the same state
        // checkClose returns to when isClose is true.
        if(getSettingBaseFragment()!=null){
            SettingAnimationHelper.moveLeft(view);
            SettingBaseMaskFragment.removeMask(this);
        }
        LogUtils.f("EventMarker: CreateView : TargetInfo=" + targetInfo);
        FragmentActivity activity = this.getActivity();

        aq = new AQuery(activity, view);
        mInfratedView = view;
        LogUtils.d("EventMarker opened. " + mInfratedView.getClass().getName() + "@" + Integer.toHexString(mInfratedView.hashCode()));
        ///////////////////////////////////////////////////
        // コンポーネントのキャッシュ
        ///////////////////////////////////////////////////
        mViewHolder.setNaviTitleView(aq.find(R.id.nav_title).getTextView());
        // Views are looked up once here and then reached through mViewHolder. The show and update
        // helpers require these to be set.
        mViewHolder.setEventMarkerList((ListView) aq.find(R.id.event_marker_list).getView());
        mViewHolder.setPrevDateButton(aq.find(R.id.prev_date_button).getButton());
        mViewHolder.setNextDateButton(aq.find(R.id.next_date_button).getButton());
        mViewHolder.setShareButton(aq.find(R.id.share_button).getButton());
        mViewHolder.setMapNoneView(aq.find(R.id.map_none).getView());
        mViewHolder.setMapNoneTextView(aq.find(R.id.map_none_text).getView());
        mViewHolder.setTargetDateView(aq.find(R.id.target_date).getTextView());
        mViewHolder.setHelpLink(aq.find(R.id.help_link).getTextView());
        // ヘルプリンクマーカー
        SpannableString helpLastUpdateSpannableString
                = new SpannableString(Global.getContext().getString(R.string.setting_top_help));
        // The underline covers the whole help label, from index 0 to its length.
        helpLastUpdateSpannableString.setSpan(new UnderlineSpan(), 0, helpLastUpdateSpannableString.length(), 0);
        mViewHolder.getHelpLink().setText(helpLastUpdateSpannableString);

        // Must run before setupNaviBar, which reads the back button that backButtonSetting stores
        // in mViewHolder.
        backButtonSetting();
        setupNaviBar(false);
        setupMapControll(savedInstanceState);
        // メモフラグが開いていたら、開いたとき用の処理。
        if (null != savedInstanceState) {
            // After recreation the framework restores an open MemoFragment. It is picked up here
            // and removed at once, and closeMemoFragment also resets the nav bar and releases the
            // click lock.
            MemoFragment memoFragment = (MemoFragment) getChildFragmentManager().findFragmentById(R.id.memo_fragment);
            if (null != memoFragment) {
                mViewHolder.setMemoFragment(memoFragment);
                // 閉じて見せる。
                closeMemoFragment();
            }
        }

        // プログレスバーの設定
        mProgressBar = (ProgressBarCustomView) view.findViewById(R.id.fragment_event_marker_progressbar);
        // The progress bar mirrors the activity's SequenceController. If a sync is already
        // running, the bar is reset and set to the current progress without animation before it
        // starts listening for further updates.
        mSequence = ((MainActivity) this.getActivity()).getSequenceController();
        if (mSequence.isSyncSequenceRunning()) {
            //resetViewでアニメーション開始前に待機中表示にする。
            mProgressBar.resetView();
            //プログレスバーの状態復帰。
            float progress = mSequence.getProgress();
            mProgressBar.setProgress(progress, false);
        }
        // Both listeners are removed in onDestroyView, so each created view registers exactly one
        // pair.
        mSequence.addSyncSequenceProgressListener(mSyncSequenceProgressListener);
        ((MainActivity) this.getActivity()).addOnRestartListener(mOnRestartListener);
        return view;
    }
    private ProgressBarCustomView mProgressBar;
    private SequenceController mSequence;

    /**
     * Chooses which button acts as back. Outside the settings host, back_button is used and
     * event_back_button is hidden; in the settings host it is the reverse, and the background
     * follows the new-badge state.
     */
    public void backButtonSetting(){
        if(getSettingBaseFragment()==null) {
            mViewHolder.setNaviBackButton((ImageButton) aq.find(R.id.back_button).getView());
            aq.id(R.id.event_back_button).visibility(View.GONE);
        }
        if(getSettingBaseFragment()!=null){
            aq.id(R.id.back_button).visibility(View.GONE);
            if(NewBadgeHelper.getNewBadgeState()){
                mViewHolder.setNaviBackButton((ImageButton) aq.find(R.id.event_back_button).background(R.drawable.nav_setting_button_new).getView());
            }else{
                mViewHolder.setNaviBackButton((ImageButton) aq.find(R.id.event_back_button).background(R.drawable.nav_setting_button).getView());
            }
        }
    }

    @Override
    public void onStart() {
        
        LogUtils.d(LogUtils.m() + ":" + "targetInfo=" + targetInfo);
        super.onStart();
        // Runs on every start after the views exist, then fills the date label from targetInfo
        // before any fetch completes.
        initListeners();
        updateTargetDateTextView();
        // 画面固定
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
    @Override
    public void onResume() {
        LogUtils.d(LogUtils.m());
        super.onResume();
        mSequence.setNotificationSummaryReady(true);
        // Each resume fetches the day in targetInfo again (today when daytime is null), which
        // first empties the local work table.
        loadEventMakers(Direction.Current);
        // Shown right away; a later previous-day request that finds nothing hides it again.
        showPrevDateButton(true);
        /*
         * 対象の日付が今日以前なら「下向き矢印」を表示する。それ以外は非表示とする。
         */
        showNextDateButton(getDiffDay() < 1L);
    }

    @Override
    public void onPause() {
        // Pairs with setNotificationSummaryReady(true) in onResume, so summary notifications are
        // only handled while the fragment is resumed.
        mSequence.setNotificationSummaryReady(false);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        LogUtils.d(LogUtils.m());
        // Undoes the registrations made in onCreateView, so the controller and activity no longer
        // call into this view once it is gone.
        mSequence.removeSyncSequenceProgressListener(mSyncSequenceProgressListener);
        ((MainActivity) this.getActivity()).removeOnRestartListener(mOnRestartListener);
        super.onDestroyView();
    }

    /****************************************************************/
    /* ListView Event Methods
     *****************************************************************/

    /**
     * アイテムのメモボタンが押された。
     *
     * @param position アイテムの位置
     */
    protected void onListViewItemMemoClicked(final int position) {
        LogUtils.f(LogUtils.m() + ":" + "ListView[" + position + "] clicked Memo.");
        // The lock stays held while the memo is open; closeMemoFragment releases it on both done
        // and cancel.
        if(!OnClickStopper.lock(this)){
            return;
        }

        // A new MemoFragment is made for each tap. Its listener captures position, so it edits
        // whichever row is at that index when the memo finishes.
        MemoFragment memoFragment = new MemoFragment();
        memoFragment.setMemoFragmentListener(new MemoFragment.MemoFragmentListener() {
            @Override
            public void onDone(String newMemo) {
                closeMemo();
                // The size check makes an index past the current list log a warning instead of
                // saving. The row's existing feeling is sent unchanged along with the new memo.
                WorkEventMarkerWithPositionRecordsEntity item = (position < mEventMarkerItems.size()) ? mEventMarkerItems.get(position) : null;
                if (null != item) {
                    saveEventMarkers(item.getId(), newMemo, item.getFeeling());
                } else {
                    LogUtils.w("EventMarker Update Memo, Out of index. EventMarkerItems: "
                            + "index=" + position
                            + ",size=" + mEventMarkerItems.size());
                }
            }

            @Override
            public void onCancel() {
                LogUtils.f(LogUtils.m());
                closeMemo();
            }

            private void closeMemo() {
                LogUtils.f(LogUtils.m());
                // 編集画面を閉じる
                closeMemoFragment();
            }

            /**
             * メモ入力フラグメントに元のメモを表示するために取得します。
             * @return 前回のメモの内容
             */
            @Override
            public String getInitMemo() {

                // The memo editor gets its starting text from the cached row at the captured
                // position.
                WorkEventMarkerWithPositionRecordsEntity item = mEventMarkerItems.get(position);

                LogUtils.f("EventMarker: position=" + position + ",memo=" + item.getMemo());
                return item.getMemo();
            }
        });
        mViewHolder.setMemoFragment(memoFragment);
        // メモを書く
        openMemoFragment();
    }

    /**
     * アイテムのフィーリングボタンが押された。
     *
     * @param position アイテムの位置
     */
    protected void onListViewItemFeelingMenuCancelClicked(int position) {
        LogUtils.f("ListView[" + position + "] canceled Feeling Menu Item.");
        // No Operation
    }

    /**
     * アイテムのフィーリングメニュー項目が選択された。
     *
     * @param position アイテムの位置
     */
    public void onListViewItemFeelingMenuItemClicked(int position, EventMarkerFeeling menuItem) {
        LogUtils.f("ListView[" + position + "] selected Feeling Menu Item."
                + " Feeling=" + menuItem);
        // Sends the chosen feeling with the row's current memo, so only the feeling changes. The
        // cached row itself is updated only after the server accepts the change, in
        // onCompleteEventMarkerSet.
        WorkEventMarkerWithPositionRecordsEntity item = mEventMarkerItems.get(position);
        if (null != item) {
            saveEventMarkers(item.getId(), item.getMemo(), menuItem.getFeeling());
        } else {
            LogUtils.w("Out of index. EventMarkerItems: "
                    + "index=" + position
                    + ",size=" + mEventMarkerItems.size());
        }
    }
    /****************************************************************/
    /* Memo Methods */
    /****************************************************************/

    /**
     * メモフラグメントを開く
     */
    protected void openMemoFragment() {
        LogUtils.f(LogUtils.m() + ":" + this);
        // The memo editor is added into the memo_fragment container, and setupNaviBar(true) then
        // hides the back button while editing.
        FragmentManager manager = this.getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // メモフラグメントを開く
        transaction.add(R.id.memo_fragment, mViewHolder.getMemoFragment())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
        // ナビバーの表示状態を変える
        setupNaviBar(true);
    }

    /**
     * メモフラグメントを閉じる
     */
    protected void closeMemoFragment() {
        // Removes whatever MemoFragment mViewHolder holds and then releases the click lock taken
        // when the memo was opened.
        LogUtils.f(LogUtils.m() + ":" + this);
        // ナビバーの表示状態を戻す。
        setupNaviBar(false);
        // メモフラグメントを閉じる。
        getChildFragmentManager().beginTransaction()
                .remove(mViewHolder.getMemoFragment())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .commit();
        //ロック解除
        OnClickStopper.unlock();
    }

    /**
     * ヘルプフラグメントを開く。
     */
    protected void openHelpFragment() {
        // Starts ErrorDetailWebActivity with the event-marker-not-found help URL rather than
        // adding a fragment.
        LogUtils.d(LogUtils.m());
        // ヘルプを開く
        ErrorDetailWebActivity.start(this.getActivity(), HelpUrl.getHelpEventMarkerNotFoundURL(), 1);
    }

    /**
     * ヘルプフラグメントを閉じる。
     */
    protected void closeHelpFragment() {
        LogUtils.d(LogUtils.m());
        // 何もしない
    }

    /**
     * ナビゲーションバーの有効状態設定
     *
     * @param isMemo true ... メモ入力時の表示に切り替える / false ... 通常表示に戻す
     */
    public void setupNaviBar(boolean isMemo) {
        // The title is set to the same string in both modes; only the back button changes,
        // becoming INVISIBLE while a memo is edited.
        ImageButton backBtn = mViewHolder.getNaviBackButton();
        TextView titleText = mViewHolder.getNaviTitleView();
        backBtn.setVisibility(isMemo ? View.INVISIBLE : View.VISIBLE);
        titleText.setText(R.string.event_marker_title);
    }

    /**
     * Decides what covers the map area. When maps are available the map is shown, and the map_none
     * overlay appears only if there are no markers. When maps are unavailable, the map view and
     * the overlay are both hidden. Nothing changes while the map fragment has no view yet.
     */
    protected void updateMaps() {
        LogUtils.d("EventMarker update Maps");

        boolean isEmptyMarkers = mMapFragment.isEmptyMarkers();
        boolean isMapsAvailable = mMapFragment.checkAvailable();

        Fragment frag = mMapFragment.getFragment();
        if (null != frag && null != frag.getView()) {
            if (isMapsAvailable) {
                frag.getView().setVisibility(View.VISIBLE);
                if (isEmptyMarkers) {
                    mViewHolder.getMapNoneView().setVisibility(View.VISIBLE);
                    mViewHolder.getMapNoneTextView().setVisibility(View.VISIBLE);
                } else {
                    // onShareButtonClicked takes the snapshot path only when this overlay is
                    // INVISIBLE.
                    mViewHolder.getMapNoneView().setVisibility(View.INVISIBLE);
                }
            } else {
                frag.getView().setVisibility(View.INVISIBLE);
                mViewHolder.getMapNoneView().setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setMapMarker(int activeItemIndex) {
        // Asks the map to highlight the marker for the row; when it reports no selection, the
        // debug label shows "No marker.".
        if(!mMapFragment.selectMarker(mEventMarkerItems, activeItemIndex)){
            setDebugLatLng(null, activeItemIndex);
        }else {
            setDebugLatLng(mMapFragment.selectedMarkerLatLng(), activeItemIndex);
        }
    }

    /**
     * デバッグ時に、選択中マーカーの緯度経度を表示する。
     *
     * @param marker          選択中マーカーの位置 (null ... マーカーなし)
     * @param activeItemIndex 選択中の項目の位置 (null ... 未選択)
     */
    private void setDebugLatLng(EventMarkerLatLng marker, Integer activeItemIndex) {
        if ((Global.isDebug()) && SHOW_DEBUG_LATLNG) {
            String label;
            if(activeItemIndex==null){
                label = "-";
            }else{
                label = activeItemIndex.toString();
            }
            // For index 2 and a marker at 35.5, 139.7, an English locale gives "[2]
            // LatLng(35.500000,139.700000)". With no index and no marker the label is "[-] No
            // marker.".
            label = String.format("[%s]", label);
            if(marker==null){
                label += " No marker.";
            } else {
                label = String.format("%s LatLng(%f,%f)", label, marker.latitude, marker.longitude);
            }
            aq.id(R.id.debug_latlng).getTextView().setText(label);
        }
    }

    /**
     * Shows the target day as month and day in UTC. It takes the date from targetInfo, or the
     * current time shifted to UTC when none is set, converts it to the DB date string and formats
     * that with getDayAndMonth. Skipped when detached from an activity.
     */
    private void updateTargetDateTextView() {
        String daytime = targetInfo.getDaytime();
        Date target = null;
        if (daytime == null) {
            //現在時刻で書き込み
            target = DateTimeConvertHelper.local2UTC(new Date());
        } else {
            target = DateTimeConvertHelper.makeDateObjectIgnoreTimeZone(daytime, AppTimeZone.UTC);
        }
        if (getActivity() != null) {
            String monthAndDayString = DateTimeConvertHelper.getDayAndMonth(
                    getActivity(),
                    DateTimeConvertHelper.getDbDateString(target, AppTimeZone.UTC),
                    AppTimeZone.UTC);
            mViewHolder.getTargetDateView().setText(monthAndDayString);
        }
    }


    /**
     * EventMarker 更新
     */
    private void updateEventMarker() {
        // Refills the list from mEventMarkerItems and selects the first row, then gives the same
        // list to the map and fits the map to its markers. The marker listener is set before the
        // markers, so map taps reach onMapMarkerClicked.
        mAdapter.clear();
        if (null != mEventMarkerItems) {
            LogUtils.d("DataItem.size=" + mEventMarkerItems.size());
            LogUtils.d("Adapter.size=" + mAdapter.getCount());
            mAdapter.addAll(mEventMarkerItems);
            if (!mEventMarkerItems.isEmpty()) {
                selectTargetItemAtPosition(0);
            }else{
                setDebugLatLng(null, null);
            }
        } else {
            setDebugLatLng(null, null);
        }
        LogUtils.d("EventMarker Setup Frag  Adapter.size=" + mAdapter.getCount());

        mMapFragment.setOnMapMarkerListener(mMapMarkerListener);

        mMapFragment.setupMapConfiguration();
        mMapFragment.setEventMarkers(mEventMarkerItems);
        mMapFragment.fitBounds();

        // The map area and the list are made visible after the first successful fill.
        aq.find(R.id.map_area).getView().setVisibility(View.VISIBLE);
        aq.find(R.id.event_marker_list).getView().setVisibility(View.VISIBLE);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Slides in on open and slides out on close. Every non-null animation, including the
        // default one, is passed to OnClickStopper.unlock(anim) so the click lock is tied to the
        // animation; when the animation is null nothing is unlocked here.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
            if (null != anim) {
                // アニメーションに合わせてロックを解除する
                OnClickStopper.unlock(anim);
            }
            return anim;
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
            if (null != anim) {
                OnClickStopper.unlock(anim);
            }
            return anim;
        } else {
            Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
            if (null != anim) {
                OnClickStopper.unlock(anim);
            }
            return anim;
        }
    }

    /****************************************************************/
    /* Map Methods */
    /****************************************************************/

    /**
     * Fragment インスタンス取得
     */
    private void setupMapFragment() {
        // The map implementation is created only once; later calls, including after the view is
        // recreated, reuse the same instance.
        if (mMapFragment == null) {
            LogUtils.d("Create new instance of " + "MapFragment" + "...");
            if (USE_GOOGLE_MAPS) {
                LogUtils.d("Use Google Maps");
                mMapFragment = EventMarkerGoogleMapFragment.newInstance();
            }
            if (null != mMapFragment) {
                LogUtils.d("Created.");
            } else {
                LogUtils.e("Not Created.");
            }
        }
    }

    /**
     * MapFragment セットアップ
     */
    private void setupMapControll(Bundle savedInstanceState) {
        setupMapFragment();
        // Added to map_area only when not already added, so a reused instance is not added twice.
        if (!mMapFragment.getFragment().isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.map_area, mMapFragment.getFragment());
            transaction.commit();
        }
        LogUtils.d("### setupMapControll");
    }

    /**
     * 地図上のキャラクター ボタン が押された(ListView項目 と 同期)
     *
     * @param itemIndex 押下された項目のインデックス
     */
    protected void onMapMarkerClicked(int itemIndex) {
        selectTargetItemAtPosition(itemIndex);
    }

    /****************************************************************/
    /* EventMarkerListener Methods
	 * App からの通知に対する 処理
	 *****************************************************************/
    /**
     * メインアクティビティをセットアップする
     */
    private void setupMainActivity() {
        // Caches the activity once but registers this fragment as the event marker listener on
        // every call, so MainActivity passes onComplete results here.
        if (null == mMainActivity) {
            mMainActivity = (MainActivity) getActivity();
        }
        mMainActivity.setEventMarkerListener(this);
    }

    /**
     * WebAPI EventMarker メモ と フィーリング を 設定する
     *
     * @param id      対象のEventMarker ID
     * @param memo    メモの内容
     * @param feeling フィーリング
     */
    private void saveEventMarkers(String id, String memo, String feeling) {
        // RequestStatus.Feeling is used for both memo and feeling saves.
        mCurrentRequestStatus = RequestStatus.Feeling;
        DialogHelper.openNetworkProgress(getActivity());

        // The id, memo and feeling are kept so onCompleteEventMarkerSet can apply them to the
        // cached row once the server accepts them.
        mRequestCache.clear();
        mRequestCache.setCacheId(id);
        mRequestCache.setCacheMemo(memo);
        mRequestCache.setCacheFeeling(feeling);
        LogUtils.d("EventMarker call" + " setMemo(" + id + "," + memo + "," + feeling + ")");
        EventMarkerApp app = new EventMarkerApp(getActivity());
        app.setMemo(id, memo, feeling, new EventMarkerApp.Callback() {
            @Override
            public void onReadComplete(LocalError error, WebResponseEntity webResponseEntity) {
                onCompleteEventMarkerSet(error, webResponseEntity);
            }
        });
    }

    /**
     * WebAPI EventMarker を 取得する
     *
     * @param direction 次日 or 当日 or 前日
     */
    private void loadEventMakers(Direction direction) {
        // The cache is cleared and then refilled below with the selected id and the target day, so
        // the completion handler can reselect the same row.
        mRequestCache.clear();
        // メモ を 取得するリクエスト
        if (Direction.Prev.equals(direction)) {
            mCurrentRequestStatus = RequestStatus.PrevDate;
            DialogHelper.openNetworkProgress(getActivity());
        } else if (Direction.Next.equals(direction)) {
            mCurrentRequestStatus = RequestStatus.NextDate;
            DialogHelper.openNetworkProgress(getActivity());
        } else {
            if(null==direction){
                // A null direction is treated as Current.
                direction = Direction.Current;
            }
            mCurrentRequestStatus = RequestStatus.CurrentDate;
            DialogHelper.openNetworkProgress(getActivity());
        }
        setupMainActivity();

        // 対象となるデータのUTCTime.. DBまたは現在時刻より取得する
        Date targetDate = null;
        String daytime = targetInfo.getDaytime();
        if (daytime == null) {
            targetDate = DateTimeConvertHelper.local2UTC(new Date());
        } else {
            targetDate = DateTimeConvertHelper.makeDateObjectIgnoreTimeZone(daytime, AppTimeZone.UTC);
        }
        // 過去のデータは全て削除する
        Database db = Database.open(true);
        WorkEventMarkerWithPositionRecordsModel.deleteAll(db);

        setupMainActivity();
        mRequestCache.setCacheId(targetInfo.getId());
        mRequestCache.setCacheTargetDate(targetDate);
        LogUtils.d("EventMarker call" + " getData("
                + DateTimeConvertHelper.getDbDateString(DateTimeConvertHelper.UTC2Local(targetDate))
                + ")");
        EventMarkerApp app = new EventMarkerApp(getActivity());

        // The day and its direction string ("next", "current" or "prev") go to getData. For
        // example, a Prev tap while viewing yesterday sends yesterday's date with "prev".
        app.getData(true, targetDate, direction.getDirection(), new EventMarkerApp.Callback() {
            @Override
            public void onReadComplete(LocalError error, WebResponseEntity webResponseEntity) {
                onCompleteEventMarkerGet(error, webResponseEntity);
            }
        });
    }

    /**
     * 指定されたリクエストに対するレスポンスを処理するメソッド
     *
     * @param action         EventMarkerApi のアクション
     * @param error          リクエストの結果
     * @param responseEntity リクエストの結果データ
     */
    @Override
    public void onComplete(EventMarkerAction action, LocalError error, WebResponseEntity responseEntity) {
        LogUtils.d("EventMarker EventMarkerApp EventMarkerAction=" + action);

        // Routes to the same handlers as the direct callbacks in loadEventMakers and
        // saveEventMarkers; any other action is ignored.
        if (EventMarkerAction.EVENT_MARKER_GET.equals(action)) {
            onCompleteEventMarkerGet(error, responseEntity);
        } else if (EventMarkerAction.EVENT_MARKER_SET.equals(action)) {
            onCompleteEventMarkerSet(error, responseEntity);
        }
    }

    public static String toWebDateStringFromDate(Date date) {
        // Formats in the device's default time zone and locale. For example, 14:05:09 at UTC+9
        // gives the date followed by "T14:05:09+0900".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        return format.format(date);
    }

    /**
     * メモ と フィーリング を 取得した 結果を 処理する
     *
     * @param error
     * @param responseEntity
     */
    public void onCompleteEventMarkerGet(LocalError error, WebResponseEntity responseEntity) {
        LogUtils.d("onCompleteEventMarkerGet:");
        // The list shown before this response, used to tell whether anything was on screen.
        List<WorkEventMarkerWithPositionRecordsEntity> viewEventMarkers = this.mEventMarkerItems;
        if (error == LocalError.ERROR_NONE) {
            LogUtils.d("onCompleteEventMarkerGet" + ":WebError.OK");

            //////////////////////////////////////////////////////////////////////////////////
            //  テーブルの内容を元に描画する
            //////////////////////////////////////////////////////////////////////////////////
            List<WorkEventMarkerWithPositionRecordsEntity> selectedItems
                    = WorkEventMarkerWithPositionRecordsModel
                    .selectAll(Database.open(true));

            // An empty result leaves the previous list, map and date in place and only adjusts the
            // navigation buttons.
            if (selectedItems.isEmpty()) {
                /////////////////////////////////////////////////
                //  Items is empty.
                /////////////////////////////////////////////////
                LogUtils.d("API Response : Items: Empty");
                // An empty previous-day result hides the prev button and shows a not-found dialog;
                // the next-day branch below does the same for the next button.
                if (RequestStatus.PrevDate.equals(mCurrentRequestStatus)) {
                    //////////////////////////////////////////////////////////////////////////
                    // さらにその前の日にEventMarkerがない場合は「前日」ボタンをinvisibleにする。
                    // listはそのままなので更新の必要なし
                    //////////////////////////////////////////////////////////////////////////
                    //view更新無し
                    LogUtils.d("PrevDateButton: false");
                    showPrevDateButton(false);
                    //エラーダイアログを表示する
                    showErrorDialogForEventMarkerNotFoundPrevDate();
                } else if (RequestStatus.NextDate.equals(mCurrentRequestStatus)) {
                    LogUtils.d("NextDateButton: false");
                    showNextDateButton(false);
                    //エラーダイアログを表示する
                    showErrorDialogForEventMarkerNotFoundNextDate();
                } else if (RequestStatus.CurrentDate.equals(mCurrentRequestStatus)) {
                    // 対象日付が今日より前なら「翌日」ボタンを表示する。
                    showNextDateButton(0 <= getDiffDay() ? false : true);
                } else {
                    showNextDateButton(false);
                }
            } else {
                //////////////////////////////////////////////////////////////////////////////
                //  表示する項目があるので表示する。
                //////////////////////////////////////////////////////////////////////////////
                this.mEventMarkerItems = selectedItems;
                LogUtils.d("EV API Response : Items(0).Daytime : " + selectedItems.get(0).getDaytime());
                String utcDateTime
                        = selectedItems.get(0).getDaytime();
                targetInfo.setDaytime(utcDateTime);
                LogUtils.d("EV API Response : Items: " + selectedItems.size() + ",UtcDateTime=" + utcDateTime);
                //view更新
                if (RequestStatus.PrevDate.equals(mCurrentRequestStatus)) {
                    // On the first load there was no earlier list, so the navigation buttons are
                    // left as they are.
                    if (null != viewEventMarkers) {
                        //今回取得時前日を選択しているので、ナビボタン変更あり。
                        if (viewEventMarkers.isEmpty()) {
                            showNextDateButton(false);
                        } else {
                            // 対象日付が今日かどうかの判定を行い、その結果を元に下矢印の表示設定を行う
                            showNextDateButton(0 <= getDiffDay() ? false : true);
                        }
                    }
                } else if (RequestStatus.NextDate.equals(mCurrentRequestStatus)) {
                    if (null != viewEventMarkers) {
                        //今回取得時翌日を選択しているので、ナビボタン変更あり。
                        if (viewEventMarkers.isEmpty()) {
                            showPrevDateButton(false);
                        } else {
                            //それまで選択中だったのでTrueでいい。
                            showPrevDateButton(true);
                        }
                    }
                    //本日と比べて表示ボタンの制御を行う
                    // 対象日付が今日かどうかの判定を行い、その結果を元に下矢印の表示設定を行う
                    showNextDateButton(0 <= getDiffDay() ? false : true);
                } else {
                    //本日と比べて表示ボタンの制御を行う
                    // 対象日付が今日かどうかの判定を行い、その結果を元に下矢印の表示設定を行う
                    showNextDateButton(0 <= getDiffDay() ? false : true);
                }
                LogUtils.d("EventMarker TargetInfo=" + targetInfo.toString());
                // 対象日付を表示する
                updateTargetDateTextView();
                // EventMarkerを更新(ListView/Map)
                updateEventMarker();
                // 元選択していたマーカーに対して、Activeになるように制御する。
                LogUtils.d("EventMarker Request daytime=" + mRequestCache.getCacheTargetDate() + ",id=" + mRequestCache.getCacheId());
                // Looks up the id captured before the request. For example, if the selected row's
                // id is now at index 1, index 1 is selected; if the id is not found, the first row
                // is.
                int index = EventMarkerHelper.findIndexById(mEventMarkerItems, mRequestCache.getCacheId());
                if (index >= 0) {
                    LogUtils.d("EventMarker Found EventMarker at position=" + index);
                    selectTargetItemAtPosition(index);
                } else {
                    selectTargetItemAtPosition(0);
                }
            }
            // Cleared after every successful response, empty or not, even though the reselection
            // just above set it; a new tap on a row sets it again.
            targetInfo.setId(null);
            mRequestCache.clear();
        } else {
            LogUtils.d(LogUtils.m());
            // 通信エラーの場合はエラーダイアログを表示する
            showErrorDialogForLocalError(error);
        }

        // マップ 更新
        updateMaps();
        // 他のリクエストと同期させる。
        mCurrentRequestStatus = RequestStatus.None;
        // ダイアログクローズ
        DialogHelper.closeNetworkProgress();

        OnClickStopper.unlock();
    }

    /**
     * メモ と フィーリング を 設定した 結果を 処理する
     *
     * @param error
     * @param responseEntity
     */
    public void onCompleteEventMarkerSet(LocalError error, WebResponseEntity responseEntity) {
        LogUtils.d("onCompleteEventMarkerSet:");
        // The debug label is reset before the result is applied.
        setDebugLatLng(null, null);
        if (error == LocalError.ERROR_NONE) {
            LogUtils.d("onCompleteEventMarkerSet" + ":WebError.OK");
            // 通信エラーなし
            int entityIndex = EventMarkerHelper.findIndexById(mEventMarkerItems, mRequestCache.getCacheId());
            if (-1 != entityIndex) {
                WorkEventMarkerWithPositionRecordsEntity item = mEventMarkerItems.get(entityIndex);
                String memo = mRequestCache.getCacheMemo();
                String feeling = mRequestCache.getCacheFeeling();
                // A null memo is stored as an empty string; the feeling is stored as returned by
                // the cache.
                item.setMemo((null == memo) ? "" : memo);
                item.setFeeling(feeling);

                mRequestCache.clear();
                // Redraws the list from the changed row, so no reload is needed.
                mAdapter.notifyDataSetChanged();
                //表示の更新はAdapterの更新で完了するので、何もしない。
            } else {
                LogUtils.w("onCompleteEventMarkerSet" + ":Index Not Found");
            }
        } else {
            // 通信エラー
            LogUtils.d(LogUtils.m());
            showErrorDialogForLocalError(error);
        }
        // Resets the status whether the save succeeded or failed, so the date buttons work again.
        mCurrentRequestStatus = RequestStatus.None;
        // ダイアログクローズ
        DialogHelper.closeNetworkProgress();

    }

    /**
     * エラーダイアログ表示 指定されたエラーに応じたダイアログを表示します。
     *
     * @param error
     */
    protected void showErrorDialogForLocalError(LocalError error) {
        LogUtils.d(LogUtils.m() + ":" + (error == null ? null : error.toString()));
        FragmentActivity activity = getActivity();
        if (null != activity) {
            // Keeps at most one of these dialogs open at a time, and errors that arrive meanwhile
            // are not shown. Each of the three callbacks clears the flag, the detail button also
            // opens the help page for the error, and onBackKeyPressed clears it too.
            if (!isOpenErrorDialog) {
                isOpenErrorDialog = true;
                DialogHelper.openCommonDialog(activity, error, new CommonDialog.CommonDialogListener() {
                    @Override
                    public void onCancel() {
                        isOpenErrorDialog = false;
                    }

                    @Override
                    public void onButtonClick(CommonDialog dialog, int buttonIndex) {
                        isOpenErrorDialog = false;
                    }

                    @Override
                    public void onDetailButtonClick(LocalError error) {
                        isOpenErrorDialog = false;
                        ErrorDetailWebActivity.start(EventMarkerFragment.this.getActivity(), HelpUrl.getHelpLocalErrorURL(error));
                    }
                });
            }
        } else {
            LogUtils.w(LogUtils.m() + ": Activity is not set.");
        }
    }

    /**
     * 前の日付のイベントマーカーが存在しない時のダイアログ
     */
    protected void showErrorDialogForEventMarkerNotFoundPrevDate() {
        LogUtils.d(LogUtils.m());
        FragmentActivity activity = getActivity();
        // エラーダイアログ表示
        if (null != activity) {
            // Unlike the generic error dialog this has no guard flag, so each empty previous-day
            // result opens its own dialog.
            DialogHelper.openCommonDialog(activity,
                    LocalError.EVENT_MARKER_NOT_FOUND_PREV_DATE,
                    new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onCancel() {
                            // 何もしない。
                        }

                        @Override
                        public void onButtonClick(CommonDialog dialog, int buttonIndex) {
                            // 何もしない。
                        }

                        @Override
                        public void onDetailButtonClick(LocalError error) {
                            ErrorDetailWebActivity.start(EventMarkerFragment.this.getActivity(), HelpUrl.getHelpLocalErrorURL(error));
                        }
                    });
        } else {
            LogUtils.w(
                    LogUtils.m() + ": Activity is not set.");
        }
    }

    /**
     * 次の日付のイベントマーカーが存在しない時のダイアログ
     */
    protected void showErrorDialogForEventMarkerNotFoundNextDate() {
        LogUtils.d(LogUtils.m());
        FragmentActivity activity = getActivity();
        // エラーダイアログ表示
        if (null != activity) {
            // Same as the previous-day dialog but with the next-date error.
            DialogHelper.openCommonDialog(activity,
                    LocalError.EVENT_MARKER_NOT_FOUND_NEXT_DATE,
                    new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onCancel() {
                            // 何もしない。
                        }

                        @Override
                        public void onButtonClick(CommonDialog dialog, int buttonIndex) {
                            // 何もしない。
                        }

                        @Override
                        public void onDetailButtonClick(LocalError error) {
                            ErrorDetailWebActivity.start(EventMarkerFragment.this.getActivity(), HelpUrl.getHelpLocalErrorURL(error));
                        }
                    });
        } else {
            LogUtils.w(
                    LogUtils.m() + ": Activity is not set.");
        }
    }

    /**
     * 取得する日付の方向
     */
    enum Direction {
        /**
         * Each string value is the direction argument that getData receives.
         */
        Next("next"), Current("current"), Prev("prev");
        final String direction;

        public String getDirection() {
            return direction;
        }

        Direction(String direction) {
            this.direction = direction;
        }
    }

    /**
     * リクエストステータス
     */
    enum RequestStatus {
        /**
         * None means no request is in flight. PrevDate, NextDate and CurrentDate mark loads, and
         * Feeling marks a memo or feeling save.
         */
        None,
        PrevDate,
        NextDate,
        CurrentDate,
        Memo,
        Feeling;
    }

    /**
     * イベント対象情報
     */
    public static class TargetInfo implements Serializable {
        /**
         * Serializable, so the whole object can be saved in the instance-state Bundle.
         */
        private String daytime;
        private String id;

        public void setDaytime(String daytime) {
            this.daytime = daytime;
        }

        public void setId(String id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return "EventMarkerFragment.TargetInfo(id=" + this.getId() + ", daytime=" + this.getDaytime() + ")";
        }

        public String getId() {
            return this.id;
        }

        public String getDaytime() {
            return this.daytime;
        }
    }

    /**
     * イベントマーカー項目
     */
    public static class EventMarkerItem {
        /**
         * Plain holder of a daytime string and a pulse value, with no other behavior.
         */
        private String daytime;
        private Long pulse;

        public void setDaytime(String daytime) {
            this.daytime = daytime;
        }

        public void setPulse(Long pulse) {
            this.pulse = pulse;
        }

        public String getDaytime() {
            return this.daytime;
        }

        public Long getPulse() {
            return this.pulse;
        }
    }

    /**
     * UIコンポーネントと画面レイアウト用のキャッシュクラス
     */
    class ViewHolder {
        /**
         * Filled in onCreateView; the back button is set separately by backButtonSetting, and the
         * memo fragment is set by the memo flow.
         */
        private TextView naviTitleView;
        private ImageButton naviBackButton;
        private ListView eventMarkerList;
        /**
         * The MemoFragment most recently added; closeMemoFragment removes whatever is stored here.
         */
        private MemoFragment memoFragment;
        private Button prevDateButton;
        private Button nextDateButton;
        private Button shareButton;
        private TextView helpLink;
        private View mapNoneView;
        private View mapNoneTextView;
        private TextView targetDateView;

        public void setEventMarkerList(ListView eventMarkerList) {
            this.eventMarkerList = eventMarkerList;
        }


        public void setHelpLink(TextView helpLink) {
            this.helpLink = helpLink;
        }

        public void setMapNoneTextView(View mapNoneTextView) {
            this.mapNoneTextView = mapNoneTextView;
        }

        public void setMapNoneView(View mapNoneView) {
            this.mapNoneView = mapNoneView;
        }

        public void setMemoFragment(MemoFragment memoFragment) {
            this.memoFragment = memoFragment;
        }

        public void setNaviBackButton(ImageButton naviBackButton) {
            this.naviBackButton = naviBackButton;
        }

        public void setNaviTitleView(TextView naviTitleView) {
            this.naviTitleView = naviTitleView;
        }

        public void setNextDateButton(Button nextDateButton) {
            this.nextDateButton = nextDateButton;
        }

        public void setPrevDateButton(Button prevDateButton) {
            this.prevDateButton = prevDateButton;
        }

        public void setShareButton(Button shareButton) {
            this.shareButton = shareButton;
        }

        public void setTargetDateView(TextView targetDateView) {
            this.targetDateView = targetDateView;
        }

        public TextView getNaviTitleView() {
            return naviTitleView;
        }

        public ImageButton getNaviBackButton() {
            return naviBackButton;
        }

        public ListView getEventMarkerList() {
            return eventMarkerList;
        }

        public MemoFragment getMemoFragment() {
            return memoFragment;
        }

        public Button getPrevDateButton() {
            return prevDateButton;
        }

        public Button getNextDateButton() {
            return nextDateButton;
        }

        public Button getShareButton() {
            return shareButton;
        }

        public View getMapNoneView() {
            return mapNoneView;
        }

        public View getMapNoneTextView() {
            return mapNoneTextView;
        }

        public TextView getHelpLink() {
            return helpLink;
        }

        public TextView getTargetDateView() {
            return targetDateView;
        }
    }

    /**
     * 呼び出したリクエスト時のデータキャッシュクラス
     */
    class RequestCache {
        /**
         * Carries request inputs to their completion handlers: id and target day for loads, and
         * id, memo and feeling for saves.
         */
        private Date cacheTargetDate = null;
        private String cacheId = null;
        private String cacheMemo = null;
        private String cacheFeeling = null;

        public void setCacheFeeling(String cacheFeeling) {
            this.cacheFeeling = cacheFeeling;
        }

        public void setCacheId(String cacheId) {
            this.cacheId = cacheId;
        }

        public void setCacheMemo(String cacheMemo) {
            this.cacheMemo = cacheMemo;
        }

        public void setCacheTargetDate(Date cacheTargetDate) {
            this.cacheTargetDate = cacheTargetDate;
        }

        public Date getCacheTargetDate() {
            return cacheTargetDate;
        }

        public String getCacheId() {
            return cacheId;
        }

        public String getCacheMemo() {
            return cacheMemo;
        }

        public String getCacheFeeling() {
            return cacheFeeling;
        }

        public void clear() {
            cacheTargetDate = null;
            cacheId = null;
            cacheFeeling = null;
        }

    }

    /****************************************************************/
    /* Member Classes
     *****************************************************************/
    private IEventMarkerMap.OnMapMarkerListener mMapMarkerListener = new IEventMarkerMap.OnMapMarkerListener() {
        /**
         * EventMarker Map イベントマーカー を クリックされた時
         */
        @Override
        public void onMarkerClicked(int position) {
            // Marker taps on the map take the same selection path as list taps.
            onMapMarkerClicked(position);
        }
    };

    private SequenceController.ISyncSequenceProgressListener mSyncSequenceProgressListener = new SequenceController.ISyncSequenceProgressListener() {
        /**
         * 同期シーケンスが動作中でなければ更新シーケンスを開始する。
         */
        @Override
        public void onSummaryReady() {
            // Starts an update sequence when the summary is ready, unless a sync is already
            // running.
            if (!mSequence.isSyncSequenceRunning()) {
                mSequence.startUpdateSequence(true);
            }
        }

        /**
         * 同期開始時の処理
         */
        @Override
        public void onStart() {
            // Other progress events drive the bar: start resets it and progress animates to the
            // new value.
            mProgressBar.resetView();
        }
        /**
         * 同期進行時の処理
         */
        @Override
        public void onProgress(float progress) {
            mProgressBar.setProgress(progress, true);
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void onResponseSimpleSummary(LocalError localError) {
            //ここでは何もしない
        }

        @Override
        public void onResponseWorkout(LocalError localError) {
            //ここでは何もしない
        }
    };

    private IOnRestartListener mOnRestartListener = new IOnRestartListener() {

        @Override
        public void onRestart() {
            // On activity restart an update sequence starts, unless a sync is already running, in
            // the same way as onSummaryReady.
            if (!mSequence.isSyncSequenceRunning()) {
                mSequence.startUpdateSequence(true);
            }
        }
    };

    //設定メニューが開いているかどうか。
    public boolean isMenuOpened(){
        // True while checkClose has the view slid right.
        return isClose;
    }
    @Override
    public boolean onBackKeyPressed() {
        // Always consumes the back key. Under a MainFragment it closes the screen like the back
        // button; in the settings host with the view slid right it calls the parent's
        // onMeterClicked; otherwise it slides the view through checkClose while holding the click
        // lock.
        LogUtils.d("onBackKeyPressed");
        isOpenErrorDialog = false;
        if(null != this.getMainFragment()){
            this.onCloseClicked(null);
            return true;
        }

        if(isClose){
            LogUtils.d("onBackKeyPressed 設定画面が表示されています。");
            ((SettingBaseFragment) this.getParentFragment()).onMeterClicked(null);
            return true;
        }

        if(OnClickStopper.lock(this)){
            LogUtils.d("onBackKeyPressed 設定画面は表示されていません。");
            checkClose();
            // This path is reached only with isClose false, which checkClose has just set to true.
            isClose = true;
        }

        return true;
    }

}
