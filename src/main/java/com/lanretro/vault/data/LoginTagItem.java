/*
 * Specialises TagItem for the /11/IDSC/15 table under suffix path /1, with columns "3", "1" and
 * "0" switched off by @DisableColumn; its builder reuses the TagItemBuilder state but creates a
 * LoginTagItem in build().
 */
package com.lanretro.vault.data;

import com.lanretro.vault.data.annotations.DisableColumn;
import com.lanretro.vault.data.annotations.Entity;
import com.lanretro.vault.data.annotations.Table;

/**
 *
 * <pre>
 * Table name : /11/IDSC/15 (suffix path /1)
 * </pre>
 */
@Entity
@Table(name = "/11/IDSC/15", suffixPath = "/1")
@DisableColumn(columns = { "3", "1", "0" })
public class LoginTagItem extends TagItem {
    private static final long serialVersionUID = -9037115010473003473L;

    /**
     * Builder.
     */
    public static class LoginTagItemBuilder extends TagItemBuilder {
        public LoginTagItemBuilder(boolean aEnabledContainerList) {
            super(aEnabledContainerList);
        }

        public LoginTagItemBuilder() {
        }

        /**
         * Build login tag item object.
         *
         * @see com.lanretro.vault.data.TagItem.TagItemBuilder#build()
         */
        @Override
        public TagItem build() {
            // check guid
            if (guid.equals("")) {
                // An empty guid gives a new object prepared by init(), otherwise the guid is kept
                // as its identity; setTagItemGuid runs only when tagItems is not null, passing the
                // enabled flag along.
                tagItem = new LoginTagItem();
                tagItem.init();
            } else {
                tagItem = new LoginTagItem(guid);
            }

            if (tagItems != null) {
                tagItem.setTagItemGuid(tagItems, enabled);
            }

            return tagItem;
        }
    }

    /**
     * Constructor.
     */
    public LoginTagItem() {
        super();
    }

    /**
     * Constructor.
     *
     * @param aGuid
     */
    public LoginTagItem(String aGuid) {
        super(aGuid);
    }
}
