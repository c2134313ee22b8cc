package com.fenrivik.zanewspapers.Model;

import static com.fenrivik.zanewspapers.Model.Utitlites.plainText;
import static com.fenrivik.zanewspapers.Model.Utitlites.tagText;

/**
 * Reads one <url> entry of a (Google news) sitemap.
 */
public class SitemapParser {
    public static String ParseLink(String url) {
        return plainText(tagText(url, "loc"));
    }

    // plain text already: the feed page does not clean sitemap titles
    public static String ParseTitle(String url) {
        String title = plainText(tagText(url, "news:title"));
        return title != null ? title : ParseLink(url);
    }

    public static String ParsePubDate(String url) {
        return tagText(url, "news:publication_date", "lastmod");
    }
}
