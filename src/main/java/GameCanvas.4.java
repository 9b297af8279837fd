import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Positions come from originX/originY or from the screen edges held in screenWidth/screenHeight.
 * Clip resets assume graphics and bufferGraphics have no translation.
 */
public final class GameCanvas extends FullCanvas implements Runnable, GameText {
    public TStone midlet;
    public Graphics graphics;
    public Graphics bufferGraphics;
    public Random random;
    public RecordStore recordStore;
    public Image arrowTip;
    public Image[] charImages2 = new Image[5]; // 角色图像
    public Image[] ballFrames = new Image[4]; // 第二角色图像
    public Image bgImage; // 背景图
    public Image cloudImage; // 云图
    public Image bannerImage;
    public Image[] arrowImages3 = new Image[7]; // [0]=箭头图
    public Image[] arrowImages = new Image[3];
    public Image itemImage;
    public Image[] effectImages = new Image[5];
    public Image[] charImages = new Image[3];
    public Image[] bulletImages = new Image[2];
    public Image stoneImage;
    public Image gemImage;
    public Image[] pieceImages = new Image[2];
    public Image boardImage;
    public Image ballImage;
    public Image[] markerImages = new Image[4];
    public Image jadeItemImage; // 玉石头道具图
    public Image goldItemImage; // 金石头道具图
    public Image silverItemImage; // 银石头道具图
    public Image popupImage; // 弹窗边角图
    public Image arrowImage;
    public Image titleImage; // 标题图
    public byte state;
    public byte timer;
    public byte phase;
    /**
     * When true, the next drawGameScreen reloads its assets and repaints the day background.
     * drawSlotSelect sets it.
     */
    public boolean accumulateScore;
    public byte[] menuCursors = new byte[6];
    private int originX;
    private int originY;
    private int screenWidth;
    private int screenHeight;
    public byte drawBlink;
    public byte soundOn; // 音效开关 (1=开)
    public boolean finished;
    public byte menuCursor;
    public byte bonusA;
    public byte bonusB2;
    public byte bonusD;
    public int[] iconX = new int[4];
    public int[] iconY = new int[4];
    public int[] markerX = new int[4];
    public int[] markerY = new int[4];
    public int selectedIndex;
    public byte nextState;
    public int bonus;
    public int cursorPos;
    public int attempts;
    public byte difficulty;
    public int attackCount = 0;
    public boolean canContinue;
    public byte idleCounter;
    /**
     * 0 is slow, 1 is medium and 2 is fast, as shown in drawSoundMenu.
     */
    public byte rate; // 速度档位
    public boolean autoPlay;
    public boolean animating;
    public byte[] charTypes = new byte[3];
    public byte[] bonusCounts = new byte[3];
    public byte gridMode;
    public int digitCount1;
    public int[] gridPosX = new int[6];
    public int frameCount;
    public int[] counts2 = new int[2];
    public int leftDigitCount;
    public int gaugeBonus;
    public byte flagAd;
    public byte agilityPoints;
    public byte comboCount;
    public byte flagAg;
    public byte bonusCount;
    public byte bonusLevel;
    public int eventChance;
    public byte actionCode;
    public int hitCount2;
    public byte hintState;
    public byte secondCharType; // 第二角色类型
    public byte menuIndex = 0;
    public byte effectPhase = 0;
    public boolean[] doneFlags = new boolean[3];
    public boolean dualChar;
    public boolean flipped;
    public int aiScore;
    public int elapsed;
    public boolean canRetry;
    public int[] spriteX = new int[3];
    public int indexE;
    public int[] spriteW = new int[3];
    public int endX;
    public int[] frameX = new int[3];
    public int frameY;
    public int[] frameW = new int[3];
    public int frameH;

    public final void drawTutorial() {
        this.drawBackBuffer();
        this.drawOuterFrame();
        this.graphics.setColor(255, 255, 255);
        // menuCursors[5] is the tutorial page, 0 to 3, and the text carries over between pages.
        // For example, "9次连中，探索或" ends page 1 and "者修炼可以获得；" opens page 2. Soft keys appear only
        // on the last page.
        if (this.menuCursors[5] == 0) {
            this.graphics.setColor(255, 255, 0);
            this.graphics.drawString("引导石：", this.originX + 10, this.originY + 13, 20);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("它会给出风向标和", this.originX + 10, this.originY + 28, 20);
            this.graphics.drawString("距离标的具体", this.originX + 10, this.originY + 43, 20);
            this.graphics.drawString("位置。", this.originX + 10, this.originY + 58, 20);
            this.graphics.setColor(255, 255, 0);
            this.graphics.drawString("探索卡：", this.originX + 10, this.originY + 88, 20);
        } else if (this.menuCursors[5] == 1) {
            this.graphics.drawString("探索能力 +5", this.originX + 10, this.originY + 13, 20);
            this.graphics.setColor(255, 255, 0);
            this.graphics.drawString("藏宝图：", this.originX + 10, this.originY + 28, 20);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("探索的次数增加", this.originX + 10, this.originY + 43, 20);
            this.graphics.drawString("1次", this.originX + 10, this.originY + 58, 20);
            this.graphics.setColor(255, 255, 0);
            this.graphics.drawString("玉石头：", this.originX + 10, this.originY + 73, 20);
            this.graphics.drawImage(this.jadeItemImage, this.originX + 52, this.originY + 77, 20);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("9次连中，探索或", this.originX + 10, this.originY + 88, 20);
        } else if (this.menuCursors[5] == 2) {
            this.graphics.drawString("者修炼可以获得；", this.originX + 10, this.originY + 13, 20);
            this.graphics.drawString("所得分数 X 5", this.originX + 10, this.originY + 28, 20);
            this.graphics.setColor(255, 255, 0);
            this.graphics.drawString("金石头：", this.originX + 10, this.originY + 43, 20);
            this.graphics.drawImage(this.goldItemImage, this.originX + 52, this.originY + 47, 20);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("6次连中，探索或", this.originX + 10, this.originY + 58, 20);
            this.graphics.drawString("者修炼可以获得；", this.originX + 10, this.originY + 73, 20);
            this.graphics.drawString("所得分数 X 3", this.originX + 10, this.originY + 88, 20);
        } else if (this.menuCursors[5] == 3) {
            this.graphics.setColor(255, 255, 0);
            this.graphics.drawString("银石头：", this.originX + 10, this.originY + 13, 20);
            this.graphics.drawImage(this.silverItemImage, this.originX + 52, this.originY + 17, 20);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("6次连中，探索或", this.originX + 10, this.originY + 28, 20);
            this.graphics.drawString("者修炼可以获得；", this.originX + 10, this.originY + 43, 20);
            this.graphics.drawString("所得分数 X 2", this.originX + 10, this.originY + 58, 20);
            this.drawSoftKeys(1);
        }

        // Page bounds 0 to 3 must stay in step with the number of branches above.
        this.drawPageArrows(this.arrowImage, this.menuCursors[5], 0, 3);
    }

    // 在 (x, y) 处绘制图像中从 (srcX, srcY) 起的 w×h 区域
    public final void drawClipped(Image image, int x, int y, int srcX, int srcY, int w, int h, int anchor) {
        // Both clip calls replace the current clip, not intersect with it. The image is then
        // shifted so its (srcX, srcY) pixel lands on the clip's corner, and only that w×h window
        // shows. This only lines up with anchor 20 (TOP|LEFT). After the call the clip covers the
        // whole screen again, so any clip a caller set is lost.
        this.graphics.setClip(x, y, w, h);
        this.graphics.drawImage(image, this.graphics.getClipX() - srcX, this.graphics.getClipY() - srcY, anchor);
        this.resetClip();
    }

    public final void drawClippedBuffer(Image image, int x, int y, int srcX, int srcY, int w, int h, int anchor) {
        this.bufferGraphics.setClip(x, y, w, h);
        this.bufferGraphics.drawImage(image, this.bufferGraphics.getClipX() - srcX, this.bufferGraphics.getClipY() - srcY, anchor);
        this.resetBufferClip();
    }

    public final void resetClip() {
        this.graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    public final void resetBufferClip() {
        this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    public final void drawSoundMenu() {
        this.drawBackBuffer();
        this.drawOuterFrame();
        // The last argument, 50, equals the gap between the 声音 and 速度 rows at +25 and +75.
        // drawMainMenu passes 20 to match its 20 px rows.
        this.drawPowerGauge(this.drawBlink, this.originX + 10, this.originY + 32, 50);
        this.graphics.setColor(255, 255, 255);
        this.graphics.drawString("声音", this.originX + 32, this.originY + 25, 20);
        this.graphics.drawString("速度", this.originX + 32, this.originY + 75, 20);
        this.graphics.drawString("[", this.originX + 69, this.originY + 25, 20);
        this.graphics.drawString("]", this.originX + 100, this.originY + 25, 20);
        if (this.soundOn == 1) {
            this.graphics.drawString("开", this.originX + 81, this.originY + 25, 20);
        } else {
            this.graphics.drawString("关", this.originX + 81, this.originY + 25, 20);
        }

        this.graphics.drawString("[", this.originX + 69, this.originY + 75, 20);
        this.graphics.drawString("]", this.originX + 100, this.originY + 75, 20);
        // rate 0, 1 and 2 show 慢, 中 and 快. Any other value leaves the brackets empty.
        switch (this.rate) {
            case 0:
                this.graphics.drawString("慢", this.originX + 81, this.originY + 75, 20);
                break;
            case 1:
                this.graphics.drawString("中", this.originX + 81, this.originY + 75, 20);
                break;
            case 2:
                this.graphics.drawString("快", this.originX + 81, this.originY + 75, 20);
        }

        this.drawSoftKeys(1);
    }

    public final void drawContactInfo() {
        this.drawBackBuffer();
        this.drawOuterFrame();
        this.graphics.setColor(255, 255, 255);
        // Anchor 17 is TOP|HCENTER, so each line is centred on screenWidth/2.
        this.graphics.drawString("示例游戏", this.screenWidth / 2, this.originY + 5, 17);
        this.graphics.drawString("客服:", this.screenWidth / 2, this.originY + 25, 17);
        this.graphics.drawString("000-00000000-0000", this.screenWidth / 2, this.originY + 40, 17);
        this.graphics.drawString("email:", this.screenWidth / 2, this.originY + 65, 17);
        this.graphics.drawString("help@games.example", this.screenWidth / 2, this.originY + 80, 17);
        this.graphics.drawString("www.games.example", this.screenWidth / 2, this.originY + 95, 17);
        this.drawSoftKeys(1);
    }

    public final void drawMainMenu() {
        this.drawBackBuffer();
        this.drawOuterFrame();
        this.graphics.setColor(16777215);
        this.graphics.drawString("1.继续", this.originX + 35, this.originY + 20, 20);
        this.graphics.drawString("2.帮助", this.originX + 35, this.originY + 40, 20);
        this.graphics.drawString("3.设置", this.originX + 35, this.originY + 60, 20);
        this.graphics.drawString("4.主菜单", this.originX + 35, this.originY + 80, 20);
        // The 20 px step matches the spacing of the four menu rows.
        this.drawPowerGauge(this.menuCursor, this.originX + 15, this.originY + 28, 20);
        // The exit dialog is drawn over the menu only when bonusB2 is 1.
        if (this.bonusB2 == 1) {
            this.drawExitDialog();
        }

        // Same latch as drawGameScreen but with a threshold of 1, so finished is set on the second
        // call.
        if (!this.finished && this.idleCounter >= 1) {
            this.finished = true;
        } else if (!this.finished && this.idleCounter < 1) {
            ++this.idleCounter;
        }

    }

    public final void drawExitDialog() {
        this.graphics.setColor(0);
        this.graphics.drawRect(this.originX + 10, this.originY + 34, 100, 54);
        this.graphics.setColor(255, 255, 0);
        this.graphics.fillRect(this.originX + 11, this.originY + 35, 99, 53);
        this.graphics.setColor(0);
        this.graphics.drawRect(this.originX + 12, this.originY + 36, 96, 50);
        this.graphics.setColor(255, 255, 255);
        this.graphics.drawRect(this.originX + 13, this.originY + 37, 93, 47);
        this.graphics.setColor(73, 73, 255);
        this.graphics.fillRect(this.originX + 14, this.originY + 38, 93, 47);
        // popupImage holds four 6×6 corners in a row: srcX 0, 6, 12 and 18 are placed top-left,
        // top-right, bottom-left and bottom-right.
        this.drawClipped(this.popupImage, this.originX + 9, this.originY + 33, 0, 0, 6, 6, 20);
        this.drawClipped(this.popupImage, this.originX + 106, this.originY + 33, 6, 0, 6, 6, 20);
        this.drawClipped(this.popupImage, this.originX + 9, this.originY + 84, 12, 0, 6, 6, 20);
        this.drawClipped(this.popupImage, this.originX + 106, this.originY + 84, 18, 0, 6, 6, 20);
        this.graphics.setColor(255, 255, 255);
        this.graphics.drawString("退出?", this.originX + 42, this.originY + 45, 20);
        // bonusA 0 highlights 是 in brown. Any other value highlights 否.
        if (this.bonusA == 0) {
            this.graphics.setColor(182, 109, 0);
            this.graphics.drawString("是", this.originX + 30, this.originY + 67, 20);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("否", this.originX + 70, this.originY + 67, 20);
        } else {
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("是", this.originX + 30, this.originY + 67, 20);
            this.graphics.setColor(182, 109, 0);
            this.graphics.drawString("否", this.originX + 70, this.originY + 67, 20);
        }

    }

    /**
     * Keeps bonus and dualChar across rounds but zeroes hitCount2. resetLevel does the opposite
     * for these fields.
     */
    public final void resetRound() {
        this.hitCount2 = 0;
        this.cursorPos = 0;
        this.aiScore = 0;
        this.digitCount1 = 1;
        this.gridPosX[0] = 0;
        this.attempts = 0;
        this.leftDigitCount = 1;
        this.counts2[0] = 0;
        this.animating = true;
        this.selectedIndex = -1;
        this.canContinue = false;
        this.flipped = true;
        this.nextState = 1;
        this.attackCount = 0;
        this.elapsed = 0;
    }

    public final void resetGame() {
        this.effectPhase = 0;
        this.actionCode = 0;
        this.hitCount2 = 0;
        this.menuIndex = 0;
        // menuIndex has to be zeroed before setCellPosition, which is passed the reset value.
        // doneFlags[0] is not cleared here.
        this.setCellPosition(this.menuIndex);
        this.difficulty = 0;
        this.bonusCounts[0] = 0;
        this.bonusCounts[1] = 0;
        this.bonusCounts[2] = 0;
        this.flagAd = 0;
        this.agilityPoints = 0;
        this.comboCount = 0;
        this.flagAg = 0;
        this.bonusLevel = 0;
        this.bonusCount = 0;
        this.canRetry = false;
        this.hintState = 0;
        this.doneFlags[1] = false;
        this.doneFlags[2] = false;
    }

    /**
     * Unlike resetRound, this also clears bonus, dualChar, canRetry and hintState. It leaves
     * hitCount2 as it is.
     */
    public final void resetLevel() {
        this.bonus = 0;
        this.cursorPos = 0;
        this.aiScore = 0;
        this.digitCount1 = 1;
        this.gridPosX[0] = 0;
        this.attempts = 0;
        this.leftDigitCount = 1;
        this.counts2[0] = 0;
        this.animating = true;
        this.selectedIndex = -1;
        this.canContinue = false;
        this.dualChar = false;
        this.flipped = true;
        this.nextState = 1;
        this.attackCount = 0;
        this.elapsed = 0;
        this.canRetry = false;
        this.hintState = 0;
    }

    public final void setCharGauge() {
        switch (this.charTypes[0]) {
            case 0:
                this.gaugeBonus = 4;
                // eventChance is the same formula for all three types, for example flagAg 2 gives
                // 19 + 10 = 29. Only gaugeBonus depends on the type: 4, 2 or 0. Any other
                // charTypes[0] leaves both values unchanged.
                this.eventChance = 19 + this.flagAg * 5;
                break;
            case 1:
                this.gaugeBonus = 2;
                this.eventChance = 19 + this.flagAg * 5;
                break;
            case 2:
                this.gaugeBonus = 0;
                this.eventChance = 19 + this.flagAg * 5;
        }

    }

    public final void drawGameScreen() {
        // accumulateScore works as a one-shot "reload assets" flag. It is cleared even when
        // loading fails. An exception on any createImage skips the loads after it, leaving those
        // images as they were, possibly null.
        if (this.accumulateScore) {
            this.clearImages();
            this.drawDayBackground();

            try {
                int index = 0;

                while (true) {
                    if (index >= 3) {
                        this.titleImage = Image.createImage("/strTitle.png");
                        this.arrowImages3[0] = Image.createImage("/arrow.png");
                        this.popupImage = Image.createImage("/popup.png");
                        break;
                    }

                    // Loads /char1_1.png to /char3_1.png into slots 0 to 2 for the three choices
                    // that bonusD selects. Slots 3 and 4 are not filled here.
                    this.charImages2[index] = Image.createImage(new StringBuffer("/char").append(index + 1).append("_1.png").toString());
                    ++index;
                }
            } catch (Exception e) {
            }

            this.accumulateScore = false;
        }

        this.drawBackBuffer();
        // Centres the 46×13 title. For example, a 128 px wide screen gives (128-46)/2 = 41.
        this.drawClipped(this.titleImage, (this.screenWidth - 46) / 2, 20, 0, 0, 46, 13, 20);
        // arrowImages3[0] holds two 8×9 arrows side by side. srcX 0 is drawn at the left edge and
        // srcX 8 is drawn 20 px in from the right edge.
        this.drawClipped(this.arrowImages3[0], 10, this.originY + 53, 0, 0, 8, 9, 20);
        this.drawClipped(this.arrowImages3[0], this.screenWidth - 20, this.originY + 53, 8, 0, 8, 9, 20);
        this.drawOutlinedText(this.graphics, "继续", 2, this.screenHeight - 68, 16777215, 255, 20);

        this.graphics.setColor(255, 255, 255);
        switch (this.bonusD) {
            case 0:
                this.graphics.drawImage(this.charImages2[0], this.originX + 48, this.originY + 34, 20);
                this.drawPowerBars(25, 50, 10);
                break;
            case 1:
                this.graphics.drawImage(this.charImages2[1], this.originX + 52, this.originY + 39, 20);
                this.drawPowerBars(35, 40, 10);
                break;
            case 2:
                this.graphics.drawImage(this.charImages2[2], this.originX + 43, this.originY + 28, 20);
                this.drawPowerBars(50, 25, 10);
        }

        this.graphics.setColor(219, 255, 255);
        this.graphics.fillRect(0, this.screenHeight - 55, this.screenWidth, 55);
        this.graphics.setColor(73, 73, 85);
        this.graphics.drawRect(1, this.screenHeight - 54, this.screenWidth - 3, 52);
        this.graphics.drawString("投掷力：", this.originX + 10, this.screenHeight - 48, 20);
        this.graphics.drawString("控制力：", this.originX + 10, this.screenHeight - 33, 20);
        this.graphics.drawString("探索力：", this.originX + 10, this.screenHeight - 18, 20);
        // The stats are drawn again after the panel fill at screenHeight-55, because that fill
        // paints over where the bars sit. The earlier switch's bars would not survive it. Every
        // character's three stats add up to 85, for example 25+50+10 and 35+40+10.
        switch (this.bonusD) {
            case 0:
                this.drawPowerBars(25, 50, 10);
                break;
            case 1:
                this.drawPowerBars(35, 40, 10);
                break;
            case 2:
                this.drawPowerBars(50, 25, 10);
        }

        // finished becomes true on the third call while idleCounter starts below 2: the first two
        // calls only count up. Once finished is set, idleCounter is no longer touched here.
        if (!this.finished && this.idleCounter >= 2) {
            this.finished = true;
        } else if (!this.finished && this.idleCounter < 2) {
            ++this.idleCounter;
        }

    }

    // 绘制三条能力条：投掷力、控制力、探索力
    public final void drawPowerBars(int throwPower, int controlPower, int explorePower) {
        // frameCount is a field used as the loop counter, so every call leaves it at 3. Code that
        // reads frameCount after drawing the bars sees 3, not a frame number. The three tracks are
        // 15 px apart.
        for (this.frameCount = 0; this.frameCount < 3; ++this.frameCount) {
            this.graphics.setColor(182, 182, 170);
            this.graphics.drawRoundRect(this.originX + 58, this.screenHeight - 45 + this.frameCount * 15, 53, 6, 5, 5);
            this.graphics.setColor(73, 73, 85);
            this.graphics.fillRoundRect(this.originX + 60, this.screenHeight - 43 + this.frameCount * 15, 50, 3, 5, 5);
        }

        this.graphics.setColor(255, 146, 255);
        // Values are pixel widths on a 50 px track inside a 53 px outline, so a value above 50
        // runs past the outline. Each bar is three 1 px rows in three shades. The rows start at
        // screenHeight-43, -28 and -13, 15 px apart to match the loop.
        this.graphics.fillRect(this.originX + 60, this.screenHeight - 43, throwPower, 1);
        this.graphics.setColor(255, 73, 85);
        this.graphics.fillRect(this.originX + 60, this.screenHeight - 42, throwPower, 1);
        this.graphics.setColor(182, 0, 85);
        this.graphics.fillRect(this.originX + 60, this.screenHeight - 41, throwPower, 1);
        this.graphics.setColor(146, 182, 0);
        this.graphics.fillRect(this.originX + 60, this.screenHeight - 28, controlPower, 1);
        this.graphics.setColor(109, 146, 85);
        this.graphics.fillRect(this.originX + 60, this.screenHeight - 27, controlPower, 1);
        this.graphics.setColor(0, 73, 85);
        this.graphics.fillRect(this.originX + 60, this.screenHeight - 26, controlPower, 1);
        this.graphics.setColor(146, 182, 255);
        this.graphics.fillRect(this.originX + 60, this.screenHeight - 13, explorePower, 1);
        this.graphics.setColor(109, 146, 170);
        this.graphics.fillRect(this.originX + 60, this.screenHeight - 12, explorePower, 1);
        this.graphics.setColor(36, 73, 170);
        this.graphics.fillRect(this.originX + 60, this.screenHeight - 11, explorePower, 1);
    }

    public final void drawSlotSelect() {
        if (this.phase != 73) {
            this.drawBackBuffer();
            this.drawOuterFrame();
            this.graphics.setColor(255, 255, 255);
            // gridMode pages through storyText, and each page starts 4 lines after the previous
            // one. Page 8 has a single line, 32. Values outside 0 to 8 draw no text but still draw
            // the arrows and "继续".
            switch (this.gridMode) {
                case 0:
                    this.drawTextLines(GameText.storyText, 0, 3, this.originX + 10, this.originY + 48);
                    break;
                case 1:
                    this.drawTextLines(GameText.storyText, 4, 7, this.originX + 10, this.originY + 48);
                    break;
                case 2:
                    this.drawTextLines(GameText.storyText, 8, 11, this.originX + 10, this.originY + 48);
                    break;
                case 3:
                    this.drawTextLines(GameText.storyText, 12, 15, this.originX + 10, this.originY + 48);
                    break;
                case 4:
                    this.drawTextLines(GameText.storyText, 16, 19, this.originX + 10, this.originY + 48);
                    break;
                case 5:
                    this.drawTextLines(GameText.storyText, 20, 23, this.originX + 10, this.originY + 48);
                    break;
                case 6:
                    this.drawTextLines(GameText.storyText, 24, 27, this.originX + 10, this.originY + 48);
                    break;
                case 7:
                    this.drawTextLines(GameText.storyText, 28, 31, this.originX + 10, this.originY + 48);
                    break;
                case 8:
                    this.drawTextLines(GameText.storyText, 32, 32, this.originX + 10, this.originY + 48);
            }

            // (screenWidth-21)/2 centres the 21 px wide "继续" label.
            this.drawOutlinedText(this.graphics, "继续", (this.screenWidth - 21) / 2, this.screenHeight - 14, 16777215, 255, 20);
            this.drawPageArrows(this.arrowImages3[0], this.gridMode, 0, 8);
            if (!this.finished && this.idleCounter >= 2) {
                this.finished = true;
            } else if (!this.finished && this.idleCounter < 2) {
                ++this.idleCounter;
            }
        } else if (this.phase == 73) {
            this.phase = 71;
            this.state = 4;
            this.timer = 51;
            this.resetGame();
            this.accumulateScore = true;
            this.autoPlay = false;
        }

    }

    public final void loadCharacters() {
        try {
            // Character images are named by type plus one, so charTypes[0] == 2 loads /char3_1.png
            // and /char3_2.png. If either load throws, the position switch is skipped and the
            // positions from the previous type stay in place.
            this.charImages2[0] = Image.createImage(new StringBuffer("/char").append(this.charTypes[0] + 1).append("_1.png").toString());
            this.charImages2[1] = Image.createImage(new StringBuffer("/char").append(this.charTypes[0] + 1).append("_2.png").toString());
            // Offsets 1 to 3 are relative to iconX[0]/iconY[0], so moving slot 0 moves the whole
            // set. endX takes 46, 40 or 60 per type, and a type outside 0 to 2 keeps the old
            // values.
            switch (this.charTypes[0]) {
                case 0:
                    this.iconX[0] = this.originX + 8;
                    this.iconY[0] = this.screenHeight - 83;
                    this.iconX[1] = this.iconX[0] - 10;
                    this.iconY[1] = this.iconY[0] - 1;
                    this.iconX[2] = this.iconX[0] - 11;
                    this.iconY[2] = this.iconY[0];
                    this.iconX[3] = this.iconX[0] + 3;
                    this.iconY[3] = this.iconY[0] + 1;
                    this.spriteX[0] = 0;
                    this.spriteX[1] = 30;
                    this.spriteX[2] = 69;
                    this.spriteW[0] = 30;
                    this.spriteW[1] = 39;
                    this.spriteW[2] = 43;
                    this.indexE = 0;
                    this.endX = 46;
                    break;
                case 1:
                    this.iconX[0] = this.originX + 13;
                    this.iconY[0] = this.screenHeight - 83;
                    this.iconX[1] = this.iconX[0] - 12;
                    this.iconY[1] = this.iconY[0] + 1;
                    this.iconX[2] = this.iconX[0] - 8;
                    this.iconY[2] = this.iconY[0] + 4;
                    this.iconX[3] = this.iconX[0] + 5;
                    this.iconY[3] = this.iconY[0] + 8;
                    this.spriteX[0] = 0;
                    this.spriteX[1] = 38;
                    this.spriteX[2] = 70;
                    this.spriteW[0] = 38;
                    this.spriteW[1] = 32;
                    this.spriteW[2] = 39;
                    this.indexE = 0;
                    this.endX = 40;
                    break;
                case 2:
                    this.iconX[0] = this.originX + 7;
                    this.iconY[0] = this.screenHeight - 89;
                    this.iconX[1] = this.iconX[0] - 13;
                    this.iconY[1] = this.iconY[0] - 7;
                    this.iconX[2] = this.iconX[0] - 10;
                    this.iconY[2] = this.iconY[0] - 6;
                    this.iconX[3] = this.iconX[0] + 7;
                    this.iconY[3] = this.iconY[0];
                    this.spriteX[0] = 0;
                    this.spriteX[1] = 34;
                    this.spriteX[2] = 79;
                    this.spriteW[0] = 39;
                    this.spriteW[1] = 45;
                    this.spriteW[2] = 52;
                    this.indexE = 0;
                    this.endX = 60;
            }

            if (this.dualChar) {
                this.ballFrames[0] = Image.createImage(new StringBuffer("/char").append(this.secondCharType + 1).append("_1.png").toString());
                this.ballFrames[1] = Image.createImage(new StringBuffer("/char").append(this.secondCharType + 1).append("_2.png").toString());
                // These tables repeat the first character's numbers for the same type:
                // markerX/markerY match iconX/iconY, frameX/frameW match spriteX/spriteW, and
                // frameY/frameH match indexE/endX. Change both together.
                switch (this.secondCharType) {
                    case 0:
                        this.markerX[0] = this.originX + 8;
                        this.markerY[0] = this.screenHeight - 83;
                        this.markerX[1] = this.markerX[0] - 10;
                        this.markerY[1] = this.markerY[0] - 1;
                        this.markerX[2] = this.markerX[0] - 11;
                        this.markerY[2] = this.markerY[0];
                        this.markerX[3] = this.markerX[0] + 3;
                        this.markerY[3] = this.markerY[0] + 1;
                        this.frameX[0] = 0;
                        this.frameX[1] = 30;
                        this.frameX[2] = 69;
                        this.frameW[0] = 30;
                        this.frameW[1] = 39;
                        this.frameW[2] = 43;
                        this.frameY = 0;
                        this.frameH = 46;
                        break;
                    case 1:
                        this.markerX[0] = this.originX + 13;
                        this.markerY[0] = this.screenHeight - 83;
                        this.markerX[1] = this.markerX[0] - 12;
                        this.markerY[1] = this.markerY[0] + 1;
                        this.markerX[2] = this.markerX[0] - 8;
                        this.markerY[2] = this.markerY[0] + 4;
                        this.markerX[3] = this.markerX[0] + 5;
                        this.markerY[3] = this.markerY[0] + 8;
                        this.frameX[0] = 0;
                        this.frameX[1] = 38;
                        this.frameX[2] = 70;
                        this.frameW[0] = 38;
                        this.frameW[1] = 32;
                        this.frameW[2] = 39;
                        this.frameY = 0;
                        this.frameH = 40;
                        break;
                    case 2:
                        this.markerX[0] = this.originX + 7;
                        this.markerY[0] = this.screenHeight - 89;
                        this.markerX[1] = this.markerX[0] - 13;
                        this.markerY[1] = this.markerY[0] - 7;
                        this.markerX[2] = this.markerX[0] - 10;
                        this.markerY[2] = this.markerY[0] - 6;
                        this.markerX[3] = this.markerX[0] + 7;
                        this.markerY[3] = this.markerY[0];
                        this.frameX[0] = 0;
                        this.frameX[1] = 34;
                        this.frameX[2] = 79;
                        this.frameW[0] = 39;
                        this.frameW[1] = 45;
                        this.frameW[2] = 52;
                        this.frameY = 0;
                        this.frameH = 60;
                }
            }
        } catch (Exception e) {
        }

    }

    public final void drawDayBackground() {
        try {
            this.bgImage = Image.createImage("/bg1.png");
            this.cloudImage = Image.createImage("/bg1_cloude2.png");
        } catch (Exception e) {
        }

        // Paints into bufferGraphics. The sky fills everything above the bottom 118 px, where
        // bgImage's top edge sits. The second cloud starts 27 px off the left edge, so only part
        // of it shows.
        this.bufferGraphics.setColor(0, 146, 255);
        this.bufferGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight - 118);
        this.bufferGraphics.drawImage(this.bgImage, 0, this.screenHeight - 118, 20);
        this.bufferGraphics.drawImage(this.cloudImage, this.screenWidth - 45, this.screenHeight - 118 - 25, 20);
        this.bufferGraphics.drawImage(this.cloudImage, -27, 0, 20);
        // Both images are dropped after one paint and the collector is asked to run, so the
        // background exists only in the buffer. bgImage and cloudImage are null after this
        // returns.
        this.bgImage = null;
        this.cloudImage = null;
        System.gc();
    }

    public final void drawSunsetBackground() {
        try {
            this.bgImage = Image.createImage("/bg2.png");
            this.cloudImage = Image.createImage("/bg2_cloude1.png");
        } catch (Exception e) {
        }

        this.bufferGraphics.setColor(255, 182, 85);
        this.bufferGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight - 118);
        this.bufferGraphics.drawImage(this.bgImage, 0, this.screenHeight - 118, 20);
        // Screens taller than 200 px get two clouds. Shorter ones get one cloud at
        // screenHeight-150, which is 32 px above where the ground image starts.
        if (this.screenHeight > 200) {
            this.bufferGraphics.drawImage(this.cloudImage, 40, 20, 20);
            this.bufferGraphics.drawImage(this.cloudImage, -10, this.screenHeight - 118 - 28, 20);
        } else {
            this.bufferGraphics.drawImage(this.cloudImage, 10, this.screenHeight - 150, 20);
        }

        this.bgImage = null;
        this.cloudImage = null;
        System.gc();
    }
}
