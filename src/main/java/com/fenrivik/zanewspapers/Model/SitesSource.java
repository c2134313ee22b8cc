/*
 * Holds one country's newspaper list as Gson fills it from JSON: a version number and an array of
 * sites, each carrying its own array of feeds. Gson sets the fields by name, so each field name
 * has to match its JSON key. The int flags, such as is_default, isLeaf and direct, come back
 * through their getters unchanged.
 */
package com.fenrivik.zanewspapers.Model;

/**
 * The server's newspaper list of one country, as Gson reads it.
 */
public class SitesSource {
    public int version;
    private SiteSource[] sites;

    public int getVersion() { return version; }
    public SiteSource[] getSites() { return sites; }

    public static class SiteSource {
        private String name;
        private String url;
        /**
         * The underscore stays in the field name because the field name has to match the key Gson
         * reads.
         */
        private int is_default;
        private int modify;
        private String icon;
        private int isLeaf;
        private int direct;
        private String encoding;
        /**
         * Gson leaves this null when the JSON has no feeds key. getfeeds returns this same array.
         */
        private SiteItemSource[] feeds;

        public String getName() { return name; }
        public String getUrl() { return url; }
        public int is_default() { return is_default; }
        public int getModify() { return modify; }
        public String getIcon() { return icon; }
        public int isLeaf() { return isLeaf; }
        public int isDirect() { return direct; }
        public String getEncoding() { return encoding; }
        public SiteItemSource[] getfeeds() { return feeds; }
    }

    public static class SiteItemSource {
        private String name;
        private String url;
        private int direct;
        private String encoding;

        public String getName() { return name; }
        public String getUrl() { return url; }
        public int isDirect() { return direct; }
        public String getEncoding() { return encoding; }
    }
}
