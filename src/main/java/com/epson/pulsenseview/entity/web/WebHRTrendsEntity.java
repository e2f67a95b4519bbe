/*
 * Wraps a list of heart-rate trend items and a total count, each with its own accessor, plus a
 * toString that prints both.
 */
package com.epson.pulsenseview.entity.web;

import java.util.List;

/**
 * 3.2	[WEB]心拍トレンドの一覧取得
 *
 */
public class WebHRTrendsEntity {

	//APIから返される心拍トレンドの一覧
    private List<WebHRTrendEntity> items;

    //total 数
    private int total;

	public void setItems(List<WebHRTrendEntity> items) {
		this.items = items;
	}

	/**
	 * total is set apart from items, and nothing here checks it against items.size().
	 */
	public void setTotal(int total) {
		this.total = total;
	}

	@Override
	public String toString() {
		return "WebHRTrendsEntity(total=" + this.getTotal() + ", items=" + this.getItems() + ")";
	}

	public int getTotal() {
		return total;
	}

	public List<WebHRTrendEntity> getItems() {
		return items;
	}
}
