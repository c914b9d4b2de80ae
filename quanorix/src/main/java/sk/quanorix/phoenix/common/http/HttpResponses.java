package sk.quanorix.phoenix.common.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

public class HttpResponses {

  private HttpResponses() {
  }

  /** Answers {@code text} as UTF-8 plain text. */
  public static void respond(HttpServletResponse resp, String text) throws IOException {
    respond(resp, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
  }

  public static void respond(HttpServletResponse resp, String mime, byte[] body) throws IOException {
    setCommonHeaders(resp, mime, body.length);
    resp.getOutputStream().write(body);
    resp.getOutputStream().flush();
  }

  /** Content type and length of an answer that must not be cached. */
  public static void setCommonHeaders(HttpServletResponse resp, String mime, long length) {
    resp.setContentType(mime);
    resp.setContentLengthLong(length);
    resp.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
  }
}
