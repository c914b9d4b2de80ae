package sk.quanorix.phoenix.common.http;

import javax.servlet.http.Cookie;

public class EraCookie {

  private EraCookie() {
  }

  /** @return the value of the cookie {@code name}, or null; {@code cookies} may be null */
  public static String getCookieValue(String name, Cookie[] cookies) {
    if (cookies != null) {
      for (Cookie cookie : cookies) {
        if (name.equals(cookie.getName())) {
          return cookie.getValue();
        }
      }
    }
    return null;
  }
}
