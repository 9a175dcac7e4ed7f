/*
 * Runs the online music list against a local HTTP server on a free port, whose status code and
 * body each test sets before calling getData. The server counts every request in hits, so a test
 * can tell a real fetch from a read of the stored copy. NetJsonCache shows what was kept: whether
 * the theme entry has expired and whether its JSON was stored. getData returns before its fetch
 * ends, so the tests poll with waitFor, which also runs the main looper so that results posted
 * there arrive.
 */
package com.bradalio.newvideo.creator.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bradalio.newvideo.creator.play.MusicMedia;
import com.bradalio.newvideo.creator.material.net.NetManager;
import com.bradalio.newvideo.creator.utils.NetJsonCache;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The online music list: fetched once, then read from the on-disk cache until its day is up; a failed
 * or broken fetch makes it expire at once so that the next call fetches again.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicDataWrapperTest {

    /**
     * One category holding two songs; time is in seconds, since the test expects time 185 to come
     * back as a duration of 185000 ms.
     */
    private static final String JSON = "{\"status\":1,\"data\":[{\"id\":3,\"name\":\"Pop\",\"conf\":["
            + "{\"material\":{\"name\":\"song1\",\"album\":\"a1.png\",\"time\":185,\"data_url\":\"http://h/s1.mp3\"}},"
            + "{\"material\":{\"name\":\"song2\",\"album\":\"a2.png\",\"time\":60,\"data_url\":\"http://h/s2.mp3\"}}]}]}";

    private HttpServer server;
    /**
     * Atomic because the handler increments it on the server's thread while the test thread reads
     * it; it counts every request, whatever status is answered.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Volatile because the test changes status and body mid-test while the server thread reads
     * them for the next response.
     */
    private volatile int status = 200;
    private volatile String body = JSON;
    private Application app;
    private NetJsonCache cache;

    @Before
    public void setUp() throws Exception {
        // Port 0 asks the system for any free port, and a backlog of 0 takes the system default;
        // the real port is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the exact byte count of the body, and the same body goes out with
            // whatever status is set, 500 included.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Points NetManager at this server before any request is made; tearDown clears it so no
        // later test reaches a stopped server.
        System.setProperty(NetManager.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        app = RuntimeEnvironment.getApplication();
        // Used to read the expiry flag and stored JSON under the wrapper's keys, and to force the
        // entry to expire.
        cache = NetJsonCache.getInstance(app);
    }

    @After
    public void tearDown() {
        System.clearProperty(NetManager.BASE_URL_PROPERTY);
        server.stop(0);
    }

    /**
     * Polls every 20 ms for up to 10 s and throws AssertionError when time runs out.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            // Robolectric's main looper runs posted work only when idled, so without this a result
            // posted by the fetch would never reach the list.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fetchesOnceThenReadsCacheUntilExpired() throws Exception {
        MusicDataWrapper wrapper = MusicDataWrapper.getInstance();
        wrapper.getData(app);
        waitFor(() -> wrapper.getMusicList().size() == 2);
        // Exactly one request for the first load.
        assertEquals(1, hits.get());
        MusicMedia first = wrapper.getMusicList().get(0);
        assertEquals("song1", first.getName());
        // 185 s from the JSON becomes 185000 ms.
        assertEquals(185000, first.getDuration());
        assertEquals("http://h/s1.mp3", first.getPath());
        // A good fetch leaves the entry fresh.
        assertFalse(cache.isExpires(app, MusicDataWrapper.KEY_THEME_Expires));

        // Fresh: the list comes from the stored copy, with no request.
        wrapper.getData(app);
        // Checked at once with no wait: a fresh entry fills the list without a request.
        assertEquals(2, wrapper.getMusicList().size());
        // Gives any stray request time to reach the server, so hits still being 1 shows none was
        // made.
        Thread.sleep(200);
        assertEquals(1, hits.get());

        // Expired: fetched again.
        cache.setNetApiMaxAge(app, MusicDataWrapper.KEY_THEME_Expires, 0);
        // A max age of 0 makes the entry expire at once.
        assertTrue(cache.isExpires(app, MusicDataWrapper.KEY_THEME_Expires));
        wrapper.getData(app);
        waitFor(() -> hits.get() == 2);
    }

    @Test
    public void failedFetchExpiresAtOnceButKeepsStoredList() throws Exception {
        MusicDataWrapper wrapper = MusicDataWrapper.getInstance();
        // The first fetch fails with a server error.
        status = 500;
        wrapper.getData(app);
        // Waits for the expiry flag as well as the request, since the flag is set only after the
        // response has been handled.
        waitFor(() -> hits.get() == 1 && cache.isExpires(app, MusicDataWrapper.KEY_THEME_Expires));
        // Nothing is stored from a failed fetch.
        assertNull(cache.get(MusicDataWrapper.KEY_THEME_JSON));

        status = 200;
        wrapper.getData(app);
        waitFor(() -> wrapper.getMusicList().size() == 2);
        // A good fetch after the failure leaves the entry fresh again.
        assertFalse(cache.isExpires(app, MusicDataWrapper.KEY_THEME_Expires));

        // A copy is stored: a failed refresh still hands it out, and the next call retries.
        cache.setNetApiMaxAge(app, MusicDataWrapper.KEY_THEME_Expires, 0);
        status = 500;
        // Emptying the list shows the two songs return from the stored copy, since this fetch
        // fails.
        wrapper.getMusicList().clear();
        wrapper.getData(app);
        waitFor(() -> wrapper.getMusicList().size() == 2);
        // Three requests: the failed one, the good one and this failed refresh.
        assertEquals(3, hits.get());
        // The failed refresh leaves the entry expired, so the next call fetches again.
        assertTrue(cache.isExpires(app, MusicDataWrapper.KEY_THEME_Expires));
    }

    @Test
    public void bodyThatIsNotJsonIsNotStoredAndExpires() throws Exception {
        MusicDataWrapper wrapper = MusicDataWrapper.getInstance();
        // Status stays 200, but the body cannot be parsed as JSON.
        body = "<html>busy</html>";
        wrapper.getData(app);
        waitFor(() -> hits.get() == 1 && cache.isExpires(app, MusicDataWrapper.KEY_THEME_Expires));
        assertNull(cache.get(MusicDataWrapper.KEY_THEME_JSON));
        // Nothing was parsed into the list.
        assertEquals(0, wrapper.getMusicList().size());
    }

    @Test
    public void songWithoutTimeKeepsTheRestOfTheList() throws Exception {
        MusicDataWrapper wrapper = MusicDataWrapper.getInstance();
        // Emptied first so the count of two comes from this body alone.
        wrapper.getMusicList().clear();
        // The first song has no time field; the second has 60.
        body = "{\"status\":1,\"data\":[{\"id\":3,\"name\":\"Pop\",\"conf\":["
                + "{\"material\":{\"name\":\"song1\",\"album\":\"a1.png\",\"data_url\":\"http://h/s1.mp3\"}},"
                + "{\"material\":{\"name\":\"song2\",\"album\":\"a2.png\",\"time\":60,\"data_url\":\"http://h/s2.mp3\"}}]}]}";
        wrapper.getData(app);
        // parsed (two songs) or given up on (expired at once)
        waitFor(() -> wrapper.getMusicList().size() == 2 || cache.isExpires(app, MusicDataWrapper.KEY_THEME_Expires));
        assertEquals(2, wrapper.getMusicList().size());
        assertEquals("song1", wrapper.getMusicList().get(0).getName());
        assertEquals("http://h/s1.mp3", wrapper.getMusicList().get(0).getPath());
        MusicMedia second = wrapper.getMusicList().get(1);
        assertEquals("song2", second.getName());
        // 60 s becomes 60000 ms.
        assertEquals(60000, second.getDuration());
        // The missing time did not count as a failed fetch.
        assertFalse(cache.isExpires(app, MusicDataWrapper.KEY_THEME_Expires));
    }
}
