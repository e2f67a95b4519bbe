/*
 * Shows a seven-row checklist of the days an alarm repeats on and hands the edited choice back as
 * a seven-character "1"/"0" string. onCreateView reads the "moveDay" argument, reorders its
 * characters into the Sunday-to-Saturday row order and builds the adapter. Row taps flip that
 * row's checkbox. When the back button or hardware back key is pressed, setResultData undoes the
 * reordering and close passes the string to the OnCommitListener. setListener must therefore be
 * called before either back path can run.
 */
package com.epson.pulsenseview.view.setting;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.IHardKeyListener;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment
 * アラーム　繰り返し設定
 *
 */
public class AlarmRepeatSettingFragment extends BaseFragment implements
        IView, AdapterView.OnItemClickListener, IHardKeyListener {

    private AlarmRepeatSettingAdapter mAdapter;
    private AQuery aq;
    private ListView listView;
    /**
     * Only ever set to false here; no shown code reads it.
     */
    private boolean isDarty = false;
    /**
     * Set after a hardware-back commit; it is only written to the log.
     */
    private boolean isClose = false;

    private OnCommitListener listener;

    /**
     * Row-order copy of the argument string, built by appending in onCreateView, where index 0 is
     * Sunday and index 6 is Saturday.
     */
    private String moveDay  = "";

    /**
     * close calls the listener without a null check, so it must be set before the user can go
     * back.
     */
    public void setListener(OnCommitListener listener) {
        this.listener = listener;
    }

    public interface OnCommitListener {

        /**
         * アラーム繰り返し設定を終了
         */
        void onCommit(int checkedId,String day);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * アニメーションの設定用メソッド
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter,
                                       int nextAnim) {
        Animation anim = null;
        // Only a forward open slides in and only a pop slides out; every other transition uses the
        // default.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN && enter) {
            // スライドイン(push)
            anim = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_in_from_right);
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE
                && !enter) { // スライドアウト(pop)
            anim = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_out_to_right);
        } else {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        }
        // Loaded and inherited animations alike are handed to OnClickStopper.unlock; a null result
        // is returned without it.
        if (anim != null) {
            OnClickStopper.unlock(anim);
        }
        return anim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Requires arguments carrying "moveDay" with at least seven characters; a missing bundle
        // or key throws a NullPointerException, and a shorter string makes charAt throw.
        Bundle args = getArguments();
        String temp_moveDay = args.getString("moveDay");

        View view = inflater.inflate(
                R.layout.fragment_setting_alarm_repeat,
                container, false);

        aq = new AQuery(getActivity(), view);
        listView = aq.id(R.id.listViewAlarmRepeat).getListView();
        // AQuery finds this handler by its method name, so onButtonBackClicked must stay public,
        // keep its View parameter and keep this exact name.
        aq.id(R.id.buttonAlarmRepeatBack).clicked(this, "onButtonBackClicked");

        List<AlarmRepeatSettingData> data = new ArrayList<AlarmRepeatSettingData>();

        // Row labels in display order, Sunday first; their index matches the index into moveDay.
        String[] dayStr = new String[]{
                getActivity().getString(R.string.common_sunday),
                getActivity().getString(R.string.common_monday),
                getActivity().getString(R.string.common_tuesday),
                getActivity().getString(R.string.common_wedensday),
                getActivity().getString(R.string.common_thursday),
                getActivity().getString(R.string.common_friday),
                getActivity().getString(R.string.common_saturday)
        };

        LogUtils.d("Alarm Check :temp_moveDay = " + temp_moveDay);

        // Argument position 0 maps to row 0, and positions 6 down to 1 map to rows 1 to 6. For
        // example, argument "0100000" becomes "0000001", so only Saturday is checked. Any
        // character other than '1' counts as unchecked.
        moveDay = moveDay + ((temp_moveDay.charAt(0) == '1')?"1":"0");
        moveDay = moveDay + ((temp_moveDay.charAt(6) == '1')?"1":"0");
        moveDay = moveDay + ((temp_moveDay.charAt(5) == '1')?"1":"0");
        moveDay = moveDay + ((temp_moveDay.charAt(4) == '1')?"1":"0");
        moveDay = moveDay + ((temp_moveDay.charAt(3) == '1')?"1":"0");
        moveDay = moveDay + ((temp_moveDay.charAt(2) == '1')?"1":"0");
        moveDay = moveDay + ((temp_moveDay.charAt(1) == '1')?"1":"0");

        LogUtils.d("Alarm Check :moveDay = " + moveDay);

        // 設定項目を作成。動的に変突然場合は見出しは都度作成すること
        for (int day = 0;day < 7;day++){
            // Each of the seven rows is checked exactly when its moveDay character is '1'.
            if (moveDay.charAt(day) == '1') {
                AlarmRepeatSettingData item = new AlarmRepeatSettingData(
                        dayStr[day],true);
                data.add(item);
            } else {
                AlarmRepeatSettingData item = new AlarmRepeatSettingData(
                        dayStr[day],false);
                data.add(item);
            }
        }


        mAdapter = new AlarmRepeatSettingAdapter(view.getContext(), data);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        return view;
    }

    /**
     * This method and the next two only satisfy IView and do nothing on this screen.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void onHttpComplete(LocalError localError, WebResponseEntity response) {
    }

    @Override
    public void showError(String errorMessage) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        LogUtils.d("onItemClick");

        // The checkbox is looked up in the tapped row's own view, so only that row changes.
        CheckBox c = (CheckBox)
                view.findViewById(R.id.checkBoxAlarmRepeatSettingItem);
        // Only the row's checkbox view is toggled; the adapter's listener copies it into the row's
        // data, which setResultData reads.
        c.setChecked(!c.isChecked() );
    }

    /**
     * Inverse of the mapping in onCreateView: row 0 goes first, then rows 6 down to 1. Rows
     * "1000001" give "1100000", so an unchanged screen returns the original string. The rows are
     * read from the adapter's data, so rows scrolled off screen count too.
     */
    private String setResultData() {

        String result = "";

        result += mAdapter.getItem(0).isChecked?"1":"0";
        result += mAdapter.getItem(6).isChecked?"1":"0";
        result += mAdapter.getItem(5).isChecked?"1":"0";
        result += mAdapter.getItem(4).isChecked?"1":"0";
        result += mAdapter.getItem(3).isChecked?"1":"0";
        result += mAdapter.getItem(2).isChecked?"1":"0";
        result += mAdapter.getItem(1).isChecked?"1":"0";

        LogUtils.d("Alarm Check :result = " + result);

        return result;
    }

    /**
     * Commits without taking the OnClickStopper lock, unlike the hardware back key.
     */
    public void onButtonBackClicked(View v) {
        LogUtils.d("onButtonBackClicked");
        close();
    }

    private void close() {
        // The checkedId passed is always 0; only the day string carries the result.
        listener.onCommit(0,setResultData());
    }

    @Override
    public boolean onBackKeyPressed() {
        // close runs only when the lock is obtained. The method returns true in either case.
        if (OnClickStopper.lock(this)) {
            LogUtils.d("onBackKeyPressed isClose=" + isClose);
            LogUtils.d("onBackKeyPressed 設定画面は表示されていません。");
            close();
            isClose = true;
        }
        return true;
    }
}
