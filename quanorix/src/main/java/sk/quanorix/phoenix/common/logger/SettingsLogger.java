package sk.quanorix.phoenix.common.logger;

/** Logger of the configuration loading. */
public interface SettingsLogger extends Logger {

  void configLoaded(Object... params);

  void configLoadingFailed(Throwable e);

  void configLoadingFailed(String string);
}
