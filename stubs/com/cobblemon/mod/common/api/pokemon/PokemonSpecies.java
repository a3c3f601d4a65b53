// Stand-in for Cobblemon's species registry com.cobblemon.mod.common.api.pokemon.PokemonSpecies.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** The species the host registers, keyed by lower-case name, in registration order. */
public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();

    private final Map<String, Species> species = new LinkedHashMap<>();

    private PokemonSpecies() {
    }

    public Collection<Species> getSpecies() {
        return Collections.unmodifiableCollection(species.values());
    }

    /** Null when no species has this name (case ignored). */
    public Species getByName(String name) {
        return species.get(name.toLowerCase(Locale.ROOT));
    }

    public void register(Species entry) {
        species.put(entry.getName().toLowerCase(Locale.ROOT), entry);
    }
}
