/*
 * Holds one stored login for autofill: its URL, display name, id, user name and password, with
 * plain getters and setters that do no checks.
 */
package com.lanretro.mobile.idsafe.autofillservice.imeoptions;

public class LoginData {
    private String loginName;
    private String url;
    private String password;
    private String id;
    private String userName;

    /**
     * The argument order differs from the field order: the URL comes first and the password last,
     * so a swapped pair of Strings compiles without complaint.
     */
    public LoginData(String loginUrl, String loginName, String loginId, String userName, String password) {
        this.url = loginUrl;
        this.loginName = loginName;
        this.id = loginId;
        this.userName = userName;
        this.password = password;
    }

    /**
     * This short form leaves loginName and password null until the setters fill them, so readers
     * of getPassword or getLoginName must allow null.
     */
    public LoginData(String loginUrl, String loginId, String userName) {
        this.url = loginUrl;
        this.id = loginId;
        this.userName = userName;
    }

    public String getId() {
        return id;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getPassword() {
        return password;
    }

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
