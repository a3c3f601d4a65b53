// Stand-in for CobbleDollars' player interface: a balance that the mod reaches by reflection.
package fr.harmex.cobbledollars.common.utils;

import java.math.BigInteger;

public interface CobbleDollarsPlayer {
    BigInteger cobbleDollars$getCobbleDollars();

    void cobbleDollars$setCobbleDollars(BigInteger amount);
}
