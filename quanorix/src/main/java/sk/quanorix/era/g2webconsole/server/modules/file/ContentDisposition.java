package sk.quanorix.era.g2webconsole.server.modules.file;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ContentDisposition {

  private ContentDisposition() {
  }

  /**
   * An attachment header value: an ASCII {@code filename} for old clients and the full name as
   * RFC 6266 {@code filename*}.
   */
  public static String attachmentHeader(String filename) {
    String ascii = filename.replaceAll("[^\\x20-\\x7e]|[\"\\\\]", "_");
    String encoded = URLEncoder.encode(filename, StandardCharsets.UTF_8)
        .replace("+", "%20").replace("*", "%2A");
    return "attachment; filename=\"" + ascii + "\"; filename*=UTF-8''" + encoded;
  }
}
