package project.android.legal_bank;

/**
 * percent is 0..100 and arrives on the main thread after each buffer read, when the server gives
 * the file's length.
 */
public interface OnDownloadProgress {
	void onDownLoad(int percent);
}
