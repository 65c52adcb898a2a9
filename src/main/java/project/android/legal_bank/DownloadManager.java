/*
 * Links wait in a static list and run one at a time. addToDownloadList starts a chain only when
 * none is running. Each completion or failure callback passes its result on to
 * downloadCompleteListener and then starts the next link, until the list is empty and
 * isDownloading is cleared. copyStream is the shared byte pump, used here for file copies and also
 * by DataBaseHelper and WebService.
 */
package project.android.legal_bank;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The app's own download queue (not android.app.DownloadManager): downloads each link in turn
 * into G.DIR_TEMP under the link's last path segment, handing progress and completion to the
 * static listeners.
 */
public class DownloadManager {

	/**
	 * Read at each callback, so it can be set or swapped at any time; when it is null, results are
	 * dropped.
	 */
	public static OnDownloadCompleteListener downloadCompleteListener;
	/**
	 * Read when each download starts, so a change affects only links that start later.
	 */
	public static OnDownloadProgress onDownloadProgress;

	private static final ArrayList<String> downloadList = new ArrayList<String>();
	/**
	 * True from the start of a download until a callback finds the list empty; it keeps a second
	 * add from starting a parallel chain.
	 */
	private static boolean isDownloading = false;

	public static void addToDownloadList(String link) {
		downloadList.add(link);
		if (!isDownloading)
			downloadNext();
	}

	private static void downloadNext() {
		if (downloadList.isEmpty()) {
			isDownloading = false;
			return;
		}
		isDownloading = true;
		// Takes the oldest link first, so links are fetched in the order they were added.
		String link = downloadList.remove(0);
		// The file name is the text after the last slash: a link ending in a/b.apk is saved as
		// G.DIR_TEMP/b.apk. A link with no slash keeps its whole text, because lastIndexOf gives
		// -1.
		FileDownloader.download(link, G.DIR_TEMP + "/" + link.substring(link.lastIndexOf("/") + 1), new OnDownloadCompleteListener() {

			@Override
			public void onDownloadComplete(String downloadPath, String filepath) {
				if (downloadCompleteListener != null)
					downloadCompleteListener.onDownloadComplete(downloadPath, filepath);
				downloadNext();
			}

			@Override
			public void onDownloadFailed(String downloadPath, String filepath) {
				if (downloadCompleteListener != null)
					downloadCompleteListener.onDownloadFailed(downloadPath, filepath);
				// A failure also moves the queue on, so one bad link does not stall the links
				// after it.
				downloadNext();
			}
		}, onDownloadProgress);
	}

	/**
	 * Errors are printed and swallowed, so the caller cannot tell that a copy failed.
	 */
	public static void copyFile(String from, String to) {
		try {
			copyStream(new FileInputStream(from), new FileOutputStream(to));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies all of input to output and closes both.
	 */
	static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[G.DOWNLOAD_BUFFER_SIZE];
		int length;
		while ((length = input.read(buffer)) > 0)
			output.write(buffer, 0, length);
		output.close();
		input.close();
	}
}
