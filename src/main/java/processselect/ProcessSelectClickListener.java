/*
 * Handles the buttons of the disconnect dialog opened from a process row's icon. On the positive
 * button it looks up that row's session and asks the service to disconnect its connected host. It
 * then rebuilds the list on every pager page from the activity's profile. Any other button does
 * nothing.
 */
package processselect;

import android.content.DialogInterface;

import app.licensing.ListItem;

import com.zalbevel.emulator.configuration.Profile;
import com.zalbevel.emulator.new_process_select.SelectNewProcessActivity;
import com.zalbevel.emulator.service.ZalbeVelService;

import config.HostConnection;
import config.ProcessSession;

public final class ProcessSelectClickListener implements DialogInterface.OnClickListener {

    public final ProcessSelectFragment fragment;
    public final int position;

    public ProcessSelectClickListener(ProcessSelectFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ProcessSelectFragment psf = fragment;
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                ListItem process = psf.adapter.getItem(position);
                // The row at the stored position supplies the session id. When the profile has no
                // such session, the disconnect is skipped but the pages are still refreshed.
                ProcessSession session = psf.profile.getPage(process.id);

                // Disconnect
                if (session != null) {
                    ZalbeVelService service = psf.service;
                    HostConnection host = session.getConnectedHost();
                    // The flag is set first so it is already true while disconnectHost runs.
                    service.disconnectRequested = true;
                    service.disconnectHost(host, true);
                }

                // Refresh the pages
                SelectNewProcessActivity activity = (SelectNewProcessActivity) psf.getActivity();
                // getActivity() is null once the fragment is detached. In that case nothing is
                // refreshed.
                if (activity == null) break;

                Profile profile = activity.service.profile;
                // Without a profile in the service there is nothing to rebuild the lists from.
                if (profile == null) break;

                // createPage maps each pager position to its page type and returns the cached
                // fragment for it. Each page then rebuilds its list from the same profile.
                for (int i = 0, N = activity.pagerAdapter.getCount(); i < N; i ++) {
                    ProcessSelectFragment page = (ProcessSelectFragment)
                            activity.pagerAdapter.createPage(i);
                    page.populateFromProfile(profile);
                }
                break;
            }
            default:
                // onIconClick gives the negative button no listener, so this branch only sees
                // other button codes and does nothing.
                psf.getClass();
                break;
        }
    }

}
