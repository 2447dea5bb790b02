package app.encoding;

import com.google.a.a.a.a.a_2;

/**
 * Percent-encodes strings, leaving only "-._~" besides the unreserved characters unescaped.
 */
public class PercentEncoder {

  /**
   * Built once and reused by every encode call.
   */
  private static final a_2 ESCAPER = new a_2("-._~", false);

  public static String encode(final String input) {
    // check and bypass null
    if (input == null) {
      // A null input yields an empty string rather than an exception.
      return "";
    }
    return ESCAPER.a(input);
  }

}
