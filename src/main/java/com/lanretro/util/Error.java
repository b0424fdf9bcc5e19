/*
 * Immutable record of one failure report. It is assembled through the nested Builder and either
 * returned by build or handed straight to ErrorCodeHandler.pingErrorMsg by buildAndPing. Every
 * field is a String: the HTTP status is converted on entry, and an exception trace is split into
 * three 250-character slices, so only its first 750 characters are kept. Fields the builder never
 * set stay null.
 */
package com.lanretro.util;

import io.sentry.android.core.SentryLogcatAdapter;

public class Error {

	public static class Builder {

		 private String serverComponent;
		 private String urlString;
		 private String httpStatusCode;
		 private String delegateClassName;
		 private String responseHandlerMethodName;
		 private String applicationLevelError;
		 private String detailStatusCode;
		 private String applicationErrorDescription;
		 private String exceptionTrace1;
		 private String exceptionTrace2;
		 private String exceptionTrace3;

		 /**
		  * Substring that returns "" instead of throwing. Null text, a negative start, a start
		  * past end, or a start at or beyond the text's length all give "", and end is clipped to
		  * the length. For example, a 600-character trace with (500, 750) yields characters 500 to
		  * 599.
		  */
		 public String subString (String exceptionTrace, int start, int end) {
			 if ( exceptionTrace != null && start >= 0 && start <= end ) {
				 int length =  exceptionTrace.length();
				 if ( length > start ) {
					 return exceptionTrace.substring(start, Math.min(end, length));
				 }
			 }
			 return "";
		 }

		 public Error build() {
			 return new Error(this);
		 }

		 /**
		  * Any exception from the ping is logged and swallowed, so callers never see reporting
		  * failures.
		  */
		 public void buildAndPing() {
			 try {
				 ErrorCodeHandler.pingErrorMsg(new Error(this));
			 } catch(Exception ex) {
				 	SentryLogcatAdapter.e("Error", "Exception: " + ex.getMessage(), ex);
			 }
		 }

		public Builder serverComponent(String serverComponent) {
			this.serverComponent = serverComponent;
			return this;
		}
		public Builder urlString(String urlString) {
			this.urlString = urlString;
			return this;
		}
		/**
		 * The Integer is unboxed, so passing null throws NullPointerException.
		 */
		public Builder httpStatusCode(Integer integer) {
			this.httpStatusCode = Integer.toString(integer);
			return this;
		}
		public Builder delegateClassName(String delegateClassName) {
			this.delegateClassName = delegateClassName;
			return this;
		}
		public Builder responseHandlerMethodName(String responseHandlerMethodName) {
			this.responseHandlerMethodName = responseHandlerMethodName;
			return this;
		}
		public Builder applicationLevelError(String applicationLevelError) {
			this.applicationLevelError = applicationLevelError;
			return this;
		}
		public Builder detailStatusCode(String detailStatusCode) {
			this.detailStatusCode = detailStatusCode;
			return this;
		}
		public Builder applicationErrorDescription(String applicationErrorDescription) {
			this.applicationErrorDescription = applicationErrorDescription;
			return this;
		}
		/**
		 * A later call overwrites all three slices. A 300-character trace, for example, gives
		 * slices of 250, 50 and 0 characters, the last being "".
		 */
		public Builder exceptionTrace(String exceException) {
			this.exceptionTrace1 = subString(exceException, 0, 250);
			this.exceptionTrace2 = subString(exceException, 250, 500);
			this.exceptionTrace3 = subString(exceException, 500, 750);
			return this;
		}



	}

	/**
	 * Copies the builder's current values, so later builder calls do not change an Error that was
	 * already built.
	 */
	private Error(Builder builder) {
		serverComponent = builder.serverComponent;
		urlString = builder.urlString;
		httpStatusCode = builder.httpStatusCode;
		delegateClassName = builder.delegateClassName;
		responseHandlerMethodName = builder.responseHandlerMethodName;
		applicationLevelError = builder.applicationLevelError;
		detailStatusCode = builder.detailStatusCode;
		applicationErrorDescription = builder.applicationErrorDescription;
		exceptionTrace1 = builder.exceptionTrace1;
		exceptionTrace2 = builder.exceptionTrace2;
		exceptionTrace3= builder.exceptionTrace3;
	}

	public String getServerComponent() {
		return serverComponent;
	}

	public String getUrlString() {
		return urlString;
	}

	public String getHTTPStatusCode() {
	return httpStatusCode;
	}

	public String getDelegateClassName() {
		return delegateClassName;
	}

	public String getResponseHandlerMethodName() {
		return responseHandlerMethodName;
	}

	public String getApplicationLevelError() {
		return applicationLevelError;
	}

	public String getDetailStatusCode() {
		return detailStatusCode;
	}

	public String getApplicationErrorDescription() {
		return applicationErrorDescription;
	}

	public String getExceptionTrace1() {
		return exceptionTrace1;
	}

	public String getExceptionTrace2() {
		return exceptionTrace2;
	}

	public String getExceptionTrace3() {
		return exceptionTrace3;
	}

	    private final String serverComponent;
	    private final String urlString;
	    private final String httpStatusCode;
	    private final String delegateClassName;
	    private final String responseHandlerMethodName;
	    private final String applicationLevelError;
	    private final String detailStatusCode;
	    private final String applicationErrorDescription;
	    private final String exceptionTrace1;
	    private final String exceptionTrace2;
	    private final String exceptionTrace3;


}
