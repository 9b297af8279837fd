import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable, GameText {
    public TStone stone;
    public Graphics graphics;
    public Graphics bufferGraphics;
    public Thread thread;
    public Random random;
    public Image screenImage;
    public Image[] charImages2 = new Image[5];
    public Image[] ballFrames = new Image[4];
    public Image frameImage;
    public Image bannerImage;
    public Image[] arrowImages3 = new Image[7];
    public Image[] arrowImages = new Image[3];
    public Image itemImage;
    public Image[] charImages = new Image[3];
    public Image[] pieceImages = new Image[2];
    public Image boardImage;
    public Image ballImage;
    public Image cloudImage;
    public Image[] auxImages = new Image[3];
    public Image sheetImage;
    public Image selectImage;
    public Image popupImage;
    public Image titleImage;
    public byte timer;
    public byte actionState;
    public byte currentPattern;
    public byte extraState;
    public byte menuState;
    public boolean busy;
    public boolean finished;
    public boolean confirmed;
    public boolean firstRun = true;
    public int blinkCounter;
    public byte[] menuCursors = new byte[6];
    private int originX;
    private int originY;
    private int screenWidth;
    private int screenHeight;
    public byte soundOn;
    public byte mainMenuCursor;
    public boolean isFull;
    public byte dragState;
    public byte subMenuCursor;
    public int[] iconX = new int[4];
    public int[] iconY = new int[4];
    public int[] markerX = new int[4];
    public int[] markerY = new int[4];
    public int selectedIndex;
    public int focusY;
    public int cursorPos;
    public int bestTime;
    public int baseOffset;
    public int[] blinkPos = new int[2];
    public int[] panelPos = new int[2];
    public int offsetA = 0;
    public int offsetB = 0;
    public int[] ammo = new int[3];
    public byte[] colorCodes = new byte[3];
    public int attackCount = 0;
    public int[] ballPos = new int[6];
    public int countdown;
    public byte highlightStone;
    public int[] counts = new int[3];
    public int[] ruleIds = new int[3];
    public int blinkTicks;
    public int blinkFrame2;
    public byte bitsA;
    public byte[] charTypes = new byte[3];
    public byte[] bonusCounts = new byte[3];
    public byte[] cardPool = new byte[15];
    public byte[] bonusRegionsA = new byte[15];
    public byte[] bonusRegionsB = new byte[15];
    public int frameCount;
    public int comboCount2;
    public int gaugeBonus;
    public byte flagAd;
    public byte agilityPoints;
    public byte comboCount;
    public byte bonusCount;
    public byte menuIndex = 0;
    public int[] cardX = new int[15];
    public int[] cardY = new int[15];
    public int labelX;
    public int labelY;
    public boolean dualChar;
    public boolean flipped;
    public int aiScore;
    public int elapsed;

    /**
     * Works out the stone type and bonus type of the current throw and grades it into
     * colorCodes[0], where 0 is best and 4 is a miss. In dual mode, when not flipped, both types
     * come from the picker methods; otherwise they come from the combo position and the selection.
     */
    public final void rateStones() {
        int[] stoneTypes = new int[3];
        int[] bonusTypes = new int[3];
        if (this.dualChar && !this.flipped) {
            this.ammo[0] = this.pickStoneType();
            stoneTypes[0] = this.ammo[0];
            bonusTypes[0] = this.pickBonusType();
        } else {
            if (this.gaugeBonus == 0) {
                this.focusY = this.comboCount2 / 4;
            } else if (this.comboCount2 < this.countdown * 4) {
                this.focusY = this.comboCount2 / 4;
            } else if (this.comboCount2 >= this.countdown * 4 && this.comboCount2 < this.countdown * 4 + 4 + this.gaugeBonus) {
                this.focusY = this.countdown;
            } else {
                this.focusY = (this.comboCount2 - this.gaugeBonus) / 4;
            }

            // Rows are capped at 14, which also caps ammo[0] at 14 + offsetA.
            if (this.focusY > 14) {
                this.focusY = 14;
            }

            this.ammo[0] = this.focusY + this.offsetA;
            stoneTypes[0] = this.ammo[0];
            bonusTypes[0] = this.selectedIndex + this.offsetB;
        }

        int index;
        // Only slot 0 of the three-slot arrays is rated. addScore and updateAttack also read only
        // slot 0.
        for (index = 0; index < 1; ++index) {
            byte row;
            // Stone types 4–10 against bonus types 4–10 (shifted by baseOffset) form a 7×7 table.
            // Each hit sets ruleIds to the bonus column (1–7) and colorCodes to a row from 0 to 3.
            // Row 0 exists only for stone 7 with bonus 6–8. Any pair outside the table gets row 4
            // and leaves ruleIds unchanged.
            if (stoneTypes[index] == 4) {
                if (bonusTypes[index] == 4 + this.baseOffset) {
                    this.ruleIds[index] = 1;
                    row = 3;
                } else if (bonusTypes[index] == 5 + this.baseOffset) {
                    this.ruleIds[index] = 2;
                    row = 2;
                } else if (bonusTypes[index] == 6 + this.baseOffset) {
                    this.ruleIds[index] = 3;
                    row = 2;
                } else if (bonusTypes[index] == 7 + this.baseOffset) {
                    this.ruleIds[index] = 4;
                    row = 2;
                } else if (bonusTypes[index] == 8 + this.baseOffset) {
                    this.ruleIds[index] = 5;
                    row = 2;
                } else if (bonusTypes[index] == 9 + this.baseOffset) {
                    this.ruleIds[index] = 6;
                    row = 2;
                } else if (bonusTypes[index] == 10 + this.baseOffset) {
                    this.ruleIds[index] = 7;
                    row = 3;
                } else {
                    row = 4;
                }
            } else if (stoneTypes[index] == 5) {
                if (bonusTypes[index] == 4 + this.baseOffset) {
                    this.ruleIds[index] = 1;
                    row = 2;
                } else if (bonusTypes[index] == 5 + this.baseOffset) {
                    this.ruleIds[index] = 2;
                    row = 2;
                } else if (bonusTypes[index] == 6 + this.baseOffset) {
                    this.ruleIds[index] = 3;
                    row = 1;
                } else if (bonusTypes[index] == 7 + this.baseOffset) {
                    this.ruleIds[index] = 4;
                    row = 1;
                } else if (bonusTypes[index] == 8 + this.baseOffset) {
                    this.ruleIds[index] = 5;
                    row = 1;
                } else if (bonusTypes[index] == 9 + this.baseOffset) {
                    this.ruleIds[index] = 6;
                    row = 2;
                } else if (bonusTypes[index] == 10 + this.baseOffset) {
                    this.ruleIds[index] = 7;
                    row = 2;
                } else {
                    row = 4;
                }
            } else if (stoneTypes[index] == 6) {
                if (bonusTypes[index] == 4 + this.baseOffset) {
                    this.ruleIds[index] = 1;
                    row = 2;
                } else if (bonusTypes[index] == 5 + this.baseOffset) {
                    this.ruleIds[index] = 2;
                    row = 1;
                } else if (bonusTypes[index] == 6 + this.baseOffset) {
                    this.ruleIds[index] = 3;
                    row = 1;
                } else if (bonusTypes[index] == 7 + this.baseOffset) {
                    this.ruleIds[index] = 4;
                    row = 1;
                } else if (bonusTypes[index] == 8 + this.baseOffset) {
                    this.ruleIds[index] = 5;
                    row = 1;
                } else if (bonusTypes[index] == 9 + this.baseOffset) {
                    this.ruleIds[index] = 6;
                    row = 1;
                } else if (bonusTypes[index] == 10 + this.baseOffset) {
                    this.ruleIds[index] = 7;
                    row = 2;
                } else {
                    row = 4;
                }
            } else if (stoneTypes[index] == 7) {
                if (bonusTypes[index] == 4 + this.baseOffset) {
                    this.ruleIds[index] = 1;
                    row = 2;
                } else if (bonusTypes[index] == 5 + this.baseOffset) {
                    this.ruleIds[index] = 2;
                    row = 1;
                } else if (bonusTypes[index] == 6 + this.baseOffset) {
                    this.ruleIds[index] = 3;
                    row = 0;
                } else if (bonusTypes[index] == 7 + this.baseOffset) {
                    this.ruleIds[index] = 4;
                    row = 0;
                } else if (bonusTypes[index] == 8 + this.baseOffset) {
                    this.ruleIds[index] = 5;
                    row = 0;
                } else if (bonusTypes[index] == 9 + this.baseOffset) {
                    this.ruleIds[index] = 6;
                    row = 1;
                } else if (bonusTypes[index] == 10 + this.baseOffset) {
                    this.ruleIds[index] = 7;
                    row = 2;
                } else {
                    row = 4;
                }
            } else if (stoneTypes[index] == 8) {
                if (bonusTypes[index] == 4 + this.baseOffset) {
                    this.ruleIds[index] = 1;
                    row = 2;
                } else if (bonusTypes[index] == 5 + this.baseOffset) {
                    this.ruleIds[index] = 2;
                    row = 1;
                } else if (bonusTypes[index] == 6 + this.baseOffset) {
                    this.ruleIds[index] = 3;
                    row = 1;
                } else if (bonusTypes[index] == 7 + this.baseOffset) {
                    this.ruleIds[index] = 4;
                    row = 1;
                } else if (bonusTypes[index] == 8 + this.baseOffset) {
                    this.ruleIds[index] = 5;
                    row = 1;
                } else if (bonusTypes[index] == 9 + this.baseOffset) {
                    this.ruleIds[index] = 6;
                    row = 1;
                } else if (bonusTypes[index] == 10 + this.baseOffset) {
                    this.ruleIds[index] = 7;
                    row = 2;
                } else {
                    row = 4;
                }
            } else if (stoneTypes[index] == 9) {
                if (bonusTypes[index] == 4 + this.baseOffset) {
                    this.ruleIds[index] = 1;
                    row = 2;
                } else if (bonusTypes[index] == 5 + this.baseOffset) {
                    this.ruleIds[index] = 2;
                    row = 2;
                } else if (bonusTypes[index] == 6 + this.baseOffset) {
                    this.ruleIds[index] = 3;
                    row = 1;
                } else if (bonusTypes[index] == 7 + this.baseOffset) {
                    row = 1;
                    this.ruleIds[index] = 4;
                } else if (bonusTypes[index] == 8 + this.baseOffset) {
                    this.ruleIds[index] = 5;
                    row = 1;
                } else if (bonusTypes[index] == 9 + this.baseOffset) {
                    this.ruleIds[index] = 6;
                    row = 2;
                } else if (bonusTypes[index] == 10 + this.baseOffset) {
                    this.ruleIds[index] = 7;
                    row = 2;
                } else {
                    row = 4;
                }
            } else if (stoneTypes[index] == 10) {
                if (bonusTypes[index] == 4 + this.baseOffset) {
                    this.ruleIds[index] = 1;
                    row = 3;
                } else if (bonusTypes[index] == 5 + this.baseOffset) {
                    this.ruleIds[index] = 2;
                    row = 2;
                } else if (bonusTypes[index] == 6 + this.baseOffset) {
                    this.ruleIds[index] = 3;
                    row = 2;
                } else if (bonusTypes[index] == 7 + this.baseOffset) {
                    this.ruleIds[index] = 4;
                    row = 2;
                } else if (bonusTypes[index] == 8 + this.baseOffset) {
                    this.ruleIds[index] = 5;
                    row = 2;
                } else if (bonusTypes[index] == 9 + this.baseOffset) {
                    this.ruleIds[index] = 6;
                    row = 3;
                } else if (bonusTypes[index] == 10 + this.baseOffset) {
                    this.ruleIds[index] = 7;
                    row = 3;
                } else {
                    row = 4;
                }
            } else {
                row = 4;
            }

            this.colorCodes[index] = row;
        }

        // A miss records on which side of the target area the stone landed
        if (this.colorCodes[0] == 4) {
            // A miss inside the stone range can only come from a bonus type outside
            // 4..10+baseOffset. Below that range sets 1 and above it sets 2. A stone type outside
            // 4..10 clears bitsA.
            if (stoneTypes[0] >= 4 && stoneTypes[0] <= 10) {
                if (bonusTypes[0] < 4 + this.baseOffset) {
                    this.bitsA = 1;
                } else if (bonusTypes[0] > 10 + this.baseOffset) {
                    this.bitsA = 2;
                }
            } else {
                this.bitsA = 0;
            }
        }

    }

    /**
     * Scores the graded throw into bestTime. The points go to aiScore in dual mode when not
     * flipped, and to cursorPos otherwise. bestTime is reset on each call, so it holds only the
     * last throw.
     */
    public final void addScore() {
        int basePoints = 0;
        this.bestTime = 0;

        for (int index = 0; index < 1; ++index) {
            // These base points follow the rows set by rateStones: 0→100, 1→50, 2→30, 3→10, 4→0.
            switch (this.colorCodes[index]) {
                case 0:
                    basePoints = 100;
                    break;
                case 1:
                    basePoints = 50;
                    break;
                case 2:
                    basePoints = 30;
                    break;
                case 3:
                    basePoints = 10;
                    break;
                case 4:
                    basePoints = 0;
                    break;
            }

            int multiplier;
            if (this.actionState == 31) {
                multiplier = 5;
            } else if (this.actionState == 32) {
                multiplier = 3;
            } else if (this.actionState == 33) {
                multiplier = 2;
            } else {
                multiplier = 1;
            }

            int comboBonus;
            // The combo bonus counts the second and later consecutive hits. elapsed plays this
            // role for the AI side and attackCount for the player.
            if (this.dualChar && !this.flipped) {
                if (this.elapsed > 1) {
                    comboBonus = (this.elapsed - 1) * 5;
                } else {
                    comboBonus = 0;
                }
            } else if (this.attackCount > 1) {
                comboBonus = (this.attackCount - 1) * 5;
            } else {
                comboBonus = 0;
            }

            // The score is base × multiplier + combo bonus. Row 0 (100) under actionState 32 (×3)
            // with attackCount 3 ((3-1)*5 = 10) gives 310.
            this.bestTime = this.bestTime + basePoints * multiplier + comboBonus;
        }

        if (this.dualChar && !this.flipped) {
            this.aiScore += this.bestTime;
        } else {
            this.cursorPos += this.bestTime;
        }

    }

    public final void updateAttack() {
        if (this.colorCodes[0] == 0) {
            ++this.attackCount;
            int tier = 0;
            int step = 0;
            // Rewards fall on every third hit from the fourth on. Hits 4, 13 and 22 give pattern
            // 33; hits 7, 16 and 25 give 32; hits 10, 19 and 28 give 31. Only the player side also
            // bumps the matching counter. From hit 31 on, tier exceeds 9 and only pattern 36 is
            // shown.
            if (this.attackCount > 3) {
                tier = (this.attackCount - 1) / 3;
                step = (this.attackCount - 1) % 3;
            }

            if (step == 0 && (tier == 1 || tier == 4 || tier == 7)) {
                ++this.comboCount;
                this.currentPattern = 33;
            } else if (step == 0 && (tier == 2 || tier == 5 || tier == 8)) {
                ++this.agilityPoints;
                this.currentPattern = 32;
            } else if (step == 0 && (tier == 3 || tier == 6 || tier == 9)) {
                ++this.flagAd;
                this.currentPattern = 31;
            } else if (this.attackCount > 1) {
                this.currentPattern = 36;
            } else {
                this.currentPattern = 30;
            }
        } else {
            // Any non-perfect grade ends the streak and returns to the base pattern 30.
            this.attackCount = 0;
            this.currentPattern = 30;
        }

    }

    /**
     * Streak tracking for the AI side. It uses the same tier rule as updateAttack but awards no
     * item counters.
     */
    public final void updateElapsed() {
        if (this.colorCodes[0] == 0) {
            ++this.elapsed;
            int tier = 0;
            int step = 0;
            if (this.elapsed > 3) {
                tier = (this.elapsed - 1) / 3;
                step = (this.elapsed - 1) % 3;
            }

            if (step == 0 && (tier == 1 || tier == 4 || tier == 7)) {
                this.currentPattern = 33;
            } else if (step == 0 && (tier == 2 || tier == 5 || tier == 8)) {
                this.currentPattern = 32;
            } else if (step == 0 && (tier == 3 || tier == 6 || tier == 9)) {
                this.currentPattern = 31;
            } else if (this.elapsed > 1) {
                this.currentPattern = 36;
            } else {
                this.currentPattern = 30;
            }
        } else {
            this.elapsed = 0;
            this.currentPattern = 30;
        }

    }

    /**
     * The try block swaps in stone sprites only for actionStates 31–33. Any other state, or a
     * failed load, keeps whatever pieceImages[0] and charImages[2] already hold.
     */
    public final void updateHitBox(byte hitType, int side) {
        try {
            switch (this.actionState) {
                case 31:
                    this.pieceImages[0] = Image.createImage("/jadeStoneE.png");
                    this.charImages[2] = Image.createImage("/flying_jade.png");
                    break;
                case 32:
                    this.pieceImages[0] = Image.createImage("/goldStoneE.png");
                    this.charImages[2] = Image.createImage("/flying_gold.png");
                    break;
                case 33:
                    this.pieceImages[0] = Image.createImage("/silverStoneE.png");
                    this.charImages[2] = Image.createImage("/flying_silver.png");
                    break;
            }
        } catch (Exception e) {
        }

        // ballPos[0..1] is the anchor, offset from the icon when side is 1 and from the marker
        // otherwise. Slots 2–5 are two further points placed relative to that anchor. A hitType
        // outside 0–2 leaves ballPos unchanged.
        switch (hitType) {
            case 0:
                if (side == 1) {
                    this.ballPos[0] = this.iconX[0] + 15;
                    this.ballPos[1] = this.iconY[0] + 14;
                } else {
                    this.ballPos[0] = this.markerX[0] + 15;
                    this.ballPos[1] = this.markerY[0] + 14;
                }

                this.ballPos[2] = this.ballPos[0] - 26;
                this.ballPos[3] = this.ballPos[1] - 21;
                this.ballPos[4] = this.ballPos[0] + 1;
                this.ballPos[5] = this.ballPos[1] - 17;
                break;
            case 1:
                if (side == 1) {
                    this.ballPos[0] = this.iconX[0] + 6;
                    this.ballPos[1] = this.iconY[0] + 22;
                } else {
                    this.ballPos[0] = this.markerX[0] + 6;
                    this.ballPos[1] = this.markerY[0] + 22;
                }

                this.ballPos[2] = this.ballPos[0] - 19;
                this.ballPos[3] = this.ballPos[1] - 4;
                this.ballPos[4] = this.ballPos[0] + 2;
                this.ballPos[5] = this.ballPos[1] + 3;
                break;
            case 2:
                if (side == 1) {
                    this.ballPos[0] = this.iconX[0] + 21;
                    this.ballPos[1] = this.iconY[0] + 15;
                } else {
                    this.ballPos[0] = this.markerX[0] + 21;
                    this.ballPos[1] = this.markerY[0] + 15;
                }

                this.ballPos[2] = this.ballPos[0] - 29;
                this.ballPos[3] = this.ballPos[1] - 27;
                this.ballPos[4] = this.ballPos[0] - 1;
                this.ballPos[5] = this.ballPos[1] - 22;
        }

    }

    /**
     * Drops the sprites loaded by updateHitBox so memory can be reclaimed before other images
     * load.
     */
    public final void releaseStoneImages() {
        this.pieceImages[0] = null;
        this.charImages[2] = null;
        System.gc();
    }

    public final void drawAttackNumber() {
        // The streak number is drawn from a 13×18 digit strip. Counts of 1–10 use cell count-1.
        // Higher counts use two cells: attackCount 12 reads cells 1 and 1 at source x 13.
        if (this.currentPattern != 33 && this.currentPattern != 32 && this.currentPattern != 31) {
            if (this.attackCount >= 1 && this.attackCount <= 10) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so every x and y in these calls is a
                // top-left corner.
                this.drawClipped(this.bannerImage, (this.screenWidth - 67) / 2 - 8, (this.screenHeight - 18) / 2, (this.attackCount - 1) * 13, 0, 13, 18, 20);
            } else {
                int tens = (this.attackCount - 1) / 10;
                int ones = (this.attackCount - 1) % 10;
                this.drawClipped(this.bannerImage, (this.screenWidth - 67) / 2 - 18, (this.screenHeight - 18) / 2, tens * 13, 0, 13, 18, 20);
                this.drawClipped(this.bannerImage, (this.screenWidth - 67) / 2 - 8, (this.screenHeight - 18) / 2, ones * 13, 0, 13, 18, 20);
            }

            this.drawClipped(this.ballImage, (this.screenWidth - 42) / 2 + 8, (this.screenHeight - 18) / 2, 0, 0, 42, 19, 20);
        } else if (this.blinkTicks < 3) {
            if (this.attackCount >= 1 && this.attackCount <= 10) {
                this.drawClipped(this.bannerImage, (this.screenWidth - 42) / 2 - 8, (this.screenHeight - 18) / 2, (this.attackCount - 1) * 13, 0, 13, 18, 20);
            } else {
                int tens = (this.attackCount - 1) / 10;
                int ones = (this.attackCount - 1) % 10;
                this.drawClipped(this.bannerImage, (this.screenWidth - 67) / 2 - 18, (this.screenHeight - 18) / 2, tens * 13, 0, 13, 18, 20);
                this.drawClipped(this.bannerImage, (this.screenWidth - 67) / 2 - 8, (this.screenHeight - 18) / 2, ones * 13, 0, 13, 18, 20);
            }

            this.drawClipped(this.ballImage, (this.screenWidth - 42) / 2 + 8, (this.screenHeight - 18) / 2, 0, 0, 42, 19, 20);
            ++this.blinkTicks;
        } else {
            switch (this.currentPattern) {
                case 31:
                    // blinkCounter records which reward badge was shown: 2 for pattern 31, 1 for
                    // 32 and 0 for 33.
                    this.blinkCounter = 2;
                    this.drawClipped(this.boardImage, (this.screenWidth - 27) / 2 + 17, (this.screenHeight - 23) / 2, 56, 0, 25, 23, 20);
                    break;
                case 32:
                    this.blinkCounter = 1;
                    this.drawClipped(this.boardImage, (this.screenWidth - 27) / 2 + 17, (this.screenHeight - 23) / 2, 29, 0, 27, 23, 20);
                    break;
                case 33:
                    this.drawClipped(this.boardImage, (this.screenWidth - 27) / 2 + 17, (this.screenHeight - 23) / 2, 0, 0, 29, 23, 20);
                    this.blinkCounter = 0;
            }

            this.drawClipped(this.ballImage, (this.screenWidth - 27) / 2 - 18, (this.screenHeight - 23) / 2 + 2, 42, 0, 33, 19, 20);
        }

    }

    /**
     * Every menuIndex group shares the same x positions. Only the y offsets from the bottom of the
     * screen differ, by one pixel.
     */
    public final void setPanelPositions() {
        if (this.menuIndex == 0 || this.menuIndex == 1 || this.menuIndex == 2) {
            this.panelPos[0] = 91;
            this.panelPos[1] = this.screenHeight - 114;
            this.blinkPos[0] = 125;
            this.blinkPos[1] = this.screenHeight - 118;
        } else if (this.menuIndex == 3 || this.menuIndex == 4 || this.menuIndex == 5 || this.menuIndex == 6) {
            this.panelPos[0] = 91;
            this.panelPos[1] = this.screenHeight - 114;
            this.blinkPos[0] = 125;
            this.blinkPos[1] = this.screenHeight - 118;
        } else if (this.menuIndex == 7 || this.menuIndex == 8 || this.menuIndex == 9) {
            this.panelPos[0] = 91;
            this.panelPos[1] = this.screenHeight - 113;
            this.blinkPos[0] = 125;
            this.blinkPos[1] = this.screenHeight - 117;
        } else {
            this.panelPos[0] = 91;
            this.panelPos[1] = this.screenHeight - 115;
            this.blinkPos[0] = 125;
            this.blinkPos[1] = this.screenHeight - 117;
        }

    }

    public final void drawBlinkSprite() {
        // Drawn only while timer is 54. baseOffset values 0, 2, 6, 10 and 14 pick 9-pixel rows 0–4
        // of itemImage. Any other value falls back to row 0.
        if (this.timer == 54) {
            int frame = 0;
            switch (this.baseOffset) {
                case 0:
                    frame = 0;
                    break;
                case 2:
                    frame = 1;
                    break;
                case 6:
                    frame = 2;
                    break;
                case 10:
                    frame = 3;
                    break;
                case 14:
                    frame = 4;
                    break;
            }

            this.drawClipped(this.itemImage, this.panelPos[0], this.panelPos[1], 0, frame * 9, 31, 9, 20);
            // blinkFrame2 cycles through 0–4. The first arrow shows on 0–1 and the second on 2–4,
            // so the arrow alternates over a five-frame cycle.
            if (this.blinkFrame2 < 2) {
                this.graphics.drawImage(this.arrowImages[0], this.blinkPos[0], this.blinkPos[1], 20);
            } else {
                this.graphics.drawImage(this.arrowImages[1], this.blinkPos[0], this.blinkPos[1], 20);
            }

            if (this.blinkFrame2 >= 4) {
                this.blinkFrame2 = 0;
            } else {
                ++this.blinkFrame2;
            }
        }

    }

    public final void drawCounts() {
        byte count = 0;
        this.drawOuterFrame();
        this.graphics.setColor(255, 255, 255);

        // This loop uses the frameCount field as its counter, so it overwrites any frameCount
        // value other code is relying on. drawCards and containsCard do the same.
        for (this.frameCount = 0; this.frameCount < 4; ++this.frameCount) {
            switch (this.frameCount) {
                case 0:
                    count = this.flagAd;
                    break;
                case 1:
                    count = this.agilityPoints;
                    break;
                case 2:
                    count = this.comboCount;
                    break;
                case 3:
                    count = this.bonusCount;
            }

            // Rows 0–2 take their labels from itemNames[0..2], but row 3 (bonusCount) takes
            // itemNames[5]. Rows are spaced 20 pixels apart.
            if (this.frameCount != 3) {
                this.graphics.drawString(new StringBuffer(String.valueOf(itemNames[this.frameCount])).append(":").append(count).toString(), this.originX + 35, this.originY + 10 + this.frameCount * 20, 20);
            } else {
                this.graphics.drawString(new StringBuffer(String.valueOf(itemNames[5])).append(":").append(count).toString(), this.originX + 35, this.originY + 10 + this.frameCount * 20, 20);
            }
        }

        this.drawPowerGauge(this.highlightStone, this.originX + 15, this.originY + 18, 20);
        // The text is white (0xFFFFFF) with a blue (0x0000FF) outline.
        this.drawOutlinedText(this.graphics, "\u9009\u62e9", this.originX + 2, this.originY + 108, 16777215, 255, 20);
        this.drawOutlinedText(this.graphics, "\u53d6\u6d88", this.originX + 94, this.originY + 108, 16777215, 255, 20);
    }

    /**
     * Loads the tribe-selection art from one packed resource, draws the large pieces into the back
     * buffer once, and keeps only the small sprites.
     */
    public final void loadTribeImages() {
        try {
            this.clearImages();
            this.releaseImages();
            InputStream in = this.getClass().getResourceAsStream("/img_selectTribe/MixImg_selectTribe.dat");
            // The packed entries end at byte 2892 + 235 = 3127, so a 3200-byte buffer holds them
            // all. Any new entry must have its offset and length inside this size.
            byte[] data = new byte[3200];
            int offset = 0;

            int read;
            do {
                // The stream may return fewer bytes than requested, so reading repeats until the
                // buffer is full or the stream ends.
                read = in.read(data, offset, data.length - offset);
                offset += read;
            } while (read != -1 && offset < data.length);

            in.close();
            // The pack holds several PNG files back to back
            this.auxImages[0] = Image.createImage(data, 0, 202);
            this.auxImages[1] = Image.createImage(data, 202, 202);
            this.auxImages[2] = Image.createImage(data, 404, 200);
            this.selectImage = Image.createImage(data, 604, 1937);
            this.arrowImages3[0] = Image.createImage(data, 2541, 351);
            this.sheetImage = Image.createImage(data, 2892, 235);
            this.titleImage = Image.createImage("/strTitle.png");
            this.popupImage = Image.createImage("/popup.png");
        } catch (Exception e) {
            System.out.println(e);
        }

        // selectImage and titleImage are needed only for this one draw into the buffer. They are
        // released right after it.
        this.bufferGraphics.drawImage(this.selectImage, this.originX + 4, (this.screenHeight - 123) / 2 + 5, 20);
        this.drawClippedBuffer(this.titleImage, (this.screenWidth - 49) / 2, 20, 46, 0, 49, 13, 20);
        this.selectImage = null;
        this.titleImage = null;
        System.gc();
    }

    /**
     * Recomputes cell 0 on every call but writes only the requested cell's slot. Callers must call
     * this once for each cell they need.
     */
    public final void setCellPosition(int cell) {
        this.cardX[0] = this.originX + 54;
        this.cardY[0] = (this.screenHeight - 123) / 2 + 96;
        // These offsets from cell 0 must match the ones in setLabelPosition, or labels will drift
        // away from their cells.
        switch (cell) {
            case 0:
                break;
            case 1:
                this.cardX[1] = this.cardX[0] + 27;
                this.cardY[1] = this.cardY[0] - 5;
                break;
            case 2:
                this.cardX[2] = this.cardX[0] + 43;
                this.cardY[2] = this.cardY[0] - 15;
                break;
            case 3:
                this.cardX[3] = this.cardX[0] - 20;
                this.cardY[3] = this.cardY[0] - 1;
                break;
            case 4:
                this.cardX[4] = this.cardX[0];
                this.cardY[4] = this.cardY[0] - 16;
                break;
            case 5:
                this.cardX[5] = this.cardX[0] + 10;
                this.cardY[5] = this.cardY[0] - 33;
                break;
            case 6:
                this.cardX[6] = this.cardX[0] + 29;
                this.cardY[6] = this.cardY[0] - 45;
                break;
            case 7:
                this.cardX[7] = this.cardX[0] - 39;
                this.cardY[7] = this.cardY[0] - 25;
                break;
            case 8:
                this.cardX[8] = this.cardX[0] - 31;
                this.cardY[8] = this.cardY[0] - 39;
                break;
            case 9:
                this.cardX[9] = this.cardX[0] - 11;
                this.cardY[9] = this.cardY[0] - 33;
                break;
            case 10:
                this.cardX[10] = this.cardX[0] - 19;
                this.cardY[10] = this.cardY[0] - 57;
                break;
            case 11:
                this.cardX[11] = this.cardX[0] - 1;
                this.cardY[11] = this.cardY[0] - 59;
                break;
            case 12:
                this.cardX[12] = this.cardX[0] + 20;
                this.cardY[12] = this.cardY[0] - 60;
                break;
            case 13:
                this.cardX[13] = this.cardX[0] - 10;
                this.cardY[13] = this.cardY[0] - 72;
                break;
            case 14:
                this.cardX[14] = this.cardX[0] + 13;
                this.cardY[14] = this.cardY[0] - 81;
        }

    }

    /**
     * Reads cardX[0] and cardY[0], so setCellPosition must already have run. A label sits at its
     * cell plus (4, -9): cell 2 gives (x0+47, y0-24).
     */
    public final void setLabelPosition(int cell) {
        this.labelX = this.cardX[0] + 4;
        this.labelY = this.cardY[0] - 9;
        switch (cell) {
            case 0:
            default:
                break;
            case 1:
                this.labelX += 27;
                this.labelY -= 5;
                break;
            case 2:
                this.labelX += 43;
                this.labelY -= 15;
                break;
            case 3:
                this.labelX -= 20;
                --this.labelY;
                break;
            case 4:
                this.labelY -= 16;
                break;
            case 5:
                this.labelX += 10;
                this.labelY -= 33;
                break;
            case 6:
                this.labelX += 29;
                this.labelY -= 45;
                break;
            case 7:
                this.labelX -= 39;
                this.labelY -= 25;
                break;
            case 8:
                this.labelX -= 31;
                this.labelY -= 39;
                break;
            case 9:
                this.labelX -= 11;
                this.labelY -= 33;
                break;
            case 10:
                this.labelX -= 19;
                this.labelY -= 57;
                break;
            case 11:
                --this.labelX;
                this.labelY -= 59;
                break;
            case 12:
                this.labelX += 20;
                this.labelY -= 60;
                break;
            case 13:
                this.labelX -= 10;
                this.labelY -= 72;
                break;
            case 14:
                this.labelX += 13;
                this.labelY -= 81;
        }

    }

    /**
     * The three groups read cardPool, bonusRegionsA and bonusRegionsB. Each group draws its first
     * bonusCounts[group] cells with the aux sprite chosen by charTypes[group]. A count above 15
     * would run past the 15-entry arrays.
     */
    public final void drawCards() {
        for (int group = 0; group < 3; ++group) {
            for (this.frameCount = 0; this.frameCount < this.bonusCounts[group]; ++this.frameCount) {
                if (group == 0) {
                    this.setLabelPosition(this.cardPool[this.frameCount]);
                } else if (group == 1) {
                    this.setLabelPosition(this.bonusRegionsA[this.frameCount]);
                } else {
                    this.setLabelPosition(this.bonusRegionsB[this.frameCount]);
                }

                this.graphics.drawImage(this.auxImages[this.charTypes[group]], this.labelX, this.labelY, 20);
            }
        }

    }

    /**
     * Reports whether menuIndex is among the first bonusCounts[0] entries of cardPool. An empty
     * pool gives false. frameCount is left at the matching index, or at the count when there is no
     * match.
     */
    public final boolean containsCard() {
        boolean found = false;

        for (this.frameCount = 0; this.frameCount < this.bonusCounts[0]; ++this.frameCount) {
            if (this.menuIndex == this.cardPool[this.frameCount]) {
                found = true;
                break;
            }
        }

        return found;
    }

}
