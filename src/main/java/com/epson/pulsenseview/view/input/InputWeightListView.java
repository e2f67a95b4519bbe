/*
 * Shows at most one weight and body-fat row, built from a WeightInputRecordEntity, inside the list
 * container from AbstractInputListView. add inflates the row, tags it with its WeightListItem,
 * draws it with drawRow and plays an appear animation. Both remove methods shrink the row's height
 * to zero, and only then detach it, drop it from the list and tell the end listener. While a
 * removal runs, isAnimation is true and onClick ignores taps; otherwise taps on weight, fat, check
 * and delete go to InputWeightItemListener along with the row's item, found through the view tag.
 */
package com.epson.pulsenseview.view.input;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.entity.input.WeightInputRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.ViewHelper;
import com.epson.pulsenseview.helper.WeightHelper;

import java.util.Date;
import java.util.Locale;

public class InputWeightListView extends AbstractInputListView<WeightListItem> implements View.OnClickListener {

	private Context context;
	private InputWeightItemListener inputWeightItemListener;
	private IListViewAnimationEndListener listViewAnimationEndListener;
	private boolean isAnimation = false;
	private boolean isMilitaryTime = false;			// 24時表示か否か
	/**
	 * Read from EnvironmentPreferenceHelper in init and nowhere else, and used by drawRow to pick
	 * the lb or kg label.
	 */
	private EnvironmentPreferenceHelper.UnitSystemType unitType;
	/**
	 * Resolved while the instance is constructed, so drawRow does not look the strings up for each
	 * row.
	 */
	private String strKg = getResources().getString(R.string.common_unit_kg);
	private String strLb = getResources().getString(R.string.common_unit_lb);
	/**
	 * Shown in the row's goal column, formatted in UTC; when it is null the column is blank.
	 */
	private Date dayOfCoodinate = null;				// グラフ軸の日付

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param attrs   アトリビュートセット
	 */
	public InputWeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	public InputWeightListView(Context context) {
		super(context);
	}

	/**
	 * コンストラクタ
	 *
	 * @param context      コンテキスト
	 * @param attrs        アトリビュートセット
	 * @param defStyleAttr スタイルテーマ指定
	 */
	public InputWeightListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 24時表示か否かを設定
	 */
	public void setMilitaryTime(boolean isMilitaryTime) {
		this.isMilitaryTime = isMilitaryTime;
	}

	/**
	 * 24時表示か否かを取得
	 * @return 24時表示ならtrue
	 */
	public boolean isMilitaryTime() {
		return isMilitaryTime;
	}

	/**
	 * 座標軸の日付を設定。
	 */
	public void setDayOfCoodinate(Date date) {
		this.dayOfCoodinate = date;
	}

	/**
	 * アイテムクリックリスナーセット
	 */
	public void setInputWeightItemListener(InputWeightItemListener inputWeightItemListener) {
		this.inputWeightItemListener = inputWeightItemListener;
	}

	/**
	 * アニメーション終了時のリスナーセット
	 */
	public void setListViewAnimationEndListener(IListViewAnimationEndListener listViewAnimationEndListener) {
		this.listViewAnimationEndListener = listViewAnimationEndListener;
	}

	/**
	 * スーパークラス内から呼ばれる初期化処理
	 *
	 * @param context コンテキスト
	 */
	@Override
	protected void init(Context context) {
		// context and unitType have no field initializers, so values set here are not overwritten
		// when this class's initializers run after the superclass constructor.
		this.context = context;
		this.unitType = EnvironmentPreferenceHelper.getUnitSystem();
	}

	/**
	 * add an item to list and item ui.
	 *
	 * @param entity           Input data entity
	 * @param isPreviousRecord True if previous record
	 */
	public void add(WeightInputRecordEntity entity, boolean isPreviousRecord) {

		// isFullItems allows one item, so a second add while a row is present returns before any
		// item or view is made.
		if (isFullItems()){
			//　アイテムが満杯の場合は何もしない
			return;
		}

		WeightListItem item = new WeightListItem(entity);
		item.setUpdate(isPreviousRecord);
		getList().add(item);
		// The position is the item's index after appending, so the first row gets 0 and is drawn
		// without a separator.
		item.setItemPosition(getList().size() - 1);
		addView(createListItemLayout(item, this));

		// 追加中のアイテムの高さをmeasureして記憶
		item.getItemLayout().measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// setAnimationForRemove overwrites this height, reading it back from the layout just
		// before the shrink.
		item.setItemHeight(item.getItemLayout().getMeasuredHeight());

		// アニメーションセット
		setAnimationForAdd(item);
	}

	/**
	 * 指定位置のアイテムを削除
	 *
	 * @param deleteItemPosition 削除対象のアイテムリストでの位置
	 */
	public void remove(int deleteItemPosition) {

		// アイテムがなければ何もしない
		if (getList().isEmpty()) {
			return;
		}

		// An out-of-range position, such as -1 or the list size, is ignored instead of throwing
		// from get.
		if ((deleteItemPosition < 0) || (getList().size() <= deleteItemPosition)) {
			// 引数の位置の検証
			return;
		}

		// 削除するアイテム
		WeightListItem item = getList().get(deleteItemPosition);

		// アニメーションセット
		setAnimationForRemove(item);
	}

	/**
	 * 指定アイテムを削除
	 *
	 * @param item 削除するアイテム
	 */
	public void remove(WeightListItem item) {

		// アイテムがなければ何もしない
		if (getList().isEmpty()) {
			return;
		}

		// Only items already in the list are removed; an item that was already dropped or belongs
		// to another list is ignored.
		if (!getList().contains(item)) {
			// リストに削除指定のアイテムが存在しない
			return;
		}

		// アニメーションセット
		setAnimationForRemove(item);
	}

	/**
	 * 指定位置にあるアイテムを獲得
	 *
	 * @param position リスト内の位置を指定
	 * @return 指定位置に存在するアイテム
	 */
	@Override
	public WeightListItem getItem(int position) {
		// Delegates to List.get, so an out-of-range position throws instead of returning null.
		return getList().get(position);
	}

	/**
	 * アイテムのレイアウトを生成する。
	 */
	private LinearLayout createListItemLayout(WeightListItem item, LinearLayout parent) {

		// Inflated with attachToRoot false so that add attaches it with addView; the tag set next
		// lets onClick map any child view back to its item.
		LinearLayout itemLayout = (LinearLayout) getInflater().inflate(R.layout.fragment_input_weight_listitem, this, false);
		item.setItemLayout(itemLayout);
		itemLayout.setTag(item);
		drawRow(itemLayout, item, (item.getItemPosition() != 0));    // リスト先頭のアイテム以外には罫線を描く
		return itemLayout;
	}

	@Override
	protected void drawRow(final View view, WeightListItem item, boolean isSeparatorRequired) {
		// A null item leaves the row view unchanged.
		if (item == null) {
			return;
		}

		AQuery aq = new AQuery(view);
		aq.id(R.id.fragment_input_weight_listrow_date).text(DateTimeConvertHelper.getDayAndMonth(getContext(), item.getEntity().getDate())).textColor(Color.WHITE);
		aq.id(R.id.fragment_input_weight_listrow_goal).text(dayOfCoodinate != null ? DateTimeConvertHelper.getDayAndMonth(getContext(), dayOfCoodinate, AppTimeZone.UTC) : "").textColor(Color.WHITE);
		aq.id(R.id.fragment_input_weight_listrow_weight).textColor(Color.WHITE).clicked(this);
		if (item.getEntity().getWeight() != null) {
			aq.id(R.id.fragment_input_weight_listrow_weight).text(WeightHelper.getWeightText(item.getEntity()));
		} else {
			aq.id(R.id.fragment_input_weight_listrow_weight).text("");
		}
		aq.id(R.id.fragment_input_weight_listrow_weight_unit).textColor(Color.WHITE).text(unitType == EnvironmentPreferenceHelper.UnitSystemType.IMPERIAL_UNITS ? strLb : strKg);

		aq.id(R.id.fragment_input_weight_listrow_fat).textColor(Color.WHITE).clicked(this);
		if (item.getEntity().getFat() != null) {
			// Locale.US keeps the decimal separator a dot whatever the device locale; for example
			// 23.46 becomes "23.5" with a trailing space.
			aq.id(R.id.fragment_input_weight_listrow_fat).text(String.format(Locale.US, "%4.1f ", item.getEntity().getFatFloat()));
		} else {
			aq.id(R.id.fragment_input_weight_listrow_fat).text("");
		}

		// 既存データ表示フラグ：入力データがなければinvisibleにする。
		if (item.getEntity().getWeight() == null && item.getEntity().getFat() == null) {
			// The check control stays hidden for an empty entry; for a filled entry it shows only
			// when add marked the item as an update.
			aq.id(R.id.fragment_input_weight_listrow_check).visibility(View.INVISIBLE);
		} else {
			aq.id(R.id.fragment_input_weight_listrow_check).clicked(this).visibility(item.isUpdate() ? View.VISIBLE : View.INVISIBLE);
		}

		aq.id(R.id.fragment_input_weight_listrow_delete).clicked(this);
		aq.id(R.id.fragment_input_weight_listrow_separator).visibility(isSeparatorRequired ? View.VISIBLE : View.INVISIBLE);
	}


	/**
	 * ボタンクリックリスナ
	 */
	@Override
	public void onClick(View v) {

		// 一覧のアニメーション中は何もしない
		if (isAnimation) {
			// Only the removal animation raises isAnimation, so taps during the add animation
			// still get through.
			return;
		}

		if (inputWeightItemListener == null) {
			return;
		}

		// Walks up from the tapped child to the row layout and reads the WeightListItem that
		// createListItemLayout stored as its tag.
		LinearLayout linearLayout = (LinearLayout) ViewHelper.findParentViewById(v, R.id.fragment_input_weight_listitem);
		WeightListItem item = (WeightListItem) linearLayout.getTag();
		if (item == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.fragment_input_weight_listrow_weight: // 体重クリック
				inputWeightItemListener.onItemWeightClicked(this, v, item);
				break;
			case R.id.fragment_input_weight_listrow_fat: // 体脂肪クリック
				inputWeightItemListener.onItemFatClicked(this, v, item);
				break;
			case R.id.fragment_input_weight_listrow_check:    // 登録ボタンクリック
				inputWeightItemListener.onItemCheckClicked(this, v, item);
				break;
			case R.id.fragment_input_weight_listrow_delete:    // 削除ボタンクリック
				inputWeightItemListener.onItemDeleteClicked(this, v, item);
				break;
		}
	}

	/**
	 * 追加時用のアニメーション設定
	 *
	 * @param item : added item object.
	 */
	private void setAnimationForAdd(WeightListItem item) {
		// Stored in the inherited animation field, which setAnimationForRemove also replaces.
		animation = AnimationUtils.loadAnimation(getContext(), R.anim.input_item_add);
		item.getItemLayout().startAnimation(animation);
	}

	/**
	 * 削除時用のアニメーション設定
	 *
	 * @param item : removed item object.
	 */
	private void setAnimationForRemove(final WeightListItem item) {

		// Takes the height from the last measure or layout pass, so the shrink starts from the
		// row's real size.
		item.setItemHeight(item.getItemLayout().getMeasuredHeight());    // 高さを記録しておく
		animation = new Animation() {
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// Height falls linearly with interpolated time: a 96 px row is 48 px at 0.5 and 0
				// px at the end.
				item.getItemLayout().getLayoutParams().height = item.getItemHeight() - (int) (item.getItemHeight() * interpolatedTime);
				item.getItemLayout().requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				// Tells the framework that the bounds change every frame, so the parent lays out
				// the shrinking row again.
				return true;
			}
		};
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimation = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// レイアウトのメモリを解放
				final LinearLayout layout = (LinearLayout) (item.getItemLayout().getParent());
				// The row is detached from its actual parent only after the shrink finishes, so it
				// stays visible while it collapses.
				layout.removeView(item.getItemLayout());
				item.getItemLayout().removeAllViews();

				// リストのアイテムから削除
				getList().remove(item);
				// Requests a new layout after the list and view change so the container resizes to
				// the remaining rows.
				requestLayout();

				// 各アイテムのリスト中の位置を修正
				replaceItemPosition();

				// The flag is cleared before the end listener runs, so onClick accepts taps again
				// by the time the listener is told.
				isAnimation = false;
				if (listViewAnimationEndListener != null) {
					listViewAnimationEndListener.onListViewAnimationEnd();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		// The duration in milliseconds equals the row height in density-independent pixels: a 96
		// px row at density 2.0 lasts 48 ms, so taller rows shrink at the same speed.
		animation.setDuration((int) (item.getItemHeight() / item.getItemLayout().getContext().getResources().getDisplayMetrics().density));
		item.getItemLayout().startAnimation(animation);
	}

	/**
	 * add checks this first, so add never lets the list grow past one item.
	 */
	@Override
	protected boolean isFullItems() {
		// Max 1 items permitted.
		return (getList().size() >= 1);
	}

	/**
	 * Each method receives this list, the tapped view and the row's item, and is called only when
	 * no removal animation is running and a listener is set.
	 */
	public interface InputWeightItemListener {
		void onItemWeightClicked(InputWeightListView list, View v, WeightListItem item);

		void onItemFatClicked(InputWeightListView list, View v, WeightListItem item);

		void onItemCheckClicked(InputWeightListView list, View v, WeightListItem item);

		void onItemDeleteClicked(InputWeightListView list, View v, WeightListItem item);
	}
}
