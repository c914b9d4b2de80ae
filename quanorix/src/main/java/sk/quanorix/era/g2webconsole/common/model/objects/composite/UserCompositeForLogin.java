/*
 * Holds the data for a user signing in (UUID, login name, full name and auto-logout minutes), all
 * set once by the constructor and afterwards only read through getters.
 */
package sk.quanorix.era.g2webconsole.common.model.objects.composite;

import sk.quanorix.era.commons.common.model.objects.UuidProtobuf;

/**
 * Composite class for login.
 */
public class UserCompositeForLogin {

  private final UuidProtobuf.Uuid userUuid;
  private final String loginName;
  private final String fullName;
  /**
   * Stored as given; the constructor checks no range.
   */
  private final int autoLogoutTimeInMinutes;

  public UserCompositeForLogin(UuidProtobuf.Uuid userUuid, String loginName, String fullName,
      int autoLogoutTimeInMinutes) {
    super();
    this.userUuid = userUuid;
    this.loginName = loginName;
    this.fullName = fullName;
    this.autoLogoutTimeInMinutes = autoLogoutTimeInMinutes;
  }

  public UuidProtobuf.Uuid getUserUuid() {
    return userUuid;
  }

  /**
   * Returns the login name, not the full name.
   */
  public String getUserName() {
    return loginName;
  }

  public String getFullName() {
    return fullName;
  }

  public int getAutoLogoutTimeInMinutes() {
    return autoLogoutTimeInMinutes;
  }
}
