/*
 * Shows a period graph of body weight and body fat, with an edit list for the day picked on the
 * graph. Changing the period or date range calls onTimeBaseDateChanged, which clears everything
 * and calls connectSummary. The summary response in onComplete reads the SQLite work tables into
 * weightRecords and plots them. A graph slide then fills the list from weightRecords. Edits are
 * made through dialogs, sent with connectAdd, connectSet or connectDelete, and matched back in
 * onComplete through buckupEntityForRetry. After an add or set, a new summary fetch replaces the
 * local data.
 */
package com.epson.pulsenseview.view.input;

import android.os.Bundle;
import android.view.InflateException;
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
import com.epson.pulsenseview.application.input.InputWeightApp;
import com.epson.pulsenseview.constant.AppTimeZone;
import com.epson.pulsenseview.constant.InputAction;
import com.epson.pulsenseview.constant.LocalError;
import com.epson.pulsenseview.constant.PreferencesKey;
import com.epson.pulsenseview.controller.MainActivity;
import com.epson.pulsenseview.entity.input.WeightInputGraphCoordinatesEntity;
import com.epson.pulsenseview.entity.input.WeightInputRecordEntity;
import com.epson.pulsenseview.entity.sqlite.WorkGoalRecordEntity;
import com.epson.pulsenseview.entity.webresponse.WebResponseEntity;
import com.epson.pulsenseview.global.Global;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.helper.UnitConvertHelper;
import com.epson.pulsenseview.helper.WeightHelper;
import com.epson.pulsenseview.model.sqlite.Database;
import com.epson.pulsenseview.model.sqlite.WorkEstimationGraphCoordinateRecordsModel;
import com.epson.pulsenseview.model.sqlite.WorkGoalRecordModel;
import com.epson.pulsenseview.model.sqlite.WorkWeightInputRecordsModel;
import com.epson.pulsenseview.utility.LogUtils;
import com.epson.pulsenseview.utility.PreferencesUtils;
import com.epson.pulsenseview.view.dialog.ConfirmDialog;
import com.epson.pulsenseview.view.dialog.FatDialog;
import com.epson.pulsenseview.view.dialog.WeightDialog;
import com.epson.pulsenseview.view.setting.IView;
import com.epson.pulsenseview.view.widget.PeriodSelectorView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WeightFragment extends AbstractBaseFragment implements View.OnClickListener,
        InputTimeBaseView.OnTimeBaseDateListener, InputWeightListView.InputWeightItemListener, IView,
        IInputDataListener, IInputGraphListener, IListViewAnimationEndListener {

    /** 期間選択配列 */
    private static final int[] RES_PERIOD_COLUMNS = {
            R.string.common_period_week,
            R.string.common_period_month
    };

    public static final int MAX_ROWS = 1;

    /** 期間選択ウィジェット */
    private PeriodSelectorView periodSelector;

    /** 追加ボタン */
    private ImageView imageViewAddButton;
    /** listView */
    private InputWeightListView listView;
    private InputGraphView weightGraphView;

    /**
     * Holds the records from the last summary response. onSlideEnd builds the list from it and
     * setGraphEntities plots it, so it must be rebuilt or patched after every server change.
     */
    private ArrayList<WeightInputRecordEntity> weightRecords;

    private InputWeightApp inputWeightApp;

    /**
     * Set only when a summary returns usable coordinate entries. It is reset to null on each
     * summary, and setGraphEntities uses it only when it is non-null.
     */
    private CoodinateCalculator coodinateCalculator = null;

    private AQuery aQuery;

    /** 目標データを更新するかどうか */
    private boolean isTargetChanged = true;

    // サマリ通信エラーによる再通信でないときにセットされるフラグ
    private boolean isTimeBaseDateClicked = false;

    // サマリ通信エラーでリトライし、通信が通った場合に使用するためのモデルクラスのバックアップ
    private WeightInputRecordEntity buckupEntityForRetry;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreateView calls onTimeBaseDateChanged, which clears this list.
        weightRecords = new ArrayList<WeightInputRecordEntity>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the delete confirmation open again. onItemDeleteClicked turns clicking off until
        // its dialog closes.
        setClickable(true);
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // If inflation fails, the exception is only printed and view stays null.
            view = inflater.inflate(R.layout.fragment_input_weight, container, false);
            final FragmentActivity activity = getActivity();

            aQuery = new AQuery(activity, view);
            {
                int index = 0;
                // Term types other than 7 and 31 leave index 0, so the first label is selected.
                int start = getStartTermType();
                switch (start) {
                    case 7:
                        index = 0;
                        break;
                    case 31:
                        index = 1;
                        break;
                }

                periodSelector = (PeriodSelectorView) aQuery.id(R.id.fragment_input_weight_period_selector).getView();
                periodSelector.initialise(RES_PERIOD_COLUMNS, index, new PeriodSelectorView.IPeriodSelectorClickListener() {
                    @Override
                    public void onClick(int pos) {
                        // The selector position is zero-based, so pos + 1 is passed to
                        // convertIndexToTermHelperMode before the time base changes range.
                        inputTimeBaseView.changeRange(convertIndexToTermHelperMode(pos + 1));
                    }
                });
            }

            //TimeBaseView
            {
                // initTimeBaseView must run before the graph block, which reads start, end and
                // term type from inputTimeBaseView.
                initTimeBaseView(aQuery, 7);
            }

            //Graph
            {
                weightGraphView = (InputGraphView) aQuery.id(R.id.fragment_input_weight_graph).getView();
                weightGraphView.setBaseFragment(this);
                weightGraphView.setAppeearance(1, getResources().getColor(R.color.input_weight));
                // The gauge gets the time base's current range and no target date. The graph
                // therefore starts with no selected grid until a slide.
                weightGraphView.setGraphGauge(inputTimeBaseView.getStart(),
                        inputTimeBaseView.getEnd(), inputTimeBaseView.getTermType(), null);

                weightGraphView.setUnitType(EnvironmentPreferenceHelper.getUnitSystem());

                // リスナー登録
                weightGraphView.setListener(this);
            }

            // 追加ボタン
            {
                imageViewAddButton = (ImageView) aQuery.id(R.id.fragment_input_weight_imageview_add).getView();

                imageViewAddButton.setOnClickListener(this);

            }

            // History List
            {
                // The list reports weight, fat, check and delete taps back to this fragment
                // through the listener methods below.
                listView = (InputWeightListView) aQuery.id(R.id.fragment_input_weight_listview_editlist).getView();
                listView.setInputWeightItemListener(this);
                listView.setListViewAnimationEndListener(this);

                boolean militaryTime = EnvironmentPreferenceHelper.getTimeStyle() == EnvironmentPreferenceHelper.TimeStyleType.TIME_STYLE_24;
                listView.setMilitaryTime(militaryTime);
            }

            // Runs the same path as a user range change: it clears the list and records, sets the
            // gauge and starts the first summary request.
            onTimeBaseDateChanged(inputTimeBaseView.getStart(),
                    inputTimeBaseView.getEnd(), inputTimeBaseView.getTermType(), null);

            setRetainInstance(false);
        } catch (InflateException e) {
            e.printStackTrace();

        }

        // In debug builds, tapping the page title logs each graph grid's UTC date, epoch millis
        // and value1, then the date of each record in weightRecords.
        if (Global.isDebug()) {
            TextView pageTitle = (TextView) view.findViewById(R.id.page_title);
            pageTitle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    LogUtils.d("DUMP -------------------------------- weightGraphView");
                    for (InputGraphView.GridEntity ge : weightGraphView.getGrids()) {
                        LogUtils.d("DUMP " +
                                DateTimeConvertHelper.getDbDateTimeString(ge.date, AppTimeZone.UTC) + " @ " + ge.date.getTime() + " v1 = " + ge.value1);
                    }
                    LogUtils.d("DUMP -------------------------------- weightRecords");
                    for (WeightInputRecordEntity en : weightRecords) {
                        LogUtils.d("DUMP " + en.getDate());
                    }
                }
            });
        }

        return view;
    }

    @Override
    protected void update() {

        // Clears the selected grid only once after a range change. Success responses in onComplete
        // also reset this flag.
        if (isTimeBaseDateClicked) {
            isTimeBaseDateClicked = false;
            weightGraphView.setTargetGrid(null);
        }

        Date currentDate = weightGraphView.getCurrentDate();
        Date timeBaseMinDate = inputTimeBaseView.getMinDay();
        Date timeBaseMaxDate = inputTimeBaseView.getMaxDay();

        if (currentDate != null) {

            // The max day is a start-of-day time, so 86400000 - 1 ms is added to cover the whole
            // last day. For example, a current date at 23:59 on the max day still counts as in
            // range.
            if (currentDate.getTime() < timeBaseMinDate.getTime() ||
                    currentDate.getTime() > timeBaseMaxDate.getTime() + (86400000L - 1)) {
                imageViewAddButton.setVisibility(View.INVISIBLE);
            } else {

                // Inside the range, the add button is shown only while the list still reports room
                // for another item.
                boolean addButtonEnabled = !listView.isFullItems();

                imageViewAddButton.setVisibility(addButtonEnabled ? View.VISIBLE : View.INVISIBLE);
            }
        }

        listView.notifyDataSetChanged();
        weightGraphView.invalidate();
    }

    /** {@inheritDoc} */
    @Override
    protected void initTimeBaseView(AQuery aq, int range) {
        inputTimeBaseView = (InputTimeBaseView) aq.id(R.id.fragment_input_weight_time_base).getView();
        // The range passed in is used for setDate. changeRange below then applies the stored start
        // term type, and anything other than 7 or 31 falls back to 7.
        inputTimeBaseView.setIsFirst(getIsFiast());
        inputTimeBaseView.setDate(DateTimeConvertHelper.getDbDateString(getTargetDateUTC(), TimeZone.getTimeZone("UTC")), range);
        {
            int start = getStartTermType();
            switch (start) {
                default:
                    start = 7;
                    break;
                case 7:
                case 31:
                    break;
            }
            inputTimeBaseView.changeRange(start);
        }
        // リスナー登録
        inputTimeBaseView.setListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_input_weight_imageview_add:
                // OnClickStopper.lock blocks repeated taps. Every path after a successful lock
                // reaches unlock in the finally block.
                if (!OnClickStopper.lock(v)) {
                    break;
                }

                try {
                    // The new row gets NEW_ITEM_ID for both ids, so onItemCheckClicked sends it as
                    // an add. It is dated with the graph's current day and pre-filled with the
                    // weight and fat saved in preferences.
                    WeightInputRecordEntity tmpWeightHistoryEntity = new WeightInputRecordEntity();
                    tmpWeightHistoryEntity.setWeightId(NEW_ITEM_ID);
                    tmpWeightHistoryEntity.setFatId(NEW_ITEM_ID);
                    tmpWeightHistoryEntity.setDate(
                            DateTimeConvertHelper.getDbDateString(weightGraphView.getCurrentDate(), AppTimeZone.UTC));
                    tmpWeightHistoryEntity.setWeight(PreferencesUtils.getString(PreferencesKey.CURRENT_WEIGHT));
                    tmpWeightHistoryEntity.setFat(PreferencesUtils.getString(PreferencesKey.CURRENT_FAT));
                    listView.add(tmpWeightHistoryEntity, true);
                    // Runs update() again so the add button hides once the list is full.
                    update();
                } catch (NullPointerException e) {
                    // NOP
                } finally {
                    OnClickStopper.unlock();
                }

                break;
        }
    }

    /**
     * Creates the controller lazily on first use. The cast requires the host activity to be a
     * MainActivity, or a ClassCastException is thrown.
     */
    private InputWeightApp getController() {
        if (inputWeightApp == null) {
            inputWeightApp = new InputWeightApp((MainActivity) getActivity());
        }
        return inputWeightApp;
    }

    /**
     * FooterViewを有効／無効化します
     *
     * @param enabled 追加する：true　追加しない：false
     */
    private void setAddButtonEnabled(boolean enabled) {
        imageViewAddButton.setEnabled(enabled);
        // A disabled button is drawn at half opacity as well as being made non-clickable.
        imageViewAddButton.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /** {@inheritDoc} */
    @Override
    protected void connectGet() {

    }

    @Override
    protected void connectSummary() {
        // The progress dialog opened here is closed by onComplete for any weight action.
        openProgressDialog();

        // Summary
        getController().getEstimationGraph(
                DateTimeConvertHelper.UTC2Local(inputTimeBaseView.getStart()),
                (long) inputTimeBaseView.getTermType(),
                new InputWeightApp.Callback() {
                    @Override
                    public void onReadComplete(InputAction action, LocalError error, WebResponseEntity entity) {
                        onComplete(action, error, entity);
                    }
                });
    }

    protected void connectGetNewData() {
        // 中心点にget
        openProgressDialog();
        // Its WEIGHT_GET_NEW response needs no handling in onComplete beyond closing the progress
        // dialog and, on success, re-enabling the add button.
        getController().getNewData();
    }

    @Override
    protected <T> void connectAdd(T data) {

        // Data other than a WeightInputRecordEntity is ignored, and no progress dialog is opened
        // for it.
        if (!(data instanceof WeightInputRecordEntity)) {
            return;
        }

        WeightInputRecordEntity wir = (WeightInputRecordEntity) data;

        openProgressDialog();
        buckupEntityForRetry = wir;

        // A row with no fat id, or a not-yet-saved one, clears the controller's stored fat id, so
        // the add does not refer to an existing fat record.
        if (wir.getFatId() == null || wir.getFatId().equals(NEW_ITEM_ID)) {
            InputWeightApp.setStringFatId(null);
        }

        // A weight or fat value is sent only when its id is non-null. New rows carry NEW_ITEM_ID
        // for both ids, so both values are sent.
        getController().addData(
                DateTimeConvertHelper.UTC2Local(wir.getDateDate()),
                (wir.getWeightId() != null ? wir.getWeight() : null),
                (wir.getFatId() != null ? wir.getFat() : null)
        );

    }

    @Override
    protected <T> void connectSet(T data) {

        if (!(data instanceof WeightInputRecordEntity)) {
            return;
        }

        WeightInputRecordEntity wir = (WeightInputRecordEntity) data;

        openProgressDialog();
        buckupEntityForRetry = wir;

        // Both ids are sent with the values, so the server can update the existing weight and fat
        // records.
        getController().setData(
                wir.getWeightId(),
                wir.getFatId(),
                DateTimeConvertHelper.UTC2Local(wir.getDateDate()),
                wir.getWeight(),
                wir.getFat()
        );
    }

    @Override
    protected <T> void connectDelete(T data) {

        if (!(data instanceof WeightInputRecordEntity)) {
            return;
        }

        WeightInputRecordEntity wir = (WeightInputRecordEntity) data;

        openProgressDialog();
        buckupEntityForRetry = wir;
        // Only the ids are sent. onComplete later finds the row to drop by comparing the date of
        // buckupEntityForRetry.
        getController().deleteData(wir.getWeightId(), wir.getFatId());
    }

    /** {@inheritDoc} */
    @Override
    protected <T> void setGraphEntities(List<T> models) {

        // The grid list is taken before cleanValues and then filled directly. A grid with no
        // record on its UTC day keeps whatever cleanValues leaves.
        ArrayList<InputGraphView.GridEntity> grids = weightGraphView.getGrids();

        weightGraphView.cleanValues();

        for (int mi = 0; mi < models.size(); mi++) {
            WeightInputRecordEntity wir = (WeightInputRecordEntity) models.get(mi);
            Date date = wir.getDateDate();

            for (int gi = 0; gi < grids.size(); gi++) {
                InputGraphView.GridEntity g = grids.get(gi);

                // Each record is matched against every grid by UTC day. If several records share a
                // day, the last one in the list decides that grid's values.
                if (DateTimeConvertHelper.isDayMatchUTC(g.date, date)) {

                    if (wir.getWeight() != null) {
                        // A missing weight or fat is stored as -1 on the grid, not 0.
                        g.weight = wir.getWeightFloat();
                    } else {
                        g.weight = -1;
                    }

                    if (wir.getFat() != null) {
                        g.fat = wir.getFatFloat();
                    } else {
                        g.fat = -1;
                    }
                }
            }
        }


        if (coodinateCalculator != null) {
            for (int x = 0; x < grids.size(); x++) {
                // Each grid date is passed to coodinateCalculator.getValue and the result is
                // stored on the grid. This only happens when a summary built a calculator.
                grids.get(x).coodinate = coodinateCalculator.getValue(grids.get(x).date);
            }
        }

        weightGraphView.invalidate();
    }

    /** {@inheritDoc} */
    @Override
    protected int getUpdateCount() {
        // Counts the list rows flagged isUpdate, meaning edited but not yet saved. For example,
        // two edited rows out of three give 2.
        int total = 0;
        for (int i = 0; i < listView.getList().size(); i++) {
            total += (listView.getList().get(i).isUpdate() ? 1 : 0);
        }

        return total;
    }

    @Override
    public void onItemWeightClicked(InputWeightListView listView, final View v, final WeightListItem item) {
        if (!OnClickStopper.lock(v)) {
            return;
        }
        // ウェイト数値を更新ボタンをタップすると出現するダイアログの多重呼び出し対策
        v.setEnabled(false);

        LogUtils.d("weight check : onItemWeightClicked weight = " + WeightHelper.getWeightKg(item.getEntity()));
        EnvironmentPreferenceHelper.UnitSystemType unitType = EnvironmentPreferenceHelper.getUnitSystem();
        float value = WeightHelper.getWeightKg(item.getEntity());
        // In metric mode, the value is rounded to one decimal through a formatted string. For
        // example, 62.349 becomes " 62.3", which parses to 62.3. Imperial values are passed
        // unrounded.
        if (unitType.equals(EnvironmentPreferenceHelper.UnitSystemType.METRIC_SYSTEM)) {
            value = Float.parseFloat(String.format(Locale.US, "%5.1f", value));
        }
        WeightDialog dialog = WeightDialog.newInstance(item.getItemPosition(), value);

        dialog.setListener(new WeightDialog.OnCommitListener() {
            @Override
            public void onCommit(int index, float value) {
                WeightFragment.this.listView.getItem(index).getEntity().setWeightFloat(value);
                // The row counts as edited only if no record in weightRecords now matches it, so
                // entering the original value again clears the flag.
                WeightFragment.this.listView.getItem(index).isUpdate = !containsEqualsRecord(item);
                WeightFragment.this.listView.notifyDataSetChanged();

                // ウェイト数値を更新ボタンタップ時ダイアログ多重呼び出し制御用
                v.setEnabled(true);
                OnClickStopper.unlock();
            }

            @Override
            public void onCanceled(int index, float value) {
                // ウェイト数値を更新ボタンタップ時ダイアログ多重呼び出し制御用
                v.setEnabled(true);
                OnClickStopper.unlock();
            }
        });

        dialog.show(getActivity().getSupportFragmentManager(), "InputTimeSelectorDialog");
    }

    @Override
    public void onItemFatClicked(InputWeightListView listView, final View v, final WeightListItem item) {
        if (!OnClickStopper.lock(v)) {
            return;
        }
        // 体脂肪数値を更新ボタンをタップすると出現するダイアログの多重呼び出し対策
        v.setEnabled(false);

        // A missing fat value is passed to the dialog as -1.
        FatDialog dialog = FatDialog.newInstance(item.getItemPosition(),
                (item.getEntity().getFat() != null ? item.getEntity().getFatFloat() : -1));
        LogUtils.d("send   index=" + item.getItemPosition() + " value=" + item.getEntity().getFatFloat());

        dialog.setListener(new FatDialog.OnCommitListener() {
            @Override
            public void onCommit(int index, float value) {
                LogUtils.d("return index=" + index + " value=" + value);

                // A returned fat of 0 clears the fat value (null) instead of storing 0.
                if (value != 0) {
                    WeightFragment.this.listView.getItem(index).getEntity().setFatFloat(value);
                } else {
                    WeightFragment.this.listView.getItem(index).getEntity().setFat(null);
                }
                WeightFragment.this.listView.getItem(index).isUpdate = !containsEqualsRecord(item);
                WeightFragment.this.listView.notifyDataSetChanged();

                // 体脂肪数値を更新時ダイアログ多重呼び出し対策
                v.setEnabled(true);
                OnClickStopper.unlock();
            }

            @Override
            public void onCanceled(int index, float value) {
                LogUtils.d("cancel index=" + index + " value=" + value);

                // 体脂肪数値を更新時ダイアログ多重呼び出し対策
                v.setEnabled(true);
                OnClickStopper.unlock();
            }
        });

        dialog.show(getActivity().getSupportFragmentManager(), "InputTimeSelectorDialog");

    }

    @Override
    public void onItemCheckClicked(InputWeightListView listView, final View v, WeightListItem item) {
        if (!OnClickStopper.lock(v)) {
            return;
        }
        // Rows without pending edits are not sent to the server.
        if (!item.isUpdate()) {
            return;
        }

        // ADD
        if ((item.getEntity().getWeightId() != null && item.getEntity().getWeightId().equals(NEW_ITEM_ID))
                || (item.getEntity().getFatId() != null && item.getEntity().getFatId().equals(NEW_ITEM_ID))) {
            connectAdd(item.entity);
        } else {
            // UPDATE
            connectSet(item.entity);
        }

    }

    @Override
    public void onItemDeleteClicked(InputWeightListView listView, View v, WeightListItem item) {
        if (!OnClickStopper.lock(v)) {
            return;
        }

        // The fragment-wide clickable flag stops a second confirmation from opening. onClose turns
        // it back on.
        if (!isClickable()) {
            return;
        }
        setClickable(false);

        // The row's position is passed to the dialog and returned as a string, so the row is
        // looked up again by index when the user confirms.
        openConfirmDialog(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onPositiveButtonClick(String indexString) {
                try {
                    int index = Integer.parseInt(indexString);
                    WeightListItem item = WeightFragment.this.listView.getItem(index);

                    // FatIdとWeightIdの比較はしない
                    if (item.getEntity().getWeightId().equals(NEW_ITEM_ID)
                            && item.getEntity().getWeight() == null) {
                        WeightFragment.this.listView.remove(item);
                        WeightFragment.this.listView.replaceItemPosition();
                        WeightFragment.this.listView.notifyDataSetChanged();
                        update();

                        return;
                    }

                    // If both values are null, the row is treated as a server delete even when its
                    // ids are new.
                    if (item.getEntity().getWeight() == null && item.getEntity().getFat() == null) {
                        connectDelete(item.getEntity());
                    } else if (item.getEntity().getWeightId().equals(NEW_ITEM_ID)
                            && item.getEntity().getFatId().equals(NEW_ITEM_ID)) {
                        WeightFragment.this.listView.remove(item);
                        WeightFragment.this.listView.replaceItemPosition();
                        WeightFragment.this.listView.notifyDataSetChanged();
                        update();
                    } else {
                        connectDelete(item.getEntity());
                    }

                } catch (NumberFormatException e) {
                    update();
                } catch (NullPointerException e) {
                    update();
                }
            }

            @Override
            public void onClose(DialogFragment dialog, int option) {
                setClickable(true);
                OnClickStopper.unlock();
            }
        }, item.getItemPosition());
    }

    @Override
    public void onAnimationEnd() {

    }


    /** {@inheritDoc} */
    @Override
    public void onComplete(InputAction action, LocalError error, WebResponseEntity webResult) {
        // Responses for other actions are ignored here, and the progress dialog stays open for
        // them.
        if (action == InputAction.WEIGHT_GET_SUMMARY || action == InputAction.WEIGHT_GET_NEW
                || action == InputAction.WEIGHT_ADD || action == InputAction.WEIGHT_SET
                || action == InputAction.WEIGHT_DELETE) {

            LogUtils.d("Weight response " + action.toString());
            closeProgressDialog();

            // The flag is cleared on every weight response. Only a successful summary with usable
            // coordinates sets it again.
            weightGraphView.hasCooinate = false;

            if (error == LocalError.ERROR_NONE) {

                setFirstConnect(false);
                isTimeBaseDateClicked = false;
                Database database;
                WeightInputRecordEntity workRecord;

                switch (action) {
                    case WEIGHT_GET_SUMMARY:

                        LogUtils.d("onComplete WEIGHT SUMMARY.GET");

                        database = Database.open(true);
                        // All three work tables are read before they are cleared below. The data
                        // exists only in these lists from here on.
                        List<WeightInputRecordEntity> recordList = WorkWeightInputRecordsModel.selectAll(database);
                        List<WeightInputGraphCoordinatesEntity> coordinatesList = WorkEstimationGraphCoordinateRecordsModel.selectAll(database); // 推定ダイエット　coordinate
                        List<WorkGoalRecordEntity> goalList = WorkGoalRecordModel.selectAll(database);        // 目標数値

                        // Only the first goal row is used. A null weight or fat leaves that goal
                        // as it was on the graph.
                        if (goalList.size() > 0) {
                            if (goalList.get(0).getWeight() != null)
                                weightGraphView.setGoalWeight(Float.parseFloat(goalList.get(0).getWeight()));
                            if (goalList.get(0).getFat() != null)
                                weightGraphView.setGoalFat(Float.parseFloat(goalList.get(0).getFat()));
                        }

                        WorkWeightInputRecordsModel.deleteAll(database);
                        WorkEstimationGraphCoordinateRecordsModel.deleteAll(database);
                        WorkGoalRecordModel.deleteAll(database);

                        coodinateCalculator = null;
                        // 開始日目標数値・完了日目標数値セット
                        if (coordinatesList.size() == 4) {

                            WeightInputGraphCoordinatesEntity s = null;
                            WeightInputGraphCoordinatesEntity e = null;

                            for (int i = 0; i < coordinatesList.size(); i++) {
                                if (coordinatesList.get(i) == null || coordinatesList.get(i).getCoordinatesId() == null) {
                                    continue;
                                }
                                if (coordinatesList.get(i).getCoordinatesId() == 3) {
                                    s = coordinatesList.get(i);
                                }
                                if (coordinatesList.get(i).getCoordinatesId() == 4) {
                                    e = coordinatesList.get(i);
                                }
                            }

                            // If either entry is missing, the calculator stays null, so the graph
                            // gets no coordinate values and the list gets no coordinate day.
                            if (s != null && e != null) {
                                coodinateCalculator = new CoodinateCalculator();
                                coodinateCalculator.setC3Date(DateTimeConvertHelper.getDateFromOriginalFormat(s.getDate(), AppTimeZone.UTC));
                                coodinateCalculator.setC3Weight(s.getWeight());
                                coodinateCalculator.setC4Date(DateTimeConvertHelper.getDateFromOriginalFormat(e.getDate(), AppTimeZone.UTC));
                                coodinateCalculator.setC4Weight(e.getWeight());
                                weightGraphView.hasCooinate = true;
                            }
                        }

                        float selectItemWeightValue;
                        // The goal weight is passed to coodinateCalculator.getDate, and the
                        // resulting date is marked on the list. Without a goal weight or a
                        // calculator, the mark is cleared.
                        if (!goalList.isEmpty() && goalList.get(0).getWeight() != null && coodinateCalculator != null) {
                            selectItemWeightValue = Float.parseFloat(goalList.get(0).getWeight());
                            listView.setDayOfCoodinate(coodinateCalculator.getDate(selectItemWeightValue));
                        } else {
                            listView.setDayOfCoodinate(null);
                        }

                        // weightRecords is replaced as a whole, so rows removed on the server also
                        // disappear from the graph and from later list rebuilds.
                        weightRecords.clear();
                        for (WeightInputRecordEntity record : recordList) {
                            weightRecords.add(InputWeightApp.createWorkWeightInputRecordEntity(record));
                        }

                        setGraphEntities(weightRecords);

                        // A summary triggered by an add or set keeps the selected grid. Any other
                        // summary clears it, and the flag is then reset for the next one.
                        if (isTargetChanged) {
                            weightGraphView.setTargetGrid(null);
                        }
                        isTargetChanged = true;

                        update();
                        break;

                    case WEIGHT_GET_NEW:

                        break;
                    case WEIGHT_ADD:

                        LogUtils.d("onComplete WEIGHT.ADD");
                        workRecord = null;

                        database = Database.open(true);
                        List<WeightInputRecordEntity> tmpList = WorkWeightInputRecordsModel.selectAll(database);

                        // The loop does not stop early. If several work records share the sent
                        // entity's date, the last one is used.
                        for (int i = 0; i < tmpList.size(); i++) {
                            WeightInputRecordEntity record = tmpList.get(i);

                            WeightInputRecordEntity tmp = null;
                            if (buckupEntityForRetry != null) {
                                tmp = buckupEntityForRetry;

                                if (tmp.getDate().equals(record.getDate())) {
                                    workRecord = record;
                                }
                            }
                        }

                        // The work table is cleared whether or not a match was found.
                        WorkWeightInputRecordsModel.deleteAll(database);

                        if (workRecord != null) {
                            for (int j = 0; j < listView.getList().size(); j++) {
                                final WeightListItem entity = listView.getList().get(j);

                                // The first list row with the same date takes the server record
                                // and loses its edit flag.
                                if (entity.entity.getDate().equals(workRecord.getDate())) {
                                    entity.entity = workRecord;
                                    entity.isUpdate = false;

                                    setGraphEntities(weightRecords);
                                    listView.notifyDataSetChanged();
                                    update();
                                    break;
                                }
                            }

                            // サマリ取得で返ってきた最新データを上書き
                            isTargetChanged = false;
                            connectSummary();
                            connectGetNewData();
                        }

                        break;
                    case WEIGHT_SET:
                        LogUtils.d("onComplete WEIGHT.SET");
                        workRecord = null;
                        database = Database.open(true);
                        tmpList = WorkWeightInputRecordsModel.selectAll(database);
                        for (int i = 0; i < tmpList.size(); i++) {
                            WeightInputRecordEntity record = tmpList.get(i);
                            LogUtils.d(LogUtils.m() + ":" + record.getDate() + ":" + record.getWeight());

                            // Unlike the add case, the first work record with a matching date is
                            // taken.
                            if (buckupEntityForRetry != null) {
                                WeightInputRecordEntity tmp = buckupEntityForRetry;
                                if (tmp.getDate().equals(record.getDate())) {
                                    workRecord = record;
                                    break;
                                }
                            }
                        }

                        WorkWeightInputRecordsModel.deleteAll(database);

                        if (workRecord != null) {
                            for (int j = 0; j < listView.getList().size(); j++) {
                                WeightInputRecordEntity list = listView.getList().get(j).entity;
                                if (list.getDate().equals(workRecord.getDate())) {
                                    LogUtils.d("-- SET RESPONCE --");
                                    for (int i2 = 0; i2 < weightRecords.size(); i2++) {
                                        WeightInputRecordEntity wir = weightRecords.get(i2);
                                        // The old list entity is found in weightRecords with
                                        // equals and replaced by a record built from the server
                                        // response. This keeps the graph source in step before the
                                        // new summary arrives.
                                        if (wir.equals(list)) {
                                            weightRecords.set(i2, InputWeightApp.createWorkWeightInputRecordEntity(workRecord));
                                            break;
                                        }
                                    }

                                    listView.getList().get(j).entity = workRecord;
                                    listView.getList().get(j).isUpdate = false;
                                    break;
                                }
                            }

                            listView.notifyDataSetChanged();

                            // サマリ取得で返ってきた最新データを上書き
                            isTargetChanged = false;
                            connectSummary();
                            connectGetNewData();
                        }

                        break;
                    case WEIGHT_DELETE:
                        LogUtils.d("onComplete WEIGHT.DELETE");

                        database = Database.open(true);
                        // The work table is cleared first. A delete response needs no records from
                        // it.
                        WorkWeightInputRecordsModel.deleteAll(database);

                        if (buckupEntityForRetry != null) {
                            if (Global.isDebug()) {
                                LogUtils.d("*** weightRecords dump ***");
                                for (int i2 = 0; i2 < weightRecords.size(); i2++) {
                                    LogUtils.d(i2 + ":" + "\"" + weightRecords.get(i2).getDate() + "\"");
                                }
                                LogUtils.d("WEIGHT.DELETE TARGET \"" + buckupEntityForRetry.getDate() + "\"");
                            }

                            for (int j = 0; j < listView.getList().size(); j++) {
                                WeightListItem item = listView.getList().get(j);
                                WeightInputRecordEntity list = item.entity;

                                LogUtils.d("WEIGHT.DELETE SEARCH \"" + list.getDate() + "\"");
                                // The first list row whose date equals the deleted entity's date
                                // is removed, together with the first record in weightRecords with
                                // that date.
                                if (list.getDate().equals(buckupEntityForRetry.getDate())) {
                                    LogUtils.d("WEIGHT.DELETE HIT " + buckupEntityForRetry.getDate());
                                    for (int i2 = 0; i2 < weightRecords.size(); i2++) {
                                        WeightInputRecordEntity wir = weightRecords.get(i2);
                                        if (wir.getDate().equals(list.getDate())) {
                                            weightRecords.remove(i2);
                                            break;
                                        }
                                    }

                                    listView.remove(item);
                                    break;
                                }
                            }
                        }

                        if (Global.isDebug()) {
                            LogUtils.d("*** weightRecords dump ***");
                            for (int i2 = 0; i2 < weightRecords.size(); i2++) {
                                LogUtils.d(i2 + ":" + "\"" + weightRecords.get(i2).getDate() + "\"");
                            }
                        }

                        // The graph is replotted at once from the trimmed records. Unlike add and
                        // set, no new summary is requested here.
                        setGraphEntities(weightRecords);
                        update();

                        // サマリ取得で返ってきた最新データを上書き
                        connectGetNewData();
                        break;

                    default:
                        break;
                }

                // Reached after any successful weight response, including WEIGHT_GET_NEW.
                setAddButtonEnabled(true);
            } else {
                update();
                // When isCloseSettle() reports true, the add button stays disabled after an error
                // until a later success enables it again.
                if (isCloseSettle()) {
                    setAddButtonEnabled(false);
                }

                openErrorDialog(error);

            }
        }
    }


    /** {@inheritDoc} */
    @Override
    public void onTimeBaseDateChanged(Date start, Date end, int termType, Date targetDate) {
        LogUtils.d("[体重] onTimeBaseDateChanged発生。 S:" + start + " E:" + end + " type=" + termType);

        // The flag is set before connectSummary, so a failed summary still clears the target grid
        // on its update() call.
        isTimeBaseDateClicked = true;

        // The list and records are both emptied before the request. This way, no rows from the old
        // range show while the summary is pending or after it fails.
        listView.getList().clear();
        listView.removeAllViewsInLayout();
        listView.requestLayout();
        weightRecords.clear();

        weightGraphView.setGraphGauge(start, end, termType, targetDate);
        weightGraphView.invalidate();

        connectSummary();
    }

    @Override
    public void onSlideEnd(Date snapToDate, InputGraphView.GridEntity entity) {
        LogUtils.d(" *** Weight Slide End pos*** " + snapToDate.toString() + "/" + entity.date.toString());

        listView.getList().clear();
        listView.removeAllViewsInLayout();
        listView.requestLayout();

        // The list is rebuilt from weightRecords for the snapped day only. Each record's date is
        // parsed as UTC, and only those zero days from snapToDate are added, with no add
        // animation.
        for (int i1 = 0; i1 < weightRecords.size(); i1++) {
            WeightInputRecordEntity wir = weightRecords.get(i1);

            Date tmpNormalizedDate = DateTimeConvertHelper.getDateFromOriginalFormat(wir.getDate(), AppTimeZone.UTC);
            if (DateTimeConvertHelper.getDistanceUTC(snapToDate, tmpNormalizedDate) == 0) {
                listView.add(InputWeightApp.createWorkWeightInputRecordEntity(wir), false);
            }
        }

        update();
    }

    @Override
    public void onListViewAnimationEnd() {
        // Runs update() after each list animation, so the add button's visibility follows the
        // final item count.
        update();
    }

    /**
     * @param editData 編集する項目
     * @return 一致するレコードが存在する場合: true、それ以外: false
     */
    private boolean containsEqualsRecord(WeightListItem editData) {
        // A record matches only if both ids, the one-decimal weight and the raw fat string are all
        // equal. For example, stored "62.34" and edited "62.30" both format to "62.3" and so
        // match.
        for (WeightInputRecordEntity record : weightRecords) {

            String weight = record.getWeight();
            String weight2 = editData.getEntity().getWeight();

            //対象のギャップ値の調整
            EnvironmentPreferenceHelper.UnitSystemType unitType = EnvironmentPreferenceHelper.getUnitSystem();
            // In imperial mode, both weights are converted from kg to pounds before rounding, so
            // they are compared at the precision the user sees.
            if (unitType == EnvironmentPreferenceHelper.UnitSystemType.IMPERIAL_UNITS) {
                //比較対象を比較可能な状態にするために調整
                weight = weight == null ? null : String.format(Locale.US, "%.1f", UnitConvertHelper.kg2lb(Float.valueOf(weight)));
                weight2 = weight2 == null ? null : String.format(Locale.US, "%.1f", UnitConvertHelper.kg2lb(Float.valueOf(weight2)));
            } else {
                //比較対象を比較可能な状態にするために調整
                weight = weight == null ? null : String.format(Locale.US, "%.1f", Float.valueOf(weight));
                weight2 = weight2 == null ? null : String.format(Locale.US, "%.1f", Float.valueOf(weight2));
            }

            if (equalsObject(record.getWeightId(), editData.getEntity().getWeightId())
                    && equalsObject(record.getFatId(), editData.getEntity().getFatId())
                    && equalsObject(weight, weight2)
                    && equalsObject(record.getFat(), editData.getEntity().getFat())) {

                return true;
            }
        }
        return false;
    }


    /**
     * Left empty. Errors are shown through openErrorDialog in onComplete.
     */
    @Override
    public void showError(final String message) {

    }

    /** {@inheritDoc} */
    @Override
    public void updateView() {

    }

    /** {@inheritDoc} */
    @Override
    public void onHttpComplete(LocalError resultCode, WebResponseEntity response) {

    }

}
