/*
 * Runs FeedParser on byte streams made from strings. One feed mixes the XML features the reader
 * handles, and a list of inputs must each be refused with an IOException.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * FeedParser on an RSS feed with entities, CDATA, namespaced and unknown elements and
 * missing ones, and on broken XML.
 */
public class FeedParserTest {

    @Test
    public void readsChannelAndItemsWithEntitiesCdataAndMissingElements() throws Exception {
        // The prolog carries a processing instruction and a comment, the self link uses the
        // declared atom prefix, and the image has a title of its own.
        NewsItem feed = parse("<?xml version=\"1.0\"?>\n<!-- c --><rss version=\"2.0\" xmlns:atom=\"http://www.w3.org/2005/Atom\">"
                + "<channel><title>A &amp; B &#233;&#x20AC;</title><link>http://a/</link>"
                + "<atom:link href=\"http://self\"/><description><![CDATA[<b>x</b> & y]]></description>"
                + "<image><title>logo</title></image>"
                + "<item><title> One </title><link>http://a/1?p=1&amp;q=2</link><description>d &lt;1&gt;</description></item>"
                + "<item><title>Two</title></item><item/></channel></rss>");
        // The channel title comes out as "A & B é€", not the image's "logo", so a nested title
        // does not replace it.
        assertEquals("A & B \u00e9\u20ac|<b>x</b> & y|http://a/", feed.title + "|" + feed.description + "|" + feed.link);
        FeedEntry[] items = feed.getItems();
        assertEquals(3, items.length);
        // " One " comes back trimmed as "One", and the escaped "&amp;" in the link is decoded.
        assertEquals("One|d <1>|http://a/1?p=1&q=2", items[0].title + "|" + items[0].description + "|" + items[0].link);
        assertEquals("Two", items[1].title);
        assertNull(items[1].description);
        assertNull(items[1].link);
        // Elements that are missing leave null fields, and an empty item still counts as an item.
        assertNull(items[2].title);
    }

    @Test
    public void refusesBrokenXmlAndDocumentsWithoutChannel() {
        // In order: a mismatched end tag, unclosed elements, an entity cut by a space, a tag cut
        // at the end, an undeclared prefix, text with no root, items without a channel, and empty
        // input.
        String[] broken = { "<rss><channel><title>x</channel></rss>", "<rss><channel><title>x</title>",
                "<rss><channel><title>a &amp b</title></channel></rss>", "<rss><channel/></rss><x",
                "<rss><x:channel/></rss>", "update.version=1.0.0\n", "<rss><item/></rss>", "" };
        for (int i = 0; i < broken.length; i++) {
            try {
                parse(broken[i]);
                fail("parsed " + broken[i]);
            } catch (IOException e) {
                // XmlParseException
            }
        }
    }

    private static NewsItem parse(String xml) throws IOException {
        // getBytes uses the platform charset, which is harmless here because every input is ASCII
        // and non-ASCII chars come only from references.
        return new FeedParser().parse(new ByteArrayInputStream(xml.getBytes()));
    }
}
