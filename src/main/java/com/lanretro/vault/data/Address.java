package com.lanretro.vault.data;

import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.util.IdscUtils;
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

/**
 * This class defines the properties of an Address object that can be stored in
 * vault. For example street address, city, state and zip code.
 *
 */
@Entity
@Table(name = "/11/IDSC/3")
public class Address extends IdscObject
{
    private static final long serialVersionUID = -2920083924783497072L;

    /**
     * encrypted street
     */
    protected byte[] addrStreet = null;
    /**
     * encrypted 2nd street line
     */
    protected byte[] addrStreet2 = null;
    /**
     * encrypted 3rd street line
     */
    protected byte[] addrStreet3 = null;
    /**
     * encrypted city
     */
    protected byte[] addrCity = null;
    /**
     * encrypted state
     */
    protected byte[] addrState = null;
    /**
     * encrypted zipcode
     */
    protected byte[] addrPostal = null;

    /**
     * These six fields hold ciphertext like the fields above. Their column names are 107, 110,
     * 108, 109, 111 and 106.
     */
    protected byte [] addrCityAlphabet = null;
    protected byte [] addr_district = null;
    protected byte [] addrStreetAlphabet = null;
    protected byte [] addrStreet2Alphabet = null;
    protected byte [] addr_building = null;
    protected byte [] aptStreetHouseNum=null;

     /**
     * encrypted address name
     */
    protected byte[] addressName = null;

    /**
     * encrypted secure field
     */
    protected byte[] secure = null;

    /**
     * plain text country field
     */
    protected String countryRegion = null;

    /**
     * Default constructor of Address object.
     */
    public Address()
    {
        super();
        // The type is set after the super constructor so that it overrides whatever IdscObject
        // assigns.
        this.type = VaultObjectType.ADDRESS;
    }

    /**
     * Constructs an address object with a given GUID.
     *
     * @param guid
     */
    public Address(String guid)
    {
        super(guid);
        // This is the same type assignment as in the default constructor. This path does not call
        // init(), and AddressBuilder.build() calls init() only for new objects.
        this.type = VaultObjectType.ADDRESS;
    }

    /**
     * Retrieves building of Address from vault and decrypts.
     *
     * @param encryptionKey
     * @param obfuscationKey
     * @return plaintext building
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public SecureString decryptAddrBuilding(SecureBinary encryptionKey, SecureBinary obfuscationKey)
        throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException,
            IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException,
            InvalidAlgorithmParameterException, NoSuchProviderException
    {
        // The string passed as the last argument matches the @Column name of the field. Encrypt
        // and decrypt for a field must use the same string, or decryption of stored data will not
        // match.
        return decryptString(encryptionKey, obfuscationKey,  getAddrBuilding(),"111");
    }

    /**
     * Retrieves city alphabet of Address from vault and decrypts.
     *
     * @param encryptionKey
     * @param obfuscationKey
     * @return plaintext city alphabet
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public SecureString decryptAddrCityAlphabet(SecureBinary encryptionKey, SecureBinary obfuscationKey)
        throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException,
            IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException,
            InvalidAlgorithmParameterException, NoSuchProviderException
    {
        return decryptString(encryptionKey, obfuscationKey, getAddrCityAlphabet(),"107");
    }

    /**
     * Retrieves district of Address from vault and decrypts.
     *
     * @param encryptionKey
     * @param obfuscationKey
     * @return plaintext district
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public SecureString decryptAddrDistrict(SecureBinary encryptionKey, SecureBinary obfuscationKey)
        throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException,
            IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException,
            InvalidAlgorithmParameterException, NoSuchProviderException
    {
        return decryptString(encryptionKey, obfuscationKey, getAddrDistrict(),"110");
    }

    /**
     * Retrieves street2 alphabet of Address from vault and decrypts.
     *
     * @param encryptionKey
     * @param obfuscationKey
     * @return plaintext street2 alphabet
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public SecureString decryptAddrStreet2Alphabet(SecureBinary encryptionKey, SecureBinary obfuscationKey)
        throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException,
            IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException,
            InvalidAlgorithmParameterException, NoSuchProviderException
    {
        return decryptString(encryptionKey,obfuscationKey, getAddrStreet2Alphabet(),"109");
    }

    /**
     * Retrieves street alphabet of Address from vault and decrypts.
     *
     * @param encryptionKey
     * @param obfuscationKey
     * @return plaintext street alphabet
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public SecureString decryptAddrStreetAlphabet(SecureBinary encryptionKey, SecureBinary obfuscationKey)
        throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException,
            IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException,
            InvalidAlgorithmParameterException, NoSuchProviderException
    {
        return decryptString(encryptionKey, obfuscationKey,  getAddrStreetAlphabet(),"108");
    }

    /**
     * Retrieves address name of Address from vault and decrypts.
     *
     * @param encryptionKey
     * @return plaintext address name
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public SecureString decryptAddressName(SecureBinary encryptionKey)
        throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException,
            IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException,
            InvalidAlgorithmParameterException, NoSuchProviderException
    {
        return decryptString(encryptionKey, null, getAddressName(),"2000");
    }

    /**
     * Retrieves apt house street number of Address from vault and decrypts.
     *
     * @param encryptionKey
     * @param obfuscationKey
     * @return plaintext apt street house number
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public SecureString decryptAptStreetHouseNum(SecureBinary encryptionKey, SecureBinary obfuscationKey)
        throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException,
            IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException,
            InvalidAlgorithmParameterException, NoSuchProviderException
    {
        return decryptString(encryptionKey, obfuscationKey, getAptStreetHouseNum(), "106");
    }

    /**
     * Retrieves city of Address from vault and decrypts.
     *
     * @param encryptionKey
     * @param obfuscationKey
     * @return plaintext city
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public SecureString decryptCity(SecureBinary encryptionKey, SecureBinary obfuscationKey)
        throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException,
            IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException,
            InvalidAlgorithmParameterException, NoSuchProviderException
    {
        return decryptString(encryptionKey, obfuscationKey, getAddrCity(),"100");
    }

    /**
     * Retrieves postal of Address from vault and decrypts.
     *
     * @param encryptionKey
     * @param obfuscationKey
     * @return plaintext postal
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public SecureString decryptPostal(SecureBinary encryptionKey, SecureBinary obfuscationKey)
        throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException,
            IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException,
            InvalidAlgorithmParameterException, NoSuchProviderException
    {
        return decryptString(encryptionKey, obfuscationKey, getAddrPostal(), "101");
    }

    /**
     * Retrieves secure field of Address from vault and decrypts.
     *
     * @param encryptionKey
     * @return plaintext secure
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public Boolean decryptSecure(SecureBinary encryptionKey) throws UnsupportedEncodingException,
        NoSuchAlgorithmException, InvalidKeyException,IllegalBlockSizeException,
        NoSuchPaddingException, BadPaddingException,
        InvalidAlgorithmParameterException, NoSuchProviderException
    {
        // The secure flag is decrypted as a Boolean with the encryption key only, using the same
        // column string as encryptSecure.
        return decryptBoolean(encryptionKey, null, getSecure(),"2001");
    }

    /**
     * Retrieves state of Address from vault and decrypts.
     *
     * @param encryptionKey
     * @param obfuscationKey
     * @return plaintext state
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public SecureString decryptState(SecureBinary encryptionKey, SecureBinary obfuscationKey)
         throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException,
             IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException,
             InvalidAlgorithmParameterException, NoSuchProviderException
     {
         return decryptString(encryptionKey, obfuscationKey, getAddrState(),"102");
     }
     /**
      * Retrieves street of Address from vault and decrypts.
      *
      * @param encryptionKey
      * @param obfuscationKey
      * @return plaintext street
      * @throws UnsupportedEncodingException
      * @throws NoSuchAlgorithmException
      * @throws InvalidKeyException
      * @throws IllegalBlockSizeException
      * @throws NoSuchPaddingException
      * @throws BadPaddingException
      * @throws InvalidAlgorithmParameterException
      * @throws NoSuchProviderException
      */
     public SecureString decryptStreet(SecureBinary encryptionKey, SecureBinary obfuscationKey)
          throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException,
              IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException,
              InvalidAlgorithmParameterException, NoSuchProviderException
      {
          return decryptString(encryptionKey, obfuscationKey, getAddrStreet(),"103");
      }

     /**
      * Retrieves street2 of Address from vault and decrypts.
      *
      * @param encryptionKey
      * @param obfuscationKey
      * @return plaintext street2
      * @throws UnsupportedEncodingException
      * @throws NoSuchAlgorithmException
      * @throws InvalidKeyException
      * @throws IllegalBlockSizeException
      * @throws NoSuchPaddingException
      * @throws BadPaddingException
      * @throws InvalidAlgorithmParameterException
      * @throws NoSuchProviderException
      */
     public SecureString decryptStreet2(SecureBinary encryptionKey, SecureBinary obfuscationKey)
          throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException,
              IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException,
              InvalidAlgorithmParameterException, NoSuchProviderException
      {

          return decryptString(encryptionKey, obfuscationKey, getAddrStreet2(),"104");
      }

      /**
       * Retrieves street3 of Address from vault and decrypts.
       *
       * @param encryptionKey
       * @param obfuscationKey
       * @return plaintext street3
       * @throws UnsupportedEncodingException
       * @throws NoSuchAlgorithmException
       * @throws InvalidKeyException
       * @throws IllegalBlockSizeException
       * @throws NoSuchPaddingException
       * @throws BadPaddingException
       * @throws InvalidAlgorithmParameterException
       * @throws NoSuchProviderException
       */
     public SecureString decryptStreet3(SecureBinary encryptionKey, SecureBinary obfuscationKey)
          throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException,
              IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException,
              InvalidAlgorithmParameterException, NoSuchProviderException
      {

          return decryptString(encryptionKey, obfuscationKey, getAddrStreet3(),"105");
      }
     /**
      * Encrypts building field of Address and sets to addr_building.
      *
      * @param encryptionKey
      * @param obfuscationKey
      * @param value
      * @throws UnsupportedEncodingException
      * @throws NoSuchAlgorithmException
      * @throws InvalidKeyException
      * @throws IllegalBlockSizeException
      * @throws NoSuchPaddingException
      * @throws BadPaddingException
      * @throws InvalidAlgorithmParameterException
      * @throws NoSuchProviderException
      */
     public void encryptAddrBuilding(SecureBinary encryptionKey, SecureBinary obfuscationKey,
          SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException,
              InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
              BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException
      {

          setAddrBuilding(encryptString(encryptionKey, obfuscationKey, value,"111"));
      }

      /**
       * Encrypts city field of Address and sets to addrCity.
       *
       * @param encryptionKey
       * @param obfuscationKey
       * @param value
       * @throws UnsupportedEncodingException
       * @throws NoSuchAlgorithmException
       * @throws InvalidKeyException
       * @throws IllegalBlockSizeException
       * @throws NoSuchPaddingException
       * @throws BadPaddingException
       * @throws InvalidAlgorithmParameterException
       * @throws NoSuchProviderException
       */
     public void encryptAddrCity(SecureBinary encryptionKey, SecureBinary obfuscationKey,
          SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException,
              InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
              BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException
      {

          setAddrCity(encryptString(encryptionKey, obfuscationKey, value,"100"));
      }

      /**
       * Encrypts city alphabet field of Address and sets to addrCityAlphabet.
       *
       * @param encryptionKey
       * @param obfuscationKey
       * @param value
       * @throws UnsupportedEncodingException
       * @throws NoSuchAlgorithmException
       * @throws InvalidKeyException
       * @throws IllegalBlockSizeException
       * @throws NoSuchPaddingException
       * @throws BadPaddingException
       * @throws InvalidAlgorithmParameterException
       * @throws NoSuchProviderException
       */
    public void encryptAddrCityAlphabet(SecureBinary encryptionKey, SecureBinary obfuscationKey,
            SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException,
                InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
                BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException
        {

            setAddrCityAlphabet(encryptString(encryptionKey, obfuscationKey, value,"107"));
        }

    /**
     * Encrypts district field of Address and sets to addr_district.
     *
     * @param encryptionKey
     * @param obfuscationKey
     * @param value
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public void encryptAddrDistrict(SecureBinary encryptionKey, SecureBinary obfuscationKey,
              SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException,
                  InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
                  BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException
          {

              setAddrDistrict(encryptString(encryptionKey, obfuscationKey, value,"110"));
          }

    /**
     * Encrypts postal field of Address and sets to addrPostal.
     *
     * @param encryptionKey
     * @param obfuscationKey
     * @param value
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public void encryptAddrPostal(SecureBinary encryptionKey, SecureBinary obfuscationKey,
             SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException,
                 InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
                 BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException
         {

             setAddrPostal(encryptString(encryptionKey, obfuscationKey, value,"101"));
         }


    /**
     * Encrypts secure field of Address and sets to secure.
     *
     * @param encryptionKey
     * @param secure
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public void encryptSecure(SecureBinary encryptionKey, Boolean secure) throws InvalidKeyException, UnsupportedEncodingException, 
    									NoSuchAlgorithmException, IllegalBlockSizeException, 
    									NoSuchPaddingException, BadPaddingException, 
    									InvalidAlgorithmParameterException, NoSuchProviderException
    {
    	
        // IdscUtils.bool normalises the Boolean before encryption, so a null argument is handled
        // by that call rather than here.
        setSecure(encryptBoolean(encryptionKey, null, IdscUtils.bool(secure),"2001"));
    }


    /**
     * Encrypts state field of Address and sets to addrState.
     *
     * @param encryptionKey
     * @param obfuscationKey
     * @param value
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
     public void encryptAddrState(SecureBinary encryptionKey, SecureBinary obfuscationKey,
             SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException,
                 InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
                 BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException
         {

             setAddrState(encryptString(encryptionKey, obfuscationKey, value,"102"));
         }

     /**
      * Encrypts street field of Address and sets to addrStreet.
      *
      * @param encryptionKey
      * @param obfuscationKey
      * @param value
      * @throws UnsupportedEncodingException
      * @throws NoSuchAlgorithmException
      * @throws InvalidKeyException
      * @throws IllegalBlockSizeException
      * @throws NoSuchPaddingException
      * @throws BadPaddingException
      * @throws InvalidAlgorithmParameterException
      * @throws NoSuchProviderException
      */
     public void encryptAddrStreet(SecureBinary encryptionKey, SecureBinary obfuscationKey,
              SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException,
                  InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
                  BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException
          {

              setAddrStreet(encryptString(encryptionKey, obfuscationKey, value,"103"));
          }

     /**
      * Encrypts street2 field of Address and sets to addrStreet2.
      *
      * @param encryptionKey
      * @param obfuscationKey
      * @param value
      * @throws UnsupportedEncodingException
      * @throws NoSuchAlgorithmException
      * @throws InvalidKeyException
      * @throws IllegalBlockSizeException
      * @throws NoSuchPaddingException
      * @throws BadPaddingException
      * @throws InvalidAlgorithmParameterException
      * @throws NoSuchProviderException
      */
     public void encryptAddrStreet2(SecureBinary encryptionKey, SecureBinary obfuscationKey,
              SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException,
                  InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
                  BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException
          {

              setAddrStreet2(encryptString(encryptionKey, obfuscationKey, value,"104"));
          }

     /**
      * Encrypts street2 alphabet field of Address and sets to addrStreet2Alphabet.
      *
      * @param encryptionKey
      * @param obfuscationKey
      * @param value
      * @throws UnsupportedEncodingException
      * @throws NoSuchAlgorithmException
      * @throws InvalidKeyException
      * @throws IllegalBlockSizeException
      * @throws NoSuchPaddingException
      * @throws BadPaddingException
      * @throws InvalidAlgorithmParameterException
      * @throws NoSuchProviderException
      */
     public void encryptAddrStreet2Alphabet(SecureBinary encryptionKey,SecureBinary obfuscationKey,
              SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException,
                  InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
                  BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException
          {

              setAddrStreet2Alphabet(encryptString(encryptionKey,obfuscationKey, value,"109"));
          }

     /**
      * Encrypts street3 field of Address and sets to addrStreet3.
      *
      * @param encryptionKey
      * @param obfuscationKey
      * @param value
      * @throws UnsupportedEncodingException
      * @throws NoSuchAlgorithmException
      * @throws InvalidKeyException
      * @throws IllegalBlockSizeException
      * @throws NoSuchPaddingException
      * @throws BadPaddingException
      * @throws InvalidAlgorithmParameterException
      * @throws NoSuchProviderException
      */
     public void encryptAddrStreet3(SecureBinary encryptionKey, SecureBinary obfuscationKey,
              SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException,
                  InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
                  BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException
          {

              setAddrStreet3(encryptString(encryptionKey, obfuscationKey, value,"105"));
          }

     /**
      * Encrypts street alphabet field of Address and sets to addrStreetAlphabet.
      *
      * @param encryptionKey
      * @param obfuscationKey
      * @param value
      * @throws UnsupportedEncodingException
      * @throws NoSuchAlgorithmException
      * @throws InvalidKeyException
      * @throws IllegalBlockSizeException
      * @throws NoSuchPaddingException
      * @throws BadPaddingException
      * @throws InvalidAlgorithmParameterException
      * @throws NoSuchProviderException
      */
     public void encryptAddrStreetAlphabet(SecureBinary encryptionKey, SecureBinary obfuscationKey,
              SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException,
                  InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
                  BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException
          {

              setAddrStreetAlphabet(encryptString(encryptionKey, obfuscationKey, value,"108"));
          }

     /**
      * Encrypts address name field of Address and sets to addressName.
      *
      * @param encryptionKey
      * @param value
      * @throws UnsupportedEncodingException
      * @throws NoSuchAlgorithmException
      * @throws InvalidKeyException
      * @throws IllegalBlockSizeException
      * @throws NoSuchPaddingException
      * @throws BadPaddingException
      * @throws InvalidAlgorithmParameterException
      * @throws NoSuchProviderException
      */
     public void encryptAddressName(SecureBinary encryptionKey, SecureString value)
          throws UnsupportedEncodingException, NoSuchAlgorithmException,
              InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
              BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException
      {

          setAddressName(encryptString(encryptionKey, null, value,"2000"));
      }

     /**
     * Encrypts apt street number field of Address and sets to aptStreetHouseNum.
     *
     * @param encryptionKey
     * @param obfuscationKey
     * @param value
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchProviderException
     */
    public void encryptAptStreetHouseNum(SecureBinary encryptionKey,SecureBinary obfuscationKey,
            SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException,
                InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException,
                BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException
        {

            setAptStreetHouseNum(encryptString(encryptionKey,obfuscationKey,value,"106"));
        }

    /**
     * Returns the encrypted data of building.
     *
     * @return addr_building
     */
    @Column(name = "111")
    public byte[] getAddrBuilding()
    {
        return addr_building;
    }

    /**
     * Returns the encrypted data of city.
     *
     * @return addrCity
     */
    @Column(name = "100")
    public byte[] getAddrCity()
    {
        return addrCity;
    }

    /**
     * Returns the encrypted data of city alphabet.
     *
     * @return addrCityAlphabet
     */
    @Column(name = "107")
    public byte[] getAddrCityAlphabet()
    {
        return addrCityAlphabet;
    }

    /**
     * Returns the encrypted data of district.
     *
     * @return addr_district
     */
    @Column(name = "110")
    public byte[] getAddrDistrict()
    {
        return addr_district;
    }

    /**
     * Returns the encrypted data of postal.
     *
     * @return addrPostal
     */
    @Column(name = "101")
    public byte[] getAddrPostal()
    {
        return addrPostal;
    }

    /**
     * Returns the encrypted data of state.
     *
     * @return addrState
     */
    @Column(name = "102")
    public byte[] getAddrState()
    {
        return addrState;
    }

    /**
     * Returns the encrypted data of street.
     *
     * @return addrStreet
     */
    @Column(name = "103")
    public byte[] getAddrStreet()
    {
        return addrStreet;
    }

    /**
     * Returns the encrypted data of street2.
     *
     * @return addrStreet2
     */
    @Column(name = "104")
    public byte[] getAddrStreet2()
    {
        return addrStreet2;
    }

    /**
     * Returns the encrypted data of street2 alphabet.
     *
     * @return addrStreet2Alphabet
     */
        @Column(name = "109")
        public byte[] getAddrStreet2Alphabet()
        {
            return addrStreet2Alphabet;
        }

    /**
     * Returns the encrypted data of street3.
     *
     * @return addrStreet3
     */
    @Column(name = "105")
    public byte[] getAddrStreet3()
    {
        return addrStreet3;
    }

    /**
     * Returns the encrypted data of street alphabet.
     *
     * @return addrStreetAlphabet
     */
    @Column(name = "108")
    public byte[] getAddrStreetAlphabet()
    {
        return addrStreetAlphabet;
    }

    /**
     * Returns the encrypted data of address name.
     *
     * @return addressName
     */
	@Column(name = "2000")
    public byte[] getAddressName()
    {
        return addressName;
    }
    
    /**
     * Returns the encrypted data of secure.
     *
     * @return secure
     */
    @Column(name = "2001")
    public byte[] getSecure()
    {
        return secure;
    }

    /**
     * Returns the encrypted data of apt  street number.
     *
     * @return aptStreetHouseNum
     */
    @Column(name="106")
        public byte[] getAptStreetHouseNum()
        {
            return aptStreetHouseNum;
        }

    /**
     * Sets the encrypted data of building.
     *
     * @param addr_building
     */
    public void setAddrBuilding(byte[] addr_building)
    {
        this.addr_building = addr_building;
    }

    /**
     * Sets the encrypted data of city.
     *
     * @param addrCity
     */
    public void setAddrCity(byte[] addrCity)
    {
        this.addrCity = addrCity;
    }

    /**
     * Sets the encrypted data of city alphabet.
     *
     * @param addrCityAlphabet
     */
    public void setAddrCityAlphabet(byte[] addrCityAlphabet)
    {
        this.addrCityAlphabet = addrCityAlphabet;
    }

    /**
     * Sets the encrypted data of district.
     *
     * @param addr_district
     */
    public void setAddrDistrict(byte[] addr_district)
    {
        this.addr_district = addr_district;
    }

    /**
     * Sets the encrypted data of postal.
     *
     * @param addrPostal
     */
    public void setAddrPostal(byte[] addrPostal)
    {
        this.addrPostal = addrPostal;
    }

    /**
     * Sets the encrypted data of state.
     *
     * @param addrState
     */
    public void setAddrState(byte[] addrState)
    {
        this.addrState = addrState;
    }

    /**
     * Sets the encrypted data of street.
     *
     * @param addrStreet
     */
    public void setAddrStreet(byte[] addrStreet)
    {
        this.addrStreet = addrStreet;
    }

    /**
     * Sets the encrypted data of street2.
     *
     * @param addrStreet2
     */
    public void setAddrStreet2(byte[] addrStreet2)
    {
        this.addrStreet2 = addrStreet2;
    }

    /**
     * Sets the encrypted data of street2 alphabet.
     *
     * @param addrStreet2Alphabet
     */
        public void setAddrStreet2Alphabet(byte[] addrStreet2Alphabet)
        {
            this.addrStreet2Alphabet = addrStreet2Alphabet;
        }

    /**
     * Sets the encrypted data of street3.
     *
     * @param addrStreet3
     */
    public void setAddrStreet3(byte[] addrStreet3)
    {
        this.addrStreet3 = addrStreet3;
    }

    /**
     * Sets the encrypted data of street alphabet.
     *
     * @param addrStreetAlphabet
     */
    public void setAddrStreetAlphabet(byte[] addrStreetAlphabet)
    {
        this.addrStreetAlphabet = addrStreetAlphabet;
    }

    /**
     * Sets the encrypted data of address name.
     *
     * @param addressName
     */
    public void setAddressName(byte[] addressName)
    {
        this.addressName = addressName;
    }

    /**
     * Sets the encrypted data of apt  street number.
     *
     * @param aptStreetHouseNum
     */
    public void setAptStreetHouseNum(byte[] aptStreetHouseNum)
        {
            this.aptStreetHouseNum = aptStreetHouseNum;
        }

    /**
     * Returns the plaintext data of country region.
     *
     * @return countryRegion
     */
	@Column(name = "4000")
    public String getCountryRegion()
	{
		// This is the only plaintext field. It is persisted under column 4000 without encryption.
		return this.countryRegion;
	}
	
	/**
     * Set the plaintext data of country region.
     *
     * @param countryRegion
     */
    public void setCountryRegion(String countryRegion)
    {
        this.countryRegion = countryRegion;
    }
    
    /**
     * Sets the encrypted data of secure.
     *
     * @param secure
     */
    public void setSecure(byte[] secure)
    {
    	this.secure = secure;
    }
    
    /**
     * Returns a copy of this address re-encrypted with the given keys. It throws a VaultException on failure.
     */
    @Override
    public Address addObject(SecureBinary encryptionKey,
                              SecureBinary obfuscationKey)
        throws InvalidVaultPasswordException, VaultException
    {
        AddressBuilder builder = (AddressBuilder) new AddressBuilder(
                encryptionKey, obfuscationKey);
        try
        {
            // Rebuilds the object from every decrypted field, each with the keys build() writes it
            // with. The builder's guid is left empty, so build() always creates a new object and
            // calls init() instead of reusing this object's guid. Address name, country and secure
            // have no builder setter, so they are put on the builder directly.
            builder.addressName = decryptAddressName(encryptionKey);
            builder.countryRegion = getCountryRegion();
            builder.secure = decryptSecure(encryptionKey);
            return builder
                    .setAddress1(decryptStreet(encryptionKey, obfuscationKey))
                    .setAddress2(decryptStreet2(encryptionKey, obfuscationKey))
                    .setAddress3(decryptStreet3(encryptionKey, obfuscationKey))
                    .setCity(decryptCity(encryptionKey, obfuscationKey))
                    .setState(decryptState(encryptionKey, obfuscationKey))
                    .setPostalCode(decryptPostal(encryptionKey, obfuscationKey))
                    .setAptStreetHouseNum(decryptAptStreetHouseNum(encryptionKey, obfuscationKey))
                    .setAddrCityAlphabet(decryptAddrCityAlphabet(encryptionKey, obfuscationKey))
                    .setAddrStreet1Alphabet(decryptAddrStreetAlphabet(encryptionKey, obfuscationKey))
                    .setAddrStreet2Alphabet(decryptAddrStreet2Alphabet(encryptionKey, obfuscationKey))
                    .setAddrDistrict(decryptAddrDistrict(encryptionKey, obfuscationKey))
                    .setAddrBuilding(decryptAddrBuilding(encryptionKey, obfuscationKey))
                    .setFavirote(getFavorite())
                    .build();
        }
        catch (Exception e)
        {
        	throw new VaultException(e);
        }
    }


    /**
     * Collects plaintext fields and encrypts them into a new Address on build(). Fields left null
     * are skipped, so the built object keeps the Address defaults for them. The builder holds
     * references to the keys and values it is given until it is discarded.
     */
    public static class AddressBuilder
    {
        Address builtAddress = null;
        /**
         * The empty string is the sentinel that build() uses to choose the new-object path, so the
         * default must stay "" rather than null.
         */
        String guid = "";
        SecureBinary encryptionKey = null;
        SecureBinary obfuscationKey = null;
        SecureString address1 = null;
        SecureString address2 = null;
        SecureString address3 = null;
        SecureString city = null;
        SecureString state = null;
        SecureString postalCode = null;
        SecureString aptStreetHouseNum = null;
        SecureString addrCityAlphabet = null;
        SecureString addrDistrict = null;
        SecureString addrStreetAlphabet = null;
        SecureString addrStreet2Alphabet = null;
        SecureString addrBuilding = null;
        SecureString addressName = null;
        String countryRegion = null;
        Boolean secure = null;
        Boolean favorite = null;

        /**
         * @param encryptionKey
         * @param obfuscationKey
         */
        public AddressBuilder(SecureBinary encryptionKey,
                               SecureBinary obfuscationKey)
        {
            this.encryptionKey = encryptionKey;
            this.obfuscationKey = obfuscationKey;
        }

        /**
         * @param guid
         * @return this builder
         */
        public AddressBuilder setGuid(String guid)
        {
            this.guid = guid;
            return this;
        }

        /**
         * @param address1
         * @return this builder
         */
        public AddressBuilder setAddress1(SecureString address1)
        {
            this.address1 = address1;
            return this;
        }

        /**
         * @param address2
         * @return this builder
         */
        public AddressBuilder setAddress2(SecureString address2)
        {
            this.address2 = address2;
            return this;
        }

        /**
         * @param address3
         * @return this builder
         */
        public AddressBuilder setAddress3(SecureString address3)
        {
            this.address3 = address3;
            return this;
        }

        /**
         * @param postalCode
         * @return this builder
         */
        public AddressBuilder setPostalCode(SecureString postalCode)
        {
            this.postalCode = postalCode;
            return this;
        }

        /**
         * @param city
         * @return this builder
         */
        public AddressBuilder setCity(SecureString city)
        {
            this.city = city;
            return this;
        }

        /**
         * @param state
         * @return this builder
         */
        public AddressBuilder setState(SecureString state)
        {
            this.state = state;
            return this;
        }

        /**
         * @param aptStreetHouseNum
         * @return this builder
         */
            public AddressBuilder setAptStreetHouseNum(SecureString aptStreetHouseNum)
            {
                this.aptStreetHouseNum = aptStreetHouseNum;
                return this;
            }

        /**
         * @param addrCityAlphabet
         * @return this builder
         */
        public AddressBuilder setAddrCityAlphabet(SecureString addrCityAlphabet)
        {
            this.addrCityAlphabet = addrCityAlphabet;
            return this;
        }

        /**
         * @param addrDistrict
         * @return this builder
         */
            public AddressBuilder setAddrDistrict(SecureString addrDistrict)
            {
                 this.addrDistrict = addrDistrict;
                 return this;
            }

        /**
         * @param addrStreetAlphabet
         * @return this builder
         */
            public AddressBuilder setAddrStreet1Alphabet(SecureString addrStreetAlphabet)
            {
                this.addrStreetAlphabet = addrStreetAlphabet;
                return this;
            }

        /**
         * @param addrStreet2Alphabet
         * @return this builder
         */
        public AddressBuilder setAddrStreet2Alphabet(SecureString addrStreet2Alphabet)
        {
                this.addrStreet2Alphabet = addrStreet2Alphabet;
                return this;
        }

        /**
         * @param addrBuilding
         * @return this builder
         */
            public AddressBuilder setAddrBuilding(SecureString addrBuilding)
            {
                this.addrBuilding = addrBuilding;
                return this;
            }
        
        /**
         * @param favorite
         * @return this builder
         */
        public AddressBuilder setFavirote(Boolean favorite)
        {
        	// IdscUtils.bool normalises the value before it is stored, so build() sees whatever
        	// that call returns for null.
        	this.favorite = IdscUtils.bool(favorite);
        	return this;
    	    }

        /**
         * @return the new Address with the set fields encrypted
         * @throws NoSuchPaddingException 
         * @throws BadPaddingException 
         * @throws IllegalBlockSizeException 
         * @throws NoSuchAlgorithmException 
         * @throws InvalidKeyException 
         * @throws UnsupportedEncodingException 
         * @throws NoSuchProviderException 
         * @throws InvalidAlgorithmParameterException 
         */
        public Address build() throws IllegalBlockSizeException, 
                	NoSuchProviderException, InvalidKeyException, 
                	NoSuchAlgorithmException, NoSuchPaddingException,
                	BadPaddingException, InvalidAlgorithmParameterException, 
                	UnsupportedEncodingException
        {
        	// An empty guid means a new object: it is created with the default constructor and
        	// init() is called. A supplied guid goes to the guid constructor without init(). A
        	// guid set to null would throw NullPointerException here, before the key check runs.
        	if(this.guid.equals("")){
        		this.builtAddress = new Address();
        		this.builtAddress.init();
        	}else{
        		this.builtAddress = new Address(this.guid);
        	}
        	
        	// Both keys must be non-null even though address name and secure are encrypted with
        	// the encryption key alone. The Address is created before this check, and the instance
        	// is discarded when the exception is thrown.
        	if(this.encryptionKey == null || this.obfuscationKey == null){
        		throw new InvalidKeyException("Encrytpion key and obfuscation key is empty!");
        	}
        	
        	// Favorite is stored as given, not encrypted. It was already passed through
        	// IdscUtils.bool when it was set.
        	if(this.favorite != null){
        		this.builtAddress.setFavorite(this.favorite);
        	}
        	
        	if(this.address1 != null){
        		this.builtAddress.encryptAddrStreet(encryptionKey, obfuscationKey, address1);
        	}
        	
        	if(this.address2 !=null){
        		this.builtAddress.encryptAddrStreet2(encryptionKey, obfuscationKey, address2);
        	}
        	
        	if(this.address3 !=null){
        		this.builtAddress.encryptAddrStreet3(encryptionKey, obfuscationKey, address3);
        	}
        	
        	if(this.city !=null){
        		this.builtAddress.encryptAddrCity(encryptionKey, obfuscationKey, city);
        	}
        	
        	if(this.state !=null){
        		this.builtAddress.encryptAddrState(encryptionKey, obfuscationKey, state);
        	}
        	
        	if(this.postalCode!=null){
        		this.builtAddress.encryptAddrPostal(encryptionKey, obfuscationKey, postalCode);
        	}
        	
        	if(this.aptStreetHouseNum != null){
        		this.builtAddress.encryptAptStreetHouseNum(encryptionKey, obfuscationKey, aptStreetHouseNum);
        	}
        	
        	if(this.addrCityAlphabet != null){
        		this.builtAddress.encryptAddrCityAlphabet(encryptionKey, obfuscationKey, addrCityAlphabet);
        	}
        	
        	if(this.addrStreetAlphabet != null){
        		this.builtAddress.encryptAddrStreetAlphabet(encryptionKey, obfuscationKey, addrStreetAlphabet);
        	}
        	
        	if(this.addrStreet2Alphabet != null){
        		this.builtAddress.encryptAddrStreet2Alphabet(encryptionKey, obfuscationKey, addrStreet2Alphabet);
        	}
        	
        	if(this.addrDistrict != null){
        		this.builtAddress.encryptAddrDistrict(encryptionKey, obfuscationKey, addrDistrict);
        	}
        	
        	if(this.addrBuilding != null){
        		this.builtAddress.encryptAddrBuilding(encryptionKey, obfuscationKey, addrBuilding);
        	}
        	
        	if(this.addressName != null){
        		this.builtAddress.encryptAddressName(encryptionKey,addressName);
        	}
        	
        	// Country region is copied as plain text with no encryption.
        	if(this.countryRegion != null){
        		this.builtAddress.setCountryRegion(countryRegion);
        	}
        	
        	// Secure goes through encryptSecure, which also uses only the encryption key.
        	if(this.secure != null){
        		this.builtAddress.encryptSecure(encryptionKey, secure);
        	}
        	
        	return builtAddress;
        }

        /**
         * Default constructor
         */
        private AddressBuilder()
        {

        }
    }
}
