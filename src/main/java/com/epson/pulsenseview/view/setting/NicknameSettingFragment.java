/*
 * Edits the user nickname in a text field prefilled from preferences, limited to 20 characters and
 * filtered by EmojiInputFilter. Cancel and the back key tell the parent ProfileSettingFragment
 * through onChildFragmentClosed(this, false) without saving. OK rejects input that is blank after
 * StrUtils.trimSpace; otherwise it saves to preferences, hides the keyboard and reports
 * onChildFragmentClosed(this, true). The keyboard is forced up in onResume and hidden in onPause,
 * both through the AQuery instance built in onCreateView, so the view must exist before resume.
 */
package com.epson.pulsenseview.view.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.CommonDialogType;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.EmojiInputFilter;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.utility.StrUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.CommonDialog;
import com.epson.pulsenseview.view.dialog.CommonDialog.CommonDialogListener;

/**
 * ニックネーム設定画面
 * <pre>
 * SharedPreferences
 *   nickname		ニックネーム
 * </pre>
 */
public class NicknameSettingFragment extends BaseFragment implements IView, IHardKeyListener{
    /**
     * LengthFilter counts Java chars, so input stops at 20 UTF-16 units.
     */
    private static final int MAX_INPUT_LENGTH = 20;

    /**
     * One filter instance is reused each time the view is built.
     */
    private EmojiInputFilter mFilter = new EmojiInputFilter();
    /**
     * Created in onCreateView; onResume, updateView and the OK handler use it.
     */
    private AQuery aq;

    public interface INicknameSettingFragmentListener {
        void onCompleteClicked(String oldNickname, String newNickname, byte[] iconBytes);
        void onCancelClicked();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        LogUtils.d("NicknameSettingFragment : onResume()");
        super.onResume();
        
        // ソフトキーボードを常に表示する
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        
        //keyboard 表示 
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
          aq.id(R.id.editTextNickName).getEditText(), InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onPause() {
        LogUtils.d("NicknameSettingFragment : onPause()");
        super.onPause();
        // ソフトキーボードの隠蔽 
        
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);        
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onBackKeyPressed() {
        // Back closes without saving and without taking the click lock, unlike the buttons.
        LogUtils.d("onBackKeyPressed 設定画面は表示されていません。");
        // Always consumes the key, so the activity never handles it for this screen.
        close();
        return true;
    }

    @Override
    public void showError(String logText) {
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;
        // Slides in from the bottom on open and out to the bottom on close.
        if(transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter){
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
        }else if(transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter){
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);
        }else{
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }
        // A null animation skips unlocking.
        if (animation != null) {
            OnClickStopper.unlock(animation);
        }
        return animation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_nickname, container, false);
        
        FragmentActivity activity = getActivity();
        aq = new AQuery(activity, view);

        // AQuery calls these handlers by name through reflection, so they must stay public, take a
        // View, and keep these exact names.
        aq.id(R.id.buttonCancel).clicked(this, "onButtonCancelClicked"); 
        aq.id(R.id.buttonComplete).clicked(this, "onButtonCompleteClicked");

        // 入力文字制限
        EmojiInputFilter filter = mFilter;
        // Length is checked first, then the emoji filter.
        InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(MAX_INPUT_LENGTH), filter };
        aq.id(R.id.editTextNickName).getEditText().setFilters(filters);  
        
        // Prefills the field with the saved nickname.
        updateView();
        return view;
    }

    /** キャンセル ボタン タップ時 */
    public void onButtonCancelClicked(View v) {
        if (!OnClickStopper.lock(this)) {
            return;
        }
        LogUtils.d("onButtonCancelClicked");
        close();
    }

    private void close() {
        // The parent must be a ProfileSettingFragment, otherwise this cast throws; false reports
        // that nothing was saved.
        ProfileSettingFragment pf = (ProfileSettingFragment) this.getParentFragment();
        pf.onChildFragmentClosed(this, false);
    }

    /** OK ボタン タップ時 */
    public void onButtonCompleteClicked(View v) {
        if (!OnClickStopper.lock(this)) {
            return; // 処理中ならスキップする
        }
        LogUtils.d("onButtonCompleteClicked");
        String nickName = this.aq.id(R.id.editTextNickName).getText().toString();
        // Input of only spaces, e.g. "   ", trims to length 0 and is rejected.
        if(StrUtils.trimSpace(nickName).length() == 0){
            // 空白のみの場合はポップアップを表示し、エディットの表示はそのまま
            DialogHelper.openCommonDialog(getActivity(), CommonDialogType.OK,
                    getResources().getString(R.string.setting_prof_nickname_popup),
                    new CommonDialogListener() {
                        @Override
                        public void onButtonClick(CommonDialog commonDialog, int buttonId) {
                            // Only the dialog button releases the click lock, so the user can edit
                            // and press OK again.
                            OnClickStopper.unlock();
                        }
                        @Override
                        public void onCancel() {
                        }
                        @Override
                        public void onDetailButtonClick(LocalError localError) {
                        }
                    }, true);
            return;
        }

        // Saved before the parent is told, so it can read the new value from preferences.
        PreferencesUtils.setString(PreferencesKey.NICKNAME, nickName);
        
        LogUtils.d("userName = " + nickName);

        // ソフトキーを隠蔽
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);
        ProfileSettingFragment pf = (ProfileSettingFragment) this.getParentFragment();
        // true reports that a new nickname was saved.
        pf.onChildFragmentClosed(this, true);
    }

    @Override
    public void updateView() {
        // 初期表示
        LogUtils.d("updateView");
        String nickname = PreferencesUtils.getString(PreferencesKey.NICKNAME);
        LogUtils.d("nickname = " + nickname);
        // Overwrites whatever is in the field with the stored value.
        this.aq.id(R.id.editTextNickName).text(nickname);

    }

    /** WebAPI の結果を受け取る。 */
    @Override
    public void onHttpComplete(LocalError localError, WebResponseEntity entity) {
        // No web calls are made here; the result is only logged.
        LogUtils.d(LogUtils.m());
    }
}
