/*
 * Runs a local JDK HttpServer that answers /page.html with 200 and a fixed HTML body, and every
 * other path with 404 and the same body. The tests use it to check UrlCache.getUrlWithCache. Cache
 * files appear only after a response body is read to its end, and later calls are then served from
 * them even with the server down. A non-200 answer gives null. The cache folder is emptied before
 * each test.
 */
package ch.blick.shared.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebResourceResponse;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlCacheTest {

    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Emptying the cache folder first means no files from an earlier test can serve a request.
        IOUtil.deleteRecursive(new File(URLConstants.EXTERNAL_CACHE_DIR));
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the server's default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<p>Hoi</p>".getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            // Paths other than /page.html still get a body, only with status 404.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/page.html") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        // The port is read from the running server because it was chosen at bind time.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void assertPage(WebResourceResponse response) throws IOException {
        assertEquals("text/html", response.getMimeType());
        assertEquals("UTF-8", response.getEncoding());
        InputStream data = response.getData();
        assertEquals("<p>Hoi</p>", new String(data.readAllBytes(), UTF_8));
        // After the whole body has been read, a further read returns -1.
        assertEquals(-1, data.read());
        data.close();
    }

    @Test
    public void readingTheBodyWritesTheCacheThatLaterCallsAreServedFrom() throws IOException {
        String url = url("/page.html");
        // The cache names the files for a URL with getNameFromUrl plus a .metadata or .content
        // suffix.
        File metadata = new File(URLConstants.EXTERNAL_CACHE_DIR, UrlCache.getNameFromUrl(url) + ".metadata");
        WebResourceResponse response = new UrlCache().getUrlWithCache(url, false);
        // No metadata exists before the body is read, so the cache is written only as the body is
        // consumed.
        assertFalse(metadata.exists());
        assertPage(response);
        assertTrue(metadata.isFile());
        assertTrue(new File(URLConstants.EXTERNAL_CACHE_DIR, UrlCache.getNameFromUrl(url) + ".content").isFile());

        // With the server stopped, the second answer can only come from the cache files.
        server.stop(0);
        assertPage(new UrlCache().getUrlWithCache(url, false));
    }

    @Test
    public void aBodyClosedBeforeItsEndIsNotCached() throws IOException {
        String url = url("/page.html");
        InputStream data = new UrlCache().getUrlWithCache(url, false).getData();
        // Closing the body after one byte leaves no metadata, so a partly read page is not cached.
        data.read();
        data.close();
        assertFalse(new File(URLConstants.EXTERNAL_CACHE_DIR, UrlCache.getNameFromUrl(url) + ".metadata").exists());
    }

    @Test
    public void nonOkAnswerGivesNullAndOnlyHttpUrlsAreCached() {
        assertNull(new UrlCache().getUrlWithCache(url("/missing.html"), false));
        // The scheme check ignores case and accepts HTTPS as well as http, but rejects file URLs.
        assertTrue(UrlCache.urlShouldBeCached("HTTPS://example.org/a.jpg"));
        assertTrue(UrlCache.urlShouldBeCached("http://example.org/"));
        assertFalse(UrlCache.urlShouldBeCached("file:///android_asset/www/index.html"));
    }
}
