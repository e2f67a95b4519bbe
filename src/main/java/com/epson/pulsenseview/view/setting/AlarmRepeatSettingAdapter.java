/*
 * Binds a list of AlarmRepeatSettingData to rows that each hold a label and a check box, reusing
 * recycled rows through a ViewHolder stored in the row's tag. Ticking a box writes straight into
 * that item's isChecked, so the list passed in holds the selection and can be read back from it.
 */
package com.epson.pulsenseview.view.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.epson.pulsenseview.R;

import java.util.List;

/**
 * アラーム繰り返し設定フラグメント用アダプタクラス
 *
 */
public class AlarmRepeatSettingAdapter extends ArrayAdapter<AlarmRepeatSettingData> {

    LayoutInflater mInflater;

    public AlarmRepeatSettingAdapter(Context context, List<AlarmRepeatSettingData> objects ) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0, objects);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if ( convertView == null ) {
            convertView = mInflater.inflate( R.layout.fragment_setting_alarm_repeat_list_item, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.textViewAlarmRepeatSettingItem);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxAlarmRepeatSettingItem);

            convertView.setTag( holder );

        } else {

            holder = (ViewHolder)convertView.getTag();
        }

        // The item is final so the listener below can write to it.
        final AlarmRepeatSettingData data = getItem( position );
        holder.textView.setText( data.text);
        // The listener is replaced before setChecked; in the reverse order, a recycled box would
        // still hold the previous item's listener, and setChecked would overwrite that other
        // item's isChecked.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                data.isChecked = isChecked;
            }
        });
        holder.checkBox.setChecked(data.isChecked);

        return convertView;
    }

    /**
     * ViewHolderパターン用のView用クラス
     */
    class ViewHolder {
        TextView textView;
        CheckBox checkBox;
    }
}
