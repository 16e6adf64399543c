// Stand-in for the client's player: two hands, and system messages printed to standard output.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends LivingEntity {
    public ItemStack mainHand = ItemStack.EMPTY;
    public ItemStack offHand = ItemStack.EMPTY;

    public LocalPlayer(ClientLevel level, Vec3 feet) {
        super(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse("player")), level, feet, null);
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public ItemStack getOffhandItem() {
        return offHand;
    }

    public void sendSystemMessage(Component message) {
        // Prints to standard output, while the game shows the message in chat.
        System.out.println(message.getString());
    }
}
