/*
 * Lists user levels, one row per UserLevelExpBean, showing the level number, level name, package
 * count and experience value. Rows are recycled through convertView, with a Holder stored in the
 * view's tag. A dashed divider is shown between rows but hidden under the last one.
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
import com.autonavi.dvr.bean.user.UserLevelExpBean;

import java.util.ArrayList;
import java.util.List;

public class UserLevelAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * The constructor replaces this empty default with the caller's list.
     */
    private List<UserLevelExpBean> mData = new ArrayList<>();

    public UserLevelAdapter(Context context, List<UserLevelExpBean> mData) {
        mInflater = LayoutInflater.from(context);
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.user_level_item, parent, false);
            holder = new Holder();
            holder.userLevelNo = convertView.findViewById(R.id.userLevelNo);
            holder.userLevelName = convertView.findViewById(R.id.userLevelName);
            holder.packageNum = convertView.findViewById(R.id.packageNum);
            holder.imgDashLine = convertView.findViewById(R.id.dash_line_img);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        UserLevelExpBean bean = mData.get(position);
        // The level number comes from the row index rather than the bean, so position 0 shows
        // "LV1"; the list must be in level order.
        holder.userLevelNo.setText("LV" + (position + 1));
        holder.userLevelName.setText(bean.getLevelName());

        // With a package count of 3 and experience "120", the text reads "可领包数:3  经验值:120". %d
        // requires getPackageNum to return an integer type, or format throws.
        String packInfo = String.format("可领包数:%d  经验值:%s", bean.getPackageNum(), bean.getExp());
        holder.packageNum.setText(packInfo);

        // The divider is hidden only under the final row, so the list ends without a trailing
        // line.
        if (position == getCount() - 1) {
            holder.imgDashLine.setVisibility(View.GONE);
        } else {
            holder.imgDashLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class Holder {
        TextView userLevelNo;
        TextView userLevelName;
        TextView packageNum;
        ImageView imgDashLine;
    }

}
