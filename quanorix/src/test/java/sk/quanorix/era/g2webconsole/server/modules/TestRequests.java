/*
 * Builds an HttpServletRequest for tests as a dynamic proxy that answers only the client
 * attributes.
 */
package sk.quanorix.era.g2webconsole.server.modules;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/** Test requests that answer the attributes the console sets from the client. */
public class TestRequests {

  public static HttpServletRequest fromClient(String remoteIP) {
    Map<String, Object> attributes = Map.of("remoteIP", remoteIP, "remoteUserAgent", "JUnit",
        "remoteAcceptLanguage", "en-US");
    // getAttribute answers from the fixed map of remote IP, user agent and accept-language, and
    // returns null for any other name. Every other method returns null, so calling a method with a
    // primitive return type would throw.
    return (HttpServletRequest) Proxy.newProxyInstance(TestRequests.class.getClassLoader(),
        new Class<?>[] {HttpServletRequest.class},
        (proxy, method, args) -> method.getName().equals("getAttribute") ? attributes.get(args[0]) : null);
  }
}
