/*
 * Reaches the Cobbledollars player balance through reflection so money can be added when that mod
 * is present. init() resolves the player interface and its getter and setter once and caches the
 * result in static fields. Both public methods call init() first, so the lookup happens lazily on
 * first use. addCobbleDollars reads the balance, adds the amount and writes it back, returning
 * false for rejected input or any failure.
 */
package cobblemon.snap.tasks;

import java.lang.reflect.Method;
import java.math.BigInteger;

import net.minecraft.server.level.ServerPlayer;

/**
 * Optional runtime bridge for Cobbledollars without requiring a direct compile-time dependency.
 */
public final class CobbleDollarsCompat {
    private static final String PLAYER_INTERFACE = "fr.harmex.cobbledollars.common.utils.CobbleDollarsPlayer";

    private static boolean initialized = false;
    private static boolean available = false;
    private static Class<?> cobbleDollarsPlayerClass;
    private static Method getBalanceMethod;
    private static Method setBalanceMethod;

    private CobbleDollarsCompat() {
    }

    private static void init() {
        if (initialized) {
            return;
        }
        // Set before the lookup is tried, so a failed lookup is never retried and the class stays
        // unavailable from then on.
        initialized = true;

        try {
            cobbleDollarsPlayerClass = Class.forName(PLAYER_INTERFACE);
            getBalanceMethod = cobbleDollarsPlayerClass.getMethod("cobbleDollars$getCobbleDollars");
            setBalanceMethod = cobbleDollarsPlayerClass.getMethod("cobbleDollars$setCobbleDollars", BigInteger.class);
            available = true;
        } catch (Throwable ignored) {
            available = false;
            cobbleDollarsPlayerClass = null;
            getBalanceMethod = null;
            setBalanceMethod = null;
        }
    }

    public static boolean isAvailable() {
        init();
        return available;
    }

    /**
     * Adds money through the Cobbledollars player mixin interface if available.
     */
    public static boolean addCobbleDollars(ServerPlayer player, BigInteger amount) {
        // Only positive amounts are accepted, so this method can never lower a balance.
        if (player == null || amount == null || amount.signum() <= 0) {
            return false;
        }

        init();
        if (!available || cobbleDollarsPlayerClass == null) {
            return false;
        }

        // The player object must implement the interface at runtime; otherwise no reflective call
        // is made.
        if (!cobbleDollarsPlayerClass.isInstance(player)) {
            return false;
        }

        try {
            // Any failure in the read, add or write, including a null current balance, is
            // swallowed and reported as false.
            BigInteger current = (BigInteger) getBalanceMethod.invoke(player);
            BigInteger next = current.add(amount);
            setBalanceMethod.invoke(player, next);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
