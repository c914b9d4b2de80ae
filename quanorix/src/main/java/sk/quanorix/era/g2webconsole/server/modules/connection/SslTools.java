package sk.quanorix.era.g2webconsole.server.modules.connection;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import sk.quanorix.phoenix.common.logger.Logger;

/** Server certificates of the configuration and the trust managers made of them. */
public class SslTools {

  private static final String END_CERTIFICATE = "-----END CERTIFICATE-----";

  private SslTools() {
  }

  /** One configured entry: a certificate, or "all" with none. */
  public static class Keystore {

    private final String alias;
    private final Certificate certificate;
    private final String text;

    public Keystore(String alias, Certificate certificate, String text) {
      this.alias = alias;
      this.certificate = certificate;
      this.text = text;
    }

    public String getAlias() {
      return alias;
    }

    public Certificate getCertificate() {
      return certificate;
    }
  }

  /**
   * Parses the configured text: "all", or one or more PEM certificates. A certificate that cannot
   * be parsed is logged and skipped.
   */
  public static List<Keystore> parseCertificatesFromConfig(Logger logger, String text) {
    List<Keystore> result = new LinkedList<>();
    if ("all".equals(text.trim())) {
      result.add(new Keystore("all", null, null));
      return result;
    }
    for (String block : text.split(END_CERTIFICATE)) {
      if (block.trim().isEmpty()) {
        continue;
      }
      try {
        String base64 = block.replaceAll("-----BEGIN CERTIFICATE-----|\\s", "");
        Certificate certificate = CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
        result.add(new Keystore("certificate" + result.size(), certificate, block + END_CERTIFICATE));
      } catch (Exception e) {
        logger.error("certificateParsingFailed", e);
      }
    }
    return result;
  }

  /**
   * @return trust managers for the certificates of the list, or null when it holds none, so the
   *     JVM's own trust applies
   */
  public static TrustManager[] getTrustManagers(List<Keystore> keystores, Logger logger) {
    try {
      KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
      keyStore.load(null, null);
      for (Keystore keystore : keystores) {
        if (keystore.getCertificate() != null) {
          keyStore.setCertificateEntry(keystore.getAlias(), keystore.getCertificate());
        }
      }
      if (keyStore.size() == 0) {
        return null;
      }
      TrustManagerFactory factory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      factory.init(keyStore);
      return factory.getTrustManagers();
    } catch (Exception e) {
      logger.error("trustManagersFailed", e);
      return null;
    }
  }
}
