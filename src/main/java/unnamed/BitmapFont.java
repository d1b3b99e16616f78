package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

// Bitmap font renderer using sprite sheet glyphs.
// Supports proportional and fixed-width rendering,
// text alignment and word wrapping.
public final class BitmapFont
{
    // --- Configuration ---

    /** Use per-glyph widths (true) or fixed char width (false) */
    private boolean proportional = true;

    /** Extra pixels between characters */
    public int letterSpacing;

    /** Text alignment: 0 = left, 1 = center, 2 = right */
    public int alignment;

    /** Pixels per text line */
    public int lineHeight;

    // --- Internal state ---

    private SpriteSheet sheet;
    /**
     * Compared with the DirectGraphics.ROTATE_* constants in drawString and passed to drawFrame.
     * Any value other than ROTATE_90, ROTATE_180 or ROTATE_270 draws horizontally.
     */
    private int rotation;    // text rotation setting
    /**
     * Fixed advance when proportional is off. In proportional mode, half of it stands in for
     * zero-width glyphs. drawParagraph divides by it, so it must not be zero there.
     */
    private int charWidth;

    /** Horizontal pen position after last draw call */
    public int cursorX;

    /** Number of lines in last paragraph draw */
    public int lineCount;

    /** Width of widest line in last paragraph draw */
    public int maxLineWidth;

    // --- Clipping region (set before drawParagraph) ---
    /** Top edge of clip region */
    public static int clipTop;

    /** Bottom edge of clip region */
    public static int clipBottom;

    // --- Shared buffer for text operations ---
    private static byte[] buffer;

    // --- Special character mapping table ---
    // Maps extended ASCII chars (Latin-1 supplement) to sprite sheet indices.
    // Index 0 = À, 1 = Á, ... 18 = ¿
    public static int[] specialChars;

    // --- Public API ---

    /**
     * @return width of a string in pixels
     */
    public final int width(ByteString str)
    {
        return width(str.bytes);
    }

    /**
     * @return pixel width of a null-terminated byte array
     */
    public final int width(byte[] str)
    {
        int w = 0;
        // The array must hold a 0 terminator, or the scan runs past its end and throws. An empty
        // string measures 0.
        for (int i = 0; str[i] != 0; i++)
        {
            int g = charIndex(str[i]);
            int gw = sheet.getFrameWidth(g);

            // A zero-width frame gets half charWidth, e.g. charWidth 8 gives 4 pixels.
            if (gw == 0 && proportional)
                gw = charWidth / 2;

            // Spacing is added after every character, including the last. '|' measures as glyph 0
            // here, although drawString skips it, so alignment offsets include it.
            w += gw + letterSpacing;
        }

        return w;
    }

    /**
     * Draw a single character glyph at the specified position.
     *
     * @return horizontal advance (glyph width + letter spacing,
     *         or charWidth when not proportional)
     */
    public final int drawChar(Graphics g, int x, int y, byte chr)
    {
        int idx = charIndex(chr);

        // The blank glyph (index 0) and the fallback index are drawn like any other frame.
        sheet.drawFrame(g, x, y, idx, rotation);

        if (proportional)
        {
            int w = sheet.getFrameWidth(idx);

            if (w == 0)
                w = charWidth / 2;

            return w + letterSpacing;
        }

        // Fixed mode ignores letterSpacing.
        return charWidth;
    }

    /**
     * Draw a null-terminated byte array string with alignment support.
     * '|' characters are not drawn.
     *
     * @return y + lineHeight (next line position) for unrotated text
     */
    public final int drawString(Graphics g, int x, int y, byte[] str)
    {
        // cursorX holds only the horizontal advance of this call.
        cursorX = 0;
        int i = 0;
        int offset = 0;

        switch (alignment)
        {
            case 1:  // center — shift left by half text width
                // E.g. a 50 pixel string starts 25 pixels left of x.
                offset = -(width(str) >> 1);
                break;
            case 2:  // right — shift left by full text width
                offset = -width(str);
                break;
        }

        switch (rotation)
        {
            // 90 and 180 degree rotation not implemented
            case DirectGraphics.ROTATE_90:
            case DirectGraphics.ROTATE_180:
                // Nothing is drawn and cursorX stays 0.
                return 0;

            // 270 degree rotation — draw vertical text
            case DirectGraphics.ROTATE_270:
                // Glyphs stack down the y axis by each advance. x stays fixed and cursorX is not
                // advanced.
                while (str[i] != 0)
                {
                    if (str[i] != '|')  // skip pipe separators
                    {
                        int adv = drawChar(g, x + offset, y, str[i]);
                        y += adv;
                    }

                    i++;
                }

                // Gives the x of the next column.
                return x - lineHeight;  // return x for vertical mode

            // 0 degree rotation — normal horizontal text
            default:
                int adv;

                while (str[i] != 0)
                {
                    if (str[i] != '|')
                        adv = drawChar(g, x + cursorX + offset, y, str[i]);
                    else
                        adv = 0;  // skip pipe separators

                    cursorX += adv;
                    i++;
                }

                return y + lineHeight;
        }
    }

    // --- Initialization ---

    /**
     * @param sheet sprite sheet containing glyphs
     * @param charWidth fixed character width (used when proportional is off)
     * @param lineHeight pixels per line
     * @param rotation text rotation setting (0, 90, 180 or 270)
     */
    public final void init(SpriteSheet sheet, int charWidth, int lineHeight, int rotation)
    {
        this.sheet = sheet;
        this.rotation = rotation;
        this.charWidth = charWidth;
        this.lineHeight = lineHeight;
        cursorX = 0;
    }

    /**
     * Draw text centered within a region of width x that starts at 0.
     *
     * @return y + lineHeight
     */
    public final int drawCentered(Graphics g, int x, int y, byte[] str)
    {
        // drawString still adds the alignment offset, so alignment should be 0 here. E.g. region
        // 240 and width 100 start at x 70.
        cursorX = width(str);
        drawString(g, (x - cursorX) >> 1, y, str);
        return y + lineHeight;
    }

    /**
     * Draw text centered on the x position.
     *
     * @return y + lineHeight
     */
    public final int drawCenteredAt(Graphics g, int x, int y, byte[] str)
    {
        cursorX = width(str);
        drawString(g, x - (cursorX >> 1), y, str);
        return y + lineHeight;
    }

    /**
     * Write value as the given number of decimal digits into the shared
     * buffer through SceneLoader.writeDecimal, null-terminate it and draw it.
     *
     * @return result of drawString
     */
    public final int drawNumber(Graphics g, int x, int y, int value, int digits)
    {
        // The shared 21-byte buffer needs the returned end index to be at most 20 so the
        // terminator fits. All instances share it.
        int bufIdx = SceneLoader.writeDecimal(value, buffer, 0, digits);
        buffer[bufIdx] = 0;  // null-terminate the string
        return drawString(g, x, y, buffer);
    }

    /**
     * Draw a ByteString
     * @return result of drawString
     */
    public final int drawString(Graphics g, int x, int y, ByteString str)
    {
        return drawString(g, x, y, str.bytes);
    }

    /**
     * Draw using ByteString from string table
     * @return result of drawString
     */
    public final int drawIndexed(Graphics g, int x, int y, int index)
    {
        // index must be within SceneLoader.texts.
        return drawString(g, x, y, SceneLoader.texts[index].bytes);
    }

    /**
     * Draw text with automatic line wrapping within a maximum width.
     * Spaces are break points and '|' ends a line.
     * Alignment is set per line by codes in the text.
     *
     * <p>
     * Alignment codes in text:
     * <ul>
     * <li>{ left alignment</li>
     * <li>~ center alignment</li>
     * <li>} right alignment</li>
     * </ul>
     *
     * @param x left edge of bounding box
     * @param y top edge of bounding box
     * @param maxWidth maximum pixel width for each line
     * @param maxHeight maximum pixel height before stopping
     * @param str input text (null-terminated byte array)
     * @param formatBuf output buffer for formatted line (allocated when null)
     * @param startPos starting position in str array
     * @return position in str where drawing stopped
     */
    public final int drawWrapped(Graphics g, int x, int y, int maxWidth, int maxHeight,
            byte[] str, byte[] formatBuf, int startPos)
    {
        lineCount = 0;
        maxLineWidth = 0;
        int i = startPos;

        // A line longer than 127 bytes overflows this default buffer.
        if (formatBuf == null)
            formatBuf = new byte[128];

        // find the end of the string
        int strEnd;

        // strEnd stops at the terminator's index. If startPos is already there, nothing is drawn
        // and startPos is returned.
        for (strEnd = startPos; str[i++] != 0; strEnd++)
            ;

        int lineY = y;
        int textIdx = startPos;
        int breakIdx;
        int lineLen;

        while (textIdx < strEnd)
        {
        	int w = 0;
        	int k = textIdx;
        	boolean pipeFound = false;
        	// find the break index (for wrapping)
        	breakIdx = 0;	// Not found
        	// The scan stops only after w reaches maxWidth, so the character that crosses the
        	// limit is still counted.
        	while ( (w < maxWidth) && (k < strEnd) )
        	{
            	switch(str[k])
            	{
	        		case '|':
	        			// process line end
	        			breakIdx = k - textIdx;
	        			pipeFound = true;
	        			// Setting k to strEnd and continuing ends the scan without the k++ below.
	        			k = strEnd;
	        			continue;
	
	        		// Alignment codes change the instance field, which keeps its value after the
	        		// call and applies to later drawString calls.
	        		case '{':	// left alignment prefix
	        			alignment = 0;
	        			
	        			// do not count to font width
	        			break;
	        			
	        		case '~':	// center alignment prefix
	        			alignment = 1;
	        			
	        			// do not count to font width
	        			break;
	        			
	        		case '}':	// right alignment prefix
	        			alignment = 2;
	        			
	        			// do not count to font width
	        			break;
	
	        		case ' ':
	        			// Falls through on purpose: the break point is before the space, and the
	        			// space still adds its width.
	        			breakIdx = k - textIdx;
	        			// spaces also count to the font width

	        		default:
	        			// add char width
	            		int idx = charIndex(str[k]);
	            		int chrWidth = sheet.getFrameWidth(idx);

	            		if (chrWidth == 0 && proportional)
	                		chrWidth = charWidth / 2;

	            		w += chrWidth + letterSpacing;
        			break;
            	}
            	
            	// next char
            	k++;
            }

            // end of string reached within the maximum width?
    		if (!pipeFound && w < maxWidth)
    		{
   				// The remaining text fits, so the line runs to where the scan ended.
   				breakIdx = k - textIdx;
    		}

            // copy the word (and the preceding spaces)
            lineLen = 0;

            // Alignment codes and '|' are dropped from the drawn line.
            for (k = textIdx; k < textIdx + breakIdx; k++)
            {
                if (k < strEnd && !isSeparator(str[k]))
                {
                    // append char to line
                    formatBuf[lineLen++] = str[k];
                }
            }
            formatBuf[lineLen] = 0; // String terminator char for draw string

            // advance to next word
            textIdx += breakIdx;

            // skip space or separator character
            if (textIdx < strEnd && (str[textIdx] == ' ' || isSeparator(str[textIdx])) )
            {
                // One space or control code at the break is consumed, so the next line does not
                // start with it.
                textIdx++;
            }

            // skip rest if max height was reached
            if (lineY + lineHeight < y + maxHeight)
            {
                // draw line
                int xDraw = x;

                switch(alignment)
                {
                	default: break;
                	
            		case 1:
            			// The box midpoint; drawString with alignment 1 then shifts left by half
            			// the line width. E.g. x 10 and maxWidth 200 give 110.
            			xDraw += maxWidth >> 1;
            			break;
                	
            		case 2:
            			// The right edge; drawString with alignment 2 shifts left by the full
            			// width.
            			xDraw += maxWidth;
            			break;
                }
 
                drawString(g, xDraw, lineY, formatBuf);

                // advance to next line
                lineY += lineHeight;
            }
            else
                return k - breakIdx;  // the undrawn line starts breakIdx before where its copy ended
        }

        // Reaches strEnd or beyond when every line was drawn.
        return textIdx;
    }

    // --- Static methods ---

    // These lookup tables and buffers are shared across font instances.
    static {
        // Shared buffer for formatted text output
        buffer = new byte[21];

        // Extended ASCII (Latin-1) character set supported by this font.
        // Maps to sprite sheet indices 64-82 (after ASCII 32-95).
        specialChars = new int[] {
            192, 193, 194, 196,     // À Á Â Ä
            200, 201,               // È É
            204, 205,               // Ì Í
            209,                     // Ñ
            211, 214,               // Ó Ö
            217, 218, 219, 220,     // Ù Ú Û Ü
            161, 176, 186, 191      // ¡ ° º ¿
        };
    }

    /**
     * @param chr 7-bit ASCII or Latin-1 character
     * @return sprite sheet index for the given character.
     *         Control characters below space or '|' return 0.
     */
    private static int charIndex(byte chr)
    {
        // Java bytes are signed, so the mask restores 0-255, e.g. -64 becomes 192. '|' shares
        // index 0 with space.
        int c = chr & 255;

        // control characters (below space) and '|' return blank glyph
        if (c < ' ' || c == '|')
            return 0;

        // standard ASCII 32-95 maps to indices 0-63
        if (c < 96)
            return c - 32;

        // extended character — look up in special chars table (Latin-1)
        for (int i = 0; i < specialChars.length; i++)
        {
            // Lowercase letters (96 and up) and unlisted codes find no match and get 64 + 19 = 83.
            if (c == specialChars[i])
                return 64 + i;
        }

        // not in the table: index just past the special characters
        return 64 + specialChars.length;
    }

    /**
     * @return true if the character is a control code in wrapped text
     *         (pipe, left brace, tilde, or right brace).
     */
    private static boolean isSeparator(byte chr)
    {
        // Space is not included; breaks at spaces are handled separately.
        return chr == '|' || chr == '{' || chr == '~' || chr == '}';
    }

    /**
     * Draw a word-wrapped paragraph, wrapping by a fixed number of
     * characters per line, with line clipping against the configured
     * clip bounds.
     *
     * <p>
     * Only lines lying between clipTop and clipBottom are drawn.
     *
     * @param maxWidth line width in pixels, divided by charWidth to get
     *        the characters per line
     * @param useAlignment true draws lines with drawString,
     *        false centers them with drawCentered
     * @return y of the last line + lineHeight
     */
    public final int drawParagraph(Graphics g, int x, int startY, byte[] str,
            byte[] formatBuf, int maxWidth, boolean useAlignment)
    {
        int i = 0;
        int len = 0;    // total string length
        lineCount = 0;
        maxLineWidth = 0;
        int lineY = startY;

        // number of fixed-width characters that fit in one line
        int maxChars = maxWidth / charWidth;

        // find string length
        while (str[i++] != 0)
            len++;

        // Uses character counts, not pixels. If the line falls outside the clip bounds, nothing is
        // drawn and lineCount stays 0.
        if (len <= maxChars)
        {
            // single-line mode — vertical clip check
            if (lineY >= clipTop && lineY + lineHeight < clipBottom)
            {
                if (!useAlignment)
                {
                    // Centers within the region from 0 to x.
                    drawCentered(g, x, startY, str);
                }
                else
                {
                    drawString(g, x, startY, str);
                }

                cursorX = width(str);
                maxLineWidth = cursorX;
                lineCount = 1;
            }
        }
        else
        {
            // multi-line mode — wrap at word boundaries within character limit
            int lineStart;
            int lineEnd;

            for (lineStart = 0; lineStart < len; lineCount++)
            {
                // With no space in the window, the line is cut hard at maxChars.
                lineEnd = lineStart + maxChars;

                // scan the line and remember the last space position
                for (int k = lineStart; k < lineStart + maxChars; k++)
                {
                    // Positions past the end count as spaces, so the last line takes all remaining
                    // text. E.g. maxChars 10 splits "hello big world" into "hello big" and
                    // "world".
                    byte chr = k < len ? str[k] : (byte)' ';

                    if (chr == ' ')
                        lineEnd = k;  // remember last space position
                }

                // copy characters up to the break point
                int bufPos = 0;

                while (lineStart < lineEnd)
                {
                    if (lineStart < len)
                    {
                        formatBuf[bufPos++] = str[lineStart];
                    }

                    lineStart++;
                }

                formatBuf[bufPos] = 0;  // null-terminate the line

                // skip the space character at break point
                if (lineEnd < len && str[lineEnd] == ' ')
                {
                    lineEnd++;
                }

                // Lines are lineHeight + 1 apart. lineCount is incremented only after this body,
                // so the first line sits at startY.
                lineY = startY + (lineHeight + 1) * lineCount;
                lineStart = lineEnd;

                // vertical clip check for each line
                if (lineY >= clipTop && lineY + lineHeight < clipBottom)
                {
                    if (!useAlignment)
                    {
                        drawCentered(g, x, lineY, formatBuf);
                    }
                    else
                    {
                        drawString(g, x, lineY, formatBuf);
                    }

                    // Only drawn lines update maxLineWidth, but lineCount also counts clipped
                    // ones.
                    cursorX = width(formatBuf);

                    if (cursorX > maxLineWidth)
                        maxLineWidth = cursorX;
                }
            }
        }

        return lineY + lineHeight;
    }
}
