/*
 * Draws the in-race HUD each frame: three labeled time bars at top left, place and lap counters at
 * top right, a speed gauge with digits and a needle at bottom right, a minimap with one dot per
 * car, and a timed item icon. Once gameState is 2, the gauge, map and icon give way to a trophy or
 * medal. Most layout and timing state is static and shared: label images built in load, the slide
 * offset scrollX, the value from showPopup and the place blink. The constructor places the map
 * from whatever maxY computeBounds last stored, and load must run before paint. handle receives
 * item changes from the car registered in load and picks the icon and sounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HudPanel implements EntryHandler {

    /**
     * 用于绘制仪表盘的图片资源
     */
    public Image gaugeImage;
    /**
     * 速度
     */
    private int speedValue;
    /**
     * Ten digit images indexed by digit value, used for the gauge's speed readout.
     */
    public Image[] digitImages;
    /**
     * Game time until which the last-lap bar blinks; flashing keeps the extra icon drawn until
     * then.
     */
    public long flashUntil;
    public boolean flashing;
    /**
     * Top-left corner of the gauge, set once in the constructor from the screen size.
     */
    private int hudX;
    private int hudY;

    /**
     * Whether place numbers are drawn this frame; blinkTime holds the game time of the next
     * toggle.
     */
    public static boolean blinkOn = true;
    public static long blinkTime;

    private static Image[] labelImages;
    /**
     * Defaults that load replaces with sizes measured from the font and label texts.
     */
    private static int labelWidth = 53;
    private static int labelHeight = 10;
    /**
     * Horizontal slide offset added to the left-side elements and subtracted from the gauge's x; 0
     * once they are in place, -100 after resetScroll.
     */
    private static int scrollX;
    /**
     * While game time is before expireTime, the second bar shows pendingTime instead of the
     * running time.
     */
    private static long expireTime;
    private static long pendingTime = -1L;

    /**
     * Top-left corner of the minimap; maxX and maxY are the largest point coordinates found by
     * computeBounds.
     */
    private static int originX;
    private static int originY;
    public static int maxX;
    public static int maxY;

    /**
     * Switches that hide parts of the HUD; showTrack also hides the car dots on the minimap.
     */
    public static boolean showTrack = true;
    public static boolean showTimeLabel = true;
    public static boolean showLap = true;
    public static boolean showPlace = true;
    public static boolean showLapTime = true;
    public static boolean showLastLabel = true;
    public static boolean showGauge = true;

    /**
     * Strip of 32-pixel-wide frames, one shown at a time through a clip window.
     */
    private Image iconStrip;
    public boolean wrongWay;
    /**
     * Game time when the current item icon appeared; it shows for 5000 ms from then.
     */
    private long popupStart;
    /**
     * Zero-based frame in iconStrip of the last item received.
     */
    private int currentItem;

    /**
     * Scratch buffer for the hundreds, tens and ones of the speed.
     */
    private static int[] digits = new int[3];

    /**
     * Image keys indexed by Game.medalIndex for the end-of-race medal.
     */
    public final static long[] MEDAL_KEYS = new long[] { 
        278547323299847L,
        284239604606649L,
        304102059790230L,
        295989368999516L,
        315126866282900L
    };

    /**
     * Sound per zero-based item index; 0 means silent.
     */
    private final static int[] ITEM_SOUNDS = new int[] { 
        6, 5, 6, 5, 8, 7, 8, 7, 0, 0, 0, 0, 10, 9, 0, 12, 11 
    };
    /**
     * Shared buffer that drawTime fills in its first eight bytes.
     */
    public static final byte[] timeChars = new byte[10];
    /**
     * Voice per zero-based item index, used only for items 2, 3, 6 and 7.
     */
    private final static int[] ITEM_VOICES = new int[] { 
        0, 0, 5, 6, 0, 0, 7, 8 
    };

    public HudPanel(){
        // popupStart -5000 puts the icon's end at time 0, so nothing shows from the start.
        this(false);

        this.popupStart = -5000;
        this.wrongWay = false;
    }

    public HudPanel(boolean color) {
        // Each digit image combines one shared base image with one digit image.
        this.digitImages = new Image[10];
        long[] gaugeDigitImageKeys = new long[] { 241672903327864L, 242022430461309L, 242358805588600L, 242713294414234L, 243075643161094L, 243446662365813L, 243794716553013L, 244148666993158L, 244499421955927L, 244851399216778L };
        for (int i = 0; i < gaugeDigitImageKeys.length; ++i) {
            this.digitImages[i] = AppCanvas.resources.combineImages(237804033262402L, gaugeDigitImageKeys[i]);
        }

        this.gaugeImage = AppCanvas.resources.getImage(256803438780306L);
        // The gauge sits 2 pixels from the right edge and 12 from the bottom.
        int x = AppCanvas.screenWidth() - this.gaugeImage.getWidth() - 2;
        int y = AppCanvas.screenHeight() - this.gaugeImage.getHeight() - 12;
        this.hudX = x;
        this.hudY = y;

        // 设置地图的原点坐标，即设置地图的x，y起始坐标
        setOrigin(2, AppCanvas.screenHeight() - maxY - 4);
    }

    public final void load() {

        // Registers with the car in the first standings slot, so handle receives that car's item
        // changes.
        Game.cars.get(GameState.instance.standings[0].carIndex).addListener(this);

        // 道具
        this.iconStrip = AppCanvas.resources.getImage(245206326959118L);

        // 标签图片的高度
        HudPanel.labelHeight = Game.fonts[0].lineHeight - 1;

        HudPanel.labelImages = new Image[3];

        // 取三个标签文字中最宽的宽度（像素）
        int mw = Game.fonts[0].width(SceneLoader.texts[16]);
        // Example: texts measuring 40, 48 and 45 pixels leave mw at 48 and labelWidth at 53.
        if (mw < Game.fonts[0].width(SceneLoader.texts[17])) {
            mw = Game.fonts[0].width(SceneLoader.texts[17]);
        }
        if (mw < Game.fonts[0].width(SceneLoader.texts[18])) {
            mw = Game.fonts[0].width(SceneLoader.texts[18]);
        }

        HudPanel.labelWidth = mw + 5;

        // 生成标签图片
        HudPanel.labelImages[0] = Image.createImage(HudPanel.labelWidth, HudPanel.labelHeight);
        // Each label image is a colored fill with one of texts 16 to 18 drawn at x 1, y -3;
        // drawBar picks them by text index minus 16.
        Graphics g = HudPanel.labelImages[0].getGraphics();
        fillBar(g, 0, 0, HudPanel.labelWidth, HudPanel.labelHeight, 15373840);
        Game.fonts[0].drawString(g, 1, -3, SceneLoader.texts[16].bytes);

        HudPanel.labelImages[1] = Image.createImage(HudPanel.labelWidth, HudPanel.labelHeight);
        g = HudPanel.labelImages[1].getGraphics();
        fillBar(g, 0, 0, HudPanel.labelWidth, HudPanel.labelHeight, 15421454);
        Game.fonts[0].drawString(g, 1, -3, SceneLoader.texts[17].bytes);

        HudPanel.labelImages[2] = Image.createImage(HudPanel.labelWidth, HudPanel.labelHeight);
        g = HudPanel.labelImages[2].getGraphics();
        fillBar(g, 0, 0, HudPanel.labelWidth, HudPanel.labelHeight, 15470608);
        Game.fonts[0].drawString(g, 1, -3, SceneLoader.texts[18].bytes);
    }

    // 绘制 HUD
    public final void paint(final Graphics graphics) {
        // Order: time column, place and lap, then either gauge, map and item icon, or, in
        // gameState 2, the trophy or medal.
        int y = 14;
        final long now = Game.gameTime;

        long splitTime = Game.gameTime;
        long elapsed = Game.gameTime - GameState.instance.raceStartTimes[0];
        final long lapTime = Game.lapTime;

        // The time column is skipped only when both the lap-time and last-lap switches are off,
        // even if showTimeLabel is on.
        if (HudPanel.showLastLabel || HudPanel.showLapTime) {
            // 时间标签的高度与宽度
            final int heightStep = HudPanel.labelHeight;
            final int drawWidth = HudPanel.labelWidth;
            y = 14;
            if (HudPanel.showTimeLabel) {
                if (Game.gameState == 2) {
                // In gameState 2 the first bar freezes on the stored split time instead of the
                // running clock.
                splitTime = GameState.instance.splitTimes[0];
                }
                drawBar(graphics, HudPanel.scrollX, y, 16, splitTime, heightStep, drawWidth, 15373840, 15373840);
                // Bars are stacked every 22 pixels whatever labelHeight is.
                y += 22;
            }
            if (HudPanel.showLapTime) {
                if (HudPanel.expireTime > now || Game.gameState == 2) {
                    // While a showPopup value is within its 3000 ms, or in gameState 2, that value
                    // replaces the elapsed time.
                    elapsed = HudPanel.pendingTime;
                }
                drawBar(graphics, HudPanel.scrollX, y, 17, elapsed, heightStep, drawWidth, 15421454, 15421454);
                y += 22;
            }
            if (HudPanel.showLastLabel) {
                if (lapTime > 0L) {
                    // During a flash the bar shows only when now & 511 is at least 256, so it is
                    // on and off for 256 ms each; at now 1300, 1300 & 511 is 276, so it is drawn.
                    if (this.flashUntil <= now || (now & 0x1FFL) >= 256L) {
                        drawBar(graphics, HudPanel.scrollX, y, 18, lapTime, heightStep, drawWidth, 15470608, 15470608);
                        if (this.flashing) {
                            Game.drawIcon(graphics, 106);
                            // The flash icon is drawn once more on the frame the flash ends, then
                            // flashing is cleared.
                            if (this.flashUntil <= now) {
                                this.flashing = false;
                            }
                        }
                    }
                }
                else {
                    // No lap time yet, so the bar reads 00'00"00.
                    drawBar(graphics, HudPanel.scrollX, y, 18, 0L, heightStep, drawWidth, 15470608, 15470608);
                }
            }
        }
        int shownLap;
        // The lap number is capped at lapCount here and raised to at least 1 when drawn.
        if (GameState.instance.lapCounts[0] <= GameState.instance.lapCount) {
            shownLap = GameState.instance.lapCounts[0];
        }
        else {
            shownLap = GameState.instance.lapCount;
        }
        final int lapCount = GameState.instance.lapCount;
        final int place = GameState.instance.place;
        // carCount is the total shown after the slash and also the place that counts as last for
        // blinking.
        final int carCount = 6 - GameState.instance.playerCar;

        if (HudPanel.showPlace || HudPanel.showLap) {
            final int height = Game.fonts[0].lineHeight;
            final int digitX = Game.canvas.getWidth() - 26;
            final int x = Game.canvas.getWidth() - 2;
            y = 10;
            if (HudPanel.showPlace) {
                // Place blinks only in race state 3 when the player is last; otherwise it is
                // forced visible.
                if (GameState.instance.raceState == 3 && place == carCount) {
                    if (Game.gameTime > HudPanel.blinkTime) {
                        HudPanel.blinkOn = !HudPanel.blinkOn;
                        HudPanel.blinkTime = Game.gameTime + 500L;
                    }
                }
                else {
                    HudPanel.blinkOn = true;
                }
                Game.fonts[0].drawString(graphics, x - Game.fonts[0].width(SceneLoader.texts[15]), y, SceneLoader.texts[15].bytes);
                y += height + 2;
                if (HudPanel.blinkOn) {
                    // Place digit at digitX, a slash 8 pixels to the right, then the car count
                    // after the slash's width plus font 1's letter spacing.
                    final int slashX = digitX + 8;
                    Game.fonts[1].drawNumber(graphics, digitX, y, place, 1);
                    final int afterSlashX = slashX + Game.fonts[0].drawChar(graphics, slashX, y, (byte)47);
                    Game.fonts[0].drawNumber(graphics, afterSlashX + Game.fonts[1].letterSpacing, y, carCount, 1);
                }
                y += 25;
            }
            if (HudPanel.showLap) {
                Game.fonts[0].drawString(graphics, x - Game.fonts[0].width(SceneLoader.texts[14]), y, SceneLoader.texts[14].bytes);
                final int valueY = y + height + 2;
                if (shownLap < 1) {
                    Game.fonts[1].drawNumber(graphics, digitX, valueY, 1, 1);
                }
                else {
                    Game.fonts[1].drawNumber(graphics, digitX, valueY, shownLap, 1);
                }
                final int slashX = digitX + 8;
                final int afterSlashX = slashX + Game.fonts[0].drawChar(graphics, slashX, valueY, (byte)47);
                Game.fonts[0].drawNumber(graphics, afterSlashX + Game.fonts[1].letterSpacing, valueY, lapCount, 1);
            }
        }
        // 导航路线地图，速度表
        if (Game.gameState != 2) {
            // 显示速度
            this.speedValue = (int)(Game.cars.get(0).getSpeed() * 2.24f) % 1000;

            // 公里与英里速度的转化
            if (Game.options[13] == 1) {
                // Speed is car 0's speed times 2.24, reduced modulo 1000 to three digits; this
                // option scales it by 412/256, so 100 becomes 41200 >> 8 = 160.
                this.speedValue = this.speedValue * 412 >> 8;
            }

            // 显示测速仪表
            if (HudPanel.showGauge) {
                // scrollX moves the gauge the opposite way from the left-side elements.
                final int gaugeX = this.hudX - HudPanel.scrollX;
                final int gaugeY = this.hudY;

                graphics.drawImage(this.gaugeImage, gaugeX, gaugeY, 0);

                /**
                 * 拆分速度的各位数字
                 */
                HudPanel.digits[0] = this.speedValue / 100;
                // Example: speed 57 gives digits 0, 5 and 7.
                HudPanel.digits[1] = (this.speedValue - HudPanel.digits[0] * 100) / 10;
                HudPanel.digits[2] = this.speedValue - HudPanel.digits[0] * 100 - HudPanel.digits[1] * 10;

                int num = 0; // 跳过的前导零个数
                final int textStartX = gaugeX + 14; // textX
                final int textStartY = gaugeY + 26; // textY
                // One leading zero is skipped under 100 and two under 10; speed 0 still shows its
                // last digit.
                if (HudPanel.digits[0] == 0) {
                    num = 1;
                }
                if (HudPanel.digits[0] == 0 && HudPanel.digits[1] == 0) {
                    num = 2;
                }
                
                graphics.setColor(0);
                // Black backing sized to the shown digits: speed 57 gives (3 - 1) * 4 + 1 = 9
                // pixels.
                graphics.fillRect(textStartX - 1, textStartY - 1, (3 - num) * 4 + 1, 7);
                for (int j = num; j < 3; ++j) {
                    // Digits shift left by num * 4, so the readout always starts at textStartX.
                    graphics.drawImage(this.digitImages[HudPanel.digits[j]], textStartX + j * 4 - num * 4, textStartY, 0);
                }

                // The needle angle starts at 150 and rises one per speed unit; past 360 it wraps
                // and is capped at 30, so speed 100 gives 250 and speed 250 gives 40, capped to
                // 30.
                int currentRotationAngleDegree = 150 + this.speedValue;

                if (currentRotationAngleDegree >= 360) {
                    currentRotationAngleDegree -= 360;
                    if (currentRotationAngleDegree > 30) {
                        currentRotationAngleDegree = 30;
                    }
                }

                graphics.setColor(16728128);
                final int gaugeX3 = gaugeX + 19;
                final int gaugeY3 = gaugeY + 19;
                // The needle end takes trigTable at angle + 90 for x and at angle for y, each
                // shifted right by 4, from a pivot 19 pixels into the gauge.
                graphics.drawLine(gaugeX3, gaugeY3, gaugeX3 + (Game.trigTable[currentRotationAngleDegree + 90] >> 4), gaugeY3 + (Game.trigTable[currentRotationAngleDegree] >> 4));
            }

            // 导航路线地图
            if (Game.options[11] == 1) {
                drawPolyline(graphics, Game.mapPoints, -1);
                // Slots run from last to first, so the car in slot 0 is painted on top.
                for (int slot = 5; slot > -1; --slot) {
                    final Car car = Game.cars.get(GameState.instance.standings[slot].carIndex);
                    if (car.active) {
                        // 车体在地图上的X坐标 = 车体的3D X坐标 * 0.04f
                        // 车体在地图上的Y坐标 = 车体的3D Z坐标 * 0.04f
                        final int carX = (int)(car.position.x * 0.04f);
                        final int carY = (int)(car.position.z * 0.04f);
                        // A car's map point is its world x and z scaled by 0.04, minus the map
                        // offset; world x 1000 gives 40 before the offset.
                        final int mapX = carX - Game.mapOffsetX;
                        final int mapY = carY - Game.mapOffsetY;
                        if (HudPanel.showTrack) {
                            final int drawX = HudPanel.originX + mapX - 2 + HudPanel.scrollX;
                            final int drawY = HudPanel.originY + mapY - 2;
                            graphics.setColor(0);

                            // 绘制外圈的黑色块
                            graphics.fillRect(drawX, drawY, 5, 5);

                            // Slot 0 has its own color, slot 1 another only in race state 1, and
                            // all other slots share a third.
                            final int color = (slot == 0) ? 4474111 : ((slot != 1 || GameState.instance.raceState != 1) ? 11184810 : 16711680);

                            // 绘制内圈的彩色块
                            graphics.setColor(color);
                            graphics.fillRect(drawX + 1, drawY + 1, 3, 3);
                        }
                    }
                }
            }// 导航路线地图

            // 道具
            if (this.wrongWay) {
                // When wrongWay is set, a fixed frame at strip offset -441 shows through a 32 by
                // 36 window at (103, 50).
                graphics.setClip(103, 50, 32, 36);
                graphics.drawImage(this.iconStrip, -441, 50, 0);
                graphics.setClip(0, 0, AppCanvas.screenWidth(), AppCanvas.screenHeight());
            }
            else {
                // Item frames show for 5000 ms after popupStart; after that, paint ends here.
                if (this.popupStart + 5000 <= Game.gameTime) {
                    return;
                }

                graphics.setClip(103, 50, 32, 36);
                // Frame n is drawn 32 * n pixels left so it lands in the clip window; frame 2 puts
                // the strip at x 39.
                graphics.drawImage(this.iconStrip, 103 - 32 * this.currentItem, 50, 0);
                graphics.setClip(0, 0, AppCanvas.screenWidth(), AppCanvas.screenHeight());
            }
            return;
        }

        // gameState 2: trophy if the player finished, otherwise the medal picked by
        // Game.medalIndex.
        if (GameState.instance.finished[0]){
            final Image trophy = AppCanvas.resources.getImage(270716979403709L);
            Game.drawIconOutline(graphics, 106);
            graphics.drawImage(trophy, (AppCanvas.screenWidth() - trophy.getWidth()) / 2, (AppCanvas.screenHeight() - trophy.getHeight()) / 2, 0);
            return;
        }
        final Image medal = AppCanvas.resources.getImage(HudPanel.MEDAL_KEYS[Game.medalIndex]);
        graphics.drawImage(medal, (AppCanvas.screenWidth() - medal.getWidth()) / 2, (AppCanvas.screenHeight() - medal.getHeight()) / 2, 0);
    }

    // 一行信息：标签与时间
    private void drawBar(final Graphics graphics, final int x, final int y, final int labelIndex, final long time, final int height, final int width, final int color1, final int color2) {
        // Label texts 16 to 18 map to labelImages 0 to 2.
        graphics.drawImage(HudPanel.labelImages[labelIndex - 16], x, y, 0);

        graphics.setColor(color1);
        // 绘制时间标签的边框
        graphics.fillRect(x + width + 1, y, 2, height);
        graphics.fillRect(x + width + 4, y, 1, height);

        // The value bar sits one pixel under the label, and the time text starts 3 pixels above
        // that bar's top.
        fillBar(graphics, x, y + height + 1, width, height, color2);
        drawTime(graphics, x + 1, y + height + 1 - 3, time);
    }

    public final void handle(final Item item) {
        // Only type code 2 entries outside gameState 2 update the icon; all others are ignored.
        if (Game.gameState != 2 && item.getTypeCode() == 2) {
            this.currentItem = ((ByteSlot)item).value;
        }
        else {
            return;
        }
        // A value of 0 hides the icon at once.
        if (this.currentItem == 0) {
            this.popupStart = -5000;
            return;
        }
        // Values from 1 become zero-based frames; value 3 gives frame 2, sound 6 and voice 5.
        --this.currentItem;
        this.popupStart = Game.gameTime;
        final int soundIndex = HudPanel.ITEM_SOUNDS[this.currentItem];
        if (soundIndex != 0) {
            Game.sound.play(soundIndex, 1);
            if (this.currentItem == 2 || this.currentItem == 3 || this.currentItem == 6 || this.currentItem == 7) {
                Game.sound.playVoice(HudPanel.ITEM_VOICES[this.currentItem]);
            }
        }
    }

    public final void reset() {
        // Negative times put the icon and the last-lap flash in the past, so neither shows.
        this.popupStart = -10000;
        this.wrongWay = false;
        this.flashUntil = -65536L;
        this.flashing = false;
    }

    public static void resetTimers() {
        // expireTime -3000 ends any popup value, and blinkTime -600 lets the first blink check
        // toggle at once.
        HudPanel.pendingTime = -1;
        HudPanel.expireTime = -3000;
        HudPanel.blinkTime = -600;
    }

    public static void drawTime(final Graphics g, final int x, final int y, final long time) {
        // Format is mm'ss"cc; 83450 ms gives 01'23"45, since 83 seconds mod 60 is 23, minutes are
        // 1, tenths 4 and hundredths 5; minutes wrap past 59.
        final int seconds = (int)(time / 1000L % 60L);
        final int minutes = (int)(time / 60000L % 60L);
        HudPanel.timeChars[0] = (byte)(minutes / 10 % 10 + 48);
        HudPanel.timeChars[1] = (byte)(minutes % 10 + 48);
        HudPanel.timeChars[2] = 39;
        HudPanel.timeChars[3] = (byte)(seconds / 10 % 10 + 48);
        HudPanel.timeChars[4] = (byte)(seconds % 10 + 48);
        HudPanel.timeChars[5] = 34;
        HudPanel.timeChars[6] = (byte)(time / 100L % 10L + 48L);
        HudPanel.timeChars[7] = (byte)(time / 10L % 10L + 48L);
        
        // Letter spacing is widened for the time only and set back to 0 afterwards.
        Game.fonts[0].letterSpacing = 1;
        Game.fonts[0].drawString(g, x, y, HudPanel.timeChars);
        Game.fonts[0].letterSpacing = 0;
    }

    // 绘制标签实现处
    public static void fillBar(final Graphics graphics, final int x, final int y, final int width, final int height, final int color) {

        // Besides the fill, draws two stripes at width + 1 and width + 4 past x, the same ones
        // drawBar adds beside the label.
        graphics.setColor(color);

        // 绘制标签的主体与右侧边框
        graphics.fillRect(x, y, width, height);
        graphics.fillRect(x + width + 1, y, 2, height);
        graphics.fillRect(x + width + 4, y, 1, height);
    }

    public static void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    // 显示给定时间，持续 3000ms
    public static void showPopup(long time) {
        // The second time bar shows this value instead of the running time for 3000 ms of game
        // time.
        HudPanel.pendingTime = time;
        HudPanel.expireTime = Game.gameTime + 3000;
    }

    public static void updateScroll(final boolean b) {
        // With false, each call adds 10 until scrollX passes 0, then clamps it to 0; from -100 it
        // reaches 0 after ten calls. With true it snaps to 0.
        if (!b) {
            HudPanel.scrollX += 10;
            if (HudPanel.scrollX <= 0) {
                return;
            }
        }
        HudPanel.scrollX = 0;
    }

    public static void computeBounds(final int[] array) {
        // array holds x, y pairs and needs an even length; maxima start at 0, so all-negative
        // coordinates leave 0.
        HudPanel.maxX = 0;
        HudPanel.maxY = 0;
        for (int i = 0; i < array.length; i += 2) {
            if (HudPanel.maxX < array[i]) {
                HudPanel.maxX = array[i];
            }
            if (HudPanel.maxY < array[i + 1]) {
                HudPanel.maxY = array[i + 1];
            }
        }
    }

    public static void resetScroll() {
        // Moves left-side elements 100 pixels left and the gauge 100 pixels right; updateScroll
        // brings them back.
        HudPanel.scrollX = -100;
    }

    public static void drawPolyline(final Graphics graphics, final int[] array, final int color) {
        // Draws nothing when showTrack is off.
        if (HudPanel.showTrack) {
            int prevX = array[0];
            int prevY = array[1];

            graphics.setColor(12632256);
            // First pass: a gray line through the points in order.
            for (int i = 2; i < array.length; i += 2) {
                graphics.drawLine(HudPanel.originX + prevX + HudPanel.scrollX, HudPanel.originY + prevY, HudPanel.originX + array[i] + HudPanel.scrollX, HudPanel.originY + array[i + 1]);
                prevX = array[i];
                prevY = array[i + 1];
            }
            graphics.setColor(color);
            // Second pass in the given color, one pixel to the right; prevX and prevY are not
            // reset, so it begins with a segment from the last point to the second point.
            for (int j = 2; j < array.length; j += 2) {
                graphics.drawLine(HudPanel.originX + prevX + 1 + HudPanel.scrollX, HudPanel.originY + prevY, HudPanel.originX + array[j] + 1 + HudPanel.scrollX, HudPanel.originY + array[j + 1]);
                prevX = array[j];
                prevY = array[j + 1];
            }
            final int startX = array[0];
            final int startY = array[1];
            graphics.setColor(44308);
            // A 4 by 4 marker on the first point.
            graphics.fillRect(HudPanel.originX + startX - 2 + HudPanel.scrollX, HudPanel.originY + startY - 2, 4, 4);

        }
    }
}
