// Stand-in for the game's launcher with Fabric Loader: it plays the host's part for one short run
// of the mods on the class path, printing what happens. Its game directory is run/, cleared first,
// since the stand-in world's clock starts at 0 each time.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;

public final class Main {
    private static final long DAY_LENGTH = 24_000;

    public static void main(String[] args) throws IOException {
        // The only argument here is a count of in-game days, 2 when absent, unlike the game's
        // launcher, whose arguments are named options such as --gameDir.
        int days = args.length > 0 ? Integer.parseInt(args[0]) : 2;
        Path run = Path.of("run");
        if (Files.exists(run)) {
            try (Stream<Path> paths = Files.walk(run)) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Minecraft minecraft = new Minecraft(run.toFile());

        for (ClientModInitializer client : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            System.out.println("Starting " + client.getClass().getName());
            client.onInitializeClient();
        }
        List<ModMenuApi> modMenu = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class);

        minecraft.join(new IntegratedServer(run.resolve("saves").resolve("New World"), "New World"), null);
        System.out.println("Joined the singleplayer world New World; running " + days + " in-game days");
        // Ticks run back to back here, with one frame drawn after each, unlike the game, which
        // ticks 20 times a second and draws frames on its own schedule; 2 days is 2 × 24,000 =
        // 48,000 ticks, counted in long so larger counts do not overflow.
        for (long tick = 0; tick < days * DAY_LENGTH; ++tick) {
            minecraft.tick();
            minecraft.renderLevel();
            for (SystemToast toast : minecraft.getToastManager().toasts()) {
                System.out.println("Toast at clock " + minecraft.level.getOverworldClockTime() + ": "
                        + toast.title.getString() + " - " + toast.body.getString());
            }
            minecraft.getToastManager().toasts().clear();
        }

        System.out.println("Pressing J");
        KeyMapping.click(InputConstants.KEY_J);
        minecraft.tick();
        print(minecraft.screen);
        minecraft.screen.onClose();

        for (ModMenuApi api : modMenu) {
            Screen screen = api.getModConfigScreenFactory().create(minecraft.screen);
            minecraft.setScreen(screen);
            System.out.println("Mod Menu opened: " + screen.getTitle().getString());
            screen.onClose();
        }

        minecraft.disconnect();
        System.out.println("Disconnected");
        try (Stream<Path> screenshots = Files.list(run.resolve("screenshots"))) {
            screenshots.sorted().forEach(file -> System.out.println("Screenshot: " + file));
        }
        try (Stream<Path> config = Files.list(FabricLoader.getInstance().getConfigDir())) {
            config.sorted().forEach(file -> System.out.println("Settings: " + file));
        }
    }

    private static void print(Screen screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0, 0.0F);
        graphics.text().forEach(line -> System.out.println("  | " + line));
    }
}
