/*
 * Loads one closed track loop from a resource and derives the race data from it. load reads the
 * centre points, then in one pass builds a pair of edge points and a backward normal per point
 * from a central difference, places six start slots beside the final segments, and attaches three
 * scene groups under root. wrap maps any segment index onto the loop. unload detaches the groups
 * and sets segmentCount back to -1, so the next load reads a fresh point count.
 */
package unnamed;

import Coral.Math.Float.crlV4;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;

// Track geometry: lane points, edge points, normals and the track's scene objects.
public final class BodyModel
{
    public SceneObject root;

    // Offset added to the points' second coordinate, per track
    private static final float[] heightOffsets = { 2.75f, 37.5f, 18.4f, 19f, 1f, 33.5f, 14.5f, 15f, -10.5f, 0f };
    private static final int[] laneOffsets = { 0, 20, 40, 60, -20, -40 };

    /**
     * Heading of each start slot in degrees, one entry per car slot; static, so every constructor
     * call replaces it.
     */
    public static float[] startHeadings;
    public static crlV4[] startPositions;
    public PolygonMode polygonMode;
    public float[] halfExtents;

    /**
     * Scratch vectors shared by every instance; load points them at entries of points, so they
     * alias track data afterwards.
     */
    private static crlV4 tmpPrev = new crlV4();
    private static crlV4 tmpCur = new crlV4();
    private static crlV4 tmpBack = new crlV4();
    private static crlV4 tmpNext = new crlV4();
    /**
     * Half the length of the first chord measured while this is zero; it keeps that value across
     * loads until resetTrackScale clears it.
     */
    public static float tangentScale;

    /**
     * Edge points sit this far to each side of the centre line.
     */
    public float halfWidth;

    public SceneObject mainGroup;
    public SceneObject bodyGroup;
    public SceneObject headGroup;

    public crlV4[] points;
    public crlV4[] normals;
    /**
     * Index 2i is the point before point i plus the side vector and 2i+1 is that point minus it;
     * point 0's pair belongs to the last point.
     */
    public crlV4[] edgePoints;
    /**
     * Only slot 0 is used; load makes it the points array itself.
     */
    public crlV4[][] pointSets;

    /**
     * -1 means no points are loaded.
     */
    public int segmentCount;
    public int edgeCount;

    public static void resetTrackScale()
    {
        tangentScale = 0f;
    }

    /**
     * Fixed capacity of 275 points, so a resource may hold at most 3300 bytes of point data.
     */
    public BodyModel()
    {
        startPositions = new crlV4[6];
        for (int i = 0; i < 6; i++)
            startPositions[i] = new crlV4();

        startHeadings = new float[6];

        edgePoints = new crlV4[550];
        normals = new crlV4[275];
        pointSets = new crlV4[3][];
        pointSets[0] = new crlV4[275];

        points = new crlV4[275];
        for (int i = 0; i < 275; i++)
        {
            points[i] = new crlV4();
            normals[i] = new crlV4();
            edgePoints[i * 2] = new crlV4();
            edgePoints[i * 2 + 1] = new crlV4();
            pointSets[0][i] = new crlV4();
        }

        segmentCount = -1;
        edgeCount = -1;

        root = new SceneObject(false);

        halfExtents = new float[3];
        polygonMode = new PolygonMode();
        polygonMode.setPerspectiveCorrectionEnable(true);
    }

    // Wraps a segment index into a valid range for the current pointSet.
    public final crlV4 wrap(crlV4[] segArray, int index)
    {
        // Whole laps are subtracted, and one addition handles negatives down to -segmentCount:
        // with 200 points, 205 becomes 5 and -2 becomes 198. segmentCount must be positive.
        while (index >= segmentCount)
        {
            index -= segmentCount;
        }
        if (index < 0)
            index = segmentCount + index;
        return segArray[index];
    }

    // Reads the track points from a resource, builds edges, normals and start positions,
    // and sets up the track's scene objects.
    public final int load(long resId)
    {
        ObjectList resData = AppCanvas.resources.getObjectList(resId);
        int start = resData.size + 1;
        int position = start + 8;
        byte[] buf = resData.buffer;

        // Half-width is read at the start of the entry; the point data length follows 8 bytes later
        halfWidth = SceneLoader.readFloat(buf, start) * 0.5f;

        int trackIndex = GameState.instance.trackIndex;
        // -1 means no track is selected; entry 9 has a height offset of 0.
        if (trackIndex == -1)
            trackIndex = 9;

        int dataLength = SceneLoader.readBigInt(buf, position);

        // An existing count is kept, so a second load without unload reuses the earlier count.
        if (segmentCount == -1)
            segmentCount = dataLength / 12;

        // Each point is three 4-byte fixed values
        int pointPos = position + 4;
        for (int i = 0; i < segmentCount; i++)
        {
            crlV4 pt = points[i];
            pt.set(SceneLoader.readFloat(buf, pointPos), SceneLoader.readFloat(buf, pointPos + 4) + heightOffsets[trackIndex], SceneLoader.readFloat(buf, pointPos + 8));
            pointPos += 12;
        }

        edgeCount = segmentCount * 2;
        // Starting from the last point makes the first pass use it as the previous point, closing
        // the loop.
        tmpCur = points[segmentCount - 1];

        crlV4 forward = new crlV4();
        crlV4 right = new crlV4();

        int sectionPos = position + (dataLength + 4);

        // Each pass works on point i-1: forward is points[i] minus points[i-2], the chord across
        // it, wrapped at both ends.
        for (int i = 0; i < segmentCount; i++)
        {
            tmpPrev = tmpCur;
            tmpCur = points[i];
            tmpBack = wrap(points, i - 2);
            tmpNext = wrap(points, i);

            crlV4.subtract(forward, tmpNext, tmpBack);

            if (tangentScale == 0f)
            {
                tangentScale = forward.length() / 2f;
            }

            forward.normalize();

            // A quarter turn in the ground plane gives the side direction: forward (1,0,0) yields
            // (0,0,-1), then it is scaled to halfWidth.
            right.x = forward.z;
            right.z = -forward.x;
            right.y = 0f;
            right.scale(halfWidth);

            // Edge points on both sides of the previous point
            edgePoints[i * 2].set(tmpPrev);
            edgePoints[i * 2].add(right);
            edgePoints[i * 2 + 1].set(tmpPrev);
            edgePoints[i * 2 + 1].subtract(right);

            // The normal of the previous segment (wrapping to the last one)
            int segRef;
            // The stored normal points backward along the chord; on the first pass it belongs to
            // the last point, so segRef becomes segmentCount.
            if (i <= 0)
            {
                normals[segmentCount - 1].set(forward);
                normals[segmentCount - 1].scale(-1f);
                segRef = segmentCount;
            }
            else
            {
                normals[i - 1].set(forward);
                normals[i - 1].scale(-1f);
                segRef = i;
            }
            normals[segRef - 1].normalize();
        }

        // Six start positions beside the last segments, alternating sides, with their headings
        tmpPrev = new crlV4();
        float step = 5f;
        for (int i = 0; i < 6; i++)
        {
            // Slots 0-1 use the second-to-last segment, 2-3 the one before and 4-5 the one before
            // that; step flips sign each slot, so each pair sits 5 units to either side.
            int segIdx = (segmentCount - 2) - (i / 2);

            tmpPrev.set(points[segIdx + 1]);
            tmpPrev.subtract(points[segIdx]);
            tmpPrev.normalize();

            // Angle in degrees
            float angle = (float)crlV4.atan2(tmpPrev.x, tmpPrev.z) * 57.295776f;

            // Same quarter turn as the edge side vector: direction (0,0,1) gives heading 0 and an
            // offset of (5,0,0) for slot 0 and (-5,0,0) for slot 1.
            float neg = -tmpPrev.x;
            tmpPrev.x = tmpPrev.z;
            tmpPrev.z = neg;
            tmpPrev.scale(step);

            tmpPrev.add(points[segIdx]);
            startPositions[i].set(tmpPrev);
            startHeadings[i] = angle;
            step = -step;
        }

        SceneLoader.computeScale(points, segmentCount, halfExtents);

        // Skip the next section, then hand the following one to the builder
        int builderPos = sectionPos + (SceneLoader.readBigInt(buf, sectionPos) + 4);

        // From here pointSets[0] is the same array as points.
        pointSets[0] = points;

        // The kept section starts with its byte length; the registry gets the point count and the
        // bytes after that length.
        int secLength = SceneLoader.readBigInt(buf, builderPos);
        EntryRegistry.getInstance().load(segmentCount, buf, builderPos + 4, secLength);

        // Columns 1 to 5 of the track's row in Game.assetIds select the two appearances and the
        // three groups used below.
        Appearance2 bodyApp = AppCanvas.resources.getAppearance2(Game.assetIds[trackIndex][1]);
        Appearance2 wheelApp = AppCanvas.resources.getAppearance2(Game.assetIds[trackIndex][2]);
        // Modulate blending multiplies each texture by the lit colour; only the second appearance
        // also gets the perspective-corrected polygon mode.
        bodyApp.appearance.getTexture(0).setBlending(Texture2D.FUNC_MODULATE);
        wheelApp.appearance.getTexture(0).setBlending(Texture2D.FUNC_MODULATE);
        wheelApp.appearance.setPolygonMode(polygonMode);

        mainGroup = AppCanvas.resources.getSceneObject(Game.assetIds[trackIndex][3]);
        mainGroup.setAppearance(bodyApp);
        root.addChild(mainGroup);

        bodyGroup = AppCanvas.resources.getSceneObject(Game.assetIds[trackIndex][4]);
        bodyGroup.setAppearance(AppCanvas.resources.getAppearance2(115329633643640L));
        root.addChild(bodyGroup);

        headGroup = AppCanvas.resources.getSceneObject(Game.assetIds[trackIndex][5]);
        headGroup.setAppearance(wheelApp);
        root.addChild(headGroup);

        // Set polygon mode on meshes 500.., then hide meshes 1000..
        Object3D group = root.getGroup();
        // Meshes are found by user ID in two runs, 500 upward and then 1000 upward, and the first
        // missing ID ends each run.
        Object3D obj;
        int k = 500;
        Mesh m = (Mesh)group.find(k);
        k++;
        do
        {
            if (m == null)
            {
                obj = root.getGroup();
                k = 1000;
                for (m = (Mesh)obj.find(k); m != null; m = (Mesh)obj.find(k))
                {
                    k++;
                    m.setRenderingEnable(false);
                    obj = root.getGroup();
                }
                break;
            }

            // The mode is set on a duplicate, so other meshes sharing the original appearance are
            // not changed.
            Appearance comp = (Appearance)m.getAppearance(0).duplicate();
            comp.setPolygonMode(polygonMode);
            m.setAppearance(0, comp);

            m = (Mesh)group.find(k);
            k++;
        } while (true);
        return 0;
    }

    // Releases the track scene objects and clears their sprites.
    public final void unload()
    {
        Game.scene.removeEntity(root);
        root.removeAllChildren();
        bodyGroup.setAppearance(null);
        headGroup.setAppearance(null);
        mainGroup.setAppearance(null);
        bodyGroup = null;
        headGroup = null;
        mainGroup = null;
        // The next load then reads the point count from its resource again.
        segmentCount = -1;
    }
}
