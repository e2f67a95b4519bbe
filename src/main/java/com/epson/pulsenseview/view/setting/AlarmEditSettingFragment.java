/*
 * Shows the screen for editing an existing alarm as a child of AlarmSettingFragment, loading its
 * four string fields from the arguments set by the caller. Taps on the rows change those fields
 * through a time dialog, a window-time dialog, or a nested AlarmRepeatSettingFragment added to
 * this fragment's child manager, and each commit stores the value and calls updateView. Leaving,
 * by the back button or the back key, always builds a WorkAlarmSettingRecordEntity from the
 * current fields and hands it to the parent's onEditFragmentClosed, so changes are returned
 * without a separate save step. OnClickStopper.lock gates every action except the on/off toggle.
 */
package com.epson.pulsenseview.view.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.entity.sqlite.WorkAlarmSettingRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.AddWindowTimeDialog;
import com.epson.pulsenseview.view.dialog.InputTimeSelectorDialog;

/**
 * アラーム編集画面を表示するフラグメントクラスです。<BR>
 */
public class AlarmEditSettingFragment extends BaseFragment implements IView, IHardKeyListener {

    // library のインスタンスを生成
    private AQuery aq;

    // 子フラグメント
    private IView child = null;

    // オン/オフ切り替え用スイッチ
    private Switch switchOnOff;

    // 変更の有無
    private boolean isDarty = false;
    /**
     * Set once the back key has handed the values back; in the shown code it is read only by the
     * log line in onBackKeyPressed.
     */
    private boolean isClose = false;

    // アラーム関連情報
    private String enableFlag;
    /**
     * Alarm time as hour and minute joined by a colon, e.g. "07:00"; updateView appends seconds
     * before converting it for 12-hour display.
     */
    private String alarmTime;
    /**
     * Seven '1'/'0' characters, one per weekday, read by updateView with index 0 as Sunday and 6
     * down to 1 as Monday to Saturday; "1111111" is shown as every day.
     */
    private String moveDay;
    /**
     * Window length as a digit string, shown by updateView followed by the minutes unit.
     */
    private String checkWindow;

    /**
     * インスタンスを作成する時に一度だけ呼ばれます。
     * @param savedInstanceState アプリケーションの状態保存情報
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * アプリケーションの状態保存時のコールバック
     * @param outState アプリケーションの状態保存情報
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

    }

    /**
     * CreateAnimationのコールバックのオーバーライド
     * @param transit transaction種別
     * @param enter 追加される時はtrue
     * @param nextAnim アニメーション指定
     * @return アニメーション
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim;
        // This screen slides in from the right when opened and out to the right when closed; other
        // transitions use the base class result, which may be null.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter) {

            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);

        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter) {

            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
        } else {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }

        // Only a non-null animation can carry the unlock hook, so with no animation no lock is
        // released here.
        if (anim != null) {
            // アニメーションのコールバックイベントをロック解除処理に併合
            OnClickStopper.unlock(anim);
        }
        return anim;
    }

    /**
     * アラーム設定を行う画面。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Arguments must be set and must hold all four keys; a missing enableFlag makes the equals
        // call below throw, and a missing moveDay makes updateView throw.
        Bundle argument = getArguments();

        // 選択したアラームの情報を読み込む
        enableFlag = argument.getString("enableFlag");
        alarmTime = argument.getString("alarmTime");
        moveDay = argument.getString("moveDay");
        checkWindow = argument.getString("checkWindow");

        // 画面を読み込む
        View rootView = inflater.inflate(R.layout.fragment_setting_alarm_edit, container, false);

        // library のインスタンスを生成
        aq = new AQuery(getActivity(), rootView);

        // 画面の設定
        aq.id(R.id.back_button).clicked(this, "onButtonBackClicked");

        // 画面全体のボタン設定
        aq.id(R.id.tableRowOnOff).clicked(this, "onButtonOnOffClicked");
        // AQuery binds each row by method name, so these strings must match the public onButton
        // methods below exactly.
        aq.id(R.id.tableRowAlarmTime).clicked(this, "onButtonAlarmTimeClicked");
        aq.id(R.id.tableRowAlarmRepeat).clicked(this, "onButtonAlarmRepeatClicked");
        aq.id(R.id.tableRowAlarmAddWindowTime).clicked(this, "onButtonAlarmAddWindowTimeClicked");

        // スイッチの表示を行う
        switchOnOff = (Switch) rootView.findViewById(R.id.switchOnOff);
        // The listener is attached before the initial setChecked, so a change of state from that
        // call, a direct touch or a row tap rewrites enableFlag as "1" or "0".
        switchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                LogUtils.d("switchOnOff:onCheckedChanged");

                // 選択されたスイッチのチェックを取る
                if (isCheck){

                    enableFlag = "1";

                }else {

                    enableFlag = "0";
                }

                // 変更ありとする
                isDarty = true;
            }
        });

        // Only "1" turns the switch on; any other value leaves it off. The listener runs only if
        // this actually changes the switch state.
        if(enableFlag.equals("1")){
            switchOnOff.setChecked(true);
        }else{
            switchOnOff.setChecked(false);
        }

        // 表示更新
        updateView();

        return rootView;
    }

    //オン/オフボタンクリック時処理
    public void onButtonOnOffClicked(View v) {
        // The row tap only flips the switch, and the listener updates enableFlag; this path takes
        // no OnClickStopper lock.
        LogUtils.d("onButtonOnOffClicked");

        // スイッチの状態を反転
        switchOnOff.setChecked(!switchOnOff.isChecked());
    }

    // アラーム時刻変更ボタンクリック時処理
    public void onButtonAlarmTimeClicked(View v){
        LogUtils.d("onButtonAlarmTimeClicked");

        // ポップアップ表示
        InputTimeSelectorDialog dialog = InputTimeSelectorDialog.newInstance(0, alarmTime);

        // The dialog opens with the current alarmTime; if lock returns false, nothing is shown.
        if (OnClickStopper.lock(dialog)) {

            // コールバック設定と表示
            dialog.setListener(new InputTimeSelectorDialog.OnCommitListener() {
                @Override
                public void onCommit(int type, String time) {

                    // Only the first two colon-separated parts are kept, so "07:30:00" becomes
                    // "07:30"; the returned time must contain a colon or reading strTime[1]
                    // throws.
                    String[] strTime = time.split(":");

                    alarmTime = strTime[0] + ":" + strTime[1];

                    isDarty = true;
                    updateView();

                    // ロック解除
                    OnClickStopper.unlock();
                }

                @Override
                public void onCanceled(int type, String time) {
                    // Cancel leaves alarmTime unchanged and only releases the lock.
                    OnClickStopper.unlock();
                }
            });

            dialog.show(getActivity().getSupportFragmentManager(), "InputTimeSelectorDialog");
        }
    }

    // アラーム繰り返し設定変更ボタンクリック時処理
    public void onButtonAlarmRepeatClicked(View v){
        LogUtils.d("onButtonAlarmRepeatClicked");


        // A fresh repeat fragment is built on each tap and also serves as the lock key.
        final AlarmRepeatSettingFragment fragment = new AlarmRepeatSettingFragment();

        if (OnClickStopper.lock(fragment)) {

            // コールバック設定
            fragment.setListener(new AlarmRepeatSettingFragment.OnCommitListener() {
                @Override
                public void onCommit(int type, String repeatDays) {

                    // 曜日情報格納
                    moveDay = repeatDays;

                    // On commit the child is removed through the child manager with the close
                    // transition, and child is cleared so the back key closes this screen again.
                    FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                    trans.remove(fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
                    child = null;

                    isDarty = true;
                    updateView();
                    // ロック解除
                    OnClickStopper.unlock();
                }
            });
            Bundle arguments = new Bundle();
            // The current weekday string is passed in, so the child starts from the present
            // selection.
            arguments.putString("moveDay", moveDay);
            fragment.setArguments(arguments);

            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
            trans.add(R.id.fragment_alarm_edit_setting, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
            // child is set after the add, so that onBackKeyPressed forwards the key to the repeat
            // screen while it is shown.
            child = fragment;

        }
    }

    // アラーム加算時間変更ボタンクリック時処理
    public void onButtonAlarmAddWindowTimeClicked(View v){
        LogUtils.d("onButtonAlarmAddWindowTimeClicked");

        // ポップアップ表示
        AddWindowTimeDialog dialog = AddWindowTimeDialog.newInstance(checkWindow);

        if (OnClickStopper.lock(dialog)) {

            dialog.setListener(new AddWindowTimeDialog.OnCommitListener() {
                @Override
                public void onCommit(int type, String time) {
                    // The value is stored exactly as the dialog returns it, and updateView shows
                    // it followed by the minutes unit.
                    checkWindow = time;

                    isDarty = true;
                    updateView();

                    // ロック解除
                    OnClickStopper.unlock();
                }

                @Override
                public void onCanceled(int type, float time) {
                    // ロック解除
                    OnClickStopper.unlock();
                }
            });

            dialog.show(getFragmentManager(), "AddWindowTimeDialog");


        }
    }

    // バックボタンクリック時処理
    public void onButtonBackClicked(View v) {
        // The fragment itself is the lock key, the same key the back key path uses, so one close
        // cannot start twice through these two paths.
        if(OnClickStopper.lock(this)) {
            LogUtils.d("onButtonBackClicked");

            // 閉じる処理
            close();
        }
    }

    /**
     * 終了処理
     */
    private void close() {

        // 値を親に返す。
        AlarmSettingFragment parentFragment = (AlarmSettingFragment) getParentFragment();

        // 変更処理として返す。
        WorkAlarmSettingRecordEntity alarmEntity = new WorkAlarmSettingRecordEntity();

        alarmEntity.setAlarmTime(alarmTime);
        alarmEntity.setEnableFlag(enableFlag);
        alarmEntity.setMoveDay(moveDay);
        alarmEntity.setCheckWindow(checkWindow);
        // Every entity produced here carries deleteFlag "0", and it is built even when nothing was
        // changed.
        alarmEntity.setDeleteFlag("0");

        // Unlike the new-alarm screen, closing always returns the current values; this method
        // releases no lock.
        parentFragment.onEditFragmentClosed(this, alarmEntity);


    }

    /**
     * 表示を変更する
     */
    @Override
    public void updateView() {

        // ユーザが設定した24時間表示か12時間表示かを取得
        String alarmTimeString;

        // The time text is worked out before the aq and activity checks, so this part runs even
        // when the view is not ready.
        if (EnvironmentPreferenceHelper.getTimeStyle() == EnvironmentPreferenceHelper.TimeStyleType.TIME_STYLE_24) {

            alarmTimeString = alarmTime;

        } else {
            // Seconds are appended before conversion, so "07:00" is passed as "07:00:00".
            alarmTimeString = DateTimeConvertHelper.getTimeStringUTC(alarmTime + ":00", false);
        }

        if (aq == null) {
            // 画面の初期化ができていないので、処理をスキップ
            return;
        }

        if (getActivity() == null) {
            // 親画面が消えたのでスキップ
            return;
        }

        // ここにそれぞれの情報を貼付ける処理
        aq.id(R.id.textViewAlarmTime).text(alarmTimeString);

        // 繰り返し曜日を表示
        String showText = "";

        // Any value other than exactly "1111111" must have at least seven characters, or charAt
        // throws. Days are listed Sunday first and then Monday to Saturday by reading indices 0,
        // 6, 5, 4, 3, 2, 1; e.g. "0111110" gives Monday to Friday, and "0000000" gives empty text
        // after the trim.
        if (moveDay.equals("1111111")) {

            // 全曜日が選ばれているので、毎日に切り替える
            aq.id(R.id.textViewAlarmRepeat).text(getActivity().getString(R.string.common_daily));

        } else {

            // 毎日でないので該当の曜日を設定

            if (moveDay.charAt(0) == '1') {
                showText = showText + getActivity().getString(R.string.common_sun);
                showText = showText + " ";
            }
            if (moveDay.charAt(6) == '1') {
                showText = showText + getActivity().getString(R.string.common_mon);
                showText = showText + " ";
            }
            if (moveDay.charAt(5) == '1') {
                showText = showText + getActivity().getString(R.string.common_tue);
                showText = showText + " ";
            }
            if (moveDay.charAt(4) == '1') {
                showText = showText + getActivity().getString(R.string.common_wed);
                showText = showText + " ";
            }
            if (moveDay.charAt(3) == '1') {
                showText = showText + getActivity().getString(R.string.common_thu);
                showText = showText + " ";
            }
            if (moveDay.charAt(2) == '1') {
                showText = showText + getActivity().getString(R.string.common_fri);
                showText = showText + " ";
            }
            if (moveDay.charAt(1) == '1') {
                showText = showText + getActivity().getString(R.string.common_sat);
                showText = showText + " ";
            }

            // スペースをtrimして、セット
            aq.id(R.id.textViewAlarmRepeat).text(showText.trim());

        }

        // 加算時間表示
        showText = checkWindow + getActivity().getString(R.string.common_unit_min);
        aq.id(R.id.textViewAlarmAddWindowTime).text(showText);
    }

    /**
     * HTTP通信完了時のコールバック<BR>
     */
    @Override
    public void onHttpComplete(LocalError localError, WebResponseEntity resultEntity) {

    }

    /**
     * Both IView callbacks are required by the interface and do nothing on this screen.
     */
    @Override
    public void showError(String msg) {

    }

    /**
     * 戻るボタンが押下された時の処理
     *
     * @return ハンドラ処理済の場合はtrue
     */
    @Override
    public boolean onBackKeyPressed() {
        LogUtils.d("onBackKeyPressed isClose=" + isClose);

        // 子フラグメントがある場合
        if (child instanceof IHardKeyListener) {
            // While a repeat screen is open the key is forwarded to it, and false is returned
            // whatever the child does.
            IHardKeyListener listener = (IHardKeyListener) child;
            listener.onBackKeyPressed();

            return false;

            // 子フラグメントがない場合
        } else {
            // With no child the current values are handed back as with the back button; true is
            // returned even when the lock is refused and nothing closes.
            if (OnClickStopper.lock(this)) {
                LogUtils.d("onBackKeyPressed 設定画面は表示されていません。");

                close();
                isClose = true;
            }

            return true;

        }

    }
}
