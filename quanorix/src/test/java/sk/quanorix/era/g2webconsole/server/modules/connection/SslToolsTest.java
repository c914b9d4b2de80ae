/*
 * Checks SslTools certificate handling. The value "all" switches to insecure mode, in which
 * getTrustManagers gives null and ChannelFactory still builds a channel. Otherwise the PEM text is
 * parsed into keystores whose trust managers accept the configured certificate. A block that fails
 * to parse is logged and skipped, and the rest are still parsed.
 */
package sk.quanorix.era.g2webconsole.server.modules.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.grpc.ManagedChannel;

import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.Test;

import sk.quanorix.era.g2webconsole.server.modules.RecordingLogger;
import sk.quanorix.era.g2webconsole.server.modules.config.ConfigModuleImpl;
import sk.quanorix.era.g2webconsole.server.modules.connection.rpc.grpc.ChannelFactory;

class SslToolsTest {

  private final RecordingLogger logger = new RecordingLogger();

  @Test
  void allMeansInsecureModeAndAChannelIsBuilt() {
    ConnectionSettings settings = new ConfigModuleImpl(logger).getConnectionSettings();
    // Here "all" is a keyword, not certificate text.
    settings.getSSLLayerSettings().setServerCertificates(logger, "all");

    assertTrue(settings.getSSLLayerSettings().isInsecureMode());
    assertNull(SslTools.getTrustManagers(settings.getSSLLayerSettings().getServerCertificates(), logger));
    ManagedChannel channel = ChannelFactory.buildChannel(settings, logger);
    assertNotNull(channel);
    // Shutting the channel down keeps it from staying open after the test.
    channel.shutdownNow();
  }

  @Test
  void trustManagersTrustTheConfiguredCertificateAndSkipABadOne() throws Exception {
    // The unparsable block comes before the good certificate, to show that parsing continues past
    // a failure.
    String pem = new String(SslToolsTest.class.getResourceAsStream("/server-cert.pem").readAllBytes(),
        StandardCharsets.US_ASCII);
    List<SslTools.Keystore> keystores = SslTools.parseCertificatesFromConfig(logger,
        "-----BEGIN CERTIFICATE-----\nnot base64!\n-----END CERTIFICATE-----\n" + pem);

    // Only the good certificate yields a keystore.
    assertEquals(1, keystores.size());
    assertTrue(logger.has("error certificateParsingFailed"));
    TrustManager[] trustManagers = SslTools.getTrustManagers(keystores, logger);
    // checkServerTrusted throws when it rejects a chain, so the test passes if the call returns
    // without an exception.
    X509Certificate certificate = (X509Certificate) keystores.get(0).getCertificate();
    ((X509TrustManager) trustManagers[0]).checkServerTrusted(
        new X509Certificate[] {certificate}, "ECDHE_ECDSA");
  }
}
