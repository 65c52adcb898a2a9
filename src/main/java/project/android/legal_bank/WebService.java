/*
 * readURL is the single request path: it builds a form body, sends it by POST, and reads the whole
 * reply through DownloadManager.copyStream, which also closes the response stream.
 */
package project.android.legal_bank;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Talks to the app's web server. Blocks, so it is called from background threads.
 */
public class WebService {

	/**
	 * POSTs params form-encoded in UTF-8 (none when null) and returns the response body, or null
	 * when no answer can be had.
	 */
	public static String readURL(String url, ArrayList<NameValuePair> params) {
		try {
			StringBuilder body = new StringBuilder();
			// When params is null the body is empty, but the request is still sent as a POST.
			if (params != null) {
				for (NameValuePair param : params) {
					// Pairs are joined as a=1&b=2. Names and values are both percent-encoded, so
					// an & or = inside a value cannot split a pair.
					if (body.length() > 0)
						body.append('&');
					body.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			}

			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			// Must be set before getOutputStream, which otherwise throws a ProtocolException.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream output = connection.getOutputStream();
			output.write(body.toString().getBytes("UTF-8"));
			output.close();

			// An HTTP error status makes getInputStream throw an IOException, so an error page
			// also ends in null.
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			DownloadManager.copyStream(input, result);
			// The reply is decoded as UTF-8 whatever charset the server declares.
			return result.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
