package sk.quanorix.era.g2webconsole.server.modules.connection;

import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

import sk.quanorix.era.commons.common.Version;
import sk.quanorix.phoenix.common.http.EraCookie;
import sk.quanorix.phoenix.common.logger.Logger;
import sk.quanorix.phoenix.common.logger.SettingsLogger;

/**
 * <p>Stores details regarding connection of <i>ERA Web Console</i> with <i>ERA Server</i>:
 * server certificates and address/port.</p>
 */
public class ConnectionSettings {

  /**
   * Configuration key of the server certificate(s).
   */
  public static final String CERTIFICATES_KEY = "server_certificates";

  /**
   * These fields are not final because loadDefaults replaces both objects after a failed read.
   */
  private SSLLayerSettings sslLayerSettings;

  private SocketLayerConnectionSettings socketLayerConnectionSettings;

  private final SettingsLogger logger;

  /**
   * Default server address.
   */
  public static final String SERVER_HOST = "localhost";

  /**
   * Default server port.
   */
  public static final int SERVER_PORT = 2223;

  public ConnectionSettings(SettingsLogger logger) {
    this.logger = logger;
    loadDefaults();
  }

  private void loadDefaults() {
    sslLayerSettings = new SSLLayerSettings();
    socketLayerConnectionSettings = new SocketLayerConnectionSettings();
  }

  /**
   * Unlike CloudSettings, nothing is reset first, so keys missing from the bundle keep their
   * current values. A bad port is logged and the previous port is kept, while the other keys still
   * apply. Any other failure resets both layers to defaults and discards the keys already read.
   */
  public void readFromResources(ResourceBundle resourceBundle) {
    try {
      if (resourceBundle.containsKey(CERTIFICATES_KEY)) {
        String data = resourceBundle.getString(CERTIFICATES_KEY);
        sslLayerSettings.setServerCertificates(logger, data);
        logger.configLoaded(CERTIFICATES_KEY, data);
      }
      if (resourceBundle.containsKey("server_address")) {
        String data = resourceBundle.getString("server_address");
        socketLayerConnectionSettings.setHost(data);
        logger.configLoaded("server_address", data);
      }
      if (resourceBundle.containsKey("server_port")) {
        String data = resourceBundle.getString("server_port");
        try {
          // Integer.parseInt rejects surrounding whitespace, so a value such as " 2223" takes the
          // NumberFormatException path.
          socketLayerConnectionSettings.setPort(Integer.parseInt(data));
          logger.configLoaded("server_port", data);
        } catch (NumberFormatException e) {
          logger.error("config_server_port_loading_failed", e);
        }
      }
    } catch (Throwable e) {
      logger.configLoadingFailed(e);
      loadDefaults();
    }
  }

  public ConnectionSettings mergeFromRequest(HttpServletRequest req) {
    if (Version.isDevToolsEnabled()) {
      // When dev tools are enabled, a new object is returned so that per-request cookie overrides
      // never change the shared settings. The SSL settings are shared by reference, and the socket
      // settings are copied. Otherwise this instance itself is returned, so callers must not
      // modify it.
      ConnectionSettings result = new ConnectionSettings(logger); // this will run loadDefaults
      result.sslLayerSettings = this.sslLayerSettings;
      result.socketLayerConnectionSettings
          = new SocketLayerConnectionSettings(this.socketLayerConnectionSettings); // no shared instance
      result.socketLayerConnectionSettings.mergeFromRequest(req);
      return result;
    } else {
      return this;
    }
  }

  /**
   * Socket layer connection details - address and port.
   */
  public static class SocketLayerConnectionSettings {

    /**
     * Defaults to localhost:2223.
     */
    private String host = SERVER_HOST;

    private Integer port = SERVER_PORT;

    public SocketLayerConnectionSettings() { }

    public SocketLayerConnectionSettings(SocketLayerConnectionSettings copyFrom) {
      // A null source leaves the defaults in place.
      if (copyFrom != null) {
        this.host = copyFrom.host;
        this.port = copyFrom.port;
      }
    }

    /**
     * @return server host address
     */
    public String getHost() {
      return host;
    }

    /**
     * @return server request port
     */
    public Integer getPort() {
      return port;
    }

    public void setHost(String host) {
      this.host = host;
    }

    public void setPort(Integer port) {
      this.port = port;
    }

    public void mergeFromRequest(HttpServletRequest req) {
      // The check is repeated so that this method is also guarded when it is called directly.
      if (Version.isDevToolsEnabled()) {
        String newHost = EraCookie.getCookieValue("ERA-DEV-server-address", req.getCookies());
        // Only a non-blank host other than "localhost" replaces the current host. The port is
        // never taken from the request.
        if (StringUtils.isNotBlank(newHost) && !newHost.equals("localhost")) {
          host = newHost;
        }
      }
    }
  }

  /**
   * SSL layer connection details - server certificates and "insecure mode" flag, which is used for certificates verification.
   */
  public static class SSLLayerSettings {

    private List<SslTools.Keystore> serverCertificates = new LinkedList<>();

    private boolean insecureMode = false;

    public SSLLayerSettings() {
      // The starting list holds a single "all" keystore with null parts, yet insecureMode starts
      // as false. Only setServerCertificates sets the flag.
      serverCertificates.add(new SslTools.Keystore("all", null, null));
    }

    /**
     * @return List of server certificates.
     */
    public List<SslTools.Keystore> getServerCertificates() {
      return serverCertificates;
    }

    /**
     * @return true if the insecure mode ('all' certificates) was set
     */
    public boolean isInsecureMode() {
      return insecureMode;
    }

    /**
     * Parses one or more certificates from String.
     *
     * @param serializedCertificates Data in String format. The string may contain one or more certificates.
     */
    public void setServerCertificates(Logger logger, String serializedCertificates) {
      // The whole list is replaced, including the default "all" entry.
      serverCertificates = SslTools.parseCertificatesFromConfig(logger, serializedCertificates);
      // Requires an exact, case-sensitive match, so "all" with spaces around it leaves the flag
      // false.
      this.insecureMode = "all".equals(serializedCertificates);
    }
  }

  public SSLLayerSettings getSSLLayerSettings() {
    return this.sslLayerSettings;
  }

  public SocketLayerConnectionSettings getSocketLayerConnectionSettings() {
    return this.socketLayerConnectionSettings;
  }

}
