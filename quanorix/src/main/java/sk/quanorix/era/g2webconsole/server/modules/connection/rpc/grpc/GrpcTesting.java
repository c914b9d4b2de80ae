package sk.quanorix.era.g2webconsole.server.modules.connection.rpc.grpc;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

import sk.quanorix.era.commons.common.Version;

/**
 * Holds per-thread test overrides read from request headers when dev tools are enabled. The
 * following headers are recognized:
 *
 * <table border="1">
 *   <tr><td>X-Eset-Test-Delay</td></tr>
 *   <tr><td>X-Eset-Test-Error</td></tr>
 *   <tr><td>X-Eset-Test-Job-Name</td></tr>
 *   <tr><td>X-Eset-Test-Unexpected-Error</td></tr>
 * </table>
 *
 * <p>Overrides are only created when a delay or an error is given.
 */
public class GrpcTesting {

  private static final ThreadLocal<Testing> TESTING = new ThreadLocal<>();

  public static void set(HttpServletRequest req) {
    TESTING.set(from(req));
  }

  public static void clear() {
    TESTING.remove();
  }

  public static Testing get() {
    return TESTING.get();
  }

  public static Testing from(HttpServletRequest req) {
    Integer delay = null;
    String error = null;
    String jobName = null;
    boolean unexpectedError = false;
    if (Version.isDevToolsEnabled()) {
      try {
        String h = req.getHeader("X-Eset-Test-Delay");
        if (StringUtils.isNotBlank(h)) {
          delay = Integer.parseInt(h);
        }
      } catch (RuntimeException re) {
        // Ignore any error when parsing header for testing.
      }
      try {
        String h = req.getHeader("X-Eset-Test-Error");
        error = StringUtils.isNotBlank(h) ? URLDecoder.decode(h, "UTF-8") : null;
      } catch (UnsupportedEncodingException | IllegalArgumentException ee) {
        // Ignore any error when parsing header for testing.
      }
      String h = req.getHeader("X-Eset-Test-Job-Name");
      jobName = StringUtils.isNotBlank(h) ? h : null;
      h = req.getHeader("X-Eset-Test-Unexpected-Error");
      unexpectedError = "true".equalsIgnoreCase(h);
      if (delay != null || error != null) {
        final Integer finalDelay = delay;
        final String finalError = error;
        final String finalJobName = jobName;
        final boolean finalUnexpectedError = unexpectedError;
        return new Testing() {
          @Override
          public Integer delay() {
            return finalDelay;
          }

          @Override
          public String error() {
            return finalError;
          }

          @Override
          public String jobName() {
            return finalJobName;
          }

          @Override
          public boolean unexpectedError() {
            return finalUnexpectedError;
          }
        };
      }
    }
    return null;
  }

  public interface Testing {

    Integer delay();

    String error();

    String jobName();

    boolean unexpectedError();
  }
}
