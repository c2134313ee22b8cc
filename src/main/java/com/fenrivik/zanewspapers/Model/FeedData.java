/*
 * Plain holder for one article: its id, the site and site item it belongs to, its title, link,
 * image link, description, raw date string and load time, and two int flags. The flags are used as
 * 0 or 1. FeedAdapter stars titles whose isFavorite is 1 and toggles the flag with 1 - value.
 */
package com.fenrivik.zanewspapers.Model;

public class FeedData {
    private int id;
    private int siteID;
    private int siteItemID;
    private String title;
    private String link;
    private String linkImage;
    private String description;
    private String pubDateString;
    private long loadTime;
    /**
     * Read mark. FeedAdapter sets it to 1 on a tap, saves it with UpdateFeedRead and fades rows
     * where it is 1.
     */
    private int isRead;
    // the user's favourite mark on this article
    private int isFavorite;

    public int getID() { return id; }
    public void setID(int id) { this.id = id; }
    public int getSiteID() { return siteID; }
    public void setSiteID(int siteID) { this.siteID = siteID; }
    public int getSiteItemID() { return siteItemID; }
    public void setSiteItemID(int siteItemID) { this.siteItemID = siteItemID; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getLinkImage() { return linkImage; }
    public void setLinkImage(String linkImage) { this.linkImage = linkImage; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getPubDateString() { return pubDateString; }
    public void setPubDateString(String pubDateString) { this.pubDateString = pubDateString; }
    public long getLoadTime() { return loadTime; }
    public void setLoadTime(long loadTime) { this.loadTime = loadTime; }
    public int getIsRead() { return isRead; }
    public void setIsRead(int isRead) { this.isRead = isRead; }
    public int getIsFavorite() { return isFavorite; }
    public void setIsFavorite(int isFavorite) { this.isFavorite = isFavorite; }
}
