/*
 * Runs network_region lookups against a local HTTPS MockWebServer and one or two ConnectProxy
 * instances. Each lookup answers either the service's response text or the NETWORK_REGION error.
 * setUp makes the local certificate trusted in two ways: through the default SSLContext, and
 * through javax.net.ssl trust-store properties that point at a temporary PKCS12 file. tearDown
 * restores both before closing the proxy and the server. Every ConnectProxy records each CONNECT's
 * request line and Proxy-Authorization value in seen, which the tests check afterwards.
 */
package com.vallanex.llq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The network_region lookup against local servers only: an HTTPS server holding a certificate for
 * ipwho.is, and a CONNECT proxy that sends every tunnel to ipwho.is:443 to that server. The direct
 * mode reaches it through the JVM's default ProxySelector (OkHttp's client asks it), so no name is
 * resolved and no port 443 is bound; the run trusts the local certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkRegionTest {
    private static final String CHANNEL = "com.vallanex.llq/network_region";
    /**
     * A success body with a country code, which lookups must pass back unchanged as text.
     */
    private static final String REGION = "{\"success\":true,\"country_code\":\"DE\"}";
    /**
     * One certificate valid for both ipwho.is and localhost serves the HTTPS service and the TLS
     * proxy, so trusting it covers every handshake.
     */
    private static final HeldCertificate CERTIFICATE = new HeldCertificate.Builder()
            .addSubjectAlternativeName("ipwho.is").addSubjectAlternativeName("localhost").build();
    private static final HandshakeCertificates SERVER_CERTIFICATES =
            new HandshakeCertificates.Builder().heldCertificate(CERTIFICATE).build();

    private final MockWebServer service = new MockWebServer();
    /**
     * Maps each trust property to its value before setUp changed it, or to null when it was unset,
     * so tearDown can restore or clear it.
     */
    private final Map<String, String> trustProperties = new HashMap<>();
    private SSLContext defaultContext;
    private ConnectProxy proxy;
    private Dart dart;

    @Before
    public void setUp() throws Exception {
        // The second argument is false because ConnectProxy makes the tunnel, not the server.
        service.useHttps(SERVER_CERTIFICATES.sslSocketFactory(), false);
        service.start();
        // Port 0 picks a free port, bound to loopback only, with a backlog of 50.
        proxy = new ConnectProxy(new ServerSocket(0, 50, InetAddress.getLoopbackAddress()));
        // The proxy mode's TLS uses the default SSLContext, OkHttp's the default trust store.
        defaultContext = SSLContext.getDefault();
        // The replacement default context trusts only the local certificate.
        SSLContext.setDefault(new HandshakeCertificates.Builder().addTrustedCertificate(CERTIFICATE.certificate()).build().sslContext());
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        // Loading with a null stream creates an empty store for the single entry.
        trustStore.load(null, null);
        trustStore.setCertificateEntry("local", CERTIFICATE.certificate());
        File file = File.createTempFile("trust", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, "secret".toCharArray());
        }
        setTrust("javax.net.ssl.trustStore", file.getPath());
        setTrust("javax.net.ssl.trustStorePassword", "secret");
        setTrust("javax.net.ssl.trustStoreType", "PKCS12");
        dart = Dart.launch();
    }

    private void setTrust(String key, String value) {
        // System.setProperty returns the previous value, and that value is what gets recorded.
        trustProperties.put(key, System.setProperty(key, value));
    }

    @After
    public void tearDown() throws Exception {
        SSLContext.setDefault(defaultContext);
        for (Map.Entry<String, String> entry : trustProperties.entrySet()) {
            // A property that was unset before is cleared rather than set to some value.
            if (entry.getValue() == null) {
                System.clearProperty(entry.getKey());
            } else {
                System.setProperty(entry.getKey(), entry.getValue());
            }
        }
        // Closing the socket makes accept throw, which ends the accept thread.
        proxy.serverSocket.close();
        service.shutdown();
    }

    /**
     * Arguments go in as alternating pairs. With none, the lookup uses direct mode and the default
     * service URL.
     */
    private Dart.Reply lookup(Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return dart.call(CHANNEL, "lookup", args).await();
    }

    @Test
    public void directLookupAnswersTheServiceText() throws Exception {
        service.enqueue(new MockResponse().setBody(REGION));
        ProxySelector system = ProxySelector.getDefault();
        // Routes only ipwho.is through the local proxy and everything else directly, so the direct
        // lookup reaches the service without resolving the name.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // select must return a non-empty list, and NO_PROXY is the direct choice.
                return List.of(uri.getHost().equals("ipwho.is")
                        ? new Proxy(Proxy.Type.HTTP, proxy.serverSocket.getLocalSocketAddress()) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            assertEquals(REGION, lookup().value);
        } finally {
            // Restored in finally so that a failed assertion doesn't leave this routing in place
            // for later tests.
            ProxySelector.setDefault(system);
        }
        // The default lookup asks the service root for these fields.
        assertEquals("/?fields=success,ip,country,country_code,city,connection.isp,latitude,longitude,timezone.id",
                service.takeRequest().getPath());
        // The direct mode's CONNECT carries no Proxy-Authorization, which serve records as null.
        assertEquals("CONNECT ipwho.is:443 HTTP/1.1 null", proxy.seen.get(0));
    }

    @Test
    public void proxyLookupTunnelsWithAndWithoutAuthorization() throws Exception {
        // A chunked body in 7-byte pieces checks that the proxy mode reads the whole response.
        service.enqueue(new MockResponse().setChunkedBody(REGION, 7));
        // The host is padded with spaces and must still work.
        assertEquals(REGION, lookup("url", "https://ipwho.is/json", "mode", "http", "host", " 127.0.0.1 ",
                "port", proxy.serverSocket.getLocalPort()).value);
        assertEquals("CONNECT ipwho.is:443 HTTP/1.1 null", proxy.seen.get(0));
        assertEquals("/json", service.takeRequest().getPath());

        // This proxy runs TLS with the client, using the local certificate, before it reads the
        // CONNECT.
        ConnectProxy tlsProxy = new ConnectProxy(SERVER_CERTIFICATES.sslContext().getServerSocketFactory()
                .createServerSocket(0, 50, InetAddress.getLoopbackAddress()));
        // The password contains colons. Basic credentials treat everything after the first colon
        // as the password, so user and pa:ss must be encoded exactly as user:pa:ss.
        tlsProxy.required = "Basic " + Base64.getEncoder().encodeToString("user:pa:ss".getBytes(StandardCharsets.UTF_8));
        service.enqueue(new MockResponse().setBody(REGION));
        try {
            assertEquals(REGION, lookup("mode", "https", "host", "localhost", "port", tlsProxy.serverSocket.getLocalPort(),
                    "username", "user", "password", "pa:ss").value);
        } finally {
            // Closed in finally, because tearDown closes only the main proxy.
            tlsProxy.serverSocket.close();
        }
        assertEquals("CONNECT ipwho.is:443 HTTP/1.1 " + tlsProxy.required, tlsProxy.seen.get(0));
    }

    @Test
    public void everyFailureAnswersNetworkRegion() {
        int port = proxy.serverSocket.getLocalPort();
        // Requires a credential none of these lookups send, so any CONNECT that reaches the proxy
        // is refused with 407.
        proxy.required = "Basic secret";
        // The cases are a foreign host, plain http, socks5, a blank host, a port above 65535 and
        // wrong credentials, and each is expected to fail.
        Dart.Reply[] replies = {
                lookup("url", "https://example.com/"),
                lookup("url", "http://ipwho.is/"),
                lookup("mode", "socks5", "host", "127.0.0.1", "port", port),
                lookup("mode", "http", "host", " ", "port", port),
                lookup("mode", "http", "host", "127.0.0.1", "port", 65536),
                lookup("mode", "http", "host", "127.0.0.1", "port", port, "username", "user", "password", "wrong"),
        };
        for (Dart.Reply reply : replies) {
            assertEquals("NETWORK_REGION", reply.code);
        }
        // Only one request reached the proxy, so the other cases failed before connecting.
        assertEquals(1, proxy.seen.size());
        // The single CONNECT seen carries the Basic value expected for the sent credentials.
        assertTrue(proxy.seen.get(0).endsWith("Basic dXNlcjp3cm9uZw=="));
    }

    /** A CONNECT proxy that tunnels ipwho.is:443 to the local service and refuses anything else. */
    private final class ConnectProxy {
        /**
         * Either a plain or a TLS server socket, as the caller chooses.
         */
        final ServerSocket serverSocket;
        /**
         * Appended by the serving threads and read by the test thread, hence a thread-safe list.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();
        /**
         * The expected Proxy-Authorization value, or null for none. It is volatile because tests
         * set it while serving threads read it.
         */
        volatile String required;

        ConnectProxy(ServerSocket serverSocket) {
            this.serverSocket = serverSocket;
            // Each accepted client gets its own thread, so an open tunnel doesn't block the next
            // connection.
            Thread thread = new Thread(() -> {
                try {
                    while (true) {
                        Socket client = serverSocket.accept();
                        new Thread(() -> serve(client)).start();
                    }
                } catch (IOException closed) {
                    // The test closed the proxy.
                }
            });
            // A daemon thread, so the accept loop cannot keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }

        private void serve(Socket client) {
            try (Socket c = client) {
                InputStream in = client.getInputStream();
                OutputStream out = client.getOutputStream();
                String requestLine = readLine(in);
                String authorization = null;
                // Reads header lines up to the blank line that ends them, keeping only
                // Proxy-Authorization, matched case-insensitively on its 20-character prefix.
                for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                    if (line.regionMatches(true, 0, "Proxy-Authorization:", 0, 20)) {
                        authorization = line.substring(20).trim();
                    }
                }
                // A request without that header is recorded with the text null, which is what the
                // tests compare against.
                seen.add(requestLine + " " + authorization);
                // Anything other than a CONNECT to ipwho.is:443, or a wrong or absent credential
                // when one is required, gets 407, and the socket then closes.
                if (!requestLine.startsWith("CONNECT ipwho.is:443 ") || (required != null && !required.equals(authorization))) {
                    out.write("HTTP/1.1 407 Proxy Authentication Required\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                // Every allowed tunnel goes to the local service on loopback, whatever host the
                // CONNECT named.
                try (Socket upstream = new Socket(InetAddress.getLoopbackAddress(), service.getPort())) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                    // Copies server-to-client on a new thread and client-to-server here, and join
                    // waits for both before the sockets close.
                    Thread back = new Thread(() -> pipe(upstream, client));
                    back.start();
                    pipe(client, upstream);
                    back.join();
                }
            } catch (Exception e) {
                // The client went away.
            }
        }

        /**
         * Copies until end of stream, then closes both sockets so the opposite pipe's read ends
         * too.
         */
        private void pipe(Socket from, Socket to) {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException e) {
                // Either side closed.
            } finally {
                try {
                    to.close();
                    from.close();
                } catch (IOException ignored) {
                    // Already closed.
                }
            }
        }

        /**
         * Reads byte by byte, treating each byte as a char, and stops at LF and drops CR, so CRLF
         * and bare LF lines both work. End of stream before LF throws, which serve treats as the
         * client having gone away.
         */
        private String readLine(InputStream in) throws IOException {
            StringBuilder line = new StringBuilder();
            for (int b = in.read(); b != '\n'; b = in.read()) {
                if (b < 0) {
                    throw new IOException("closed");
                }
                line.append((char) b);
            }
            return line.toString().replace("\r", "");
        }
    }
}
