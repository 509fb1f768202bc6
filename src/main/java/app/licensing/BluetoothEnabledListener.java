package app.licensing;

import com.zalbevel.emulator.select_pph.SelectPPH;

import fr.daltevio.libraries.bluetooth.LazyBT;

import java.util.LinkedList;

@SuppressWarnings("CodeBlock2Expr")
public final class BluetoothEnabledListener implements LazyBT.EnableListener {

    public final int kind;
    public final Object target;

    public BluetoothEnabledListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onBluetoothEnabled() {
        switch (this.kind) {
            case 0 -> {
                SelectPPH self = (SelectPPH) this.target;
                LinkedList<String> pendingSteps = SelectPPH.pendingSteps;
                self.startScannersConnectionTask(true);

            }
            default -> ((Runnable) this.target).run();
        }
    }
}
