/*
 * Maps a record of a URL, a name, a description and several browser-specific flags, notes, tags
 * and a rating to the table path /11/IDSC/10. Each value is a plain field with no encryption step,
 * and the column names are declared on the getters rather than the fields.
 */
package com.lanretro.vault.data;

import com.lanretro.vault.data.annotations.Column;
import com.lanretro.vault.data.annotations.Entity;
import com.lanretro.vault.data.annotations.Table;
import com.lanretro.vault.data.type.VaultObjectType;

 @Entity
 @Table(name = "/11/IDSC/10")
 
 public class Favorite extends IdscObject
 {
    private static final long serialVersionUID = 0x02;
    
    /**
     * Unlike the guid constructor, this one does not set type to FAVOURITE and leaves type as the
     * superclass constructor leaves it.
     */
    public Favorite() {
    }

    /**
     * Boxed types keep null apart from false or 0, so an unset flag or rating stays null.
     */
    protected Boolean ieFavoritesBar;
    protected String ieNote;
    protected Long ieRating;
    protected String ffTag;
    protected String ffKeyword;
    protected Boolean ffSideBar;
    protected Boolean toolbar;
    /**
     * Stored as bytes rather than a String, and getUrl and setUrl pass the same array reference in
     * and out.
     */
    protected byte[] url;
    protected String description;
    protected String name;
    
      
    
    @Column(name = "Description")
    public String getDescription() {
        return description;
    }
    
    @Column(name = "FF_Keyword")
    public String getFfKeyword() {
        return ffKeyword;
    }
    
    @Column(name = "FF_Sidebar")
    public Boolean getFfSideBar() {
        return ffSideBar;
    }
    
    @Column(name = "FF_Tags")
    public String getFfTag() {
        return ffTag;
    }
    
    @Column(name = "IE_FavoritesBar")
    public Boolean getIeFavoritesBar() {
        return ieFavoritesBar;
    }
    
    @Column(name = "IE_Notes")
    public String getIeNote() {
        return ieNote;
    }
    
    @Column(name = "IE_Rating")
    public Long getIeRating() {
        return ieRating;
    }
    
    @Column(name = "Name")
    public String getName() {
        return name;
    }
    
    @Column(name = "Toolbar")
    public Boolean getToolbar() {
        return toolbar;
    }
    
    @Column(name = "URL")
    public byte[] getUrl() {
        return url;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public void setFfKeyword(String ffKeyword) {
        this.ffKeyword = ffKeyword;
    }
    
    public void setFfSideBar(Boolean ffSideBar) {
        this.ffSideBar = ffSideBar;
    }
    
    public void setFfTag(String ffTag) {
        this.ffTag = ffTag;
    }
    
    public void setIeFavoritesBar(Boolean ieFavoritesBar) {
        this.ieFavoritesBar = ieFavoritesBar;
    }
    
    public void setIeNote(String ieNote) {
        this.ieNote = ieNote;
    }
    
    public void setIeRating(Long ieRating) {
        this.ieRating = ieRating;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setToolbar(Boolean toolbar) {
        this.toolbar = toolbar;
    }
    
    public void setUrl(byte[] url) {
        this.url = url;
    }

    /**
     * Sets type to FAVOURITE after the superclass has bound the guid.
     */
    public Favorite(String guid) {
        super(guid);
        this.type = VaultObjectType.FAVOURITE;
    }
 }
