/*
 * Drives an input screen for meal records shown over a day, week or month range, tying together a
 * time-base selector, a graph and an editable list. A range change sends calorie-matrix, summary
 * and record requests through the InputMealApp controller. onComplete reads each result from a
 * local SQLite work table, copies it into in-memory lists, empties the table and refreshes the
 * graph and list. Row edits open selector dialogs and flag rows that differ from the loaded
 * records, and check or delete taps send add, set or delete requests; the sent entity is kept so
 * the response can be matched to its row. Amount levels 1 to 4 and calories are converted through
 * the calorie matrix, so conversions fall back to zero calories until it has loaded, and record
 * responses arriving while a summary request is pending are queued and replayed after it ends.
 */
package com.epson.pulsenseview.view.input;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.epson.pulsenseview.R;
import com.epson.pulsenseview.application.input.IInputDataListener;
import com.epson.pulsenseview.application.input.InputMealApp;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.constant.InputAction;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.entity.appmessage.IAppMessage;
import com.epson.pulsenseview.entity.sqlite.WorkCalorieMatrixRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkMealRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkMealsSummaryRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.ViewHelper;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkCalorieMatrixRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkMealRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkMealsSummaryRecordsModel;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.view.dialog.ConfirmDialog;
import com.epson.pulsenseview.view.dialog.InputAmountSelectorDialog;
import com.epson.pulsenseview.view.dialog.InputCarolieSelectorDialog;
import com.epson.pulsenseview.view.dialog.InputTimeSelectorDialog;
import com.epson.pulsenseview.view.dialog.InputTypeSelectorDialog;
import com.epson.pulsenseview.view.widget.PeriodSelectorView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 
 * 食事の入力フラグメントクラス
 *
 */
public class MealFragment extends AbstractBaseFragment implements View.OnClickListener,
	InputTimeBaseView.OnTimeBaseDateListener,
	InputMealListView.InputMealItemListener,
	IInputDataListener,
	IInputGraphListener,
	IListViewAnimationEndListener,
	ConfirmDialog.ConfirmDialogListener {

    /**
     * フラグメントレイアウト
     */
    private static final int FRAGMENT_LAYOUT = R.layout.fragment_input_meal;

	/**
	 * Row cap for the day view: update hides the add button once loaded records plus rows flagged
	 * as updated reach this count, e.g. 8 records + 2 edited rows = 10 hides it.
	 */
	public static final int MAX_ROWS = 10;

    /**
     * Shared by every instance of this fragment; created once, from the resources of whichever
     * context first asks for it.
     */
    private static MealConstants mealConstants;

    /**
     * Builds the constants on the first call only; later calls return the same object whatever
     * context they pass.
     */
    public static MealConstants getMealConstants(Context context) {
        if (mealConstants == null) {
            mealConstants = new MealConstants(context.getResources());
        }
        return mealConstants;
    }


	/**
	 * Column labels for the period selector; their order gives indexes 0, 1 and 2, which
	 * onCreateView uses as the initially selected column for term types 1, 7 and 31.
	 */
	private static final int RES_PERIOD_COLUMNS[] = {
			R.string.common_period_day,
			R.string.common_period_week,
			R.string.common_period_month,
	};

	private ImageView imageViewAddButton;

	private InputMealListView listView;
	private InputGraphView mealGraphView;

	private PeriodSelectorView periodSelector;

	/**
	 * Records of the current range filled by MEAL_GET, each passed through
	 * createWorkMealRecordEntity; onSlideEnd builds list rows from it, containsEqualsRecord
	 * compares edited rows against it, and the add, set and delete responses keep it in step with
	 * the server.
	 */
	private ArrayList<WorkMealRecordEntity> mealRecords;
	/**
	 * Per-day summaries used to fill the graph only in the week and month views.
	 */
	private ArrayList<WorkMealsSummaryRecordEntity> mealSummaryRecords;

	/**
	 * Calorie matrix rows, read by fixed index in getCalorieMatrixValue: 0 for type 10, 1 for 20,
	 * 2 for 30, 3 for 95 and 4 for 90. Empty until the first matrix response, so every lookup
	 * returns 0 before then.
	 */
	private ArrayList<WorkCalorieMatrixRecordEntity> workCalorieMatrixRecordEntities;
	/**
	 * Number of outstanding matrix requests; connectCalorieMatrix sends only when it is 0, and
	 * onComplete decrements it without letting it go below 0.
	 */
	private int calorieMatrixRequestCounter = 0;

	/**
	 * Set on each range change and cleared by the next successful response or update, so only the
	 * first update after a change re-targets the graph's highlighted grid.
	 */
	private boolean isTimeBaseDateClicked = false;
	/**
	 * True when the last range change carried a today date; then the graph highlights today
	 * instead of clearing its target grid.
	 */
	private boolean isPushedToday = false;
	/**
	 * True from connectSummary until the summary response, success or error; while set, MEAL_GET
	 * responses are queued instead of handled.
	 */
	private boolean isSummaryCommunicating = false;

	private AQuery aQuery;

	/**
	 * The entity last handed to connectAdd, connectSet or connectDelete; onComplete uses it to
	 * find the stored record and list row the response belongs to.
	 */
	private WorkMealRecordEntity buckupEntityForRetry;

	/**
	 * Created on first use by getController.
	 */
	private InputMealApp inputMealApp;

    /**
     * The three lists are created here because onCreateView already triggers requests whose
     * responses fill them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		mealRecords = new ArrayList<WorkMealRecordEntity>();
		mealSummaryRecords = new ArrayList<WorkMealsSummaryRecordEntity>();
		workCalorieMatrixRecordEntities = new ArrayList<WorkCalorieMatrixRecordEntity>();
    }

    /**
     * Re-enables clicks that onItemDeleteClicked turns off while its confirm dialog is open.
     */
    @Override
    public void onResume() {
    	super.onResume();

        // コントロールのアクセス可否
    	setClickable(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }

	/*
	 * (非 Javadoc)
	 * フラグメントに表示するViewを生成します。
	 * @see androidx.fragment.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// インフレートするレイアウト
		int layout = FRAGMENT_LAYOUT;

		View result = null;

		// Any exception while wiring the views is printed and swallowed; the method goes on and
		// returns whatever view was inflated.
		try {
			result = inflater.inflate(layout, container, false);

			FragmentActivity activity = getActivity();

			aQuery = new AQuery(activity, result);

			// Term type 1 starts on column 0, 7 on column 1 and 31 on column 2; any other value
			// falls from default into the day case because default sits right above case 1.
			switch(getStartTermType()) {
			default:
			case 1:
				periodSelector = (PeriodSelectorView)aQuery.id(R.id.fragment_input_meal_period_selector).getView();
				periodSelector.initialise(RES_PERIOD_COLUMNS, 0, new PeriodSelectorView.IPeriodSelectorClickListener() {
					@Override
					public void onClick(int viewId) {
						inputTimeBaseView.changeRange(convertIndexToTermHelperMode(viewId));
					}
				});
				break;

			case 7:
				periodSelector = (PeriodSelectorView)aQuery.id(R.id.fragment_input_meal_period_selector).getView();
				periodSelector.initialise(RES_PERIOD_COLUMNS, 1, new PeriodSelectorView.IPeriodSelectorClickListener() {
					@Override
					public void onClick(int viewId) {
						inputTimeBaseView.changeRange(convertIndexToTermHelperMode(viewId));
					}
				});
				break;

			case 31:
				periodSelector = (PeriodSelectorView)aQuery.id(R.id.fragment_input_meal_period_selector).getView();
				periodSelector.initialise(RES_PERIOD_COLUMNS, 2, new PeriodSelectorView.IPeriodSelectorClickListener() {
					@Override
					public void onClick(int viewId) {
						inputTimeBaseView.changeRange(convertIndexToTermHelperMode(viewId));
					}
				});
				break;
			}

			// Data selector
			initTimeBaseView(aQuery, 1);

			// グラフビュー
			mealGraphView = (InputGraphView)aQuery.id(R.id.fragment_input_meal_graph).getView();
			mealGraphView.setBaseFragment(this);
			mealGraphView.setAppeearance(0, getResources().getColor(R.color.input_meal));
			// Reads the range of the time-base view, so initTimeBaseView must run before this;
			// until data arrives the graph holds only its empty grids.
			mealGraphView.setGraphGauge(inputTimeBaseView.getStart(), inputTimeBaseView.getEnd(), inputTimeBaseView.getTermType(), null);
			mealGraphView.setListener(this);

	        // 追加ボタン
			imageViewAddButton = (ImageView)aQuery.id(R.id.fragment_input_meal_imageview_add).getView();
			imageViewAddButton.setOnClickListener(this);

			// リストViewの初期化
			listView = (InputMealListView)aQuery.id(R.id.fragment_input_meal_listview_editlist).getView();
			// The list reports row taps to the on-item methods here and its animation ends to
			// onListViewAnimationEnd, which runs update.
			listView.setInputMealItemListener(this);
			listView.setListViewAnimationEndListener(this);
			listView.setMealFragment(this);
			// Rows show 24-hour times only when the 24-hour time style preference is set. The
			// matrix request sent next sets calorieMatrixRequestCounter to 1, so the
			// connectCalorieMatrix call inside the following onTimeBaseDateChanged returns early
			// instead of sending a second request while the matrix list is still empty.
			listView.setMilitaryTime(EnvironmentPreferenceHelper.getTimeStyle() == EnvironmentPreferenceHelper.TimeStyleType.TIME_STYLE_24 ? true: false);

			// カロリーマトリックス取得
			connectCalorieMatrix();

			// 初回起動時に、RECORDの画面を取得させる
			onTimeBaseDateChanged(inputTimeBaseView.getStart(), inputTimeBaseView.getEnd(), inputTimeBaseView.getTermType(), null);
		} catch(Exception e) {
			e.printStackTrace();
		}

		// デバッグ時のみタイトルのタップでグラフと記録をログに出力する ////////////////////////////////////
		if (Global.isDebug()) {
			// Debug builds only: tapping the title logs every graph grid with its UTC time and
			// value, then every loaded record's date and start time.
			TextView tv = (TextView)result.findViewById(R.id.page_red_title);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtils.d("DUMP -------------------------------- mealGraphView");
					ArrayList<InputGraphView.GridEntity> grids = mealGraphView.getGrids();
					for (InputGraphView.GridEntity grid : grids) {
						LogUtils.d("DUMP " + DateTimeConvertHelper.getDbDateTimeString(grid.date, AppTimeZone.UTC) + " @ " + grid.date.getTime() + " v1 = " + grid.value1);
					}
					LogUtils.d("DUMP -------------------------------- mealRecords");
					for (WorkMealRecordEntity rec : mealRecords) {
						LogUtils.d("DUMP " + rec.getDate() + " " + rec.getStartTime());
					}
				}
			});
		}

		return result;
	}

	@Override
	protected void initTimeBaseView(AQuery aQuery, int termType) {
		inputTimeBaseView = (InputTimeBaseView)aQuery.id(R.id.fragment_input_meal_time_base).getView();
		inputTimeBaseView.setIsFirst(getIsFiast());
		// The target date is formatted as a UTC DB date string and set with the termType argument,
		// after which changeRange is called with getStartTermType and the listener is attached.
		inputTimeBaseView.setDate(DateTimeConvertHelper.getDbDateString(getTargetDateUTC(), TimeZone.getTimeZone("UTC")), termType);
		inputTimeBaseView.changeRange(getStartTermType());
		inputTimeBaseView.setListener(this);
	}

	@Override
	public void onClick(View view) {
		// Builds an unsaved row at the graph's current position. In the day view the time comes
		// from the current grid and the type is chosen by the clock, e.g. 08:15 gives type "10";
		// in week and month views it is 00:00:00 with type "30". Amount "3" then takes the matrix
		// normal calorie for that type.
		if (view.getId() == R.id.fragment_input_meal_imageview_add) {
			// OnClickStopper blocks repeated taps until the finally block unlocks it.
			if (OnClickStopper.lock(view)) {
				try {
					WorkMealRecordEntity entity = new WorkMealRecordEntity();
					entity.set_id(-1L);
					entity.setId(AbstractBaseFragment.NEW_ITEM_ID);

					String dbDate = DateTimeConvertHelper.getDbDateString(mealGraphView.getCurrentDate(), AppTimeZone.UTC);
					entity.setDate(dbDate);
					if (inputTimeBaseView.getTermType() == 1) {
						entity.setStartTime(DateTimeConvertHelper.getDbTimeString(mealGraphView.getCurrentDate(), AppTimeZone.UTC));
						entity.setType(this.getAutoSelectType(entity.getType(), mealGraphView.getCurrentDate()));
					} else {
						entity.setStartTime("00:00:00");
						entity.setType("30");
					}
					entity.setAmount("3");
					entity.setCalorieIn(getCalorie(entity));
					listView.add(entity, true);

					LogUtils.d("[Input] onClick発生。 ");
					update();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} finally {
					OnClickStopper.unlock();
				}
			}
		}
	}

	/**
	 * A disabled button is drawn at half opacity.
	 */
	private void setAddButtonEnabled(boolean enabled) {
		imageViewAddButton.setEnabled(enabled);
		imageViewAddButton.setAlpha(enabled ? 1.0f : 0.5f);
	}

	/**
	 * On commit the row's type changes; isUpdate is then true only when no loaded record matches
	 * the row, so picking the original type again clears the flag. The lock is released on both
	 * commit and cancel.
	 */
	@Override
	public void onItemTypeClicked(InputMealListView parent, final View view, final MealListItem item) {
		// 表示中のダイアログ開閉、超高速連打不可
		if (OnClickStopper.lock(view)) {
			// ダイアログ生成
			InputTypeSelectorDialog dialog = InputTypeSelectorDialog.newInstance(item.getItemPosition(), item.getEntity().getType());
			dialog.setListener(new InputTypeSelectorDialog.OnCommitListener() {
				@Override
				public void onCommit(int position, String value) {
					try {
						listView.getItem(position).getEntity().setType(value);
						// 種別95の場合は、常にカロリーは0
                        if (value.equals("95")) {
                            listView.getItem(position).getEntity().setCalorieIn(0L);
                        }
						listView.getItem(position).isUpdate = !containsEqualsRecord(item);
						listView.notifyDataSetChanged();
					} catch (NullPointerException e) {
					} finally {
						OnClickStopper.unlock();
					}
					// Viewを再描画
					view.setEnabled(true);
				}

				@Override
				public void onCanceled(int position, String value) {
					// Viewを再描画
					view.setEnabled(true);
					// ロック解除
					OnClickStopper.unlock();
				}
			});
			// ダイアログ開閉
			dialog.show(getActivity().getSupportFragmentManager(), "InputTypeSelectorDialog");
		}
	}

	/**
	 * The new start time is combined with the row's date to re-run type selection, so 12:00 turns
	 * type "10" into "20" while a type of 90 or above, such as "95", is kept.
	 */
	@Override
	public void onItemTimeClicked(InputMealListView parent, final View view, final MealListItem item) {
		// 表示中のダイアログ開閉、超高速連打不可
		if (OnClickStopper.lock(view)) {
			// ダイアログ生成
			InputTimeSelectorDialog dialog = InputTimeSelectorDialog.newInstance(item.getItemPosition(), item.getEntity().getStartTime());
			dialog.setListener(new InputTimeSelectorDialog.OnCommitListener() {
				@Override
				public void onCommit(int position, String value) {
					try {
						WorkMealRecordEntity entity = listView.getItem(position).getEntity();
						entity.setStartTime(value);
						listView.getItem(position).getEntity().setType(getAutoSelectType(entity.getType(), DateTimeConvertHelper.makeDateObject(entity.getDate(), entity.getStartTime(), AppTimeZone.UTC)));
						listView.getItem(position).isUpdate = !containsEqualsRecord(item);
						listView.notifyDataSetChanged();
					} catch (NullPointerException e) {
					} finally {
						OnClickStopper.unlock();
					}
					// Viewを再描画
					view.setEnabled(true);
				}

				@Override
				public void onCanceled(int position, String value) {
					// Viewを再描画
					view.setEnabled(true);
					// ロック解除
					OnClickStopper.unlock();
				}
			});
			// ダイアログ開閉
			dialog.show(getActivity().getSupportFragmentManager(), "InputTimeSelectorDialog");
		}
	}

	/**
	 * Calorie follows the chosen amount through the matrix: "1" gives 0, "2" the light, "3" the
	 * normal and "4" the heavy value for the row's type.
	 */
	@Override
	public void onItemAmountClicked(InputMealListView parent, final View view, final MealListItem item) {
		// 表示中のダイアログ開閉、超高速連打不可
		if (OnClickStopper.lock(view)) {
			// ダイアログ生成
			InputAmountSelectorDialog dialog = InputAmountSelectorDialog.newInstance(item.getItemPosition(), item.getEntity().getAmount());
			dialog.setListener(new InputAmountSelectorDialog.OnCommitListener() {
				@Override
				public void onCommit(int position, String value) {
					try {
						WorkMealRecordEntity entity = listView.getItem(position).getEntity();
						entity.setAmount(value);
						entity.setCalorieIn(getCalorie(entity));
						listView.getItem(position).isUpdate = !containsEqualsRecord(item);
						listView.notifyDataSetChanged();
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						OnClickStopper.unlock();
					}

					// Viewを再描画
					view.setEnabled(true);
				}

				@Override
				public void onCanceled(int position, String value) {
					// Viewを再描画
					view.setEnabled(true);
					// ロック解除
					OnClickStopper.unlock();
				}
			});
			// ダイアログ開閉
			dialog.show(getActivity().getSupportFragmentManager(), "InputAmountSelectorDialog");
		}
	}

	/**
	 * The reverse of the amount dialog: the chosen calorie is stored and the amount level is
	 * derived from it with getAmount's thresholds; the activity root is then invalidated to
	 * redraw.
	 */
	@Override
	public void onItemCarolieInClicked(InputMealListView parent, final View view, final MealListItem item) {
		// 表示中のダイアログ開閉、超高速連打不可
		if (OnClickStopper.lock(view)) {
			// ダイアログ生成
			InputCarolieSelectorDialog dialog = InputCarolieSelectorDialog.newInstance(item.getItemPosition(), item.getEntity().getCalorieIn());
			dialog.setListener(new InputCarolieSelectorDialog.OnCommitListener() {
				@Override
				public void onCommit(int position, long value) {
					try {
						WorkMealRecordEntity entity = listView.getItem(position).getEntity();
						entity.setCalorieIn(value);
						entity.setAmount(getAmount(entity));
						listView.getItem(position).isUpdate = !containsEqualsRecord(item);
						listView.notifyDataSetChanged();
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						OnClickStopper.unlock();
					}

					// Viewを再描画
					view.setEnabled(true);
					View activityView = ViewHelper.getActivityRoot(MealFragment.this);
					activityView.invalidate();
				}

				@Override
				public void onCanceled(int position, String value) {
					// Viewを再描画
					view.setEnabled(true);
					// ロック解除
					OnClickStopper.unlock();
				}
			});
			dialog.setShowUnit(true);
			// ダイアログ開閉
			dialog.show(getActivity().getSupportFragmentManager(), "InputTypeSelectorDialog");
		}
	}

	/**
	 * Only rows flagged as updated are sent. Both paths first give the start time a seconds value
	 * not used by other rows on that date; rows still holding NEW_ITEM_ID are added, others
	 * updated.
	 */
	@Override
	public void onItemCheckClicked(InputMealListView parent, View view, MealListItem item) {
		// 超高速連打不可
		if (OnClickStopper.lock(view)) {
			// 更新モードの場合
			if (item.isUpdate()) {
				if (item.getEntity().getId().equals(AbstractBaseFragment.NEW_ITEM_ID)) {
					setNewSeccond(item.getEntity());
					connectAdd(item.entity);
				} else {
					setNewSeccond(item.getEntity());
					connectSet(item.entity);
				}
			}
		}
	}

	/**
	 * Clicks stay disabled while the confirm dialog is open. The dialog carries the row position
	 * as its parameter; an unsaved new row is removed locally and the remaining positions
	 * renumbered, while a stored row is deleted on the server first and removed from the list when
	 * MEAL_DELETE completes.
	 */
	@Override
	public void onItemDeleteClicked(InputMealListView parent, View view, final MealListItem item) {
		if (OnClickStopper.lock(view)) {
			if (!isClickable()) {
				return;
			}
			setClickable(false);

			ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
				@Override
				public void onPositiveButtonClick(String parameter) {
					try {
						int position = Integer.parseInt(parameter);
						MealListItem item = listView.getItem(position);
						if (item.getEntity().getId().equals(AbstractBaseFragment.NEW_ITEM_ID)) {
							listView.remove(item);
							listView.replaceItemPosition();
							listView.notifyDataSetChanged();
							update();
						} else {
							connectDelete(item.getEntity());
						}
					} catch (NumberFormatException e) {
						update();
					} catch (NullPointerException e) {
						update();
					} finally {
						OnClickStopper.unlock();
					}
				}

				@Override
				public void onClose(DialogFragment dialog, int positiveId) {
					MealFragment.this.setClickable(true);
					OnClickStopper.unlock();
				}
			};

			openConfirmDialog(listener, item.getItemPosition());
		}
	}

	/**
	 * Removes the list row whose position is given as the decimal string parameter.
	 */
	@Override
	public void onPositiveButtonClick(String parameter) {
		listView.remove(Integer.parseInt(parameter));
	}

	/*
	 * 通信完了通知の受け取り
	 */
	@Override
	public void onComplete(InputAction action, LocalError localError, WebResponseEntity webResponseEntity) {
		// Responses for non-meal actions are ignored.
		if ((action != InputAction.MEAL_GET_CALORIE_MATRIX) &&
			(action != InputAction.MEAL_GET_SUMMARY) &&
			(action != InputAction.MEAL_GET) &&
			(action != InputAction.MEAL_ADD) &&
			(action != InputAction.MEAL_SET) &&
			(action != InputAction.MEAL_DELETE)) {
			return;
		}
		// A record response that arrives while a summary request is pending is queued and handled
		// by the drain at the end of a later call, once the summary has completed.
		if (action == InputAction.MEAL_GET && isSummaryCommunicating) {
			Global.getMessageQueue().offer(new GetMealGetResponseMessage(localError, webResponseEntity));
			return;
		}

		LogUtils.d("Meal response " + action.toString());

		// Every response that gets past the filter and the queue closes the progress dialog.
		closeProgressDialog();

		if (action == InputAction.MEAL_GET_CALORIE_MATRIX) {
			calorieMatrixRequestCounter--;
			if (calorieMatrixRequestCounter < 0) {
				calorieMatrixRequestCounter = 0;
			}
		}

		if (localError == LocalError.ERROR_NONE) {
			setFirstConnect(false);
			isTimeBaseDateClicked = false;

			// Null safe
			WorkMealRecordEntity entityMatched = null;

			switch (action) {
			// The matrix is read from the work table and the table emptied. Its normal calories
			// for types 10, 20, 30 and 90 are summed for the graph, e.g. 500 + 700 + 800 + 300 =
			// 2300; type 95 is left out.
			case MEAL_GET_CALORIE_MATRIX:
				workCalorieMatrixRecordEntities.clear();

				Database database = Database.open(true);
				workCalorieMatrixRecordEntities = (ArrayList<WorkCalorieMatrixRecordEntity>)WorkCalorieMatrixRecordsModel.selectAll(database);
				WorkCalorieMatrixRecordsModel.deleteAll(database);
				if (workCalorieMatrixRecordEntities.isEmpty()) {
					LogUtils.d("Meal Matrix is Empty.");
				}

				// 普通の値だけを抽出
				long normal = 0;
				normal += getCalorieMatrixValue("10", "normal");
				normal += getCalorieMatrixValue("20", "normal");
				normal += getCalorieMatrixValue("30", "normal");
				normal += getCalorieMatrixValue("90", "normal");
				mealGraphView.setMealNormal(normal);

				break;

			// The summaries only reach the graph in the week and month views; the flag is cleared
			// after update so queued record responses can be drained below.
			case MEAL_GET_SUMMARY:
				mealSummaryRecords.clear();
				database = Database.open(true);
				List<WorkMealsSummaryRecordEntity> records = WorkMealsSummaryRecordsModel.selectAll(database);
				for (WorkMealsSummaryRecordEntity summaryRecord : records) {
					mealSummaryRecords.add(summaryRecord);
				}
				WorkMealsSummaryRecordsModel.deleteAll(database);
				// Viewを更新
				if (inputTimeBaseView.getTermType() != 1) {
					setGraphEntities(mealSummaryRecords);
				}
				LogUtils.d("[Input] onComplete:MEAL_GET_SUMMARY発生。 ");
				update();
				isSummaryCommunicating = false;

				break;

			// Each stored record gets its amount level derived from its calorie before being
			// copied into mealRecords. The graph is filled from them only in the day view, and the
			// highlighted grid follows isPushedToday.
			case MEAL_GET:
				mealRecords.clear();

				database = Database.open(true);
				List<WorkMealRecordEntity> meals = WorkMealRecordsModel.selectAll(database);
				for (WorkMealRecordEntity record : meals) {
					record.setAmount(getAmount(record));
					WorkMealRecordEntity er = InputMealApp.createWorkMealRecordEntity(record);
					mealRecords.add(er);
				}
				WorkMealRecordsModel.deleteAll(database);

				// Viewを更新
				if (inputTimeBaseView.getTermType() == 1) {
					setGraphEntities(mealRecords);
				}
				LogUtils.d("[Input] onComplete:MEAL_GET発生。 ");
				if (!isPushedToday) {
					mealGraphView.setTargetGrid(null);
				} else {
					mealGraphView.setTargetGridToday(inputTimeBaseView.getToday());
				}
				update();

				break;

			// Takes the first stored record whose date or start time equals the sent entity's. The
			// list row holding the sent entity gets that record's id, loses its update flag and is
			// appended to mealRecords. Amount is derived again because connectAdd sent it as null.
			case MEAL_ADD:
				database = Database.open(true);
				List<WorkMealRecordEntity> entities = WorkMealRecordsModel.selectAll(database);

				if (buckupEntityForRetry != null) {
					for (WorkMealRecordEntity record : entities) {
						if (buckupEntityForRetry.getDate().equals(record.getDate()) ||
							buckupEntityForRetry.getStartTime().equals(record.getStartTime())) {
							entityMatched = record;
							break;
						}
					}
					WorkMealRecordsModel.deleteAll(database);

					// ArrayList内より、追加しようとしたエンティティを検索
					for (int i = 0; i < listView.getList().size(); ++i) {
						WorkMealRecordEntity entity = listView.getList().get(i).entity;
						if (entity.equals(buckupEntityForRetry)) {
							entity.setAmount(getAmount(entity));
							if (entityMatched != null) {
								listView.getList().get(i).entity.setId(entityMatched.getId());
							}
							listView.getList().get(i).isUpdate = false;
							mealRecords.add(InputMealApp.createWorkMealRecordEntity(entity));
							break;
						}
					}

					// Viewを更新
					listView.notifyDataSetChanged();
				}

				// Viewを更新
				if (inputTimeBaseView.getTermType() == 1) {
					setGraphEntities(mealRecords);
				} else {
					// Week and month graphs show server summaries, so these views request a fresh
					// summary after a change instead of recomputing locally.
					connectSummary();
				}
				LogUtils.d("[Input] onComplete:MEAL_ADD発生。 ");
				update();

				break;

			// The response is matched to the sent entity by id. If no stored record matches, the
			// work table is left as it is and neither the list nor the graph is refreshed.
			case MEAL_SET:
				database = Database.open(true);

				// 更新された記録を参照
				entities = WorkMealRecordsModel.selectAll(database);
				for (WorkMealRecordEntity record : entities) {
					if (buckupEntityForRetry != null && buckupEntityForRetry.getId().equals(record.getId())) {
						entityMatched = record;
						break;
					}
				}

				if (entityMatched != null) {
					WorkMealRecordsModel.deleteAll(database);

					// ArrayList内より、更新しようとしたエンティティを検索
					for (int i = 0; i < listView.getList().size(); ++i) {
						WorkMealRecordEntity entity = listView.getList().get(i).entity;
						if (entity.getId().equals(entityMatched.getId())) {
							entityMatched.setAmount(getAmount(entityMatched));
							entity.setAmount(getAmount(entity));
							// The row now holds the stored record itself, with its amount derived
							// from its calorie.
							listView.getList().get(i).entity = entityMatched;
							listView.getList().get(i).isUpdate = false;
							break;
						}
					}

					// Viewを更新
					listView.notifyDataSetChanged();

					for (int i = 0; i < mealRecords.size(); ++i) {
						if (mealRecords.get(i).getId().equals(entityMatched.getId())) {
							mealRecords.set(i, InputMealApp.createWorkMealRecordEntity(entityMatched));
							break;
						}
					}

					// Viewを更新
					if (inputTimeBaseView.getTermType() == 1) {
						setGraphEntities(mealRecords);
					} else {
						connectSummary();
					}
					LogUtils.d("[Input] onComplete:MEAL_SET発生。 ");
					update();
				}

				break;

			// Removes the row with the sent entity's id, together with every record in mealRecords
			// that has that id, then redraws the day graph or requests a week or month summary.
			case MEAL_DELETE:
				WorkMealRecordsModel.deleteAll(Database.open(true));

				for (int i = 0; i < listView.getList().size(); ++i) {
					MealListItem item = listView.getList().get(i);
					WorkMealRecordEntity entity = item.entity;
					if (buckupEntityForRetry != null && entity.getId().equals(buckupEntityForRetry.getId())) {
						for (int j = 0; j < mealRecords.size(); ++j) {
							if (entity.getId().equals(mealRecords.get(j).getId())) {
								mealRecords.remove(j);
							}
						}
						listView.remove(item);
						break;
					}
				}

				if (inputTimeBaseView.getTermType() == 1) {
					setGraphEntities(mealRecords);
				} else {
					connectSummary();
				}
				update();

				break;
			}

			// 追加ボタンを有効化
			setAddButtonEnabled(true);
		} else {
			// Viewを更新
			LogUtils.d("[Input] onComplete:error発生。 ");
			// Clearing the flag on a failed summary lets queued record responses drain below
			// instead of waiting forever.
			if (action == InputAction.MEAL_GET_SUMMARY) {
				isSummaryCommunicating = false;
			}
			update();

			// When isCloseSettle returns true, a failed request also disables the add button until
			// a later success enables it again.
			if (isCloseSettle()) {
				setAddButtonEnabled(false);
			}

			// エラーダイアログを開く
			this.openErrorDialog(localError);
		}
		// Replays queued record responses through onComplete in their order. The flag is false at
		// this point, so a replayed response is handled and never queued again.
		if (!isSummaryCommunicating) {
			List<GetMealGetResponseMessage> messages = Global.getMessageQueue().pollAll(GetMealGetResponseMessage.class);
			for (GetMealGetResponseMessage message: messages) {
				this.onComplete(message.inputData, message.localError, message.webResponseEntity);
			}
		}
	}

	 /**
	  * Keeps one deferred record response; its action is always MEAL_GET, and onComplete reads the
	  * fields directly when replaying it.
	  */
	 private static class GetMealGetResponseMessage implements IAppMessage{
		 private final InputAction inputData = InputAction.MEAL_GET;
		 private LocalError localError;
		 private WebResponseEntity webResponseEntity;

		 public GetMealGetResponseMessage( LocalError localError, WebResponseEntity webResponseEntity) {
			 this.localError = localError;
			 this.webResponseEntity = webResponseEntity;
		 }

		public InputAction getInputData() {
			return inputData;
		}

		public LocalError getLocalError() {
			return localError;
		}

		public WebResponseEntity getWebResponseEntity() {
			return webResponseEntity;
		}
	 }

	/**
	 * グラフ上にエンティティを反映
	 * @param <T>
	 * @param entities リスト
	 */
	@Override
	protected <T> void setGraphEntities(List<T> entities) {

		// Grid values are reset before each fill. A null list also clears the highlighted grid.
		// The element type must suit the view: summary entities for term types 7 and 31, meal
		// records for any other, or the casts below throw ClassCastException.
		ArrayList<InputGraphView.GridEntity> grids = mealGraphView.getGrids();
		mealGraphView.cleanValues();

		if (entities == null) {
			LogUtils.d("[Input] setGraphEntities発生。 ");
			mealGraphView.setTargetGrid(null);
			return;
		}

		int type = inputTimeBaseView.getTermType();

		if (type == 7 || type == 31) {

			// 週、月の場合、Summaryを反映する
			for (int k = 0; k < entities.size(); k++) {
				WorkMealsSummaryRecordEntity target = (WorkMealsSummaryRecordEntity)entities.get(k);

				Date targetDate = DateTimeConvertHelper.getDateFromOriginalFormat(target.getDate(), AppTimeZone.UTC);

				for (int j = 0; j < grids.size(); j++) {
					InputGraphView.GridEntity grid = grids.get(j);
					// Each summary's calorie goes to the grid of the same UTC day; a later summary
					// for the same day overwrites an earlier one.
					if (DateTimeConvertHelper.isDayMatchUTC(grid.date, targetDate)) {
						grid.value1 = target.getCalorieIn();
					}
				}
			}
		} else {
			for (int i = 0; i < grids.size(); i++) {
				InputGraphView.GridEntity grid = grids.get(i);
				long val = 0;
				for (int k = 0; k < entities.size(); k++) {
					WorkMealRecordEntity t = (WorkMealRecordEntity)entities.get(k);
					Date targetDate = DateTimeConvertHelper.makeDateObject(t.getDate(), t.getStartTime(), AppTimeZone.UTC);

					// Records in the same day and hour as the grid set one bit each, so amounts 2
					// and 4 in one hour give 2 | 8 = 10; a grid with no such record keeps its
					// cleaned value.
					if (DateTimeConvertHelper.isDayMatchUTC(grid.date, targetDate)) {
						// 時間だけを厳密にあわせる
						if (DateTimeConvertHelper.isTimeHourMatch(grid.date, targetDate, AppTimeZone.UTC)) {
							// 2の階上数値に変換して合成する 1 -> 1, 2 -> 2, 3 -> 4, 4 -> 8
							val = val | (1 << Integer.parseInt(getAmount(t)) - 1);
						}
					}
				}
				if (val > 0) {
					grid.value1 = val;
				}
			}
		}
		mealGraphView.invalidate();
	}

	@Override
	public void onTimeBaseDateChanged(Date start, Date end, int type, Date today) {
		LogUtils.d("[Input] onTimeBaseDateChanged  S:" + start + " E:" + end + " type=" + type);
		LogUtils.d("[Input] onTimeBaseDateChanged  today:" + today);
		// A non-null today means the range change came from the today button.
		if (today != null) {
			isPushedToday = true;
		} else {
			isPushedToday = false;
		}

		// 通信を開始
		this.openProgressDialog();

		this.isTimeBaseDateClicked = true;

		// 一度すべてのリストをクリア
		this.listView.getList().clear();
		this.listView.removeAllViewsInLayout();
		this.listView.requestLayout();

		// The matrix is requested only while it is empty; connectCalorieMatrix also drops the call
		// if a request is already pending.
		if (this.workCalorieMatrixRecordEntities.isEmpty()) {
			this.connectCalorieMatrix();
		}

		// connectSummary sets isSummaryCommunicating before connectGet runs below, so the record
		// response is held in the queue until the summary response has been handled.
		this.connectSummary();

		// 一度すべてのリストをクリア
		this.mealRecords.clear();

		// グリッドを変更しViewを更新
		this.mealGraphView.setGraphGauge(start, end, type, today);
		this.mealGraphView.invalidate();

		if (type == 7 || type == 31) {
			// 週、月の場合、Summaryも併せて取得する
			this.connectSummary();
			this.connectGet();
		} else {
			this.connectGet();
		}

		// 本日位置を強調
		if (today != null) {
			mealGraphView.setTargetGridToday(today);
		}
	}

	@Override
	public void onSlideEnd(Date start, InputGraphView.GridEntity grid) {
		LogUtils.d(" *** Meal Slide End pos*** " + DateTimeConvertHelper.getDbDateTimeString(start, AppTimeZone.UTC) + "/" + DateTimeConvertHelper.getDbDateTimeString(grid.date, AppTimeZone.UTC));
		LogUtils.d(" *** Meal Slide End recsize*** " + mealRecords.size());

		// リストを再構成
		listView.getList().clear();
		listView.removeAllViewsInLayout();
		listView.requestLayout();

		for (int i = 0; i < mealRecords.size(); ++i) {
			WorkMealRecordEntity t = mealRecords.get(i);
			if (inputTimeBaseView.getTermType() == 1) {
				if (DateTimeConvertHelper.isTimeHourMatch(start, DateTimeConvertHelper.makeDateObject(t.getDate(), t.getStartTime(), AppTimeZone.UTC), AppTimeZone.UTC)) {
					listView.add(InputMealApp.createWorkMealRecordEntity(t), false);
				}
			} else {
				if (DateTimeConvertHelper.getDistanceUTC(start, DateTimeConvertHelper.getDateFromOriginalFormat(t.getDate(), AppTimeZone.UTC)) == 0) {
					listView.add(InputMealApp.createWorkMealRecordEntity(t), false);
				}
			}
		}

		LogUtils.d("[Input] onSlideEnd発生。 ");
		update();
	}

	/**
	 * Closes the progress dialog opened for a range change once the graph animation ends.
	 */
	@Override
	public void onAnimationEnd() {
		closeProgressDialog();
	}

	/**
	 * Created on first use; the host activity must be a MainActivity or the cast throws.
	 */
	private InputMealApp getController() {
		if (this.inputMealApp == null) {
			this.inputMealApp = new InputMealApp((MainActivity)this.getActivity());
		}
		return this.inputMealApp;
	}

	/**
	 * カロリーマトリックス取得
	 */
	protected void connectCalorieMatrix() {
        LogUtils.d("Meal connect start caloriematrix [" + calorieMatrixRequestCounter + ">" + (calorieMatrixRequestCounter + 1) + "]");
		// Allows one matrix request at a time; further calls are dropped until onComplete brings
		// the counter back to 0.
		if (calorieMatrixRequestCounter != 0) {
			return;
		}
		calorieMatrixRequestCounter++;

		this.openProgressDialog();

		InputMealApp app = getController();
		app.loadCalorieMatrix();
	}

	/**
	 * サマリー取得
	 */
	@Override
	protected void connectSummary() {
        LogUtils.d("Meal connect start summary");
		// サマリー通信中はMEAL_GETの応答をキューに入れ、完了後に処理する
		this.isSummaryCommunicating = true;
		this.openProgressDialog();

		InputMealApp app = getController();
		// The range start is stored in UTC and converted to local time before the request; the
		// term type is passed as a long.
		Date start = DateTimeConvertHelper.UTC2Local(inputTimeBaseView.getStart());
		app.getDailySummaryData(start, (long) inputTimeBaseView.getTermType());
	}

	/**
	 * データ取得
	 */
	@Override
	protected void connectGet() {
        LogUtils.d("Meal connect start get");

		// Records are cleared first so a failed request leaves an empty range instead of old data.
		this.mealRecords.clear();
		InputMealApp app = getController();
		// The response comes back through the callback and takes the same onComplete path as the
		// other requests.
		app.getData(DateTimeConvertHelper.UTC2Local(inputTimeBaseView.getStart()), (long) inputTimeBaseView.getTermType(), new InputMealApp.Callback() {
			@Override
			public void onReadComplete(InputAction action, LocalError localError, WebResponseEntity webResponseEntity) {
				MealFragment.this.onComplete(action, localError, webResponseEntity);
			}
		});
	}

	/**
	 * データ追加
	 */
    @Override
	protected <T> void connectAdd(T entity) {
        LogUtils.d("Meal connect start add");
		// Only meal record entities are sent; any other type is ignored without a request or a
		// progress dialog.
		if (entity instanceof WorkMealRecordEntity) {
			// プログレスダイアログを表示
			this.openProgressDialog();

			WorkMealRecordEntity target = (WorkMealRecordEntity)entity;
			// Amount is cleared before sending; the MEAL_ADD response derives it again from the
			// stored calorie.
			target.setAmount(null);
			buckupEntityForRetry = target;

			InputMealApp app = getController();
			app.addData(target);
		}
	}

	/**
	 * データ更新
	 */
    @Override
	protected <T> void connectSet(T entity) {
        LogUtils.d("Meal connect start set");
		if (entity instanceof WorkMealRecordEntity) {
			// プログレスダイアログを表示
			this.openProgressDialog();

			WorkMealRecordEntity target = (WorkMealRecordEntity)entity;
			// Amount is cleared before sending, as in connectAdd, and restored from calorie by the
			// MEAL_SET response.
			target.setAmount(null);
			buckupEntityForRetry = target;

			InputMealApp app = getController();
			app.setData(target);
		}
	}

	/**
	 * データ削除
	 */
    @Override
	protected <T> void connectDelete(T entity) {
        LogUtils.d("Meal connect start delete");
		if (entity instanceof WorkMealRecordEntity) {
			// プログレスダイアログを表示
			this.openProgressDialog();

			WorkMealRecordEntity target = (WorkMealRecordEntity)entity;
			buckupEntityForRetry = target;

			InputMealApp app = getController();
			// Only the id is sent; the entity is kept for matching the MEAL_DELETE response.
			app.deleteData(target.getId());
		}
	}

	@Override
	protected void update() {
        LogUtils.d("Meal update");

		// Runs only on the first update after a range change and consumes the flag.
		if (isTimeBaseDateClicked) {
			isTimeBaseDateClicked = false;
			LogUtils.d("[Input] update:isTimeBaseDateClicked発生。isPushedToday = " + isPushedToday);
			if (!isPushedToday) {
				LogUtils.d("[Input] update:isTimeBaseDateClicked:isPushedToday発生。 ");
				mealGraphView.setTargetGrid(null);
			} else {
				LogUtils.d("[Input] update:isTimeBaseDateClicked:isPushedToday発生。today = " + inputTimeBaseView.getToday() + " @ " + inputTimeBaseView.getToday().getTime());
				mealGraphView.setTargetGridToday(inputTimeBaseView.getToday());
			}
		}

		final Date current = mealGraphView.getCurrentDate();
		final Date minDay = inputTimeBaseView.getMinDay();
		final Date maxDay =inputTimeBaseView.getMaxDay();
		if (current != null) {
			LogUtils.d("current = " + current.toString());
		}

		if (minDay != null) {
			LogUtils.d("minDay = " + minDay.toString());
		}

		if (maxDay != null) {
			LogUtils.d("maxDay = " + maxDay.toString());
		}

        // 入力可能期間外、または行数が上限の場合は追加ボタンを隠す
		if (current != null) {
			// The accepted window runs from minDay to the last millisecond of maxDay: 86400 * 1000
			// - 1 added to maxDay's midnight reaches 23:59:59.999. minDay and maxDay must be set
			// whenever the graph has a current date.
			if ((current.getTime() < minDay.getTime()) || (current.getTime() > maxDay.getTime() + 86400 * 1000 - 1)) {
				imageViewAddButton.setVisibility(View.INVISIBLE);
			} else if (inputTimeBaseView.getTermType() == 1) {
				// Counts loaded records plus flagged rows, e.g. 7 + 2 = 9 keeps the button visible
				// and one more edit hides it; week and month views ask the list whether it is
				// full.
				imageViewAddButton.setVisibility((mealRecords.size() + getUpdateCount()) < MAX_ROWS ? View.VISIBLE : View.INVISIBLE);
			} else {
				imageViewAddButton.setVisibility(!listView.isFullItems() ? View.VISIBLE : View.INVISIBLE);
			}
		}

		this.listView.notifyDataSetChanged();
		this.mealGraphView.invalidate();
	}

	@Override
	protected int getUpdateCount() {
		// Counts the rows flagged as updated, edited stored rows as well as unsaved new ones.
		int result = 0;
		for (int i = 0; i < listView.getList().size(); ++i) {
			result += listView.getList().get(i).isUpdate() ? 1 : 0;
		}
		return result;
	}

	/**
	 * 時刻から種別を自動で決定します
	 *
	 * @param type 入力しようとした種別（90以上の場合は自動判定しない）
	 * @param target 判定する日時
	 * @return 該当する種別
	 */
	private String getAutoSelectType(String type, Date target) {
		// 90以上の種別の入力時のみ、自動判定をはずす
		if (type != null) {
			// A type that is not a number throws NumberFormatException; a null type is treated as
			// auto. The time is read as hour * 100 + minute in UTC, so 10:29 gives 1029 and type
			// "10", 10:30 gives "20", and 04:59 gives 459 and type "30".
			int typeValue = Integer.parseInt(type);
			if (typeValue >= 90) {
				return type;
			}
		}

		Calendar c = Calendar.getInstance(AppTimeZone.UTC);
		c.setTime(target);
		int hourAndMin = c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);

		if (500 <= hourAndMin && hourAndMin < 1030) {
			// 5:00～10:29
			return "10";
		}
		if (1030 <= hourAndMin && hourAndMin < 1700) {
			// 10:30～16:59
			return "20";
		}
		// それ以外
		return "30";
	}

	/**
	 *
	 * マトリックス値から該当するカロリーを計算
	 *
	 * @param type 種別
	 * @param level レベル（light / normal / heavy）
	 * @return カロリー
	 */
	private long getCalorieMatrixValue(String type, String level) {
		// Every lookup uses a fixed row for its type. An unknown type or level returns 0, and so
		// does a type whose row is missing, e.g. type "90" with only four rows loaded.
		try {
			if (type.equals("10")) {
				if (level.equals("light")) {
					return workCalorieMatrixRecordEntities.get(0).getLight();
				}
				if (level.equals("normal")) {
					return workCalorieMatrixRecordEntities.get(0).getNormal();
				}
				if (level.equals("heavy")) {
					return workCalorieMatrixRecordEntities.get(0).getHeavy();
				}
			}
			if (type.equals("20")) {
				if (level.equals("light")) {
					return workCalorieMatrixRecordEntities.get(1).getLight();
				}
				if (level.equals("normal")) {
					return workCalorieMatrixRecordEntities.get(1).getNormal();
				}
				if (level.equals("heavy")) {
					return workCalorieMatrixRecordEntities.get(1).getHeavy();
				}
			}
			if (type.equals("30")) {
				if (level.equals("light")) {
					return workCalorieMatrixRecordEntities.get(2).getLight();
				}
				if (level.equals("normal")) {
					return workCalorieMatrixRecordEntities.get(2).getNormal();
				}
				if (level.equals("heavy")) {
					return workCalorieMatrixRecordEntities.get(2).getHeavy();
				}
			}
			if (type.equals("95")) {
				if (level.equals("light")) {
					return workCalorieMatrixRecordEntities.get(3).getLight();
				}
				if (level.equals("normal")) {
					return workCalorieMatrixRecordEntities.get(3).getNormal();
				}
				if (level.equals("heavy")) {
					return workCalorieMatrixRecordEntities.get(3).getHeavy();
				}
			}
			if (type.equals("90")) {
				if (level.equals("light")) {
					return workCalorieMatrixRecordEntities.get(4).getLight();
				}
				if (level.equals("normal")) {
					return workCalorieMatrixRecordEntities.get(4).getNormal();
				}
				if (level.equals("heavy")) {
					return workCalorieMatrixRecordEntities.get(4).getHeavy();
				}
			}
		} catch (IndexOutOfBoundsException e) {
			LogUtils.d("Meal CalorieMatrix size is 0");
		}
		return 0;
	}

	/**
	 * カロリーから該当する粒数を取得
	 *
	 * @param entity
	 * @return 粒数
	 */
	public String getAmount(WorkMealRecordEntity entity) {

		// A calorie of 0 is always level 1. The thresholds are midpoints between matrix values,
		// truncated: light 400, normal 600, heavy 900 give 500 and 750, so 450 is level 2, 600 is
		// 3, 800 is 4 and 5000 falls back to 1 for being above 4000. With an empty matrix both
		// thresholds are 0, so any calorie from 1 to 4000 gives 4.
		if (entity.getCalorieIn() == 0) {
			return "1";
		}

		long light  = getCalorieMatrixValue(entity.getType(), "light");
		long normal = getCalorieMatrixValue(entity.getType(), "normal");
		long heavy  = getCalorieMatrixValue(entity.getType(), "heavy");

		long calorie = entity.getCalorieIn();

		long lowerTh = light  + (normal - light)  / 2;
		long upperTh = normal + (heavy  - normal) / 2;

		// 1粒は0と1のみなので、除外、defaultは1粒でいれておく
		if (1 <= calorie && calorie < lowerTh) {
			// 2粒判定
			return "2";
		}
		if (lowerTh <= calorie && calorie < upperTh) {
			// 3粒判定
			return "3";
		}
		if (upperTh <= calorie && calorie <= 4000) {
			// 4粒判定
			return "4";
		}
		return "1";
	}

	/**
	 * 粒数から該当するカロリーを取得
	 *
	 * @param entity
	 * @return カロリー
	 */
	private long getCalorie(WorkMealRecordEntity entity) {
		// Level 1 means no calorie; levels 2, 3 and 4 map to light, normal and heavy. Any other
		// level throws ArrayIndexOutOfBoundsException, and a null amount throws
		// NullPointerException.
		if (entity.getAmount().equals("1")) {
			return 0;
		}
		String[] codeName = new String[]
        {
                "light", "normal", "heavy"
        };
		return getCalorieMatrixValue(entity.getType(), codeName[(Integer.parseInt(entity.getAmount()) - 2)]);
	}

	@Override
	public void onListViewAnimationEnd() {
		LogUtils.d("[Input] onListViewAnimationEnd発生。 ");
		update();
	}

	/**
	 * Restores clicks when a confirm dialog that uses this fragment as its listener closes.
	 */
	@Override
	public void onClose(DialogFragment dialog, int positiveId) {
		setClickable(true);
	}

	/**
	 * リストViewに含まれるMealRecordsと等しい記録があればtrue
	 *
	 * @param item リストViewのItem
	 * @return true:含まれる，false:含まれない
	 */
	private boolean containsEqualsRecord(MealListItem item) {
		// Seconds are ignored in the start time because setNewSeccond rewrites them on save;
		// amount is not compared because it is derived from the calorie.
		for (WorkMealRecordEntity e : mealRecords) {
			if (equalsObject(e.getId(), item.getEntity().getId()) &&
				equalsObject(e.getType(), item.getEntity().getType()) &&
				equalsObject(e.getDate(), item.getEntity().getDate()) &&
				equalsHourAndMinute(e.getStartTime(), item.getEntity().getStartTime()) &&
				equalsObject(e.getCalorieIn(), item.getEntity().getCalorieIn())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * リストViewに含まれる記録と重複しない時刻を選択
	 *
	 * @param entity
	 */
	private void setNewSeccond(WorkMealRecordEntity entity) {

		// 全秒数を取得
		ArrayList<Integer> list = new ArrayList<Integer>();
		// Collects the seconds of every list row, the edited one included, plus those of loaded
		// records on the same date, then takes the smallest unused value from 0 to 59, or 0 when
		// all sixty are taken. A lone row at 08:15:00 already holds 0, so it becomes 08:15:01.
		for (int j = 0; j < listView.getList().size(); ++j) {
			WorkMealRecordEntity t2 = listView.getList().get(j).getEntity();
			list.add(new Integer(Integer.parseInt(t2.getStartTime().split(":")[2])));
		}

		for (int j = 0; j < mealRecords.size(); ++j) {
			WorkMealRecordEntity t2 = mealRecords.get(j);

			if (t2.getDate().equals(entity.getDate())) {
				list.add(new Integer(Integer.parseInt(t2.getStartTime().split(":")[2])));
			}
		}

		// 書き込まれていない秒数を選択
		int newNumber = 0;
		for (int i = 0; i < 60; i++) {
			boolean find = false;
			for (int j = 0; j < list.size(); ++j) {
				if (i == list.get(j)) {
					find = true;
					break;
				}
			}
			if (!find) {
				newNumber = i;
				break;
			}
		}
		LogUtils.d("Meal new number " + entity.getStartTime().split(":")[2] + " > " + newNumber);
		// Hour and minute are kept as text; the chosen second is padded to two digits, e.g. 5
		// gives 05.
		String nextTime = String.format(entity.getStartTime().split(":")[0] + ":" + entity.getStartTime().split(":")[1] + ":%02d", newNumber);
		entity.setStartTime(nextTime);
	}
}
