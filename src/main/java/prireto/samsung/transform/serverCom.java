package prireto.samsung.transform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the app's servers over HTTP: GET for feeds and configs, form POSTs for the api calls.
 */
public class serverCom {

	/** The answer every caller compares against when a server gave nothing usable. */
	public static final String NO_FEED = "No RSS feed seems to be available in the URL which was entered, please try again.";

	/**
	 * Fetches url and returns its body. A non-empty key adds key=value to the query.
	 * A server that can't be reached gives NO_FEED, as a non-200 answer does.
	 */
	public String getAns(String url, String key, String value) throws IOException {
		// An empty key adds nothing to the url; a null key throws, since form calls length on it.
		String query = form(key, value);
		if (query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		try {
			return answer(open(url));
		} catch (IOException e) {
			return NO_FEED;
		}
	}

	/**
	 * Posts the pairs whose key is not empty as a form and returns the body.
	 */
	public String postAns(String url, String k1, String v1, String k2, String v2, String k3, String v3, String k4, String v4,
			String k5, String v5, String k6, String v6, String k7, String v7, String k8, String v8) throws IOException {
		// Pairs with an empty key are left out, e.g. ("a","1","","x","b","2 3") gives "a=1&b=2+3".
		byte[] body = form(k1, v1, k2, v2, k3, v3, k4, v4, k5, v5, k6, v6, k7, v7, k8, v8).getBytes("UTF-8");
		HttpURLConnection con = open(url);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = con.getOutputStream();
		out.write(body);
		out.close();
		return answer(con);
	}

	private static String form(String... pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Arguments come as key, value; an empty key drops its value too.
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i].length() > 0) {
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(pairs[i], "UTF-8")).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// 15 seconds each for connecting and for reading.
		con.setConnectTimeout(15000);
		con.setReadTimeout(15000);
		return con;
	}

	/** The body of a 200 answer; anything else gives NO_FEED. */
	private static String answer(HttpURLConnection con) throws IOException {
		try {
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return NO_FEED;
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			in.close();
			return bos.toString("UTF-8");
		} finally {
			// Runs on the early NO_FEED return as well as after a read.
			con.disconnect();
		}
	}
}
