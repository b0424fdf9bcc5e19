/*
 * Carries the data for an account request as public mutable fields. The all-argument constructor
 * fills the fields in one step, taking its parameters in the same order the fields are declared.
 */
package com.lanretro.ssov2.data;

import java.util.List;
import java.util.Map;

public class Accountv2Model {
    public String email;
    public String password;
    public String firstName;
    public String lastName;
    public String country;
    public String language;
    public String altFirstName;
    public String altLastName;
    public String phone1;
    public String phoneType1;
    /**
     * Each list entry maps string keys to integer values; the constructor keeps the caller's list
     * reference itself rather than a copy.
     */
    public List<Map<String, Integer>> options;
    public boolean passiveCreation;
    public boolean noEmail;
    public String emailService;

    /**
     * Assigns every argument straight to its field with no checks, so null strings pass through
     * unchanged.
     */
    public Accountv2Model(String email, String password,
                          String firstName, String lastName,
                          String country, String language,
                          String altFirstName, String altLastName,
                          String phone1, String phoneType1,
                          List<Map<String, Integer>> options,
                          boolean passiveCreation, boolean noEmail, String emailService) {
        this.email = email;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.country = country;
        this.language = language;
        this.altFirstName = altFirstName;
        this.altLastName = altLastName;
        this.phone1 = phone1;
        this.phoneType1 = phoneType1;
        this.options = options;
        this.passiveCreation = passiveCreation;
        this.noEmail = noEmail;
        this.emailService = emailService;
    }
}
