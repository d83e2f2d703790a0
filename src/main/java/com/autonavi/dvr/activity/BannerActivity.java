/*
 * Shows the activity center as a list. A fixed header banner opens the activities page, and the
 * rows below are banners fetched from the server through RequestBiz. When the request finishes,
 * the items are sorted by display weight, highest first, and their link URLs are saved to shared
 * preferences in that order. An adapter is then built over the sorted array. Each row loads its
 * image asynchronously and opens BannerWebActivity with the banner's link. Request or image
 * failures show a toast with the error description.
 */
package com.autonavi.dvr.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.network.image.ImageRequestManager;
import com.autonavi.common.network.image.ImageResponseListener;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.autonavi.dvr.bean.banner.BannerItemBean;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.utils.UIUtils;
import com.autonavi.dvr.view.RoundCornerImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BannerActivity extends BaseActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner);

        ((TextView) findViewById(R.id.title_mid_text)).setText(R.string.activity_center);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ListView lvBanner = (ListView) findViewById(R.id.lv_banner);
        // Inflated without a parent and added before setAdapter, which older ListView versions
        // require for header views.
        View headView = LayoutInflater.from(this).inflate(R.layout.layout_banner_item, null);
        RoundCornerImageView rcivImage = (RoundCornerImageView) headView.findViewById(R.id.iv_banner_item);
        rcivImage.setImageResource(R.drawable.active_banner);
        rcivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BannerActivity.this, AgreeActivity.class);
                // Reuses AgreeActivity, where ACTIVITY_PAGE_LINK selects the activity-details
                // title.
                intent.putExtra(AgreeActivity.AGREE_URL, "https://ccsservice.amap.com/activities/index.html");
                intent.putExtra(AgreeActivity.AGREE_TYPE, AgreeActivity.ACTIVITY_PAGE_LINK);
                startActivity(intent);
            }
        });
        lvBanner.addHeaderView(headView);
        final RequestBiz requestBiz = new RequestBiz(this);
        requestBiz.getBanner(new ResponseListener<BannerItemBean>() {

            @Override
            public void onFinish(List list, Object o) {
                // A null result is treated as empty: the list then shows only the header, and
                // preferences are left untouched.
                if (null == list) {
                    list = new ArrayList();
                }

                // The adapter below captures this array, so sorting it in place also sets the
                // display order.
                final Object[] items =  list.toArray();

                if (items.length > 0) {

                    BannerItemBean tempItem = null;

                    // sort by display weight, highest first
                    for (int i = 0; i < items.length; i++) {
                        // Bubble pass: each outer round moves the lowest weight left in range to
                        // the end, and strict < keeps equal weights in their order. Example:
                        // [2,5,3] becomes [5,2,3], then [5,3,2].
                        for (int j = 1; j < items.length - i;  j++) {
                            if (((BannerItemBean) items[j-1]).getDisplayweight() < ((BannerItemBean) items[j]).getDisplayweight()) {
                                tempItem = (BannerItemBean) items[j-1];
                                items[j-1] = items[j];
                                items[j] = tempItem;
                            }
                        }

                    }

                    // remember the banner link urls
                    String[] bannerUrls = new String[items.length];

                    // Saved URLs follow the sorted order, so index 0 is the highest-weight banner.
                    for (int j = 0; j < items.length; j++) {
                        bannerUrls[j] = ((BannerItemBean) items[j]).getLinkUrl();
                    }

                    if (bannerUrls.length > 0) {
                        SharedPreferencesUtil.setBannerUrls(bannerUrls);
                    }

                }

                // Positions here exclude the header; ListView offsets them when it wraps this
                // adapter.
                BaseAdapter adapter = new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return items.length;
                    }

                    @Override
                    public Object getItem(int position) {
                        return items[position];
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        ViewHolder holder;
                        // Inflates only when no recycled row is given; recycled rows reuse the
                        // holder stored in their tag.
                        if (null == convertView) {
                            convertView = LayoutInflater.from(BannerActivity.this).inflate(R.layout.layout_banner_item, null);
                            holder = new ViewHolder();
                            holder.rcivImage = (RoundCornerImageView) convertView.findViewById(R.id.iv_banner_item);
                            convertView.setTag(holder);
                        } else {
                            holder = (ViewHolder) convertView.getTag();
                        }
                        final BannerItemBean bean = (BannerItemBean) items[position];

                        // Reset on every bind, so a recycled row opens the link of the bean now
                        // shown.
                        holder.rcivImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(BannerActivity.this, BannerWebActivity.class);
                                intent.putExtra("url", bean.getLinkUrl());
                                startActivity(intent);
                            }
                        });

                        // Tags the view before requesting, so a late callback for a URL from an
                        // earlier use of this recycled row fails the check below.
                        holder.rcivImage.setTag(bean.getImageUrl());
                        ImageRequestManager.getInstance(BannerActivity.this).getImage(bean.getImageUrl(), new ImageResponseListener() {
                                    @Override
                                    public void onFinish(Bitmap bitmap, String url, Object extra) {
                                        // Sets the bitmap only when the loaded url equals the
                                        // url currently tagged on this row's image view.
                                        if (holder.rcivImage.getTag().equals(url)) {
                                            holder.rcivImage.setImageBitmap(bitmap);
                                        }
                                    }

                                    @Override
                                    public void onError(ErrorBean error, String url, Object extra) {
                                        // Each failed image load shows its own toast.
                                        UIUtils.showToast(BannerActivity.this, error.getDescription());
                                    }
                                }, null);

                        return convertView;
                    }
                };
                lvBanner.setAdapter(adapter);
            }

            @Override
            public void onError(ErrorBean errorBean, Object o) {
                // On request failure no adapter is set, so only the header stays visible.
                UIUtils.showToast(BannerActivity.this, errorBean.getDescription());
            }
        }, null);
    }

    /**
     * Caches the row's image view so getView avoids a findViewById lookup on each bind.
     */
    static class ViewHolder {
        RoundCornerImageView rcivImage;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics library can time this page.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
