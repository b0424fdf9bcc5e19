/*
 * Holds one person's identity details (names, gender, birthday, postal address, phone numbers,
 * email and title) as a serializable bean whose fields are set and read through plain accessors.
 * The one piece of logic is country handling. A static table, filled once when the class loads,
 * maps lowercase two-letter country codes to one or more display names. setCountryCode lowercases
 * the given code and copies the matching name array into countryNames. countryNames has no working
 * setter, so getCountryNames returns null until setCountryCode has been called with a listed code.
 */
package com.lanretro.mobile.idsafe.waxjs;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

/**
 * Only instance fields take part in serialization; the static country table is rebuilt when the
 * class loads in whichever process reads the object back.
 */
public class IdscIdentity implements Serializable {
	/**
	 * Fixed at 1 so that stored instances can still be read while the field layout stays
	 * compatible; changing it makes older serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Maps a lowercase two-letter code to its names, with the full name at index 0 and any extra
	 * entries as shorter or local forms; for example "de" gives {"Germany", "Deutschland"}.
	 * Because the table is static, every instance shares it and serialization skips it. It is
	 * private and written only in the static block, and after that only setCountryCode reads it.
	 * Keys must be lowercase, because setCountryCode lowercases before the lookup.
	 */
	private static HashMap<String, String[]> countryCodeMap = new HashMap<String, String[]>();

	static {
		// Each put adds one code, and HashMap keeps one value per key, so a repeated code would
		// replace the earlier array instead of adding names to it.
		countryCodeMap.put("ax", new String[] { "Aland Islands" });
		countryCodeMap.put("al", new String[] { "Albania" });
		countryCodeMap.put("dz", new String[] { "Algeria" });
		countryCodeMap.put("as", new String[] { "American Samoa" });
		countryCodeMap.put("ad", new String[] { "Andorra" });
		countryCodeMap.put("ao", new String[] { "Angola" });
		countryCodeMap.put("ai", new String[] { "Anguilla" });
		countryCodeMap.put("aq", new String[] { "Antarctica" });
		countryCodeMap.put("ag", new String[] { "Antigua And Barbuda" });
		countryCodeMap.put("ar", new String[] { "Argentina" });
		countryCodeMap.put("am", new String[] { "Armenia" });
		countryCodeMap.put("aw", new String[] { "Aruba" });
		countryCodeMap.put("au", new String[] { "Australia" });
		countryCodeMap.put("at", new String[] { "Austria" });
		countryCodeMap.put("az", new String[] { "Azerbaijan" });
		countryCodeMap.put("bs", new String[] { "Bahamas" });
		countryCodeMap.put("bh", new String[] { "Bahrain" });
		countryCodeMap.put("bd", new String[] { "Bangladesh" });
		countryCodeMap.put("bb", new String[] { "Barbados" });
		countryCodeMap.put("by", new String[] { "Belarus" });
		countryCodeMap.put("be", new String[] { "Belgium" });
		countryCodeMap.put("bz", new String[] { "Belize" });
		countryCodeMap.put("bj", new String[] { "Benin" });
		countryCodeMap.put("bm", new String[] { "Bermuda" });
		countryCodeMap.put("bt", new String[] { "Bhutan" });
		countryCodeMap.put("bo", new String[] { "Bolivia" });
		countryCodeMap.put("ba", new String[] { "Bosnia And Herzegovina", "Bosnia" });
		countryCodeMap.put("bw", new String[] { "Botswana" });
		countryCodeMap.put("bv", new String[] { "Bouvet Island" });
		countryCodeMap.put("br", new String[] { "Brazil", "Brasil" });
		countryCodeMap.put("io", new String[] { "British Indian Ocean Territory" });
		countryCodeMap.put("bn", new String[] { "Brunei" });
		countryCodeMap.put("bg", new String[] { "Bulgaria" });
		countryCodeMap.put("bf", new String[] { "Burkina Faso" });
		countryCodeMap.put("bi", new String[] { "Burundi", "Uburundi" });
		countryCodeMap.put("kh", new String[] { "Cambodia" });
		countryCodeMap.put("cm", new String[] { "Cameroon", "Cameroun" });
		countryCodeMap.put("ca", new String[] { "Canada" });
		countryCodeMap.put("cv", new String[] { "Cape Verde", "Kabu Verdi" });
		countryCodeMap.put("ky", new String[] { "Cayman Islands" });
		countryCodeMap.put("cf", new String[] { "Central African Republic" });
		countryCodeMap.put("td", new String[] { "Chad" });
		countryCodeMap.put("cl", new String[] { "Chile" });
		countryCodeMap.put("cn", new String[] { "China" });
		countryCodeMap.put("cx", new String[] { "Christmas Island" });
		countryCodeMap.put("cc", new String[] { "Cocos (Keeling) Islands", "Cocos" });
		countryCodeMap.put("co", new String[] { "Colombia" });
		countryCodeMap.put("km", new String[] { "Comoros" });
		countryCodeMap.put("cg", new String[] { "Congo" });
		countryCodeMap.put("cd", new String[] { "Congo, The Democratic Republic Of The", "Republic of Congo" });
		countryCodeMap.put("ck", new String[] { "Cook Islands" });
		countryCodeMap.put("cr", new String[] { "Costa Rica" });
		countryCodeMap.put("ci", new String[] { "Cote D'ivoire" });
		countryCodeMap.put("hr", new String[] { "Croatia" });
		countryCodeMap.put("cy", new String[] { "Cyprus" });
		countryCodeMap.put("cz", new String[] { "Czech Republic" });
		countryCodeMap.put("dk", new String[] { "Denmark" });
		countryCodeMap.put("dj", new String[] { "Djibouti" });
		countryCodeMap.put("dm", new String[] { "Dominica" });
		countryCodeMap.put("do", new String[] { "Dominican Republic" });
		countryCodeMap.put("ec", new String[] { "Ecuador" });
		countryCodeMap.put("eg", new String[] { "Egypt" });
		countryCodeMap.put("sv", new String[] { "El Salvador" });
		countryCodeMap.put("gq", new String[] { "Equatorial Guinea" });
		countryCodeMap.put("er", new String[] { "Eritrea" });
		countryCodeMap.put("ee", new String[] { "Estonia" });
		countryCodeMap.put("et", new String[] { "Ethiopia" });
		countryCodeMap.put("fk", new String[] { "Falkland Islands" });
		countryCodeMap.put("fo", new String[] { "Faroe Islands" });
		countryCodeMap.put("fj", new String[] { "Fiji" });
		countryCodeMap.put("fi", new String[] { "Finland", "Suomi" });
		countryCodeMap.put("fr", new String[] { "France" });
		countryCodeMap.put("gf", new String[] { "French Guiana" });
		countryCodeMap.put("pf", new String[] { "French Polynesia" });
		countryCodeMap.put("tf", new String[] { "French Southern Territories" });
		countryCodeMap.put("ga", new String[] { "Gabon" });
		countryCodeMap.put("gm", new String[] { "Gambia" });
		countryCodeMap.put("ge", new String[] { "Georgia" });
		countryCodeMap.put("de", new String[] { "Germany", "Deutschland" });
		countryCodeMap.put("gh", new String[] { "Ghana" });
		countryCodeMap.put("gi", new String[] { "Gibraltar" });
		countryCodeMap.put("gr", new String[] { "Greece" });
		countryCodeMap.put("gl", new String[] { "Greenland" });
		countryCodeMap.put("gd", new String[] { "Grenada" });
		countryCodeMap.put("gp", new String[] { "Guadeloupe" });
		countryCodeMap.put("gu", new String[] { "Guam" });
		countryCodeMap.put("gt", new String[] { "Guatemala" });
		countryCodeMap.put("gn", new String[] { "Guinea" });
		countryCodeMap.put("gw", new String[] { "Guinea-Bissau" });
		countryCodeMap.put("gy", new String[] { "Guyana" });
		countryCodeMap.put("ht", new String[] { "Haiti" });
		countryCodeMap.put("hm", new String[] { "Heard Island And Mcdonald Islands" });
		countryCodeMap.put("va", new String[] { "Holy See (Vatican City State)" });
		countryCodeMap.put("hn", new String[] { "Honduras" });
		countryCodeMap.put("hk", new String[] { "Hong Kong" });
		countryCodeMap.put("hu", new String[] { "Hungary" });
		countryCodeMap.put("is", new String[] { "Iceland" });
		countryCodeMap.put("in", new String[] { "India" });
		countryCodeMap.put("id", new String[] { "Indonesia" });
		countryCodeMap.put("ie", new String[] { "Ireland" });
		countryCodeMap.put("il", new String[] { "Israel" });
		countryCodeMap.put("it", new String[] { "Italy" });
		countryCodeMap.put("jm", new String[] { "Jamaica" });
		countryCodeMap.put("jp", new String[] { "Japan" });
		countryCodeMap.put("jo", new String[] { "Jordan" });
		countryCodeMap.put("kz", new String[] { "Kazakhstan" });
		countryCodeMap.put("ke", new String[] { "Kenya" });
		countryCodeMap.put("ki", new String[] { "Kiribati" });
		countryCodeMap.put("kr", new String[] { "Republic Of Korea", "South Korea" });
		countryCodeMap.put("kw", new String[] { "Kuwait" });
		countryCodeMap.put("kg", new String[] { "Kyrgyzstan" });
		countryCodeMap.put("la", new String[] { "Lao People's Democratic Republic", "Laos" });
		countryCodeMap.put("lv", new String[] { "Latvia" });
		countryCodeMap.put("lb", new String[] { "Lebanon" });
		countryCodeMap.put("ls", new String[] { "Lesotho" });
		countryCodeMap.put("ly", new String[] { "Libya" });
		countryCodeMap.put("li", new String[] { "Liechtenstein" });
		countryCodeMap.put("lt", new String[] { "Lithuania", "Lietuva" });
		countryCodeMap.put("lu", new String[] { "Luxembourg" });
		countryCodeMap.put("mo", new String[] { "Macao", "Macau" });
		countryCodeMap.put("mk", new String[] { "Macedonia" });
		countryCodeMap.put("mg", new String[] { "Madagascar" });
		countryCodeMap.put("mw", new String[] { "Malawi" });
		countryCodeMap.put("my", new String[] { "Malaysia" });
		countryCodeMap.put("mv", new String[] { "Maldives" });
		countryCodeMap.put("ml", new String[] { "Mali" });
		countryCodeMap.put("mt", new String[] { "Malta" });
		countryCodeMap.put("mh", new String[] { "Marshall Islands" });
		countryCodeMap.put("mq", new String[] { "Martinique" });
		countryCodeMap.put("mr", new String[] { "Mauritania" });
		countryCodeMap.put("mu", new String[] { "Mauritius" });
		countryCodeMap.put("yt", new String[] { "Mayotte" });
		countryCodeMap.put("mx", new String[] { "Mexico" });
		countryCodeMap.put("fm", new String[] { "Micronesia" });
		countryCodeMap.put("md", new String[] { "Moldova" });
		countryCodeMap.put("mc", new String[] { "Monaco" });
		countryCodeMap.put("mn", new String[] { "Mongolia" });
		countryCodeMap.put("ms", new String[] { "Montserrat" });
		countryCodeMap.put("ma", new String[] { "Morocco" });
		countryCodeMap.put("mz", new String[] { "Mozambique" });
		countryCodeMap.put("mm", new String[] { "Myanmar" });
		countryCodeMap.put("na", new String[] { "Namibia" });
		countryCodeMap.put("nr", new String[] { "Nauru" });
		countryCodeMap.put("np", new String[] { "Nepal" });
		countryCodeMap.put("nl", new String[] { "Netherlands" });
		countryCodeMap.put("an", new String[] { "Netherlands Antilles" });
		countryCodeMap.put("nc", new String[] { "New Caledonia" });
		countryCodeMap.put("nz", new String[] { "New Zealand" });
		countryCodeMap.put("ni", new String[] { "Nicaragua" });
		countryCodeMap.put("ne", new String[] { "Niger" });
		countryCodeMap.put("ng", new String[] { "Nigeria" });
		countryCodeMap.put("nu", new String[] { "Niue" });
		countryCodeMap.put("nf", new String[] { "Norfolk Island" });
		countryCodeMap.put("mp", new String[] { "Northern Mariana Islands" });
		countryCodeMap.put("no", new String[] { "Norway" });
		countryCodeMap.put("om", new String[] { "Oman" });
		countryCodeMap.put("pk", new String[] { "Pakistan" });
		countryCodeMap.put("pw", new String[] { "Palau" });
		countryCodeMap.put("ps", new String[] { "Palestinian Territory", "Palestine" });
		countryCodeMap.put("pa", new String[] { "Panama" });
		countryCodeMap.put("pg", new String[] { "Papua New Guinea" });
		countryCodeMap.put("py", new String[] { "Paraguay" });
		countryCodeMap.put("pe", new String[] { "Peru" });
		countryCodeMap.put("ph", new String[] { "Philippines" });
		countryCodeMap.put("pn", new String[] { "Pitcairn" });
		countryCodeMap.put("pl", new String[] { "Poland" });
		countryCodeMap.put("pt", new String[] { "Portugal" });
		countryCodeMap.put("pr", new String[] { "Puerto Rico" });
		countryCodeMap.put("qa", new String[] { "Qatar" });
		countryCodeMap.put("re", new String[] { "Reunion" });
		countryCodeMap.put("ro", new String[] { "Romania" });
		countryCodeMap.put("ru", new String[] { "Russian Federation", "Russia" });
		countryCodeMap.put("rw", new String[] { "Rwanda" });
		countryCodeMap.put("sh", new String[] { "Saint Helena" });
		countryCodeMap.put("kn", new String[] { "Saint Kitts And Nevis" });
		countryCodeMap.put("lc", new String[] { "Saint Lucia" });
		countryCodeMap.put("pm", new String[] { "Saint Pierre And Miquelon" });
		countryCodeMap.put("vc", new String[] { "Saint Vincent And The Grenadines" });
		countryCodeMap.put("ws", new String[] { "Samoa" });
		countryCodeMap.put("sm", new String[] { "San Marino" });
		countryCodeMap.put("st", new String[] { "Sao Tome And Principe" });
		countryCodeMap.put("sa", new String[] { "Saudi Arabia" });
		countryCodeMap.put("sn", new String[] { "Senegal" });
		countryCodeMap.put("cs", new String[] { "Serbia And Montenegro", "Serbia" });
		countryCodeMap.put("sc", new String[] { "Seychelles" });
		countryCodeMap.put("sl", new String[] { "Sierra Leone" });
		countryCodeMap.put("sg", new String[] { "Singapore" });
		countryCodeMap.put("sk", new String[] { "Slovakia" });
		countryCodeMap.put("si", new String[] { "Slovenia" });
		countryCodeMap.put("sb", new String[] { "Solomon Islands" });
		countryCodeMap.put("so", new String[] { "Somalia" });
		countryCodeMap.put("za", new String[] { "South Africa" });
		countryCodeMap.put("gs", new String[] { "South Georgia" });
		countryCodeMap.put("es", new String[] { "Spain" });
		countryCodeMap.put("lk", new String[] { "Sri Lanka" });
		countryCodeMap.put("sr", new String[] { "Suriname" });
		countryCodeMap.put("sj", new String[] { "Svalbard And Jan Mayen" });
		countryCodeMap.put("sz", new String[] { "Swaziland" });
		countryCodeMap.put("se", new String[] { "Sweden" });
		countryCodeMap.put("ch", new String[] { "Switzerland" });
		countryCodeMap.put("tw", new String[] { "Taiwan" });
		countryCodeMap.put("tj", new String[] { "Tajikistan" });
		countryCodeMap.put("tz", new String[] { "Tanzania" });
		countryCodeMap.put("th", new String[] { "Thailand" });
		countryCodeMap.put("tl", new String[] { "Timor-Leste" });
		countryCodeMap.put("tg", new String[] { "Togo" });
		countryCodeMap.put("tk", new String[] { "Tokelau" });
		countryCodeMap.put("to", new String[] { "Tonga" });
		countryCodeMap.put("tt", new String[] { "Trinidad And Tobago" });
		countryCodeMap.put("tn", new String[] { "Tunisia" });
		countryCodeMap.put("tr", new String[] { "Turkey" });
		countryCodeMap.put("tm", new String[] { "Turkmenistan" });
		countryCodeMap.put("tc", new String[] { "Turks And Caicos Islands" });
		countryCodeMap.put("tv", new String[] { "Tuvalu" });
		countryCodeMap.put("ug", new String[] { "Uganda" });
		countryCodeMap.put("ua", new String[] { "Ukraine" });
		countryCodeMap.put("ae", new String[] { "United Arab Emirates", "UAE" });
		// Several aliases share one code. setCountryCode("GB") stores "gb" and makes
		// getCountryNames return all four strings, with the primary name first.
		countryCodeMap.put("gb", new String[] { "United Kingdom", "Britain", "England", "UK" });
		// Six forms, dotted and undotted, are stored exactly as written; no case or punctuation
		// normalisation is applied to the names themselves.
		countryCodeMap.put("us", new String[] { "United States of America", "United States", "USA", "U.S.A", "US",
				"U.S" });
		countryCodeMap.put("um", new String[] { "United States Minor Outlying Islands", "U.S. Outlying Islands" });
		countryCodeMap.put("uy", new String[] { "Uruguay" });
		countryCodeMap.put("uz", new String[] { "Uzbekistan" });
		countryCodeMap.put("vu", new String[] { "Vanuatu" });
		countryCodeMap.put("ve", new String[] { "Venezuela" });
		countryCodeMap.put("vn", new String[] { "Vietnam" });
		countryCodeMap.put("vg", new String[] { "Virgin Islands, British", "British Virgin Islands" });
		countryCodeMap.put("vi", new String[] { "Virgin Islands, U.S.", "U.S. Virgin Islands" });
		countryCodeMap.put("wf", new String[] { "Wallis And Futuna" });
		countryCodeMap.put("eh", new String[] { "Western Sahara" });
		countryCodeMap.put("ye", new String[] { "Yemen" });
		countryCodeMap.put("zm", new String[] { "Zambia" });
	}

	/**
	 * Every field below starts as null, or 0 for position, and is stored exactly as passed, with
	 * no trimming or validation.
	 */
	private String identityName;
	private String guid;
	/**
	 * Plain int with no range check; it stays 0 until setPosition is called.
	 */
	private int position;
	private String firstName;
	private String middleName;
	private String lastName;
	private String gender;
	/**
	 * Serializing an identity also serializes this object when it is non-null, so Birthday must
	 * implement Serializable or writeObject throws NotSerializableException.
	 */
	private Birthday birthday;
	private String addressLine1;
	private String addressLine2;
	private String addressLine3;
	private String city;
	private String state;
	private String zipCode;
	/**
	 * Always lowercase once set, because setCountryCode converts the code before storing it.
	 */
	private String countryCode;
	/**
	 * Filled only by setCountryCode, and it holds the same array object as the table entry, not a
	 * copy. It stays null until a listed code is set.
	 */
	private String[] countryNames;
	/**
	 * Phone numbers are free-form strings; no digit or format check is made anywhere in this
	 * class.
	 */
	private String phoneMobile;
	private String phoneHome;
	private String phoneWork;
	private String emailAddress;
	private String title;

	public String getAddressLine1() {
		return addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public String getAddressLine3() {
		return addressLine3;
	}

	/**
	 * Returns the stored Birthday reference itself, so changes made through it show up in this
	 * identity.
	 */
	public Birthday getBirthday() {
		return birthday;
	}

	public String getCity() {
		return city;
	}

	/**
	 * Returns the lowercased form; for example, "US" passed to setCountryCode comes back as "us".
	 */
	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * Returns the array shared with countryCodeMap, so writing into it would change the names seen
	 * by every identity with that code; treat it as read-only. After deserialization the field
	 * holds a separate array.
	 */
	public String[] getCountryNames() {
		return countryNames;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getGender() {
		return gender;
	}

	public String getGuid() {
		return guid;
	}

	public String getIdentityName() {
		return identityName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public String getPhoneHome() {
		return phoneHome;
	}

	public String getPhoneMobile() {
		return phoneMobile;
	}

	public String getPhoneWork() {
		return phoneWork;
	}

	/**
	 * Returns 0 for an identity whose position was never set.
	 */
	public int getPosition() {
		return position;
	}

	public String getState() {
		return state;
	}

	public String getTitle() {
		return title;
	}

	public String getZipCode() {
		return zipCode;
	}

	/**
	 * Address lines are stored as given; passing null simply clears the line.
	 */
	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public void setAddressLine3(String addressLine3) {
		this.addressLine3 = addressLine3;
	}

	public void setBirthday(Birthday birthday) {
		this.birthday = birthday;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Suppresses the lint warning about calling toLowerCase without an explicit Locale. The
	 * root locale is used for the conversion, whatever the device's default locale is.
	 */
	@SuppressLint("DefaultLocale")
	public void setCountryCode(String countryCode) {
		// The chained assignment stores the lowercased code in both the field and the local at
		// once. A null argument throws NullPointerException from toLowerCase before either one is
		// assigned.
		String lowerCountryCode = this.countryCode = countryCode.toLowerCase(Locale.ROOT);
		// Only a listed code updates countryNames. An unlisted code such as "xx" still replaces
		// countryCode but leaves countryNames holding its previous array, or null.
		if (countryCodeMap.containsKey(lowerCountryCode)) {
			// this.countryCode and lowerCountryCode are the same string at this point, so this
			// reads the entry just checked.
			this.countryNames = countryCodeMap.get(this.countryCode);
		}
	}

	/**
	 * The argument is never stored, so a caller cannot put names here that disagree with the
	 * table.
	 */
	public void setCountryNames(String[] countryNames) {
		// Country names are derived from the country code in setCountryCode.
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setIdentityName(String identityName) {
		this.identityName = identityName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public void setPhoneHome(String phoneHome) {
		this.phoneHome = phoneHome;
	}

	public void setPhoneMobile(String phoneMobile) {
		this.phoneMobile = phoneMobile;
	}

	public void setPhoneWork(String phoneWork) {
		this.phoneWork = phoneWork;
	}

	/**
	 * Accepts any int, negatives included; nothing in this class orders or compares positions.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The value is kept as a String, so leading zeros and letters in postal codes pass through
	 * unchanged.
	 */
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
}
