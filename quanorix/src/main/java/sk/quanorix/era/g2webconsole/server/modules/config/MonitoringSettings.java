package sk.quanorix.era.g2webconsole.server.modules.config;

/**
 * Monitoring settings.
 */
public class MonitoringSettings {
}
