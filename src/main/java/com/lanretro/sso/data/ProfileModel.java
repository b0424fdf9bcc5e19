/*
 * Holds profile fields as public strings with only the implicit no-argument constructor, so Gson
 * can fill it, matching each field name to a JSON key.
 */
package com.lanretro.sso.data;

/**
 * The POJO for profile information.
 */
public class ProfileModel {
    /**
     * Lowercase firstname binds to a "firstname" key, not "firstName".
     */
    public String firstname;
    public String lastName;
    public String postalCode;
    public String email;
    public String accountGUID;
    public String altFirstName;
    public String altLastName;
    public String phone1;
    public String phoneType1;
    public String phone2;
    public String phoneType2;
    public String country;
    public String language;
    public String address1;
    public String address2;
    public String address3;
    public String building;
    public String province;
}
