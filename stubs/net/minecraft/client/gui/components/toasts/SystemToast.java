// Stand-in for Minecraft's system toast: a title and a body, shown through the toast manager.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.network.chat.Component;

public final class SystemToast {
    public final Component title;
    public final Component body;

    private SystemToast(Component title, Component body) {
        this.title = title;
        this.body = body;
    }

    /**
     * Each call is shown, so the host sees every message even when one replaces another on screen.
     */
    public static void addOrUpdate(ToastManager manager, SystemToastId id, Component title, Component body) {
        manager.addToast(new SystemToast(title, body));
    }

    public static final class SystemToastId {
        public final long displayTime;

        public SystemToastId(long displayTime) {
            this.displayTime = displayTime;
        }
    }
}
