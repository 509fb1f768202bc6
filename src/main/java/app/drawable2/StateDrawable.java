/*
 * Picks which child drawable to show from the current state set. Each child index has a state
 * spec, and on every state change the first child whose spec matches wins, with a retry against
 * the empty wildcard set. The typed state field mirrors the generic container state, and
 * attachState keeps the two in step. mutate clones the specs once so this drawable stops sharing
 * them with drawables built from the same constant state.
 */
package app.drawable2;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

@SuppressLint("RestrictedAPI")
public class StateDrawable extends DrawableContainer {
    public StateListState state;
    /**
     * Guards mutate so the super call and the spec clone run at most once per instance.
     */
    public boolean mutated;

    public static class StateListState extends DrawableContainerState {
        /**
         * stateSets[i] is the spec for child i; a null row is allowed, and cloneStateSets keeps it
         * null.
         */
        public int[][] stateSets;

        @Override
        public void cloneStateSets() {
            // Each row is copied and the outer array is replaced rather than edited, so state
            // holders that still reference the old array are untouched.
            int[][] newStateSets = new int[this.stateSets.length][];
            for (int i = this.stateSets.length - 1; i >= 0; i--) {
                newStateSets[i] = this.stateSets[i] != null ? (int[]) this.stateSets[i].clone() : null;
            }
            this.stateSets = newStateSets;
        }

        public final int indexOfState(int[] stateSet) {
            int[][] stateSets = this.stateSets;
            // Only the first numChildren rows are scanned, and the first match wins, so earlier
            // children take priority; -1 means no match.
            int N = this.numChildren;
            for (int i = 0; i < N; i++) {
                if (StateSet.stateSetMatches(stateSets[i], stateSet)) {
                    return i;
                }
            }
            return -1;
        }

        public StateListState(StateListState orig, StateDrawable owner, Resources res) {
            super(orig, owner, res);
            if (orig != null) {
                // A state copied from another shares its specs array until mutate clones it.
                this.stateSets = orig.stateSets;
            } else {
                // A fresh state gets one spec row per slot of the drawables array.
                this.stateSets = new int[this.drawables.length][];
            }
        }

        @Override
        public Drawable newDrawable() {
            return new StateDrawable(this, null);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return new StateDrawable(this, res);
        }
    }

    public StateDrawable() {
    }

    public StateDrawable(StateListState state, Resources res) {
        // Selects a child for the current state right away, so a freshly built drawable shows the
        // right child.
        this.attachState(new StateListState(state, this, res));
        this.onStateChange(this.getState());
    }

    @Override
    public final void applyTheme(Resources.Theme t) {
        super.applyTheme(t);
        this.onStateChange(this.getState());
    }

    @Override
    public DrawableContainerState createState() {
        return createStateList();
    }

    public StateListState createStateList() {
        return new StateListState(this.state, this, null);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public Drawable mutate() {
        if (!this.mutated) {
            super.mutate();
            // Clones the specs after the container mutates, so later edits to them do not reach
            // drawables sharing the old state.
            this.state.cloneStateSets();
            this.mutated = true;
        }
        return this;
    }

    @Override
    public boolean onStateChange(int[] stateSet) {
        boolean changed = super.onStateChange(stateSet);
        // Example: with specs {pressed} and {}, state {pressed, enabled} picks index 0, while
        // {enabled} skips index 0 and matches the empty spec at index 1.
        int idx = this.state.indexOfState(stateSet);
        if (idx < 0) {
            idx = this.state.indexOfState(StateSet.WILD_CARD);
        }
        // selectDrawable comes first, so it always runs; with changed first, a true value would
        // short-circuit it.
        return this.selectDrawable(idx) || changed;
    }

    @Override
    public void attachState(DrawableContainerState state) {
        this.drawableContainerState = state;
        // Keeps the current index across the swap but rebinds it to the child the new state holds
        // at that index.
        if (this.currentIndex >= 0) {
            Drawable currentDrawable = state.getChild(this.currentIndex);
            this.currentDrawable = currentDrawable;
            if (currentDrawable != null) {
                this.setCurrentDrawable(this.currentDrawable);
            }
        }
        this.lastDrawable = null;
        // A non-list state is still attached as the container state but leaves the typed field
        // unchanged.
        if (state instanceof StateListState) {
            this.state = (StateListState) state;
        }
    }
}
