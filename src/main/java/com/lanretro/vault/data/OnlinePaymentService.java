package com.lanretro.vault.data;

import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.vault.data.annotations.Column;
import com.lanretro.vault.data.annotations.Entity;
import com.lanretro.vault.data.annotations.Table;
import com.lanretro.vault.data.type.VaultObjectType;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Online payment service.
 */
@Entity
@Table(name = "/11/IDSC/14")
public class OnlinePaymentService extends Wallet {
	private static final long serialVersionUID = 2L;
    
	/**
	 * Holds the encrypted security flag; decryptSecure and getSecure read it under column "2000".
	 */
	protected byte[] 		secureData;
	protected byte[] 		login;
	protected String    	identity;	

	/**
	 * Get the account user indentity
	 * 
	 * @return An identity String
	 */
	public String getIdentity() {
			return identity;
	}
	
	/**
	 * Set the account user indentity
	 * 
	 * @param identity
	 */
	public void setIdentity(String identity) {
		this.identity = identity;
	}	

	/**
	 * Decrypt the security flag
	 * 
	 * @param encryptionKey
	 * @return A security Boolean
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidKeyException
	 */
	public Boolean decryptSecure(SecureBinary encryptionKey)
			throws InvalidAlgorithmParameterException,
			NoSuchProviderException, UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException {
			return decryptBoolean(encryptionKey, null, getSecure(), "2000");
	}	
	
	/**
	 * Encrypt the login
	 * 
	 * @param encryptionKey
	 * @param obfuscationKey
	 * @param login
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidKeyException
	 */
	public void encryptLogin(SecureBinary encryptionKey,
			SecureBinary obfuscationKey, SecureString login)
			throws InvalidAlgorithmParameterException,
			NoSuchProviderException, UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException {
			// The column name "4000" is passed to encryption and decryption alike; changing it on
			// one side only would leave stored logins unreadable.
			setLogin(encryptString(encryptionKey, obfuscationKey, login,
					"4000"));
	}
	
	/**
	 * Decrypt the login
	 * 
	 * @param encryptionKey
	 * @param obfuscationKey
	 * @return A login SecureString
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidKeyException
	 */
	public SecureString decryptLogin(SecureBinary encryptionKey,
			SecureBinary obfuscationKey)
			throws InvalidAlgorithmParameterException,
			NoSuchProviderException, UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException {
			// Must use the same keys and column name as encryptLogin, or decryption fails or
			// returns different data.
			return decryptString(encryptionKey, obfuscationKey, getLogin(),
					"4000");
	}

	/**
	 * Deafult Constructor
	 */
	public OnlinePaymentService() {			
			// The default constructor sets the type but does not call init(); callers that need a
			// fresh identity must do that themselves.
			type = VaultObjectType.ONLINE_PAYMENT_SERVICE;
	}

	/**
	 * Get the encrypted login
	 * 
	 * @return A login byte[]
	 */
	@Column(name = "4000")
	public byte[] getLogin() {
			
			return login;
	}

	/**
	 * Set the encrypted login
	 * 
	 * @param login
	 */
	public void setLogin(byte[] login) {

			this.login = login;
	}

	/**
	 * Get the security flag
	 * 
	 * @return A secure byte[]
	 */
	@Column(name = "2000")
	public byte[] getSecure() {
			return secureData;
	}

	/**
	 * Set the security flag
	 * 
	 * @param secure
	 */
	public void setSecure(byte[] secure) {
			this.secureData = secure;
	}

	/**
	 * Constructor with guid
	 * 
	 * @param initializeGuid
	 */
	public OnlinePaymentService(String initializeGuid) {
			super(initializeGuid);
			// The type is set after super() so it overrides whatever the parent constructor
			// assigned.
			type = VaultObjectType.ONLINE_PAYMENT_SERVICE;			
	}
}
