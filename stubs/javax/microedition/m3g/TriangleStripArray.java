// Stand-in for JSR-184 (Mobile 3D Graphics, javax.microedition.m3g) for running the game in MicroEmulator.
// Not a renderer: it keeps the scene-graph state the game reads back and draws no 3D.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
    int[] indices;      // all strips back to back (implicit ones written out)
    int[] stripLengths;

    TriangleStripArray() {}

    public TriangleStripArray(int[] indices, int[] stripLengths) { init(indices, stripLengths); }

    public TriangleStripArray(int firstIndex, int[] stripLengths) { init(implicit(firstIndex, stripLengths), stripLengths); }

    static int[] implicit(int firstIndex, int[] stripLengths) {
        int n = total(stripLengths);
        if (firstIndex < 0 || firstIndex + n > 65536) throw new IllegalArgumentException();
        int[] ind = new int[n];
        for (int i = 0; i < n; i++) ind[i] = firstIndex + i;
        return ind;
    }

    void init(int[] indices, int[] stripLengths) {
        int n = total(stripLengths);
        if (indices.length < n) throw new IllegalArgumentException();
        for (int i = 0; i < n; i++) if (indices[i] < 0 || indices[i] > 65535) throw new IllegalArgumentException();
        this.indices = new int[n];
        System.arraycopy(indices, 0, this.indices, 0, n);
        this.stripLengths = stripLengths.clone();
    }

    private static int total(int[] stripLengths) {
        if (stripLengths.length == 0) throw new IllegalArgumentException();
        int n = 0;
        for (int i = 0; i < stripLengths.length; i++) {
            if (stripLengths[i] < 3) throw new IllegalArgumentException();
            n += stripLengths[i];
        }
        return n;
    }

    void copied() { super.copied(); indices = indices.clone(); stripLengths = stripLengths.clone(); }
}
