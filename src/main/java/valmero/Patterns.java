/*
 * Matches a single character that is neither a Unicode letter nor a digit.
 */
package valmero;

import kotlin.text.Regex;

public final class Patterns {
    public static final Regex nonAlphanumeric = new Regex("[^\\p{L}\\p{Digit}]");
}
