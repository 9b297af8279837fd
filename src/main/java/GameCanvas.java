import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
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
  public Image bufferImage;
  public Image monternetLogoImage;
  public Image monternetSplashImage;
  public Image mfunLogoImage;
  public Image leftTipImage;
  public Image rightTipImage;
  public Image[] playerImages = new Image[5];
  public Image[] opponentImages = new Image[4];
  public Image bgImage;
  public Image bgCloudImage;
  public Image scoreFlagImage;
  public Image windStripImage;
  public Image targetViewImage;
  public Image timeOverImage;
  public Image[] normalStoneImages = new Image[4];
  public Image stoneIconImage;
  public Image[] digitImages = new Image[10];
  public Image comboDigitsImage;
  public Image[] screenImages = new Image[7];
  public Image[] flagImages = new Image[3];
  public Image yardImage;
  public Image[] windSpeedImages = new Image[5];
  public Image[] flyingStoneImages = new Image[3];
  public Image[] bulletImages = new Image[2];
  public Image faceImage;
  public Image rainImage;
  public Image[] stoneEffectImages = new Image[2];
  public Image stoneLabelImage;
  public Image comboLabelImage;
  public Image[] itemStoneImages = new Image[4];
  public Image jadeStoneImage;
  public Image goldStoneImage;
  public Image silverStoneImage;
  public Image[] fishImages = new Image[4];
  public Image[] hitImages = new Image[5];
  public Image[] regionMarkImages = new Image[3];
  public Image mapMarkerImage;
  public Image mapImage;
  public Image frameCornersImage;
  public Image[] versusImages = new Image[2];
  public Image[] arrowImages2 = new Image[2];
  public Image menuHighlightImage;
  public Image pageArrowsImage;
  public Image loadingImage;
  public Image titleLabelImage;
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
    // The font is set on every paint because the Graphics object can differ between calls.
    this.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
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
          loadPlayImages();
          setPanelPositions();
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
          rateStones();
          // Slots and item images are rebuilt unless all three colour codes are 4.
          if ((this.colorCodes[0] != 4) || (this.colorCodes[1] != 4) || (this.colorCodes[2] != 4))
          {
            initSlots();
            loadItemImages();
          }
          startHighlight();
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
          loadPlayImages();
          setPanelPositions();
          loadVersusImages();
          this.first2 = false;
        }
        drawVersus();
      }
      else if (this.timer == 62) {
        drawCounts();
      }
      else if (this.timer == 55) {
        drawScoreScreen();
      } else if (this.timer == 51) {
        if (this.first2) {
          clearImages();
          loadTribeImages();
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
        this.finished = false;
        this.dragState = 0;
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
        // Digit keys 1 and 2 are shortcuts: key 1 puts the cursor on the new game and starts it,
        // key 2 opens the records screen and leaves the cursor.
        case 49:
          this.first2 = true;
          this.evaluateStones = 0;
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


    // Pause menu; keys 49..52 (digits 1..4) pick an entry directly
    public final void handleMenuKey(int i) {
        // Keys are ignored until finished is set.
        if (!finished) {
            return;
        }
        if (shopState == 1) { // exit confirmation
            switch (i) {
                case -5: {
                    // Left and right toggle menuCursor between 0 and 1. Entry sets it to 1, so
                    // pressing fire at once returns to the pause menu, and only menuCursor = 0 exits.
                    if (menuCursor == 0) {
                        state = 3;
                        first2 = true;
                        confirmed = true;
                        canContinue = false;
                        returnState = 0;
                        return;
                    }
                    shopState = 0;
                    return;
                }
                case -4: {
                    if (menuCursor == 0) {
                        menuCursor = 1;
                        return;
                    }
                    menuCursor = 0;
                    return;
                }
                case -3: {
                    if (menuCursor == 0) {
                        menuCursor = 1;
                        return;
                    }
                    menuCursor = 0;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        switch (i) {
            case -5: {
                if (result == 0) {
                    // Resume restores the state saved in returnState when the menu opened, then
                    // clears it.
                    state = returnState;
                    canContinue = false;
                    returnState = 0;
                    return;
                }
                if (result == 1) {
                    state = 5;
                    menuCursors[0] = 0;
                    return;
                }
                if (result == 2) {
                    state = 17;
                    drawBlink = 0;
                    return;
                }
                if (result == 3) {
                    shopState = 1;
                    menuCursor = 1;
                    return;
                }
                return;
            }
            case -2: {
                // Up and down wrap around the four entries 0..3.
                result++;
                if (result > 3) {
                    result = 0;
                }
                return;
            }
            case -1: {
                result--;
                if (result < 0) {
                    result = 3;
                }
                return;
            }
            // Digit shortcuts act like fire on that entry and also move result so the
            // highlight matches.
            case 49: {
                result = 0;
                state = returnState;
                canContinue = false;
                returnState = 0;
                return;
            }
            case 50: {
                result = 1;
                state = 5;
                menuCursors[0] = 0;
                return;
            }
            case 51: {
                result = 2;
                state = 17;
                drawBlink = 0;
                return;
            }
            case 52: {
                result = 3;
                shopState = 1;
                menuCursor = 1;
                return;
            }
            default: {
                return;
            }
        }
    }

    public final void handleGameKey(int i) {
        if (gamePhase == 0) {
            switch (i) {
                case -7: {
                    gamePhase = 16;
                    // menuCursor = 1 starts the cursor on the cancelling option; only menuCursor = 0
                    // confirms the quit.
                    menuCursor = 1;
                    return;
                }
                case -6:
                case -5: {
                    // Cell 14 skips the combination checks and depends only on isHandFull().
                    if (currentPattern == 14) {
                        if (isHandFull()) {
                            gamePhase = 1;
                            finished = false;
                            dragState = 0;
                            return;
                        }
                        gamePhase = 5;
                        finished = false;
                        dragState = 0;
                        return;
                    }
                    // With cards held, containsCard settles the outcome itself and leaves
                    // gamePhase as it is. Otherwise a valid combination opens the action menu (1)
                    // and an invalid one opens state 19.
                    if (bonusCounts[0] > 0) {
                        if (containsCard()) {
                            finished = false;
                            dragState = 0;
                            return;
                        }
                        if (checkCombination()) {
                            gamePhase = 1;
                            finished = false;
                            dragState = 0;
                            return;
                        }
                        gamePhase = 19;
                        finished = false;
                        dragState = 0;
                        return;
                    }
                    // With no cards held, only cells 0..2 open the action menu.
                    if (currentPattern != 0 && currentPattern != 1 && currentPattern != 2) {
                        gamePhase = 19;
                        finished = false;
                        dragState = 0;
                        return;
                    }
                    gamePhase = 1;
                    finished = false;
                    dragState = 0;
                    return;
                }
                case -4: {
                    // Remember the index before moving. type3 changes only if the move
                    // actually changed currentPattern, so a key with no neighbour keeps the old value.
                    lastIndex = currentPattern;
                    advanceStone();
                    if (lastIndex != currentPattern) {
                        type3 = lastIndex;
                    }
                    setCellPosition(currentPattern);
                    finished = false;
                    // Starting the count at -1 instead of the usual 0 gives one more idle frame
                    // before the next key is taken, when counted as in updateIntro.
                    dragState = -1;
                    return;
                }
                case -3: {
                    lastIndex = currentPattern;
                    retreatStone();
                    if (lastIndex != currentPattern) {
                        type3 = lastIndex;
                    }
                    setCellPosition(currentPattern);
                    finished = false;
                    dragState = -1;
                    return;
                }
                case -2: {
                    lastIndex = currentPattern;
                    cycleStoneBack();
                    if (lastIndex != currentPattern) {
                        type3 = lastIndex;
                    }
                    setCellPosition(currentPattern);
                    finished = false;
                    dragState = -1;
                    return;
                }
                case -1: {
                    lastIndex = currentPattern;
                    cycleStoneForward();
                    if (lastIndex != currentPattern) {
                        type3 = lastIndex;
                    }
                    setCellPosition(currentPattern);
                    finished = false;
                    dragState = -1;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        // Action menu with choices 0..2 that wrap. -7 returns to the board and resets the choice
        // to 0.
        if (gamePhase == 1) {
            switch (i) {
                case -7: {
                    gamePhase = 0;
                    runValue = 0;
                    return;
                }
                case -6:
                case -5: {
                    if (runValue == 0) {
                        // Two hints are always allowed, plus offsetY more. For example,
                        // offsetY = 1 lets climateLength pass 0, 1 and 2 before state 17 is shown.
                        if (climateLength < offsetY + 2) {
                            climateLength++;
                            setStage(currentPattern);
                            gamePhase = 4;
                            hintState = 0;
                            return;
                        }
                        gamePhase = 17;
                        finished = false;
                        dragState = 0;
                        return;
                    }
                    if (runValue == 1) {
                        chooseTarget(charTypes[0], bonusRegionsB, bonusCounts[0]);
                        setStage(currentPattern);
                        addRewards();
                        finished = false;
                        dragState = 0;
                        actionCode = 73;
                        return;
                    }
                    if (runValue == 2) {
                        // Without challengeWon, choice 2 goes straight to actionCode 73. With it, state 18
                        // opens, and fire there returns to this menu.
                        if (!challengeWon) {
                            finished = false;
                            dragState = 0;
                            actionCode = 73;
                            return;
                        }
                        gamePhase = 18;
                        finished = false;
                        dragState = 0;
                    }
                    return;
                }
                case -2: {
                    runValue++;
                    if (runValue > 2) {
                        runValue = 0;
                    }
                    return;
                }
                case -1: {
                    runValue--;
                    if (runValue < 0) {
                        runValue = 2;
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
        if (gamePhase == 3) {
            switch (i) {
                case -6:
                case -5: {
                    gamePhase = 1;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        if (gamePhase == 4) {
            switch (i) {
                case -6:
                case -5: {
                    gamePhase = 0;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        if (gamePhase == 5) {
            switch (i) {
                case -6:
                case -5: {
                    gamePhase = 0;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        // States 6 and 12 share one yes/no prompt, in which left and right toggle subTurn.
        // "No" moves to state 7 at actionCode 71.
        if (gamePhase == 6 || gamePhase == 12) {
            switch (i) {
                case -6:
                case -5: {
                    if (subTurn == 0) { // Yes button
                        setStage(currentPattern);
                        addRewards();
                        finished = false;
                        dragState = 0;
                        dualChar = true;
                        first2 = true;
                        actionCode = 73;
                        finished = false;
                        dragState = 0;
                        climateIndex = 0;
                        return;
                    }
                    gamePhase = 7;
                    climateIndex = 0;
                    actionCode = 71;
                    return;
                }
                case -4:
                case -3: {
                    if (subTurn == 0) {
                        subTurn = 1;
                        return;
                    }
                    subTurn = 0;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        // In states 7, 8 and 9, fire steps through advanceSelection; only state 7 also restarts
        // climateIndex.
        if (gamePhase == 7) {
            switch (i) {
                case -6:
                case -5: {
                    advanceSelection();
                    climateIndex = 0;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        if (gamePhase == 8 || gamePhase == 9) {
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
        if (gamePhase == 16) { // quit confirmation
            switch (i) {
                case -6:
                case -5: {
                    // This is the same exit path as the pause menu's confirmation: state 3 with
                    // first2 and confirmed set.
                    if (menuCursor == 0) {
                        state = 3;
                        first2 = true;
                        confirmed = true;
                        canContinue = false;
                        returnState = 0;
                        return;
                    }
                    gamePhase = 0;
                    return;
                }
                case -4: {
                    if (menuCursor == 0) {
                        menuCursor = 1;
                        return;
                    }
                    menuCursor = 0;
                    return;
                }
                case -3: {
                    if (menuCursor == 0) {
                        menuCursor = 1;
                        return;
                    }
                    menuCursor = 0;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        if (gamePhase == 17 || gamePhase == 18) {
            switch (i) {
                case -6:
                case -5: {
                    gamePhase = 1;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        if (gamePhase == 19) {
            switch (i) {
                case -6:
                case -5: {
                    gamePhase = 0;
                    return;
                }
                default: {
                    return;
                }
            }
        }
    }

    /**
     * Moves currentPattern one cell right (key -4). The steps are 3→0→1→2 with 4→1, the cycle
     * 7→8→9→5→6, and 10→11→12. Indexes 2, 6, 12, 13 and 14 have no case and stay.
     */
    public final void advanceStone() {
        switch (currentPattern) {
            default: {
                return;
            }
            case 0: {
                currentPattern = 1;
                return;
            }
            case 1: {
                currentPattern = 2;
                return;
            }
            case 3: {
                currentPattern = 0;
                return;
            }
            case 4: {
                currentPattern = 1;
                return;
            }
            case 5: {
                currentPattern = 6;
                return;
            }
            case 7: {
                currentPattern = 8;
                return;
            }
            case 8: {
                currentPattern = 9;
                return;
            }
            case 9: {
                currentPattern = 5;
                return;
            }
            case 10: {
                currentPattern = 11;
                return;
            }
            case 11: {
                currentPattern = 12;
                return;
            }
        }
    }

    /**
     * Leftward step (key -3). It is not an exact inverse of advanceStone: 4 goes right to 1, but 1
     * goes left to 0, and 0 goes left to 3. Indexes 3, 7, 10, 13 and 14 stay.
     */
    public final void retreatStone() {
        switch (currentPattern) {
            default: {
                return;
            }
            case 0: {
                currentPattern = 3;
                return;
            }
            case 1: {
                currentPattern = 0;
                return;
            }
            case 2: {
                currentPattern = 1;
                return;
            }
            case 4: {
                currentPattern = 3;
                return;
            }
            case 5: {
                currentPattern = 9;
                return;
            }
            case 6: {
                currentPattern = 5;
                return;
            }
            case 8: {
                currentPattern = 7;
                return;
            }
            case 9: {
                currentPattern = 8;
                return;
            }
            case 11: {
                currentPattern = 10;
                return;
            }
            case 12: {
                currentPattern = 11;
                return;
            }
        }
    }

    /**
     * Vertical step for key -1. The chains are 0→4→5→11→13→14, 1→6→12→14, 3 and 7→8→10→13, and
     * 9→10. Indexes 2 and 14 stay.
     */
    public final void cycleStoneForward() {
        switch (currentPattern) {
            default: {
                return;
            }
            case 0: {
                currentPattern = 4;
                return;
            }
            case 4: {
                currentPattern = 5;
                return;
            }
            case 5: {
                currentPattern = 11;
                return;
            }
            case 11: {
                currentPattern = 13;
                return;
            }
            case 1: {
                currentPattern = 6;
                return;
            }
            case 6: {
                currentPattern = 12;
                return;
            }
            case 12: {
                currentPattern = 14;
                return;
            }
            case 7: {
                currentPattern = 8;
                return;
            }
            case 8: {
                currentPattern = 10;
                return;
            }
            case 3: {
                currentPattern = 8;
                return;
            }
            case 9: {
                currentPattern = 10;
                return;
            }
            case 10: {
                currentPattern = 13;
                return;
            }
            case 13: {
                currentPattern = 14;
                return;
            }
        }
    }

    /**
     * Vertical step for key -2. It does not always reverse cycleStoneForward: 7, 8 and 9 all go to
     * 3, and 14 always returns to 13, even when reached from 12. Indexes 0..3 stay.
     */
    public final void cycleStoneBack() {
        switch (currentPattern) {
            default: {
                return;
            }
            case 4: {
                currentPattern = 0;
                return;
            }
            case 5: {
                currentPattern = 4;
                return;
            }
            case 11: {
                currentPattern = 5;
                return;
            }
            case 13: {
                currentPattern = 11;
                return;
            }
            case 6: {
                currentPattern = 1;
                return;
            }
            case 12: {
                currentPattern = 6;
                return;
            }
            case 14: {
                currentPattern = 13;
                return;
            }
            case 7: {
                currentPattern = 3;
                return;
            }
            case 9: {
                currentPattern = 3;
                return;
            }
            case 10: {
                currentPattern = 9;
                return;
            }
            case 8: {
                currentPattern = 3;
                return;
            }
        }
    }

    public final void handleOrderKey(int i) {
        if (!finished) {
            return;
        }
        if (animFrame2 == 0) { // character choice
            switch (i) {
                case -6:
                case -5: {
                    // The chosen type goes first and the other two follow in ascending order. For
                    // example, choosing 1 gives charTypes {1, 0, 2}.
                    charTypes[0] = indexC;
                    frameW[0] = charTypes[0];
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
                    setCharGauge();
                    // Only evaluateStones 0 has the second step; other modes stay on step 0 after
                    // setCharGauge.
                    if (evaluateStones == 0) {
                        animFrame2 = 1;
                        group = 0;
                        first2 = true;
                    }
                    return;
                }
                case -4: {
                    indexC++;
                    if (indexC > 2) {
                        indexC = 0;
                    }
                    return;
                }
                case -3: {
                    indexC--;
                    if (indexC < 0) {
                        indexC = 2;
                    }
                    return;
                }
                default: {
                    return;
                }
            }
        }
        if (animFrame2 == 1) {
            switch (i) {
                case -6:
                case -5: {
                    actionCode = 73;
                    first2 = true;
                    finished = false;
                    dragState = 0;
                    return;
                }
                case -4: {
                    // This cursor clamps at 0 and 8 instead of wrapping.
                    group++;
                    if (group > 8) {
                        group = 8;
                    }
                    return;
                }
                case -3: {
                    group--;
                    if (group < 0) {
                        group = 0;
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
        if (!dualChar || flipped) {
            switch (i) {
                case -7:
                case 35: {
                    // Only in nextState 1 with actionState 30: this sets timer 62 and puts the
                    // item cursor on slot 0.
                    if (nextState == 1 && actionState == 30) {
                        timer = 62;
                        activeCount = 0;
                    }
                    return;
                }
                case -6: { // open the pause menu
                    // Pause is offered only in nextState 0..2. The current state is kept in
                    // returnState for resume, and finished is set directly so handleMenuKey reacts
                    // without waiting for idle frames.
                    if (nextState != 0 && nextState != 1 && nextState != 2) return;

                    returnState = state;
                    state = 8;
                    canContinue = true;
                    finished = true;
                    result = 0;
                    shopState = 0;
                    menuCursor = 1;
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
                        dragState = 0;
                        if (dualChar) {
                            flipped = false;
                            nextState = 3;
                            animFrame = 1;
                        }
                        return;
                    }
                    if (nextState == 1) {
                        busy = false;
                        finished = false;
                        dragState = 0;
                        nextState = 2;
                        busy = true;
                        return;
                    }
                    if (nextState == 2) {
                        busy = false;
                        finished = false;
                        dragState = 0;
                        nextState = 3;
                        animFrame = 1;
                        animating = true;
                        busy = true;
                        return;
                    }
                    // In nextState 5 or 6, fire moves actionCode to 72; other values ignore it.
                    if (nextState != 5 && nextState != 6) return;
                    actionCode = 72;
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
                    dragState = 0;
                    return;
                }
                if (nextState != 5 && nextState != 6) return;
                actionCode = 72;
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
                switch (activeCount) {
                    case 0: {
                        if (bonusLevel > 0) {
                            bonusLevel--;
                            actionState = 31;
                        }
                        break;
                    }
                    case 1: {
                        if (charLevel > 0) {
                            charLevel--;
                            actionState = 32;
                        }
                        break;
                    }
                    case 2: {
                        if (bonusKind > 0) {
                            bonusKind--;
                            actionState = 33;
                        }
                        break;
                    }
                    case 3: {
                        if (buffCount > 0) {
                            buffCount--;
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
                    fired = true;
                }
                // Fire and -7 both leave with timer 54, whether or not an item was used.
                timer = 54;
                return;
            }
            case -2: {
                // The cursor wraps over the four slots 0..3.
                activeCount++;
                if (activeCount > 3) {
                    activeCount = 0;
                }
                return;
            }
            case -1: {
                activeCount--;
                if (activeCount < 0) {
                    activeCount = 3;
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
                // Once pulseTick reaches 200, fire or the left soft key ends the screen and
                // adds 50 per blink tick. For example, 4 ticks add 200.
                if (pulseTick >= 200) {
                    difficulty += selectedDifficulty * 50;
                    actionCode = 73;
                }
                return;
            }
            case -5:
            case 53: {
                if (pulseTick >= 200) {
                    difficulty += selectedDifficulty * 50;
                    actionCode = 73;
                    return;
                }
                // A shot starts only when no animation is running. The position is copied into
                // moveStep and transitionPhase, so later moves do not alter it.
                if (animFrame != 0) return;
                animFrame = 1;
                moveStep = ballPos[0];
                transitionPhase = ballPos[1];
                return;
            }
            case -4:
            case 54: {
                // Horizontal movement has no bound. roundActive is true after a +3 move and false
                // after a -3 move.
                roundActive = true;
                ballPos[0] = ballPos[0] + 3;
                return;
            }
            case -3:
            case 52: {
                roundActive = false;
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
     * loads its own. bufferImage, the monNet splash images, leftTipImage and rightTipImage are kept.
     */
    public final void clearImages() {
        for (int i = 0; i < 5; i++)
            playerImages[i] = null;

        for (int i = 0; i < 4; i++)
            opponentImages[i] = null;
        bgImage = bgCloudImage = scoreFlagImage = windStripImage = targetViewImage = timeOverImage = null;
        normalStoneImages[0] = normalStoneImages[1] = normalStoneImages[2] = normalStoneImages[3] = stoneIconImage = null;
        for (int i = 0; i < 10; i++)
            digitImages[i] = null;

        comboDigitsImage = null;
        for (int i = 0; i < 7; i++)
            screenImages[i] = null;
        flagImages[0] = flagImages[1] = flagImages[2] = yardImage = null;
        for (int i = 0; i < 5; i++)
            windSpeedImages[i] = null;
        flyingStoneImages[0] = flyingStoneImages[1] = flyingStoneImages[2] = null;
        bulletImages[0] = bulletImages[1] = faceImage = null;
        stoneEffectImages[0] = stoneEffectImages[1] = stoneLabelImage = comboLabelImage = null;
        itemStoneImages[0] = itemStoneImages[1] = itemStoneImages[2] = itemStoneImages[3] = null;
        jadeStoneImage = goldStoneImage = silverStoneImage = null;
        fishImages[0] = fishImages[1] = fishImages[2] = fishImages[3] = null;
        for (int i = 0; i < 5; i++)
            hitImages[i] = null;
        loadingImage = rainImage = null;
        regionMarkImages[0] = regionMarkImages[1] = regionMarkImages[2] = null;
        mapMarkerImage = mapImage = frameCornersImage = null;
        versusImages[0] = versusImages[1] = null;
        arrowImages2[0] = arrowImages2[1] = menuHighlightImage = pageArrowsImage = titleLabelImage = null;
        System.gc();
    }

    /**
     * Drops the splash images that clearImages keeps. They are drawn only at start-up, and
     * initImages does not load them again.
     */
    public final void releaseImages() {
        monternetLogoImage = monternetSplashImage = mfunLogoImage = null;
    }

    public final void drawBackBuffer() {
        // Anchor 20 (also written 0x14) is Graphics.TOP | Graphics.LEFT.
        graphics.drawImage(bufferImage, 0, 0, 20);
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
            loadingImage = Image.createImage("/loading.png");
        } catch (Exception exception) {
        }
        graphics.drawImage(loadingImage, (screenWidth - 40) / 2, (screenHeight - 14) / 2, 20);
        repaint((screenWidth - 41) / 2 - 1, (screenHeight - 16) / 2 - 1, 43, 18);
    }

    /**
     * The screen-sized back buffer and the first splash, a 115x87 image centred on white, are
     * built only on the first call. Every call shows the buffer and moves to state 1.
     */
    public final void initImages() {
        if (firstRun) {
            bufferImage = Image.createImage(screenWidth, screenHeight);
            bufferGraphics = bufferImage.getGraphics();
            try {
                monternetLogoImage = Image.createImage("/monternet_1.png");
                monternetSplashImage = Image.createImage("/monternet_2.png");
                mfunLogoImage = Image.createImage("/mfun_logo_60S.png");
            } catch (Exception exception) {
            }
            bufferGraphics.setColor(255, 255, 255);
            bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
            bufferGraphics.drawImage(monternetLogoImage, (screenWidth - 115) / 2, (screenHeight - 87) / 2, 20);
            firstRun = false;
        }
        drawBackBuffer();
        state = 1;
    }

    /**
     * first2 marks the first call of a state. The logo is drawn into the buffer once and
     * shown on this call and the next. The second call also switches to state 2 and sets
     * first2 again, so that state runs its own setup.
     */
    public final void showLogo() {
        if (first2) {
            // The fill uses the colour last set on bufferGraphics, which is white after
            // initImages.
            bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
            bufferGraphics.drawImage(monternetSplashImage, 0, 0, 0x14);
            bufferGraphics.drawImage(mfunLogoImage, (screenWidth - 108) / 2, screenHeight - 106, 20);
            first2 = false;
            frameCount = 1;
        }
        if (frameCount > 0) {
            drawBackBuffer();
            if (frameCount > 1) {
                first2 = true;
                state = 2;
                finished = false;
                dragState = 0;
                return;
            }
            frameCount++;
        }
    }

    /**
     * The first call, with first2 true, frees the previous screen's images and loads the
     * intro set; later calls only draw. A failed load skips the rest of its try block.
     */
    public final void updateIntro() {
        if (first2) {
            clearImages();
            drawDayBackground();
            try {
                playerImages[1] = Image.createImage("/char1_2.png");
                playerImages[0] = Image.createImage("/char1_1.png");
                playerImages[2] = Image.createImage("/char1_5.png");
                screenImages[0] = Image.createImage("/intro.png");
                screenImages[1] = Image.createImage("/press.png");
                normalStoneImages[0] = Image.createImage("/intro_stone.png");
                screenImages[2] = Image.createImage("/intro_stoneWindE.png");
                screenImages[3] = Image.createImage("/intro_strikeE.png");
            } catch (Exception exception) {
            }
            try {
                leftTipImage = Image.createImage("/jt_01.png");
                rightTipImage = Image.createImage("/jt_02.png");
            } catch (Exception exception) {
            }
            animFrame = 0;
            iconX[0] = (screenWidth - 30) / 2;
            iconY[0] = screenHeight - 70;
            // selectedRound holds the title's y coordinate here, not a frame count.
            selectedRound = originX - 5;
            if (soundOn != 0) {
                callback.playIntro();
            }
            first2 = false;
        }
        drawBackBuffer();
        drawAnimationFrame();
        drawThrowAnimation();
        // Title drop-in. On frames 16..22 the offsets are +2, +2, -2, -2, +1, +1, -1. If each
        // frame value is drawn once, the title comes to rest 1 pixel below its start of originX -
        // 5.
        if (animFrame >= 16) {
            // title bounces into place
            graphics.drawImage(screenImages[0], (screenWidth - 108) / 2, selectedRound, 0x14);
            if (animFrame < 18) {
                selectedRound += 2;
            } else if (animFrame < 20) {
                selectedRound -= 2;
            } else if (animFrame < 22) {
                selectedRound += 1;
            } else if (animFrame == 22) {
                selectedRound -= 1;
            }
        }
        graphics.drawImage(screenImages[1], (screenWidth - 65) / 2, screenHeight - 20, 0x14);
        // The key handlers return early while finished is false and reset dragState to 0. This
        // re-arms them on the third call after that reset.
        if (!finished && dragState >= 2) {
            finished = true;
            return;
        }
        if (!finished && dragState < 2) {
            dragState++;
        }
    }


    /**
     * Draws the flying stones from animFrame 12 on, in two-frame steps. Below 12 nothing is drawn,
     * and this method never changes animFrame. All positions are relative to iconX[0], iconY[0].
     */
    public final void drawThrowAnimation() {
         if (this.animFrame >= 12 && this.animFrame < 14) {
            this.graphics.drawImage(normalStoneImages[0], iconX[0] + 24, iconY[0] - 2, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(screenImages[3], iconX[0] + 20, iconY[0] + 3, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(screenImages[2], iconX[0] + 39, iconY[0] - 4, Graphics.LEFT|Graphics.TOP);
         } else if (animFrame >= 14 && animFrame < 16) {
            graphics.drawImage(normalStoneImages[0], iconX[0] + 24, iconY[0] + 2, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(screenImages[3], iconX[0] + 20, iconY[0] + 7, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(screenImages[2], iconX[0] + 39, iconY[0] - 4, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(normalStoneImages[0], iconX[0] + 4, iconY[0] + 12, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(screenImages[3], iconX[0], iconY[0] + 17, Graphics.LEFT|Graphics.TOP);
            graphics.drawImage(screenImages[2], iconX[0] + 19, iconY[0] + 10, Graphics.LEFT|Graphics.TOP);
         } else if (animFrame >= 16 && animFrame < 18) {
            graphics.drawImage(normalStoneImages[0], iconX[0] + 20, iconY[0], Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(screenImages[3], iconX[0] + 16, iconY[0] + 5, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(screenImages[2], iconX[0] + 35, iconY[0] - 2, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(normalStoneImages[0], iconX[0] + 4, iconY[0] + 12, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(screenImages[3], iconX[0], iconY[0] + 17, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(screenImages[2], iconX[0] + 19, iconY[0] + 10, Graphics.LEFT|Graphics.TOP);
             // Landed stones first appear here, and the later branches redraw them on every frame.
             this.graphics.drawImage(normalStoneImages[0], iconX[0] - 5, iconY[0] + 30, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], iconX[0] + 23, iconY[0] + 35, Graphics.LEFT|Graphics.TOP);
         } else if (animFrame >= 18 && animFrame < 20) {
            graphics.drawImage(normalStoneImages[0], iconX[0] - 2, iconY[0] + 22, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(screenImages[3], iconX[0] - 6, iconY[0] + 27, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(screenImages[2], iconX[0] + 13, iconY[0] + 20, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(normalStoneImages[0], iconX[0] + 15, iconY[0] + 20, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(screenImages[3], iconX[0] + 11, iconY[0] + 25, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(screenImages[2], iconX[0] + 30, iconY[0] + 18, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(normalStoneImages[0], iconX[0] - 5, iconY[0] + 30, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], iconX[0] + 23, iconY[0] + 35, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], iconX[0] - 13, iconY[0] + 35, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], iconX[0] + 29, iconY[0] + 39, Graphics.LEFT|Graphics.TOP);
         } else if (animFrame >= 20 && animFrame < 22) {
            this.graphics.drawImage(normalStoneImages[0], iconX[0] - 5, iconY[0] + 30, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], iconX[0] + 23, iconY[0] + 35, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], iconX[0] - 13, iconY[0] + 35, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(normalStoneImages[0], iconX[0] + 29, iconY[0] + 39, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], iconX[0] - 30, iconY[0] + 40, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(normalStoneImages[0], iconX[0] + 5, iconY[0] + 39, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], iconX[0] - 7, iconY[0] + 37, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], iconX[0] + 10, iconY[0] + 38, Graphics.LEFT|Graphics.TOP);
         } else if (animFrame >= 22) {
            this.graphics.drawImage(normalStoneImages[0], iconX[0] - 5, iconY[0] + 30, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], iconX[0] + 23, iconY[0] + 35, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], iconX[0] - 13, iconY[0] + 35, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(normalStoneImages[0], iconX[0] + 29, iconY[0] + 39, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], iconX[0] - 30, iconY[0] + 40, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(normalStoneImages[0], iconX[0] + 5, iconY[0] + 39, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], iconX[0] - 7, iconY[0] + 37, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], iconX[0] + 10, iconY[0] + 38, Graphics.LEFT|Graphics.TOP);
        }
    }    
    public final void drawAnimationFrame() {
      // Frames 6..23 show the throw pose. Below 6, and at 24, the idle image playerImages[0] is
      // drawn.
      if (this.animFrame >= 6 && this.animFrame < 24) {
         // Frames 6..11 use three adjacent slices of playerImages[1], each 46 px high and shown for
         // two frames: x 0 width 30, x 30 width 39, x 69 width 43. Each slice starts where the
         // previous one ends.
         if (this.animFrame != 6 && this.animFrame != 7) {
            if (this.animFrame != 8 && this.animFrame != 9) {
               if (this.animFrame != 10 && this.animFrame != 11) {
                // 20 is Graphics.TOP | Graphics.LEFT (16 | 4), the same value as the 0x14 passed
                // to drawClipped.
                graphics.drawImage(playerImages[2], iconX[0], iconY[0], 20);
               } else {
                   drawClipped(playerImages[1], iconX[0], iconY[0], 69, 0, 43, 46, 0x14);
               }
            } else {
                drawClipped(playerImages[1], iconX[0], iconY[0], 30, 0, 39, 46, 0x14);
            }
         } else {
             drawClipped(playerImages[1], iconX[0], iconY[0], 0, 0, 30, 46, 0x14);
         }
      } else {
          graphics.drawImage(playerImages[0], iconX[0], iconY[0], 20);
      }

      // animFrame stops at 24, so once the sequence ends the idle image stays until animFrame is
      // set lower again.
      if (this.animFrame < 24) {
         this.animFrame++;
      }

   }   
    public final void loadImages() {
        // clearImages and drawDayBackground run before the loads below, so they cannot use the
        // images loaded in this call.
        clearImages();
         // autoPlay always ends false after this method.
         if (autoPlay) {
             autoPlay = false;
         }
         drawDayBackground();
        // Loading stops at the first resource that fails, and the exception is swallowed. That
        // field and every later one in this block keep the value they had before. The order of
        // these lines therefore decides which images are missing after a failure.
        try {
            this.pageArrowsImage = Image.createImage("/arrow.png");
            this.normalStoneImages[0] = Image.createImage("/stone0.png");            
            this.frameCornersImage = Image.createImage("/popup.png");
            this.silverStoneImage = Image.createImage("/item_silver0.png");
            this.goldStoneImage = Image.createImage("/item_gold0.png");
            this.jadeStoneImage = Image.createImage("/item_jade0.png");
            this.windStripImage = Image.createImage("/wind.png");
            this.menuHighlightImage = Image.createImage("/menuStoneBg.png");         
            this.flagImages[2] = Image.createImage("/gauge_flag.png");
        } catch (Exception e) {
           ;
        }
    }


    public final void drawMainMenu3() {              
        // first2 is a one-shot flag. The first draw after it is set reloads images only
        // when confirmed is set, marks the screen finished and clears the flag.
        if (first2) {
            if (confirmed) {
                loadImages();                
                confirmed = true;
            }
            finished = true;
            dragState = 0;
            first2 = false;
        }

        drawBackBuffer();
        drawOuterFrame();
        graphics.setColor(0xffffff);
        graphics.drawString("1.开始", originX+35, originY+21, Graphics.LEFT|Graphics.TOP);
        graphics.drawString("2.帮助", originX+35, originY+36, Graphics.LEFT|Graphics.TOP);
        graphics.drawString("3.设置", originX+35, originY+51, Graphics.LEFT|Graphics.TOP);
        graphics.drawString("4.关于", originX+35, originY+66, Graphics.LEFT|Graphics.TOP);
        graphics.drawString("5.结束", originX+35, originY+81, Graphics.LEFT|Graphics.TOP);

        // Entries sit 15 px apart from originY+21, so the gauge uses the same step. Cursor 0..4
        // puts the marker row at originY+29 through originY+89.
        drawPowerGauge(mainMenuCursor, originX+20, originY+29, 15);

        drawSoftKeys(0);
        // Without the reload path, finished becomes true on the second draw: the first call raises
        // dragState from 0 to 1, the next sets finished. dragState stays at 1.
        if (!finished && dragState >= 1) {
            finished = true;
            return;
        }
        else if (!finished && dragState < 1) {
            dragState++;
        }
    }
    // Draws the selection background and a bobbing stone marker beside the selected entry.
    public final void drawPowerGauge(byte selection, int x, int y, int itemHeight) {
        graphics.drawImage(menuHighlightImage, x, y + selection * itemHeight, 20);
        // The marker offset depends on needStone: 0..2 draws it 4 px above the row, 3..4 draws
        // it 7 px above. At 5 or more no marker is drawn, but the counter is still incremented.
        if (needStone < 3) {
         graphics.drawImage(normalStoneImages[0], x + 3, y + (selection * itemHeight - 4), 20);
        } else if(needStone < 5) {
            graphics.drawImage(normalStoneImages[0], x + 3, y + (selection * itemHeight - 7), 20);
            // Resetting to 0 before the increment below makes the cycle run 1, 2, 3 after the
            // first pass: two frames with the marker 4 px up, then one frame 7 px up. Starting
            // from 0, the counter never reaches 4.
            needStone = 0;
        }
        needStone++;
    }
    public final void drawPanelFrame() {
        // The frame is built from nested rectangles: black outline, yellow fill, black inner
        // outline, then the face.
        graphics.setColor(0x0);
        graphics.drawRect(originX + 10, originY + 14, 100, 85);
        graphics.setColor(0xffff00);
        graphics.fillRect(originX + 11, originY + 15, 99, 84);
        graphics.setColor(0x0);
        graphics.drawRect(originX + 12, originY + 16, 96, 81);
        
        // The face is pale green with no outline only when state is 4 and timer is 51;
        // otherwise it is a white outline over a blue fill. drawOuterFrame tests timer 55
        // instead.
        if (state == 4 && timer == 51) {
            graphics.setColor(0xdbffb3);
            graphics.fillRect(originX+13, originY+17, 95, 80);
            graphics.setColor(0xffffff);
        } else {
            graphics.setColor(0xffffff);
            graphics.drawRect(originX + 13, originY + 17, 94, 79);
            graphics.setColor(0x4949ff);
            graphics.fillRect(originX + 14, originY + 18, 93, 78);
        }
        // frameCornersImage holds four 6x6 corner pieces side by side at x 0, 6, 12 and 18, drawn
        // top-left, top-right, bottom-left and bottom-right.
        this.drawClipped(this.frameCornersImage, originX+9, originY+13, 0, 0, 6, 6, 20);
        this.drawClipped(this.frameCornersImage, originX+106, originY+13, 6, 0, 6, 6, 20);
        this.drawClipped(this.frameCornersImage, originX+9, originY+95, 12, 0, 6, 6, 20);
        this.drawClipped(this.frameCornersImage, originX+106, originY+95, 18, 0, 6, 6, 20);
        graphics.setColor(0x0);
    }
    public final void drawOuterFrame() {
    graphics.setColor(0x0);
    graphics.drawRect(originX - 10, originY - 13, 140, 140);
    graphics.setColor(0xffff00);
    graphics.fillRect(originX - 9, originY - 12, 139, 139);
    graphics.setColor(0x0);
    graphics.drawRect(originX - 8, originY - 11, 136, 136);
    
    if (state == 4 && timer == 55) {
        graphics.setColor(0xdbffb3);
        graphics.fillRect(originX-7, originY-10, 135, 135);
        graphics.setColor(0xffffff);
    } else {
        graphics.setColor(0xffffff);
        graphics.drawRect(originX - 7, originY - 10, 134, 134);
        graphics.setColor(0x4949ff);
        graphics.fillRect(originX - 6, originY - 9, 133, 133);
    }
    this.drawClipped(this.frameCornersImage, originX-11, originY-14, 0, 0, 6, 6, 20);
    this.drawClipped(this.frameCornersImage, originX+126, originY-14, 6, 0, 6, 6, 20);
    this.drawClipped(this.frameCornersImage, originX-11, originY+123, 12, 0, 6, 6, 20);
    this.drawClipped(this.frameCornersImage, originX+126, originY+123, 18, 0, 6, 6, 20);
    }

    /**
     * Uses the same corner pieces, but the face is always pale green, with no state test.
     */
    public final void drawInfoFrame() {
        graphics.setColor(0x0);
        graphics.drawRect(originX+5, originY+1, 110, 112);
        graphics.setColor(0xffff00);
        graphics.fillRect(originX+6, originY+2, 109, 111);
        graphics.setColor(0x0);
        graphics.drawRect(originX+7, originY+3, 106, 108);
        graphics.setColor(0xdbffb3);
        graphics.fillRect(originX+8, originY+4, 105, 107);
        graphics.setColor(0x0);
        this.drawClipped(this.frameCornersImage, originX+4, originY, 0, 0, 6, 6, 20);
        this.drawClipped(this.frameCornersImage, originX+111, originY, 6, 0, 6, 6, 20);
        this.drawClipped(this.frameCornersImage, originX+4, originY+109, 12, 0, 6, 6, 20);
        this.drawClipped(this.frameCornersImage, originX+111, originY+109, 18, 0, 6, 6, 20);
    }
 
    public final void drawStartMenu() {
        // Unlike the main menu, this reloads images whenever first2 is set, regardless of
        // confirmed, and leaves finished and dragState untouched.
        if (first2) {
            loadImages();
            first2 = false;
        }

        drawBackBuffer();        
        drawPanelFrame();

        graphics.setColor(0xffffff);
        graphics.drawString("1.新游戏", originX+35, originY+40, Graphics.LEFT|Graphics.TOP);
        graphics.drawString("2.继续游戏", originX+35, originY+60, Graphics.LEFT|Graphics.TOP);
        // The two entries are 20 px apart, so the gauge step is 20 and evaluateStones is expected
        // to be 0 or 1.
        drawPowerGauge(evaluateStones, originX+17, originY+48, 20);
        drawSoftKeys(2);
        if (!finished && dragState >= 1) {
            finished = true;
            return;
        }
        else if (!finished && dragState < 1) {
            dragState++;
        }
    }

    // Draws the soft key labels: 0 left only, 1 right only, 3 centred, 4 confirm/back, otherwise continue/back.
    public final void drawSoftKeys(int type) {
        if (type == 0) {            
            // Labels sit 14 px above the bottom edge. 20 anchors top-left, while the 0x11 in type
            // 3 is Graphics.HCENTER | Graphics.TOP (1 | 16), which centres the label on
            // screenWidth / 2.
            this.drawOutlinedText(this.graphics, "继续", 2, this.screenHeight-14, 0xffffff, 255, 20);
        } else if (type == 1) {            
            this.drawOutlinedText(this.graphics, "返回", this.screenWidth - 26, this.screenHeight-14, 0xffffff, 255, 20);
        } else if (type == 3) {            
            this.drawOutlinedText(this.graphics, "继续", this.screenWidth / 2, this.screenHeight-14, 0xffffff, 255, 0x11);
        } else if (type == 4) {
            this.drawOutlinedText(this.graphics, "确定", 2, this.screenHeight-14, 0xffffff, 255, 20);
            this.drawOutlinedText(this.graphics, "返回", this.screenWidth - 26, this.screenHeight-14, 0xffffff, 255, 20);
        } else {
            this.drawOutlinedText(this.graphics, "继续", 2, this.screenHeight-14, 0xffffff, 255, 20);
            this.drawOutlinedText(this.graphics, "返回", this.screenWidth - 26, this.screenHeight-14, 0xffffff, 255, 20);
        } 
    }
    /**
     * Draws the text in c1 at the eight 1-px neighbours, then in c2 on top, giving a 1-px outline.
     * The callers here pass c2 = 255, i.e. 0x0000FF, so labels are blue with a white edge.
     */
    public final void drawOutlinedText(Graphics g2, String text, int x, int y, int c1, int c2, int anchor) {
        g2.setColor(c1);
        g2.drawString(text, x-1, y-1, anchor);
        g2.drawString(text, x+1, y-1, anchor);
        g2.drawString(text, x-1, y+1, anchor);
        g2.drawString(text, x+1, y+1, anchor);
        g2.drawString(text, x-1, y, anchor);
        g2.drawString(text, x+1, y, anchor);
        g2.drawString(text, x, y-1, anchor);
        g2.drawString(text, x, y+1, anchor);
        g2.setColor(c2);
        g2.drawString(text, x, y, anchor);
     }
    public final void drawIntroMenu() {
        drawBackBuffer();
        drawOuterFrame();
        graphics.setColor(0xffffff);
        graphics.drawString("1.介绍", originX+35, originY+21, Graphics.LEFT|Graphics.TOP);
        graphics.drawString("2.地图", originX+35, originY+36, Graphics.LEFT|Graphics.TOP);
        graphics.drawString("3.按键", originX+35, originY+51, Graphics.LEFT|Graphics.TOP);
        graphics.drawString("4.技巧", originX+35, originY+66, Graphics.LEFT|Graphics.TOP);
        graphics.drawString("5.装备", originX+35, originY+81, Graphics.LEFT|Graphics.TOP);
        // menuCursors[0] is this menu's cursor, 0..4. Indices 1..4 hold the page numbers of the
        // four text pages drawn below.
        drawPowerGauge(menuCursors[0], originX+20, originY+29, 15);
        
        drawSoftKeys(2);
        if (!finished && dragState >= 1) {
            finished = true;
            return;
        }
        else if (!finished && dragState < 1) {
            dragState++;
        }
    }
    // Draws lines first..last of the given text, 15 pixels apart.
    public final void drawTextLines(String[] lines, int first, int last, int x, int y) {
        int offset = 0;
        // last is inclusive, and when first > last nothing is drawn. Every index from first to
        // last must exist in lines, or the array access throws.
        for(int line = first; line <= last; offset += 15) {
            graphics.drawString(lines[line], x, y + offset, 20);
            ++line;
        }
    }
    public final void drawHelpPage() {
        drawBackBuffer();
        drawOuterFrame();
        graphics.setColor(0xffffff);
        // menuCursors[1] selects one of nine pages, 0..8, of introText. A full page is six lines,
        // at originY+13 through originY+88.
        if(menuCursors[1] == 0){
            drawTextLines(introText,0, 5, originX+10, originY+13);
        }else if(menuCursors[1] == 1){
            drawTextLines(introText,6, 11, originX+10, originY+13);
        } else if(menuCursors[1] == 2){
            drawTextLines(introText,12, 17, originX+10, originY+13);
        } else if(menuCursors[1] == 3){
            drawTextLines(introText,18, 23, originX+10, originY+13);            
        } else if(menuCursors[1] == 4){
            drawTextLines(introText,24, 26, originX+10, originY+13);
            // Pages 4 and 6 highlight one line in yellow at originY+58, the fourth 15-px slot, so
            // the lines around it are drawn as separate runs.
            graphics.setColor(0xffff00);   
            drawTextLines(introText, 27, 27, originX+10, originY+58);
            graphics.setColor(0xffffff);
            drawTextLines(introText,28, 29, originX+10, originY+73);
        } else if(menuCursors[1] == 5){
            drawTextLines(introText,30, 33, originX+10, originY+13);
            graphics.setColor(0xffff00);   
            drawTextLines(introText, 34, 34, originX+10, originY+73);
            graphics.setColor(0xffffff);
            drawTextLines(introText, 35, 35, originX+10, originY+88);            
        } else if(menuCursors[1] == 6){
            drawTextLines(introText,36, 38, originX+10, originY+13);
            graphics.setColor(0xffff00);   
            drawTextLines(introText, 39, 39, originX+10, originY+58);
            graphics.setColor(0xffffff);
            drawTextLines(introText, 40, 41, originX+10, originY+73);
        } else if(menuCursors[1] == 7){
            drawTextLines(introText,42, 47, originX+10, originY+13);
        } else if(menuCursors[1] == 8){
            drawTextLines(introText,48, 50, originX+10, originY+13);
            // Only the last page shows the back key. Its page number must match the 8 passed to
            // drawPageArrows.
            drawSoftKeys(1);
        }
        drawPageArrows(pageArrowsImage, menuCursors[1], 0, 8);
    }

    // Draws the next/previous page arrows; only one of them on the first and on the last page.
    public final void drawPageArrows(Image arrowsImage, int page, int firstPage, int lastPage) {
        if (page == firstPage) {
            // pageArrowsImage holds two 8x9 glyphs: the one at x 0 is drawn at the left edge, the one
            // at x 8 is drawn 11 px from the right edge. If firstPage equals lastPage, only the
            // right one shows.
            drawClipped(arrowsImage, screenWidth-11, screenHeight-12, 8, 0, 8, 9, 20);
        } else if (page == lastPage) {
            drawClipped(arrowsImage, 1, screenHeight-12, 0, 0, 8, 9, 20);            
        } else {
            drawClipped(arrowsImage, screenWidth-11, screenHeight-12, 8, 0, 8, 9, 20);
            drawClipped(arrowsImage, 1, screenHeight-12, 0, 0, 8, 9, 20);
        } 
    }
    public final void drawItemPage() {
        drawBackBuffer();
        drawOuterFrame();
        graphics.setColor(0xffffff);
        // menuCursors[2] selects pages 0..7 of rulesText, six lines each except the one-line last
        // page. Page 7 must match the 7 passed to drawPageArrows.
        if(menuCursors[2] == 0){
            drawTextLines(rulesText, 0, 5, originX+10, originY+13);
        } else if(menuCursors[2] == 1){
            drawTextLines(rulesText, 6, 11, originX+10, originY+13);
        } else if(menuCursors[2] == 2){
            drawTextLines(rulesText, 12, 17, originX+10, originY+13);
        } else if(menuCursors[2] == 3){
            drawTextLines(rulesText, 18, 23, originX+10, originY+13);
        } else if(menuCursors[2] == 4){
            drawTextLines(rulesText, 24, 29, originX+10, originY+13);
        } else if(menuCursors[2] == 5){
            drawTextLines(rulesText, 30, 35, originX+10, originY+13);
        } else if(menuCursors[2] == 6){
            drawTextLines(rulesText, 36, 41, originX+10, originY+13);
        } else if(menuCursors[2] == 7){
            drawTextLines(rulesText, 42, 42, originX+10, originY+13);
            drawSoftKeys(1);
        }
        drawPageArrows(pageArrowsImage, menuCursors[2], 0, 7);        
    }

    public final void drawSkillPage() {
        drawBackBuffer();
        drawOuterFrame(); 
        graphics.setColor(0xffffff);
        // menuCursors[3] selects pages 0..2. White lines use the slots at originY+13, 43 and 73,
        // yellow lines the slots at 28, 58 and 88. All white runs are drawn first, so the colour
        // is switched only once.
        if(menuCursors[3] == 0){
            drawTextLines(controlsText,0, 0, originX+10, originY+13);
            drawTextLines(controlsText,2, 2, originX+10, originY+43);
            drawTextLines(controlsText,4, 4, originX+10, originY+73);
            graphics.setColor(0xffff00);   
            drawTextLines(controlsText, 1, 1, originX+10, originY+28);
            drawTextLines(controlsText, 3, 3, originX+10, originY+58);
            drawTextLines(controlsText, 5, 5, originX+10, originY+88);            
        } else if(menuCursors[3] == 1){
            drawTextLines(controlsText,6, 6, originX+10, originY+13);
            drawTextLines(controlsText,7, 7, originX+10, originY+43);
            drawTextLines(controlsText,9, 9, originX+10, originY+73);
            graphics.setColor(0xffff00);   
            drawTextLines(controlsText, 8, 8, originX+10, originY+58);
            drawTextLines(controlsText, 10, 10, originX+10, originY+88);            
        } else if(menuCursors[3] == 2){            
            drawTextLines(controlsText,11, 11, originX+10, originY+13);
            drawTextLines(controlsText,13, 13, originX+10, originY+43);
            graphics.setColor(0xffff00);   
            drawTextLines(controlsText, 12, 12, originX+10, originY+28);
            drawSoftKeys(1);
        }
        drawPageArrows(pageArrowsImage, menuCursors[3], 0, 2);
    }
    public final void drawWindTipsPage() {
        drawBackBuffer();
        drawOuterFrame();
        graphics.setColor(0xffffff);
        // For menuCursors[4], pages 0..7 come from battleRulesText. Pages 8..10 are drawn here
        // with the wind icons, which are 8x8 slices of windStripImage at x 0, 8, 16 and 24.
        if(menuCursors[4] == 0){
            drawTextLines(battleRulesText,0, 5, originX+10, originY+13);
        }else if(menuCursors[4] == 1){
            drawTextLines(battleRulesText,6, 11, originX+10, originY+13);
        } else if(menuCursors[4] == 2){
            drawTextLines(battleRulesText,12, 17, originX+10, originY+13);
        } else if(menuCursors[4] == 3){
            drawTextLines(battleRulesText,18, 23, originX+10, originY+13);            
        } else if(menuCursors[4] == 4){
            drawTextLines(battleRulesText,24, 29, originX+10, originY+13);
        } else if(menuCursors[4] == 5){
            drawTextLines(battleRulesText,30, 35, originX+10, originY+13);            
        } else if(menuCursors[4] == 6){
            drawTextLines(battleRulesText,36, 41, originX+10, originY+13);            
        } else if(menuCursors[4] == 7){
            drawTextLines(battleRulesText,42, 44, originX+10, originY+13);
        } else if(menuCursors[4] == 8){
            drawClipped(windStripImage, originX+12, originY+15, 0, 0, 8, 8, 20);
            graphics.drawString("－目标方向", originX+30, originY+13, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("要扔的比标准距离", originX+10, originY+28, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("近点，力量轻点。", originX+10, originY+43, Graphics.TOP | Graphics.LEFT);
            drawClipped(windStripImage, originX+12, originY+60, 8, 0, 8, 8, 20);
            graphics.drawString("－目标的反方向", originX+30, originY+58, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("要扔的比标准距离", originX+10, originY+73, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("远点，力量大点。", originX+10, originY+88, Graphics.TOP | Graphics.LEFT);

         } else if(menuCursors[4] == 9){
            drawClipped(windStripImage, originX+12, originY+22, 16, 0, 8, 8, 20);
            graphics.drawImage(leftTipImage, originX+30, originY+15, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(flagImages[2], originX+48, originY+24, Graphics.TOP | Graphics.LEFT);
            // A small gauge sketch: a grey 40x6 outline with a white 37x3 bar inside it, 2 px in.
            graphics.setColor(0xb6b6aa);
            graphics.drawRect(originX+30, originY+30, 40, 6);
            graphics.setColor(0xffffff);
            graphics.fillRect(originX+32, originY+32, 37, 3);
            graphics.drawString("根据箭头的方向，", originX+10, originY+43, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("适当的调节方向标", originX+10, originY+58, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("来扔石头。", originX+10, originY+73, Graphics.TOP | Graphics.LEFT);
          } else if(menuCursors[4] == 10){
            drawClipped(windStripImage, originX+12, originY+22, 24, 0, 8, 8, 20);
            graphics.drawImage(rightTipImage, originX+58, originY+15, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(flagImages[2], originX+48, originY+24, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xb6b6aa);
            graphics.drawRect(originX+30, originY+30, 40, 6);
            graphics.setColor(0xffffff);
            graphics.fillRect(originX+32, originY+32, 37, 3);
            graphics.drawString("根据箭头的方向，", originX+10, originY+43, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("适当的调节方向标", originX+10, originY+58, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("来扔石头。", originX+10, originY+73, Graphics.TOP | Graphics.LEFT);
            // Page 10 is the last page, matching the 10 passed to drawPageArrows.
            drawSoftKeys(1);
         }
        drawPageArrows(pageArrowsImage, menuCursors[4], 0, 10);
    }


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
            this.graphics.drawImage(this.jadeStoneImage, this.originX + 52, this.originY + 77, 20);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("9次连中，探索或", this.originX + 10, this.originY + 88, 20);
        } else if (this.menuCursors[5] == 2) {
            this.graphics.drawString("者修炼可以获得；", this.originX + 10, this.originY + 13, 20);
            this.graphics.drawString("所得分数 X 5", this.originX + 10, this.originY + 28, 20);
            this.graphics.setColor(255, 255, 0);
            this.graphics.drawString("金石头：", this.originX + 10, this.originY + 43, 20);
            this.graphics.drawImage(this.goldStoneImage, this.originX + 52, this.originY + 47, 20);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("6次连中，探索或", this.originX + 10, this.originY + 58, 20);
            this.graphics.drawString("者修炼可以获得；", this.originX + 10, this.originY + 73, 20);
            this.graphics.drawString("所得分数 X 3", this.originX + 10, this.originY + 88, 20);
        } else if (this.menuCursors[5] == 3) {
            this.graphics.setColor(255, 255, 0);
            this.graphics.drawString("银石头：", this.originX + 10, this.originY + 13, 20);
            this.graphics.drawImage(this.silverStoneImage, this.originX + 52, this.originY + 17, 20);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("6次连中，探索或", this.originX + 10, this.originY + 28, 20);
            this.graphics.drawString("者修炼可以获得；", this.originX + 10, this.originY + 43, 20);
            this.graphics.drawString("所得分数 X 2", this.originX + 10, this.originY + 58, 20);
            this.drawSoftKeys(1);
        }

        // Page bounds 0 to 3 must stay in step with the number of branches above.
        this.drawPageArrows(this.pageArrowsImage, this.menuCursors[5], 0, 3);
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
        this.drawPowerGauge(this.result, this.originX + 15, this.originY + 28, 20);
        // The exit dialog is drawn over the menu only when shopState is 1.
        if (this.shopState == 1) {
            this.drawExitDialog();
        }

        // Same latch as drawGameScreen but with a threshold of 1, so finished is set on the second
        // call.
        if (!this.finished && this.dragState >= 1) {
            this.finished = true;
        } else if (!this.finished && this.dragState < 1) {
            ++this.dragState;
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
        this.graphics.drawRect(this.originX + 13, this.originY + 37, 94, 48);
        this.graphics.setColor(73, 73, 255);
        this.graphics.fillRect(this.originX + 14, this.originY + 38, 93, 47);
        // frameCornersImage holds four 6×6 corners in a row: srcX 0, 6, 12 and 18 are placed top-left,
        // top-right, bottom-left and bottom-right.
        this.drawClipped(this.frameCornersImage, this.originX + 9, this.originY + 33, 0, 0, 6, 6, 20);
        this.drawClipped(this.frameCornersImage, this.originX + 106, this.originY + 33, 6, 0, 6, 6, 20);
        this.drawClipped(this.frameCornersImage, this.originX + 9, this.originY + 84, 12, 0, 6, 6, 20);
        this.drawClipped(this.frameCornersImage, this.originX + 106, this.originY + 84, 18, 0, 6, 6, 20);
        this.graphics.setColor(255, 255, 255);
        this.graphics.drawString("退出?", this.originX + 42, this.originY + 45, 20);
        // menuCursor 0 highlights 是 in brown. Any other value highlights 否.
        if (this.menuCursor == 0) {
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
     * Keeps difficulty and dualChar across rounds but zeroes runValue. resetLevel does the opposite
     * for these fields.
     */
    public final void resetRound() {
        this.runValue = 0;
        this.bonus = 0;
        this.targetY = 0;
        this.level = 1;
        this.gridPosX[0] = 0;
        this.attempts = 0;
        this.hitCount = 1;
        this.counts2[0] = 0;
        this.animating = true;
        this.pulseTick = -1;
        this.canContinue = false;
        this.flipped = true;
        this.nextState = 1;
        this.attackCount = 0;
        this.flyFrame = 0;
    }

    public final void resetGame() {
        this.bitsA = 0;
        this.gamePhase = 0;
        this.runValue = 0;
        this.currentPattern = 0;
        // currentPattern has to be zeroed before setCellPosition, which is passed the reset value.
        // markFlags[0] is not cleared here.
        this.setCellPosition(this.currentPattern);
        this.slotCount = 0;
        this.bonusCounts[0] = 0;
        this.bonusCounts[1] = 0;
        this.bonusCounts[2] = 0;
        this.bonusLevel = 0;
        this.charLevel = 0;
        this.bonusKind = 0;
        this.round = 0;
        this.offsetY = 0;
        this.buffCount = 0;
        this.challengeWon = false;
        this.climateLength = 0;
        this.markFlags[1] = false;
        this.markFlags[2] = false;
    }

    /**
     * Unlike resetRound, this also clears difficulty, dualChar, challengeWon and climateLength. It leaves
     * runValue as it is.
     */
    public final void resetLevel() {
        this.difficulty = 0;
        this.bonus = 0;
        this.targetY = 0;
        this.level = 1;
        this.gridPosX[0] = 0;
        this.attempts = 0;
        this.hitCount = 1;
        this.counts2[0] = 0;
        this.animating = true;
        this.pulseTick = -1;
        this.canContinue = false;
        this.dualChar = false;
        this.flipped = true;
        this.nextState = 1;
        this.attackCount = 0;
        this.flyFrame = 0;
        this.challengeWon = false;
        this.climateLength = 0;
    }

    public final void setCharGauge() {
        switch (this.charTypes[0]) {
            case 0:
                this.gaugeMax = 4;
                // digitCount2 is the same formula for all three types, for example round 2 gives
                // 19 + 10 = 29. Only gaugeMax depends on the type: 4, 2 or 0. Any other
                // charTypes[0] leaves both values unchanged.
                this.digitCount2 = 19 + this.round * 5;
                break;
            case 1:
                this.gaugeMax = 2;
                this.digitCount2 = 19 + this.round * 5;
                break;
            case 2:
                this.gaugeMax = 0;
                this.digitCount2 = 19 + this.round * 5;
        }

    }

    public final void drawGameScreen() {
        // first2 works as a one-shot "reload assets" flag. It is cleared even when
        // loading fails. An exception on any createImage skips the loads after it, leaving those
        // images as they were, possibly null.
        if (this.first2) {
            this.clearImages();
            this.drawDayBackground();

            try {
                int index = 0;

                while (true) {
                    if (index >= 3) {
                        this.titleLabelImage = Image.createImage("/strTitle.png");
                        this.screenImages[0] = Image.createImage("/arrow.png");
                        this.frameCornersImage = Image.createImage("/popup.png");
                        break;
                    }

                    // Loads /char1_1.png to /char3_1.png into slots 0 to 2 for the three choices
                    // that indexC selects. Slots 3 and 4 are not filled here.
                    this.playerImages[index] = Image.createImage(new StringBuffer("/char").append(index + 1).append("_1.png").toString());
                    ++index;
                }
            } catch (Exception e) {
            }

            this.first2 = false;
        }

        this.drawBackBuffer();
        // Centres the 46×13 title. For example, a 128 px wide screen gives (128-46)/2 = 41.
        this.drawClipped(this.titleLabelImage, (this.screenWidth - 46) / 2, 20, 0, 0, 46, 13, 20);
        // screenImages[0] holds two 8×9 arrows side by side. srcX 0 is drawn at the left edge and
        // srcX 8 is drawn 20 px in from the right edge.
        this.drawClipped(this.screenImages[0], 10, this.originY + 53, 0, 0, 8, 9, 20);
        this.drawClipped(this.screenImages[0], this.screenWidth - 20, this.originY + 53, 8, 0, 8, 9, 20);
        this.drawOutlinedText(this.graphics, "继续", 2, this.screenHeight - 68, 16777215, 255, 20);

        this.graphics.setColor(255, 255, 255);
        switch (this.indexC) {
            case 0:
                this.graphics.drawImage(this.playerImages[0], this.originX + 48, this.originY + 34, 20);
                this.drawPowerBars(25, 50, 10);
                break;
            case 1:
                this.graphics.drawImage(this.playerImages[1], this.originX + 52, this.originY + 39, 20);
                this.drawPowerBars(35, 40, 10);
                break;
            case 2:
                this.graphics.drawImage(this.playerImages[2], this.originX + 43, this.originY + 28, 20);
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
        switch (this.indexC) {
            case 0:
                this.drawPowerBars(25, 50, 10);
                break;
            case 1:
                this.drawPowerBars(35, 40, 10);
                break;
            case 2:
                this.drawPowerBars(50, 25, 10);
        }

        // finished becomes true on the third call while dragState starts below 2: the first two
        // calls only count up. Once finished is set, dragState is no longer touched here.
        if (!this.finished && this.dragState >= 2) {
            this.finished = true;
        } else if (!this.finished && this.dragState < 2) {
            ++this.dragState;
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
        if (this.actionCode != 73) {
            this.drawBackBuffer();
            this.drawOuterFrame();
            this.graphics.setColor(255, 255, 255);
            // group pages through storyText, and each page starts 4 lines after the previous
            // one. Page 8 has a single line, 32. Values outside 0 to 8 draw no text but still draw
            // the arrows and "继续".
            switch (this.group) {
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
            this.drawPageArrows(this.screenImages[0], this.group, 0, 8);
            if (!this.finished && this.dragState >= 2) {
                this.finished = true;
            } else if (!this.finished && this.dragState < 2) {
                ++this.dragState;
            }
        } else if (this.actionCode == 73) {
            this.actionCode = 71;
            this.state = 4;
            this.timer = 51;
            this.resetGame();
            this.first2 = true;
            this.autoPlay = false;
        }

    }

    public final void loadCharacters() {
        try {
            // Character images are named by type plus one, so charTypes[0] == 2 loads /char3_1.png
            // and /char3_2.png. If either load throws, the position switch is skipped and the
            // positions from the previous type stay in place.
            this.playerImages[0] = Image.createImage(new StringBuffer("/char").append(this.charTypes[0] + 1).append("_1.png").toString());
            this.playerImages[1] = Image.createImage(new StringBuffer("/char").append(this.charTypes[0] + 1).append("_2.png").toString());
            // Offsets 1 to 3 are relative to iconX[0]/iconY[0], so moving slot 0 moves the whole
            // set. referenceY takes 46, 40 or 60 per type, and a type outside 0 to 2 keeps the old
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
                    this.makerYOffset[0] = 0;
                    this.makerYOffset[1] = 30;
                    this.makerYOffset[2] = 69;
                    this.makerSpriteW[0] = 30;
                    this.makerSpriteW[1] = 39;
                    this.makerSpriteW[2] = 43;
                    this.markerX2 = 0;
                    this.referenceY = 46;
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
                    this.makerYOffset[0] = 0;
                    this.makerYOffset[1] = 38;
                    this.makerYOffset[2] = 70;
                    this.makerSpriteW[0] = 38;
                    this.makerSpriteW[1] = 32;
                    this.makerSpriteW[2] = 39;
                    this.markerX2 = 0;
                    this.referenceY = 40;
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
                    this.makerYOffset[0] = 0;
                    this.makerYOffset[1] = 34;
                    this.makerYOffset[2] = 79;
                    this.makerSpriteW[0] = 39;
                    this.makerSpriteW[1] = 45;
                    this.makerSpriteW[2] = 52;
                    this.markerX2 = 0;
                    this.referenceY = 60;
            }

            if (this.dualChar) {
                this.opponentImages[0] = Image.createImage(new StringBuffer("/char").append(this.secondCharType + 1).append("_1.png").toString());
                this.opponentImages[1] = Image.createImage(new StringBuffer("/char").append(this.secondCharType + 1).append("_2.png").toString());
                // These tables repeat the first character's numbers for the same type:
                // markerX/markerY match iconX/iconY, upperFontH/makerHeight match makerYOffset/makerSpriteW, and
                // startX/secondX match markerX2/referenceY. Change both together.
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
                        this.upperFontH[0] = 0;
                        this.upperFontH[1] = 30;
                        this.upperFontH[2] = 69;
                        this.makerHeight[0] = 30;
                        this.makerHeight[1] = 39;
                        this.makerHeight[2] = 43;
                        this.startX = 0;
                        this.secondX = 46;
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
                        this.upperFontH[0] = 0;
                        this.upperFontH[1] = 38;
                        this.upperFontH[2] = 70;
                        this.makerHeight[0] = 38;
                        this.makerHeight[1] = 32;
                        this.makerHeight[2] = 39;
                        this.startX = 0;
                        this.secondX = 40;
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
                        this.upperFontH[0] = 0;
                        this.upperFontH[1] = 34;
                        this.upperFontH[2] = 79;
                        this.makerHeight[0] = 39;
                        this.makerHeight[1] = 45;
                        this.makerHeight[2] = 52;
                        this.startX = 0;
                        this.secondX = 60;
                }
            }
        } catch (Exception e) {
        }

    }

    public final void drawDayBackground() {
        try {
            this.bgImage = Image.createImage("/bg1.png");
            this.bgCloudImage = Image.createImage("/bg1_cloude2.png");
        } catch (Exception e) {
        }

        // Paints into bufferGraphics. The sky fills everything above the bottom 118 px, where
        // bgImage's top edge sits. The second cloud starts 27 px off the left edge, so only part
        // of it shows.
        this.bufferGraphics.setColor(0, 146, 255);
        this.bufferGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight - 118);
        this.bufferGraphics.drawImage(this.bgImage, 0, this.screenHeight - 118, 20);
        this.bufferGraphics.drawImage(this.bgCloudImage, this.screenWidth - 45, this.screenHeight - 118 - 25, 20);
        this.bufferGraphics.drawImage(this.bgCloudImage, -27, 0, 20);
        // Both images are dropped after one paint and the collector is asked to run, so the
        // background exists only in the buffer. bgImage and bgCloudImage are null after this
        // returns.
        this.bgImage = null;
        this.bgCloudImage = null;
        System.gc();
    }

    public final void drawSunsetBackground() {
        try {
            this.bgImage = Image.createImage("/bg2.png");
            this.bgCloudImage = Image.createImage("/bg2_cloude1.png");
        } catch (Exception e) {
        }

        this.bufferGraphics.setColor(255, 182, 85);
        this.bufferGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight - 118);
        this.bufferGraphics.drawImage(this.bgImage, 0, this.screenHeight - 118, 20);
        // Screens taller than 200 px get two clouds. Shorter ones get one cloud at
        // screenHeight-150, which is 32 px above where the ground image starts.
        if (this.screenHeight > 200) {
            this.bufferGraphics.drawImage(this.bgCloudImage, 40, 20, 20);
            this.bufferGraphics.drawImage(this.bgCloudImage, -10, this.screenHeight - 118 - 28, 20);
        } else {
            this.bufferGraphics.drawImage(this.bgCloudImage, 10, this.screenHeight - 150, 20);
        }

        this.bgImage = null;
        this.bgCloudImage = null;
        System.gc();
    }


	/**
	 * 初始化对战图片
	 */
	public final void loadVersusImages() {
		// A failed load leaves versusImages[1] null; the exception is dropped.
		try {
			versusImages[1] = Image.createImage("/playwar_vs.png");
		} catch (Exception e) {
		}

		int[] tmpTempCarNum = new int[2];
		tmpTempCarNum[0] = charTypes[0];// 自己
		tmpTempCarNum[1] = secondCharType;// 对方

		// Index 0 is the player and 1 the opponent. The strips sit side by side: each x start is
		// the previous start plus its width (0+35=35, 35+44=79). Any type other than 0 or 1 takes
		// the third strip.
		for (int i = 0; i < 2; i++) {
			if (tmpTempCarNum[i] == 0) {
				this.startPos[i] = 0;
				this.endPos[i] = 0;
				this.startSpeed[i] = 35;
				this.endSpeed[i] = 14;
			} else if (tmpTempCarNum[i] == 1) {
				this.startPos[i] = 35;
				this.endPos[i] = 0;
				this.startSpeed[i] = 44;
				this.endSpeed[i] = 13;
			} else {
				this.startPos[i] = 79;
				this.endPos[i] = 0;
				this.startSpeed[i] = 46;
				this.endSpeed[i] = 12;
			}
		}

	}

	/**
	 * 释放对战图片
	 */
	public final void releaseVersusImages() {
		// Call this only after the last versus frame that draws versusImages[1]. System.gc is only
		// a request.
		this.versusImages[0] = null;
		this.versusImages[1] = null;
		System.gc();
	}

	/**
	 * 对战画面的动画过程
	 */
	public final void drawVersus() {
		// 背景
		drawBackBuffer();

		// 自己
		if (charTypes[0] == 0) {
			// Anchor 20 is Graphics.TOP | Graphics.LEFT, so the coordinates give the top-left
			// corner.
			graphics.drawImage(this.playerImages[0], originX + 5, originY + 40,
					20);
		} else if (charTypes[0] == 1) {
			graphics.drawImage(this.playerImages[0], originX + 5, originY + 45,
					20);
		} else {

			graphics.drawImage(this.playerImages[0], originX + 5, originY + 35,
					20);
		}

		// 对方
		if (secondCharType == 0) {
			graphics.drawImage(opponentImages[0], originX + 77, originY + 40, 20);
		} else if (secondCharType == 1) {
			graphics.drawImage(opponentImages[0], originX + 77, originY + 45, 20);
		} else {
			graphics.drawImage(this.opponentImages[0], originX + 77, originY + 35,
					20);
		}

		// vs 闪烁
		if (frameCount >= 10) {
			// The first cycle shows VS for selectedRound 0 to 3. At 8 it resets to 0 and is bumped to
			// 1 in the same call without drawing, so later cycles show it on 1 to 3 and hide it on
			// 4 to 8: 3 of every 8 frames.
			if (selectedRound < 4) {
				graphics.drawImage(this.versusImages[1], originX + 46,
						originY + 47, 20);
			} else if (selectedRound >= 4) {
				if (selectedRound >= 8) {
					selectedRound = 0;

				}
			}
			selectedRound += 1;
		}

		if (frameCount < 10) {
			frameCount += 1;
		}

		// finished turns true on the third call: dragState goes 0, 1, 2, and the call that sees
		// 2 sets finished.
		if (!finished && dragState >= 2) {
			finished = true;
		} else if (!finished && dragState < 2) {
			dragState += 1;
		}

		// descending is only cleared when sound is on, so with sound off it stays true.
		if (soundOn != 0) {
			if (descending) {
				callback.playEffect(2);

				descending = false;
			}
		}

		// Phase 73 ends the versus screen. This runs after this frame's VS draw, so the null icons
		// are not drawn in this call. drawStatus then paints the play status bar into the buffer,
		// and finished and dragState are reset for the next screen.
		if (actionCode == 73) {
			actionCode = 71;
			releaseVersusImages();
			timer = 54;
			drawStatus();
			finished = false;
			dragState = 0;
		}

	}

	/**
	 * 加载游戏画面用的图片
	 */
	public final void loadPlayImages() {

		clearImages();
		// All loads share one try, so the first failing resource leaves it and every later image
		// unloaded, with no error reported. frameCount picks the background file: currentPattern up to
		// 6 gives bg1_target.png, higher gives bg2_target.png.
		try {
			if (currentPattern <= 6) {
				drawDayBackground();
				frameCount = 1;
			} else {
				drawSunsetBackground();
				frameCount = 2;
			}
			targetViewImage = Image.createImage("/bg" + frameCount
					+ "_target.png");
			loadCharacters();
			timeOverImage = Image.createImage("/img_play/timeOver.png");

			stoneLabelImage = Image.createImage("/img_play/stoneStr.png");
			comboLabelImage = Image.createImage("/img_play/comboStr.png");
			this.stoneIconImage = Image.createImage("/intro_stone.png");
			windStripImage = Image.createImage("/wind.png");
			frameCornersImage = Image.createImage("/popup.png");
			
			normalStoneImages[0] = Image.createImage("/stone0.png");
			normalStoneImages[1] = Image.createImage("/stone1.png");
			normalStoneImages[2] = Image.createImage("/stone2.png");
			normalStoneImages[3] = Image.createImage("/stone3.png");

			// 道具图片
			silverStoneImage = Image.createImage("/item_silver0.png");
			goldStoneImage = Image.createImage("/item_gold0.png");
			jadeStoneImage = Image.createImage("/item_jade0.png");
			menuHighlightImage = Image.createImage("/menuStoneBg.png");
			flagImages[2] = Image.createImage("/gauge_flag.png");
			comboDigitsImage = Image.createImage("/img_play/comboNum.png");
			flagImages[0] = Image.createImage("/img_play/flag1.png");
			flagImages[1] = Image.createImage("/img_play/flag2.png");
			rainImage = Image.createImage("/img_play/rain.png");
			faceImage = Image.createImage("/img_play/score_char.png");
			scoreFlagImage = Image.createImage("/img_play/score_flag.png");
			
			// 数字图片
			digitImages[0] = Image.createImage("/img_play/score0.png");
			digitImages[1] = Image.createImage("/img_play/score1.png");
			digitImages[2] = Image.createImage("/img_play/score2.png");
			digitImages[3] = Image.createImage("/img_play/score3.png");
			digitImages[4] = Image.createImage("/img_play/score4.png");
			digitImages[5] = Image.createImage("/img_play/score5.png");
			digitImages[6] = Image.createImage("/img_play/score6.png");
			digitImages[7] = Image.createImage("/img_play/score7.png");
			digitImages[8] = Image.createImage("/img_play/score8.png");
			digitImages[9] = Image.createImage("/img_play/score9.png");

			// windSpeedImages[k] holds w_(5k)ms, for example index 3 is w_15ms; index 1 is loaded
			// last but follows the same rule.
			windSpeedImages[0] = Image.createImage("/img_play/w_0ms.png");
			windSpeedImages[2] = Image.createImage("/img_play/w_10ms.png");
			windSpeedImages[3] = Image.createImage("/img_play/w_15ms.png");
			windSpeedImages[4] = Image.createImage("/img_play/w_20ms.png");
			windSpeedImages[1] = Image.createImage("/img_play/w_5ms.png");
			yardImage = Image.createImage("/img_play/yard.png");
			pageArrowsImage = Image.createImage("/arrow.png");

		} catch (Exception e) {
		}

	}

	/**
	 * 向缓冲区绘制游戏状态栏(分数、头像、积力槽、Wave条)
	 */
	public final void drawStatus() {
		bufferGraphics.drawImage(this.stoneIconImage, 3, 3, 20);
		bufferGraphics.drawImage(scoreFlagImage, 32, 5, 20);
		setNumber((int) expectedActionCount, 1);
		drawScoreAt((byte) 2); // 左侧数字
		if (!dualChar) {
			setNumber(gaugeBonus, 1);
			drawScoreAt((byte) 1); // 右侧数字
		}
		drawFaces();

		// 初始数字数组
		this.level = 1;
		this.gridPosX[0] = 0;
		this.digitCount1 = 1;
		this.comboDigitValues[0] = 0;

		// 积力槽初始部分
		reqPower = (60 + gaugeMax); // 积力槽总长
		if (this.gaugeMax == 0) {
			this.cursorPos = 2; // 积力槽偏移
		} else if (this.gaugeMax == 2) {
			this.cursorPos = 1;
		} else {
			this.cursorPos = 0;
		}

		// 积力槽初始绘制
		bufferGraphics.drawImage(flagImages[2], originX + 87,
				screenHeight - 58, 20);
		bufferGraphics.setColor(182, 182, 170);
		bufferGraphics.drawRect(originX + 56, screenHeight - 52, 67, 6);
		bufferGraphics.setColor(73, 73, 85);
		bufferGraphics.fillRect(originX + 58 + this.cursorPos,
				screenHeight - 50, reqPower, 3);
		bufferGraphics.setClip(0, 0, screenWidth, screenHeight);

		// Wave初始部分
		bufferGraphics.setColor(182, 182, 170);
		bufferGraphics.drawRect(originX + 56, screenHeight - 32, 67, 6);
		bufferGraphics.setColor(73, 73, 85);
		bufferGraphics.fillRect(originX + 60, screenHeight - 30, 60, 3);

		// The red ticks line up with the wave target: drawWave puts its mark at 61+2*hitCount2, which
		// is 75 for hitCount2 7 (no offsets) and 103 for hitCount2 21.
		bufferGraphics.setColor(255, 0, 0);
		bufferGraphics.fillRect(originX + 75, screenHeight - 30, 1, 3);
		bufferGraphics.fillRect(originX + 103, screenHeight - 30, 1, 3);
		drawClippedBuffer(this.yardImage, originX + 70,
				screenHeight - 41, 0, 0, 11, 7, 20);
		drawClippedBuffer(this.yardImage, originX + 96,
				screenHeight - 41, 0, 36, 13, 7, 20);
		
		

		// 所有东西都绘制完成后开始本轮
		if (!canContinue) {
			startRound();
			updateOffsets();
			resetShot();
			actionState = 30;
			loadCharSprites();
			descending = true;
		}

	}

	/**
	 * Puts the hero back in the rest frame for the first throw of a battle. On the unflipped side
	 * of a two-hero battle the battle waits for fire (nextState 0), as resetBattle set it.
	 */
	public final void resetShot() {
		this.animFrame = 0;
		if (this.dualChar && !this.flipped) {
			this.nextState = 0;
		}
	}

	/**
	 * 把数字按位拆开存入对应的数字数组
	 * 
	 * @param paramInt
	 *            要显示的数字
	 * @param paramByte
	 *            目标数组编号(1、2、3)
	 */
	public final void setNumber(int paramInt, int paramByte) {
		// Digits are stored ones first. For example, 345 with target 1 gives gridPosX {5,4,3} and
		// level 3. The value must be non-negative because each digit indexes digitImages.
		// Target 2 holds at most two digits; targets 1 and 3 hold at most five.
		String str = String.valueOf(paramInt);
		int i = 0;
		int j = 0;

		if (paramByte == 2) {
			this.hitCount = str.length(); // 位数
			this.counts2[0] = (paramInt % 10); // 个位
			if (1 == this.hitCount) {
				return;
			}
			this.counts2[1] = (paramInt % 100 / 10); // 十位
		} else if (paramByte == 1) {
			this.level = str.length();
			this.gridPosX[0] = (paramInt % 10); // 个位
			if (1 == this.level) {
				return;
			}
			this.gridPosX[1] = (paramInt % 100 / 10); // 十位
			if (1 == this.level) {
				return;
			}
			this.gridPosX[2] = (paramInt % 1000 / 100); // 百位
			if (1 == this.level) {
				return;
			}
			this.gridPosX[3] = (paramInt % 10000 / 1000); // 千位
			if (1 == this.level) {
				return;
			}
			this.gridPosX[4] = (paramInt % 100000 / 10000); // 万位
		} else if (paramByte == 3) {
			this.digitCount1 = str.length();
			this.comboDigitValues[0] = (paramInt % 10); // 个位
			if (1 == this.digitCount1) {
				return;
			}
			this.comboDigitValues[1] = (paramInt % 100 / 10); // 十位
			if (1 == this.digitCount1) {
				return;
			}
			this.comboDigitValues[2] = (paramInt % 1000 / 100); // 百位
			if (1 == this.digitCount1) {
				return;
			}
			this.comboDigitValues[3] = (paramInt % 10000 / 1000); // 千位
			if (1 == this.digitCount1) {
				return;
			}
			this.comboDigitValues[4] = (paramInt % 100000 / 10000); // 万位
		}
	}

	public final void drawFaces() {
		// 自己的头像
		drawClippedBuffer(this.faceImage, screenWidth - 51, 17, this.charTypes[0] * 15, 0, 15,
				15, 20);

		// 对方的头像
		if (dualChar) {
			drawClippedBuffer(this.faceImage, screenWidth - 51, 1, this.secondCharType * 15, 0,
					15, 15, 20);
		} else {
			drawClippedBuffer(this.faceImage, screenWidth - 51, 1, 45, 0, 15, 15, 20);
		}

		// faceImage is dropped once the faces are drawn into the buffer. A second call before
		// loadPlayImages runs again passes null to drawClippedBuffer.
		this.faceImage = null;
	}

	/**
	 * 绘制右上角的数字
	 */
	public final void drawScores() {
		// frameCount doubles as the digit loop counter here, in drawLeftNumber and in drawScoreAt.
		// Any of them therefore overwrites the intro frame count and the background number set in
		// loadPlayImages.
		for (this.frameCount = 0; this.frameCount < this.level; this.frameCount += 1) {
			// Digits are right aligned, 7 px apart: ones at screenWidth-10, tens at -17, hundreds
			// at -24. This draws straight to the screen, unlike drawScoreAt.
			graphics.drawImage(this.digitImages[this.gridPosX[this.frameCount]],
					screenWidth - (10 + this.frameCount * 7), 21, 20);
		}

		if (dualChar) {
			for (this.topY = 0; this.topY < this.digitCount1; this.topY += 1) {
				graphics.drawImage(
						this.digitImages[this.comboDigitValues[this.topY]],
						screenWidth - (10 + this.topY * 7), 5, 20);
			}
		}
	}

	public final void drawLeftNumber() {
		for (this.frameCount = 0; this.frameCount < this.hitCount; this.frameCount += 1) {
			graphics.drawImage(this.digitImages[this.counts2[this.frameCount]],
					25 - this.frameCount * 7, 5, 20);
		}
	}

	/**
	 * 向缓冲区绘制数字，1 为右侧，其余为左侧
	 * 
	 */
	public final void drawScoreAt(byte paramByte) {
		// Both sides read gridPosX and level, so setNumber with target 1 must run right
		// before each call, as drawStatus does. On the left side the ones digit sits at x 46.
		if (paramByte == 1) {
			for (this.frameCount = 0; this.frameCount < this.level; this.frameCount += 1) {
				bufferGraphics.drawImage(
						this.digitImages[this.gridPosX[this.frameCount]],
						screenWidth - (10 + this.frameCount * 7), 5, 20);
			}
			return;
		}
		for (this.frameCount = 0; this.frameCount < this.level; this.frameCount += 1) {
			bufferGraphics.drawImage(
					this.digitImages[this.gridPosX[this.frameCount]],
					46 - this.frameCount * 7, 5, 20);
		}
	}

	/**
	 * 在 slotY[0]、slotBottom[0] 旁绘制数字，靠近右边缘时画在左侧
	 * 
	 * @param value
	 */
	public final void drawNumber(int value) {
		String str = String.valueOf(value);
		int len = str.length();

		int mod = value % 10;
		// When the slot is within 24 px of the right edge, digits run leftwards from slotY-7.
		// Otherwise the ones digit sits at slotY+18 and higher digits step 7 px left. Only four
		// digits are drawn, so values above 9999 lose their top digits.
		if (this.slotY[0] + 24 > screenWidth) {
			graphics.drawImage(this.digitImages[mod], this.slotY[0] - 7,
					this.slotBottom[0] - 10, 20);
		} else {
			graphics.drawImage(this.digitImages[mod], this.slotY[0] + 18,
					this.slotBottom[0] - 10, 20);
		}

		if (1 == len) {
			return;
		}

		mod = (value % 100 / 10);
		if (this.slotY[0] + 24 > screenWidth) {
			graphics.drawImage(this.digitImages[mod], this.slotY[0] - 14,
					this.slotBottom[0] - 10, 20);
		} else {
			graphics.drawImage(this.digitImages[mod], this.slotY[0] + 11,
					this.slotBottom[0] - 10, 20);
		}

		if (2 == len) {
			return;
		}

		mod = (value % 1000 / 100);
		if (this.slotY[0] + 24 > screenWidth) {
			graphics.drawImage(this.digitImages[mod], this.slotY[0] - 21,
					this.slotBottom[0] - 10, 20);
		} else {
			graphics.drawImage(this.digitImages[mod], this.slotY[0] + 4,
					this.slotBottom[0] - 10, 20);
		}

		if (3 == len) {
			return;
		}

		mod = (value % 10000 / 1000);
		if (this.slotY[0] + 24 > screenWidth) {
			graphics.drawImage(this.digitImages[mod], this.slotY[0] - 28,
					this.slotBottom[0] - 10, 20);
		} else {
			graphics.drawImage(this.digitImages[mod], this.slotY[0] - 3,
					this.slotBottom[0] - 10, 20);
		}
	}

	/**
	 * 积力条来回移动
	 */
	public final void moveGauge() {
		if (this.cleared) {
			this.leftDigitCount += 2;
		} else {
			this.leftDigitCount -= 2;
		}

		// The bound is tested after the step, so the red bar covers 0 to reqPower-2, for example 0
		// to 58 for reqPower 60. Being 2 px wide, it stays inside the fill.
		if (this.leftDigitCount >= this.reqPower - 2) {
			this.cleared = false;
		} else if (this.leftDigitCount <= 0) {
			this.cleared = true;
		}
	}

	/**
	 * 绘制积力槽上的标记和积力条
	 */
	public final void drawGauge() {
		// 最佳区域标记
		if (actionState == 37 && nextState != 0) {
			graphics.setColor(0, 182, 255);
			graphics.fillRect(originX + 58 + this.cursorPos + remaining * 4,
					screenHeight - 50, 1, 3);
			graphics.fillRect(originX + 58 + this.cursorPos + remaining * 4
					+ 3 + this.gaugeMax, screenHeight - 50, 1, 3);
			graphics.setColor(0, 109, 255);
			graphics.fillRect(originX + 58 + this.cursorPos + remaining * 4
					+ 1, screenHeight - 50, 2 + this.gaugeMax, 3);
		}
		
		//画积力条
		graphics.setColor(255, 0, 0);
		graphics.fillRect(originX + 58 + this.cursorPos + this.leftDigitCount,
				screenHeight - 50, 2, 3);
	}

	/**
	 * Wave条来回移动
	 */
	public final void moveWave() {
		// Unlike moveGauge, the direction is fixed before the step. pulseTick therefore runs 0
		// to 29, and the 2 px bar spans originX+60 to +119, the wave fill.
		if (pulseTick >= 29) {
			nextScene = false;
		} else if (pulseTick <= 0) {
			nextScene = true;
		}

		if (nextScene) {
			pulseTick++;
		} else {
			pulseTick--;
		}

	}

	/**
	 * 绘制Wave条
	 */
	public final void drawWave() {
		// The mark is centred on the 2 px cell at 60+2*hitCount2. That is the same cell the wave bar
		// occupies when pulseTick equals hitCount2. Lit edges sit one px either side.
		if (actionState == 37) {
			graphics.setColor(0, 182, 255);
			// 最佳区域标记
			graphics.fillRect(originX + 61 + this.hitCount2 * 2 - 2,
					screenHeight - 30, 1, 3);
			graphics.fillRect(originX + 61 + this.hitCount2 * 2 + 1,
					screenHeight - 30, 1, 3);
			graphics.setColor(0, 109, 255);
			graphics.fillRect(originX + 61 + this.hitCount2 * 2 - 1,
					screenHeight - 30, 2, 3);
		}

		// 绘制Wave条
		graphics.setColor(0, 182, 2);
		graphics.fillRect(originX + 60 + pulseTick * 2, screenHeight - 30,
				2, 3);
	}

	/**
	 * 设置高亮的初始状态
	 */
	public final void startHighlight() {

		// A first colour code of 4 skips the highlight sequence and goes to state 5 with
		// attackCount reset.
		if (this.colorCodes[0] != 4) {
			// 第一个开始高亮
			this.doneFlags[0] = true;
			this.nextState = 7;
			// 第二、三个不高亮
			this.doneFlags[1] = false;
			this.doneFlags[2] = false;
			this.type4 = 1;
		} else {
			// 切换状态
			this.nextState = 5;
			this.attackCount = 0;
		}

	}

	/**
	 * 按动画帧绘制角色及其特效
	 */
	public final void drawRunner() {
		// With two characters and no flip, the opponent's sprites in opponentImages are drawn, and
		// animFrame advances before drawing. Otherwise the player's sprites in playerImages are
		// drawn, and it advances after.
		if ((this.dualChar) && (!this.flipped)) {

			// With attempts 1, frame 0 does not advance here; with more attempts it does. Frame -1
			// draws the rest pose only in this branch.
			if ((this.attempts == 1) && (this.animFrame > 0)
					&& (this.animFrame < 5)) {
				this.animFrame += 1;
			} else if ((this.attempts > 1) && (this.animFrame >= 0)
					&& (this.animFrame < 5)) {
				this.animFrame += 1;
			} else if (this.animFrame >= 5) {
				// animFrame stops at 5, where animating turns false.
				this.animating = false;
			}

			if ((this.animFrame == 0) || (this.animFrame == -1)) {
				graphics.drawImage(this.opponentImages[0], this.markerX[0],
						this.markerY[0], 20);

				// The 19x19 effect alternates between the cells at x 0 and 19 on each call. It
				// shows only while fired is set and actionState is 31, 32 or 33. ballPos holds its
				// position per frame as pairs [0,1], [2,3] and [4,5].
				if ((!this.fired)
						|| ((this.actionState != 33) && (this.actionState != 32) && (this.actionState != 31))) {
					return;
				}

				if (this.blinkCycle == 0) {
					drawClipped(this.stoneEffectImages[0], this.ballPos[0], this.ballPos[1], 0,
							0, 19, 19, 20);

					this.blinkCycle = 1;
				} else {
					drawClipped(this.stoneEffectImages[0], this.ballPos[0], this.ballPos[1],
							19, 0, 19, 19, 20);

					this.blinkCycle = 0;
				}

			} else if (this.animFrame == 1) {
				drawClipped(this.opponentImages[1], this.markerX[1], this.markerY[1],
						this.upperFontH[0], this.startX, this.makerHeight[0],
						this.secondX, 20);

				if ((!this.fired)
						|| ((this.actionState != 33) && (this.actionState != 32) && (this.actionState != 31))) {
					return;
				}

				if (this.blinkCycle == 0) {
					drawClipped(this.stoneEffectImages[0], this.ballPos[2], this.ballPos[3], 0,
							0, 19, 19, 20);

					this.blinkCycle = 1;
				} else {
					drawClipped(this.stoneEffectImages[0], this.ballPos[2], this.ballPos[3],
							19, 0, 19, 19, 20);

					this.blinkCycle = 0;
				}

			} else if (this.animFrame == 2) {
				drawClipped(this.opponentImages[1], this.markerX[2], this.markerY[2],
						this.upperFontH[1], this.startX, this.makerHeight[1],
						this.secondX, 20);

				if ((!this.fired)
						|| ((this.actionState != 33) && (this.actionState != 32) && (this.actionState != 31))) {
					return;
				}

				if (this.blinkCycle == 0) {
					drawClipped(this.stoneEffectImages[0], this.ballPos[4], this.ballPos[5], 0,
							0, 19, 19, 20);

					this.blinkCycle = 1;
				} else {
					drawClipped(this.stoneEffectImages[0], this.ballPos[4], this.ballPos[5],
							19, 0, 19, 19, 20);

					this.blinkCycle = 0;
				}

			} else {
				// Frames 3 and up reuse the third strip. Drawing it clears fired, which ends the
				// effect.
				drawClipped(this.opponentImages[1], this.markerX[3], this.markerY[3],
						this.upperFontH[2], this.startX, this.makerHeight[2],
						this.secondX, 20);

				this.fired = false;
			}

		} else {
			if (this.animFrame == 0) {
				graphics.drawImage(this.playerImages[0], this.iconX[0],
						this.iconY[0], 20);

				if ((this.fired)
						&& ((this.actionState == 33) || (this.actionState == 32) || (this.actionState == 31))) {
					if (this.blinkCycle == 0) {
						drawClipped(this.stoneEffectImages[0], this.ballPos[0], this.ballPos[1], 0,
								0, 19, 19, 20);

						this.blinkCycle = 1;
					} else {
						drawClipped(this.stoneEffectImages[0], this.ballPos[0], this.ballPos[1],
								19, 0, 19, 19, 20);

						this.blinkCycle = 0;
					}
				}

			} else if (this.animFrame == 1) {
				drawClipped(this.playerImages[1], this.iconX[1], this.iconY[1],
						this.makerYOffset[0], this.markerX2, this.makerSpriteW[0],
						this.referenceY, 20);

				if ((this.fired)
						&& ((this.actionState == 33) || (this.actionState == 32) || (this.actionState == 31))) {
					if (this.blinkCycle == 0) {
						drawClipped(this.stoneEffectImages[0], this.ballPos[2], this.ballPos[3], 0,
								0, 19, 19, 20);

						this.blinkCycle = 1;
					} else {
						drawClipped(this.stoneEffectImages[0], this.ballPos[2], this.ballPos[3],
								19, 0, 19, 19, 20);

						this.blinkCycle = 0;
					}
				}

			} else if (this.animFrame == 2) {
				drawClipped(this.playerImages[1], this.iconX[2], this.iconY[2],
						this.makerYOffset[1], this.markerX2, this.makerSpriteW[1],
						this.referenceY, 20);

				if ((this.fired)
						&& ((this.actionState == 33) || (this.actionState == 32) || (this.actionState == 31))) {
					if (this.blinkCycle == 0) {
						drawClipped(this.stoneEffectImages[0], this.ballPos[4], this.ballPos[5], 0,
								0, 19, 19, 20);

						this.blinkCycle = 1;
					} else {
						drawClipped(this.stoneEffectImages[0], this.ballPos[4], this.ballPos[5],
								19, 0, 19, 19, 20);

						this.blinkCycle = 0;
					}
				}

			} else {
				drawClipped(this.playerImages[1], this.iconX[3], this.iconY[3],
						this.makerYOffset[2], this.markerX2, this.makerSpriteW[2],
						this.referenceY, 20);

				this.fired = false;
			}

			if ((this.animFrame > 0) && (this.animFrame < 5)) {
				this.animFrame += 1;
			} else if (this.animFrame >= 5) {
				this.animating = false;
			}

		}

	}

	public final void drawRunLoop() {// 循环播放角色动画
		// A call at frame 0 draws the rest pose and returns before the advance, so frame 0 holds
		// until animFrame is set elsewhere. From 1 it runs 1, 2, 3, 4 and back to 0, with frames 3
		// and 4 sharing the third strip.
		if (this.animFrame == 0) {
			graphics.drawImage(this.playerImages[0], this.iconX[0],
					this.iconY[0], 20);
			return;
		} else if (this.animFrame == 1) {
			drawClipped(this.playerImages[1], this.iconX[1], this.iconY[1],
					this.makerYOffset[0], this.markerX2, this.makerSpriteW[0], this.referenceY,
					20);
		} else if (this.animFrame == 2) {
			drawClipped(this.playerImages[1], this.iconX[2], this.iconY[2],
					this.makerYOffset[1], this.markerX2, this.makerSpriteW[1], this.referenceY,
					20);
		} else {
			drawClipped(this.playerImages[1], this.iconX[3], this.iconY[3],
					this.makerYOffset[2], this.markerX2, this.makerSpriteW[2], this.referenceY,
					20);
		}

		if (this.animFrame == 4) {
			this.animFrame = 0;
		} else {
			this.animFrame += 1;
		}

	}

	public final void updateOffsets() {
		this.gaugeOffset = 0;
		this.offsetB = 0;
		// bonus2 1 to 4 is the shift size; other values shift nothing. pendingScreen 0 and 1 move the
		// wave target, 2 and 3 the gauge target. elapsed then lowers offsetB by 1 or 2.
		switch (bonus2) {// 按方向在 gaugeOffset 和 offsetB 上增减
		case 1:
			switch (pendingScreen) {
			case 0:
				this.offsetB += 1;
				break;
			case 1:
				this.offsetB -= 1;
				break;
			case 2:
				this.gaugeOffset -= 1;
				break;
			case 3:
				this.gaugeOffset += 1;
				break;
			}
			break;
		case 2:
			switch (pendingScreen) {
			case 0:
				this.offsetB += 2;
				break;
			case 1:
				this.offsetB -= 2;
				break;
			case 2:
				this.gaugeOffset -= 2;
				break;
			case 3:
				this.gaugeOffset += 2;
				break;
			}
			break;
		case 3:
			switch (pendingScreen) {
			case 0:
				this.offsetB += 3;
				break;
			case 1:
				this.offsetB -= 3;
				break;
			case 2:
				this.gaugeOffset -= 3;
				break;
			case 3:
				this.gaugeOffset += 3;
				break;
			}
			break;
		case 4:
			switch (pendingScreen) {
			case 0:
				this.offsetB += 4;
				break;
			case 1:
				this.offsetB -= 4;
				break;
			case 2:
				this.gaugeOffset -= 4;
				break;
			case 3:
				this.gaugeOffset += 4;
				break;
			}
			break;
		}
		switch (elapsed) {
		case 1:
			this.offsetB -= 1;
			break;
		case 2:
			this.offsetB -= 2;
			break;
		}
		// For example, bonus2 3, pendingScreen 2 and elapsed 1 give gaugeOffset -3 and offsetB -1, so
		// remaining is 10 and hitCount2 is 8 plus blinkFrame. gaugeOffset stays within -4 to 4, so
		// remaining is 3 to 11.
		this.remaining = (7 - this.gaugeOffset);// 积力槽最佳位置
		this.hitCount2 = (7 + this.blinkFrame - this.offsetB);
	}

	public final int pickStoneType() {
		int tmp1 = randomInt(10);
		int tmp2 = 0;

		if (this.currentPattern < 9) {
			// The first roll gives type 7 below 7, or below 8 from currentPattern 9 on. Otherwise a
			// second roll picks 8 below 4, 6 from 4 to 7, 5 on 8, and 9 for the rest.
			if (tmp1 < 7) {
				tmp2 = 7;
			} else if (((tmp1 = randomInt(10)) >= 0) && (tmp1 < 4)) {
				tmp2 = 8;
			} else if ((tmp1 >= 4) && (tmp1 < 8)) {
				tmp2 = 6;
			} else if (tmp1 == 8) {
				tmp2 = 5;
			} else {
				tmp2 = 9;
			}
		} else if (tmp1 < 8) {
			tmp2 = 7;
		} else if (((tmp1 = randomInt(10)) >= 0) && (tmp1 < 4)) {
			tmp2 = 8;
		} else if ((tmp1 >= 4) && (tmp1 < 8)) {
			tmp2 = 6;
		} else if (tmp1 == 8) {
			tmp2 = 5;
		} else {
			tmp2 = 9;
		}

		return tmp2;
	}

	public final int pickBonusType() {
		int tmp1 = randomInt(10);
		int tmp2 = 0;

		// The first roll gives 6 below 2, then 7 and 8. Their upper bounds are 5 and 7 below
		// currentPattern 4, and 6 and 8 from there on. Otherwise a second roll picks 5 below 4, 9 from
		// 4 to 7, 4 on 8, and 10 for the rest. blinkFrame is added to every result.
		if (this.currentPattern < 4) {
			if (tmp1 < 2) {
				tmp2 = 6;
			} else if ((tmp1 >= 2) && (tmp1 < 5)) {
				tmp2 = 7;
			} else if ((tmp1 >= 5) && (tmp1 < 7)) {
				tmp2 = 8;
			} else if ((tmp1 = randomInt(10)) < 4) {
				tmp2 = 5;
			} else if ((tmp1 >= 4) && (tmp1 < 8)) {
				tmp2 = 9;
			} else if (tmp1 == 8) {
				tmp2 = 4;
			} else {
				tmp2 = 10;
			}
		} else if (tmp1 < 2) {
			tmp2 = 6;
		} else if ((tmp1 >= 2) && (tmp1 < 6)) {
			tmp2 = 7;
		} else if ((tmp1 >= 6) && (tmp1 < 8)) {
			tmp2 = 8;
		} else if ((tmp1 = randomInt(10)) < 4) {
			tmp2 = 5;
		} else if ((tmp1 >= 4) && (tmp1 < 8)) {
			tmp2 = 9;
		} else if (tmp1 == 8) {
			tmp2 = 4;
		} else {
			tmp2 = 10;
		}

		return tmp2 + this.blinkFrame;
	}


    /**
     * Works out the stone type and bonus type of the current throw and grades it into
     * colorCodes[0], where 0 is best and 4 is a miss. In dual mode, when not flipped, both types
     * come from the picker methods; otherwise they come from the combo position and the selection.
     */
    public final void rateStones() {
        int[] stoneTypes = new int[3];
        int[] bonusTypes = new int[3];
        if (this.dualChar && !this.flipped) {
            this.offsetsA[0] = this.pickStoneType();
            stoneTypes[0] = this.offsetsA[0];
            bonusTypes[0] = this.pickBonusType();
        } else {
            if (this.gaugeMax == 0) {
                this.lastPosition = this.leftDigitCount / 4;
            } else if (this.leftDigitCount < this.remaining * 4) {
                this.lastPosition = this.leftDigitCount / 4;
            } else if (this.leftDigitCount >= this.remaining * 4 && this.leftDigitCount < this.remaining * 4 + 4 + this.gaugeMax) {
                this.lastPosition = this.remaining;
            } else {
                this.lastPosition = (this.leftDigitCount - this.gaugeMax) / 4;
            }

            // Rows are capped at 14, which also caps offsetsA[0] at 14 + gaugeOffset.
            if (this.lastPosition > 14) {
                this.lastPosition = 14;
            }

            this.offsetsA[0] = this.lastPosition + this.gaugeOffset;
            stoneTypes[0] = this.offsetsA[0];
            bonusTypes[0] = this.pulseTick + this.offsetB;
        }

        int index;
        // Only slot 0 of the three-slot arrays is rated. addScore and updateAttack also read only
        // slot 0.
        for (index = 0; index < 1; ++index) {
            byte row;
            // Stone types 4–10 against bonus types 4–10 (shifted by blinkFrame) form a 7×7 table.
            // Each hit sets frameX to the bonus column (1–7) and colorCodes to a row from 0 to 3.
            // Row 0 exists only for stone 7 with bonus 6–8. Any pair outside the table gets row 4
            // and leaves frameX unchanged.
            if (stoneTypes[index] == 4) {
                if (bonusTypes[index] == 4 + this.blinkFrame) {
                    this.frameX[index] = 1;
                    row = 3;
                } else if (bonusTypes[index] == 5 + this.blinkFrame) {
                    this.frameX[index] = 2;
                    row = 2;
                } else if (bonusTypes[index] == 6 + this.blinkFrame) {
                    this.frameX[index] = 3;
                    row = 2;
                } else if (bonusTypes[index] == 7 + this.blinkFrame) {
                    this.frameX[index] = 4;
                    row = 2;
                } else if (bonusTypes[index] == 8 + this.blinkFrame) {
                    this.frameX[index] = 5;
                    row = 2;
                } else if (bonusTypes[index] == 9 + this.blinkFrame) {
                    this.frameX[index] = 6;
                    row = 2;
                } else if (bonusTypes[index] == 10 + this.blinkFrame) {
                    this.frameX[index] = 7;
                    row = 3;
                } else {
                    row = 4;
                }
            } else if (stoneTypes[index] == 5) {
                if (bonusTypes[index] == 4 + this.blinkFrame) {
                    this.frameX[index] = 1;
                    row = 2;
                } else if (bonusTypes[index] == 5 + this.blinkFrame) {
                    this.frameX[index] = 2;
                    row = 2;
                } else if (bonusTypes[index] == 6 + this.blinkFrame) {
                    this.frameX[index] = 3;
                    row = 1;
                } else if (bonusTypes[index] == 7 + this.blinkFrame) {
                    this.frameX[index] = 4;
                    row = 1;
                } else if (bonusTypes[index] == 8 + this.blinkFrame) {
                    this.frameX[index] = 5;
                    row = 1;
                } else if (bonusTypes[index] == 9 + this.blinkFrame) {
                    this.frameX[index] = 6;
                    row = 2;
                } else if (bonusTypes[index] == 10 + this.blinkFrame) {
                    this.frameX[index] = 7;
                    row = 2;
                } else {
                    row = 4;
                }
            } else if (stoneTypes[index] == 6) {
                if (bonusTypes[index] == 4 + this.blinkFrame) {
                    this.frameX[index] = 1;
                    row = 2;
                } else if (bonusTypes[index] == 5 + this.blinkFrame) {
                    this.frameX[index] = 2;
                    row = 1;
                } else if (bonusTypes[index] == 6 + this.blinkFrame) {
                    this.frameX[index] = 3;
                    row = 1;
                } else if (bonusTypes[index] == 7 + this.blinkFrame) {
                    this.frameX[index] = 4;
                    row = 1;
                } else if (bonusTypes[index] == 8 + this.blinkFrame) {
                    this.frameX[index] = 5;
                    row = 1;
                } else if (bonusTypes[index] == 9 + this.blinkFrame) {
                    this.frameX[index] = 6;
                    row = 1;
                } else if (bonusTypes[index] == 10 + this.blinkFrame) {
                    this.frameX[index] = 7;
                    row = 2;
                } else {
                    row = 4;
                }
            } else if (stoneTypes[index] == 7) {
                if (bonusTypes[index] == 4 + this.blinkFrame) {
                    this.frameX[index] = 1;
                    row = 2;
                } else if (bonusTypes[index] == 5 + this.blinkFrame) {
                    this.frameX[index] = 2;
                    row = 1;
                } else if (bonusTypes[index] == 6 + this.blinkFrame) {
                    this.frameX[index] = 3;
                    row = 0;
                } else if (bonusTypes[index] == 7 + this.blinkFrame) {
                    this.frameX[index] = 4;
                    row = 0;
                } else if (bonusTypes[index] == 8 + this.blinkFrame) {
                    this.frameX[index] = 5;
                    row = 0;
                } else if (bonusTypes[index] == 9 + this.blinkFrame) {
                    this.frameX[index] = 6;
                    row = 1;
                } else if (bonusTypes[index] == 10 + this.blinkFrame) {
                    this.frameX[index] = 7;
                    row = 2;
                } else {
                    row = 4;
                }
            } else if (stoneTypes[index] == 8) {
                if (bonusTypes[index] == 4 + this.blinkFrame) {
                    this.frameX[index] = 1;
                    row = 2;
                } else if (bonusTypes[index] == 5 + this.blinkFrame) {
                    this.frameX[index] = 2;
                    row = 1;
                } else if (bonusTypes[index] == 6 + this.blinkFrame) {
                    this.frameX[index] = 3;
                    row = 1;
                } else if (bonusTypes[index] == 7 + this.blinkFrame) {
                    this.frameX[index] = 4;
                    row = 1;
                } else if (bonusTypes[index] == 8 + this.blinkFrame) {
                    this.frameX[index] = 5;
                    row = 1;
                } else if (bonusTypes[index] == 9 + this.blinkFrame) {
                    this.frameX[index] = 6;
                    row = 1;
                } else if (bonusTypes[index] == 10 + this.blinkFrame) {
                    this.frameX[index] = 7;
                    row = 2;
                } else {
                    row = 4;
                }
            } else if (stoneTypes[index] == 9) {
                if (bonusTypes[index] == 4 + this.blinkFrame) {
                    this.frameX[index] = 1;
                    row = 2;
                } else if (bonusTypes[index] == 5 + this.blinkFrame) {
                    this.frameX[index] = 2;
                    row = 2;
                } else if (bonusTypes[index] == 6 + this.blinkFrame) {
                    this.frameX[index] = 3;
                    row = 1;
                } else if (bonusTypes[index] == 7 + this.blinkFrame) {
                    row = 1;
                    this.frameX[index] = 4;
                } else if (bonusTypes[index] == 8 + this.blinkFrame) {
                    this.frameX[index] = 5;
                    row = 1;
                } else if (bonusTypes[index] == 9 + this.blinkFrame) {
                    this.frameX[index] = 6;
                    row = 2;
                } else if (bonusTypes[index] == 10 + this.blinkFrame) {
                    this.frameX[index] = 7;
                    row = 2;
                } else {
                    row = 4;
                }
            } else if (stoneTypes[index] == 10) {
                if (bonusTypes[index] == 4 + this.blinkFrame) {
                    this.frameX[index] = 1;
                    row = 3;
                } else if (bonusTypes[index] == 5 + this.blinkFrame) {
                    this.frameX[index] = 2;
                    row = 2;
                } else if (bonusTypes[index] == 6 + this.blinkFrame) {
                    this.frameX[index] = 3;
                    row = 2;
                } else if (bonusTypes[index] == 7 + this.blinkFrame) {
                    this.frameX[index] = 4;
                    row = 2;
                } else if (bonusTypes[index] == 8 + this.blinkFrame) {
                    this.frameX[index] = 5;
                    row = 2;
                } else if (bonusTypes[index] == 9 + this.blinkFrame) {
                    this.frameX[index] = 6;
                    row = 3;
                } else if (bonusTypes[index] == 10 + this.blinkFrame) {
                    this.frameX[index] = 7;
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
            // 4..10+blinkFrame. Below that range sets 1 and above it sets 2. A stone type outside
            // 4..10 clears needStone.
            if (stoneTypes[0] >= 4 && stoneTypes[0] <= 10) {
                if (bonusTypes[0] < 4 + this.blinkFrame) {
                    this.needStone = 1;
                } else if (bonusTypes[0] > 10 + this.blinkFrame) {
                    this.needStone = 2;
                }
            } else {
                this.needStone = 0;
            }
        }

    }

    /**
     * Scores the graded throw into bestTime. The points go to targetY in dual mode when not
     * flipped, and to bonus otherwise. bestTime is reset on each call, so it holds only the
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
            // The combo bonus counts the second and later consecutive hits. flyFrame plays this
            // role for the AI side and attackCount for the player.
            if (this.dualChar && !this.flipped) {
                if (this.flyFrame > 1) {
                    comboBonus = (this.flyFrame - 1) * 5;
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
            this.targetY += this.bestTime;
        } else {
            this.bonus += this.bestTime;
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
                ++this.bonusKind;
                this.phase = 33;
            } else if (step == 0 && (tier == 2 || tier == 5 || tier == 8)) {
                ++this.charLevel;
                this.phase = 32;
            } else if (step == 0 && (tier == 3 || tier == 6 || tier == 9)) {
                ++this.bonusLevel;
                this.phase = 31;
            } else if (this.attackCount > 1) {
                this.phase = 36;
            } else {
                this.phase = 30;
            }
        } else {
            // Any non-perfect grade ends the streak and returns to the base pattern 30.
            this.attackCount = 0;
            this.phase = 30;
        }

    }

    /**
     * Streak tracking for the AI side. It uses the same tier rule as updateAttack but awards no
     * item counters.
     */
    public final void updateElapsed() {
        if (this.colorCodes[0] == 0) {
            ++this.flyFrame;
            int tier = 0;
            int step = 0;
            if (this.flyFrame > 3) {
                tier = (this.flyFrame - 1) / 3;
                step = (this.flyFrame - 1) % 3;
            }

            if (step == 0 && (tier == 1 || tier == 4 || tier == 7)) {
                this.phase = 33;
            } else if (step == 0 && (tier == 2 || tier == 5 || tier == 8)) {
                this.phase = 32;
            } else if (step == 0 && (tier == 3 || tier == 6 || tier == 9)) {
                this.phase = 31;
            } else if (this.flyFrame > 1) {
                this.phase = 36;
            } else {
                this.phase = 30;
            }
        } else {
            this.flyFrame = 0;
            this.phase = 30;
        }

    }

    /**
     * The try block swaps in stone sprites only for actionStates 31–33. Any other state, or a
     * failed load, keeps whatever stoneEffectImages[0] and flyingStoneImages[2] already hold.
     */
    public final void updateHitBox(byte hitType, int side) {
        try {
            switch (this.actionState) {
                case 31:
                    this.stoneEffectImages[0] = Image.createImage("/jadeStoneE.png");
                    this.flyingStoneImages[2] = Image.createImage("/flying_jade.png");
                    break;
                case 32:
                    this.stoneEffectImages[0] = Image.createImage("/goldStoneE.png");
                    this.flyingStoneImages[2] = Image.createImage("/flying_gold.png");
                    break;
                case 33:
                    this.stoneEffectImages[0] = Image.createImage("/silverStoneE.png");
                    this.flyingStoneImages[2] = Image.createImage("/flying_silver.png");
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
        this.stoneEffectImages[0] = null;
        this.flyingStoneImages[2] = null;
        System.gc();
    }

    public final void drawAttackNumber() {
        // The streak number is drawn from a 13×18 digit strip. Counts of 1–10 use cell count-1.
        // Higher counts use two cells: attackCount 12 reads cells 1 and 1 at source x 13.
        if (this.phase != 33 && this.phase != 32 && this.phase != 31) {
            if (this.attackCount >= 1 && this.attackCount <= 10) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so every x and y in these calls is a
                // top-left corner.
                this.drawClipped(this.comboDigitsImage, (this.screenWidth - 67) / 2 - 8, (this.screenHeight - 18) / 2, (this.attackCount - 1) * 13, 0, 13, 18, 20);
            } else {
                int tens = (this.attackCount - 1) / 10;
                int ones = (this.attackCount - 1) % 10;
                this.drawClipped(this.comboDigitsImage, (this.screenWidth - 67) / 2 - 18, (this.screenHeight - 18) / 2, tens * 13, 0, 13, 18, 20);
                this.drawClipped(this.comboDigitsImage, (this.screenWidth - 67) / 2 - 8, (this.screenHeight - 18) / 2, ones * 13, 0, 13, 18, 20);
            }

            this.drawClipped(this.comboLabelImage, (this.screenWidth - 42) / 2 + 8, (this.screenHeight - 18) / 2, 0, 0, 42, 19, 20);
        } else if (this.selectedDifficulty < 3) {
            if (this.attackCount >= 1 && this.attackCount <= 10) {
                this.drawClipped(this.comboDigitsImage, (this.screenWidth - 67) / 2 - 8, (this.screenHeight - 18) / 2, (this.attackCount - 1) * 13, 0, 13, 18, 20);
            } else {
                int tens = (this.attackCount - 1) / 10;
                int ones = (this.attackCount - 1) % 10;
                this.drawClipped(this.comboDigitsImage, (this.screenWidth - 67) / 2 - 18, (this.screenHeight - 18) / 2, tens * 13, 0, 13, 18, 20);
                this.drawClipped(this.comboDigitsImage, (this.screenWidth - 67) / 2 - 8, (this.screenHeight - 18) / 2, ones * 13, 0, 13, 18, 20);
            }

            this.drawClipped(this.comboLabelImage, (this.screenWidth - 42) / 2 + 8, (this.screenHeight - 18) / 2, 0, 0, 42, 19, 20);
            ++this.selectedDifficulty;
        } else {
            switch (this.phase) {
                case 31:
                    // blinkCounter records which reward badge was shown: 2 for pattern 31, 1 for
                    // 32 and 0 for 33.
                    this.blinkCounter = 2;
                    this.drawClipped(this.stoneLabelImage, (this.screenWidth - 27) / 2 + 17, (this.screenHeight - 23) / 2, 56, 0, 25, 23, 20);
                    break;
                case 32:
                    this.blinkCounter = 1;
                    this.drawClipped(this.stoneLabelImage, (this.screenWidth - 27) / 2 + 17, (this.screenHeight - 23) / 2, 29, 0, 27, 23, 20);
                    break;
                case 33:
                    this.drawClipped(this.stoneLabelImage, (this.screenWidth - 27) / 2 + 17, (this.screenHeight - 23) / 2, 0, 0, 29, 23, 20);
                    this.blinkCounter = 0;
            }

            this.drawClipped(this.comboLabelImage, (this.screenWidth - 27) / 2 - 18, (this.screenHeight - 23) / 2 + 2, 42, 0, 33, 19, 20);
        }

    }

    /**
     * Every currentPattern group shares the same x positions. Only the y offsets from the bottom of the
     * screen differ, by one pixel.
     */
    public final void setPanelPositions() {
        if (this.currentPattern == 0 || this.currentPattern == 1 || this.currentPattern == 2) {
            this.panelPos[0] = 91;
            this.panelPos[1] = this.screenHeight - 114;
            this.blinkPos[0] = 125;
            this.blinkPos[1] = this.screenHeight - 118;
        } else if (this.currentPattern == 3 || this.currentPattern == 4 || this.currentPattern == 5 || this.currentPattern == 6) {
            this.panelPos[0] = 91;
            this.panelPos[1] = this.screenHeight - 114;
            this.blinkPos[0] = 125;
            this.blinkPos[1] = this.screenHeight - 118;
        } else if (this.currentPattern == 7 || this.currentPattern == 8 || this.currentPattern == 9) {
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
        // Drawn only while timer is 54. blinkFrame values 0, 2, 6, 10 and 14 pick 9-pixel rows 0–4
        // of yardImage. Any other value falls back to row 0.
        if (this.timer == 54) {
            int frame = 0;
            switch (this.blinkFrame) {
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

            this.drawClipped(this.yardImage, this.panelPos[0], this.panelPos[1], 0, frame * 9, 31, 9, 20);
            // sceneState cycles through 0–4. The first arrow shows on 0–1 and the second on 2–4,
            // so the arrow alternates over a five-frame cycle.
            if (this.sceneState < 2) {
                this.graphics.drawImage(this.flagImages[0], this.blinkPos[0], this.blinkPos[1], 20);
            } else {
                this.graphics.drawImage(this.flagImages[1], this.blinkPos[0], this.blinkPos[1], 20);
            }

            if (this.sceneState >= 4) {
                this.sceneState = 0;
            } else {
                ++this.sceneState;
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
                    count = this.bonusLevel;
                    break;
                case 1:
                    count = this.charLevel;
                    break;
                case 2:
                    count = this.bonusKind;
                    break;
                case 3:
                    count = this.buffCount;
            }

            // Rows 0–2 take their labels from itemNames[0..2], but row 3 (buffCount) takes
            // itemNames[5]. Rows are spaced 20 pixels apart.
            if (this.frameCount != 3) {
                this.graphics.drawString(new StringBuffer(String.valueOf(itemNames[this.frameCount])).append(":").append(count).toString(), this.originX + 35, this.originY + 10 + this.frameCount * 20, 20);
            } else {
                this.graphics.drawString(new StringBuffer(String.valueOf(itemNames[5])).append(":").append(count).toString(), this.originX + 35, this.originY + 10 + this.frameCount * 20, 20);
            }
        }

        this.drawPowerGauge(this.activeCount, this.originX + 15, this.originY + 18, 20);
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
            this.regionMarkImages[0] = Image.createImage(data, 0, 202);
            this.regionMarkImages[1] = Image.createImage(data, 202, 202);
            this.regionMarkImages[2] = Image.createImage(data, 404, 200);
            this.mapImage = Image.createImage(data, 604, 1937);
            this.screenImages[0] = Image.createImage(data, 2541, 351);
            this.mapMarkerImage = Image.createImage(data, 2892, 235);
            this.titleLabelImage = Image.createImage("/strTitle.png");
            this.frameCornersImage = Image.createImage("/popup.png");
        } catch (Exception e) {
            System.out.println(e);
        }

        // mapImage and titleLabelImage are needed only for this one draw into the buffer. They are
        // released right after it.
        this.bufferGraphics.drawImage(this.mapImage, this.originX + 4, (this.screenHeight - 123) / 2 + 5, 20);
        this.drawClippedBuffer(this.titleLabelImage, (this.screenWidth - 49) / 2, 20, 46, 0, 49, 13, 20);
        this.mapImage = null;
        this.titleLabelImage = null;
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
        this.catY = this.cardX[0] + 4;
        this.bgY = this.cardY[0] - 9;
        switch (cell) {
            case 0:
            default:
                break;
            case 1:
                this.catY += 27;
                this.bgY -= 5;
                break;
            case 2:
                this.catY += 43;
                this.bgY -= 15;
                break;
            case 3:
                this.catY -= 20;
                --this.bgY;
                break;
            case 4:
                this.bgY -= 16;
                break;
            case 5:
                this.catY += 10;
                this.bgY -= 33;
                break;
            case 6:
                this.catY += 29;
                this.bgY -= 45;
                break;
            case 7:
                this.catY -= 39;
                this.bgY -= 25;
                break;
            case 8:
                this.catY -= 31;
                this.bgY -= 39;
                break;
            case 9:
                this.catY -= 11;
                this.bgY -= 33;
                break;
            case 10:
                this.catY -= 19;
                this.bgY -= 57;
                break;
            case 11:
                --this.catY;
                this.bgY -= 59;
                break;
            case 12:
                this.catY += 20;
                this.bgY -= 60;
                break;
            case 13:
                this.catY -= 10;
                this.bgY -= 72;
                break;
            case 14:
                this.catY += 13;
                this.bgY -= 81;
        }

    }

    /**
     * The three groups read bonusRegionsB, cardPool and bonusRegionsA. Each group draws its first
     * bonusCounts[group] cells with the aux sprite chosen by charTypes[group]. A count above 15
     * would run past the 15-entry arrays.
     */
    public final void drawCards() {
        for (int group = 0; group < 3; ++group) {
            for (this.frameCount = 0; this.frameCount < this.bonusCounts[group]; ++this.frameCount) {
                if (group == 0) {
                    this.setLabelPosition(this.bonusRegionsB[this.frameCount]);
                } else if (group == 1) {
                    this.setLabelPosition(this.cardPool[this.frameCount]);
                } else {
                    this.setLabelPosition(this.bonusRegionsA[this.frameCount]);
                }

                this.graphics.drawImage(this.regionMarkImages[this.charTypes[group]], this.catY, this.bgY, 20);
            }
        }

    }

    /**
     * Reports whether currentPattern is among the first bonusCounts[0] entries of bonusRegionsB. An empty
     * pool gives false. frameCount is left at the matching index, or at the count when there is no
     * match.
     */
    public final boolean containsCard() {
        boolean found = false;

        for (this.frameCount = 0; this.frameCount < this.bonusCounts[0]; ++this.frameCount) {
            if (this.currentPattern == this.bonusRegionsB[this.frameCount]) {
                found = true;
                break;
            }
        }

        return found;
    }



  /** Number of characters */
  final static int CHAR_COUNT = 3;

  /** Length of each entry list */
  final static int STONE_COUNT = 15;

  final static int DRAWIMAGE_COUNT = 7;

  final static byte WAIT_START_TIME = 64;

  /**
   * STATE_CHALLENGE_1 is also passed as the anchor to drawString and drawClipped. Its value 20
   * equals Graphics.TOP | Graphics.LEFT (16 + 4), so renumbering this state would move every
   * dialog's text.
   */
  final static byte STATE_CHALLENGE_1 = 20;
  final static byte STATE_CHALLENGE_2 = 21;
  final static byte STATE_CHALLENGE_CHECK = 22;

  final static byte STATE_DELEGATE_1 = 71;
  final static byte STATE_DELEGATE_2 = 72;
  final static byte STATE_DELEGATE_3 = 73;

  final static byte DELEGATE_0 = 0;
  final static byte DELEGATE_1 = 1;
  final static byte DELEGATE_2 = 2;

  final static byte ARROW_UP = 0;


  /** Check if a card exists in the hand. */
  public final boolean hasHandCard(int card){
    for(frameCount = 0;frameCount < bonusCounts[DELEGATE_0];frameCount++){
      if(card == bonusRegionsB[frameCount]){
        return true;
      }
    }
    return false;
  }

  /** Whether the hand holds any of the regions linked to the current target region. */
  public final boolean checkCombination(){
    // currentPattern 0..13 names a target cell, and each case lists the cells linked to it. Any other
    // value counts as having no link.
    switch(currentPattern){
      case 0:
        return hasHandCard(3) || hasHandCard(4) ||hasHandCard(1);
      case 1:
        return hasHandCard(0) || hasHandCard(4) ||hasHandCard(5) ||hasHandCard(6) ||hasHandCard(2);
      case 2:
        return hasHandCard(1);
      case 3:
        return hasHandCard(0) || hasHandCard(8) ||hasHandCard(9) ||hasHandCard(4) ||hasHandCard(7);
      case 4:
        return hasHandCard(0) || hasHandCard(9) ||hasHandCard(5) ||hasHandCard(1) ||hasHandCard(3);
      case 5:
        return hasHandCard(1) || hasHandCard(4) ||hasHandCard(9) ||hasHandCard(12) ||hasHandCard(6) ||hasHandCard(10);
      case 6:
        return hasHandCard(1) || hasHandCard(12) ||hasHandCard(5);
      case 7:
        return hasHandCard(3) || hasHandCard(8);
      case 8:
        return hasHandCard(3) || hasHandCard(7) ||hasHandCard(9) ||hasHandCard(10);
      case 9:
        return hasHandCard(3) || hasHandCard(8) ||hasHandCard(10) ||hasHandCard(5) ||hasHandCard(4);
      case 10:
        return hasHandCard(8) || hasHandCard(9) ||hasHandCard(5) ||hasHandCard(11) ||hasHandCard(13);
      case 11:
        return hasHandCard(10) || hasHandCard(12) ||hasHandCard(13);
      case 12:
        return hasHandCard(6) || hasHandCard(5) ||hasHandCard(11) ||hasHandCard(13);
      case 13:
        return hasHandCard(10) || hasHandCard(11) ||hasHandCard(12);
      default:
        return false;
    }
  }

  /**
   * 根据权重判定，是否通过挑战
   */
  public final boolean canChallenge(int level){
    // The roll is drawn even for level 1, which passes without it. Every other level passes only
    // when the roll is below its threshold: 8 at level 2, falling to 1 at level 14. Any level
    // outside 1..14 fails.
    int roll = randomInt(10);
    if(level == 1 ){
      return true;
    }else if(level == 2 ){
      if(roll < 8) return true;
    }else if(level == 3 ){
      if(roll < 7) return true;
    }else if(level == 4 ){
      if(roll < 6) return true;
    }else if(level == 5 ){
      if(roll < 5) return true;
    }else if(level == 6 ){
      if(roll < 5) return true;
    }else if(level == 7 ){
      if(roll < 4) return true;
    }else if(level == 8 ){
      if(roll < 4) return true;
    }else if(level == 9 ){
      if(roll < 4) return true;
    }else if(level == 10 ){
      if(roll < 3) return true;
    }else if(level == 11 ){
      if(roll < 3) return true;
    }else if(level == 12 ){
      if(roll < 2) return true;
    }else if(level == 13 ){
      if(roll < 2) return true;
    }else if(level == 14 ){
      if(roll < 1) return true;
    }else  if(roll >= 15 ){
      return false;
    }
    return false;
  }

  /** Appends an entry to the list of the given character. */
  public final void addCard(byte code,byte value){
    // Side one is checked before side two, so if both hold the same id the entry goes to list A.
    // Any code matching neither computer side lands in bonusRegionsB. There is no bound check, so a
    // list already holding STONE_COUNT entries throws ArrayIndexOutOfBoundsException.
    if(charTypes[DELEGATE_1] == code){
      cardPool[bonusCounts[DELEGATE_1]] = value;
      bonusCounts[DELEGATE_1]++;
      return;
    }
    if(charTypes[DELEGATE_2] == code){
      bonusRegionsA[bonusCounts[DELEGATE_2]] = value;
      bonusCounts[DELEGATE_2]++;
      return;
    }
    bonusRegionsB[bonusCounts[DELEGATE_0]] = value;
    bonusCounts[DELEGATE_0]++;
  }

  /**
   * Whether the player's list holds the entry 14.
   */
  public final boolean hasSpecialCard(){
    // This scans all STONE_COUNT slots, not just the first bonusCounts[DELEGATE_0]. removeCard
    // leaves the old value in the slot past the new count. Slots never written still hold 0, so
    // they never match 14.
    for(int count = 0;count < STONE_COUNT;count++){
      byte val = bonusRegionsB[count];
      if (val == 14) {
        return true;
      }
    }
    return false;
  }

  public final void advanceSelection(){
    boolean val = hasSpecialCard();
    // The cases fall through on purpose. When a side's markFlags entry is set, the next case runs
    // at once, so a computer side that has lost all its entries is skipped. Each case rechecks the
    // end conditions first, because the last challenge may have emptied or completed the player's
    // list.
    switch(bitsA){
      case 0:
        if(bonusCounts[DELEGATE_0] < 1){
          state = STATE_CHALLENGE_CHECK;
          first2 = true;
          charType = 0;
          return;
        }else if(bonusCounts[DELEGATE_0] > 14 && val){
          state = STATE_CHALLENGE_2;
          first2 = true;
          charType = 0;
          return;
        }else if(!markFlags[1]){
          bitsA = 1;
          chooseTarget(charTypes[DELEGATE_1],cardPool,bonusCounts[DELEGATE_1]);
          return;
        }
      case 1:
        if(bonusCounts[DELEGATE_0] < 1){
          state = STATE_CHALLENGE_CHECK;
          first2 = true;
          charType = 0;
          return;
        }else if(bonusCounts[DELEGATE_0] > 14 && val){
          state = STATE_CHALLENGE_2;
          first2 = true;
          charType = 0;
          return;
        }else if(!markFlags[2]){
          bitsA = 2;
          chooseTarget(charTypes[DELEGATE_2],bonusRegionsA,bonusCounts[DELEGATE_2]);
          return;
        }
      case 2:
        if(bonusCounts[DELEGATE_0] < 1){
          state = STATE_CHALLENGE_CHECK;
          first2 = true;
          charType = 0;
          return;
        }else if(bonusCounts[DELEGATE_0] > 14 && val){
          state = STATE_CHALLENGE_2;
          first2 = true;
          charType = 0;
          return;
        }
        // All three phases have run, so the round returns to actionCode 0 and the pointer goes to the
        // current target cell.
        gamePhase = 0;
        bitsA = 0;
        setCellPosition(currentPattern);
    }
  }

  /**
   * For a computer side, this picks its next target and classifies it. A target held by the player
   * gives gamePhase 6 and actionCode STATE_DELEGATE_1. One held by the other computer side gives 13.
   * An unheld target gives 10 for side one or 11 for side two. For any other code, currentPattern is
   * kept and only the computer side holding it is recorded in secondCharType.
   */
  public final void chooseTarget(byte code,byte []data,byte size){
    boolean ok = false;
    byte active = 0;
    if(code == charTypes[DELEGATE_1]){
      currentPattern = pickCard(code, data, size);
      ok = false;
      active = 0;
      for(blinkCounter = 0; blinkCounter < bonusCounts[DELEGATE_0]; blinkCounter++){
        if(currentPattern == bonusRegionsB[blinkCounter]){
          ok = true;
          // Here DELEGATE_1 and DELEGATE_2 mean "held by the player" and "held by the other side",
          // not list indices. The local active hides the field of the same name.
          active = DELEGATE_1;
          break;
        }
      }
      if(!ok){
        for(blinkCounter = 0; blinkCounter < bonusCounts[DELEGATE_2]; blinkCounter++){
          if(currentPattern == bonusRegionsA[blinkCounter]){
            active = DELEGATE_2;
            break;
          }
        }
      }
      if(active == 0){
        gamePhase = 10;
      }else if(active == DELEGATE_1){
        gamePhase = 6;
        actionCode = STATE_DELEGATE_1;
        secondCharType = code;
        finished = !ok;
      }else{
        gamePhase = 13;
        secondCharType = code;
      }
      climateIndex = 0;
      return;
    }else if(code == charTypes[DELEGATE_2]){
      currentPattern = pickCard(code, data, size);
      ok = false;
      active = 0;
      for(blinkCounter = 0; blinkCounter < bonusCounts[DELEGATE_0]; blinkCounter++){
        if(currentPattern == bonusRegionsB[blinkCounter]){
          ok = true;
          active = DELEGATE_1;
          break;
        }
      }
      if(!ok){
        for(blinkCounter = 0; blinkCounter < bonusCounts[DELEGATE_1]; blinkCounter++){
          if(currentPattern == cardPool[blinkCounter]){
            active = DELEGATE_2;
            break;
          }
        }
      }
      if(active == 0){
        gamePhase = 11;
      }else if(active == DELEGATE_1){
        gamePhase = 6;
        actionCode = STATE_DELEGATE_1;
        secondCharType = code;
      }else{
        gamePhase = 13;
        secondCharType = code;
      }
      climateIndex = 0;
      return;
    }else{
      for(blinkCounter = 0; blinkCounter < bonusCounts[DELEGATE_1]; blinkCounter++){
        if(currentPattern == cardPool[blinkCounter]){
          ok = true;
          active = DELEGATE_1;
          break;
        }
      }
      if(!ok){
        for(blinkCounter = 0; blinkCounter < bonusCounts[DELEGATE_2]; blinkCounter++){
          if(currentPattern == bonusRegionsA[blinkCounter]){
            active = DELEGATE_2;
            break;
          }
        }
      }
      if(active != 0){
        if(active == DELEGATE_1){
          secondCharType = charTypes[DELEGATE_1];
          dualChar = true;
          countA = 1;
        }else{
          secondCharType = charTypes[DELEGATE_2];
          dualChar = true;
          countA = 1;
        }
      }
      climateIndex = 0;
      return;
    }
  }

  /**
   * The frame is 110×70 at offset (5,22) from the origin. drawTallPanel draws the same frame 3
   * pixels higher and 5 pixels taller.
   */
  public final void drawPanelYellow(){
    graphics.setColor(0x00);
    graphics.drawRect(originX + 5,originY + 22,110,70);
    graphics.setColor(0xff,0xff,0);
    graphics.fillRect(originX + 6,originY + 23,109,69);
    graphics.setColor(0x000000);
    graphics.drawRect(originX + 7,originY + 24,106,66);
    graphics.setColor(0xff,0xff,0xff);
    graphics.drawRect(originX + 8,originY + 25,104,64);
    graphics.setColor(0xff,0xb6,0xff);
    graphics.fillRect(originX + 9,originY + 26,103,63);
    graphics.setColor(0x000000);
    drawClipped(frameCornersImage,originX + 4,originY + 21,0,0,6,6,STATE_CHALLENGE_1);
    drawClipped(frameCornersImage,originX + 111,originY + 21,6,0,6,6,STATE_CHALLENGE_1);
    drawClipped(frameCornersImage,originX + 4,originY + 88,12,0,6,6,STATE_CHALLENGE_1);
    drawClipped(frameCornersImage,originX + 111,originY + 88,18,0,6,6,STATE_CHALLENGE_1);
  }

  public final void drawTallPanel(){
    graphics.setColor(0x00);
    graphics.drawRect(originX + 5,originY + 19,110,75);
    graphics.setColor(0xff,0xff,0);
    graphics.fillRect(originX + 6,originY + 20,109,74);
    graphics.setColor(0x000000);
    graphics.drawRect(originX + 7,originY + 21,106,71);
    graphics.setColor(0xff,0xff,0xff);
    graphics.drawRect(originX + 8,originY + 22,104,69);
    graphics.setColor(0xff,0xb6,0xff);
    graphics.fillRect(originX + 9,originY + 23,103,68);
    graphics.setColor(0);
    drawClipped(frameCornersImage,originX + 4,originY + 18,0,0,6,6,20);
    drawClipped(frameCornersImage,originX + 111,originY + 18,6,0,6,6,20);
    drawClipped(frameCornersImage,originX + 4,originY + 90,12,0,6,6,20);
    drawClipped(frameCornersImage,originX + 111,originY + 90,18,0,6,6,20);
    // This is a black box under the pointer sprite drawn next.
    graphics.fillRect(originX + 11,originY + 27,12,16);
    drawClipped(screenImages[0],originX +11,originY +26,ARROW_UP,ARROW_UP,12,15,STATE_CHALLENGE_1);
  }

  public final void drawSideOneChallenge(){
    // Driven once per call by climateIndex: 0 to 29 announce the challenge, 30 to 49 point at the
    // target, 50 rolls, and 51 to 80 show the result.
    if(climateIndex >= 0 && climateIndex < 30){
      drawPanelYellow();
      graphics.drawString(GameText.heroNames[charTypes[DELEGATE_1]],originX+45,originY+35,STATE_CHALLENGE_1);
      graphics.drawString( " 挑战  " + GameText.tribeNames[currentPattern],originX+15,originY+63,STATE_CHALLENGE_1);
    }else if(climateIndex >= 30 && climateIndex < 40){
      if (climateIndex == 30) {
        // Cell positions are computed once, on the first pointer frame, and reused until frame 49.
        setCellPosition(currentPattern);
      }
      drawClipped(screenImages[0],cardX[currentPattern]-6,cardY[currentPattern]-11,ARROW_UP,ARROW_UP,12,15,STATE_CHALLENGE_1);
    }else if(climateIndex >= 40 && climateIndex < 50){
      drawClipped(screenImages[0],cardX[currentPattern]+5,cardY[currentPattern]-9,12,0,11,15,STATE_CHALLENGE_1);
    }else if(climateIndex == 50){
      // Frame 50 is hit exactly once per pass, so the roll and any gain of the target happen once.
      flipping = canChallenge(slotCount);
      if(flipping) addCard(charTypes[DELEGATE_1],currentPattern);
    }else if(climateIndex >= 51 && climateIndex <= 80){
      drawPanelYellow();
      graphics.drawString(GameText.heroNames[charTypes[DELEGATE_1]],originX+45,originY+35,STATE_CHALLENGE_1);
      if(flipping){
        graphics.drawString("占领了" + GameText.tribeNames[currentPattern] + " !",originX+15,originY+63,STATE_CHALLENGE_1);
      }else{
        graphics.drawString(GameText.tribeNames[currentPattern],originX+35,originY+58,STATE_CHALLENGE_1);
        graphics.drawString("挑战失败!",originX+35,originY+73,STATE_CHALLENGE_1);
      }
      // At frame 80 the result is resolved and the tick restarts from 0.
      if(climateIndex == 80){
        advanceSelection();
        climateIndex = 0;
        return;
      }
    }
    if(climateIndex  < 80) climateIndex++;
  }

  public final void drawSideTwoChallenge(){
    if(climateIndex >= 0 && climateIndex < 30){
      drawPanelYellow();
      graphics.drawString(GameText.heroNames[charTypes[DELEGATE_2]],originX+45,originY+35,STATE_CHALLENGE_1);
      graphics.drawString( " 挑战  " + GameText.tribeNames[currentPattern],originX+15,originY+63,STATE_CHALLENGE_1);
    }else if(climateIndex >= 30 && climateIndex < 40){
      if (climateIndex == 30) {
        setCellPosition(currentPattern);
      }
      drawClipped(screenImages[0],cardX[currentPattern]-6,cardY[currentPattern]-11,ARROW_UP,ARROW_UP,12,15,STATE_CHALLENGE_1);
    }else if(climateIndex >= 40 && climateIndex < 50){
      drawClipped(screenImages[0],cardX[currentPattern]+5,cardY[currentPattern]-9,12,0,11,15,STATE_CHALLENGE_1);
    }else if(climateIndex == 50){
      flipping = canChallenge(slotCount);
      if(flipping) addCard(charTypes[DELEGATE_2],currentPattern);
    }else if(climateIndex >= 51 && climateIndex <= 80){
      drawPanelYellow();
      graphics.drawString(GameText.heroNames[charTypes[DELEGATE_2]],originX+45,originY+35,STATE_CHALLENGE_1);
      if(flipping){
        graphics.drawString(" 占领了" + GameText.tribeNames[currentPattern] + "!",originX+15,originY+63,STATE_CHALLENGE_1);
      }else{
        graphics.drawString(GameText.tribeNames[currentPattern],originX+35,originY+58,STATE_CHALLENGE_1);
        graphics.drawString("挑战失败!",originX+35,originY+73,STATE_CHALLENGE_1);
      }
      if(climateIndex == 80){
        advanceSelection();
        climateIndex = 0;
        return;
      }
    }
    if(climateIndex  < 90) climateIndex++;
  }

  /**
   * 选择挑战目标
   *
   * @param code 人物编号
   * @param info 该人物已有的编号
   * @param size 编号数量
   */
  public final byte pickCard(byte code,byte []info,byte size){
    int option = 0;
    byte effective = 0;

    // A computer side with no entries always targets a fixed cell: 8 for side one, 12 for side
    // two. Only these returns assign currentPattern here; callers assign the other results themselves.
    if(bonusCounts[DELEGATE_1] < 1 && code == charTypes[DELEGATE_1]){
      return currentPattern = 8;
    }else if(bonusCounts[DELEGATE_2] < 1 && code == charTypes[DELEGATE_2]){
      return currentPattern = 12;
    }

    // This walks the side's own entries in order. It returns the first code from that entry's
    // GameText list that the side does not hold yet. bitsC is left at the entry being
    // examined, and drawDefeatAlert later hands that entry over. When no list yields a code, 14 is
    // returned.
    for(option = 0; option < size; option++){
      bitsC = info[option];
      switch(info[option]){
        case 0:
          effective = findUnusedCard(GameText.linkedTribes0.length, size, GameText.linkedTribes0, info, option);
          break;

        case 1:
          effective = findUnusedCard(GameText.linkedTribes1.length, size, GameText.linkedTribes1, info, option);
          break;

        case 2:
          effective = findUnusedCard(GameText.linkedTribes2.length, size, GameText.linkedTribes2, info, option);
          break;

        case 3:
          effective = findUnusedCard(GameText.linkedTribes3.length, size, GameText.linkedTribes3, info, option);
          break;

        case 4:
          effective = findUnusedCard(GameText.linkedTribes4.length, size, GameText.linkedTribes4, info, option);
          break;

        case 5:
          effective = findUnusedCard(GameText.linkedTribes5.length, size, GameText.linkedTribes5, info, option);
          break;

        case 6:
          effective = findUnusedCard(GameText.linkedTribes6.length, size, GameText.linkedTribes6, info, option);
          break;

        case 7:
          effective = findUnusedCard(GameText.linkedTribes7.length, size, GameText.linkedTribes7, info, option);
          break;

        case 8:
          effective = findUnusedCard(GameText.linkedTribes8.length, size, GameText.linkedTribes8, info, option);
          break;

        case 9:
          effective = findUnusedCard(GameText.linkedTribes9.length, size, GameText.linkedTribes9, info, option);
          break;
        case 10:
          effective = findUnusedCard(GameText.linkedTribes10.length, size, GameText.linkedTribes10, info, option);
          break;

        case 11:
          effective = findUnusedCard(GameText.linkedTribes11.length, size, GameText.linkedTribes11, info, option);
          break;

        case 12:
          effective = findUnusedCard(GameText.linkedTribes12.length, size, GameText.linkedTribes12, info, option);
          break;

        case 13:
          effective = findUnusedCard(GameText.linkedTribes13.length, size, GameText.linkedTribes13, info, option);
          break;
      }
      if(effective != -1){
        return effective;
      }
    }
    return 14;
  }

  /** Returns the first code of the list that is not among the given values, or -1. */
  public final byte findUnusedCard(int count,byte size,String []codes,byte []vals,int offset){
    int countNumber = 0;
    int i = 0;
    int testDefaultFlag = 0;
    byte testDefaultKind = 0;
    for(countNumber = 0; countNumber < count; countNumber ++){
      testDefaultFlag = 0;
      // Each code is a decimal string. A non-numeric one throws NumberFormatException, and values
      // outside the byte range wrap in the cast. Example: codes {"3","4","1"}, vals {3,1}, size 2
      // returns 4.
      testDefaultKind = (byte)Integer.parseInt(codes[countNumber]);
      for(i = 0; i < size; i++){
        if(testDefaultKind == vals[i]) {
          testDefaultFlag = 1;
          break;
        }
      }
      if(testDefaultFlag == 0){
        return testDefaultKind;
      }
    }
    return -1;
  }

  public final boolean isHandFull(){
    // This is true only at exactly 14 entries, not above.
    if(bonusCounts[DELEGATE_0] == 14) {
      return true;
    }
    return false;
  }

  public final void drawChallengeNotice(){
    if(climateIndex < 30){
      drawTallPanel();
      graphics.drawString(GameText.heroNames[secondCharType],originX + 25,originY + 39,20);
      if(secondCharType == charTypes[DELEGATE_1]){
        graphics.drawString("向" + GameText.heroNames[charTypes[DELEGATE_2]],originX + 25,originY + 54,20);
      }else{
        graphics.drawString("向" + GameText.heroNames[charTypes[DELEGATE_1]],originX + 25,originY + 54,20);
      }
      graphics.drawString("挑战!",originX + 25,originY + 69,20);
    }else if(climateIndex >= 30 && climateIndex < 40){
      if (climateIndex == 30) {
        setCellPosition(currentPattern);
      }
      drawClipped(screenImages[0],cardX[currentPattern]-6,cardY[currentPattern]-11,0,0,12,15,20);
    }else if(climateIndex >= 40 && climateIndex < 50){
      drawClipped(screenImages[0],cardX[currentPattern]+5,cardY[currentPattern]-9,12,0,11,15,20);
    }else{
      // Reached from frame 50 on. The outcome is rolled here and passed on as gamePhase 14 on
      // success or 15 on failure.
      actionCode = STATE_DELEGATE_1;
      climateIndex = 0;
      if(canChallenge(slotCount)){
        gamePhase = 14;
      }else {
        gamePhase = 15;
      }
    }
    if(climateIndex <= 50) climateIndex++;
  }

  public final void drawOccupiedAlert(){
    // The actionCode check makes the transfer run once. It moves to STATE_DELEGATE_2 while the dialog
    // keeps redrawing. The challenger secondCharType takes currentPattern from the other computer side.
    if(actionCode == 71){
      actionCode  = STATE_DELEGATE_2;
      if(secondCharType == charTypes[DELEGATE_1]){
        addCard(secondCharType,currentPattern);
        removeCard(charTypes[DELEGATE_2],currentPattern);
      }else{
        addCard(secondCharType,currentPattern);
        removeCard(charTypes[DELEGATE_1],currentPattern);
      }
      climateIndex = 0;
    }
    drawPanelYellow();
    graphics.drawString(GameText.heroNames[secondCharType],originX+45,originY+35,STATE_CHALLENGE_1);
    if(secondCharType == charTypes[DELEGATE_1]){
      graphics.drawString("占领了" + GameText.heroNames[charTypes[DELEGATE_2]] + " !",originX+15,originY+63,STATE_CHALLENGE_1);
    }else{
      graphics.drawString("占领了" + GameText.heroNames[charTypes[DELEGATE_1]] + " !",originX+15,originY+63,STATE_CHALLENGE_1);
    }
    // climateIndex is not reset here, so once it reaches 30, advanceSelection runs on every call.
    if(climateIndex >= 30){
      advanceSelection();
    }else climateIndex++;
  }

  public final void drawDefeatAlert(){
    if(actionCode == 71){
      actionCode = STATE_DELEGATE_2;
      // On a failed challenge, the challenger gives up bitsC, the entry chosen in pickCard,
      // to the other computer side.
      removeCard(secondCharType,bitsC);
      if(secondCharType == charTypes[DELEGATE_1]){
        addCard(charTypes[DELEGATE_2],bitsC);
      }else{
        addCard(charTypes[DELEGATE_1],bitsC);
      }
      climateIndex = 0;
    }
    drawPanelYellow();
    graphics.drawString(GameText.heroNames[secondCharType],originX+45,originY+35,STATE_CHALLENGE_1);
    if(secondCharType == charTypes[DELEGATE_1]){
      graphics.drawString(GameText.heroNames[charTypes[DELEGATE_2]],originX+35,originY+58,STATE_CHALLENGE_1);
    }else{
      graphics.drawString(GameText.heroNames[charTypes[DELEGATE_1]],originX+35,originY+58,STATE_CHALLENGE_1);
    }
    graphics.drawString("挑战失败!",originX+35,originY+73,STATE_CHALLENGE_1);
    if(climateIndex >= 30){
      advanceSelection();
    }else climateIndex++;
  }

  public final void drawConfirmDialog(){
    if(climateIndex < 10){
      if (climateIndex == 0) {
        setCellPosition(currentPattern);
      }
      drawClipped(screenImages[0],cardX[currentPattern]-6,cardY[currentPattern]-11,0,0,12,15,20);
    }else if(climateIndex >= 10 && climateIndex < 20){
      drawClipped(screenImages[0],cardX[currentPattern]+5,cardY[currentPattern]-9,12,0,11,15,20);
    }else{
      drawPanelGreen();
      graphics.fillRect(originX + 11,originY + 27,12,16);
      drawClipped(screenImages[0],originX + 11,originY + 26,0,0,12,15,20);
      graphics.drawString(GameText.heroNames[secondCharType] + "向你",originX+27,originY+28,20);
      graphics.drawString("请求挑战",originX+27,originY+43,20);
      // A subTurn of 0 highlights the first option in red; any other value highlights the
      // second.
      if(subTurn == 0){
        graphics.setColor(0xff,0,0);
        graphics.drawString("[确定]",originX+20,originY+73,20);
        graphics.setColor(99,115,140);
        graphics.drawString("[拒绝]",originX+66,originY+73,20);
      }else{
        graphics.setColor(99,115,140);
        graphics.drawString("[确定]",originX+20,originY+73,20);
        graphics.setColor(0xff,0,0);
        graphics.drawString("[拒绝]",originX+66,originY+73,20);
      }
    }
    if(climateIndex <= 20){
      climateIndex++;
    }else if(climateIndex == 21){
      finished = true;
    }
    // dragState sets finished on the third call whatever climateIndex is. finished can therefore
    // turn true before the pointer frames end.
    if(!finished && dragState >= 2){
        finished = true;
    }else if(!finished && dragState < 2){
      dragState++;
    }
    // STATE_DELEGATE_3 restarts the round: the flags and counters are cleared, and timer gets
    // WAIT_START_TIME.
    if(actionCode == STATE_DELEGATE_3){
        actionCode = STATE_DELEGATE_1;
        finished = false;
        dragState = 0;
        loadLoadingImage();
        first2 = true;
        resetRound();
        timer = WAIT_START_TIME;
        resetBattle();
        frameCount = 0;
        selectedRound = 0;
    }
  }

  public final void drawPanelGreen(){
    graphics.setColor(0x00);
    graphics.drawRect(originX + 5,originY + 22,110,70);
    graphics.setColor(0xff,0xff,0);
    graphics.fillRect(originX + 6,originY + 23,109,69);
    graphics.setColor(0x000000);
    graphics.drawRect(originX + 7,originY + 24,106,66);
    graphics.setColor(0xdb,0xff,0xb3);
    graphics.fillRect(originX + 8,originY + 25,105,65);
    graphics.setColor(0x000000);
    drawClipped(frameCornersImage,originX + 4,originY + 21,0,0,6,6,STATE_CHALLENGE_1);
    drawClipped(frameCornersImage,originX + 111,originY + 21,6,0,6,6,STATE_CHALLENGE_1);
    drawClipped(frameCornersImage,originX + 4,originY + 88,12,0,6,6,STATE_CHALLENGE_1);
    drawClipped(frameCornersImage,originX + 111,originY + 88,18,0,6,6,STATE_CHALLENGE_1);
  }

  public final void drawOccupiedMessage(){
    if(actionCode == 71){
      actionCode = STATE_DELEGATE_2;
      // The selection is resolved only for gamePhase 7. The actionCode change keeps this to the first
      // frame.
      if(gamePhase == 7){
        resolveSelection();
      }
    }
    drawPanelGreen();
    graphics.drawString("你的部族被占领",originX+21,originY+28,STATE_CHALLENGE_1);
    graphics.drawString("了.",originX+16,originY+58,STATE_CHALLENGE_1);
    graphics.setColor(0xff,0,0);
    graphics.drawString("[确定]",originX+43,originY+73,STATE_CHALLENGE_1);
  }

  public final void drawTerritoryMessage(){
    if(actionCode == 71){
      actionCode  = STATE_DELEGATE_2;
    }
    drawPanelGreen();
    graphics.drawString(GameText.heroNames[secondCharType] + "的",originX+45,originY+28,STATE_CHALLENGE_1);
    graphics.drawString("部族被占领了.",originX+25,originY+43,STATE_CHALLENGE_1);
    graphics.setColor(0xff,0,0);
    graphics.drawString("[确定]",originX+43,originY+65,STATE_CHALLENGE_1);
  }

  public final void removeCard(byte code,byte value){
    boolean val = false;
    int count = 0;
    // Once the value is found, each later slot takes its right neighbour, and the loop bound
    // shrinks with the count. Example: [2,5,7] with count 3, removing 5, gives [2,7] with count 2,
    // and slot 2 still holds 7.
    if(code == charTypes[DELEGATE_0]){
      for(count = 0;count < bonusCounts[DELEGATE_0];count++){
        if(value == bonusRegionsB[count]) {
          val = true;
          bonusCounts[DELEGATE_0]--;
        }
        if(val){
          bonusRegionsB[count] = bonusRegionsB[count + 1];
        }
      }
    }else if(code == charTypes[DELEGATE_1]){
      for(count = 0;count < bonusCounts[DELEGATE_1];count++){
        if(value == cardPool[count]) {
          val = true;
          bonusCounts[DELEGATE_1]--;
        }
        if(val){
          cardPool[count] = cardPool[count + 1];
        }
      }
      // A computer side that loses its last entry is marked done, so advanceSelection skips it
      // from then on.
      if(bonusCounts[DELEGATE_1] < 1){
        markFlags[1] = true;
      }
    }else{
      for(count = 0;count < bonusCounts[DELEGATE_2];count++){
        if(value == bonusRegionsA[count]) {
          val = true;
          bonusCounts[DELEGATE_2]--;
        }
        if(val){
          bonusRegionsA[count] = bonusRegionsA[count + 1];
        }
      }
      if(bonusCounts[DELEGATE_2] < 1){
        markFlags[2] = true;
      }
    }
  }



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
        // The four 6×6 corner pieces come from frameCornersImage at source x 0, 6, 12 and 18.
        drawClipped(frameCornersImage, 1, screenHeight - 58, 0, 0, 6, 6, 0x14);
        drawClipped(frameCornersImage, 54, screenHeight - 58, 6, 0, 6, 6, 0x14);
        drawClipped(frameCornersImage, 1, screenHeight - 5, 12, 0, 6, 6, 0x14);
        drawClipped(frameCornersImage, 54, screenHeight - 5, 18, 0, 6, 6, 0x14);
        // The field frameCount doubles as the loop index. It is left at 3 afterwards unless the
        // two-character branch below resets it.
        frameCount = 0;
        while(frameCount < 3) 
        {
            if(runValue == frameCount)
                graphics.setColor(0xff, 0, 0);
            else
                graphics.setColor(99, 115, 140);
            // The three mode names sit at screenHeight - 50, -35 and -20, and the entry at
            // runValue is drawn in red.
            graphics.drawString(GameText.modeNames[frameCount], 12, screenHeight - (50 - frameCount * 15), 0x14);
            frameCount++;
        }
        // Phase 73 triggers the chosen mode once; moving to 71 keeps it from firing again on the
        // next frame.
        if(actionCode == 73)
        {
            actionCode = 71;
            finished = false;
            dragState = 0;
            loadLoadingImage();
            if(runValue == 2)
            {
                timer = 61;
                first2 = true;
                challengeWon = true;
            } else
            if(runValue == 1)
            {
                first2 = true;
                // When blocked is set, choosing entry 1 only sets first2 and starts
                // nothing.
                if(!blocked)
                {
                    if(slotCount == 0)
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
                        selectedRound = 0;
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
        if(hintState == 0)
            graphics.drawImage(mapMarkerImage, cardX[currentPattern] - 2, cardY[currentPattern] - 2, 0x14);
        else
        if(hintState == 1)
            graphics.drawImage(mapMarkerImage, cardX[currentPattern] + 2, cardY[currentPattern] - 2, 0x14);
        else
        if(hintState == 2)
            graphics.drawImage(mapMarkerImage, cardX[currentPattern] + 2, cardY[currentPattern] + 2, 0x14);
        else
        {
            graphics.drawImage(mapMarkerImage, cardX[currentPattern] - 2, cardY[currentPattern] - 2, 0x14);
            // Phase 71 makes drawRegionInfo redo its hero-region lookup on its next call.
            actionCode = 71;
            if(rollExploreEvent())
            {
                gamePhase = 2;
                // drawExploreResult counts charType up from here and switches to the region info
                // at 25.
                charType = 0;
            } else
            {
                gamePhase = 3;
            }
        }
        // frame stops at 3, so later calls keep taking the final branch. It must go back to 0
        // before the animation can run again.
        if(hintState < 3)
            hintState++;
    }

    public final void drawState()
    {
        drawBackBuffer();
        // gamePhase 4 draws the marker itself with a shake offset, and actionCodes 2 and 3
        // repaint the back buffer over the map. The plain marker is drawn only in the other
        // states, and only while bitsA is 0.
        if(bitsA == 0 && gamePhase != 2 && gamePhase != 3 && gamePhase != 4)
            graphics.drawImage(mapMarkerImage, cardX[currentPattern], cardY[currentPattern], 0x14);
        drawCards();
        switch(gamePhase)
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
        // dragState = 0: two calls raise the counter to 2 and the third sets the flag. The
        // dialog methods called above advance the same counter. In their states it therefore moves
        // twice per call, and finished arrives one call sooner.
        if(!finished && dragState >= 2)
        {
            finished = true;
            return;
        }
        if(!finished && dragState < 2)
            dragState++;
    }

    public final void drawNoMoreChances()
    {
        drawPanelGreen();
        graphics.drawString("\u63A2\u7D22\u673A\u4F1A\u5168\u90E8\u4F7F", originX + 15, originY + 36, 0x14);
        graphics.drawString("\u7528\u4E86.", originX + 15, originY + 51, 0x14);
        graphics.setColor(0xff, 0, 0);
        graphics.drawString("[\u786E\u5B9A]", originX + 43, originY + 66, 0x14);
        if(!finished && dragState >= 2)
        {
            finished = true;
            return;
        }
        if(!finished && dragState < 2)
            dragState++;
    }

    public final void drawAlreadyTrained()
    {
        drawPanelGreen();
        graphics.drawString("\u5DF2\u7ECF\u4FEE\u70BC\u8FC7\u4E86.", originX + 29, originY + 36, 0x14);
        graphics.setColor(0xff, 0, 0);
        graphics.drawString("[\u786E\u5B9A]", originX + 43, originY + 66, 0x14);
        if(!finished && dragState >= 2)
        {
            finished = true;
            return;
        }
        if(!finished && dragState < 2)
            dragState++;
    }

    public final void drawCannotChallenge()
    {
        drawPanelGreen();
        graphics.drawString("\u65E0\u6CD5\u6311\u6218!", originX + 33, originY + 36, 0x14);
        graphics.setColor(0xff, 0, 0);
        graphics.drawString("[\u786E\u5B9A]", originX + 43, originY + 66, 0x14);
        if(!finished && dragState >= 2)
        {
            finished = true;
            return;
        }
        if(!finished && dragState < 2)
            dragState++;
    }

    public final void resetBattle()
    {
        flipped = false;
        nextState = 0;
        animFrame = 1;
        attempts = 1;
        descending = true;
    }

    // Rolls for an item find while exploring; the chance grows with explore ability.
    public final boolean rollExploreEvent()
    {
        // The six found-item flags are cleared before the roll so that drawExploreResult shows
        // only this roll's find, and shows nothing from an earlier one when the roll misses.
        int chance = randomInt(100);
        offsetX = 0;
        unlockId = 0;
        menuIndex = 0;
        lastPressed = 0;
        mode2 = 0;
        mode = 0;
        // Each point of round or bonusCounts[0] adds 5 to the threshold on top of a base
        // of 19. For example, ability 2 with one bonus gives 19 + 10 + 5 = 34, and the event fires
        // when the roll is below 34.
        digitCount2 = 19 + round * 5 + bonusCounts[0] * 5;
        // The cap keeps the threshold at or below 99, however large the two counts grow.
        if(digitCount2 > 99)
            digitCount2 = 99;
        if(chance < digitCount2)
        {
            // The second roll picks the find by band: below 10, 10–19 and 20–29 each take a tenth.
            // 30–59 and 70–99 each take three tenths, and 60–69 takes a tenth.
            int kind = randomInt(100);
            if(kind < 10)
            {
                offsetX = 1;
                // These counters are bytes, so ++ past 127 wraps to -128.
                bonusLevel++;
            } else
            if(kind >= 10 && kind < 20)
            {
                unlockId = 1;
                charLevel++;
            } else
            if(kind >= 20 && kind < 30)
            {
                menuIndex = 1;
                bonusKind++;
            } else
            if(kind >= 30 && kind < 60)
            {
                lastPressed = 1;
                round++;
            } else
            if(kind >= 60 && kind < 70)
            {
                mode2 = 1;
                offsetY++;
            } else
            if(kind >= 70 && kind < 100)
            {
                mode = 1;
                buffCount++;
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
        if(offsetX > 0)
            graphics.drawString((new StringBuffer("\u83B7\u5F97")).append(GameText.itemNames[0]).append(" !").toString(), originX + 20, originY + 30, 0x14);
        else
        if(unlockId > 0)
            graphics.drawString((new StringBuffer("\u83B7\u5F97")).append(GameText.itemNames[1]).append(" !").toString(), originX + 20, originY + 30, 0x14);
        else
        if(menuIndex > 0)
            graphics.drawString((new StringBuffer("\u83B7\u5F97")).append(GameText.itemNames[2]).append(" !").toString(), originX + 20, originY + 30, 0x14);
        else
        if(lastPressed > 0)
            graphics.drawString((new StringBuffer("\u83B7\u5F97")).append(GameText.itemNames[3]).append(" !").toString(), originX + 20, originY + 30, 0x14);
        else
        if(mode2 > 0)
            graphics.drawString((new StringBuffer("\u83B7\u5F97")).append(GameText.itemNames[4]).append(" !").toString(), originX + 20, originY + 30, 0x14);
        else
        if(mode > 0)
            graphics.drawString((new StringBuffer("\u83B7\u5F97")).append(GameText.itemNames[5]).append(" !").toString(), originX + 20, originY + 30, 0x14);
        if(lastPressed > 0)
        {
            graphics.drawString("\u63A2\u7D22\u80FD\u529B", originX + 20, originY + 52, 0x14);
            graphics.drawString("\u589E\u52A0 +5  ", originX + 20, originY + 67, 0x14);
        } else
        if(mode2 > 0)
        {
            graphics.drawString("\u63A2\u7D22\u6B21\u6570", originX + 20, originY + 52, 0x14);
            graphics.drawString("\u589E\u52A01\u6B21", originX + 20, originY + 67, 0x14);
        } else
        {
            graphics.drawString("--\u4E2A\u4EBA\u88C5\u5907", originX + 20, originY + 67, 0x14);
        }
        if(charType >= 25)
            gamePhase = 3;
        else
            charType++;
    }

    public final void drawRegionInfo()
    {
        // The lookup runs once per entry: actionCode 72 skips it on every later frame until something
        // sets 71 again.
        if(actionCode == 71)
        {
            actionCode = 72;
            returning = false;
            // bonusCounts[1] and bonusCounts[2] must not exceed 15, the length of the region
            // arrays. List A is searched first, so a region in both lists shows the charTypes[1]
            // hero.
            for(int i = 0; i < bonusCounts[1]; i++)
            {
                if(currentPattern == cardPool[i])
                {
                    returning = true;
                    number = charTypes[1];
                    break;
                }
            }

            if(!returning)
            {
                for(int i = 0; i < bonusCounts[2]; i++)
                {
                    if(currentPattern == bonusRegionsA[i])
                    {
                        returning = true;
                        number = charTypes[2];
                        break;
                    }
                }
            }
        }
        byte rows = 0;
        drawBackBuffer();
        drawInfoFrame();
        if(!returning)
        {
            // Region 14's tribe name is drawn as two fixed lines instead of the single tribeNames
            // entry.
            if(currentPattern == 14)
            {
                graphics.drawString("\u963F\u6492\u62C9\u6BD4", originX + 45, originY + 7, 0x14);
                graphics.drawString("\u4E9A\u65CF", originX + 45, originY + 21, 0x14);
            } else
            {
                graphics.drawString(GameText.tribeNames[currentPattern], originX + 45, originY + 12, 0x14);
            }
        } else
        {
            graphics.drawString(GameText.heroNames[number], originX + 45, originY + 12, 0x14);
        }
        graphics.drawString("\u6C14\u5019:", originX + 10, originY + 38, 0x14);
        graphics.drawString("\u6B21\u6570:", originX + 10, originY + 52, 0x14);
        graphics.drawString("\u96BE\u6613\u5EA6:", originX + 10, originY + 66, 0x14);
        graphics.drawString("\u88C5\u5907:", originX + 10, originY + 80, 0x14);
        graphics.drawString(GameText.weatherNames[dangerLevel], originX + 52, originY + 38, 0x14);
        graphics.drawString((new StringBuffer()).append(expectedActionCount).toString(), originX + 52, originY + 52, 0x14);
        graphics.drawString((new StringBuffer()).append(areaLevel).toString(), originX + 52, originY + 66, 0x14);
        // Only nonzero rewards are listed, each 15 pixels below the one before. For example, with
        // only rewards 1 and 5 set they land at y + 80 and y + 95.
        if(climateType > 0)
        {
            graphics.drawString((new StringBuffer(String.valueOf(GameText.itemNames[0]))).append(climateType).append("\u4E2A").toString(), originX + 52, originY + 80 + 0 * 15, 0x14);
            rows++;
        }
        if(pendingChoice > 0)
        {
            graphics.drawString((new StringBuffer(String.valueOf(GameText.itemNames[1]))).append(pendingChoice).append("\u4E2A").toString(), originX + 52, originY + 80 + rows * 15, 0x14);
            rows++;
        }
        if(climateCountdown > 0)
        {
            graphics.drawString((new StringBuffer(String.valueOf(GameText.itemNames[2]))).append(climateCountdown).append("\u4E2A").toString(), originX + 52, originY + 80 + rows * 15, 0x14);
            rows++;
        }
        if(agilityPoints > 0)
        {
            graphics.drawString((new StringBuffer(String.valueOf(GameText.itemNames[3]))).append(agilityPoints).append("\u4E2A").toString(), originX + 52, originY + 80 + rows * 15, 0x14);
            rows++;
        }
        if(comboCount > 0)
        {
            graphics.drawString((new StringBuffer(String.valueOf(GameText.itemNames[4]))).append(comboCount).append("\u4E2A").toString(), originX + 52, originY + 80 + rows * 15, 0x14);
            rows++;
        }
        // This is the last row, so rows is not advanced.
        if(aiReactionDelay > 0)
            graphics.drawString((new StringBuffer(String.valueOf(GameText.itemNames[5]))).append(aiReactionDelay).append("\u4E2A").toString(), originX + 52, originY + 80 + rows * 15, 0x14);
    }

    public final void addRewards()
    {
        // Compound assignment on bytes narrows silently, so a total above 127 wraps negative.
        bonusLevel += climateType;
        charLevel += pendingChoice;
        bonusKind += climateCountdown;
        round += agilityPoints;
        offsetY += comboCount;
        buffCount += aiReactionDelay;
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
            areaLevel = 1;
            dangerLevel = 0;
            buffCount2 = 1;
            frameTick = 1;
            skillCount = 1;
            gaugeBonus = 500;
            expectedActionCount = 10;
            climateType = 0;
            pendingChoice = 0;
            climateCountdown = 1;
            agilityPoints = 0;
            comboCount = 0;
            aiReactionDelay = 0;
            break;

        case 1:
            areaLevel = 1;
            dangerLevel = 0;
            buffCount2 = 1;
            frameTick = 1;
            skillCount = 1;
            gaugeBonus = 600;
            expectedActionCount = 10;
            climateType = 0;
            pendingChoice = 1;
            climateCountdown = 0;
            agilityPoints = 0;
            comboCount = 0;
            aiReactionDelay = 0;
            break;

        case 2:
            areaLevel = 1;
            dangerLevel = 2;
            buffCount2 = 1;
            frameTick = 1;
            skillCount = 3;
            gaugeBonus = 700;
            expectedActionCount = 10;
            climateType = 0;
            pendingChoice = 1;
            climateCountdown = 0;
            agilityPoints = 0;
            comboCount = 0;
            aiReactionDelay = 0;
            break;

        case 3:
            areaLevel = 2;
            dangerLevel = 1;
            buffCount2 = 2;
            frameTick = 1;
            skillCount = 2;
            gaugeBonus = 1000;
            expectedActionCount = 15;
            climateType = 0;
            pendingChoice = 2;
            climateCountdown = 0;
            agilityPoints = 0;
            comboCount = 0;
            aiReactionDelay = 0;
            break;

        case 4:
            areaLevel = 2;
            dangerLevel = 2;
            buffCount2 = 2;
            frameTick = 1;
            skillCount = 3;
            gaugeBonus = 1200;
            expectedActionCount = 15;
            climateType = 1;
            pendingChoice = 0;
            climateCountdown = 0;
            agilityPoints = 0;
            comboCount = 0;
            aiReactionDelay = 0;
            break;

        case 5:
            areaLevel = 2;
            dangerLevel = 1;
            buffCount2 = 2;
            frameTick = 2;
            skillCount = 2;
            gaugeBonus = 1000;
            expectedActionCount = 15;
            climateType = 0;
            pendingChoice = 1;
            climateCountdown = 0;
            agilityPoints = 0;
            comboCount = 0;
            aiReactionDelay = 1;
            break;

        case 6:
            areaLevel = 3;
            dangerLevel = 3;
            buffCount2 = 2;
            frameTick = 2;
            skillCount = 1;
            gaugeBonus = 1100;
            expectedActionCount = 15;
            climateType = 1;
            pendingChoice = 0;
            climateCountdown = 0;
            agilityPoints = 0;
            comboCount = 0;
            aiReactionDelay = 0;
            break;

        case 7:
            areaLevel = 3;
            dangerLevel = 4;
            buffCount2 = 3;
            frameTick = 3;
            skillCount = 3;
            gaugeBonus = 1500;
            expectedActionCount = 20;
            climateType = 0;
            pendingChoice = 1;
            climateCountdown = 0;
            agilityPoints = 0;
            comboCount = 0;
            aiReactionDelay = 1;
            break;

        case 8:
            areaLevel = 3;
            dangerLevel = 0;
            buffCount2 = 3;
            frameTick = 3;
            skillCount = 1;
            gaugeBonus = 1600;
            expectedActionCount = 20;
            climateType = 1;
            pendingChoice = 0;
            climateCountdown = 0;
            agilityPoints = 0;
            comboCount = 0;
            aiReactionDelay = 0;
            break;

        case 9:
            areaLevel = 3;
            dangerLevel = 1;
            buffCount2 = 3;
            frameTick = 3;
            skillCount = 2;
            gaugeBonus = 1700;
            expectedActionCount = 20;
            climateType = 0;
            pendingChoice = 2;
            climateCountdown = 0;
            agilityPoints = 0;
            comboCount = 0;
            aiReactionDelay = 1;
            break;

        case 10:
            areaLevel = 4;
            dangerLevel = 0;
            buffCount2 = 4;
            frameTick = 4;
            skillCount = 3;
            gaugeBonus = 2000;
            expectedActionCount = 25;
            climateType = 1;
            pendingChoice = 0;
            climateCountdown = 0;
            agilityPoints = 0;
            comboCount = 0;
            aiReactionDelay = 1;
            break;

        case 11:
            areaLevel = 4;
            dangerLevel = 5;
            buffCount2 = 4;
            frameTick = 4;
            skillCount = 3;
            gaugeBonus = 2100;
            expectedActionCount = 25;
            climateType = 2;
            pendingChoice = 0;
            climateCountdown = 0;
            agilityPoints = 0;
            comboCount = 0;
            aiReactionDelay = 0;
            break;

        case 12:
            areaLevel = 4;
            dangerLevel = 5;
            buffCount2 = 4;
            frameTick = 4;
            skillCount = 3;
            gaugeBonus = 2400;
            expectedActionCount = 25;
            climateType = 0;
            pendingChoice = 2;
            climateCountdown = 0;
            agilityPoints = 0;
            comboCount = 0;
            aiReactionDelay = 1;
            break;

        case 13:
            areaLevel = 5;
            dangerLevel = 6;
            buffCount2 = 5;
            frameTick = 5;
            skillCount = 4;
            gaugeBonus = 2900;
            expectedActionCount = 30;
            climateType = 2;
            pendingChoice = 0;
            climateCountdown = 0;
            agilityPoints = 0;
            comboCount = 0;
            aiReactionDelay = 0;
            break;

        // Stage 14 grants no item reward at all.
        case 14:
            areaLevel = 5;
            dangerLevel = 6;
            buffCount2 = 5;
            frameTick = 5;
            skillCount = 4;
            gaugeBonus = 3000;
            expectedActionCount = 30;
            climateType = 0;
            pendingChoice = 0;
            climateCountdown = 0;
            agilityPoints = 0;
            comboCount = 0;
            aiReactionDelay = 0;
            break;

        default:
            break;
        }
    }

    public final void drawCountdown()
    {
        graphics.setColor(0);
        // Values 1–49 pick the digit cell (eventChance / 10 + 1) * 13 pixels into comboDigitsImage. For
        // example, 49 gives 5 * 13 = 65 and 1 gives 13, so cell 0 is never used here. At 50 or
        // above nothing is drawn, but the count still drops.
        if(eventChance < 50 && eventChance > 0)
        {
            int i = eventChance / 10 + 1;
            drawClipped(comboDigitsImage, originX + 53, originY + 28, i * 13, 0, 13, 18, 0x14);
        } else
        if(eventChance == 0)
        {
            // drawTimer cycles 0–9, showing the icon on 0–4 and hiding it on 5–9.
            if(drawTimer < 5)
                graphics.drawImage(timeOverImage, originX + 23, originY + 26, 0x14);
            drawTimer++;
            if(drawTimer == 10)
                drawTimer = 0;
            nextState = 0;
            // challengeFailed with nextState 0 keeps drawScene calling this method, so the blink
            // continues after the countdown ends.
            challengeFailed = true;
        }
        if(eventChance > 0)
            eventChance--;
    }

    public final void drawScene()
    {
        drawBackBuffer();
        drawScores();
        drawLeftNumber();
        drawBlinkSprite();
        // The gauge and slider are updated and drawn only when a single character plays or the
        // flipped side has the turn.
        if(!dualChar || flipped)
        {
            if(nextState == 1)
                moveGauge();
            else
            if(nextState == 2)
                moveWave();
            drawGauge();
            drawWave();
        }
        drawRunner();
        graphics.drawImage(windSpeedImages[bonus2], originX + 34, screenHeight - 110, 0x14);
        // windStripImage is a strip of 8×8 cells indexed by pendingScreen. For example, pendingScreen 3 reads from x
        // = 24.
        drawClipped(windStripImage, originX + 41, screenHeight - 100, pendingScreen * 8, 0, 8, 8, 0x14);
        if(elapsed != 0)
            drawPath();
        if(nextState == 1 || nextState == 2 || challengeFailed && nextState == 0)
            drawCountdown();
        if(nextState == 4 || nextState == 6)
        {
            // The first frame only advances flashState. From the second frame on the background
            // overlay is drawn, and from the third frame updateSlot(0) also runs on every frame.
            if(flashState >= 1)
            {
                graphics.drawImage(targetViewImage, originX, originY + 22, 0x14);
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
                // Scoring waits until all three doneFlags are clear. Clearing activeFlag below
                // makes this block run once per throw.
                if(!doneFlags[0] && !doneFlags[1] && !doneFlags[2] && activeFlag)
                {
                    if(flipped)
                        updateAttack();
                    else
                        updateElapsed();
                    addScore();
                    // With two characters the unflipped side shows targetY; otherwise bonus is
                    // shown.
                    if(dualChar && !flipped)
                        setNumber(targetY, 3);
                    else
                        setNumber(bonus, 1);
                    // The effect is never played when sound is off or state is 8, and it plays
                    // only if the side that just threw has a nonzero count.
                    if(soundOn != 0 && state != 8)
                    {
                        if(attackCount >= 1 && flipped)
                            callback.playEffect(1);
                        else
                        if(flyFrame >= 1 && !flipped)
                            callback.playEffect(1);
                    }
                    // Resetting finished and dragState makes the three-call wait start again for
                    // the result screen.
                    nextState = 6;
                    setBounds(0, 0, screenWidth, screenHeight);
                    activeFlag = false;
                    finished = false;
                    dragState = 0;
                }
            } else
            {
                // type4 values 1–4 each show bestTime for one frame and then advance. Once it
                // reaches 5, the next turn starts only on the flipped side, with no throw active
                // and phase other than 30.
                if(type4 >= 1 && type4 < 5)
                    drawNumber(bestTime);
                else
                if(type4 >= 5 && phase != 30 && !activeFlag && flipped)
                    drawAttackNumber();
                if(type4 > 0 && type4 < 5)
                    type4++;
            }
        } else
        if(nextState == 5)
        {
            graphics.setColor(0xdb, 0xff, 0xff);
            graphics.fillRoundRect(originX + 34, originY + 40, 90, 25, 5, 5);
            graphics.setColor(73, 73, 85);
            graphics.drawRoundRect(originX + 35, originY + 41, 87, 22, 5, 5);
            // needStone selects one of three fixed lines; any other value leaves the box empty.
            if(needStone == 0)
                graphics.drawString("\u54A6,\u65B9\u5411\u504F\u4E86\u5417?", originX + 39, originY + 47, 0x14);
            else
            if(needStone == 1)
                graphics.drawString("\u96BE\u9053\u529B\u91CF\u5C0F\u4E86?", originX + 40, originY + 47, 0x14);
            else
            if(needStone == 2)
                graphics.drawString("\u529B\u91CF\u592A\u5927\u5566? \uFF5E", originX + 39, originY + 47, 0x14);
            // animFrame is held at 0 for as long as the miss message is shown.
            animFrame = 0;
        } else
        if(nextState == 7)
            drawCharAnimation();
        if(!finished && dragState >= 2)
        {
            finished = true;
            return;
        }
        if(!finished && dragState < 2)
            dragState++;
    }


    public final void loadCharSprites() {
        secondLength = 0;
        try {
            // The type is 0-based but the file names are 1-based, so type 0 loads
            // "/char1_stone.png".
            this.flyingStoneImages[0] = Image.createImage(new StringBuffer("/char").append(this.charTypes[0] + 1).append("_stone.png").toString());
            switch (this.charTypes[0]) {
                case 0:
                    this.upperYOffset[0] = 73;
                    // Positions are measured from the screen bottom so the character stays on the
                    // ground at any height. A type outside 0..2 leaves the previous values in
                    // place.
                    this.upperStep[0] = screenHeight - 94;
                    this.upperYOffset[1] = this.upperYOffset[0] + 23;
                    this.upperStep[1] = this.upperStep[0] - 11;
                    this.upperYOffset[2] = this.upperYOffset[0] + 42;
                    this.upperStep[2] = this.upperStep[0] - 16;
                    // Pose strips are contiguous: each offset is the previous offset plus its
                    // length. Here 0 + 12 = 12 and 12 + 9 = 21. Changing a length means shifting
                    // the later offsets as well.
                    this.firstOffset[0] = 0;
                    this.firstOffset[1] = 12;
                    this.firstOffset[2] = 21;
                    this.firstSpeed[0] = 12;
                    this.firstSpeed[1] = 9;
                    this.firstSpeed[2] = 5;
                    this.spriteX[0] = 13;
                    this.spriteX[1] = 13;
                    this.spriteX[2] = 13;
                    break;

                case 1:
                    this.upperYOffset[0] = 95;
                    this.upperStep[0] = screenHeight - 67;
                    this.upperYOffset[1] = this.upperYOffset[0] + 31;
                    this.upperStep[1] = this.upperStep[0] - 17;
                    this.upperYOffset[2] = this.upperYOffset[0] + 36;
                    this.upperStep[2] = this.upperStep[0] - 34;
                    this.firstOffset[0] = 0;
                    this.firstOffset[1] = 14;
                    this.firstOffset[2] = 22;
                    this.firstSpeed[0] = 14;
                    this.firstSpeed[1] = 8;
                    this.firstSpeed[2] = 6;
                    this.spriteX[0] = 11;
                    this.spriteX[1] = 11;
                    this.spriteX[2] = 11;
                    break;

                case 2:
                    this.upperYOffset[0] = 70;
                    this.upperStep[0] = screenHeight - 103;
                    this.upperYOffset[1] = this.upperYOffset[0] + 22;
                    this.upperStep[1] = this.upperStep[0] - 18;
                    this.upperYOffset[2] = this.upperYOffset[0] + 49;
                    this.upperStep[2] = this.upperStep[0] - 12;
                    this.firstOffset[0] = 0;
                    this.firstOffset[1] = 12;
                    this.firstOffset[2] = 23;
                    this.firstSpeed[0] = 12;
                    this.firstSpeed[1] = 11;
                    this.firstSpeed[2] = 6;
                    this.spriteX[0] = 11;
                    this.spriteX[1] = 11;
                    this.spriteX[2] = 11;
                    break;
            }
            // The second character's tables mirror the first and must be kept in step with them.
            if (dualChar) {
                this.flyingStoneImages[1] = Image.createImage(new StringBuffer("/char").append(this.secondCharType + 1).append("_stone.png").toString());
                switch (this.secondCharType) {
                    case 0:
                        this.spriteW[0] = 73;
                        this.frameY[0] = screenHeight - 94;
                        this.spriteW[1] = this.spriteW[0] + 23;
                        this.frameY[1] = this.frameY[0] - 11;
                        this.spriteW[2] = this.spriteW[0] + 42;
                        this.frameY[2] = this.frameY[0] - 16;
                        this.pairA[0] = 0;
                        this.pairA[1] = 12;
                        this.pairA[2] = 21;
                        this.pairB[0] = 12;
                        this.pairB[1] = 9;
                        this.pairB[2] = 5;
                        this.pairC[0] = 13;
                        this.pairC[1] = 13;
                        this.pairC[2] = 13;
                        break;

                    case 1:
                        this.spriteW[0] = 95;
                        this.frameY[0] = screenHeight - 67;
                        this.spriteW[1] = this.spriteW[0] + 31;
                        this.frameY[1] = this.frameY[0] - 17;
                        this.spriteW[2] = this.spriteW[0] + 36;
                        this.frameY[2] = this.frameY[0] - 34;
                        this.pairA[0] = 0;
                        this.pairA[1] = 14;
                        this.pairA[2] = 22;
                        this.pairB[0] = 14;
                        this.pairB[1] = 8;
                        this.pairB[2] = 6;
                        this.pairC[0] = 11;
                        this.pairC[1] = 11;
                        this.pairC[2] = 11;
                        break;

                    case 2:
                        this.spriteW[0] = 70;
                        this.frameY[0] = screenHeight - 103;
                        this.spriteW[1] = this.spriteW[0] + 22;
                        this.frameY[1] = this.frameY[0] - 18;
                        this.spriteW[2] = this.spriteW[0] + 49;
                        this.frameY[2] = this.frameY[0] - 12;
                        this.pairA[0] = 0;
                        this.pairA[1] = 12;
                        this.pairA[2] = 23;
                        this.pairB[0] = 12;
                        this.pairB[1] = 11;
                        this.pairB[2] = 6;
                        this.pairC[0] = 11;
                        this.pairC[1] = 11;
                        this.pairC[2] = 11;
                        break;
                }
            }
        } catch (final Exception e) {
            return;
        }
    }

    public final void drawCharAnimation() {
        // In two-character mode, only the flipped state draws the first character. The unflipped
        // state draws the second character from flyingStoneImages[1].
        if (!dualChar || (dualChar && flipped)) {
            int l1 = 0;
            // Action states 31..33 swap in the third sprite sheet for either character.
            if (actionState == 33 || actionState == 32 || actionState == 31) {
                l1 = 2;
            }
            // type5 0 draws nothing. Steps 1..2, 3..4 and 5..6 show poses 0, 1 and 2, two
            // frames each.
            if (type5 > 0 && type5 < 3) {
                drawClipped(flyingStoneImages[l1], upperYOffset[0], upperStep[0], firstOffset[0], secondLength, firstSpeed[0], spriteX[0], 20);
            } else if (type5 >= 3 && type5 < 5) {
                drawClipped(flyingStoneImages[l1], upperYOffset[1], upperStep[1], firstOffset[1], secondLength, firstSpeed[1], spriteX[1], 20);
            } else if (type5 >= 5 && type5 < 7) {
                drawClipped(flyingStoneImages[l1], upperYOffset[2], upperStep[2], firstOffset[2], secondLength, firstSpeed[2], spriteX[2], 20);
            }
        } else {
            int i2 = 1;
            if (actionState == 33 || actionState == 32 || actionState == 31) {
                i2 = 2;
            }
            if (type5 > 0 && type5 < 3) {
                drawClipped(flyingStoneImages[i2], spriteW[0], frameY[0], pairA[0], secondLength, pairB[0], pairC[0], 20);
            } else if (type5 >= 3 && type5 < 5) {
                drawClipped(flyingStoneImages[i2], spriteW[1], frameY[1], pairA[1], secondLength, pairB[1], pairC[1], 20);
            } else if (type5 >= 5 && type5 < 7) {
                drawClipped(flyingStoneImages[i2], spriteW[2], frameY[2], pairA[2], secondLength, pairB[2], pairC[2], 20);
            }
        }
        // After step 6 the sequence resets and hands over to state 4.
        ++type5;
        if (type5 >= 7) {
            type5 = 0;
            nextState = 4;
            return;
        }
        // animFrame -1 at step 6 marks the unflipped second character, and 0 marks the other case.
        if (type5 == 6) {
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
        if (elapsed == 1) {
            // The two dot layouts alternate every 3 frames over a 6-frame cycle.
            if (introTimer < 3) {
                for (blinkCounter = 0; blinkCounter < 30; ++blinkCounter) {
                    graphics.drawImage(rainImage, pathX1[blinkCounter], pathY1[blinkCounter], 20);
                }
            } else if (introTimer >= 3 && introTimer < 6) {
                for (blinkCounter = 0; blinkCounter < 30; ++blinkCounter) {
                    graphics.drawImage(rainImage, pathX2[blinkCounter], pathY2[blinkCounter], 20);
                }
            }
            ++introTimer;
            if (introTimer >= 6) {
                introTimer = 0;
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
            hitImages[0] = Image.createImage(data, 0, 208);
            curPos += 208;
            hitImages[1] = Image.createImage(data, curPos, 208);
            curPos += 208;
            hitImages[2] = Image.createImage(data, curPos, 213);
            curPos += 213;
            hitImages[3] = Image.createImage(data, curPos, 226);
            curPos += 226;
            hitImages[4] = Image.createImage(data, curPos, 223);
            curPos += 223;
            screenImages[3] = Image.createImage(data, curPos, 203);
            curPos += 203;
            stoneEffectImages[0] = Image.createImage(data, curPos, 190);
            curPos += 190;
            stoneEffectImages[1] = Image.createImage(data, curPos, 203);
            curPos += 203;
            fishImages[0] = Image.createImage(data, curPos, 166);
            curPos += 166;
            fishImages[2] = Image.createImage(data, curPos, 166);
            curPos += 166;
            fishImages[1] = Image.createImage(data, curPos, 168);
            curPos += 168;
            fishImages[3] = Image.createImage(data, curPos, 167);
            curPos += 167;
            screenImages[0] = Image.createImage(data, curPos, 192);
            curPos += 192;
            screenImages[1] = Image.createImage(data, curPos, 211);
            curPos += 211;
            screenImages[6] = Image.createImage(data, curPos, 334);
            curPos += 334;
            // Starts at offset 3078, the sum of the fifteen lengths before it, and ends at 3224.
            screenImages[4] = Image.createImage(data, curPos, 146);
        } catch (Exception ex) {
            ;
        }
        
        try {
        bgImage = Image.createImage("/img_mg/miniGame_bg.png");
            loadCharacters();
            bgCloudImage = Image.createImage("/bg1_cloude2.png");
            frameCornersImage = Image.createImage("/popup.png");

        } catch (Exception e) {
            ;
        }
        // The static scene is painted into the back buffer once: ground image in the bottom 117
        // pixels and sky colour above it.
        bufferGraphics.drawImage(bgImage, 0, screenHeight - 117, 20);
        bufferGraphics.setColor(0, 219, 255);
        bufferGraphics.fillRect(0, 0, screenWidth, screenHeight - 117);
        bufferGraphics.drawImage(bgCloudImage, 3, 4, 20);
        bufferGraphics.drawImage(bgCloudImage, screenWidth - 42, screenHeight - 148, 20);
        bufferGraphics.drawImage(screenImages[6], (screenWidth - 69) / 2, originY + 5, 20);
        // The background and cloud are already baked into the back buffer, so they are dropped to
        // free memory. They must not be released before the drawImage calls above.
        bgCloudImage = null;
        bgImage = null;
        System.gc();
        animFrame = 0;
        rollBonus();
        moleX[0] = originX + 60;
        moleX[1] = originX + 60;
        moleX[2] = originX + 90;
        moleX[3] = originX + 90;
        attackRange[0] = screenHeight - 60;
        attackRange[1] = screenHeight - 73;
        attackRange[2] = screenHeight - 50;
        attackRange[3] = screenHeight - 67;
        ballPos[0] = originX + 70;
        ballPos[1] = screenHeight - 65;
        screenChanged = false;
        // 5 is outside the mole range 0..3 and means no mole is currently being hit.
        choiceIndex = 5;
        selectedDifficulty = 0;
        bonusHits = 0;
        pulseTick = 0;
    }

    public final void drawResultScreen() {
        drawBackBuffer();
        // Draws one gauge segment per ten frames, each 3 pixels to the right of the last. At
        // pulseTick 200, blinkCycle is 20 and the last segment sits 5 + 19 * 3 = 62 pixels
        // into the bar.
        for (blinkCounter = 0; blinkCounter < blinkCycle; ++blinkCounter) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so coordinates give the image's
                // top-left corner.
                graphics.drawImage(screenImages[4], ((screenWidth - 69) / 2) + 5 + (blinkCounter * 3), originY + 17, 20);
        }
        if (pulseTick < 200) {
            ++pulseTick;
            blinkCycle = pulseTick / 10;
        }
        drawRunLoop();
        // Results appear only after the 200-frame fill, and only while the stone animation is idle
        // (animFrame 0) or past frame 4.
        if (pulseTick >= 200 && (animFrame == 0 || animFrame >= 5)) {
            // Moving pulseTick to 201 makes countResults run exactly once. From dragState
            // -1, three frames pass before finished becomes true, which delays input on the result
            // screen.
            if (pulseTick == 200) {
                countResults();
                pulseTick = 201;
                finished = false;
                dragState = -1;
            }
            drawOuterFrame();
            graphics.setColor(0x00FFFFFF);
            graphics.drawImage(fishImages[0], originX + 30, originY + 11, 20);
            // Each normal hit scores 50. For example, 3 hits shows "* 3 = 150".
            graphics.drawString(new StringBuffer("* ").append(selectedDifficulty).append(" = ").append(selectedDifficulty * 50).toString(), originX + 43, originY + 8, 20);
            graphics.drawString(itemNames[0], originX + 30, originY + 38, 20);
            graphics.drawString(itemNames[1], originX + 30, originY + 53, 20);
            graphics.drawString(itemNames[2], originX + 30, originY + 68, 20);
            graphics.drawString(itemNames[5], originX + 30, originY + 83, 20);
            graphics.drawString(new StringBuffer(": ").append(offsetX).toString(), originX + 65, originY + 38, 20);
            graphics.drawString(new StringBuffer(": ").append(unlockId).toString(), originX + 65, originY + 53, 20);
            graphics.drawString(new StringBuffer(": ").append(menuIndex).toString(), originX + 65, originY + 68, 20);
            graphics.drawString(new StringBuffer(": ").append(mode).toString(), originX + 65, originY + 83, 20);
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
        if (!finished && dragState >= 2) {
            finished = true;
        } else if (!finished && dragState < 2) {
            ++dragState;
        }
        if (actionCode == 73 && runValue == 2) {
            // Leaving actionCode 73 restarts play in automatic mode with score accumulation turned on.
            actionCode = 71;
            loadLoadingImage();
            timer = 51;
            gamePhase = 1;
            first2 = true;
            autoPlay = true;
            finished = false;
            dragState = 0;
        }
    }

    public final void moveBall() {
        // The ball sweeps between originX + 50 and originX + 100 at 2 pixels per frame. When
        // roundActive is true, x increases.
        if (ballPos[0] < originX + 50) {
            roundActive = true;
        } else if (ballPos[0] > originX + 100) {
            roundActive = false;
        }
        if (roundActive) {
            ballPos[0] += 2;
        } else {
            ballPos[0] -= 2;
        }
        if (!screenChanged) {
            graphics.drawImage(screenImages[0], ballPos[0], ballPos[1], 20);
            return;
        }
        // After a hit, the ball is drawn only on selectedRound 1. Setting selectedRound to 2 hands the
        // rest of the sequence to drawHit.
        if (screenChanged && selectedRound == 1) {
            graphics.drawImage(screenImages[1], ballPos[0], ballPos[1], 20);
            selectedRound = 2;
        }
    }

    public final void resetCounts() {
        offsetX = 0;
        unlockId = 0;
        menuIndex = 0;
        mode = 0;
    }

    public final void checkHits() {
        for (int i = 0; i < 4; i++) {
            // A hit needs the mole's x within 5 pixels of the ball and the mole's y between the
            // ball's top and 6 pixels below it. Several moles can match in one pass: each one is
            // counted, and choiceIndex keeps the last match.
            if (ballPos[0] - 5 <= moleX[i] && ballPos[0] + 5 >= moleX[i] && ballPos[1] <= attackRange[i] && ballPos[1] + 6 >= attackRange[i]) {
                screenChanged = true;
                choiceIndex = (byte) i;
                selectedRound = 1;
                // A hit on the bonus mole feeds the reward roll in countResults and is not counted
                // into the 50-point score.
                if (bonusRound && choiceIndex == bonusIndex) {
                    ++bonusHits;
                } else {
                    ++selectedDifficulty;
                }
                if (soundOn != 0) {
                    callback.playEffect(4);
                }
            }
        }
        // Nothing matched this frame, so the miss image and miss sound are shown.
        if (!screenChanged) {
            graphics.drawImage(stoneEffectImages[0], moveStep, transitionPhase, 20);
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
        offsetX = 0;
        unlockId = 0;
        menuIndex = 0;
        mode = 0;
        // Each bonus hit gets one roll: 0..1 goes to offsetX, 2..3 to unlockId, 4..5 to mode, and
        // the rest to menuIndex. The display counts are reset above, but bonusLevel, charLevel,
        // buffCount and bonusKind keep growing across rounds. All are bytes and wrap past 127.
        for (int i = 0; i < bonusHits; i++) {
            int random = randomInt(10);
            if (random < 2) {
                ++offsetX;
                ++bonusLevel;
                continue;
            }
            if (random >= 2 && random < 4) {
                ++unlockId;
                ++charLevel;
                continue;
            }
            if (random >= 4 && random < 6) {
                ++mode;
                ++buffCount;
                continue;
            }
            ++menuIndex;
            ++bonusKind;
        }
    }

    public final void drawHit(final int index) {
        // The hit sequence runs selectedRound 2 through 7, and frames 6 and 7 show the same images.
        // Index must be 0..3, since hitImages[index] is used directly.
        switch (selectedRound) {
            case 2:
                graphics.drawImage(hitImages[index], moleX[index] + 3, attackRange[index] - 14, 20);
                graphics.drawImage(stoneEffectImages[1], moleX[index] - 1, attackRange[index] - 10, 20);
                break;

            case 3:
                graphics.drawImage(hitImages[1], moleX[index] - 10, attackRange[index] - 30, 20);
                break;

            case 4:
                graphics.drawImage(hitImages[2], moleX[index] - 20, attackRange[index] - 20, 20);
                break;

            case 5:
                graphics.drawImage(hitImages[3], 68, screenHeight - 45, 20);
                break;

            case 6:
            case 7:
                graphics.drawImage(screenImages[3], 65, screenHeight - 28, 20);
                graphics.drawImage(hitImages[4], 67, screenHeight - 30, 20);
                break;
        }
        // Once frame 7 is done, choiceIndex returns to 5 and screenChanged is cleared, so the mole moves
        // and can be hit again.
        if (selectedRound < 7) {
            ++selectedRound;
            return;
        }
        selectedRound = 0;
        choiceIndex = 5;
        screenChanged = false;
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
        if (screenChanged && choiceIndex == 0) {
            drawHit(0);
        } else {
            if (moleX[0] > originX + 100) {
                choiceShown[0] = false;
            } else if (moleX[0] < originX + 65) {
                choiceShown[0] = true;
            }
            if (choiceShown[0]) {
                moleX[0] += 2;
                attackRange[0] = screenHeight - 60 + i;
                // The bonus mole uses fishImages[3] moving right and [2] moving left. Normal
                // moles use [1] and [0].
                if (bonusRound && bonusIndex == 0) {
                    graphics.drawImage(fishImages[3], moleX[0], attackRange[0], 20);
                } else {
                    graphics.drawImage(fishImages[1], moleX[0], attackRange[0], 20);
                }
            } else {
                moleX[0] -= 2;
                attackRange[0] = screenHeight - 60 + i;
                if (bonusRound && bonusIndex == 0) {
                    graphics.drawImage(fishImages[2], moleX[0], attackRange[0], 20);
                } else {
                    graphics.drawImage(fishImages[0], moleX[0], attackRange[0], 20);
                }
            }
        }
        if (screenChanged && choiceIndex == 1) {
            drawHit(1);
        } else {
            if (moleX[1] > originX + 85 + i5) {
                choiceShown[1] = false;
            } else if (moleX[1] < originX + 60) {
                choiceShown[1] = true;
            }
            if (choiceShown[1]) {
                moleX[1] += 2;
                attackRange[1] = screenHeight - 73 + i2;
                if (bonusRound && bonusIndex == 1) {
                    graphics.drawImage(fishImages[3], moleX[1], attackRange[1], 20);
                } else {
                    graphics.drawImage(fishImages[1], moleX[1], attackRange[1], 20);
                }
            } else {
                moleX[1] -= 2;
                attackRange[1] = screenHeight - 73 + i2;
                if (bonusRound && bonusIndex == 1) {
                    graphics.drawImage(fishImages[2], moleX[1], attackRange[1], 20);
                } else {
                    graphics.drawImage(fishImages[0], moleX[1], attackRange[1], 20);
                }
            }
        }
        if (screenChanged && choiceIndex == 2) {
            drawHit(2);
        } else {
            if (moleX[2] < originX + 70 + i5) {
                choiceShown[2] = true;
            } else if (moleX[2] > originX + 100) {
                choiceShown[2] = false;
            }
            if (choiceShown[2]) {
                moleX[2] += 2;
                attackRange[2] = screenHeight - 50 + i3;
                if (bonusRound && bonusIndex == 2) {
                    graphics.drawImage(fishImages[3], moleX[2], attackRange[2], 20);
                } else {
                    graphics.drawImage(fishImages[1], moleX[2], attackRange[2], 20);
                }
            } else {
                moleX[2] -= 2;
                attackRange[2] = screenHeight - 50;
                if (bonusRound && bonusIndex == 2) {
                    graphics.drawImage(fishImages[2], moleX[2], attackRange[2], 20);
                } else {
                    graphics.drawImage(fishImages[0], moleX[2], attackRange[2], 20);
                }
            }
        }
        if (screenChanged && choiceIndex == 3) {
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
            attackRange[3] = screenHeight - 68 + i4;
            if (bonusRound && bonusIndex == 3) {
                graphics.drawImage(fishImages[3], moleX[3], attackRange[3], 20);
            } else {
                graphics.drawImage(fishImages[1], moleX[3], attackRange[3], 20);
            }
        } else {
            --moleX[3];
            attackRange[3] = screenHeight - 67;
            if (bonusRound && bonusIndex == 3) {
                graphics.drawImage(fishImages[2], moleX[3], attackRange[3], 20);
            } else {
                graphics.drawImage(fishImages[0], moleX[3], attackRange[3], 20);
            }
        }
    }

    public final void rollBonusC() {
        int i = randomInt(10);
        // buffCount2 1..5 picks blinkFrame from a weighted roll. For example, at buffCount2 4, a roll of
        // 5..7 gives 10. Any other buffCount2 leaves blinkFrame unchanged.
        switch (buffCount2) {
            case 1:
                blinkFrame = 0;
                return;

            case 2:
                if (i < 7) {
                    blinkFrame = 0;
                } else {
                    blinkFrame = 2;
                }
                return;

            case 3:
                if (i < 6) {
                    blinkFrame = 2;
                } else {
                    blinkFrame = 6;
                }
                return;

            case 4:
                if (i < 5) {
                    blinkFrame = 6;
                } else if (i >= 5 && i < 8) {
                    blinkFrame = 10;
                } else {
                    blinkFrame = 14;
                }
                return;

            case 5:
                if (i < 6) {
                    blinkFrame = 10;
                } else {
                    blinkFrame = 14;
                }
                return;
        }
    }

    public final void rollBonusB() {
        int i = randomInt(10);
        // Higher area levels shift bonus2 toward larger values, from always 0 at level 1 up to
        // 1..4 at level 5. Levels outside 1..5 keep the old value.
        switch (frameTick) {
            case 1:
                bonus2 = 0;
                return;

            case 2:
                if (i < 5) {
                    bonus2 = 0;
                } else {
                    bonus2 = 1;
                }
                return;

            case 3:
                if (i < 2) {
                    bonus2 = 0;
                } else if (i >= 2 && i < 8) {
                    bonus2 = 1;
                } else {
                    bonus2 = 2;
                }
                return;

            case 4:
                if (i < 1) {
                    bonus2 = 0;
                } else if (i >= 1 && i < 5) {
                    bonus2 = 1;
                } else if (i >= 5 && i < 9) {
                    bonus2 = 2;
                } else {
                    bonus2 = 3;
                }
                return;

            case 5:
                if (i < 2) {
                    bonus2 = 1;
                } else if (i >= 2 && i < 6) {
                    bonus2 = 2;
                } else if (i >= 6 && i < 9) {
                    bonus2 = 3;
                } else {
                    bonus2 = 4;
                }
                return;
        }
    }

    public final void rollBonusA() {
        int rand = randomInt(10);
        // elapsed equal to 1 turns on the path dots in drawPath. skillCount values outside 1..4 keep the
        // previous value.
        switch (skillCount) {
            case 1:
                elapsed = 0;
                return;

            case 2:
                if (rand < 5) {
                    elapsed = 0;
                } else {
                    elapsed = 1;
                }
                return;

            case 3:
                if (rand < 2) {
                    elapsed = 0;
                    return;
                }
                elapsed = 1;
                return;

            case 4:
                elapsed = 1;
                return;
        }
    }

    /**
     * The item stone of the turn just played is spent, so its sprites go before the next drop
     * loads its own.
     */
    public final void resetTurn() {
        releaseStoneImages();
    }

    /**
     * The battle is over: the score screen draws none of the throw's sprites.
     */
    public final void finishGame() {
        releaseStoneImages();
    }

    public final void startRound() {
        actionState = 30;
        nextState = 1;
        // A round ends when attempts reach expectedActionCount. In two-character mode, the unflipped side always
        // gets another round.
        if (dualChar || expectedActionCount > attempts) {
            if (dualChar && flipped && expectedActionCount <= attempts) {
                descending = false;
                actionCode = 73;
                climateLength = 0;
                challengeWon = false;
                return;
            }
            initRound();
            descending = true;
            return;
        }
        descending = false;
        actionCode = 73;
        climateLength = 0;
        challengeWon = false;
    }


	public final void initRound()
	{
		animFrame = 0;
		ruleIds[0] = 0;
		ruleIds[1] = 0;
		ruleIds[2] = 0;
		pulseTick = -1;
		nextScene = true;
		selectedRound = 0;
		blinkCycle = 0;
		selectedDifficulty = 0;
		lastPosition = 12;
		cleared = false;
		moveStep = originX + 44;
		transitionPhase = originY + 62;
		activeFlag = true;
		phase = 30;
		doneFlags[0] = true;
		doneFlags[1] = true;
		doneFlags[2] = true;
		pendingScreen = randomInt(4);
		rollBonusB();
		rollBonusA();
		rollBonusC();
		updateOffsets();
		bestTime = 0;
		flashState = 0;
		leftDigitCount = 0;
		eventChance = 150;
		challengeFailed = false;
		drawTimer = 0;
		type4 = 0;
		// Every slot's animation starts at frame 2 of 4.
		stoneColors[0] = 2;
		stoneColors[1] = 2;
		stoneColors[2] = 2;
		// In a dual round, attempts only advances once flipped is set.
		if(!dualChar || flipped)
			attempts++;
		setNumber(attempts, 2);
	}

	public final void rollDrop()
	{
		int i = randomInt(100);
		switch(currentPattern)
		{
		case 0: // '\0'
		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
		case 5: // '\005'
		case 6: // '\006'
			// For currentPattern 0..6 only silver (33) or gold (32) can drop, 7 to 3 by the second
			// roll. Jade (31) first appears at currentPattern 7.
			if(i > 90)
			{
				int j;
				if((j = randomInt(10)) < 7)
					actionState = 33;
				else
					actionState = 32;
			} else
			{
				actionState = 30;
			}
			break;

		case 7: // '\007'
		case 8: // '\b'
		case 9: // '\t'
			// Here the item split is 7 silver, 2 gold, 1 jade out of 10.
			if(i > 85)
			{
				int j;
				if((j = randomInt(10)) < 7)
					actionState = 33;
				else
				if(j >= 7 && j < 9)
					actionState = 32;
				else
					actionState = 31;
			} else
			{
				actionState = 30;
			}
			break;

		case 10: // '\n'
		case 11: // '\013'
		case 12: // '\f'
		case 13: // '\r'
			// Here the split is 6 silver, 3 gold, 1 jade.
			if(i > 80)
			{
				int j;
				if((j = randomInt(10)) < 6)
					actionState = 33;
				else
				if(j >= 6 && j < 9)
					actionState = 32;
				else
					actionState = 31;
			} else
			{
				actionState = 30;
			}
			break;
		}
		// A currentPattern outside 0..13 leaves actionState as it was. fired is only set here, never
		// cleared.
		if(actionState != 30)
			fired = true;
	}

	public final void confirmChoice()
	{
		// With no pending choice, bitsC is moved; otherwise currentPattern is moved and the
		// choice is cleared.
		if(countA == 0)
		{
			addCard(charTypes[0], bitsC);
			removeCard(secondCharType, bitsC);
			gamePhase = 8;
			actionCode = 71;
		} else
		{
			addCard(charTypes[0], currentPattern);
			removeCard(secondCharType, currentPattern);
			gamePhase = 8;
			actionCode = 71;
			countA = 0;
		}
	}

	/**
	 * Chooses the code list for byte0 (0..13); any other byte0 returns 0 rather than -1.
	 */
	public final byte findMatch(byte byte0, byte byte1, byte abyte0[])
	{
		byte byte2 = 0;
		switch(byte0)
		{
		case 0: // '\0'
			byte2 = findValue(GameText.linkedTribes0, byte1, abyte0);
			break;

		case 1: // '\001'
			byte2 = findValue(GameText.linkedTribes1, byte1, abyte0);
			break;

		case 2: // '\002'
			byte2 = findValue(GameText.linkedTribes2, byte1, abyte0);
			break;

		case 3: // '\003'
			byte2 = findValue(GameText.linkedTribes3, byte1, abyte0);
			break;

		case 4: // '\004'
			byte2 = findValue(GameText.linkedTribes4, byte1, abyte0);
			break;

		case 5: // '\005'
			byte2 = findValue(GameText.linkedTribes5, byte1, abyte0);
			break;

		case 6: // '\006'
			byte2 = findValue(GameText.linkedTribes6, byte1, abyte0);
			break;

		case 7: // '\007'
			byte2 = findValue(GameText.linkedTribes7, byte1, abyte0);
			break;

		case 8: // '\b'
			byte2 = findValue(GameText.linkedTribes8, byte1, abyte0);
			break;

		case 9: // '\t'
			byte2 = findValue(GameText.linkedTribes9, byte1, abyte0);
			break;

		case 10: // '\n'
			byte2 = findValue(GameText.linkedTribes10, byte1, abyte0);
			break;

		case 11: // '\013'
			byte2 = findValue(GameText.linkedTribes11, byte1, abyte0);
			break;

		case 12: // '\f'
			byte2 = findValue(GameText.linkedTribes12, byte1, abyte0);
			break;

		case 13: // '\r'
			byte2 = findValue(GameText.linkedTribes13, byte1, abyte0);
			break;
		}
		return byte2;
	}

	// Returns the first code of the list that is among the first byte0 entries of abyte0, or -1
	public final byte findValue(String as[], byte byte0, byte abyte0[])
	{
		int i = 0;
		int j = 0;
		// List order decides priority, not the order of abyte0. This loop overwrites the shared
		// frameCount field, and each entry must parse as an integer that fits in a byte.
		for(frameCount = 0; frameCount < as.length; frameCount++)
		{
			j = Integer.parseInt(as[frameCount]);
			byte byte1 = (byte)j;
			for(i = 0; i < byte0; i++)
			{
				if(byte1 == abyte0[i])
					return byte1;
			}
		}
		return -1;
	}

	public final void resolveSelection()
	{
		if(gamePhase == 7)
		{
			removeCard(charTypes[0], currentPattern);
			if(secondCharType == charTypes[1])
				addCard(charTypes[1], currentPattern);
			else
				addCard(charTypes[2], currentPattern);
			return;
		}
		if(countA == 0)
		{
			removeCard(charTypes[0], currentPattern);
			if(secondCharType == charTypes[1])
				addCard(charTypes[1], currentPattern);
			else
				addCard(charTypes[2], currentPattern);
		} else
		{
			countA = 0;
			boolean flag = false;
			// bonusCounts[0] is the number of valid entries at the front of bonusRegionsB.
			for(frameCount = 0; frameCount < bonusCounts[0]; frameCount++)
			{
				if(type3 == bonusRegionsB[frameCount])
				{
					// Card found
					flag = true;
					break;
				}
			}

			// When type3 is not among the owned cards, the first matching code for currentPattern
			// is used; it can be -1 if none match.
			if(!flag)
				type3 = findMatch(currentPattern, bonusCounts[0], bonusRegionsB);
			removeCard(charTypes[0], type3);
			if(secondCharType == charTypes[1])
				addCard(charTypes[1], type3);
			else
				addCard(charTypes[2], type3);
		}
	}

	public final void drawScoreScreen()
	{
		if(actionCode == 73)
		{
			actionCode = 71;
			clearImages();
			loadLoadingImage();
			timer = 51;
			if(!dualChar)
				advanceSelection();
			else
				dualChar = false;
			climateIndex = 0;
			runValue = 0;
			first2 = true;
			finished = false;
			dragState = 0;
			return;
		}
		// first2 makes the tally, save and sound happen once per score screen rather than
		// every redraw.
		if(first2)
		{
			difficulty += bonus;
			selectedRound = 0;
			try
			{
				// A failed image load is swallowed, and the previous image stays in place.
				screenImages[6] = Image.createImage("/img_play/succ_fail.png");

			}
			catch(Exception exception) { }
			if (!dualChar)
			{
				// A tie counts as a loss, since the score must strictly exceed gaugeBonus or
				// targetY.
				if (bonus > gaugeBonus)
				{
					// bonusCounts[0] doubles as the next free index in bonusRegionsB, which has 15
					// slots.
					bonusRegionsB[bonusCounts[0]] = currentPattern;
					bonusCounts[0]++;
					slotCount++;
				}
			} else
			{
				if (bonus > targetY)
				{
					confirmChoice();
				} else
				{
					gamePhase = 9;
					resolveSelection();
				}
				slotCount++;
			}
			// The save happens after the win or loss has been applied, so it holds this round's
			// result.
			saveGame();
			if ((!dualChar && bonus > gaugeBonus) || (dualChar && bonus > targetY))
			{
				if(soundOn != 0)
				{
					callback.playEffect(2);
				}
			}
			first2 = false;
		}
		drawOuterFrame();
		graphics.setColor(0);
		// Anchor 20 is TOP|LEFT (16|4).
		graphics.drawString("\u5206", originX + 30, originY + 6, 20);
		graphics.drawString("\u6570", originX + 82, originY + 6, 20);
		graphics.drawString("\u5F97\u5206:", originX, originY + 53, 20);
		graphics.drawString("\u5408\u8BA1:", originX, originY + 73, 20);
		if (charTypes[0] == 0)
		{
			graphics.drawString("\u5C71\u59C6", originX + 20, originY + 30, 20);
		} else if (charTypes[0] == 1)
		{
			graphics.drawString("\u963F\u8FEA", originX + 20, originY + 30, 20);
		} else
		{
			graphics.drawString("\u9676\u59EC", originX + 20, originY + 30, 20);
		}
		if(dualChar)
		{
			if(secondCharType == 0)
				graphics.drawString("\u5C71\u59C6", originX + 80, originY + 30, 20);
			else
			if(secondCharType == 1)
				graphics.drawString("\u963F\u8FEA", originX + 80, originY + 30, 20);
			else
				graphics.drawString("\u9676\u59EC", originX + 80, originY + 30, 20);
		} else
		{
			graphics.drawString("\u65CF\u957F", originX + 80, originY + 30, 20);
		}
		graphics.drawString((new StringBuffer()).append(bonus).toString(), originX + 32, originY + 53, 20);
		if (dualChar == true)
		{
			graphics.drawString((new StringBuffer()).append(targetY).toString(), originX + 85, originY + 53, 20);
		} else
		{
			graphics.drawString((new StringBuffer()).append(gaugeBonus).toString(), originX + 85, originY + 53, 20);
		}
		graphics.drawString((new StringBuffer()).append(difficulty).toString(), originX + 32, originY + 73, 20);
		if((!dualChar && bonus > gaugeBonus) || (dualChar && bonus > targetY))
			drawClipped(screenImages[6], originX + 85, originY + 90, 0, 0, 31, 30, 20);
		else
			drawClipped(screenImages[6], originX + 85, originY + 90, 31, 0, 31, 30, 20);
		drawSoftKeys(0);
		// After dragState is reset to 0, finished becomes true on the third draw.
		if(!finished && dragState >= 2)
			finished = true;
		else
		if(!finished && dragState < 2)
			dragState++;
	}

	public final void drawContinueScreen()
	{
		if(first2)
		{
			clearImages();
			blinkCounter = 0;
			first2 = false;
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		drawOutlinedText(graphics, "\u7EE7\u7EED", 2, screenHeight - 14, 0xffffff, 255, 20);
		graphics.setColor(255, 255, 255);
		if(state == 21)
		{
			graphics.drawString("\u6e38\u620f\u901a\u5173!", originX + 15, (screenHeight - 15) / 2, 20);
			return;
		}
		if(state == 22)
			graphics.drawString("\u6e38\u620f\u7ed3\u675f", originX + 30, (screenHeight - 15) / 2, 20);
	}

	public final void initSlots()
	{
		slotTop[0] = originX;
		// Only slot 0 is laid out, and count is the per-frame speed multiplier used by updateSlot.
		for(int i = 0; i < 1; i++)
		{
			switch(offsetsA[i])
			{
			default:
				break;

			case 4: // '\004'
				// Every band is 30 px tall except offsetsA 7 with frameX 5, which is 26. For example,
				// offsetsA 4 gives originY+3 to originY+33. Any offsetsA outside 4..10 keeps the previous
				// bounds.
				slotLeft[i] = (originY + 22) - 19;
				counts[i] = (originY + 22) + 11;
				break;

			case 5: // '\005'
				slotLeft[i] = (originY + 22) - 11;
				counts[i] = (originY + 22) + 19;
				break;

			case 6: // '\006'
				slotLeft[i] = (originY + 22) - 5;
				counts[i] = (originY + 22) + 25;
				break;

			case 7: // '\007'
				if(frameX[i] != 5)
				{
					slotLeft[i] = (originY + 22) + 3;
					counts[i] = (originY + 22) + 33;
				} else
				{
					slotLeft[i] = (originY + 22) + 7;
					counts[i] = (originY + 22) + 33;
				}
				break;

			case 8: // '\b'
				slotLeft[i] = (originY + 22) + 11;
				counts[i] = (originY + 22) + 41;
				break;

			case 9: // '\t'
				slotLeft[i] = (originY + 22) + 19;
				counts[i] = (originY + 22) + 49;
				break;

			case 10: // '\n'
				slotLeft[i] = (originY + 22) + 32;
				counts[i] = (originY + 22) + 62;
				break;
			}
			slotY[i] = slotTop[0];
			slotBottom[i] = slotLeft[i];
			activeFlags2[i] = false;
			activeFlags[i] = false;
			hitFlags[i] = false;
			slotAge[i] = 0;
			slotLimit[i] = 3;
			slotC[i] = 0;
			ruleIds[i] = 0;
		}

		count = 1;
	}

	public final void loadItemImages()
	{
		try
		{
			switch(actionState)
			{
			case 32: // ' '
				itemStoneImages[0] = Image.createImage("/item_gold0.png");
				itemStoneImages[1] = Image.createImage("/item_gold1.png");
				itemStoneImages[2] = Image.createImage("/item_gold2.png");
				itemStoneImages[3] = Image.createImage("/item_gold3.png");
				break;

			case 33: // '!'
				itemStoneImages[0] = Image.createImage("/item_silver0.png");
				itemStoneImages[1] = Image.createImage("/item_silver1.png");
				itemStoneImages[2] = Image.createImage("/item_silver2.png");
				itemStoneImages[3] = Image.createImage("/item_silver3.png");
				break;

			default:
				break;

			case 31: // '\037'
				itemStoneImages[0] = Image.createImage("/item_jade0.png");
				itemStoneImages[1] = Image.createImage("/item_jade1.png");
				itemStoneImages[2] = Image.createImage("/item_jade2.png");
				itemStoneImages[3] = Image.createImage("/item_jade3.png");
				break;
			}
		}
		catch(Exception exception) { }
	}

	// Moves the bouncing object of slot i one step and draws it
	public final void updateSlot(int i)
	{
		if(doneFlags[i])
		{
			if(!activeFlags2[i])
			{
				if(!activeFlags[i])
				{
					slotBottom[i] += count * slotC[i];
					if(slotBottom[i] > counts[i] - 6)
					{
						activeFlags[i] = true;
						hitFlags[i] = true;
						slotBottom[i] = counts[i] - 6;
						// On hitting the floor, the object is clamped 6 px above counts and
						// its speed is damped. With the defaults minLevel 1, maxLevel 3 and
						// currentLevel 1, a speed of 9 becomes 9*1/3+1 = 4.
						slotC[i] = (slotC[i] * minLevel) / maxLevel + currentLevel;
					}
				} else
				{
					slotBottom[i] -= count * slotC[i];
					// slotC is decremented every frame while rising, so going negative marks the
					// top of the bounce, where the object either settles or starts a new fall from
					// speed 0.
					if(slotC[i] < 0)
					{
						clearedFlags[i] = false;
						switch(offsetsA[i])
						{
						default:
							break;

						case 4: // '\004'
						case 10: // '\n'
							if(frameX[i] == 2)
							{
								if(slotY[i] > originX + 28)
									activeFlags2[i] = true;
							} else
							if(frameX[i] == 5)
							{
								if(slotY[i] > originX + 65)
									activeFlags2[i] = true;
							} else
							{
								clearedFlags[i] = true;
							}
							break;

						case 5: // '\005'
						case 9: // '\t'
							clearedFlags[i] = true;
							break;

						case 6: // '\006'
						case 8: // '\b'
							clearedFlags[i] = true;
							break;

						case 7: // '\007'
							if(frameX[i] == 1)
							{
								if(slotY[i] > originX + 7)
									activeFlags2[i] = true;
							} else
							{
								clearedFlags[i] = true;
							}
							break;
						}
						// It settles only if the bounce peaked within 5 px of the floor and the
						// offsetsA or rule case allowed it.
						if(counts[i] - slotBottom[i] <= 5 && clearedFlags[i])
						{
							activeFlags2[i] = true;
							clearedFlags[i] = false;
						} else
						{
							slotC[i] = 0;
							activeFlags[i] = false;
						}
					}
				}
				// ruleIds counts frames, so frameX[i] acts as the horizontal step in pixels per
				// frame.
				slotY[i] = originX + ruleIds[i] * frameX[i];
			} else
			if(slotAge[i] > slotLimit[i] - 1)
				doneFlags[i] = false;
			else
				slotAge[i]++;
		}
		if(hitFlags[i])
		{
			hitFlags[i] = false;
			// The bounce sound plays once per floor hit, and never in state 8.
			if(soundOn != 0 && state != 8)
				callback.playEffect(0);
		}
		if(actionState != 33 && actionState != 32 && actionState != 31)
			graphics.drawImage(normalStoneImages[stoneColors[i]], slotY[i], slotBottom[i], 20);
		else
			graphics.drawImage(itemStoneImages[stoneColors[i]], slotY[i], slotBottom[i], 20);
		// Once aged out, speed, position and animation frame stop advancing.
		if(slotAge[i] > slotLimit[i] - 1)
			return;
		if(!activeFlags[i])
			slotC[i]++;
		else
			slotC[i]--;
		ruleIds[i]++;
		// stoneColors cycles 0..3 to index the four frames in normalStoneImages or itemStoneImages.
		stoneColors[i]++;
		if(stoneColors[i] > 3)
			stoneColors[i] = 0;
	}

	public final void drawRecordScreen()
	{
		if(first2)
		{
			blocked = loadGame();
			if(blocked)
			{
				climateLength = 0;
				challengeWon = false;
				dualChar = false;
				// A save with no cards or all 15 cards is treated as having no record.
				if(bonusCounts[0] == 0)
					blocked = false;
				else
				if(bonusCounts[0] == 15)
					blocked = false;
				else
					setCharGauge();
			}
			first2 = false;
		}
		drawBackBuffer();
		drawPanelFrame();
		graphics.setColor(255, 255, 255);
		if(blocked)
		{
			graphics.drawString((new StringBuffer("[")).append(GameText.heroNames[charTypes[0]]).append("]").toString(), originX + 18, originY + 30, 20);
			graphics.drawString((new StringBuffer("\u5408\u8BA1 \u5F97\u5206:")).append(difficulty).toString(), originX + 18, originY + 65, 20);
			drawSoftKeys(2);
		} else
		{
			graphics.drawString("\u6CA1\u6709\u8BB0\u5F55", originX + 30, originY + 50, 20);
			drawSoftKeys(1);
		}
		if(!finished && dragState >= 2)
			finished = true;
		else
		if(!finished && dragState < 2)
			dragState++;
	}

	public final void saveGame()
	{
		int saveLevel;
		// The whole store is deleted first so that the two addRecord calls in writeSave get record
		// IDs 1 and 2 in a fresh store, the IDs loadGame reads.
		deleteStore("TStoneDB");
		// Nothing is written unless openStore reports at least 30 free bytes; the old save is
		// already gone by then.
		if((saveLevel = openStore()) == 1)
			writeSave();
		closeStore();
	}

	public final boolean loadGame()
	{
		byte abyte0[] = new byte[4];
		int i = 0;
		openStore();
		try
		{
			recordStore.getRecord(1, abyte0, 0);
		}
		catch(Exception exception) { }
		// If record 1 is missing, the exception is swallowed and the buffer stays zero, so a
		// length of 0 means there is no save.
		if((i = readInt(abyte0, 0)) == 0)
		{
			closeStore();
			return false;
		}
		byte abyte1[] = new byte[i];
		try
		{
			recordStore.getRecord(2, abyte1, 0);
		}
		catch(Exception exception1) { }
		closeStore();
		int j = 0;
		charTypes[0] = abyte1[j++];
		// difficulty sits at offset 1, straight after charTypes[0], as writeInt placed it.
		difficulty = readInt(abyte1, 1);
		j += 4;
		bonusLevel = abyte1[j++];
		charLevel = abyte1[j++];
		bonusKind = abyte1[j++];
		round = abyte1[j++];
		offsetY = abyte1[j++];
		buffCount = abyte1[j++];
		bonusCounts[0] = abyte1[j++];
		if(bonusCounts[0] != 0)
		{
			for(int k = 0; k < bonusCounts[0]; k++)
				bonusRegionsB[k] = abyte1[j++];

		}
		charTypes[1] = abyte1[j++];
		bonusCounts[1] = abyte1[j++];
		if(bonusCounts[1] != 0)
		{
			for(int l = 0; l < bonusCounts[1]; l++)
				cardPool[l] = abyte1[j++];

		}
		charTypes[2] = abyte1[j++];
		bonusCounts[2] = abyte1[j++];
		if(bonusCounts[2] != 0)
		{
			for(int i1 = 0; i1 < bonusCounts[2]; i1++)
				bonusRegionsA[i1] = abyte1[j++];

		}
		bitsA = abyte1[j++];
		if(abyte1[j++] == 1)
			markFlags[1] = true;
		else
			markFlags[1] = false;
		if(abyte1[j++] == 1)
			markFlags[2] = true;
		else
			markFlags[2] = false;
		// The last field is read without advancing j, matching the final write in writeSave.
		slotCount = abyte1[j];
		return true;
	}

	// Record 1 holds the length of record 2, record 2 holds the saved game
	public final void writeSave()
	{
		int i = 21;
		i += bonusCounts[0] + bonusCounts[1] + bonusCounts[2];
		byte abyte0[] = new byte[4];
		byte abyte1[] = new byte[i];
		int j = 0;
		int k = j;
		j++;
		abyte1[k] = charTypes[0];
		writeInt(difficulty, abyte1, j);
		j += 4;
		k = j;
		j++;
		abyte1[k] = bonusLevel;
		k = j;
		j++;
		abyte1[k] = charLevel;
		k = j;
		j++;
		abyte1[k] = bonusKind;
		k = j;
		j++;
		abyte1[k] = round;
		k = j;
		j++;
		abyte1[k] = offsetY;
		k = j;
		j++;
		abyte1[k] = buffCount;
		k = j;
		j++;
		abyte1[k] = bonusCounts[0];
		if(bonusCounts[0] > 0)
		{
			for(int l = 0; l < bonusCounts[0]; l++)
				abyte1[j++] = bonusRegionsB[l];

		}
		abyte1[j++] = charTypes[1];
		abyte1[j++] = bonusCounts[1];
		if(bonusCounts[1] > 0)
		{
			for(int i1 = 0; i1 < bonusCounts[1]; i1++)
				abyte1[j++] = cardPool[i1];

		}
		abyte1[j++] = charTypes[2];
		abyte1[j++] = bonusCounts[2];
		if(bonusCounts[2] > 0)
		{
			for(int j1 = 0; j1 < bonusCounts[2]; j1++)
				abyte1[j++] = bonusRegionsA[j1];

		}
		abyte1[j++] = bitsA;
		if(markFlags[1])
			abyte1[j++] = 1;
		else
			abyte1[j++] = 0;
		if(markFlags[2])
			abyte1[j++] = 1;
		else
			abyte1[j++] = 0;
		abyte1[j] = slotCount;
		// Record 1 is the 4-byte big-endian length of record 2, which loadGame uses to size its
		// read buffer.
		writeInt(i, abyte0, 0);
		try
		{
			recordStore.addRecord(abyte0, 0, abyte0.length);
			recordStore.addRecord(abyte1, 0, abyte1.length);
		}
		catch(Exception exception) { }
	}

	public final int openStore()
	{
		try
		{
			recordStore = RecordStore.openRecordStore("TStoneDB", false);
		}
		catch(Exception exception)
		{
			try
			{
				recordStore = RecordStore.openRecordStore("TStoneDB", true);
			}
			catch(Exception exception1) { }
		}
		try
		{
			int i;
			// Returns 1 only when at least 30 bytes are free; any failure, including a null store
			// after both opens fail, gives -1.
			if((i = recordStore.getSizeAvailable()) < 30)
				return -1;
			else
				return 1;
		}
		catch(Exception exception2)
		{
			return -1;
		}
	}

	public final void closeStore()
	{
		try
		{
			recordStore.closeRecordStore();
			// Clearing the reference makes the next openStore open the store again instead of
			// reusing a closed handle.
			recordStore = null;
			System.gc();
		}
		catch(Exception exception) { }
	}

	public final void deleteStore(String s)
	{
		try
		{
			RecordStore.deleteRecordStore(s);
		}
		catch(Exception exception) { }
	}

	/**
	 * Writes i big-endian into four bytes starting at j.
	 */
	public final void writeInt(int i, byte abyte0[], int j)
	{
		abyte0[j] = (byte)(i >>> 24);
		abyte0[j + 1] = (byte)(i >>> 16);
		abyte0[j + 2] = (byte)(i >>> 8);
		abyte0[j + 3] = (byte)i;
	}

	public final int readInt(byte abyte0[], int i)
	{
		// Each byte is masked with 0xff so a negative byte is not sign-extended. For example, 300
		// is stored as 0,0,1,44 and read back as 256 + 44.
		return ((abyte0[i] & 0xff) << 24) + ((abyte0[i + 1] & 0xff) << 16) + ((abyte0[i + 2] & 0xff) << 8) + (abyte0[i + 3] & 0xff);
	}

	public final void hideNotify()
	{
	}

	public final void showNotify()
	{
	}
}
