/*
 * Gives two helpers: a bit-flag test, and a clamp that turns requested lower and upper bounds into
 * strings and falls back to the outer limits.
 */
package scanner;

import kotlin.Pair;

public class ScannerUtils {
   public final boolean isOptionSet(int options, int flag) {
      boolean isSet;
      // True when any bit of flag is also set in options; a flag of 0 always yields false.
      if ((options & flag) != 0) {
         isSet = true;
      } else {
         isSet = false;
      }

      return isSet;
   }

   public final Pair<String, String> getMinMax(int min, int max, int lower, int upper) {
      boolean inRange;
      String lowerText;
      if (min <= lower && lower <= max) {
         inRange = true;
      } else {
         inRange = false;
      }

      StringBuilder builder;
      // lower is kept only if it lies in [min, max] and does not exceed upper; for example, with
      // min 0, max 100, lower 120 and upper 50, lowerText becomes "0".
      if (inRange && lower <= upper) {
         builder = new StringBuilder();
         builder.append(lower);
         lowerText = builder.toString();
      } else {
         builder = new StringBuilder();
         builder.append(min);
         lowerText = builder.toString();
      }

      if (min <= upper && upper <= max) {
         inRange = true;
      } else {
         inRange = false;
      }

      String upperText;
      // This compares against the original lower and not the clamped one. With min 0, max 100,
      // lower 60 and upper 40, both checks fail and the result is ("0", "100"), so an inverted
      // pair resets to the full range.
      if (inRange && upper >= lower) {
         StringBuilder upperBuilder = new StringBuilder();
         upperBuilder.append(upper);
         upperText = upperBuilder.toString();
      } else {
         StringBuilder maxBuilder = new StringBuilder();
         maxBuilder.append(max);
         upperText = maxBuilder.toString();
      }

      return new Pair<>(lowerText, upperText);
   }
}
