// Stand-in for the host platform's atg.search.routing.utils.HashUtil, written from this project's calls.
package atg.search.routing.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Hashing helpers for building hashCode values. */
public final class HashUtil {

  /**
   * Returns a well spread, null-safe hash of pValue for use in hashCode: 0 for null, otherwise the
   * first four bytes of the MD5 digest of a string's UTF-8 text or of another object's hashCode,
   * so values that are equal get the same hash.
   */
  public static int hashCode(Object pValue) {
    if (pValue == null) {
      return 0;
    }
    byte[] input = (pValue instanceof String)
      ? ((String) pValue).getBytes(StandardCharsets.UTF_8)
      : ByteBuffer.allocate(Integer.BYTES).putInt(pValue.hashCode()).array();
    try {
      return ByteBuffer.wrap(MessageDigest.getInstance("MD5").digest(input)).getInt();
    }
    catch (NoSuchAlgorithmException e) {
      // every Java platform is required to provide MD5
      throw new IllegalStateException("MD5 digest is not available", e);
    }
  }
}
