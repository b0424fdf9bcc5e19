/*
 * Holds a card's personal, contact and payment details in an object that can only be made through
 * the nested Builder. A caller creates a Builder, where every String starts as "", passwordProtect
 * as false and dateOfBirth as the time the Builder was created. The caller then chains the setters
 * it needs and calls build(). build() passes the Builder to the private constructor, which copies
 * each field across. Instance getters expose the name, address, contact, nickname and card holder,
 * number and security code fields. Title, date of birth, password protection, card type and
 * expiration date can be read only from a Builder, through its package-private static accessors.
 */
package com.lanretro.vault.data.values;

import java.util.Date;

public class CardValues {
    private String cardNickname;
    private String country;
    private String title;
    private String firstName;
    private String lastName;
    private String middleName;
    private String fullName;
    /**
     * The constructor copies only the reference, so this is the same Date object the Builder
     * holds. Any change to it made through the Builder or through getDateOfBirth shows up here
     * too.
     */
    private Date dateOfBirth;
    private String gender;
    /**
     * Has no instance getter, so once an object is built this flag can't be read from outside the
     * class.
     */
    private boolean passwordProtect;

    private String email;

    private String address;
    private String address2;
    private String city;
    private String state;
    private String postalCode;
    private String phone;
    private String homePhone;
    private String workPhone;
    private String mobilePhone;

    /**
     * These fields are plain Strings stored exactly as given; nothing here parses or checks their
     * format. cardType and cardExpirationDate have no instance getter.
     */
    private String cardType;
    private String cardExpirationDate;
    private String cardNumber;
    private String cardSecurityCode;
    private String cardHolderName;

    public String getAddress() {
        return address;
    }

    public String getAddress2() {
        return address2;
    }

    /**
     * Returns the stored value unchanged. If the Builder was given null, this returns null,
     * because no setter replaces null with the "" default.
     */
    public String getCCardHolderName() {
        return cardHolderName;
    }

    public String getCCardNumber() {
        return cardNumber;
    }

    public String getCCardSecurityCode() {
        return cardSecurityCode;
    }

    public String getCardNickname() {
        return cardNickname;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getGender() {
        return gender;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getPhone() {
        return phone;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getState() {
        return state;
    }

    public String getWorkPhone() {
        return workPhone;
    }

    /**
     * Private, so build() is the only way to create an instance. Every field needs its own copy
     * line here. A field added to both classes but left out of this list stays null, or false for
     * a boolean, whatever the Builder held.
     */
    private CardValues(Builder builder) {
    	this.cardNickname = builder.cardNickname;
        this.country = builder.country;
        this.title = builder.title;
        this.firstName = builder.firstName;
        this.lastName = builder.lastName;
        this.middleName = builder.middleName;
        this.fullName = builder.fullName;
        // Shares the Builder's Date instance rather than copying it, so two objects built from one
        // Builder share one Date.
        this.dateOfBirth = builder.dateOfBirth;
        this.gender = builder.gender;
        this.passwordProtect = builder.passwordProtect;
        this.email = builder.email;
        this.address = builder.address;
        this.address2 = builder.address2;
        this.city = builder.city;
        this.state = builder.state;
        this.postalCode = builder.postalCode;
        this.phone = builder.phone;
        this.homePhone = builder.homePhone;
        this.workPhone = builder.workPhone;
        this.mobilePhone = builder.mobilePhone;
        this.cardType = builder.cardType;
        this.cardExpirationDate = builder.cardExpirationDate;
        this.cardNumber = builder.cardNumber;
        this.cardSecurityCode = builder.cardSecurityCode;
        this.cardHolderName = builder.cardHolderName;
    }
    
    /**
     * A Builder is mutable and can be reused. Each build() call takes a snapshot of the current
     * values into a new CardValues. Setter calls made after a build don't change objects already
     * built, except through the shared Date. Example: new Builder().firstName("Ann").build() gives
     * getFirstName() "Ann" and getCity() "".
     */
    public static class Builder {
    	private String cardNickname = "";
        private String country = "";
        private String title = "";
        private String firstName = "";
        private String lastName = "";
        private String middleName = "";
        private String fullName = "";
        /**
         * new Date() runs when the Builder is constructed. The default birth date is therefore the
         * moment of Builder creation, not the moment build() is called.
         */
        private Date dateOfBirth = new Date();
        private String gender = "";
        /**
         * Set explicitly to false, which is the same value a boolean field would get anyway.
         */
        private boolean passwordProtect = false;

        private String email = "";

        private String address = "";
        private String address2 = "";
        private String city = "";
        private String state = "";
        private String postalCode = "";
        private String phone = "";
        private String homePhone = "";
        private String workPhone = "";
        private String mobilePhone = "";

        private String cardType = "";
        private String cardExpirationDate = "";
        private String cardNumber = "";
        private String cardSecurityCode = "";
        private String cardHolderName = "";

        /**
		 * @return the cardExpirationDate
		 */
		static String getCardExpirationDate(CardValues.Builder builder) {
			// These static accessors take the Builder as an argument and read its current state,
			// not a built object's. They have package access, so only code in
			// com.lanretro.vault.data.values can call them. They are the only way to read title,
			// dateOfBirth, passwordProtect, cardType and cardExpirationDate.
			return builder.cardExpirationDate;
		}

		/**
		 * @return The card holder name
		 */
		static String getCardHolderName(CardValues.Builder builder) {
			return builder.cardHolderName;
		}

		/**
		 * @return the cardNumber
		 */
		static String getCardNumber(CardValues.Builder builder) {
			return builder.cardNumber;
		}

		/**
		 * @return the cardSecurityCode
		 */
		static String getCardSecurityCode(CardValues.Builder builder) {
			return builder.cardSecurityCode;
		}

		/**
		 * @return the cardType
		 */
		static String getCardType(CardValues.Builder builder) {
			return builder.cardType;
		}

		/**
		 * @return the address
		 */
		static String getAddress3(CardValues.Builder builder) {
			// Returns the builder's address field, the same value the built object's getAddress()
			// will hold.
			return builder.address;
		}

		/**
		 * @return the address2
		 */
		static String getAddress22(CardValues.Builder builder) {
			// Returns address2 as currently set on the builder.
			return builder.address2;
		}

		/**
		 * @return the city
		 */
		static String getCity2(CardValues.Builder builder) {
			return builder.city;
		}

		/**
		 * @return the email
		 */
		static String getEmail2(CardValues.Builder builder) {
			return builder.email;
		}

		/**
		 * @return the phone
		 */
		static String getPhone2(CardValues.Builder builder) {
			return builder.phone;
		}

		/**
		 * @return the homePhone
		 */
		static String getHomePhone2(CardValues.Builder builder) {
			return builder.homePhone;
		}

		/**
		 * @return the mobilePhone
		 */
		static String getMobilePhone2(CardValues.Builder builder) {
			return builder.mobilePhone;
		}

		/**
		 * @return the workPhone
		 */
		static String getWorkPhone2(CardValues.Builder builder) {
			return builder.workPhone;
		}

		/**
		 * @return the postalCode
		 */
		static String getPostalCode2(CardValues.Builder builder) {
			return builder.postalCode;
		}

		/**
		 * @return the state
		 */
		static String getState2(CardValues.Builder builder) {
			return builder.state;
		}

		/**
		 * @return the passwordProtect
		 */
		static boolean getPasswordProtect(CardValues.Builder builder) {
			// Reads the flag that CardValues has no getter for once it is built.
			return builder.passwordProtect;
		}

		/**
		 * @return the gender
		 */
		static String getGender2(CardValues.Builder builder) {
			return builder.gender;
		}

		/**
		 * @return the dateOfBirth
		 */
		static Date getDateOfBirth(CardValues.Builder builder) {
			// Returns the builder's own Date object, not a copy. Changing it changes the builder's
			// value and the value of any object already built from this builder.
			return builder.dateOfBirth;
		}

		/**
		 * @return the cardNickname
		 */
		static String getCardNickname2(CardValues.Builder builder) {
			// Returns the value set by nickName(), which is stored as cardNickname.
			return builder.cardNickname;
		}

		/**
		 * @return the country
		 */
		static String getCountry2(CardValues.Builder builder) {
			return builder.country;
		}

		/**
		 * @return the firstName
		 */
		static String getFirstName2(CardValues.Builder builder) {
			return builder.firstName;
		}

		/**
		 * @return the fullName
		 */
		static String getFullName2(CardValues.Builder builder) {
			return builder.fullName;
		}

		/**
		 * @return the lastName
		 */
		static String getLastName2(CardValues.Builder builder) {
			return builder.lastName;
		}

		/**
		 * @return the middleName
		 */
		static String getMiddleName2(CardValues.Builder builder) {
			return builder.middleName;
		}

		/**
		 * @return the title
		 */
		static String getTitle(CardValues.Builder builder) {
			// Title has no instance getter on CardValues, so this is the only read path.
			return builder.title;
		}

		/**
         * Address
         *
         * @param address
         * @return
         */
        public Builder address(String address) {
            // Like every setter below, this assigns the argument without null or format checks and
            // returns this so calls can be chained. A later call overwrites an earlier one.
            // Passing null removes the "" default, and null then flows through build() to the
            // getter.
            this.address = address;
            return this;
        }

        /**
         * Address 2
         *
         * @param address2
         * @return
         */
        public Builder address2(String address2) {
            this.address2 = address2;
            return this;
        }

        /**
         * Builds the CardValues object
         *
         * @return
         */
        public CardValues build() {
            // Each call creates a new CardValues from the builder's current fields. Calling it
            // twice gives two separate objects with equal String values and a shared Date.
            return new CardValues(this);
        }

        /**
         * Card expiration date
         *
         * @param cardExpirationDate
         * @return
         */
        public Builder cardExpirationDate(String cardExpirationDate) {
            // Stored as a free-form String; no date parsing or validation happens here or in
            // build().
            this.cardExpirationDate = cardExpirationDate;
            return this;
        }

        /**
         * Card Holder name
         *
         * @param cardHolderName
         * @return
         */
        public Builder cardHolderName(String cardHolderName) {
            this.cardHolderName = cardHolderName;
            return this;
        }

        /**
         * Card Number
         *
         * @param cardNumber
         * @return
         */
        public Builder cardNumber(String cardNumber) {
            // The number is stored verbatim, and the built object exposes it through
            // getCCardNumber().
            this.cardNumber = cardNumber;
            return this;
        }

        /**
         * Card security code
         *
         * @param cardSecurityCode
         * @return
         */
        public Builder cardSecurityCode(String cardSecurityCode) {
            // Exposed on the built object through getCCardSecurityCode().
            this.cardSecurityCode = cardSecurityCode;
            return this;
        }

        /**
         * Card type
         *
         * @param cardType
         * @return
         */
        public Builder cardType(String cardType) {
            // Not readable from a built CardValues; only getCardType(Builder) returns it.
            this.cardType = cardType;
            return this;
        }

        /**
         * City
         *
         * @param city
         * @return
         */
        public Builder city(String city) {
            this.city = city;
            return this;
        }

        /**
         * Country
         *
         * @param country
         * @return
         */
        public Builder country(String country) {
            this.country = country;
            return this;
        }

        /**
         * Date of birth
         *
         * @param dateOfBirth
         * @return
         */
        public Builder dateOfBirth(Date dateOfBirth) {
            // Replaces the creation-time default. Passing null leaves the built object's
            // dateOfBirth null. The Date is kept by reference, not copied.
            this.dateOfBirth = dateOfBirth;
            return this;
        }

        /**
         * Email
         *
         * @param email
         * @return
         */
        public Builder email(String email) {
            this.email = email;
            return this;
        }

        /**
         * First name
         *
         * @param firstName
         * @return
         */
        public Builder firstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        /**
         * Full name
         *
         * @param fullName
         * @return
         */
        public Builder fullName(String fullName) {
            this.fullName = fullName;
            return this;
        }

        /**
         * Gender
         *
         * @param gender
         * @return
         */
        public Builder gender(String gender) {
            this.gender = gender;
            return this;
        }

        /**
         * Last name
         *
         * @param lastName
         * @return
         */
        public Builder lastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        /**
         * Middle name
         *
         * @param middleName
         * @return
         */
        public Builder middleName(String middleName) {
            this.middleName = middleName;
            return this;
        }

        /**
         * Card nickname
         * @param cardNickname
         * @return
         */
        public Builder nickName(String cardNickname) {
            // The setter name differs from the field: this sets cardNickname, which the built
            // object returns through getCardNickname().
            this.cardNickname = cardNickname;
            return this;
        }

        /**
         * Password protect
         *
         * @param passwordProtect
         * @return
         */
        public Builder passwordProtect(boolean passwordProtect) {
            // Overrides the false default. The value is readable afterwards only through
            // getPasswordProtect(Builder).
            this.passwordProtect = passwordProtect;
            return this;
        }

        /**
         * Phone
         *
         * @param phone
         * @return
         */
        public Builder phone(String phone) {
            this.phone = phone;
            return this;
        }

        /**
         * Home phone
         *
         * @param homePhone
         * @return
         */
        public Builder phoneHome(String homePhone) {
            // Sets homePhone; the built object returns it through getHomePhone().
            this.homePhone = homePhone;
            return this;
        }

        /**
         * Mobile phone
         *
         * @param mobilePhone
         * @return
         */
        public Builder phoneMobile(String mobilePhone) {
            // Sets mobilePhone; the built object returns it through getMobilePhone().
            this.mobilePhone = mobilePhone;
            return this;
        }

        /**
         * Work phone
         *
         * @param workPhone
         * @return
         */
        public Builder phoneWork(String workPhone) {
            // Sets workPhone; the built object returns it through getWorkPhone().
            this.workPhone = workPhone;
            return this;
        }

        /**
         * Postal Code
         *
         * @param postalCode
         * @return
         */
        public Builder postalCode(String postalCode) {
            this.postalCode = postalCode;
            return this;
        }

        /**
         * State
         *
         * @param state
         * @return
         */
        public Builder state(String state) {
            this.state = state;
            return this;
        }

        /**
         * Title
         *
         * @param title
         * @return
         */
        public Builder title(String title) {
            // CardValues has no instance getter for title, so a value set here can be read back
            // only through getTitle(Builder).
            this.title = title;
            return this;
        }
    }

}
