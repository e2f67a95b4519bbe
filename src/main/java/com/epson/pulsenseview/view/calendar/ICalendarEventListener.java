package com.epson.pulsenseview.view.calendar;

/**
 * カレンダーイベントリスナー.
 */
public interface ICalendarEventListener {

    /**
     * 指定した日付が選択された.
     * @param strDate 選択された日付
     */
    public void onSelectDate(String strDate);
}
