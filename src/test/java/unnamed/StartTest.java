/*
 * Starts the emulator before each test and checks start-up loading plus a few helpers. It checks
 * that every resource key the game reads resolves to what its consumer expects, ByteString search
 * and replace, and DeviceInfo when no platform name is set. It also covers record-store round
 * trips and SceneLoader's load states on a second, fresh loader. Tests that swap static fields by
 * reflection keep the old values and restore them in finally, so later tests see the started
 * loader and device info.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;

import org.junit.Before;
import org.junit.Test;

public class StartTest {
    /**
     * An image key checked among the start-up loads and loaded again by the fresh loader in the
     * last test.
     */
    private static final long TROPHY = 270716979403709L;

    @Before
    public void start() throws InterruptedException {
        Emulator.start();
    }

    /**
     * An appearance counts as loaded when it has texture 0 and a compositing mode.
     */
    private static void assertAppearance(long key) {
        Appearance a = AppCanvas.resources.getAppearance2(key).appearance;
        assertNotNull(a.getTexture(0));
        assertNotNull(a.getCompositingMode());
    }

    private static void assertScene(long key) {
        assertNotNull(AppCanvas.resources.getSceneObject(key).getGroup());
    }

    @Test
    public void startLoadsEveryPackKeyAsItsConsumerReadsIt() {
        SceneLoader r = AppCanvas.resources;
        for (int i = 0; i < HudPanel.MEDAL_KEYS.length; i++) {
            assertNotNull(r.getImage(HudPanel.MEDAL_KEYS[i]));
        }
        // Combining these two keys must give a 3x5 image.
        Image digit = r.combineImages(237804033262402L, 244851399216778L);
        assertEquals(3, digit.getWidth());
        assertEquals(5, digit.getHeight());
        Image strip = r.getImage(245206326959118L);
        assertTrue(strip.getWidth() >= 576 && strip.getHeight() >= 36);
        assertNotNull(r.getImage(256803438780306L));
        assertNotNull(r.getImage(TROPHY));
        assertAppearance(40152077078831L);
        assertAppearance(115329633643640L);
        assertScene(113514746782572L);

        long[] track = Game.assetIds[0];
        // The list's growSize must be above 13.
        assertTrue(r.getObjectList(track[0]).growSize > 13);
        assertAppearance(track[1]);
        assertAppearance(track[2]);
        for (int i = 3; i < 6; i++) {
            assertScene(track[i]);
        }
        SceneObject car = r.getSceneObject(Game.CAR_KEY);
        // The car's scene must hold nodes with user IDs 3 and 4.
        assertNotNull(car.getGroup().find(3));
        assertNotNull(car.getGroup().find(4));
        for (int i = 0; i < Game.FONT_KEYS.length; i++) {
            assertNotNull(r.getSpriteSheet(Game.FONT_KEYS[i]));
        }
        for (int i = 0; i < Game.SOUND_KEYS.length; i++) {
            ObjectList wav = r.getObjectList(Game.SOUND_KEYS[i]);
            // Each sound list holds a WAV file at buffer offset size: the RIFF header puts "RIFF"
            // first and, after a 4-byte length, "WAVE" 8 bytes in.
            assertEquals("RIFF", new String(wav.buffer, wav.size, 4));
            assertEquals("WAVE", new String(wav.buffer, wav.size + 8, 4));
        }
        assertScene(Game.SKY_KEY);

        for (int i = 14; i <= 18; i++) {
            assertTrue(SceneLoader.texts[i].toString().length() > 0);
        }
        String first = SceneLoader.texts[0].toString();
        // Text 0 must contain RESOURCE_DIR at an index above 0 and no '#'.
        assertTrue(first.indexOf(AppCanvas.RESOURCE_DIR) > 0);
        assertEquals(-1, first.indexOf('#'));
    }

    @Test
    public void textReplaceFindsTheNeedleAfterAPartialMatch() {
        // In "aab", the match for "ab" tried at index 0 fails on the second 'a', and the search
        // must still find it at index 1.
        ByteString s = new ByteString("aab".getBytes());
        assertEquals(1, s.indexOf("ab".getBytes(), 0));
        // The replacement comes first and the needle second: "ab" in "aab" becomes "c", giving
        // "ac".
        s.replace("c".getBytes(), "ab".getBytes());
        assertEquals("ac", s.toString());
    }

    @Test
    public void aPhoneWithoutAPlatformNameIsGenericAndVibrates() throws Exception {
        Field instance = DeviceInfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object keep = instance.get(null);
        // clearProperty returns the old value, or null when the property was unset, so it is
        // restored only when it had one.
        String platform = System.clearProperty("microedition.platform");
        try {
            // Clearing the singleton makes getInstance build a new one with no platform name.
            instance.set(null, null);
            assertNotNull(DeviceInfo.getInstance());
            assertTrue(Vibrator.isSupported());
        } finally {
            instance.set(null, keep);
            if (platform != null) {
                System.setProperty("microedition.platform", platform);
            }
        }
    }

    @Test
    public void recordStoreWritesReadsAndDeletes() {
        String name = "StartTestStore";
        // Deleting a record that does not exist still reports true.
        assertTrue(SceneLoader.deleteRecord(name));
        assertFalse(SceneLoader.recordExists(name));
        assertNull(SceneLoader.readRecord(name));
        assertTrue(SceneLoader.deleteRecord(name));

        assertTrue(AppCanvas.resources.writeRecord(name, new byte[] {1, 2, 3}));
        assertTrue(SceneLoader.recordExists(name));
        assertArrayEquals(new byte[] {1, 2, 3}, SceneLoader.readRecord(name));
        // A second write replaces the whole content: {9}, not {1, 2, 3, 9}.
        assertTrue(AppCanvas.resources.writeRecord(name, new byte[] {9}));
        assertArrayEquals(new byte[] {9}, SceneLoader.readRecord(name));

        assertTrue(SceneLoader.deleteRecord(name));
        assertFalse(SceneLoader.recordExists(name));
        assertNull(SceneLoader.readRecord(name));
    }

    @Test
    public void cachedLastKeyEndsTheLoadAndAFailedEntryFailsItAfterRetries() throws Exception {
        Field scratch = SceneLoader.class.getDeclaredField("scratch");
        Field path = SceneLoader.class.getDeclaredField("pathBuilder");
        Field stream = SceneLoader.class.getDeclaredField("streamBuffer");
        scratch.setAccessible(true);
        path.setAccessible(true);
        stream.setAccessible(true);
        // scratch and pathBuilder are static and shared with AppCanvas.resources, so they are
        // saved; streamBuffer is read from the new instance.
        Object keepScratch = scratch.get(null);
        Object keepPath = path.get(null);
        try {
            SceneLoader loader = new SceneLoader();
            loader.init(200000, 4, 8192, "M_3D");
            for (int i = 0; i < 4; i++) {
                loader.readChunk();
            }
            // the trophy loads, then is found cached as the last key
            loader.load(new long[] {TROPHY, TROPHY});
            // Both loads of the same key return 0: the first reads the image, and the second finds
            // it already cached as the last key, ending the load in state 2.
            assertEquals(0, loader.loadNext());
            assertNotNull(loader.getImage(TROPHY));
            assertEquals(0, loader.loadNext());
            assertEquals(2, loader.state);

            // an entry at offset 100 (before the first one) kept in a file that is not there
            ByteBuffer.wrap((byte[]) stream.get(loader), 100, 21).putInt(12).putInt(77).put((byte) 0x82).putInt(8)
                    .put("none.bin".getBytes());
            loader.load(new long[] {(100L << 32) | 77});
            // After its retries the failed entry makes loadNext return -1 and leaves the loader in
            // state 6.
            assertEquals(-1, loader.loadNext());
            assertEquals(6, loader.state);
            // used again, the loader reads a later entry's file name afresh
            loader.state = 2;
            loader.load(new long[] {Game.SOUND_KEYS[0]});
            assertEquals(0, loader.loadNext());
            assertNotNull(loader.getObjectList(Game.SOUND_KEYS[0]));
        } finally {
            // Puts back the shared statics that the fresh loader's init may have replaced.
            scratch.set(null, keepScratch);
            path.set(null, keepPath);
        }
    }
}
