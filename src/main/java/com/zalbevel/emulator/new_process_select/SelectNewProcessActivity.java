/*
 * Hosts the tabbed process-selection screen. onCreate takes the shared ConfigurationManager
 * singleton and its current profile, and asks it whether the screen is too small. Only when it is
 * not does onCreate build the layout, the action bar, and a ViewPager tied to a
 * ProcessPagerAdapter and the tab strip. The profile is handed to the service in onResume and
 * cleared in onPause, so the service holds it only while this screen is in front. Back presses are
 * first offered to the fragment of the current page.
 */
package com.zalbevel.emulator.new_process_select;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalbevel.emulator.WifiInfoPopup;
import com.zalbevel.emulator.R;
import com.zalbevel.emulator.configuration.Profile;

import actionbar.ActionBarController;
import app.dialogs.TerminalActivity;
import app.zalbevel.support.ZalbeVelHelper;
import config.ConfigurationManager;
import processselect.DismissListener;
import processselect.ProcessPageChangeListener;
import processselect.ProcessPagerAdapter;
import processselect.ProcessSelectFragment;

/**
 * <h1>Select New Process Activity</h1>
 * <p>
 * The tab user interface for the Selection screen.
 */
public class SelectNewProcessActivity extends TerminalActivity {
	public ConfigurationManager appState;

	public Profile profile;

	public ViewPager viewPager;
	public ProcessPagerAdapter pagerAdapter;

	public int currentPage = 0;

	public WifiInfoPopup popup;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// appState and profile are read before super.onCreate runs, so both are set before any
		// base-class setup.
		appState = ConfigurationManager.INSTANCE;
		profile = appState.currentProfile;

		super.onCreate(savedInstanceState);
		// The result of configureScreen decides everything below. When it is true, no layout,
		// action bar or pager is created.
		boolean isScreenTooSmall = appState.configureScreen(this);

		if (!isScreenTooSmall) {
			// Set the correct layout
			setContentView(R.layout.activity_select_new_process);
			ActionBarController actionBarPresenter = new ActionBarController(this,
				R.menu.actionbar_menu_back, true);
			actionBarPresenter.setKeyboardVisible(false);
			setupPresenter(actionBarPresenter, true);
		}

		ZalbeVelHelper helper = new ZalbeVelHelper(3);

		TabLayout tabLayout = findViewById(R.id.tabs);
		// The adapter is created before the early return, so pagerAdapter is non-null on both
		// paths. When the screen is too small, viewPager stays null.
		pagerAdapter = new ProcessPagerAdapter(getSupportFragmentManager(), helper);
		if (isScreenTooSmall) return;

		viewPager = findViewById(R.id.pager);
		// A limit of 1 keeps one page on each side of the visible page alive in the pager.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);

		tabLayout.setupWithViewPager(viewPager);
		viewPager.addOnPageChangeListener(new ProcessPageChangeListener(this));
	}

	@Override
	public void onIconClickWifiInfo(View view) {
		super.onIconClickWifiInfo(view);
		// The vertical offset of the popup depends on orientation: one value for landscape and a
		// larger one for portrait.
		int yOffset = appState.landscape ? 17 : 125;
		popup = new WifiInfoPopup(this);
		popup.showAtLocation((View) findViewById(R.id.mainView), Gravity.TOP, 0, yOffset);
		// The popup is kept in a field so onPause can dismiss it.
		popup.setOnDismissListener(new DismissListener(this, 0));
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The fragment for currentPage is taken from the adapter. If its pageType is 0 and it
			// is on step 3, Back shows panel 2 and the key is consumed. In every other case Back
			// falls through to the default handling.
			ProcessSelectFragment fragment =
					(ProcessSelectFragment) pagerAdapter.createPage(currentPage);
			// Let the fragment step back from level 3 to level 2 first
			if (fragment.pageType == 0 && fragment.currentStep == 3) {
				fragment.showPanel(2);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onPause() {
		// The popup only exists after the Wi-Fi icon has been clicked, hence the null check.
		if (popup != null) popup.dismiss();
		// The profile is detached from the service while the screen is paused. onResume attaches
		// it again.
		service.profile = null;
		super.onPause();
	}

	@Override
	public final void onResume() {
		super.onResume();
		service.profile = profile;
	}

	/**
	 * Finishes the screen after the menu item has been handled.
	 * @param item The selected menu item.
	 */
	@Override
	public final void onMenuItemLongClick(MenuItem item) {
		super.onMenuItemLongClick(item);
		finish();
	}
}
