/*
 * Plain holder for one credit card's details: title, type, number, name, expiry date, expiry month
 * and year, CVV and PIN, all kept as Strings. Each field has a getter and a setter, but their
 * names use a "Card" prefix instead of the field names, and the expiry-date getter is
 * getCardtExpiryDate. Code that relies on these accessors must use the names as they stand.
 */
package com.lanretro.mobile.idsafe.waxjs;

/**
 * POJO for WAX credit card field
 */
public class IdscCreditCardItem {

	private static final long serialVersionUID = 1L;
	private String ccTitle;
	private String ccCardType;
	private String ccNo;
	private String ccName;
	private String ccExpiryDate;
	private String ccExpiryMonth;
	private String ccExpiryYear;
	private String ccCvv;
	private String cardPIN;

	/**
	 * No-argument constructor that sets nothing, so every field starts null until its setter is
	 * called.
	 */
	public IdscCreditCardItem() {
	}

	public String getCardCvv() {
		return ccCvv;
	}

	public String getCardExpiryMonth() {
		return ccExpiryMonth;
	}

	public String getCardExpiryYear() {
		return ccExpiryYear;
	}

	public String getCardName() {
		return ccName;
	}

	public String getCardNo() {
		return ccNo;
	}

	public String getCardPIN() {
		return cardPIN;
	}

	public String getCardTitle() {
		return ccTitle;
	}

	public String getCardType() {
		return ccCardType;
	}

	public String getCardtExpiryDate() {
		return ccExpiryDate;
	}

	public void setCardCvv(String ccCvv) {
		this.ccCvv = ccCvv;
	}

	public void setCardExpiryDate(String ccExpiryDate) {
		this.ccExpiryDate = ccExpiryDate;
	}

	public void setCardExpiryMonth(String ccExpiryMonth) {
		this.ccExpiryMonth = ccExpiryMonth;
	}

	public void setCardExpiryYear(String ccExpiryYear) {
		this.ccExpiryYear = ccExpiryYear;
	}

	public void setCardName(String ccName) {
		this.ccName = ccName;
	}

	public void setCardNo(String ccNo) {
		this.ccNo = ccNo;
	}

	public void setCardPIN(String cardPIN) {
		this.cardPIN = cardPIN;
	}

	public void setCardTitle(String ccTitle) {
		this.ccTitle = ccTitle;
	}

	public void setCardType(String ccCardType) {
		this.ccCardType = ccCardType;
	}
}
