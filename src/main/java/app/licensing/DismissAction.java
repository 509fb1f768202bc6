package app.licensing;

import android.content.DialogInterface;

import com.zalbevel.emulator.select_pph.LicenseRegistration;

public final class DismissAction implements DialogInterface.OnDismissListener {

    public final int kind;
    public final LicenseRegistration owner;

    public DismissAction(LicenseRegistration owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            case 0, 1 -> owner.cleanUp(owner.dialog);
            default -> owner.cleanUp(owner.dialog);
        }
    }
}
