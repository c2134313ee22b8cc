/*
 * Plain holder for one feed of a site: its id, the owning siteID, a name and a URL each with a
 * backup copy, a text encoding, the flag ints isFavorite, isSync, isDefault and isHide, a position
 * and a loaded time. DetailSiteActivity gets a site's items from
 * DatabaseHelper.getSiteItemsBySiteID and hands them to its pager adapter.
 */
package com.fenrivik.zanewspapers.Model;

public class SiteItem {
    private int id;
    /**
     * Matches Site.getID() of the owning site, which is the key getSiteItemsBySiteID is called
     * with.
     */
    private int siteID;
    private String siteItemName;
    private String siteItemURL;
    /**
     * A second name and URL stored beside the current pair; each one changes only through its own
     * setter.
     */
    private String siteItemNameBackup;
    private String siteItemURLBackup;
    private String encoding;
    // 1: the feed is downloaded through the server
    private int isFavorite;
    private int isSync;
    private int position;
    private int isDefault;
    private int isHide;
    private long loadedTime;

    public int getID() { return id; }
    public void setID(int id) { this.id = id; }
    public int getSiteID() { return siteID; }
    public void setSiteID(int siteID) { this.siteID = siteID; }
    public String getSiteItemName() { return siteItemName; }
    public void setSiteItemName(String siteItemName) { this.siteItemName = siteItemName; }
    public String getSiteItemURL() { return siteItemURL; }
    public void setSiteItemURL(String siteItemURL) { this.siteItemURL = siteItemURL; }
    public String getSiteItemNameBackup() { return siteItemNameBackup; }
    public void setSiteItemNameBackup(String siteItemNameBackup) { this.siteItemNameBackup = siteItemNameBackup; }
    public String getSiteItemURLBackup() { return siteItemURLBackup; }
    public void setSiteItemURLBackup(String siteItemURLBackup) { this.siteItemURLBackup = siteItemURLBackup; }
    public String getEncoding() { return encoding; }
    public void setEncoding(String encoding) { this.encoding = encoding; }
    public int getIsFavorite() { return isFavorite; }
    public void setIsFavorite(int isFavorite) { this.isFavorite = isFavorite; }
    public int getIsSync() { return isSync; }
    public void setIsSync(int isSync) { this.isSync = isSync; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public int getIsDefault() { return isDefault; }
    public void setIsDefault(int isDefault) { this.isDefault = isDefault; }
    public int getIsHide() { return isHide; }
    public void setIsHide(int isHide) { this.isHide = isHide; }
    public long getLoadedTime() { return loadedTime; }
    public void setLoadedTime(long loadedTime) { this.loadedTime = loadedTime; }
}
