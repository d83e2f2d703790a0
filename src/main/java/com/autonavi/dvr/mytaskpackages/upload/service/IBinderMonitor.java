/*
 * Operations a bound upload service offers its client: adding, cancelling and observing track
 * upload tasks, plus log and feedback-image uploads.
 */
package com.autonavi.dvr.mytaskpackages.upload.service;

import com.autonavi.dvr.mytaskpackages.upload.view.TrackUploadDataBean;

public interface IBinderMonitor {
    boolean isRunning();
    void addTaskToService(final TrackUploadDataBean dataBean);

    void setListener(ITaskUploadListener listener);

    void cancelTaskUpload(final int runningTaskPosition) ;

    void uploadAppLog();

    void uploadLoackTask();

    String uploadFeedbackImage(String feedbackContent, String feedbackContactInformation);
}
