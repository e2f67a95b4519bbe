/*
 * Shows the latest SD card log in a scroll view and scrolls it to the end. The log can be mailed
 * through SendLogHelper from either the sendmail button or an options menu item.
 */
package com.epson.pulsenseview;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ScrollView;

import com.androidquery.AQuery;
import com.epson.pulsenseview.controller.BaseActivity;
import com.epson.pulsenseview.helper.SendLogHelper;
import com.epson.pulsenseview.model.local.SDCardLog;

/**
 * メールログ送信のアクティビティ
 *
 */
public class LogViewActivity extends BaseActivity {
	// メニュー定数
	private static final int MENU_ID_MENU1 = Menu.FIRST + 1;
	private AQuery aq = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_view);

		aq = new AQuery(this);

		// AQuery invokes sendLog by its name through reflection, so the method must stay public
		// and keep that name.
		aq.id(R.id.sendmail).clicked(this, "sendLog");

		// ログ＆フォーカス
		aq.id(R.id.text_log).text(inputLog());

		scrollFocusDown();
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ID_MENU1, Menu.NONE, "メール送信");

		super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		switch (item.getItemId()) {
		case MENU_ID_MENU1:
			this.sendLog();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	public void sendLog() {
		SendLogHelper helper = new SendLogHelper();
		helper.sendLog(this);
	}

	/**
	 * ログ入力
	 */
	private String inputLog() {
		return SDCardLog.readLastedLog();
	}
	/*
	 * ログを一番下にフォーカス絵画イベント
	 */
	private void scrollFocusDown() {
		final ScrollView scroll = (ScrollView) aq.id(R.id.scroll_log).getView();
		// Posting defers the scroll until the view has been laid out with the new text. Scrolling
		// at once would use the old content height.
		scroll.post(new Runnable() {
			@Override
			public void run() {
				scroll.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

}
