/*
 * Defines an address tag item, stored under the address tag table path with suffix "/3" and with
 * columns "3", "1" and "0" disabled. Its builder makes the item and then attaches any set tag item
 * guids.
 */
package com.lanretro.vault.data;

import com.lanretro.vault.data.annotations.DisableColumn;
import com.lanretro.vault.data.annotations.Entity;
import com.lanretro.vault.data.annotations.Table;

@Entity
@Table(name = "/11/IDSC/15", suffixPath = "/3")
@DisableColumn(columns = {"3", "1", "0"})
public class AddressTagItem extends TagItem 
{
	private static final long serialVersionUID = 5383249926420917887L;

	public AddressTagItem(){
		super();
	}
	
	public AddressTagItem(String guid){
		super(guid);
	}
	
	public static class AddressTagItemBuilder extends TagItemBuilder
	{
		/**
         * @param enabled
         */
		public AddressTagItemBuilder(boolean enabled)
		{
			super(enabled);
        }
	
        /**
         * @return the new AddressTagItem
         */
        @Override
        public TagItem build()
        {
        	// An empty guid gives a new item on which init() is called; any other guid is kept as
        	// given. A null guid throws NullPointerException here.
        	if(this.guid.equals("")){
        		this.tagItem = new AddressTagItem();
        		this.tagItem.init();
        	}else{
        		this.tagItem = new AddressTagItem(this.guid);
        	}
        	
        	// Linked guids are only set when the list is not null, and they are passed together
        	// with the builder's enabled flag.
        	if(this.tagItems != null){
        		this.tagItem.setTagItemGuid(tagItems, enabled);
        	}
            
        	return this.tagItem;
        }

        public AddressTagItemBuilder()
        {
        }
	}
}
