package com.lanretro.mobile.idsafe.util.startpage;

/**
 * Supplies the data for each account tile; indexes run from 0 to getCount() minus one.
 */
public interface IDSafeAccountsPageContentAdapter {
	// Return the count of items
	public int getCount();
	
	// Return the title of the specific item
	public String getText(int index);
	
	// Return image Url of the specific item
	public String getImageUrl(int index);
	
	// Return url of the specific item
	public String getUrl(int index);
	
}
