package app.encoding;

import com.google.common.net.PercentEscaper;

/**
 * Percent-encodes strings, leaving only "-._~" besides the unreserved characters unescaped.
 */
public class PercentEncoder {

  /**
   * Built once and reused by every encode call.
   */
  private static final PercentEscaper ESCAPER = new PercentEscaper("-._~", false);

  public static String encode(final String input) {
    // check and bypass null
    if (input == null) {
      // A null input yields an empty string rather than an exception.
      return "";
    }
    return ESCAPER.escape(input);
  }

}
