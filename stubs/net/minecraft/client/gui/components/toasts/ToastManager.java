// Stand-in for Minecraft's toast manager: it keeps the toasts shown, for the host to read.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

public final class ToastManager {
    private final List<SystemToast> toasts = new ArrayList<>();

    public void addToast(SystemToast toast) {
        toasts.add(toast);
    }

    /**
     * Host side: every toast shown, oldest first; the host may take them off once shown.
     */
    public List<SystemToast> toasts() {
        return toasts;
    }
}
