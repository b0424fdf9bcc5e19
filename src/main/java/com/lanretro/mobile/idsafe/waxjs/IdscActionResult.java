package com.lanretro.mobile.idsafe.waxjs;

/**
 * Entity class that wraps the result of an action on an IdscItem that
 * is converted to JSON before it is passed to the web page.
 */
public class IdscActionResult {

	public static final String RESULT_SUCCESS = "SUCCESS";

	public static final String RESULT_FAILED = "FAILED";

	public static final String RESULT_NO_ACTION = "NOACTION";

	private IdscError idscError;
	
	private IdscLoginItem idscLoginItem;
	
	private boolean autoSubmitLogin;
	
	private IdscIdentity idscIdentity;
	
	private IdscCreditCardItem idscCreditCardItem;
	
	private String token;
	private String resultMessage;

	private String resultType;

	/**
	 * Starting with RESULT_NO_ACTION means a result that is never updated still serialises with a
	 * valid type.
	 */
	public IdscActionResult() {
		resultType = RESULT_NO_ACTION;
	}

	/**
	 * @return the idscCreditCardItem
	 */
	public IdscCreditCardItem getIdscCreditCardItem() {
		return idscCreditCardItem;
	}
	/**
	 * @return the idscError
	 */
	public IdscError getIdscError() {
		return idscError;
	}
	
	/**
	 * @return the idscIdentity
	 */
	public IdscIdentity getIdscIdentity() {
		return idscIdentity;
	}

	/**
	 * @return the idscLoginItem
	 */
	public IdscLoginItem getIdscLoginItem() {
		return idscLoginItem;
	}

	/**
	 * @return the resultMessage
	 */
	public String getResultMessage() {
		return resultMessage;
	}

	/**
	 * @return the resultType
	 */
	public String getResultType() {
		return resultType;
	}

	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * @return the autoSubmitLogin
	 */
	public boolean isAutoSubmitLogin() {
		return autoSubmitLogin;
	}
	/**
	 * @param autoSubmitLogin the autoSubmitLogin to set
	 */
	public void setAutoSubmitLogin(boolean autoSubmitLogin) {
		this.autoSubmitLogin = autoSubmitLogin;
	}

	/**
	 * @param idscCreditCardItem the idscCreditCardItem to set
	 */
	public void setIdscCreditCardItem(IdscCreditCardItem idscCreditCardItem) {
		this.idscCreditCardItem = idscCreditCardItem;
	}

	/**
	 * @param idscError the idscError to set
	 */
	public void setIdscError(IdscError idscError) {
		this.idscError = idscError;
	}
	
	public void setIdscIdentity(IdscIdentity idscIdentityItem) {
		this.idscIdentity = idscIdentityItem;
	}

	/**
	 * @param idscLoginItem the idscLoginItem to set
	 */
	public void setIdscLoginItem(IdscLoginItem idscLoginItem) {
		this.idscLoginItem = idscLoginItem;
	}

	/**
	 * @param resultMessage the resultMessage to set
	 */
	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	/**
	 * @param resultType the resultType to set
	 */
	public void setResultType(String resultType) {
		this.resultType = resultType;
	}

	/**
	 * @param token the token to set
	 */
	public void setToken(String token) {
		this.token = token;
	}
}
