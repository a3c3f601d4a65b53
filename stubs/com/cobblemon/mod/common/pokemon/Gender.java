// Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.Gender.
package com.cobblemon.mod.common.pokemon;

public enum Gender { MALE, FEMALE, GENDERLESS }
