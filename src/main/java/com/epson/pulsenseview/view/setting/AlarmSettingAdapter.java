/*
 * Fills a list with one row per stored alarm, showing an on/off label and the alarm time in the
 * user's chosen time style. Rows reuse recycled views through a ViewHolder kept in the view's tag.
 * Each row's delete button forwards its click to the parent ListView as an item click with the id
 * R.id.buttonDelete. This lets the list's item-click listener tell a delete apart from a plain row
 * tap.
 */
package com.epson.pulsenseview.view.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.epson.pulsenseview.R;
import com.epson.pulsenseview.entity.sqlite.WorkAlarmSettingRecordEntity;
import com.epson.pulsenseview.helper.DateTimeConvertHelper;
import com.epson.pulsenseview.helper.EnvironmentPreferenceHelper;
import com.epson.pulsenseview.utility.LogUtils;

import java.util.List;

public class AlarmSettingAdapter extends
        ArrayAdapter<WorkAlarmSettingRecordEntity> {

    Context ctx;
    LayoutInflater mInflater;
    AlarmSettingAdapter adapter = this;

    class ViewHolder {
        TextView textViewAlarmEnable;
        TextView textViewAlarmTime;
        Button delete;
    }

    public AlarmSettingAdapter(Context context,
                               List<WorkAlarmSettingRecordEntity> data) {
        // A layout id of 0 is passed because getView inflates its own layout and never uses the
        // superclass's default row.
        super(context, 0, data);
        this.ctx = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        final WorkAlarmSettingRecordEntity alarm = getItem(position);

        View view;
        ViewHolder holder;

        // New views and their holders are made only when no recycled view is given; otherwise the
        // cached holder is reused.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.fragment_setting_alarm_list_item,
                    parent, false);
            holder = new ViewHolder();
            holder.textViewAlarmEnable = (TextView)
                    view.findViewById(R.id.textViewAlarmEnable);
            holder.textViewAlarmTime = (TextView)
                    view.findViewById(R.id.textViewAlarmTime);
            holder.delete = (Button) view.findViewById(R.id.buttonDelete);
            holder.delete.setTag(position);
            // The listener is attached once per inflated view, so it reads the position from the
            // tag at click time rather than capturing the position at creation.
            holder.delete.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // the tag holds the position of the row currently bound to this view
                    int clickedPosition = (Integer) v.getTag();
                    LogUtils.d("onItemClick: onClick position = " + clickedPosition);
                    // Assumes the adapter is attached to a ListView; any other parent would throw
                    // a ClassCastException.
                    ListView list = (ListView) parent;
                    list.performItemClick(v,clickedPosition,R.id.buttonDelete);
                }
            });
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // A flag of "1" shows the on label and any other value shows off; a null flag throws.
        if (alarm.getEnableFlag().equals("1")) {
            // アラームが設定されている
            holder.textViewAlarmEnable.setText(ctx.getResources()
                    .getString(R.string.common_on));
        } else {
            // アラームが設定されていない
            holder.textViewAlarmEnable.setText(ctx.getResources()
                    .getString(R.string.common_off));
        }

        String strTime;
        // 24-hour style shows the stored time unchanged. Otherwise seconds are appended first, for
        // example "07:30" becomes "07:30:00", before conversion.
        if (EnvironmentPreferenceHelper.getTimeStyle() ==
                EnvironmentPreferenceHelper.TimeStyleType.TIME_STYLE_24) {
            strTime = alarm.getAlarmTime();
        } else {
            // 12時間制の場合、変換が必要
            strTime = DateTimeConvertHelper.getTimeStringUTC(
                    alarm.getAlarmTime() + ":00",
                    false
            ); // 秒を追加して変換
        }

        holder.textViewAlarmTime.setText(strTime);

        // Rebinding a recycled view updates the tag, so its delete button reports the row it now
        // shows.
        holder.delete.setTag(position);

        return view;
    }
}
