/*
 * Exercises HttpUtils' HTTPS client setup end to end against two local servers using mutual TLS.
 * Both servers demand a client certificate issued as the test's client, but only one serves the
 * certificate the client is told to trust, so one request must succeed and the other must fail in
 * the handshake. Callbacks run off the test thread and record into answers, which the test polls
 * with await. tearDown stops every server and puts a plain OkHttpClient back into the shared
 * OkHttpUtils, so later code does not inherit this client's trust and key settings.
 */
package com.sz.yuanqu.health.util;

import static com.talmelia.hospay.HospitalPayFlowTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ynet.flame.okhttputils.OkHttpUtils;
import com.ynet.flame.okhttputils.callback.StringCallback;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    /**
     * Every started server is kept here so tearDown can stop it even when an assertion fails
     * partway through.
     */
    private final List<MockWebServer> servers = new ArrayList<>();
    /**
     * There is one slot per request. A slot stays null until its callback fires, which is what the
     * await condition waits for.
     */
    private final String[] answers = new String[2];

    @After
    public void tearDown() throws Exception {
        for (MockWebServer server : servers) {
            server.shutdown();
        }
        OkHttpUtils.initClient(new OkHttpClient());
    }

    private static HeldCertificate certificate(String name) {
        return new HeldCertificate.Builder().commonName(name).addSubjectAlternativeName("127.0.0.1").build();
    }

    /** An HTTPS server that asks for a client certificate issued as trustedClient. */
    private MockWebServer https(HeldCertificate own, HeldCertificate trustedClient) throws Exception {
        MockWebServer server = new MockWebServer();
        // Each server gets its own key pair and trusts only the client certificate. The false
        // argument means requests are not tunnelled through a proxy.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(own)
                .addTrustedCertificate(trustedClient.certificate()).build().sslSocketFactory(), false);
        server.requireClientAuth();
        // Only one response is queued, which is enough for the single request each server
        // receives.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\"}"));
        // Port 0 picks a free port, which is read back later with getPort.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        servers.add(server);
        return server;
    }

    private StringCallback answer(final int index) {
        return new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                answers[index] = "error " + e;
            }

            @Override
            public void onResponse(String response, int id) {
                answers[index] = response;
            }
        };
    }

    @Test
    public void httpsTrustsOnlyTheGivenCertificateAndPresentsTheBksKey() throws Exception {
        HeldCertificate serverCert = certificate("server"), client = certificate("client");
        MockWebServer trusted = https(serverCert, client);
        MockWebServer stranger = https(certificate("stranger"), client);
        // The client key is packed into an in-memory BKS keystore, the format initHttpsClient
        // receives as a stream. It is protected by the same password passed in below.
        KeyStore bks = KeyStore.getInstance("BKS", new BouncyCastleProvider());
        bks.load(null);
        bks.setKeyEntry("client", client.keyPair().getPrivate(), "secret".toCharArray(),
                new Certificate[]{client.certificate()});
        ByteArrayOutputStream bksFile = new ByteArrayOutputStream();
        bks.store(bksFile, "secret".toCharArray());

        // Only the trusted server's certificate is supplied as PEM, so the stranger's separately
        // generated certificate fails validation.
        HttpUtils.initHttpsClient(new InputStream[]{new ByteArrayInputStream(
                        serverCert.certificatePem().getBytes(StandardCharsets.US_ASCII))},
                new ByteArrayInputStream(bksFile.toByteArray()), "secret");
        // LinkedHashMap keeps insertion order, which the expected path below depends on.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("hospId", "H001");
        params.put("name", "园区 医院");
        HttpUtils.getWithParams("https://127.0.0.1:" + trusted.getPort() + "/hosp/list", params, answer(0));
        HttpUtils.get("https://127.0.0.1:" + stranger.getPort() + "/hosp/list", answer(1));
        await(() -> answers[0] != null && answers[1] != null);

        assertEquals("{\"code\":\"0\"}", answers[0]);
        RecordedRequest request = trusted.takeRequest();
        // The non-ASCII name is sent as UTF-8 percent escapes, and its space is sent as %20 rather
        // than a plus sign.
        assertEquals("/hosp/list?hospId=H001&name=%E5%9B%AD%E5%8C%BA%20%E5%8C%BB%E9%99%A2", request.getPath());
        // The server saw the client's certificate as the peer, which shows the BKS key was
        // presented during the handshake.
        assertEquals(client.certificate(), request.getHandshake().peerCertificates().get(0));
        // The message argument prints the actual answer if the prefix check fails.
        assertTrue(answers[1], answers[1].startsWith("error javax.net.ssl.SSLHandshakeException"));
    }
}
