/*
 * Wraps an ActionBarController as the host that setHeadsetEnabled hands to its HeadsetReceiver.
 */
package actionbar;

public final class ActionBarHeadsetListener implements HeadsetReceiver.HeadsetHost {
    public final ActionBarController controller;

    public ActionBarHeadsetListener(final ActionBarController ctrl) {
        this.controller = ctrl;
    }
}
