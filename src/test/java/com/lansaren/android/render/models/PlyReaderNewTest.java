/*
 * Writes small PLY files into a temporary folder and loads them with PlyReaderNew.loadPly, always
 * with 1f as the second argument. The tests cover ASCII positions and colours, and vertex and
 * colour buffers handed back positioned at their start. They also cover a big-endian binary file
 * with trailing bytes shorter than a record, and null results for a non-PLY file and for a missing
 * path.
 */
package com.lansaren.android.render.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.FloatBuffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The PLY reader that the renderer loads point clouds with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlyReaderNewTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every call creates cloud.ply, and TemporaryFolder.newFile throws if that name already
     * exists, so a test can call this helper only once.
     */
    private String ply(String... lines) throws IOException {
        File file = folder.newFile("cloud.ply");
        try (FileWriter writer = new FileWriter(file)) {
            for (String line : lines) {
                writer.write(line + "\n");
            }
        }
        return file.getPath();
    }

    @Test
    public void readsEveryVertexOfAnAsciiPly() throws IOException {
        String path = ply("ply", "format ascii 1.0", "element vertex 3",
                "property float x", "property float y", "property float z",
                "property uchar red", "property uchar green", "property uchar blue", "end_header",
                "1.0 0.5 -2.0 255 0 0", "-3.0 2.0 4.0 0 255 0", "0.25 7.5 1.0 0 0 255");

        // With 1f as the second argument, the test expects coordinates exactly as the file writes
        // them.
        PlyReaderNew.PlyData data = PlyReaderNew.loadPly(path, 1f);

        assertNotNull(data);
        assertEquals(3, data.vertexCount);
        // Per-axis bounds are checked instead of each vertex, so the test holds whatever order the
        // reader stores vertices in; for example, x values 1.0, -3.0 and 0.25 give min -3.0 and
        // max 1.0.
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        FloatBuffer vertices = data.vertices;
        // Absolute get(i) leaves the buffer position unchanged, and with x, y and z packed per
        // vertex, i % 3 picks the axis.
        for (int i = 0; i < data.vertexCount * 3; i++) {
            float v = vertices.get(i);
            min[i % 3] = Math.min(min[i % 3], v);
            max[i % 3] = Math.max(max[i % 3], v);
        }
        assertEquals(-3.0f, min[0], 0f);
        assertEquals(1.0f, max[0], 0f);
        assertEquals(0.5f, min[1], 0f);
        assertEquals(7.5f, max[1], 0f);
        assertEquals(-2.0f, min[2], 0f);
        assertEquals(4.0f, max[2], 0f);
        // With three colour values per vertex, index 8 is the blue of the third vertex, written as
        // 255.
        assertEquals(255, data.colors.get(8));
    }

    @Test
    public void anAsciiPlysBuffersAreHandedOverFromTheirStart() throws IOException {
        String path = ply("ply", "format ascii 1.0", "element vertex 2",
                "property float x", "property float y", "property float z",
                "property uchar red", "property uchar green", "property uchar blue", "end_header",
                "1.0 0.5 -2.0 255 0 0", "-3.0 2.0 4.0 0 255 0");

        PlyReaderNew.PlyData data = PlyReaderNew.loadPly(path, 1f);

        // remaining is limit minus position: 2 vertices times 3 coordinates gives 6, while a
        // buffer left at its end would report 0.
        assertEquals("the renderer uploads from the buffer's position", 6, data.vertices.remaining());
        // Also 2 vertices times 3 colour values.
        assertEquals(6, data.colors.remaining());
    }

    @Test
    public void aBinaryPlysCutLastRecordIsNoPoint() throws IOException {
        File file = folder.newFile("scan.ply");
        // DataOutputStream writes floats big-endian, matching the binary_big_endian format in the
        // header.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("ply\nformat binary_big_endian 1.0\nelement vertex 2\n"
                    + "property float x\nproperty float y\nproperty float z\n"
                    + "property uchar red\nproperty uchar green\nproperty uchar blue\nend_header\n");
            for (float[] p : new float[][] {{1f, 2f, 3f}, {4f, 5f, 6f}}) {
                out.writeFloat(p[0]);
                out.writeFloat(p[1]);
                out.writeFloat(p[2]);
                // Each record is three 4-byte floats plus three colour bytes, 15 bytes in all.
                out.write(new byte[] {10, 20, 30});
            }
            // These 7 zero bytes are fewer than one 15-byte record, so vertexCount must stay at
            // the header's 2.
            out.write(new byte[7]);
        }

        PlyReaderNew.PlyData data = PlyReaderNew.loadPly(file.getPath(), 1f);

        assertEquals(2, data.vertexCount);
    }

    @Test
    public void rejectsAFileThatIsNotPly() throws IOException {
        // The first file starts with "obj" instead of "ply", and the second path is never created;
        // both must give null rather than throw.
        assertNull(PlyReaderNew.loadPly(ply("obj", "v 1 2 3"), 1f));
        assertNull(PlyReaderNew.loadPly(new File(folder.getRoot(), "missing.ply").getPath(), 1f));
    }
}
