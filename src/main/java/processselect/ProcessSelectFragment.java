/*
 * One page of the new-process picker. It lists the profile's sessions, split by pageType into
 * those without a connected host (type 0) and those with one (type 1), and ends the activity with
 * the chosen process and host ids. onCreateView binds the panels, service and api that
 * populateFromProfile and the click listeners rely on, so it has to run first. On page 1 a row
 * click finishes with the session's connected host. On page 0 a row click finishes with a resolved
 * host, or switches to a second panel that lists the session's hosts. Clicking the icon of a
 * connected row opens a disconnect dialog.
 */
package processselect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.licensing.ListItem;
import app.licensing.ProcessListAdapter;

import com.zalbevel.coreapi.ZalbeVelApi;
import com.zalbevel.emulator.R;
import com.zalbevel.emulator.configuration.Profile;
import com.zalbevel.emulator.new_process_select.SelectNewProcessActivity;
import com.zalbevel.emulator.service.ZalbeVelService;

import config.ConfigurationManager;
import config.HostConnection;
import config.ProcessSession;

import java.util.ArrayList;

public class ProcessSelectFragment extends ProcessSelectBaseFragment
        implements ProcessListAdapter.ItemListener {
    public static final int DEFAULT_INDEX = 0;

    public ZalbeVelService service;
    public Profile profile;

    /**
     * Set by hostClickListener so that hostSelectedListener can finish with this process after the
     * host panel is shown.
     */
    public int selectedProcessId = 0;
    /**
     * Panel currently shown: 2 for processes, 3 for hosts
     */
    public int currentStep;

    public ListView processList;
    public LinearLayout processesPanel;
    public ListView hostList;
    public LinearLayout hostsPanel;

    /**
     * Adapter for processList, replaced on every populateFromProfile call. Both row listeners read
     * their item from it by position.
     */
    public ProcessListAdapter adapter;

    /**
     * The view returned by the base class, which inflates layoutRes once and reuses that same view
     * when the view is created again.
     */
    public View rootView2;

    public ConfigurationManager processManager;
    public ZalbeVelApi api;

    /**
     * Returns without a result when getActivity() gives null; otherwise ends the activity with result code
     * -3331 carrying both ids.
     */
    public static void finishWithSelection(ProcessSelectFragment psf, int pid, int hostId) {
        Activity activity = psf.getActivity();
        if (activity == null) return;

        Intent selected = new Intent();
        selected.putExtra("processId", pid);
        selected.putExtra("hostId", hostId);
        activity.setResult(-3331, selected);
        activity.finish();
    }

    public final AdapterView.OnItemClickListener processClickListener =
            new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            ProcessSelectFragment psf = ProcessSelectFragment.this;
            // Row ids are session ids, because populateFromProfile builds each item from
            // page.sessionId.
            int pid = psf.adapter.getItem(position).id;

            ProcessSession session = psf.profile.getPage(pid);
            // If the profile no longer holds that id, the click is ignored and the activity stays
            // open.
            if (session == null) return;

            // This listener is only set on page 1, where each listed session had a connected host
            // when the list was built.
            HostConnection host = session.getConnectedHost();
            finishWithSelection(psf, pid, host.hostId);
        }
    };

    public final AdapterView.OnItemClickListener hostClickListener =
        (AdapterView<?> adapterView, View view, int position, long id) -> {
            ProcessSelectFragment psf = ProcessSelectFragment.this;
            ListItem process = psf.adapter.getItem(position);
            // The id is stored on the fragment because, when the host panel is used, the finish
            // happens in a later click handled by hostSelectedListener.
            final int pid = psf.selectedProcessId = process.id;

            final int hostId = process.hostId;
            // A non-negative hostId means populateFromProfile resolved a single host for this row.
            // It is passed in the position slot, and since adapterView is processList, the
            // listener uses it as the id itself. For example, hostId 7 finishes with (pid, 7).
            if (hostId >= 0) {
                psf.hostSelectedListener.onItemClick(adapterView, view, hostId, 0);
                return;
            }

            // Collect targets from pid
            ArrayList<ListItem> hosts = new ArrayList<>();
            for (HostConnection host : psf.profile.getPage(pid).hosts) {
                // Each host becomes a row whose id is its hostId, so hostSelectedListener can read
                // the id back by position. The list type here is 4, where process rows use 2 or 3.
                hosts.add(new ListItem(host.hostId, 4, host.label));
            }

            // Show list of hosts
            ProcessListAdapter hostAdapter = new ProcessListAdapter(psf.getActivity(), hosts);
            psf.hostList.setAdapter(hostAdapter);
            psf.hostList.setOnItemClickListener(psf.hostSelectedListener);
            psf.showPanel(3);
        };

    public final AdapterView.OnItemClickListener hostSelectedListener =
        (AdapterView<?> adapterView, View view, int hostId, long id) -> {
            ProcessSelectFragment psf = ProcessSelectFragment.this;

            // Rows of the host list carry the selected host's id in their item
            int selectedHostId = adapterView == psf.hostList
                    ? ((ListItem) adapterView.getItemAtPosition(hostId)).id : hostId;
            // Both paths that reach this line run after hostClickListener has stored
            // selectedProcessId.
            finishWithSelection(psf, psf.selectedProcessId, selectedHostId);
        };

    public final void populateFromProfile(Profile profile) {
        // Kept so that the click listeners look sessions up in the same profile the rows were
        // built from.
        this.profile = profile; // Save
        ArrayList<ListItem> processes = new ArrayList<>();

        for (ProcessSession page : profile.pages) {

            int state = api.getProcessAvailableState(page.sessionId);
            // Sessions for which the api reports available state 2 are left off both pages.
            if (state == 2) {
                continue;
            }

            // Page 0 lists processes without a connected host, page 1 only connected ones
            if (pageType == 0 && page.hasConnectedHost()) {
                continue;
            }
            boolean connected;
            if (pageType == 1) {
                if (!page.hasConnectedHost()) {
                    continue;
                }
                connected = true;
            } else {
                connected = false;
            }
            // Page 1 rows get type 3 and a selected mark, and page 0 rows get type 2 with no mark.
            int listType = connected ? 3 : 2;

            ListItem li = new ListItem(page.sessionId, listType, page.name);
            li.selected = connected;

            // Icon
            li.icon = page.getIcon(getActivity());
            processes.add(li);

            // Connected host shown in description
            int hostIndex = 0;
            HostConnection connHost;
            // A host is looked up when the session has exactly one host, or when selectedHostId is
            // positive. With one host, the && short-circuits, so hostIndex stays 0 and
            // findHostById(0) is used. With three hosts and selectedHostId 5, host 5 is looked up.
            // With three hosts and selectedHostId 0, there is none.
            if (page.hosts.size() != 1 && (hostIndex = page.selectedHostId) <= 0) {
                connHost = null;
            } else {
                connHost = page.findHostById(hostIndex);
            }
            // Without a host the item keeps its default description and hostId.
            if (connHost != null) {
                li.subtitle = connHost.label;
                li.hostId = connHost.hostId;
            }
        }

        if (processes.size() == 1 && pageType == 1) {
            // When only one connected session is listed, its row loses the selected mark set
            // above.
            processes.get(0).selected = false;
        }

        adapter = new ProcessListAdapter(getActivity(), processes);
        // The adapter reports icon clicks back through this listener to onIconClick.
        adapter.listener = this;
        processList.setAdapter(adapter);

        // Set active click listener
        processList.setOnItemClickListener(
                pageType == 1 ? processClickListener : hostClickListener);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class restores layoutRes and pageType from saved state, and detaches a reused
        // root view from its old FrameLayout parent.
        rootView2 = super.onCreateView(inflater, container, savedInstanceState);

        processManager = ConfigurationManager.INSTANCE;
        // The cast assumes the host activity is a SelectNewProcessActivity. Its service supplies
        // the profile listed below.
        service = ((SelectNewProcessActivity) getActivity()).service;
        api = ZalbeVelApi.INSTANCE;

        // Get fragment views
        processesPanel = (LinearLayout) rootView2.findViewById(R.id.snp_main_processes);
        hostsPanel = (LinearLayout) rootView2.findViewById(R.id.snp_main_hosts);
        hostList = (ListView) rootView2.findViewById(R.id.snp_listview_hosts);
        processList = (ListView) rootView2.findViewById(R.id.snp_listview_processes);
        // Every new view starts on the process panel before the list is filled.
        showPanel(2);
        populateFromProfile(service.profile);

        // Nothing to list on the first page: move on to the second one
        if (pageType == 0 && adapter.isEmpty()) {
            SelectNewProcessActivity spn = (SelectNewProcessActivity) getActivity();
            spn.viewPager.setCurrentItem(1);
        }
        return rootView2;
    }

    public final void showPanel(int panelId) {
        switch (panelId) {
            case 2:
                processesPanel.setVisibility(View.VISIBLE);
                hostsPanel.setVisibility(View.GONE);
                break;
            case 3:
                processesPanel.setVisibility(View.GONE);
                hostsPanel.setVisibility(View.VISIBLE);
                break;
        }
        // This is recorded even for ids other than 2 or 3, which leave both panels as they were.
        currentStep = panelId;
    }

    /**
     * The icon of a connected process: asks before disconnecting it.
     */
    @Override
    public final void onIconClick(int position) {
        // The dialog texts come from ConfigurationManager by id. Only the positive button carries
        // the row position, through ProcessSelectClickListener, and the negative button just
        // closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(processManager.getString(136))
                .setPositiveButton(processManager.getString(101), new ProcessSelectClickListener(this, position))
                .setNegativeButton(processManager.getString(100), null)
                .show();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only the base class state, the layout id and the page type, is saved. The lists
        // themselves are rebuilt in onCreateView from the service's profile.
        super.onSaveInstanceState(outState);
    }

}
