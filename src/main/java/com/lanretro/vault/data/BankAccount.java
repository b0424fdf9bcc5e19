/*
 * Holds a bank account vault record whose fields are kept only as encrypted byte arrays. Each
 * field has an encrypt method and a decrypt method. The encrypt method turns a SecureString or
 * Boolean into bytes through the inherited encryptString or encryptBoolean helpers and stores them
 * with the setter. The decrypt method reads the getter's bytes and passes them back through the
 * matching helper. Both sides pass the same tag string that the getter's @Column annotation
 * carries. The nested builder collects plaintext values and keys, then creates the account and
 * encrypts each value that was set.
 */
package com.lanretro.vault.data;

import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.util.IdscUtils;
import com.lanretro.vault.data.annotations.Column;
import com.lanretro.vault.data.annotations.Entity;
import com.lanretro.vault.data.annotations.Table;
import com.lanretro.vault.data.type.VaultObjectType;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * @brief bank account
 *
 */
@Table(name = "/11/IDSC/13")
@Entity
public class BankAccount extends Wallet {

	private static final long serialVersionUID = 4670133341701706621L;
	
	/**
	 * Ciphertext for each field; it stays null until the matching encrypt method or setter fills
	 * it. Getters return these arrays themselves, not copies.
	 */
	protected byte[] secure;
	protected byte[] ownerName;
    protected byte[] routingNumber;
    protected byte[] accountNumber;
    protected byte[] name;
    protected byte[] bankName;
    protected byte[] iban;
    protected byte[] swiftOrBIC;
    
    /**
     * Does not call init(); the builder calls it when no guid is supplied.
     */
    public BankAccount() {
    	type = VaultObjectType.BANK_ACCOUNT;
    }
    
    public SecureString decryptAccountNumber(SecureBinary privateKey, SecureBinary extraKey) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
            BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        return decryptString(privateKey, extraKey, getAccountNumber(), "102");
    }

    public SecureString decryptBankName(SecureBinary privateKey) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException,
            InvalidAlgorithmParameterException, NoSuchProviderException {
        // Bank name, name and the secure flag pass null as extraKey, so only the private key is
        // supplied.
        return decryptString(privateKey, null, getBankName(), "2002");
    }

    public SecureString decryptIBAN(SecureBinary privateKey, SecureBinary extraKey) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
            BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        return decryptString(privateKey, extraKey, getIBan(), "5030");
    }

    public SecureString decryptName(SecureBinary privateKey) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException,
            InvalidAlgorithmParameterException, NoSuchProviderException {
        return decryptString(privateKey, null, getName(), "2000");
    }

    public SecureString decryptOwnerName(SecureBinary privateKey, SecureBinary extraKey) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
            BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        return decryptString(privateKey, extraKey, getOwnerName(), "100");
    }

    public SecureString decryptRoutingNumber(SecureBinary privateKey, SecureBinary extraKey) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
            BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        return decryptString(privateKey, extraKey, getRoutingNumber(), "101");
    }
    
    /**
     * Returns a Boolean through decryptBoolean rather than a SecureString; the tag "2001" matches
     * encryptSecure and getSecure.
     */
    public Boolean decryptSecure(SecureBinary privateKey) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException,
            InvalidAlgorithmParameterException, NoSuchProviderException {
		return decryptBoolean(privateKey, null, getSecure(), "2001");
	}
    
    public SecureString decryptSwiftOrBIC(SecureBinary privateKey, SecureBinary extraKey) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
            BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        return decryptString(privateKey, extraKey, getSwiftOrBIC(), "5029");
    }
    
    public void encryptAccountNumber(SecureBinary privateKey, SecureBinary extraKey, SecureString accountNumber)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException,
            NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        setAccountNumber(encryptString(privateKey, extraKey, accountNumber, "102"));
    }

    public void encryptBankName(SecureBinary privateKey, SecureString bankName) throws InvalidKeyException,
            UnsupportedEncodingException, NoSuchAlgorithmException, IllegalBlockSizeException, NoSuchPaddingException,
            BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        setBankName(encryptString(privateKey, null, bankName, "2002"));
    }

    /**
     * Argument order here is (privateKey, value, extraKey), unlike encryptOwnerName's (privateKey,
     * extraKey, value). encryptSwiftOrBIC uses the same order as this method, so callers must not
     * swap the value and the key.
     */
    public void encryptIBAN(SecureBinary privateKey, SecureString iban, SecureBinary extraKey) throws InvalidKeyException,
            UnsupportedEncodingException, NoSuchAlgorithmException, IllegalBlockSizeException, NoSuchPaddingException,
            BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        setIBan(encryptString(privateKey, extraKey, iban, "5030"));
    }

    public void encryptName(SecureBinary privateKey, SecureString name) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
            BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        setName(encryptString(privateKey, null, name, "2000"));
    }

    public void encryptOwnerName(SecureBinary privateKey, SecureBinary extraKey, SecureString name) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
            BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        setOwnerName(encryptString(privateKey, extraKey, name, "100"));
    }

    public void encryptRoutingNumber(SecureBinary privateKey, SecureBinary extraKey, SecureString routingNumber)
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException,
            NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        setRoutingNumber(encryptString(privateKey, extraKey, routingNumber, "101"));
    }
	
	/**
	 * The value passes through IdscUtils.bool before encryptBoolean, and only the private key is
	 * given.
	 */
	public void encryptSecure(SecureBinary privateKey, Boolean value) throws InvalidKeyException,
		UnsupportedEncodingException, NoSuchAlgorithmException, IllegalBlockSizeException, NoSuchPaddingException,
		BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
		setSecure(encryptBoolean(privateKey, null, IdscUtils.bool(value), "2001"));
	}

	public void encryptSwiftOrBIC(SecureBinary privateKey, SecureString swiftOrBIC, SecureBinary extraKey)
            throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, IllegalBlockSizeException,
            NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
        setSwiftOrBIC(encryptString(privateKey, extraKey, swiftOrBIC, "5029"));
    }

	@Column(name = "102")
	public byte[] getAccountNumber() {
		return accountNumber;
	}

	@Column(name = "2002")
	public byte[] getBankName() {
		return bankName;
	}

	@Column(name = "5030")
	public byte[] getIBan() {
		return iban;
	}

	@Column(name = "2000")
	public byte[] getName() {
		return name;
	}

	@Column(name = "100")
	public byte[] getOwnerName() {
		return ownerName;
	}

	@Column(name = "101")
	public byte[] getRoutingNumber() {
		return routingNumber;
	}

	@Column(name = "2001")
	public byte[] getSecure() {
		return secure;
	}

	@Column(name = "5029")
	public byte[] getSwiftOrBIC() {
		return swiftOrBIC;
	}

	/**
	 * Setters store the given array reference as-is, with no encryption; the encrypt methods call
	 * them with freshly encrypted bytes.
	 */
	public void setAccountNumber(byte[] accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setBankName(byte[] bankName) {
		this.bankName = bankName;
	}
	public void setIBan(byte[] iban) {
		this.iban = iban;
	}

	public void setName(byte[] name) {
		this.name = name;
	}

	public void setOwnerName(byte[] ownerName) {
		this.ownerName = ownerName;
	}
    
	public void setRoutingNumber(byte[] routingNumber) {
		this.routingNumber = routingNumber;
	}
	public void setSecure(byte[] secure) {
		this.secure = secure;
	}
	public void setSwiftOrBIC(byte[] swiftOrBIC) {
		this.swiftOrBIC = swiftOrBIC;
	}

	/**
	 * Passes guid to Wallet, then sets the type, as the no-argument constructor also does.
	 */
	public BankAccount(String guid) {
		super(guid);
		type = VaultObjectType.BANK_ACCOUNT;
	}
	
	/**
     * BankAccount Builder
     */
    public static class BankAccountBuilder {
    	/**
    	 * Plaintext values held until build(); a field left null is skipped there and its
    	 * ciphertext on the account stays null.
    	 */
    	SecureString name;
        SecureString bankName;
        SecureString ownerName;
        SecureString accountNumber;
        SecureString routingNumber;
        SecureString iban;
        SecureString swiftOrBIC;
        Boolean secure;

        /**
         * Refers to the last account made by build(); each build() call replaces it with a new
         * instance.
         */
        BankAccount account = null;
        /**
         * An empty guid makes build() create a fresh account and call init(). setGuid(null) would
         * make build() throw NullPointerException at guid.equals.
         */
        String guid = "";

        /**
         * Passed as privateKey and extraKey to the account's encrypt methods; build() rejects the
         * builder if either one is null.
         */
        SecureBinary encryptionKey = null;
        SecureBinary obfuscationKey = null;

        /**
         * Null means build() leaves the account's favorite setting untouched.
         */
        Boolean favorite = null;

        /**
         * Private, so code outside BankAccount must supply both keys through the public
         * constructor.
         */
        private BankAccountBuilder() {
        }

        /**
         * @param privateKey
         *            private key
         * @param extraKey
         *            extra key
         */
        public BankAccountBuilder(SecureBinary privateKey, SecureBinary extraKey) {
            super();
            this.encryptionKey = privateKey;
            this.obfuscationKey = extraKey;
        }

        public BankAccount build() throws IllegalBlockSizeException, NoSuchProviderException, InvalidKeyException,
                NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException,
                UnsupportedEncodingException {
            // The account is created before the key check, so when a key is missing build()
            // throws, yet account already refers to the new, empty instance.
            if (guid.equals("")) {
                account = new BankAccount();
                account.init();
            } else {
                account = new BankAccount(guid);
            }

            // Both keys are required even when only name, bank name or secure are set, though
            // those use just encryptionKey.
            if (encryptionKey == null || obfuscationKey == null) {
                throw new InvalidKeyException("Encrytpion key and obfuscation key is empty!");
            }

            // Values are encrypted one after another; if one encryption throws, build() stops and
            // later values are never encrypted.
            if (ownerName != null) {
                account.encryptOwnerName(encryptionKey, obfuscationKey, ownerName);
            }
            if (routingNumber != null) {
                account.encryptRoutingNumber(encryptionKey, obfuscationKey, routingNumber);
            }

            if (accountNumber != null) {
                account.encryptAccountNumber(encryptionKey, obfuscationKey, accountNumber);
            }

            if (name != null) {
                account.encryptName(encryptionKey, name);
            }

            if (bankName != null) {
                account.encryptBankName(encryptionKey, bankName);
            }

            if (iban != null) {
                account.encryptIBAN(encryptionKey, iban, obfuscationKey);
            }

            if (swiftOrBIC != null) {
                account.encryptSwiftOrBIC(encryptionKey, swiftOrBIC, obfuscationKey);
            }

            // favorite is stored unencrypted through setFavorite.
            if (favorite != null) {
                account.setFavorite(favorite);
            }

            // secure has already passed through IdscUtils.bool in setSecure. It goes through it
            // again here and once more inside encryptSecure.
            if (secure != null) {
                account.encryptSecure(encryptionKey, IdscUtils.bool(secure));
            }

            return account;
        }

        public BankAccountBuilder setAccountNumber(SecureString accountNumber) {
            this.accountNumber = accountNumber;
            return this;
        }

        public BankAccountBuilder setBankName(SecureString bankName) {
            this.bankName = bankName;
            return this;
        }

        /**
         * IdscUtils.bool is applied when the value is set, so the stored favorite is its result
         * rather than the raw argument.
         */
        public BankAccountBuilder setFavorite(Boolean favorite) {
            this.favorite = IdscUtils.bool(favorite);
            return this;
        }

        /**
         * Passing an empty string brings back the fresh-account path in build().
         */
        public BankAccountBuilder setGuid(String guid) {
            this.guid = guid;
            return this;
        }
        public BankAccountBuilder setIBan(SecureString iban) {
            this.iban = iban;
            return this;
        }

        public BankAccountBuilder setName(SecureString name) {
            this.name = name;
            return this;
        }

        public BankAccountBuilder setOwnerName(SecureString ownerName) {
            this.ownerName = ownerName;
            return this;
        }

        public BankAccountBuilder setRoutingNumber(SecureString routingNumber) {
            this.routingNumber = routingNumber;
            return this;
        }

        public BankAccountBuilder setSecure(Boolean secure) {
            this.secure = IdscUtils.bool(secure);
			return this;
        }
        public BankAccountBuilder setSwiftOrBIC(SecureString swiftOrBIC) {
            this.swiftOrBIC = swiftOrBIC;
            return this;
        }

    }
}
