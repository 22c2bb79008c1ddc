/*
 * Robolectric tests of XUtilHttpClientUtil.post against a local HttpServer or HttpsServer. Each
 * test posts a JSON body and reads the outcome from the first log line under the util's tag, which
 * starts with onSuccess: followed by the reply, or with onError:. The handler records the request
 * method, content type and body so the first test can check what was sent. The HTTPS test makes a
 * self-signed certificate with keytool and expects success only when post is called with true.
 */
package com.zennovel.funearn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XUtilHttpClientUtilTest {

    /**
     * Has to match the tag under which XUtilHttpClientUtil logs its outcome.
     */
    private static final String TAG = "XUtilHttpClientUtil";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    /**
     * volatile because the server's handler thread writes it and the test thread reads it.
     */
    private volatile String received;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Registers the /report handler on the given server, starts it and returns host:port/report
     * without a scheme, so one helper serves both HTTP and HTTPS.
     */
    private String start(HttpServer httpServer) {
        server = httpServer;
        server.createContext("/report", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                received = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                        + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            byte[] reply = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return "127.0.0.1:" + server.getAddress().getPort() + "/report";
    }

    /** The message of the post's outcome, once xUtils has called back on the main thread. */
    private static String awaitOutcome() throws InterruptedException {
        // Polls for up to 10 s, idling the main looper so that xUtils' main-thread callback can
        // run and log.
        long deadline = System.currentTimeMillis() + 10000;
        List<ShadowLog.LogItem> logs;
        while ((logs = ShadowLog.getLogsForTag(TAG)).isEmpty()) {
            assertTrue("no outcome logged", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the first log line counts, which is why the HTTPS test clears the log before its
        // second post.
        return logs.get(0).msg;
    }

    @Test
    public void postsJsonAndLogsTheReply() throws Exception {
        String url = "http://" + start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        XUtilHttpClientUtil.getInstance().post(url, "{\"id\":7}");
        assertEquals("onSuccess:{\"code\":0}", awaitOutcome());
        // xUtils writes the charset in capitals
        assertEquals("post application/json;charset=utf-8 {\"id\":7}", received.toLowerCase());
    }

    @Test
    public void closedPortLogsError() throws Exception {
        int port;
        // Opens a socket on a free port and closes it at once, so the port is almost surely unused
        // and the post's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        XUtilHttpClientUtil.getInstance().post("http://127.0.0.1:" + port + "/report", "{}");
        assertTrue(awaitOutcome().startsWith("onError:"));
    }

    private String startSelfSignedHttps() throws Exception {
        File keystore = new File(folder.getRoot(), "server.p12");
        // Runs the JDK's keytool to make a PKCS12 key pair with a self-signed certificate whose CN
        // and SAN are the loopback IP, so hostname checks on that address pass.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "secret").start();
        // keytool exits with 0 once the keystore is written.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are given, because the server just presents its certificate and asks
        // for none from the client.
        context.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        return "https://" + start(https);
    }

    @Test
    public void selfSignedHttpsNeedsTheCertificateFactory() throws Exception {
        String url = startSelfSignedHttps();
        XUtilHttpClientUtil.getInstance().post(url, "{\"id\":8}", true);
        assertEquals("onSuccess:{\"code\":0}", awaitOutcome());

        // Clears the log so awaitOutcome sees only the second post's line.
        ShadowLog.clear();
        XUtilHttpClientUtil.getInstance().post(url, "{\"id\":9}", false);
        // Without the flag, the self-signed certificate is expected to fail the handshake, which
        // is logged as onError.
        assertTrue(awaitOutcome().startsWith("onError:"));
    }
}
