import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Draws short text strings from one font strip image (images[75]) into up to five slots, each with
 * its own position, clip edge and scrolling state.
 */
public final class GameScreen extends GameCanvas implements Runnable {

    Wasteland midlet;
    boolean running = false;
    boolean paused = false;
    short clipX2;
    short clipY2;
    short clipWidth;
    short clipHeight;
    Image[] images = new Image[127];
    byte[] rawText;
    short charIndex;
    final short[][] glyphOffsets;
    String message;
    byte[] activeBuffer;
    int msgX, msgY, msgLeft, msgStart, textLength, anchorX, anchorY;
    byte currentColor;
    boolean msgWrap, msgPaused, fromBytes;
    char currentChar;
    int glyphWidth, drawOffset, slotIndex, glyphIndex, firstSlot, lastSlot, lineOffset;
    boolean clipped;
    byte fontSize;
    byte[][] charCodes;
    byte[][] charTypes;
    int[] slotLength, slotTextWidth, hudLayout, slotX2, slotRight, aimX, slotState2, aimY;
    byte[] slotScales;
    boolean[] slotCentered, digitsBold, slotWrapping;

    /**
     * Copies the pending msg fields into slot fontSize and converts its characters to font row and
     * glyph codes. Any exception is swallowed and leaves the slot partly filled.
     */
    final void setupSlot() {
        try {
            hudLayout[fontSize] = msgLeft;
            slotX2[fontSize] = msgX;
            slotRight[fontSize] = msgY;
            // A right edge of -1 means the slot ends at the right edge of the current clip.
            if (slotRight[fontSize] == -1) {
                slotRight[fontSize] = clipX2 + clipWidth;
            }
            slotState2[fontSize] = anchorX;
            aimY[fontSize] = anchorY;
            slotLength[fontSize] = textLength;
            slotTextWidth[fontSize] = 0;
            aimX[fontSize] = 0;
            slotScales[fontSize] = currentColor;
            slotWrapping[fontSize] = msgPaused;
            slotCentered[fontSize] = msgWrap;
            if (!fromBytes) {
                // Clamps the slot to the end of the source. For example, length 10 with msgStart 4
                // and textLength 20 gives 6 characters.
                if (msgStart + textLength >= message.length()) slotLength[fontSize] = message.length() - msgStart;
            } else {
                if (msgStart + textLength >= activeBuffer.length) slotLength[fontSize] = activeBuffer.length - msgStart;
            }
            // Map each character to a font row and a glyph index within that row
            for (charIndex = 0; charIndex < slotLength[fontSize]; ++charIndex) {
                // Masking with 255 keeps byte input in 0..255, so byte text never reaches the
                // Cyrillic ranges and uses the 0xC0..0xFF rows instead.
                if (fromBytes) currentChar = (char) (activeBuffer[msgStart + charIndex] & 255);
                else currentChar = message.charAt(msgStart + charIndex);
                // Upper and lower case share codes 0..31 on row 1, so both cases draw the same
                // glyph. The same holds for Latin letters on row 0 and for the two 0xC0/0xE0
                // blocks.
                if (currentChar >= 0x0410 && currentChar <= 0x042F) {
                    charTypes[fontSize][charIndex] = 1;
                    charCodes[fontSize][charIndex] = (byte) (currentChar - 0x0410);
                } else if (currentChar >= 0x0430 && currentChar <= 0x044F) {
                    charTypes[fontSize][charIndex] = 1;
                    charCodes[fontSize][charIndex] = (byte) (currentChar - 0x0430);
                } else if (currentChar >= '0' && currentChar <= '9') {
                    if (digitsBold[fontSize]) {
                        charTypes[fontSize][charIndex] = 2;
                    } else {
                        charTypes[fontSize][charIndex] = 0;
                    }
                    // Digits use codes 0..9, on row 2 when digitsBold is set for this slot and on
                    // row 0 otherwise.
                    charCodes[fontSize][charIndex] = (byte) (currentChar - '0');
                } else if (currentChar >= 'A' && currentChar <= 'Z') {
                    charTypes[fontSize][charIndex] = 0;
                    // Letters follow the digits on row 0, so 'A' is code 10 and 'Z' is code 35.
                    charCodes[fontSize][charIndex] = (byte) (currentChar + 10 - 'A');
                } else if (currentChar >= 'a' && currentChar <= 'z') {
                    charTypes[fontSize][charIndex] = 0;
                    charCodes[fontSize][charIndex] = (byte) (currentChar + 10 - 'a');
                } else if (currentChar >= 0x00C0 && currentChar <= 0x00DF) {
                    charTypes[fontSize][charIndex] = 1;
                    charCodes[fontSize][charIndex] = (byte) (currentChar - 0x00c0);
                } else if (currentChar >= 0x00E0 && currentChar <= 0x00FF) {
                    charTypes[fontSize][charIndex] = 1;
                    charCodes[fontSize][charIndex] = (byte) (currentChar - 0x00e0);
                } else {
                    charTypes[fontSize][charIndex] = 2;
                    // Any character without a case below keeps code 10, the same glyph as a space.
                    charCodes[fontSize][charIndex] = 10;
                    switch (currentChar) {
                        case ' ':
                            charCodes[fontSize][charIndex] = 10;
                            break;
                        case '!':
                            charCodes[fontSize][charIndex] = 15;
                            break;
                        case '\"':
                            charCodes[fontSize][charIndex] = 26;
                            break;
                        case '#':
                            charCodes[fontSize][charIndex] = 33;
                            break;
                        case '%':
                            charCodes[fontSize][charIndex] = 17;
                            break;
                        case '\'':
                        case '\u0091':
                        case '\u0092':
                        case '`':
                            charCodes[fontSize][charIndex] = 25;
                            break;
                        case '(':
                            charCodes[fontSize][charIndex] = 23;
                            break;
                        case ')':
                            charCodes[fontSize][charIndex] = 24;
                            break;
                        case '*':
                            charCodes[fontSize][charIndex] = 32;
                            break;
                        case '+':
                            charCodes[fontSize][charIndex] = 19;
                            break;
                        case ',':
                            charCodes[fontSize][charIndex] = 12;
                            break;
                        case '-':
                        case '\u0096':
                        case '\u0097':
                        case '\u00AD':
                            charCodes[fontSize][charIndex] = 18;
                            break;
                        case '.':
                            charCodes[fontSize][charIndex] = 11;
                            break;
                        case '/':
                            charCodes[fontSize][charIndex] = 20;
                            break;
                        case ':':
                            charCodes[fontSize][charIndex] = 13;
                            break;
                        case ';':
                            charCodes[fontSize][charIndex] = 14;
                            break;
                        case '?':
                            charCodes[fontSize][charIndex] = 16;
                            break;
                        case '[':
                            charCodes[fontSize][charIndex] = 21;
                            break;
                        case ']':
                            charCodes[fontSize][charIndex] = 22;
                            break;
                        case 0x00A4:
                            charCodes[fontSize][charIndex] = 31;
                            break;
                        case 0x00A6:
                            charCodes[fontSize][charIndex] = 27;
                            break;
                        case 0x00A7:
                            charCodes[fontSize][charIndex] = 28;
                            break;
                        case 0x00B0:
                            charCodes[fontSize][charIndex] = 29;
                            break;
                        case 0x00B1:
                            charCodes[fontSize][charIndex] = 30;
                            break;
                    }
                }
                // Each row of glyphOffsets needs one more entry than its highest code. Advance is
                // glyph width plus a 1-pixel gap: offsets 12 and 17 give 6.
                slotTextWidth[fontSize] += (glyphOffsets[charTypes[fontSize][charIndex]][charCodes[fontSize][charIndex] + 1] - 
                        glyphOffsets[charTypes[fontSize][charIndex]][charCodes[fontSize][charIndex]] + 1);
            }
            if (slotCentered[fontSize]) {
                // Moves the start left by half the width. For example, a width of 41 shifts it by
                // 19.
                slotX2[fontSize] -= slotTextWidth[fontSize] / 2 - 1;
            }
            if (slotState2[fontSize] == 2) {
                // State 2 scrolls, so it starts with the text just past the right edge.
                aimX[fontSize] = slotRight[fontSize] - slotX2[fontSize];
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws every slot when fontSize is 100, otherwise only slot fontSize. Slots whose slotState2
     * is 0 are skipped.
     */
    final void drawText(Graphics graphics) {
        try {
            if (fontSize == 100) {
                firstSlot = (short) 0;
                lastSlot = (short) 5;
            } else {
                firstSlot = fontSize;
                lastSlot = (short) (fontSize + 1);
            }
            for (slotIndex = firstSlot; slotIndex < lastSlot; ++slotIndex) {
                if (slotState2[slotIndex] != 0) {
                    drawOffset = 0;
                    // slotScales selects a 21-pixel band (three 7-pixel rows) of the font image.
                    // For example, 2 shifts the source up by 42.
                    lineOffset = slotScales[slotIndex] * 7 * 3;
                    if (aimY[slotIndex] == 1 || aimY[slotIndex] == 2) {
                        // Scrolling slots move 3 pixels left per call, except when aimY is 2,
                        // which holds the text in place.
                        if (slotState2[slotIndex] == 2 && aimY[slotIndex] != 2) {
                            aimX[slotIndex] -= 3;
                            if (aimX[slotIndex] + slotTextWidth[slotIndex] <= 0) {
                                // When the text has fully left the left edge, it either stops
                                // drawing (aimY 3) or restarts at the right edge.
                                if (!slotWrapping[slotIndex]) {
                                    aimY[slotIndex] = 3;
                                } else {
                                    aimX[slotIndex] = slotRight[slotIndex] - slotX2[slotIndex];
                                }
                            }
                        }
                        for (glyphIndex = 0; glyphIndex < slotLength[slotIndex]; ++glyphIndex) {
                            glyphWidth = (short) (glyphOffsets[charTypes[slotIndex][glyphIndex]][charCodes[slotIndex][glyphIndex] + 1] - 
                                    glyphOffsets[charTypes[slotIndex][glyphIndex]][charCodes[slotIndex][glyphIndex]]);
                            clipped = false;
                            // Glyphs fully inside the slot get a clip of their own width.
                            if (aimX[slotIndex] + drawOffset >= 0 && aimX[slotIndex] + drawOffset + glyphWidth <= slotRight[slotIndex] - slotX2[slotIndex]) {
                                graphics.setClip(aimX[slotIndex] + slotX2[slotIndex] + drawOffset, hudLayout[slotIndex], glyphWidth, 7);
                                clipped = true;
                            } else if (aimX[slotIndex] + drawOffset <= slotRight[slotIndex] - slotX2[slotIndex] && aimX[slotIndex] + drawOffset + glyphWidth >= slotRight[slotIndex] - slotX2[slotIndex]) {
                                graphics.setClip(aimX[slotIndex] + slotX2[slotIndex] + drawOffset, hudLayout[slotIndex], slotRight[slotIndex] - slotX2[slotIndex] - drawOffset - aimX[slotIndex], 7);
                                clipped = true;
                            } else if (aimX[slotIndex] + drawOffset <= 0 && aimX[slotIndex] + drawOffset + glyphWidth >= 0) {
                                graphics.setClip(slotX2[slotIndex], hudLayout[slotIndex], aimX[slotIndex] + drawOffset + glyphWidth, 7);
                                clipped = true;
                            }
                            if (clipped) {
                                // The strip is shifted so the glyph's offset and row land inside
                                // the clip. Anchor 20 is TOP|LEFT.
                                graphics.drawImage(this.images[75], aimX[slotIndex] + slotX2[slotIndex] + drawOffset - glyphOffsets[charTypes[slotIndex][glyphIndex]][charCodes[slotIndex][glyphIndex]], hudLayout[slotIndex] - 7 * charTypes[slotIndex][glyphIndex] - lineOffset, 20);
                            }
                            drawOffset += (glyphWidth + 1);
                        }
                    }
                    // Restores the full clip after each slot so later drawing is not cut off.
                    graphics.setClip(clipX2, clipY2, clipWidth, clipHeight);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * One-shot draw of message in slot 0, static, up to the clip's right edge.
     */
    final void drawFrame(Graphics graphics) {
        fontSize = (byte) 0;
        msgY = (short) -1;
        anchorX = (byte) 1;
        // With no message, slot 0 is left as it was.
        if (message == null) {
            return;
        }
        setupSlot();
        drawText(graphics);
        // Clears slot 0 so it is not drawn again by a later drawText on all slots.
        slotState2[0] = 0;
    }
}
