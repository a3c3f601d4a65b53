package cobblemon.snap.item;

import cobblemon.snap.network.ModNetworking;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Snapdex item; using it asks the server to sync the player's Snapdex and open the screen.
 */
public class SnapdexItem extends Item {

    public SnapdexItem(Properties properties) {
        // Always one per stack, whatever the caller's properties say.
        super(properties.stacksTo(1));
    }

    /**
     * Only the server side acts, since the open packet follows the data sync it sends.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client side does nothing, and the server sends the Snapdex data before the packet
        // that opens the screen.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            ModNetworking.openSnapdex(serverPlayer);
        }
        // Returns success on both sides, even when nothing was sent.
        return InteractionResultHolder.success(stack);
    }
}
