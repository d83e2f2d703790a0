package com.autonavi.donwloader.interfaces;

import com.autonavi.donwloader.DownloadParams;

/**
 * Downloader interface for initiating downloads or stopping tasks
 */
public interface IDownloader {


	/**
	 * Initiate task download
	 * @param params download parameters
	 */
	void download(DownloadParams params);

	/**
	 * Stop downloading the specified tasks, remove from the waiting queue, or if the download has been interrupted
	 * @param filename The identification of a task, f filename Usually unique
	 */
	void stop(String filename);

	/**
	 * Release the downloader to avoid secondary download when the application restarts
	 */
	void shutdown();

}
