/*
 * Supplies list rows for a selection dialog, showing each UnitSelectData's text in a
 * fragment_dialog_select_item row. Recycled rows keep their TextView in a ViewHolder stored as the
 * view's tag, so findViewById runs only when a row is first inflated.
 */
package com.epson.pulsenseview.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.epson.pulsenseview.R;

import java.util.List;

public class UnitSelectAdapter extends ArrayAdapter<UnitSelectData> {
    LayoutInflater mInflater;
    public UnitSelectAdapter(Context context, List<UnitSelectData> objects) {
        // Resource id 0 works because getView is overridden and inflates its own layout.
        super(context, 0, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        //convertViewは使いまわされている可能性があるのでnullの時だけ新しく作る
        if (null == convertView) {
            // Inflating with the parent but without attaching gives the row the parent's layout
            // params; the ListView adds it itself.
            convertView = mInflater.inflate(R.layout.fragment_dialog_select_item,parent, false);
            //findViewById()等で取得したViewオブジェクトを保持しておくホルダーオブジェクトも生成しタグ保存
            holder = new ViewHolder();
            holder.textView =  (TextView) convertView.findViewById(R.id.textViewListItem);
            convertView.setTag(holder);
        }else{
            // Recycled views were made by this adapter, so their tag is always a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        UnitSelectData item = getItem(position);
        holder.textView.setText(item.text);
        return convertView;
    }
    class ViewHolder{
        TextView textView;
    }
}
