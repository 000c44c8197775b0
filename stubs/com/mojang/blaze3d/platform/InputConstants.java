// Stand-in for Minecraft's input constants: the key codes and kinds of input that the mod names.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_J = 74;

    public enum Type {
        KEYSYM
    }
}
