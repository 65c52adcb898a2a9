/*
 * initialize makes the folder that downloads write into, so it runs first. Each link goes straight
 * to FileDownloader with no queue and no listeners.
 */
package project.android.legal_bank;

import java.io.File;

/**
 * Downloads advert images into G.DIR_IMAGES under each link's last path segment.
 */
public class ImageDownloadManager {

	public static void initialize() {
		new File(G.DIR_IMAGES).mkdirs();
	}

	public static void addToDownloadList(String link) {
		FileDownloader.download(link, G.DIR_IMAGES + "/" + link.substring(link.lastIndexOf("/") + 1), null, null);
	}
}
