/*
 * Exercises the media_http channel against a MockWebServer started fresh for each test. request
 * fetches a URL in one reply, and cancel stops a running request by its requestId. openDownload,
 * readDownload and cancelDownload together form a session whose body is read in chunks. The call
 * helper waits for each answer, so tests that need a call to stay running use dart.call without
 * await. Failures come back as media_http, bad_request or download_http, together with a message.
 */
package com.vallanex.llq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The media_http channel against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class MediaHttpTest {
    private static final String CHANNEL = "com.vallanex.llq/media_http";
    /**
     * A new server for each test instance: setUp starts it and tearDown shuts it down.
     */
    private final MockWebServer server = new MockWebServer();
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        server.start();
        dart = Dart.launch();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Pairs alternating keys and values, then blocks until the channel answers, so it must not be
     * used for a call that should stay pending.
     */
    private Dart.Reply call(String method, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return dart.call(CHANNEL, method, args).await();
    }

    /**
     * Fills the array with the low 8 bits of each index, so 256 wraps to 0. Chunks joined in the
     * wrong order then change the bytes.
     */
    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) i;
        }
        return data;
    }

    @Test
    public void requestAnswersStatusHeadersAndBodyAndHeadReadsNoBody() throws Exception {
        // The two X-Part values must come back joined as "a, b" under the lowercased header name.
        server.enqueue(new MockResponse().setBody("media").addHeader("X-Part", "a").addHeader("X-Part", "b"));
        // The second queued response is the one served to the HEAD request below.
        server.enqueue(new MockResponse().setBody("unread"));
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Client", "1");
        // A blank header name is included, and the request must still succeed.
        headers.put(" ", "blank name");
        String url = server.url("/clip").toString();

        // method is given in lowercase, yet the server records GET.
        Map<?, ?> get = (Map<?, ?>) call("request", "url", url, "requestId", "g1", "method", "get", "headers", headers).value;
        assertEquals(200, get.get("statusCode"));
        assertEquals("OK", get.get("reasonPhrase"));
        assertEquals(url, get.get("url"));
        assertEquals("a, b", ((Map<?, ?>) get.get("headers")).get("x-part"));
        assertArrayEquals("media".getBytes(), (byte[]) get.get("body"));
        RecordedRequest recorded = server.takeRequest();
        assertEquals("GET", recorded.getMethod());
        assertEquals("1", recorded.getHeader("X-Client"));

        // HEAD answers an empty body array, not null, even though the server queued a body.
        Map<?, ?> head = (Map<?, ?>) call("request", "url", url, "method", "head").value;
        assertEquals(0, ((byte[]) head.get("body")).length);
        assertEquals("HEAD", server.takeRequest().getMethod());
    }

    @Test
    public void bodyIsCappedAt64KiBOnlyWithRange() {
        // The body is 65537 bytes, one more than 64 KiB.
        byte[] body = bytes(65537);
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        server.enqueue(new MockResponse().setResponseCode(206).setBody(new Buffer().write(body)));
        String url = server.url("/video").toString();

        // Without a Range header, the whole body comes back even past 64 KiB.
        Map<?, ?> whole = (Map<?, ?>) call("request", "url", url).value;
        assertArrayEquals(body, (byte[]) whole.get("body"));

        // With a range header, the same oversized body answers the media_http error.
        Map<String, String> range = new HashMap<>();
        range.put("range", "bytes=0-");
        assertEquals("media_http", call("request", "url", url, "headers", range).code);
    }

    @Test
    public void blankUrlOrOtherMethodIsABadRequest() {
        // A blank URL and the POST method both answer bad_request.
        assertEquals("bad_request", call("request", "url", " ").code);
        assertEquals("bad_request", call("request", "url", server.url("/").toString(), "method", "POST").code);
    }

    @Test
    public void cancelStopsARunningRequestAndAnswersNull() throws Exception {
        // NO_RESPONSE holds the connection open, so the call stays pending. takeRequest waits
        // until the request has reached the server before cancel is sent.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        Dart.Reply request = dart.call(CHANNEL, "request", Map.of("url", server.url("/slow").toString(), "requestId", "c1"));
        server.takeRequest();

        // cancel answers null, and the stopped request then fails with media_http. Cancelling an
        // unknown id is still answered exactly once.
        assertNull(call("cancel", "requestId", "c1").value);
        assertEquals("media_http", request.await().code);
        assertEquals(1, call("cancel", "requestId", "unknown").answers);
    }

    @Test
    public void openDownloadThenReadDownloadStreamsTheBodyInChunks() throws Exception {
        // 150000 bytes take at least three reads of at most 65536 bytes each.
        byte[] body = bytes(150_000);
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)).addHeader("ETag", "v1"));

        Map<?, ?> opened = (Map<?, ?>) call("openDownload", "requestId", "d1", "url", server.url("/file").toString(),
                "headers", Map.of("X-Client", "1")).value;
        assertEquals(200, opened.get("statusCode"));
        assertEquals("v1", ((Map<?, ?>) opened.get("headers")).get("etag"));
        // contentLength comes back as a long and must equal the body size.
        assertEquals(150_000L, opened.get("contentLength"));
        assertEquals("1", server.takeRequest().getHeader("X-Client"));

        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] chunk;
        // readDownload answers null at the end of the body, and every chunk before that is at most
        // 64 KiB.
        while ((chunk = (byte[]) call("readDownload", "requestId", "d1").value) != null) {
            assertTrue(chunk.length <= 65536);
            read.write(chunk);
        }
        assertArrayEquals(body, read.toByteArray());
        // The end closed the session.
        assertEquals("download_http", call("readDownload", "requestId", "d1").code);
    }

    @Test
    public void cancelDownloadClosesTheSessionSoReadingFails() {
        server.enqueue(new MockResponse().setBody("data"));
        call("openDownload", "requestId", "d2", "url", server.url("/file").toString());

        // cancelDownload answers null and closes the session, so a later read fails with the
        // message Download cancelled.
        assertNull(call("cancelDownload", "requestId", "d2").value);
        Dart.Reply read = call("readDownload", "requestId", "d2");
        assertEquals("download_http", read.code);
        assertEquals("Download cancelled", read.message);
    }

    @Test
    public void downloadFailuresAnswerDownloadHttp() throws Exception {
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        // The first open hangs on NO_RESPONSE and keeps d3 in use, so a second open with d3 is
        // refused as a duplicate.
        Dart.Reply first = dart.call(CHANNEL, "openDownload", Map.of("requestId", "d3", "url", server.url("/").toString()));
        server.takeRequest();
        Dart.Reply duplicate = call("openDownload", "requestId", "d3", "url", server.url("/").toString());
        assertEquals("Duplicate request id", duplicate.message);

        // A missing requestId and a missing URL are each reported with their own message.
        assertEquals("Missing request id", call("openDownload", "url", server.url("/").toString()).message);
        assertEquals("Missing URL", call("openDownload", "requestId", "d4").message);
        String refused = "http://127.0.0.1:" + server.getPort() + "/";
        // With the server shut down, its port refuses connections, so this open fails with
        // download_http.
        server.shutdown();
        Dart.Reply failed = call("openDownload", "requestId", "d5", "url", refused);
        assertEquals("download_http", failed.code);
        assertEquals("download_http", duplicate.code);
        // The hung first open is awaited here so that no call is left running after the test.
        first.await();
    }
}
