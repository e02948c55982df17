/*
 * Checks helpers that hold no app state: whether title-bar text is searched or loaded, which day
 * group a timestamp falls in, JSON parsing that returns null instead of throwing, and
 * HtmlUtility.readFileFormat's joined output and closed file.
 */
package com.dalretor.browser.utilitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the title bar searches or loads, the history's day groups, and the JSON checks. */
@RunWith(RobolectricTestRunner.class)
public class UrlStrUtilTest {

    @Test
    public void wordsAreSearchedAndAddressesGetAScheme() {
        // Text with a space is searched even if it holds a domain; a single token with a domain,
        // an IP with port, a scheme or about: is loaded, and surrounding spaces are ignored.
        assertTrue(UrlStrUtil.isSearch("news"));
        assertTrue(UrlStrUtil.isSearch("weather in example.com"));
        assertFalse(UrlStrUtil.isSearch(" example.com/a?b=1 "));
        assertFalse(UrlStrUtil.isSearch("192.168.0.1:8080"));
        assertFalse(UrlStrUtil.isSearch("https://a.example/"));
        assertFalse(UrlStrUtil.isSearch("about:blank"));

        assertEquals("http://example.com/a", UrlStrUtil.checkUrl(" example.com/a "));
        assertEquals("HTTPS://a.example/", UrlStrUtil.checkUrl("HTTPS://a.example/"));
    }

    @Test
    public void timesFallIntoCalendarDays() {
        // Local midnights from Calendar set the group bounds. Each midnight belongs to the later
        // group and one millisecond before it to the earlier, so today - 1 gives 1 and dayBefore -
        // 1 gives 3.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long today = midnight.getTimeInMillis();
        midnight.add(Calendar.DAY_OF_YEAR, -1);
        long yesterday = midnight.getTimeInMillis();
        midnight.add(Calendar.DAY_OF_YEAR, -1);
        long dayBefore = midnight.getTimeInMillis();

        assertEquals(0, UrlStrUtil.getIntervalTime(System.currentTimeMillis()));
        assertEquals(0, UrlStrUtil.getIntervalTime(today));
        assertEquals(1, UrlStrUtil.getIntervalTime(today - 1));
        assertEquals(1, UrlStrUtil.getIntervalTime(yesterday));
        assertEquals(2, UrlStrUtil.getIntervalTime(yesterday - 1));
        assertEquals(2, UrlStrUtil.getIntervalTime(dayBefore));
        assertEquals(3, UrlStrUtil.getIntervalTime(dayBefore - 1));
    }

    @Test
    public void jsonIsRecognisedAndBadTextGivesNull() {
        assertTrue(UrlStrUtil.isGoodJson("{\"list\":[]}"));
        assertTrue(UrlStrUtil.isGoodJson("[1,2]"));
        assertFalse(UrlStrUtil.isGoodJson("no network"));

        assertEquals(7, UrlStrUtil.buildJsonObject("{\"flag\":7}").optInt("flag"));
        // Text of the wrong kind, or null, gives null from both builders rather than an exception.
        assertNull(UrlStrUtil.buildJsonObject("[1]"));
        assertNull(UrlStrUtil.buildJsonObject(null));
        assertEquals(2, UrlStrUtil.buildJSONArray("[1,2]").length());
        assertNull(UrlStrUtil.buildJSONArray("{}"));
    }

    @Test
    public void aReadFileIsJoinedAndLeftClosed() throws Exception {
        File page = File.createTempFile("page", ".html");
        page.deleteOnExit();
        Files.write(page.toPath(), "<p>a</p>\n<p>b</p>".getBytes("utf-8"));
        assertEquals("<p>a</p><p>b</p>", HtmlUtility.readFileFormat(page.getPath(), "utf-8"));
        // /proc/self/fd holds one link per open descriptor of this process; none resolving to the
        // temp file shows the reader closed it.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().equals(page.getCanonicalPath()));
        }
    }
}
