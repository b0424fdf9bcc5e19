/*
 * Holds a vault record that ties a login id to an encrypted domain and login URL, plus a
 * visibility flag and two timestamps. Domain and URL are stored only as byte arrays: the encrypt
 * methods fill them from plaintext through the inherited encryptString, and the decrypt methods
 * read them back, each tagging the value with the same label as its column. The nested builder
 * collects plaintext values, creates the object, then encrypts and copies in only the values that
 * were set. addObject decrypts the current values and feeds them to that builder.
 */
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

@Entity
@Table(name = "/11/IDSC/16")
public class AssociatedUrl extends IdscObject {
	private static final long serialVersionUID = 8349549411316543417L;

	
	protected String associatedLoginId;
	protected byte[] associatedDomain;
	protected byte[] loginUrl;
	protected Boolean visible;
	protected long lastUsedAt;
	protected long createdAt;
	
	public SecureString decryptAssociatedDomain(SecureBinary encryptionKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException{
		return decryptString(encryptionKey, null, this.getAssociatedDomain(), "5018");
	}
	
	public SecureString decryptLoginUrl(SecureBinary encryptionKey) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException{
		return decryptString(encryptionKey, null, this.getLoginUrl(), "5019");
	}
	
	/**
	 * Overwrites the stored domain bytes with the ciphertext of value; the previous bytes are
	 * replaced, not merged.
	 */
	public void encryptAssociatedDomain(SecureBinary encryptionKey, SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException{
		this.setAssociatedDomain(this.encryptString(encryptionKey, null, value, "5018"));
	}
	
	public void encryptLoginUrl(SecureBinary encryptionKey, SecureString value) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException{
		this.setLoginUrl(this.encryptString(encryptionKey, null, value, "5019"));
	} 
	
	/**
	 * Leaves guid assignment to a later init() call, which build() makes on this path.
	 */
	public AssociatedUrl(){
		super();
		type = VaultObjectType.ASSOCIATED_URL;
	}
	
	/**
	 * Takes an existing guid instead of calling init(); build() uses this path when setGuid was
	 * given a non-empty value.
	 */
	public AssociatedUrl(String guid){
		super(guid);
		type = VaultObjectType.ASSOCIATED_URL;
	}
	
	/**
	 * Columns 5018 and 5019 hold ciphertext, so these getters return encrypted bytes, not text.
	 */
	@Column(name = "5018")
	public byte[] getAssociatedDomain() {
		return associatedDomain;
	}
	
	@Column(name = "5016")
	public String getAssociatedLoginId() {
		return associatedLoginId;
	}

	@Column(name = "5005")
	public long getCreatedAt() {
		return createdAt;
	}
	
	@Column(name = "5006")
	public long getLastUsedAt() {
		return lastUsedAt;
	}

	@Column(name = "5019")
	public byte[] getLoginUrl() {
		return loginUrl;
	}
	
	/**
	 * This getter and setVisible both pass the value through IdscUtils.bool, so reads and writes
	 * use the same conversion.
	 */
	@Column(name = "5020")
	public Boolean getVisible() {
		return IdscUtils.bool(visible);
	}
	
	public void setAssociatedDomain(byte[] associatedDomain) {
		this.associatedDomain = associatedDomain;
	}
	
	public void setAssociatedLoginId(String associatedLoginId) {
		this.associatedLoginId = associatedLoginId;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}
	
	public void setLastUsedAt(long lastUsedAt) {
		this.lastUsedAt = lastUsedAt;
	}

	public void setLoginUrl(byte[] loginUrl) {
		this.loginUrl = loginUrl;
	}
	
	public void setVisible(Boolean visible) {
		this.visible = IdscUtils.bool(visible);
	}
	
	/**
	 * Re-creates this record under the given keys: the stored domain and URL are decrypted to
	 * plaintext and handed to a new builder, which encrypts them again into a new object. No guid
	 * is given to the builder, so the copy comes from the no-arg constructor and init() rather
	 * than keeping this record's guid. Any failure, including a decryption error or a null key, is
	 * thrown as a VaultException wrapping the cause.
	 */
	@Override
	public AssociatedUrl addObject(SecureBinary encryptionKey, SecureBinary obfuscationKey) throws InvalidVaultPasswordException, VaultException{
		AssociatedUrl url = null;
		AssociatedUrlBuilder urlb = new AssociatedUrlBuilder(encryptionKey, obfuscationKey);
		try {

			url = urlb.setAssociatedLoginId(this.getAssociatedLoginId())
					.setAssociatedDomain(this.decryptAssociatedDomain(encryptionKey))
					.setLoginUrl(this.decryptLoginUrl(encryptionKey))
					.setVisible(this.getVisible())
					.setLastUsedAt(this.getLastUsedAt())
					.setCreatedAt(this.getCreatedAt())
					.build();
		} catch (Exception e) {
			throw new VaultException(e);
		}

		return url;
	}
	
	/**
	 * Collects plaintext values through chained setters and turns them into an AssociatedUrl in
	 * build(); a null reference or a zero timestamp means not set.
	 */
	public static class AssociatedUrlBuilder {
		AssociatedUrl url = null;
		/**
		 * The empty string, not null, marks an absent guid, because build() compares this value
		 * with equals.
		 */
		String guid = "";
		String associatedLoginId = null;
		SecureString associatedDomain = null;
		SecureString loginUrl = null;
		Boolean visible = null;
		long lastUsedAt = 0;
		long createdAt = 0;
		
		SecureBinary encryptionKey, obfuscationKey;
		
		public AssociatedUrlBuilder(SecureBinary encryptionKey, SecureBinary obfuscationKey){
			 this.encryptionKey = encryptionKey;
			 this.obfuscationKey = obfuscationKey;
		}
		
		public AssociatedUrl build() throws IllegalBlockSizeException, NoSuchProviderException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException{
			
			if(guid.equals("")){
				url = new AssociatedUrl();
				url.init();
			} else {
				url = new AssociatedUrl(guid); 
			}
			
			// This check runs after the object is created, so with either key null build throws
			// InvalidKeyException and the new object is discarded.
			if(null == encryptionKey || null == obfuscationKey)
				throw new InvalidKeyException("Encrytpion key and obfuscation key is empty!");
			
			// Each field is copied only when set, so a null reference or zero timestamp leaves the
			// new object's own value; for example setCreatedAt(0) has the same effect as never
			// calling setCreatedAt.
			if(null != associatedLoginId) url.setAssociatedLoginId(associatedLoginId);
			// Encryption happens here with the builder's key, so the builder holds plaintext until
			// build() and the object receives only ciphertext.
			if(null != associatedDomain) url.encryptAssociatedDomain(encryptionKey, associatedDomain);
			if(null != loginUrl) url.encryptLoginUrl(encryptionKey, loginUrl);
			if(null != visible) url.setVisible(this.visible);
			if(0 != lastUsedAt) url.setLastUsedAt(lastUsedAt);
			if(0 != createdAt) url.setCreatedAt(createdAt);
			
			return url;
		}
		
		public AssociatedUrlBuilder setAssociatedDomain(SecureString associatedDomain){
			this.associatedDomain = associatedDomain;
			return this;
		}
		
		public AssociatedUrlBuilder setAssociatedLoginId(String associatedLoginId){
			this.associatedLoginId = associatedLoginId;
			return this;
		}
		
		public AssociatedUrlBuilder setCreatedAt(long createdAt){
			this.createdAt = createdAt;
			return this;
		}
		
		public AssociatedUrlBuilder setGuid(String guid){
			this.guid = guid;
			return this;
		}
		
		public AssociatedUrlBuilder setLastUsedAt(long lastUsedAt){
			this.lastUsedAt = lastUsedAt;
			return this;
		}
		
		public AssociatedUrlBuilder setLoginUrl(SecureString loginUrl){
			this.loginUrl = loginUrl;
			return this;
		}
		
		public AssociatedUrlBuilder setVisible(Boolean visible){
			this.visible = IdscUtils.bool(visible);
			return this;
		}
	}
}
