package project.android.legal_bank;

/**
 * Called on the main thread after the read loop ends, with the same arguments given to download.
 */
public interface OnDownloadCompleteListener {
	void onDownloadComplete(String downloadPath, String filepath);
}
