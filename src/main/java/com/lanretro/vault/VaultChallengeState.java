/*
 * Mutable holder tied to one OnlineVaultClient, carrying a challenge response list, public key,
 * session key and nonce, all null until assigned.
 */
package com.lanretro.vault;

import com.lanretro.oxygen.datastore.messages.DataStore;

class VaultChallengeState {
	final OnlineVaultClient client;
	DataStore.ChallengeResponseList challengeResponseList;
	byte[] publicKey;
	byte[] sessionKey;
	byte[] nonce;
	VaultChallengeState(OnlineVaultClient client) {
		this.client = client;
		this.challengeResponseList = null;
		this.publicKey = null;
		this.sessionKey = null;
		this.nonce = null;
	}
}
