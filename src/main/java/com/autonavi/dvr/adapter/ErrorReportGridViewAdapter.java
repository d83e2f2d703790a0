/*
 * Grid adapter over seven fixed road types. The drawable array and the string array are parallel
 * and indexed by the same position. Each cell shows the icon as its background plus the type name.
 * A tap on the cell's bigpic_img image is passed to the registered ImageClicktListener with that
 * position. getTxts exposes the string ids, so a caller can map that index back to a name.
 */
package com.autonavi.dvr.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.dvr.R;

public class ErrorReportGridViewAdapter extends BaseAdapter {
    /**
     * Both arrays must keep the same length and order, because getCount uses images.length and
     * getView indexes txts with the same position.
     */
    private Integer[] images = {R.drawable.roadimg_icon_12,
            R.drawable.roadimg_icon_13, R.drawable.roadimg_icon_14,
            R.drawable.roadimg_icon_15, R.drawable.roadimg_icon_16,
            R.drawable.roadimg_icon_17, R.drawable.roadimg_icon_18};
    private Integer[] txts = {R.string.roadtype_12, R.string.roadtype_13,
            R.string.roadtype_14, R.string.roadtype_15, R.string.roadtype_16,
            R.string.roadtype_17, R.string.roadtype_18};
    private LayoutInflater inflater;

    ImageClicktListener imageClicktListener;

    public void setImageClicktListener(ImageClicktListener imageClicktListener) {
        this.imageClicktListener = imageClicktListener;
    }

    public ErrorReportGridViewAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public Integer[] getTxts() {
        return txts;
    }

    public int getCount() {
        return images.length;
    }

    public Object getItem(int position) {
        // Returns the drawable resource id, not a view or a string.
        return images[position];
    }

    public long getItemId(int position) {
        return position;
    }

    private ViewHolder vhHolder;

    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            vhHolder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.errorreport_gridview_item, null);
            vhHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.image);
            vhHolder.mNewImg = (ImageView) convertView
                    .findViewById(R.id.bigpic_img);

            vhHolder.roadTypeTxview = (TextView) convertView
                    .findViewById(R.id.errorrep_name);
            convertView.setTag(vhHolder);
        } else {
            vhHolder = (ViewHolder) convertView.getTag();
        }
        vhHolder.imageView.setBackgroundResource(images[position]);
        vhHolder.roadTypeTxview.setText(txts[position]);
        // The click listener is set again on every bind so a recycled cell reports its current
        // position. A listener must be registered before the first tap, or the call fails on null.
        vhHolder.mNewImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回调点击的位置
                imageClicktListener.onclick(position);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView imageView, mNewImg;
        TextView roadTypeTxview;
    }

    public interface ImageClicktListener {
        void onclick(int index);
    }

}
