import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen game canvas. Frames are drawn into backBuffer through bufferGraphics and copied out
 * by drawBackBuffer. Key codes follow FullCanvas: -1 to -4 are up, down, left and right, -5 is
 * fire, and -6 and -7 are the soft keys. Digits arrive as 48..57 and # as 35.
 */
public final class GameCanvas extends FullCanvas implements Runnable, GameText {
    public TStone midlet;
    public SoundManager callback;
    public Graphics graphics;
    public Graphics bufferGraphics;
    public Thread thread;
    public Random random;
    public RecordStore recordStore;
    public Image backBuffer;
    public Image monNetBottomBarImg;
    public Image monNetMonternetImg;
    public Image monNetFrameImg;
    public Image arrowTip;
    public Image bonusTip;
    public Image[] charImages2 = new Image[5];
    public Image[] ballFrames = new Image[4];
    public Image bgImage;
    public Image cloudImage;
    public Image buttonImage;
    public Image windImage;
    public Image backgroundImage;
    public Image blinkIcon;
    public Image[] stoneImages = new Image[4];
    public Image bgImage2;
    public Image[] digitImages = new Image[10];
    public Image bannerImage;
    public Image[] arrowImages3 = new Image[7];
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
    public Image jadeItemImage;
    public Image goldItemImage;
    public Image silverItemImage;
    public Image[] extraImages = new Image[4];
    public Image[] effectImages2 = new Image[5];
    public Image[] auxImages = new Image[3];
    public Image roundImage;
    public Image selectImage;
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
    public byte actionState;
    public byte playMode;
    public boolean accumulateScore;
    public boolean confirmed;
    public boolean busy;
    public boolean firstRun = true;
    public byte[] menuCursors = new byte[6];
    private int originX;
    private int screenWidth;
    private int screenHeight;
    public byte drawBlink;
    public byte soundOn;
    public boolean finished;
    public byte dragState;
    public byte menuCursor;
    public byte bonusA;
    public byte bonusB2;
    public byte orderStep;
    public byte bonusD;
    public int[] iconX = new int[4];
    public int[] iconY = new int[4];
    public int[] markerY = new int[4];
    public int selectedIndex;
    public int animFrame;
    public int hitCount;
    public int hitLimit;
    public byte nextState;
    public int bonus;
    public int[] blinkPos = new int[2];
    public int[] ballPos = new int[6];
    public byte highlightStone;
    public int[] counters = new int[4];
    public boolean descending;
    public boolean canContinue;
    public int blinkFrame;
    public int blinkTicks;
    public byte idleCounter;
    public boolean animating;
    public byte[] charTypes = new byte[3];
    public byte[] bonusCounts = new byte[3];
    public byte[] cardPool = new byte[15];
    public byte orderCursor;
    public int frameCount;
    public byte powerItems;
    public byte agilityPoints;
    public byte comboCount;
    public byte bonusCount;
    public byte extraHints;
    public byte actionCode;
    public int menuChoice;
    public byte frameTick;
    public byte choiceIndex2;
    public byte hintsUsed;
    public int[] turnOrder = new int[3];
    public byte menuIndex = 0;
    public byte pickedKind;
    public byte lastState;
    public boolean hasDualChar;
    public boolean flipped;
    public byte hintState;
    public boolean canRetry;
    public boolean flagG;

    // Pause menu; keys 49..52 (digits 1..4) pick an entry directly
    public final void handleMenuKey(int i) {
        // Keys are ignored until finished is set.
        if (!finished) {
            return;
        }
        if (bonusB2 == 1) { // exit confirmation
            switch (i) {
                case -5: {
                    // Left and right toggle bonusA between 0 and 1. Entry sets it to 1, so
                    // pressing fire at once returns to the pause menu, and only bonusA = 0 exits.
                    if (bonusA == 0) {
                        state = 3;
                        accumulateScore = true;
                        confirmed = true;
                        canContinue = false;
                        dragState = 0;
                        return;
                    }
                    bonusB2 = 0;
                    return;
                }
                case -4: {
                    if (bonusA == 0) {
                        bonusA = 1;
                        return;
                    }
                    bonusA = 0;
                    return;
                }
                case -3: {
                    if (bonusA == 0) {
                        bonusA = 1;
                        return;
                    }
                    bonusA = 0;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        switch (i) {
            case -5: {
                if (menuCursor == 0) {
                    // Resume restores the state saved in dragState when the menu opened, then
                    // clears it.
                    state = dragState;
                    canContinue = false;
                    dragState = 0;
                    return;
                }
                if (menuCursor == 1) {
                    state = 5;
                    menuCursors[0] = 0;
                    return;
                }
                if (menuCursor == 2) {
                    state = 17;
                    drawBlink = 0;
                    return;
                }
                if (menuCursor == 3) {
                    bonusB2 = 1;
                    bonusA = 1;
                    return;
                }
                return;
            }
            case -2: {
                // Up and down wrap around the four entries 0..3.
                menuCursor++;
                if (menuCursor > 3) {
                    menuCursor = 0;
                }
                return;
            }
            case -1: {
                menuCursor--;
                if (menuCursor < 0) {
                    menuCursor = 3;
                }
                return;
            }
            // Digit shortcuts act like fire on that entry and also move menuCursor so the
            // highlight matches.
            case 49: {
                menuCursor = 0;
                state = dragState;
                canContinue = false;
                dragState = 0;
                return;
            }
            case 50: {
                menuCursor = 1;
                state = 5;
                menuCursors[0] = 0;
                return;
            }
            case 51: {
                menuCursor = 2;
                state = 17;
                drawBlink = 0;
                return;
            }
            case 52: {
                menuCursor = 3;
                bonusB2 = 1;
                bonusA = 1;
                return;
            }
            default: {
                return;
            }
        }
    }

    public final void handleGameKey(int i) {
        if (actionCode == 0) {
            switch (i) {
                case -7: {
                    actionCode = 16;
                    // bonusA = 1 starts the cursor on the cancelling option; only bonusA = 0
                    // confirms the quit.
                    bonusA = 1;
                    return;
                }
                case -6:
                case -5: {
                    // Cell 14 skips the combination checks and depends only on isHandFull().
                    if (menuIndex == 14) {
                        if (isHandFull()) {
                            actionCode = 1;
                            finished = false;
                            idleCounter = 0;
                            return;
                        }
                        actionCode = 5;
                        finished = false;
                        idleCounter = 0;
                        return;
                    }
                    // With cards held, checkAutoFinish settles the outcome itself and leaves
                    // actionCode as it is. Otherwise a valid combination opens the action menu (1)
                    // and an invalid one opens state 19.
                    if (bonusCounts[0] > 0) {
                        if (checkAutoFinish()) {
                            finished = false;
                            idleCounter = 0;
                            return;
                        }
                        if (checkCombination()) {
                            actionCode = 1;
                            finished = false;
                            idleCounter = 0;
                            return;
                        }
                        actionCode = 19;
                        finished = false;
                        idleCounter = 0;
                        return;
                    }
                    // With no cards held, only cells 0..2 open the action menu.
                    if (menuIndex != 0 && menuIndex != 1 && menuIndex != 2) {
                        actionCode = 19;
                        finished = false;
                        idleCounter = 0;
                        return;
                    }
                    actionCode = 1;
                    finished = false;
                    idleCounter = 0;
                    return;
                }
                case -4: {
                    // Remember the index before moving. pickedKind changes only if the move
                    // actually changed menuIndex, so a key with no neighbour keeps the old value.
                    lastState = menuIndex;
                    advanceStone();
                    if (lastState != menuIndex) {
                        pickedKind = lastState;
                    }
                    setCellPosition(menuIndex);
                    finished = false;
                    // Starting the count at -1 instead of the usual 0 gives one more idle frame
                    // before the next key is taken, when counted as in updateIntro.
                    idleCounter = -1;
                    return;
                }
                case -3: {
                    lastState = menuIndex;
                    retreatStone();
                    if (lastState != menuIndex) {
                        pickedKind = lastState;
                    }
                    setCellPosition(menuIndex);
                    finished = false;
                    idleCounter = -1;
                    return;
                }
                case -2: {
                    lastState = menuIndex;
                    cycleStoneBack();
                    if (lastState != menuIndex) {
                        pickedKind = lastState;
                    }
                    setCellPosition(menuIndex);
                    finished = false;
                    idleCounter = -1;
                    return;
                }
                case -1: {
                    lastState = menuIndex;
                    cycleStoneForward();
                    if (lastState != menuIndex) {
                        pickedKind = lastState;
                    }
                    setCellPosition(menuIndex);
                    finished = false;
                    idleCounter = -1;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        // Action menu with choices 0..2 that wrap. -7 returns to the board and resets the choice
        // to 0.
        if (actionCode == 1) {
            switch (i) {
                case -7: {
                    actionCode = 0;
                    menuChoice = 0;
                    return;
                }
                case -6:
                case -5: {
                    if (menuChoice == 0) {
                        // Two hints are always allowed, plus extraHints more. For example,
                        // extraHints = 1 lets hintsUsed pass 0, 1 and 2 before state 17 is shown.
                        if (hintsUsed < extraHints + 2) {
                            hintsUsed++;
                            setStage(menuIndex);
                            actionCode = 4;
                            hintState = 0;
                            return;
                        }
                        actionCode = 17;
                        finished = false;
                        idleCounter = 0;
                        return;
                    }
                    if (menuChoice == 1) {
                        playCards(charTypes[0], cardPool, bonusCounts[0]);
                        setStage(menuIndex);
                        addRewards();
                        finished = false;
                        idleCounter = 0;
                        phase = 73;
                        return;
                    }
                    if (menuChoice == 2) {
                        // Without canRetry, choice 2 goes straight to phase 73. With it, state 18
                        // opens, and fire there returns to this menu.
                        if (!canRetry) {
                            finished = false;
                            idleCounter = 0;
                            phase = 73;
                            return;
                        }
                        actionCode = 18;
                        finished = false;
                        idleCounter = 0;
                    }
                    return;
                }
                case -2: {
                    menuChoice++;
                    if (menuChoice > 2) {
                        menuChoice = 0;
                    }
                    return;
                }
                case -1: {
                    menuChoice--;
                    if (menuChoice < 0) {
                        menuChoice = 2;
                    }
                    return;
                }
                default: {
                    return;
                }
            }
        }
        // States 3, 4, 5, 17, 18 and 19 wait for one fire press. It returns to the action menu
        // from 3, 17 and 18, and to the board from 4, 5 and 19.
        if (actionCode == 3) {
            switch (i) {
                case -6:
                case -5: {
                    actionCode = 1;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        if (actionCode == 4) {
            switch (i) {
                case -6:
                case -5: {
                    actionCode = 0;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        if (actionCode == 5) {
            switch (i) {
                case -6:
                case -5: {
                    actionCode = 0;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        // States 6 and 12 share one yes/no prompt, in which left and right toggle choiceIndex2.
        // "No" moves to state 7 at phase 71.
        if (actionCode == 6 || actionCode == 12) {
            switch (i) {
                case -6:
                case -5: {
                    if (choiceIndex2 == 0) { // Yes button
                        setStage(menuIndex);
                        addRewards();
                        finished = false;
                        idleCounter = 0;
                        hasDualChar = true;
                        accumulateScore = true;
                        phase = 73;
                        finished = false;
                        idleCounter = 0;
                        frameTick = 0;
                        return;
                    }
                    actionCode = 7;
                    frameTick = 0;
                    phase = 71;
                    return;
                }
                case -4:
                case -3: {
                    if (choiceIndex2 == 0) {
                        choiceIndex2 = 1;
                        return;
                    }
                    choiceIndex2 = 0;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        // In states 7, 8 and 9, fire steps through advanceSelection; only state 7 also restarts
        // frameTick.
        if (actionCode == 7) {
            switch (i) {
                case -6:
                case -5: {
                    advanceSelection();
                    frameTick = 0;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        if (actionCode == 8 || actionCode == 9) {
            switch (i) {
                case -6:
                case -5: {
                    advanceSelection();
                    return;
                }
                default: {
                    return;
                }
            }
        }
        if (actionCode == 16) { // quit confirmation
            switch (i) {
                case -6:
                case -5: {
                    // This is the same exit path as the pause menu's confirmation: state 3 with
                    // accumulateScore and confirmed set.
                    if (bonusA == 0) {
                        state = 3;
                        accumulateScore = true;
                        confirmed = true;
                        canContinue = false;
                        dragState = 0;
                        return;
                    }
                    actionCode = 0;
                    return;
                }
                case -4: {
                    if (bonusA == 0) {
                        bonusA = 1;
                        return;
                    }
                    bonusA = 0;
                    return;
                }
                case -3: {
                    if (bonusA == 0) {
                        bonusA = 1;
                        return;
                    }
                    bonusA = 0;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        if (actionCode == 17 || actionCode == 18) {
            switch (i) {
                case -6:
                case -5: {
                    actionCode = 1;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        if (actionCode == 19) {
            switch (i) {
                case -6:
                case -5: {
                    actionCode = 0;
                    return;
                }
                default: {
                    return;
                }
            }
        }
    }

    /**
     * Moves menuIndex one cell right (key -4). The steps are 3→0→1→2 with 4→1, the cycle
     * 7→8→9→5→6, and 10→11→12. Indexes 2, 6, 12, 13 and 14 have no case and stay.
     */
    public final void advanceStone() {
        switch (menuIndex) {
            default: {
                return;
            }
            case 0: {
                menuIndex = 1;
                return;
            }
            case 1: {
                menuIndex = 2;
                return;
            }
            case 3: {
                menuIndex = 0;
                return;
            }
            case 4: {
                menuIndex = 1;
                return;
            }
            case 5: {
                menuIndex = 6;
                return;
            }
            case 7: {
                menuIndex = 8;
                return;
            }
            case 8: {
                menuIndex = 9;
                return;
            }
            case 9: {
                menuIndex = 5;
                return;
            }
            case 10: {
                menuIndex = 11;
                return;
            }
            case 11: {
                menuIndex = 12;
                return;
            }
        }
    }

    /**
     * Leftward step (key -3). It is not an exact inverse of advanceStone: 4 goes right to 1, but 1
     * goes left to 0, and 0 goes left to 3. Indexes 3, 7, 10, 13 and 14 stay.
     */
    public final void retreatStone() {
        switch (menuIndex) {
            default: {
                return;
            }
            case 0: {
                menuIndex = 3;
                return;
            }
            case 1: {
                menuIndex = 0;
                return;
            }
            case 2: {
                menuIndex = 1;
                return;
            }
            case 4: {
                menuIndex = 3;
                return;
            }
            case 5: {
                menuIndex = 9;
                return;
            }
            case 6: {
                menuIndex = 5;
                return;
            }
            case 8: {
                menuIndex = 7;
                return;
            }
            case 9: {
                menuIndex = 8;
                return;
            }
            case 11: {
                menuIndex = 10;
                return;
            }
            case 12: {
                menuIndex = 11;
                return;
            }
        }
    }

    /**
     * Vertical step for key -1. The chains are 0→4→5→11→13→14, 1→6→12→14, 3 and 7→8→10→13, and
     * 9→10. Indexes 2 and 14 stay.
     */
    public final void cycleStoneForward() {
        switch (menuIndex) {
            default: {
                return;
            }
            case 0: {
                menuIndex = 4;
                return;
            }
            case 4: {
                menuIndex = 5;
                return;
            }
            case 5: {
                menuIndex = 11;
                return;
            }
            case 11: {
                menuIndex = 13;
                return;
            }
            case 1: {
                menuIndex = 6;
                return;
            }
            case 6: {
                menuIndex = 12;
                return;
            }
            case 12: {
                menuIndex = 14;
                return;
            }
            case 7: {
                menuIndex = 8;
                return;
            }
            case 8: {
                menuIndex = 10;
                return;
            }
            case 3: {
                menuIndex = 8;
                return;
            }
            case 9: {
                menuIndex = 10;
                return;
            }
            case 10: {
                menuIndex = 13;
                return;
            }
            case 13: {
                menuIndex = 14;
                return;
            }
        }
    }

    /**
     * Vertical step for key -2. It does not always reverse cycleStoneForward: 7, 8 and 9 all go to
     * 3, and 14 always returns to 13, even when reached from 12. Indexes 0..3 stay.
     */
    public final void cycleStoneBack() {
        switch (menuIndex) {
            default: {
                return;
            }
            case 4: {
                menuIndex = 0;
                return;
            }
            case 5: {
                menuIndex = 4;
                return;
            }
            case 11: {
                menuIndex = 5;
                return;
            }
            case 13: {
                menuIndex = 11;
                return;
            }
            case 6: {
                menuIndex = 1;
                return;
            }
            case 12: {
                menuIndex = 6;
                return;
            }
            case 14: {
                menuIndex = 13;
                return;
            }
            case 7: {
                menuIndex = 3;
                return;
            }
            case 9: {
                menuIndex = 3;
                return;
            }
            case 10: {
                menuIndex = 9;
                return;
            }
            case 8: {
                menuIndex = 3;
                return;
            }
        }
    }

    public final void handleOrderKey(int i) {
        if (!finished) {
            return;
        }
        if (orderStep == 0) { // character choice
            switch (i) {
                case -6:
                case -5: {
                    // The chosen type goes first and the other two follow in ascending order. For
                    // example, choosing 1 gives charTypes {1, 0, 2}.
                    charTypes[0] = bonusD;
                    turnOrder[0] = charTypes[0];
                    if (charTypes[0] == 0) {
                        charTypes[1] = 1;
                        charTypes[2] = 2;
                    } else if (charTypes[0] == 1) {
                        charTypes[1] = 0;
                        charTypes[2] = 2;
                    } else {
                        charTypes[1] = 0;
                        charTypes[2] = 1;
                    }
                    prepareOrder();
                    // Only playMode 0 has the second step; other modes stay on step 0 after
                    // prepareOrder.
                    if (playMode == 0) {
                        orderStep = 1;
                        orderCursor = 0;
                        accumulateScore = true;
                    }
                    return;
                }
                case -4: {
                    bonusD++;
                    if (bonusD > 2) {
                        bonusD = 0;
                    }
                    return;
                }
                case -3: {
                    bonusD--;
                    if (bonusD < 0) {
                        bonusD = 2;
                    }
                    return;
                }
                default: {
                    return;
                }
            }
        }
        if (orderStep == 1) {
            switch (i) {
                case -6:
                case -5: {
                    phase = 73;
                    accumulateScore = true;
                    finished = false;
                    idleCounter = 0;
                    return;
                }
                case -4: {
                    // This cursor clamps at 0 and 8 instead of wrapping.
                    orderCursor++;
                    if (orderCursor > 8) {
                        orderCursor = 8;
                    }
                    return;
                }
                case -3: {
                    orderCursor--;
                    if (orderCursor < 0) {
                        orderCursor = 0;
                    }
                    return;
                }
                default: {
                    return;
                }
            }
        }
    }

    public final void handleConfirmKey(int i) {
        // Full handling applies when there is no dual character, or after the flip; otherwise only
        // fire is handled below.
        if (!hasDualChar || flipped) {
            switch (i) {
                case -7:
                case 35: {
                    // Only in nextState 1 with actionState 30: this sets timer 62 and puts the
                    // item cursor on slot 0.
                    if (nextState == 1 && actionState == 30) {
                        timer = 62;
                        highlightStone = 0;
                    }
                    return;
                }
                case -6: { // open the pause menu
                    // Pause is offered only in nextState 0..2. The current state is kept in
                    // dragState for resume, and finished is set directly so handleMenuKey reacts
                    // without waiting for idle frames.
                    if (nextState != 0 && nextState != 1 && nextState != 2) return;

                    dragState = state;
                    state = 8;
                    canContinue = true;
                    finished = true;
                    menuCursor = 0;
                    bonusB2 = 0;
                    bonusA = 1;
                    setBounds(0, 0, screenWidth, screenHeight);
                    return;
                }
                case -5:
                case 53: {
                    if (!finished) return;

                    // Each fire press advances nextState 0 → 1 → 2 → 3. With a dual character, the
                    // first press jumps straight to 3.
                    if (nextState == 0) {
                        startRound();
                        nextState = 1;
                        finished = false;
                        idleCounter = 0;
                        if (hasDualChar) {
                            flipped = false;
                            nextState = 3;
                            animFrame = 1;
                        }
                        return;
                    }
                    if (nextState == 1) {
                        busy = false;
                        finished = false;
                        idleCounter = 0;
                        nextState = 2;
                        busy = true;
                        return;
                    }
                    if (nextState == 2) {
                        busy = false;
                        finished = false;
                        idleCounter = 0;
                        nextState = 3;
                        animFrame = 1;
                        animating = true;
                        busy = true;
                        return;
                    }
                    // In nextState 5 or 6, fire moves phase to 72; other values ignore it.
                    if (nextState != 5 && nextState != 6) return;
                    phase = 72;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        // With a dual character before the flip, fire in nextState 0 goes to 3 without calling
        // startRound.
        switch (i) {
            case -5:
            case 53: {
                if (nextState == 0) {
                    nextState = 3;
                    animFrame = 1;
                    finished = false;
                    idleCounter = 0;
                    return;
                }
                if (nextState != 5 && nextState != 6) return;
                phase = 72;
                return;
            }
            default: {
                return;
            }
        }
    }

    public final void handleItemKey(int i) {
        switch (i) {
            case -7: {
                timer = 54;
                return;
            }
            case -6:
            case -5: {
                // A slot consumes one unit only if its count is positive, then sets actionState to
                // 31, 32, 33 or 37. An empty slot leaves actionState unchanged.
                switch (highlightStone) {
                    case 0: {
                        if (powerItems > 0) {
                            powerItems--;
                            actionState = 31;
                        }
                        break;
                    }
                    case 1: {
                        if (agilityPoints > 0) {
                            agilityPoints--;
                            actionState = 32;
                        }
                        break;
                    }
                    case 2: {
                        if (comboCount > 0) {
                            comboCount--;
                            actionState = 33;
                        }
                        break;
                    }
                    case 3: {
                        if (bonusCount > 0) {
                            bonusCount--;
                            actionState = 37;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Any value other than 30 triggers the hit-box update. This relies on actionState
                // being 30 when no item was used.
                if (actionState != 30) {
                    updateHitBox(charTypes[0], 1);
                    flagG = true;
                }
                // Fire and -7 both leave with timer 54, whether or not an item was used.
                timer = 54;
                return;
            }
            case -2: {
                // The cursor wraps over the four slots 0..3.
                highlightStone++;
                if (highlightStone > 3) {
                    highlightStone = 0;
                }
                return;
            }
            case -1: {
                highlightStone--;
                if (highlightStone < 0) {
                    highlightStone = 3;
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    public final void handlePositionKey(int i) {
        if (!finished) {
            return;
        }
        switch (i) {
            case -6: {
                // Once selectedIndex reaches 200, fire or the left soft key ends the screen and
                // adds 50 per blink tick. For example, 4 ticks add 200.
                if (selectedIndex >= 200) {
                    bonus += blinkTicks * 50;
                    phase = 73;
                }
                return;
            }
            case -5:
            case 53: {
                if (selectedIndex >= 200) {
                    bonus += blinkTicks * 50;
                    phase = 73;
                    return;
                }
                // A shot starts only when no animation is running. The position is copied into
                // hitCount and hitLimit, so later moves do not alter it.
                if (animFrame != 0) return;
                animFrame = 1;
                hitCount = ballPos[0];
                hitLimit = ballPos[1];
                return;
            }
            case -4:
            case 54: {
                // Horizontal movement has no bound. descending is true after a +3 move and false
                // after a -3 move.
                descending = true;
                ballPos[0] = ballPos[0] + 3;
                return;
            }
            case -3:
            case 52: {
                descending = false;
                ballPos[0] = ballPos[0] - 3;
                return;
            }
            case -2:
            case 56: {
                // Vertical moves are held near the bottom. Down stops once y ≥ screenHeight - 50,
                // and up stops once y ≤ screenHeight - 75. With 3-pixel steps y can pass a limit
                // by 2, so screenHeight 208 keeps y within 131..160.
                if (ballPos[1] >= screenHeight - 50) return;

                ballPos[1] = ballPos[1] + 3;
                return;
            }
            case -1:
            case 50: {
                if (ballPos[1] <= screenHeight - 75) return;
                ballPos[1] = ballPos[1] - 3;
                return;
            }
            default: {
                return;
            }
        }
    }

    /**
     * Drops the per-screen image references so System.gc() can reclaim them before the next screen
     * loads its own. backBuffer, the monNet splash images, arrowTip and bonusTip are kept.
     */
    public final void clearImages() {
        for (int i = 0; i < 5; i++)
            charImages2[i] = null;

        for (int i = 0; i < 4; i++)
            ballFrames[i] = null;
        bgImage = cloudImage = buttonImage = windImage = backgroundImage = blinkIcon = null;
        stoneImages[0] = stoneImages[1] = stoneImages[2] = stoneImages[3] = bgImage2 = null;
        for (int i = 0; i < 10; i++)
            digitImages[i] = null;

        bannerImage = null;
        for (int i = 0; i < 7; i++)
            arrowImages3[i] = null;
        arrowImages[0] = arrowImages[1] = arrowImages[2] = itemImage = null;
        for (int i = 0; i < 5; i++)
            effectImages[i] = null;
        charImages[0] = charImages[1] = charImages[2] = null;
        bulletImages[0] = bulletImages[1] = stoneImage = null;
        pieceImages[0] = pieceImages[1] = boardImage = ballImage = null;
        markerImages[0] = markerImages[1] = markerImages[2] = markerImages[3] = null;
        jadeItemImage = goldItemImage = silverItemImage = null;
        extraImages[0] = extraImages[1] = extraImages[2] = extraImages[3] = null;
        for (int i = 0; i < 5; i++)
            effectImages2[i] = null;
        coinImage = gemImage = null;
        auxImages[0] = auxImages[1] = auxImages[2] = null;
        roundImage = selectImage = popupImage = null;
        actionIcons[0] = actionIcons[1] = null;
        arrowImages2[0] = arrowImages2[1] = effectImage = arrowImage = titleImage = null;
        System.gc();
    }

    public final void drawBackBuffer() {
        // Anchor 20 (also written 0x14) is Graphics.TOP | Graphics.LEFT.
        graphics.drawImage(backBuffer, 0, 0, 20);
    }

    public final int randomInt(int i) {
        // The remainder keeps the sign of nextInt(), so abs maps it into 0..i-1. For example,
        // nextInt() = -7 with i = 5 gives -2, then 2. i must be nonzero, or the remainder throws
        // ArithmeticException.
        return Math.abs(random.nextInt() % i);
    }

    /**
     * Draws a 40x14 image centred on screen and repaints only a slightly larger box around it. For
     * example, 176x208 puts the image at (68, 97) and repaints x 66..108, y 95..112.
     */
    public final void loadLoadingImage() {
        try {
            coinImage = Image.createImage("/loading.png");
        } catch (Exception exception) {
        }
        graphics.drawImage(coinImage, (screenWidth - 40) / 2, (screenHeight - 14) / 2, 20);
        repaint((screenWidth - 41) / 2 - 1, (screenHeight - 16) / 2 - 1, 43, 18);
    }

    /**
     * The screen-sized back buffer and the first splash, a 115x87 image centred on white, are
     * built only on the first call. Every call shows the buffer and moves to state 1.
     */
    public final void initImages() {
        if (firstRun) {
            backBuffer = Image.createImage(screenWidth, screenHeight);
            bufferGraphics = backBuffer.getGraphics();
            try {
                monNetBottomBarImg = Image.createImage("/monternet_1.png");
                monNetMonternetImg = Image.createImage("/monternet_2.png");
                monNetFrameImg = Image.createImage("/mfun_logo_60S.png");
            } catch (Exception exception) {
            }
            bufferGraphics.setColor(255, 255, 255);
            bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
            bufferGraphics.drawImage(monNetBottomBarImg, (screenWidth - 115) / 2, (screenHeight - 87) / 2, 20);
            firstRun = false;
        }
        drawBackBuffer();
        state = 1;
    }

    /**
     * accumulateScore marks the first call of a state. The logo is drawn into the buffer once and
     * shown on this call and the next. The second call also switches to state 2 and sets
     * accumulateScore again, so that state runs its own setup.
     */
    public final void showLogo() {
        if (accumulateScore) {
            // The fill uses the colour last set on bufferGraphics, which is white after
            // initImages.
            bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
            bufferGraphics.drawImage(monNetMonternetImg, 0, 0, 0x14);
            bufferGraphics.drawImage(monNetFrameImg, (screenWidth - 108) / 2, screenHeight - 106, 20);
            accumulateScore = false;
            frameCount = 1;
        }
        if (frameCount > 0) {
            drawBackBuffer();
            if (frameCount > 1) {
                accumulateScore = true;
                state = 2;
                finished = false;
                idleCounter = 0;
                return;
            }
            frameCount++;
        }
    }

    /**
     * The first call, with accumulateScore true, frees the previous screen's images and loads the
     * intro set; later calls only draw. A failed load skips the rest of its try block.
     */
    public final void updateIntro() {
        if (accumulateScore) {
            clearImages();
            drawDayBackground();
            try {
                charImages2[1] = Image.createImage("/char1_2.png");
                charImages2[0] = Image.createImage("/char1_1.png");
                charImages2[2] = Image.createImage("/char1_5.png");
                arrowImages3[0] = Image.createImage("/intro.png");
                arrowImages3[1] = Image.createImage("/press.png");
                stoneImages[0] = Image.createImage("/intro_stone.png");
                arrowImages3[2] = Image.createImage("/intro_stoneWindE.png");
                arrowImages3[3] = Image.createImage("/intro_strikeE.png");
            } catch (Exception exception) {
            }
            try {
                arrowTip = Image.createImage("/jt_01.png");
                bonusTip = Image.createImage("/jt_02.png");
            } catch (Exception exception) {
            }
            animFrame = 0;
            iconX[0] = (screenWidth - 30) / 2;
            iconY[0] = screenHeight - 70;
            // blinkFrame holds the title's y coordinate here, not a frame count.
            blinkFrame = originX - 5;
            if (soundOn != 0) {
                callback.playIntro();
            }
            accumulateScore = false;
        }
        drawBackBuffer();
        drawAnimationFrame();
        drawThrowAnimation();
        // Title drop-in. On frames 16..22 the offsets are +2, +2, -2, -2, +1, +1, -1. If each
        // frame value is drawn once, the title comes to rest 1 pixel below its start of originX -
        // 5.
        if (animFrame >= 16) {
            // title bounces into place
            graphics.drawImage(arrowImages3[0], (screenWidth - 108) / 2, blinkFrame, 0x14);
            if (animFrame < 18) {
                blinkFrame += 2;
            } else if (animFrame < 20) {
                blinkFrame -= 2;
            } else if (animFrame < 22) {
                blinkFrame += 1;
            } else if (animFrame == 22) {
                blinkFrame -= 1;
            }
        }
        graphics.drawImage(arrowImages3[1], (screenWidth - 65) / 2, screenHeight - 20, 0x14);
        // The key handlers return early while finished is false and reset idleCounter to 0. This
        // re-arms them on the third call after that reset.
        if (!finished && idleCounter >= 2) {
            finished = true;
            return;
        }
        if (!finished && idleCounter < 2) {
            idleCounter++;
        }
    }
}
