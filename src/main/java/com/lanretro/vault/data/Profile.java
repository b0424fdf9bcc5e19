package com.lanretro.vault.data;

import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.util.IdscUtils;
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
 * Profile preferences
 */
@Entity
@Table(name = "/11/IDSC/11")
public class Profile extends IdscObject {

	private static final long serialVersionUID = 2L;

	/**
	 * Collects plain preference flags and encrypts each into its column in build(); a null flag is
	 * left unset.
	 */
	public static class ProfileBuilder {
		Profile profile = null;
		String profileId = "";
		/**
		 * Boolean wrappers let null stand for "not set", so only flags given to the builder are
		 * written.
		 */
		Boolean autoCollect = null;
		Boolean displayLoginsOnPageVisit = null;
		Boolean displayCardsOnPageVisit = null;
		Boolean autoFillSitesWithThreats = null;
		Boolean syncFavorites = null;
		Boolean displaySaveLoginOnPageVisit = null;
		Boolean displayMultipleLoginsOnPageVisit = null;

		SecureBinary encryptionKey = null;
		SecureBinary obfuscationKey = null;

		/**
		 * The private no-argument constructor forces callers to supply keys through the public
		 * constructor.
		 */
		private ProfileBuilder() {
		}

		public Profile build() throws IllegalBlockSizeException,
				NoSuchProviderException, InvalidKeyException,
				NoSuchAlgorithmException, NoSuchPaddingException,
				BadPaddingException, InvalidAlgorithmParameterException,
				UnsupportedEncodingException {
			// An empty profile id creates a new profile with init(); otherwise the profile takes
			// the given id.
			if (profileId.equals("")) {
				profile = new Profile();
				profile.init();
			} else {
				profile = new Profile(profileId);
			}
			// The region is set from the device country on every build, even when the keys are
			// missing and an exception follows.
			profile.setRegion(IdscUtils.getCountryCode());
			// Both keys are required; a builder with no flags set still throws when either key is
			// null.
			if (null != encryptionKey && null != obfuscationKey) {
				if (null != autoCollect) {
					// Each flag is encrypted with its own column name, for example "2000" here,
					// and must be decrypted with the same name.
					profile.setAutoCollect(profile.encryptBoolean(
							encryptionKey, null, autoCollect, "2000"));
				}
				if (null != displayLoginsOnPageVisit) {
					profile.setDisplayLoginsOnPageVisit(profile
							.encryptBoolean(encryptionKey, null,
									displayLoginsOnPageVisit, "2001"));
				}
				if (null != displayCardsOnPageVisit) {
					profile.setDisplayCardsOnPageVisit(profile
							.encryptBoolean(encryptionKey, null,
									displayCardsOnPageVisit, "2002"));
				}
				if (null != autoFillSitesWithThreats) {
					profile.setAutoFillSitesWithThreats(profile
							.encryptBoolean(encryptionKey, null,
									autoFillSitesWithThreats, "2003"));
				}
				if (null != syncFavorites) {
					profile.setSyncFavorites(profile
							.encryptBoolean(encryptionKey, null,
									syncFavorites, "2004"));
				}
				if (null != displaySaveLoginOnPageVisit) {
					profile.setDisplaySaveLoginOnPageVisit(profile.encryptBoolean(encryptionKey, null,
							displaySaveLoginOnPageVisit, "2005"));
				}
				if (null != displayMultipleLoginsOnPageVisit) {
					profile.setDisplayMultipleLoginsOnPageVisit(profile.encryptBoolean(encryptionKey, null,
							displayMultipleLoginsOnPageVisit, "2006"));
				}
			} else {
				throw new InvalidKeyException(
						"Encrytpion key and obfuscation key is empty!");
			}
			return profile;
		}

		public ProfileBuilder(SecureBinary encryptionKey,
				SecureBinary obfuscationKey) {
			this.encryptionKey = encryptionKey;
			this.obfuscationKey = obfuscationKey;

		}

		/**
		 * Sets the auto fill flag that build() encrypts under column "2003".
		 */
		public ProfileBuilder seAutoFillSitesWithThreats(
				boolean autoFillSitesWithThreats) {
			this.autoFillSitesWithThreats = autoFillSitesWithThreats;
			return this;
		}

		/**
		 * A primitive parameter is boxed, so once called this flag is never null and will always
		 * be written.
		 */
		public ProfileBuilder setAutoCollect(boolean autoCollect) {
			this.autoCollect = autoCollect;
			return this;
		}

		/**
		 * Unlike the other setters this takes a Boolean, so passing null clears the flag and
		 * build() skips it.
		 */
		public ProfileBuilder setDisplayCardsOnPageVisit(
				Boolean displayCardsOnPageVisit) {
			this.displayCardsOnPageVisit = displayCardsOnPageVisit;
			return this;
		}

		public ProfileBuilder setDisplayLoginsOnPageVisit(
				boolean displayLoginsOnPageVisit) {
			this.displayLoginsOnPageVisit = displayLoginsOnPageVisit;
			return this;
		}

		public ProfileBuilder setDisplayMultipleLoginsOnPageVisit(
				boolean displayMultipleLoginsOnPageVisit) {
			this.displayMultipleLoginsOnPageVisit = displayMultipleLoginsOnPageVisit;
			return this;
		}

		public ProfileBuilder setDisplaySaveLoginOnPageVisit(
				boolean displaySaveLoginOnPageVisit) {
			this.displaySaveLoginOnPageVisit = displaySaveLoginOnPageVisit;
			return this;
		}

		public ProfileBuilder setProfileId(String profileId) {
			this.profileId = profileId;
			return this;
		}

		public ProfileBuilder setSyncFavorites(boolean syncFavorites) {
			this.syncFavorites = syncFavorites;
			return this;
		}

	}

	/**
	 * Stored as plain text under column "0" and never encrypted.
	 */
	protected String profileId;
	protected byte[] autoCollect;
	protected byte[] displayLoginsOnPageVisit;
	protected byte[] displayCardsOnPageVisit;
	protected byte[] autoFillSitesWithThreats;
	protected byte[] syncFavorites;
	protected byte[] displaySaveLoginOnPageVisit;
	protected byte[] displayMultipleLoginsOnPageVisit;
	/**
	 * Country code from build(), stored as plain text under column "4000".
	 */
	protected String region;

	/**
	 * Decrypt value for 'Auto collect'
	 * 
	 * @param encryptionKey
	 * @return A collect Boolean flag 
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidKeyException
	 */
	public Boolean decryptAutoCollect(SecureBinary encryptionKey)
			throws InvalidAlgorithmParameterException,
			NoSuchProviderException, UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException {
			return decryptBoolean(encryptionKey, null, getAutoCollect(),
					"2000");
	}	

	/**
	 * Decrypt value for 'Auto fill sites with threats'
	 * 
	 * @param encryptionKey
	 * @return A threats Boolean flag 
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidKeyException
	 */
	public Boolean decryptAutoFillSitesWithThreats(SecureBinary encryptionKey)
			throws InvalidAlgorithmParameterException,
			NoSuchProviderException, UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException {
			return decryptBoolean(encryptionKey, null,
					getAutoFillSitesWithThreats(),
					"2003");
	}

	/**
	 * Decrypt value for 'Display cards on page visit'
	 * 
	 * @param encryptionKey
	 * @return A visit Boolean flag 
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidKeyException
	 */
	public Boolean decryptDisplayCardsOnPageVisit(SecureBinary encryptionKey)
			throws InvalidAlgorithmParameterException,
			NoSuchProviderException, UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException {
			return decryptBoolean(encryptionKey, null,
					getDisplayCardsOnPageVisit(), "2002");
	}

	/**
	 * Decrypt value for 'Display logins on page visit'
	 * 
	 * @param encryptionKey
	 * @return A visit Boolean flag 
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidKeyException
	 */
	public Boolean decryptDisplayLoginsOnPageVisit(SecureBinary encryptionKey)
			throws InvalidAlgorithmParameterException,
			NoSuchProviderException, UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException {
			return decryptBoolean(encryptionKey, null,
					getDisplayLoginsOnPageVisit(), "2001");
	}

	/**
	 * Decrypt value for 'Display multiple logins on page visit'
	 * 
	 * @param encryptionKey
	 * @return A display multiple login Boolean flag
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidKeyException
	 */
	public Boolean decryptDisplayMultipleLoginsOnPageVisit(
			SecureBinary encryptionKey)
			throws InvalidAlgorithmParameterException,
			NoSuchProviderException, UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException {		
			return decryptBoolean(encryptionKey, null,
					getDisplayMultipleLoginsOnPageVisit(),
					"2006");
	}

	/**
	 * Decrpyt value for 'Display save login on page visit'
	 * 
	 * @param encryptionKey
	 * @return A display save login Boolean flag
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidKeyException
	 */
	public Boolean decryptDisplaySaveLoginOnPageVisit(
			SecureBinary encryptionKey)
			throws InvalidAlgorithmParameterException,
			NoSuchProviderException, UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException {
	
			return decryptBoolean(encryptionKey, null,
					getDisplaySaveLoginOnPageVisit(),
					"2005");
	}

	/**
	 * Decrypt value for 'Sync Favorites'
	 * 
	 * @param encryptionKey
	 * @return A sync favorites Boolean flag 
	 * @throws InvalidAlgorithmParameterException
	 * @throws NoSuchProviderException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws InvalidKeyException
	 */
	public Boolean decryptSyncFavorites(SecureBinary encryptionKey)
			throws InvalidAlgorithmParameterException,
			NoSuchProviderException, UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException {
	
			return decryptBoolean(encryptionKey, null, getSyncFavorites(),
					"2004");
	}

	/*
	 * Preference to auto collect user account info
	 */
	@Column(name = "2000")
	public byte[] getAutoCollect() {
			return autoCollect;
	}

	/*
	 * Preference to auto fill sites with threats
	 */
	@Column(name = "2003")
	public byte[] getAutoFillSitesWithThreats() {
			return autoFillSitesWithThreats;
	}

	/*
	 * Preference to show cards when visiting pages
	 */
	@Column(name = "2002")
	public byte[] getDisplayCardsOnPageVisit() {
			return displayCardsOnPageVisit;
	}

	/*
	 * Preference for logins to show when visiting pages
	 */
	@Column(name = "2001")
	public byte[] getDisplayLoginsOnPageVisit() {
			return displayLoginsOnPageVisit;
	}

	/*
	 * Flag for displaying multiple logins when visiting pages
	 */
	@Column(name = "2006")
	public byte[] getDisplayMultipleLoginsOnPageVisit() {
			return displayMultipleLoginsOnPageVisit;
	}

	
	/*
	 * flag for enabling saving login details or not
	 */
	@Column(name = "2005")
	public byte[] getDisplaySaveLoginOnPageVisit() {
			return displaySaveLoginOnPageVisit;
	}

	
	/*
	 * guid of profile
	 */
	@Column(name = "0")
	public String getProfileId() {
			// Column "0" holds the profile guid.
			return profileId;
	}

	
	/*
	 * country of the user
	 */
	@Column(name = "4000")
	public String getRegion() {
			// The region is the only preference stored without encryption.
			return region;
	}

	
	/*
	 * Flag for enabling sync of favorites
	 */
	@Column(name = "2004")
	public byte[] getSyncFavorites() {
			return syncFavorites;
	}

	/**
	 * Set the value for 'Auto collect'
	 * 
	 * @param autoCollect
	 */
	public void setAutoCollect(byte[] autoCollect) {
			this.autoCollect = autoCollect;
	}

	/**
	 * Set the value for 'Auto fill sites with threats'
	 * 
	 * @param autoFillSitesWithThreats
	 */
	public void setAutoFillSitesWithThreats(byte[] autoFillSitesWithThreats) {
			this.autoFillSitesWithThreats = autoFillSitesWithThreats;
	}

	/**
	 * Set the value for 'Display cards on page visit'
	 * 
	 * @param displayCardsOnPageVisit
	 */
	public void setDisplayCardsOnPageVisit(byte[] displayCardsOnPageVisit) {
			this.displayCardsOnPageVisit = displayCardsOnPageVisit;
	}

	/**
	 * Set the value for 'Display logins on page visit'
	 * 
	 * @param displayLoginsOnPageVisit
	 */
	public void setDisplayLoginsOnPageVisit(byte[] displayLoginsOnPageVisit) {
			this.displayLoginsOnPageVisit = displayLoginsOnPageVisit;
	}

	/**
	 * Set the value for 'Display multiple logins on page visit'
	 * 
	 * @param displayMultipleLoginsOnPageVisit
	 */
	public void setDisplayMultipleLoginsOnPageVisit(
			byte[] displayMultipleLoginsOnPageVisit) {
			this.displayMultipleLoginsOnPageVisit = displayMultipleLoginsOnPageVisit;
	}

	/**
	 * Set the value for 'Display save login on page visit'
	 * 
	 * @param displaySaveLoginOnPageVisit
	 */
	public void setDisplaySaveLoginOnPageVisit(
			byte[] displaySaveLoginOnPageVisit) {
			this.displaySaveLoginOnPageVisit = displaySaveLoginOnPageVisit;
	}

	/**
	 * Set the profile id
	 * 
	 * @param profileId
	 */
	public void setProfileId(String profileId) {
			this.profileId = profileId;
	}

	/**
	 * Set the country of the user
	 * 
	 * @param region
	 */
	public void setRegion(String region) {
			this.region = region;
	}

	/**
	 * Set the value for 'Sync favorite'
	 * 
	 * @param syncFavorites
	 */
	public void setSyncFavorites(byte[] syncFavorites) {
			this.syncFavorites = syncFavorites;
	}

	/**
	 * Returning false means this type does not ask for its exceptions to be suppressed.
	 */
	@Override
	public boolean suppressException() {
		return false;
	}

	/**
	 * Default constructor
	 */
	public Profile() {
	}

	/**
	 * Constructor with guid
	 * 
	 * @param initializeGuid
	 */
	public Profile(String initializeGuid) {
			super(initializeGuid);
			// The type is set only when a guid is given; the default constructor leaves it as the
			// parent set it.
			type = VaultObjectType.PROFILE;
	}


}
