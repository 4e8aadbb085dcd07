package com.belterix.common;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Records each moveTo and lineTo in points alongside the native path, so the points can be
 * serialized. Other Path calls, such as quadTo, are not recorded.
 */
public final class SerializablePath extends Path implements Serializable {

    private ArrayList<Object> points = new ArrayList();

    public SerializablePath() {
    }

    public final void lineTo(float x, float y) {
        points.add(new LinePoint(x, y));
        super.lineTo(x, y);
    }

    public final void moveTo(float x, float y) {
        points.add(new MovePoint(x, y));
        super.moveTo(x, y);
    }


    /**
     * These are inner classes, so each point also refers to its enclosing path.
     */
    public final class LinePoint implements Serializable {

        private float x;
        private float y;

        public LinePoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public final class MovePoint implements Serializable {

        private float x;
        private float y;

        public MovePoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
