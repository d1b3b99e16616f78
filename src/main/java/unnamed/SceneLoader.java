/*
 * Keeps a fixed-size cache of decoded resources (images, sprite sheets, byte ranges, M3G scene
 * groups, appearances), each stored under a nonzero int id in the parallel arrays slotIds and
 * slotValues and handed out by typed getters. init allocates the buffers and sets state 2.
 * readChunk fills streamBuffer from the packed scene file. load queues keys and sets state 6.
 * loadNext is then called repeatedly and decodes entries from streamBuffer or from separate
 * resource files through decodeBuffered and decodeStream, until every key is handled and the state
 * returns to 2. Static helpers cover big-endian reads, record-store access, decimal formatting,
 * sorting, bit scans and quad meshes.
 */
package unnamed;

import Coral.Math.Float.crlV4;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.World;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SceneLoader extends Engine
{
   /**
    * progress stays -1 until readChunk sets it. language indexes LANGUAGES when loadText builds
    * the text file name.
    */
   public SceneLoader( ) { this.progress = -1; this.language = Game.defaultLanguage; }


   /**
    * slotValues[i] belongs to slotIds[i]. An id of 0 marks a free slot, so cached ids must be
    * nonzero.
    */
   private Object[] slotValues;
   private int[] slotIds;
   /**
    * Equals the length of both slot arrays, set by init.
    */
   private int capacity;

   /**
    * idx must be below screens.length, which is 4 after init unless resizeScreens changed it.
    */
   public final void clearScreen( int idx ) { this.screens[ idx ] = null; }
   public final void setScreen( int idx, BaseScreen scr ) { this.screens[ idx ] = scr; }

   /**
    * The four values are static and shared by all instances. loadText reads cellCount entries and
    * then alters the entry at startIndex.
    */
   public static void setCounts( int cNum, int sIndex, int rNum, int cSize )
   {
      SceneLoader.cellCount = cNum;
      SceneLoader.startIndex = sIndex;
      SceneLoader.rowCount = rNum;
      SceneLoader.columnCount = cSize;
   }

   /**
    * Scans the first vCount vertices for an axis-aligned bounding box, writes half of each extent
    * into offset[0..2], and returns a factor that maps the largest absolute coordinate to 16383.
    * Example: x from -2 to 4 with y and z inside ±4 gives offset[0] = 3 and a result of 16383 / 4
    * = 4095.75. The ±1000 starting bounds take part in the comparisons. With vCount 0 every offset
    * becomes -1000 and the result is 16383 / -1000.
    */
   public static final float computeScale( crlV4[] verts, int vCount, float[] offset )
   {
      float maxX = -1000, minX = 1000;
      float maxY = -1000, minY = 1000;
      float maxZ = -1000, minZ = 1000;
           
      for( int i = 0; i < vCount; i++ ) {
         if( verts[ i ].x < minX ) minX = verts[ i ].x;
         if( verts[ i ].x > maxX ) maxX = verts[ i ].x;

         if( verts[ i ].y < minY ) minY = verts[ i ].y;
         if( verts[ i ].y > maxY ) maxY = verts[ i ].y;

         if( verts[ i ].z < minZ ) minZ = verts[ i ].z;
         if( verts[ i ].z > maxZ ) maxZ = verts[ i ].z;
      }

      offset[ 0 ] = ( maxX - minX ) / 2;
      offset[ 1 ] = ( maxY - minY ) / 2;
      offset[ 2 ] = ( maxZ - minZ ) / 2;

      // Runs after the offsets are written. Each max becomes the larger of itself and -min, which
      // is the farthest reach from the origin on that axis.
      if( -minX > maxX ) maxX = -minX;
      if( -minY > maxY ) maxY = -minY;
      if( -minZ > maxZ ) maxZ = -minZ;
      float maxDist = maxY > maxX ? maxY : maxX;
      maxDist = maxZ > maxDist ? maxZ : maxDist;
      // If every vertex is at the origin, maxDist is 0 and the float division gives infinity.
      return 16383f / maxDist;
   }

   /**
    * Bit 31 is tested through the sign bit, so isBitSet(-1, 31) is true.
    */
   public static final boolean isBitSet( int val, int bit ) { if( ( val & ( 1 << bit ) ) == 0 ) return false; return true; }

   public final int load( long[] keys )
   {
      // Only proceeds in state 2, which means init has run and no load is in progress. It returns
      // -1 otherwise.
      if( this.state == 0 || this.state != 2 ) return -1;

      // The caller's array is kept and read by loadNext and getProgress until the load finishes.
      // Each key holds a stream offset in its high word and a cache id in its low word, or -1 in
      // the high word and a screen index in the low word.
      this.loadKeys = keys;

      this.loadIndex = 0;
      this.state = 6;

      return 0;
   }
   /**
    * Each getter casts whatever is cached under the key's low 32 bits. It returns null when
    * nothing is cached there, and a different cached type raises ClassCastException.
    */
   public final Image getImage( long key ) { return ( Image )this.findSlot( ( int )key ); }
   public final SceneObject getSceneObject( long key ) { return ( SceneObject )this.findSlot( ( int )key ); }
   /**
    * Four (x, y, z) corners at ±1 in the y = 0 plane, in the order the strip 0,1,2,3 draws them as
    * two triangles.
    */
   private static final short[] QUAD_VERTICES = new short[]{ -1, 0, -1, -1, 0, 1, 1, 0, -1, 1, 0, 1 };
   public static final int QUAD_STRIP[] = new int[] {0, 1, 2, 3};
   public static final int[] STRIP_LENGTHS = new int[]{ QUAD_STRIP.length };

   public static final MeshBuilder createQuad( float w, float h, byte u0, byte v0, byte u1, byte v1 )
   {
      MeshBuilder quad;
      float hw = w / 2;
      float hh = h / 2;

      // Vertex 0 at (-1, -1) gets (u1, v1) and vertex 3 at (1, 1) gets (u0, v0), so u runs against
      // x and v runs against z.
      byte[] texCoords = new byte[]{ u1, v1, u1, v0, u0, v1, u0, v0};
      quad = new MeshBuilder( 4, true, null, 1f, false, null, 1f / 127f );
      quad.setIndices( QUAD_STRIP, STRIP_LENGTHS );
      quad.setVertices( QUAD_VERTICES, 0, 4 );
      // Receives half the width and half the height. The unit quad spans -1..1, so these halves
      // give the full w by h size when they act as per-axis scales.
      quad.setSize( hw, 1, hh );
      quad.setTexCoords( texCoords, 0, 4 );
      return quad;
   }

   /**
    * Returns null when AppCanvas.resources has no image for the key.
    */
   public static final Image2D createImage2D( long key, int format )
   {
      Image2D img = null;
      Image image = AppCanvas.resources.getImage( key );

      if( image != null ) img = new Image2D( format, image );
      return img;
   }

   /**
    * Returns the index of the lowest set bit, for example 12 (binary 1100) gives 2. Both 0 and 1
    * return 0.
    */
   public static final int lowestSetBit( int val )
   {
      for( int i = 0; i < 32; i++ ) { if( ( (val >> i) & 1 ) != 0 ) return i; }
      return 0;
   }
   /**
    * Shifts left until bit 31 is set. For 12 that takes 28 shifts, so it returns 31 - 28 = 3. An
    * input of 0 returns 0.
    */
   public static final int highestSetBit( int val )
   {
      for( int i = 0; i < 32; i++ ) { if( ( (val << i) & ( 1 << 31) ) != 0 ) return 31 - i; }
      return 0;
   }

   public final int releaseBuffer()
   {
      // The static scratch buffer is dropped only when no load is running. decodeStream,
      // combineImages and loadText all need scratch, so init must run again before any of them is
      // used.
      if( this.state != 6 ) scratch = null; else return -1;
      return 0;
   }

   /**
    * Writes val as exactly max ASCII digits starting at offset, zero-padded on the left, and
    * returns offset + max. Example: val 42 with max 5 first writes "24000" least significant digit
    * first, then the swap loop reverses it to "00042". High digits beyond max are dropped, so
    * 123456 with max 3 gives "456". With max 0 one digit is still written.
    */
   public static final int writeDecimal( long val, byte[] buf, int offset, int max )
   {
      int i = offset;
      int bound = offset + max;
      do { buf[ i++ ] = ( byte )( 0x30 + (val % 10) ); val /= 10; }
      while( i < bound && val > 0 );
      while( i < bound ) buf[ i++ ] = 0x30;

      // Swaps from both ends toward the middle. offset is advanced here, which is why i was saved
      // as the return value beforehand.
      int i2 = i - 1;
      while( i2 > offset ) {
         byte b = buf[ i2 ];
         buf[ i2-- ] = buf[ offset ];
         buf[ offset++ ] = b;
      }
      return i;
   }

   /**
    * Sorts arr[left..right] (both ends inclusive) in ascending order, in place, around the middle
    * element's value. Each pass scans from the left for a value >= the pivot and from the right
    * for a value <= the pivot, swaps the pair, and continues until the scans meet. It then
    * recurses on left..i and j..right.
    */
   public static final void sort( long[] arr, int left, int right )
   {
      long v = arr[ ( left + right ) / 2 ];
      int a1 = left - 1;
      int a2 = left;
      int b1 = right + 1;
      int b2 = right;
      int i, j;
      while( true ) {
         j = b1;
         i = a1;
         if( i + 1 >= j ) break;

         long lo;
         while( true ) {
            a1 = a2;
            lo = arr[ a1 ];
            if( a1 >= j || lo >= v ) break;
            i = a1;
            a2 = a1 + 1;
         }
         long hi;
         while( true ) {
            b1 = j;
            j = b2;
            hi = arr[ j ];
            if( i > j || hi <= v ) break;
            b2 = j - 1;
         }

         if( a1 != j ) {
            if( a1 < j && lo >= hi ) {
               arr[ a1 ] = hi;
               arr[ j ] = lo;
               a2 = a1 + 1;
               b1 = j;
               b2 = j - 1;
               continue;
            }
            a2 = a1;
            a1 = i;
            b2 = j;
            continue;
         }
         a2 = a1;
         b2 = j;
      }
      if( left < i ) sort( arr, left, i );
      if( j < right ) sort( arr, j, right );
   }
   /**
    * Decodes four big-endian bytes at index of the list's buffer as IEEE-754 float bits.
    */
   public static final float getFloat( ObjectList lst, int index ) { return SceneLoader.readFloat( lst.buffer, index ); }
   public static final float readFloat( byte[] arr, int index ) { return Float.intBitsToFloat( SceneLoader.readBigInt( arr, index ) ); }
   public final SpriteSheet getSpriteSheet( long key ) { return (SpriteSheet )this.findSlot( ( int )key ); }
   public final Appearance2 getAppearance2( long key ) { return (Appearance2 )this.findSlot( ( int )key ); }
   public final ObjectList getObjectList( long key ) { return (ObjectList )this.findSlot( ( int )key ); }
   public final Image2D getImage2D( long key ) { return (Image2D )this.findSlot( ( int )key ); }

   /**
    * Copies l1's range (start l1.size, length l1.growSize) into scratch from byte 33, and l2's
    * range right after it. Moving the final 33 bytes of the combined data to the front gives an
    * image built from l2's last 33 bytes, then all of l1, then l2 without those 33 bytes. Example:
    * g1 = 100 and g2 = 50 decode 150 bytes. scratch must hold 33 + g1 + g2 bytes, and both keys
    * must be cached.
    */
   public final Image combineImages( long key1, long key2 )
   {
      ObjectList l1 = (ObjectList )this.findSlot( ( int )key1 );
      System.arraycopy( l1.buffer, l1.size, SceneLoader.scratch, 33, l1.growSize );
      int offset = 33 + l1.growSize;
      ObjectList l2 = (ObjectList )this.findSlot( ( int )key2 );
      System.arraycopy( l2.buffer, l2.size, SceneLoader.scratch, offset, l2.growSize );
      offset += l2.growSize - 33;
      System.arraycopy( SceneLoader.scratch, offset, SceneLoader.scratch, 0, 33 );
      return Image.createImage( SceneLoader.scratch, 0, offset );
   }
   public final SceneObject cloneSceneObject( long key )
   {
      SceneObject source = ( SceneObject )this.findSlot( ( int )key );
      // The cached SceneObject's group is duplicated, so the returned object can be changed
      // without touching the cached one. The key must be cached, or this line throws a
      // NullPointerException.
      Group copy = (Group )source.getGroup().duplicate();
      return new SceneObject( copy );
   }

   public final ObjectList fetchByteRange( long key ) { return this.getObjectList( key ); }
   /**
    * Static, so one buffer serves every instance. init sizes it, and decodeStream type 1,
    * combineImages and loadText all overwrite it.
    */
   private static byte[] scratch;


   /**
    * Position of the key being handled in loadKeys. loadNext advances it and readChunk steps it
    * back.
    */
   private int loadIndex;
   public long[] loadKeys;
   /**
    * Last cache key that loadNext finished, or -1 after a screen key or an interrupt at the start.
    */
   private long lastKey = -1;

   /**
    * Always starts with RESOURCE_DIR. loadNext appends a file name and then trims the buffer back
    * to that prefix.
    */
   private static StringBuffer pathBuilder;
   /**
    * Holds the whole packed scene file. It is null when init got bufferSize <= 0, and then
    * readChunk does nothing.
    */
   private byte[] streamBuffer;
   /**
    * loadNext decodes nothing until this is set. readChunk must reach end of input first, or every
    * attempt in loadNext finds no cached object and loadNext returns -1 after four tries.
    */
   private boolean streamDone;
   private BaseScreen[] screens;

   private DataInputStream dataStream;
   private InputStream inputStream;
   private int bytesRead;
   private int progress;
   private int retries;

   public final void readChunk( )
   {
      if( this.streamBuffer == null )
         return;

      try {
         if( this.inputStream == null )
            this.inputStream = this.getClass(  ).getResourceAsStream( RESOURCE_DIR + sceneName + SPG_EXTENSION );

         int amount = 1024 * 1024;
         // Reads at most 1 MiB per call. Once the buffer is full the amount is 0, read returns 0,
         // and the branch below ends the stream, so only the first streamBuffer.length bytes are
         // kept.
         if( this.streamBuffer.length - this.bytesRead < 1024 * 1024 ) amount = this.streamBuffer.length - this.bytesRead;
         amount = this.inputStream.read( this.streamBuffer, this.bytesRead, amount );

         if( amount == -1 || amount == 0 ) {
            this.progress = 100;
            // Marks the buffer as complete and sets progress to 100, even when the file was
            // shorter than the buffer.
            this.bytesRead = this.streamBuffer.length;
            this.inputStream.close(  );
            this.streamDone = true;
         }
         else {
            this.bytesRead += amount;
            // Percentage through integer steps. With a 2001-byte buffer and 1000 bytes read, 100 *
            // 2000 / 1000 = 200 and 10000 / 200 = 50. Early on the intermediate value exceeds
            // 10000 and progress reads 0.
            this.progress = 10000 / ( 100 * ( this.streamBuffer.length - 1 ) / this.bytesRead );
            this.loadIndex--;
         }
      }
      catch( Exception ex ) {
      }
   }

   public final int getProgress(  ) {
      // Returns 100 in state 2 and 0 in any other state except 6. In state 6, key progress weighs
      // three quarters and file-read progress one quarter. Example: 5 keys with loadIndex 2 give
      // 10000 / (400 / 2) = 50, and 50 / 4 * 3 = 36. Adding progress 100 / 4 = 25 gives 61. The
      // result is 0 while loadIndex is 0.
      if( this.state != 2 ) {
         if( this.state == 6 && this.loadKeys.length > 0 && this.loadIndex > 0 )
            return 10000 / (( 100 * ( this.loadKeys.length - 1 ) / this.loadIndex )) / 4 * 3 + progress / 4;
         else return 0;
      }
      return 100;
   }

   /**
    * Must run before load, loadNext or any getter, since it allocates the cache arrays and sets
    * state 2. cacheSize caps how many objects can be cached at once.
    */
   public final int init( int bufferSize, int cacheSize, int scratchSize, String filename )
   {
      this.sceneName = filename;

      this.streamBuffer = ( bufferSize <= 0 ? null : new byte[ bufferSize ] );
      this.screens = new BaseScreen[ 4 ];
      // Screens 0 and 1 are filled here. Screens 2 and 3 stay null until setScreen fills them.
      this.setScreen( 1, new Refresher(  ) );
      this.setScreen( 0, new BaseScreen( false ) );

      this.pathBuilder = new StringBuffer( 128 );
      this.pathBuilder.insert( 0, RESOURCE_DIR );

      this.slotIds = new int[ cacheSize ];
      this.slotValues = new Object[ cacheSize ];
      this.capacity = cacheSize;

      scratch = new byte[ scratchSize ];

      this.state = 2;
      this.retries = 3;

      return 0;
   }

   /**
    * Stores into the first free slot. When all slots are used the object is silently not stored,
    * so loadNext sees no entry and counts a failed try. A key that is already present gets a
    * second slot, and findSlot returns the first match.
    */
   private void addSlot( int key, Object obj )
   {
      for( int i = 0; i < this.capacity; i++ ) {
         if( this.slotIds[ i ] == 0 ) {
            this.slotIds[ i ] = key;
            this.slotValues[ i ] = obj;
            break;
         }
      }
   }

   /**
    * Linear scan by id. Free slots hold null values, so looking up 0 also yields null.
    */
   private Object findSlot( int key )
   {
      for( int i = 0; i < this.capacity; i++ ) {
         if( this.slotIds[ i ] == key )
            return this.slotValues[ i ];
      }
      return null;
   }

   private int removeSlot( long key )
   {
      // Key 0 is treated as nothing to remove and returns 0 without a search. Only the low 32 bits
      // of the key are compared.
      if( key == 0x00000000L ) return 0;
      int id = ( int )key;
      Object obj = null;

      for( int i = 0; i < this.capacity; i++ ) {
         if( this.slotIds[ i ] == id ) {
            this.slotIds[ i ] = 0;
            obj = this.slotValues[ i ];
            this.slotValues[ i ] = null;
            break;
         }
      }
      // -1 means no slot matched or the matched slot held null.
      if( obj == null ) return -1;
      return 0;
   }

   public final void resizeScreens( int count )
   {
      // Counts below 2 are ignored, so screens 0 and 1 set by init are never cut away.
      if( this.screens.length == count || count < 2 ) return;

      BaseScreen[] tmp = new BaseScreen[ count ];
      // Copies min(old, new) entries. Shrinking drops the highest screens, and growing leaves the
      // new entries null.
      count = ( this.screens.length > count ? count : this.screens.length );
      System.arraycopy( this.screens, 0, tmp, 0, count );
      this.screens = tmp;
   }

   public final int removeEntries( long[] keys )
   {
      // Walks the keys backwards and frees only cache keys. Screen keys, whose high word is -1,
      // are skipped.
      for( int i = keys.length - 1; i > -1; i-- ) {
         if( (int )(keys[ i ] >> 32) != -1 ) this.removeSlot( keys[ i ] );
      }
      return 0;
   }

   /**
    * File extension of the packed scene file that readChunk opens.
    */
   private static String SPG_EXTENSION = ".spg";
   private static String RESOURCE_DIR = "/res/";

   public final boolean writeRecord( String path, byte[] data )
   {
      RecordStore rs = null;
      boolean result = true;
      try {
         // Deleting first leaves the recreated store holding only this data, as record id 1, which
         // is the id readRecord asks for.
         if( SceneLoader.recordExists( path ) ) RecordStore.deleteRecordStore( path );
         rs = RecordStore.openRecordStore( path, true );
         rs.addRecord( data, 0, data.length );
         rs.closeRecordStore(  );
         // Clearing rs after the explicit close keeps the finally block from closing the store a
         // second time.
         rs = null;
      } catch( RecordStoreException rsex ) { result = false; }
      catch( IllegalArgumentException iex ) { result = false; }
      finally { try { if( rs != null ) rs.closeRecordStore(  ); }
      catch( RecordStoreException ex ) { } }

      return result;
   }

   /**
    * Returns the bytes of record 1, or null if the store is missing or any record-store or
    * argument error occurs.
    */
   public static byte[] readRecord( String path )
   {
      byte[] data = null;
      RecordStore rs = null;
      try {
         rs = RecordStore.openRecordStore( path, false );
         int total = rs.getNumRecords(  );
         int amount = rs.getRecordSize( 0x00000001 );
         data = rs.getRecord( 0x00000001 );
         rs.closeRecordStore(  );
      } catch( RecordStoreNotFoundException rsex ) { data = null; }
      catch( RecordStoreFullException rfex ) { data = null; }
      catch( RecordStoreException rex ) { data = null; }
      catch( IllegalArgumentException iaex ) { data = null; }
      finally { try { if( rs != null ) rs.closeRecordStore(  ); }
      catch( RecordStoreException ex ) { } }

      return data;
   }

   /**
    * A missing store also counts as success. Other RecordStoreException cases return false.
    */
   public static boolean deleteRecord( String path )
   {
      boolean v = false;
      try {
         RecordStore.deleteRecordStore( path );
         v = true;
      } catch( RecordStoreNotFoundException rsnfex ) { v = true; }
      catch( RecordStoreException rsex ) { v = false; }

      return v;
   }

   public static boolean recordExists( String filename )
   {
      // Opens the store without creating it, so any open failure reports false.
      boolean exists = true;
      RecordStore rs = null;
      try {
         rs = RecordStore.openRecordStore( filename, false );
         rs.closeRecordStore(  );
         rs = null;
      } catch( RecordStoreNotFoundException ex ) { exists = false; }
      catch( RecordStoreException ex ) { exists = false; }
      catch( IllegalArgumentException iex ) { exists = false; }

      return exists;
   }

   /**
    * Big-endian: bytes 00 00 01 02 give 258. readBigInt below gives the same value as a single
    * expression.
    */
   public static final int readIntBE( byte[] arr, int index )
   {
      int i = arr[ index     ] & 0xff;
      i = i << 8;
      i += arr[ index + 1 ] & 0xff;
      i = i << 8;
      i += arr[ index + 2 ] & 0xff;
      i = i << 8;
      i += arr[ index + 3 ] & 0xff;
      return i;
   }
   public final static int readBigInt( byte[] b, int i ) { return (b[ i + 3 ] & 0xff) + ( ( b[ i + 2 ] & 0xff ) << 8 ) + ( ( b[ i + 1 ] & 0xff ) << 16 ) + ((b[ i ] & 0xff) << 24); }
   /**
    * arr[index] is the high byte and arr[index + 1] the low byte, so {0x01, 0x02} gives 258.
    */
   public static final short readShortLE( byte[] arr, int index )
   {
      int i = arr[ index + 1 ] & 0xff;
      short s = (short )(i);
      i = arr[ index ] & 0xff;
      // The short cast makes a high byte of 0x80 or more negative, so {0xFF, 0xFE} gives -2.
      s += (short )( i << 8 );
      return s;
   }
   public static final short readShortBE( byte[] arr, int index )
   {
      // arr[index] is sign-extended by the shift, but the short cast keeps only the low 16 bits,
      // so the result matches readShortLE.
      short s = (short )( arr[ index ] << 8 );
      s |= (short )( arr[ index + 1 ] & 0xff );
      return s;
   }

   // Works through the queued keys. The high word of a key is the entry's offset in the
   // stream buffer, or -1 when the low word is a screen index. Returns -1 once the retries are used up.
   public final int loadNext( )
   {
      // Returns 0 without work unless a load started by load() is in progress.
      if( this.state != 6 ) return 0;

      int result;
      do {
         boolean cached = false;
         // An interrupt reported before decoding steps back one key and evicts that key's cached
         // object, so it is decoded again on this pass.
         if( AppCanvas.interrupted ) {
            if( this.loadIndex > 0 && ( int )( this.loadKeys[ this.loadIndex ] >> 32 ) != -1 ) {
               this.loadIndex--;
               this.removeSlot( this.loadKeys[ this.loadIndex ] );
               this.lastKey = ( this.loadIndex > 0 ? this.loadKeys[ this.loadIndex - 1 ] : -1 );
            }
            AppCanvas.interrupted = false;
         }

         long key = this.loadKeys[ this.loadIndex ];
         // A key of 0 is skipped, and the index simply advances.
         decode: if( key != 0 ) {
            if( ( int )( key >> 32 ) != -1 ) {
               boolean present = false;
               for( int i = 0; i < this.capacity; i++ ) {
                  if( this.slotIds[ i ] == ( int )key ) { present = true; break; }
               }

               if( !present ) {
                  boolean done = false;
                  // Each key gets up to four attempts: the first try plus three retries.
                  this.retries = 3;
                  while( !done ) {
                     try {
                        if( this.streamDone ) {
                           // An entry header is a 4-byte length, a 4-byte id and a type byte. The
                           // payload starts right after the type byte.
                           int pos = ( int )( key >> 32 );
                           int len = SceneLoader.readIntBE( this.streamBuffer, pos );
                           pos += 4;
                           // The object is cached under this stored id. Success is judged by
                           // findSlot((int) key), so the stored id must equal the key's low word.
                           int id = SceneLoader.readIntBE( this.streamBuffer, pos );
                           pos += 4;
                           byte type = this.streamBuffer[ pos++ ];
                           // Bit 0x40 is dropped before the type is matched.
                           if( ( type & 0x40 ) == 0x40 ) type &= ~0x40;

                           // the high bit marks an entry kept in its own resource file
                           if( ( type & ~0x7f ) == -128 ) {
                              byte fileType = ( byte )( type & 0x7f );
                              // After the type byte, a file entry holds a 4-byte file length and
                              // then the name bytes. The name takes len - 4 bytes, so len covers
                              // the length field plus the name.
                              int fileLength = SceneLoader.readIntBE( this.streamBuffer, pos );
                              int namePos = pos + 4;
                              int baseLength = RESOURCE_DIR.length(  );
                              // Resetting to the prefix here keeps each name clean even if an
                              // earlier attempt threw before the trim below.
                              pathBuilder.setLength( baseLength );
                              for( int i = 0; i < len - 4; i++ ) {
                                 pathBuilder.append( ( char )this.streamBuffer[ namePos ] );
                                 namePos++;
                              }
                              String path = pathBuilder.toString(  );
                              // Type 1 images are loaded straight from the path. Every other type
                              // is streamed through decodeStream with the file length from the
                              // header.
                              if( fileType != 1 ) {
                                 this.inputStream = this.getClass(  ).getResourceAsStream( path );
                                 this.dataStream = new DataInputStream( this.inputStream );
                                 try { this.decodeStream( fileType, this.dataStream, fileLength, id ); }
                                 finally { this.dataStream.close(  ); }
                                 this.inputStream = null;
                                 this.dataStream = null;
                              }
                              else {
                                 try {
                                    Image img = Image.createImage( path );
                                    this.addSlot( id, img );
                                 } catch( IOException ex ) { }
                              }
                              // StringBuffer.delete limits the end index to the current length, so
                              // this trims the buffer back to RESOURCE_DIR.
                              pathBuilder.delete( baseLength, 128 - baseLength );
                           }
                           else this.decodeBuffered( type, pos, len, ( long )id );
                        }
                     } catch( Exception ex ) { }

                     // Any exception above lands here as a missing object and costs one try. When
                     // all tries are used, loadNext stops with -1 and leaves state at 6.
                     if( this.findSlot( ( int )key ) == null ) {
                        this.retries--;
                        if( this.retries < 0 ) return -1;
                     }
                     else {
                        done = true;
                        this.lastKey = key;
                     }
                  }
                  break decode;
               }
               this.lastKey = key;
               cached = true;
            }
            else {
               // For a screen key, the low word indexes screens. Errors from update, including a
               // null screen, are ignored.
               BaseScreen scr = this.screens[ ( int )key ];
               try { scr.update(  ); } catch( Exception ex ) { }
               this.lastKey = -1;
            }
         }

         if( AppCanvas.interrupted ) {
            // An interrupt reported after decoding evicts the key just handled and steps back. The
            // increment below then lands on the same key, so the next call reloads it.
            if( this.loadIndex >= 0 && ( int )( this.loadKeys[ this.loadIndex ] >> 32 ) != -1 ) {
               this.removeSlot( this.loadKeys[ this.loadIndex ] );
               this.loadIndex--;
               this.lastKey = ( this.loadIndex > 0 ? this.loadKeys[ this.loadIndex - 1 ] : -1 );
            }
            AppCanvas.interrupted = false;
         }

         this.loadIndex++;
         // Returning to state 2 ends the load. Later calls return 0 and getProgress reports 100.
         if( this.loadIndex == this.loadKeys.length ) this.state = 2;

         // an entry that was already cached lets the next key be handled right away
         result = ( cached && this.state == 6 ? 0x8000 : 0 );
      } while( result == 0x8000 );
      return result;
   }

   /**
    * Decodes one entry whose bytes sit in streamBuffer from pointer, and caches the result under
    * key. Type codes: 1 image, 2/3/4/6/7/15 raw byte range, 5 M3G group, 8 RGBA Image2D, 9
    * container of nested entries, 11 sprite sheet, 12 appearance. Any other type caches nothing,
    * which loadNext counts as a failed try.
    */
   private final void decodeBuffered( byte type, int pointer, int length, long key ) throws IOException
   {
      Image tmpImg = null;
      Group g = null;
      Object3D tmpNode = null;
      Object3D[] roots;
      ObjectList range = null;

      switch( type ) {
         case 1: tmpImg = Image.createImage( streamBuffer, pointer, length ); this.addSlot( ( int )key, tmpImg ); return;
         case 2: case 3: case 4: case 6: case 7: case 15: range = new ObjectList( false ); range.setBuffer( streamBuffer, pointer, length ); this.addSlot( ( int )key, range ); return;
         // If a root holds the object with user ID 1, that object is detached from its root group
         // and cached. If no such object is found, or it is not a Group, the first root is cached
         // as a Group instead.
         case 5: tmpNode = null; roots = Loader.load( streamBuffer, pointer );
            for( int i = 0; i < roots.length; i++ ) {
               tmpNode = roots[ i ].find( 0x01 );
               if( tmpNode != null ) { g = (Group )roots[ i ]; break; }
            }
            if( tmpNode == null || !(tmpNode instanceof Group )) tmpNode = roots[ 0 ]; else g.removeChild( (Node )tmpNode );
            this.addSlot( (int )key, new SceneObject( (Group )tmpNode ) );

            for( int i = 0; i < roots.length; i++ ) roots[ i ] = null;
            break;

         case 9: {
            int len, id;
            // A container skips 4 bytes, then holds back-to-back nested entries, each with a
            // 9-byte header (length, id, type) followed by len payload bytes. The loop counter
            // starts at 4 to match the skipped bytes.
            pointer += 4;
            for( int i = 4; i < length; i += len + 9 ) {
               len = SceneLoader.readIntBE( streamBuffer, pointer );
               pointer += 4;
               id = SceneLoader.readIntBE( streamBuffer, pointer );
               pointer += 4;
               byte type2 = streamBuffer[ pointer ];
               pointer += 1;
               // Each nested entry is cached under its own id. The container key gets no slot
               // here, so loadNext counts it as loaded only if a nested entry carries that same
               // id.
               this.decodeBuffered( type2, pointer, len, id );

               pointer += len;
            }
         } break;

         case 8: {
            try {
               tmpImg = Image.createImage( streamBuffer, pointer, length );
               Image2D img2d = new Image2D( Image2D.RGBA, tmpImg );
               this.addSlot( ( int )key, img2d );
            }
            catch( Exception ex ) {
               // A decoding failure caches nothing, so loadNext retries the key.
               return;
            }
         } break;
         case 12: {
            roots = Loader.load( streamBuffer, pointer );
            Appearance app = null;
            for( int i = 0; i < roots.length; i++ ) {
               // Uses the first root that contains the object with user ID 0, treating it as a
               // World whose child 0 is a Mesh. The mesh's appearance 0 is taken off the mesh and
               // kept. If no root matches, an Appearance2 with a null appearance is cached.
               tmpNode = roots[ i ].find( 0x00 );
               if( tmpNode == null ) { roots[ i ] = null; continue; }

               g = (World )roots[ i ];
               roots[ i ] = null;
               Mesh m = (Mesh )g.getChild( 0 );
               app = m.getAppearance( 0 );
               m.setAppearance( 0, null );
               break;
            }

            Appearance2 app2 = new Appearance2(  );
            app2.appearance = app;
            this.addSlot( ( int )key, app2 );
         } break;
         case 11: {
            // Layout: a 4-byte byte count, that many bytes of 16-bit values with the high byte
            // first, then image data. Example: length 108 with a count of 8 gives 4 values and a
            // 96-byte image.
            length -= 4;
            int arrLength = SceneLoader.readIntBE( streamBuffer, pointer );
            short[] coords = new short[ arrLength / 2 ];
            pointer += 4;

            for( int i = 0; i < arrLength / 2; i++ ) {
               coords[ i ] = SceneLoader.readShortLE( streamBuffer, pointer );
               pointer += 2;
            }
            int imgLength = length - arrLength;

            tmpImg = Image.createImage( streamBuffer, pointer, imgLength );
            SpriteSheet sheet = new SpriteSheet(  );
            sheet.load( tmpImg, coords );
            this.addSlot( ( int )key, sheet );
         } break;
      }
   }

   /**
    * Does the same decoding as decodeBuffered but reads sequentially from a resource stream.
    * datLength bytes make up the entry. Type 15 is not handled here, and type 8 goes through the
    * M3G Loader instead of image decoding.
    */
   private final void decodeStream( byte type, DataInputStream stream, int datLength, long key ) throws IOException
   {
      Image img = null;
      Group g = null;
      Object3D[] roots;
      Object3D tmpNode = null;
      ObjectList range = null;

      switch( type ) {

         case 1:
            // Reads through the shared scratch buffer, so a type 1 file must fit in scratch.length
            // bytes.
            stream.readFully( SceneLoader.scratch, 0, datLength );
            img = Image.createImage( SceneLoader.scratch, 0, datLength );
            this.addSlot( ( int )key, img );
            break;

         case 2: case 3: case 4: case 6: case 7: {
            byte[] data = new byte[ datLength ];
            stream.readFully( data, 0, datLength );
            range = new ObjectList( false );
            range.setBuffer( data, 0, datLength );
            this.addSlot( ( int )key, range );
         }break;

         case 5: {
            byte[] data = new byte[ datLength ];
            stream.readFully( data, 0, datLength );
            roots = Loader.load( data, 0 );
            g = null;
            tmpNode = null;
            for( int i = 0; i < roots.length; i++ ) {
               tmpNode = roots[ i ].find( 0x01 );
               if( tmpNode != null ) {
                  g = ( Group )roots[ i ];
                  break;
               }
            }

            if( tmpNode == null || !( tmpNode instanceof Group ) )
               tmpNode = roots[ 0 ];
            else g.removeChild( ( Node )tmpNode );

            this.addSlot( ( int )key, new SceneObject( (Group )tmpNode ) );
         } break;

         case 8: {
            byte[] data = new byte[ datLength ];
            stream.readFully( data, 0, datLength );
            roots = Loader.load( data, 0 );
            // The first loaded root must be an Image2D, or the cast fails.
            Image2D img2d = ( Image2D )roots[ 0 ];
            this.addSlot( ( int )key, img2d );
         } break;

         case 12: {
            byte[] data = new byte[ datLength ];
            stream.readFully( data, 0, datLength );
            
            Appearance app = null;
            roots = Loader.load( data, 0 );
            for( int i = 0; i < roots.length; i++ ) {
               if( roots[ i ].find( 0x00 ) != null ) {
                  g = (World )roots[ i ];

                  Mesh m = (Mesh )g.getChild( 0 );
                  app = m.getAppearance( 0 );
                  m.setAppearance( 0, null );
                  break;
               }
            }

            DeviceInfo.getInstance();
            // Only when this DeviceInfo check passes does the appearance get alpha writes enabled
            // and linear filtering on texture 0.
            if( DeviceInfo.vibrate( ( byte )1 ) ) {
               CompositingMode cmod = app.getCompositingMode(  );
               cmod.setAlphaWriteEnable( true );
               Texture2D tex = app.getTexture( 0 );
               tex.setFiltering( Texture2D.FILTER_LINEAR, Texture2D.FILTER_LINEAR );
            }
            Appearance2 app2D = new Appearance2(  );
            app2D.appearance = app;
            this.addSlot( ( int )key, app2D );
         } break;
         
         case 11: {
            int arrLength = stream.readInt(  );
            // The 4 subtracted bytes are the count that readInt just consumed. The values are
            // decoded with the high byte first, as in decodeBuffered.
            int imgLength = datLength - 4 - arrLength;

            byte[] coordBuffer = new byte[ arrLength ];
            stream.readFully( coordBuffer, 0, arrLength );
            byte[] imgBuffer = new byte[ imgLength ];
            stream.readFully( imgBuffer, 0, imgLength );

            img = Image.createImage( imgBuffer, 0, imgLength );
            short[] coords = new short[ arrLength / 2 ];
            for( int i = 0; i < arrLength / 2; i += 1 ) {
               coords[ i ] = SceneLoader.readShortLE( coordBuffer, i * 2 );
            }

            SpriteSheet sheet = new SpriteSheet(  );
            sheet.load( img, coords );
            this.addSlot( ( int )key, sheet );
         } break;

         case 9: {
            // Discards the same 4 leading bytes that decodeBuffered skips. The nested entries then
            // follow their 9-byte headers in sequence on the stream.
            stream.readFully(new byte[ 4 ], 0, 4 );
            int len, id;
            for( int i = 0 + 4; i < datLength; i += len + 9 ) {
               len = stream.readInt(  );
               id = stream.readInt(  );
               byte type2 = stream.readByte(  );
               this.decodeStream( type2, stream, len, id );
            }
         } break;
      }
   }

   /**
    * Drops the screens, texts, cache arrays, path buffer and stream buffer, but leaves state and
    * scratch as they are. init must run again before any getter, load or loadNext, since they
    * would otherwise touch the nulled arrays.
    */
   public final int reset( ) {
      for( int i = 0; i < this.screens.length; i++ ) this.screens[ i ] = null;
      this.screens = null;
      texts = null;
      
      slotIds = null;
      slotValues = null;
      pathBuilder = null;
      streamBuffer = null;
      return 0;
   }

   public int language;
   /**
    * These four static values are set through setCounts.
    */
   public static int columnCount;
   public static int startIndex;
   public static int cellCount;
   public static int rowCount;

   public static final String[] LANGUAGES = new String[]{ "en","fr","it","de","es","nl","pt" };

   /**
    * Filled by loadText, with one entry per cellCount.
    */
   public static ByteString[] texts;

   /**
    * Replaced by init's filename and used by readChunk to name the .spg file.
    */
   private static String sceneName = "M_3D";

   private static String BIN_EXTENSION = ".bin";

   /**
    * Reads "/res/cUItext_<lang>.bin" into scratch and splits it into cellCount strings. Each
    * string is a 2-byte length with the low byte first, followed by that many bytes. Example:
    * bytes 05 00 followed by five bytes give a 5-byte entry. Open and read failures are ignored. A
    * parse error stops the loop and leaves the remaining entries null.
    */
   public final void loadText(  )
   {
      texts = new ByteString[ cellCount ];
      byte[] buffer = scratch;
      int pos=0;
      String filename = "cUItext_" + LANGUAGES[ this.language ] + BIN_EXTENSION;

      try {
         InputStream input = getClass(  ).getResourceAsStream( RESOURCE_DIR + filename );
         DataInputStream stream = new DataInputStream( input );
         try { stream.read( buffer ); } catch( Exception ex ) { }
         stream.close(  );
      } catch( Exception ex ) { }
      try {
         short length;
         for( int i = 0; i < cellCount; i++ ) {
            length = ( short )( ( scratch[ pos ] & 0xff ) + ( ( scratch[ pos + 1 ] & 0xff ) << 8 ) ); pos += 2;
            texts[ i ] = new ByteString( scratch, pos, length );
            pos += length;
         }
      } catch( Exception ex ) { }
      // A one-byte array holding 35 is passed to ByteString.replace on the startIndex entry,
      // together with the bytes of AppCanvas.RESOURCE_DIR.
      buffer = new byte[ 1 ];
      buffer[ 0 ] = -0x01 + 36;
      texts[ startIndex ].replace( AppCanvas.RESOURCE_DIR.getBytes(  ), buffer );
   }
}
