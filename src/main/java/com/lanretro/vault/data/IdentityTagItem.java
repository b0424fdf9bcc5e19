/*
 * Maps a tag item to the same table path /11/IDSC/15 as the credit card tag item, but with suffix
 * /2. Its builder creates either a fresh or a guid-bound instance and links the given tag items.
 */
package com.lanretro.vault.data;

import com.lanretro.vault.data.annotations.DisableColumn;
import com.lanretro.vault.data.annotations.Entity;
import com.lanretro.vault.data.annotations.Table;

@DisableColumn(columns = {"3", "1", "0"})
@Entity
@Table(name = "/11/IDSC/15", suffixPath = "/2")
public class IdentityTagItem extends TagItem {
    
    private static final long serialVersionUID = 4679569362063604521L;

    public IdentityTagItem() {
    }
    
    public IdentityTagItem(String guid) {
        super(guid);
    }
    
    public static class IdentityTagItemBuilder extends TagItemBuilder{
        public IdentityTagItemBuilder(boolean enabled) {
            super(enabled);
        }

        public IdentityTagItemBuilder() {
        }

        @Override
        public TagItem build() {
            if(this.guid.equals("")){
                tagItem = new IdentityTagItem();
                tagItem.init();
            } else{
                tagItem = new IdentityTagItem(this.guid);
            }

            // Links are written only when tag items were supplied, and the enabled flag is passed
            // along with them.
            if(tagItems!=null){
                tagItem.setTagItemGuid(tagItems, enabled);
            }

            return tagItem;
        }
    }

}
