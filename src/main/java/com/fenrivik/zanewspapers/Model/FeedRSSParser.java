package com.fenrivik.zanewspapers.Model;

import static com.fenrivik.zanewspapers.Model.Utitlites.attr;
import static com.fenrivik.zanewspapers.Model.Utitlites.startTags;
import static com.fenrivik.zanewspapers.Model.Utitlites.tagText;

/**
 * Reads one RSS 2.0 or RSS 1.0 (RDF) item from the text the feed page cuts after "<item".
 */
public class FeedRSSParser {
    public static String ParseLink(String item) {
        item = ownItem(item);
        String link = Utitlites.plainText(tagText(item, "link"));
        return link != null ? link : attr(item, "rdf:about");
    }

    public static String ParserTitle(String item) {
        return tagText(ownItem(item), "title");
    }

    public static String ParsePubDate(String item) {
        return tagText(ownItem(item), "pubDate", "dc:date");
    }

    public static String ParseEnclosure(String item) {
        return imageUrl(item, "enclosure");
    }

    public static String ParseThumbnail(String item) {
        String url = imageUrl(item, "media:thumbnail");
        return url != null ? url : imageUrl(item, "media:content");
    }

    public static String ParseDescription(String item) {
        return tagText(ownItem(item), "description", "content:encoded");
    }

    // url of the first such tag whose type and medium, where given, say image
    private static String imageUrl(String item, String tag) {
        for (String t : startTags(ownItem(item), tag)) {
            String type = attr(t, "type");
            String medium = attr(t, "medium");
            if ((type == null || type.startsWith("image")) && (medium == null || medium.equals("image"))) {
                return attr(t, "url");
            }
        }
        return null;
    }

    // In RDF feeds the page's "<item" search first hits the channel's <items> list, so the text runs
    // on through the <image> block to the first item; only the part after that item's tag counts.
    static String ownItem(String text) {
        int start = text.lastIndexOf("<item");
        return start < 0 ? text : text.substring(start + 5);
    }
}
