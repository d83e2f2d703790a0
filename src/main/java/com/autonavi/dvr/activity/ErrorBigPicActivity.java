/*
 * Shows a list of pictures whose items arrive as a serialized list in the starting intent.
 * onCreate reads the extra through getIntents and, only when it holds at least one item,
 * setAdapter builds an anonymous adapter over an array copy of it. Each row requests its picture
 * from ImageRequestManager, and a ViewHolder records the URL the row currently wants, so late
 * results meant for a recycled row are dropped.
 */
package com.autonavi.dvr.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.image.ImageRequestManager;
import com.autonavi.common.network.image.ImageResponseListener;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.autonavi.dvr.bean.errorreport.ErrorBigPicItemBean;
import com.autonavi.dvr.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ErrorBigPicActivity extends BaseActivity {
    private List<ErrorBigPicItemBean> pics;

    /**
     * The caller must store an ArrayList of ErrorBigPicItemBean under this key, since getIntents
     * casts the extra to that type.
     */
    public static final String INTENT_KEY_PICARRAY = "picarry";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_bigpic);
        getIntents();
        ((TextView) findViewById(R.id.title_mid_text)).setText(R.string.activity_pictip);
        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView lvErrorBigPic = ((ListView) findViewById(R.id.lv_errorbigpic));
        if (pics != null && pics.size() > 0) {
            // The array copy is what the adapter indexes; a null or empty list leaves the list
            // view without any adapter.
            setAdapter(pics.toArray(), lvErrorBigPic);
        }
    }

    private void getIntents() {
        getIntent();
        // An absent extra leaves pics null, which onCreate checks before building the adapter.
        pics = (ArrayList<ErrorBigPicItemBean>) getIntent().getSerializableExtra(INTENT_KEY_PICARRAY);
    }


    /**
     * The adapter reports one row per array element, using the position itself as the row id.
     */
    private void setAdapter(final Object[] arry, ListView lv) {
        lv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return arry.length;
            }

            @Override
            public Object getItem(int position) {
                return arry[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder mHolder;
                // A layout is inflated and its ViewHolder stored in the tag only when no recycled
                // view is offered; recycled views reuse their stored holder.
                if (convertView == null) {
                    convertView = LayoutInflater.from(ErrorBigPicActivity.this).inflate(R.layout.layout_errbigpic_item, null);
                    mHolder = new ViewHolder();
                    mHolder.rcivImage = ((ImageView) convertView.findViewById(R.id.iv_errorbigpic_item));
                    convertView.setTag(mHolder);

                } else {
                    mHolder = ((ViewHolder) convertView.getTag());

                }
                final ErrorBigPicItemBean item = (ErrorBigPicItemBean) arry[position];
                final ViewHolder finalHolder = mHolder;
                // The wanted URL is written before the request so that reusing this row changes
                // it. For example, if a view showing position 0 with picture A is recycled for
                // position 5 with picture B, the holder now holds B, and A's late result fails the
                // check below.
                finalHolder.url = item.getPic();

                // Every getView call issues a fresh image request, including for recycled rows and
                // rows scrolled back into view.
                ImageRequestManager.getInstance(ErrorBigPicActivity.this).getImage(item.getPic(), new ImageResponseListener() {
                    @Override
                    public void onFinish(Bitmap bitmap, String url, Object requestTag) {
                        // ignore results for a recycled row
                        if (item.getPic().equals(url) && item.getPic().equals(finalHolder.url)) {
                            finalHolder.rcivImage.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onError(ErrorBean error, String url, Object requestTag) {
                        // Each failed picture load shows its own toast with the error description.
                        UIUtils.showToast(ErrorBigPicActivity.this, error.getDescription());
                    }
                }, null);

                return convertView;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * The holder belongs to one inflated row view; url is the picture that row is currently
     * expected to show.
     */
    static class ViewHolder {
        ImageView rcivImage;
        String url;

    }
}
