/*
 * Lets a drawn path survive Java serialization: each recorded call is kept as a small point object
 * in call order, default serialization writes that list, and readObject replays it into the native
 * path. Because Path is not serializable, its no-argument constructor runs on reading and supplies
 * an empty native path for the replay.
 */
package com.belterix.common;

import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Records each moveTo, lineTo and quadTo in points alongside the native path, so the points can be
 * serialized. Other Path calls, such as cubicTo, are not recorded.
 */
public final class SerializablePath extends Path implements Serializable {

    /**
     * Holds LinePoint, MovePoint and QuadPoint entries in call order; replay order matters because
     * each segment starts where the previous one ended.
     */
    private ArrayList<Object> points = new ArrayList();

    public SerializablePath() {
    }

    /**
     * Recorded before delegating so the list and the native path stay in step.
     */
    public final void lineTo(float x, float y) {
        points.add(new LinePoint(x, y));
        super.lineTo(x, y);
    }

    public final void moveTo(float x, float y) {
        points.add(new MovePoint(x, y));
        super.moveTo(x, y);
    }

    public final void quadTo(float x1, float y1, float x2, float y2) {
        points.add(new QuadPoint(x1, y1, x2, y2));
        super.quadTo(x1, y1, x2, y2);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        for (Object point : points) {
            if (point instanceof LinePoint) {
                // The super methods are used so replay does not append each point to points a
                // second time.
                super.lineTo(((LinePoint) point).x, ((LinePoint) point).y);
            } else if (point instanceof MovePoint) {
                super.moveTo(((MovePoint) point).x, ((MovePoint) point).y);
            } else if (point instanceof QuadPoint) {
                QuadPoint q = (QuadPoint) point;
                super.quadTo(q.x1, q.y1, q.x2, q.y2);
            }
        }
    }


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

    public final class QuadPoint implements Serializable {

        private float x1;
        private float y1;
        private float x2;
        private float y2;

        public QuadPoint(float x1, float y1, float x2, float y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }
}
