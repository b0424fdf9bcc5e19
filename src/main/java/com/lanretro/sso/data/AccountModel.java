package com.lanretro.sso.data;

import java.util.List;

/**
 * The account model data defined by SSO server.
 */
@SuppressWarnings("unused")
public class AccountModel {
    /**
     * Public field names are the JSON keys for both the create request and the profile response,
     * so renaming one changes what the server receives and what is filled in.
     */
    public String clientID;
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
    public List<?> options;
    /**
     * Sent as a JSON boolean; createAccount always sets it to true.
     */
    public boolean passiveCreation;

    /**
     * Default constructor.
     */
    public AccountModel() {}

    /**
     * Constructor.
     * @param clientID The Client ID.
     * @param email The email address.
     * @param password User password.
     * @param firstName  User first name.
     * @param lastName User last name.
     * @param country The country name.
     * @param language  The language name.
     * @param altFirstName The alternative first name.
     * @param altLastName The alternative last name.
     * @param phone1  The phone number.
     * @param phoneType1 The phone type.
     * @param options List options.
     * @param passiveCreation True for passive creation.
     */
    public AccountModel(String clientID, String email, String password,
                               String firstName, String lastName, String country,
                               String language, String altFirstName,
                               String altLastName, String phone1, String phoneType1,
                               List<?> options, boolean passiveCreation) {
        // Values are stored as given; the options list is kept by reference, not copied.
        this.clientID = clientID;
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
    }
}
