package unnamed;

import Coral.Math.Float.crlV4;

import javax.microedition.m3g.Node;

public final class Ribbon
{
  private float scale;
  private int[] indices;
  private float[] defaults;
  public MeshBuilder mesh;
  public Appearance2 appearance;
  public Effect[] effects;
  public int count;
  private int nextSegment;
  private long interval;
  public long baseInterval;
  public long jitter;
  private long lastSpawnTime;
  public boolean emitting;
  public float halfWidth;
  private short[] vertices;
  private byte[] colors;

  private void spawn(int paramInt, long paramLong)
  {
    this.effects[paramInt].setEnabled(true);
    this.nextSegment = (paramInt + 1);
    this.lastSpawnTime = paramLong;
    this.interval = (long) (this.jitter * (AppCanvas.random.nextFloat() * 2.0F - 1.0F));
    this.interval += this.baseInterval;
  }

  public Ribbon(int paramInt, Appearance2 paramAppearance, long paramLong1, long paramLong2)
  {
    this(paramInt, paramAppearance, paramLong1, paramLong2, false);
  }

  public Ribbon(int paramInt, Appearance2 paramAppearance, long paramLong1, long paramLong2, boolean paramBoolean)
  {
    this.baseInterval = paramLong1;
    this.jitter = paramLong2;
    this.count = paramInt;
    this.effects = new Effect[this.count];
    this.appearance = paramAppearance;
  }

  public final void setWidth(float paramFloat)
  {
    this.halfWidth = (paramFloat / 2.0F);
  }

  public static Ribbon create(int paramInt1, Appearance2 paramAppearance, long paramLong1, long paramLong2, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    return new Ribbon(paramInt1, paramAppearance, paramLong1, paramLong2, (byte)paramInt2, (byte)paramInt3, (byte)paramInt4, (byte)paramInt5);
  }

  public final MeshBuilder getMesh()
  {
    return this.mesh;
  }

  public Ribbon(int paramInt1, Appearance2 paramAppearance, long paramLong1, long paramLong2, byte paramByte1, byte paramByte2, byte paramByte3, byte paramByte4)
  {
    this(paramInt1, paramAppearance, paramLong1, paramLong2);
    int j = 0;
    this.mesh = new AlignedNode(this, 4 * paramInt1);
    this.halfWidth = 0.5F;

    this.defaults = new float[3];
    this.scale = 1.0F;
  
    this.vertices = new short[12 * this.count];
    for (int k = 0; k < 12 * this.count; k += 12) {
      this.vertices[(k + 0)] = ((short)(int)(-this.halfWidth * this.scale));
      this.vertices[(k + 1)] = ((short)(int)(-this.halfWidth * this.scale));
      this.vertices[(k + 2)] = 0;
      this.vertices[(k + 3)] = ((short)(int)(this.halfWidth * this.scale));
      this.vertices[(k + 4)] = ((short)(int)(-this.halfWidth * this.scale));
      this.vertices[(k + 5)] = 0;
      this.vertices[(k + 6)] = ((short)(int)(-this.halfWidth * this.scale));
      this.vertices[(k + 7)] = ((short)(int)(this.halfWidth * this.scale));
      this.vertices[(k + 8)] = 0;
      this.vertices[(k + 9)] = ((short)(int)(this.halfWidth * this.scale));
      this.vertices[(k + 10)] = ((short)(int)(this.halfWidth * this.scale));
      this.vertices[(k + 11)] = 0;
    }

    this.indices = new int[6 * this.count];
    for (int k = 0; k < 6 * this.count; k += 6) {
      this.indices[k] = j;
      this.indices[(k + 1)] = (j + 1);
      this.indices[(k + 2)] = (j + 2);
      this.indices[(k + 3)] = (j + 3);
      this.indices[(k + 4)] = (j + 3);
      this.indices[(k + 5)] = (j + 4);
      j += 4;
    }
    this.indices[(this.indices.length - 1)] = 0;

    this.mesh.setBuffer(true, this.defaults, this.scale, false, null, 0.0078125F);
    this.mesh.setVertices(this.vertices, 0, 4 * this.count);
    this.mesh.setIndices(this.indices, new int[] { this.indices.length });

    if ((paramByte1 == 0) && (paramByte3 == 0))
    {
      if ((paramByte2 == 0) && (paramByte4 == 0))
      {
        paramByte3 = Byte.MAX_VALUE;
        paramByte4 = Byte.MAX_VALUE;
      }
    }
    this.colors = new byte[8 * this.count];
    setTexCoords(paramByte1, paramByte2, paramByte3, paramByte4);

    this.mesh.setAppearance(this.appearance);
  }

  public final void setActive(boolean paramBoolean)
  {
    for (int i = 0; i < this.count; i++)
      this.effects[i].setEnabled(paramBoolean);
  }

  public final void populate(int paramInt, AppCanvas paramAppCanvas, Object paramObject)
  {
    for (int i = 0; i < this.count; i++) {
      this.effects[i] = paramAppCanvas.createEffect(paramInt, paramObject);
      this.effects[i].init(this, i);
    }
  }

  public final void setTexCoords(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    byte b1 = (byte)paramInt2;
    byte b0 = (byte)paramInt1;
    byte b2 = (byte)paramInt4;
    byte b3 = (byte)paramInt3;
    for (int i = 0; i < this.count * 8; i += 8) {
      this.colors[i] = b0;
      this.colors[(i + 1)] = b1;
      this.colors[(i + 2)] = b3;
      this.colors[(i + 3)] = b1;
      this.colors[(i + 4)] = b0;
      this.colors[(i + 5)] = b2;
      this.colors[(i + 6)] = b3;
      this.colors[(i + 7)] = b2;
    }
    this.mesh.setTexCoords(this.colors, 0, this.count * 4);
  }

  public final void update(float paramFloat)
  {
    ((Node)this.mesh.getGroup()).align(Settings.getInstance().camera);

    if (this.emitting) {
      long l1 = System.currentTimeMillis();
      long l2 = l1 - this.lastSpawnTime;
      if (l2 > this.interval) {
        boolean bool = false;

        for (int i = this.nextSegment; i < this.count; i++) {
          if (!this.effects[i].enabled) {
            bool = true;
            spawn(i, l1);
            break;
          }
        }

        if (!bool)
        {
          for (int i = 0; i < this.nextSegment - 1; i++) {
            if (!this.effects[i].enabled) {
              bool = true;
              spawn(i, l1);
              break;
            }
          }

          if (!bool)
            this.nextSegment = 0;
        }
      }
    }

    for (int i = 0; i < this.count; i++) {
      if (this.effects[i].enabled) {
        this.effects[i].update();
      }
    }
  }

  public final void setPoint(int paramInt, crlV4 paramVector3, float paramFloat)
  {
    if (paramFloat == 0.0F) {
      paramFloat = this.halfWidth;
    }
    this.vertices[0] = ((short)(int)((paramVector3.x - paramFloat) * this.scale));
    this.vertices[1] = ((short)(int)((paramVector3.y - paramFloat) * this.scale));
    this.vertices[2] = ((short)(int)(paramVector3.z * this.scale));

    this.vertices[3] = ((short)(int)((paramVector3.x + paramFloat) * this.scale));
    this.vertices[4] = ((short)(int)((paramVector3.y - paramFloat) * this.scale));
    this.vertices[5] = ((short)(int)(paramVector3.z * this.scale));

    this.vertices[6] = ((short)(int)((paramVector3.x - paramFloat) * this.scale));
    this.vertices[7] = ((short)(int)((paramVector3.y + paramFloat) * this.scale));
    this.vertices[8] = ((short)(int)(paramVector3.z * this.scale));

    this.vertices[9] = ((short)(int)((paramVector3.x + paramFloat) * this.scale));
    this.vertices[10] = ((short)(int)((paramVector3.y + paramFloat) * this.scale));
    this.vertices[11] = ((short)(int)(paramVector3.z * this.scale));

    this.mesh.setVertices(this.vertices, paramInt * 4, 4);
  }

  public final void clear(int paramInt)
  {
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
    this.mesh.setVertices(this.vertices, paramInt * 4, 4);
  }
}
