/*
 * Ranking list adapter: each row shows a rank badge, a masked id and a completed count from a
 * RankingBean. Rows alternate between two backgrounds. The first three positions get medal images
 * and no rank text, and later rows get a generic image plus the bean's rank number. formatAutoId
 * hides the middle of the id.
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
import com.autonavi.dvr.landlord.bean.RankingBean;

import java.util.ArrayList;
import java.util.List;

public class MyLandlordAdapter extends BaseAdapter {
    private static final int NUM_TWO = 2;
    private static final int NUM_FIVE = 5;
    /**
     * The empty list assigned here is replaced by the constructor's argument, which is used
     * directly.
     */
    private List<RankingBean> mRankingLint = new ArrayList<RankingBean>();
    private LayoutInflater mInflater;

    public MyLandlordAdapter(Context context, List<RankingBean> list) {
        mRankingLint = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mRankingLint.size();
    }

    @Override
    public Object getItem(int position) {
        return mRankingLint.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.my_landlord_item, parent, false);
            holder = new Holder();
            holder.rankImage = (ImageView) convertView.findViewById(R.id.rank_image);
            holder.rankTV = (TextView) convertView.findViewById(R.id.rank_tv);
            holder.autoIdTV = (TextView) convertView.findViewById(R.id.auto_id_tv);
            holder.completeCountTV = (TextView) convertView.findViewById(R.id.complete_count_tv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        RankingBean bean = mRankingLint.get(position);
        holder.autoIdTV.setText(formatAutoId(bean.getAutoId()));
        holder.completeCountTV.setText("" + bean.getCompleteCount());
        // Even positions take list_view_bg2 and odd ones list_view_bg1, so for example positions
        // 0, 2 and 4 share one background.
        if (position % NUM_TWO == 0) {
            convertView.setBackgroundResource(R.drawable.list_view_bg2);
        } else {
            convertView.setBackgroundResource(R.drawable.list_view_bg1);
        }
        // For the top three, the badge follows list position rather than bean.getRank. Their rank
        // text is cleared so a recycled row keeps no old number.
        if (position == 0) {
            holder.rankImage.setImageResource(R.drawable.diyiming);
            holder.rankTV.setText("");
        } else if (position == 1) {
            holder.rankImage.setImageResource(R.drawable.dierming);
            holder.rankTV.setText("");
        } else if (position == NUM_TWO) {
            holder.rankImage.setImageResource(R.drawable.disanming);
            holder.rankTV.setText("");
        } else {
            holder.rankImage.setImageResource(R.drawable.qita);
            holder.rankTV.setText("" + bean.getRank());
        }
        return convertView;
    }

    // 保留前三位和后两位，中间用*遮盖
    private String formatAutoId(String str) {
        // Keeps the first three and last two characters and puts one star for each character in
        // between, so ids of five or more characters keep their length. For example, ABCDEFGHIJK
        // becomes ABC******JK. The id must be non-null and at least three characters long, or
        // substring throws.
        StringBuffer sb = new StringBuffer(str.substring(0, 3));
        int length = str.length();
        for (int i = 0; i < length - NUM_FIVE; i++) {
            sb.append("*");
        }
        sb.append(new StringBuffer(str.substring(length - 2, length)));
        return sb.toString();
    }

    /**
     * Caches the row's views so findViewById runs only when the row is inflated.
     */
    static class Holder {
        ImageView rankImage;
        TextView rankTV;
        TextView autoIdTV;
        TextView completeCountTV;
    }
}
