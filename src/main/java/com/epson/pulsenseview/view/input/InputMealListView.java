/*
 * Shows up to ten meal records as rows inside this view; each row is inflated from a layout,
 * tagged with its MealListItem and filled by drawRow through AQuery. Adding appends the item to
 * the shared list, measures the row for its natural height and plays an enter animation. Removing
 * shrinks the row to zero height and only then detaches it, drops it from the list and asks for
 * positions to be reassigned. Row widget clicks go through onClick to an InputMealItemListener and
 * are ignored while a removal animation runs.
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
import com.epson.pulsenseview.entity.sqlite.WorkMealRecordEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.ViewHelper;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.HashMap;

public class InputMealListView extends AbstractInputListView<MealListItem> implements View.OnClickListener {
	/**
	 * Entity type key for which drawRow forces the amount to "1" and disables the amount widget.
	 */
	private static String ID_SAKE_95 = "95";
	/**
	 * True from the start to the end of a removal animation; onClick drops every click while it is
	 * set.
	 */
	private boolean isAnimation = false;
	/**
	 * Holds the most recent removal animation built by setAnimationForRemove.
	 */
	private Animation animation;
	private Context context;
	public HashMap<String, Integer> amountStringMap;
	/**
	 * Passed to DateTimeConvertHelper.getTimeStringUTC when a row's start time is drawn, so rows
	 * already drawn keep their old format until drawRow runs again.
	 */
	private boolean isMilitaryTime = false;

	private InputMealItemListener inputMealItemListener;
	private IListViewAnimationEndListener listViewAnimationEndListener;

	public void setMilitaryTime(boolean b) {
		isMilitaryTime = b;
	}

	public boolean isMilitaryTime() {
		return isMilitaryTime;
	}

	public void setInputMealItemListener(
			InputMealItemListener inputMealItemListener) {
		this.inputMealItemListener = inputMealItemListener;
	}

	public void setListViewAnimationEndListener(
			IListViewAnimationEndListener listViewAnimationEndListener) {
		this.listViewAnimationEndListener = listViewAnimationEndListener;
	}

	/**
	 * Keeps the context for the MealConstants lookups; the amount and type resource helpers read
	 * this field, so they rely on init having run.
	 */
	@Override
	protected void init(Context ctx) {
		this.context = ctx;
	}

	public InputMealListView(Context context) {
		super(context);
	}

	public InputMealListView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public InputMealListView(Context context, AttributeSet attr, int style) {
		super(context, attr, style);
	}

	/**
	 *
	 * @param entity
	 * @param isUpdate:true表示按钮可见
	 */
	public void add(WorkMealRecordEntity entity, boolean isUpdate) {
		// Once ten rows are present, further adds are ignored without notice, matching the limit
		// in isFullItems.
		if(getList().size()>=10){
			return;
		}
		MealListItem listItem = new MealListItem(entity);
		listItem.setUpdate(isUpdate);
		getList().add(listItem);
		// The position is the new last index, and it is set before the row is built because
		// drawRow draws a separator only for positions other than 0.
		listItem.setItemPosition(getList().size() - 1);
		addView(createListItemLayout(listItem, this));

		// Measuring with unspecified specs gives the row's natural height before any layout pass;
		// that height is what the removal animation later shrinks from.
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
	public void remove(MealListItem listItem) {
		if (getList().isEmpty()) {
			return;
		}
		if (!getList().contains(listItem)) {
			return;
		}

		setAnimationForRemove(listItem);
	}

	private MealFragment mealFragment = null;

	public void setMealFragment(MealFragment mealFragment) {
		this.mealFragment = mealFragment;
	}

	@Override
	public MealListItem getItem(int position) {
		return getList().get(position);
	}

	/**
	 * Inflates a row without attaching it (add attaches it) and links row and item both ways, so
	 * onClick can get the item back from the row's tag; parentLayout is not read.
	 */
	private LinearLayout createListItemLayout(MealListItem listItem,
			LinearLayout parentLayout) {
		LinearLayout layout = (LinearLayout) getInflater().inflate(
				R.layout.fragment_input_meal_listitem, this, false);
		listItem.setItemLayout(layout);
		layout.setTag(listItem);
		drawRow(layout, listItem, listItem.getItemPosition() != 0);
		return layout;
	}

	/**
	 * Fills one row's widgets and registers this view as their click listener; the bare getAmount
	 * call makes a null entity throw at once, and any NullPointerException in the body is caught
	 * so the method just returns.
	 */
	@Override
	protected void drawRow(View view, MealListItem listItem,
			boolean isDrawSeparator) {

		if (listItem == null) {
			return;
		}
		try {
			listItem.getEntity().getAmount();
			AQuery aQuery = new AQuery(view);
			// Only when Global.isDebug() is true is the entity id shown in an extra text view.
			if(Global.isDebug()){
				aQuery.id(R.id.fragment_input_meal_textw__debug_id).visibility(View.VISIBLE).text(listItem.getEntity().getId());
			}
			aQuery.id(R.id.fragment_input_meal_listrow_type)
					.background(getTypeResourceDrawable(listItem.getEntity().getType()))
					.clicked(this);
			aQuery.id(R.id.fragment_input_meal_listrow_start_time)
					.text(DateTimeConvertHelper.getTimeStringUTC(listItem.getEntity().getStartTime(), isMilitaryTime))
					.clicked(this);
			((TextView) aQuery.getView()).setTextColor(Color.WHITE);

			// This overwrites the entity's own amount with "1" for the ID_SAKE_95 type, so the
			// amount widget below always shows that value and is disabled.
			if (listItem.getEntity().getType().equals(ID_SAKE_95)) {
				listItem.getEntity().setAmount("1");
			}
			// With a null amount the amount widget is left as inflated and gets no click listener.
			if (null != listItem.getEntity().getAmount()) {
				aQuery.id(R.id.fragment_input_meal_listrow_amount)
						.background(getAmountResourceDrawable(listItem.getEntity().getAmount()))
						.text(getAmountResourceString(listItem.getEntity().getAmount()))
						.clicked(this)
						.enabled(!listItem.getEntity().getType().equals(ID_SAKE_95));
				((TextView) aQuery.getView()).setTextColor(Color.WHITE);
			}
			String unit;
			// The calorie text gets the cal suffix under imperial units and kcal under any other
			// unit system.
			if(EnvironmentPreferenceHelper.getUnitSystem() == EnvironmentPreferenceHelper.UnitSystemType.IMPERIAL_UNITS){
				unit = getResources().getString(R.string.common_unit_cal);
			}else{
				unit = getResources().getString(R.string.common_unit_kcal);
			}
			aQuery.id(R.id.fragment_input_meal_listrow_carolie_in)
					.text(listItem.getEntity().getCalorieIn()+unit)
					.clicked(this);
			((TextView) aQuery.getView()).setTextColor(Color.WHITE);

			// The check widget shows only for items added with isUpdate true; INVISIBLE keeps its
			// space in the row.
			aQuery.id(R.id.fragment_input_meal_listrow_check)
					.clicked(this)
					.visibility(listItem.isUpdate() ? View.VISIBLE : View.INVISIBLE);
			aQuery.id(R.id.fragment_input_meal_listrow_delete)
					.clicked(this);
			aQuery.id(R.id.fragment_input_meal_listrow_separator)
					.visibility(isDrawSeparator ? View.VISIBLE : View.INVISIBLE);
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Finds the row that encloses the clicked widget, takes its MealListItem from the tag and
	 * calls the listener method for that widget's id; other ids do nothing.
	 */
	@Override
	public void onClick(View view) {
		if (isAnimation) {
			return;
		}
		if (null == inputMealItemListener) {
			return;
		}
		LinearLayout layout = (LinearLayout) ViewHelper.findParentViewById(
				view, R.id.fragment_input_meal_listitem);
		MealListItem listItem = (MealListItem) layout.getTag();
		if (null == listItem) {
			LogUtils.d("item is null");
			return;
		}
		switch (view.getId()) {
		case R.id.fragment_input_meal_listrow_type:
			inputMealItemListener.onItemTypeClicked(this, view, listItem);
			break;
		case R.id.fragment_input_meal_listrow_start_time:
			inputMealItemListener.onItemTimeClicked(this, view, listItem);
			break;
		case R.id.fragment_input_meal_listrow_amount:
			inputMealItemListener.onItemAmountClicked(this, view, listItem);
			break;
		case R.id.fragment_input_meal_listrow_carolie_in:
			inputMealItemListener.onItemCarolieInClicked(this, view, listItem);
			break;
		case R.id.fragment_input_meal_listrow_check:
			inputMealItemListener.onItemCheckClicked(this, view, listItem);
			break;
		case R.id.fragment_input_meal_listrow_delete:
			inputMealItemListener.onItemDeleteClicked(this, view, listItem);
			break;
		default:
			break;
		}
	}

	/**
	 * Click callbacks for each row widget; each receives this list view, the clicked widget and
	 * the row's item.
	 */
	public static interface InputMealItemListener {
		void onItemTypeClicked(InputMealListView view, View v,
				MealListItem listItem);

		void onItemTimeClicked(InputMealListView view, View v,
				MealListItem listItem);

		void onItemAmountClicked(InputMealListView view, View v,
				MealListItem listItem);

		void onItemCarolieInClicked(InputMealListView view, View v,
				MealListItem listItem);

		void onItemCheckClicked(InputMealListView view, View v,
				MealListItem listItem);

		void onItemDeleteClicked(InputMealListView view, View v,
				MealListItem listItem);
	}

	private void setAnimationForAdd(final MealListItem listItem) {
		Animation animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.input_item_add);
		listItem.getItemLayout().startAnimation(animation);
	}

	/**
	 * On end the row is detached and emptied, the item leaves the list, layout and positions are
	 * redone, isAnimation is cleared and only then is the end listener told.
	 */
	private void setAnimationForRemove(final MealListItem listItem) {
		LogUtils.d(" remove (mesured)height = "
				+ listItem.getItemLayout().getMeasuredHeight());
		// The measured height is read again here, so the shrink starts from the row's current size
		// rather than the one stored by add.
		listItem.setItemHeight(listItem.getItemLayout().getMeasuredHeight());
		animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// Height falls linearly with interpolated time, e.g. 120 px at 0.25 gives 120 - 30
				// = 90 px.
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

		// Duration is the height in density-independent pixels used as milliseconds, e.g. 150 px
		// at density 1.5 gives 100 ms, so every row shrinks at the same speed.
		int duration = (int) (listItem.getItemHeight() / listItem
				.getItemLayout().getContext().getResources()
				.getDisplayMetrics().density);
		animation.setDuration(duration);

		listItem.getItemLayout().startAnimation(animation);
	}

	/**
	 * Amount key to string resource id through MealFragment's meal constants, using the context
	 * saved by init.
	 */
	private int getAmountResourceString(String id) {
		return MealFragment.getMealConstants(context).getAmount().getStringResIdByKey(id);
	}

	private int getAmountResourceDrawable(String id) {
		return MealFragment.getMealConstants(context).getAmount().getDrawableResIdByKey(id);

	}

	private final int getTypeResourceDrawable(String id) {
		return MealFragment.getMealConstants(context).getType().getDrawableResIdByKey(id);
	}

	/**
	 * Full at ten rows, the same limit add enforces.
	 */
	@Override
	protected boolean isFullItems() {
		return getList().size()>=10;
	}
}
