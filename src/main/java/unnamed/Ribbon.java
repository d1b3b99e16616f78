/*
 * Manages a pool of camera-facing quads, one per segment, kept in one mesh whose vertices, indices
 * and texture coordinates are built in the constructor. Each segment is driven by an Effect that
 * populate creates and binds to its slot index, so populate has to run before setActive or update
 * touch the effects array. While emitting is set, update enables one idle segment at a time after
 * a randomized interval, then updates every enabled effect. setPoint and clear rewrite a single
 * quad through a 12-value scratch area at the start of the vertex array.
 */
package unnamed;

import Coral.Math.Float.crlV4;

public final class Ribbon
{
  /**
   * Multiplier applied to every coordinate before it is truncated to short; the constructor sets
   * it to 1.0.
   */
  private float scale;
  private int[] indices;
  private float[] defaults;
  public MeshBuilder mesh;
  public Appearance2 appearance;
  public Effect[] effects;
  public int count;
  /**
   * Slot where the next idle-segment search begins; spawn sets it to one past the slot it used.
   */
  private int nextSegment;
  /**
   * Current wait between spawns in milliseconds, re-drawn by each spawn.
   */
  private long interval;
  public long baseInterval;
  public long jitter;
  private long lastSpawnTime;
  public boolean emitting;
  public float halfWidth;
  /**
   * Three shorts per corner and four corners per segment, so 12 values per segment.
   */
  private short[] vertices;
  /**
   * Two bytes per corner and eight per segment, in the same corner order as vertices.
   */
  private byte[] texCoords;

  /**
   * Enables the effect at index, records now as the last spawn time and draws the next wait as
   * baseInterval plus a uniform offset of roughly plus or minus jitter; base 100 and jitter 20
   * give a wait of about 80 to 120 ms.
   */
  private void spawn(int index, long now)
  {
    this.effects[index].setEnabled(true);
    this.nextSegment = (index + 1);
    this.lastSpawnTime = now;
    this.interval = (long) (this.jitter * (AppCanvas.random.nextFloat() * 2.0F - 1.0F));
    this.interval += this.baseInterval;
  }

  public Ribbon(int count, Appearance2 appearance, long baseInterval, long jitter)
  {
    this(count, appearance, baseInterval, jitter, false);
  }

  public Ribbon(int count, Appearance2 appearance, long baseInterval, long jitter, boolean unused)
  {
    this.baseInterval = baseInterval;
    this.jitter = jitter;
    this.count = count;
    this.effects = new Effect[this.count];
    this.appearance = appearance;
  }

  public final void setWidth(float width)
  {
    // Only later setPoint calls with size 0 use this; vertices already written keep their old
    // size.
    this.halfWidth = (width / 2.0F);
  }

  public static Ribbon create(int count, Appearance2 appearance, long baseInterval, long jitter, int u0, int v0, int u1, int v1)
  {
    // Narrows the texture corners to bytes, so values outside -128..127 wrap around.
    return new Ribbon(count, appearance, baseInterval, jitter, (byte)u0, (byte)v0, (byte)u1, (byte)v1);
  }

  public final MeshBuilder getMesh()
  {
    return this.mesh;
  }

  public Ribbon(int count, Appearance2 appearance, long baseInterval, long jitter, byte u0, byte v0, byte u1, byte v1)
  {
    this(count, appearance, baseInterval, jitter);
    int j = 0;
    // Four vertices per segment.
    this.mesh = new AlignedNode(this, 4 * count);
    this.halfWidth = 0.5F;

    this.defaults = new float[3];
    this.scale = 1.0F;
  
    this.vertices = new short[12 * this.count];
    // Corner order per quad is (-,-), (+,-), (-,+), (+,+) in x/y with z 0; with halfWidth 0.5 and
    // scale 1 the short cast truncates plus or minus 0.5 to 0, so every quad starts collapsed at
    // the origin.
    for (int k = 0; k < 12 * this.count; k += 12) {
      this.vertices[(k + 0)] = ((short)(-this.halfWidth * this.scale));
      this.vertices[(k + 1)] = ((short)(-this.halfWidth * this.scale));
      this.vertices[(k + 2)] = 0;
      this.vertices[(k + 3)] = ((short)(this.halfWidth * this.scale));
      this.vertices[(k + 4)] = ((short)(-this.halfWidth * this.scale));
      this.vertices[(k + 5)] = 0;
      this.vertices[(k + 6)] = ((short)(-this.halfWidth * this.scale));
      this.vertices[(k + 7)] = ((short)(this.halfWidth * this.scale));
      this.vertices[(k + 8)] = 0;
      this.vertices[(k + 9)] = ((short)(this.halfWidth * this.scale));
      this.vertices[(k + 10)] = ((short)(this.halfWidth * this.scale));
      this.vertices[(k + 11)] = 0;
    }

    this.indices = new int[6 * this.count];
    // Six indices per segment with j advancing four vertices per quad: j..j+3, then j+3 again and
    // the first vertex of the next quad.
    for (int k = 0; k < 6 * this.count; k += 6) {
      this.indices[k] = j;
      this.indices[(k + 1)] = (j + 1);
      this.indices[(k + 2)] = (j + 2);
      this.indices[(k + 3)] = (j + 3);
      this.indices[(k + 4)] = (j + 3);
      this.indices[(k + 5)] = (j + 4);
      j += 4;
    }
    // For the last segment j+4 equals 4*count, one past the final vertex, so that entry is set
    // back to 0.
    this.indices[(this.indices.length - 1)] = 0;

    this.mesh.setBuffer(true, this.defaults, this.scale, false, null, 0.0078125F);
    this.mesh.setVertices(this.vertices, 0, 4 * this.count);
    this.mesh.setIndices(this.indices, new int[] { this.indices.length });

    // When all four corners are 0, u1 and v1 become 127 so each quad spans 0..127 instead of a
    // single point.
    if ((u0 == 0) && (u1 == 0))
    {
      if ((v0 == 0) && (v1 == 0))
      {
        u1 = Byte.MAX_VALUE;
        v1 = Byte.MAX_VALUE;
      }
    }
    this.texCoords = new byte[8 * this.count];
    setTexCoords(u0, v0, u1, v1);

    this.mesh.setAppearance(this.appearance);
  }

  /**
   * Every slot must already hold an effect from populate.
   */
  public final void setActive(boolean active)
  {
    for (int i = 0; i < this.count; i++)
      this.effects[i].setEnabled(active);
  }

  /**
   * Fills each slot with a new effect of the given kind and binds it to this ribbon and its slot
   * index.
   */
  public final void populate(int kind, AppCanvas canvas, Object owner)
  {
    for (int i = 0; i < this.count; i++) {
      this.effects[i] = canvas.createEffect(kind, owner);
      this.effects[i].init(this, i);
    }
  }

  public final void setTexCoords(int u0, int v0, int u1, int v1)
  {
    byte bv0 = (byte)v0;
    byte bu0 = (byte)u0;
    byte bv1 = (byte)v1;
    byte bu1 = (byte)u1;
    // Corners get (u0,v0), (u1,v0), (u0,v1), (u1,v1), matching the vertex corner order.
    for (int i = 0; i < this.count * 8; i += 8) {
      this.texCoords[i] = bu0;
      this.texCoords[(i + 1)] = bv0;
      this.texCoords[(i + 2)] = bu1;
      this.texCoords[(i + 3)] = bv0;
      this.texCoords[(i + 4)] = bu0;
      this.texCoords[(i + 5)] = bv1;
      this.texCoords[(i + 6)] = bu1;
      this.texCoords[(i + 7)] = bv1;
    }
    this.mesh.setTexCoords(this.texCoords, 0, this.count * 4);
  }

  public final void update(float dt)
  {
    // Re-aligns the mesh's group to the camera every frame, whether or not a segment spawns.
    this.mesh.getGroup().align(Settings.getInstance().camera);

    if (this.emitting) {
      long now = System.currentTimeMillis();
      long elapsed = now - this.lastSpawnTime;
      if (elapsed > this.interval) {
        boolean spawned = false;

        // Searches from nextSegment to the end for an idle slot, then wraps to the start; if none
        // is idle, nextSegment goes back to 0 and lastSpawnTime stays unchanged, so the next frame
        // tries again at once.
        for (int i = this.nextSegment; i < this.count; i++) {
          if (!this.effects[i].enabled) {
            spawned = true;
            spawn(i, now);
            break;
          }
        }

        if (!spawned)
        {
          for (int i = 0; i < this.nextSegment - 1; i++) {
            if (!this.effects[i].enabled) {
              spawned = true;
              spawn(i, now);
              break;
            }
          }

          if (!spawned)
            this.nextSegment = 0;
        }
      }
    }

    // Only enabled effects advance; idle ones wait until spawn or setActive enables them.
    for (int i = 0; i < this.count; i++) {
      if (this.effects[i].enabled) {
        this.effects[i].update();
      }
    }
  }

  public final void setPoint(int index, crlV4 point, float size)
  {
    // A size of exactly 0 falls back to halfWidth; halfWidth 0.5 at point (10, 20, 5) with scale 1
    // gives x 9.5/10.5 and y 19.5/20.5, truncated to 9/10 and 19/20.
    if (size == 0.0F) {
      size = this.halfWidth;
    }
    // Only the first 12 entries are written, as scratch for this one quad, whatever the index.
    this.vertices[0] = ((short)((point.x - size) * this.scale));
    this.vertices[1] = ((short)((point.y - size) * this.scale));
    this.vertices[2] = ((short)(point.z * this.scale));

    this.vertices[3] = ((short)((point.x + size) * this.scale));
    this.vertices[4] = ((short)((point.y - size) * this.scale));
    this.vertices[5] = ((short)(point.z * this.scale));

    this.vertices[6] = ((short)((point.x - size) * this.scale));
    this.vertices[7] = ((short)((point.y + size) * this.scale));
    this.vertices[8] = ((short)(point.z * this.scale));

    this.vertices[9] = ((short)((point.x + size) * this.scale));
    this.vertices[10] = ((short)((point.y + size) * this.scale));
    this.vertices[11] = ((short)(point.z * this.scale));

    this.mesh.setVertices(this.vertices, index * 4, 4);
  }

  public final void clear(int index)
  {
    // Zeroes the scratch quad so the segment at index collapses to a single point at the origin.
    this.vertices[0] = 0;
    this.vertices[1] = 0;
    this.vertices[2] = 0;
    this.vertices[3] = 0;
    this.vertices[4] = 0;
    this.vertices[5] = 0;
    this.vertices[6] = 0;
    this.vertices[7] = 0;
    this.vertices[8] = 0;
    this.vertices[9] = 0;
    this.vertices[10] = 0;
    this.vertices[11] = 0;
    this.mesh.setVertices(this.vertices, index * 4, 4);
  }
}
