/*
 * Fetches a path from a host over HTTPS through an http or https proxy and returns the body as a
 * string. fetchViaProxy validates the proxy settings, connects to the proxy, sends CONNECT
 * host:443, then runs a GET inside a TLS session layered over the tunnel. readLine and readHeaders
 * parse the raw streams. proxyProbe is marked before each stage, and any non-200 status, malformed
 * line or oversized body throws.
 */
package app.bridge

import android.util.Base64
import app.callback.CallbackAdapter
import app.core.LocalizedText
import app.error.ProxyException
import io.flutter.plugin.common.MethodCall
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Minimal HTTP(S) proxy client: opens a CONNECT tunnel to port 443 of the
 * target host through the given proxy and performs a single GET over TLS.
 * Server certificates are verified with HTTPS hostname checking. Response
 * bodies, plain or chunked, are limited to 64 KiB.
 */
object ProxyHttpClient {
    /**
     * Runs at most 16 tasks at once, and the unbounded queue holds the rest. Idle threads, core
     * ones included, exit after 30 seconds.
     */
    val executor = ThreadPoolExecutor(16, 16, 30L, TimeUnit.SECONDS, LinkedBlockingQueue()).apply {
        allowCoreThreadTimeOut(true)
    }

    @JvmStatic
    fun fetchViaProxy(call: MethodCall, scheme: String, host: String, path: String, proxyProbe: CallbackAdapter): String {
        if (scheme != "http" && scheme != "https") {
            throw IllegalStateException(LocalizedText.translate("当前平台不支持该代理类型", "This proxy type is not supported on this platform").toString())
        }
        val proxyHost = call.argument<String>("host")?.trim().orEmpty()
        val port = call.argument<Int>("port") ?: 0
        // A missing port becomes 0 and fails this range check, the same as a blank host.
        if (proxyHost.isEmpty() || port !in 1..65535) {
            throw IllegalStateException(LocalizedText.translate("请填写有效的服务器地址和端口", "Enter a valid server address and port").toString())
        }
        return Socket().use { socket ->
            proxyProbe.mark("proxy_tcp")
            socket.soTimeout = 5_000
            socket.connect(InetSocketAddress(proxyHost, port), 5_000)
            var tunnel: Socket = socket
            // For an https proxy, the link to the proxy is itself TLS, verified against proxyHost,
            // so the target's TLS later runs inside it.
            if (scheme == "https") tunnel = wrapTls(tunnel, proxyHost, port)

            tunnel.use {
                proxyProbe.mark("proxy_connect")
                val user = call.argument<String>("username") ?: ""
                val pass = call.argument<String>("password") ?: ""
                val auth = if (user.isNotEmpty()) {
                    "Proxy-Authorization: Basic ${Base64.encodeToString("$user:$pass".toByteArray(Charsets.UTF_8), Base64.NO_WRAP)}\r\n"
                } else ""
                val out = tunnel.getOutputStream()
                out.write("CONNECT $host:443 HTTP/1.1\r\nHost: $host\r\n$auth\r\n".toByteArray(Charsets.UTF_8))
                val input = tunnel.getInputStream()
                // A reply such as "HTTP/1.1 200 Connection established" splits so that index 1 is
                // "200". A status line with no space yields null and is rejected.
                val statusCode = readLine(input).split(' ').getOrNull(1)
                if (statusCode != "200") {
                    throw ProxyException(0)
                }
                // The proxy's headers must be consumed so the next bytes read are the target's TLS
                // handshake.
                readHeaders(input)

                proxyProbe.mark("provider_tls")
                val secured = wrapTls(tunnel, host, 443)

                secured.use { session ->
                    proxyProbe.mark("provider_response")
                    val sessionOut = session.getOutputStream()
                    sessionOut.write(
                        ("GET $path HTTP/1.1\r\nHost: $host\r\nAccept: application/json\r\n" +
                            "Accept-Encoding: identity\r\nConnection: close\r\n\r\n").toByteArray(Charsets.UTF_8),
                    )
                    val sessionIn = session.getInputStream()
                    val code = readLine(sessionIn).split(' ').getOrNull(1)
                    if (code != "200") {
                        throw ProxyException(0)
                    }
                    val headers = readHeaders(sessionIn)
                    val body = ByteArrayOutputStream()
                    val chunked = headers["transfer-encoding"]?.contains("chunked", ignoreCase = true) == true
                    if (chunked) {
                        while (true) {
                            val sizeLine = readLine(sessionIn).substringBefore(';').trim()
                            // Parses the size as hex. For example, "1a;ext" becomes "1a", which is
                            // 26 bytes.
                            val size = sizeLine.toInt(16)
                            if (size == 0) break
                            // This check rejects a negative size. It also caps the running total,
                            // so with 60,000 bytes stored, a 6,000-byte chunk fails because 66,000
                            // is over 65,536.
                            check(size > 0 && body.size() + size <= 65_536)
                            repeat(size) {
                                val byte = sessionIn.read()
                                check(byte >= 0)
                                body.write(byte)
                            }
                            // The CRLF after each chunk's data reads back as an empty line.
                            check(readLine(sessionIn).isEmpty())
                        }
                    } else {
                        val contentLength = headers["content-length"]?.toIntOrNull()
                        if (contentLength != null) check(contentLength in 0..65_536)
                        // With a length, the loop reads exactly that many bytes. Without one, it
                        // reads until the server closes, which Connection: close requests.
                        while (contentLength == null || body.size() < contentLength) {
                            val byte = sessionIn.read()
                            if (byte < 0) {
                                // End of stream before the declared length fails. Without a
                                // length, end of stream is the normal finish.
                                check(contentLength == null || body.size() == contentLength)
                                break
                            }
                            // Checked before each write, so the body never exceeds 65,536 bytes.
                            check(body.size() < 65_536)
                            body.write(byte)
                        }
                    }
                    body.toString("UTF-8")
                }
            }
        }
    }

    private fun readHeaders(input: InputStream): Map<String, String> {
        val headers = LinkedHashMap<String, String>()
        repeat(100) {
            val line = readLine(input)
            if (line.isEmpty()) return headers
            // Keys are lowercased for lookup, and a repeated header keeps its last value.
            val key = line.substringBefore(':').lowercase(Locale.ROOT)
            headers[key] = line.substringAfter(':').trim()
        }
        throw IllegalStateException(LocalizedText.translate("", "Response headers are too long").toString())
    }

    /**
     * Reads one byte at a time so nothing past the line is consumed. This matters because the same
     * stream later carries the body or a TLS handshake.
     */
    private fun readLine(input: InputStream): String {
        val builder = StringBuilder()
        while (true) {
            val byte = input.read()
            // End of stream, or 8,192 characters without a newline, falls through to the
            // exception.
            if (byte < 0 || builder.length >= 8_192) break
            if (byte == '\n'.code) return builder.toString().removeSuffix("\r")
            builder.append(byte.toChar())
        }
        throw IllegalStateException(LocalizedText.translate("无效的网络响应", "Invalid network response").toString())
    }

    private fun wrapTls(socket: Socket, host: String, port: Int): SSLSocket {
        val factory = SSLSocketFactory.getDefault() as SSLSocketFactory
        // The final true makes closing the TLS socket also close the socket beneath it.
        val wrapped = factory.createSocket(socket, host, port, true) as SSLSocket
        val params = wrapped.sslParameters
        // This setting makes the handshake check the certificate against host. startHandshake then
        // surfaces any TLS failure here rather than at the first read.
        params.endpointIdentificationAlgorithm = "HTTPS"
        wrapped.sslParameters = params
        wrapped.soTimeout = 5_000
        wrapped.startHandshake()
        return wrapped
    }
}
