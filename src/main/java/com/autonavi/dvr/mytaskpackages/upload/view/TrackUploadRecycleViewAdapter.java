/*
 * Binds a list of TrackUploadDataBean to upload list rows, showing each task's name, size and a
 * status text chosen from its upload status and progress. The list is held by reference, so
 * callers edit it or replace it through setDataSource; neither calls notifyDataSetChanged, which
 * the caller must do. A null list yields no rows.
 */
package com.autonavi.dvr.mytaskpackages.upload.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.autonavi.dvr.R;

import java.util.List;

public class TrackUploadRecycleViewAdapter extends RecyclerView.Adapter<TrackUploadRecycleViewAdapter.UploadViewHolder> {
	private static final String STRING_WAITING_UPLOAD = "待上传";
	private static final String STRING_LETTER_PERCENT = "%";
	private static final String STRING_UPLOAD_SUCCESS = "上传成功";
	private static final String STRING_UPLOAD_FAILED = "上传失败";
	private static final String STRING_UPLOAD_STOP = "停止上传";
	private List<TrackUploadDataBean> dataSource;

	public TrackUploadRecycleViewAdapter(List<TrackUploadDataBean> dataSource) {
		this.dataSource = dataSource;
	}

	public void setDataSource(List<TrackUploadDataBean> dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public TrackUploadRecycleViewAdapter.UploadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_track_upload_item, parent, false);
		return new UploadViewHolder(view);
	}

	@Override
	public void onBindViewHolder(TrackUploadRecycleViewAdapter.UploadViewHolder holder, int position) {
		// Guards a null or empty list; getItemCount returns 0 for those, so binding is normally
		// not requested then.
		if (null != dataSource && dataSource.size() > 0) {
			TrackUploadDataBean itemBean = dataSource.get(position);
			holder.tvTaskName.setText(itemBean.getTaskName());
			// Concatenating with an empty string turns a null size into the text "null" rather
			// than passing null to setText.
			holder.tvTaskSize.setText("" + itemBean.getTaskSize());
			int uploadStatus = itemBean.getUploadStatus();
			switch (uploadStatus) {
				case TrackUploadDataBean.WAITING_FOR_UPLOAD:
					// A waiting item with progress above 0 shows its progress, as in the default branch.
					if (itemBean.getTaskProgress() <= 0) {
						holder.tvTaskStatus.setText(STRING_WAITING_UPLOAD);
					} else {
						holder.tvTaskStatus.setText(itemBean.getTaskProgress() + STRING_LETTER_PERCENT);
					}
					break;
				case TrackUploadDataBean.UPLOADING:
					// Shows the double as Java formats it, e.g. 42.5 becomes 42.5% and 50 becomes
					// 50.0%.
					holder.tvTaskStatus.setText(itemBean.getTaskProgress() + STRING_LETTER_PERCENT);
					break;
				case TrackUploadDataBean.UPLOAD_SUCCESS:
					holder.tvTaskStatus.setText(STRING_UPLOAD_SUCCESS);
					break;
				case TrackUploadDataBean.UPLOAD_FAILED:
					holder.tvTaskStatus.setText(STRING_UPLOAD_FAILED);
					break;
				case TrackUploadDataBean.UPLOAD_STOP:
					holder.tvTaskStatus.setText(STRING_UPLOAD_STOP);
					break;
				// Covers NORMAL and any unlisted value such as the default 0, using the same
				// progress-or-waiting rule as WAITING_FOR_UPLOAD.
				default:
					if (itemBean.getTaskProgress() > 0) {
						holder.tvTaskStatus.setText(itemBean.getTaskProgress() + STRING_LETTER_PERCENT);
					} else {
						holder.tvTaskStatus.setText(STRING_WAITING_UPLOAD);
					}
					break;

			}
		}
	}

	@Override
	public int getItemCount() {
		return null == dataSource ? 0 : dataSource.size();
	}

	/**
	 * Looks up the three TextViews once per inflated row, so later bindings skip the view-tree
	 * search.
	 */
	static class UploadViewHolder extends RecyclerView.ViewHolder {
		public TextView tvTaskName;
		public TextView tvTaskSize;
		public TextView tvTaskStatus;


		public UploadViewHolder(View itemViews) {
			super(itemViews);
			tvTaskName = (TextView) itemViews.findViewById(R.id.tv_task_name);
			tvTaskSize = (TextView) itemViews.findViewById(R.id.tv_task_size);
			tvTaskStatus = (TextView) itemViews.findViewById(R.id.tv_task_status);
		}
	}
}
