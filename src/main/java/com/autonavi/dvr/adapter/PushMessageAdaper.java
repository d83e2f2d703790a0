/*
 * Fills a ListView-style list with push messages, one row per MessageBean. Each row shows an icon
 * picked from the message type, the title, the text and the push time. Row views are recycled
 * through convertView, and a ViewHolder stored in the view's tag avoids repeated findViewById
 * lookups. The message list must be non-null, because the count and item accessors use it
 * directly.
 */
package com.autonavi.dvr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.MessageBean;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 推送消息的数据适配器
 */

public class PushMessageAdaper extends BaseAdapter {

    private Context mContext;
    private List<MessageBean> messageList;

    public PushMessageAdaper(Context mContext, List<MessageBean> messageList) {
        this.mContext = mContext;
        this.messageList = messageList;
    }

    /**
     * The list is not null-checked here, so passing null to the constructor makes the first count
     * request throw.
     */
    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    /**
     * The row index doubles as the id, so ids are not stable when messages are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; a recycled view already
        // carries its holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_message_item, null);
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.image_message_type);
            holder.tvTitle = convertView.findViewById(R.id.edittext_messgae_title);
            holder.tvText = convertView.findViewById(R.id.edittext_messgae_text);
            holder.tvDate = convertView.findViewById(R.id.edittext_push_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Icon depends on the message type
        switch (messageList.get(position).getType()) {
            // Types 0 to 3 each have their own icon; every other type value, including negatives,
            // falls through to the default icon.
            case 0:
                holder.imageView.setImageResource(R.drawable.msg_pocket_image);
                break;
            case 1:
                holder.imageView.setImageResource(R.drawable.audit_fail_image);
                break;
            case 2:
                holder.imageView.setImageResource(R.drawable.overdue_image);
                break;
            case 3:
                holder.imageView.setImageResource(R.drawable.user_blacklist_image);
                break;
            default:
                holder.imageView.setImageResource(R.drawable.user_info_image);
                break;
        }

        holder.tvTitle.setText(messageList.get(position).getTitle());
        holder.tvText.setText(messageList.get(position).getText());

        // For a time of 5 March 14:07 the pattern gives "03月05日 14时07分"; the year is left out, and
        // the default time zone and locale are used.
        DateFormat df = new SimpleDateFormat("MM月dd日 HH时mm分");
        Calendar date = Calendar.getInstance();
        // getDate is read as milliseconds since the epoch.
        date.setTimeInMillis(messageList.get(position).getDate());
        holder.tvDate.setText(df.format(date.getTime()));
        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView tvTitle;
        TextView tvText;
        TextView tvDate;
    }

}
