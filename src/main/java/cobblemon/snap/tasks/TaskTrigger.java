package cobblemon.snap.tasks;

/**
 * The condition of a task: its type, an optional target species, the amount to reach and, for
 * COLLECT_ITEM, the item id.
 */
public class TaskTrigger {
    private final TaskTriggerType type;
    private final String target;
    private final int amount;
    private final String itemId;

    /**
     * Nothing is checked here. A null target means any species, and the defaults set itemId only
     * for COLLECT_ITEM.
     */
    public TaskTrigger(TaskTriggerType type, String target, int amount, String itemId) {
        this.type = type;
        this.target = target;
        this.amount = amount;
        this.itemId = itemId;
    }

    public TaskTriggerType getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public int getAmount() {
        return amount;
    }

    public String getItemId() {
        return itemId;
    }
}
