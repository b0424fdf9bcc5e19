/*
 * Keeps a deleted unknown breach record. Its breach key is stored only as encrypted bytes, and its
 * creation and last-used times are plain longs; each getter is mapped to a column through @Column.
 * decryptBreachKey and encryptBreachKey convert between the stored bytes and a SecureString. They
 * use the inherited decryptString and encryptString, both keys, and the label "5026" that also
 * names the breach key column. addObject decrypts this record's key and hands it, with the two
 * times, to the nested builder. The builder's build creates a new record and encrypts the key into
 * it again with the same keys.
 */
package com.lanretro.vault.data;

import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.vault.data.annotations.Column;
import com.lanretro.vault.data.annotations.Entity;
import com.lanretro.vault.data.annotations.Table;
import com.lanretro.vault.data.type.VaultObjectType;
import com.lanretro.vault.exception.InvalidVaultPasswordException;
import com.lanretro.vault.exception.VaultException;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@Entity
@Table(name="/11/IDSC/20")
public class DeletedUnknownBreach extends IdscObject 
{
    private static final long serialVersionUID = 8349549411316543417L;

    
    /**
     * Both constructors set type after super(), so the record is tagged DELETED_UNKNOWN_BREACH
     * whichever one is used; build calls init() only on records made by this no-argument form.
     */
    public DeletedUnknownBreach() {
        super();
        this.type = VaultObjectType.DELETED_UNKNOWN_BREACH;
    }
    
    public DeletedUnknownBreach(String guid) {
        super(guid);
        this.type = VaultObjectType.DELETED_UNKNOWN_BREACH;
    }
    
    /**
     * Holds ciphertext as written by encryptBreachKey, while setBreachKey stores whatever bytes it
     * is given without encrypting them.
     */
    protected byte[] breachKey;
    /**
     * Plain longs with no unit enforced here; the builder treats 0 as not supplied for both times.
     */
    protected long createdAt;
    protected long lastUsedAt;
    
    /**
     * Decript the breach key.
     * 
     * @param encrypterKey
     *            SecureBinary
     * @return SecureString
     * @throws InvalidKeyException 
     * @throws NoSuchAlgorithmException 
     * @throws UnsupportedEncodingException 
     * @throws NoSuchProviderException 
     * @throws BadPaddingException 
     * @throws IllegalBlockSizeException 
     * @throws NoSuchPaddingException 
     * @throws InvalidAlgorithmParameterException 
     */
    public SecureString decryptBreachKey(SecureBinary encrypterKey, SecureBinary obfuscationKey) 
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, 
            IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, 
            InvalidAlgorithmParameterException, NoSuchProviderException
    {
        // Uses the same two keys and the same label as encryptBreachKey, so that a value stored
        // there can be read back here.
        return decryptString(encrypterKey, obfuscationKey, getBreachKey(), "5026");
    }
    
    /**
     * Encrypt the breach key.
     * 
     * @param encrypterKey
     *            SecureBinary
     * @param breachKey
     *            SecureString
     * @throws InvalidKeyException 
     * @throws NoSuchAlgorithmException 
     * @throws UnsupportedEncodingException 
     * @throws NoSuchProviderException 
     * @throws BadPaddingException 
     * @throws IllegalBlockSizeException 
     * @throws NoSuchPaddingException 
     * @throws InvalidAlgorithmParameterException 
     */
    public void encryptBreachKey(SecureBinary encrypterKey, SecureBinary obfuscationKey, SecureString breachKey) 
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, 
            IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, 
            InvalidAlgorithmParameterException, NoSuchProviderException
    {
        // setBreachKey runs only after encryptString returns, so if encryption throws, the earlier
        // ciphertext stays in place.
        byte[] encryptedValue = encryptString(encrypterKey, obfuscationKey, breachKey, "5026");
        setBreachKey(encryptedValue);
    }

    @Column(name="5026")
    public byte[] getBreachKey() {
        return breachKey;
    }

    @Column(name="5005")
    public long getCreatedAt() {
        return createdAt;
    }

    @Column(name="5006")
    public long getLastUsedAt() {
        return lastUsedAt;
    }
    
    public void setBreachKey(byte[] breachKey) {
        this.breachKey = breachKey;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setLastUsedAt(long lastUsedAt) {
        this.lastUsedAt = lastUsedAt;
    }
    
    /**
     * Builds a new record from this one: the key is decrypted with the given keys, then encrypted
     * again by build with the same keys, and both times are copied. The builder's guid is never
     * set, so build takes its empty-guid branch and calls init() on the new record. Any exception
     * from decryption or from build, including build's InvalidKeyException for a null key, is
     * rethrown wrapped in VaultException.
     */
    @Override
    public DeletedUnknownBreach addObject(SecureBinary encrypterKey,
            SecureBinary obfuscationKey) throws InvalidVaultPasswordException,
            VaultException {
        DeletedUnknownBreachBuilder deletedUnknownBreachBuilder = new DeletedUnknownBreachBuilder(encrypterKey, obfuscationKey);

        try {
            DeletedUnknownBreach unknownBreach = deletedUnknownBreachBuilder
                    .setBreachKey(decryptBreachKey(encrypterKey, obfuscationKey))
                    .setCreatedAt(getCreatedAt())
                    .setLastUsedAt(getLastUsedAt())
                    .build();
            return unknownBreach;
            
        } catch(Exception e) {
            throw new VaultException(e);
        }
    }

    /**
     * Collects plain values and the two keys; nothing is encrypted until build, which creates a
     * new record on each call and also keeps it in the breach field.
     */
    public static class DeletedUnknownBreachBuilder{
        String guid;
        DeletedUnknownBreach breach = null;
        SecureString breachKey;
        long     createdAt;
        long     lastUsedAt;
        SecureBinary encryptionKey;
        SecureBinary obfuscationKey;
        
        public DeletedUnknownBreachBuilder(SecureBinary encryptionKey, SecureBinary obfuscationKey){
            // The empty guid marks that build should create a fresh record and call init();
            // setGuid with a non-empty value makes build pass that guid to the constructor
            // instead.
            this.guid = "";
            this.breachKey = null;
            this.createdAt = 0;
            this.lastUsedAt = 0;
            this.encryptionKey = encryptionKey;
            this.obfuscationKey = obfuscationKey;
        }
        
        public DeletedUnknownBreach build() throws IllegalBlockSizeException, NoSuchProviderException, 
                InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, 
                BadPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException{
            
            if(this.guid.equals("")){
                breach = new DeletedUnknownBreach();
                breach.init();
            }
            else{
                breach = new DeletedUnknownBreach(this.guid);
            }

            // The key check runs after the record is created but before anything is written to it,
            // so a missing key throws InvalidKeyException and the partly built record is not
            // returned.
            if(encryptionKey != null && obfuscationKey != null){
                // A null breachKey is skipped, so the record's breachKey stays as the constructor
                // left it.
                if(this.breachKey!=null){
                    breach.encryptBreachKey(encryptionKey, obfuscationKey, this.breachKey);
                }

                // Zero means not supplied: setCreatedAt(0) leaves the record's createdAt at its
                // default, while setCreatedAt(42) copies 42 across.
                if(0 != this.createdAt){
                    breach.setCreatedAt(this.createdAt);
                }
                if(0 != this.lastUsedAt){
                    breach.setLastUsedAt(this.lastUsedAt);
                }
            }
            else{
                throw new InvalidKeyException("Encrytpion key and obfuscation key is empty!");
            }

            return breach;
        }
        
        public DeletedUnknownBreachBuilder setBreachKey(SecureString breachKey){
            this.breachKey = breachKey;
            return this;
        }
        
        public DeletedUnknownBreachBuilder setCreatedAt(long createdAt){
        	this.createdAt = createdAt;
            return this;
        }
        
        public DeletedUnknownBreachBuilder setGuid(String guid){
            this.guid = guid;
            return this;
        }
        
        public DeletedUnknownBreachBuilder setLastUsedAt(long lastUsedAt){
        	this.lastUsedAt = lastUsedAt;
            return this;
        }
    }
}
