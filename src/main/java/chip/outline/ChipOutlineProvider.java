package chip.outline;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

public final class ChipOutlineProvider extends ViewOutlineProvider {

	public final Chip chip;

	public ChipOutlineProvider(Chip chip)
	{
		super();
		this.chip = chip;

	}

	@Override
	@TargetApi(value=21)
	public final void getOutline(View v, Outline outline) {
		if (this.chip.d != null) {
			this.chip.d.getOutline(outline);
		} else {
			outline.setAlpha(0f);
		}

	}
}
