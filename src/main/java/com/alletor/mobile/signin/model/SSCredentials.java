/*
 * Holds a username and a password that is kept as SecureBinary bytes made from the String's bytes
 * and turned back into a String by getPassword. A null or empty password leaves the field null,
 * which is why the copy constructor checks it first.
 */
package com.alletor.mobile.signin.model;

import com.lanretro.secureenclave.SecureBinary;

public class SSCredentials {
    private String userName;
    private SecureBinary password;

    public SSCredentials(String userName, String password) {
        super();

        this.userName = userName;

        if (password != null && !password.isEmpty()) {
            this.password = new SecureBinary(password.getBytes());
        }
    }

    /**
     * Drops both references.
     */
    public void clear() {
        this.userName = null;
        this.password = null;
    }

    public String getPassword() {

        return new String(password.getData());
    }

    public String getUserName() {
        return userName;
    }

    public void setPassword(String pw) {

        password = new SecureBinary(pw.getBytes());
    }



    /**
     * The copy constructor calls getPassword only when the source has a password.
     */
    public SSCredentials(SSCredentials cred) throws Exception {

        if (cred == null) {
            throw new IllegalArgumentException("Invalid credential");
        }

        this.userName = cred.getUserName();

        String pw = cred.password == null ? null : cred.getPassword();

        if (pw != null && !pw.isEmpty()) {
            this.password = new SecureBinary(pw.getBytes());
        }

    }
}
