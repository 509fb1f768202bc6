/*
 * Holder for start and end X and Y translation floats, typed as a shape.ShapeTreatment.
 */
package bottombar;

public final class BottomBarSavedState extends shape.ShapeTreatment implements Cloneable {

    public float translationX;
    public float translationY;
    public float endTranslationX;
    public float endTranslationY;

}
