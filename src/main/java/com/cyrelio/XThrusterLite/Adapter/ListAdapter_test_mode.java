/*
 * Shows a list of strings as read-only rows. Each row inflates item_test_mode_recode_value and
 * puts the string at its position into the TaskItem text view. Recycled rows are reused through a
 * ViewHolder stored as the view tag. The list is kept by reference, so changes to it appear on the
 * next redraw.
 */
package com.cyrelio.XThrusterLite.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrelio.XThrusterLite.R;

import java.util.List;

public class ListAdapter_test_mode extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<String> ListAdapter_test_mode;
    private int mSelect;   //選中值

    public ListAdapter_test_mode(Context context, List<String> ListAdapter_Information) {
        this.ListAdapter_test_mode = ListAdapter_Information;

        inflater = (LayoutInflater) context.getApplicationContext().getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list draws no rows instead of failing.
        if (this.ListAdapter_test_mode != null) {
            return this.ListAdapter_test_mode.size();
        }

        return 0;
    }

    @Override
    public Object getItem(int position) {
        return ListAdapter_test_mode.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (context == null) {
            context = parent.getContext();
        }

        ViewHolder holder;
        if (convertView == null) { // if it's not recycled, initialize some attributes
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test_mode_recode_value, null);
            holder = new ViewHolder();
            holder.InformationItem = (TextView) convertView.findViewById(R.id.TaskItem);
            // Storing the holder as the tag lets a recycled row skip findViewById on later calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String Task = ListAdapter_test_mode.get(position);
        holder.InformationItem.setText(Task);

        //設定
        holder.InformationItem.setEnabled(false);
        // setTextColor with a single color applies to every state, so the disabled text still
        // draws black instead of in the disabled style.
        holder.InformationItem.setTextColor(Color.BLACK);

        return convertView;
    }


    public void changeSelected(int positon) { //刷新方法
        // Redraws only when the position actually changes. mSelect starts at 0, so a first call
        // with 0 triggers no refresh.
        if(positon != mSelect){
            mSelect = positon;
            notifyDataSetChanged();
        }
    }


    private static  class ViewHolder {
        private  TextView  InformationItem   ;
    }
}
