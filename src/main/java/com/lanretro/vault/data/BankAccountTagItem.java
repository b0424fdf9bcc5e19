/*
 * Defines a TagItem subtype stored under its own table and suffix path, with three inherited
 * columns turned off by annotation. Its builder creates a new or guid-identified item and attaches
 * any collected tag guids.
 */
package com.lanretro.vault.data;

import com.lanretro.vault.data.annotations.DisableColumn;
import com.lanretro.vault.data.annotations.Entity;
import com.lanretro.vault.data.annotations.Table;

import java.util.Set;

@Entity
@Table(name = "/11/IDSC/15", suffixPath = "/13")
@DisableColumn(columns = {
	"3", "1", "0"
})
public class BankAccountTagItem extends TagItem {

	private static final long serialVersionUID = -2993059368833870535L;

	public BankAccountTagItem() {
	}

	public BankAccountTagItem(String guid) {
		super(guid);
	}

	/**
	 * @brief TagItem Builder
	 */
	public static class BankAccountTagItemBuilder extends TagItemBuilder {

		public BankAccountTagItemBuilder(boolean enabled) {
			super(enabled);
		}

		public BankAccountTagItemBuilder() {
		}
		
		/**
		 * guid, tagItems, enabled and tagItem come from TagItemBuilder. An empty guid gives a new
		 * item with init(); otherwise the given guid is kept.
		 */
		@Override
		public TagItem build() {
			if (guid.equals("")) {
				tagItem = new BankAccountTagItem();
				tagItem.init();
			} else {
				tagItem = new BankAccountTagItem(guid);
			}
			
			Set<String> tagItems = this.tagItems;
			// With no tag set, the item is returned without tag guids.
			if(tagItems != null) {
                tagItem.setTagItemGuid(tagItems, enabled);
			}
			return tagItem;
		}
	}
}
