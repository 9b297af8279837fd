import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable, GameText {

    // Screen dimensions and layout
    private int screenWidth;
    private int screenHeight;
    private int originX;
    private int originY;

    // Graphics and offscreen buffer
    public Graphics graphics;
    public RecordStore recordStore;
    public TStone stone;
    public Random random;
    public Graphics bufferGraphics;
    public Image backBuffer;
    public Image frameImage;
    public Image imgBoard;
    public Image bgImage;
    public Image cloudImage;
    public Image buttonImage;
    public Image[] arrowImages3 = new Image[7];
    public Image[] charImages = new Image[3];
    public Image gemImage;
    public Image[] pieceImages = new Image[2];
    public Image jadeItemImage;
    public Image[] extraImages = new Image[4];
    public Image[] effectImages2 = new Image[5];
    public Image popupImage;
    public SoundManager callback;

    // Game state variables
    public byte phase;
    public byte soundOn;
    public byte timer;
    public byte actionState;
    public boolean finished;
    public byte hintState;
    public boolean canRetry;
    public boolean actionPending;
    public byte actionCode;
    public byte nextState;
    public int attempts;

    public boolean autoPlay;

    public int hitCount2;
    public byte bitsC;

    // Positions of the path dots, two alternating frames
    public int[] costTable = {28, 48, 72, 101, 144, 36, 57, 85, 100, 117, 148, 114, 88, 68, 49, 90, 114, 142, 44, 135,
            161, 69, 86, 107, 111, 108, 142, 148, 99, 137};
    /**
     * Each path array has 30 entries to match the draw loop bound. Frame 1 pairs costTable x with
     * pathY1 y, index by index.
     */
    public int[] pathY1 = {22, 20, 20, 17, 26, 59, 51, 38, 46, 43, 50, 60, 66, 65, 79, 86, 94, 85, 99, 98, 101, 105,
            131, 116, 128, 142, 124, 140, 163, 168};
    public int[] pathX2 = {24, 18, 39, 51, 55, 59, 73, 74, 73, 89, 96, 99, 94, 104, 89, 117, 128, 123, 113, 117, 151,
            146, 152, 141, 128, 154, 147, 162, 139, 130};
    public int[] pathY2 = {20, 43, 59, 38, 91, 75, 21, 83, 121, 41, 58, 89, 113, 145, 159, 14, 35, 62, 89, 118, 24, 36,
            71, 91, 111, 113, 137, 140, 150, 163};
    public byte[] slotValues = new byte[3];
    public int tickCount = 0;
    public int gaugeValue;
    public boolean[] optionFlags = new boolean[3];
    public byte optionIndex;
    public int[] slotCounts = new int[3];

    public int[] moleX = new int[4];
    public int[] counters = new int[4];
    public boolean descending;
    public boolean flagB;
    public byte choiceIndex;
    public boolean[] choiceShown = new boolean[4];
    public boolean bonusRound;
    public byte bonusHits;
    public byte bonusIndex;
    public byte animFrame2;

    public int[] ballPos = new int[6];
    public int offsetB = 0;
    public int selectedIndex;
    public int[] counts = new int[3];
    public boolean accumulateScore;
    public int blinkCounter;
    public int blinkFrame;
    public int blinkTicks;
    public byte idleCounter;
    public int boundX;
    public int boundY;
    public int boundW;
    public int boundH;
    public int effectFrame;
    public int animFrame;
    public byte animStep;
    public byte areaLevel;
    public byte[] charTypes = new byte[3];
    public byte secondCharType;
    public boolean dualChar;
    public boolean flipped;

    public byte bitsD;
    public byte bitsE;
    public int[] firstX = new int[3];
    public int[] firstY = new int[3];
    public byte agilityPoints;
    public byte rewardCount;
    public int bonus2;
    public int bonusB;
    public int baseOffset;
    public byte comboCount;
    public int hitCount;
    public int hitLimit;
    public byte bonusCount;
    public byte countA;
    public byte countB;
    public byte countC;
    public byte countD;
    public int[] firstOffset = new int[3];
    public int baseY;
    public int[] firstLength = new int[3];
    public int[] firstSpeed = new int[3];
    public int[] secondX = new int[3];
    public int[] secondY = new int[3];
    public int[] secondOffset = new int[3];
    public int[] secondLength = new int[3];
    public int[] secondSpeed = new int[3];

    public final void loadCharSprites() {
        baseY = 0;
        try {
            // The type is 0-based but the file names are 1-based, so type 0 loads
            // "/char1_stone.png".
            this.charImages[0] = Image.createImage(new StringBuffer("/char").append(this.charTypes[0] + 1).append("_stone.png").toString());
            switch (this.charTypes[0]) {
                case 0:
                    this.firstX[0] = 73;
                    // Positions are measured from the screen bottom so the character stays on the
                    // ground at any height. A type outside 0..2 leaves the previous values in
                    // place.
                    this.firstY[0] = screenHeight - 94;
                    this.firstX[1] = this.firstX[0] + 23;
                    this.firstY[1] = this.firstY[0] - 11;
                    this.firstX[2] = this.firstX[0] + 42;
                    this.firstY[2] = this.firstY[0] - 16;
                    // Pose strips are contiguous: each offset is the previous offset plus its
                    // length. Here 0 + 12 = 12 and 12 + 9 = 21. Changing a length means shifting
                    // the later offsets as well.
                    this.firstOffset[0] = 0;
                    this.firstOffset[1] = 12;
                    this.firstOffset[2] = 21;
                    this.firstLength[0] = 12;
                    this.firstLength[1] = 9;
                    this.firstLength[2] = 5;
                    this.firstSpeed[0] = 13;
                    this.firstSpeed[1] = 13;
                    this.firstSpeed[2] = 13;
                    break;

                case 1:
                    this.firstX[0] = 95;
                    this.firstY[0] = screenHeight - 67;
                    this.firstX[1] = this.firstX[0] + 31;
                    this.firstY[1] = this.firstY[0] - 17;
                    this.firstX[2] = this.firstX[0] + 36;
                    this.firstY[2] = this.firstY[0] - 34;
                    this.firstOffset[0] = 0;
                    this.firstOffset[1] = 14;
                    this.firstOffset[2] = 22;
                    this.firstLength[0] = 14;
                    this.firstLength[1] = 8;
                    this.firstLength[2] = 6;
                    this.firstSpeed[0] = 11;
                    this.firstSpeed[1] = 11;
                    this.firstSpeed[2] = 11;
                    break;

                case 2:
                    this.firstX[0] = 70;
                    this.firstY[0] = screenHeight - 103;
                    this.firstX[1] = this.firstX[0] + 22;
                    this.firstY[1] = this.firstY[0] - 18;
                    this.firstX[2] = this.firstX[0] + 49;
                    this.firstY[2] = this.firstY[0] - 12;
                    this.firstOffset[0] = 0;
                    this.firstOffset[1] = 12;
                    this.firstOffset[2] = 23;
                    this.firstLength[0] = 12;
                    this.firstLength[1] = 11;
                    this.firstLength[2] = 6;
                    this.firstSpeed[0] = 11;
                    this.firstSpeed[1] = 11;
                    this.firstSpeed[2] = 11;
                    break;
            }
            // The second character's tables mirror the first and must be kept in step with them.
            if (dualChar) {
                this.charImages[1] = Image.createImage(new StringBuffer("/char").append(this.secondCharType + 1).append("_stone.png").toString());
                switch (this.secondCharType) {
                    case 0:
                        this.secondX[0] = 73;
                        this.secondY[0] = screenHeight - 94;
                        this.secondX[1] = this.secondX[0] + 23;
                        this.secondY[1] = this.secondY[0] - 11;
                        this.secondX[2] = this.secondX[0] + 42;
                        this.secondY[2] = this.secondY[0] - 16;
                        this.secondOffset[0] = 0;
                        this.secondOffset[1] = 12;
                        this.secondOffset[2] = 21;
                        this.secondLength[0] = 12;
                        this.secondLength[1] = 9;
                        this.secondLength[2] = 5;
                        this.secondSpeed[0] = 13;
                        this.secondSpeed[1] = 13;
                        this.secondSpeed[2] = 13;
                        break;

                    case 1:
                        this.secondX[0] = 95;
                        this.secondY[0] = screenHeight - 67;
                        this.secondX[1] = this.secondX[0] + 31;
                        this.secondY[1] = this.secondY[0] - 17;
                        this.secondX[2] = this.secondX[0] + 36;
                        this.secondY[2] = this.secondY[0] - 34;
                        this.secondOffset[0] = 0;
                        this.secondOffset[1] = 14;
                        this.secondOffset[2] = 22;
                        this.secondLength[0] = 14;
                        this.secondLength[1] = 8;
                        this.secondLength[2] = 6;
                        this.secondSpeed[0] = 11;
                        this.secondSpeed[1] = 11;
                        this.secondSpeed[2] = 11;
                        break;

                    case 2:
                        this.secondX[0] = 70;
                        this.secondY[0] = screenHeight - 103;
                        this.secondX[1] = this.secondX[0] + 22;
                        this.secondY[1] = this.secondY[0] - 18;
                        this.secondX[2] = this.secondX[0] + 49;
                        this.secondY[2] = this.secondY[0] - 12;
                        this.secondOffset[0] = 0;
                        this.secondOffset[1] = 12;
                        this.secondOffset[2] = 23;
                        this.secondLength[0] = 12;
                        this.secondLength[1] = 11;
                        this.secondLength[2] = 6;
                        this.secondSpeed[0] = 11;
                        this.secondSpeed[1] = 11;
                        this.secondSpeed[2] = 11;
                        break;
                }
            }
        } catch (final Exception e) {
            return;
        }
    }

    public final void drawCharAnimation() {
        // In two-character mode, only the flipped state draws the first character. The unflipped
        // state draws the second character from charImages[1].
        if (!dualChar || (dualChar && flipped)) {
            int l1 = 0;
            // Action states 31..33 swap in the third sprite sheet for either character.
            if (actionState == 33 || actionState == 32 || actionState == 31) {
                l1 = 2;
            }
            // animStep 0 draws nothing. Steps 1..2, 3..4 and 5..6 show poses 0, 1 and 2, two
            // frames each.
            if (animStep > 0 && animStep < 3) {
                drawClipped(charImages[l1], firstX[0], firstY[0], firstOffset[0], baseY, firstLength[0], firstSpeed[0], 20);
            } else if (animStep >= 3 && animStep < 5) {
                drawClipped(charImages[l1], firstX[1], firstY[1], firstOffset[1], baseY, firstLength[1], firstSpeed[1], 20);
            } else if (animStep >= 5 && animStep < 7) {
                drawClipped(charImages[l1], firstX[2], firstY[2], firstOffset[2], baseY, firstLength[2], firstSpeed[2], 20);
            }
        } else {
            int i2 = 1;
            if (actionState == 33 || actionState == 32 || actionState == 31) {
                i2 = 2;
            }
            if (animStep > 0 && animStep < 3) {
                drawClipped(charImages[i2], secondX[0], secondY[0], secondOffset[0], baseY, secondLength[0], secondSpeed[0], 20);
            } else if (animStep >= 3 && animStep < 5) {
                drawClipped(charImages[i2], secondX[1], secondY[1], secondOffset[1], baseY, secondLength[1], secondSpeed[1], 20);
            } else if (animStep >= 5 && animStep < 7) {
                drawClipped(charImages[i2], secondX[2], secondY[2], secondOffset[2], baseY, secondLength[2], secondSpeed[2], 20);
            }
        }
        // After step 6 the sequence resets and hands over to state 4.
        ++animStep;
        if (animStep >= 7) {
            animStep = 0;
            nextState = 4;
            return;
        }
        // animFrame -1 at step 6 marks the unflipped second character, and 0 marks the other case.
        if (animStep == 6) {
            if (dualChar && !flipped) {
                animFrame = -1;
                return;
            }
            animFrame = 0;
        }
    }

    public final void setBounds(int x, int y, int w, int h) {
        boundX = x;
        boundY = y;
        boundW = w;
        boundH = h;
    }

    public final void resetBounds() {
        boundX = originX;
        // The default box is 120 by 100 pixels and starts 10 pixels above originY.
        boundY = originY - 10;
        boundW = 120;
        boundH = 100;
    }

    public final void drawPath() {
        blinkCounter = 0;
        if (bonus2 == 1) {
            // The two dot layouts alternate every 3 frames over a 6-frame cycle.
            if (animFrame2 < 3) {
                for (blinkCounter = 0; blinkCounter < 30; ++blinkCounter) {
                    graphics.drawImage(gemImage, costTable[blinkCounter], pathY1[blinkCounter], 20);
                }
            } else if (animFrame2 >= 3 && animFrame2 < 6) {
                for (blinkCounter = 0; blinkCounter < 30; ++blinkCounter) {
                    graphics.drawImage(gemImage, pathX2[blinkCounter], pathY2[blinkCounter], 20);
                }
            }
            ++animFrame2;
            if (animFrame2 >= 6) {
                animFrame2 = 0;
            }
        }
    }

    public final void loadResources() {
        clearImages();
        Object obj = null;
        try {
            InputStream inputstream = getClass().getResourceAsStream("/img_mg/MixImg_mg.dat");
            byte[] data = new byte[3300];
            int total = 0;
            int read;
            // The loop stops once the buffer is full or read returns -1. A file longer than 3300
            // bytes is cut off at the buffer size.
            do {
                read = inputstream.read(data, total, data.length - total);
                total += read;
            } while (read != -1 && total < data.length);
            inputstream.close();
        
            // The images are packed back to back in the data file
            int curPos = 0;
            
            // The images sit back to back in the data file, so each offset is the sum of the
            // lengths before it. Lengths must stay in file order: inserting, removing or resizing
            // one shifts every later image. The sixteen lengths add up to 3224 bytes, which fits
            // in the 3300-byte buffer.
            effectImages2[0] = Image.createImage(data, 0, 208);
            curPos += 208;
            effectImages2[1] = Image.createImage(data, curPos, 208);
            curPos += 208;
            effectImages2[2] = Image.createImage(data, curPos, 213);
            curPos += 213;
            effectImages2[3] = Image.createImage(data, curPos, 226);
            curPos += 226;
            effectImages2[4] = Image.createImage(data, curPos, 223);
            curPos += 223;
            arrowImages3[3] = Image.createImage(data, curPos, 203);
            curPos += 203;
            pieceImages[0] = Image.createImage(data, curPos, 190);
            curPos += 190;
            pieceImages[1] = Image.createImage(data, curPos, 203);
            curPos += 203;
            extraImages[0] = Image.createImage(data, curPos, 166);
            curPos += 166;
            extraImages[2] = Image.createImage(data, curPos, 166);
            curPos += 166;
            extraImages[1] = Image.createImage(data, curPos, 168);
            curPos += 168;
            extraImages[3] = Image.createImage(data, curPos, 167);
            curPos += 167;
            arrowImages3[0] = Image.createImage(data, curPos, 192);
            curPos += 192;
            arrowImages3[1] = Image.createImage(data, curPos, 211);
            curPos += 211;
            arrowImages3[6] = Image.createImage(data, curPos, 334);
            curPos += 334;
            // Starts at offset 3078, the sum of the fifteen lengths before it, and ends at 3224.
            arrowImages3[4] = Image.createImage(data, curPos, 146);
        } catch (Exception ex) {
            ;
        }
        
        try {
        bgImage = Image.createImage("/img_mg/miniGame_bg.png");
            loadCharacters();
            cloudImage = Image.createImage("/bg1_cloude2.png");
            popupImage = Image.createImage("/popup.png");

        } catch (Exception e) {
            ;
        }
        // The static scene is painted into the back buffer once: ground image in the bottom 117
        // pixels and sky colour above it.
        bufferGraphics.drawImage(bgImage, 0, screenHeight - 117, 20);
        bufferGraphics.setColor(0, 219, 255);
        bufferGraphics.fillRect(0, 0, screenWidth, screenHeight - 117);
        bufferGraphics.drawImage(cloudImage, 3, 4, 20);
        bufferGraphics.drawImage(cloudImage, screenWidth - 42, screenHeight - 148, 20);
        bufferGraphics.drawImage(arrowImages3[6], (screenWidth - 69) / 2, originY + 5, 20);
        // The background and cloud are already baked into the back buffer, so they are dropped to
        // free memory. They must not be released before the drawImage calls above.
        cloudImage = null;
        bgImage = null;
        System.gc();
        animFrame = 0;
        rollBonus();
        moleX[0] = originX + 60;
        moleX[1] = originX + 60;
        moleX[2] = originX + 90;
        moleX[3] = originX + 90;
        counters[0] = screenHeight - 60;
        counters[1] = screenHeight - 73;
        counters[2] = screenHeight - 50;
        counters[3] = screenHeight - 67;
        ballPos[0] = originX + 70;
        ballPos[1] = screenHeight - 65;
        flagB = false;
        // 5 is outside the mole range 0..3 and means no mole is currently being hit.
        choiceIndex = 5;
        blinkTicks = 0;
        bonusHits = 0;
        selectedIndex = 0;
    }

    public final void drawResultScreen() {
        drawBackBuffer();
        // Draws one gauge segment per ten frames, each 3 pixels to the right of the last. At
        // selectedIndex 200, effectFrame is 20 and the last segment sits 5 + 19 * 3 = 62 pixels
        // into the bar.
        for (blinkCounter = 0; blinkCounter < effectFrame; ++blinkCounter) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so coordinates give the image's
                // top-left corner.
                graphics.drawImage(arrowImages3[4], ((screenWidth - 69) / 2) + 5 + (blinkCounter * 3), originY + 17, 20);
        }
        if (selectedIndex < 200) {
            ++selectedIndex;
            effectFrame = selectedIndex / 10;
        }
        drawStoneAnim();
        // Results appear only after the 200-frame fill, and only while the stone animation is idle
        // (animFrame 0) or past frame 4.
        if (selectedIndex >= 200 && (animFrame == 0 || animFrame >= 5)) {
            // Moving selectedIndex to 201 makes countResults run exactly once. From idleCounter
            // -1, three frames pass before finished becomes true, which delays input on the result
            // screen.
            if (selectedIndex == 200) {
                countResults();
                selectedIndex = 201;
                finished = false;
                idleCounter = -1;
            }
            drawOuterFrame();
            graphics.setColor(0x00FFFFFF);
            graphics.drawImage(extraImages[0], originX + 30, originY + 11, 20);
            // Each normal hit scores 50. For example, 3 hits shows "* 3 = 150".
            graphics.drawString(new StringBuffer("* ").append(blinkTicks).append(" = ").append(blinkTicks * 50).toString(), originX + 43, originY + 8, 20);
            graphics.drawString(itemNames[0], originX + 30, originY + 38, 20);
            graphics.drawString(itemNames[1], originX + 30, originY + 53, 20);
            graphics.drawString(itemNames[2], originX + 30, originY + 68, 20);
            graphics.drawString(itemNames[5], originX + 30, originY + 83, 20);
            graphics.drawString(new StringBuffer(": ").append(countA).toString(), originX + 65, originY + 38, 20);
            graphics.drawString(new StringBuffer(": ").append(countB).toString(), originX + 65, originY + 53, 20);
            graphics.drawString(new StringBuffer(": ").append(countC).toString(), originX + 65, originY + 68, 20);
            graphics.drawString(new StringBuffer(": ").append(countD).toString(), originX + 65, originY + 83, 20);
            drawOutlinedText(graphics, "\u7ee7\u7eed", 2, screenHeight - 14, 0x00FFFFFF, 0x000000FF, 20);
        } else {
            updateMoles();
            // Hits are tested only on animation frame 4, so the ball can pass over a mole on other
            // frames without scoring.
            if (animFrame == 4) {
                checkHits();
            }
            moveBall();
        }
        if (!finished && idleCounter >= 2) {
            finished = true;
        } else if (!finished && idleCounter < 2) {
            ++idleCounter;
        }
        if (phase == 73 && hitCount2 == 2) {
            // Leaving phase 73 restarts play in automatic mode with score accumulation turned on.
            phase = 71;
            loadLoadingImage();
            timer = 51;
            actionCode = 1;
            accumulateScore = true;
            autoPlay = true;
            finished = false;
            idleCounter = 0;
        }
    }

    public final void moveBall() {
        // The ball sweeps between originX + 50 and originX + 100 at 2 pixels per frame. When
        // descending is true, x increases.
        if (ballPos[0] < originX + 50) {
            descending = true;
        } else if (ballPos[0] > originX + 100) {
            descending = false;
        }
        if (descending) {
            ballPos[0] += 2;
        } else {
            ballPos[0] -= 2;
        }
        if (!flagB) {
            graphics.drawImage(arrowImages3[0], ballPos[0], ballPos[1], 20);
            return;
        }
        // After a hit, the ball is drawn only on blinkFrame 1. Setting blinkFrame to 2 hands the
        // rest of the sequence to drawHit.
        if (flagB && blinkFrame == 1) {
            graphics.drawImage(arrowImages3[1], ballPos[0], ballPos[1], 20);
            blinkFrame = 2;
        }
    }

    public final void resetCounts() {
        countA = 0;
        countB = 0;
        countC = 0;
        countD = 0;
    }

    public final void checkHits() {
        for (int i = 0; i < 4; i++) {
            // A hit needs the mole's x within 5 pixels of the ball and the mole's y between the
            // ball's top and 6 pixels below it. Several moles can match in one pass: each one is
            // counted, and choiceIndex keeps the last match.
            if (ballPos[0] - 5 <= moleX[i] && ballPos[0] + 5 >= moleX[i] && ballPos[1] <= counters[i] && ballPos[1] + 6 >= counters[i]) {
                flagB = true;
                choiceIndex = (byte) i;
                blinkFrame = 1;
                // A hit on the bonus mole feeds the reward roll in countResults and is not counted
                // into the 50-point score.
                if (bonusRound && choiceIndex == bonusIndex) {
                    ++bonusHits;
                } else {
                    ++blinkTicks;
                }
                if (soundOn != 0) {
                    callback.playEffect(4);
                }
            }
        }
        // Nothing matched this frame, so the miss image and miss sound are shown.
        if (!flagB) {
            graphics.drawImage(pieceImages[0], hitCount, hitLimit, 20);
            if (soundOn != 0) {
                callback.playEffect(3);
            }
        }
    }

    public final void rollBonus() {
        // A roll under 40 makes this a bonus round, and bonusIndex chooses which of the four moles
        // carries the bonus.
        int i = randomInt(100);
        if (i < 40) {
            bonusRound = true;
            bonusIndex = (byte) randomInt(4);
            return;
        }
        bonusRound = false;
    }

    public final void countResults() {
        countA = 0;
        countB = 0;
        countC = 0;
        countD = 0;
        // Each bonus hit gets one roll: 0..1 goes to countA, 2..3 to countB, 4..5 to countD, and
        // the rest to countC. The display counts are reset above, but agilityPoints, rewardCount,
        // bonusCount and comboCount keep growing across rounds. All are bytes and wrap past 127.
        for (int i = 0; i < bonusHits; i++) {
            int random = randomInt(10);
            if (random < 2) {
                ++countA;
                ++agilityPoints;
                continue;
            }
            if (random >= 2 && random < 4) {
                ++countB;
                ++rewardCount;
                continue;
            }
            if (random >= 4 && random < 6) {
                ++countD;
                ++bonusCount;
                continue;
            }
            ++countC;
            ++comboCount;
        }
    }

    public final void drawHit(final int index) {
        // The hit sequence runs blinkFrame 2 through 7, and frames 6 and 7 show the same images.
        // Index must be 0..3, since effectImages2[index] is used directly.
        switch (blinkFrame) {
            case 2:
                graphics.drawImage(effectImages2[index], moleX[index] + 3, counters[index] - 14, 20);
                graphics.drawImage(pieceImages[1], moleX[index] - 1, counters[index] - 10, 20);
                break;

            case 3:
                graphics.drawImage(effectImages2[1], moleX[index] - 10, counters[index] - 30, 20);
                break;

            case 4:
                graphics.drawImage(effectImages2[2], moleX[index] - 20, counters[index] - 20, 20);
                break;

            case 5:
                graphics.drawImage(effectImages2[3], 68, screenHeight - 45, 20);
                break;

            case 6:
            case 7:
                graphics.drawImage(arrowImages3[3], 65, screenHeight - 28, 20);
                graphics.drawImage(effectImages2[4], 67, screenHeight - 30, 20);
                break;
        }
        // Once frame 7 is done, choiceIndex returns to 5 and flagB is cleared, so the mole moves
        // and can be hit again.
        if (blinkFrame < 7) {
            ++blinkFrame;
            return;
        }
        blinkFrame = 0;
        choiceIndex = 5;
        flagB = false;
    }

    public final void updateMoles() {
        // The rolls add 0..n-1 pixels of vertical jitter so the moles bob. i5 is shared by the
        // turn points of moles 1 and 2.
        int i = randomInt(3);
        int i2 = randomInt(3);
        int i3 = randomInt(3);
        int i4 = randomInt(3);
        int i5 = randomInt(3);
        // A mole that has been hit stays still while its hit sequence plays.
        if (flagB && choiceIndex == 0) {
            drawHit(0);
        } else {
            if (moleX[0] > originX + 100) {
                choiceShown[0] = false;
            } else if (moleX[0] < originX + 65) {
                choiceShown[0] = true;
            }
            if (choiceShown[0]) {
                moleX[0] += 2;
                counters[0] = screenHeight - 60 + i;
                // The bonus mole uses extraImages[3] moving right and [2] moving left. Normal
                // moles use [1] and [0].
                if (bonusRound && bonusIndex == 0) {
                    graphics.drawImage(extraImages[3], moleX[0], counters[0], 20);
                } else {
                    graphics.drawImage(extraImages[1], moleX[0], counters[0], 20);
                }
            } else {
                moleX[0] -= 2;
                counters[0] = screenHeight - 60 + i;
                if (bonusRound && bonusIndex == 0) {
                    graphics.drawImage(extraImages[2], moleX[0], counters[0], 20);
                } else {
                    graphics.drawImage(extraImages[0], moleX[0], counters[0], 20);
                }
            }
        }
        if (flagB && choiceIndex == 1) {
            drawHit(1);
        } else {
            if (moleX[1] > originX + 85 + i5) {
                choiceShown[1] = false;
            } else if (moleX[1] < originX + 60) {
                choiceShown[1] = true;
            }
            if (choiceShown[1]) {
                moleX[1] += 2;
                counters[1] = screenHeight - 73 + i2;
                if (bonusRound && bonusIndex == 1) {
                    graphics.drawImage(extraImages[3], moleX[1], counters[1], 20);
                } else {
                    graphics.drawImage(extraImages[1], moleX[1], counters[1], 20);
                }
            } else {
                moleX[1] -= 2;
                counters[1] = screenHeight - 73 + i2;
                if (bonusRound && bonusIndex == 1) {
                    graphics.drawImage(extraImages[2], moleX[1], counters[1], 20);
                } else {
                    graphics.drawImage(extraImages[0], moleX[1], counters[1], 20);
                }
            }
        }
        if (flagB && choiceIndex == 2) {
            drawHit(2);
        } else {
            if (moleX[2] < originX + 70 + i5) {
                choiceShown[2] = true;
            } else if (moleX[2] > originX + 100) {
                choiceShown[2] = false;
            }
            if (choiceShown[2]) {
                moleX[2] += 2;
                counters[2] = screenHeight - 50 + i3;
                if (bonusRound && bonusIndex == 2) {
                    graphics.drawImage(extraImages[3], moleX[2], counters[2], 20);
                } else {
                    graphics.drawImage(extraImages[1], moleX[2], counters[2], 20);
                }
            } else {
                moleX[2] -= 2;
                counters[2] = screenHeight - 50;
                if (bonusRound && bonusIndex == 2) {
                    graphics.drawImage(extraImages[2], moleX[2], counters[2], 20);
                } else {
                    graphics.drawImage(extraImages[0], moleX[2], counters[2], 20);
                }
            }
        }
        if (flagB && choiceIndex == 3) {
            drawHit(3);
            return;
        }
        if (moleX[3] < originX + 56) {
            choiceShown[3] = true;
        } else if (moleX[3] > originX + 98) {
            choiceShown[3] = false;
        }
        if (choiceShown[3]) {
            // Mole 3 moves 1 pixel per frame, half the speed of the others.
            ++moleX[3];
            counters[3] = screenHeight - 68 + i4;
            if (bonusRound && bonusIndex == 3) {
                graphics.drawImage(extraImages[3], moleX[3], counters[3], 20);
            } else {
                graphics.drawImage(extraImages[1], moleX[3], counters[3], 20);
            }
        } else {
            --moleX[3];
            counters[3] = screenHeight - 67;
            if (bonusRound && bonusIndex == 3) {
                graphics.drawImage(extraImages[2], moleX[3], counters[3], 20);
            } else {
                graphics.drawImage(extraImages[0], moleX[3], counters[3], 20);
            }
        }
    }

    public final void rollBonusC() {
        int i = randomInt(10);
        // bitsC 1..5 picks baseOffset from a weighted roll. For example, at bitsC 4, a roll of
        // 5..7 gives 10. Any other bitsC leaves baseOffset unchanged.
        switch (bitsC) {
            case 1:
                baseOffset = 0;
                return;

            case 2:
                if (i < 7) {
                    baseOffset = 0;
                } else {
                    baseOffset = 2;
                }
                return;

            case 3:
                if (i < 6) {
                    baseOffset = 2;
                } else {
                    baseOffset = 6;
                }
                return;

            case 4:
                if (i < 5) {
                    baseOffset = 6;
                } else if (i >= 5 && i < 8) {
                    baseOffset = 10;
                } else {
                    baseOffset = 14;
                }
                return;

            case 5:
                if (i < 6) {
                    baseOffset = 10;
                } else {
                    baseOffset = 14;
                }
                return;
        }
    }

    public final void rollBonusB() {
        int i = randomInt(10);
        // Higher area levels shift bonusB toward larger values, from always 0 at level 1 up to
        // 1..4 at level 5. Levels outside 1..5 keep the old value.
        switch (areaLevel) {
            case 1:
                bonusB = 0;
                return;

            case 2:
                if (i < 5) {
                    bonusB = 0;
                } else {
                    bonusB = 1;
                }
                return;

            case 3:
                if (i < 2) {
                    bonusB = 0;
                } else if (i >= 2 && i < 8) {
                    bonusB = 1;
                } else {
                    bonusB = 2;
                }
                return;

            case 4:
                if (i < 1) {
                    bonusB = 0;
                } else if (i >= 1 && i < 5) {
                    bonusB = 1;
                } else if (i >= 5 && i < 9) {
                    bonusB = 2;
                } else {
                    bonusB = 3;
                }
                return;

            case 5:
                if (i < 2) {
                    bonusB = 1;
                } else if (i >= 2 && i < 6) {
                    bonusB = 2;
                } else if (i >= 6 && i < 9) {
                    bonusB = 3;
                } else {
                    bonusB = 4;
                }
                return;
        }
    }

    public final void rollBonusA() {
        int rand = randomInt(10);
        // bonus2 equal to 1 turns on the path dots in drawPath. bitsD values outside 1..4 keep the
        // previous value.
        switch (bitsD) {
            case 1:
                bonus2 = 0;
                return;

            case 2:
                if (rand < 5) {
                    bonus2 = 0;
                } else {
                    bonus2 = 1;
                }
                return;

            case 3:
                if (rand < 2) {
                    bonus2 = 0;
                    return;
                }
                bonus2 = 1;
                return;

            case 4:
                bonus2 = 1;
                return;
        }
    }

    public final void startRound() {
        actionState = 30;
        nextState = 1;
        // A round ends when attempts reach bitsE. In two-character mode, the unflipped side always
        // gets another round.
        if (dualChar || bitsE > attempts) {
            if (dualChar && flipped && bitsE <= attempts) {
                actionPending = false;
                phase = 73;
                hintState = 0;
                canRetry = false;
                return;
            }
            initRound();
            actionPending = true;
            return;
        }
        actionPending = false;
        phase = 73;
        hintState = 0;
        canRetry = false;
    }
}
