import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Main canvas and game loop. state picks the screen and timer picks the sub-screen while state is
 * 4. Key codes follow the Nokia FullCanvas numbering: -1/-2 up/down, -3/-4 left/right, -5 select,
 * -6/-7 left/right soft key, 49..53 the digit keys 1..5.
 */
public final class GameCanvas extends FullCanvas
  implements Runnable, GameText {
  public TStone stone;
  public SoundManager callback;
  public Graphics graphics;
  public Graphics bufferGraphics;
  public Thread thread;
  public Random random;
  public RecordStore recordStore;
  public Image titleImage;
  public Image infoImage;
  public Image imgBoard;
  public Image arrowTip;
  public Image cloudImage;
  public Image windImage;
  public Image[] charImages2 = new Image[5];
  public Image[] ballFrames = new Image[4];
  public Image bgImage;
  public Image bgImage2;
  public Image logoImage;
  public Image backgroundImage;
  public Image frameImage;
  public Image ballImage;
  public Image[] markerImages = new Image[4];
  public Image gemImage;
  public Image[] digitImages = new Image[10];
  public Image coinImage;
  public Image[] arrowImages3 = new Image[7];
  public Image[] charImages = new Image[3];
  public Image stoneImage;
  public Image[] effectImages = new Image[5];
  public Image[] auxImages = new Image[3];
  public Image[] bulletImages = new Image[2];
  public Image imgTarget;
  public Image blinkIcon;
  public Image[] actionIcons = new Image[2];
  public Image boardImage;
  public Image bannerImage;
  public Image[] stoneImages = new Image[4];
  public Image arrowImage;
  public Image selectImage;
  public Image buttonImage;
  public Image[] extraImages = new Image[4];
  public Image[] effectImages2 = new Image[5];
  public Image[] arrowImages = new Image[3];
  public Image itemImage;
  public Image popupImage;
  public Image jadeItemImage;
  public Image[] pieceImages = new Image[2];
  public Image[] arrowImages2 = new Image[2];
  public Image goldItemImage;
  public Image silverItemImage;
  public Image effectImage;
  public Image overlayImage;
  public byte state;
  public byte timer;
  public byte actionCode;
  public byte actionState;
  public byte phase;
  public byte mainMenuCursor;
  public byte evaluateStones;
  public boolean first2;
  public boolean confirmed;
  public boolean busy;
  public boolean firstRun = true;
  public int blinkCounter;
  public byte[] menuCursors = new byte[6];
  private int originX;
  private int originY;
  private int screenWidth;
  private int screenHeight;
  public byte drawBlink;
  public byte soundOn;
  public boolean finished;
  public byte returnState;
  public byte result;
  public byte menuCursor;
  public byte shopState;
  public byte animFrame2;
  public byte indexC;
  public int[] iconX = new int[4];
  public int[] iconY = new int[4];
  public int[] markerX = new int[4];
  public int[] markerY = new int[4];
  public int pulseTick;
  public int animFrame;
  public boolean nextScene;
  public int pendingScreen;
  public int lastPosition;
  public boolean cleared;
  public int moveStep;
  public int transitionPhase;
  public byte nextState;
  public int difficulty;
  public int bonus;
  public int bestTime;
  public int attempts;
  public byte slotCount;
  public boolean activeFlag;
  public int bonus2;
  public int elapsed;
  public int blinkFrame;
  public int[] blinkPos = new int[2];
  public int[] panelPos = new int[2];
  public int gaugeOffset = 0;
  public int offsetB = 0;
  public int[] offsetsA = new int[3];
  public byte introTimer;
  /**
   * The four path tables hold 30 values each. Keep each X table the same length as its matching Y
   * table.
   */
  public int[] pathX1 = { 28, 48, 72, 101, 144, 36, 57, 85, 100, 117, 148, 114, 88, 68, 49, 90, 114, 142, 44, 135, 161, 69,
      86, 107, 111, 108, 142, 148, 99, 137 };
  public int[] pathY1 = { 22, 20, 20, 17, 26, 59, 51, 38, 46, 43, 50, 60, 66, 65, 79, 86, 94, 85, 99, 98, 101, 105, 131,
      116, 128, 142, 124, 140, 163, 168 };
  public int[] pathX2 = { 24, 18, 39, 51, 55, 59, 73, 74, 73, 89, 96, 99, 94, 104, 89, 117, 128, 123, 113, 117, 151, 146,
      152, 141, 128, 154, 147, 162, 139, 130 };
  public int[] pathY2 = { 20, 43, 59, 38, 91, 75, 21, 83, 121, 41, 58, 89, 113, 145, 159, 14, 35, 62, 89, 118, 24, 36, 71,
      91, 111, 113, 137, 140, 150, 163 };
  public byte[] colorCodes = new byte[3];
  public int attackCount = 0;
  public int[] ballPos = new int[6];
  public int blinkCycle;
  public int remaining;
  public boolean[] doneFlags = new boolean[3];
  public byte activeCount;
  public int[] moleX = new int[4];
  public int[] attackRange = new int[4];
  public boolean roundActive;
  public boolean screenChanged;
  public byte choiceIndex;
  public boolean[] choiceShown = new boolean[4];
  public boolean bonusRound;
  public byte bonusHits;
  public byte bonusIndex;
  public int[] slotTop = new int[3];
  public int[] slotLeft = new int[3];
  public int[] slotY = new int[3];
  public int[] slotBottom = new int[3];
  public int[] counts = new int[3];
  public int count;
  public int[] slotAge = new int[3];
  public int[] slotLimit = new int[3];
  public boolean[] activeFlags2 = new boolean[3];
  public int maxLevel = 3;
  public int minLevel = 1;
  public int currentLevel = 1;
  public int[] frameX = new int[3];
  public int[] ruleIds = new int[3];
  public int[] slotC = new int[3];
  public boolean[] activeFlags = new boolean[3];
  public boolean[] hitFlags = new boolean[3];
  public boolean[] clearedFlags = new boolean[3];
  public boolean blocked;
  public boolean canContinue;
  public int selectedRound;
  public int selectedDifficulty;
  public int sceneState;
  public boolean descending;
  public byte dragState;
  public byte flashState;
  public byte rate;
  public boolean autoPlay;
  public byte needStone;
  public int boundX;
  public int boundY;
  public int boundW;
  public int boundH;
  public boolean animating;
  public byte[] charTypes = new byte[3];
  public byte[] bonusCounts = new byte[3];
  public byte[] bonusRegionsB = new byte[15];
  public byte[] cardPool = new byte[15];
  public byte[] bonusRegionsA = new byte[15];
  public byte group;
  public int level;
  public int[] gridPosX = new int[6];
  public int digitCount1;
  public int[] comboDigitValues = new int[6];
  public int frameCount;
  public int[] counts2 = new int[2];
  public int hitCount;
  public int reqPower;
  public int leftDigitCount;
  public int gaugeMax;
  public byte frameTick;
  public byte buffCount2;
  public byte skillCount;
  public byte expectedActionCount;
  public int gaugeBonus;
  public byte areaLevel;
  public byte dangerLevel;
  public byte climateType;
  public byte pendingChoice;
  public byte climateCountdown;
  public byte agilityPoints;
  public byte aiReactionDelay;
  public byte comboCount;
  public byte bonusLevel;
  public byte charLevel;
  public byte bonusKind;
  public byte round;
  public byte buffCount;
  public byte offsetY;
  public byte offsetX;
  public byte unlockId;
  public byte menuIndex;
  public byte lastPressed;
  public byte mode;
  public byte mode2;
  public int digitCount2;
  public byte gamePhase;
  public int runValue;
  public byte climateIndex;
  public boolean flipping = false;
  public byte subTurn;
  public byte climateLength;
  public byte charType;
  public int[] frameW = new int[3];
  public byte secondCharType;
  public byte currentPattern = 0;
  public int[] cardX = new int[15];
  public int[] cardY = new int[15];
  public int catY;
  public int bgY;
  public byte bitsA = 0;
  public byte bitsC = 0;
  public boolean[] markFlags = new boolean[3];
  public byte type3;
  public byte lastIndex;
  public boolean returning;
  public byte number;
  public boolean dualChar;
  public boolean flipped;
  public byte countA;
  public int eventChance;
  public boolean challengeFailed;
  public byte drawTimer;
  public int targetY;
  public int flyFrame;
  public int hitCount2;
  public byte hintState;
  public boolean challengeWon;
  public int cursorPos = 0;
  public byte[] stoneColors = new byte[3];
  public boolean fired;
  public int[] makerYOffset = new int[3];
  public int markerX2;
  public int[] makerSpriteW = new int[3];
  public int referenceY;
  public int[] upperFontH = new int[3];
  public int startX;
  public int[] makerHeight = new int[3];
  public int secondX;
  public int[] upperYOffset = new int[3];
  public int[] upperStep = new int[3];
  public int[] firstOffset = new int[3];
  public int secondLength;
  public int[] firstSpeed = new int[3];
  public int[] spriteX = new int[3];
  public int[] spriteW = new int[3];
  public int[] frameY = new int[3];
  public int[] pairA = new int[3];
  public int[] pairB = new int[3];
  public int[] pairC = new int[3];
  public byte type4;
  public byte type5;
  public byte type6;
  public int[] startPos = new int[2];
  public int[] endPos = new int[2];
  public int[] startSpeed = new int[2];
  public int[] endSpeed = new int[2];
  public int topY;

  public GameCanvas(TStone stone)
  {
    this.stone = stone;
    // The loop thread starts before the fields below are set, so its first repaints can arrive
    // early. Until state becomes 10 at the end of the constructor, paint falls to its default
    // branch and draws nothing.
    startThread();
    this.random = new Random();
    this.screenWidth = getWidth();
    this.screenHeight = getHeight();
    // center the 120x114 play area on larger screens
    if ((this.screenWidth <= 120) && (this.screenHeight <= 114)) {
      this.originX = 0;
      this.originY = 0;
    }
    else {
      // Example: a 176x208 screen gives originX 28 and originY 47. This branch runs when either
      // side is larger than the play area, so a side smaller than the play area gets a negative
      // origin.
      this.originX = ((this.screenWidth - 120) / 2);
      this.originY = ((this.screenHeight - 114) / 2);
    }
    // The repaint rectangle starts as the whole screen. setBounds and resetBounds change it later.
    this.boundX = 0;
    this.boundY = 0;
    this.boundW = this.screenWidth;
    this.boundH = this.screenHeight;
    this.soundOn = 1;
    this.rate = 1;
    this.callback = new SoundManager();
    this.callback.loadIntroSound();
    this.callback.loadEffects();
    // State 10 makes the next paint load the images.
    this.state = 10;
    this.first2 = true;
  }

  public final void startThread() {
    this.busy = true;
    this.thread = new Thread(this);
    this.thread.start();
  }

  /**
   * Frame loop: one repaint per tick until busy is cleared, then the app exits from this thread.
   * busy is cleared by the end key, main menu item 4, or digit key 5 on the main menu.
   */
  public final void run() {
    while (this.busy) {
      repaint(this.boundX, this.boundY, this.boundW, this.boundH);
      try {
        // rate 0 is 150 ms per frame and rate 1 is 100 ms; any other value is 50 ms.
        // handleOptionsKey keeps rate in 0..2.
        if (this.rate == 0) {
          Thread.sleep(150L);
        }
        else if (this.rate == 1) {
          Thread.sleep(100L);
        }
        else Thread.sleep(50L);
      } catch (Exception e) {
      }
    }
    this.stone.exitApp();
  }

  public final void paint(Graphics screenGraphics) {
    this.graphics = screenGraphics;
    // Face system, plain style, small size. It is set on every paint because the Graphics object
    // can differ between calls.
    this.graphics.setFont(Font.getFont(0, 0, 8));
    switch (this.state) {
    case 1:
      try {
        // This 700 ms pause happens inside paint, so it holds the paint call before the logo is
        // drawn.
        Thread.sleep(700L);
      }
      catch (Exception e) {
      }
      showLogo();
      break;
    case 2:
      updateIntro();
      break;
    case 3:
      // After a resume, the back buffer is redrawn once and the flag is cleared so this happens
      // only once per pause.
      if (this.stone.isPaused) {
        drawBackBuffer();
        this.stone.isPaused = false;
      }
      drawMainMenu3();
      break;
    case 4:
      if (((this.timer == 62) || (this.timer == 55)) && (this.stone.isPaused)) {
        drawBackBuffer();
        this.stone.isPaused = false;
      }
      // Timer 54 is active play. first2 is set true on every sub-screen change, so the init block
      // under it runs once per entry.
      if (this.timer == 54) {
        if (this.first2) {
          clearState();
          drawStatus();
          this.finished = false;
          this.dragState = 0;
          this.first2 = false;
        }
        if (this.nextState == 2) {
          try {
            // Extra per-frame delay that depends on the first character type. Types other than 1
            // and 2 add none.
            if (this.charTypes[0] == 1)
              Thread.sleep(20L);
            else if (this.charTypes[0] == 2) {
              Thread.sleep(40L);
            }
          }
          catch (Exception e) {
          }
        }
        else if ((this.nextState == 3) && (!this.animating))
        {
          // animating guards this block so scoring and slot setup run once per drop, not on every
          // frame.
          scoreStones();
          // Slots and item images are rebuilt unless all three colour codes are 4.
          if ((this.colorCodes[0] != 4) || (this.colorCodes[1] != 4) || (this.colorCodes[2] != 4))
          {
            initSlots();
            loadItemImages();
          }
          chooseStoneState();
          this.animating = true;
        }
        else if (this.nextState == 4) {
          if (this.flashState >= 2)
            resetBounds();
        }
        else if (((this.nextState == 5) || (this.nextState == 6)) && (this.actionCode == 72)) {
          // actionCode goes from 72 back to 71 so this round change is handled on one frame only.
          this.actionCode = 71;
          // With two characters, the first pass only flips to the second character. The round is
          // resumed on the next pass, when flipped is already true.
          if ((this.dualChar) && (!this.flipped)) {
            startRound();
            if (this.nextState == 5) {
              this.finished = false;
              this.dragState = 0;
            }
            this.flipped = true;
            this.finished = false;
            this.dragState = 0;
            System.gc();
          } else {
            startRound();
            resetTurn();
            // With two characters and the game not ending, play returns to the drop phase for the
            // second character.
            if ((this.dualChar) && (this.actionCode != 73)) {
              this.flipped = false;
              this.nextState = 3;
              this.animFrame = 0;
              this.descending = false;
              rollDrop();
              if (this.actionState != 30) {
                updateHitBox(this.secondCharType, 2);
              }
            }
            this.finished = false;
            this.dragState = 0;
            System.gc();
          }
        }
        drawScene();
        // Checked after drawScene, so the final scene frame is drawn before switching to the score
        // screen (timer 55).
        if (this.actionCode == 73) {
          this.actionCode = 71;
          finishGame();
          this.timer = 55;
          this.first2 = true;
          this.finished = false;
          this.dragState = 0;
        }
      }
      else if (this.timer == 64) {
        if (this.first2) {
          clearState();
          drawHud();
          this.first2 = false;
        }
        drawInfoScreen();
      }
      else if (this.timer == 62) {
        drawFieldScreen();
      }
      else if (this.timer == 55) {
        drawScoreScreen();
      } else if (this.timer == 51) {
        if (this.first2) {
          clearImages();
          prepareBoard();
          if (this.blocked) {
            advanceSelection();
            this.blocked = false;
          }
          this.first2 = false;
        }
        drawState();
        drawSoftKeys(1);
        drawSoftKeys(3);
      } else if (this.timer == 61) {
        if (this.first2) {
          loadResources();
          resetCounts();
          this.first2 = false;
        }
        drawResultScreen();
      }
      break;
    case 5:
      drawIntroMenu();
      break;
    case 6:
      drawContactInfo();
      break;
    case 7:
      drawRecordScreen();
      break;
    case 8:
      drawMainMenu();
      break;
    case 10:
      if (this.graphics == null) {
        this.graphics = screenGraphics;
        this.frameCount = 1;
      }
      initImages();
      break;
    case 11:
      drawStartMenu();
      break;
    case 12:
      drawHelpPage();
      break;
    case 13:
      drawItemPage();
      break;
    case 14:
      drawSkillPage();
      break;
    case 15:
      drawWindTipsPage();
      break;
    case 16:
      drawTutorial();
      break;
    case 17:
      drawSoundMenu();
      break;
    case 18:
      // animFrame2 picks between the game screen (0) and slot selection (1). Other values draw
      // nothing.
      if (this.animFrame2 == 0)
        drawGameScreen();
      else if (this.animFrame2 == 1)
        drawSlotSelect();
      break;
    // States 21 and 22 share one screen and one key handler.
    case 21:
    case 22:
      drawContinueScreen();
      break;
    default:
      break;
    }
  }

  public final void keyPressed(int keyCode)
  {
    // -11: end key stops the game loop
    if (keyCode == -11) {
      // Dispatch still continues below for the same key.
      this.busy = false;
    }

    // Most screens ignore keys until finished is set. Every screen change clears finished and
    // dragState together.
    if (this.state == 4) {
      if (this.timer == 54)
        handleConfirmKey(keyCode);
      else if (this.timer == 61)
        handlePositionKey(keyCode);
      else if (this.timer == 62)
        handleItemKey(keyCode);
      else if (this.timer == 55) {
        switch (keyCode) {
        case -6:
          this.actionCode = 73;
          this.finished = false;
          this.dragState = 0;
          break;
        default:
          break;
        }
      }
      else if (this.timer == 51) {
        // Timer 51 ignores keys until finished is set. The score screen (55) accepts the left soft
        // key at once.
        if (this.finished)
          handleGameKey(keyCode);
      }
      else if ((this.timer == 64) &&
        (this.finished)) {
        switch (keyCode) {
        case -5:
          this.actionCode = 73;
          break;
        default:
          break;
        }
      }
    }
    else if (this.state == 2) {
      // Any key ends the intro once it has finished and opens the main menu with autoPlay on.
      if (this.finished) {
        this.first2 = true;
        this.confirmed = true;
        this.state = 3;
        this.autoPlay = true;
      }
    }
    else if (this.state == 3) {
      if (this.finished) {
        handleMenuSelect(keyCode);
      }
    }
    else if ((this.state == 5) || (this.state == 12) || (this.state == 13) || (this.state == 14) || (this.state == 15) || (this.state == 16))
    {
      // The help menu and its five pages share one key handler.
      handleLevelKey(keyCode);
    }
    else if (this.state == 6)
      handleHelpKey(keyCode);
    else if (this.state == 11) {
      if (this.finished) {
        switch (keyCode) {
        case -7:
          this.state = 3;
          break;
        case -6:
        case -5:
          this.first2 = true;
          // Select on cursor 0 (or 2) starts a new game through the order screen (state 18).
          // Cursor 1 opens the records screen. Any other cursor value does nothing.
          if ((this.evaluateStones != 0) && (this.evaluateStones != 2)) {
            if (this.evaluateStones == 1) {
              this.state = 7;
              this.finished = false;
              this.dragState = 0;
            }
            break;
          }
          setBounds(0, 0, this.screenWidth, this.screenHeight);
          this.state = 18;
          this.animFrame2 = 0;
          this.indexC = 0;
          this.blocked = false;
          this.canContinue = false;
          this.finished = false;
          this.dragState = 0;
          break;
        case -2:
        case -1:
          // Up and down both toggle the cursor between 0 and 1.
          if (this.evaluateStones == 0) {
            this.evaluateStones = 1;
            break;
          }
          this.evaluateStones = 0;
          break;
        // Digit keys 1 and 2 are shortcuts that skip the cursor.
        case 49:
          this.first2 = true;
          setBounds(0, 0, this.screenWidth, this.screenHeight);
          this.state = 18;
          this.animFrame2 = 0;
          this.indexC = 0;
          this.blocked = false;
          this.canContinue = false;
          this.finished = false;
          this.dragState = 0;
          break;
        case 50:
          this.first2 = true;
          this.state = 7;
          this.finished = false;
          this.dragState = 0;
          break;
        default:
          break;
        }
      }
    }
    else if (this.state == 18) {
      handleOrderKey(keyCode);
    }
    else if (this.state == 17) {
      handleOptionsKey(keyCode);
    }
    else if (this.state == 7) {
      if (this.finished) {
        switch (keyCode) {
        case -7:
          this.state = 11;
          this.first2 = true;
          this.confirmed = true;
          break;
        case -6:
        case -5:
          // The game can be entered from the records screen only when blocked is set. It enters at
          // timer 51 with gamePhase 0.
          if (this.blocked) {
            this.state = 4;
            this.timer = 51;
            this.gamePhase = 0;
            this.first2 = true;
            this.finished = false;
            this.dragState = 0;
          }
          break;
        default:
          break;
        }
      }
    }
    else if (this.state == 8)
      handleMenuKey(keyCode);
    else if ((this.state == 21) || (this.state == 22))
      switch (keyCode) {
      // Not gated by finished: the left soft key always returns to the main menu.
      case -6:
        this.state = 3;
        this.first2 = true;
        this.confirmed = true;
        this.blinkCounter = 0;
        this.finished = false;
        this.dragState = 0;
        break;
      default:
        break;
      }
  }

  /**
   * Main menu. The cursor wraps over items 0..4. Item 4 (or digit key 5) clears busy, so the loop
   * thread exits the app.
   */
  public final void handleMenuSelect(int keyCode)
  {
    switch (keyCode) {
    case -6:
    case -5:
      if (this.mainMenuCursor == 0) {
        this.state = 11;
        this.evaluateStones = 0;
        this.finished = false;
        this.dragState = 0;
      } else if (this.mainMenuCursor == 1) {
        this.state = 5;
        this.menuCursors[0] = 0;
        this.finished = false;
        this.dragState = 0;
      } else if (this.mainMenuCursor == 2) {
        this.state = 17;
        this.drawBlink = 0;
      } else if (this.mainMenuCursor == 3) {
        this.state = 6;
      } else if (this.mainMenuCursor == 4) {
        this.busy = false;
      }
      break;
    case -2:
      // mainMenuCursor is a byte. Stepping below 0 gives -1, which the wrap below turns into 4.
      this.mainMenuCursor++;
      if (this.mainMenuCursor > 4) {
        this.mainMenuCursor = 0;
      }
      break;
    case -1:
      this.mainMenuCursor--;
      if (this.mainMenuCursor < 0) {
        this.mainMenuCursor = 4;
      }
      break;
    // Digit keys 1..5 select an item directly and move the cursor there.
    case 49:
      this.mainMenuCursor = 0;
      this.state = 11;
      this.evaluateStones = 0;
      this.finished = false;
      this.dragState = 0;
      break;
    case 50:
      this.mainMenuCursor = 1;
      this.state = 5;
      this.menuCursors[0] = 0;
      this.finished = false;
      this.dragState = 0;
      break;
    case 51:
      this.mainMenuCursor = 2;
      this.state = 17;
      this.drawBlink = 0;
      break;
    case 52:
      this.mainMenuCursor = 3;
      this.state = 6;
      break;
    case 53:
      this.busy = false;
      break;
    default:
      break;
    }
  }

  /**
   * Help menu (state 5) and its pages (12..16). Keys are ignored until finished is set. The menu
   * cursor wraps over 0..4. Each page cursor is clamped, not wrapped.
   */
  public final void handleLevelKey(int keyCode)
  {
    if (this.finished)
      if (this.state == 5) {
        switch (keyCode) {
        case -7:
          // With canContinue set, back goes to state 8. Otherwise it goes to the main menu.
          if (this.canContinue) {
            this.state = this.returnState;
            this.state = 8;
            this.finished = false;
            this.dragState = 0;
          } else {
            this.state = 3;
          }
          break;
        case -6:
        case -5:
          // Each page resets its own cursor to 0 on entry.
          if (this.menuCursors[0] == 0) {
            this.state = 12;
            this.menuCursors[1] = 0;
          } else if (this.menuCursors[0] == 1) {
            this.state = 13;
            this.menuCursors[2] = 0;
          } else if (this.menuCursors[0] == 2) {
            this.state = 14;
            this.menuCursors[3] = 0;
          } else if (this.menuCursors[0] == 3) {
            this.state = 15;
            this.menuCursors[4] = 0;
          } else if (this.menuCursors[0] == 4) {
            this.state = 16;
            this.menuCursors[5] = 0;
          }
          break;
        case -2:
          this.menuCursors[0]++;
          if (this.menuCursors[0] > 4) {
            this.menuCursors[0] = 0;
          }
          break;
        case -1:
          this.menuCursors[0]--;
          if (this.menuCursors[0] < 0) {
            this.menuCursors[0] = 4;
          }
          break;
        case 49:
          this.menuCursors[0] = 0;
          this.state = 12;
          this.menuCursors[1] = 0;
          break;
        case 50:
          this.menuCursors[0] = 1;
          this.state = 13;
          this.menuCursors[2] = 0;
          break;
        case 51:
          this.menuCursors[0] = 2;
          this.state = 14;
          this.menuCursors[3] = 0;
          break;
        case 52:
          this.menuCursors[0] = 3;
          this.state = 15;
          this.menuCursors[4] = 0;
          break;
        case 53:
          this.menuCursors[0] = 4;
          this.state = 16;
          this.menuCursors[5] = 0;
          break;
        default:
          break;
        }
      }
      else if (this.state == 12) {
        switch (keyCode) {
        case -7:
          this.state = 5;
          this.finished = false;
          this.dragState = 0;
          break;
        // Right and left step the page cursor, clamped to 0..8 on this page. The other pages clamp
        // to 0..7, 0..2, 0..10 and 0..3.
        case -4:
          this.menuCursors[1]++;
          if (this.menuCursors[1] > 8) {
            this.menuCursors[1] = 8;
          }
          break;
        case -3:
          this.menuCursors[1]--;
          if (this.menuCursors[1] < 0) {
            this.menuCursors[1] = 0;
          }
          break;
        default:
          break;
        }
      }
      else if (this.state == 13) {
        switch (keyCode) {
        case -7:
          this.state = 5;
          this.finished = false;
          this.dragState = 0;
          break;
        case -4:
          this.menuCursors[2]++;
          if (this.menuCursors[2] > 7) {
            this.menuCursors[2] = 7;
          }
          break;
        case -3:
          this.menuCursors[2]--;
          if (this.menuCursors[2] < 0) {
            this.menuCursors[2] = 0;
          }
          break;
        default:
          break;
        }
      }
      else if (this.state == 14) {
        switch (keyCode) {
        case -7:
          this.state = 5;
          this.finished = false;
          this.dragState = 0;
          break;
        case -4:
          this.menuCursors[3]++;
          if (this.menuCursors[3] > 2) {
            this.menuCursors[3] = 2;
          }
          break;
        case -3:
          this.menuCursors[3]--;
          if (this.menuCursors[3] < 0) {
            this.menuCursors[3] = 0;
          }
          break;
        default:
          break;
        }
      }
      else if (this.state == 15) {
        switch (keyCode) {
        case -7:
          this.state = 5;
          this.finished = false;
          this.dragState = 0;
          break;
        case -4:
          this.menuCursors[4]++;
          if (this.menuCursors[4] > 10) {
            this.menuCursors[4] = 10;
          }
          break;
        case -3:
          this.menuCursors[4]--;
          if (this.menuCursors[4] < 0) {
            this.menuCursors[4] = 0;
          }
          break;
        default:
          break;
        }
      }
      else if (this.state == 16) {
        switch (keyCode) {
        case -7:
          this.state = 5;
          this.finished = false;
          this.dragState = 0;
          break;
        case -4:
          this.menuCursors[5]++;
          if (this.menuCursors[5] > 3) {
            this.menuCursors[5] = 3;
          }
          break;
        case -3:
          this.menuCursors[5]--;
          if (this.menuCursors[5] < 0) {
            this.menuCursors[5] = 0;
          }
          break;
        default:
          break;
        }
      }
      else if (this.state == 13)
        switch (keyCode) {
        case -7:
          this.state = 5;
          this.finished = false;
          this.dragState = 0;
          break;
        case -4:
          this.menuCursors[3]++;
          if (this.menuCursors[3] > 1) {
            this.menuCursors[3] = 1;
          }
          break;
        case -3:
          this.menuCursors[3]--;
          if (this.menuCursors[3] < 0) {
            this.menuCursors[3] = 0;
          }
          break;
        default:
          break;
        }
  }

  /**
   * Options screen. It is not gated by finished. drawBlink picks the row: 0 is sound, 1 is frame
   * rate.
   */
  public final void handleOptionsKey(int keyCode)
  {
    switch (keyCode) {
    // Back behaves as in the help menu: state 8 with canContinue set, otherwise the main menu.
    case -7:
      if (this.canContinue) {
        this.finished = false;
        this.dragState = 0;
        this.state = this.returnState;
        this.state = 8;
        return;
      }
      this.state = 3;
      break;
    // On the sound row, left and right both toggle soundOn between 0 and 1. On the rate row they
    // cycle rate through 0..2 with wraparound.
    case -4:
      if (this.drawBlink == 0) {
        if (this.soundOn == 0) {
          this.soundOn = 1;
        } else {
          this.soundOn = 0;
        }
      } else {
        this.rate++;
        if (this.rate > 2) {
          this.rate = 0;
        }
      }
      break;
    case -3:
      if (this.drawBlink == 0) {
        if (this.soundOn == 0) {
          this.soundOn = 1;
        } else {
          this.soundOn = 0;
        }
      } else {
        this.rate--;
        if (this.rate < 0) {
          this.rate = 2;
        }
      }
      break;
    // Up and down both switch between the two rows.
    case -2:
    case -1:
      if (this.drawBlink == 0) {
        this.drawBlink = 1;
      } else {
        this.drawBlink = 0;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Only the right soft key is handled here; it goes back to the main menu.
   */
  public final void handleHelpKey(int keyCode) {
    switch (keyCode) {
    case -7:
      this.state = 3;
      break;
    default:
      break;
    }
  }
}
