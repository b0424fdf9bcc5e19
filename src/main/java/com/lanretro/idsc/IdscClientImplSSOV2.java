/*
 * Adds session renewal and account checks to IdscClientImpl, reusing its Oxygen and NKS clients,
 * user ID field and context. extendSession refreshes the user ID through fetchUserId and turns
 * each failure into a LoginResult or a rethrown exception, clearing the stored refresh token on
 * every failure. SSL and timeout failures go through handleSslFailure, which sends a broadcast
 * before rethrowing. Account lookup and sign-up use a fresh SSOClientV2 per call.
 */
package com.lanretro.idsc;

import android.content.Context;
import android.util.Log;

import com.lanretro.idsc.exception.AuthExpireException;
import com.lanretro.idsc.exception.IdscException;
import com.lanretro.idsc.exception.RatingThresholdException;
import com.lanretro.idsc.exception.UnableToRetrieveAccessTokenException;
import com.lanretro.oxygen.OxygenResponse;
import com.lanretro.oxygen.rest.accounts.messages.Accounts;
import com.lanretro.ssov2.SSOClientV2;
import com.lanretro.ssov2.SSOResultV2;
import com.lanretro.util.IdscUtils;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.IOException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

public class IdscClientImplSSOV2 extends IdscClientImpl {

	private static final String logTag = IdscClientImplSSOV2.class
			.getSimpleName();

	public IdscClientImplSSOV2(Context c) {
		super(c);
	}

	/**
	 * Each call builds a new client from the Android ID and the SSO URL in IdscProperties; nothing
	 * is cached between calls.
	 */
	private SSOClientV2 createSsoClient() {

		return new SSOClientV2(getAndroidId(), IdscProperties.getSsoURL());
	}

	/**
	 * The getters run before mOxygenClient and mNKSClient are used, and both clients' tokens are
	 * cleared before the user-key request is made.
	 */
	private void fetchUserId() throws IOException,
			IdscException, AuthExpireException, UnableToRetrieveAccessTokenException {
		getOxygenClient();
		getNKSClient();
		mOxygenClient.clearToken();
		mNKSClient.clearToken();
		try {
			OxygenResponse<Accounts.EncryptionKey> values = mOxygenClient.getUsersKey();
			// On success mUserId takes the key's entity ID; an unsuccessful response throws
			// IdscException, which extendSession maps to GET_LLT_FAILED.
			if (values.isSuccess()) {
				mUserId = values.getData().getEntityId();
			} else {
				throw new IdscException("Get user profile failed");
			}
		} catch (IOException e) {
			// Only IOExceptions that IdscUtils classifies as authentication failures become
			// AuthExpireException; any other IOException is rethrown unchanged.
			if (IdscUtils.isAuthenticationFailed(e)) {
				throw new AuthExpireException(
						"using ST access Oxygen server failed");
			}
			throw e;
		}
	}

	private void sendSslCertificateBroadcast() {
		IdscUtils.sendBroadCast(mContext,
				"com.lanretro.idsafe.sslcertificate.message");
	}

	private void sendSslExceptionBroadcast() {
		IdscUtils.sendBroadCast(mContext,
				"com.lanretro.idsafe.sslexception.message");
	}

	/**
	 * A message containing ExtCertPathValidatorException selects the certificate broadcast; any
	 * other message, including null, selects the generic SSL broadcast. The exception is rethrown
	 * in both cases, so this method never returns normally.
	 */
	private void handleSslFailure(IOException e) throws IOException {
		String message = e.getMessage();
		if (message != null && message.contains("ExtCertPathValidatorException")) {
			sendSslCertificateBroadcast();
		} else {
			sendSslExceptionBroadcast();
		}
		throw e;
	}

	/********************************************************************************************/
	/*
	 * SSO Service
	 */
	/********************************************************************************************/
	@Override
	public LoginResult extendSession() throws IOException, RatingThresholdException, UnableToRetrieveAccessTokenException {
		// SSLException and SocketTimeoutException are caught before the general IOException so
		// they are rethrown through handleSslFailure instead of returning NETWORK_ERROR; for
		// example, a timeout clears the token, sends the SSL broadcast and propagates.
		try {
			fetchUserId();

		} catch (javax.net.ssl.SSLException e) {
			IdscPreference.setRefreshToken("");
			SentryLogcatAdapter.e(
					IdscClientImplSSOV2.logTag,
					"Extend session access for Refresh Token faild: Check if device time is calibrated!");

			handleSslFailure(e);
		} catch (SocketTimeoutException e) {
			// Handle SSL Failure
			IdscPreference.setRefreshToken("");
			SentryLogcatAdapter.e(
					IdscClientImplSSOV2.logTag,
					"Extend session access for Refresh Token faild: Check if device time is calibrated!");

			handleSslFailure(e);
		} catch (IOException e) {
			e.printStackTrace();
			IdscPreference.setRefreshToken("");
			SentryLogcatAdapter
					.e(IdscClientImplSSOV2.logTag,
							"Extend session access for Refresh Token faild: Check if the network available!");

			// Only IOExceptions other than SSL and timeout failures reach here, and they become
			// NETWORK_ERROR rather than being thrown.
			return LoginResult.NETWORK_ERROR;
		} catch (AuthExpireException e) {
			IdscPreference.setRefreshToken("");
			SentryLogcatAdapter.e(IdscClientImplSSOV2.logTag,
					"Extend session access for Refresh Token faild: "
							+ e.getMessage());

			// Both an expired authentication and an unsuccessful key response end as
			// GET_LLT_FAILED.
			return LoginResult.GET_LLT_FAILED;
		} catch (RatingThresholdException e) {
			IdscPreference.setRefreshToken("");
			SentryLogcatAdapter
					.e(IdscClientImplSSOV2.logTag,
							"Extend session access for Refresh Token faild due to Rate-limiting : "
									+ e.getMessage());
			return LoginResult.REACH_RATING_THRESHOLD;
		} catch (IdscException e) {
			e.printStackTrace();
			IdscPreference.setRefreshToken("");
			SentryLogcatAdapter.e(IdscClientImplSSOV2.logTag,
					"Extend session access for Refresh Token faild: "
							+ e.getMessage());

			return LoginResult.GET_LLT_FAILED;
		}
		// Reached only when fetchUserId returned without throwing, so mUserId has been updated.
		return LoginResult.SUCCESS;
	}

	@Override
	public boolean isNortonAccountExist(String username) throws IOException {
		// A null result is treated the same as an unsuccessful one, so either returns false.
		SSOResultV2 ssoResult = createSsoClient().isAccountExists(username);

		return ssoResult != null && ssoResult.success;
	}

	@Override
	public boolean signUp(String username, String password,
			String firstName, String lastName, String countryCode,
			Boolean marketingOptIn) throws IOException, RatingThresholdException {
	
		SSOResultV2 ssoResult;
		
		Log.v(IdscClientImplSSOV2.logTag, "Sign up norton account for: " + username);

		// The language from IdscUtils is sent as the new account's locale.
		String locale = IdscUtils.getLanguage();

		SSOClientV2 client = createSsoClient();

		try {
			ssoResult = client.createAccount(username, password, firstName,
					lastName, countryCode, locale, marketingOptIn);
		} catch (javax.net.ssl.SSLException e) {
			SentryLogcatAdapter.e(IdscClientImplSSOV2.logTag,
					"Get LLT exception: Check if device time is calibrated!");

			handleSslFailure(e);

			throw e;
		} catch (RatingThresholdException e) {
			SentryLogcatAdapter.e(IdscClientImplSSOV2.logTag,
					"Unable to create account due to Rate-limiting : "+ e.getMessage());
			throw e;
		} catch (IOException e) {
			SentryLogcatAdapter.e(IdscClientImplSSOV2.logTag,
					"Unable to create account. Check if the network available!", e);

			throw e;
		}

		return ssoResult != null && ssoResult.success;
	}
}
