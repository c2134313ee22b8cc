/*
 * Checks the feed text helpers in isolation by passing hand-built strings to their static methods,
 * with no network or database involved. The tests cover resolving links against a feed URL,
 * turning titles and descriptions into plain text, and picking image and link URLs out of RSS,
 * Atom and RDF fragments. They also check the round trip of the URL encoding sent to the server.
 */
package com.fenrivik.zanewspapers;

import static org.junit.Assert.*;

import com.fenrivik.zanewspapers.Model.FeedAtomParser;
import com.fenrivik.zanewspapers.Model.FeedData;
import com.fenrivik.zanewspapers.Model.FeedRSSParser;
import com.fenrivik.zanewspapers.Model.Utitlites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedParsingTest {
    @Test
    public void linksResolveAgainstTheItemUrl() {
        String base = "http://x.example/news/rss.xml";
        // A leading slash resolves against the host root and the spaces around it are dropped. A
        // bare name resolves against the feed's folder, so news/rss.xml with 2.html gives
        // news/2.html. An absolute URL passes through unchanged.
        assertEquals("http://x.example/a/1.html", Utitlites.GetFullURL(" /a/1.html ", base));
        assertEquals("http://x.example/news/2.html", Utitlites.GetFullURL("2.html", base));
        assertEquals("https://y.example/3", Utitlites.GetFullURL("https://y.example/3", base));
    }

    @Test
    public void titleAndDescriptionBecomePlainText() {
        FeedData f = new FeedData();
        // The title mixes a CDATA wrapper, a tag and an entity. The description is escaped HTML
        // holding decimal and hex character references and a doubly escaped ampersand. The
        // expected results show that escaping is undone until plain text remains.
        f.setTitle("<![CDATA[Rand <b>firms</b> &amp; rates]]>");
        f.setDescription("&lt;p&gt;Caf&#233; &#x2013; rain &amp;amp; wind&lt;/p&gt;");
        Utitlites.FixTitleAndDescription(f);
        assertEquals("Rand firms & rates", f.getTitle());
        assertEquals("Café – rain & wind", f.getDescription());
    }

    @Test
    public void imageSourcesAndAtomLinks() {
        // The enclosure is audio, so no image comes from it, while the media thumbnail's URL is
        // taken.
        String item = "><title>T</title><enclosure url=\"http://x/a.mp3\" type=\"audio/mpeg\"/><media:thumbnail url=\"http://x/t.jpg\"/>";
        assertNull(FeedRSSParser.ParseEnclosure(item));
        assertEquals("http://x/t.jpg", FeedRSSParser.ParseThumbnail(item));
        // A bare image URL in text is not picked up, only img src values. Of the two images, the
        // .gif is passed over and the .jpg is returned. An escaped img tag still yields its
        // single-quoted relative src as it stands.
        assertNull(Utitlites.getAllImageLinks("<p>http://x/dot.gif</p>"));
        assertEquals("http://x/p.jpg", Utitlites.getAllImageLinks("<img src=\"http://x/dot.gif\"> <img src='http://x/p.jpg'>"));
        assertEquals("/p/5", Utitlites.GetImageUrl("&lt;img class=\"a\" src='/p/5'&gt;"));

        FeedData f = new FeedData();
        // Of three links, the replies link is ignored, the image enclosure becomes the image link
        // and the link without rel becomes the article link.
        FeedAtomParser.ParseLink("<link rel=\"replies\" href=\"http://x/c\"/><link rel=\"enclosure\" type=\"image/jpeg\" href=\"http://x/i.jpg\"/><link href=\"http://x/a\"/>", f);
        assertEquals("http://x/a", f.getLink());
        assertEquals("http://x/i.jpg", f.getLinkImage());
    }

    @Test
    public void rdfTextFromTheChannelItemsListReadsTheFirstItem() {
        // The text begins at the end of an RDF channel's items list and is followed by the channel
        // image with its own title and link. The parser must skip those and read the first item's
        // title and link, and the logo URL must not count as an article image.
        String rdf = "s><rdf:Seq/></items></channel><image><title>Logo</title><url>http://x/logo.png</url><link>http://x/</link></image>"
                + "<item rdf:about=\"http://x/1\"><title>First</title><link>http://x/1</link>";
        assertEquals("First", FeedRSSParser.ParserTitle(rdf));
        assertEquals("http://x/1", FeedRSSParser.ParseLink(rdf));
        assertNull(Utitlites.getAllImageLinks(rdf));
    }

    @Test
    public void serverLinkEncodingIsUrlSafeAndReversible() {
        // Non-ASCII letters, a query and '>' characters go in. The code must contain none of '/',
        // '+' or '=' and must still decode back to the same string.
        String url = "http://x.example/ü?q=>>?";
        String code = Utitlites.EncryptionString2(url);
        assertFalse(code, code.matches(".*[/+=].*"));
        assertEquals(url, Utitlites.DecryptionString(code));
    }
}
