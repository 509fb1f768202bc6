/*
 * Reacts to planner events for a SelectPPH: a failure marks the planner failed and shows error
 * string 232, and a start shows the progress bar.
 */
package com.zalbevel.emulator.select_pph;

import android.view.View;

import com.obvitro.common.LoggerService;

import planner.PlannerListener;

public final class SelectPphListener implements PlannerListener {

	public final SelectPPH pph;

	public SelectPphListener(SelectPPH pph) {
		this.pph = pph;
	}

	@Override
	public void onFailure() {
		pph.planner.failed = true;
		pph.service.showErrorResource(232, 0);
	}

	@Override
	public void onStart() {
		pph.progressBar.setVisibility(View.VISIBLE);
		LoggerService.logVerbose("SelectPPH", "pph: visible 8");
	}
}
