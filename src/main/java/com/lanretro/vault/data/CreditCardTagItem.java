/*
 * Maps a tag item to the table path /11/IDSC/15 with suffix /4 and adds nothing to TagItem but its
 * annotations. Its builder creates either a fresh or a guid-bound instance, then links the chosen
 * tag items.
 */
package com.lanretro.vault.data;

import com.lanretro.vault.data.annotations.DisableColumn;
import com.lanretro.vault.data.annotations.Entity;
import com.lanretro.vault.data.annotations.Table;

@DisableColumn(columns = {"3", "1", "0"})
@Entity
@Table(name = "/11/IDSC/15", suffixPath = "/4")
public class CreditCardTagItem extends TagItem { 
    
    private static final long serialVersionUID = 7462142549816794237L;



    public CreditCardTagItem() {
    }
    
    public CreditCardTagItem(String guid) {
        super(guid);
    }
    
    public static class CreditCardTagItemBuilder extends TagItemBuilder{
        public CreditCardTagItemBuilder(boolean enabled) {
            super(enabled);
        }

        public CreditCardTagItemBuilder() {
        }

        @Override
        public TagItem build() {
            // An empty guid means a new record, made with the no-arg constructor plus init(). A
            // null guid would throw NullPointerException at this equals call.
            if(this.guid.equals("")){
                tagItem = new CreditCardTagItem();
                tagItem.init();
            } else{
                tagItem = new CreditCardTagItem(this.guid);
            }

            if(tagItems!=null){
                tagItem.setTagItemGuid(tagItems, enabled);
            }

            return tagItem;
        }
        
    }

}
