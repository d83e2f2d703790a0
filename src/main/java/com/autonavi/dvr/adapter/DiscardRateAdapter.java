/*
 * List adapter with one row per DiscardListBean: the package name, its time as a short date and
 * time, and a label chosen from the numeric status. Rows are recycled through a tagged ViewHolder.
 * The constructor's list is used directly, so it must be non-null.
 */
package com.autonavi.dvr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.user.DiscardListBean;

import java.text.SimpleDateFormat;
import java.util.List;

public class DiscardRateAdapter extends BaseAdapter
{

    private List<DiscardListBean> discardList;
    private Context mContext;

    public DiscardRateAdapter(Context context, List<DiscardListBean> discardList)
    {
        this.mContext = context;
        this.discardList = discardList;

    }

    @Override
    public int getCount()
    {
        return discardList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return discardList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_discard_rate, null);
            viewHolder = new ViewHolder();
            viewHolder.taskDateTextview = (TextView) convertView.findViewById(R.id.textview_task_date);
            viewHolder.taskNameTextview = (TextView) convertView.findViewById(R.id.textview_task_name);
            viewHolder.taskStatusTextview = (TextView) convertView.findViewById(R.id.textview_task_status);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String taskName = discardList.get(position).getPackageName();
        long taskTime = discardList.get(position).getTime();
        int taskStatus = discardList.get(position).getStatus();
        viewHolder.taskNameTextview.setText(taskName);
        // A new formatter is built for each row; the long time is treated as epoch milliseconds
        // and printed with a two-digit year, then month, day, hour and minute.
        SimpleDateFormat dataFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
        viewHolder.taskDateTextview.setText(dataFormat.format(taskTime));
        // 按任务状态显示对应的时间标签
        switch (taskStatus)
        {
            // Status selects which event the time describes: 4 submitted, 13 unbound, 11 expired,
            // 12 abandoned. Any other status sets no label text.
            case 4:
                viewHolder.taskStatusTextview.setText("提交时间：");
                break;
            case 13:
                viewHolder.taskStatusTextview.setText("解绑时间：");
                break;
            case 11:
                viewHolder.taskStatusTextview.setText("过期时间：");
                break;
            case 12:
                viewHolder.taskStatusTextview.setText("放弃时间：");
                break;
        }

        return convertView;
    }

    /**
     * Caches a row's three text views so findViewById runs only when the row is inflated.
     */
    static class ViewHolder
    {
        TextView taskNameTextview;
        TextView taskDateTextview;
        TextView taskStatusTextview;
    }

}
