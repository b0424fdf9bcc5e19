/*
 * Defines the tag item type for online payment services, with the same builder flow: an empty guid
 * gives a new initialised item, and any other guid is passed to the guid constructor. Collected
 * tag item guids are attached afterwards.
 */
package com.lanretro.vault.data;

import com.lanretro.vault.data.annotations.DisableColumn;
import com.lanretro.vault.data.annotations.Entity;
import com.lanretro.vault.data.annotations.Table;

/**
 * The Online payment service tag item
 */
@DisableColumn(columns = { "3", "1", "0" })
@Entity
@Table(name = "/11/IDSC/15", suffixPath = "/14")
public class OnlinePaymentTagItem extends TagItem {
	private static final long serialVersionUID = -8723260678804604502L;

	public static class OnlinePaymentTagItemBuilder extends TagItemBuilder {
		public OnlinePaymentTagItemBuilder(){}
        public OnlinePaymentTagItemBuilder(boolean profileLevel){
            super(profileLevel);
        }

		@Override
		public TagItem build() {
			if (guid.equals("")) {
				tagItem = new OnlinePaymentTagItem();
				tagItem.init();
			} else {
				tagItem = new OnlinePaymentTagItem(guid);
			}

			// When tagItems is null, the item is returned with no tag item guids attached, and the
			// enabled flag is never applied.
			if (tagItems != null) {
				tagItem.setTagItemGuid(tagItems, this.enabled);
			}

			return tagItem;
		}


	}

	public OnlinePaymentTagItem(String initializeGuid) {
		super(initializeGuid);
	}

	public OnlinePaymentTagItem() {
	}

}
