package com.lanretro.vault.data;

import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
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

@Entity
@Table(name = "/11/IDSC/5")
public class Folder extends IdscObject {
    
    private static final long serialVersionUID = 0x02;
    
    /**
     * Does not set type to FOLDER; only the guid constructor does.
     */
    public Folder() {
    }
    
    /**
     * Holds ciphertext from encryptName.
     */
    protected byte[] name;
    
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
            throws UnsupportedEncodingException, NoSuchAlgorithmException, 
            InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, 
            BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException
    {
        // The label matches getName's @Column and the label in encryptName, so change all three
        // together.
        return decryptString(encrypterKey, null, getName(), "2000");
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
        // Overwrites any previous name ciphertext.
        byte[] encryptedValue = encryptString(encrypterKey, null, name, "2000");
        setName(encryptedValue);
    }
    
    @Column(name = "2000")
    public byte[] getName() {
        return name;
    }
    
    /**
     * Stores bytes as given and does no encryption, so it expects bytes already encrypted, such as
     * those from encryptName.
     */
    public void setName(byte[] name) {
        this.name = name;
    }

    /**
     * Sets type to FOLDER once the superclass has bound the guid.
     */
    public Folder(String guid) {
        super(guid);
        this.type = VaultObjectType.FOLDER;
    }
    
}
