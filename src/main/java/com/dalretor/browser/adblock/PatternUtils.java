/*
 * Parses and builds strings for URLs, HTTP header values and download file names, using only
 * static methods and three compiled patterns as shared state. makeDownloadFileName chains the
 * others: it tries the Content-Disposition name, then the URL's last path segment, then a
 * hash-based name with a suffix from mimeType2Suffix. The domain helpers parse a URL with
 * android.net.Uri and shorten its host with getMainDomain.
 */
package com.dalretor.browser.adblock;

import android.net.Uri;

import java.net.URLDecoder;
import java.util.Dictionary;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PatternUtils {
	/**
	 * Case-insensitive; group 1 takes a scheme with "://", a scheme with a bare colon, or a
	 * "user:pass@" style prefix, and group 2 takes the rest.
	 */
	public static final Pattern ACCEPTED_URI_SCHEMA = Pattern.compile("(?i)"
			+ "((?:http|https|file|m|rl):\\/\\/|" + "(?:inline|data|about|javascript|x|rl|app):|"
			+ "(?:.*:.*@))" + "(.*)");
	/**
	 * Needs at least one dot and a last label of 2 to 4 characters, so "news.site.org" matches
	 * while "localhost" and "site.travel" do not.
	 */
	public static final Pattern HOST_DOMAIN = Pattern.compile("^[0-9a-zA-Z]+[0-9a-zA-Z\\.-]*\\.[0-9a-zA-Z]{2,4}$");
	/**
	 * Finds the first filename= parameter, quoted or not; the name stops at the first character
	 * outside the class, so a semicolon or slash ends it, and "filename=" itself is matched
	 * case-sensitively.
	 */
	private static Pattern fileNamePattern = Pattern.compile("filename=\"?([-\\u2e80-\\ufffd_a-z0-9A-Z\\. ]*)\"?");

	public static String appendParam(String url, String key) {
		// as uri had param use & symbol
		if (url.indexOf('?') > 0) {
			return url + "&" + key;
		} else {
			return url + "?" + key;
		}
	}

	public static String extractCharset(String line) {
		final String boundarySearch = "charset=";
		int pos = line.indexOf(boundarySearch);
		if (pos <= 0) {
			return null;
		}
		// Keeps everything after "charset=", so "text/html; charset=utf-8" yields "utf-8".
		return line.substring(pos + boundarySearch.length());
	}

	public static String extractFileNameByContentDisposition(String contentDisposition) {
		String result = null;
		final Matcher m = fileNamePattern.matcher(contentDisposition);
		if (m.find()) {
			result = m.group(1);
		}
		return result;
	}

	public static String extractMimeType(String line) {
		int pos = line.indexOf(';');
		if (pos <= 0) {
			return line;
		}
		return line.substring(0, pos);
	}

	public static void extractQuery(String query, Dictionary<String, String> params) {
		// '+' becomes a space before decoding, so "%2B" still decodes to '+', and the tokenizer
		// skips empty tokens from "&&".
		final StringTokenizer st = new StringTokenizer(query.replace('+', ' '), "&");

		while (st.hasMoreTokens()) {
			final String token = st.nextToken();
			int sep = token.indexOf('=');

			if (sep < 0) {
				// A bare key maps to "" and a later duplicate replaces the earlier value;
				// "a=1&b&c=x+y" gives a→"1", b→"", c→"x y".
				params.put(URLDecoder.decode(token), "");
				continue;
			}

			params.put(URLDecoder.decode(token.substring(0, sep)), URLDecoder.decode(token.substring(sep + 1)));
		}
	}

	public static String getMainDomain(String host) {
		int pos = host.lastIndexOf('.');
		int posFirst = host.indexOf('.');
		// With one dot or none the whole host is kept, e.g. "site.org"; otherwise only the first
		// label goes, so "a.b.site.org" gives "b.site.org".
		if (posFirst == pos) {
			return host.trim();
		}
		if (pos > posFirst) {
			return (host.substring(posFirst + 1).trim());
		}
		return host.trim();
	}

	public static String makeDownloadFileName(String requestURL, String contentDisposition, String contentType) {
		String filename = null;
		if (contentDisposition != null) {
			filename = PatternUtils.extractFileNameByContentDisposition(contentDisposition);
		}
		if (filename == null) {
			Uri requestUri = Uri.parse(requestURL);
			filename = requestUri.getLastPathSegment();
			if ((filename == null) || (filename.indexOf(".") <= 0)) {
				filename = null;
			}
		}
		if (filename == null) {
			// fall back to a name built from the url hash and the content type
			filename = PatternUtils.url2UniquefileName(requestURL) + mimeType2Suffix(contentType);
		}
		int markIndex;
		while ((markIndex = filename.indexOf('?')) > 0) {
			filename = filename.substring(0, markIndex);
		}
		return filename;
	}

	/**
	 * First substring match wins, so "application/json; charset=utf-8" gives ".json"; an unknown
	 * type gives "".
	 */
	public static String mimeType2Suffix(String contentType) {
		if (contentType.indexOf("image/png") >= 0) {
			return ".png";
		}
		if (contentType.indexOf("image/jpeg") >= 0) {
			return ".jpg";
		}
		if (contentType.indexOf("/json") >= 0) {
			return ".json";
		}
		if (contentType.indexOf("text/html") >= 0) {
			return ".html";
		}
		if (contentType.indexOf("text/javascript") >= 0) {
			return ".js";
		}
		if (contentType.indexOf("application/x-javascript") >= 0) {
			return ".js";
		}
		if (contentType.indexOf("application/vnd.android.package-archive") >= 0) {
			return ".apk";
		}
		if (contentType.indexOf("application/octet-stream") >= 0) {
			return ".bin";
		}
		if (contentType.indexOf("video/x-flv") >= 0) {
			return ".flv";
		}
		return "";
	}

	/**
	 * @return main domain of url(eg. www.baidu.com -> baidu.com), or null
	 *         if the url has no host
	 */
	public static String parseMainDomainByUrl(String url) {
		String result = null;
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		if (host != null) {
			result = getMainDomain(host);
		}
		return result;
	}

	public static String url2FavIconUrl(String url) {
		String result = url;
		if (url != null) {
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			if (host != null) {
				// Always http and the site root, whatever the input's scheme, port or path;
				// without a host the input comes back unchanged.
				result = "http://" + host + "/favicon.ico";
			}
		}
		return result;
	}

	public static String url2UniquefileName(String url) {
		if (url == null) {
			throw new IllegalStateException("url can not be null");
		}
		// Equal URLs give equal names, though distinct URLs can share a hash; a hash of
		// Integer.MIN_VALUE stays negative under Math.abs.
		return "" + Math.abs(url.hashCode());
	}

	public static String url2fileName(String url, String contentType) {
		if (url == null) {
			throw new IllegalStateException("url can not be null");
		}
		int lastStrokeIndex = url.lastIndexOf('/');
		int lastDotIndex = url.lastIndexOf('.');
		if (lastDotIndex > lastStrokeIndex) {
			return url.substring(lastStrokeIndex + 1, url.length());
		} else {
			return url.substring(lastStrokeIndex + 1, url.length()) + mimeType2Suffix(contentType);
		}
	}
}
