/*
 * Reports the platform target name; getCurrentTarget always returns the fixed string "neoforge".
 */
package architectury_inject_cobblemon_snap_common_8ad7326f91ac48a1a001aeaeb78ffbdb_edf59aeb844ccf4c7ae5272ad5cdb9b743455710971c51cbc263ee602dd659c6cobblemon_snapcommon113devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
 return "neoforge";
 }
}
