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

/**
 * Breached passwords.
 */
@Entity
@Table(name = "/11/IDSC/21")
public class PasswordBreaches extends IdscObject {
	private static final long serialVersionUID = 8349549411316543417L;

	/**
	 * Only the password is encrypted with both keys; breach type, domain and breach id use the
	 * encryption key alone.
	 */
	protected byte[]            password;
	protected byte[]    breachType;
	protected byte[]        domain;
	protected byte[]     breachId;
	/**
	 * The breach time stamp, stored under column "5028"; zero is treated as unset by the builder.
	 */
	protected long  	date;
	protected long  	createdAt;
	protected long      lastUsedAt;

	/**
	 * Decrypt the breach id
	 * 
	 * @param encryptionKey
	 * @return A breach id SecureString
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidKeyException
	 */
	public SecureString decryptBreachId(SecureBinary encryptionKey)
			throws InvalidAlgorithmParameterException,
			NoSuchProviderException, UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException {
			// The column name "5027" must match the one used in encryptBreachId and on
			// getBreachId.
			return decryptString(encryptionKey, null, getBreachId(),
					"5027");
	}

	/**
	 * Decrpyt the domain of breached password
	 * 
	 * @param encryptionKey
	 * @return A domain SecureString
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidKeyException
	 */
	public SecureString decryptDomain(SecureBinary encryptionKey)
			throws InvalidAlgorithmParameterException,
			NoSuchProviderException, UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException {
			return decryptString(encryptionKey, null, getDomain(),
					"5000");
	}	

	/**
	 * Decrypt the password breached
	 * 
	 * @param encryptionKey
	 * @param obfuscationKey
	 * @return A password SecureString
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidKeyException
	 */
	public SecureString decryptPassword(SecureBinary encryptionKey,
			SecureBinary obfuscationKey)
			throws InvalidAlgorithmParameterException,
			NoSuchProviderException, UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException {
			return decryptString(encryptionKey, obfuscationKey, getPassword(),
					"101");
	}

	/**
	 * Decrypt the breach type
	 * 
	 * @param encryptionKey
	 * @return A breach type SecureStirng
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidKeyException
	 */
	public SecureString decryptType(SecureBinary encryptionKey)
			throws InvalidAlgorithmParameterException,
			NoSuchProviderException, UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException {
			return decryptString(encryptionKey, null, getBreachType(),
					"5024");
	}	


	/**
	 * Encrypt breach id
	 * 
	 * @param encryptionKey
	 * @param breachId
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidKeyException
	 */
	public void encryptBreachId(SecureBinary encryptionKey,
			SecureString breachId) throws InvalidAlgorithmParameterException,
			NoSuchProviderException, UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException {
			setBreachId(encryptString(encryptionKey, null, breachId,
					"5027"));
	}
	
	/**
	 * Encrpyt the domain of breached password
	 * 
	 * @param encryptionKey
	 * @param domain
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidKeyException
	 */
	public void encryptDomain(SecureBinary encryptionKey,
			SecureString domain) throws InvalidAlgorithmParameterException,
			NoSuchProviderException, UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException {
			setDomain(encryptString(encryptionKey, null, domain,
					"5000"));
	}	

	/**
	 * Encrypt the password breached
	 * 
	 * @param encryptionKey
	 * @param obfuscationKey
	 * @param password
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidKeyException
	 */
	public void encryptPassword(SecureBinary encryptionKey,
			SecureBinary obfuscationKey, SecureString password)
			throws InvalidAlgorithmParameterException,
			NoSuchProviderException, UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException {
			setPassword(encryptString(encryptionKey, obfuscationKey, password,
					"101"));
	}
	
	/**
	 * Encrypt the breach type
	 * 
	 * @param encryptionKey
	 * @param breachType
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidKeyException
	 */
	public void encryptType(SecureBinary encryptionKey, SecureString breachType)
			throws InvalidAlgorithmParameterException,
			NoSuchProviderException, UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException {
			setBreachType(encryptString(encryptionKey, null, breachType,
					"5024"));
	}

	/**
	 * Decrypts every field with the given keys and re-encrypts them into a new object with a fresh
	 * guid, since the builder is not given this object's guid.
	 */
	@Override
	public PasswordBreaches addObject(SecureBinary encryptionKey, SecureBinary obfuscationKey) throws InvalidVaultPasswordException, VaultException {
		PasswordBreachesBuilder builder = new PasswordBreachesBuilder(encryptionKey,obfuscationKey);
		try {
			// The decrypts run before build(), so a wrong key fails here and falls into the catch
			// below.
			PasswordBreaches summary = builder.setPassword(decryptPassword(encryptionKey, obfuscationKey))
					.setType(decryptType(encryptionKey))
					.setDomain(decryptDomain(encryptionKey))
					.setBreachId(decryptBreachId(encryptionKey))
					.setDate(date)
					.setCreatedAt(getCreatedAt())
					.setLastUsedAt(getLastUsedAt())
					.build();
			return summary;
		} catch (Exception e) {
			throw new VaultException(e);
		}
	}

	//Builder for PaswordBreaches

	public static class PasswordBreachesBuilder
	{
		/**
		 * The builder keeps plain values and encrypts them only in build(), once both keys are
		 * known.
		 */
		PasswordBreaches built = null;
		/**
		 * Left empty, build() creates a new object and calls init(); otherwise the object takes
		 * this guid.
		 */
		String guid = "";
		SecureString password = null;
		SecureString type = null;
		SecureString domain = null;
		SecureString breachId = null;
		/**
		 * Zero in a time stamp means unset; build() skips it, so a real zero time cannot be stored
		 * through the builder.
		 */
		long   date = 0;
		long  createdAt = 0;
		long  lastUsedAt = 0;
		SecureBinary encryptionKey;
		SecureBinary obfuscationKey;

		public PasswordBreachesBuilder(SecureBinary encryptionKey, SecureBinary obfuscationKey)
		{
			this.encryptionKey = encryptionKey;
			this.obfuscationKey = obfuscationKey;
		}

		public PasswordBreaches build() throws IllegalBlockSizeException, 
		NoSuchProviderException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, 
		BadPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException 	
		{
			if(guid.equals("")) {
				built = new PasswordBreaches();
				built.init();
			} else {
				built = new PasswordBreaches(guid);
			}
			// Both keys are required even when only fields that use the encryption key alone are
			// set.
			if( null != encryptionKey && null != obfuscationKey )
			{
				// Null fields are skipped and stay null on the built object.
				if(null != password) {
					built.encryptPassword(encryptionKey, obfuscationKey, password);
				}

				if(null != type) {
					built.encryptType(encryptionKey, type);
				}

				if(null != domain) {
					built.encryptDomain(encryptionKey, domain);
				}
				if(null != breachId) {
					built.encryptBreachId(encryptionKey, breachId);
				}
				if(0 != date) {
					built.setDate(date);
				}
				if(0 != createdAt) {
					built.setCreatedAt(createdAt);
				}
				if(0 != lastUsedAt) {
					built.setLastUsedAt(lastUsedAt);
				}
			} else {
				// Thrown when either key is null, before any field is written.
				throw new InvalidKeyException("Encrytpion key and obfuscation key is empty!");
			}
			// Each call to build() creates a new object, so calling it twice gives two separate
			// objects.
			return built;
		}

		public PasswordBreachesBuilder setBreachId(SecureString breachId) {
			this.breachId = breachId;
			return this;
		}

		public PasswordBreachesBuilder setCreatedAt(long createdAt) {
			this.createdAt = createdAt;
			return this;
		}

		public PasswordBreachesBuilder setDate(long date) {
			this.date = date;
			return this;
		}

		public PasswordBreachesBuilder setDomain(SecureString domain) {
			this.domain = domain;
			return this;
		}

		public PasswordBreachesBuilder setGuid(String guid) {
			this.guid = guid;
			return this;
		}

		public PasswordBreachesBuilder setLastUsedAt(long lastUsedAt) {
			this.lastUsedAt = lastUsedAt;
			return this;
		}

		public PasswordBreachesBuilder setPassword(SecureString password) {
			this.password = password;
			return this;
		}

		public PasswordBreachesBuilder setType(SecureString type) {
			this.type = type;
			return this;
		}

	}

	/**
	 * Constructor
	 */
	public PasswordBreaches() {
			// The default constructor sets the type but does not call init(); the builder calls it
			// when no guid is given.
			type = VaultObjectType.PASSWORD_BREACHES;
	}

	/**
	 * Get the breach id
	 * 
	 * @return breach id byte[]
	 */
	@Column(name = "5027")
	public byte[] getBreachId() {
			return breachId;
	}

	/**
	 * Get the breach type
	 * 
	 * @return breach type byte[]
	 */
	@Column(name = "5024")
	public byte[] getBreachType() {
			return breachType;
	}

	/**
	 * Get the created time stamp
	 * 
	 * @return A created time stamp long 
	 */
	@Column(name = "5005")
	public long getCreatedAt() {
			return createdAt;
	}

	/**
	 * Get the breached time stamp
	 * 
	 * @return A breached time stamp long 
	 */
	@Column(name = "5028")
	public long getDate() {
			return date;
	}

	/**
	 * Get the domain of breached password
	 * 
	 * @return A domain byte[]
	 */
	@Column(name = "5000")
	public byte[] getDomain() {
			return domain;
	}

	/**
	 * Get the last used time stamp
	 * 
	 * @return A last used time stamp long 
	 */
	@Column(name = "5006")
	public long getLastUsedAt() {
			return lastUsedAt;
	}

	/**
	 * Get the breached password
	 * 
	 * @return A password byte[]
	 */
	@Column(name = "101")
	public byte[] getPassword() {
			return password;
	}

	/**
	 * Set the breach id
	 * 
	 * @param breachId
	 */
	public void setBreachId(byte[] breachId) {
			this.breachId = breachId;
	}

	/**
	 * Set the breach type
	 * 
	 * @param breachType
	 */
	public void setBreachType(byte[] breachType) {
			this.breachType = breachType;
	}

	/**
	 * Set the create time stamp
	 * 
	 * @param createdAt
	 */
	public void setCreatedAt(long createdAt) {
			this.createdAt = createdAt;
	}

	/**
	 * Set the breach time stamp
	 * 
	 * @param date
	 */
	public void setDate(long date) {
			this.date = date;
	}

	/**
	 * Set the breach domain
	 * 
	 * @param domain
	 */
	public void setDomain(byte[] domain) {
			this.domain = domain;
	}

	/**
	 * Set the last use time stamp
	 * 
	 * @param lastUsedAt
	 */
	public void setLastUsedAt(long lastUsedAt) {
			this.lastUsedAt = lastUsedAt;
	}

	/**
	 * Set the breach password
	 * 
	 * @param password
	 */
	public void setPassword(byte[] password) {
			this.password = password;
	}

	/**
	 * Constructor with guid
	 * 
	 * @param initializeGuid
	 */
	public PasswordBreaches(String initializeGuid) {
			super(initializeGuid);
			// The type is set after super() so it overrides whatever the parent constructor
			// assigned.
			type = VaultObjectType.PASSWORD_BREACHES;
	}
}
