/*
 * Wraps a list of workout records and a total count. toString prints the total and then the list,
 * whose elements print through WebWorkoutRecordEntity.toString.
 */
package com.epson.pulsenseview.entity.web;

import java.util.List;

/**
 * 3.6	[WEB]ワークアウト履歴の一覧取得
 *
 */
public class WebWorkoutRecordsEntity {

	//APIから返されるワークアウト履歴の一覧
    private List<WebWorkoutRecordEntity> items;

    //total 数
    private int total;

	/**
	 * Stores the given list itself, so later changes to it show through getItems. total is set
	 * separately with no check against the list's size.
	 */
	public void setItems(List<WebWorkoutRecordEntity> items) {
		this.items = items;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	@Override
	public String toString() {
		return "WebWorkoutRecordsEntity(total=" + this.getTotal() + ", items=" + this.getItems() + ")";
	}

	public int getTotal() {
		return total;
	}

	public List<WebWorkoutRecordEntity> getItems() {
		return items;
	}
}
