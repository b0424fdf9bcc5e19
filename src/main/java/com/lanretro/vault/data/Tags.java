/*
 * Holds a tag's encrypted name and a list of TagItem children, one per data type in practice,
 * since setTagItem, addTagItem and resolveTagItemConflicts all match existing items by concrete
 * class. VaultDataType values map to TagItem subclasses and their builders through parallel
 * switches, with getVaultDataType as the reverse lookup. TagsBuilder creates the Tags, builds one
 * TagItem per collected type and encrypts the name under column "2000". Conflict resolution fills
 * missing fields from another copy and leaves merging guids to TagItem.resolveConflicts.
 */
package com.lanretro.vault.data;

import com.lanretro.helper.VaultsLoader.VaultDataType;
import com.lanretro.idsc.data.type.SecureBinary;
import com.lanretro.idsc.data.type.SecureString;
import com.lanretro.vault.data.annotations.ChildNode;
import com.lanretro.vault.data.annotations.Column;
import com.lanretro.vault.data.annotations.DisableColumn;
import com.lanretro.vault.data.annotations.Entity;
import com.lanretro.vault.data.annotations.Table;
import com.lanretro.vault.data.type.VaultObjectStatus;
import com.lanretro.vault.data.type.VaultObjectType;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@Entity
@Table(name = "/11/IDSC/15")
@DisableColumn(columns = {"3"})
public class Tags extends IdscObject {

	private static final long serialVersionUID = 5010207836558803822L;
	
	public static class TagsBuilder {
		Tags tags = null;
		SecureBinary binary;
		String guid = "";
		SecureString tagName = null;
		Map<VaultDataType, Set<String>> tagItemsByType = null;
		
		private TagsBuilder() {}
		
		/**
		 * The only public constructor, so a builder always starts with a key reference, though it
		 * may be null.
		 */
		public TagsBuilder(SecureBinary binary) {
			this.binary = binary;
		}
		
		/**
		 * An empty guid takes the no-argument path followed by init(); otherwise the given id is
		 * used. The key is checked only after the Tags is constructed, and a null key throws
		 * InvalidKeyException before any item is built or the name is encrypted.
		 */
		public Tags build() throws IllegalBlockSizeException, NoSuchProviderException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException {
			if (guid.equals("")) {
				tags = new Tags();
				tags.init();
			} else {
				tags = new Tags(guid);
			}
			if (binary == null) {
				throw new InvalidKeyException("Encrytpion key is empty!");
			}
			if (tagItemsByType != null) {
				for (VaultDataType type : tagItemsByType.keySet()) {
					// Each child item gets the Tags id as its guid and the whole guid set for its
					// type; setTagItem replaces any earlier item of the same class.
					TagItem.TagItemBuilder builder = Tags.getTagItemBuilder(tags, type);
					builder.setGuid(tags.getId());
					builder.setTagItemGuid(tagItemsByType.get(type));
					tags.setTagItem(builder.build());
				}
			}
			if (tagName != null) {
				tags.encryptTagName(binary, tagName);
			}
			return tags;
		}
		
    	public TagsBuilder setGuid(String guid) {
    		this.guid = guid;
    		return this;
    	}
    	
    	/**
    	 * Groups guids by type, e.g. (a, LOGINS), (b, LOGINS), (c, NOTES) gives {LOGINS: {a, b},
    	 * NOTES: {c}}.
    	 */
    	public TagsBuilder setTagItem(String tagItemGuid, VaultDataType type) {
    		if (tagItemsByType == null) {
    			tagItemsByType = new HashMap<>();
    		}
    		Set<String> tagItems = tagItemsByType.get(type);
    		if (tagItems == null) {
    			tagItems = new HashSet<>();
    		}
    		tagItems.add(tagItemGuid);
    		tagItemsByType.put(type, tagItems);
    		return this;
    	}
    	
    	public TagsBuilder setTagName(SecureString tagName) {
    		this.tagName = tagName;
    		return this;
    	}
    	
	}
	
	protected byte[] tagName;
	private List<TagItem> tagItems;
	
	public Tags() {
		super();
		type = VaultObjectType.TAGS;
	}
	
	public Tags(String id) {
		super(id);
		type = VaultObjectType.TAGS;
	}
	
	// Static, package-level access to the private factory, used by TagsBuilder.build.
	static TagItem.TagItemBuilder getTagItemBuilder(Tags tags, VaultDataType type) {
		return tags.newTagItemBuilder(type);
	}
	
	// Types with no TagItem subclass get null.
	private TagItem.TagItemBuilder newTagItemBuilder(VaultDataType type) {
		switch (type) {
		case LOGINS:
			return new LoginTagItem.LoginTagItemBuilder();
		case IDENTITY:
			return new IdentityTagItem.IdentityTagItemBuilder();
		case ADDRESSES:
			return new AddressTagItem.AddressTagItemBuilder();
		case WALLET_CREDIT_CARD:
			return new CreditCardTagItem.CreditCardTagItemBuilder();
		case NOTES:
			return new NoteTagItem.NoteTagItemBuilder();
		case WALLET_BANK:
			return new BankAccountTagItem.BankAccountTagItemBuilder();
		case ONLINE_PAYMENT:
			return new OnlinePaymentTagItem.OnlinePaymentTagItemBuilder();
		default:
			break;
		}
		return null;
	}
	
	// Must stay in step with newTagItemBuilder and getVaultDataType; unmapped types give null.
	public static Class<? extends TagItem> getTagItemClass(VaultDataType type) {
		switch (type) {
		case LOGINS:
			return LoginTagItem.class;
		case IDENTITY:
			return IdentityTagItem.class;
		case ADDRESSES:
			return AddressTagItem.class;
		case WALLET_CREDIT_CARD:
			return CreditCardTagItem.class;
		case NOTES:
			return NoteTagItem.class;
		case WALLET_BANK:
			return BankAccountTagItem.class;
		case ONLINE_PAYMENT:
			return OnlinePaymentTagItem.class;
		default:
			break;
		}
		return null;
	}
	
	// Uses exact class identity, so a subclass of these classes gives null.
	public static VaultDataType getVaultDataType(Class<? extends TagItem> cls) {
		if (cls == LoginTagItem.class)
			return VaultDataType.LOGINS;
		if (cls == IdentityTagItem.class)
			return VaultDataType.IDENTITY;
		if (cls == AddressTagItem.class)
			return VaultDataType.ADDRESSES;
		if (cls == CreditCardTagItem.class)
			return VaultDataType.WALLET_CREDIT_CARD;
		if (cls == NoteTagItem.class)
			return VaultDataType.NOTES;
		if (cls == BankAccountTagItem.class)
			return VaultDataType.WALLET_BANK;
		if (cls == OnlinePaymentTagItem.class)
			return VaultDataType.ONLINE_PAYMENT;
		return null;
	}
	
	// An unmapped type returns early, leaving only the empty list. An existing item of the same
	// class gets the guid and is marked UPDATED. Otherwise a new item is built with this Tags id
	// as its guid, and its status is not set here.
	public void addTagItem(String tagItemGuid, VaultDataType type) {
		if (tagItems == null) {
			tagItems = new ArrayList<>();
		}
		Class<? extends TagItem> cls = getTagItemClass(type);
		if (cls == null) return;
		for (TagItem item : tagItems) {
			if (cls == item.getClass()) {
				item.addTagItemGuid(tagItemGuid);
				item.setStatus(VaultObjectStatus.UPDATED);
				return;
			}
		}
		TagItem.TagItemBuilder builder = newTagItemBuilder(type);
		if (builder == null) return;
		builder.setGuid(getId());
		builder.setTagItemGuid(tagItemGuid);
		tagItems.add(builder.build());
	}
	
	// Uses the same column name as getTagName, so encryptTagName and decryptTagName must keep
	// matching arguments.
	public SecureString decryptTagName(SecureBinary binary) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
    	return decryptString(binary, null, getTagName(), "2000");
	}
	
	public void encryptTagName(SecureBinary binary, SecureString string) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchProviderException {
    	setTagName(encryptString(binary, null, string, "2000"));
    }
	
	// Returns the live list, which is null until something sets or adds an item.
	@ChildNode
	public List<TagItem> getTagItem() {
		return tagItems;
	}
	
	@Column(name = "2000")
	public byte[] getTagName() {
		return tagName;
	}
	
	// tagItems must be non-null here, since the loop does not check it. Only the first item that
	// knew the guid is changed; when it has no visible guids left, it is marked DELETE for
	// removal.
	public void removeTagItemGuid(String itemGuid) {
		for (TagItem item : tagItems) {
			if (item.removeTagItemGuid(itemGuid)) {
				if (item.getTagItems().isEmpty()) {
					item.setStatus(VaultObjectStatus.DELETE);
				}
				return;
			}
		}
	}
	
	// Local values win. Only a null name or list is filled from the other copy, and the list
	// reference is shared rather than copied.
	@Override
	public synchronized <T extends IdscObject> void resolveConflicts(T obj) {
		super.resolveConflicts(obj);
		Tags newObj = (Tags)obj;
		if (tagName == null) {
			tagName = newObj.tagName;
		}
		if (tagItems == null) {
			tagItems = newObj.tagItems;
		}
	}
	
	// Merges into the first item of the same class, or appends the new item when none matches;
	// tagItems must be non-null.
	public void resolveTagItemConflicts(TagItem newObj) {
		for (TagItem origin : tagItems) {
			if (origin.getClass() == newObj.getClass()) {
				origin.resolveConflicts(newObj);
				return;
			}
		}
		tagItems.add(newObj);
	}
	
	public void setTagItem(List<TagItem> tagItems) {
		this.tagItems = tagItems;
	}
	
	// Drops at most one item of the same class, then appends, so the replacing item moves to the
	// end of the list.
	public void setTagItem(TagItem tagItem) {
		if (tagItems == null) {
			tagItems = new ArrayList<>();
		}
		for (Iterator<TagItem> iterator = tagItems.iterator(); iterator.hasNext();) {
			TagItem item = iterator.next();
			if (item.getClass() == tagItem.getClass()) {
				iterator.remove();
				break;
			}
		}
		tagItems.add(tagItem);
	}
	
	public void setTagName(byte[] tagName) {
		this.tagName = tagName;
	}

	// Builds a copy through the builder's no-guid path: the name is decrypted with encKey and
	// encrypted again, and child items are not carried over. Any failure is printed and null is
	// returned.
	@Override
	public Tags addObject(SecureBinary encKey, SecureBinary macKey) {
		TagsBuilder builder = new TagsBuilder(encKey);
		Tags tag = null;
		try {
			tag = builder.setTagName(decryptTagName(encKey)).build();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tag;
	}
	
}
