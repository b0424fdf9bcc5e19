/*
 * Holds one credit card record for the vault, keeping every sensitive field only as an encrypted
 * byte array and exposing each field through an @Column-tagged getter. Callers give plaintext
 * SecureString values and two keys to the nested builder, and build() creates a card or reattaches
 * one by guid, then runs the matching encryptX method for each value that was set. Each encryptX
 * method hands its value and the field's column name to the inherited encryptString or
 * encryptBoolean and stores the returned bytes through the setter. Each decryptX method reads the
 * stored bytes back through the same helper family. Country region, identity and the two
 * timestamps are stored as plain values and are not encrypted.
 */
package com.lanretro.vault.data;

import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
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
 * <p>Encapsulate vault credit card data model class.</p>
 * 
 */
@Entity @Table(name="/11/IDSC/4")
public class CreditCard extends Wallet {

	/**
	 * Collects plaintext values and keys without encrypting anything until build() runs; every
	 * setter returns this so calls can be chained. A null field means "not set" and build skips
	 * it. The same builder can be built more than once, and each call creates a fresh card,
	 * encrypting whatever values are held at that moment.
	 */
	public static class CreditCardBuilder {
		/* internal members */
		CreditCard card = null;
		/**
		 * The empty string is the "new card" marker that build() checks; any other value makes
		 * build reattach to that existing guid.
		 */
		String guid = "";
		/**
		 * Both keys must be non-null before build() will encrypt anything, even though bank name,
		 * card name and secure are encrypted with the encryption key alone.
		 */
		SecureBinary encryptionKey,obfuscationKey;
		/**
		 * Plaintext values waiting for build(); each one is passed to the encryptX method of the
		 * same field only when it is non-null.
		 */
		SecureString cardTypeValue,cardNumberValue,creditUserNameValue,verificationCodeValue,cvvOrCvcValue, expirationMonthValue,expirationYearValue,cardCommentsValue;
		SecureString startDayValue,startMonthValue,startYearValue,issueNumberValue,cardPinValue,cardNameValue,bankNameValue, secureValue;
		/**
		 * Stored on the card as given, without encryption.
		 */
		String countryRegion;
		/**
		 * Zero means "not set": build() copies a timestamp only when it is non-zero.
		 */
		long createdAt, lastUsedAt;
		/**
		 * Left null here, build() substitutes EMPTY_IDENTITY_REFERENCE so the built card never has
		 * a null identity.
		 */
		String identity;
		Boolean favorite=null;

		/**
		 * Leaves both keys null, so build() on a builder made this way throws InvalidKeyException
		 * unless the package-private key fields are assigned first.
		 */
		private CreditCardBuilder() {
			encryptionKey = null; obfuscationKey = null; secureValue = null; favorite = null;
		}

		/**
		 * The keys are held by reference and reused for every encryption in build(); they are not
		 * checked here, only when build() runs.
		 */
		public CreditCardBuilder(SecureBinary encryptionKey, SecureBinary obfuscationKey) {
			this.secureValue = null; this.favorite = null;
			this.encryptionKey = encryptionKey; this.obfuscationKey = obfuscationKey;
		}

		public CreditCardBuilder setCardType(SecureString value) {
			this.cardTypeValue = value;
			return this;
		}

		public CreditCardBuilder setCardNumber(SecureString value) {
			this.cardNumberValue = value;
			return this;
		}

		public CreditCardBuilder setCreditUserName(SecureString value) {
			this.creditUserNameValue = value;
			return this;
		}

		public CreditCardBuilder setVerificationCode(SecureString value) {
			this.verificationCodeValue = value;
			return this;
		}

		public CreditCardBuilder setExpirationMonth(SecureString value) {
			this.expirationMonthValue = value;
			return this;
		}

		public CreditCardBuilder setExpirationYear(SecureString value) {
			this.expirationYearValue = value;
			return this;
		}

		public CreditCardBuilder setCardPIN(SecureString value) {
			this.cardPinValue = value;
			return this;
		}

		public CreditCardBuilder setCVVOrCVC(SecureString value) {
			this.cvvOrCvcValue = value;
			return this;
		}

		public CreditCardBuilder setCardComments(SecureString value) {
			this.cardCommentsValue = value;
			return this;
		}

		public CreditCardBuilder setStartDay(SecureString value) {
			this.startDayValue = value;
			return this;
		}

		public CreditCardBuilder setStartMonth(SecureString value) {
			this.startMonthValue = value;
			return this;
		}

		public CreditCardBuilder setStartYear(SecureString value) {
			this.startYearValue = value;
			return this;
		}

		public CreditCardBuilder setIssueNumber(SecureString value) {
			this.issueNumberValue = value;
			return this;
		}

		public CreditCardBuilder setFavorite(Boolean value) {
			// Stores the result of IdscUtils.bool rather than the argument itself; build() applies
			// it only when that stored result is non-null.
			this.favorite = IdscUtils.bool(value);
			return this;
		}

		public CreditCardBuilder setCardName(SecureString value) {
			this.cardNameValue = value;
			return this;
		}

		public CreditCardBuilder setSecure(Boolean value) {
			try {
				// Turns the flag into its text form, so true becomes "true", which encryptSecure
				// later parses back with Boolean.valueOf. A null argument throws
				// NullPointerException here, and if the SecureString constructor throws,
				// secureValue keeps its earlier value, which is null on a fresh builder so build
				// skips the field.
				this.secureValue = new SecureString(value.toString());
			} catch (UnsupportedEncodingException e) {
			}
			return this;
		}

		public CreditCardBuilder setCountryRegion(String value) {
			this.countryRegion = value;
			return this;
		}

		/**
		 * A null guid is not allowed: build() calls guid.equals("") and would throw
		 * NullPointerException.
		 */
		public CreditCardBuilder setGuid(String value) {
			this.guid = value;
			return this;
		}

		/**
		 * Passing 0 is the same as never calling this, because build() treats 0 as unset and
		 * leaves the card's own value.
		 */
		public CreditCardBuilder setCreatedAt(long value) {
			this.createdAt = value;
			return this;
		}

		public CreditCardBuilder setLastUsedAt(long value) {
			this.lastUsedAt = value;
			return this;
		}

		public CreditCardBuilder setBankName(SecureString value) {
			this.bankNameValue = value;
			return this;
		}

		public CreditCardBuilder setIdentity(String value) {
			identity = value;
			return this;
		}

		/**
		 * Picks a constructor by guid, checks both keys, then encrypts each non-null value into
		 * the card in the order below and copies the clear fields. Any exception from an encryptX
		 * call ends the build with no card returned, though the card built so far stays in the
		 * card field.
		 */
		public CreditCard build() throws IllegalBlockSizeException, NoSuchProviderException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException {

			// Only a new card gets init(); a card made from an existing guid is used as the
			// superclass constructor left it.
			if (guid.equals(""))
			{
				card = new CreditCard();
				card.init();
			}
			else
			{
				card = new CreditCard(guid);
			}

			// The check runs after the card is created but before any field is written, so no
			// value is ever encrypted with a missing key.
			if (null == encryptionKey || null == obfuscationKey)
				throw new InvalidKeyException("Encrytpion key and obfuscation key is empty!");

			if (null != cardTypeValue)	card.encryptCardtype(encryptionKey, obfuscationKey, cardTypeValue);

			if (null != cardNumberValue)	card.encryptCardnumber(encryptionKey, obfuscationKey, cardNumberValue);

			if (null != creditUserNameValue)	card.encryptCreditUserName(encryptionKey, obfuscationKey, creditUserNameValue);

			if (null != verificationCodeValue)	card.encryptVerificationcode(encryptionKey, obfuscationKey, verificationCodeValue);
			if (null != expirationMonthValue)	card.encryptExpirationMonth(encryptionKey, obfuscationKey, expirationMonthValue);

			if (null != expirationYearValue)	card.encryptExpirationYear(encryptionKey, obfuscationKey, expirationYearValue);
			if (null != cardCommentsValue)	card.encryptCardComments(encryptionKey, obfuscationKey, cardCommentsValue);
			if (null != cvvOrCvcValue)	card.encryptCVVOrCVC(encryptionKey, obfuscationKey, cvvOrCvcValue);

			if (null != cardPinValue)	card.encryptCardPIN(encryptionKey, obfuscationKey, cardPinValue);

			// Gives every built card a non-null identity: an unset identity becomes
			// EMPTY_IDENTITY_REFERENCE.
			if (null != identity)
				card.setIdentity(identity);
			else
				card.setIdentity(EMPTY_IDENTITY_REFERENCE);

			// Without this guard a never-set favorite leaves the card's own value in place instead
			// of overwriting it with null.
			if (null != favorite)	card.setFavorite(favorite);

			if (null != startDayValue)	card.encryptStartDay(encryptionKey, obfuscationKey, startDayValue);

			if (null != startMonthValue) 	card.encryptStartMonth(encryptionKey, obfuscationKey, startMonthValue);

			if (null != startYearValue)	card.encryptStartYear(encryptionKey, obfuscationKey, startYearValue);

			if (null != issueNumberValue)	card.encryptIssueNumber(encryptionKey, obfuscationKey, issueNumberValue);

			if (null != secureValue) card.encryptSecure(encryptionKey, secureValue);

			if (null != cardNameValue)	
				card.encryptCardname(encryptionKey, cardNameValue);
			

			if (null != countryRegion)	card.setCountryRegion(countryRegion);

			// Bank name is encrypted with the encryption key alone, matching decryptBankName.
			if (null != bankNameValue) card.encryptBankName(encryptionKey, bankNameValue);

			// A card that already held a timestamp keeps it when the builder's value is 0.
			if (0 != createdAt) card.setCreatedAt(createdAt);

			if (0 != lastUsedAt)	card.setLastUsedAt(lastUsedAt);

			return card;
		}

	}

	public SecureString decryptBankName(SecureBinary encryptionKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		return decryptString(encryptionKey, null, this.getBankName(), "5029");
	}

	/**
	 * Like each two-key decrypt method below, this passes the field's stored bytes, both keys and
	 * the field's column name to decryptString. The column name and the key set used here match
	 * the ones the paired encrypt method used; a change to either side has to be made to both.
	 */
	public SecureString decryptCVVOrCVC(SecureBinary encryptionKey, SecureBinary obfuscationKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		return decryptString(encryptionKey, obfuscationKey, this.getCVVOrCVC(), "5031");
	}

	public SecureString decryptCardComments(SecureBinary encryptionKey, SecureBinary obfuscationKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		// Reads cardComments, paired with encryptCardComments under column "110".
		return decryptString(encryptionKey, obfuscationKey, this.getCardComments(), "110");
	}

	public SecureString decryptCardName(SecureBinary encryptionKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		return decryptString(encryptionKey, null, this.getCardName(), "2001");
	}

	public SecureString decryptCardNumber(SecureBinary encryptionKey, SecureBinary obfuscationKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		return decryptString(encryptionKey, obfuscationKey, this.getCardNumber(), "101");
	}

	public SecureString decryptCardPIN(SecureBinary encryptionKey, SecureBinary obfuscationKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		return decryptString(encryptionKey, obfuscationKey, this.getCardPIN(), "5030");
	}

	public SecureString decryptCardType(SecureBinary encryptionKey, SecureBinary obfuscationKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		return decryptString(encryptionKey, obfuscationKey, this.getCardType(), "100");
	}

	public SecureString decryptCreditUserName(SecureBinary encryptionKey, SecureBinary obfuscationKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		return decryptString(encryptionKey, obfuscationKey, this.getCreditUserName(), "102");
	}

	public SecureString decryptExpirationMonth(SecureBinary encryptionKey, SecureBinary obfuscationKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		return decryptString(encryptionKey, obfuscationKey, this.getExpirationMonth(), "104");
	}

	public SecureString decryptExpirationYear(SecureBinary encryptionKey, SecureBinary obfuscationKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		return decryptString(encryptionKey, obfuscationKey, this.getExpirationYear(), "105");
	}

	public SecureString decryptIssueNumber(SecureBinary encryptionKey, SecureBinary obfuscationKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		return decryptString(encryptionKey, obfuscationKey, this.getIssueNumber(), "109");
	}

	/**
	 * The only decrypt method returning a Boolean rather than a SecureString, because
	 * encryptSecure stored the flag through encryptBoolean; like bank name and card name it uses
	 * the encryption key alone.
	 */
	public Boolean decryptSecure(SecureBinary encryptionKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		return decryptBoolean(encryptionKey, null, this.getSecure(), "2000");
	}

	public SecureString decryptStartDay(SecureBinary encryptionKey, SecureBinary obfuscationKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		return decryptString(encryptionKey, obfuscationKey, this.getStartDay(), "106");
	}

	public SecureString decryptStartMonth(SecureBinary encryptionKey, SecureBinary obfuscationKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		return decryptString(encryptionKey, obfuscationKey, this.getStartMonth(), "107");
	}

	public SecureString decryptStartYear(SecureBinary encryptionKey, SecureBinary obfuscationKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		return decryptString(encryptionKey, obfuscationKey, this.getStartYear(), "108");
	}

	public SecureString decryptVerificationCode(SecureBinary encryptionKey, SecureBinary obfuscationKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		return decryptString(encryptionKey, obfuscationKey, this.getVerificationCode(), "103");
	}

	public void encryptBankName(SecureBinary encryptionKey, SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setBankName(encryptString(encryptionKey, null, value, "5029"));
	}
	
	/**
	 * Like each two-key encrypt method that follows, this replaces the stored bytes with the
	 * result of encryptString called with both keys and the field's column name. Calling it again
	 * overwrites the earlier ciphertext instead of adding to it.
	 */
	public void encryptCVVOrCVC(SecureBinary encryptionKey, SecureBinary obfuscationKey, SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setCVVOrCVC(encryptString(encryptionKey, obfuscationKey, value, "5031"));
	}

	public void encryptCardComments(SecureBinary encryptionKey, SecureBinary obfuscationKey, SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setCardComments(encryptString(encryptionKey, obfuscationKey, value, "110"));
	}

	public void encryptCardPIN(SecureBinary encryptionKey, SecureBinary obfuscationKey, SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setCardPIN(encryptString(encryptionKey, obfuscationKey, value, "5030"));
	}
	
	/**
	 * One-key encryption for the name on the card, matching decryptCardName.
	 */
	public void encryptCardname(SecureBinary encryptionKey, SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setCardName(encryptString(encryptionKey, null, value, "2001"));
	}
	
	public void encryptCardnumber(SecureBinary encryptionKey, SecureBinary obfuscationKey, SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setCardNumber(encryptString(encryptionKey, obfuscationKey, value, "101"));
	}
	
	public void encryptCardtype(SecureBinary encryptionKey, SecureBinary obfuscationKey, SecureString value)  throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException,
	InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setCardType(encryptString(encryptionKey, obfuscationKey, value, "100"));
	}

	public void encryptCreditUserName(SecureBinary encryptionKey, SecureBinary obfuscationKey, SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setCreditUserName(encryptString(encryptionKey, obfuscationKey, value, "102"));
	}

	public void encryptExpirationMonth(SecureBinary encryptionKey, SecureBinary obfuscationKey, SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setExpirationMonth(encryptString(encryptionKey, obfuscationKey, value, "104"));
	}

	public void encryptExpirationYear(SecureBinary encryptionKey, SecureBinary obfuscationKey, SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setExpirationYear(encryptString(encryptionKey, obfuscationKey, value, "105"));
	}

	public void encryptIssueNumber(SecureBinary encryptionKey, SecureBinary obfuscationKey, SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setIssueNumber(encryptString(encryptionKey, obfuscationKey, value, "109"));
	}

	/**
	 * Parses the SecureString text with Boolean.valueOf before encrypting, so "true" in any letter
	 * case gives true and every other text, such as "yes" or "", gives false. A builder given
	 * setSecure(true) therefore stores an encrypted true that decryptSecure returns as
	 * Boolean.TRUE.
	 */
	public void encryptSecure(SecureBinary encryptionKey, SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setSecure(encryptBoolean(encryptionKey, null, Boolean.valueOf(value.toString()), "2000"));
	}

	public void encryptStartDay(SecureBinary encryptionKey, SecureBinary obfuscationKey, SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setStartDay(encryptString(encryptionKey, obfuscationKey, value, "106"));
	}

	public void encryptStartMonth(SecureBinary encryptionKey, SecureBinary obfuscationKey, SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setStartMonth(encryptString(encryptionKey, obfuscationKey, value, "107"));
	}

	public void encryptStartYear(SecureBinary encryptionKey, SecureBinary obfuscationKey, SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setStartYear(encryptString(encryptionKey, obfuscationKey, value, "108"));
	}
	
	public void encryptVerificationcode(SecureBinary encryptionKey, SecureBinary obfuscationKey, SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setVerificationCode(encryptString(encryptionKey, obfuscationKey, value, "103"));
	}

	/**
	 * <p>The serialization identifier of this object, which represents this object. Should not be modified.</p>
	 */
	private static final long serialVersionUID = -6917976350647695780L;

	/**
	 * Identity that build() assigns when no identity was set; it is public so callers can compare
	 * a card's identity against it to spot that case.
	 */
	public static final String EMPTY_IDENTITY_REFERENCE = "{50E83C6C-E4AB-4A60-8EAC-2BF0BDFCC765}";

	/**
	 * <p>Constructor</p>
	 */
	public CreditCard() {
		// Sets the vault object type after the superclass constructor runs, so a card made by this
		// constructor always reports CREDIT_CARD.
		super();
		type = VaultObjectType.CREDIT_CARD;
	}

	/**
	 * <p>The name of bank</p>
	 */
	protected byte[] bankName;
	/**
	 * <p>Date of create</p>
	 */
	protected long createdAt;
	/**
	 * <p>Date of last used</p>
	 */
	protected long lastUsedAt;
	/**
	 * <p>cardStartDay - bin type</p>
	 */
	protected byte[] startDay;
	/**
	 * <p>cardStartMonth - bin type</p>
	 */
	protected byte[] startMonth;
	/**
	 * <p>cardStartYear - bin type</p>
	 */
	protected byte[] startYear;
	/**
	 * <p>Issue Number</p>
	 */
	protected byte[] issueNumber;
	/**
	 * <p>Name on Card</p>
	 */
	protected byte[] cardName;
	/**
	 * <p>Secure or not</p>
	 */
	protected byte[] secure;
	/**
	 * <p>The name of country region for the credit card</p>
	 */
	protected String countryRegion;
	/**
	 * <p>Card Type</p>
	 */
	protected byte[] cardType;
	/**
	 * <p>Card Number</p>
	 */
	protected byte[] cardNumber;
	/**
	 * <p>Credit User Name</p>
	 */
	protected byte[] creditUserName;
	/**
	 * <p>Verification Code</p>
	 */
	protected byte[] verificationCode;
	/**
	 * <p>Expiration month</p>
	 */
	protected byte[] expirationMonth;
	/**
	 * <p>Expiry Year</p>
	 */
	protected byte[] expirationYear;
	/**
	 * <p>cardComments</p>
	 */
	protected byte[] cardComments;
	
	/**
	 * Encrypted card PIN bytes, written by encryptCardPIN and read by decryptCardPIN under column
	 * "5030".
	 */
	protected byte[] cardPin;
	
	/**
	 * Encrypted CVV or CVC bytes, written by encryptCVVOrCVC and read by decryptCVVOrCVC under
	 * column "5031".
	 */
	protected byte[] cvvOrCvc;
	
	/**
	 * <p>Guid of the credit card identity.</p>
	 */
	protected String identity;

	@Column(name="5029")
	public byte[] getBankName() {
		return this.bankName;
	}

	@Column(name="5031")
	public byte[] getCVVOrCVC() {
		return cvvOrCvc;
	}

	@Column(name="110")
	public byte[] getCardComments() {
		return this.cardComments;
	}

	@Column(name="2001")
	public byte[] getCardName() {
		return this.cardName;
	}

	@Column(name="101")
	public byte[] getCardNumber() {
		return this.cardNumber;
	}

	@Column(name="5030")
	public byte[] getCardPIN() {
		return cardPin;
	}

	@Column(name="100")
	public byte[] getCardType() {
		return this.cardType;
	}

	/**
	 * Country region is held as plain text, so its getter returns a String, not bytes.
	 */
	@Column(name="4000")
	public String getCountryRegion() {
		return this.countryRegion;
	}

	/**
	 * Timestamps are plain longs; zero is what the builder treats as "not set".
	 */
	@Column(name="5005")
	public long getCreatedAt() {
		return this.createdAt;
	}

	@Column(name="102")
	public byte[] getCreditUserName() {
		return this.creditUserName;
	}

	@Column(name="104")
	public byte[] getExpirationMonth() {
		return this.expirationMonth;
	}

	@Column(name="105")
	public byte[] getExpirationYear() {
		return this.expirationYear;
	}

	/**
	 * Identity is plain text; a card from the builder holds either the given identity or
	 * EMPTY_IDENTITY_REFERENCE.
	 */
	@Column(name="4001")
	public String getIdentity() {
		return this.identity;
	}

	@Column(name="109")
	public byte[] getIssueNumber() {
		return this.issueNumber;
	}

	@Column(name="5006")
	public long getLastUsedAt() {
		return this.lastUsedAt;
	}

	/**
	 * Holds the encrypted form of a Boolean written by encryptBoolean, not of a string, so it must
	 * be read with decryptSecure.
	 */
	@Column(name="2000")
	public byte[] getSecure() {
		return this.secure;
	}

	@Column(name="106")
	public byte[] getStartDay() {
		return this.startDay;
	}

	@Column(name="107")
	public byte[] getStartMonth() {
		return this.startMonth;
	}

	@Column(name="108")
	public byte[] getStartYear() {
		return this.startYear;
	}

	@Column(name="103")
	public byte[] getVerificationCode() {
		return this.verificationCode;
	}

	/**
	 * Setters like this one store the given array reference as is; callers that change the array
	 * later change the card's stored ciphertext too.
	 */
	public void setBankName(byte[] value) {
		this.bankName = value;
	}

	public void setCVVOrCVC(byte[] cvvOrCvc) {
		this.cvvOrCvc = cvvOrCvc;
	}


	public void setCardComments(byte[] cardComments) {
		this.cardComments = cardComments;
	}


	public void setCardName(byte[] value) {
		this.cardName = value;
	}


	public void setCardNumber(byte[] value) {
		this.cardNumber = value;
	}


	public void setCardPIN(byte[] cardPin) {
		this.cardPin = cardPin;
	}

	public void setCardType(byte[] value) {
		this.cardType = value;
	}

	public void setCountryRegion(String value) {
		this.countryRegion = value;
	}

	public void setCreatedAt(long value) {
		this.createdAt = value;
	}

	public void setCreditUserName(byte[] value) {
		this.creditUserName = value;
	}

	public void setExpirationMonth(byte[] value) {
		this.expirationMonth = value;
	}

	public void setExpirationYear(byte[] value) {
		this.expirationYear = value;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public void setIssueNumber(byte[] value) {
		this.issueNumber = value;
	}

	public void setLastUsedAt(long value) {
		this.lastUsedAt = value;
	}

	/**
	 * Expects bytes produced by encryptBoolean; bytes from encryptString here would be read back
	 * through decryptBoolean by decryptSecure.
	 */
	public void setSecure(byte[] value) {
		this.secure = value;
	}

	public void setStartDay(byte[] value) {
		this.startDay = value;
	}

	public void setStartMonth(byte[] value) {
		this.startMonth = value;
	}

	public void setStartYear(byte[] value) {
		this.startYear = value;
	}

	public void setVerificationCode(byte[] value) {
		this.verificationCode = value;
	}
	
	/**
	 * <p>Constructor with an existing guid.</p>
	 * @param guid Credit Card identifier.  
	 */
	public CreditCard(String guid) {
		// Reattaches to an existing guid without calling init(), then sets the type just as the
		// no-argument constructor does.
		super(guid);
		type = VaultObjectType.CREDIT_CARD;
	}
}
