/*
 * Builds TLS gRPC client channels from connection settings, using a client-side default service
 * config that is read once from a classpath JSON resource and cached in a static field.
 * buildChannel chooses where trust comes from: insecure mode accepts any server certificate,
 * otherwise the trust managers derived from the configured server certificates are wrapped so
 * their checks run through the extended trust manager interface. Host and port come from the
 * socket-layer settings, and every channel gets the same message size limit and keepalive timing.
 */
package sk.quanorix.era.g2webconsole.server.modules.connection.rpc.grpc;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import io.grpc.Grpc;
import io.grpc.ManagedChannel;
import io.grpc.TlsChannelCredentials;
import io.grpc.netty.shaded.io.netty.handler.ssl.util.InsecureTrustManagerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;

import sk.quanorix.era.g2webconsole.server.modules.connection.ConnectionSettings;
import sk.quanorix.era.g2webconsole.server.modules.connection.SslTools;
import sk.quanorix.phoenix.common.logger.Logger;

public class ChannelFactory {
  /**
   * Null until the first buildChannel call; after that it holds either the parsed config or an
   * empty map, so a missing or broken resource is never retried.
   */
  private static Map<String, ?> grpcConfig = null;

  private ChannelFactory() {}

  @NotNull
  public static ManagedChannel buildChannel(ConnectionSettings connectionSettings, Logger logger) {
    if (grpcConfig == null) {
      grpcConfig = loadGrpcConfig(logger);
    }
    final ConnectionSettings.SocketLayerConnectionSettings socketLayerSettings =
        connectionSettings.getSocketLayerConnectionSettings();
    TlsChannelCredentials.Builder credentialsBuilder = TlsChannelCredentials.newBuilder();
    // Insecure mode takes precedence, and the configured server certificates are not read in that
    // branch.
    if (connectionSettings.getSSLLayerSettings().isInsecureMode()) {
      credentialsBuilder.trustManager(InsecureTrustManagerFactory.INSTANCE.getTrustManagers());
    } else {
      TrustManager[] trustManagers =
          SslTools.getTrustManagers(
              connectionSettings.getSSLLayerSettings().getServerCertificates(), logger);
      // When no trust managers come back, none is set and the builder's default trust applies.
      if (trustManagers != null) {
        // Each element is cast to X509TrustManager, so a trust manager of another type fails here
        // with a ClassCastException.
        TrustManager[] serverTrustManagers =
            Arrays.stream(trustManagers)
                .map(tm -> new X509TrustManagerWrapper((X509TrustManager) tm))
                .toArray(TrustManager[]::new);
        credentialsBuilder.trustManager(serverTrustManagers);
      }
    }

    // The inbound limit of 2,000,000,000 bytes sits just below Integer.MAX_VALUE; a keepalive ping
    // goes out after 200 seconds without activity, even with no open calls, and the transport is
    // closed if the ping is not acknowledged within 20 seconds.
    return Grpc.newChannelBuilderForAddress(
            socketLayerSettings.getHost(),
            socketLayerSettings.getPort(),
            credentialsBuilder.build())
        .defaultServiceConfig(grpcConfig) // enable client side grpc config
        .maxInboundMessageSize(2_000_000_000)
        .keepAliveTime(200, TimeUnit.SECONDS)
        .keepAliveTimeout(20, TimeUnit.SECONDS)
        .keepAliveWithoutCalls(true)
        .build();
  }

  /**
   * Reads grpc-config.json from the classpath root through the class loader of ConnectionSettings;
   * a missing resource, an I/O error or malformed JSON each yield an empty map, and the last two
   * also log a warning.
   */
  private static Map<String, ?> loadGrpcConfig(Logger logger) {
    try {
      try (InputStream inputStream =
          ConnectionSettings.class.getClassLoader().getResourceAsStream("grpc-config.json")) {
        if (inputStream == null) {
          return new HashMap<>();
        }
        try (JsonReader reader =
            new JsonReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
          // With a raw Map target, Gson turns JSON objects into maps, arrays into lists and every
          // number into a Double, so a value written as 5 arrives as 5.0.
          Map<String, ?> grpcConfig = new Gson().fromJson(reader, Map.class);
          logger.info("Loaded grpc config with size: " + grpcConfig.size());
          return grpcConfig;
        } catch (JsonParseException e) {
          logger.warn("Grpc config not parsed: " + e.getMessage());
        }
      }
    } catch (IOException e) {
      logger.warn("Grpc config not loaded: " + e.getMessage());
    }
    return new HashMap<>();
  }

  /**
   * Presents a plain X509TrustManager as an X509ExtendedTrustManager; the socket- and engine-aware
   * overloads drop their extra argument, so every check is exactly the delegate's two-argument
   * check.
   */
  static final class X509TrustManagerWrapper extends X509ExtendedTrustManager {
    private final X509TrustManager delegate;

    X509TrustManagerWrapper(X509TrustManager delegate) {
      this.delegate = delegate;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
        throws CertificateException {
      delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket)
        throws CertificateException {
      delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
        throws CertificateException {
      delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
        throws CertificateException {
      delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket)
        throws CertificateException {
      delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
        throws CertificateException {
      delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return delegate.getAcceptedIssuers();
    }
  }
}
