/*
 * Holds the per-login state that ServerSideSessionManager stores under a session id: the client
 * properties captured at login, the gRPC channel and tokens, the localization module, a logger and
 * an object container. Every field except the last-access time is fixed at construction. That time
 * starts at creation and is moved forward by touch, and the package-private accessors let the
 * manager compare it with the idle limit.
 */
package sk.quanorix.era.g2webconsole.server.modules.authorization;

import io.grpc.ManagedChannel;

import sk.quanorix.era.g2webconsole.server.modules.file.ObjectContainer;
import sk.quanorix.era.g2webconsole.server.modules.localize.LocalizationModule;
import sk.quanorix.phoenix.common.logger.Logger;

/**
 * One logged-in console session: its channel to the management server with the tokens, its
 * texts, log and stored objects.
 */
public class ServerSideSessionData {

  /** The modules of the session. */
  public interface ModuleFactory {
    LocalizationModule getLocalizationModule();
  }

  private final AuthorizationAttackDetector.ClientRequestProperties client;
  private final ManagedChannel channel;
  private final AuthorizationModule.LoginResult.Tokens tokens;
  private final LocalizationModule localizationModule;
  private final Logger log;
  private final ObjectContainer objectContainer = new ObjectContainer();
  /**
   * Volatile so that a touch made on one request thread is seen by another thread reading the
   * time.
   */
  private volatile long lastAccessMillis = System.currentTimeMillis();

  public ServerSideSessionData(AuthorizationAttackDetector.ClientRequestProperties client,
      ManagedChannel channel, AuthorizationModule.LoginResult.Tokens tokens,
      LocalizationModule localizationModule, Logger log) {
    this.client = client;
    this.channel = channel;
    this.tokens = tokens;
    this.localizationModule = localizationModule;
    this.log = log;
  }

  public AuthorizationAttackDetector.ClientRequestProperties getClient() {
    return client;
  }

  public ManagedChannel getChannel() {
    return channel;
  }

  public AuthorizationModule.LoginResult.Tokens getTokens() {
    return tokens;
  }

  public Logger log() {
    return log;
  }

  public ModuleFactory getModuleFactory() {
    // The factory only ever hands out the one localization module fixed at construction.
    return () -> localizationModule;
  }

  public ObjectContainer getObjectContainer() {
    return objectContainer;
  }

  long getLastAccessMillis() {
    return lastAccessMillis;
  }

  void touch() {
    lastAccessMillis = System.currentTimeMillis();
  }
}
