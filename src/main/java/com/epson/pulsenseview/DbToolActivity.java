/*
 * At creation, fills one text buffer from both databases, cache first and then work, and shows it
 * in a TextView inside a ScrollView so a long listing can scroll. Each database is walked through
 * SQLiteHelper: first its schema entries, then the columns of each table found there.
 */
package com.epson.pulsenseview;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.epson.pulsenseview.entity.sqlite.SQLiteMaster;
import com.epson.pulsenseview.entity.sqlite.TableInfo;
import com.epson.pulsenseview.helper.SQLiteHelper;
import com.epson.pulsenseview.model.sqlite.Database;

/**
 * Debug tool: lists the tables of the cache database and of the work (in-memory) database, each
 * with its columns.
 */
public class DbToolActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StringBuilder text = new StringBuilder();
		appendTables(text, "cache", Database.open(false));
		appendTables(text, "work", Database.open(true));

		TextView textView = new TextView(this);
		textView.setText(text.toString());
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(textView);
		setContentView(scrollView);
	}

	private static void appendTables(StringBuilder text, String title, Database database) {
		text.append("[").append(title).append("]\n");
		for (SQLiteMaster master : SQLiteHelper.getSQLiteMaster(database)) {
			// sqlite_master also holds indexes, views and triggers; only entries of type table are
			// printed.
			if (!"table".equals(master.getType())) {
				continue;
			}
			text.append(master.getName()).append("\n");
			for (TableInfo info : SQLiteHelper.getTableInfo(database, master.getName())) {
				text.append("  ").append(info.getName()).append(" ").append(info.getType()).append("\n");
			}
		}
		// A blank line separates this database's section from the next one.
		text.append("\n");
	}
}
