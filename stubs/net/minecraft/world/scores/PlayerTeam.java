// Stand-in for Minecraft (not the real game): a scoreboard team with name prefix and suffix.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PlayerTeam {
    private final Scoreboard scoreboard;
    private final String name;
    private Component playerPrefix = Component.empty();
    private Component playerSuffix = Component.empty();

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** prefix + name + suffix, or just the name without a team. */
    public static Component formatNameForTeam(PlayerTeam team, Component name) {
        MutableComponent result = Component.empty();
        if (team == null) {
            return result.append(name);
        }
        // No team colour is applied; Minecraft also styles the result with it.
        return result.append(team.playerPrefix).append(name).append(team.playerSuffix);
    }
}
