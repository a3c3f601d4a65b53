package cobblemon.snap.tasks;

/**
 * What a task counts. PHOTOGRAPH, CATCH and DEFEAT match a target species (any when the target is
 * null), COLLECT_ITEM counts items handed in, COMPLETION_PERCENT is the percent of all Cobblemon
 * species photographed.
 */
public enum TaskTriggerType {
    /**
     * Task files name these case-insensitively, so renaming a constant breaks existing files.
     */
    PHOTOGRAPH,
    CATCH,
    DEFEAT,
    COLLECT_ITEM,
    COMPLETION_PERCENT
}
