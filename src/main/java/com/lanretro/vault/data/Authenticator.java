package com.lanretro.vault.data;

import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.vault.data.annotations.Column;
import com.lanretro.vault.data.annotations.Entity;
import com.lanretro.vault.data.annotations.Table;
import com.lanretro.vault.data.type.VaultObjectType;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@Entity
@Table(name = "/11/IDSC/18")
public class Authenticator extends IdscObject {
	private static final long serialVersionUID = 8349549411316543417L;

	protected byte[] service;
	protected byte[] username;
	protected byte[] authenticatorKey;
	protected long createdAt;
	protected long lastUsedAt;
	
	public SecureString decryptKey(SecureBinary encryptionKey, SecureBinary obfuscationKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException{
		return decryptString(encryptionKey, obfuscationKey, this.getAuthenticatorKey(), "5022");
	}
	
	public SecureString decryptService(SecureBinary encryptionKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException{
		return decryptString(encryptionKey, null, this.getService(), "5021");
	}
	
	/**
	 * The label "100" is the username column name and is shared with encryptUsername.
	 */
	public SecureString decryptUsername(SecureBinary encryptionKey, SecureBinary obfuscationKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException{
		return decryptString(encryptionKey, obfuscationKey, this.getUsername(), "100");
	}
	
	/**
	 * Overwrites the stored key bytes with the ciphertext of value under both keys.
	 */
	public void encryptKey(SecureBinary encryptionKey, SecureBinary obfuscationKey, SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException{
		this.setAuthenticatorKey(this.encryptString(encryptionKey, obfuscationKey, value, "5022"));
	}
	
	public void encryptService(SecureBinary encryptionKey, SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException{
		this.setService(this.encryptString(encryptionKey, null, value, "5021"));
	}
	
	public void encryptUsername(SecureBinary encryptionKey, SecureBinary obfuscationKey, SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException{
		this.setUsername(this.encryptString(encryptionKey, obfuscationKey, value, "100"));
	} 
	
	/**
	 * Leaves guid assignment to a later init() call, which build() makes when no guid was set.
	 */
	public Authenticator(){
		super();
		type = VaultObjectType.AUTHENTICATOR;
	}
	
	public Authenticator(String guid){
		super(guid);
		type = VaultObjectType.AUTHENTICATOR;
	}
	
	/**
	 * The three byte-array columns hold ciphertext; use the decrypt methods to get their text.
	 */
	@Column(name = "5022")
	public byte[] getAuthenticatorKey() {
		return authenticatorKey;
	}

	@Column(name = "5005")
	public long getCreatedAt() {
		return createdAt;
	}
	
	@Column(name = "5006")
	public long getLastUsedAt() {
		return lastUsedAt;
	}

	@Column(name = "5021")
	public byte[] getService() {
		return service;
	}
	
	@Column(name = "100")
	public byte[] getUsername() {
		return username;
	}
	
	public void setAuthenticatorKey(byte[] authenticatorKey) {
		this.authenticatorKey = authenticatorKey;
	}
	
	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}
	
	public void setLastUsedAt(long lastUsedAt) {
		this.lastUsedAt = lastUsedAt;
	}

	public void setService(byte[] service) {
		this.service = service;
	}
	
	public void setUsername(byte[] username) {
		this.username = username;
	}
	
	/**
	 * Decrypts service, username and key, then builds a new record from the plaintext, so each
	 * value is encrypted again with the same keys. The builder gets no guid, so the result is a
	 * new object from the no-arg constructor and init(), not one sharing this record's guid. Every
	 * exception from decrypting or building is wrapped in a VaultException.
	 */
	@Override
	public Authenticator addObject(SecureBinary encryptionKey, SecureBinary obfuscationKey) throws InvalidVaultPasswordException, VaultException{
		Authenticator authen = null;
		AuthenticatorBuilder authenb = new AuthenticatorBuilder(encryptionKey, obfuscationKey);
		try {

			authen = authenb.setService(this.decryptService(encryptionKey))
					.setUsername(this.decryptUsername(encryptionKey, obfuscationKey))
					.setKey(this.decryptKey(encryptionKey, obfuscationKey))
					.setCreatedAt(this.getCreatedAt())
					.setLastUsedAt(this.getLastUsedAt())
					.build();
		} catch (Exception e) {
			throw new VaultException(e);
		}

		return authen;
	}

	/**
	 * Gathers plaintext values and the two keys; nothing is encrypted until build().
	 */
	public static class AuthenticatorBuilder {
		Authenticator authenticator = null;
		/**
		 * Defaults to the empty string so build() takes the new-object path unless setGuid
		 * supplies a value.
		 */
		String guid = "";
		SecureString service = null;
		SecureString username = null;
		SecureString authenticatorKey = null;
		long createdAt = 0;
		long lastUsedAt = 0;
		
		SecureBinary encryptionKey, obfuscationKey;
		
		public AuthenticatorBuilder(SecureBinary encryptionKey, SecureBinary obfuscationKey){
			 this.encryptionKey = encryptionKey;
			 this.obfuscationKey = obfuscationKey;
		}
		
		public Authenticator build() throws IllegalBlockSizeException, NoSuchProviderException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException{
			
			if(guid.equals("")){
				authenticator = new Authenticator();
				authenticator.init();
			} else {
				authenticator = new Authenticator(guid); 
			}
			
			// Both keys are required even when only service is set, because this check ignores
			// which fields are present; it runs after the object is created, so a missing key
			// throws and that object is dropped.
			if(null == encryptionKey || null == obfuscationKey)
				throw new InvalidKeyException("Encrytpion key and obfuscation key is empty!");
			
			// Null fields are skipped and keep the new record's unset value; service uses only the
			// encryption key, while username and the key use both.
			if(null != service) authenticator.encryptService(encryptionKey, service);
			if(null != username) authenticator.encryptUsername(encryptionKey, obfuscationKey, username);
			if(null != authenticatorKey) authenticator.encryptKey(encryptionKey, obfuscationKey, authenticatorKey);
			// Zero means not set: setCreatedAt(0) leaves createdAt as the new object has it, while
			// setCreatedAt(5) copies 5.
			if(0 != createdAt) authenticator.setCreatedAt(createdAt);
			if(0 != lastUsedAt) authenticator.setLastUsedAt(lastUsedAt);
			
			return authenticator;
		}
		
		public AuthenticatorBuilder setCreatedAt(long createdAt){
			this.createdAt = createdAt;
			return this;
		}
		
		public AuthenticatorBuilder setGuid(String guid){
			this.guid = guid;
			return this;
		}
		
		/**
		 * Named setKey rather than setAuthenticatorKey; it fills the value that build() passes to
		 * encryptKey.
		 */
		public AuthenticatorBuilder setKey(SecureString authenticatorKey){
			this.authenticatorKey = authenticatorKey;
			return this;
		}
		
		public AuthenticatorBuilder setLastUsedAt(long lastUsedAt){
			this.lastUsedAt = lastUsedAt;
			return this;
		}
		
		public AuthenticatorBuilder setService(SecureString service){
			this.service = service;
			return this;
		}
		
		public AuthenticatorBuilder setUsername(SecureString username){
			this.username = username;
			return this;
		}
	}
}
