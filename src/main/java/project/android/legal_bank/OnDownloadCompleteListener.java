package project.android.legal_bank;

/**
 * Called on the main thread, with the same arguments given to download: onDownloadComplete after
 * the read loop ends, onDownloadFailed when the download stops on an error.
 */
public interface OnDownloadCompleteListener {
	void onDownloadComplete(String downloadPath, String filepath);
	void onDownloadFailed(String downloadPath, String filepath);
}
