package com.lansaren.rsscenekit_module.RSSceneKit.HitTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The segment-triangle test that the scene's hit test (a tap on a roaming icon or the touch plane) rests on. */
public class RayCastTriangleTest {
    // A right triangle in the plane z = 0.
    private final RayCastTriangle triangle =
            new RayCastTriangle(new float[] {0, 0, 0}, new float[] {2, 0, 0}, new float[] {0, 2, 0});

    @Test
    public void aSegmentThroughTheTriangleHitsItAtThePlaneCrossing() {
        float[] out = new float[6];
        assertEquals(1, RayCastTriangle.intersect(new float[] {0.5f, 0.5f, 1}, new float[] {0.5f, 0.5f, -3}, triangle, out));
        assertArrayEquals(new float[] {0.5f, 0.5f, 0}, new float[] {out[0], out[1], out[2]}, 1e-6f);
    }

    @Test
    public void missesOutsideTheTriangleAndShortOfItsPlane() {
        float[] out = new float[3];
        // Crosses the plane, but beyond the hypotenuse (u + v > 1).
        assertEquals(0, RayCastTriangle.intersect(new float[] {1.5f, 1.5f, 1}, new float[] {1.5f, 1.5f, -1}, triangle, out));
        // Inside the triangle's outline, but the segment ends before it reaches the plane.
        assertEquals(0, RayCastTriangle.intersect(new float[] {0.5f, 0.5f, 3}, new float[] {0.5f, 0.5f, 1}, triangle, out));
    }

    @Test
    public void flagsADegenerateTriangleAndASegmentLyingInThePlane() {
        float[] out = new float[3];
        RayCastTriangle line = new RayCastTriangle(new float[] {0, 0, 0}, new float[] {1, 1, 1}, new float[] {2, 2, 2});
        assertEquals(-1, RayCastTriangle.intersect(new float[] {0, 0, 1}, new float[] {0, 0, -1}, line, out));
        assertEquals(2, RayCastTriangle.intersect(new float[] {0.2f, 0.2f, 0}, new float[] {0.6f, 0.2f, 0}, triangle, out));
    }
}
