/*
 * Shows review-failed items in a grid, with one extra footer row at the end used as a "load more"
 * indicator. The item count is always the list size plus one, and the last position is the footer.
 * The hasMore flag, set through setLoadMore, decides whether the footer is visible and whether it
 * spans the full grid width. Each item loads a resized thumbnail as a Bitmap and draws a red
 * rectangle for the bean's first flag on a copy of it. updateList only appends to the list, so the
 * caller must notify the adapter afterwards for new rows to appear.
 */
package com.autonavi.dvr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.GlideApp;
import com.autonavi.dvr.bean.FlagListBean;
import com.autonavi.dvr.bean.ReviewFailedBean;
import com.bumptech.glide.request.transition.Transition;

import java.math.BigDecimal;
import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;

public class ReviewFailedRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    List<ReviewFailedBean> dataArry;
    /**
     * 普通照片类型
     */
    private final int NORMAL_TYPE = 10001;
    /**
     * 尾部加载更多类型
     */
    private final int FOOTER_TYPE = 10002;

    /**
     * Read during footer binding and by the span-size lookup, and written by setLoadMore.
     */
    boolean hasMore = false;
    private OnGridItemClickListener onGridItemClickListener;


    public ReviewFailedRecycleViewAdapter(Context context, List<ReviewFailedBean> praiseDataList) {
        this.context = context;
        this.dataArry = praiseDataList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two known types create a holder; any other type returns null.
        RecyclerView.ViewHolder holder = null;

        if (NORMAL_TYPE == viewType) {
            View view = inflater.inflate(R.layout.item_review_failed, parent, false);
            holder = new PhotoItemHolder(view, onGridItemClickListener);
        } else if (FOOTER_TYPE == viewType) {
            View view = inflater.inflate(R.layout.footer_loadmore, parent, false);
            holder = new FootHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PhotoItemHolder) {
            ReviewFailedBean data = dataArry.get(position);
            ((PhotoItemHolder) holder).setPhoto(data);
        } else if (holder instanceof FootHolder) {
            // The most recently bound footer holder is kept so that setLoadMore can show or hide
            // it without rebinding.
            footerHolder = (FootHolder) holder;
            if (hasMore) {
                // When the list is empty the footer's visibility is left unchanged, so it stays as
                // inflated or as last set.
                if (dataArry.size() > 0)
                    footerHolder.rootView.setVisibility(View.VISIBLE);
            } else {
                if (dataArry.size() > 0)
                    footerHolder.rootView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public int getItemCount() {
        if (dataArry == null) {
            return 0;
        }
        // The footer is counted even for an empty list, so an empty list still gives a count of 1
        // with only the footer.
        return dataArry.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 items the count is 6, so position 5 is the footer and positions 0 to 4 are
        // photos.
        if (position == getItemCount() - 1) {
            return FOOTER_TYPE;
        } else {
            return NORMAL_TYPE;
        }
    }


    /**
     * Returns the adapter's own list rather than a copy, so changes made through it appear after
     * the adapter is notified.
     */
    public List<ReviewFailedBean> getDataArry() {
        return dataArry;
    }

    /**
     * 有更多数据时尾部布局占满一整行
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The span lookup is only installed if the layout manager is already a GridLayoutManager
        // when the adapter is attached.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grivManager = (GridLayoutManager) manager;
            grivManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    // With a span count of 4, the footer takes all 4 spans when hasMore is true
                    // and 1 span otherwise; photos always take 1 span.
                    return type == FOOTER_TYPE ? (hasMore ? grivManager.getSpanCount() : 1) : 1;
                }
            });
        }
    }

    class PhotoItemHolder extends RecyclerView.ViewHolder {

        ImageView imgPhoto, imgNew;
        TextView textViewDescription;
        /**
         * The previous request's target is kept so that a recycled holder can cancel it before
         * loading a new image, which stops a late result from an older bean from landing on this
         * row.
         */
        SimpleTarget<Bitmap> photoTarget;

        /**
         * Hides the unread badge and the description while an image is loading or has failed; they
         * only come back in onResourceReady.
         */
        private void showPending(Drawable drawable) {
            imgNew.setVisibility(View.GONE);
            textViewDescription.setVisibility(View.GONE);
            imgPhoto.setImageDrawable(drawable);
        }

        public PhotoItemHolder(View itemView, final OnGridItemClickListener listener) {
            super(itemView);

            imgPhoto = itemView.findViewById(R.id.img_resource);
            imgNew = itemView.findViewById(R.id.img_new);
            textViewDescription = itemView.findViewById(R.id.text_description);
            // The whole item view is clickable, not just the image.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGridItemClickListener(v,
                                getAdapterPosition(), dataArry.get(getAdapterPosition()));
                    }
                }
            });
        }

        /**
         * The unread flag, the description and the bean are captured as finals so the asynchronous
         * Glide callbacks can use them.
         */
        public void setPhoto(final ReviewFailedBean photo) {
            final boolean unread = photo.isUnread();
            final String description = photo.getPackageName();
            String imageUrl = photo.getImageUrl();
            // A null or empty URL is passed through unchanged; otherwise a resize query with
            // height and width of 100 is appended so the server returns a small thumbnail.
            if (!TextUtils.isEmpty(imageUrl)) {
                imageUrl = imageUrl + "?x-oss-process=image/resize,m_mfit,h_100,w_100";
            }
            final String finalImageUrl = imageUrl;
            if (photoTarget != null) {
                GlideApp.with(context).clear(photoTarget);
            }
            // asBitmap is used so the result arrives as a Bitmap that can be copied and drawn on
            // below; both caches are off, so each bind downloads again.
            photoTarget = GlideApp.with(context)
                    .asBitmap()
                    .load(finalImageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .dontAnimate()
                    .error(R.drawable.ic_launcher)
                    .placeholder(R.drawable.ic_launcher)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            showPending(placeholder);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            showPending(errorDrawable);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (unread) {
                                imgNew.setVisibility(View.VISIBLE);
                            } else {
                                imgNew.setVisibility(View.GONE);
                            }
                            if (TextUtils.isEmpty(description)) {
                                textViewDescription.setVisibility(View.GONE);
                            } else {
                                textViewDescription.setText(description);
                                textViewDescription.setVisibility(View.VISIBLE);
                            }

                            // The flag rectangle is drawn on a mutable RGB_565 copy because a
                            // Canvas needs a mutable bitmap, and drawing on the copy leaves
                            // Glide's own bitmap untouched. RGB_565 has no alpha channel.
                            List<FlagListBean> flagList = photo.getFlagList();
                            Bitmap bp = resource.copy(Bitmap.Config.RGB_565, true);
                            Canvas c = new Canvas(bp);
                            Paint mPaint = new Paint();
                            mPaint.setColor(Color.RED);
                            mPaint.setStyle(Paint.Style.STROKE);//空心效果
                            mPaint.setStrokeWidth(3);
                            // Only the first flag is drawn. Its position list is read as left,
                            // top, right and bottom in the original image's pixels.
                            if (flagList != null && flagList.size() > 0) {
                                FlagListBean flagBean = flagList.get(0);
                                // A zero original width or height skips the drawing, so the
                                // division below never divides by zero.
                                if (flagBean != null && flagBean.getPosition() != null && flagBean.getPosition().size() > 0 && photo.getImageWidth() != 0 && photo.getImageHeight() != 0) {

                                    // Scale the flag rectangle from original image size to the loaded bitmap size
                                    double resourceDeviationW = resource.getWidth() / (double) photo.getImageWidth();
                                    // For an original of 1000×800 loaded as 100×80, both factors
                                    // are 0.1, so the position [200, 100, 500, 400] becomes the
                                    // rectangle 20, 10, 50, 40.
                                    double resourceDeviationH = resource.getHeight() / (double) photo.getImageHeight();
                                    // If the position list has fewer than four entries or a null
                                    // entry, the exception is printed and the thumbnail is shown
                                    // without a rectangle.
                                    try {
                                        // intValue truncates toward zero, so a scaled 20.7 becomes
                                        // 20.
                                        c.drawRect(BigDecimal.valueOf(flagBean.getPosition().get(0) * resourceDeviationW).intValue(),
                                                BigDecimal.valueOf(flagBean.getPosition().get(1) * resourceDeviationH).intValue(),
                                                BigDecimal.valueOf(flagBean.getPosition().get(2) * resourceDeviationW).intValue(),
                                                BigDecimal.valueOf(flagBean.getPosition().get(3) * resourceDeviationH).intValue(), mPaint);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                            imgPhoto.setImageBitmap(bp);
                            // FIT_XY stretches the bitmap to the view's bounds, whatever its
                            // aspect ratio.
                            imgPhoto.setScaleType(ImageView.ScaleType.FIT_XY);

                        }
                    });


        }


    }

    /**
     * Null or empty input is ignored. No notify call is made here, and the list held by the
     * adapter must be non-null.
     */
    public void updateList(List<ReviewFailedBean> addList) {
        if (addList != null && addList.size() > 0) {
            dataArry.addAll(addList);
        }
    }

    /**
     * Besides storing the flag, this toggles the footer view at once if it has been bound. Span
     * sizes pick up the new flag on the next layout pass.
     */
    public void setLoadMore(boolean loadMore) {
        hasMore = loadMore;
        if (footerHolder != null && footerHolder.rootView != null) {
            if (loadMore) {
                footerHolder.rootView.setVisibility(View.VISIBLE);
            } else {
                footerHolder.rootView.setVisibility(View.GONE);
            }
        }
    }

    public boolean isHasMore() {
        return hasMore;
    }

    class FootHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public FootHolder(final View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }

    public interface OnGridItemClickListener {
        void onGridItemClickListener(View v, int position, ReviewFailedBean bean);
    }

    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
    }

    /**
     * Stays null until the footer is bound for the first time, so setLoadMore only updates the
     * flag until then.
     */
    private FootHolder footerHolder;
}
