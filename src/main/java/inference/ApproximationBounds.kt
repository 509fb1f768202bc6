/*
 * An immutable pair of lower and upper values, covariant in T.
 */
package inference

data class ApproximationBounds<out T>(val lower: T, val upper: T)
