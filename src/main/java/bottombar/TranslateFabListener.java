/*
 * Callback handed to a FloatingActionButton. It sets the button's horizontal translation to the
 * value the bar's t method derives from the stored offset. It then calls the button's k method
 * with a nested callback whose b method only touches the bar.
 */
package bottombar;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class TranslateFabListener extends FloatingActionButton.a_2 {

    public final BottomAppBar bar;
    public final int offset;

    public TranslateFabListener(BottomAppBar bar, int offset) {
        this.bar = bar;
        this.offset = offset;
    }

    @Override
    public final void a(FloatingActionButton fab) {
        fab.setTranslationX(bar.t(offset));
        fab.k(new FloatingActionButton.a_2() {
            @Override
            public final void b() {
                bar.getClass();
            }
        }, true);
    }

}
