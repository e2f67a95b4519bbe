/*
 * Shows the workout records in a ListView and forwards a tapped record to a listener that the host
 * sets. The record list must be handed in with setWorkoutLogList before the view is created,
 * because onCreateView builds the adapter from it at once. replaceWorkoutLogList later swaps in a
 * new list and scrolls so the record that was at the top stays near the top.
 * setWorkoutLogSelection scrolls to the first record with a given start date.
 */
package com.epson.pulsenseview.view.workout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.entity.sqlite.WorkWorkoutRecordEntity;
import com.epson.pulsenseview.helper.OnClickStopper;
import com.epson.pulsenseview.view.BaseFragment;

import java.util.List;

/**
 * [Workout]-[Log]-[List]の画面を表示するFragment.
 *
 */
public class WorkoutLogListFragment extends BaseFragment {
	private ListView						mWorkoutLogListView;
	/**
	 * Holds the list the current adapter shows; replaceWorkoutLogList updates it only after the
	 * new adapter is set, because its search reads the old list.
	 */
	private List<WorkWorkoutRecordEntity>	mWorkoutRecordEntityList;
    private IWorkoutLogListListener         mListener;

    private boolean                         mReload = false;

    /**
     * WorkoutLogListFragment のイベントを受け取るインターフェイス.
     *
     */
    public interface IWorkoutLogListListener {
        /**
         * リストからの選択イベント.
         *
         * @param selectedItem
         *     選択データ
         */
        public void onSelectWorkoutLogList(WorkWorkoutRecordEntity selectedItem);
    }

	/**
     * コンストラクタ.
     *
     */
	public WorkoutLogListFragment() {
	}

    /**
     * イベントリスナーを設定する.
     *
     * @param listener リスナー
     */
    public void setWorkoutLogListLister(IWorkoutLogListListener listener) {
        mListener = listener;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// レイアウトの設定
		View rootView = inflater.inflate(R.layout.fragment_workout_log_list, container, false);

		// ListView
		mWorkoutLogListView = (ListView) rootView.findViewById(R.id.fragment_workout_log_list_list_view);
		{
	    	TextView emptyTextView = (TextView) rootView.findViewById(R.id.fragment_workout_log_list_data_none_text_view);
	    	// The ListView shows this text instead of rows whenever the adapter is empty.
	    	mWorkoutLogListView.setEmptyView(emptyTextView);
		}

		showWorkoutListView();

		return rootView;
	}

	private WorkoutLogMainFragment getWorkoutLogMainFragment() {
		WorkoutLogMainFragment fragment = null;
		Fragment parentFragment = this.getParentFragment();

		// Returns null when this fragment is not nested under a WorkoutLogMainFragment.
		if (null != parentFragment && parentFragment instanceof WorkoutLogMainFragment) {
			fragment = (WorkoutLogMainFragment) parentFragment;
		}

		return fragment;
	}

	/*
	 * データリストを設定する。表示は更新しない。
	 *
	 */
	public void setWorkoutLogList(List<WorkWorkoutRecordEntity> workoutLogList) {
        // Only stores the reference; showWorkoutListView builds the adapter from it, so this must
        // be called before onCreateView.
        mWorkoutRecordEntityList = workoutLogList;
	}

	/*
	 * データリストを置き換え、表示中の先頭のワークアウトに近い位置を選択する。
	 *
	 */
	public void replaceWorkoutLogList(List<WorkWorkoutRecordEntity> newWorkoutLogList) {
		// Stays 0 when either list is empty or no closer match is found.
		int select_index = 0;

		if (!mWorkoutRecordEntityList.isEmpty() && !newWorkoutLogList.isEmpty()) {
			int firt_visible_index = mWorkoutLogListView.getFirstVisiblePosition();
			// The top visible position indexes the old list, which the current adapter still
			// shows.
			WorkWorkoutRecordEntity firt_visible_entity = mWorkoutRecordEntityList.get(firt_visible_index);
			WorkWorkoutRecordEntity newWorkoutLogList_first = newWorkoutLogList.get(0);
			WorkWorkoutRecordEntity newWorkoutLogList_end = newWorkoutLogList.get(newWorkoutLogList.size() - 1);

			// 開始日時が新しいリストの先頭より後の場合は、先頭を選択する。
			if (compareStartDate(
					firt_visible_entity.getStartDate(), firt_visible_entity.getStartTime(),
			        newWorkoutLogList_first.getStartDate(), newWorkoutLogList_first.getStartTime()) <= 0) {
				// 開始日時が新しいリストの末尾より前の場合は、末尾を選択する。
				if (compareStartDate(
						firt_visible_entity.getStartDate(), firt_visible_entity.getStartTime(),
				        newWorkoutLogList_end.getStartDate(), newWorkoutLogList_end.getStartTime()) <= 0) {
					// Both branches read the lists as newest first: a top record later than the
					// new head keeps index 0, and one at or before the new tail selects the last
					// index.
					select_index = newWorkoutLogList.size() - 1;
				}
				else {
					// 先頭と末尾の間から選択indexを探す。見つからない場合は先頭を選択する。
					for (int i = 1 ; i < newWorkoutLogList.size() - 1 ; i++) {
						// Example with new start dates 29, 20, 10, 01 and the old top record at
						// 15: at i = 1, 15 is before 20 and after 10, so index 1 is chosen.
						WorkWorkoutRecordEntity entity_headtail = newWorkoutLogList.get(i);
						WorkWorkoutRecordEntity entity_headtail_next = newWorkoutLogList.get(i + 1);

						//リスト内に同じワークアウトがある場合は、そのindexを選択する。
						if (firt_visible_entity.getLocalId().equals(entity_headtail.getLocalId())) {
							// A matching localId wins even when the start times differ.
							select_index = i;
							break;
						}
						//firt_visible_entity の開始日時が、エントリーと次のエントリーの開始日時の間 (両端を含まない) にあった場合は、
						//そのエントリーのindexを選択する。
						if (0 > compareStartDate(
								firt_visible_entity.getStartDate(), firt_visible_entity.getStartTime(),
						        entity_headtail.getStartDate(), entity_headtail.getStartTime())
						    && 0 < compareStartDate(
						    		firt_visible_entity.getStartDate(), firt_visible_entity.getStartTime(),
                                    entity_headtail_next.getStartDate(), entity_headtail_next.getStartTime())) {
							select_index = i;
							break;
						}
					}
				}
			}
		}

		WorkoutListViewAdapter workoutListViewAdapter = new WorkoutListViewAdapter(
                R.layout.fragment_workout_log_list_cell,
                this.getActivity().getLayoutInflater(),
                newWorkoutLogList);
		mWorkoutLogListView.setAdapter(workoutListViewAdapter);
        // Scrolls the chosen row to the top edge; the item click listener set in
        // showWorkoutListView stays on the ListView across setAdapter.
        mWorkoutLogListView.setSelectionFromTop(select_index, 0);

        mWorkoutRecordEntityList = newWorkoutLogList;
	}

	/**
	 * ワーコートの開始日時を比較する.
	 *
	 * Date(UTC) と time(UTC) の Stringを比較し、
	 * lhs(Date + time) > rhs(Date + time) の場合は 0より大きい数値を返す。
	 * lhs(Date + time) < rhs(Date + time) の場合は 0より小さい数値を返す。
	 * lhs(Date + time) = rhs(Date + time) の場合は 0 を返す。
	 *
	 * @param lhs_date
	 * 比較される Date (Date(UTC))
	 * @param lhs_time
	 * 比較される time (time(UTC))
	 * @param rhs_date
	 * 比較される Date (Date(UTC))
	 * @param rhs_time
	 * 比較される time (time(UTC))
	 * @return
	 *     開始日時比較結果
	 */
	private int compareStartDate(
			String lhs_date, String lhs_time,
	        String rhs_date, String rhs_time) {
		// Concatenates date and time and compares the strings lexicographically, which orders by
		// time only while both parts have fixed width and put the most significant fields first.
		return (lhs_date + lhs_time).compareTo(rhs_date + rhs_time);
	}

	/**
	 * ワークアウト開始日付を指定して、リストのSelection（一番上に表示されるレコードの位置）を設定する.
	 *
	 * 一致する開始日付が無い場合は、先頭が選択される。
	 *
	 * @param workout_start_date
	 *            ワークアウト開始日付
	 */
	public void setWorkoutLogSelection(String workout_start_date) {
		int selectionIndex = 0;
		boolean found = false;

		for (WorkWorkoutRecordEntity entity : mWorkoutRecordEntityList) {
			//リストから、選択するワークアウトの開始日付のワークアウトのIndexを取得する。
			String startDate = entity.getStartDate();

			if (startDate.equals(workout_start_date)) {
				found = true;
				break;
			}

			selectionIndex++;
		}

		if (!found) {
			// After a full loop without a match the counter equals the list size, so it is reset
			// to show the head.
			selectionIndex = 0;
		}

		mWorkoutLogListView.setSelectionFromTop(selectionIndex, 0);
	}

    /**
     * リストの表示.
     *
     */
    public void showWorkoutListView() {
		WorkoutListViewAdapter workoutListViewAdapter = new WorkoutListViewAdapter(
                R.layout.fragment_workout_log_list_cell,
                this.getActivity().getLayoutInflater(),
                mWorkoutRecordEntityList);
		mWorkoutLogListView.setAdapter(workoutListViewAdapter);
		// Each call builds a fresh adapter, which also reads the unit setting again.
		mWorkoutLogListView.setOnItemClickListener(mListViewItemClickListener);
    }

    /**
     * リストのクリックイベント通知.
     *
     */
    private AdapterView.OnItemClickListener mListViewItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//２度押し禁止
			if (OnClickStopper.isLock()) {
				return;
			}

			ListView listView = (ListView)parent;
			WorkWorkoutRecordEntity entity = (WorkWorkoutRecordEntity)listView.getItemAtPosition(position);
            // The item comes through the ListView, so it is taken from the current adapter;
            // setWorkoutLogListLister must have been called before the first tap.
            mListener.onSelectWorkoutLogList(entity);
		}
	};
}
