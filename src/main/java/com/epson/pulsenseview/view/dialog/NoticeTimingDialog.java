/*
 * Shows a list dialog for choosing when a notice fires: over, under, both, or cancel. The tapped
 * row index is mapped through a parallel array to one of the public constants. For a real choice,
 * the target fragment, cast to WristBandSettingFragment, is told first, and then the listener gets
 * the constant. The cancel row and back press only call OnClickStopper.unlock. Before a non-cancel
 * row is tapped, a target fragment must be assigned and a listener set through
 * setOnNoticeTimingListener.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.view.setting.WristBandSettingFragment;

public class NoticeTimingDialog extends DialogFragment {
	public static final int NOTICE_TIMEG_BOTH = 0;
	public static final int NOTICE_TIMEG_OVER = 1;
	public static final int NOTICE_TIMEG_UNDER = 2;

	/**
	 * Private value for the cancel row, negative so it cannot clash with the public values 0 to 2.
	 */
	private static final int NOTICE_TIMEG_CANCEL = -1;

	private OnSelectNoticeTimingListener mListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AndroidUiHelper.forceDefaultConfiguration(getActivity());

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		//ダイアログのタイトル設定
		builder.setTitle(R.string.setting_notice_timing_title);

		//選択肢の設定
		final CharSequence[] items = { getActivity().getString(R.string.setting_notice_timing_over), getActivity().getString(R.string.setting_notice_timing_under), getActivity().getString(R.string.setting_notice_timing_both), getActivity().getString(R.string.common_cancel) };

		// Must stay index-aligned with items, whose order is over, under, both, cancel; for
		// example, tapping the third row (which 2) yields NOTICE_TIMEG_BOTH, which is 0.
		final int[] noticeTimings = { NOTICE_TIMEG_OVER, NOTICE_TIMEG_UNDER, NOTICE_TIMEG_BOTH, NOTICE_TIMEG_CANCEL };

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				WristBandSettingFragment f = (WristBandSettingFragment) getTargetFragment();

				int noticeTiming = noticeTimings[which];

				// The cancel row skips both callbacks and only unlocks.
				if (noticeTiming != NOTICE_TIMEG_CANCEL) {
					f.onDialogClosed();
					mListener.onSelectNoticeTiming(noticeTiming);
				} else {
					OnClickStopper.unlock();
				}

			}
		});

		return builder.create();
	}

	public void setOnNoticeTimingListener(OnSelectNoticeTimingListener listener) {
		this.mListener = listener;
	}

	public interface OnSelectNoticeTimingListener {
		void onSelectNoticeTiming(int num);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		OnClickStopper.unlock();
	}



}
