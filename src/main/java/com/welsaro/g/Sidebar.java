/*
 * Holds a sidebar snapshot as plain strings: a title and a list of rows, each a name with its
 * score.
 */
package com.welsaro.g;

import java.util.List;

/** A copy of the sidebar scoreboard: its title and visible rows, as §-coded text. */
public final class Sidebar {

    private final String title;
    private final List<Line> lines;

    public Sidebar(String title, List<Line> lines) {
        this.title = title;
        // The list is stored as given, not copied, so later changes to the caller's list show
        // through here.
        this.lines = lines;
    }

    public String getTitle() {
        return title;
    }

    public List<Line> getLines() {
        return lines;
    }

    /** One row: the entry's name and its score, which is empty when the score is hidden. */
    public static final class Line {
        private final String name;
        private final String score;

        public Line(String name, String score) {
            this.name = name;
            this.score = score;
        }

        public String getName() {
            return name;
        }

        public String getScore() {
            return score;
        }
    }
}
