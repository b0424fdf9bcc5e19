/*
 * Defines a tag item type whose nested builder either creates a fresh item with the no-argument
 * constructor and init(), or wraps an existing guid, then attaches any collected tag item guids
 * together with the builder's enabled flag.
 */
package com.lanretro.vault.data;

import com.lanretro.vault.data.annotations.DisableColumn;
import com.lanretro.vault.data.annotations.Entity;
import com.lanretro.vault.data.annotations.Table;

/**
 * The Note tag item
 */
@DisableColumn(columns = { "3", "1", "0" })
@Entity
@Table(name = "/11/IDSC/15", suffixPath = "/6")
public class NoteTagItem extends TagItem {
	private static final long serialVersionUID = 2027964374445693904L;

	public static class NoteTagItemBuilder extends TagItemBuilder {
		public NoteTagItemBuilder(){}
        public NoteTagItemBuilder(boolean profileLevel){
            super(profileLevel);
        }

		@Override
		public TagItem build() {
			// init() runs only on this empty-guid path; an item built from a given guid skips it.
			if (guid.equals("")) {
				tagItem = new NoteTagItem();
				tagItem.init();
			} else {
				tagItem = new NoteTagItem(guid);
			}

			if (tagItems != null) {
				tagItem.setTagItemGuid(tagItems, this.enabled);
			}

			return tagItem;
		}

	}

	public NoteTagItem(String initializeGuid) {
		super(initializeGuid);
	}

	public NoteTagItem() {
	}

}
