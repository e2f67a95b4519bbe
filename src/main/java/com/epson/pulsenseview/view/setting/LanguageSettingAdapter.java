/*
 * Builds each language row from a LanguageSettingData, showing its name and a checkbox, and keeps
 * the item's isChecked in step with the box. A row is inflated only when no view is passed in for
 * reuse, and its two child views are then found again through a ViewHolder stored as the view's
 * tag.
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
 * 言語選択画面のリスト表示用アダプター
 */
public class LanguageSettingAdapter extends ArrayAdapter<LanguageSettingData>
{
    LayoutInflater mInflater;

    /**
     * コンストラクタ
     * .
     * @param context
     * @param users
     */
    public LanguageSettingAdapter( Context context, List<LanguageSettingData> users )
    {
        // Resource id 0 is passed because getView inflates its own row layout instead of relying
        // on ArrayAdapter's default.
        super( context, 0, users );
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        final ViewHolder holder;
        if( convertView == null ){
            convertView = mInflater.inflate( R.layout.fragment_setting_language_list_item, parent, false );
            // Viewをholderに入れる
            holder = new ViewHolder();
            holder.textView = (TextView)convertView.findViewById( R.id.textViewLanguageSettingItem );
            holder.checkBox = (CheckBox)convertView.findViewById( R.id.checkBoxLanguageSettingItem );
            // holderをViewに付加
            convertView.setTag( holder );
        }
        else{
            // Viewに保存されたholderを取得
            holder = (ViewHolder)convertView.getTag();
        }

        // Setting objects
        final LanguageSettingData data = getItem( position );
        holder.textView.setText( data.text );
        // チェック状態を LanguageSettingData の isChecked に反映する
        holder.checkBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton button, boolean isChecked ) {
                data.isChecked = isChecked;
            }
        } );
        // The listener is replaced before this call, so on a recycled row the new state is written
        // to this item and not to the row's previous one; for example, reusing checked item 0's
        // view for unchecked item 5 with the old listener would clear item 0.
        holder.checkBox.setChecked( data.isChecked );

        return convertView;
    }

    class ViewHolder
    {
        TextView textView;
        CheckBox checkBox;
    }
}
