/*
 * Pulls one Atom entry's fields out of its raw text with the Utitlites helpers. ParseLink writes
 * into the FeedData, and the others return text.
 */
package com.fenrivik.zanewspapers.Model;

import static com.fenrivik.zanewspapers.Model.Utitlites.attr;
import static com.fenrivik.zanewspapers.Model.Utitlites.tagText;

/**
 * Reads one Atom entry.
 */
public class FeedAtomParser {
    // sets the article link (rel alternate or none) and the image (an image enclosure)
    public static void ParseLink(String entry, FeedData feedData) {
        for (String tag : Utitlites.startTags(entry, "link")) {
            String rel = attr(tag, "rel");
            String type = attr(tag, "type");
            // The first link with no rel or with rel alternate wins, because later ones are
            // skipped once a link is set. An image enclosure replaces the image each time one is
            // found, so the last one counts.
            if (feedData.getLink() == null && (rel == null || rel.equals("alternate"))) {
                feedData.setLink(attr(tag, "href"));
            } else if ("enclosure".equals(rel) && type != null && type.startsWith("image")) {
                feedData.setLinkImage(attr(tag, "href"));
            }
        }
    }

    public static String ParseTitle(String entry) {
        return tagText(entry, "title");
    }

    public static String ParsePubDate(String entry) {
        return tagText(entry, "published", "updated");
    }

    public static String ParseDescription(String entry) {
        return tagText(entry, "summary", "content");
    }
}
