/*
 * Lists the stored Twitter accounts as rows, each with a checkbox and a delete button, and the
 * checkboxes act as a single-choice group that sets the current account. The add button opens the
 * login page unless six or more accounts exist, and the close button reports onSucsess so
 * TwitterDialog can refresh its account label and places. Deleting goes through a confirm dialog
 * and then rebuilds the rows from freshly loaded accounts.
 */
package com.epson.pulsenseview.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.controller.IResultListener;
import com.epson.pulsenseview.entity.sqlite.TwitterRecordEntity;
import com.epson.pulsenseview.helper.AndroidUiHelper;
import com.epson.pulsenseview.sns.TwitterLogicFacade;
import com.epson.pulsenseview.sns.twitter.TwitterConstant;
import com.epson.pulsenseview.sns.twitter.TwitterUtil;

import java.util.ArrayList;

/**
 * アカウントの選択を行う
 */
public class TwitterSelectAccountDialog extends DialogFragment
		implements View.OnClickListener {
	private static final String BUNDLE_MESSAGE = "dialog_message";

	private View view;

	private LinearLayout linearLayout = null;
	/**
	 * Rebuilt each time the rows are drawn; used to uncheck every box except the one clicked.
	 */
	private ArrayList<CheckBox> checkBoxes = null;
	/**
	 * Each row's checkbox and delete button carry their entity from this list as a tag, so click
	 * handling can compare by reference.
	 */
	private ArrayList<TwitterRecordEntity> array = null;

	private IResultListener listener;

	/**
	 * Confirm Call backinterface.
	 *
	 */
	public static interface DeleteDialogListener {
		/** 削除押下時 */
		public void onPositiveButtonClick();

		/** キャンセル押下時 */
		public void onNegativeButtonClick();
	}

	public void setListener(IResultListener listener){
		this.listener = listener;
	}

	/**
	 * コンストラクタ
	 */
	public TwitterSelectAccountDialog() {
		super();
	}

	public static TwitterSelectAccountDialog newInstance() {
		TwitterSelectAccountDialog dialog = new TwitterSelectAccountDialog();
		Bundle bundle = new Bundle();
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AndroidUiHelper.forceDefaultConfiguration(getActivity());

		String message = getArguments().getString(BUNDLE_MESSAGE);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.fragment_dialog_twitter_select_account, null);
		linearLayout = (LinearLayout) view.findViewById(R.id.fragment_dialog_twitter_select_account_layout);
		builder.setMessage(message);
		builder.setTitle(R.string.sns_twitter_account_select_title);
		builder.setPositiveButton(R.string.sns_twitter_account_select_add, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				/** アカウントが6つ以上ある場合は追加させない */
				if(array.size() > 5){
					return;
				}
				// Reached only with at most five accounts, e.g. five gives size() > 5 false and
				// the login page opens, while six makes the click just close the dialog.
				TwitterLogicFacade.connectLoginPage();
			}
		});
		builder.setNegativeButton(R.string.sns_twitter_account_select_close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The caller treats closing as success and re-reads the selected account itself.
				if(listener != null ){
					listener.onSucsess();
				}
			}
		});

		loadData();
		builder.setView(view);

		return builder.create();
	}

	/**
	 * Re-reads the accounts and redraws the rows; it also runs after a delete, so the list always
	 * reflects stored data.
	 */
	private void loadData() {
		array = (ArrayList<TwitterRecordEntity>)TwitterUtil.getTwitterAccounts();
		notificationDataSetChanged();
	}

	private void notificationDataSetChanged() {
		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Old rows are removed first so redrawing never duplicates entries.
		linearLayout.removeAllViews();
		checkBoxes = new ArrayList<CheckBox>();
		for (TwitterRecordEntity entity : array) {
			LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.fragment_twitter_select_account_list_item, null);
			CheckBox checkBox = (CheckBox)layout.findViewById(R.id.fragment_twitter_select_account_list_item_checkbox_check);
			// A row is checked only when its stored selected value is exactly 1.
			checkBox.setChecked(entity.getSelected() == 1);
			checkBoxes.add(checkBox);
			checkBox.setTag(entity);
			checkBox.setOnClickListener(this);
			((TextView)layout.findViewById(R.id.fragment_twitter_select_account_list_item_textview_username)).setText(TwitterConstant.TWITTER_ACCOUNT_NAME_PREFIX + entity.getAccountName());
			Button button = (Button)layout.findViewById(R.id.fragment_twitter_select_account_list_item_button_delete);
			button.setTag(entity);
			button.setOnClickListener(this);
			linearLayout.addView(layout);
		}
	}

	@Override
	public void onClick(View v) {
		// The clicked box becomes the only checked one, the tagged record gets selected 1 and all
		// others 0, and then that record is made the current account.
		if (v instanceof CheckBox) {
			for (CheckBox checkBox : checkBoxes) {
				checkBox.setChecked(checkBox == v);
			}
			for(TwitterRecordEntity record : array) {
				if(record == v.getTag()){
					record.setSelected(1L);
				} else {
					record.setSelected(0L);
				}
			}
			TwitterLogicFacade.setCurrentAccount((TwitterRecordEntity)v.getTag());
		} else if (v instanceof Button) {
			TwitterLogicFacade.openConfirmDialog( new ConfirmDialog.ConfirmDialogListener() {
				@Override
				public void onPositiveButtonClick(String name) {
					for(TwitterRecordEntity record : array){
						if(record.getAccountName().equals(name)){
							TwitterLogicFacade.deleteAccount(record);
							loadData();
							break;
						}
					}
				}

				@Override
				public void onClose(DialogFragment dialog, int event) {
				}
			},((TwitterRecordEntity)v.getTag()).getAccountName());
		}
	}
}
