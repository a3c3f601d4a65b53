package cobblemon.snap.tasks;

/**
 * One task as defined by the defaults or a datapack; player progress is kept apart in
 * PlayerSnapData under the task id.
 */
public class TaskDefinition {
    private final String id;
    private final String title;
    private final String description;
    private final TaskTrigger trigger;
    private final TaskReward reward;

    /**
     * Values are stored as given. The id is the key for stored player progress, so renaming a task
     * leaves earlier progress behind.
     */
    public TaskDefinition(String id, String title, String description, TaskTrigger trigger, TaskReward reward) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.trigger = trigger;
        this.reward = reward;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public TaskTrigger getTrigger() {
        return trigger;
    }

    public TaskReward getReward() {
        return reward;
    }
}
