/*
 * Handles a service that is enabled but not connected: it logs the reason, opens the system
 * accessibility settings, then runs an optional callback. The static form takes bit flags in place
 * of optional arguments.
 */
package accessibility;

import android.content.Context;

import diagnostic.DiagnosticLogger;

/**
 * Handles a broken service binding that can't be repaired through Settings.Secure: the fault is
 * logged and the system accessibility settings are opened, where the user turns the service off
 * and on again.
 */
public final class ServiceController {

    public static final ServiceController INSTANCE = new ServiceController();

    private ServiceController() {
    }

    public void handleFault(Context context, String reason, Runnable onHandled) {
        DiagnosticLogger.log(context, "FAULT", reason == null ? "service bound but not connected" : reason);
        SettingsHelper.openAccessibilitySettings(context);
        if (onHandled != null) {
            onHandled.run();
        }
    }

    /**
     * Form the notification toggle calls: bit 2 of mask leaves reason at its default, bit 4 leaves
     * onHandled out.
     */
    public static void handleFault(ServiceController controller, Context context, String reason, Runnable onHandled, int mask, Object marker) {
        // Example: mask 6 sets both bits, so the log gets the default text and no callback runs.
        // Mask 0 passes reason and onHandled through unchanged.
        controller.handleFault(context, (mask & 2) != 0 ? null : reason, (mask & 4) != 0 ? null : onHandled);
    }
}
