package processselect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Base page that inflates layoutRes once and keeps the view across view recreation.
 */
public class ProcessSelectBaseFragment extends Fragment {
    public View rootView;

    /**
     * The id of the layout tied to this fragment
     */
    public int layoutRes = 0;
    public int pageType = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Restore fragment instance state
        if (savedInstanceState != null) {
            // Read before inflating because layoutRes decides which layout is used; the keys match
            // those written in onSaveInstanceState.
            layoutRes = savedInstanceState.getInt("l");
            pageType = savedInstanceState.getInt("i");
        }

        // The view is inflated only once; layoutRes must be set before this first call.
        if (rootView == null) {
            rootView = inflater.inflate(layoutRes, container, false);
        }
        else {
            ((FrameLayout) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * Saves the layout id and page type so they can be restored later
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("l", layoutRes);
        outState.putInt("i", pageType);
    }

}
