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
@Table(name="/11/IDSC/19")
public class File extends IdscObject 
{
    private static final long serialVersionUID = 8349549411316543417L;
    
    /**
     * Both constructors set the inherited type field to FILE after super(); this is separate from
     * fileType, which holds the encrypted file type.
     */
    public File() {
        super();
        this.type = VaultObjectType.FILE;
    }
    
    public File(String guid) {
        super(guid);
        this.type = VaultObjectType.FILE;
    }
    
    /**
     * name, fileType and entityType hold ciphertext from the encrypt methods, and their setters
     * store bytes as given without encrypting them.
     */
    protected byte[] name;
    protected byte[] fileType;
    /**
     * entityID is stored and copied as plain text; no method here encrypts it.
     */
    protected String entityID;
    protected long createdAt;
    protected long lastUsedAt;
    protected byte[] entityType;
    
    /**
     * decrypt entityType
     * @param encrypterKey
     * @return SecureString
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     * @throws NoSuchPaddingException 
     * @throws BadPaddingException 
     * @throws IllegalBlockSizeException 
     */
    public SecureString decryptEntityType(SecureBinary encrypterKey) 
            throws UnsupportedEncodingException, NoSuchAlgorithmException, 
            InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, 
            BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException
    {
        return decryptString(encrypterKey, null, getEntityType(), "5025");
    }
    
    /**
     * Decript the name.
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
    public SecureString decryptName(SecureBinary encrypterKey) 
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, 
            IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, 
            InvalidAlgorithmParameterException, NoSuchProviderException
    {
        // Label "5023" matches both encryptName and the name column.
        return decryptString(encrypterKey, null, getName(), "5023");
    }
    
    /**
     * Decript the type.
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
    public SecureString decryptType(SecureBinary encrypterKey) 
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, 
            IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, 
            InvalidAlgorithmParameterException, NoSuchProviderException
    {
        // Reads fileType, not the type field set in the constructors: that field holds the
        // VaultObjectType, while this one holds the encrypted file type under label "5024".
        return decryptString(encrypterKey, null, getFileType(), "5024");
    }
    
    /**
     * encrypt entity type
     * @param encrypterKey
     * @param entityType
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws NoSuchProviderException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     */
    public void encryptEntityType(SecureBinary encrypterKey, SecureString entityType) 
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, 
                IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, 
                InvalidAlgorithmParameterException, NoSuchProviderException
    {
        // setEntityType runs only after encryptString returns, so if encryption throws, the
        // earlier entityType bytes stay in place.
        byte[] encryptedValue = encryptString(encrypterKey, null, entityType, "5025");
        setEntityType(encryptedValue);
    }
    
    /**
     * Encrypt the name.
     * 
     * @param encrypterKey
     *            SecureBinary
     * @param name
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
    public void encryptName(SecureBinary encrypterKey, SecureString name) 
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, 
            IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, 
            InvalidAlgorithmParameterException, NoSuchProviderException
    {
        // Replaces the stored name bytes with fresh ciphertext.
        byte[] encryptedValue = encryptString(encrypterKey, null, name, "5023");
        setName(encryptedValue);
    }
    
    /**
     * Encrypt the type.
     * 
     * @param encrypterKey
     *            SecureBinary
     * @param type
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
    public void encryptType(SecureBinary encrypterKey, SecureString type) 
            throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, 
            IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, 
            InvalidAlgorithmParameterException, NoSuchProviderException
    {
        // Writes through setFileType; the inherited type field is not touched.
        byte[] encryptedValue = encryptString(encrypterKey, null, type, "5024");
        setFileType(encryptedValue);
    }

    @Column(name="5005")
    public long getCreatedAt() {
        return createdAt;
    }

    @Column(name="5016")
    public String getEntityID() {
        return entityID;
    }

    @Column(name="5025")
    public byte[] getEntityType() {
        return entityType;
    }

    @Column(name="5024")
    public byte[] getFileType() {
        return fileType;
    }

    @Column(name="5006")
    public long getLastUsedAt() {
        return lastUsedAt;
    }

    @Column(name="5023")
    public byte[] getName() {
        return name;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }

    public void setEntityType(byte[] entityType) {
        this.entityType = entityType;
    }

    public void setFileType(byte[] fileType) {
        this.fileType = fileType;
    }

    public void setLastUsedAt(long lastUsedAt) {
        this.lastUsedAt = lastUsedAt;
    }

    public void setName(byte[] name) {
        this.name = name;
    }
    
    @Override
    public File addObject(SecureBinary encrypterKey,
            SecureBinary obfuscationKey) throws InvalidVaultPasswordException,
            VaultException {
        FileBuilder fileBuilder = new FileBuilder(encrypterKey, obfuscationKey);
        
        try {
            File file = fileBuilder
                    .setName(decryptName(encrypterKey))
                    .setType(decryptType(encrypterKey))
                    .setEntityID(this.entityID)
                    .setCreatedAt(getCreatedAt())
                    .setLastUsedAt(getLastUsedAt())
                    .setEntityType(decryptEntityType(encrypterKey))
                    .build();
            return file;
        } catch(Exception e) {
            throw new VaultException(e);
        }
    }
    
    /**
     * Holds plain values until build runs; null reference fields and zero times mean not supplied,
     * and build skips them.
     */
    public static class FileBuilder{
        String guid;
        File file = null;
        SecureString name;
        SecureString type;
        String entityID;
        long createdAt;
        long lastUsedAt;
        SecureString entityType;
        
        SecureBinary encryptionKey;
        SecureBinary obfuscationKey;
        
        public FileBuilder(SecureBinary encryptionKey, SecureBinary obfuscationKey){
            // The empty guid is the marker build uses to create a fresh File and call init();
            // setGuid with a non-empty value selects the File(String) constructor instead.
            this.guid = "";
            this.name = null;
            this.type = null;
            this.entityID = null;
            this.createdAt = 0;
            this.lastUsedAt = 0;
            this.entityType = null;
            
            this.encryptionKey = encryptionKey;
            this.obfuscationKey = obfuscationKey;
        }
        
        public File build() throws IllegalBlockSizeException, 
                NoSuchProviderException, InvalidKeyException, NoSuchAlgorithmException, 
                NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, 
                UnsupportedEncodingException{
            
            if(this.guid.equals("")){
                file = new File();
                file.init();
            }
            else{
                file = new File(this.guid);
            }
            if(encryptionKey == null || obfuscationKey == null){
                throw new InvalidKeyException("Encrytpion key and obfuscation key is empty!");
            }

            // Each optional field is applied on its own. For example, with only name and createdAt
            // supplied, the result gets encrypted name bytes and a copied createdAt. fileType,
            // entityType, entityID and lastUsedAt stay as the new File had them.
            if(this.name!=null){
                file.encryptName(encryptionKey, this.name);
            }
            
            if(this.type!=null){
                file.encryptType(encryptionKey, this.type);
            }

            if(this.entityID!=null){
                file.setEntityID(this.entityID);
            }
            
            // Zero means not supplied: setCreatedAt(0) leaves the default in place, while
            // setCreatedAt(42) copies 42.
            if(0 != this.createdAt){
                file.setCreatedAt(this.createdAt);
            }
            
            if(0 != this.lastUsedAt){
                file.setLastUsedAt(this.lastUsedAt);
            }

            // entityType is encrypted last, so if that encryption throws, build exits even though
            // the earlier fields were already written into the new File.
            if(this.entityType!=null){
                file.encryptEntityType(encryptionKey, this.entityType);
            }

            return file;
        }
        
        public FileBuilder setCreatedAt(long createdAt){
        	this.createdAt = createdAt;
            return this;
        }
        
        public FileBuilder setEntityID(String entityID){
            this.entityID = entityID;
            return this;
        }
        
        public FileBuilder setEntityType(SecureString entityType){
            this.entityType = entityType;
            return this;
        }
        
        /**
         * Any non-empty value makes build use the File(String) constructor instead of File()
         * followed by init().
         */
        public FileBuilder setGuid(String guid){
            this.guid = guid;
            return this;
        }
        
        public FileBuilder setLastUsedAt(long lastUsedAt){
        	this.lastUsedAt = lastUsedAt;
            return this;
        }
        
        public FileBuilder setName(SecureString name){
            this.name = name;
            return this;
        }
        
        public FileBuilder setType(SecureString type){
            this.type = type;
            return this;
        }
    }
}
