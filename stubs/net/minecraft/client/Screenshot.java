// Stand-in for the Minecraft client's screenshot: writes a blank PNG of the render target's size,
// since nothing is drawn here, into the game directory's screenshots folder.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

public final class Screenshot {
    public static void grab(File gameDirectory, String filename, RenderTarget target, int downscale, Consumer<Component> callback) {
        File file = new File(new File(gameDirectory, "screenshots"), filename);
        try {
            file.getParentFile().mkdirs();
            BufferedImage image = new BufferedImage(target.width / downscale, target.height / downscale, BufferedImage.TYPE_INT_RGB);
            if (!ImageIO.write(image, "png", file)) {
                throw new IOException("no PNG writer");
            }
            callback.accept(Component.literal("Saved screenshot as " + file.getName()));
        } catch (IOException e) {
            callback.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
