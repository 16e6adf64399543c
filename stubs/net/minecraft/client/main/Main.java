// Stand-in for the game's start. It does the host's part: loads the mod as Fabric Loader does
// (checks the mixins its fabric.mod.json names, then calls its client entrypoints), loads the
// resources, then reads commands from standard input, one a line, and runs a client tick after
// each. The commands are listed in the README.
package net.minecraft.client.main;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.spongepowered.asm.mixin.Mixin;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class Main {
    private static Minecraft client;
    private static ClientLevel world;
    private static int mouseX;
    private static int mouseY;

    private Main() {}

    /** Arguments: the game dir (default run) and the folder of the game's own textures (default run/textures). */
    public static void main(String[] args) throws Exception {
        // Takes two plain paths, where the game's Main parses named options such as --gameDir and
        // then opens a window.
        start(Path.of(args.length > 0 ? args[0] : "run"), Path.of(args.length > 1 ? args[1] : "run/textures"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("quit"); ) {
            if (line.isBlank()) continue;
            try {
                run(line);
            } catch (Exception e) {
                System.out.println("[error] " + e.getMessage());
            }
        }
    }

    /** Points the loader at the folders, reads the options, loads the mod and the resources. */
    public static Minecraft start(Path gameDir, Path gameTextures) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        client = new Minecraft(gameTextures);
        world = new ClientLevel();
        JsonObject mod = readJson("fabric.mod.json");
        // Each mixins entry must be a string here; Fabric Loader also accepts an object naming the
        // config and its environment.
        for (JsonElement config : mod.getAsJsonArray("mixins")) checkMixins(readJson(config.getAsString()));
        // Only plain class names work as entrypoints; Fabric Loader also accepts objects with an
        // adapter and value, and Class::member references.
        for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            Class<?> type = Class.forName(entrypoint.getAsString());
            ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        client.getResourcePackRepository().reload();
        client.getResourcePackRepository().setSelected(client.options.resourcePacks);
        client.reloadResourcePacks();
        return client;
    }

    private static JsonObject readJson(String resource) throws IOException {
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IOException(resource + " is not on the classpath");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Each client mixin of the config must be a class on the classpath annotated @Mixin. */
    private static void checkMixins(JsonObject config) throws IOException {
        String mixinPackage = config.get("package").getAsString();
        // Only the client list is checked and no mixin is applied, while Mixin under Fabric Loader
        // also applies the mixins list and transforms each target class.
        for (JsonElement name : config.getAsJsonArray("client")) {
            ClassNode mixin = readClass(mixinPackage + "." + name.getAsString());
            if (mixin.invisibleAnnotations == null || mixin.invisibleAnnotations.stream()
                    .noneMatch(annotation -> annotation.desc.equals(Type.getDescriptor(Mixin.class)))) {
                throw new IllegalStateException("mixin " + mixin.name + " is not annotated @Mixin");
            }
        }
    }

    /** A class read from the classpath without loading it. */
    private static ClassNode readClass(String className) throws IOException {
        ClassNode node = new ClassNode();
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (in == null) throw new IllegalStateException(className + " is not on the classpath");
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        return node;
    }

    /** A GLFW key code by name, read from the class file so that GLFW's native library isn't loaded. */
    private static int keyCode(String name) throws IOException {
        for (FieldNode field : readClass("org.lwjgl.glfw.GLFW").fields) {
            if (field.name.equals("GLFW_KEY_" + name)) return (Integer) field.value;
        }
        throw new IllegalArgumentException("no key called " + name);
    }

    /** Runs one command, then one client tick. */
    public static void run(String line) throws Exception {
        String[] a = line.strip().split("\\s+");
        switch (a[0]) {
            case "join" -> {
                client.level = world;
                client.player = new LocalPlayer(world, new Vec3(0.5, 64, 0.5));
            }
            case "block" -> {
                BlockState state = new BlockState(BuiltInRegistries.BLOCK.getValue(Identifier.parse(a[4])));
                client.getModelManager().getBlockStateModelSet().models.put(state, blockModel(a));
                world.blocks.put(new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])), state);
            }
            case "mob" -> {
                Identifier type = Identifier.parse(a[4]);
                Identifier texture = a.length > 5 ? Identifier.parse(a[5]) : Identifier.fromNamespaceAndPath(
                        type.getNamespace(), "textures/entity/" + type.getPath() + "/" + type.getPath() + ".png");
                world.entities.add(new LivingEntity(BuiltInRegistries.ENTITY_TYPE.getValue(type), world, position(a), texture));
            }
            case "entity" -> world.entities.add(new Entity(
                    BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(a[4])), world, position(a), 1, 1));
            case "drop" -> world.entities.add(new ItemEntity(world, position(a), item(a, 4)));
            case "hold" -> player().mainHand = item(a, 1);
            case "offhand" -> player().offHand = item(a, 1);
            case "look" -> {
                Vec3 eye = player().getEyePosition(1.0f);
                Vec3 toward = position(a).add(eye.scale(-1));
                player().view = toward.scale(1 / Math.sqrt(toward.distanceToSqr(new Vec3(0, 0, 0))));
            }
            case "key" -> {
                String name = a[1].equalsIgnoreCase("esc") ? "ESCAPE" : a[1].toUpperCase(Locale.ROOT);
                int key = keyCode(name);
                int modifiers = a.length > 2 && a[2].equals("ctrl") ? GLFW.GLFW_MOD_CONTROL : 0;
                if (client.screen != null) client.screen.keyPressed(new KeyEvent(key, modifiers));
                else KeyMapping.click(key);
            }
            case "click" -> screen().mouseClicked(mouse(a), false);
            case "drag" -> {
                int fromX = mouseX;
                int fromY = mouseY;
                screen().mouseDragged(mouse(a), mouseX - fromX, mouseY - fromY);
            }
            case "release" -> screen().mouseReleased(mouse(a));
            case "scroll" -> {
                mouse(a);
                screen().mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(a[3]));
            }
            case "type" -> {
                for (char character : line.strip().substring(4).strip().toCharArray()) screen().charTyped(character);
            }
            case "tick" -> {
                // The client ticks 20 times a second, so outside programs keep pace with the ticks.
                for (int i = 1; i < Integer.parseInt(a[1]); i++) {
                    client.tick();
                    Thread.sleep(50);
                }
            }
            case "screen" -> {
                GuiGraphicsExtractor drawn = draw();
                System.out.println("[screen] " + screen().getTitle().getString() + " (" + screen().getClass().getSimpleName() + ")");
                for (String text : drawn.texts) System.out.println("  | " + text);
                for (AbstractWidget widget : screen().children()) System.out.println("  " + widget);
            }
            case "shot" -> {
                ImageIO.write(draw().image, "png", Path.of(a[1]).toFile());
                System.out.println("[shot] " + a[1]);
            }
            default -> throw new IllegalArgumentException("unknown command " + a[0]);
        }
        // Ticks happen only here and in the tick command, not on the game's own loop of 20 a
        // second.
        client.tick();
    }

    private static LocalPlayer player() {
        return Objects.requireNonNull(client.player, "join the world first");
    }

    private static Screen screen() {
        return Objects.requireNonNull(client.screen, "no screen is open");
    }

    private static GuiGraphicsExtractor draw() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(
                new BufferedImage(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB));
        screen().extractRenderState(g, mouseX, mouseY, 0);
        return g;
    }

    private static Vec3 position(String[] a) {
        return new Vec3(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
    }

    private static MouseButtonEvent mouse(String[] a) {
        mouseX = Integer.parseInt(a[1]);
        mouseY = Integer.parseInt(a[2]);
        return new MouseButtonEvent(mouseX, mouseY, a.length > 3 && a[3].equals("right") ? 1 : 0);
    }

    /** FACE=SPRITE[*][,SPRITE[*]] for each given face, else block/ID on all; the first sprite is the particle. */
    private static BlockStateModel blockModel(String[] a) {
        Identifier id = Identifier.parse(a[4]);
        List<String> faces = a.length > 5 ? Arrays.asList(a).subList(5, a.length)
                : List.of("all=" + id.getNamespace() + ":block/" + id.getPath());
        Map<Direction, List<BakedQuad>> quads = new EnumMap<>(Direction.class);
        BakedQuad.MaterialInfo particle = null;
        for (String face : faces) {
            String[] sides = face.split("=", 2);
            for (String sprite : sides[1].split(",")) {
                BakedQuad.MaterialInfo material = material(sprite);
                if (particle == null) particle = material;
                for (Direction side : sides(sides[0])) {
                    quads.computeIfAbsent(side, key -> new ArrayList<>()).add(new BakedQuad(side, material));
                }
            }
        }
        return new BlockStateModel(List.of(new BlockStateModelPart(quads)), particle);
    }

    private static List<Direction> sides(String face) {
        return switch (face) {
            case "all" -> List.of(Direction.values());
            case "side" -> List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
            default -> List.of(Direction.valueOf(face.toUpperCase(Locale.ROOT)));
        };
    }

    /** A sprite such as block/grass_block_top, tinted when it ends in *. */
    private static BakedQuad.MaterialInfo material(String sprite) {
        boolean tinted = sprite.endsWith("*");
        Identifier name = Identifier.parse(tinted ? sprite.substring(0, sprite.length() - 1) : sprite);
        return new BakedQuad.MaterialInfo(new TextureAtlasSprite(new SpriteContents(name)), tinted);
    }

    /** ITEM [SPRITE[*]...] from a[from] on, with one layer a sprite (item/ITEM by default); - for none. */
    private static ItemStack item(String[] a, int from) {
        if (a[from].equals("-")) return ItemStack.EMPTY;
        Identifier id = Identifier.parse(a[from]);
        Item item = BuiltInRegistries.ITEM.getValue(id);
        List<String> sprites = a.length > from + 1 ? Arrays.asList(a).subList(from + 1, a.length)
                : List.of(id.getNamespace() + ":item/" + id.getPath());
        List<BakedQuad> layers = new ArrayList<>();
        for (String sprite : sprites) layers.add(new BakedQuad(Direction.SOUTH, material(sprite)));
        client.getItemModelResolver().models.put(item, layers);
        return new ItemStack(item);
    }
}
