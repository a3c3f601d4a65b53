/*
 * Sends task definitions and per-task progress in one payload. write emits the definitions as a
 * count followed by writeDefinition for each, then the progress list as a count followed by each
 * TaskProgressData's own encoding. read mirrors this with readDefinition and
 * TaskProgressData.read. A definition holds an id, title, description, trigger and reward, and the
 * optional trigger fields are guarded by presence flags.
 */
package cobblemon.snap.network;

import cobblemon.snap.tasks.TaskDefinition;
import cobblemon.snap.tasks.TaskReward;
import cobblemon.snap.tasks.TaskTrigger;
import cobblemon.snap.tasks.TaskTriggerType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncTasksPacket(
        List<TaskDefinition> definitions,
        List<TaskProgressData> tasks
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<SyncTasksPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("cobblemon_snap", "sync_tasks"));

    public static final StreamCodec<FriendlyByteBuf, SyncTasksPacket> CODEC = StreamCodec.of(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void write(FriendlyByteBuf buf, SyncTasksPacket packet) {
        buf.writeInt(packet.definitions.size());
        for (TaskDefinition definition : packet.definitions) {
            writeDefinition(buf, definition);
        }
        buf.writeInt(packet.tasks.size());
        for (TaskProgressData task : packet.tasks) {
            task.write(buf);
        }
    }

    public static SyncTasksPacket read(FriendlyByteBuf buf) {
        int definitionCount = buf.readInt();
        List<TaskDefinition> definitions = new ArrayList<>();
        for (int i = 0; i < definitionCount; i++) {
            definitions.add(readDefinition(buf));
        }
        int count = buf.readInt();
        List<TaskProgressData> tasks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            tasks.add(TaskProgressData.read(buf));
        }
        return new SyncTasksPacket(definitions, tasks);
    }

    private static void writeDefinition(FriendlyByteBuf buf, TaskDefinition task) {
        buf.writeUtf(task.getId());
        buf.writeUtf(task.getTitle());
        buf.writeUtf(task.getDescription());

        TaskTrigger trigger = task.getTrigger();
        // The trigger type travels as its enum constant name, so renaming a TaskTriggerType
        // constant breaks decoding of that name through valueOf.
        buf.writeUtf(trigger.getType().name());
        // A boolean presence flag comes before the nullable target so that null survives the trip.
        // A null target writes only false, while a value writes true and then the string.
        // readDefinition restores null when it reads false.
        buf.writeBoolean(trigger.getTarget() != null);
        if (trigger.getTarget() != null) {
            buf.writeUtf(trigger.getTarget());
        }
        buf.writeInt(trigger.getAmount());
        // itemId uses the same presence-flag scheme as target.
        buf.writeBoolean(trigger.getItemId() != null);
        if (trigger.getItemId() != null) {
            buf.writeUtf(trigger.getItemId());
        }

        TaskReward reward = task.getReward();
        List<TaskReward.ItemReward> items = reward.getItemRewards();
        buf.writeInt(items.size());
        for (TaskReward.ItemReward item : items) {
            buf.writeUtf(item.getItemId());
            buf.writeInt(item.getCount());
        }
        List<String> commands = reward.getCommandRewards();
        buf.writeInt(commands.size());
        for (String command : commands) {
            buf.writeUtf(command);
        }
        // The currency amount is sent as a decimal string so that a BigInteger of any size
        // survives. For example, 1500 is written as the text 1500 and parsed back by new
        // BigInteger.
        buf.writeUtf(reward.getCobbleDollars().toString());
    }

    private static TaskDefinition readDefinition(FriendlyByteBuf buf) {
        String id = buf.readUtf();
        String title = buf.readUtf();
        String description = buf.readUtf();

        // valueOf throws IllegalArgumentException if the name matches no constant, and new
        // BigInteger below throws NumberFormatException on non-numeric text. Either one aborts the
        // decode.
        TaskTriggerType triggerType = TaskTriggerType.valueOf(buf.readUtf());
        String target = buf.readBoolean() ? buf.readUtf() : null;
        int amount = buf.readInt();
        String itemId = buf.readBoolean() ? buf.readUtf() : null;
        TaskTrigger trigger = new TaskTrigger(triggerType, target, amount, itemId);

        int itemCount = buf.readInt();
        List<TaskReward.ItemReward> items = new ArrayList<>();
        for (int i = 0; i < itemCount; i++) {
            // Java evaluates constructor arguments left to right, so the item id is read before
            // its count, matching the order writeDefinition used.
            items.add(new TaskReward.ItemReward(buf.readUtf(), buf.readInt()));
        }
        int commandCount = buf.readInt();
        List<String> commands = new ArrayList<>();
        for (int i = 0; i < commandCount; i++) {
            commands.add(buf.readUtf());
        }
        BigInteger cobbleDollars = new BigInteger(buf.readUtf());
        TaskReward reward = new TaskReward(items, commands, cobbleDollars);

        return new TaskDefinition(id, title, description, trigger, reward);
    }
}
