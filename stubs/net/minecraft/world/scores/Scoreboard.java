// Stand-in for Minecraft (not the real game): scores per objective and teams per player.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Scoreboard {
    private final Map<Objective, Map<String, PlayerScoreEntry>> scores = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        Map<String, PlayerScoreEntry> entries = scores.get(objective);
        return entries == null ? List.of() : List.copyOf(entries.values());
    }

    /** Sets (or replaces) the entry's owner's score in the objective. */
    public void setScore(Objective objective, PlayerScoreEntry entry) {
        scores.computeIfAbsent(objective, o -> new LinkedHashMap<>()).put(entry.owner(), entry);
    }

    /** Null when the player is in no team. */
    public PlayerTeam getPlayersTeam(String owner) {
        return teamsByPlayer.get(owner);
    }
}
