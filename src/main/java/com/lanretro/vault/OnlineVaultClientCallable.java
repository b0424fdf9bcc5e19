/*
 * Wraps one vault update in a Callable so it can run on an executor. call forwards the stored
 * client and refresh flag to OnlineVaultClient.updateVaultFor and returns the string that method
 * produces.
 */
package com.lanretro.vault;

import com.lanretro.idsc.exception.AccountNotExistException;
import com.lanretro.idsc.exception.AuthExpireException;
import com.lanretro.idsc.exception.NAGUIDMismatchException;
import com.lanretro.idsc.exception.PINInCorrectAttemptsExceededException;
import com.lanretro.idsc.exception.PINInCorrectException;
import com.lanretro.idsc.exception.RatingThresholdException;
import com.lanretro.idsc.exception.ServerSideException;
import com.lanretro.idsc.exception.UnableToRetrieveAccessTokenException;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;
import com.lanretro.vault.exception.VaultNotFoundException;

import java.io.IOException;
import java.util.concurrent.Callable;

class OnlineVaultClientCallable implements Callable<String> {
	/**
	 * Both fields are final, so a task always updates the client and uses the flag it was built
	 * with.
	 */
	final OnlineVaultClient client;
	final boolean refresh;
	OnlineVaultClientCallable(OnlineVaultClient client, boolean refresh) {
		this.client = client;
		this.refresh = refresh;
	}
	@Override
	public String call() throws VaultException, InvalidVaultPasswordException, IOException, VaultNotFoundException, AuthExpireException, PINInCorrectException, NAGUIDMismatchException, AccountNotExistException, ServerSideException, PINInCorrectAttemptsExceededException, RatingThresholdException, UnableToRetrieveAccessTokenException{
		// Checked exceptions from the update pass through unchanged; when the task runs behind a
		// Future, get wraps them in an ExecutionException.
		return OnlineVaultClient.updateVaultFor(client, refresh);
	}
}
