package com.lanretro.vault.data;

import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.util.IdscUtils;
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
 * Entity and table mapping come from the project's own annotations. The table name and the column
 * names are opaque strings that must match stored data. Every encrypt/decrypt pair below passes
 * its getter's column name as the last argument, so a column rename has to be repeated in both
 * methods of that pair.
 */
@Entity
@Table(name = "/11/IDSC/2")
public class Identity extends IdscObject {
	/**
	 * A fixed serial version keeps serialized Identity objects readable for as long as the class's
	 * serial form is kept compatible.
	 */
	private static final long serialVersionUID = -8279092525216676638L;

	/**
	 * The type is assigned after super() returns, so it replaces whatever the parent constructor
	 * set.
	 */
	public Identity() {
		super();
		super.type = VaultObjectType.IDENTITY;
	}

	public SecureString decryptCardName(SecureBinary binaryKey)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		return decryptString(binaryKey, null, this.getCardName(), "2000");
	}

	/**
	 * Each decrypt method from here on reads its ciphertext through the getter and gives it to
	 * decryptString with both keys and the field's column tag. The keys and tag must be the ones
	 * the paired encrypt method used.
	 */
	public SecureString decryptDOBDay(SecureBinary binaryKey,
			SecureBinary obfuscationKey) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException, InvalidAlgorithmParameterException,
			NoSuchProviderException {
		// Tag "108" equals getDOBDay's column name. The decrypted day goes to the builder's
		// setDobDay in addObject.
		return decryptString(binaryKey, obfuscationKey, this.getDOBDay(), "108");
	}

	public SecureString decryptDOBMonth(SecureBinary binaryKey,
			SecureBinary obfuscationKey) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException, InvalidAlgorithmParameterException,
			NoSuchProviderException {
		return decryptString(binaryKey, obfuscationKey, this.getDOBMonth(),
				"109");
	}

	public SecureString decryptDOBYear(SecureBinary binaryKey,
			SecureBinary obfuscationKey) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException, InvalidAlgorithmParameterException,
			NoSuchProviderException {
		return decryptString(binaryKey, obfuscationKey, this.getDOBYear(),
				"110");
	}

	public SecureString decryptEmail(SecureBinary binaryKey,
			SecureBinary obfuscationKey) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException, InvalidAlgorithmParameterException,
			NoSuchProviderException {
		return decryptString(binaryKey, obfuscationKey, this.getEmail(), "111");
	}

	/**
	 * Tag "100" equals getFirstName's column name. Changing one without the other makes the pair
	 * disagree.
	 */
	public SecureString decryptFirstName(SecureBinary binaryKey,
			SecureBinary obfuscationKey) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException, InvalidAlgorithmParameterException,
			NoSuchProviderException {
		return decryptString(binaryKey, obfuscationKey, this.getFirstName(),
				"100");
	}

	public SecureString decryptFirstNameAlphabet(SecureBinary binaryKey,
			SecureBinary obfuscationKey) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException, InvalidAlgorithmParameterException,
			NoSuchProviderException {
		return decryptString(binaryKey, obfuscationKey,
				this.getFirstNameAlphabet(), "104");
	}

	public SecureString decryptFirstNameRoman(SecureBinary binaryKey,
			SecureBinary obfuscationKey) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException, InvalidAlgorithmParameterException,
			NoSuchProviderException {
		return decryptString(binaryKey, obfuscationKey,
				this.getFirstNameRoman(), "106");
	}

	public Boolean decryptGender(SecureBinary binaryKey)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		return decryptBoolean(binaryKey, null, this.getGender(), "2002");
	}

	public SecureString decryptHomePage(SecureBinary binaryKey,
			SecureBinary obfuscationKey) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException, InvalidAlgorithmParameterException,
			NoSuchProviderException {
		return decryptString(binaryKey, obfuscationKey, this.getHomePage(),
				"117");
	}

	public SecureString decryptLastName(SecureBinary binaryKey,
			SecureBinary obfuscationKey) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException, InvalidAlgorithmParameterException,
			NoSuchProviderException {
		return decryptString(binaryKey, obfuscationKey, this.getLastName(),
				"102");
	}

	/**
	 * The second last name has its own column, "103". It is copied across in addObject through
	 * setLastname2.
	 */
	public SecureString decryptLastName2(SecureBinary binaryKey,
			SecureBinary obfuscationKey) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException, InvalidAlgorithmParameterException,
			NoSuchProviderException {
		return decryptString(binaryKey, obfuscationKey, this.getLastName2(),
				"103");
	}

	public SecureString decryptLastNameAlphabet(SecureBinary binaryKey,
			SecureBinary obfuscationKey) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException, InvalidAlgorithmParameterException,
			NoSuchProviderException {
		return decryptString(binaryKey, obfuscationKey,
				this.getLastNameAlphabet(), "105");
	}

	public SecureString decryptLastNameRoman(SecureBinary binaryKey,
			SecureBinary obfuscationKey) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException, InvalidAlgorithmParameterException,
			NoSuchProviderException {
		return decryptString(binaryKey, obfuscationKey,
				this.getLastNameRoman(), "107");
	}

	public SecureString decryptMiddleName(SecureBinary binaryKey,
			SecureBinary obfuscationKey) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException, InvalidAlgorithmParameterException,
			NoSuchProviderException {
		return decryptString(binaryKey, obfuscationKey, this.getMiddleName(),
				"101");
	}

	public SecureString decryptPhoneExtension(SecureBinary binaryKey,
			SecureBinary obfuscationKey) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException, InvalidAlgorithmParameterException,
			NoSuchProviderException {
		return decryptString(binaryKey, obfuscationKey,
				this.getPhoneExtension(), "120");
	}

	public SecureString decryptPhoneFax(SecureBinary binaryKey,
			SecureBinary obfuscationKey) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException, InvalidAlgorithmParameterException,
			NoSuchProviderException {
		return decryptString(binaryKey, obfuscationKey, this.getPhoneFax(),
				"115");
	}

	public SecureString decryptPhoneHome(SecureBinary binaryKey,
			SecureBinary obfuscationKey) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException, InvalidAlgorithmParameterException,
			NoSuchProviderException {
		return decryptString(binaryKey, obfuscationKey, this.getPhoneHome(),
				"113");
	}

	public SecureString decryptPhoneMobile(SecureBinary binaryKey,
			SecureBinary obfuscationKey) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException, InvalidAlgorithmParameterException,
			NoSuchProviderException {
		return decryptString(binaryKey, obfuscationKey, this.getPhoneMobile(),
				"114");
	}

	public SecureString decryptPhonePager(SecureBinary binaryKey,
			SecureBinary obfuscationKey) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException, InvalidAlgorithmParameterException,
			NoSuchProviderException {
		return decryptString(binaryKey, obfuscationKey, this.getPhonePager(),
				"116");
	}

	public SecureString decryptPhoneWork(SecureBinary binaryKey,
			SecureBinary obfuscationKey) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException, InvalidAlgorithmParameterException,
			NoSuchProviderException {
		return decryptString(binaryKey, obfuscationKey, this.getPhoneWork(),
				"112");
	}

	/**
	 * addObject passes this result to the builder's setTitle, not setSalutation. build() then
	 * writes it back into this same column.
	 */
	public SecureString decryptSalutation(SecureBinary binaryKey,
			SecureBinary obfuscationKey) throws UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeyException,
			IllegalBlockSizeException, NoSuchPaddingException,
			BadPaddingException, InvalidAlgorithmParameterException,
			NoSuchProviderException {
		return decryptString(binaryKey, obfuscationKey, this.getSalutation(),
				"118");
	}

	/**
	 * This works like decryptGender, but for the secure flag under tag "2001". It uses the binary
	 * key only.
	 */
	public Boolean decryptSecure(SecureBinary binaryKey)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		return decryptBoolean(binaryKey, null, this.getSecure(), "2001");
	}

	public void encryptCardname(SecureBinary binaryKey, SecureString value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setCardName(encryptString(binaryKey, null, value, "2000"));
	}

	/**
	 * Each encrypt method from here on encrypts the plain value with both keys and the field's
	 * column tag. It then replaces the stored array through the setter. If encryption throws, the
	 * setter is never reached and the old ciphertext stays in place.
	 */
	public void encryptDOBDay(SecureBinary binaryKey,
			SecureBinary obfuscationKey, SecureString value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setDOBDay(encryptString(binaryKey, obfuscationKey, value, "108"));
	}

	public void encryptDOBMonth(SecureBinary binaryKey,
			SecureBinary obfuscationKey, SecureString value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setDOBMonth(encryptString(binaryKey, obfuscationKey, value, "109"));
	}

	public void encryptDOBYear(SecureBinary binaryKey,
			SecureBinary obfuscationKey, SecureString value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setDOBYear(encryptString(binaryKey, obfuscationKey, value, "110"));
	}

	public void encryptEmail(SecureBinary binaryKey,
			SecureBinary obfuscationKey, SecureString value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setEmail(encryptString(binaryKey, obfuscationKey, value, "111"));
	}

	public void encryptFirstname(SecureBinary binaryKey,
			SecureBinary obfuscationKey, SecureString value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		// The Firstname spelling of this method name differs from the getter and setter names. The
		// tag "100" still matches getFirstName's column.
		this.setFirstName(encryptString(binaryKey, obfuscationKey, value, "100"));
	}

	public void encryptFirstnameAlphabet(SecureBinary binaryKey,
			SecureBinary obfuscationKey, SecureString value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setFirstNameAlphabet(encryptString(binaryKey, obfuscationKey,
				value, "104"));
	}

	public void encryptFirstnameRoman(SecureBinary binaryKey,
			SecureBinary obfuscationKey, SecureString value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setFirstNameRoman(encryptString(binaryKey, obfuscationKey, value,
				"106"));
	}

	/**
	 * Booleans go through encryptBoolean with the binary key alone. Read gender back with
	 * decryptGender, not with a string decrypt.
	 */
	public void encryptGender(SecureBinary binaryKey, Boolean value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setGender(encryptBoolean(binaryKey, null, value, "2002"));
	}

	public void encryptHomePage(SecureBinary binaryKey,
			SecureBinary obfuscationKey, SecureString value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setHomePage(encryptString(binaryKey, obfuscationKey, value, "117"));
	}

	public void encryptLastname(SecureBinary binaryKey,
			SecureBinary obfuscationKey, SecureString value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setLastName(encryptString(binaryKey, obfuscationKey, value, "102"));
	}

	public void encryptLastname2(SecureBinary binaryKey,
			SecureBinary obfuscationKey, SecureString value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		// The second last name is written under tag "103". build() calls this only when the
		// builder's lastName2 is non-null.
		this.setLastName2(encryptString(binaryKey, obfuscationKey, value, "103"));
	}

	public void encryptLastnameAlphabet(SecureBinary binaryKey,
			SecureBinary obfuscationKey, SecureString value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setLastNameAlphabet(encryptString(binaryKey, obfuscationKey,
				value, "105"));
	}

	public void encryptLastnameRoman(SecureBinary binaryKey,
			SecureBinary obfuscationKey, SecureString value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setLastNameRoman(encryptString(binaryKey, obfuscationKey, value,
				"107"));
	}

	public void encryptMiddlename(SecureBinary binaryKey,
			SecureBinary obfuscationKey, SecureString value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setMiddleName(encryptString(binaryKey, obfuscationKey, value, "101"));
	}

	public void encryptPhoneExtension(SecureBinary binaryKey,
			SecureBinary obfuscationKey, SecureString value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setPhoneExtension(encryptString(binaryKey, obfuscationKey, value,
				"120"));
	}

	public void encryptPhoneFax(SecureBinary binaryKey,
			SecureBinary obfuscationKey, SecureString value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setPhoneFax(encryptString(binaryKey, obfuscationKey, value, "115"));
	}

	public void encryptPhoneHome(SecureBinary binaryKey,
			SecureBinary obfuscationKey, SecureString value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setPhoneHome(encryptString(binaryKey, obfuscationKey, value, "113"));
	}

	public void encryptPhoneMobile(SecureBinary binaryKey,
			SecureBinary obfuscationKey, SecureString value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setPhoneMobile(encryptString(binaryKey, obfuscationKey, value,
				"114"));
	}

	public void encryptPhonePager(SecureBinary binaryKey,
			SecureBinary obfuscationKey, SecureString value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setPhonePager(encryptString(binaryKey, obfuscationKey, value,
				"116"));
	}

	public void encryptPhoneWork(SecureBinary binaryKey,
			SecureBinary obfuscationKey, SecureString value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setPhoneWork(encryptString(binaryKey, obfuscationKey, value, "112"));
	}

	public void encryptSalutation(SecureBinary binaryKey,
			SecureBinary obfuscationKey, SecureString value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setSalutation(encryptString(binaryKey, obfuscationKey, value,
				"118"));
	}

	/**
	 * The secure flag is stored the same way as gender, under tag "2001".
	 */
	public void encryptSecure(SecureBinary binaryKey, Boolean value)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException, IllegalBlockSizeException,
			NoSuchPaddingException, BadPaddingException,
			InvalidAlgorithmParameterException, NoSuchProviderException {
		this.setSecure(encryptBoolean(binaryKey, null, value, "2001"));
	}

	/**
	 * The address is a plain String column. addObject wraps it in a SecureString, and build()
	 * stores it back through toString().
	 */
	@Column(name = "4001")
	public String getAddress() {
		return address;
	}

	/**
	 * Byte-array getters return the stored array itself, not a copy. A caller that writes into the
	 * returned array changes this record's ciphertext.
	 */
	@Column(name = "2000")
	public byte[] getCardName() {
		return cardName;
	}

	/**
	 * Country/region is plain text. Like the address, it travels through the builder as a
	 * SecureString and returns here via toString().
	 */
	@Column(name = "4002")
	public String getCountryRegion() {
		return countryRegion;
	}

	/**
	 * The credit card is kept as a plain String with no cipher methods. The builder and addObject
	 * do not touch it, so a record rebuilt by addObject does not carry it over.
	 */
	@Column(name = "4000")
	public String getCreditCard() {
		return creditCard;
	}

	@Column(name = "108")
	public byte[] getDOBDay() {
		return dobDay;
	}

	@Column(name = "109")
	public byte[] getDOBMonth() {
		return dobMonth;
	}

	@Column(name = "110")
	public byte[] getDOBYear() {
		return dobYear;
	}

	@Column(name = "111")
	public byte[] getEmail() {
		return email;
	}

	@Column(name = "100")
	public byte[] getFirstName() {
		return firstName;
	}

	@Column(name = "104")
	public byte[] getFirstNameAlphabet() {
		return firstNameAlphabet;
	}

	@Column(name = "106")
	public byte[] getFirstNameRoman() {
		return firstNameRoman;
	}

	/**
	 * The gender column holds encryptBoolean output, not string ciphertext.
	 */
	@Column(name = "2002")
	public byte[] getGender() {
		return gender;
	}

	@Column(name = "117")
	public byte[] getHomePage() {
		return homePage;
	}

	@Column(name = "102")
	public byte[] getLastName() {
		return lastName;
	}

	@Column(name = "103")
	public byte[] getLastName2() {
		return lastName2;
	}

	@Column(name = "105")
	public byte[] getLastNameAlphabet() {
		return lastNameAlphabet;
	}

	@Column(name = "107")
	public byte[] getLastNameRoman() {
		return lastNameRoman;
	}

	@Column(name = "101")
	public byte[] getMiddleName() {
		return middleName;
	}

	@Column(name = "120")
	public byte[] getPhoneExtension() {
		return phoneExtension;
	}

	@Column(name = "115")
	public byte[] getPhoneFax() {
		return phoneFax;
	}

	@Column(name = "113")
	public byte[] getPhoneHome() {
		return phoneHome;
	}

	@Column(name = "114")
	public byte[] getPhoneMobile() {
		return phoneMobile;
	}

	@Column(name = "116")
	public byte[] getPhonePager() {
		return phonePager;
	}

	@Column(name = "112")
	public byte[] getPhoneWork() {
		return phoneWork;
	}

	@Column(name = "119")
	public byte[] getSSN() {
		return ssn;
	}

	@Column(name = "118")
	public byte[] getSalutation() {
		return salutation;
	}

	@Column(name = "2001")
	public byte[] getSecure() {
		return secure;
	}

	/**
	 * Setters store the given reference directly, with no copy or check. The encrypt methods use
	 * them to install fresh ciphertext, and passing null clears the field.
	 */
	public void setAddress(String value) {
		address = value;
	}

	public void setCardName(byte[] value) {
		cardName = value;
	}

	/**
	 * No conversion happens here. build() passes the builder's SecureString through toString()
	 * before calling this.
	 */
	public void setCountryRegion(String value) {
		countryRegion = value;
	}

	public void setCreditCard(String value) {
		creditCard = value;
	}

	public void setDOBDay(byte[] value) {
		dobDay = value;
	}

	public void setDOBMonth(byte[] value) {
		dobMonth = value;
	}

	public void setDOBYear(byte[] value) {
		dobYear = value;
	}

	public void setEmail(byte[] value) {
		email = value;
	}

	public void setFirstName(byte[] value) {
		firstName = value;
	}

	public void setFirstNameAlphabet(byte[] value) {
		firstNameAlphabet = value;
	}

	public void setFirstNameRoman(byte[] value) {
		firstNameRoman = value;
	}

	public void setGender(byte[] value) {
		gender = value;
	}

	public void setHomePage(byte[] value) {
		homePage = value;
	}

	public void setLastName(byte[] value) {
		lastName = value;
	}

	public void setLastName2(byte[] value) {
		lastName2 = value;
	}

	public void setLastNameAlphabet(byte[] value) {
		lastNameAlphabet = value;
	}

	public void setLastNameRoman(byte[] value) {
		lastNameRoman = value;
	}

	public void setMiddleName(byte[] value) {
		middleName = value;
	}

	public void setPhoneExtension(byte[] value) {
		phoneExtension = value;
	}

	public void setPhoneFax(byte[] value) {
		phoneFax = value;
	}

	public void setPhoneHome(byte[] value) {
		phoneHome = value;
	}

	public void setPhoneMobile(byte[] value) {
		phoneMobile = value;
	}

	public void setPhonePager(byte[] value) {
		phonePager = value;
	}

	public void setPhoneWork(byte[] value) {
		phoneWork = value;
	}

	public void setSSN(byte[] value) {
		ssn = value;
	}

	public void setSalutation(byte[] value) {
		salutation = value;
	}

	public void setSecure(byte[] value) {
		secure = value;
	}

	/**
	 * If the builder, or any decrypt call in the chain, throws an exception, checked or unchecked,
	 * it is caught below and rethrown as VaultException. Callers see that single exception type.
	 */
	@Override
	public Identity addObject(SecureBinary binaryKey, SecureBinary obfuscationKey)
			throws InvalidVaultPasswordException, VaultException {
		// Rebuilds this record through the builder: each stored field is decrypted with the given
		// keys, then re-encrypted by build() into a new Identity. Every field build() writes is
		// chained here; the SSN, which build() never writes, stays unset on the result.
		IdentityBuilder builder = new IdentityBuilder(binaryKey,
				obfuscationKey);
		// The decrypt calls run as the chain's arguments are evaluated, before build() is reached.
		// A decryption failure therefore aborts before any new Identity exists.
		try {
			// No guid is set on the builder, so build() takes its empty-guid branch. It creates a
			// new Identity and calls init() on it instead of reusing this record's guid. The
			// favorite flag is read unencrypted from the parent through getFavorite().
			return builder
					.setCardNickName(decryptCardName(binaryKey))
					.setCountryRegion(new SecureString(getCountryRegion()))
					.setTitle(decryptSalutation(binaryKey, obfuscationKey))
					.setFirstName(decryptFirstName(binaryKey, obfuscationKey))
					.setMiddleName(decryptMiddleName(binaryKey, obfuscationKey))
					.setLastName(decryptLastName(binaryKey, obfuscationKey))
					.setDobDay(decryptDOBDay(binaryKey, obfuscationKey))
					.setDobMonth(decryptDOBMonth(binaryKey, obfuscationKey))
					.setDobYear(decryptDOBYear(binaryKey, obfuscationKey))
					.setGender(decryptGender(binaryKey))
					.setSecure(decryptSecure(binaryKey))
					.setEmail(decryptEmail(binaryKey, obfuscationKey))
					.setWorkPhone(decryptPhoneWork(binaryKey, obfuscationKey))
					.setHomePhone(decryptPhoneHome(binaryKey, obfuscationKey))
					.setMobilePhone(decryptPhoneMobile(binaryKey, obfuscationKey))
					.setFavorite(getFavorite())
					.setAddressGUID(new SecureString(getAddress()))
					.setLastname2(decryptLastName2(binaryKey, obfuscationKey))
					.setFirstnameAlphabet(decryptFirstNameAlphabet(binaryKey, obfuscationKey))
					.setLastnameAlphabet(decryptLastNameAlphabet(binaryKey, obfuscationKey))
					.setFirstnameRoman(decryptFirstNameRoman(binaryKey, obfuscationKey))
					.setLastnameRoman(decryptLastNameRoman(binaryKey, obfuscationKey))
					.setPhoneFax(decryptPhoneFax(binaryKey, obfuscationKey))
					.setPhonePager(decryptPhonePager(binaryKey, obfuscationKey))
					.setHomePage(decryptHomePage(binaryKey, obfuscationKey))
					.setPhoneExtension(decryptPhoneExtension(binaryKey, obfuscationKey)).build();
		} catch (Exception e) {
			// Of the two declared exceptions, only VaultException is thrown here; the caught
			// exception goes to its constructor.
			throw new VaultException(e);
		}
	}

	/**
	 * This constructor is for a record whose guid is already known. Unlike the no-argument
	 * constructor, build() does not call init() after it.
	 */
	public Identity(String guid) {
		super(guid);
		super.type = VaultObjectType.IDENTITY;
	}

	/**
	 * Collects plain values in fields that start as null and encrypts nothing until build(). The
	 * setters return this for chaining and may be called in any order. A field still null at
	 * build() time is skipped.
	 */
	static public class IdentityBuilder {
		/**
		 * Holds the Identity made by the latest build(). Each call to build() replaces it with a
		 * new object.
		 */
		Identity identity = null;
		/**
		 * An empty string makes build() create the object with the no-argument constructor and
		 * init(). Any other value goes to Identity(String). It must not be null, since build()
		 * calls guid.equals.
		 */
		String guid = "";
		/**
		 * build() needs both keys and throws InvalidKeyException if either is null. This holds
		 * even for fields that use only the binary key.
		 */
		SecureBinary binaryKey = null;
		SecureBinary obfuscationKey = null;
		SecureString cardNickName = null;
		SecureString countryRegion = null;
		/**
		 * title and salutation both end up in the salutation column. build() writes title first
		 * and salutation later, so salutation wins when both are set.
		 */
		SecureString title = null;
		SecureString firstName = null;
		SecureString middleName = null;
		SecureString lastName = null;
		SecureString dobDay = null;
		SecureString dobMonth = null;
		SecureString dobYear = null;
		Boolean gender = null;
		Boolean secure = null;
		SecureString email = null;
		SecureString workPhone = null;
		SecureString homePhone = null;
		SecureString mobilePhone = null;
		SecureString addressGuid = null;
		/**
		 * Unlike gender and secure, favorite is written unencrypted through the parent's
		 * setFavorite.
		 */
		Boolean favorite = null;
		SecureString lastName2 = null;
		SecureString firstNameAlphabet = null;
		SecureString lastNameAlphabet = null;
		SecureString firstNameRoman = null;
		SecureString lastNameRoman = null;
		SecureString phoneFax = null;
		SecureString phonePager = null;
		SecureString homePage = null;
		SecureString salutation = null;
		SecureString ssn = null;
		SecureString phoneExtension = null;

		/**
		 * The no-argument constructor is private, so code outside Identity must supply both keys
		 * through the public constructor.
		 */
		private IdentityBuilder() {
		}

		/**
		 * Non-null fields are encrypted in a fixed order. If one encryption throws, the fields
		 * already written stay on the new object in the identity field, but build() returns
		 * nothing.
		 */
		public Identity build() throws IllegalBlockSizeException,
				NoSuchProviderException, InvalidKeyException,
				NoSuchAlgorithmException, NoSuchPaddingException,
				BadPaddingException, InvalidAlgorithmParameterException,
				UnsupportedEncodingException {

			// With the default "", build() calls init() on the new object. A record given an
			// explicit guid keeps that guid.
			if (guid.equals("")) {
				identity = new Identity();
				identity.init();
			} else {
				identity = new Identity(guid);
			}
			// The key check runs after the object is created, so a missing key still replaces the
			// identity field before InvalidKeyException is thrown.
			if (binaryKey == null || obfuscationKey == null)
				throw new InvalidKeyException(
						"Encryption key and obfuscation key is empty!");
			// The card nickname from setCardNickName lands in the cardName column, encrypted with
			// the binary key only.
			if (cardNickName != null)
				identity.encryptCardname(binaryKey, cardNickName);
			// Country/region is stored as plain text from the SecureString's toString().
			if (countryRegion != null)
				identity.setCountryRegion(countryRegion.toString());
			// The title is written into the salutation column. A salutation handled later at its
			// own step overwrites it.
			if (title != null)
				identity.encryptSalutation(binaryKey, obfuscationKey, title);
			if (firstName != null)
				identity.encryptFirstname(binaryKey, obfuscationKey, firstName);
			if (middleName != null)
				identity.encryptMiddlename(binaryKey, obfuscationKey, middleName);
			if (lastName != null)
				identity.encryptLastname(binaryKey, obfuscationKey, lastName);
			if (dobDay != null)
				identity.encryptDOBDay(binaryKey, obfuscationKey, dobDay);
			if (dobMonth != null)
				identity.encryptDOBMonth(binaryKey, obfuscationKey, dobMonth);
			if (dobYear != null)
				identity.encryptDOBYear(binaryKey, obfuscationKey, dobYear);
			if (gender != null)
				identity.encryptGender(binaryKey, gender);
			if (secure != null)
				identity.encryptSecure(binaryKey, secure);
			if (email != null)
				identity.encryptEmail(binaryKey, obfuscationKey, email);
			if (workPhone != null)
				identity.encryptPhoneWork(binaryKey, obfuscationKey, workPhone);
			if (homePhone != null)
				identity.encryptPhoneHome(binaryKey, obfuscationKey, homePhone);
			if (mobilePhone != null)
				identity.encryptPhoneMobile(binaryKey, obfuscationKey, mobilePhone);
			// The address guid is stored as plain text in the address column.
			if (addressGuid != null)
				identity.setAddress(addressGuid.toString());
			// favorite is stored unencrypted, as already normalized by setFavorite.
			if (favorite != null)
				identity.setFavorite(favorite);
			if (lastName2 != null)
				identity.encryptLastname2(binaryKey, obfuscationKey, lastName2);
			if (firstNameAlphabet != null)
				identity.encryptFirstnameAlphabet(binaryKey, obfuscationKey,
						firstNameAlphabet);
			if (lastNameAlphabet != null)
				identity.encryptLastnameAlphabet(binaryKey, obfuscationKey,
						lastNameAlphabet);
			if (firstNameRoman != null)
				identity.encryptFirstnameRoman(binaryKey, obfuscationKey,
						firstNameRoman);
			if (lastNameRoman != null)
				identity.encryptLastnameRoman(binaryKey, obfuscationKey,
						lastNameRoman);
			if (phoneFax != null)
				identity.encryptPhoneFax(binaryKey, obfuscationKey, phoneFax);
			if (phonePager != null)
				identity.encryptPhonePager(binaryKey, obfuscationKey,
						phonePager);
			if (homePage != null)
				identity.encryptHomePage(binaryKey, obfuscationKey, homePage);
			// This overwrites the title written earlier. For example, with title "Dr" and
			// salutation "Mr" set, decryptSalutation later yields "Mr".
			if (salutation != null)
				identity.encryptSalutation(binaryKey, obfuscationKey,
						salutation);
			if (phoneExtension != null)
				identity.encryptPhoneExtension(binaryKey, obfuscationKey,
						phoneExtension);
			// The same object stays referenced by the identity field until the next build().
			return identity;
		}

		public IdentityBuilder setAddressGUID(SecureString value) {
			this.addressGuid = value;
			return this;
		}

		public IdentityBuilder setCardNickName(SecureString cardNickName) {
			this.cardNickName = cardNickName;
			return this;
		}

		public IdentityBuilder setCountryRegion(SecureString countryRegion) {
			this.countryRegion = countryRegion;
			return this;
		}

		public IdentityBuilder setDobDay(SecureString dobDay) {
			this.dobDay = dobDay;
			return this;
		}

		public IdentityBuilder setDobMonth(SecureString dobMonth) {
			this.dobMonth = dobMonth;
			return this;
		}

		public IdentityBuilder setDobYear(SecureString dobYear) {
			this.dobYear = dobYear;
			return this;
		}

		public IdentityBuilder setEmail(SecureString email) {
			this.email = email;
			return this;
		}

		/**
		 * Before storing, the value passes through IdscUtils.bool, while setGender stores its
		 * argument as given.
		 */
		public IdentityBuilder setFavorite(Boolean value) {
			favorite = IdscUtils.bool(value);
			return this;
		}

		public IdentityBuilder setFirstName(SecureString firstName) {
			this.firstName = firstName;
			return this;
		}

		public IdentityBuilder setFirstnameAlphabet(SecureString value) {
			this.firstNameAlphabet = value;
			return this;
		}

		public IdentityBuilder setFirstnameRoman(SecureString value) {
			this.firstNameRoman = value;
			return this;
		}

		public IdentityBuilder setGender(Boolean gender) {
			this.gender = gender;
			return this;
		}

		/**
		 * An empty guid tells build() to create a fresh record. Null must not be passed, because
		 * build() calls guid.equals on it.
		 */
		public IdentityBuilder setGuid(String guid) {
			this.guid = guid;
			return this;
		}

		public IdentityBuilder setHomePage(SecureString value) {
			this.homePage = value;
			return this;
		}

		public IdentityBuilder setHomePhone(SecureString homePhone) {
			this.homePhone = homePhone;
			return this;
		}

		public IdentityBuilder setLastName(SecureString lastName) {
			this.lastName = lastName;
			return this;
		}

		public IdentityBuilder setLastname2(SecureString value) {
			this.lastName2 = value;
			return this;
		}

		public IdentityBuilder setLastnameAlphabet(SecureString value) {
			this.lastNameAlphabet = value;
			return this;
		}

		public IdentityBuilder setLastnameRoman(SecureString value) {
			this.lastNameRoman = value;
			return this;
		}

		public IdentityBuilder setMiddleName(SecureString middleName) {
			this.middleName = middleName;
			return this;
		}

		public IdentityBuilder setMobilePhone(SecureString mobilePhone) {
			this.mobilePhone = mobilePhone;
			return this;
		}

		public IdentityBuilder setPhoneExtension(SecureString value) {
			this.phoneExtension = value;
			return this;
		}

		public IdentityBuilder setPhoneFax(SecureString value) {
			this.phoneFax = value;
			return this;
		}

		public IdentityBuilder setPhonePager(SecureString value) {
			this.phonePager = value;
			return this;
		}

		public IdentityBuilder setSalutation(SecureString value) {
			this.salutation = value;
			return this;
		}

		/**
		 * Like setFavorite, this normalizes the value through IdscUtils.bool before build()
		 * encrypts it.
		 */
		public IdentityBuilder setSecure(Boolean value) {
			this.secure = IdscUtils.bool(value);
			return this;
		}

		public IdentityBuilder setSsn(SecureString value) {
			this.ssn = value;
			return this;
		}

		/**
		 * The title feeds the salutation column. addObject uses this setter, not setSalutation, to
		 * copy an existing salutation.
		 */
		public IdentityBuilder setTitle(SecureString title) {
			this.title = title;
			return this;
		}

		public IdentityBuilder setWorkPhone(SecureString workPhone) {
			this.workPhone = workPhone;
			return this;
		}

		/**
		 * Both key references are stored as given, without copying or checking. A null key is
		 * rejected later, when build() runs.
		 */
		public  IdentityBuilder(SecureBinary binaryKey,
				SecureBinary obfuscationKey) {
			super();
			this.binaryKey = binaryKey;
			this.obfuscationKey = obfuscationKey;

		}

	}

	/**
	 * Encrypted columns hold the byte arrays produced by the encrypt methods. Each stays null
	 * until its setter or encrypt method runs.
	 */
	protected byte[] cardName;
	protected byte[] secure;
	/**
	 * Country/region is plain text. It is never passed through the cipher helpers.
	 */
	protected String countryRegion;
	protected byte[] firstName;
	protected byte[] middleName;
	protected byte[] lastName;
	protected byte[] lastName2;
	protected byte[] firstNameAlphabet;
	protected byte[] lastNameAlphabet;
	protected byte[] firstNameRoman;
	protected byte[] lastNameRoman;
	protected byte[] dobDay;
	protected byte[] dobMonth;
	protected byte[] dobYear;
	protected byte[] email;
	protected byte[] phoneWork;
	protected byte[] phoneHome;
	protected byte[] phoneMobile;
	protected byte[] phoneFax;
	protected byte[] phonePager;
	protected byte[] homePage;
	protected byte[] salutation;
	protected byte[] ssn;
	protected byte[] phoneExtension;
	/**
	 * gender holds encryptBoolean output under tag "2002", not string ciphertext.
	 */
	protected byte[] gender;
	/**
	 * The credit card is kept as plain text and has no encrypt or decrypt pair in this class.
	 */
	protected String creditCard;
	/**
	 * The address is plain text, carried through the builder as the address guid.
	 */
	protected String address;
}
