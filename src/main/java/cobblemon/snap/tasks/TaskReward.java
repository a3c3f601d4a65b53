/*
 * Holds what claiming a task gives, fixed at construction: both lists are copied into unmodifiable
 * lists so later changes to the caller's lists do not show, and the has methods let callers skip
 * parts that are empty.
 */
package cobblemon.snap.tasks;

import java.math.BigInteger;
import java.util.List;

/**
 * What claiming a task gives: items, commands run on claim and CobbleDollars.
 */
public class TaskReward {
    private final List<ItemReward> itemRewards;
    private final List<String> commandRewards;
    private final BigInteger cobbleDollars;

    public TaskReward(List<ItemReward> itemRewards, List<String> commandRewards, BigInteger cobbleDollars) {
        // List.copyOf throws on a null list or a null element.
        this.itemRewards = List.copyOf(itemRewards);
        this.commandRewards = List.copyOf(commandRewards);
        this.cobbleDollars = cobbleDollars;
    }

    public List<ItemReward> getItemRewards() {
        return itemRewards;
    }

    public List<String> getCommandRewards() {
        return commandRewards;
    }

    public BigInteger getCobbleDollars() {
        return cobbleDollars;
    }

    public boolean hasItemRewards() {
        return !itemRewards.isEmpty();
    }

    public boolean hasCommandRewards() {
        return !commandRewards.isEmpty();
    }

    public boolean hasCobbleDollars() {
        // Only a positive amount counts, so zero or a negative amount reports no money.
        return cobbleDollars.signum() > 0;
    }

    /**
     * A stack of one item, by item id, given on claim.
     */
    public static class ItemReward {
        private final String itemId;
        private final int count;

        public ItemReward(String itemId, int count) {
            this.itemId = itemId;
            this.count = count;
        }

        public String getItemId() {
            return itemId;
        }

        public int getCount() {
            return count;
        }
    }
}
