/*
 * Mutable public-field holder for an account profile: GUID, names, alternate names, email, country
 * and language.
 */
package com.lanretro.ssov2.data;

public class AccountProfilev2Model {
    public String accountGUID;
    public String firstName;
    public String lastName;
    public String altFirstName;
    public String altLastName;
    public String email;
    public String country;
    public String language;
}
