package com.fenrivik.zanewspapers.Model;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utitlites {
    private static final String DATE_FORMAT = "yyyyMMddHHmmss";
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    private static final int CI = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    private static final Pattern XML_ENCODING = Pattern.compile("<\\?xml[^>]*?encoding\\s*=\\s*[\"']([^\"']+)", CI);
    private static final Pattern IMAGE_LINK = Pattern.compile("https?://[^\\s\"'<>()]+?\\.(?:jpe?g|png|webp)(?:\\?[^\\s\"'<>()]*)?(?![^\\s\"'<>()])", CI);
    private static final Pattern IMG_SRC = Pattern.compile("<img\\s(?:[^>]*?\\s)?src\\s*=\\s*([\"'])(.*?)\\1", CI);
    private static final Pattern TAG = Pattern.compile("</?[a-z!][^>]*>", CI);
    private static final Pattern ENTITY = Pattern.compile("&(#x[0-9a-f]{1,6}|#\\d{1,7}|amp|lt|gt|quot|apos|nbsp);", CI);

    public static String convertStreamToString(InputStream is) throws IOException {
        return convertStreamToString(is, "UTF-8");
    }

    public static String convertStreamToString(InputStream is, String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = is.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(charset);
    }

    public static long ConvertDateToLong(Date date) {
        return Long.parseLong(new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date));
    }

    // true when the feed loaded at storedLong is due for a refresh (30 minutes)
    public static boolean CompareTwoDateTime(Date now, String storedLong) {
        return isOlderThan(now, storedLong, 30 * 60 * 1000L);
    }

    public static boolean CompareTwoDateTime_UpdateData_CheckAdmobKey(Date now, String storedLong) {
        return isOlderThan(now, storedLong, 24 * 3600 * 1000L);
    }

    private static boolean isOlderThan(Date now, String storedLong, long millis) {
        try {
            return now.getTime() - new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(storedLong).getTime() > millis;
        } catch (ParseException e) {
            return true;
        }
    }

    // the server's URL-safe Base64 encoding of lists and links
    public static String EncryptionString2(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), BASE64_FLAGS);
    }

    // null when the text is not valid Base64
    public static String DecryptionString(String text) {
        try {
            return new String(Base64.decode(text.trim(), BASE64_FLAGS), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static String getEncodingOfXMLFile(String xml) {
        return xml == null ? null : find(XML_ENCODING, xml, 1);
    }

    // end -1 or past the end means up to the end
    public static String SubString(String s, int start, int end) {
        return s.substring(start, end < 0 || end > s.length() ? s.length() : end);
    }

    // the first image link that is not a gif (gifs are mostly icons and tracking pixels), in the
    // item's own part of the text (not an RDF channel's logo before it)
    public static String getAllImageLinks(String text) {
        return find(IMAGE_LINK, unescape(FeedRSSParser.ownItem(text)), 0);
    }

    public static String GetImageUrl(String html) {
        return find(IMG_SRC, unescape(html), 2);
    }

    public static void FixTitleAndDescription(FeedData feed) {
        feed.setTitle(plainText(feed.getTitle()));
        feed.setDescription(plainText(feed.getDescription()));
    }

    public static String GetFullURL(String link, String baseUrl) {
        if (link == null) return null;
        link = link.trim();
        try {
            return new URL(new URL(baseUrl), link).toString();
        } catch (MalformedURLException e) {
            return link;
        }
    }

    // Shared by the feed parsers

    // CDATA wrappers and tags removed, whitespace collapsed. RSS often escapes its HTML, so entities
    // are resolved once before the tags go (the XML level) and once after (the HTML level, e.g.
    // "&amp;nbsp;").
    static String plainText(String text) {
        if (text == null) return null;
        text = unescape(text.replace("<![CDATA[", "").replace("]]>", ""));
        return unescape(TAG.matcher(text).replaceAll(" ")).replaceAll("\\s+", " ").trim();
    }

    // content of the first element found among tags, CDATA unwrapped and trimmed; null when none
    // has text
    static String tagText(String xml, String... tags) {
        for (String tag : tags) {
            String q = Pattern.quote(tag);
            String text = find(Pattern.compile("<" + q + "(?:\\s[^>]*)?(?<!/)>(.*?)</" + q + "\\s*>", CI), xml, 1);
            if (text != null) {
                text = text.replace("<![CDATA[", "").replace("]]>", "").trim();
                if (!text.isEmpty()) return text;
            }
        }
        return null;
    }

    // the opening tags <tag ...> in xml, in order
    static List<String> startTags(String xml, String tag) {
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile("<" + Pattern.quote(tag) + "(?=[\\s/>])[^>]*>", CI).matcher(xml);
        while (m.find()) {
            found.add(m.group());
        }
        return found;
    }

    // the first name="value" (or 'value') in the text, entities resolved
    static String attr(String text, String name) {
        String value = find(Pattern.compile("(?<![\\w:.-])" + Pattern.quote(name) + "\\s*=\\s*([\"'])(.*?)\\1", CI), text, 2);
        return value == null ? null : unescape(value).trim();
    }

    private static String find(Pattern pattern, String text, int group) {
        Matcher m = pattern.matcher(text);
        return m.find() ? m.group(group) : null;
    }

    private static String unescape(String text) {
        Matcher m = ENTITY.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = m.group(1).toLowerCase(Locale.US);
            String c = switch (name) {
                case "amp" -> "&";
                case "lt" -> "<";
                case "gt" -> ">";
                case "quot" -> "\"";
                case "apos" -> "'";
                case "nbsp" -> " ";
                default -> {
                    int cp = name.charAt(1) == 'x' ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
                    yield Character.isValidCodePoint(cp) ? new String(Character.toChars(cp)) : m.group();
                }
            };
            m.appendReplacement(out, Matcher.quoteReplacement(c));
        }
        m.appendTail(out);
        return out.toString();
    }
}
