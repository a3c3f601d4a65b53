/*
 * Checks the photo score formulas at their edges, the rank boundaries, and the research bonuses
 * that unlock by the number of species photographed. Most tests call PhotoScoring, ScoreRank and
 * ResearchBonus directly on data built by the capture and photographed helpers; the last fills a
 * host player's stored data and emits Cobblemon events to see the bonuses reach that player's
 * calculations and no one else's.
 */
package cobblemon.snap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cobblemon.snap.data.PhotoData;
import cobblemon.snap.data.PlayerSnapData;
import cobblemon.snap.example.ExampleHost;
import cobblemon.snap.item.CapturedPokemonData;
import cobblemon.snap.research.ResearchBonus;
import cobblemon.snap.scoring.PhotoScoring;
import cobblemon.snap.scoring.ScoreRank;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent;
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedPreEvent;
import com.cobblemon.mod.common.api.events.pokemon.FriendshipUpdatedEvent;
import com.cobblemon.mod.common.api.events.pokemon.ShinyChanceCalculationEvent;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Score formulas and ranks at their edges, and research tiers by species photographed and what they change. */
class SnapCoreScoringTest {

    /**
     * Only distance, angle, facing, pose, activity and the count in frame vary; biome, time,
     * weather and dimension are the same in every case.
     */
    private static CapturedPokemonData capture(float distance, float angle, boolean facing,
                                               String pose, String activity, int inFrame) {
        return new CapturedPokemonData(null, distance, angle, facing, pose, activity,
                "minecraft:plains", "DAY", "CLEAR", "minecraft:overworld", inFrame);
    }

    @Test
    void baseScoreFallsEvenlyBetweenItsEdgesAndNeverBelowZero() {
        assertEquals(600, PhotoScoring.calculateBaseScore(capture(4f, 0f, true, "STAND", "IDLE", 1)));
        // Distance 1 is inside the near edge and still scores full; without facing it gets 500.
        assertEquals(500, PhotoScoring.calculateBaseScore(capture(1f, 0f, false, "STAND", "IDLE", 1)));
        // The values fit a linear fall: facing is worth 100 (600 against 500), and halfway between
        // the edges, 18 of 4 to 32 and 11.25 of 0 to 22.5, keeps half of the other 500, so 250
        // plus 100 gives 350.
        assertEquals(350, PhotoScoring.calculateBaseScore(capture(18f, 11.25f, true, "STAND", "IDLE", 1)));
        assertEquals(0, PhotoScoring.calculateBaseScore(capture(32f, 22.5f, false, "STAND", "IDLE", 1)));
        // Past both far edges the score stays at 0 instead of going negative.
        assertEquals(0, PhotoScoring.calculateBaseScore(capture(40f, 30f, false, "STAND", "IDLE", 1)));
    }

    @Test
    void bonusCountsShinyActivityPoseAndCompanyUpToTheCap() {
        Pokemon plain = new Pokemon(new Species("Eevee", 133, List.of()));
        Pokemon shiny = new Pokemon(new Species("Eevee", 133, List.of()));
        shiny.setShiny(true);
        assertEquals(0, PhotoScoring.calculateBonusScore(capture(4f, 0f, true, "WALK", "IDLE", 1), plain));
        assertEquals(75, PhotoScoring.calculateBonusScore(capture(4f, 0f, true, "SLEEP", "IDLE", 2), plain));
        // Shiny, flying, playing and five in frame reach the cap of 500; nine in frame adds
        // nothing more.
        assertEquals(500, PhotoScoring.calculateBonusScore(capture(4f, 0f, true, "FLY", "PLAY", 5), shiny));
        assertEquals(500, PhotoScoring.calculateBonusScore(capture(4f, 0f, true, "FLY", "PLAY", 9), shiny));
    }

    @Test
    void ranksStartExactlyAtTheirThresholds() {
        // Each threshold, 200, 400, 600 and 800, is checked at its value and one below.
        assertEquals(ScoreRank.BASIC, ScoreRank.fromScore(199));
        assertEquals(ScoreRank.GOOD, ScoreRank.fromScore(200));
        assertEquals(ScoreRank.GOOD, ScoreRank.fromScore(399));
        assertEquals(ScoreRank.GREAT, ScoreRank.fromScore(400));
        assertEquals(ScoreRank.GREAT, ScoreRank.fromScore(599));
        assertEquals(ScoreRank.EXCELLENT, ScoreRank.fromScore(600));
        assertEquals(ScoreRank.EXCELLENT, ScoreRank.fromScore(799));
        assertEquals(ScoreRank.PERFECT, ScoreRank.fromScore(800));
    }

    /** Data with the given number of species photographed, one photo each. */
    private static PlayerSnapData photographed(int species) {
        return photographed(new PlayerSnapData(), species);
    }

    /**
     * Adds one photo to each of species0 up to species(n-1), so each counts as one photographed
     * species; the event test uses this overload to fill a stored player's data.
     */
    private static PlayerSnapData photographed(PlayerSnapData data, int species) {
        for (int i = 0; i < species; i++) {
            data.getOrCreateEntry("species" + i).addPhoto(new PhotoData(UUID.randomUUID(), 0L, "species" + i,
                    "Normal", false, "GENDERLESS", 5, Set.of(), 4f, 0f, "STAND", "IDLE", true,
                    "minecraft:plains", "DAY", "CLEAR", "minecraft:overworld", 1, List.of(), 600, 0, 600));
        }
        return data;
    }

    @Test
    void nothingIsUnlockedBelowTheFirstThreshold() {
        // The first tier needs ten photographed species, as the deletion test shows by dropping
        // from ten to nine.
        PlayerSnapData data = photographed(9);
        assertEquals(0f, ResearchBonus.getTotalCatchRateBonus(data));
        assertEquals(0f, ResearchBonus.getTotalShinyBonus(data));
        assertTrue(data.getUnlockedResearch().isEmpty());
    }

    @Test
    void eachKindGivesItsHighestUnlockedTier() {
        // At 50 species three catch rate tiers and two shiny tiers are open, each kind reporting
        // only its highest value; experience and friendship are still locked.
        PlayerSnapData data = photographed(50);
        assertEquals(0.15f, ResearchBonus.getTotalCatchRateBonus(data));
        assertEquals(0.50f, ResearchBonus.getTotalShinyBonus(data));
        assertEquals(0f, ResearchBonus.getTotalExpBonus(data));
        assertEquals(0f, ResearchBonus.getFriendshipBonus(data));
        assertEquals(List.of("catch_rate_1", "catch_rate_2", "catch_rate_3", "shiny_odds_1", "shiny_odds_2"),
                data.getUnlockedResearch());

        PlayerSnapData all = photographed(90);
        assertEquals(1.00f, ResearchBonus.getTotalShinyBonus(all));
        assertEquals(0.20f, ResearchBonus.getTotalExpBonus(all));
        assertEquals(0.20f, ResearchBonus.getFriendshipBonus(all));
    }

    @Test
    void aSpeciesWhosePhotosWereDeletedNoLongerCounts() {
        // Deleting species0's only photo leaves nine photographed, below the first tier, while
        // speciesSeen stays 10.
        PlayerSnapData data = photographed(10);
        var entry = data.getSnapdex().get("species0");
        entry.removePhoto(entry.getAllPhotos().get(0).photoId());
        assertEquals(0f, ResearchBonus.getTotalCatchRateBonus(data));
        assertEquals(10, data.getSpeciesSeen());
    }

    @Test
    void bonusesReachCobblemonsCalculationsForThePlayerOnly(@TempDir Path dir) throws Exception {
        ExampleHost host = new ExampleHost(dir);
        try {
            photographed(CobblemonSnap.getStorage().getPlayerSnapData(host.player.getUUID()), 90);
            Pokemon owned = new Pokemon(new Species("Eevee", 133, List.of()));
            owned.setOwnerPlayer(host.player);

            // At 90 species the catch bonus is 15 percent: 0.4 × 1.15 = 0.46, compared within
            // float rounding.
            assertEquals(0.46f, CobblemonEvents.POKEMON_CATCH_RATE.emit(
                    new PokemonCatchRateEvent(host.player, 0.4f)).getCatchRate(), 1e-6f);
            // Here the event's first argument is a Pokemon entity rather than the player, and the
            // rate stays 0.4.
            assertEquals(0.4f, CobblemonEvents.POKEMON_CATCH_RATE.emit(
                    new PokemonCatchRateEvent(new PokemonEntity(host.player.level(), owned), 0.4f)).getCatchRate());

            ShinyChanceCalculationEvent shiny = CobblemonEvents.SHINY_CHANCE_CALCULATION.emit(
                    new ShinyChanceCalculationEvent(8192f, owned));
            // A shiny bonus of 1.00 halves the odds, 8192 / (1 + 1.00) = 4096; with no player the
            // base 8192 stays.
            assertEquals(4096f, shiny.calculate(host.player));
            assertEquals(8192f, shiny.calculate(null));

            assertEquals(120, CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.emit(new ExperienceGainedPreEvent(owned, 100)).getExperience());
            // 3 × 1.2 = 3.6 comes back as 3, so the fraction is dropped.
            assertEquals(3, CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.emit(new ExperienceGainedPreEvent(owned, 3)).getExperience());

            owned.setFriendship(100);
            // A gain of 10 becomes 12 with the 20 percent bonus, 100 to 112; a loss to 90 is left
            // as it is.
            assertEquals(112, CobblemonEvents.FRIENDSHIP_UPDATED.emit(new FriendshipUpdatedEvent(owned, 110)).getNewFriendship());
            assertEquals(90, CobblemonEvents.FRIENDSHIP_UPDATED.emit(new FriendshipUpdatedEvent(owned, 90)).getNewFriendship());

            host.run("/snap debug shinyrate");
            assertTrue(host.player.messages.get(0).text().getString().contains("Effective  : 1 in 4096"));
        } finally {
            // Stops the host even when an assertion fails.
            host.stop();
        }
    }
}
