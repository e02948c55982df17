/*
 * Sends requests through UrlHttpUtil and RequestEvent while StandInProxy routes the JVM's HTTP
 * traffic to a StandInServer built from the stubs/standin/data files. The tests then check the
 * bodies returned and the event bodies the server recorded. Each test has to call start, because
 * tearDown closes the proxy that start creates.
 */
package com.dalretor.browser.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalretor.browser.Singletons;
import com.dalretor.browser.StandInProxy;
import com.dalretor.browser.utilitys.UrlHttpUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Requests as the app writes them, answered by the stand-in server through the JVM's HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StandInProxy proxy;
    private StandInServer server;

    private void start(File data) throws Exception {
        proxy = new StandInProxy(data);
        // The server is kept so the tests can read back the request bodies it recorded.
        server = proxy.server;
    }

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
    }

    @After
    public void tearDown() {
        proxy.close();
    }

    @Test
    public void getAndPostReturnTheBodyAndNullOnFailure() throws Exception {
        start(new File("stubs/standin/data"));
        // The query part is URL-encoded into the path before the request is sent.
        String body = UrlHttpUtil.get("http://yandex.ru/v3/search/" + URLEncoder.encode("key=weather&"));
        assertTrue(body, body.contains("weather today"));
        body = UrlHttpUtil.post("http://yandex.ru/v3/events/", "category=a&action=b");
        assertTrue(body, body.contains("ok"));
        // The post body reaches the server unchanged, as its first recorded event.
        assertEquals("category=a&action=b", server.events().get(0));
        // A path the server has no answer for makes get return null rather than throw.
        assertNull(UrlHttpUtil.get("http://yandex.ru/no/such/path"));
    }

    @Test
    public void eventsReachTheServerOneAfterAnother() throws Exception {
        start(new File("stubs/standin/data"));
        RequestEvent.event(context, "enter", "search", "http://a.example/?x=1&y=2");
        RequestEvent.event(context, "click", "incognito", "true");
        // Events are not sent on the test thread, so the test polls up to 100 times at 50 ms,
        // about five seconds, for both of them to arrive.
        for (int i = 0; i < 100 && server.events().size() < 2; i++) {
            Thread.sleep(50);
        }
        List<String> events = server.events();
        assertEquals(2, events.size());
        // Each event is a form body of category, action and the encoded label, followed by further
        // fields, and the events arrive in the order they were sent.
        assertTrue(events.get(0), events.get(0).startsWith(
                "category=enter&action=search&label=" + URLEncoder.encode("http://a.example/?x=1&y=2") + "&"));
        assertTrue(events.get(1), events.get(1).startsWith("category=click&action=incognito&label=true&"));
    }
}
