// Stand-in for the game client: its world, player, screen, packs and resources, and the tick
// that runs the mod's listeners. No engine, renderer or server stands behind it.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    /** The GUI window's size, in GUI pixels. */
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;

    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options;
    public final Font font = new Font();
    private final Path gameTextures;
    private final PackRepository packRepository;
    private ResourceManager resourceManager;
    private final ModelManager modelManager = new ModelManager();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Thread clientThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** gameTextures is the game's own assets folder, such as minecraft/textures/block/stone.png. */
    public Minecraft(Path gameTextures) {
        Path gameDir = FabricLoader.getInstance().getGameDir();
        this.options = new Options(gameDir.resolve("options.txt"));
        this.gameTextures = gameTextures;
        this.packRepository = new PackRepository(gameDir.resolve("resourcepacks"));
        this.resourceManager = new ResourceManager(List.of(gameTextures));
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Always the player here; the game can return another entity, such as one being spectated.
     */
    public Entity getCameraEntity() {
        return player;
    }

    /** Runs at once on the client thread; from another thread, at the end of the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == clientThread) task.run();
        else tasks.add(task);
    }

    /** One client tick: the end-of-tick listeners, then the tasks handed over from other threads. */
    public void tick() {
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) listener.onEndTick(this);
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** Shows the screen sized to the GUI window, or closes the open one for null. */
    public void setScreenAndShow(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        System.out.println("[screen] " + (screen == null ? "closed" : screen.getTitle().getString()));
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public PackRepository getResourcePackRepository() {
        return packRepository;
    }

    /** Stacks the selected packs, the last on top, over the game's own textures. */
    public void reloadResourcePacks() {
        List<String> selected = new ArrayList<>(packRepository.getSelectedIds());
        System.out.println("[reload] packs: " + (selected.isEmpty() ? "none" : String.join(", ", selected)));
        Collections.reverse(selected);
        List<Path> roots = new ArrayList<>();
        for (String id : selected) roots.add(packRepository.assets(id));
        roots.add(gameTextures);
        resourceManager = new ResourceManager(roots);
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }
}
