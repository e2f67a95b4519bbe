/*
 * Holds one alarm entry as five strings, set and read through plain accessors with no validation
 * or parsing.
 */
package com.epson.pulsenseview.entity.web;

/**
 * Every field stays raw text. alarm_time such as "13:23" is not split into hours and minutes here.
 * move_day such as "1,3,5" must be split on commas by the caller, which gives days 1, 3 and 5,
 * that is Monday, Wednesday and Friday by the numbering noted on the field.
 */
public class alarm {

	//有効フラグ
	/*
	 * “on” … 利用する
	 * “off” … 利用しない
	 */
	private String enable_flag;

	//時間( 13:23 ),24時間表示
    private String alarm_time;

    //アラームの移動日(1,2,3,4,5,6,7)の組み合わせ
    /*
     * 移動のOKの日付組み合わせ。月(1)～日(7)までで表現される。
     * すべてOKの場合は「1,2,3,4,5,6,7」で返る。
     * カンマ区切りになっているので、プログラム側で分割して判定する
     */
    private String move_day;

    //アラームチェックウィンドウ
    /*
     * “before10” … 10分前に開始
     * “after10” … 10分後までに開始
     * “after20” … 20分後までに開始
     * “after30” … 30分後までに開始
     */
    private String check_window;

    //アラーム削除フラグ
    /*
     * “on” … 削除済み
     * “off” … 未削除
     */
    private String delete_flag;

	public void setAlarm_time(String alarm_time) {
		this.alarm_time = alarm_time;
	}

	public void setCheck_window(String check_window) {
		this.check_window = check_window;
	}

	public void setDelete_flag(String delete_flag) {
		this.delete_flag = delete_flag;
	}

	/**
	 * enable_flag and delete_flag are independent, and neither setter looks at the other, so an
	 * alarm can be "on" and deleted at the same time.
	 */
	public void setEnable_flag(String enable_flag) {
		this.enable_flag = enable_flag;
	}

	public void setMove_day(String move_day) {
		this.move_day = move_day;
	}

	public String getEnable_flag() {
		return enable_flag;
	}

	public String getAlarm_time() {
		return alarm_time;
	}

	public String getMove_day() {
		return move_day;
	}

	public String getCheck_window() {
		return check_window;
	}

	public String getDelete_flag() {
		return delete_flag;
	}
}
