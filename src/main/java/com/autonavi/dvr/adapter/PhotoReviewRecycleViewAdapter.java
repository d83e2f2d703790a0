/*
 * Shows a list of PhotoReviewBean items as image tiles in a RecyclerView and reports taps on a
 * tile's image to a registered listener. Each tile's image is loaded with Glide from the bean's
 * photo path, with disk and memory caching both turned off. The click listener is handed to each
 * holder when the holder is created, so setOnGridItemClickListener must be called before the list
 * first lays out its rows.
 */
package com.autonavi.dvr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.GlideApp;
import com.autonavi.dvr.bean.PhotoReviewBean;

import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class PhotoReviewRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    List<PhotoReviewBean> dataArry;

    private OnGridItemClickListener onGridItemClickListener;


    public PhotoReviewRecycleViewAdapter(Context context, List<PhotoReviewBean> praiseDataList) {
        this.context = context;
        this.dataArry = praiseDataList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // getItemViewType is not overridden, so every position reports type 0 and gets this
        // layout; any other type would return a null holder.
        if (0 == viewType) {
            View view = inflater.inflate(R.layout.item_photo_review, parent, false);
            holder = new PhotoItemHolder(view, onGridItemClickListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PhotoItemHolder) {
            // Binding only runs for positions below getItemCount, which is 0 when the list is
            // null.
            PhotoReviewBean data = dataArry.get(position);
            ((PhotoItemHolder) holder).setPhoto(data);
        }
    }


    @Override
    public int getItemCount() {
        if (dataArry == null) {
            return 0;
        }
        return dataArry.size();
    }


    class PhotoItemHolder extends RecyclerView.ViewHolder {
        private ImageView imgPhoto;

        public PhotoItemHolder(View itemView, final OnGridItemClickListener listener) {
            super(itemView);

            imgPhoto = (ImageView) itemView.findViewById(R.id.img_photo);

            imgPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at click time rather than captured at bind time, so
                        // the bean passed matches the row's current place in the list.
                        listener.onGridItemClickListener(v,
                                getAdapterPosition(),dataArry.get(getAdapterPosition()));
                    }
                }
            });
        }

        public void setPhoto(PhotoReviewBean photo) {

            // With both caches off, every bind reads the file again, so a file rewritten at the
            // same path shows its new content.
            GlideApp.with(context)
                    .load(photo.getPhotoPath())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .dontAnimate()
                    .into(imgPhoto);

        }



        public ImageView getPhoto() {
            return imgPhoto;
        }
    }

    public interface OnGridItemClickListener {
        void onGridItemClickListener(View v, int position,PhotoReviewBean bean);
    }

    /**
     * Only holders created after this call receive the new listener, because each holder keeps the
     * listener it was given in its constructor.
     */
    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
    }
}
