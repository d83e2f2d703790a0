/*
 * Adapter for an expandable list with one group per province and one child row per city. Group
 * rows show the province name and an expand or collapse icon. Child rows show the city name, a
 * download status label and a pack count built from CityBean fields. Views are recycled through
 * holder objects stored as view tags. The first group and its cities are drawn in blue and all
 * others in light gray.
 */
package com.autonavi.dvr.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.common.log.Logger;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.CityBean;
import com.autonavi.dvr.bean.ProvinceCitiesBean;

import java.util.List;

public class CityExpandableListViewAdapter extends BaseExpandableListAdapter {

    private final Logger log = Logger
            .getLogger("OfflineExpandableListViewAdapter");
    private Context mContext;
    private List<ProvinceCitiesBean> mProvinceData;
    private static final CharSequence NUM_THREE = "3";
    private static final CharSequence NUM_ONE = "1";

    public CityExpandableListViewAdapter(Context context, List<ProvinceCitiesBean> provinceData) {
        mContext = context;
        mProvinceData = provinceData;
    }

    /**
     * Replaces the contents of the list given to the constructor in place, so the caller's list
     * changes too; it does not notify the view, and that list must not be null.
     */
    public void initData(List<ProvinceCitiesBean> data) {
        mProvinceData.clear();
        mProvinceData.addAll(data);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the CityBean at that index; here the province's city list must not be null,
        // unlike in getChildrenCount.
        return mProvinceData.get(groupPosition).getCities().get(childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // views are cached in a holder; otherwise the cached holder is reused.
        if (null == convertView) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.city_child_item, null);
            holder.tvName = (TextView) convertView
                    .findViewById(R.id.tv_city);
            holder.tvStatus = (TextView) convertView
                    .findViewById(R.id.tv_status);
            holder.tvSize = (TextView) convertView.findViewById(R.id.tv_size);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        CityBean childMap = (CityBean) mProvinceData.get(
                groupPosition).getCities().get(childPosition);

        // A null city returns the row without rebinding it.
        if (null == childMap) {
            return convertView;
        }

        //***************** 子城市 item bean start*************************************************
        holder.tvName.setText(childMap.getName());

        // Status "3" marks a downloaded city: with is_update "1" it gets a red new-version label,
        // otherwise a downloaded label in the size color. Any other status, including null, clears
        // the label.
        if ((childMap.getStatus() != null) && (TextUtils.equals(childMap.getStatus(), NUM_THREE))) {
            if ((childMap.getIs_update() != null) && (TextUtils.equals(childMap.getIs_update(), NUM_ONE))) {
                holder.tvStatus.setText("(有新版本)");
                holder.tvStatus.setTextColor(
                        ContextCompat.getColor(mContext, R.color.red));
            } else {
                holder.tvStatus.setText("(已下载)");
                holder.tvStatus.setTextColor(ContextCompat.getColor(mContext,
                        R.color.offline_map_child_size_color));
            }
        } else {
            holder.tvStatus.setText("");
            holder.tvStatus.setTextColor(ContextCompat.getColor(mContext,
                    R.color.offline_map_child_size_color));
        }

        // Shows the available pack count when it is positive, and "0" when none are available but
        // the total is positive. Any other case shows a not-yet-issued placeholder, for example
        // avail 0 with total 0.
        if (childMap.getAvailPacks() > 0) {
            holder.tvSize.setText(childMap.getAvailPacks() + "");
        } else if ((childMap.getAvailPacks() == 0) && (childMap.getTotalPacks() > 0)) {
            holder.tvSize.setText(childMap.getAvailPacks() + "");
        } else {
            holder.tvSize.setText("暂未下发");
        }

        //***************** 子城市 item bean end***************************************************

        if (groupPosition == 0) {
            // Children of the first group share its blue name color and all other groups use light
            // gray, matching getGroupView.
            holder.tvName.setTextColor(
                    ContextCompat.getColor(mContext, R.color.bg_blue));
        } else {
            holder.tvName.setTextColor(
                    ContextCompat.getColor(mContext, R.color.light_gray));
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A province with a null city list reports zero children instead of failing.
        return (mProvinceData.get(groupPosition).getCities() != null) ? mProvinceData.get(groupPosition).getCities().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mProvinceData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null province list reports no groups, though initData and the other getters still need
        // it to be non-null.
        return (mProvinceData == null) ? 0 : mProvinceData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so ids are not expected to survive
        // data changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (null == convertView) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.group_item, null);
            holder.tvProvince = (TextView) convertView
                    .findViewById(R.id.province);
            holder.imgGroupIndicator = (ImageView) convertView
                    .findViewById(R.id.img_groupIndicator);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        ProvinceCitiesBean cityTemp = mProvinceData.get(groupPosition);

        String provinceName = "";
        // A null province bean shows an empty name instead of failing.
        if (cityTemp != null) {
            provinceName = cityTemp.getProvinceName();
        }
        // The indicator is set on every bind because a recycled row may come from a group in the
        // other state.
        if (isExpanded) {
            holder.imgGroupIndicator
                    .setImageResource(R.drawable.ic_province_expand);
        } else {
            holder.imgGroupIndicator
                    .setImageResource(R.drawable.ic_province_collapse);
        }
        holder.tvProvince.setText(provinceName);

        if (groupPosition == 0) {
            holder.tvProvince.setTextColor(
                    ContextCompat.getColor(mContext, R.color.bg_blue));
        } else {
            holder.tvProvince.setTextColor(
                    ContextCompat.getColor(mContext, R.color.light_gray));
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only childPosition is used, so child ids repeat across groups.
        return childPosition;
    }

    // begin ViewHolder Class

    static class ChildViewHolder {
        TextView tvName;
        TextView tvStatus;
        TextView tvSize;
    }

    static class GroupViewHolder {
        TextView tvProvince;
        ImageView imgGroupIndicator;
    }
}
