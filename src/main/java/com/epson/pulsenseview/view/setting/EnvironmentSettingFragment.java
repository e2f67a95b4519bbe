/*
 * Shows and edits the environment settings (language, unit system and 12/24-hour time) inside the
 * parent SettingsFragment, and syncs them through the hosting activity, which it casts to
 * ISettingController. On first creation it snapshots the original values and sends an open request
 * with a network progress dialog; onCompleteSettingPref gets the result. Leaving via the back
 * button or back key runs checkDarty: changed values send a close request first, unchanged ones
 * close at once. The isOpen and isClose flags record which request is pending and what to do on
 * completion. A language change recreates the view, carrying state through Global's save-state
 * bundle.
 */
package com.epson.pulsenseview.view.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.ChangeAppState;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.ErrorDetailWebActivity;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.controller.ISettingController;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.exception.BadLogicException;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.MotionEventSplittingHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.PListHelper;
import com.epson.pulsenseview.helper.entity.LanguageEntity;
import com.epson.pulsenseview.helper.entity.LanguageMasterEntity;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.dialog.UnitSelectDialog;

import java.util.ArrayList;

public class EnvironmentSettingFragment extends BaseFragment implements IView, ISettingController, IHardKeyListener {

    /**
     * Bound to the layout in onCreateView; updateView's posted task returns early while it is
     * still null.
     */
    private AQuery aq;
    /**
     * Set only by onButtonUnitClicked and dismissed in onDialogClosed, so that callback must not
     * run before a unit dialog was shown.
     */
    UnitSelectDialog unitSelectDialog;

    /**
     * Kept from onCreateView; a non-null savedInstanceState makes onStart return early.
     */
    private LayoutInflater inflater;
    private ViewGroup container;
    private Bundle savedInstanceState;

    // 子フラグメント
    private IView child = null;

    /**
     * Current values, re-read from preferences by checkDarty and updateView before each use.
     */
    private String language;
    private EnvironmentPreferenceHelper.UnitSystemType unit_system;
    private EnvironmentPreferenceHelper.TimeStyleType time_style;

    /**
     * Snapshot of the values when the screen opened, which checkDarty compares against; refreshed
     * after a successful open request.
     */
    private String languageOriginal;
    private EnvironmentPreferenceHelper.UnitSystemType unitSystemOriginal;
    private EnvironmentPreferenceHelper.TimeStyleType timeStyleOriginal;

    // 画面を閉じるためのフラグ
    private boolean isClose = false;
    /**
     * True while the pending request is the open request; retry uses it to choose between
     * onOpenSettingPref and onCloseSettingPref.
     */
    private boolean isOpen = false;

    /**
     * Checked means 24-hour time; its listener writes the preference on every change.
     */
    Switch timeFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only isClose and languageOriginal are restored; the unit and time originals are re-read
        // from preferences in onCreateView.
        if (null != savedInstanceState) {
            this.isClose = savedInstanceState.getBoolean("isClose");
            this.languageOriginal = savedInstanceState.getString("languageOriginal");
            LogUtils.d("onCreate:languageOriginal = " + this.languageOriginal);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys are read back by onCreate and by the language-change branch of onCreateView.
        outState.putBoolean("isClose", this.isClose);
        outState.putString("languageOriginal", this.languageOriginal);
        LogUtils.d("onSaveInstanceState:languageOriginal = " + this.languageOriginal);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim;
        // Slides in from the right when opening and slides out to the right when closing; every
        // other transition uses the default.
        if ((transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) && enter) {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
        } else if ((transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) && !enter) {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_right);
        } else {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }

        // The super call may return null, so only a real animation is passed to
        // OnClickStopper.unlock.
        if (anim != null) {
            OnClickStopper.unlock(anim);
        }

        return anim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;

        // 引数を取得
        Bundle bundle = getArguments();

        boolean isCreated = false;

        if (bundle != null) {

            // After a language change the view is rebuilt without a system bundle, so state is
            // taken from the Global bundle that onChildAnimationFinish filled; isCreated then
            // suppresses a new open request.
            if (("change.language".equals(bundle.getString(ChangeAppState.KEY_CHANGE_APP_STATE)))
                    && (savedInstanceState == null)) {
                // 言語変更時は保存した状態を復元
                savedInstanceState = Global.getSaveState().getBundle(this.getClass().getName());
                this.savedInstanceState = savedInstanceState;
                this.languageOriginal = savedInstanceState.getString("languageOriginal");
                this.isClose = savedInstanceState.getBoolean("isClose");
                LogUtils.d("onCreateView:languageOriginal from global");
                isCreated = true;
            }
        }

        // 環境設定
        View layout = inflater.inflate(R.layout.fragment_setting_language_etc, container, false);

        // aq初期化
        this.aq = new AQuery(getActivity(), layout);

        // 「＜設定」ボタン
        this.aq.id(R.id.buttonLanguageEtcBack).clicked(this, "onButtonBackClicked");

        // 「言語」ボタン
        this.aq.id(R.id.tableRowLanguage).clicked(this, "onButtonLanguageClicked");
        // 「単位系」ボタン
        this.aq.id(R.id.tableRowUnit).clicked(this, "onButtonUnitClicked");
        // 「時刻表示」ボタン
        this.aq.id(R.id.tableRowTense).clicked(this, "onButtonTenseClicked");

        this.timeFormat = layout.findViewById(R.id.switchTimeFormat);
        // This also fires when updateView calls setChecked and changes the state, writing the same
        // value back to preferences.
        this.timeFormat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                LogUtils.d("onCheckedChanged");
                if (isChecked) {
                    EnvironmentPreferenceHelper.setTimeStyle(EnvironmentPreferenceHelper.TimeStyleType.TIME_STYLE_24);
                } else {
                    EnvironmentPreferenceHelper.setTimeStyle(EnvironmentPreferenceHelper.TimeStyleType.TIME_STYLE_12);
                }
            }
        });

        // Read from preferences only when nothing was restored, so after a language change the
        // pre-change language stays the original and checkDarty reports the change.
        if (this.languageOriginal == null) {
            LogUtils.d("onCreateView:languageOriginal from preference");
            this.languageOriginal = PreferencesUtils.getString(PreferencesKey.LANGUAGE);
        }
        this.unitSystemOriginal  = EnvironmentPreferenceHelper.getUnitSystem();
        this.timeStyleOriginal   = EnvironmentPreferenceHelper.getTimeStyle();

        LogUtils.d("onCreateView:languageOriginal = " + this.languageOriginal);

        // 画面に設定の内容を表示する
        updateView();

        // A restored view or one already closing sends no request; otherwise the open request is
        // sent once, with isOpen set so its completion re-snapshots the originals.
        if (isCreated || isClose) {
            // 復帰時は通信させない
        } else {
            // 初回のみ実行
            this.isOpen = true;
            retry();
        }

        return layout;
    }

    @Override
    public void onStart() {
        LogUtils.d("settingBase:EnvironmentSettingFragment:" + LogUtils.m() + " call");
        super.onStart();

        // タッチイベントの分割を禁止にする
        MotionEventSplittingHelper.disable(getView());

        // On recreation this early return skips only the end log line.
        if (this.savedInstanceState != null) {
            // 復帰時は通信させない
            return;
        }

        LogUtils.d("settingBase:EnvironmentSettingFragment:" + LogUtils.m() + " end");
    }

    @Override
    public void onResume() {
        SettingBaseMaskFragment.resumeMask(this);
        super.onResume();
    }

    /**
     * 「言語」ボタン押下時
     */
    public void onButtonLanguageClicked(View id) {
        // The new fragment serves as the lock key; if another click holds the lock, it is
        // discarded without being shown.
        LanguageSettingFragment fragment = new LanguageSettingFragment();

        // 多重クリック抑止
        if (!OnClickStopper.lock(fragment)) {
            return;
        }

        LogUtils.d("onButtonLanguageClicked");
        getChildFragmentManager().beginTransaction()
                .add(R.id.fragment_language_etc_setting, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        // Kept so that updateView refreshes the child and onBackKeyPressed forwards the back key
        // to it.
        this.child = fragment;
    }

    /**
     * 「単位系」ボタン押下時
     */
    public void onButtonUnitClicked(View id) {
        // Same lock pattern as the language button; the dialog is stored only when the lock
        // succeeds.
        UnitSelectDialog dialog = new UnitSelectDialog();

        if (!OnClickStopper.lock(dialog)) {
            return;
        }
        unitSelectDialog = dialog;

        unitSelectDialog.setTargetFragment(this, 0);
        // Shown on this fragment's own FragmentManager under the tag "unitDialog", with this
        // fragment as its target.
        unitSelectDialog.show(getFragmentManager(), "unitDialog");

    }

    /**
     * 「時制」ボタン押下時
     */
    public void onButtonTenseClicked(View id) {
        LogUtils.d("onButtonTenseClicked");

        // Toggling the switch triggers its listener, which saves the new time style.
        this.timeFormat.setChecked(!this.timeFormat.isChecked());
    }

    /**
     * 「＜設定」ボタン押下時
     */
    public void onButtonBackClicked(View id) {
        // 多重クリック抑止
        if (!OnClickStopper.lock(this)) {
            return;
        }

        LogUtils.d("onButtonBackClicked:isClose = " + this.isClose);

        // If an earlier press already set isClose, this press clears it and sends the open request
        // again instead of closing.
        if (this.isClose) {
            // 2度押し対応
            this.isClose = false;
            this.isOpen = true;
            retry();
            return;
        }

        // With changes, isOpen is cleared so retry sends the close request; its completion then
        // calls close() because isClose is set below. Without changes the fragment closes at once.
        if (checkDarty()) {
            // 設定の更新が必要の場合
            this.isOpen = false;
            retry();
        } else {
            // 設定の更新が不必要の場合
            close();
        }

        // Set after both branches, so a later completion or a second press sees the screen as
        // closing.
        this.isClose = true;
    }

    /**
     * 設定の保存状態をチェックする
     */
    private boolean checkDarty() {
        boolean isDarty = false;
        this.language = PreferencesUtils.getString(PreferencesKey.LANGUAGE);
        this.unit_system = EnvironmentPreferenceHelper.getUnitSystem();
        this.time_style = EnvironmentPreferenceHelper.getTimeStyle();

        // languageOriginal must be non-null here; languages compare case-insensitively, while the
        // enum values compare by identity.
        if (!this.languageOriginal.equalsIgnoreCase(this.language)) {
            isDarty = true;
        }

        if (this.unitSystemOriginal != this.unit_system) {
            isDarty = true;
        }

        if (this.timeStyleOriginal != this.time_style) {
            isDarty = true;
        }

        LogUtils.d("checkDarty:language = " + this.language);
        // toString here needs non-null unit and time values from the helper.
        LogUtils.d("checkDarty:unit_system = " + this.unit_system.toString());
        LogUtils.d("checkDarty:time_style = " + this.time_style.toString());
        LogUtils.d("checkDarty:languageOriginal = " + this.languageOriginal);
        LogUtils.d("checkDarty:unitSystemOriginal = " + this.unitSystemOriginal.toString());
        LogUtils.d("checkDarty:timeStyleOriginal = " + this.timeStyleOriginal.toString());
        LogUtils.d("checkDarty:is darty = " + isDarty);
        return isDarty;
    }

    /**
     * Returns the position of the current language in the master list, or 0 when no code matches.
     * For a list with codes a, b, c and language "B", the loop stops at i = 1 and returns 1.
     */
    private int getIndex() {
        LanguageMasterEntity master = PListHelper.getLanguageMaster(getActivity());
        ArrayList<LanguageEntity> languageList = master.getLanguageList();

        int index = 0;
        for (int i = 0; i < languageList.size(); i++) {
            String code = languageList.get(i).getCode();
            // this.language must be set first; updateView assigns it just before calling this.
            if (this.language.equalsIgnoreCase(code)) {
                index = i;
                break;
            }
        }

        return index;
    }

    @Override
    public void updateView() {
        // Posting to the main looper lets callers on any thread use this, but the work runs later,
        // so aq and child are checked when it runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                // 子フラグメント
                if (child != null) {
                    // The child is refreshed first, even if this fragment's own view is not built
                    // yet.
                    child.updateView();
                }

                if (aq == null) {
                    return;
                }

                language = PreferencesUtils.getString(PreferencesKey.LANGUAGE);
                unit_system = EnvironmentPreferenceHelper.getUnitSystem();
                time_style = EnvironmentPreferenceHelper.getTimeStyle();
                LogUtils.d("language = " + language);
                LogUtils.d("unit_system = " + unit_system.toString());
                LogUtils.d("time_style = " + time_style.toString());

                // ---------- 「言語」 ----------
                // 表示文字列を決定
                LanguageMasterEntity master = PListHelper.getLanguageMaster(getActivity());
                if (master == null) {
                    // TODO マスタファイルが無い

                    // 以降の処理を実施不可
                    return;
                }
                ArrayList<LanguageEntity> languageList = master.getLanguageList();
                // Stays empty if no master entry matches the current language.
                String languageString = "";
                // The language's position is used as an index into every entry's display list, so
                // each name is shown in the current language. With the current language at
                // position 1, the display string is entry 1's display list element 1.
                int key = getIndex();
                for (int i = 0; i < languageList.size(); i++) {
                    String code = languageList.get(i).getCode();
                    if (code.equalsIgnoreCase(language)) {
                        languageString = languageList.get(i).getDisplayList().get(key);
                        LogUtils.d("code = " + code);
                        LogUtils.d("display = " + languageString);
                        break;
                    }
                }

                // 文字列を画面上に表示
                aq.id(R.id.textViewLanguage).getTextView().setText(languageString);

                // ---------- 「単位系」----------
                // 表示する単位系を決定
                if (unit_system == null) {
                    unit_system = EnvironmentPreferenceHelper.getUnitSystem();
                }
                String unitString;
                // Any value other than IMPERIAL_UNITS is shown as metric.
                if (unit_system == EnvironmentPreferenceHelper.UnitSystemType.IMPERIAL_UNITS) {
                    unitString = getActivity().getString(R.string.common_unit_imperial_units);
                } else {
                    // メートル法
                    unitString = getActivity().getString(R.string.common_unit_metric_system);
                }

                // 文字列を画面上に表示
                aq.id(R.id.textViewUnit).getTextView().setText(unitString);

                if (timeFormat != null) {
                    if (time_style == null) {
                        time_style = EnvironmentPreferenceHelper.getTimeStyle();
                    }
                    // setChecked fires the switch listener when the state changes, which stores
                    // the same style again.
                    if (time_style == EnvironmentPreferenceHelper.TimeStyleType.TIME_STYLE_24) {
                        timeFormat.setChecked(true);
                    } else {
                        timeFormat.setChecked(false);
                    }
                }
            }
        });
    }

    public void onDialogClosed() {
        LogUtils.d("onDialogClosed");
        // Dismisses the dialog, refreshes the view and releases the click lock taken in
        // onButtonUnitClicked.
        this.unitSelectDialog.dismiss();
        // 画面に設定の内容を表示する
        updateView();
        // 多重クリック抑止解除
        OnClickStopper.unlock();
    }

    /**
     * 子Fragment終了後の画面更新
     */
    public void onChildFragmentClosed(Fragment fragment) {
        LogUtils.d(LogUtils.m());
        // Removes the language screen with the close transition; clearing child stops back-key
        // forwarding and child refreshes.
        getChildFragmentManager().beginTransaction().remove(fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).commit();
        this.child = null;
        // 画面に設定の内容を表示する
        updateView();
    }

    /**
     * 言語アニメーション処理終了後のコールバックメソッド
     */
    public void onChildAnimationFinish() {

        // Fills the Global bundle for this class with isClose and languageOriginal, so the rebuilt
        // fragment can restore them in onCreateView.
        Bundle bundle = Global.getSaveState().getBundle(this.getClass().getName());
        this.onSaveInstanceState(bundle);

        ((MainActivity)getActivity()).recreateView("change.language");

    }

    /**
     * isOpen chooses the request, and the progress dialog opened at the end is closed in
     * onCompleteSettingPref.
     */
    private void retry() {
        ISettingController controller = (ISettingController)getActivity();
        if (this.isOpen) {
            controller.onOpenSettingPref(SettingPrefType.ENVVIRONMENT);
        } else {
            // The current language is copied into WEB_LANGUAGE before the close request is sent.
            PreferencesUtils.setString(PreferencesKey.WEB_LANGUAGE, PreferencesUtils.getString(PreferencesKey.LANGUAGE));
            controller.onCloseSettingPref(SettingPrefType.ENVVIRONMENT);
        }
        DialogHelper.openNetworkProgress(getActivity());
    }

    private void close() {

        // Posted to the main thread. A null parent passes the cast but fails the instanceof test
        // and raises BadLogicException; otherwise the parent removes this fragment.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                SettingsFragment fragment = (SettingsFragment)getParentFragment();
                if (!(fragment instanceof SettingsFragment)) {
                    throw new BadLogicException("SettingsFragment not found.");
                }
                closeThisFragment();
            }
        });
    }

    private void closeThisFragment() {
        SettingsFragment fragment = (SettingsFragment)getParentFragment();
        fragment.onChildFragmentClosed(this);
    }

    @Override
    public void onHttpComplete(LocalError error, WebResponseEntity response) {
        LogUtils.d("settingBase:EnvironmentSettingFragment:" + LogUtils.m() + " call");
        LogUtils.d(LogUtils.m());
        // Only refreshes the display; request outcomes are handled in onCompleteSettingPref.
        updateView();
        LogUtils.d("settingBase:EnvironmentSettingFragment:" + LogUtils.m() + " end");
    }

    @Override
    public void onCompleteSettingPref(SettingPrefType pref, final LocalError error) {
        LogUtils.d("settingBase:EnvironmentSettingFragment:" + LogUtils.m() + " call");

        // Completions for other preference types are ignored.
        if (pref != SettingPrefType.ENVVIRONMENT) {
            // 環境設定に対する処理のみ対応
            return;
        }

        updateView();

        DialogHelper.closeNetworkProgress2();

        // On success a pending close finishes by leaving the screen; an open request instead
        // re-snapshots the originals and clears isOpen, so later checkDarty calls compare against
        // server-synced values.
        if (error == LocalError.ERROR_NONE) {
            // 成功時の処理
            LogUtils.d("onHttpComplete:OK");

            if (this.isClose) {
                LogUtils.d("onHttpComplete:isClose");
                close();
            } else if (this.isOpen) {
                languageOriginal = PreferencesUtils.getString(PreferencesKey.LANGUAGE);
                unitSystemOriginal   = EnvironmentPreferenceHelper.getUnitSystem();
                timeStyleOriginal    = EnvironmentPreferenceHelper.getTimeStyle();
                this.isOpen = false;
            }

        } else {
            // 失敗時の処理
            LogUtils.d("onHttpComplete:NG:" + error);
            // On failure the error dialog is shown on the UI thread, and the activity is checked
            // again there because it may be finishing by then.
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    // 多重押し対策
                    OnClickStopper.lock(EnvironmentSettingFragment.this);
                    DialogHelper.openCommonDialog(getActivity(), error, new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onButtonClick(CommonDialog commonDialog, int button) {
                            // 設定画面へ戻る
                            close();
                            isClose = true;
                        }

                        @Override
                        public void onDetailButtonClick(LocalError error) {
                            // 設定画面へ戻り、ErrorDetailWebActivityを起動
                            close();
                            isClose = true;
                            ErrorDetailWebActivity.start(getActivity(), HelpUrl.getHelpLocalErrorURL(error));
                        }

                        @Override
                        public void onCancel() {
                            // 設定画面へ戻る
                            close();
                            isClose = true;
                        }
                    }, false);
                }
            });
        }

        LogUtils.d("settingBase:EnvironmentSettingFragment:" + LogUtils.m() + " end");
    }

    /**
     * These no-ops complete ISettingController; this fragment only receives completions, and the
     * activity sends the requests.
     */
    @Override
    public void onOpenSettingPref(SettingPrefType pref) {
        // 何もしない
    }

    @Override
    public void onCloseSettingPref(SettingPrefType pref) {
        // 何もしない
    }

    @Override
    public void showError(String errorMessage) {
        // 何もしない
    }

    @Override
    public boolean onBackKeyPressed() {
        LogUtils.d("onBackKeyPressed isClose=" + this.isClose);

        // A child that handles hard keys gets the event and this returns false; otherwise this
        // returns true.
        if (this.child instanceof IHardKeyListener) {
            // 子フラグメントのハードキーイベントのみを処理
            ((IHardKeyListener) this.child).onBackKeyPressed();
            return false;
        }

        // 多重クリック抑止
        if (!OnClickStopper.lock(this)) {
            // While the click lock is held the key is reported as handled and nothing else
            // happens.
            return true;
        }
        // Same dirty check as the back button, but there is no second-press branch that resends
        // the open request.
        if (checkDarty()) {
            // 設定の更新が必要の場合
            this.isOpen = false;
            retry();
        } else {
            // 設定の更新が不必要の場合
            close();
        }
        this.isClose = true;
        return true;
    }
}
