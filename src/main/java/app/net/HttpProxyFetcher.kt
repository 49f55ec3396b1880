/*
 * Fetches a JSON document over HTTPS through an HTTP or HTTPS proxy, using raw sockets.
 * fetchViaProxy connects to the proxy named in the call arguments and wraps that link in TLS if
 * needed. It then sends a CONNECT to port 443 of the target with optional Basic credentials,
 * layers a second TLS session over the tunnel and issues a GET. readLine and readHeaders parse
 * both the proxy reply and the response head, and the body is read as chunked or length-delimited,
 * capped at 65,536 bytes.
 */
package app.net

import android.util.Base64
import io.flutter.plugin.common.MethodCall
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

object HttpProxyFetcher {
    /**
     * fetchViaProxy blocks on network I/O, which Android forbids on the main thread, so a fixed
     * pool of three threads is held here.
     */
    val executor: ExecutorService = Executors.newFixedThreadPool(3)

    @Throws(IOException::class)
    fun fetchViaProxy(
        call: MethodCall,
        scheme: String,
        targetHost: String,
        path: String,
    ): String {
        if (scheme != "http" && scheme != "https") throw IllegalStateException("当前平台不支持该代理类型")
        val host = call.argument<String>("host")?.trim().orEmpty()
        val port = call.argument<Int>("port") ?: 0
        // A missing port becomes 0 and fails this range check, as does a host that is blank after
        // trimming.
        check(host.isNotEmpty() && port in 1..65535) { "请填写有效的服务器地址和端口" }
        Socket().use { socket ->
            socket.soTimeout = 5_000
            socket.connect(InetSocketAddress(host, port), 5_000)
            // For an https proxy the proxy link itself is TLS, verified against the proxy host,
            // and the tunnel later gets its own TLS on top.
            val tunnel = if (scheme == "https") upgradeToTls(socket, host, port) else socket
            tunnel.use { proxy ->
                val username = call.argument<String>("username").orEmpty()
                val password = call.argument<String>("password").orEmpty()
                // Credentials are sent only when a username is given, and an empty password still
                // encodes as "user:". NO_WRAP keeps the Base64 on one header line.
                val authorization = if (username.isEmpty()) {
                    ""
                } else {
                    val credential = "$username:$password".toByteArray(Charsets.UTF_8)
                    "Proxy-Authorization: Basic ${Base64.encodeToString(credential, Base64.NO_WRAP)}\r\n"
                }
                proxy.getOutputStream().write(
                    "CONNECT $targetHost:443 HTTP/1.1\r\nHost: $targetHost\r\n$authorization\r\n"
                        .toByteArray(Charsets.UTF_8)
                )
                val proxyInput = proxy.getInputStream()
                // Element 1 of the split status line is the code, so "HTTP/1.1 200 Connection
                // established" gives "200". Any other code, or a line with no space, aborts.
                val status = readLine(proxyInput).split(' ')
                if (status.getOrNull(1) != "200") throw IllegalStateException("")
                // The proxy's reply headers are consumed and dropped so that the next bytes on the
                // stream belong to the target's TLS handshake.
                readHeaders(proxyInput)
                upgradeToTls(proxy, targetHost, 443).use { tls ->
                    tls.getOutputStream().write(
                        (
                            "GET $path HTTP/1.1\r\n" +
                                "Host: $targetHost\r\n" +
                                "Accept: application/json\r\n" +
                                "Accept-Encoding: identity\r\n" +
                                "Connection: close\r\n\r\n"
                            ).toByteArray(Charsets.UTF_8)
                    )
                    val input = tls.getInputStream()
                    val status = readLine(input).split(' ')
                    if (status.getOrNull(1) != "200") throw IllegalStateException("地区查询失败")
                    val headers = readHeaders(input)
                    val body = ByteArrayOutputStream()
                    val transferEncoding = headers["transfer-encoding"]
                    if (transferEncoding?.equals("chunked", ignoreCase = true) == true) {
                        while (true) {
                            // Chunk extensions after ';' are dropped and the size is parsed as
                            // hex, so "1a;x=y" gives 26. Bad hex throws NumberFormatException.
                            val chunkSize = readLine(input).substringBefore(';').trim()
                                .toInt(16)
                            // A zero-size chunk ends the body, and any trailer lines after it are
                            // not read.
                            if (chunkSize == 0) break
                            check(chunkSize > 0 &&
                                body.size() + chunkSize <= 65_536
                            )
                            repeat(chunkSize) {
                                val next = input.read()
                                if (next < 0) throw IllegalStateException("Check failed.")
                                body.write(next)
                            }
                            // Each chunk's data must be followed by the empty line that its CRLF
                            // forms.
                            if (readLine(input).isNotEmpty()) throw IllegalStateException("Check failed.")
                        }
                    } else {
                        // An unparseable Content-Length counts as absent, so the body is read
                        // until the stream ends.
                        val contentLength = headers["content-length"]?.toIntOrNull()
                        contentLength?.let {
                            check(it in 0..65_536)
                        }
                        while (contentLength == null || body.size() < contentLength) {
                            val next = input.read()
                            if (next < 0) break
                            // The check comes before the write, so a 65,537th byte throws.
                            check(body.size() < 65_536)
                            body.write(next)
                        }
                        if (contentLength != null && body.size() != contentLength) {
                            throw IllegalStateException("Check failed.")
                        }
                    }
                    return body.toString("UTF-8")
                }
            }
        }
    }

    @Throws(IOException::class)
    fun readHeaders(
        input: InputStream,
    ): LinkedHashMap<String, String> {
        val headers = LinkedHashMap<String, String>()
        // A blank line ends the head, and more than 100 header lines throw. Names are lowercased
        // for case-insensitive lookup, and a repeated name keeps only its last value.
        repeat(100) {
            val line = readLine(input)
            if (line.isEmpty()) return headers
            headers[line.substringBefore(':').lowercase()] = line.substringAfter(':').trim()
        }
        throw IllegalStateException("")
    }

    @Throws(IOException::class)
    fun readLine(input: InputStream): String {
        val line = StringBuilder()
        while (true) {
            val next = input.read()
            // Bytes are read one at a time so nothing past the newline is consumed, and each byte
            // maps straight to a char with no UTF-8 decoding. End of stream before a newline, or
            // 8,192 chars without one, throws.
            if (next < 0 || line.length >= 8_192) throw IllegalStateException("无效的网络响应")
            if (next == '\n'.code) return line.toString().removeSuffix("\r")
            line.append(next.toChar())
        }
    }

    @Throws(IOException::class)
    fun upgradeToTls(socket: Socket, host: String, port: Int): SSLSocket {
        val factory = SSLSocketFactory.getDefault() as SSLSocketFactory
        // With autoClose true, closing the TLS socket also closes the socket beneath it.
        val tlsSocket = factory.createSocket(socket, host, port, true) as SSLSocket
        tlsSocket.sslParameters = tlsSocket.sslParameters.apply {
            endpointIdentificationAlgorithm = "HTTPS"
        }
        tlsSocket.soTimeout = 5_000
        // The handshake runs eagerly, so a certificate or host-name mismatch fails here rather
        // than on the first write.
        tlsSocket.startHandshake()
        return tlsSocket
    }
}
