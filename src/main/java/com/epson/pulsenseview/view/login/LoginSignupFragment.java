/*
 * Login screen fragment: it inflates the login layout, limits the length of the ID and password
 * fields and runs both through an emoji input filter, keeps the login button disabled until both
 * fields hold text, and passes valid credentials to a listener found at attach time. That listener
 * comes from the parent fragment when there is one, otherwise from the host activity. A
 * TextWatcher copies the field text into two string fields, which are also saved to and read back
 * from the instance-state bundle and written into the views again in onStart. A login tap disables
 * the form buttons and opens a network progress dialog, and the host must later call
 * onPostExecuteWebResponse to close the dialog and re-enable the buttons.
 */
package com.epson.pulsenseview.view.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.AppConfig;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.HelpUrl;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.EmojiInputFilter;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.model.helper.UserAccountManager;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.ErrorDialog;

import java.util.Random;

public class LoginSignupFragment extends BaseFragment {

    /**
     * Created in onCreateView, so onStart, onSaveInstanceState and every click handler that goes
     * through it depend on the view having been created first.
     */
    private AQuery aq;
    private OnButtonLoginListener onButtonLoginListener;
    private OnButtonRegisterListener onButtonRegisterListener;

    /**
     * One filter instance is shared by the filter arrays of both the ID and the password field.
     */
    private EmojiInputFilter mFilter = new EmojiInputFilter();

    /**
     * Calls _onAttach only below API 23; on newer versions the listeners are resolved through the
     * Context overload below.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            _onAttach(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _onAttach(context);
    }

    /**
     * A parent fragment, when there is one, must implement both listener interfaces; otherwise
     * the hosting Activity must, or attaching throws ClassCastException.
     */
    public void _onAttach(Context context) {
        LogUtils.d(LogUtils.m());
        // A parent fragment takes priority: the return after both casts means the activity is
        // never checked when this fragment is nested.
        Fragment parent = getParentFragment();
        if (parent != null) {
            try {
                onButtonLoginListener = (OnButtonLoginListener) parent;
            } catch (ClassCastException e) {
                throw new ClassCastException(parent.toString()
                        + " must implement OnButtonLoginListener");
            }

            try {
                onButtonRegisterListener = (OnButtonRegisterListener) parent;
            } catch (ClassCastException e) {
                throw new ClassCastException(parent.toString()
                        + " must implement OnButtonRegisterListener");
            }
            return;
        }

        try {
            onButtonLoginListener = (OnButtonLoginListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnButtonLoginListener");
        }
        try {
            onButtonRegisterListener = (OnButtonRegisterListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnButtonRegisterListener");
        }
    }

    /**
     * Both limits are applied through InputFilter.LengthFilter in onCreateView, so longer pasted
     * text is cut to 256 and 60 characters.
     */
    private static final int MAX_ID_INPUT_LENGTH = 256; // ID最大入力文字数
    private static final int MAX_PASS_INPUT_LENGTH = 60; // パスワード最大入力文字数

    /// 入力されたログインIDを表示するEditText及びパスワードのTextWatcherを設定する。
    private TextWatcher watchHandler = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // パスワード入力にも使われるため、入力内容はログに出さない
            LogUtils.d("onTextChanged() length:" + String.valueOf(s.length()) + " start:" + String.valueOf(start)
                    + " before:" + String.valueOf(before) + " count:" + String.valueOf(count));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // パスワード入力にも使われるため、入力内容はログに出さない
            LogUtils.d("beforeTextChanged() length:" + String.valueOf(s.length()) + " start:" + String.valueOf(start)
                    + " count:" + String.valueOf(count) + " after:" + String.valueOf(after));
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogUtils.d(LogUtils.m());
            // Both fields are copied on every edit to either field, so the two saved strings
            // always match the views after any change.
            savedEditTextLoginId = aq.id(R.id.editTextLoginId).getText().toString();
            savedEditTextPassword = aq.id(R.id.editTextPassword).getText().toString();
            // ID・パスワードの両方に文字が入っているときはLoginButtonを活性にする
            if (aq.id(R.id.editTextLoginId).getText().length() > 0 && aq.id(R.id.editTextPassword).getText().length() > 0) {
                aq.id(R.id.buttonLogin).enabled(true);
                // Half alpha gives the disabled look; for example, ID "a" with an empty password
                // fails the length check and leaves the button disabled and dimmed.
                aq.id(R.id.buttonLogin).getView().setAlpha(1f);
            } else {
                aq.id(R.id.buttonLogin).enabled(false);
                aq.id(R.id.buttonLogin).getView().setAlpha(0.5f);
            }
        }
    };

    /**
     * Start empty and are replaced from the bundle in onCreate and onCreateView, then pushed back
     * into the fields in onStart.
     */
    private String savedEditTextLoginId = "";
    private String savedEditTextPassword = "";

    @Override
    public void onStart() {
        super.onStart();

        LogUtils.d(LogUtils.m() + ":" + savedEditTextLoginId);
        // ボタンタップ時のイベントをハンドルするメソッドを登録
        aq.id(R.id.buttonLogin).clicked(this, "onButtonLoginClicked");
        aq.id(R.id.buttonRegister).clicked(this, "onButtonRegisterClicked");
        aq.id(R.id.buttonForgotPasseord).clicked(this, "onButtonForgotPasseordClicked");

        // ログインIDのEditTextに入力された際のイベントをハンドルするメソッドを登録
        aq.id(R.id.editTextLoginId).textChanged(this, "onEditTextLoginIdChanged");
        ((EditText) (getActivity().findViewById(R.id.editTextLoginId))).addTextChangedListener(watchHandler);
        ((EditText) (getActivity().findViewById(R.id.editTextPassword))).addTextChangedListener(watchHandler);

        // Login starts disabled; the restore below, or the watcher firing when text is set, turns
        // it back on if both fields end up non-empty.
        aq.id(R.id.buttonLogin).enabled(false).getView().setAlpha(0.5f);


        if (aq.id(R.id.editTextLoginId) != null && aq.id(R.id.editTextLoginId).getText() != null) {
             // The password is copied to a local first because setting the ID text fires
             // watchHandler, which reads the still-empty password field into
             // savedEditTextPassword; for example, saved "abc"/"pw" would otherwise restore the
             // password as "".
             String restoredPassword = savedEditTextPassword;
             aq.id(R.id.editTextLoginId).text(savedEditTextLoginId);
             aq.id(R.id.editTextPassword).text(restoredPassword);
            // ID・パスワードが入力済みならログインボタンを活性にする
            if (aq.id(R.id.editTextPassword) != null && aq.id(R.id.editTextPassword).getText() != null
                    && aq.id(R.id.editTextLoginId).getText().length() > 0
                    && aq.id(R.id.editTextPassword).getText().length() > 0
                    ) {
                // Only enables; the alpha was already set by the watcher when the restored text
                // went into the fields.
                aq.id(R.id.buttonLogin).enabled(true);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d(LogUtils.m());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LogUtils.d(LogUtils.m());
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View retView = inflater.inflate(R.layout.fragment_login_signup, container, false);

        final View globalLayoutView = retView;
        globalLayoutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout pass, so the decor view's
                // INVISIBLE-then-VISIBLE toggle runs only once per created view.
                globalLayoutView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                getActivity().getWindow().getDecorView().setVisibility(View.INVISIBLE);
                getActivity().getWindow().getDecorView().setVisibility(View.VISIBLE);
            }
        });

        // Same bundle keys as onCreate and onSaveInstanceState; when both hooks get a bundle, this
        // read gives the same values again.
        if (savedInstanceState != null) {
            savedEditTextLoginId = savedInstanceState.getString("editTextLoginId");
            savedEditTextPassword = savedInstanceState.getString("editTextPassword");
            LogUtils.d(LogUtils.m() + ":" + savedEditTextLoginId);
        } else {
            LogUtils.d(LogUtils.m() + ":savedInstanceState is null");
        }

        aq = new AQuery(getActivity(), retView);

        // LengthFilter runs before the emoji filter, and setFilters replaces any filters the
        // layout declared for these fields.
        InputFilter[] filterId = new InputFilter[]{
                new InputFilter.LengthFilter(MAX_ID_INPUT_LENGTH), mFilter};

        InputFilter[] filterPass = new InputFilter[]{
                new InputFilter.LengthFilter(MAX_PASS_INPUT_LENGTH), mFilter};

        if (aq == null) {
            LogUtils.d("test :aq is null");
        } else {
            // For these two languages the label above the ID field is set to 16sp; other languages
            // keep the layout's size.
            if ((EnvironmentPreferenceHelper.getLanguage() == EnvironmentPreferenceHelper.LanguageType.FR_FR) ||
                    (EnvironmentPreferenceHelper.getLanguage() == EnvironmentPreferenceHelper.LanguageType.ZH_TW)) {
                //フランス語(fr-fr)、繁体語(zh-TW)の場合、LoginIDテキストボックスの文字を16sp指定にする
                aq.id(R.id.textViewLoginId).getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            }
            EditText loginID = aq.id(R.id.editTextLoginId).getEditText();
            EditText password = aq.id(R.id.editTextPassword).getEditText();
            Button guideButton = aq.id(R.id.buttonGuide).getButton();

            if (loginID == null) {
                LogUtils.d("test :id is null");
            } else {
                loginID.setFilters(filterId);
            }
            if (password == null) {
                LogUtils.d("test :pass is null");
            } else {
                password.setFilters(filterPass);
            }
            if (guideButton == null) {
                LogUtils.d("test :guideButton is null");
            } else {
                guideButton.setOnClickListener(mGuideButtonClickListener);
            }
        }


        // 背景写真をランダム表示する
        Random r = new Random();
        // nextInt(3) returns 0, 1 or 2, so exactly one of the three background images below is
        // set.
        int randomnum = r.nextInt(3);

        ImageView imageView = (ImageView) retView.findViewById(R.id.imageViewBgPhoto);
        if (randomnum == 0) {
            imageView.setImageResource(R.drawable.i06_activation_activation_01_bg_photo_6_2x);
        } else if (randomnum == 1) {
            imageView.setImageResource(R.drawable.i06_activation_activation_01_bg_photo_8_2x);
        } else if (randomnum == 2) {
            imageView.setImageResource(R.drawable.i06_activation_activation_01_bg_photo_10_2x);
        }

        return retView;
    }

    public void onViewStateRestored(View view, Bundle b) {
        super.onViewStateRestored(b);
        LogUtils.d(LogUtils.m());
        // Reads the same two keys that onSaveInstanceState writes, leaving the fields unchanged
        // when no bundle is passed.
        if (b != null) {
            savedEditTextLoginId = b.getString("editTextLoginId");
            savedEditTextPassword = b.getString("editTextPassword");
            LogUtils.d(LogUtils.m() + ":" + savedEditTextLoginId);
        } else {
            LogUtils.d(LogUtils.m() + ":savedInstanceState is null");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LogUtils.m());
        if (savedInstanceState != null) {
            savedEditTextLoginId = savedInstanceState.getString("editTextLoginId");
            savedEditTextPassword = savedInstanceState.getString("editTextPassword");
            LogUtils.d(LogUtils.m() + ":" + savedEditTextLoginId);
        } else {
            LogUtils.d(LogUtils.m() + ":savedInstanceState is null");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here must match the reads in onCreate, onCreateView and
        // onViewStateRestored; the password text is also stored in the bundle.
        if (aq.id(R.id.editTextLoginId).getText() != null) {
            LogUtils.d(LogUtils.m() + ":" + aq.id(R.id.editTextLoginId).getText().toString());
            outState.putString("editTextLoginId", aq.id(R.id.editTextLoginId).getText().toString());
        }
        if (aq.id(R.id.editTextPassword).getText() != null) {
            outState.putString("editTextPassword", aq.id(R.id.editTextPassword).getText().toString());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.d(LogUtils.m());
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        LogUtils.d("transit:" + transit + ":enter:" + enter);
        Animation anim = null;
        // Fades in only when opening and entering and fades out only when closing and exiting;
        // every other transition uses the superclass animation.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN
                && enter == true) {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.page_fade_in);
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE
                && enter == false) {
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.page_fade_out);
        } else {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }
        return anim;
    }

    /**
     * [Login] ボタンタップ時のイベントをハンドルするメソッド.
     *
     * @param tappedButton
     */
    public void onButtonLoginClicked(View tappedButton) {
        LogUtils.d("onButtonLoginClicked");
        // When OnClickStopper.lock returns false the tap is ignored, so repeated taps do not start
        // a second login.
        if (!OnClickStopper.lock(tappedButton)) {
            return;
        }
        // Buttons go off before validation; the error path turns them back on, while the success
        // path leaves them off until onPostExecuteWebResponse runs.
        enabledButtons(false);
        CharSequence loginID = aq.id(R.id.editTextLoginId).getText();
        CharSequence password = aq.id(R.id.editTextPassword).getText();

        // ログインID・パスワードの入力をチェック
        LocalError error = LocalError.ERROR_NONE;
        error = UserAccountManager.validateLoginID(loginID.toString());
        LogUtils.d(LogUtils.m() + ":" + error);

        // The password is checked only when the ID passes, so the dialog always shows the first
        // error found.
        if (error.equals(LocalError.ERROR_NONE)) {
            error = UserAccountManager.validatePassword(password.toString());
        }
        LogUtils.d(LogUtils.m() + ":" + error);

        // The dialog's close listener does nothing, because the buttons are already re-enabled
        // before the dialog is shown.
        if (!error.equals(LocalError.ERROR_NONE)) {
            enabledButtons(true);
            String message = getString(error.getStringId());
            ErrorDialog errorDialog = ErrorDialog.newInstance(error.getErrorCoodeString(), message);
            errorDialog.setListener(new ErrorDialog.ErrorDialogListener() {
                @Override
                public void onClose(DialogFragment dialog, int Id) {
                }
            });
            errorDialog.show(getActivity().getSupportFragmentManager(), "ErrorDialog");
            enabledButtons(true);
        } else {
            // Login実行.
            DialogHelper.openNetworkProgress(getActivity());

            // ログインインターフェースへ通知.
            onButtonLoginListener.onButtonClicked(loginID.toString(), password.toString());

        }
    }

    /**
     * [Forgot Passeord] ボタンタップ時のイベントをハンドルするメソッド.
     *
     * @param tappedButton
     */
    public void onButtonForgotPasseordClicked(View tappedButton) {
        LogUtils.d("onButtonForgotPasseordClicked");
        String url;

        String languageCode = EnvironmentPreferenceHelper.getAuthUiLocales();
        // The reset-password URL is a format string filled with the auth UI locale code and opened
        // through an ACTION_VIEW intent.
        url = String.format(AppConfig.RESET_PASSWORD_URL, languageCode);

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * [Register] ボタンタップ時のイベントをハンドルするメソッド.
     *
     * @param tappedButton
     */
    public void onButtonRegisterClicked(View tappedButton) {
        LogUtils.d("onButtonRegisterClicked");
        // The register listener always receives null as its message from this button.
        onButtonRegisterListener.onButtonClicked(null);
    }

    /**
     * 入力されたログインIDを表示するEditText On Change イベントをハンドルするメソッド.
     *
     * @param editTextLoginId
     */
    public void onEditTextLoginIdChanged(View editTextLoginId) {
        LogUtils.d("onEditTextLoginIdChanged");

        // edittextに文字が入っているときはLoginButtonを活性にする
        if (aq.id(R.id.editTextLoginId).getText().length() > 0) {
            // Only enables the button; turning it off again when a field is emptied is left to
            // watchHandler.
            aq.id(R.id.buttonLogin).enabled(true);
        }
    }

    /**
     * Changes only the enabled state of the three form buttons, not their alpha, so the login
     * button keeps full opacity while disabled here.
     */
    private void enabledButtons(boolean enabled) {
        // ログインフォームのボタン制御
        aq.id(R.id.buttonLogin).enabled(enabled);
        aq.id(R.id.buttonForgotPasseord).enabled(enabled);
        aq.id(R.id.buttonRegister).enabled(enabled);
    }


    /**
     * Login ボタンタップイベントインターフェース.
     */
    public interface OnButtonLoginListener {
        /**
         * Called with the field text after both validations pass and the progress dialog has been
         * opened.
         */
        public void onButtonClicked(String loginId, String password);
    }

    /**
     * Register ボタンタップイベントインターフェース.
     */
    public interface OnButtonRegisterListener {
        public void onButtonClicked(String message);
    }

    /**
     * サインイン要求時に実行されたWeb API exec後に呼び出されるメソッド.
     *
     * @param response Web api実行結果情報のエンティティ
     * @param done     ボタンを活性に戻すか
     */
    public void onPostExecuteWebResponse(WebResponseEntity response, boolean done) {
        // The response may be null, in which case the log shows "null" instead of the request
        // code.
        LogUtils.d(LogUtils.m() + ":" + (response != null ? (Object) response.getEpsonWebRequestCode() : "null") + ":" + done);
        DialogHelper.closeNetworkProgress();
        // Passing false keeps the login, forgot-password and register buttons disabled after the
        // progress dialog closes.
        enabledButtons(done);
    }

    public void onPSAgreementResult(boolean StartSync) {
        // When sync is not started, both fields are cleared and the ID field is focused; clearing
        // fires watchHandler, which empties the saved strings and disables the login button.
        if (StartSync == false) {
            aq.id(R.id.editTextLoginId).getEditText().getText().clear();
            aq.id(R.id.editTextPassword).getEditText().getText().clear();
            aq.id(R.id.editTextLoginId).getEditText().requestFocus();
        }
    }

    /**
     * Opens the login guide help page through an ACTION_VIEW intent; it is attached in
     * onCreateView only when the guide button is found in the layout.
     */
    private View.OnClickListener mGuideButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(HelpUrl.getHelpLoginGuideURL()));
            startActivity(intent);
        }
    };

}
