/*
 * Shows a mask fragment in R.id.fragment_setting_base and removes it again, working through the
 * activity's support FragmentManager and finding it by TAG, so at most one mask is added. addMask
 * and removeMask are static and take the fragment whose activity hosts the mask. If committing the
 * add throws IllegalStateException, a retry flag is kept in the Global save-state bundle under
 * TAG, and resumeMask adds the mask only while that flag is set. removeMask clears the flag, so an
 * add that failed earlier is not retried after a removal. onDestroy drops that stored bundle.
 */
package com.epson.pulsenseview.view.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.SettingAnimationHelper;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.BaseFragment;

public class SettingBaseMaskFragment extends BaseFragment {

    private static final String TAG = SettingBaseMaskFragment.class.getName();
    private static final String KEY_RETRY = "retry";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setting_base_mask, container, false);

        // アニメーション状態復帰
        if (savedInstanceState == null) {
            // A new fragment runs the moveRight animation, while one restored from saved state
            // only gets the setRight position, so a restore does not replay the animation.
            SettingAnimationHelper.moveRight(view);
        } else {
            SettingAnimationHelper.setRight(view);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Clears everything stored under TAG, the retry flag included.
        Global.getSaveState().clear(TAG);
        super.onDestroy();
    }

    /**
     * SettingBaseMaskFragmentの表示を再開する
     *
     * @param fragment 追加先のフラグメント
     */
    public static void resumeMask(BaseFragment fragment) {
        if (isRetry()) {
            addMask(fragment);
        }
    }

    /**
     * SettingBaseMaskFragmentを追加する
     *
     * @param fragment 追加先のフラグメント
     */
    public static void addMask(BaseFragment fragment) {
        // Clears the flag first, so only the catch below can leave it true.
        setRetry(false);

        try {
            FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
            // findMask runs pending transactions before the lookup, so a mask added but not yet
            // executed is found and no second one is added.
            if (findMask(fm) == null) {

                FragmentTransaction tran = fm.beginTransaction();
                tran.add(R.id.fragment_setting_base, new SettingBaseMaskFragment(), TAG);
                tran.commit();

            }
        } catch (IllegalStateException e) {
            // コミットで例外が発生した場合は、onResumeで再試行するためリトライ状態へ変更する
            LogUtils.d("SettingBaseMaskFragment#addMask " + e.getMessage() + "  Retry at onResume.");
            setRetry(true);
        }
    }

    /**
     * SettingBaseMaskFragmentを削除する
     *
     * @param fragment 削除先のフラグメント
     */
    public static void removeMask(BaseFragment fragment) {
        setRetry(false);

        FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
        Fragment maskFrag = findMask(fm);

        if (maskFrag != null) {

            FragmentTransaction tran = fm.beginTransaction();
            tran.remove(maskFrag);
            // Allowing state loss means removal does not throw after the state is saved, so unlike
            // addMask this path needs no retry.
            tran.commitAllowingStateLoss();

        }
    }

    /**
     * コミットに失敗したかの判定
     *
     * @return true 失敗
     */
    private static boolean isRetry() {
        Bundle bundle = Global.getSaveState().getBundle(TAG);

        // A missing key reads as false, so resumeMask adds nothing unless a failed commit stored
        // true.
        return bundle.getBoolean(KEY_RETRY, false);
    }

    /**
     * コミットに失敗したかを設定する
     *
     * @param retry リトライが必要ならtrue
     */
    private static void setRetry(boolean retry) {
        Bundle bundle = Global.getSaveState().getBundle(TAG);

        bundle.putBoolean(KEY_RETRY, retry);
    }

    /**
     * 保留中のトランザクションを反映してからマスクを検索する
     *
     * @param fm 検索するFragmentManager
     * @return マスク、無ければnull
     */
    private static Fragment findMask(FragmentManager fm) {
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException e) {
            // Transactions are already being executed here; the lookup sees the executed ones.
            LogUtils.d("SettingBaseMaskFragment#findMask " + e.getMessage());
        }
        return fm.findFragmentByTag(TAG);
    }
}
