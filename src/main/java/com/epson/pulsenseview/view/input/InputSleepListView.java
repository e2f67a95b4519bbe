/*
 * Shows sleep records as rows inside this view, each row showing sleep and wake-up dates and
 * times, a check widget and a delete widget filled through AQuery. Adding appends the item to the
 * shared list, measures the row's natural height and plays an enter animation; removing shrinks
 * the row to zero height and only then detaches it, drops it from the list and asks for positions
 * to be reassigned. Clicks on row widgets go through onClick to an InputSleepItemListener and are
 * ignored while a removal animation runs.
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
import android.widget.TextView;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.entity.sqlite.WorkSleepRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.ViewHelper;

import java.util.TimeZone;

public class InputSleepListView extends AbstractInputListView<SleepListItem>
		implements View.OnClickListener {
	/**
	 * True from the start to the end of a removal animation; onClick drops every click while it is
	 * set.
	 */
	private boolean isAnimation = false;
	/**
	 * Used for the sleep and wake-up time text; rows already drawn keep their old format until
	 * drawRow runs again.
	 */
	private boolean isMilitaryTime = false;

	private InputSleepItemListener inputSleepItemListener;
	private IListViewAnimationEndListener listViewAnimationEndListener;

	public void setMilitaryTime(boolean b) {
		isMilitaryTime = b;
	}

	public boolean isMilitaryTime() {
		return isMilitaryTime;
	}

	public void setInputSleepItemListener(
			InputSleepItemListener inputSleepItemListener) {
		this.inputSleepItemListener = inputSleepItemListener;
	}

	public void setListViewAnimationEndListener(
			IListViewAnimationEndListener listViewAnimationEndListener) {
		this.listViewAnimationEndListener = listViewAnimationEndListener;
	}

	public InputSleepListView(Context context) {
		super(context);
	}

	public InputSleepListView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public InputSleepListView(Context context, AttributeSet attr, int style) {
		super(context, attr, style);
	}

	/**
	 * The new item gets the last index before its row is built, so drawRow can leave out the
	 * separator for position 0; the unspecified measure gives the row's natural height before any
	 * layout pass.
	 */
	public void add(WorkSleepRecordEntity entity, boolean isUpdate) {

		SleepListItem listItem = new SleepListItem(entity);
		listItem.setUpdate(isUpdate);
		getList().add(listItem);
		listItem.setItemPosition(getList().size() - 1);
		addView(createListItemLayout(listItem, this));

		listItem.getItemLayout().measure(
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		listItem.setItemHeight(listItem.getItemLayout().getMeasuredHeight());

		setAnimationForAdd(listItem);
	}

	/**
	 * An empty list or an index outside 0 to size - 1 is ignored; the item stays in the list until
	 * its shrink animation ends.
	 */
	public void remove(int index) {
		if (getList().isEmpty()) {
			return;
		}
		if (index < 0 || index >= getList().size()) {
			return;
		}

		setAnimationForRemove(getList().get(index));
	}

	/**
	 * Same as remove(int) but by item; an item that is not in the list is ignored.
	 */
	public void remove(SleepListItem listItem) {
		if (getList().isEmpty()) {
			return;
		}
		if (!getList().contains(listItem)) {
			return;
		}

		setAnimationForRemove(listItem);
	}

	@Override
	public SleepListItem getItem(int position) {
		return getList().get(position);
	}

	/**
	 * Inflates a row without attaching it (add attaches it) and links row and item both ways so
	 * onClick can get the item from the row's tag; parentLayout is not read.
	 */
	private LinearLayout createListItemLayout(SleepListItem listItem,
			LinearLayout parentLayout) {
		LinearLayout layout = (LinearLayout) getInflater().inflate(
				R.layout.fragment_input_sleep_listitem, this, false);
		listItem.setItemLayout(layout);
		layout.setTag(listItem);
		drawRow(layout, listItem, listItem.getItemPosition() != 0);
		return layout;
	}

	/**
	 * Fills one row's widgets and registers this view as their click listener; a null item leaves
	 * the row untouched.
	 */
	@Override
	protected void drawRow(View view, SleepListItem listItem,
			boolean isDrawSeparator) {
		if (listItem == null) {
			return;
		}
		AQuery aQuery = new AQuery(view);

		// Dates are formatted in the UTC time zone, as are the times through getTimeStringUTC, so
		// the shown values do not shift with the device's zone.
		aQuery
				.id(R.id.fragment_input_sleep_listrow_sleep_date)
				.text(DateTimeConvertHelper.getDayAndMonth(getContext(),
						listItem.getEntity().getStartDate(), TimeZone.getTimeZone("UTC")))
				.clicked(this);
		((TextView) aQuery.getView()).setTextColor(Color.WHITE);

		aQuery
				.id(R.id.fragment_input_sleep_listrow_wakeup_date)
				.text(DateTimeConvertHelper.getDayAndMonth(getContext(),
						listItem.getEntity().getEndDate(), TimeZone.getTimeZone("UTC")))
				.clicked(this);
		((TextView) aQuery.getView()).setTextColor(Color.WHITE);

		aQuery.id(R.id.fragment_input_sleep_listrow_sleep)
				.text(DateTimeConvertHelper.getTimeStringUTC(listItem.getEntity().getStartTime(), isMilitaryTime))
				.clicked(this);
		((TextView) aQuery.getView()).setTextColor(Color.WHITE);

		aQuery.id(R.id.fragment_input_sleep_listrow_wakeup)
				.text(DateTimeConvertHelper.getTimeStringUTC(listItem.getEntity().getEndTime(), isMilitaryTime))
				.clicked(this);
		((TextView) aQuery.getView()).setTextColor(Color.WHITE);

		// The check widget shows only for items added with isUpdate true; INVISIBLE keeps its
		// space in the row.
		aQuery
				.id(R.id.fragment_input_sleep_listrow_check)
				.clicked(this)
				.visibility(
						listItem.isUpdate() ? View.VISIBLE : View.INVISIBLE);
		aQuery.id(R.id.fragment_input_sleep_listrow_delete).clicked(this);

		aQuery.id(R.id.fragment_input_sleep_listrow_separator).visibility(
				isDrawSeparator ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Finds the row that encloses the clicked widget, takes its SleepListItem from the tag and
	 * calls the listener method for that widget's id; other ids do nothing.
	 */
	@Override
	public void onClick(View view) {
		if (isAnimation) {
			return;
		}
		if (null == inputSleepItemListener) {
			return;
		}
		LinearLayout layout = (LinearLayout) ViewHelper.findParentViewById(
				view, R.id.fragment_input_sleep_listitem);
		SleepListItem listItem = (SleepListItem) layout.getTag();
		if (null == listItem) {
			return;
		}
		switch (view.getId()) {
		case R.id.fragment_input_sleep_listrow_sleep_date:
			inputSleepItemListener
					.onItemSleepDateClicked(this, view, listItem);
			break;
		case R.id.fragment_input_sleep_listrow_sleep:
			inputSleepItemListener.onItemSleepClicked(this, view, listItem);
			break;
		case R.id.fragment_input_sleep_listrow_wakeup:
			inputSleepItemListener.onItemWakeupClicked(this, view, listItem);
			break;
		case R.id.fragment_input_sleep_listrow_check:
			inputSleepItemListener.onItemCheckClicked(this, view, listItem);
			break;
		case R.id.fragment_input_sleep_listrow_delete:
			inputSleepItemListener.onItemDeleteClicked(this, view, listItem);
			break;
		default:
			break;
		}
	}

	/**
	 * Click callbacks for each row widget; each receives this list view, the clicked widget and
	 * the row's item.
	 */
	public static interface InputSleepItemListener {
		void onItemSleepDateClicked(InputSleepListView view, View v,
				SleepListItem listItem);

		void onItemSleepClicked(InputSleepListView view, View v,
				SleepListItem listItem);

		void onItemWakeupClicked(InputSleepListView view, View v,
				SleepListItem listItem);

		void onItemCheckClicked(InputSleepListView view, View v,
				SleepListItem listItem);

		void onItemDeleteClicked(InputSleepListView view, View v,
				SleepListItem listItem);
	}

	private void setAnimationForAdd(final SleepListItem listItem) {
		animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.input_item_add);
		listItem.getItemLayout().startAnimation(animation);
	}

	/**
	 * Reads the current measured height as the start of the shrink, then on end detaches and
	 * empties the row, drops the item, redoes layout and positions, clears isAnimation and finally
	 * tells the end listener.
	 */
	private void setAnimationForRemove(final SleepListItem listItem) {
		listItem.setItemHeight(listItem.getItemLayout().getMeasuredHeight());
		animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// Height falls linearly with interpolated time, e.g. 80 px at 0.5 gives 80 - 40 =
				// 40 px.
				listItem.getItemLayout().getLayoutParams().height = listItem
						.getItemHeight()
						- (int) (listItem.getItemHeight() * interpolatedTime);
				listItem.getItemLayout().requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isAnimation = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				((LinearLayout) listItem.getItemLayout().getParent())
						.removeView(listItem.getItemLayout());

				listItem.getItemLayout().removeAllViews();
				getList().remove(listItem);
				requestLayout();
				replaceItemPosition();
				isAnimation = false;
				if (null != listViewAnimationEndListener) {
					listViewAnimationEndListener.onListViewAnimationEnd();
				}
			}
		});

		// Duration is the height in density-independent pixels used as milliseconds, e.g. 96 px at
		// density 2 gives 48 ms.
		int duration = (int) (listItem.getItemHeight() / listItem
				.getItemLayout().getContext().getResources()
				.getDisplayMetrics().density);
		animation.setDuration(duration);

		listItem.getItemLayout().startAnimation(animation);
	}

	/**
	 * Full at five rows or more.
	 */
	@Override
	protected boolean isFullItems() {
		return getList().size()>=5;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * No state to set up, unlike the meal list, which keeps the context here.
	 */
	@Override
	protected void init(Context context) {
		// Nothing to do
	}
}
