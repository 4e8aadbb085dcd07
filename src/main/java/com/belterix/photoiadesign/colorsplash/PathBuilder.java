/*
 * Wraps an Android Path together with a text log of its move, quad and line calls, so the same
 * shape can be rebuilt later from that log. Each drawing method updates the Path and appends a
 * '|'-separated command. The SavedState constructor replays such a list through those same
 * methods, which rebuilds both the Path and the log. The offset, scale, index and type values are
 * only stored here.
 */
package com.belterix.photoiadesign.colorsplash;

import android.graphics.Path;

import java.util.ArrayList;

final class PathBuilder {
    /**
     * Counts line and quad segments only; moveTo logs a command but leaves this count unchanged.
     */
    public int commandCount;
    public ArrayList<String> commands;

    public Path path;

    public float scale;
    public int type;
    public float offsetX;
    public float offsetY;
    public int index;

    public PathBuilder(float x, float y, float scale, int index, int type) {
        this.commandCount = 0;
        this.path = new Path();
        this.commands = new ArrayList<String>();
        this.offsetX = x;
        this.offsetY = y;
        this.scale = scale;
        this.index = index;
        this.type = type;
    }

    public PathBuilder(SavedState savedState) {
        this.commandCount = 0;
        this.offsetX = savedState.x;
        this.offsetY = savedState.y;
        this.scale = savedState.scale;
        // The saved mode is stored as index and the saved count as type.
        this.index = savedState.mode;
        this.type = savedState.count;
        this.path = new Path();
        this.commands = new ArrayList<String>();

        // replay the serialized "M|x|y", "Q|x1|y1|x2|y2" and "L|x|y" commands
        for (String command : savedState.points) {
            // split takes a regex, so the pipe is escaped. An unknown command letter is skipped,
            // while a missing or non-numeric field throws.
            String[] parts = command.split("\\|");
            if (parts[0].equals("M")) {
                moveTo(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]));
            } else if (parts[0].equals("Q")) {
                quadTo(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3]), Float.parseFloat(parts[4]));
            } else if (parts[0].equals("L")) {
                lineTo(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]));
            }
        }
    }

    public final void lineTo(float x, float y) {
        this.path.lineTo(x, y);
        // Floats are written in Float's default string form, which Float.parseFloat reads back to
        // the same value during replay.
        this.commands.add("L|" + x + "|" + y);
        this.commandCount = this.commandCount + 1;
    }

    public final void quadTo(float x1, float y1, float x2, float y2) {
        this.path.quadTo(x1, y1, x2, y2);
        this.commands.add("Q|" + x1 + "|" + y1 + "|" + x2 + "|" + y2);
        this.commandCount = this.commandCount + 1;
    }

    public final void moveTo(float x, float y) {
        this.path.moveTo(x, y);
        this.commands.add("M|" + x + "|" + y);
    }
}
