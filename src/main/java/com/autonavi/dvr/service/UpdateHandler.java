/*
 * Handles the single result message that DownloadService's worker sends, on the thread that owns
 * this handler's looper. On failure it shows a toast, rewrites progress notification 0 with the
 * failure text and stops the service. On success it builds an install intent for the downloaded
 * file and swaps the progress notification for a tappable notification 1. It then starts the
 * installer at once and stops the service. It reads and writes the service's package-private
 * fields set in onStartCommand.
 */
package com.autonavi.dvr.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.autonavi.dvr.R;

/**
 * Keeps a direct reference to the service, because it needs its notification fields, resources and
 * context.
 */
class UpdateHandler extends Handler {
    final DownloadService service;

    UpdateHandler(DownloadService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Notification 0 stays visible with the failure text, and its progress bar keeps the
            // last reported value.
            case DownloadService.DOWN_FAILURE:
                Toast.makeText(service, "下载失败", Toast.LENGTH_SHORT).show();
                service.updateNotification.contentView.setTextViewText(R.id.textview_notice,
                        "下载失败。");
                service.updateNotificationManager.notify(0, service.updateNotification);
                service.stopSelf();// Load Failure, stop the service not proceed
                break;
            case DownloadService.DOWN_INSTALL:
                Uri uri = Uri.fromFile(service.updateFile);
                Log.d("DownloadService",service.updateFile.getPath());
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because the activity is started from a service context.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                // Replace the previous PendingIntent with the install one
                service.updatePendingIntent = PendingIntent.getActivity(service, 0, installIntent, 0);

                // Progress notification 0 is removed, and the completion notice is posted under id
                // 1.
                service.updateNotificationManager.cancel(0);
                Notification notification = new Notification();
                // FLAG_AUTO_CANCEL removes the completion notice when it is tapped.
                notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
                // Set the icon
                notification.icon = R.drawable.ic_launcher;
                // Reset to a TickerText
                notification.tickerText = service.getResources().getString(service.titleId) + "下载完成";
                notification.contentView = new RemoteViews(service
                        .getPackageName(), R.layout.notice_view);
                notification.defaults = Notification.DEFAULT_SOUND;
                // Reset to contentView's
                notification.contentView.setTextViewText(R.id.textview_notice,
                        "下载完成,点击安装。");
                // Set the progress bar to 100% when the download is complete
                notification.contentView.setProgressBar(R.id.progressbar_notice,
                        100, 100, false);
                // The contentIntent to install
                notification.contentIntent = service.updatePendingIntent;
                service.updateNotificationManager.notify(1, notification);
                // Start the installation directly after the download
                service.startActivity(installIntent);
                // Stop the current service
                service.stopSelf();
                break;
            // Any other code just stops the service.
            default:
                // stop the service
                service.stopSelf();
                break;
        }
    }
}
