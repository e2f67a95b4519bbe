/*
 * Hosts the meal, weight and sleep input fragments as children and holds the state they share: a
 * count of open connections, the first-connect and close-settle flags, the error dialog manager
 * and the main screen context. onCreateView locks portrait orientation, creates the children or
 * finds them by tag after a restore, and links each child back to this instance. Data-layer
 * completions arrive through onComplete and onHttpComplete and are forwarded to the children.
 * onDestroy chooses the orientation to restore from mainFragmentContext, so that context should be
 * set first.
 */
package com.epson.pulsenseview.view.input;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.input.IInputDataListener;
import com.epson.pulsenseview.constant.InputAction;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.NetworkProgressDialog;
import com.epson.pulsenseview.view.mainapp.MainFragmentContext;
import com.epson.pulsenseview.view.mainapp.OrientationHelper;
import com.epson.pulsenseview.view.setting.IView;

public class InputFragment extends BaseFragment implements IView, IInputDataListener {
    private AQuery aQuery;

    public static final String FRAGMENT_INPUT_FIRST_DATE = "fragment_input_first_date";

    /**
     * Static, so it is shared by all instances and reassigned by each onCreateView.
     */
    public static InputScrollView scrollView;

    /**
     * Raised by connectCountUp and lowered with a clamp at zero by connectCountDown; a value above
     * zero means a request is in flight.
     */
    private int connectCount = 0;
    /**
     * Reset on each onCreateView and cleared by ErrorDialogManager.onClose after the first error
     * dialog closes.
     */
    private boolean isFirstConnect = true;
    /**
     * Set by ErrorDialogManager on a first-connection error; once set, new error dialogs are
     * suppressed and closeProgressDialog closes the screen.
     */
    private boolean isCloseSettle = false;
    public MainFragmentContext mainFragmentContext = null;

    public ErrorDialogManager errorDialogManager;

    private MealFragment mealFragment;
    private WeightFragment weightFragment;
    private SleepFragment sleepFragment;

    public MealFragment getMealFragment() {return mealFragment;}
    public WeightFragment getWeightFragment() {return weightFragment;}
    public SleepFragment getSleepFragment() {return sleepFragment;}

    public boolean isFirstConnect() { return isFirstConnect; }
    public void setFirstConnect(boolean firstConnect) { isFirstConnect = firstConnect; }
    public boolean isCloseSettle() { return isCloseSettle; }
    public void setCloseSettle(boolean closeSettle) { isCloseSettle = closeSettle; }
    public void setMainFragmentContext(MainFragmentContext mainFragmentContext) { this.mainFragmentContext = mainFragmentContext; }

    private IInputFragmentEventListener inputFragmentEventListener;
    public void setInputFragmentEventListener(IInputFragmentEventListener listener) {this.inputFragmentEventListener = listener; }
    public IInputFragmentEventListener getInputFragmentEventListener() { return inputFragmentEventListener; }

    public NetworkAlertManager networkAlertManager;
    public NetworkProgressDialog networkProgressDialog;

    /**
     * コンストラクタ
     */
    public InputFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(LogUtils.m());
        // 画面を縦向きに固定する
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // エラー管理マネージャインスタンス化
        errorDialogManager = new ErrorDialogManager(this);

        // Reset here so a re-created view starts again as a first connection that is not closing.
        isFirstConnect = true;
        isCloseSettle = false;

        // viewの生成
        View view = inflater.inflate(R.layout.fragment_input, container, false);
        aQuery = new AQuery(view);
        scrollView = (InputScrollView)aQuery.id(R.id.fragment_input_scrollview).getView();

        FragmentManager manager = getChildFragmentManager();
        try {
            // With no saved state, new children are added under tags; otherwise the
            // FragmentManager has already restored them, and the lookups must use the same tags as
            // the add calls, "AAAAA" for meal.
            if (savedInstanceState == null) {
                mealFragment = new MealFragment();
                // The back-reference is set before commit so the child can reach the shared state
                // as soon as it is attached.
                mealFragment.inputFragment = this;
                weightFragment = new WeightFragment();
                weightFragment.inputFragment = this;
                sleepFragment = new SleepFragment();
                sleepFragment.inputFragment = this;
                getChildFragmentManager().beginTransaction()
                        .add(R.id.fragment_input_layout_body, mealFragment, "AAAAA")
                        .add(R.id.fragment_input_layout_body, weightFragment, "WeightFragment")
                        .add(R.id.fragment_input_layout_body, sleepFragment, "SleepFragment")
                        .commit();
            } else {
                mealFragment = (MealFragment) manager.findFragmentByTag("AAAAA");
                // Restored children are new instances whose plain field is unset, so the
                // back-reference is assigned again.
                mealFragment.inputFragment = this;
                weightFragment = (WeightFragment) manager.findFragmentByTag("WeightFragment");
                weightFragment.inputFragment = this;
                sleepFragment = (SleepFragment) manager.findFragmentByTag("SleepFragment");
                sleepFragment.inputFragment = this;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If setup fails, the orientation is restored instead of staying locked to portrait.
            getActivity().setRequestedOrientation(OrientationHelper.decideRequestedOrientation(mainFragmentContext));
        }

        return view;
    }

    @Override
    public void onResume() {
        LogUtils.d(LogUtils.m());
        super.onResume();
    }

    /**
     * アニメーションを指定する
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation;
        // Open-enter uses the up animation and close-exit the down animation; exit and default
        // animations are handed to OnClickStopper.unlock, and a null default animation is not.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter) {
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.up);
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE && !enter) {
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.down);
            OnClickStopper.unlock(animation);
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
            if (animation != null) {
                OnClickStopper.unlock(animation);
            }
        }
        return animation;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LogUtils.d(LogUtils.m());
        super.onDestroy();
        // The orientation chosen from mainFragmentContext replaces the portrait lock set in
        // onCreateView.
        getActivity().setRequestedOrientation(OrientationHelper.decideRequestedOrientation(mainFragmentContext));
    }

    @Override
    public void showError(String errorMessage) {
    }


    @Override
    public void onHttpComplete(LocalError error, WebResponseEntity entity) {
        // Only sleepFragment receives HTTP completions; instanceof is false for null, so an unset
        // child is skipped.
        if (sleepFragment instanceof IView) {
            ((IView) sleepFragment).onHttpComplete(error, entity);
        }
    }

    @Override
    public void onComplete(InputAction action, LocalError error, WebResponseEntity entity) {
        // The same action, error and entity go to all three children; a null child fails the
        // instanceof check and is skipped.
        if (mealFragment instanceof IInputDataListener) {
            mealFragment.onComplete(action, error, entity);
        }
        if (weightFragment instanceof IInputDataListener) {
            weightFragment.onComplete(action, error, entity);
        }
        if (sleepFragment instanceof IInputDataListener) {
            sleepFragment.onComplete(action, error, entity);
        }
    }

    public boolean isUpdate() {
        // True when any child reports pending updates, e.g. counts 0, 2 and 0 give true; each
        // child must already exist.
        return mealFragment.getUpdateCount() + weightFragment.getUpdateCount() + sleepFragment.getUpdateCount() > 0;
    }

    public void connectCountUp() {
        connectCount++;
    }

    public void connectCountDown() {
        connectCount--;
        // The clamp keeps unpaired decrements from hiding later connections, e.g. down, then up,
        // leaves 1 rather than 0.
        if (connectCount < 0) {
            connectCount = 0;
        }
    }

    public boolean isConnecting() {
        return connectCount > 0;
    }

    public int getConnectCount() {
        return connectCount;
    }

    @Override
    public void updateView() {

    }
}
