/*
 * Base class for the input sub-screens hosted by InputFragment. Subclasses implement the connect,
 * graph and update hooks, while this class forwards shared state to the owning inputFragment: the
 * first-connect flag, the close-settle flag, the connection count, the error dialog manager and
 * the term-meter graph. The progress display is reference-counted through inputFragment, so
 * openProgressDialog and closeProgressDialog must be called in pairs, one pair per request.
 * inputFragment must be assigned before any helper here runs, because every helper dereferences
 * it.
 */
package com.epson.pulsenseview.view.input;

import android.content.res.Resources;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.DialogHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.view.BaseFragment;
import com.epson.pulsenseview.view.dialog.ConfirmDialog;

import java.util.Date;
import java.util.List;

public abstract class AbstractBaseFragment extends BaseFragment {
    public static String NEW_ITEM_ID = "-1";
    protected Date firstTime = null;
    protected InputTimeBaseView inputTimeBaseView;
    public InputFragment inputFragment = null;

    /**
     * Exposed through isClickable and setClickable; nothing else in this class reads it.
     */
    private boolean isClickable = true;

    protected abstract <T> void connectSet(T item);
    protected abstract <T> void connectAdd(T item);
    protected abstract <T> void connectDelete(T item);
    protected abstract void connectGet();
    protected abstract void connectSummary();
    protected abstract void initTimeBaseView(AQuery aQuery, int type);
    protected abstract <T> void setGraphEntities(List<T> entities);
    protected abstract void update();
    protected abstract int getUpdateCount();

    public boolean isClickable() {
        return isClickable;
    }

    // 日・週・月の期間モード
    protected int convertIndexToTermHelperMode(int index) {
       // Index 0 gives 1, 1 gives 7 and 2 gives 31; any other index throws
       // ArrayIndexOutOfBoundsException.
       return new int[]{ 1, 7, 31 }[index];
    }

    protected void closeInputFragment() {
        inputFragment.getInputFragmentEventListener().onFirstConnectionError();
    }

    protected boolean isCloseSettle() {
        return inputFragment.isCloseSettle();
    }

    protected Date getTargetDateUTC() {
        // The target date comes from the main screen's term-meter graph and is converted from
        // local time to UTC before use.
        return DateTimeConvertHelper.local2UTC(inputFragment.mainFragmentContext.getTermMeterGraph().getTarget());
    }

    protected boolean getIsFiast() {
        return inputFragment.mainFragmentContext.getTermMeterGraph().isFirst();
    }

    protected int getStartTermType() {
        return inputFragment.mainFragmentContext.getTermMeterGraph().getTermType();
    }

    protected boolean getFirstConnect() {
        return inputFragment.isFirstConnect();
    }

    protected void setFirstConnect(boolean firstConnect) {
        inputFragment.setFirstConnect(firstConnect);
    }

    protected void openProgressDialog() {
        // The count rises on every call, but the dialog opens and clicks lock only on the step
        // from 0 to 1, so concurrent requests share one dialog and one lock.
        inputFragment.connectCountUp();
        if (inputFragment.getConnectCount() == 1) {
            // ネットワークプログレス表示と入力系をロック
            DialogHelper.openNetworkProgress(getActivity());
            OnClickStopper.lock(inputFragment);
        }
    }

    protected void closeProgressDialog() {
        // connectCountDown clamps at zero, so an extra close cannot make the count negative; the
        // UI is released only when no connection remains open.
        inputFragment.connectCountDown();
        if (!inputFragment.isConnecting()) {
            // ネットワークプログレス非表示と入力系をアンロック
            DialogHelper.closeNetworkProgress();
            OnClickStopper.unlock();
            // エラーで閉じる処理
            if(inputFragment.isCloseSettle()) {
                closeInputFragment();
            }
        }
    }

    protected void openConfirmDialog(ConfirmDialog.ConfirmDialogListener listener, int targetid) {
        Resources resources = getResources();
        ConfirmDialog dialog = ConfirmDialog.newInstance(
                resources.getString(R.string.common_delete_confirm_title),
                resources.getString(R.string.common_delete_confirm),
                targetid + "");

        dialog.setListener(listener);
        // The dialog tag is the concrete subclass's simple name, not this base class's name.
        dialog.show(getActivity().getSupportFragmentManager(), getClass().getSimpleName());
    }

    protected void openErrorDialog(LocalError error) {
        // Once the screen is settling to close, further errors are dropped instead of stacking
        // dialogs over the closing screen.
        if (!inputFragment.isCloseSettle()) {
            inputFragment.errorDialogManager.showDialog(error);
        }
    }

    public void setClickable(boolean yn) {
        isClickable = yn;
    }

    protected boolean equalsHourAndMinute(String t1, String t2) {
        // Requires equal length, then compares the first six characters, e.g. "abcdefXY" and
        // "abcdefZW" give true; a t2 shorter than six characters throws
        // StringIndexOutOfBoundsException.
        return t1.length() == t2.length() && t1.startsWith(t2.substring(0, 6));
    }
    protected boolean equalsObject(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            // If either argument is null, the result is true only when both are null.
            return o1 == o2;
        } else {
            return o1.equals(o2);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
