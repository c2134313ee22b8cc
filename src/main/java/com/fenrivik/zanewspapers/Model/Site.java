/*
 * Plain holder for one news site: its id, name, URL, icon path, description, country code,
 * isDefault and modify ints, list position, a checked flag that starts true, and its SiteItem
 * list. EditSiteActivity changes the name and DynamicListView rewrites the position after a drag,
 * and each then saves the site through DatabaseHelper.UpdateSite.
 */
package com.fenrivik.zanewspapers.Model;

import java.util.ArrayList;

public class Site {
    private int id;
    private String siteName;
    private String siteURL;
    private String siteIconPath;
    private String siteDescription;
    private String countryCode;
    private int isDefault;
    /**
     * Sort index in the site list; after a drag, each site gets its index from 0 to n-1 in the new
     * order.
     */
    private int position;
    private int modify;
    private boolean ischeckedflag = true;
    /**
     * Starts as an empty list, so getSiteItemList returns non-null unless setSiteItemList is given
     * null.
     */
    private ArrayList<SiteItem> siteItemList = new ArrayList<SiteItem>();

    public int getID() { return id; }
    public void setID(int id) { this.id = id; }
    public String GetSiteName() { return siteName; }
    public void SetSiteName(String siteName) { this.siteName = siteName; }
    public String GetSiteURL() { return siteURL; }
    public void SetSiteURL(String siteURL) { this.siteURL = siteURL; }
    public String GetSiteIconPath() { return siteIconPath; }
    public void SetSiteIconPath(String siteIconPath) { this.siteIconPath = siteIconPath; }
    public String getSiteDescription() { return siteDescription; }
    public void setSiteDescription(String siteDescription) { this.siteDescription = siteDescription; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public int GetIsDefault() { return isDefault; }
    public void SetIsDefault(int isDefault) { this.isDefault = isDefault; }
    public int GetPosition() { return position; }
    public void SetPosition(int position) { this.position = position; }
    public int getModify() { return modify; }
    public void setModify(int modify) { this.modify = modify; }
    public boolean ischeckedflag() { return ischeckedflag; }
    public void setIscheckedflag(boolean ischeckedflag) { this.ischeckedflag = ischeckedflag; }
    public ArrayList<SiteItem> getSiteItemList() { return siteItemList; }
    public void setSiteItemList(ArrayList<SiteItem> siteItemList) { this.siteItemList = siteItemList; }
}
