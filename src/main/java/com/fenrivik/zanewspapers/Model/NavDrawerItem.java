/*
 * Holds a drawer entry's title, icon resource, counter visibility and counter text; only the title
 * and the visibility flag have getters.
 */
package com.fenrivik.zanewspapers.Model;

public class NavDrawerItem {
    private String title;
    private int icon;
    private boolean counterVisibility;
    private String count;

    public NavDrawerItem(String title, int icon, boolean counterVisibility, String count) {
        this.title = title;
        this.icon = icon;
        this.counterVisibility = counterVisibility;
        this.count = count;
    }

    public String getTitle() { return title; }
    public boolean getCounterVisibility() { return counterVisibility; }
}
