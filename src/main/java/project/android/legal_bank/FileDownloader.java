/*
 * Streams a URL over HTTP GET into a local file on a worker thread and reports percentages and the
 * outcome back through G.handler. Progress is posted once for each buffer read, and the completion
 * or failure callback follows it.
 */
package project.android.legal_bank;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {

	/**
	 * Downloads on a new thread and overwrites filepath. Either callback may be null, and both run
	 * on the main thread through G.handler. If the download fails, the partial file is deleted and
	 * the listener's onDownloadFailed runs instead of onDownloadComplete.
	 */
	public static void download(final String downloadPath, final String filepath, final OnDownloadCompleteListener listener, final OnDownloadProgress onDownloadProgress) {
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					URL url = new URL(downloadPath);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					connection.setDoOutput(false);
					connection.connect();
					
					// This is -1 when the server sends no length, and in that case no progress is
					// posted.
					final int fileSize = connection.getContentLength();
					FileOutputStream output = null;
					InputStream input = null;
					
					File file = new File(filepath);
					
					// Any earlier file at the path is removed before writing starts.
					if (file.exists()) {
						file.delete();
						Log.i("down", "ok");
					}
					
					output = new FileOutputStream(filepath);
					input = connection.getInputStream();
					
					byte[] buffer = new byte[G.DOWNLOAD_BUFFER_SIZE];
					int len;
					int downloadedSize = 0;
					// read returns -1 at the end of the stream, which ends the loop.
					while ((len = input.read(buffer)) > 0) {
						output.write(buffer, 0, len);
						downloadedSize += len;
						// Float math keeps 100 * downloadedSize from overflowing an int; 8192 of
						// 32768 bytes gives 25.
						final int downloadPercent = (int) ((100.0f * downloadedSize) / fileSize);
						if (onDownloadProgress != null && fileSize > 0) {
							G.handler.post(new Runnable() {
								
								@Override
								public void run() {
									onDownloadProgress.onDownLoad(downloadPercent);									
								}
							});
						}
					}
					
					// Completion is reported only when the whole stream was read without an
					// IOException.
					if (listener != null) {
						G.handler.post(new Runnable() {
							
							@Override
							public void run() {
								listener.onDownloadComplete(downloadPath, filepath);									
							}
						});
					}
					
					output.close();
					input.close();
					connection.disconnect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// Removes whatever part of the file was written.
					new File(filepath).delete();
					if (listener != null) {
						G.handler.post(new Runnable() {
							
							@Override
							public void run() {
								listener.onDownloadFailed(downloadPath, filepath);
							}
						});
					}
				}
			}
		});
		
		thread.start();	
	
	}
	

}
