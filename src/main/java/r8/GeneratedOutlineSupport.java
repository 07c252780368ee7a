package r8;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.measurement.internal.zzcr;

/**
 * Groups small static helpers that each perform one short, repeated step. Most join strings or
 * append to a given StringBuilder, and some compute an arithmetic value or forward to logging. No
 * helper keeps state, so each result depends only on its arguments.
 */
public class GeneratedOutlineSupport {
  public static float outline0(float origin, float offset, float scaleFactor, float base) {
    // Example: origin 10, offset 2, scaleFactor 0.5 and base 1 give (10 - 2) * 0.5 + 1 = 5.
    return ((origin - offset) * scaleFactor) + base;
  }

  public static int outline1(Object obj, int baseLength) {
    // A null obj counts as the four characters of "null", so outline1(null, 3) returns 7.
    return String.valueOf(obj).length() + baseLength;
  }

  public static String outline10(String str1, Object obj, String str2) {
    // Null operands are rendered as "null" by string concatenation, so no exception is thrown.
    return str1 + obj + str2;
  }

  public static String outline11(String str1, String str2) {
    return str1 + str2;
  }

  public static String outline12(String str1, String str2, String str3) {
    return str1 + str2 + str3;
  }

  /**
   * Mutates the caller's builder and returns its entire content, not only the appended part.
   */
  public static String outline13(StringBuilder sb, int value, String str) {
    sb.append(value);
    sb.append(str);
    return sb.toString();
  }

  public static String outline14(StringBuilder sb, Object obj, char suffixChar) {
    sb.append(obj);
    sb.append(suffixChar);
    return sb.toString();
  }

  public static String outline15(StringBuilder sb, Object str1, String str2) {
    sb.append(str1);
    sb.append(str2);
    return sb.toString();
  }

  public static String outline16(StringBuilder sb, String str1, String str2) {
    sb.append(str1);
    sb.append(str2);
    return sb.toString();
  }

  public static StringBuilder outline17(String str) {
    // Appending a null str adds the text "null".
    return new StringBuilder().append(str);
  }

  public static StringBuilder outline18(String str, int val, String str2) {
    return new StringBuilder().append(str).append(val).append(str2);
  }

  public static StringBuilder outline19(String str1, String str2) {
    return new StringBuilder().append(str1).append(str2);
  }

  public static int outline2(String str, int basePrime, int increment) {
    // The int arithmetic wraps on overflow, so the result can be negative.
    return (str.hashCode() + basePrime) * increment;
  }

  public static void outline20(zzcr measurement, String message) {
    // Forwards the message through a chain of calls on the given object.
    measurement.zzgt().zzjg().zzby(message);
  }

  public static void outline21(zzcr measurement, String str1, Object obj) {
    measurement.zzgt().zzjg().zzg(str1, obj);
  }

  public static void outline22(String str, Object obj, String tag) {
    // Logs at debug level under the given tag, which is the last argument.
    Log.d(tag, str + obj);
  }

  public static void outline23(String str, Object obj, String tag) {
    // Same as outline22, but logs at verbose level.
    Log.v(tag, str + obj);
  }

  public static String outline3(int capacity, String prefix, int value) {
    // The capacity only sets the builder's initial size; longer output still grows the builder.
    StringBuilder sb = new StringBuilder(capacity);
    sb.append(prefix);
    sb.append(value);
    return sb.toString();
  }

  public static String outline4(
      int capacity, String prefix, String section1, String section2) {
    StringBuilder sb = new StringBuilder(capacity);
    sb.append(prefix);
    sb.append(section1);
    sb.append(section2);
    return sb.toString();
  }

  public static String outline5(RecyclerView recyclerView, StringBuilder sb) {
    // Adds the RecyclerView's exception label to the end of the given builder.
    sb.append(recyclerView.exceptionLabel());
    return sb.toString();
  }

  public static String outline6(String str1, int i) {
    // Example: outline6("id=", 5) returns "id=5".
    return str1 + i;
  }

  public static String outline7(String str1, int i, String str2) {
    return str1 + i + str2;
  }

  public static String outline8(String str1, long l) {
    return str1 + l;
  }

  public static String outline9(String str1, Object obj) {
    return str1 + obj;
  }
}
