import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas
    implements Runnable, GameText {

    public TStone stone;
    public SoundManager callback;
    public Graphics graphics;
    public RecordStore recordStore;
    public Image backBuffer;
    public Image frameImage;
    public Image bonusTip;
    public Image bgImage;
    public Image buttonImage;
    public Image windImage;
    public Image backgroundImage;
    public Image blinkIcon;
    public Image bannerImage;
    public Image[] effectImages = new Image[5];
    public Image[] bulletImages = new Image[2];
    public Image stoneImage;
    public Image[] pieceImages = new Image[2];
    public Image markerImage;
    public Image popupImage;
    public Image[] actionIcons = new Image[2];
    public Image[] arrowImages2 = new Image[2];
    public Image effectImage;
    public Image arrowImage;
    public Image coinImage;
    public Image titleImage;
    public byte state;
    public byte timer;
    public byte phase;
    public byte currentPattern;
    public boolean accumulateScore;
    public boolean confirmed;
    public boolean busy;
    public int blinkCounter;
    private int originX;
    private int originY;
    private int screenWidth;
    private int screenHeight;
    public byte drawBlink;
    public byte soundOn;
    public boolean finished;
    public byte dragState;
    public int[] iconY = new int[4];
    public int[] markerX = new int[4];
    public int selectedIndex;
    public int animFrame;
    public boolean cleared;
    public int focusX;
    public int focusY;
    public boolean fired;
    public int hitCount;
    public int hitLimit;
    public byte nextState;
    public int bonus;
    public int cursorPos;
    public int bestTime;
    public int attempts;
    public byte difficulty;
    public boolean active;
    public int effectIndex;
    public int pathLength;
    public int baseOffset;
    public int[] blinkPos = new int[2];
    public int[] panelPos = new int[2];
    public int offset = 0;
    public int[] ammo = new int[3];
    public int[] costTable = {28, 48, 72, 101, 144, 36, 57, 85, 100, 117, 148, 114, 88, 68, 49, 90, 114, 142, 44, 135, 161, 69,
            86, 107, 111, 108, 142, 148, 99, 137};
    public int attackCount = 0;
    public boolean[] activeFlags2 = new boolean[3];
    public boolean blocked;
    public int blinkFrame;
    public boolean actionPending;
    public byte idleCounter;
    public byte flashState;
    public byte missMessage;
    public byte[] charTypes = new byte[3];
    public byte[] bonusCounts = new byte[3];
    public byte[] bonusRegionsA = new byte[15];
    public byte[] bonusRegionsB = new byte[15];
    public int frameCount;
    public byte areaLevel;
    public byte stageRank;
    public byte stageVariant;
    public byte stageTries;
    public int reqPower;
    public byte dangerLevel;
    public byte climateType;
    public byte stageReward0;
    public byte stageReward1;
    public byte stageReward2;
    public byte stageReward3;
    public byte stageReward5;
    public byte stageReward4;
    public byte itemCount0;
    public byte agilityPoints;
    public byte comboCount;
    public byte exploreAbility;
    public byte bonusCount;
    public byte bonusLevel;
    public byte foundItem0;
    public byte foundItem1;
    public byte foundItem2;
    public byte foundItem3;
    public byte foundItem5;
    public byte foundItem4;
    public int eventChance;
    public byte actionCode;
    public int hitCount2;
    public byte drawTimer;
    public byte menuIndex = 0;
    public int[] cardX = new int[15];
    public int[] cardY = new int[15];
    public byte effectPhase = 0;
    public boolean finished2;
    public byte bonusIndex2;
    public boolean dualChar;
    public boolean flipped;
    public int countdown2;
    public boolean countdownDone;
    public byte blinkFrame3;
    public int aiScore;
    public int elapsed;
    public byte frame;
    public boolean canRetry;
    public byte lastAction;


    public final void drawTribeLockedDialog()
    {
        drawPanelGreen();
        graphics.drawString("\u53EA\u6709\u628A\u6240\u6709\u7684\u90E8\u65CF", originX + 13, originY + 28, 0x14);
        graphics.drawString("\u5360\u9886\u4E86,\u624D\u80FD\u6311\u6218.", originX + 13, originY + 43, 0x14);
        graphics.setColor(0xff, 0, 0);
        graphics.drawString("[\u786E\u5B9A]", originX + 43, originY + 73, 0x14);
    }

    public final void drawMainMenu2()
    {
        graphics.setColor(0);
        graphics.drawRect(2, screenHeight - 57, 56, 56);
        graphics.setColor(0xff, 0xff, 0);
        graphics.fillRect(3, screenHeight - 56, 55, 55);
        graphics.setColor(0);
        graphics.drawRect(4, screenHeight - 55, 52, 52);
        graphics.setColor(0xdb, 0xff, 0xb3);
        graphics.fillRect(5, screenHeight - 54, 51, 51);
        graphics.setColor(0);
        // The four 6×6 corner pieces come from popupImage at source x 0, 6, 12 and 18.
        drawClipped(popupImage, 1, screenHeight - 58, 0, 0, 6, 6, 0x14);
        drawClipped(popupImage, 54, screenHeight - 58, 6, 0, 6, 6, 0x14);
        drawClipped(popupImage, 1, screenHeight - 5, 12, 0, 6, 6, 0x14);
        drawClipped(popupImage, 54, screenHeight - 5, 18, 0, 6, 6, 0x14);
        // The field frameCount doubles as the loop index. It is left at 3 afterwards unless the
        // two-character branch below resets it.
        frameCount = 0;
        while(frameCount < 3) 
        {
            if(hitCount2 == frameCount)
                graphics.setColor(0xff, 0, 0);
            else
                graphics.setColor(99, 115, 140);
            // The three mode names sit at screenHeight - 50, -35 and -20, and the entry at
            // hitCount2 is drawn in red.
            graphics.drawString(GameText.modeNames[frameCount], 12, screenHeight - (50 - frameCount * 15), 0x14);
            frameCount++;
        }
        // Phase 73 triggers the chosen mode once; moving to 71 keeps it from firing again on the
        // next frame.
        if(phase == 73)
        {
            phase = 71;
            finished = false;
            idleCounter = 0;
            loadLoadingImage();
            if(hitCount2 == 2)
            {
                timer = 61;
                accumulateScore = true;
                canRetry = true;
            } else
            if(hitCount2 == 1)
            {
                accumulateScore = true;
                // When blocked is set, choosing entry 1 only sets accumulateScore and starts
                // nothing.
                if(!blocked)
                {
                    if(difficulty == 0)
                        resetLevel();
                    else
                        resetRound();
                    // Two characters go straight to a battle with state unchanged. A single
                    // character moves to state 4 instead.
                    if(dualChar)
                    {
                        timer = 64;
                        resetBattle();
                        frameCount = 0;
                        blinkFrame = 0;
                    } else
                    {
                        state = 4;
                        timer = 54;
                    }
                }
            }
        }
    }

    public final void drawMoveAnimation()
    {
        // Frames 0–2 nudge the marker by ±2 pixels around its card position. Any later frame puts
        // it at (-2, -2), resolves the move and hands off to the explore result or the region
        // info.
        if(frame == 0)
            graphics.drawImage(markerImage, cardX[menuIndex] - 2, cardY[menuIndex] - 2, 0x14);
        else
        if(frame == 1)
            graphics.drawImage(markerImage, cardX[menuIndex] + 2, cardY[menuIndex] - 2, 0x14);
        else
        if(frame == 2)
            graphics.drawImage(markerImage, cardX[menuIndex] + 2, cardY[menuIndex] + 2, 0x14);
        else
        {
            graphics.drawImage(markerImage, cardX[menuIndex] - 2, cardY[menuIndex] - 2, 0x14);
            // Phase 71 makes drawRegionInfo redo its hero-region lookup on its next call.
            phase = 71;
            if(rollExploreEvent())
            {
                actionCode = 2;
                // drawExploreResult counts drawTimer up from here and switches to the region info
                // at 25.
                drawTimer = 0;
            } else
            {
                actionCode = 3;
            }
        }
        // frame stops at 3, so later calls keep taking the final branch. It must go back to 0
        // before the animation can run again.
        if(frame < 3)
            frame++;
    }

    public final void drawState()
    {
        drawBackBuffer();
        // actionCode 4 draws the marker itself with a shake offset, and actionCodes 2 and 3
        // repaint the back buffer over the map. The plain marker is drawn only in the other
        // states, and only while effectPhase is 0.
        if(effectPhase == 0 && actionCode != 2 && actionCode != 3 && actionCode != 4)
            graphics.drawImage(markerImage, cardX[menuIndex], cardY[menuIndex], 0x14);
        drawMapIcons();
        switch(actionCode)
        {
        case 1:
            drawMainMenu2();
            break;

        case 2:
            drawExploreResult();
            break;

        case 3:
            drawRegionInfo();
            break;

        case 4:
            drawMoveAnimation();
            break;

        case 5:
            drawTribeLockedDialog();
            break;

        case 6:
            drawConfirmDialog();
            break;

        case 7:
            drawOccupiedMessage();
            break;

        case 8:
            drawTerritoryMessage();
            break;

        case 9:
            drawOccupiedMessage();
            break;

        case 10:
            drawSideOneChallenge();
            break;

        case 11:
            drawSideTwoChallenge();
            break;

        case 13:
            drawChallengeNotice();
            break;

        case 14:
            drawOccupiedAlert();
            break;

        case 15:
            drawDefeatAlert();
            break;

        case 16:
            drawExitDialog();
            break;

        case 17:
            drawNoMoreChances();
            break;

        case 18:
            drawAlreadyTrained();
            break;

        case 19:
            drawCannotChallenge();
            break;

        default:
            break;
        }
        // finished turns true on the third call after a caller sets finished = false and
        // idleCounter = 0: two calls raise the counter to 2 and the third sets the flag. The
        // dialog methods called above advance the same counter. In their states it therefore moves
        // twice per call, and finished arrives one call sooner.
        if(!finished && idleCounter >= 2)
        {
            finished = true;
            return;
        }
        if(!finished && idleCounter < 2)
            idleCounter++;
    }

    public final void drawNoMoreChances()
    {
        drawPanelGreen();
        graphics.drawString("\u63A2\u7D22\u673A\u4F1A\u5168\u90E8\u4F7F", originX + 15, originY + 36, 0x14);
        graphics.drawString("\u7528\u4E86.", originX + 15, originY + 51, 0x14);
        graphics.setColor(0xff, 0, 0);
        graphics.drawString("[\u786E\u5B9A]", originX + 43, originY + 66, 0x14);
        if(!finished && idleCounter >= 2)
        {
            finished = true;
            return;
        }
        if(!finished && idleCounter < 2)
            idleCounter++;
    }

    public final void drawAlreadyTrained()
    {
        drawPanelGreen();
        graphics.drawString("\u5DF2\u7ECF\u4FEE\u70BC\u8FC7\u4E86.", originX + 29, originY + 36, 0x14);
        graphics.setColor(0xff, 0, 0);
        graphics.drawString("[\u786E\u5B9A]", originX + 43, originY + 66, 0x14);
        if(!finished && idleCounter >= 2)
        {
            finished = true;
            return;
        }
        if(!finished && idleCounter < 2)
            idleCounter++;
    }

    public final void drawCannotChallenge()
    {
        drawPanelGreen();
        graphics.drawString("\u65E0\u6CD5\u6311\u6218!", originX + 33, originY + 36, 0x14);
        graphics.setColor(0xff, 0, 0);
        graphics.drawString("[\u786E\u5B9A]", originX + 43, originY + 66, 0x14);
        if(!finished && idleCounter >= 2)
        {
            finished = true;
            return;
        }
        if(!finished && idleCounter < 2)
            idleCounter++;
    }

    public final void resetBattle()
    {
        flipped = false;
        nextState = 0;
        animFrame = 1;
        attempts = 1;
        actionPending = true;
    }

    // Rolls for an item find while exploring; the chance grows with explore ability.
    public final boolean rollExploreEvent()
    {
        // The six found-item flags are cleared before the roll so that drawExploreResult shows
        // only this roll's find, and shows nothing from an earlier one when the roll misses.
        int chance = randomInt(100);
        foundItem0 = 0;
        foundItem1 = 0;
        foundItem2 = 0;
        foundItem3 = 0;
        foundItem4 = 0;
        foundItem5 = 0;
        // Each point of exploreAbility or bonusCounts[0] adds 5 to the threshold on top of a base
        // of 19. For example, ability 2 with one bonus gives 19 + 10 + 5 = 34, and the event fires
        // when the roll is below 34.
        eventChance = 19 + exploreAbility * 5 + bonusCounts[0] * 5;
        // The cap keeps the threshold at or below 99, however large the two counts grow.
        if(eventChance > 99)
            eventChance = 99;
        if(chance < eventChance)
        {
            // The second roll picks the find by band: below 10, 10–19 and 20–29 each take a tenth.
            // 30–59 and 70–99 each take three tenths, and 60–69 takes a tenth.
            int kind = randomInt(100);
            if(kind < 10)
            {
                foundItem0 = 1;
                // These counters are bytes, so ++ past 127 wraps to -128.
                itemCount0++;
            } else
            if(kind >= 10 && kind < 20)
            {
                foundItem1 = 1;
                agilityPoints++;
            } else
            if(kind >= 20 && kind < 30)
            {
                foundItem2 = 1;
                comboCount++;
            } else
            if(kind >= 30 && kind < 60)
            {
                foundItem3 = 1;
                exploreAbility++;
            } else
            if(kind >= 60 && kind < 70)
            {
                foundItem4 = 1;
                bonusLevel++;
            } else
            if(kind >= 70 && kind < 100)
            {
                foundItem5 = 1;
                bonusCount++;
            }
            return true;
        } else
        {
            return false;
        }
    }

    public final void drawExploreResult()
    {
        drawBackBuffer();
        drawPanelFrame();
        if(foundItem0 > 0)
            graphics.drawString((new StringBuffer("\u83B7\u5F97")).append(GameText.itemNames[0]).append(" !").toString(), originX + 20, originY + 30, 0x14);
        else
        if(foundItem1 > 0)
            graphics.drawString((new StringBuffer("\u83B7\u5F97")).append(GameText.itemNames[1]).append(" !").toString(), originX + 20, originY + 30, 0x14);
        else
        if(foundItem2 > 0)
            graphics.drawString((new StringBuffer("\u83B7\u5F97")).append(GameText.itemNames[2]).append(" !").toString(), originX + 20, originY + 30, 0x14);
        else
        if(foundItem3 > 0)
            graphics.drawString((new StringBuffer("\u83B7\u5F97")).append(GameText.itemNames[3]).append(" !").toString(), originX + 20, originY + 30, 0x14);
        else
        if(foundItem4 > 0)
            graphics.drawString((new StringBuffer("\u83B7\u5F97")).append(GameText.itemNames[4]).append(" !").toString(), originX + 20, originY + 30, 0x14);
        else
        if(foundItem5 > 0)
            graphics.drawString((new StringBuffer("\u83B7\u5F97")).append(GameText.itemNames[5]).append(" !").toString(), originX + 20, originY + 30, 0x14);
        if(foundItem3 > 0)
        {
            graphics.drawString("\u63A2\u7D22\u80FD\u529B", originX + 20, originY + 52, 0x14);
            graphics.drawString("\u589E\u52A0 +5  ", originX + 20, originY + 67, 0x14);
        } else
        if(foundItem4 > 0)
        {
            graphics.drawString("\u63A2\u7D22\u6B21\u6570", originX + 20, originY + 52, 0x14);
            graphics.drawString("\u589E\u52A01\u6B21", originX + 20, originY + 67, 0x14);
        } else
        {
            graphics.drawString("--\u4E2A\u4EBA\u88C5\u5907", originX + 20, originY + 67, 0x14);
        }
        if(drawTimer >= 25)
            actionCode = 3;
        else
            drawTimer++;
    }

    public final void drawRegionInfo()
    {
        // The lookup runs once per entry: phase 72 skips it on every later frame until something
        // sets 71 again.
        if(phase == 71)
        {
            phase = 72;
            finished2 = false;
            // bonusCounts[1] and bonusCounts[2] must not exceed 15, the length of the region
            // arrays. List A is searched first, so a region in both lists shows the charTypes[1]
            // hero.
            for(int i = 0; i < bonusCounts[1]; i++)
            {
                if(menuIndex == bonusRegionsA[i])
                {
                    finished2 = true;
                    bonusIndex2 = charTypes[1];
                    break;
                }
            }

            if(!finished2)
            {
                for(int i = 0; i < bonusCounts[2]; i++)
                {
                    if(menuIndex == bonusRegionsB[i])
                    {
                        finished2 = true;
                        bonusIndex2 = charTypes[2];
                        break;
                    }
                }
            }
        }
        byte rows = 0;
        drawBackBuffer();
        drawInfoFrame();
        if(!finished2)
        {
            // Region 14's tribe name is drawn as two fixed lines instead of the single tribeNames
            // entry.
            if(menuIndex == 14)
            {
                graphics.drawString("\u963F\u6492\u62C9\u6BD4", originX + 45, originY + 7, 0x14);
                graphics.drawString("\u4E9A\u65CF", originX + 45, originY + 21, 0x14);
            } else
            {
                graphics.drawString(GameText.tribeNames[menuIndex], originX + 45, originY + 12, 0x14);
            }
        } else
        {
            graphics.drawString(GameText.heroNames[bonusIndex2], originX + 45, originY + 12, 0x14);
        }
        graphics.drawString("\u6C14\u5019:", originX + 10, originY + 38, 0x14);
        graphics.drawString("\u6B21\u6570:", originX + 10, originY + 52, 0x14);
        graphics.drawString("\u96BE\u6613\u5EA6:", originX + 10, originY + 66, 0x14);
        graphics.drawString("\u88C5\u5907:", originX + 10, originY + 80, 0x14);
        graphics.drawString(GameText.weatherNames[climateType], originX + 52, originY + 38, 0x14);
        graphics.drawString((new StringBuffer()).append(stageTries).toString(), originX + 52, originY + 52, 0x14);
        graphics.drawString((new StringBuffer()).append(dangerLevel).toString(), originX + 52, originY + 66, 0x14);
        // Only nonzero rewards are listed, each 15 pixels below the one before. For example, with
        // only rewards 1 and 5 set they land at y + 80 and y + 95.
        if(stageReward0 > 0)
        {
            graphics.drawString((new StringBuffer(String.valueOf(GameText.itemNames[0]))).append(stageReward0).append("\u4E2A").toString(), originX + 52, originY + 80 + 0 * 15, 0x14);
            rows++;
        }
        if(stageReward1 > 0)
        {
            graphics.drawString((new StringBuffer(String.valueOf(GameText.itemNames[1]))).append(stageReward1).append("\u4E2A").toString(), originX + 52, originY + 80 + rows * 15, 0x14);
            rows++;
        }
        if(stageReward2 > 0)
        {
            graphics.drawString((new StringBuffer(String.valueOf(GameText.itemNames[2]))).append(stageReward2).append("\u4E2A").toString(), originX + 52, originY + 80 + rows * 15, 0x14);
            rows++;
        }
        if(stageReward3 > 0)
        {
            graphics.drawString((new StringBuffer(String.valueOf(GameText.itemNames[3]))).append(stageReward3).append("\u4E2A").toString(), originX + 52, originY + 80 + rows * 15, 0x14);
            rows++;
        }
        if(stageReward4 > 0)
        {
            graphics.drawString((new StringBuffer(String.valueOf(GameText.itemNames[4]))).append(stageReward4).append("\u4E2A").toString(), originX + 52, originY + 80 + rows * 15, 0x14);
            rows++;
        }
        // This is the last row, so rows is not advanced.
        if(stageReward5 > 0)
            graphics.drawString((new StringBuffer(String.valueOf(GameText.itemNames[5]))).append(stageReward5).append("\u4E2A").toString(), originX + 52, originY + 80 + rows * 15, 0x14);
    }

    public final void addRewards()
    {
        // Compound assignment on bytes narrows silently, so a total above 127 wraps negative.
        itemCount0 += stageReward0;
        agilityPoints += stageReward1;
        comboCount += stageReward2;
        exploreAbility += stageReward3;
        bonusLevel += stageReward4;
        bonusCount += stageReward5;
    }

    /**
     * This is a fixed table of stage parameters for stages 0–14. Any other value hits the default
     * branch and leaves every field as the previous call set it.
     */
    public final void setStage(byte stage)
    {
        switch(stage)
        {
        case 0:
            dangerLevel = 1;
            climateType = 0;
            stageRank = 1;
            areaLevel = 1;
            stageVariant = 1;
            reqPower = 500;
            stageTries = 10;
            stageReward0 = 0;
            stageReward1 = 0;
            stageReward2 = 1;
            stageReward3 = 0;
            stageReward4 = 0;
            stageReward5 = 0;
            break;

        case 1:
            dangerLevel = 1;
            climateType = 0;
            stageRank = 1;
            areaLevel = 1;
            stageVariant = 1;
            reqPower = 600;
            stageTries = 10;
            stageReward0 = 0;
            stageReward1 = 1;
            stageReward2 = 0;
            stageReward3 = 0;
            stageReward4 = 0;
            stageReward5 = 0;
            break;

        case 2:
            dangerLevel = 1;
            climateType = 2;
            stageRank = 1;
            areaLevel = 1;
            stageVariant = 3;
            reqPower = 700;
            stageTries = 10;
            stageReward0 = 0;
            stageReward1 = 1;
            stageReward2 = 0;
            stageReward3 = 0;
            stageReward4 = 0;
            stageReward5 = 0;
            break;

        case 3:
            dangerLevel = 2;
            climateType = 1;
            stageRank = 2;
            areaLevel = 1;
            stageVariant = 2;
            reqPower = 1000;
            stageTries = 15;
            stageReward0 = 0;
            stageReward1 = 2;
            stageReward2 = 0;
            stageReward3 = 0;
            stageReward4 = 0;
            stageReward5 = 0;
            break;

        case 4:
            dangerLevel = 2;
            climateType = 2;
            stageRank = 2;
            areaLevel = 1;
            stageVariant = 3;
            reqPower = 1200;
            stageTries = 15;
            stageReward0 = 1;
            stageReward1 = 0;
            stageReward2 = 0;
            stageReward3 = 0;
            stageReward4 = 0;
            stageReward5 = 0;
            break;

        case 5:
            dangerLevel = 2;
            climateType = 1;
            stageRank = 2;
            areaLevel = 2;
            stageVariant = 2;
            reqPower = 1000;
            stageTries = 15;
            stageReward0 = 0;
            stageReward1 = 1;
            stageReward2 = 0;
            stageReward3 = 0;
            stageReward4 = 0;
            stageReward5 = 1;
            break;

        case 6:
            dangerLevel = 3;
            climateType = 3;
            stageRank = 2;
            areaLevel = 2;
            stageVariant = 1;
            reqPower = 1100;
            stageTries = 15;
            stageReward0 = 1;
            stageReward1 = 0;
            stageReward2 = 0;
            stageReward3 = 0;
            stageReward4 = 0;
            stageReward5 = 0;
            break;

        case 7:
            dangerLevel = 3;
            climateType = 4;
            stageRank = 3;
            areaLevel = 3;
            stageVariant = 3;
            reqPower = 1500;
            stageTries = 20;
            stageReward0 = 0;
            stageReward1 = 1;
            stageReward2 = 0;
            stageReward3 = 0;
            stageReward4 = 0;
            stageReward5 = 1;
            break;

        case 8:
            dangerLevel = 3;
            climateType = 0;
            stageRank = 3;
            areaLevel = 3;
            stageVariant = 1;
            reqPower = 1600;
            stageTries = 20;
            stageReward0 = 1;
            stageReward1 = 0;
            stageReward2 = 0;
            stageReward3 = 0;
            stageReward4 = 0;
            stageReward5 = 0;
            break;

        case 9:
            dangerLevel = 3;
            climateType = 1;
            stageRank = 3;
            areaLevel = 3;
            stageVariant = 2;
            reqPower = 1700;
            stageTries = 20;
            stageReward0 = 0;
            stageReward1 = 2;
            stageReward2 = 0;
            stageReward3 = 0;
            stageReward4 = 0;
            stageReward5 = 1;
            break;

        case 10:
            dangerLevel = 4;
            climateType = 0;
            stageRank = 4;
            areaLevel = 4;
            stageVariant = 3;
            reqPower = 2000;
            stageTries = 25;
            stageReward0 = 1;
            stageReward1 = 0;
            stageReward2 = 0;
            stageReward3 = 0;
            stageReward4 = 0;
            stageReward5 = 1;
            break;

        case 11:
            dangerLevel = 4;
            climateType = 5;
            stageRank = 4;
            areaLevel = 4;
            stageVariant = 3;
            reqPower = 2100;
            stageTries = 25;
            stageReward0 = 2;
            stageReward1 = 0;
            stageReward2 = 0;
            stageReward3 = 0;
            stageReward4 = 0;
            stageReward5 = 0;
            break;

        case 12:
            dangerLevel = 4;
            climateType = 5;
            stageRank = 4;
            areaLevel = 4;
            stageVariant = 3;
            reqPower = 2400;
            stageTries = 25;
            stageReward0 = 0;
            stageReward1 = 2;
            stageReward2 = 0;
            stageReward3 = 0;
            stageReward4 = 0;
            stageReward5 = 1;
            break;

        case 13:
            dangerLevel = 5;
            climateType = 6;
            stageRank = 5;
            areaLevel = 5;
            stageVariant = 4;
            reqPower = 2900;
            stageTries = 30;
            stageReward0 = 2;
            stageReward1 = 0;
            stageReward2 = 0;
            stageReward3 = 0;
            stageReward4 = 0;
            stageReward5 = 0;
            break;

        // Stage 14 grants no item reward at all.
        case 14:
            dangerLevel = 5;
            climateType = 6;
            stageRank = 5;
            areaLevel = 5;
            stageVariant = 4;
            reqPower = 3000;
            stageTries = 30;
            stageReward0 = 0;
            stageReward1 = 0;
            stageReward2 = 0;
            stageReward3 = 0;
            stageReward4 = 0;
            stageReward5 = 0;
            break;

        default:
            break;
        }
    }

    public final void drawCountdown()
    {
        graphics.setColor(0);
        // Values 1–49 pick the digit cell (countdown2 / 10 + 1) * 13 pixels into bannerImage. For
        // example, 49 gives 5 * 13 = 65 and 1 gives 13, so cell 0 is never used here. At 50 or
        // above nothing is drawn, but the count still drops.
        if(countdown2 < 50 && countdown2 > 0)
        {
            int i = countdown2 / 10 + 1;
            drawClipped(bannerImage, originX + 53, originY + 28, i * 13, 0, 13, 18, 0x14);
        } else
        if(countdown2 == 0)
        {
            // blinkFrame3 cycles 0–9, showing the icon on 0–4 and hiding it on 5–9.
            if(blinkFrame3 < 5)
                graphics.drawImage(blinkIcon, originX + 23, originY + 26, 0x14);
            blinkFrame3++;
            if(blinkFrame3 == 10)
                blinkFrame3 = 0;
            nextState = 0;
            // countdownDone with nextState 0 keeps drawScene calling this method, so the blink
            // continues after the countdown ends.
            countdownDone = true;
        }
        if(countdown2 > 0)
            countdown2--;
    }

    public final void drawScene()
    {
        drawBackBuffer();
        drawScore();
        drawLeftScore();
        drawFieldLayer();
        // The gauge and slider are updated and drawn only when a single character plays or the
        // flipped side has the turn.
        if(!dualChar || flipped)
        {
            if(nextState == 1)
                updateGauge();
            else
            if(nextState == 2)
                updateSlider();
            drawGaugeCursor();
            drawSlider();
        }
        drawStones();
        graphics.drawImage(effectImages[effectIndex], originX + 34, screenHeight - 110, 0x14);
        // windImage is a strip of 8×8 cells indexed by focusX. For example, focusX 3 reads from x
        // = 24.
        drawClipped(windImage, originX + 41, screenHeight - 100, focusX * 8, 0, 8, 8, 0x14);
        if(pathLength != 0)
            drawPath();
        if(nextState == 1 || nextState == 2 || countdownDone && nextState == 0)
            drawCountdown();
        if(nextState == 4 || nextState == 6)
        {
            // The first frame only advances flashState. From the second frame on the background
            // overlay is drawn, and from the third frame updateSlot(0) also runs on every frame.
            if(flashState >= 1)
            {
                graphics.drawImage(backgroundImage, originX, originY + 22, 0x14);
                if(flashState >= 2)
                    updateSlot(0);
                else
                    flashState++;
            } else
            {
                flashState++;
            }
            if(nextState == 4)
            {
                // Scoring waits until all three activeFlags2 are clear. Clearing active below
                // makes this block run once per throw.
                if(!activeFlags2[0] && !activeFlags2[1] && !activeFlags2[2] && active)
                {
                    if(flipped)
                        scoreFlippedSide();
                    else
                        scoreMainSide();
                    finishThrow();
                    // With two characters the unflipped side shows aiScore; otherwise cursorPos is
                    // shown.
                    if(dualChar && !flipped)
                        setNumber(aiScore, 3);
                    else
                        setNumber(cursorPos, 1);
                    // The effect is never played when sound is off or state is 8, and it plays
                    // only if the side that just threw has a nonzero count.
                    if(soundOn != 0 && state != 8)
                    {
                        if(attackCount >= 1 && flipped)
                            callback.playEffect(1);
                        else
                        if(elapsed >= 1 && !flipped)
                            callback.playEffect(1);
                    }
                    // Resetting finished and idleCounter makes the three-call wait start again for
                    // the result screen.
                    nextState = 6;
                    setBounds(0, 0, screenWidth, screenHeight);
                    active = false;
                    finished = false;
                    idleCounter = 0;
                }
            } else
            {
                // lastAction values 1–4 each show bestTime for one frame and then advance. Once it
                // reaches 5, the next turn starts only on the flipped side, with no throw active
                // and currentPattern other than 30.
                if(lastAction >= 1 && lastAction < 5)
                    drawNumber(bestTime);
                else
                if(lastAction >= 5 && currentPattern != 30 && !active && flipped)
                    startNextTurn();
                if(lastAction > 0 && lastAction < 5)
                    lastAction++;
            }
        } else
        if(nextState == 5)
        {
            graphics.setColor(0xdb, 0xff, 0xff);
            graphics.fillRoundRect(originX + 34, originY + 40, 90, 25, 5, 5);
            graphics.setColor(73, 73, 85);
            graphics.drawRoundRect(originX + 35, originY + 41, 87, 22, 5, 5);
            // missMessage selects one of three fixed lines; any other value leaves the box empty.
            if(missMessage == 0)
                graphics.drawString("\u54A6,\u65B9\u5411\u504F\u4E86\u5417?", originX + 39, originY + 47, 0x14);
            else
            if(missMessage == 1)
                graphics.drawString("\u96BE\u9053\u529B\u91CF\u5C0F\u4E86?", originX + 40, originY + 47, 0x14);
            else
            if(missMessage == 2)
                graphics.drawString("\u529B\u91CF\u592A\u5927\u5566? \uFF5E", originX + 39, originY + 47, 0x14);
            // animFrame is held at 0 for as long as the miss message is shown.
            animFrame = 0;
        } else
        if(nextState == 7)
            drawCharAnimation();
        if(!finished && idleCounter >= 2)
        {
            finished = true;
            return;
        }
        if(!finished && idleCounter < 2)
            idleCounter++;
    }

}
