package com.lanretro.idsc.rest.client;

import android.text.TextUtils;
import android.util.Log;

import com.lanretro.util.ArrayUtils;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response delivered by the server over an HTTP or HTTPS connection.
 * 
 */
public class ClientResponse {

	/**
	 * Owned by this response; set to null by close(), after which every accessor that needs it
	 * throws IOException or returns an empty result.
	 */
	HttpURLConnection connection;

	public ClientResponse(HttpURLConnection connection) {
		this.connection = connection;
	}

	private Integer readInt(JSONObject jsonValue, String propertyName) {
		try {
			return jsonValue.getInt(propertyName);
		} catch (JSONException e) {
			SentryLogcatAdapter.e("ClientResponse", "JSONException while parsing jsonValue", e);
		}
		return null;
	}

	private Integer parseInteger(String value) {
		Integer detectedValue = null;
		try {
			detectedValue = new Integer(value);
		} catch (NumberFormatException ex) {
			SentryLogcatAdapter.e("ClientResponse", "NumberFormatException while parsing error message ", ex);
		}
		return detectedValue;
	}

	private JSONObject parseJson(String value) {
		JSONObject json = null;
		try {
			json = new JSONObject(value);
		} catch (JSONException ex) {
			SentryLogcatAdapter.e("ClientResponse", "Exception while parsing error message ", ex);
		}
		return json;
	}

	private boolean hasContent(String content) {
		return (content != null) && (content.trim().length() != 0);
	}

	/**
	 * The data field lives on a shared enum constant and is kept per thread, so detectContentType
	 * overwrites it on every call on the same thread; read it immediately after detection.
	 */
	enum ContentType {
		HTML, JSON, INTEGER, UNKNOWN;

		/**
		 * Data is used to hold the type casted data exracted from the raw text.
		 */
		private final ThreadLocal<Object> data = new ThreadLocal<>();

		public Object getData() {
			return data.get();
		}

		public void setData(Object data) {
			this.data.set(data);
		}
	}

	/**
	 * Checks run in a fixed order: "<html>" prefix, then all digits, then JSON. Null or
	 * whitespace-only content is UNKNOWN and keeps the raw string as data.
	 */
	private ContentType detectContentType(String content) {
		if (hasContent(content)) {
			ContentType in = ContentType.UNKNOWN;

			if (content.startsWith("<html>")) {
				in = ContentType.HTML;
				in.setData(content);
			} else if (content.matches("\\d+")) {
				in = ContentType.INTEGER;
				// All digits can still overflow an int (for example "99999999999"); parseInteger
				// then logs and returns null, so INTEGER data may be null.
				Integer value = parseInteger(content);
				in.setData(value);
			} else {
				JSONObject json = parseJson(content);
				if (json != null) {
					in = ContentType.JSON;
					in.setData(json);
				} else {
					// Text that is neither HTML, digits nor JSON stays UNKNOWN with the original
					// string as data.
					in.setData(content);
				}
			}
			return in;
		}
		ContentType in = ContentType.UNKNOWN;
		in.setData(content);
		return in;
	}

	/**
	 * Closes the internal {@link HttpURLConnection}
	 */
	public void close() {
		// Disconnect failures are ignored, and the field is cleared in finally, so close() can be
		// called repeatedly and later calls do nothing.
		if (connection != null) {
			try {
				connection.disconnect();
			} catch (RuntimeException ex) {
				// ignore intentionally
			} finally {
				connection = null;
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Runs close() as a fallback for responses that were never closed explicitly.
		close();
		super.finalize();
	}

	/**
	 * Get the content containted in the response delivered by the server.
	 * 
	 * @return returns the content containted in response delivered by the server
	 * @throws IOException
	 */
	public Object getContent() throws java.io.IOException {
		if (connection == null) {
			throw new java.io.IOException(
					"Http connection doesn't exist or has been closed.");
		}
		try {
			return connection.getContent();
		} catch (RuntimeException ex) {
			throw new java.io.IOException(
					"Http connection doesn't exist or has been closed.");
		}
	}

	/**
	 * Get the cookies set by the server as a List of "Set-Cookie" headers.
	 * 
	 * @return a non-null List of NewCookie objects containted in the response delivered by the server. In case no
	 *         Cookies are present or the headers can not be read then empty list is returned.
	 */
	public List<NewCookie> getCookies() {
		List<NewCookie> cookieList = new LinkedList<>();
		if (connection == null) {
			return cookieList;
		}

		Map<String, List<String>> headers;
		try {
			headers = connection.getHeaderFields();
		} catch (RuntimeException ex) {
			return cookieList;
		}
		// Looks up the exact header name first, then the lowercase form, then any other case,
		// because the key case in the header map can differ.
		List<String> cookieHeaders = headers.get("Set-Cookie");
		if (cookieHeaders == null) {
			cookieHeaders = headers.get("set-cookie");
		}
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			if (cookieHeaders == null && "Set-Cookie".equalsIgnoreCase(header.getKey())) {
				cookieHeaders = header.getValue();
			}
		}
		if (cookieHeaders != null) {
			for (String cookieHeader : cookieHeaders) {
				// A malformed Set-Cookie header with no '=' makes valueOf throw
				// IllegalArgumentException, and that escapes this method.
				cookieList.add(NewCookie.valueOf(cookieHeader));
			}
		}
		return cookieList;
	}

	/**
	 * Get the Message Entity input stream if one is contained in the response delivered by the server.
	 * 
	 * @return the entity input stream.
	 * @throws IOException
	 */
	public InputStream getEntityInputStream() throws java.io.IOException {
		if (connection == null) {
			throw new java.io.IOException(
					"Http connection doesn't exist or has been closed.");
		}
		try {
			return connection.getInputStream();
		} catch (RuntimeException ex) {
			throw new java.io.IOException(
					"Http connection doesn't exist or has been closed.");
		}
	}

	/**
	 * Get the errorCode containted in response delivered by the server. If the errorCode can not be converted to Integer
	 * -1 will be returned.
	 * 
	 * @return the errorCode containted in the response delivered by the server, or -1 if was not able to extract an
	 *         Integer.
	 * @throws IOException
	 */
	public Integer getErrorCodeAsInt() throws java.io.IOException {
		Integer errorCode = getErrorCodeAsInteger();
		// A missing code becomes -1, so a caller cannot tell a real -1 from "no code found".
		return (null == errorCode) ? -1 : errorCode.intValue();
	}

	/**
	 * Get the errorCode containted in response delivered by the server. If the errorCode can not be converted to Integer
	 * null will be returned.
	 * 
	 * @return the errorCode containted in the response delivered by the server, or null if an Integer was not found.
	 * @throws IOException
	 */
	public Integer getErrorCodeAsInteger() throws java.io.IOException {
		Integer errorCode = null;
		try {
			// getErrorData runs inside the try, so an IOException while reading is logged and
			// gives null rather than being thrown.
			String errorStr = getErrorData();

			ContentType type = detectContentType(errorStr);

			switch (type) {
			case JSON:
				errorCode = readInt((JSONObject) type.getData(), "DetailedStatus");
				break;
			case HTML:
				// Keeps the text between the first <h1> and the next tag. If there is no match,
				// replaceAll leaves the string unchanged. (?s) lets '.' match newlines, so the lines
				// of the page around the <h1> are dropped too.
				String tmp = ((String) type.getData()).replaceAll("(?s).*?<h1>(.*?)<.*", "$1");
				// Takes the first number after "HTTP" and "Status"; for example "HTTP Status 404 -
				// Not Found" gives "404".
				tmp = tmp.replaceAll("(?s).*HTTP.*?Status.*?(\\d+).*", "$1");
				errorCode = parseInteger(tmp);
				break;
			case INTEGER:
				errorCode = (Integer) type.getData();
				break;
			default:
			}
		} catch (Exception e) {
			SentryLogcatAdapter.e("ClientResponse", "Error while parsing the the code to get Integer type");
		}

		return errorCode;
	}

	/**
	 * Get the errorCode containted in response delivered by the server in JSON format. If the errorCode can not be
	 * parsed to a JSONObject null will be returned.
	 * 
	 * @return the errorCode containted in the response delivered by the server in JSON format, or null if it is not
	 *         JSON.
	 * @throws IOException
	 */
	public JSONObject getErrorCodeAsJson() throws java.io.IOException {
		ContentType type = detectContentType(getErrorData());
		switch (type) {
		case JSON:
			return (JSONObject) type.getData();
		default:
			return null;
		}
	}

	/**
	 * Get the text containted in error response delivered by the server.
	 * 
	 * @return the text containted in the error response delivered by the server.
	 * @throws IOException
	 */
	public String getErrorData() throws IOException {

		// Reads once into a 2048-byte buffer, so only the first chunk returned by a single read()
		// is kept; longer bodies are cut off. The stream is not closed here.
		byte[] b = new byte[2048];
		InputStream errorStream = getErrorStream();
		if (errorStream == null) {
			return "";
		}
		// read() returns -1 on an empty or already consumed stream, which gives an empty string.
		int count = errorStream.read(b);
		// Decodes with the platform default charset.
		return new String(ArrayUtils.copyOf(b, Math.max(count, 0)));
	}

	/**
	 * Get the Error Entity input stream if one is contained in the response delivered by the server.
	 * 
	 * @return the error entity input stream, or {@code null} if there is no error entity.
	 * @throws IOException
	 */
	public InputStream getErrorStream() throws java.io.IOException {
		if (connection == null) {
			throw new java.io.IOException(
					"Http connection doesn't exist or has been closed.");
		}
		try {
			return connection.getErrorStream();
		} catch (RuntimeException ex) {
			throw new java.io.IOException(
					"Http connection doesn't exist or has been closed.");
		}
	}

	/**
	 * Retrieves the value of specified header. First it looks for header as specified, if not found it tries to retrieve
	 * in lowercase.
	 * 
	 * @param headerName
	 * @return Value of the header for a specified name.
	 */
	public String getHeader(String headerName) {
		if (TextUtils.isEmpty(headerName)) {
			return null;
		}
		// There is no null check on the connection here, unlike the other accessors, so calling
		// this after close() throws NullPointerException.
		String headerValue = connection.getHeaderField(headerName);
		if (null == headerValue) {
			headerValue = connection.getHeaderField(headerName.toLowerCase(Locale.US));
		}
		Log.d("ClientResponse", String.format("getHeader - Header name: %s, value: %s", headerName, headerValue));
		return headerValue;
	}

	/**
	 * Get the status returned by the server.
	 * 
	 * @return the status returned by the server.
	 * @throws IOException
	 */
	public int getStatus() throws java.io.IOException {
		if (connection == null) {
			throw new java.io.IOException(
					"Http connection doesn't exist or has been closed.");
		}
		try {
			return connection.getResponseCode();
		} catch (RuntimeException ex) {
			// Runtime exceptions are rethrown unchanged rather than wrapped in IOException as the
			// other accessors do.
			throw ex;
		}
	}

	/**
	 * Get the status message returned by the server.
	 * 
	 * @return the status message returned by the server.
	 * @throws IOException
	 */
	public String getStatusMessage() throws java.io.IOException {
		if (connection == null) {
			throw new java.io.IOException(
					"Http connection doesn't exist or has been closed.");
		}
		try {
			return connection.getResponseMessage();
		} catch (RuntimeException ex) {
			throw new java.io.IOException(
					"Http connection doesn't exist or has been closed.");
		}
	}

	/**
	 * Get the URL associated with this response.
	 * 
	 * @return The URL to which this response corresponds.
	 * @throws IOException
	 */
	public URL getURL() throws java.io.IOException {
		if (connection == null) {
			throw new java.io.IOException(
					"Http connection doesn't exist or has been closed.");
		}
		try {
			return connection.getURL();
		} catch (RuntimeException ex) {
			throw new java.io.IOException(
					"Http connection doesn't exist or has been closed.");
		}
	}
}
