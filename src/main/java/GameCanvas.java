import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Main canvas and game loop. state picks the screen and subScreen picks the sub-screen while state is
 * 4. Key codes follow the Nokia FullCanvas numbering: -1/-2 up/down, -3/-4 left/right, -5 select,
 * -6/-7 left/right soft key, 49..53 the digit keys 1..5.
 */
public final class GameCanvas extends FullCanvas
  implements Runnable, GameText {
  public TStone midlet;
  public SoundManager soundManager;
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
  public byte subScreen;
  public byte actionCode;
  public byte activeItem;
  public byte streakReward;
  public byte mainMenuCursor;
  public byte startMenuCursor;
  public boolean initPending;
  public boolean reloadMenuImages;
  public boolean running;
  public boolean firstRun = true;
  public int loopIndex;
  public byte[] menuCursors = new byte[6];
  private int originX;
  private int originY;
  private int screenWidth;
  private int screenHeight;
  public byte optionsCursor;
  public byte soundOn;
  public boolean finished;
  public byte returnState;
  public byte pauseMenuCursor;
  public byte exitCursor;
  public byte exitDialogState;
  public byte newGameStep;
  public byte charCursor;
  public int[] charFrameX = new int[4];
  public int[] charFrameY = new int[4];
  public int[] rivalFrameX = new int[4];
  public int[] rivalFrameY = new int[4];
  public int pulseTick;
  public int animFrame;
  public boolean waveRising;
  public int windDirection;
  public int lastPosition;
  public boolean gaugeRising;
  public int shotX;
  public int shotY;
  public byte throwPhase;
  public int totalScore;
  public int playerScore;
  public int throwScore;
  public int attempts;
  public byte battleCount;
  public boolean scorePending;
  public int windSpeed;
  public int rainOn;
  public int distanceShift;
  public int[] blinkPos = new int[2];
  public int[] panelPos = new int[2];
  public int gaugeOffset = 0;
  public int waveOffset = 0;
  public int[] landingRows = new int[3];
  public byte rainFrame;
  /**
   * The four rain tables hold 30 values each. Keep each X table the same length as its matching Y
   * table.
   */
  public int[] rainX1 = { 28, 48, 72, 101, 144, 36, 57, 85, 100, 117, 148, 114, 88, 68, 49, 90, 114, 142, 44, 135, 161, 69,
      86, 107, 111, 108, 142, 148, 99, 137 };
  public int[] rainY1 = { 22, 20, 20, 17, 26, 59, 51, 38, 46, 43, 50, 60, 66, 65, 79, 86, 94, 85, 99, 98, 101, 105, 131,
      116, 128, 142, 124, 140, 163, 168 };
  public int[] rainX2 = { 24, 18, 39, 51, 55, 59, 73, 74, 73, 89, 96, 99, 94, 104, 89, 117, 128, 123, 113, 117, 151, 146,
      152, 141, 128, 154, 147, 162, 139, 130 };
  public int[] rainY2 = { 20, 43, 59, 38, 91, 75, 21, 83, 121, 41, 58, 89, 113, 145, 159, 14, 35, 62, 89, 118, 24, 36, 71,
      91, 111, 113, 137, 140, 150, 163 };
  public byte[] grades = new byte[3];
  public int attackCount = 0;
  public int[] ballPos = new int[6];
  public int blinkCycle;
  public int gaugeTarget;
  public boolean[] slotMoving = new boolean[3];
  public byte itemCursor;
  public int[] fishX = new int[4];
  public int[] fishY = new int[4];
  public boolean hookMovingRight;
  public boolean fishHit;
  public byte hitFishIndex;
  public boolean[] fishMovingRight = new boolean[4];
  public boolean bonusRound;
  public byte bonusHits;
  public byte bonusIndex;
  public int[] launchX = new int[3];
  public int[] launchY = new int[3];
  public int[] slotX = new int[3];
  public int[] slotY = new int[3];
  public int[] floorY = new int[3];
  public int speedScale;
  public int[] restAge = new int[3];
  public int[] restLimit = new int[3];
  public boolean[] slotSettled = new boolean[3];
  public int bounceDampDiv = 3;
  public int bounceDampMul = 1;
  public int bounceDampAdd = 1;
  public int[] slotStepX = new int[3];
  public int[] slotFrames = new int[3];
  public int[] slotSpeed = new int[3];
  public boolean[] slotRising = new boolean[3];
  public boolean[] hitFlags = new boolean[3];
  public boolean[] slotMaySettle = new boolean[3];
  public boolean recordLoaded;
  public boolean canContinue;
  public int animTick;
  public int fishHits;
  public int flagFrame;
  public boolean roundSoundPending;
  public byte inputDelay;
  public byte flashState;
  public byte rate;
  public boolean autoPlay;
  public byte missReason;
  public int boundX;
  public int boundY;
  public int boundW;
  public int boundH;
  public boolean animating;
  public byte[] charTypes = new byte[CHAR_COUNT];
  public byte[] tribeCounts = new byte[CHAR_COUNT];
  public byte[] playerTribes = new byte[TRIBE_COUNT];
  public byte[] side1Tribes = new byte[TRIBE_COUNT];
  public byte[] side2Tribes = new byte[TRIBE_COUNT];
  public byte storyPage;
  public int numberDigitCount;
  public int[] numberDigits = new int[6];
  public int opponentScoreDigitCount;
  public int[] opponentScoreDigits = new int[6];
  public int frameCount;
  public int[] attemptDigits = new int[2];
  public int attemptDigitCount;
  public int gaugeLength;
  public int gaugePos;
  public int gaugeExtra;
  public byte windLevel;
  public byte yardLevel;
  public byte rainLevel;
  public byte expectedActionCount;
  public int targetScore;
  public byte areaLevel;
  public byte weather;
  public byte rewardJade;
  public byte rewardGold;
  public byte rewardSilver;
  public byte rewardCards;
  public byte rewardGuide;
  public byte rewardMaps;
  public byte jadeStones;
  public byte goldStones;
  public byte silverStones;
  public byte exploreCards;
  public byte guideStones;
  public byte treasureMaps;
  public byte foundJade;
  public byte foundGold;
  public byte foundSilver;
  public byte foundCards;
  public byte foundGuide;
  public byte foundMaps;
  public int exploreChance;
  public byte gamePhase;
  public int modeChoice;
  public byte dialogTick;
  public boolean captured = false;
  public byte yesNoCursor;
  public byte exploresUsed;
  public byte resultTimer;
  public int[] frameW = new int[3];
  public byte secondCharType;
  public byte currentTribe = 0;
  public int[] tribeX = new int[TRIBE_COUNT];
  public int[] tribeY = new int[TRIBE_COUNT];
  public int regionMarkX;
  public int regionMarkY;
  public byte turnSide = 0;
  public byte rivalFromTribe = 0;
  public boolean[] sideEliminated = new boolean[CHAR_COUNT];
  public byte prevTribe;
  public byte lastIndex;
  public boolean ownedByRival;
  public byte ownerHero;
  public boolean dualChar;
  public boolean flipped;
  public byte playerAttacks;
  public int countdown;
  public boolean timeUp;
  public byte drawTimer;
  public int opponentScore;
  public int opponentStreak;
  public int waveTarget;
  public byte moveFrame;
  public boolean alreadyTrained;
  public int gaugeInset = 0;
  public byte[] stoneFrames = new byte[3];
  public boolean stoneEffectOn;
  public int[] playerFrameSrcX = new int[3];
  public int playerFrameSrcY;
  public int[] playerFrameW = new int[3];
  public int playerFrameH;
  public int[] opponentFrameSrcX = new int[3];
  public int opponentFrameSrcY;
  public int[] opponentFrameW = new int[3];
  public int opponentFrameH;
  public int[] playerStoneX = new int[3];
  public int[] playerStoneY = new int[3];
  public int[] playerStoneSrcX = new int[3];
  public int stoneSrcY;
  public int[] playerStoneW = new int[3];
  public int[] playerStoneH = new int[3];
  public int[] opponentStoneX = new int[3];
  public int[] opponentStoneY = new int[3];
  public int[] opponentStoneSrcX = new int[3];
  public int[] opponentStoneW = new int[3];
  public int[] opponentStoneH = new int[3];
  public byte scorePopupStep;
  public byte flyStep;
  public byte type6;
  public int[] versusSrcX = new int[2];
  public int[] versusSrcY = new int[2];
  public int[] versusW = new int[2];
  public int[] versusH = new int[2];
  public int digitIndex;

  public GameCanvas(TStone midlet)
  {
    this.midlet = midlet;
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
    this.soundManager = new SoundManager();
    this.soundManager.loadIntroSound();
    this.soundManager.loadEffects();
    // State 10 makes the next paint load the images.
    this.state = 10;
    this.initPending = true;
  }

  public final void startThread() {
    this.running = true;
    this.thread = new Thread(this);
    this.thread.start();
  }

  /**
   * Frame loop: one repaint per tick until running is cleared, then the app exits from this thread.
   * running is cleared by the end key, main menu item 4, or digit key 5 on the main menu.
   */
  public final void run() {
    while (this.running) {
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
    this.midlet.exitApp();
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
      if (this.midlet.isPaused) {
        drawBackBuffer();
        this.midlet.isPaused = false;
      }
      drawMainMenu();
      break;
    case 4:
      if (((this.subScreen == 62) || (this.subScreen == 55)) && (this.midlet.isPaused)) {
        drawBackBuffer();
        this.midlet.isPaused = false;
      }
      // subScreen 54 is active play. initPending is set true on every sub-screen change, so the init block
      // under it runs once per entry.
      if (this.subScreen == 54) {
        if (this.initPending) {
          loadPlayImages();
          setPanelPositions();
          drawStatus();
          this.finished = false;
          this.inputDelay = 0;
          this.initPending = false;
        }
        if (this.throwPhase == 2) {
          try {
            // Extra per-frame delay that depends on the first character type. Types other than 1
            // and 2 add none.
            if (this.charTypes[SIDE_PLAYER] == 1)
              Thread.sleep(20L);
            else if (this.charTypes[SIDE_PLAYER] == 2) {
              Thread.sleep(40L);
            }
          }
          catch (Exception e) {
          }
        }
        else if ((this.throwPhase == 3) && (!this.animating))
        {
          // animating guards this block so scoring and slot setup run once per drop, not on every
          // frame.
          rateStones();
          // Slots and item images are rebuilt unless all three colour codes are 4.
          if ((this.grades[0] != 4) || (this.grades[1] != 4) || (this.grades[2] != 4))
          {
            initSlots();
            loadItemImages();
          }
          startHighlight();
          this.animating = true;
        }
        else if (this.throwPhase == 4) {
          if (this.flashState >= 2)
            resetBounds();
        }
        else if (((this.throwPhase == 5) || (this.throwPhase == 6)) && (this.actionCode == ACTION_HANDLED)) {
          // actionCode goes from 72 back to 71 so this round change is handled on one frame only.
          this.actionCode = ACTION_IDLE;
          // With two characters, the first pass only flips to the second character. The round is
          // resumed on the next pass, when flipped is already true.
          if ((this.dualChar) && (!this.flipped)) {
            startRound();
            if (this.throwPhase == 5) {
              this.finished = false;
              this.inputDelay = 0;
            }
            this.flipped = true;
            this.finished = false;
            this.inputDelay = 0;
            System.gc();
          } else {
            startRound();
            resetTurn();
            // With two characters and the game not ending, play returns to the drop phase for the
            // second character.
            if ((this.dualChar) && (this.actionCode != ACTION_PROCEED)) {
              this.flipped = false;
              this.throwPhase = 3;
              this.animFrame = 0;
              this.roundSoundPending = false;
              rollDrop();
              if (this.activeItem != 30) {
                loadItemStone(this.secondCharType, 2);
              }
            }
            this.finished = false;
            this.inputDelay = 0;
            System.gc();
          }
        }
        drawScene();
        // Checked after drawScene, so the final scene frame is drawn before switching to the score
        // screen (subScreen 55).
        if (this.actionCode == ACTION_PROCEED) {
          this.actionCode = ACTION_IDLE;
          finishGame();
          this.subScreen = 55;
          this.initPending = true;
          this.finished = false;
          this.inputDelay = 0;
        }
      }
      else if (this.subScreen == SUBSCREEN_VERSUS) {
        if (this.initPending) {
          loadPlayImages();
          setPanelPositions();
          loadVersusImages();
          this.initPending = false;
        }
        drawVersus();
      }
      else if (this.subScreen == 62) {
        drawItemMenu();
      }
      else if (this.subScreen == 55) {
        drawScoreScreen();
      } else if (this.subScreen == 51) {
        if (this.initPending) {
          clearImages();
          loadTribeImages();
          if (this.recordLoaded) {
            advanceTurn();
            this.recordLoaded = false;
          }
          this.initPending = false;
        }
        drawMapScreen();
        drawSoftKeys(1);
        drawSoftKeys(3);
      } else if (this.subScreen == 61) {
        if (this.initPending) {
          loadTrainingImages();
          resetCounts();
          this.initPending = false;
        }
        drawTrainingScreen();
      }
      break;
    case 5:
      drawHelpMenu();
      break;
    case 6:
      drawContactInfo();
      break;
    case 7:
      drawRecordScreen();
      break;
    case 8:
      drawPauseMenu();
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
      drawIntroPage();
      break;
    case 13:
      drawRulesPage();
      break;
    case 14:
      drawControlsPage();
      break;
    case 15:
      drawWindTipsPage();
      break;
    case 16:
      drawEquipmentPage();
      break;
    case 17:
      drawOptionsMenu();
      break;
    case 18:
      // newGameStep picks between the game screen (0) and slot selection (1). Other values draw
      // nothing.
      if (this.newGameStep == 0)
        drawCharSelect();
      else if (this.newGameStep == 1)
        drawStoryPage();
      break;
    // States 21 and 22 share one screen and one key handler.
    case STATE_GAME_CLEARED:
    case STATE_GAME_OVER:
      drawGameEndScreen();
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
      this.running = false;
    }

    // Most screens ignore keys until finished is set. Every screen change clears finished and
    // inputDelay together.
    if (this.state == 4) {
      if (this.subScreen == 54)
        handlePlayKey(keyCode);
      else if (this.subScreen == 61)
        handleTrainingKey(keyCode);
      else if (this.subScreen == 62)
        handleItemKey(keyCode);
      else if (this.subScreen == 55) {
        switch (keyCode) {
        case -6:
          this.actionCode = ACTION_PROCEED;
          this.finished = false;
          this.inputDelay = 0;
          break;
        default:
          break;
        }
      }
      else if (this.subScreen == 51) {
        // subScreen 51 ignores keys until finished is set. The score screen (55) accepts the left soft
        // key at once.
        if (this.finished)
          handleMapKey(keyCode);
      }
      else if ((this.subScreen == SUBSCREEN_VERSUS) &&
        (this.finished)) {
        switch (keyCode) {
        case -5:
          this.actionCode = ACTION_PROCEED;
          break;
        default:
          break;
        }
      }
    }
    else if (this.state == 2) {
      // Any key ends the intro once it has finished and opens the main menu with autoPlay on.
      if (this.finished) {
        this.initPending = true;
        this.reloadMenuImages = true;
        this.state = 3;
        this.autoPlay = true;
        this.finished = false;
        this.inputDelay = 0;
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
      handleHelpMenuKey(keyCode);
    }
    else if (this.state == 6)
      handleAboutKey(keyCode);
    else if (this.state == 11) {
      if (this.finished) {
        switch (keyCode) {
        case -7:
          this.state = 3;
          break;
        case -6:
        case -5:
          this.initPending = true;
          // Select on cursor 0 (or 2) starts a new game through the order screen (state 18).
          // Cursor 1 opens the records screen. Any other cursor value does nothing.
          if ((this.startMenuCursor != 0) && (this.startMenuCursor != 2)) {
            if (this.startMenuCursor == 1) {
              this.state = 7;
              this.finished = false;
              this.inputDelay = 0;
            }
            break;
          }
          setBounds(0, 0, this.screenWidth, this.screenHeight);
          this.state = 18;
          this.newGameStep = 0;
          this.charCursor = 0;
          this.recordLoaded = false;
          this.canContinue = false;
          this.finished = false;
          this.inputDelay = 0;
          break;
        case -2:
        case -1:
          // Up and down both toggle the cursor between 0 and 1.
          if (this.startMenuCursor == 0) {
            this.startMenuCursor = 1;
            break;
          }
          this.startMenuCursor = 0;
          break;
        // Digit keys 1 and 2 are shortcuts: key 1 puts the cursor on the new game and starts it,
        // key 2 opens the records screen and leaves the cursor.
        case KEY_NUM1:
          this.initPending = true;
          this.startMenuCursor = 0;
          setBounds(0, 0, this.screenWidth, this.screenHeight);
          this.state = 18;
          this.newGameStep = 0;
          this.charCursor = 0;
          this.recordLoaded = false;
          this.canContinue = false;
          this.finished = false;
          this.inputDelay = 0;
          break;
        case KEY_NUM2:
          this.initPending = true;
          this.state = 7;
          this.finished = false;
          this.inputDelay = 0;
          break;
        default:
          break;
        }
      }
    }
    else if (this.state == 18) {
      handleCharSelectKey(keyCode);
    }
    else if (this.state == 17) {
      handleOptionsKey(keyCode);
    }
    else if (this.state == 7) {
      if (this.finished) {
        switch (keyCode) {
        case -7:
          this.state = 11;
          this.initPending = true;
          this.reloadMenuImages = true;
          break;
        case -6:
        case -5:
          // The game can be entered from the records screen only when recordLoaded is set. It enters at
          // subScreen 51 with gamePhase 0.
          if (this.recordLoaded) {
            this.state = 4;
            this.subScreen = 51;
            this.gamePhase = 0;
            this.initPending = true;
            this.finished = false;
            this.inputDelay = 0;
          }
          break;
        default:
          break;
        }
      }
    }
    else if (this.state == 8)
      handlePauseMenuKey(keyCode);
    else if ((this.state == STATE_GAME_CLEARED) || (this.state == STATE_GAME_OVER))
      switch (keyCode) {
      // Not gated by finished: the left soft key always returns to the main menu.
      case -6:
        this.state = 3;
        this.initPending = true;
        this.reloadMenuImages = true;
        this.loopIndex = 0;
        this.finished = false;
        this.inputDelay = 0;
        break;
      default:
        break;
      }
  }

  /**
   * Main menu. The cursor wraps over items 0..4. Item 4 (or digit key 5) clears running, so the loop
   * thread exits the app.
   */
  public final void handleMenuSelect(int keyCode)
  {
    switch (keyCode) {
    case -6:
    case -5:
      if (this.mainMenuCursor == 0) {
        this.state = 11;
        this.startMenuCursor = 0;
        this.finished = false;
        this.inputDelay = 0;
      } else if (this.mainMenuCursor == 1) {
        this.state = 5;
        this.menuCursors[0] = 0;
        this.finished = false;
        this.inputDelay = 0;
      } else if (this.mainMenuCursor == 2) {
        this.state = 17;
        this.optionsCursor = 0;
      } else if (this.mainMenuCursor == 3) {
        this.state = 6;
      } else if (this.mainMenuCursor == 4) {
        this.running = false;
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
    case KEY_NUM1:
      this.mainMenuCursor = 0;
      this.state = 11;
      this.startMenuCursor = 0;
      this.finished = false;
      this.inputDelay = 0;
      break;
    case KEY_NUM2:
      this.mainMenuCursor = 1;
      this.state = 5;
      this.menuCursors[0] = 0;
      this.finished = false;
      this.inputDelay = 0;
      break;
    case KEY_NUM3:
      this.mainMenuCursor = 2;
      this.state = 17;
      this.optionsCursor = 0;
      break;
    case KEY_NUM4:
      this.mainMenuCursor = 3;
      this.state = 6;
      break;
    case KEY_NUM5:
      this.running = false;
      break;
    default:
      break;
    }
  }

  /**
   * Help menu (state 5) and its pages (12..16). Keys are ignored until finished is set. The menu
   * cursor wraps over 0..4. Each page cursor is clamped, not wrapped.
   */
  public final void handleHelpMenuKey(int keyCode)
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
            this.inputDelay = 0;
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
        case KEY_NUM1:
          this.menuCursors[0] = 0;
          this.state = 12;
          this.menuCursors[1] = 0;
          break;
        case KEY_NUM2:
          this.menuCursors[0] = 1;
          this.state = 13;
          this.menuCursors[2] = 0;
          break;
        case KEY_NUM3:
          this.menuCursors[0] = 2;
          this.state = 14;
          this.menuCursors[3] = 0;
          break;
        case KEY_NUM4:
          this.menuCursors[0] = 3;
          this.state = 15;
          this.menuCursors[4] = 0;
          break;
        case KEY_NUM5:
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
          this.inputDelay = 0;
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
          this.inputDelay = 0;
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
          this.inputDelay = 0;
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
          this.inputDelay = 0;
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
          this.inputDelay = 0;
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
          this.inputDelay = 0;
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
   * Options screen. It is not gated by finished. optionsCursor picks the row: 0 is sound, 1 is frame
   * rate.
   */
  public final void handleOptionsKey(int keyCode)
  {
    switch (keyCode) {
    // Back behaves as in the help menu: state 8 with canContinue set, otherwise the main menu.
    case -7:
      if (this.canContinue) {
        this.finished = false;
        this.inputDelay = 0;
        this.state = this.returnState;
        this.state = 8;
        return;
      }
      this.state = 3;
      break;
    // On the sound row, left and right both toggle soundOn between 0 and 1. On the rate row they
    // cycle rate through 0..2 with wraparound.
    case -4:
      if (this.optionsCursor == 0) {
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
      if (this.optionsCursor == 0) {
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
      if (this.optionsCursor == 0) {
        this.optionsCursor = 1;
      } else {
        this.optionsCursor = 0;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Only the right soft key is handled here; it goes back to the main menu.
   */
  public final void handleAboutKey(int keyCode) {
    switch (keyCode) {
    case -7:
      this.state = 3;
      break;
    default:
      break;
    }
  }


    // Pause menu; keys 49..52 (digits 1..4) pick an entry directly
    public final void handlePauseMenuKey(int keyCode) {
        // Keys are ignored until finished is set.
        if (!finished) {
            return;
        }
        if (exitDialogState == 1) { // exit confirmation
            switch (keyCode) {
                case -5: {
                    // Left and right toggle exitCursor between 0 and 1. Entry sets it to 1, so
                    // pressing fire at once returns to the pause menu, and only exitCursor = 0 exits.
                    if (exitCursor == 0) {
                        state = 3;
                        initPending = true;
                        reloadMenuImages = true;
                        canContinue = false;
                        returnState = 0;
                        return;
                    }
                    exitDialogState = 0;
                    return;
                }
                case -4: {
                    if (exitCursor == 0) {
                        exitCursor = 1;
                        return;
                    }
                    exitCursor = 0;
                    return;
                }
                case -3: {
                    if (exitCursor == 0) {
                        exitCursor = 1;
                        return;
                    }
                    exitCursor = 0;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        switch (keyCode) {
            case -5: {
                if (pauseMenuCursor == 0) {
                    // Resume restores the state saved in returnState when the menu opened, then
                    // clears it.
                    state = returnState;
                    canContinue = false;
                    returnState = 0;
                    return;
                }
                if (pauseMenuCursor == 1) {
                    state = 5;
                    menuCursors[0] = 0;
                    return;
                }
                if (pauseMenuCursor == 2) {
                    state = 17;
                    optionsCursor = 0;
                    return;
                }
                if (pauseMenuCursor == 3) {
                    exitDialogState = 1;
                    exitCursor = 1;
                    return;
                }
                return;
            }
            case -2: {
                // Up and down wrap around the four entries 0..3.
                pauseMenuCursor++;
                if (pauseMenuCursor > 3) {
                    pauseMenuCursor = 0;
                }
                return;
            }
            case -1: {
                pauseMenuCursor--;
                if (pauseMenuCursor < 0) {
                    pauseMenuCursor = 3;
                }
                return;
            }
            // Digit shortcuts act like fire on that entry and also move pauseMenuCursor so the
            // highlight matches.
            case KEY_NUM1: {
                pauseMenuCursor = 0;
                state = returnState;
                canContinue = false;
                returnState = 0;
                return;
            }
            case KEY_NUM2: {
                pauseMenuCursor = 1;
                state = 5;
                menuCursors[0] = 0;
                return;
            }
            case KEY_NUM3: {
                pauseMenuCursor = 2;
                state = 17;
                optionsCursor = 0;
                return;
            }
            case KEY_NUM4: {
                pauseMenuCursor = 3;
                exitDialogState = 1;
                exitCursor = 1;
                return;
            }
            default: {
                return;
            }
        }
    }

    public final void handleMapKey(int keyCode) {
        if (gamePhase == 0) {
            switch (keyCode) {
                case -7: {
                    gamePhase = 16;
                    // exitCursor = 1 starts the cursor on the cancelling option; only exitCursor = 0
                    // confirms the quit.
                    exitCursor = 1;
                    return;
                }
                case -6:
                case -5: {
                    // Cell 14 skips the combination checks and depends only on playerHoldsAllOtherTribes().
                    if (currentTribe == 14) {
                        if (playerHoldsAllOtherTribes()) {
                            gamePhase = 1;
                            finished = false;
                            inputDelay = 0;
                            return;
                        }
                        gamePhase = 5;
                        finished = false;
                        inputDelay = 0;
                        return;
                    }
                    // With tribes held, playerHoldsCurrentTribe settles the outcome itself and leaves
                    // gamePhase as it is. Otherwise a valid combination opens the action menu (1)
                    // and an invalid one opens state 19.
                    if (tribeCounts[SIDE_PLAYER] > 0) {
                        if (playerHoldsCurrentTribe()) {
                            finished = false;
                            inputDelay = 0;
                            return;
                        }
                        if (playerHoldsLinkedTribe()) {
                            gamePhase = 1;
                            finished = false;
                            inputDelay = 0;
                            return;
                        }
                        gamePhase = 19;
                        finished = false;
                        inputDelay = 0;
                        return;
                    }
                    // With no tribes held, only cells 0..2 open the action menu.
                    if (currentTribe != 0 && currentTribe != 1 && currentTribe != 2) {
                        gamePhase = 19;
                        finished = false;
                        inputDelay = 0;
                        return;
                    }
                    gamePhase = 1;
                    finished = false;
                    inputDelay = 0;
                    return;
                }
                case -4: {
                    // Remember the index before moving. prevTribe changes only if the move
                    // actually changed currentTribe, so a key with no neighbour keeps the old value.
                    lastIndex = currentTribe;
                    moveMapCursorRight();
                    if (lastIndex != currentTribe) {
                        prevTribe = lastIndex;
                    }
                    setCellPosition(currentTribe);
                    finished = false;
                    // Starting the count at -1 instead of the usual 0 gives one more idle frame
                    // before the next key is taken, when counted as in updateIntro.
                    inputDelay = -1;
                    return;
                }
                case -3: {
                    lastIndex = currentTribe;
                    moveMapCursorLeft();
                    if (lastIndex != currentTribe) {
                        prevTribe = lastIndex;
                    }
                    setCellPosition(currentTribe);
                    finished = false;
                    inputDelay = -1;
                    return;
                }
                case -2: {
                    lastIndex = currentTribe;
                    moveMapCursorDown();
                    if (lastIndex != currentTribe) {
                        prevTribe = lastIndex;
                    }
                    setCellPosition(currentTribe);
                    finished = false;
                    inputDelay = -1;
                    return;
                }
                case -1: {
                    lastIndex = currentTribe;
                    moveMapCursorUp();
                    if (lastIndex != currentTribe) {
                        prevTribe = lastIndex;
                    }
                    setCellPosition(currentTribe);
                    finished = false;
                    inputDelay = -1;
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
            switch (keyCode) {
                case -7: {
                    gamePhase = 0;
                    modeChoice = 0;
                    return;
                }
                case -6:
                case -5: {
                    if (modeChoice == 0) {
                        // Two hints are always allowed, plus treasureMaps more. For example,
                        // treasureMaps = 1 lets exploresUsed pass 0, 1 and 2 before state 17 is shown.
                        if (exploresUsed < treasureMaps + 2) {
                            exploresUsed++;
                            setStage(currentTribe);
                            gamePhase = 4;
                            moveFrame = 0;
                            return;
                        }
                        gamePhase = 17;
                        finished = false;
                        inputDelay = 0;
                        return;
                    }
                    if (modeChoice == 1) {
                        chooseTarget(charTypes[SIDE_PLAYER], playerTribes, tribeCounts[SIDE_PLAYER]);
                        setStage(currentTribe);
                        addRewards();
                        finished = false;
                        inputDelay = 0;
                        actionCode = ACTION_PROCEED;
                        return;
                    }
                    if (modeChoice == 2) {
                        // Without alreadyTrained, choice 2 goes straight to actionCode 73. With it, state 18
                        // opens, and fire there returns to this menu.
                        if (!alreadyTrained) {
                            finished = false;
                            inputDelay = 0;
                            actionCode = ACTION_PROCEED;
                            return;
                        }
                        gamePhase = 18;
                        finished = false;
                        inputDelay = 0;
                    }
                    return;
                }
                case -2: {
                    modeChoice++;
                    if (modeChoice > 2) {
                        modeChoice = 0;
                    }
                    return;
                }
                case -1: {
                    modeChoice--;
                    if (modeChoice < 0) {
                        modeChoice = 2;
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
            switch (keyCode) {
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
            switch (keyCode) {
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
            switch (keyCode) {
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
        // States 6 and 12 share one yes/no prompt, in which left and right toggle yesNoCursor.
        // "No" moves to state 7 at actionCode 71.
        if (gamePhase == 6 || gamePhase == 12) {
            switch (keyCode) {
                case -6:
                case -5: {
                    if (yesNoCursor == 0) { // Yes button
                        setStage(currentTribe);
                        addRewards();
                        finished = false;
                        inputDelay = 0;
                        dualChar = true;
                        initPending = true;
                        actionCode = ACTION_PROCEED;
                        finished = false;
                        inputDelay = 0;
                        dialogTick = 0;
                        return;
                    }
                    gamePhase = 7;
                    dialogTick = 0;
                    actionCode = ACTION_IDLE;
                    return;
                }
                case -4:
                case -3: {
                    if (yesNoCursor == 0) {
                        yesNoCursor = 1;
                        return;
                    }
                    yesNoCursor = 0;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        // In states 7, 8 and 9, fire steps through advanceTurn; only state 7 also restarts
        // dialogTick.
        if (gamePhase == 7) {
            switch (keyCode) {
                case -6:
                case -5: {
                    advanceTurn();
                    dialogTick = 0;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        if (gamePhase == 8 || gamePhase == 9) {
            switch (keyCode) {
                case -6:
                case -5: {
                    advanceTurn();
                    return;
                }
                default: {
                    return;
                }
            }
        }
        if (gamePhase == 16) { // quit confirmation
            switch (keyCode) {
                case -6:
                case -5: {
                    // This is the same exit path as the pause menu's confirmation: state 3 with
                    // initPending and reloadMenuImages set.
                    if (exitCursor == 0) {
                        state = 3;
                        initPending = true;
                        reloadMenuImages = true;
                        canContinue = false;
                        returnState = 0;
                        return;
                    }
                    gamePhase = 0;
                    return;
                }
                case -4: {
                    if (exitCursor == 0) {
                        exitCursor = 1;
                        return;
                    }
                    exitCursor = 0;
                    return;
                }
                case -3: {
                    if (exitCursor == 0) {
                        exitCursor = 1;
                        return;
                    }
                    exitCursor = 0;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        if (gamePhase == 17 || gamePhase == 18) {
            switch (keyCode) {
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
            switch (keyCode) {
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
     * Moves currentTribe one cell right (key -4). The steps are 3→0→1→2 with 4→1, the cycle
     * 7→8→9→5→6, and 10→11→12. Indexes 2, 6, 12, 13 and 14 have no case and stay.
     */
    public final void moveMapCursorRight() {
        switch (currentTribe) {
            default: {
                return;
            }
            case 0: {
                currentTribe = 1;
                return;
            }
            case 1: {
                currentTribe = 2;
                return;
            }
            case 3: {
                currentTribe = 0;
                return;
            }
            case 4: {
                currentTribe = 1;
                return;
            }
            case 5: {
                currentTribe = 6;
                return;
            }
            case 7: {
                currentTribe = 8;
                return;
            }
            case 8: {
                currentTribe = 9;
                return;
            }
            case 9: {
                currentTribe = 5;
                return;
            }
            case 10: {
                currentTribe = 11;
                return;
            }
            case 11: {
                currentTribe = 12;
                return;
            }
        }
    }

    /**
     * Leftward step (key -3). It is not an exact inverse of moveMapCursorRight: 4 goes right to 1, but 1
     * goes left to 0, and 0 goes left to 3. Indexes 3, 7, 10, 13 and 14 stay.
     */
    public final void moveMapCursorLeft() {
        switch (currentTribe) {
            default: {
                return;
            }
            case 0: {
                currentTribe = 3;
                return;
            }
            case 1: {
                currentTribe = 0;
                return;
            }
            case 2: {
                currentTribe = 1;
                return;
            }
            case 4: {
                currentTribe = 3;
                return;
            }
            case 5: {
                currentTribe = 9;
                return;
            }
            case 6: {
                currentTribe = 5;
                return;
            }
            case 8: {
                currentTribe = 7;
                return;
            }
            case 9: {
                currentTribe = 8;
                return;
            }
            case 11: {
                currentTribe = 10;
                return;
            }
            case 12: {
                currentTribe = 11;
                return;
            }
        }
    }

    /**
     * Vertical step for key -1. The chains are 0→4→5→11→13→14, 1→6→12→14, 3 and 7→8→10→13, and
     * 9→10. Indexes 2 and 14 stay.
     */
    public final void moveMapCursorUp() {
        switch (currentTribe) {
            default: {
                return;
            }
            case 0: {
                currentTribe = 4;
                return;
            }
            case 4: {
                currentTribe = 5;
                return;
            }
            case 5: {
                currentTribe = 11;
                return;
            }
            case 11: {
                currentTribe = 13;
                return;
            }
            case 1: {
                currentTribe = 6;
                return;
            }
            case 6: {
                currentTribe = 12;
                return;
            }
            case 12: {
                currentTribe = 14;
                return;
            }
            case 7: {
                currentTribe = 8;
                return;
            }
            case 8: {
                currentTribe = 10;
                return;
            }
            case 3: {
                currentTribe = 8;
                return;
            }
            case 9: {
                currentTribe = 10;
                return;
            }
            case 10: {
                currentTribe = 13;
                return;
            }
            case 13: {
                currentTribe = 14;
                return;
            }
        }
    }

    /**
     * Vertical step for key -2. It does not always reverse moveMapCursorUp: 7, 8 and 9 all go to
     * 3, and 14 always returns to 13, even when reached from 12. Indexes 0..3 stay.
     */
    public final void moveMapCursorDown() {
        switch (currentTribe) {
            default: {
                return;
            }
            case 4: {
                currentTribe = 0;
                return;
            }
            case 5: {
                currentTribe = 4;
                return;
            }
            case 11: {
                currentTribe = 5;
                return;
            }
            case 13: {
                currentTribe = 11;
                return;
            }
            case 6: {
                currentTribe = 1;
                return;
            }
            case 12: {
                currentTribe = 6;
                return;
            }
            case 14: {
                currentTribe = 13;
                return;
            }
            case 7: {
                currentTribe = 3;
                return;
            }
            case 9: {
                currentTribe = 3;
                return;
            }
            case 10: {
                currentTribe = 9;
                return;
            }
            case 8: {
                currentTribe = 3;
                return;
            }
        }
    }

    public final void handleCharSelectKey(int keyCode) {
        if (!finished) {
            return;
        }
        if (newGameStep == 0) { // character choice
            switch (keyCode) {
                case -6:
                case -5: {
                    // The chosen type goes first and the other two follow in ascending order. For
                    // example, choosing 1 gives charTypes {1, 0, 2}.
                    charTypes[SIDE_PLAYER] = charCursor;
                    frameW[0] = charTypes[SIDE_PLAYER];
                    if (charTypes[SIDE_PLAYER] == 0) {
                        charTypes[SIDE_ONE] = 1;
                        charTypes[SIDE_TWO] = 2;
                    } else if (charTypes[SIDE_PLAYER] == 1) {
                        charTypes[SIDE_ONE] = 0;
                        charTypes[SIDE_TWO] = 2;
                    } else {
                        charTypes[SIDE_ONE] = 0;
                        charTypes[SIDE_TWO] = 1;
                    }
                    setCharGauge();
                    // Only startMenuCursor 0 has the second step; other modes stay on step 0 after
                    // setCharGauge.
                    if (startMenuCursor == 0) {
                        newGameStep = 1;
                        storyPage = 0;
                        initPending = true;
                    }
                    return;
                }
                case -4: {
                    charCursor++;
                    if (charCursor > 2) {
                        charCursor = 0;
                    }
                    return;
                }
                case -3: {
                    charCursor--;
                    if (charCursor < 0) {
                        charCursor = 2;
                    }
                    return;
                }
                default: {
                    return;
                }
            }
        }
        if (newGameStep == 1) {
            switch (keyCode) {
                case -6:
                case -5: {
                    actionCode = ACTION_PROCEED;
                    initPending = true;
                    finished = false;
                    inputDelay = 0;
                    return;
                }
                case -4: {
                    // This cursor clamps at 0 and 8 instead of wrapping.
                    storyPage++;
                    if (storyPage > 8) {
                        storyPage = 8;
                    }
                    return;
                }
                case -3: {
                    storyPage--;
                    if (storyPage < 0) {
                        storyPage = 0;
                    }
                    return;
                }
                default: {
                    return;
                }
            }
        }
    }

    public final void handlePlayKey(int keyCode) {
        // Full handling applies when there is no dual character, or after the flip; otherwise only
        // fire is handled below.
        if (!dualChar || flipped) {
            switch (keyCode) {
                case -7:
                case KEY_POUND: {
                    // Only in throwPhase 1 with activeItem 30: this sets subScreen 62 and puts the
                    // item cursor on slot 0.
                    if (throwPhase == 1 && activeItem == 30) {
                        subScreen = 62;
                        itemCursor = 0;
                    }
                    return;
                }
                case -6: { // open the pause menu
                    // Pause is offered only in throwPhase 0..2. The current state is kept in
                    // returnState for resume, and finished is set directly so handlePauseMenuKey reacts
                    // without waiting for idle frames.
                    if (throwPhase != 0 && throwPhase != 1 && throwPhase != 2) return;

                    returnState = state;
                    state = 8;
                    canContinue = true;
                    finished = true;
                    pauseMenuCursor = 0;
                    exitDialogState = 0;
                    exitCursor = 1;
                    setBounds(0, 0, screenWidth, screenHeight);
                    return;
                }
                case -5:
                case KEY_NUM5: {
                    if (!finished) return;

                    // Each fire press advances throwPhase 0 → 1 → 2 → 3. With a dual character, the
                    // first press jumps straight to 3.
                    if (throwPhase == 0) {
                        startRound();
                        throwPhase = 1;
                        finished = false;
                        inputDelay = 0;
                        if (dualChar) {
                            flipped = false;
                            throwPhase = 3;
                            animFrame = 1;
                        }
                        return;
                    }
                    if (throwPhase == 1) {
                        running = false;
                        finished = false;
                        inputDelay = 0;
                        throwPhase = 2;
                        running = true;
                        return;
                    }
                    if (throwPhase == 2) {
                        running = false;
                        finished = false;
                        inputDelay = 0;
                        throwPhase = 3;
                        animFrame = 1;
                        animating = true;
                        running = true;
                        return;
                    }
                    // In throwPhase 5 or 6, fire moves actionCode to 72; other values ignore it.
                    if (throwPhase != 5 && throwPhase != 6) return;
                    actionCode = ACTION_HANDLED;
                    return;
                }
                default: {
                    return;
                }
            }
        }
        // With a dual character before the flip, fire in throwPhase 0 goes to 3 without calling
        // startRound.
        switch (keyCode) {
            case -5:
            case KEY_NUM5: {
                if (throwPhase == 0) {
                    throwPhase = 3;
                    animFrame = 1;
                    finished = false;
                    inputDelay = 0;
                    return;
                }
                if (throwPhase != 5 && throwPhase != 6) return;
                actionCode = ACTION_HANDLED;
                return;
            }
            default: {
                return;
            }
        }
    }

    public final void handleItemKey(int keyCode) {
        switch (keyCode) {
            case -7: {
                subScreen = 54;
                return;
            }
            case -6:
            case -5: {
                // A slot consumes one unit only if its count is positive, then sets activeItem to
                // 31, 32, 33 or 37. An empty slot leaves activeItem unchanged.
                switch (itemCursor) {
                    case 0: {
                        if (jadeStones > 0) {
                            jadeStones--;
                            activeItem = 31;
                        }
                        break;
                    }
                    case 1: {
                        if (goldStones > 0) {
                            goldStones--;
                            activeItem = 32;
                        }
                        break;
                    }
                    case 2: {
                        if (silverStones > 0) {
                            silverStones--;
                            activeItem = 33;
                        }
                        break;
                    }
                    case 3: {
                        if (guideStones > 0) {
                            guideStones--;
                            activeItem = 37;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Any value other than 30 triggers the hit-box update. This relies on activeItem
                // being 30 when no item was used.
                if (activeItem != 30) {
                    loadItemStone(charTypes[SIDE_PLAYER], 1);
                    stoneEffectOn = true;
                }
                // Fire and -7 both leave with subScreen 54, whether or not an item was used.
                subScreen = 54;
                return;
            }
            case -2: {
                // The cursor wraps over the four slots 0..3.
                itemCursor++;
                if (itemCursor > 3) {
                    itemCursor = 0;
                }
                return;
            }
            case -1: {
                itemCursor--;
                if (itemCursor < 0) {
                    itemCursor = 3;
                }
                return;
            }
            default: {
                return;
            }
        }
    }

    public final void handleTrainingKey(int keyCode) {
        if (!finished) {
            return;
        }
        switch (keyCode) {
            case -6: {
                // Once pulseTick reaches 200, fire or the left soft key ends the screen and
                // adds 50 per blink tick. For example, 4 ticks add 200.
                if (pulseTick >= 200) {
                    totalScore += fishHits * 50;
                    actionCode = ACTION_PROCEED;
                }
                return;
            }
            case -5:
            case KEY_NUM5: {
                if (pulseTick >= 200) {
                    totalScore += fishHits * 50;
                    actionCode = ACTION_PROCEED;
                    return;
                }
                // A shot starts only when no animation is running. The position is copied into
                // shotX and shotY, so later moves do not alter it.
                if (animFrame != 0) return;
                animFrame = 1;
                shotX = ballPos[0];
                shotY = ballPos[1];
                return;
            }
            case -4:
            case KEY_NUM6: {
                // Horizontal movement has no bound. hookMovingRight is true after a +3 move and false
                // after a -3 move.
                hookMovingRight = true;
                ballPos[0] = ballPos[0] + 3;
                return;
            }
            case -3:
            case KEY_NUM4: {
                hookMovingRight = false;
                ballPos[0] = ballPos[0] - 3;
                return;
            }
            case -2:
            case KEY_NUM8: {
                // Vertical moves are held near the bottom. Down stops once y ≥ screenHeight - 50,
                // and up stops once y ≤ screenHeight - 75. With 3-pixel steps y can pass a limit
                // by 2, so screenHeight 208 keeps y within 131..160.
                if (ballPos[1] >= screenHeight - 50) return;

                ballPos[1] = ballPos[1] + 3;
                return;
            }
            case -1:
            case KEY_NUM2: {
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
        graphics.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final int randomInt(int bound) {
        // The remainder keeps the sign of nextInt(), so abs maps it into 0..bound-1. For example,
        // nextInt() = -7 with bound = 5 gives -2, then 2. bound must be nonzero, or the remainder throws
        // ArithmeticException.
        return Math.abs(random.nextInt() % bound);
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
        graphics.drawImage(loadingImage, (screenWidth - 40) / 2, (screenHeight - 14) / 2, Graphics.TOP | Graphics.LEFT);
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
            bufferGraphics.drawImage(monternetLogoImage, (screenWidth - 115) / 2, (screenHeight - 87) / 2, Graphics.TOP | Graphics.LEFT);
            firstRun = false;
        }
        drawBackBuffer();
        state = 1;
    }

    /**
     * initPending marks the first call of a state. The logo is drawn into the buffer once and
     * shown on this call and the next. The second call also switches to state 2 and sets
     * initPending again, so that state runs its own setup.
     */
    public final void showLogo() {
        if (initPending) {
            // The fill uses the colour last set on bufferGraphics, which is white after
            // initImages.
            bufferGraphics.fillRect(0, 0, screenWidth, screenHeight);
            bufferGraphics.drawImage(monternetSplashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            bufferGraphics.drawImage(mfunLogoImage, (screenWidth - 108) / 2, screenHeight - 106, Graphics.TOP | Graphics.LEFT);
            initPending = false;
            frameCount = 1;
        }
        if (frameCount > 0) {
            drawBackBuffer();
            if (frameCount > 1) {
                initPending = true;
                state = 2;
                finished = false;
                inputDelay = 0;
                return;
            }
            frameCount++;
        }
    }

    /**
     * The first call, with initPending true, frees the previous screen's images and loads the
     * intro set; later calls only draw. A failed load skips the rest of its try block.
     */
    public final void updateIntro() {
        if (initPending) {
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
            charFrameX[0] = (screenWidth - 30) / 2;
            charFrameY[0] = screenHeight - 70;
            // animTick holds the title's y coordinate here, not a frame count.
            animTick = originX - 5;
            if (soundOn != 0) {
                soundManager.playIntro();
            }
            initPending = false;
        }
        drawBackBuffer();
        drawAnimationFrame();
        drawThrowAnimation();
        // Title drop-in. On frames 16..22 the offsets are +2, +2, -2, -2, +1, +1, -1. If each
        // frame value is drawn once, the title comes to rest 1 pixel below its start of originX -
        // 5.
        if (animFrame >= 16) {
            // title bounces into place
            graphics.drawImage(screenImages[0], (screenWidth - 108) / 2, animTick, Graphics.TOP | Graphics.LEFT);
            if (animFrame < 18) {
                animTick += 2;
            } else if (animFrame < 20) {
                animTick -= 2;
            } else if (animFrame < 22) {
                animTick += 1;
            } else if (animFrame == 22) {
                animTick -= 1;
            }
        }
        graphics.drawImage(screenImages[1], (screenWidth - 65) / 2, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
        // The key handlers return early while finished is false and reset inputDelay to 0. This
        // re-arms them on the third call after that reset.
        if (!finished && inputDelay >= 2) {
            finished = true;
            return;
        }
        if (!finished && inputDelay < 2) {
            inputDelay++;
        }
    }


    /**
     * Draws the flying stones from animFrame 12 on, in two-frame steps. Below 12 nothing is drawn,
     * and this method never changes animFrame. All positions are relative to charFrameX[0], charFrameY[0].
     */
    public final void drawThrowAnimation() {
         if (this.animFrame >= 12 && this.animFrame < 14) {
            this.graphics.drawImage(normalStoneImages[0], charFrameX[0] + 24, charFrameY[0] - 2, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(screenImages[3], charFrameX[0] + 20, charFrameY[0] + 3, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(screenImages[2], charFrameX[0] + 39, charFrameY[0] - 4, Graphics.LEFT|Graphics.TOP);
         } else if (animFrame >= 14 && animFrame < 16) {
            graphics.drawImage(normalStoneImages[0], charFrameX[0] + 24, charFrameY[0] + 2, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(screenImages[3], charFrameX[0] + 20, charFrameY[0] + 7, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(screenImages[2], charFrameX[0] + 39, charFrameY[0] - 4, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(normalStoneImages[0], charFrameX[0] + 4, charFrameY[0] + 12, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(screenImages[3], charFrameX[0], charFrameY[0] + 17, Graphics.LEFT|Graphics.TOP);
            graphics.drawImage(screenImages[2], charFrameX[0] + 19, charFrameY[0] + 10, Graphics.LEFT|Graphics.TOP);
         } else if (animFrame >= 16 && animFrame < 18) {
            graphics.drawImage(normalStoneImages[0], charFrameX[0] + 20, charFrameY[0], Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(screenImages[3], charFrameX[0] + 16, charFrameY[0] + 5, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(screenImages[2], charFrameX[0] + 35, charFrameY[0] - 2, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(normalStoneImages[0], charFrameX[0] + 4, charFrameY[0] + 12, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(screenImages[3], charFrameX[0], charFrameY[0] + 17, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(screenImages[2], charFrameX[0] + 19, charFrameY[0] + 10, Graphics.LEFT|Graphics.TOP);
             // Landed stones first appear here, and the later branches redraw them on every frame.
             this.graphics.drawImage(normalStoneImages[0], charFrameX[0] - 5, charFrameY[0] + 30, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], charFrameX[0] + 23, charFrameY[0] + 35, Graphics.LEFT|Graphics.TOP);
         } else if (animFrame >= 18 && animFrame < 20) {
            graphics.drawImage(normalStoneImages[0], charFrameX[0] - 2, charFrameY[0] + 22, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(screenImages[3], charFrameX[0] - 6, charFrameY[0] + 27, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(screenImages[2], charFrameX[0] + 13, charFrameY[0] + 20, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(normalStoneImages[0], charFrameX[0] + 15, charFrameY[0] + 20, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(screenImages[3], charFrameX[0] + 11, charFrameY[0] + 25, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(screenImages[2], charFrameX[0] + 30, charFrameY[0] + 18, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(normalStoneImages[0], charFrameX[0] - 5, charFrameY[0] + 30, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], charFrameX[0] + 23, charFrameY[0] + 35, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], charFrameX[0] - 13, charFrameY[0] + 35, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], charFrameX[0] + 29, charFrameY[0] + 39, Graphics.LEFT|Graphics.TOP);
         } else if (animFrame >= 20 && animFrame < 22) {
            this.graphics.drawImage(normalStoneImages[0], charFrameX[0] - 5, charFrameY[0] + 30, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], charFrameX[0] + 23, charFrameY[0] + 35, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], charFrameX[0] - 13, charFrameY[0] + 35, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(normalStoneImages[0], charFrameX[0] + 29, charFrameY[0] + 39, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], charFrameX[0] - 30, charFrameY[0] + 40, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(normalStoneImages[0], charFrameX[0] + 5, charFrameY[0] + 39, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], charFrameX[0] - 7, charFrameY[0] + 37, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], charFrameX[0] + 10, charFrameY[0] + 38, Graphics.LEFT|Graphics.TOP);
         } else if (animFrame >= 22) {
            this.graphics.drawImage(normalStoneImages[0], charFrameX[0] - 5, charFrameY[0] + 30, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], charFrameX[0] + 23, charFrameY[0] + 35, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], charFrameX[0] - 13, charFrameY[0] + 35, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(normalStoneImages[0], charFrameX[0] + 29, charFrameY[0] + 39, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], charFrameX[0] - 30, charFrameY[0] + 40, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(normalStoneImages[0], charFrameX[0] + 5, charFrameY[0] + 39, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], charFrameX[0] - 7, charFrameY[0] + 37, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(normalStoneImages[0], charFrameX[0] + 10, charFrameY[0] + 38, Graphics.LEFT|Graphics.TOP);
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
                graphics.drawImage(playerImages[2], charFrameX[0], charFrameY[0], Graphics.TOP | Graphics.LEFT);
               } else {
                   drawClipped(playerImages[1], charFrameX[0], charFrameY[0], 69, 0, 43, 46, Graphics.TOP | Graphics.LEFT);
               }
            } else {
                drawClipped(playerImages[1], charFrameX[0], charFrameY[0], 30, 0, 39, 46, Graphics.TOP | Graphics.LEFT);
            }
         } else {
             drawClipped(playerImages[1], charFrameX[0], charFrameY[0], 0, 0, 30, 46, Graphics.TOP | Graphics.LEFT);
         }
      } else {
          graphics.drawImage(playerImages[0], charFrameX[0], charFrameY[0], Graphics.TOP | Graphics.LEFT);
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


    public final void drawMainMenu() {              
        // initPending is a one-shot flag. The first draw after it is set reloads images only
        // when reloadMenuImages is set, marks the screen finished and clears the flag.
        if (initPending) {
            if (reloadMenuImages) {
                loadImages();                
                reloadMenuImages = true;
            }
            finished = true;
            inputDelay = 0;
            initPending = false;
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
        drawMenuMarker(mainMenuCursor, originX+20, originY+29, 15);

        drawSoftKeys(0);
        // Without the reload path, finished becomes true on the second draw: the first call raises
        // inputDelay from 0 to 1, the next sets finished. inputDelay stays at 1.
        if (!finished && inputDelay >= 1) {
            finished = true;
            return;
        }
        else if (!finished && inputDelay < 1) {
            inputDelay++;
        }
    }
    // Draws the selection background and a bobbing stone marker beside the selected entry.
    public final void drawMenuMarker(byte selection, int x, int y, int itemHeight) {
        graphics.drawImage(menuHighlightImage, x, y + selection * itemHeight, Graphics.TOP | Graphics.LEFT);
        // The marker offset depends on missReason: 0..2 draws it 4 px above the row, 3..4 draws
        // it 7 px above. At 5 or more no marker is drawn, but the counter is still incremented.
        if (missReason < 3) {
         graphics.drawImage(normalStoneImages[0], x + 3, y + (selection * itemHeight - 4), Graphics.TOP | Graphics.LEFT);
        } else if(missReason < 5) {
            graphics.drawImage(normalStoneImages[0], x + 3, y + (selection * itemHeight - 7), Graphics.TOP | Graphics.LEFT);
            // Resetting to 0 before the increment below makes the cycle run 1, 2, 3 after the
            // first pass: two frames with the marker 4 px up, then one frame 7 px up. Starting
            // from 0, the counter never reaches 4.
            missReason = 0;
        }
        missReason++;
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
        
        // The face is pale green with no outline only when state is 4 and subScreen is 51;
        // otherwise it is a white outline over a blue fill. drawOuterFrame tests subScreen 55
        // instead.
        if (state == 4 && subScreen == 51) {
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
        this.drawClipped(this.frameCornersImage, originX+9, originY+13, 0, 0, 6, 6, Graphics.TOP | Graphics.LEFT);
        this.drawClipped(this.frameCornersImage, originX+106, originY+13, 6, 0, 6, 6, Graphics.TOP | Graphics.LEFT);
        this.drawClipped(this.frameCornersImage, originX+9, originY+95, 12, 0, 6, 6, Graphics.TOP | Graphics.LEFT);
        this.drawClipped(this.frameCornersImage, originX+106, originY+95, 18, 0, 6, 6, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0x0);
    }
    public final void drawOuterFrame() {
    graphics.setColor(0x0);
    graphics.drawRect(originX - 10, originY - 13, 140, 140);
    graphics.setColor(0xffff00);
    graphics.fillRect(originX - 9, originY - 12, 139, 139);
    graphics.setColor(0x0);
    graphics.drawRect(originX - 8, originY - 11, 136, 136);
    
    if (state == 4 && subScreen == 55) {
        graphics.setColor(0xdbffb3);
        graphics.fillRect(originX-7, originY-10, 135, 135);
        graphics.setColor(0xffffff);
    } else {
        graphics.setColor(0xffffff);
        graphics.drawRect(originX - 7, originY - 10, 134, 134);
        graphics.setColor(0x4949ff);
        graphics.fillRect(originX - 6, originY - 9, 133, 133);
    }
    this.drawClipped(this.frameCornersImage, originX-11, originY-14, 0, 0, 6, 6, Graphics.TOP | Graphics.LEFT);
    this.drawClipped(this.frameCornersImage, originX+126, originY-14, 6, 0, 6, 6, Graphics.TOP | Graphics.LEFT);
    this.drawClipped(this.frameCornersImage, originX-11, originY+123, 12, 0, 6, 6, Graphics.TOP | Graphics.LEFT);
    this.drawClipped(this.frameCornersImage, originX+126, originY+123, 18, 0, 6, 6, Graphics.TOP | Graphics.LEFT);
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
        this.drawClipped(this.frameCornersImage, originX+4, originY, 0, 0, 6, 6, Graphics.TOP | Graphics.LEFT);
        this.drawClipped(this.frameCornersImage, originX+111, originY, 6, 0, 6, 6, Graphics.TOP | Graphics.LEFT);
        this.drawClipped(this.frameCornersImage, originX+4, originY+109, 12, 0, 6, 6, Graphics.TOP | Graphics.LEFT);
        this.drawClipped(this.frameCornersImage, originX+111, originY+109, 18, 0, 6, 6, Graphics.TOP | Graphics.LEFT);
    }
 
    public final void drawStartMenu() {
        // Unlike the main menu, this reloads images whenever initPending is set, regardless of
        // reloadMenuImages, and leaves finished and inputDelay untouched.
        if (initPending) {
            loadImages();
            initPending = false;
        }

        drawBackBuffer();        
        drawPanelFrame();

        graphics.setColor(0xffffff);
        graphics.drawString("1.新游戏", originX+35, originY+40, Graphics.LEFT|Graphics.TOP);
        graphics.drawString("2.继续游戏", originX+35, originY+60, Graphics.LEFT|Graphics.TOP);
        // The two entries are 20 px apart, so the gauge step is 20 and startMenuCursor is expected
        // to be 0 or 1.
        drawMenuMarker(startMenuCursor, originX+17, originY+48, 20);
        drawSoftKeys(2);
        if (!finished && inputDelay >= 1) {
            finished = true;
            return;
        }
        else if (!finished && inputDelay < 1) {
            inputDelay++;
        }
    }

    // Draws the soft key labels: 0 left only, 1 right only, 3 centred, 4 confirm/back, otherwise continue/back.
    public final void drawSoftKeys(int type) {
        if (type == 0) {            
            // Labels sit 14 px above the bottom edge. The TOP | HCENTER anchor in type 3 centres the
            // label on screenWidth / 2.
            this.drawOutlinedText(this.graphics, "继续", 2, this.screenHeight-14, 0xffffff, 255, Graphics.TOP | Graphics.LEFT);
        } else if (type == 1) {            
            this.drawOutlinedText(this.graphics, "返回", this.screenWidth - 26, this.screenHeight-14, 0xffffff, 255, Graphics.TOP | Graphics.LEFT);
        } else if (type == 3) {            
            this.drawOutlinedText(this.graphics, "继续", this.screenWidth / 2, this.screenHeight-14, 0xffffff, 255, Graphics.TOP | Graphics.HCENTER);
        } else if (type == 4) {
            this.drawOutlinedText(this.graphics, "确定", 2, this.screenHeight-14, 0xffffff, 255, Graphics.TOP | Graphics.LEFT);
            this.drawOutlinedText(this.graphics, "返回", this.screenWidth - 26, this.screenHeight-14, 0xffffff, 255, Graphics.TOP | Graphics.LEFT);
        } else {
            this.drawOutlinedText(this.graphics, "继续", 2, this.screenHeight-14, 0xffffff, 255, Graphics.TOP | Graphics.LEFT);
            this.drawOutlinedText(this.graphics, "返回", this.screenWidth - 26, this.screenHeight-14, 0xffffff, 255, Graphics.TOP | Graphics.LEFT);
        } 
    }
    /**
     * Draws the text in outlineColor at the eight 1-px neighbours, then in textColor on top, giving a 1-px outline.
     * The callers here pass textColor = 255, i.e. 0x0000FF, so labels are blue with a white edge.
     */
    public final void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int textColor, int anchor) {
        g.setColor(outlineColor);
        g.drawString(text, x-1, y-1, anchor);
        g.drawString(text, x+1, y-1, anchor);
        g.drawString(text, x-1, y+1, anchor);
        g.drawString(text, x+1, y+1, anchor);
        g.drawString(text, x-1, y, anchor);
        g.drawString(text, x+1, y, anchor);
        g.drawString(text, x, y-1, anchor);
        g.drawString(text, x, y+1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
     }
    public final void drawHelpMenu() {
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
        drawMenuMarker(menuCursors[0], originX+20, originY+29, 15);
        
        drawSoftKeys(2);
        if (!finished && inputDelay >= 1) {
            finished = true;
            return;
        }
        else if (!finished && inputDelay < 1) {
            inputDelay++;
        }
    }
    // Draws lines first..last of the given text, 15 pixels apart.
    public final void drawTextLines(String[] lines, int first, int last, int x, int y) {
        int offset = 0;
        // last is inclusive, and when first > last nothing is drawn. Every index from first to
        // last must exist in lines, or the array access throws.
        for(int line = first; line <= last; offset += 15) {
            graphics.drawString(lines[line], x, y + offset, Graphics.TOP | Graphics.LEFT);
            ++line;
        }
    }
    public final void drawIntroPage() {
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
            drawClipped(arrowsImage, screenWidth-11, screenHeight-12, 8, 0, 8, 9, Graphics.TOP | Graphics.LEFT);
        } else if (page == lastPage) {
            drawClipped(arrowsImage, 1, screenHeight-12, 0, 0, 8, 9, Graphics.TOP | Graphics.LEFT);            
        } else {
            drawClipped(arrowsImage, screenWidth-11, screenHeight-12, 8, 0, 8, 9, Graphics.TOP | Graphics.LEFT);
            drawClipped(arrowsImage, 1, screenHeight-12, 0, 0, 8, 9, Graphics.TOP | Graphics.LEFT);
        } 
    }
    public final void drawRulesPage() {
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

    public final void drawControlsPage() {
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
            drawClipped(windStripImage, originX+12, originY+15, 0, 0, 8, 8, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("－目标方向", originX+30, originY+13, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("要扔的比标准距离", originX+10, originY+28, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("近点，力量轻点。", originX+10, originY+43, Graphics.TOP | Graphics.LEFT);
            drawClipped(windStripImage, originX+12, originY+60, 8, 0, 8, 8, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("－目标的反方向", originX+30, originY+58, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("要扔的比标准距离", originX+10, originY+73, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("远点，力量大点。", originX+10, originY+88, Graphics.TOP | Graphics.LEFT);

         } else if(menuCursors[4] == 9){
            drawClipped(windStripImage, originX+12, originY+22, 16, 0, 8, 8, Graphics.TOP | Graphics.LEFT);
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
            drawClipped(windStripImage, originX+12, originY+22, 24, 0, 8, 8, Graphics.TOP | Graphics.LEFT);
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


    public final void drawEquipmentPage() {
        this.drawBackBuffer();
        this.drawOuterFrame();
        this.graphics.setColor(255, 255, 255);
        // menuCursors[5] is the tutorial page, 0 to 3, and the text carries over between pages.
        // For example, "9次连中，探索或" ends page 1 and "者修炼可以获得；" opens page 2. Soft keys appear only
        // on the last page.
        if (this.menuCursors[5] == 0) {
            this.graphics.setColor(255, 255, 0);
            this.graphics.drawString("引导石：", this.originX + 10, this.originY + 13, Graphics.TOP | Graphics.LEFT);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("它会给出风向标和", this.originX + 10, this.originY + 28, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("距离标的具体", this.originX + 10, this.originY + 43, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("位置。", this.originX + 10, this.originY + 58, Graphics.TOP | Graphics.LEFT);
            this.graphics.setColor(255, 255, 0);
            this.graphics.drawString("探索卡：", this.originX + 10, this.originY + 88, Graphics.TOP | Graphics.LEFT);
        } else if (this.menuCursors[5] == 1) {
            this.graphics.drawString("探索能力 +5", this.originX + 10, this.originY + 13, Graphics.TOP | Graphics.LEFT);
            this.graphics.setColor(255, 255, 0);
            this.graphics.drawString("藏宝图：", this.originX + 10, this.originY + 28, Graphics.TOP | Graphics.LEFT);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("探索的次数增加", this.originX + 10, this.originY + 43, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("1次", this.originX + 10, this.originY + 58, Graphics.TOP | Graphics.LEFT);
            this.graphics.setColor(255, 255, 0);
            this.graphics.drawString("玉石头：", this.originX + 10, this.originY + 73, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawImage(this.jadeStoneImage, this.originX + 52, this.originY + 77, Graphics.TOP | Graphics.LEFT);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("9次连中，探索或", this.originX + 10, this.originY + 88, Graphics.TOP | Graphics.LEFT);
        } else if (this.menuCursors[5] == 2) {
            this.graphics.drawString("者修炼可以获得；", this.originX + 10, this.originY + 13, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("所得分数 X 5", this.originX + 10, this.originY + 28, Graphics.TOP | Graphics.LEFT);
            this.graphics.setColor(255, 255, 0);
            this.graphics.drawString("金石头：", this.originX + 10, this.originY + 43, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawImage(this.goldStoneImage, this.originX + 52, this.originY + 47, Graphics.TOP | Graphics.LEFT);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("6次连中，探索或", this.originX + 10, this.originY + 58, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("者修炼可以获得；", this.originX + 10, this.originY + 73, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("所得分数 X 3", this.originX + 10, this.originY + 88, Graphics.TOP | Graphics.LEFT);
        } else if (this.menuCursors[5] == 3) {
            this.graphics.setColor(255, 255, 0);
            this.graphics.drawString("银石头：", this.originX + 10, this.originY + 13, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawImage(this.silverStoneImage, this.originX + 52, this.originY + 17, Graphics.TOP | Graphics.LEFT);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("6次连中，探索或", this.originX + 10, this.originY + 28, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("者修炼可以获得；", this.originX + 10, this.originY + 43, Graphics.TOP | Graphics.LEFT);
            this.graphics.drawString("所得分数 X 2", this.originX + 10, this.originY + 58, Graphics.TOP | Graphics.LEFT);
            this.drawSoftKeys(1);
        }

        // Page bounds 0 to 3 must stay in step with the number of branches above.
        this.drawPageArrows(this.pageArrowsImage, this.menuCursors[5], 0, 3);
    }

    // 在 (x, y) 处绘制图像中从 (srcX, srcY) 起的 w×h 区域
    public final void drawClipped(Image image, int x, int y, int srcX, int srcY, int w, int h, int anchor) {
        // Both clip calls replace the current clip, not intersect with it. The image is then
        // shifted so its (srcX, srcY) pixel lands on the clip's corner, and only that w×h window
        // shows. This only lines up with a TOP | LEFT anchor. After the call the clip covers the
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

    public final void drawOptionsMenu() {
        this.drawBackBuffer();
        this.drawOuterFrame();
        // The last argument, 50, equals the gap between the 声音 and 速度 rows at +25 and +75.
        // drawPauseMenu passes 20 to match its 20 px rows.
        this.drawMenuMarker(this.optionsCursor, this.originX + 10, this.originY + 32, 50);
        this.graphics.setColor(255, 255, 255);
        this.graphics.drawString("声音", this.originX + 32, this.originY + 25, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString("速度", this.originX + 32, this.originY + 75, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString("[", this.originX + 69, this.originY + 25, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString("]", this.originX + 100, this.originY + 25, Graphics.TOP | Graphics.LEFT);
        if (this.soundOn == 1) {
            this.graphics.drawString("开", this.originX + 81, this.originY + 25, Graphics.TOP | Graphics.LEFT);
        } else {
            this.graphics.drawString("关", this.originX + 81, this.originY + 25, Graphics.TOP | Graphics.LEFT);
        }

        this.graphics.drawString("[", this.originX + 69, this.originY + 75, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString("]", this.originX + 100, this.originY + 75, Graphics.TOP | Graphics.LEFT);
        // rate 0, 1 and 2 show 慢, 中 and 快. Any other value leaves the brackets empty.
        switch (this.rate) {
            case 0:
                this.graphics.drawString("慢", this.originX + 81, this.originY + 75, Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                this.graphics.drawString("中", this.originX + 81, this.originY + 75, Graphics.TOP | Graphics.LEFT);
                break;
            case 2:
                this.graphics.drawString("快", this.originX + 81, this.originY + 75, Graphics.TOP | Graphics.LEFT);
        }

        this.drawSoftKeys(1);
    }

    public final void drawContactInfo() {
        this.drawBackBuffer();
        this.drawOuterFrame();
        this.graphics.setColor(255, 255, 255);
        // Anchor 17 is TOP|HCENTER, so each line is centred on screenWidth/2.
        this.graphics.drawString("示例游戏", this.screenWidth / 2, this.originY + 5, Graphics.TOP | Graphics.HCENTER);
        this.graphics.drawString("客服:", this.screenWidth / 2, this.originY + 25, Graphics.TOP | Graphics.HCENTER);
        this.graphics.drawString("000-00000000-0000", this.screenWidth / 2, this.originY + 40, Graphics.TOP | Graphics.HCENTER);
        this.graphics.drawString("email:", this.screenWidth / 2, this.originY + 65, Graphics.TOP | Graphics.HCENTER);
        this.graphics.drawString("help@games.example", this.screenWidth / 2, this.originY + 80, Graphics.TOP | Graphics.HCENTER);
        this.graphics.drawString("www.games.example", this.screenWidth / 2, this.originY + 95, Graphics.TOP | Graphics.HCENTER);
        this.drawSoftKeys(1);
    }

    public final void drawPauseMenu() {
        this.drawBackBuffer();
        this.drawOuterFrame();
        this.graphics.setColor(16777215);
        this.graphics.drawString("1.继续", this.originX + 35, this.originY + 20, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString("2.帮助", this.originX + 35, this.originY + 40, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString("3.设置", this.originX + 35, this.originY + 60, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString("4.主菜单", this.originX + 35, this.originY + 80, Graphics.TOP | Graphics.LEFT);
        // The 20 px step matches the spacing of the four menu rows.
        this.drawMenuMarker(this.pauseMenuCursor, this.originX + 15, this.originY + 28, 20);
        // The exit dialog is drawn over the menu only when exitDialogState is 1.
        if (this.exitDialogState == 1) {
            this.drawExitDialog();
        }

        // Same latch as drawCharSelect but with a threshold of 1, so finished is set on the second
        // call.
        if (!this.finished && this.inputDelay >= 1) {
            this.finished = true;
        } else if (!this.finished && this.inputDelay < 1) {
            ++this.inputDelay;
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
        this.drawClipped(this.frameCornersImage, this.originX + 9, this.originY + 33, 0, 0, 6, 6, Graphics.TOP | Graphics.LEFT);
        this.drawClipped(this.frameCornersImage, this.originX + 106, this.originY + 33, 6, 0, 6, 6, Graphics.TOP | Graphics.LEFT);
        this.drawClipped(this.frameCornersImage, this.originX + 9, this.originY + 84, 12, 0, 6, 6, Graphics.TOP | Graphics.LEFT);
        this.drawClipped(this.frameCornersImage, this.originX + 106, this.originY + 84, 18, 0, 6, 6, Graphics.TOP | Graphics.LEFT);
        this.graphics.setColor(255, 255, 255);
        this.graphics.drawString("退出?", this.originX + 42, this.originY + 45, Graphics.TOP | Graphics.LEFT);
        // exitCursor 0 highlights 是 in brown. Any other value highlights 否.
        if (this.exitCursor == 0) {
            this.graphics.setColor(182, 109, 0);
            this.graphics.drawString("是", this.originX + 30, this.originY + 67, Graphics.TOP | Graphics.LEFT);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("否", this.originX + 70, this.originY + 67, Graphics.TOP | Graphics.LEFT);
        } else {
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString("是", this.originX + 30, this.originY + 67, Graphics.TOP | Graphics.LEFT);
            this.graphics.setColor(182, 109, 0);
            this.graphics.drawString("否", this.originX + 70, this.originY + 67, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Keeps totalScore and dualChar across rounds but zeroes modeChoice. resetLevel does the opposite
     * for these fields.
     */
    public final void resetRound() {
        this.modeChoice = 0;
        this.playerScore = 0;
        this.opponentScore = 0;
        this.numberDigitCount = 1;
        this.numberDigits[0] = 0;
        this.attempts = 0;
        this.attemptDigitCount = 1;
        this.attemptDigits[0] = 0;
        this.animating = true;
        this.pulseTick = -1;
        this.canContinue = false;
        this.flipped = true;
        this.throwPhase = 1;
        this.attackCount = 0;
        this.opponentStreak = 0;
    }

    public final void resetGame() {
        this.turnSide = 0;
        this.gamePhase = 0;
        this.modeChoice = 0;
        this.currentTribe = 0;
        // currentTribe has to be zeroed before setCellPosition, which is passed the reset value.
        // sideEliminated[0] is not cleared here.
        this.setCellPosition(this.currentTribe);
        this.battleCount = 0;
        this.tribeCounts[SIDE_PLAYER] = 0;
        this.tribeCounts[SIDE_ONE] = 0;
        this.tribeCounts[SIDE_TWO] = 0;
        this.jadeStones = 0;
        this.goldStones = 0;
        this.silverStones = 0;
        this.exploreCards = 0;
        this.treasureMaps = 0;
        this.guideStones = 0;
        this.alreadyTrained = false;
        this.exploresUsed = 0;
        this.sideEliminated[SIDE_ONE] = false;
        this.sideEliminated[SIDE_TWO] = false;
    }

    /**
     * Unlike resetRound, this also clears totalScore, dualChar, alreadyTrained and exploresUsed. It leaves
     * modeChoice as it is.
     */
    public final void resetLevel() {
        this.totalScore = 0;
        this.playerScore = 0;
        this.opponentScore = 0;
        this.numberDigitCount = 1;
        this.numberDigits[0] = 0;
        this.attempts = 0;
        this.attemptDigitCount = 1;
        this.attemptDigits[0] = 0;
        this.animating = true;
        this.pulseTick = -1;
        this.canContinue = false;
        this.dualChar = false;
        this.flipped = true;
        this.throwPhase = 1;
        this.attackCount = 0;
        this.opponentStreak = 0;
        this.alreadyTrained = false;
        this.exploresUsed = 0;
    }

    public final void setCharGauge() {
        switch (this.charTypes[SIDE_PLAYER]) {
            case 0:
                this.gaugeExtra = 4;
                // exploreChance is the same formula for all three types, for example round 2 gives
                // 19 + 10 = 29. Only gaugeExtra depends on the type: 4, 2 or 0. Any other
                // charTypes[0] leaves both values unchanged.
                this.exploreChance = 19 + this.exploreCards * 5;
                break;
            case 1:
                this.gaugeExtra = 2;
                this.exploreChance = 19 + this.exploreCards * 5;
                break;
            case 2:
                this.gaugeExtra = 0;
                this.exploreChance = 19 + this.exploreCards * 5;
        }

    }

    public final void drawCharSelect() {
        // initPending works as a one-shot "reload assets" flag. It is cleared even when
        // loading fails. An exception on any createImage skips the loads after it, leaving those
        // images as they were, possibly null.
        if (this.initPending) {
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
                    // that charCursor selects. Slots 3 and 4 are not filled here.
                    this.playerImages[index] = Image.createImage(new StringBuffer("/char").append(index + 1).append("_1.png").toString());
                    ++index;
                }
            } catch (Exception e) {
            }

            this.initPending = false;
        }

        this.drawBackBuffer();
        // Centres the 46×13 title. For example, a 128 px wide screen gives (128-46)/2 = 41.
        this.drawClipped(this.titleLabelImage, (this.screenWidth - 46) / 2, 20, 0, 0, 46, 13, Graphics.TOP | Graphics.LEFT);
        // screenImages[0] holds two 8×9 arrows side by side. srcX 0 is drawn at the left edge and
        // srcX 8 is drawn 20 px in from the right edge.
        this.drawClipped(this.screenImages[0], 10, this.originY + 53, 0, 0, 8, 9, Graphics.TOP | Graphics.LEFT);
        this.drawClipped(this.screenImages[0], this.screenWidth - 20, this.originY + 53, 8, 0, 8, 9, Graphics.TOP | Graphics.LEFT);
        this.drawOutlinedText(this.graphics, "继续", 2, this.screenHeight - 68, 16777215, 255, Graphics.TOP | Graphics.LEFT);

        this.graphics.setColor(255, 255, 255);
        switch (this.charCursor) {
            case 0:
                this.graphics.drawImage(this.playerImages[0], this.originX + 48, this.originY + 34, Graphics.TOP | Graphics.LEFT);
                this.drawPowerBars(25, 50, 10);
                break;
            case 1:
                this.graphics.drawImage(this.playerImages[1], this.originX + 52, this.originY + 39, Graphics.TOP | Graphics.LEFT);
                this.drawPowerBars(35, 40, 10);
                break;
            case 2:
                this.graphics.drawImage(this.playerImages[2], this.originX + 43, this.originY + 28, Graphics.TOP | Graphics.LEFT);
                this.drawPowerBars(50, 25, 10);
        }

        this.graphics.setColor(219, 255, 255);
        this.graphics.fillRect(0, this.screenHeight - 55, this.screenWidth, 55);
        this.graphics.setColor(73, 73, 85);
        this.graphics.drawRect(1, this.screenHeight - 54, this.screenWidth - 3, 52);
        this.graphics.drawString("投掷力：", this.originX + 10, this.screenHeight - 48, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString("控制力：", this.originX + 10, this.screenHeight - 33, Graphics.TOP | Graphics.LEFT);
        this.graphics.drawString("探索力：", this.originX + 10, this.screenHeight - 18, Graphics.TOP | Graphics.LEFT);
        // The stats are drawn again after the panel fill at screenHeight-55, because that fill
        // paints over where the bars sit. The earlier switch's bars would not survive it. Every
        // character's three stats add up to 85, for example 25+50+10 and 35+40+10.
        switch (this.charCursor) {
            case 0:
                this.drawPowerBars(25, 50, 10);
                break;
            case 1:
                this.drawPowerBars(35, 40, 10);
                break;
            case 2:
                this.drawPowerBars(50, 25, 10);
        }

        // finished becomes true on the third call while inputDelay starts below 2: the first two
        // calls only count up. Once finished is set, inputDelay is no longer touched here.
        if (!this.finished && this.inputDelay >= 2) {
            this.finished = true;
        } else if (!this.finished && this.inputDelay < 2) {
            ++this.inputDelay;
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

    public final void drawStoryPage() {
        if (this.actionCode != ACTION_PROCEED) {
            this.drawBackBuffer();
            this.drawOuterFrame();
            this.graphics.setColor(255, 255, 255);
            // storyPage pages through storyText, and each page starts 4 lines after the previous
            // one. Page 8 has a single line, 32. Values outside 0 to 8 draw no text but still draw
            // the arrows and "继续".
            switch (this.storyPage) {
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
            this.drawOutlinedText(this.graphics, "继续", (this.screenWidth - 21) / 2, this.screenHeight - 14, 16777215, 255, Graphics.TOP | Graphics.LEFT);
            this.drawPageArrows(this.screenImages[0], this.storyPage, 0, 8);
            if (!this.finished && this.inputDelay >= 2) {
                this.finished = true;
            } else if (!this.finished && this.inputDelay < 2) {
                ++this.inputDelay;
            }
        } else if (this.actionCode == ACTION_PROCEED) {
            this.actionCode = ACTION_IDLE;
            this.state = 4;
            this.subScreen = 51;
            this.resetGame();
            this.initPending = true;
            this.autoPlay = false;
        }

    }

    public final void loadCharacters() {
        try {
            // Character images are named by type plus one, so charTypes[0] == 2 loads /char3_1.png
            // and /char3_2.png. If either load throws, the position switch is skipped and the
            // positions from the previous type stay in place.
            this.playerImages[0] = Image.createImage(new StringBuffer("/char").append(this.charTypes[SIDE_PLAYER] + 1).append("_1.png").toString());
            this.playerImages[1] = Image.createImage(new StringBuffer("/char").append(this.charTypes[SIDE_PLAYER] + 1).append("_2.png").toString());
            // Offsets 1 to 3 are relative to charFrameX[0]/charFrameY[0], so moving slot 0 moves the whole
            // set. playerFrameH takes 46, 40 or 60 per type, and a type outside 0 to 2 keeps the old
            // values.
            switch (this.charTypes[SIDE_PLAYER]) {
                case 0:
                    this.charFrameX[0] = this.originX + 8;
                    this.charFrameY[0] = this.screenHeight - 83;
                    this.charFrameX[1] = this.charFrameX[0] - 10;
                    this.charFrameY[1] = this.charFrameY[0] - 1;
                    this.charFrameX[2] = this.charFrameX[0] - 11;
                    this.charFrameY[2] = this.charFrameY[0];
                    this.charFrameX[3] = this.charFrameX[0] + 3;
                    this.charFrameY[3] = this.charFrameY[0] + 1;
                    this.playerFrameSrcX[0] = 0;
                    this.playerFrameSrcX[1] = 30;
                    this.playerFrameSrcX[2] = 69;
                    this.playerFrameW[0] = 30;
                    this.playerFrameW[1] = 39;
                    this.playerFrameW[2] = 43;
                    this.playerFrameSrcY = 0;
                    this.playerFrameH = 46;
                    break;
                case 1:
                    this.charFrameX[0] = this.originX + 13;
                    this.charFrameY[0] = this.screenHeight - 83;
                    this.charFrameX[1] = this.charFrameX[0] - 12;
                    this.charFrameY[1] = this.charFrameY[0] + 1;
                    this.charFrameX[2] = this.charFrameX[0] - 8;
                    this.charFrameY[2] = this.charFrameY[0] + 4;
                    this.charFrameX[3] = this.charFrameX[0] + 5;
                    this.charFrameY[3] = this.charFrameY[0] + 8;
                    this.playerFrameSrcX[0] = 0;
                    this.playerFrameSrcX[1] = 38;
                    this.playerFrameSrcX[2] = 70;
                    this.playerFrameW[0] = 38;
                    this.playerFrameW[1] = 32;
                    this.playerFrameW[2] = 39;
                    this.playerFrameSrcY = 0;
                    this.playerFrameH = 40;
                    break;
                case 2:
                    this.charFrameX[0] = this.originX + 7;
                    this.charFrameY[0] = this.screenHeight - 89;
                    this.charFrameX[1] = this.charFrameX[0] - 13;
                    this.charFrameY[1] = this.charFrameY[0] - 7;
                    this.charFrameX[2] = this.charFrameX[0] - 10;
                    this.charFrameY[2] = this.charFrameY[0] - 6;
                    this.charFrameX[3] = this.charFrameX[0] + 7;
                    this.charFrameY[3] = this.charFrameY[0];
                    this.playerFrameSrcX[0] = 0;
                    this.playerFrameSrcX[1] = 34;
                    this.playerFrameSrcX[2] = 79;
                    this.playerFrameW[0] = 39;
                    this.playerFrameW[1] = 45;
                    this.playerFrameW[2] = 52;
                    this.playerFrameSrcY = 0;
                    this.playerFrameH = 60;
            }

            if (this.dualChar) {
                this.opponentImages[0] = Image.createImage(new StringBuffer("/char").append(this.secondCharType + 1).append("_1.png").toString());
                this.opponentImages[1] = Image.createImage(new StringBuffer("/char").append(this.secondCharType + 1).append("_2.png").toString());
                // These tables repeat the first character's numbers for the same type:
                // rivalFrameX/rivalFrameY match charFrameX/charFrameY, opponentFrameSrcX/opponentFrameW match playerFrameSrcX/playerFrameW, and
                // opponentFrameSrcY/opponentFrameH match playerFrameSrcY/playerFrameH. Change both together.
                switch (this.secondCharType) {
                    case 0:
                        this.rivalFrameX[0] = this.originX + 8;
                        this.rivalFrameY[0] = this.screenHeight - 83;
                        this.rivalFrameX[1] = this.rivalFrameX[0] - 10;
                        this.rivalFrameY[1] = this.rivalFrameY[0] - 1;
                        this.rivalFrameX[2] = this.rivalFrameX[0] - 11;
                        this.rivalFrameY[2] = this.rivalFrameY[0];
                        this.rivalFrameX[3] = this.rivalFrameX[0] + 3;
                        this.rivalFrameY[3] = this.rivalFrameY[0] + 1;
                        this.opponentFrameSrcX[0] = 0;
                        this.opponentFrameSrcX[1] = 30;
                        this.opponentFrameSrcX[2] = 69;
                        this.opponentFrameW[0] = 30;
                        this.opponentFrameW[1] = 39;
                        this.opponentFrameW[2] = 43;
                        this.opponentFrameSrcY = 0;
                        this.opponentFrameH = 46;
                        break;
                    case 1:
                        this.rivalFrameX[0] = this.originX + 13;
                        this.rivalFrameY[0] = this.screenHeight - 83;
                        this.rivalFrameX[1] = this.rivalFrameX[0] - 12;
                        this.rivalFrameY[1] = this.rivalFrameY[0] + 1;
                        this.rivalFrameX[2] = this.rivalFrameX[0] - 8;
                        this.rivalFrameY[2] = this.rivalFrameY[0] + 4;
                        this.rivalFrameX[3] = this.rivalFrameX[0] + 5;
                        this.rivalFrameY[3] = this.rivalFrameY[0] + 8;
                        this.opponentFrameSrcX[0] = 0;
                        this.opponentFrameSrcX[1] = 38;
                        this.opponentFrameSrcX[2] = 70;
                        this.opponentFrameW[0] = 38;
                        this.opponentFrameW[1] = 32;
                        this.opponentFrameW[2] = 39;
                        this.opponentFrameSrcY = 0;
                        this.opponentFrameH = 40;
                        break;
                    case 2:
                        this.rivalFrameX[0] = this.originX + 7;
                        this.rivalFrameY[0] = this.screenHeight - 89;
                        this.rivalFrameX[1] = this.rivalFrameX[0] - 13;
                        this.rivalFrameY[1] = this.rivalFrameY[0] - 7;
                        this.rivalFrameX[2] = this.rivalFrameX[0] - 10;
                        this.rivalFrameY[2] = this.rivalFrameY[0] - 6;
                        this.rivalFrameX[3] = this.rivalFrameX[0] + 7;
                        this.rivalFrameY[3] = this.rivalFrameY[0];
                        this.opponentFrameSrcX[0] = 0;
                        this.opponentFrameSrcX[1] = 34;
                        this.opponentFrameSrcX[2] = 79;
                        this.opponentFrameW[0] = 39;
                        this.opponentFrameW[1] = 45;
                        this.opponentFrameW[2] = 52;
                        this.opponentFrameSrcY = 0;
                        this.opponentFrameH = 60;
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
        this.bufferGraphics.drawImage(this.bgImage, 0, this.screenHeight - 118, Graphics.TOP | Graphics.LEFT);
        this.bufferGraphics.drawImage(this.bgCloudImage, this.screenWidth - 45, this.screenHeight - 118 - 25, Graphics.TOP | Graphics.LEFT);
        this.bufferGraphics.drawImage(this.bgCloudImage, -27, 0, Graphics.TOP | Graphics.LEFT);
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
        this.bufferGraphics.drawImage(this.bgImage, 0, this.screenHeight - 118, Graphics.TOP | Graphics.LEFT);
        // Screens taller than 200 px get two clouds. Shorter ones get one cloud at
        // screenHeight-150, which is 32 px above where the ground image starts.
        if (this.screenHeight > 200) {
            this.bufferGraphics.drawImage(this.bgCloudImage, 40, 20, Graphics.TOP | Graphics.LEFT);
            this.bufferGraphics.drawImage(this.bgCloudImage, -10, this.screenHeight - 118 - 28, Graphics.TOP | Graphics.LEFT);
        } else {
            this.bufferGraphics.drawImage(this.bgCloudImage, 10, this.screenHeight - 150, Graphics.TOP | Graphics.LEFT);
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

		int[] sideTypes = new int[2];
		sideTypes[0] = charTypes[SIDE_PLAYER];// 自己
		sideTypes[1] = secondCharType;// 对方

		// Index 0 is the player and 1 the opponent. The strips sit side by side: each x start is
		// the previous start plus its width (0+35=35, 35+44=79). Any type other than 0 or 1 takes
		// the third strip.
		for (int i = 0; i < 2; i++) {
			if (sideTypes[i] == 0) {
				this.versusSrcX[i] = 0;
				this.versusSrcY[i] = 0;
				this.versusW[i] = 35;
				this.versusH[i] = 14;
			} else if (sideTypes[i] == 1) {
				this.versusSrcX[i] = 35;
				this.versusSrcY[i] = 0;
				this.versusW[i] = 44;
				this.versusH[i] = 13;
			} else {
				this.versusSrcX[i] = 79;
				this.versusSrcY[i] = 0;
				this.versusW[i] = 46;
				this.versusH[i] = 12;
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
		if (charTypes[SIDE_PLAYER] == 0) {
			graphics.drawImage(this.playerImages[0], originX + 5, originY + 40,
					Graphics.TOP | Graphics.LEFT);
		} else if (charTypes[SIDE_PLAYER] == 1) {
			graphics.drawImage(this.playerImages[0], originX + 5, originY + 45,
					Graphics.TOP | Graphics.LEFT);
		} else {

			graphics.drawImage(this.playerImages[0], originX + 5, originY + 35,
					Graphics.TOP | Graphics.LEFT);
		}

		// 对方
		if (secondCharType == 0) {
			graphics.drawImage(opponentImages[0], originX + 77, originY + 40, Graphics.TOP | Graphics.LEFT);
		} else if (secondCharType == 1) {
			graphics.drawImage(opponentImages[0], originX + 77, originY + 45, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawImage(this.opponentImages[0], originX + 77, originY + 35,
					Graphics.TOP | Graphics.LEFT);
		}

		// vs 闪烁
		if (frameCount >= 10) {
			// The first cycle shows VS for animTick 0 to 3. At 8 it resets to 0 and is bumped to
			// 1 in the same call without drawing, so later cycles show it on 1 to 3 and hide it on
			// 4 to 8: 3 of every 8 frames.
			if (animTick < 4) {
				graphics.drawImage(this.versusImages[1], originX + 46,
						originY + 47, Graphics.TOP | Graphics.LEFT);
			} else if (animTick >= 4) {
				if (animTick >= 8) {
					animTick = 0;

				}
			}
			animTick += 1;
		}

		if (frameCount < 10) {
			frameCount += 1;
		}

		// finished turns true on the third call: inputDelay goes 0, 1, 2, and the call that sees
		// 2 sets finished.
		if (!finished && inputDelay >= 2) {
			finished = true;
		} else if (!finished && inputDelay < 2) {
			inputDelay += 1;
		}

		// roundSoundPending is only cleared when sound is on, so with sound off it stays true.
		if (soundOn != 0) {
			if (roundSoundPending) {
				soundManager.playEffect(2);

				roundSoundPending = false;
			}
		}

		// Phase 73 ends the versus screen. This runs after this frame's VS draw, so the null icons
		// are not drawn in this call. drawStatus then paints the play status bar into the buffer,
		// and finished and inputDelay are reset for the next screen.
		if (actionCode == ACTION_PROCEED) {
			actionCode = ACTION_IDLE;
			releaseVersusImages();
			subScreen = 54;
			drawStatus();
			finished = false;
			inputDelay = 0;
		}

	}

	/**
	 * 加载游戏画面用的图片
	 */
	public final void loadPlayImages() {

		clearImages();
		// All loads share one try, so the first failing resource leaves it and every later image
		// unloaded, with no error reported. frameCount picks the background file: currentTribe up to
		// 6 gives bg1_target.png, higher gives bg2_target.png.
		try {
			if (currentTribe <= 6) {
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
		bufferGraphics.drawImage(this.stoneIconImage, 3, 3, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.drawImage(scoreFlagImage, 32, 5, Graphics.TOP | Graphics.LEFT);
		splitDigits(expectedActionCount, 1);
		drawScoreAt((byte) 2); // 左侧数字
		if (!dualChar) {
			splitDigits(targetScore, 1);
			drawScoreAt((byte) 1); // 右侧数字
		}
		drawFaces();

		// 初始数字数组
		this.numberDigitCount = 1;
		this.numberDigits[0] = 0;
		this.opponentScoreDigitCount = 1;
		this.opponentScoreDigits[0] = 0;

		// 积力槽初始部分
		gaugeLength = (60 + gaugeExtra); // 积力槽总长
		if (this.gaugeExtra == 0) {
			this.gaugeInset = 2; // 积力槽偏移
		} else if (this.gaugeExtra == 2) {
			this.gaugeInset = 1;
		} else {
			this.gaugeInset = 0;
		}

		// 积力槽初始绘制
		bufferGraphics.drawImage(flagImages[2], originX + 87,
				screenHeight - 58, Graphics.TOP | Graphics.LEFT);
		bufferGraphics.setColor(182, 182, 170);
		bufferGraphics.drawRect(originX + 56, screenHeight - 52, 67, 6);
		bufferGraphics.setColor(73, 73, 85);
		bufferGraphics.fillRect(originX + 58 + this.gaugeInset,
				screenHeight - 50, gaugeLength, 3);
		bufferGraphics.setClip(0, 0, screenWidth, screenHeight);

		// Wave初始部分
		bufferGraphics.setColor(182, 182, 170);
		bufferGraphics.drawRect(originX + 56, screenHeight - 32, 67, 6);
		bufferGraphics.setColor(73, 73, 85);
		bufferGraphics.fillRect(originX + 60, screenHeight - 30, 60, 3);

		// The red ticks line up with the wave target: drawWave puts its mark at 61+2*waveTarget, which
		// is 75 for waveTarget 7 (no offsets) and 103 for waveTarget 21.
		bufferGraphics.setColor(255, 0, 0);
		bufferGraphics.fillRect(originX + 75, screenHeight - 30, 1, 3);
		bufferGraphics.fillRect(originX + 103, screenHeight - 30, 1, 3);
		drawClippedBuffer(this.yardImage, originX + 70,
				screenHeight - 41, 0, 0, 11, 7, Graphics.TOP | Graphics.LEFT);
		drawClippedBuffer(this.yardImage, originX + 96,
				screenHeight - 41, 0, 36, 13, 7, Graphics.TOP | Graphics.LEFT);
		
		

		// 所有东西都绘制完成后开始本轮
		if (!canContinue) {
			startRound();
			updateOffsets();
			resetShot();
			activeItem = 30;
			loadStoneSprites();
			roundSoundPending = true;
		}

	}

	/**
	 * Puts the hero back in the rest frame for the first throw of a battle. On the unflipped side
	 * of a two-hero battle the battle waits for fire (throwPhase 0), as resetBattle set it.
	 */
	public final void resetShot() {
		this.animFrame = 0;
		if (this.dualChar && !this.flipped) {
			this.throwPhase = 0;
		}
	}

	/**
	 * 把数字按位拆开存入对应的数字数组
	 * 
	 * @param value
	 *            要显示的数字
	 * @param target
	 *            目标数组编号(1、2、3)
	 */
	public final void splitDigits(int value, int target) {
		// Digits are stored ones first. For example, 345 with target 1 gives numberDigits {5,4,3} and
		// numberDigitCount 3. The value must be non-negative because each digit indexes digitImages.
		// Target 2 holds at most two digits; targets 1 and 3 hold at most five.
		String str = String.valueOf(value);

		if (target == 2) {
			this.attemptDigitCount = str.length(); // 位数
			this.attemptDigits[0] = (value % 10); // 个位
			if (1 == this.attemptDigitCount) {
				return;
			}
			this.attemptDigits[1] = (value % 100 / 10); // 十位
		} else if (target == 1) {
			this.numberDigitCount = str.length();
			this.numberDigits[0] = (value % 10); // 个位
			if (1 == this.numberDigitCount) {
				return;
			}
			this.numberDigits[1] = (value % 100 / 10); // 十位
			if (1 == this.numberDigitCount) {
				return;
			}
			this.numberDigits[2] = (value % 1000 / 100); // 百位
			if (1 == this.numberDigitCount) {
				return;
			}
			this.numberDigits[3] = (value % 10000 / 1000); // 千位
			if (1 == this.numberDigitCount) {
				return;
			}
			this.numberDigits[4] = (value % 100000 / 10000); // 万位
		} else if (target == 3) {
			this.opponentScoreDigitCount = str.length();
			this.opponentScoreDigits[0] = (value % 10); // 个位
			if (1 == this.opponentScoreDigitCount) {
				return;
			}
			this.opponentScoreDigits[1] = (value % 100 / 10); // 十位
			if (1 == this.opponentScoreDigitCount) {
				return;
			}
			this.opponentScoreDigits[2] = (value % 1000 / 100); // 百位
			if (1 == this.opponentScoreDigitCount) {
				return;
			}
			this.opponentScoreDigits[3] = (value % 10000 / 1000); // 千位
			if (1 == this.opponentScoreDigitCount) {
				return;
			}
			this.opponentScoreDigits[4] = (value % 100000 / 10000); // 万位
		}
	}

	public final void drawFaces() {
		// 自己的头像
		drawClippedBuffer(this.faceImage, screenWidth - 51, 17, this.charTypes[SIDE_PLAYER] * 15, 0, 15,
				15, Graphics.TOP | Graphics.LEFT);

		// 对方的头像
		if (dualChar) {
			drawClippedBuffer(this.faceImage, screenWidth - 51, 1, this.secondCharType * 15, 0,
					15, 15, Graphics.TOP | Graphics.LEFT);
		} else {
			drawClippedBuffer(this.faceImage, screenWidth - 51, 1, 45, 0, 15, 15, Graphics.TOP | Graphics.LEFT);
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
		for (this.frameCount = 0; this.frameCount < this.numberDigitCount; this.frameCount += 1) {
			// Digits are right aligned, 7 px apart: ones at screenWidth-10, tens at -17, hundreds
			// at -24. This draws straight to the screen, unlike drawScoreAt.
			graphics.drawImage(this.digitImages[this.numberDigits[this.frameCount]],
					screenWidth - (10 + this.frameCount * 7), 21, Graphics.TOP | Graphics.LEFT);
		}

		if (dualChar) {
			for (this.digitIndex = 0; this.digitIndex < this.opponentScoreDigitCount; this.digitIndex += 1) {
				graphics.drawImage(
						this.digitImages[this.opponentScoreDigits[this.digitIndex]],
						screenWidth - (10 + this.digitIndex * 7), 5, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public final void drawLeftNumber() {
		for (this.frameCount = 0; this.frameCount < this.attemptDigitCount; this.frameCount += 1) {
			graphics.drawImage(this.digitImages[this.attemptDigits[this.frameCount]],
					25 - this.frameCount * 7, 5, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * 向缓冲区绘制数字，1 为右侧，其余为左侧
	 * 
	 */
	public final void drawScoreAt(byte side) {
		// Both sides read numberDigits and numberDigitCount, so splitDigits with target 1 must run right
		// before each call, as drawStatus does. On the left side the ones digit sits at x 46.
		if (side == 1) {
			for (this.frameCount = 0; this.frameCount < this.numberDigitCount; this.frameCount += 1) {
				bufferGraphics.drawImage(
						this.digitImages[this.numberDigits[this.frameCount]],
						screenWidth - (10 + this.frameCount * 7), 5, Graphics.TOP | Graphics.LEFT);
			}
			return;
		}
		for (this.frameCount = 0; this.frameCount < this.numberDigitCount; this.frameCount += 1) {
			bufferGraphics.drawImage(
					this.digitImages[this.numberDigits[this.frameCount]],
					46 - this.frameCount * 7, 5, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * 在 slotX[0]、slotY[0] 旁绘制数字，靠近右边缘时画在左侧
	 * 
	 * @param value
	 */
	public final void drawNumber(int value) {
		int len = String.valueOf(value).length();

		int mod = value % 10;
		// When the slot is within 24 px of the right edge, digits run leftwards from slotX-7.
		// Otherwise the ones digit sits at slotX+18 and higher digits step 7 px left. Only four
		// digits are drawn, so values above 9999 lose their top digits.
		if (this.slotX[0] + 24 > screenWidth) {
			graphics.drawImage(this.digitImages[mod], this.slotX[0] - 7,
					this.slotY[0] - 10, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawImage(this.digitImages[mod], this.slotX[0] + 18,
					this.slotY[0] - 10, Graphics.TOP | Graphics.LEFT);
		}

		if (1 == len) {
			return;
		}

		mod = (value % 100 / 10);
		if (this.slotX[0] + 24 > screenWidth) {
			graphics.drawImage(this.digitImages[mod], this.slotX[0] - 14,
					this.slotY[0] - 10, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawImage(this.digitImages[mod], this.slotX[0] + 11,
					this.slotY[0] - 10, Graphics.TOP | Graphics.LEFT);
		}

		if (2 == len) {
			return;
		}

		mod = (value % 1000 / 100);
		if (this.slotX[0] + 24 > screenWidth) {
			graphics.drawImage(this.digitImages[mod], this.slotX[0] - 21,
					this.slotY[0] - 10, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawImage(this.digitImages[mod], this.slotX[0] + 4,
					this.slotY[0] - 10, Graphics.TOP | Graphics.LEFT);
		}

		if (3 == len) {
			return;
		}

		mod = (value % 10000 / 1000);
		if (this.slotX[0] + 24 > screenWidth) {
			graphics.drawImage(this.digitImages[mod], this.slotX[0] - 28,
					this.slotY[0] - 10, Graphics.TOP | Graphics.LEFT);
		} else {
			graphics.drawImage(this.digitImages[mod], this.slotX[0] - 3,
					this.slotY[0] - 10, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * 积力条来回移动
	 */
	public final void moveGauge() {
		if (this.gaugeRising) {
			this.gaugePos += 2;
		} else {
			this.gaugePos -= 2;
		}

		// The bound is tested after the step, so the red bar covers 0 to gaugeLength-2, for example 0
		// to 58 for gaugeLength 60. Being 2 px wide, it stays inside the fill.
		if (this.gaugePos >= this.gaugeLength - 2) {
			this.gaugeRising = false;
		} else if (this.gaugePos <= 0) {
			this.gaugeRising = true;
		}
	}

	/**
	 * 绘制积力槽上的标记和积力条
	 */
	public final void drawGauge() {
		// 最佳区域标记
		if (activeItem == 37 && throwPhase != 0) {
			graphics.setColor(0, 182, 255);
			graphics.fillRect(originX + 58 + this.gaugeInset + gaugeTarget * 4,
					screenHeight - 50, 1, 3);
			graphics.fillRect(originX + 58 + this.gaugeInset + gaugeTarget * 4
					+ 3 + this.gaugeExtra, screenHeight - 50, 1, 3);
			graphics.setColor(0, 109, 255);
			graphics.fillRect(originX + 58 + this.gaugeInset + gaugeTarget * 4
					+ 1, screenHeight - 50, 2 + this.gaugeExtra, 3);
		}
		
		//画积力条
		graphics.setColor(255, 0, 0);
		graphics.fillRect(originX + 58 + this.gaugeInset + this.gaugePos,
				screenHeight - 50, 2, 3);
	}

	/**
	 * Wave条来回移动
	 */
	public final void moveWave() {
		// Unlike moveGauge, the direction is fixed before the step. pulseTick therefore runs 0
		// to 29, and the 2 px bar spans originX+60 to +119, the wave fill.
		if (pulseTick >= 29) {
			waveRising = false;
		} else if (pulseTick <= 0) {
			waveRising = true;
		}

		if (waveRising) {
			pulseTick++;
		} else {
			pulseTick--;
		}

	}

	/**
	 * 绘制Wave条
	 */
	public final void drawWave() {
		// The mark is centred on the 2 px cell at 60+2*waveTarget. That is the same cell the wave bar
		// occupies when pulseTick equals waveTarget. Lit edges sit one px either side.
		if (activeItem == 37) {
			graphics.setColor(0, 182, 255);
			// 最佳区域标记
			graphics.fillRect(originX + 61 + this.waveTarget * 2 - 2,
					screenHeight - 30, 1, 3);
			graphics.fillRect(originX + 61 + this.waveTarget * 2 + 1,
					screenHeight - 30, 1, 3);
			graphics.setColor(0, 109, 255);
			graphics.fillRect(originX + 61 + this.waveTarget * 2 - 1,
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
		if (this.grades[0] != 4) {
			// 第一个开始高亮
			this.slotMoving[0] = true;
			this.throwPhase = 7;
			// 第二、三个不高亮
			this.slotMoving[1] = false;
			this.slotMoving[2] = false;
			this.scorePopupStep = 1;
		} else {
			// 切换状态
			this.throwPhase = 5;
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
				graphics.drawImage(this.opponentImages[0], this.rivalFrameX[0],
						this.rivalFrameY[0], Graphics.TOP | Graphics.LEFT);

				// The 19x19 effect alternates between the cells at x 0 and 19 on each call. It
				// shows only while stoneEffectOn is set and activeItem is 31, 32 or 33. ballPos holds its
				// position per frame as pairs [0,1], [2,3] and [4,5].
				if ((!this.stoneEffectOn)
						|| ((this.activeItem != 33) && (this.activeItem != 32) && (this.activeItem != 31))) {
					return;
				}

				if (this.blinkCycle == 0) {
					drawClipped(this.stoneEffectImages[0], this.ballPos[0], this.ballPos[1], 0,
							0, 19, 19, Graphics.TOP | Graphics.LEFT);

					this.blinkCycle = 1;
				} else {
					drawClipped(this.stoneEffectImages[0], this.ballPos[0], this.ballPos[1],
							19, 0, 19, 19, Graphics.TOP | Graphics.LEFT);

					this.blinkCycle = 0;
				}

			} else if (this.animFrame == 1) {
				drawClipped(this.opponentImages[1], this.rivalFrameX[1], this.rivalFrameY[1],
						this.opponentFrameSrcX[0], this.opponentFrameSrcY, this.opponentFrameW[0],
						this.opponentFrameH, Graphics.TOP | Graphics.LEFT);

				if ((!this.stoneEffectOn)
						|| ((this.activeItem != 33) && (this.activeItem != 32) && (this.activeItem != 31))) {
					return;
				}

				if (this.blinkCycle == 0) {
					drawClipped(this.stoneEffectImages[0], this.ballPos[2], this.ballPos[3], 0,
							0, 19, 19, Graphics.TOP | Graphics.LEFT);

					this.blinkCycle = 1;
				} else {
					drawClipped(this.stoneEffectImages[0], this.ballPos[2], this.ballPos[3],
							19, 0, 19, 19, Graphics.TOP | Graphics.LEFT);

					this.blinkCycle = 0;
				}

			} else if (this.animFrame == 2) {
				drawClipped(this.opponentImages[1], this.rivalFrameX[2], this.rivalFrameY[2],
						this.opponentFrameSrcX[1], this.opponentFrameSrcY, this.opponentFrameW[1],
						this.opponentFrameH, Graphics.TOP | Graphics.LEFT);

				if ((!this.stoneEffectOn)
						|| ((this.activeItem != 33) && (this.activeItem != 32) && (this.activeItem != 31))) {
					return;
				}

				if (this.blinkCycle == 0) {
					drawClipped(this.stoneEffectImages[0], this.ballPos[4], this.ballPos[5], 0,
							0, 19, 19, Graphics.TOP | Graphics.LEFT);

					this.blinkCycle = 1;
				} else {
					drawClipped(this.stoneEffectImages[0], this.ballPos[4], this.ballPos[5],
							19, 0, 19, 19, Graphics.TOP | Graphics.LEFT);

					this.blinkCycle = 0;
				}

			} else {
				// Frames 3 and up reuse the third strip. Drawing it clears stoneEffectOn, which ends the
				// effect.
				drawClipped(this.opponentImages[1], this.rivalFrameX[3], this.rivalFrameY[3],
						this.opponentFrameSrcX[2], this.opponentFrameSrcY, this.opponentFrameW[2],
						this.opponentFrameH, Graphics.TOP | Graphics.LEFT);

				this.stoneEffectOn = false;
			}

		} else {
			if (this.animFrame == 0) {
				graphics.drawImage(this.playerImages[0], this.charFrameX[0],
						this.charFrameY[0], Graphics.TOP | Graphics.LEFT);

				if ((this.stoneEffectOn)
						&& ((this.activeItem == 33) || (this.activeItem == 32) || (this.activeItem == 31))) {
					if (this.blinkCycle == 0) {
						drawClipped(this.stoneEffectImages[0], this.ballPos[0], this.ballPos[1], 0,
								0, 19, 19, Graphics.TOP | Graphics.LEFT);

						this.blinkCycle = 1;
					} else {
						drawClipped(this.stoneEffectImages[0], this.ballPos[0], this.ballPos[1],
								19, 0, 19, 19, Graphics.TOP | Graphics.LEFT);

						this.blinkCycle = 0;
					}
				}

			} else if (this.animFrame == 1) {
				drawClipped(this.playerImages[1], this.charFrameX[1], this.charFrameY[1],
						this.playerFrameSrcX[0], this.playerFrameSrcY, this.playerFrameW[0],
						this.playerFrameH, Graphics.TOP | Graphics.LEFT);

				if ((this.stoneEffectOn)
						&& ((this.activeItem == 33) || (this.activeItem == 32) || (this.activeItem == 31))) {
					if (this.blinkCycle == 0) {
						drawClipped(this.stoneEffectImages[0], this.ballPos[2], this.ballPos[3], 0,
								0, 19, 19, Graphics.TOP | Graphics.LEFT);

						this.blinkCycle = 1;
					} else {
						drawClipped(this.stoneEffectImages[0], this.ballPos[2], this.ballPos[3],
								19, 0, 19, 19, Graphics.TOP | Graphics.LEFT);

						this.blinkCycle = 0;
					}
				}

			} else if (this.animFrame == 2) {
				drawClipped(this.playerImages[1], this.charFrameX[2], this.charFrameY[2],
						this.playerFrameSrcX[1], this.playerFrameSrcY, this.playerFrameW[1],
						this.playerFrameH, Graphics.TOP | Graphics.LEFT);

				if ((this.stoneEffectOn)
						&& ((this.activeItem == 33) || (this.activeItem == 32) || (this.activeItem == 31))) {
					if (this.blinkCycle == 0) {
						drawClipped(this.stoneEffectImages[0], this.ballPos[4], this.ballPos[5], 0,
								0, 19, 19, Graphics.TOP | Graphics.LEFT);

						this.blinkCycle = 1;
					} else {
						drawClipped(this.stoneEffectImages[0], this.ballPos[4], this.ballPos[5],
								19, 0, 19, 19, Graphics.TOP | Graphics.LEFT);

						this.blinkCycle = 0;
					}
				}

			} else {
				drawClipped(this.playerImages[1], this.charFrameX[3], this.charFrameY[3],
						this.playerFrameSrcX[2], this.playerFrameSrcY, this.playerFrameW[2],
						this.playerFrameH, Graphics.TOP | Graphics.LEFT);

				this.stoneEffectOn = false;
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
			graphics.drawImage(this.playerImages[0], this.charFrameX[0],
					this.charFrameY[0], Graphics.TOP | Graphics.LEFT);
			return;
		} else if (this.animFrame == 1) {
			drawClipped(this.playerImages[1], this.charFrameX[1], this.charFrameY[1],
					this.playerFrameSrcX[0], this.playerFrameSrcY, this.playerFrameW[0], this.playerFrameH,
					Graphics.TOP | Graphics.LEFT);
		} else if (this.animFrame == 2) {
			drawClipped(this.playerImages[1], this.charFrameX[2], this.charFrameY[2],
					this.playerFrameSrcX[1], this.playerFrameSrcY, this.playerFrameW[1], this.playerFrameH,
					Graphics.TOP | Graphics.LEFT);
		} else {
			drawClipped(this.playerImages[1], this.charFrameX[3], this.charFrameY[3],
					this.playerFrameSrcX[2], this.playerFrameSrcY, this.playerFrameW[2], this.playerFrameH,
					Graphics.TOP | Graphics.LEFT);
		}

		if (this.animFrame == 4) {
			this.animFrame = 0;
		} else {
			this.animFrame += 1;
		}

	}

	public final void updateOffsets() {
		this.gaugeOffset = 0;
		this.waveOffset = 0;
		// windSpeed 1 to 4 is the shift size; other values shift nothing. windDirection 0 and 1 move the
		// wave target, 2 and 3 the gauge target. rainOn then lowers waveOffset by 1 or 2.
		switch (windSpeed) {// 按方向在 gaugeOffset 和 waveOffset 上增减
		case 1:
			switch (windDirection) {
			case 0:
				this.waveOffset += 1;
				break;
			case 1:
				this.waveOffset -= 1;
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
			switch (windDirection) {
			case 0:
				this.waveOffset += 2;
				break;
			case 1:
				this.waveOffset -= 2;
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
			switch (windDirection) {
			case 0:
				this.waveOffset += 3;
				break;
			case 1:
				this.waveOffset -= 3;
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
			switch (windDirection) {
			case 0:
				this.waveOffset += 4;
				break;
			case 1:
				this.waveOffset -= 4;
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
		switch (rainOn) {
		case 1:
			this.waveOffset -= 1;
			break;
		case 2:
			this.waveOffset -= 2;
			break;
		}
		// For example, windSpeed 3, windDirection 2 and rainOn 1 give gaugeOffset -3 and waveOffset -1, so
		// gaugeTarget is 10 and waveTarget is 8 plus distanceShift. gaugeOffset stays within -4 to 4, so
		// gaugeTarget is 3 to 11.
		this.gaugeTarget = (7 - this.gaugeOffset);// 积力槽最佳位置
		this.waveTarget = (7 + this.distanceShift - this.waveOffset);
	}

	public final int pickOpponentDirection() {
		int roll = randomInt(10);
		int picked = 0;

		if (this.currentTribe < 9) {
			// The first roll gives type 7 below 7, or below 8 from currentTribe 9 on. Otherwise a
			// second roll picks 8 below 4, 6 from 4 to 7, 5 on 8, and 9 for the rest.
			if (roll < 7) {
				picked = 7;
			} else if (((roll = randomInt(10)) >= 0) && (roll < 4)) {
				picked = 8;
			} else if ((roll >= 4) && (roll < 8)) {
				picked = 6;
			} else if (roll == 8) {
				picked = 5;
			} else {
				picked = 9;
			}
		} else if (roll < 8) {
			picked = 7;
		} else if (((roll = randomInt(10)) >= 0) && (roll < 4)) {
			picked = 8;
		} else if ((roll >= 4) && (roll < 8)) {
			picked = 6;
		} else if (roll == 8) {
			picked = 5;
		} else {
			picked = 9;
		}

		return picked;
	}

	public final int pickOpponentPower() {
		int roll = randomInt(10);
		int picked = 0;

		// The first roll gives 6 below 2, then 7 and 8. Their upper bounds are 5 and 7 below
		// currentTribe 4, and 6 and 8 from there on. Otherwise a second roll picks 5 below 4, 9 from
		// 4 to 7, 4 on 8, and 10 for the rest. distanceShift is added to every result.
		if (this.currentTribe < 4) {
			if (roll < 2) {
				picked = 6;
			} else if ((roll >= 2) && (roll < 5)) {
				picked = 7;
			} else if ((roll >= 5) && (roll < 7)) {
				picked = 8;
			} else if ((roll = randomInt(10)) < 4) {
				picked = 5;
			} else if ((roll >= 4) && (roll < 8)) {
				picked = 9;
			} else if (roll == 8) {
				picked = 4;
			} else {
				picked = 10;
			}
		} else if (roll < 2) {
			picked = 6;
		} else if ((roll >= 2) && (roll < 6)) {
			picked = 7;
		} else if ((roll >= 6) && (roll < 8)) {
			picked = 8;
		} else if ((roll = randomInt(10)) < 4) {
			picked = 5;
		} else if ((roll >= 4) && (roll < 8)) {
			picked = 9;
		} else if (roll == 8) {
			picked = 4;
		} else {
			picked = 10;
		}

		return picked + this.distanceShift;
	}


    /**
     * Works out the stone type and bonus type of the current throw and grades it into
     * grades[0], where 0 is best and 4 is a miss. In dual mode, when not flipped, both types
     * come from the picker methods; otherwise they come from the combo position and the selection.
     */
    public final void rateStones() {
        int[] directions = new int[3];
        int[] powers = new int[3];
        if (this.dualChar && !this.flipped) {
            this.landingRows[0] = this.pickOpponentDirection();
            directions[0] = this.landingRows[0];
            powers[0] = this.pickOpponentPower();
        } else {
            if (this.gaugeExtra == 0) {
                this.lastPosition = this.gaugePos / 4;
            } else if (this.gaugePos < this.gaugeTarget * 4) {
                this.lastPosition = this.gaugePos / 4;
            } else if (this.gaugePos >= this.gaugeTarget * 4 && this.gaugePos < this.gaugeTarget * 4 + 4 + this.gaugeExtra) {
                this.lastPosition = this.gaugeTarget;
            } else {
                this.lastPosition = (this.gaugePos - this.gaugeExtra) / 4;
            }

            // Rows are capped at 14, which also caps landingRows[0] at 14 + gaugeOffset.
            if (this.lastPosition > 14) {
                this.lastPosition = 14;
            }

            this.landingRows[0] = this.lastPosition + this.gaugeOffset;
            directions[0] = this.landingRows[0];
            powers[0] = this.pulseTick + this.waveOffset;
        }

        int index;
        // Only slot 0 of the three-slot arrays is rated. addScore and updatePlayerCombo also read only
        // slot 0.
        for (index = 0; index < 1; ++index) {
            byte row;
            // Stone types 4–10 against bonus types 4–10 (shifted by distanceShift) form a 7×7 table.
            // Each hit sets slotStepX to the bonus column (1–7) and grades to a row from 0 to 3.
            // Row 0 exists only for stone 7 with bonus 6–8. Any pair outside the table gets row 4
            // and leaves slotStepX unchanged.
            if (directions[index] == 4) {
                if (powers[index] == 4 + this.distanceShift) {
                    this.slotStepX[index] = 1;
                    row = 3;
                } else if (powers[index] == 5 + this.distanceShift) {
                    this.slotStepX[index] = 2;
                    row = 2;
                } else if (powers[index] == 6 + this.distanceShift) {
                    this.slotStepX[index] = 3;
                    row = 2;
                } else if (powers[index] == 7 + this.distanceShift) {
                    this.slotStepX[index] = 4;
                    row = 2;
                } else if (powers[index] == 8 + this.distanceShift) {
                    this.slotStepX[index] = 5;
                    row = 2;
                } else if (powers[index] == 9 + this.distanceShift) {
                    this.slotStepX[index] = 6;
                    row = 2;
                } else if (powers[index] == 10 + this.distanceShift) {
                    this.slotStepX[index] = 7;
                    row = 3;
                } else {
                    row = 4;
                }
            } else if (directions[index] == 5) {
                if (powers[index] == 4 + this.distanceShift) {
                    this.slotStepX[index] = 1;
                    row = 2;
                } else if (powers[index] == 5 + this.distanceShift) {
                    this.slotStepX[index] = 2;
                    row = 2;
                } else if (powers[index] == 6 + this.distanceShift) {
                    this.slotStepX[index] = 3;
                    row = 1;
                } else if (powers[index] == 7 + this.distanceShift) {
                    this.slotStepX[index] = 4;
                    row = 1;
                } else if (powers[index] == 8 + this.distanceShift) {
                    this.slotStepX[index] = 5;
                    row = 1;
                } else if (powers[index] == 9 + this.distanceShift) {
                    this.slotStepX[index] = 6;
                    row = 2;
                } else if (powers[index] == 10 + this.distanceShift) {
                    this.slotStepX[index] = 7;
                    row = 2;
                } else {
                    row = 4;
                }
            } else if (directions[index] == 6) {
                if (powers[index] == 4 + this.distanceShift) {
                    this.slotStepX[index] = 1;
                    row = 2;
                } else if (powers[index] == 5 + this.distanceShift) {
                    this.slotStepX[index] = 2;
                    row = 1;
                } else if (powers[index] == 6 + this.distanceShift) {
                    this.slotStepX[index] = 3;
                    row = 1;
                } else if (powers[index] == 7 + this.distanceShift) {
                    this.slotStepX[index] = 4;
                    row = 1;
                } else if (powers[index] == 8 + this.distanceShift) {
                    this.slotStepX[index] = 5;
                    row = 1;
                } else if (powers[index] == 9 + this.distanceShift) {
                    this.slotStepX[index] = 6;
                    row = 1;
                } else if (powers[index] == 10 + this.distanceShift) {
                    this.slotStepX[index] = 7;
                    row = 2;
                } else {
                    row = 4;
                }
            } else if (directions[index] == 7) {
                if (powers[index] == 4 + this.distanceShift) {
                    this.slotStepX[index] = 1;
                    row = 2;
                } else if (powers[index] == 5 + this.distanceShift) {
                    this.slotStepX[index] = 2;
                    row = 1;
                } else if (powers[index] == 6 + this.distanceShift) {
                    this.slotStepX[index] = 3;
                    row = 0;
                } else if (powers[index] == 7 + this.distanceShift) {
                    this.slotStepX[index] = 4;
                    row = 0;
                } else if (powers[index] == 8 + this.distanceShift) {
                    this.slotStepX[index] = 5;
                    row = 0;
                } else if (powers[index] == 9 + this.distanceShift) {
                    this.slotStepX[index] = 6;
                    row = 1;
                } else if (powers[index] == 10 + this.distanceShift) {
                    this.slotStepX[index] = 7;
                    row = 2;
                } else {
                    row = 4;
                }
            } else if (directions[index] == 8) {
                if (powers[index] == 4 + this.distanceShift) {
                    this.slotStepX[index] = 1;
                    row = 2;
                } else if (powers[index] == 5 + this.distanceShift) {
                    this.slotStepX[index] = 2;
                    row = 1;
                } else if (powers[index] == 6 + this.distanceShift) {
                    this.slotStepX[index] = 3;
                    row = 1;
                } else if (powers[index] == 7 + this.distanceShift) {
                    this.slotStepX[index] = 4;
                    row = 1;
                } else if (powers[index] == 8 + this.distanceShift) {
                    this.slotStepX[index] = 5;
                    row = 1;
                } else if (powers[index] == 9 + this.distanceShift) {
                    this.slotStepX[index] = 6;
                    row = 1;
                } else if (powers[index] == 10 + this.distanceShift) {
                    this.slotStepX[index] = 7;
                    row = 2;
                } else {
                    row = 4;
                }
            } else if (directions[index] == 9) {
                if (powers[index] == 4 + this.distanceShift) {
                    this.slotStepX[index] = 1;
                    row = 2;
                } else if (powers[index] == 5 + this.distanceShift) {
                    this.slotStepX[index] = 2;
                    row = 2;
                } else if (powers[index] == 6 + this.distanceShift) {
                    this.slotStepX[index] = 3;
                    row = 1;
                } else if (powers[index] == 7 + this.distanceShift) {
                    row = 1;
                    this.slotStepX[index] = 4;
                } else if (powers[index] == 8 + this.distanceShift) {
                    this.slotStepX[index] = 5;
                    row = 1;
                } else if (powers[index] == 9 + this.distanceShift) {
                    this.slotStepX[index] = 6;
                    row = 2;
                } else if (powers[index] == 10 + this.distanceShift) {
                    this.slotStepX[index] = 7;
                    row = 2;
                } else {
                    row = 4;
                }
            } else if (directions[index] == 10) {
                if (powers[index] == 4 + this.distanceShift) {
                    this.slotStepX[index] = 1;
                    row = 3;
                } else if (powers[index] == 5 + this.distanceShift) {
                    this.slotStepX[index] = 2;
                    row = 2;
                } else if (powers[index] == 6 + this.distanceShift) {
                    this.slotStepX[index] = 3;
                    row = 2;
                } else if (powers[index] == 7 + this.distanceShift) {
                    this.slotStepX[index] = 4;
                    row = 2;
                } else if (powers[index] == 8 + this.distanceShift) {
                    this.slotStepX[index] = 5;
                    row = 2;
                } else if (powers[index] == 9 + this.distanceShift) {
                    this.slotStepX[index] = 6;
                    row = 3;
                } else if (powers[index] == 10 + this.distanceShift) {
                    this.slotStepX[index] = 7;
                    row = 3;
                } else {
                    row = 4;
                }
            } else {
                row = 4;
            }

            this.grades[index] = row;
        }

        // A miss records on which side of the target area the stone landed
        if (this.grades[0] == 4) {
            // A miss inside the stone range can only come from a bonus type outside
            // 4..10+distanceShift. Below that range sets 1 and above it sets 2. A stone type outside
            // 4..10 clears missReason.
            if (directions[0] >= 4 && directions[0] <= 10) {
                if (powers[0] < 4 + this.distanceShift) {
                    this.missReason = 1;
                } else if (powers[0] > 10 + this.distanceShift) {
                    this.missReason = 2;
                }
            } else {
                this.missReason = 0;
            }
        }

    }

    /**
     * Scores the graded throw into throwScore. The points go to opponentScore in dual mode when not
     * flipped, and to playerScore otherwise. throwScore is reset on each call, so it holds only the
     * last throw.
     */
    public final void addScore() {
        int basePoints = 0;
        this.throwScore = 0;

        for (int index = 0; index < 1; ++index) {
            // These base points follow the rows set by rateStones: 0→100, 1→50, 2→30, 3→10, 4→0.
            switch (this.grades[index]) {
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
            if (this.activeItem == 31) {
                multiplier = 5;
            } else if (this.activeItem == 32) {
                multiplier = 3;
            } else if (this.activeItem == 33) {
                multiplier = 2;
            } else {
                multiplier = 1;
            }

            int comboBonus;
            // The combo bonus counts the second and later consecutive hits. opponentStreak plays this
            // role for the AI side and attackCount for the player.
            if (this.dualChar && !this.flipped) {
                if (this.opponentStreak > 1) {
                    comboBonus = (this.opponentStreak - 1) * 5;
                } else {
                    comboBonus = 0;
                }
            } else if (this.attackCount > 1) {
                comboBonus = (this.attackCount - 1) * 5;
            } else {
                comboBonus = 0;
            }

            // The score is base × multiplier + combo bonus. Row 0 (100) under activeItem 32 (×3)
            // with attackCount 3 ((3-1)*5 = 10) gives 310.
            this.throwScore = this.throwScore + basePoints * multiplier + comboBonus;
        }

        if (this.dualChar && !this.flipped) {
            this.opponentScore += this.throwScore;
        } else {
            this.playerScore += this.throwScore;
        }

    }

    public final void updatePlayerCombo() {
        if (this.grades[0] == 0) {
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
                ++this.silverStones;
                this.streakReward = 33;
            } else if (step == 0 && (tier == 2 || tier == 5 || tier == 8)) {
                ++this.goldStones;
                this.streakReward = 32;
            } else if (step == 0 && (tier == 3 || tier == 6 || tier == 9)) {
                ++this.jadeStones;
                this.streakReward = 31;
            } else if (this.attackCount > 1) {
                this.streakReward = 36;
            } else {
                this.streakReward = 30;
            }
        } else {
            // Any non-perfect grade ends the streak and returns to the base pattern 30.
            this.attackCount = 0;
            this.streakReward = 30;
        }

    }

    /**
     * Streak tracking for the AI side. It uses the same tier rule as updatePlayerCombo but awards no
     * item counters.
     */
    public final void updateOpponentCombo() {
        if (this.grades[0] == 0) {
            ++this.opponentStreak;
            int tier = 0;
            int step = 0;
            if (this.opponentStreak > 3) {
                tier = (this.opponentStreak - 1) / 3;
                step = (this.opponentStreak - 1) % 3;
            }

            if (step == 0 && (tier == 1 || tier == 4 || tier == 7)) {
                this.streakReward = 33;
            } else if (step == 0 && (tier == 2 || tier == 5 || tier == 8)) {
                this.streakReward = 32;
            } else if (step == 0 && (tier == 3 || tier == 6 || tier == 9)) {
                this.streakReward = 31;
            } else if (this.opponentStreak > 1) {
                this.streakReward = 36;
            } else {
                this.streakReward = 30;
            }
        } else {
            this.opponentStreak = 0;
            this.streakReward = 30;
        }

    }

    /**
     * The try block swaps in stone sprites only for activeItem 31–33. Any other state, or a
     * failed load, keeps whatever stoneEffectImages[0] and flyingStoneImages[2] already hold.
     */
    public final void loadItemStone(byte heroType, int side) {
        try {
            switch (this.activeItem) {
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
        // otherwise. Slots 2–5 are two further points placed relative to that anchor. A heroType
        // outside 0–2 leaves ballPos unchanged.
        switch (heroType) {
            case 0:
                if (side == 1) {
                    this.ballPos[0] = this.charFrameX[0] + 15;
                    this.ballPos[1] = this.charFrameY[0] + 14;
                } else {
                    this.ballPos[0] = this.rivalFrameX[0] + 15;
                    this.ballPos[1] = this.rivalFrameY[0] + 14;
                }

                this.ballPos[2] = this.ballPos[0] - 26;
                this.ballPos[3] = this.ballPos[1] - 21;
                this.ballPos[4] = this.ballPos[0] + 1;
                this.ballPos[5] = this.ballPos[1] - 17;
                break;
            case 1:
                if (side == 1) {
                    this.ballPos[0] = this.charFrameX[0] + 6;
                    this.ballPos[1] = this.charFrameY[0] + 22;
                } else {
                    this.ballPos[0] = this.rivalFrameX[0] + 6;
                    this.ballPos[1] = this.rivalFrameY[0] + 22;
                }

                this.ballPos[2] = this.ballPos[0] - 19;
                this.ballPos[3] = this.ballPos[1] - 4;
                this.ballPos[4] = this.ballPos[0] + 2;
                this.ballPos[5] = this.ballPos[1] + 3;
                break;
            case 2:
                if (side == 1) {
                    this.ballPos[0] = this.charFrameX[0] + 21;
                    this.ballPos[1] = this.charFrameY[0] + 15;
                } else {
                    this.ballPos[0] = this.rivalFrameX[0] + 21;
                    this.ballPos[1] = this.rivalFrameY[0] + 15;
                }

                this.ballPos[2] = this.ballPos[0] - 29;
                this.ballPos[3] = this.ballPos[1] - 27;
                this.ballPos[4] = this.ballPos[0] - 1;
                this.ballPos[5] = this.ballPos[1] - 22;
        }

    }

    /**
     * Drops the sprites loaded by loadItemStone so memory can be reclaimed before other images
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
        if (this.streakReward != 33 && this.streakReward != 32 && this.streakReward != 31) {
            if (this.attackCount >= 1 && this.attackCount <= 10) {
                this.drawClipped(this.comboDigitsImage, (this.screenWidth - 67) / 2 - 8, (this.screenHeight - 18) / 2, (this.attackCount - 1) * 13, 0, 13, 18, Graphics.TOP | Graphics.LEFT);
            } else {
                int tens = (this.attackCount - 1) / 10;
                int ones = (this.attackCount - 1) % 10;
                this.drawClipped(this.comboDigitsImage, (this.screenWidth - 67) / 2 - 18, (this.screenHeight - 18) / 2, tens * 13, 0, 13, 18, Graphics.TOP | Graphics.LEFT);
                this.drawClipped(this.comboDigitsImage, (this.screenWidth - 67) / 2 - 8, (this.screenHeight - 18) / 2, ones * 13, 0, 13, 18, Graphics.TOP | Graphics.LEFT);
            }

            this.drawClipped(this.comboLabelImage, (this.screenWidth - 42) / 2 + 8, (this.screenHeight - 18) / 2, 0, 0, 42, 19, Graphics.TOP | Graphics.LEFT);
        } else if (this.fishHits < 3) {
            if (this.attackCount >= 1 && this.attackCount <= 10) {
                this.drawClipped(this.comboDigitsImage, (this.screenWidth - 67) / 2 - 8, (this.screenHeight - 18) / 2, (this.attackCount - 1) * 13, 0, 13, 18, Graphics.TOP | Graphics.LEFT);
            } else {
                int tens = (this.attackCount - 1) / 10;
                int ones = (this.attackCount - 1) % 10;
                this.drawClipped(this.comboDigitsImage, (this.screenWidth - 67) / 2 - 18, (this.screenHeight - 18) / 2, tens * 13, 0, 13, 18, Graphics.TOP | Graphics.LEFT);
                this.drawClipped(this.comboDigitsImage, (this.screenWidth - 67) / 2 - 8, (this.screenHeight - 18) / 2, ones * 13, 0, 13, 18, Graphics.TOP | Graphics.LEFT);
            }

            this.drawClipped(this.comboLabelImage, (this.screenWidth - 42) / 2 + 8, (this.screenHeight - 18) / 2, 0, 0, 42, 19, Graphics.TOP | Graphics.LEFT);
            ++this.fishHits;
        } else {
            switch (this.streakReward) {
                case 31:
                    // loopIndex records which reward badge was shown: 2 for pattern 31, 1 for
                    // 32 and 0 for 33.
                    this.loopIndex = 2;
                    this.drawClipped(this.stoneLabelImage, (this.screenWidth - 27) / 2 + 17, (this.screenHeight - 23) / 2, 56, 0, 25, 23, Graphics.TOP | Graphics.LEFT);
                    break;
                case 32:
                    this.loopIndex = 1;
                    this.drawClipped(this.stoneLabelImage, (this.screenWidth - 27) / 2 + 17, (this.screenHeight - 23) / 2, 29, 0, 27, 23, Graphics.TOP | Graphics.LEFT);
                    break;
                case 33:
                    this.drawClipped(this.stoneLabelImage, (this.screenWidth - 27) / 2 + 17, (this.screenHeight - 23) / 2, 0, 0, 29, 23, Graphics.TOP | Graphics.LEFT);
                    this.loopIndex = 0;
            }

            this.drawClipped(this.comboLabelImage, (this.screenWidth - 27) / 2 - 18, (this.screenHeight - 23) / 2 + 2, 42, 0, 33, 19, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Every currentTribe group shares the same x positions. Only the y offsets from the bottom of the
     * screen differ, by one pixel.
     */
    public final void setPanelPositions() {
        if (this.currentTribe == 0 || this.currentTribe == 1 || this.currentTribe == 2) {
            this.panelPos[0] = 91;
            this.panelPos[1] = this.screenHeight - 114;
            this.blinkPos[0] = 125;
            this.blinkPos[1] = this.screenHeight - 118;
        } else if (this.currentTribe == 3 || this.currentTribe == 4 || this.currentTribe == 5 || this.currentTribe == 6) {
            this.panelPos[0] = 91;
            this.panelPos[1] = this.screenHeight - 114;
            this.blinkPos[0] = 125;
            this.blinkPos[1] = this.screenHeight - 118;
        } else if (this.currentTribe == 7 || this.currentTribe == 8 || this.currentTribe == 9) {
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
        // Drawn only while subScreen is 54. distanceShift values 0, 2, 6, 10 and 14 pick 9-pixel rows 0–4
        // of yardImage. Any other value falls back to row 0.
        if (this.subScreen == 54) {
            int frame = 0;
            switch (this.distanceShift) {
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

            this.drawClipped(this.yardImage, this.panelPos[0], this.panelPos[1], 0, frame * 9, 31, 9, Graphics.TOP | Graphics.LEFT);
            // flagFrame cycles through 0–4. The first arrow shows on 0–1 and the second on 2–4,
            // so the arrow alternates over a five-frame cycle.
            if (this.flagFrame < 2) {
                this.graphics.drawImage(this.flagImages[0], this.blinkPos[0], this.blinkPos[1], Graphics.TOP | Graphics.LEFT);
            } else {
                this.graphics.drawImage(this.flagImages[1], this.blinkPos[0], this.blinkPos[1], Graphics.TOP | Graphics.LEFT);
            }

            if (this.flagFrame >= 4) {
                this.flagFrame = 0;
            } else {
                ++this.flagFrame;
            }
        }

    }

    public final void drawItemMenu() {
        byte itemCount = 0;
        this.drawOuterFrame();
        this.graphics.setColor(255, 255, 255);

        // This loop uses the frameCount field as its counter, so it overwrites any frameCount
        // value other code is relying on. drawOwnedTribes and playerHoldsCurrentTribe do the same.
        for (this.frameCount = 0; this.frameCount < 4; ++this.frameCount) {
            switch (this.frameCount) {
                case 0:
                    itemCount = this.jadeStones;
                    break;
                case 1:
                    itemCount = this.goldStones;
                    break;
                case 2:
                    itemCount = this.silverStones;
                    break;
                case 3:
                    itemCount = this.guideStones;
            }

            // Rows 0–2 take their labels from itemNames[0..2], but row 3 (guideStones) takes
            // itemNames[5]. Rows are spaced 20 pixels apart.
            if (this.frameCount != 3) {
                this.graphics.drawString(new StringBuffer(String.valueOf(itemNames[this.frameCount])).append(":").append(itemCount).toString(), this.originX + 35, this.originY + 10 + this.frameCount * 20, Graphics.TOP | Graphics.LEFT);
            } else {
                this.graphics.drawString(new StringBuffer(String.valueOf(itemNames[5])).append(":").append(itemCount).toString(), this.originX + 35, this.originY + 10 + this.frameCount * 20, Graphics.TOP | Graphics.LEFT);
            }
        }

        this.drawMenuMarker(this.itemCursor, this.originX + 15, this.originY + 18, 20);
        // The text is white (0xFFFFFF) with a blue (0x0000FF) outline.
        this.drawOutlinedText(this.graphics, "\u9009\u62e9", this.originX + 2, this.originY + 108, 16777215, 255, Graphics.TOP | Graphics.LEFT);
        this.drawOutlinedText(this.graphics, "\u53d6\u6d88", this.originX + 94, this.originY + 108, 16777215, 255, Graphics.TOP | Graphics.LEFT);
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
        this.bufferGraphics.drawImage(this.mapImage, this.originX + 4, (this.screenHeight - 123) / 2 + 5, Graphics.TOP | Graphics.LEFT);
        this.drawClippedBuffer(this.titleLabelImage, (this.screenWidth - 49) / 2, 20, 46, 0, 49, 13, Graphics.TOP | Graphics.LEFT);
        this.mapImage = null;
        this.titleLabelImage = null;
        System.gc();
    }

    /**
     * Recomputes cell 0 on every call but writes only the requested cell's slot. Callers must call
     * this once for each cell they need.
     */
    public final void setCellPosition(int cell) {
        this.tribeX[0] = this.originX + 54;
        this.tribeY[0] = (this.screenHeight - 123) / 2 + 96;
        // These offsets from cell 0 must match the ones in setLabelPosition, or labels will drift
        // away from their cells.
        switch (cell) {
            case 0:
                break;
            case 1:
                this.tribeX[1] = this.tribeX[0] + 27;
                this.tribeY[1] = this.tribeY[0] - 5;
                break;
            case 2:
                this.tribeX[2] = this.tribeX[0] + 43;
                this.tribeY[2] = this.tribeY[0] - 15;
                break;
            case 3:
                this.tribeX[3] = this.tribeX[0] - 20;
                this.tribeY[3] = this.tribeY[0] - 1;
                break;
            case 4:
                this.tribeX[4] = this.tribeX[0];
                this.tribeY[4] = this.tribeY[0] - 16;
                break;
            case 5:
                this.tribeX[5] = this.tribeX[0] + 10;
                this.tribeY[5] = this.tribeY[0] - 33;
                break;
            case 6:
                this.tribeX[6] = this.tribeX[0] + 29;
                this.tribeY[6] = this.tribeY[0] - 45;
                break;
            case 7:
                this.tribeX[7] = this.tribeX[0] - 39;
                this.tribeY[7] = this.tribeY[0] - 25;
                break;
            case 8:
                this.tribeX[8] = this.tribeX[0] - 31;
                this.tribeY[8] = this.tribeY[0] - 39;
                break;
            case 9:
                this.tribeX[9] = this.tribeX[0] - 11;
                this.tribeY[9] = this.tribeY[0] - 33;
                break;
            case 10:
                this.tribeX[10] = this.tribeX[0] - 19;
                this.tribeY[10] = this.tribeY[0] - 57;
                break;
            case 11:
                this.tribeX[11] = this.tribeX[0] - 1;
                this.tribeY[11] = this.tribeY[0] - 59;
                break;
            case 12:
                this.tribeX[12] = this.tribeX[0] + 20;
                this.tribeY[12] = this.tribeY[0] - 60;
                break;
            case 13:
                this.tribeX[13] = this.tribeX[0] - 10;
                this.tribeY[13] = this.tribeY[0] - 72;
                break;
            case 14:
                this.tribeX[14] = this.tribeX[0] + 13;
                this.tribeY[14] = this.tribeY[0] - 81;
        }

    }

    /**
     * Reads tribeX[0] and tribeY[0], so setCellPosition must already have run. A label sits at its
     * cell plus (4, -9): cell 2 gives (x0+47, y0-24).
     */
    public final void setLabelPosition(int cell) {
        this.regionMarkX = this.tribeX[0] + 4;
        this.regionMarkY = this.tribeY[0] - 9;
        switch (cell) {
            case 0:
            default:
                break;
            case 1:
                this.regionMarkX += 27;
                this.regionMarkY -= 5;
                break;
            case 2:
                this.regionMarkX += 43;
                this.regionMarkY -= 15;
                break;
            case 3:
                this.regionMarkX -= 20;
                --this.regionMarkY;
                break;
            case 4:
                this.regionMarkY -= 16;
                break;
            case 5:
                this.regionMarkX += 10;
                this.regionMarkY -= 33;
                break;
            case 6:
                this.regionMarkX += 29;
                this.regionMarkY -= 45;
                break;
            case 7:
                this.regionMarkX -= 39;
                this.regionMarkY -= 25;
                break;
            case 8:
                this.regionMarkX -= 31;
                this.regionMarkY -= 39;
                break;
            case 9:
                this.regionMarkX -= 11;
                this.regionMarkY -= 33;
                break;
            case 10:
                this.regionMarkX -= 19;
                this.regionMarkY -= 57;
                break;
            case 11:
                --this.regionMarkX;
                this.regionMarkY -= 59;
                break;
            case 12:
                this.regionMarkX += 20;
                this.regionMarkY -= 60;
                break;
            case 13:
                this.regionMarkX -= 10;
                this.regionMarkY -= 72;
                break;
            case 14:
                this.regionMarkX += 13;
                this.regionMarkY -= 81;
        }

    }

    /**
     * The three groups read playerTribes, side1Tribes and side2Tribes. Each group draws its first
     * tribeCounts[group] cells with the aux sprite chosen by charTypes[group]. A count above 15
     * would run past the 15-entry arrays.
     */
    public final void drawOwnedTribes() {
        for (int group = 0; group < CHAR_COUNT; ++group) {
            for (this.frameCount = 0; this.frameCount < this.tribeCounts[group]; ++this.frameCount) {
                if (group == 0) {
                    this.setLabelPosition(this.playerTribes[this.frameCount]);
                } else if (group == 1) {
                    this.setLabelPosition(this.side1Tribes[this.frameCount]);
                } else {
                    this.setLabelPosition(this.side2Tribes[this.frameCount]);
                }

                this.graphics.drawImage(this.regionMarkImages[this.charTypes[group]], this.regionMarkX, this.regionMarkY, Graphics.TOP | Graphics.LEFT);
            }
        }

    }

    /**
     * Reports whether currentTribe is among the first tribeCounts[0] entries of playerTribes. An empty
     * pool gives false. frameCount is left at the matching index, or at the count when there is no
     * match.
     */
    public final boolean playerHoldsCurrentTribe() {
        boolean found = false;

        for (this.frameCount = 0; this.frameCount < this.tribeCounts[SIDE_PLAYER]; ++this.frameCount) {
            if (this.currentTribe == this.playerTribes[this.frameCount]) {
                found = true;
                break;
            }
        }

        return found;
    }



  /** Number of characters */
  final static int CHAR_COUNT = 3;

  /** Number of tribes, and the length of each side's tribe list */
  final static int TRIBE_COUNT = 15;

  final static int DRAWIMAGE_COUNT = 7;

  final static byte SUBSCREEN_VERSUS = 64;

  final static byte STATE_GAME_CLEARED = 21;
  final static byte STATE_GAME_OVER = 22;

  final static byte ACTION_IDLE = 71;
  final static byte ACTION_HANDLED = 72;
  final static byte ACTION_PROCEED = 73;

  final static byte SIDE_PLAYER = 0;
  final static byte SIDE_ONE = 1;
  final static byte SIDE_TWO = 2;

  final static byte ARROW_UP = 0;


  /** Whether the player holds the given tribe. */
  public final boolean playerHoldsTribe(int tribe){
    for(frameCount = 0;frameCount < tribeCounts[SIDE_PLAYER];frameCount++){
      if(tribe == playerTribes[frameCount]){
        return true;
      }
    }
    return false;
  }

  /** Whether the player holds any of the regions linked to the current target region. */
  public final boolean playerHoldsLinkedTribe(){
    // currentTribe 0..13 names a target cell, and each case lists the cells linked to it. Any other
    // value counts as having no link.
    switch(currentTribe){
      case 0:
        return playerHoldsTribe(3) || playerHoldsTribe(4) ||playerHoldsTribe(1);
      case 1:
        return playerHoldsTribe(0) || playerHoldsTribe(4) ||playerHoldsTribe(5) ||playerHoldsTribe(6) ||playerHoldsTribe(2);
      case 2:
        return playerHoldsTribe(1);
      case 3:
        return playerHoldsTribe(0) || playerHoldsTribe(8) ||playerHoldsTribe(9) ||playerHoldsTribe(4) ||playerHoldsTribe(7);
      case 4:
        return playerHoldsTribe(0) || playerHoldsTribe(9) ||playerHoldsTribe(5) ||playerHoldsTribe(1) ||playerHoldsTribe(3);
      case 5:
        return playerHoldsTribe(1) || playerHoldsTribe(4) ||playerHoldsTribe(9) ||playerHoldsTribe(12) ||playerHoldsTribe(6) ||playerHoldsTribe(10);
      case 6:
        return playerHoldsTribe(1) || playerHoldsTribe(12) ||playerHoldsTribe(5);
      case 7:
        return playerHoldsTribe(3) || playerHoldsTribe(8);
      case 8:
        return playerHoldsTribe(3) || playerHoldsTribe(7) ||playerHoldsTribe(9) ||playerHoldsTribe(10);
      case 9:
        return playerHoldsTribe(3) || playerHoldsTribe(8) ||playerHoldsTribe(10) ||playerHoldsTribe(5) ||playerHoldsTribe(4);
      case 10:
        return playerHoldsTribe(8) || playerHoldsTribe(9) ||playerHoldsTribe(5) ||playerHoldsTribe(11) ||playerHoldsTribe(13);
      case 11:
        return playerHoldsTribe(10) || playerHoldsTribe(12) ||playerHoldsTribe(13);
      case 12:
        return playerHoldsTribe(6) || playerHoldsTribe(5) ||playerHoldsTribe(11) ||playerHoldsTribe(13);
      case 13:
        return playerHoldsTribe(10) || playerHoldsTribe(11) ||playerHoldsTribe(12);
      default:
        return false;
    }
  }

  /**
   * 根据权重判定，是否通过挑战
   */
  public final boolean rollChallengeWin(int level){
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
  public final void addTribe(byte sideType,byte tribe){
    // Side one is checked before side two, so if both hold the same id the entry goes to side1Tribes.
    // Any sideType matching neither computer side lands in playerTribes. There is no bound check, so a
    // list already holding TRIBE_COUNT entries throws ArrayIndexOutOfBoundsException.
    if(charTypes[SIDE_ONE] == sideType){
      side1Tribes[tribeCounts[SIDE_ONE]] = tribe;
      tribeCounts[SIDE_ONE]++;
      return;
    }
    if(charTypes[SIDE_TWO] == sideType){
      side2Tribes[tribeCounts[SIDE_TWO]] = tribe;
      tribeCounts[SIDE_TWO]++;
      return;
    }
    playerTribes[tribeCounts[SIDE_PLAYER]] = tribe;
    tribeCounts[SIDE_PLAYER]++;
  }

  /**
   * Whether the player's list holds tribe 14.
   */
  public final boolean playerHoldsFinalTribe(){
    // This scans all TRIBE_COUNT slots, not just the first tribeCounts[SIDE_PLAYER]. removeTribe
    // leaves the old value in the slot past the new count. Slots never written still hold 0, so
    // they never match 14.
    for(int index = 0;index < TRIBE_COUNT;index++){
      if (playerTribes[index] == 14) {
        return true;
      }
    }
    return false;
  }

  public final void advanceTurn(){
    boolean holdsFinalTribe = playerHoldsFinalTribe();
    // The cases fall through on purpose. When a side's sideEliminated entry is set, the next case runs
    // at once, so a computer side that has lost all its entries is skipped. Each case rechecks the
    // end conditions first, because the last challenge may have emptied or completed the player's
    // list.
    switch(turnSide){
      case 0:
        if(tribeCounts[SIDE_PLAYER] < 1){
          state = STATE_GAME_OVER;
          initPending = true;
          resultTimer = 0;
          return;
        }else if(tribeCounts[SIDE_PLAYER] > 14 && holdsFinalTribe){
          state = STATE_GAME_CLEARED;
          initPending = true;
          resultTimer = 0;
          return;
        }else if(!sideEliminated[SIDE_ONE]){
          turnSide = 1;
          chooseTarget(charTypes[SIDE_ONE],side1Tribes,tribeCounts[SIDE_ONE]);
          return;
        }
      case 1:
        if(tribeCounts[SIDE_PLAYER] < 1){
          state = STATE_GAME_OVER;
          initPending = true;
          resultTimer = 0;
          return;
        }else if(tribeCounts[SIDE_PLAYER] > 14 && holdsFinalTribe){
          state = STATE_GAME_CLEARED;
          initPending = true;
          resultTimer = 0;
          return;
        }else if(!sideEliminated[SIDE_TWO]){
          turnSide = 2;
          chooseTarget(charTypes[SIDE_TWO],side2Tribes,tribeCounts[SIDE_TWO]);
          return;
        }
      case 2:
        if(tribeCounts[SIDE_PLAYER] < 1){
          state = STATE_GAME_OVER;
          initPending = true;
          resultTimer = 0;
          return;
        }else if(tribeCounts[SIDE_PLAYER] > 14 && holdsFinalTribe){
          state = STATE_GAME_CLEARED;
          initPending = true;
          resultTimer = 0;
          return;
        }
        // All three phases have run, so the round returns to actionCode 0 and the pointer goes to the
        // current target cell.
        gamePhase = 0;
        turnSide = 0;
        setCellPosition(currentTribe);
    }
  }

  /**
   * For a computer side, this picks its next target and classifies it. A target held by the player
   * gives gamePhase 6 and actionCode ACTION_IDLE. One held by the other computer side gives 13.
   * An unheld target gives 10 for side one or 11 for side two. For any other sideType, currentTribe is
   * kept and only the computer side holding it is recorded in secondCharType.
   */
  public final void chooseTarget(byte sideType,byte []ownedTribes,byte ownedCount){
    boolean ok = false;
    byte active = 0;
    if(sideType == charTypes[SIDE_ONE]){
      currentTribe = pickTargetTribe(sideType, ownedTribes, ownedCount);
      ok = false;
      active = 0;
      for(loopIndex = 0; loopIndex < tribeCounts[SIDE_PLAYER]; loopIndex++){
        if(currentTribe == playerTribes[loopIndex]){
          ok = true;
          // Here SIDE_ONE and SIDE_TWO mean "held by the player" and "held by the other side",
          // not list indices.
          active = SIDE_ONE;
          break;
        }
      }
      if(!ok){
        for(loopIndex = 0; loopIndex < tribeCounts[SIDE_TWO]; loopIndex++){
          if(currentTribe == side2Tribes[loopIndex]){
            active = SIDE_TWO;
            break;
          }
        }
      }
      if(active == 0){
        gamePhase = 10;
      }else if(active == SIDE_ONE){
        gamePhase = 6;
        actionCode = ACTION_IDLE;
        secondCharType = sideType;
        finished = !ok;
      }else{
        gamePhase = 13;
        secondCharType = sideType;
      }
      dialogTick = 0;
      return;
    }else if(sideType == charTypes[SIDE_TWO]){
      currentTribe = pickTargetTribe(sideType, ownedTribes, ownedCount);
      ok = false;
      active = 0;
      for(loopIndex = 0; loopIndex < tribeCounts[SIDE_PLAYER]; loopIndex++){
        if(currentTribe == playerTribes[loopIndex]){
          ok = true;
          active = SIDE_ONE;
          break;
        }
      }
      if(!ok){
        for(loopIndex = 0; loopIndex < tribeCounts[SIDE_ONE]; loopIndex++){
          if(currentTribe == side1Tribes[loopIndex]){
            active = SIDE_TWO;
            break;
          }
        }
      }
      if(active == 0){
        gamePhase = 11;
      }else if(active == SIDE_ONE){
        gamePhase = 6;
        actionCode = ACTION_IDLE;
        secondCharType = sideType;
      }else{
        gamePhase = 13;
        secondCharType = sideType;
      }
      dialogTick = 0;
      return;
    }else{
      for(loopIndex = 0; loopIndex < tribeCounts[SIDE_ONE]; loopIndex++){
        if(currentTribe == side1Tribes[loopIndex]){
          ok = true;
          active = SIDE_ONE;
          break;
        }
      }
      if(!ok){
        for(loopIndex = 0; loopIndex < tribeCounts[SIDE_TWO]; loopIndex++){
          if(currentTribe == side2Tribes[loopIndex]){
            active = SIDE_TWO;
            break;
          }
        }
      }
      if(active != 0){
        if(active == SIDE_ONE){
          secondCharType = charTypes[SIDE_ONE];
          dualChar = true;
          playerAttacks = 1;
        }else{
          secondCharType = charTypes[SIDE_TWO];
          dualChar = true;
          playerAttacks = 1;
        }
      }
      dialogTick = 0;
      return;
    }
  }

  /**
   * The frame is 110×70 at offset (5,22) from the origin. drawTallPanel draws the same frame 3
   * pixels higher and 5 pixels taller.
   */
  public final void drawPanelPink(){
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
    drawClipped(frameCornersImage,originX + 4,originY + 21,0,0,6,6,Graphics.TOP | Graphics.LEFT);
    drawClipped(frameCornersImage,originX + 111,originY + 21,6,0,6,6,Graphics.TOP | Graphics.LEFT);
    drawClipped(frameCornersImage,originX + 4,originY + 88,12,0,6,6,Graphics.TOP | Graphics.LEFT);
    drawClipped(frameCornersImage,originX + 111,originY + 88,18,0,6,6,Graphics.TOP | Graphics.LEFT);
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
    drawClipped(frameCornersImage,originX + 4,originY + 18,0,0,6,6,Graphics.TOP | Graphics.LEFT);
    drawClipped(frameCornersImage,originX + 111,originY + 18,6,0,6,6,Graphics.TOP | Graphics.LEFT);
    drawClipped(frameCornersImage,originX + 4,originY + 90,12,0,6,6,Graphics.TOP | Graphics.LEFT);
    drawClipped(frameCornersImage,originX + 111,originY + 90,18,0,6,6,Graphics.TOP | Graphics.LEFT);
    // This is a black box under the pointer sprite drawn next.
    graphics.fillRect(originX + 11,originY + 27,12,16);
    drawClipped(screenImages[0],originX +11,originY +26,ARROW_UP,ARROW_UP,12,15,Graphics.TOP | Graphics.LEFT);
  }

  public final void drawSideOneChallenge(){
    // Driven once per call by dialogTick: 0 to 29 announce the challenge, 30 to 49 point at the
    // target, 50 rolls, and 51 to 80 show the result.
    if(dialogTick >= 0 && dialogTick < 30){
      drawPanelPink();
      graphics.drawString(GameText.heroNames[charTypes[SIDE_ONE]],originX+45,originY+35,Graphics.TOP | Graphics.LEFT);
      graphics.drawString( " 挑战  " + GameText.tribeNames[currentTribe],originX+15,originY+63,Graphics.TOP | Graphics.LEFT);
    }else if(dialogTick >= 30 && dialogTick < 40){
      if (dialogTick == 30) {
        // Cell positions are computed once, on the first pointer frame, and reused until frame 49.
        setCellPosition(currentTribe);
      }
      drawClipped(screenImages[0],tribeX[currentTribe]-6,tribeY[currentTribe]-11,ARROW_UP,ARROW_UP,12,15,Graphics.TOP | Graphics.LEFT);
    }else if(dialogTick >= 40 && dialogTick < 50){
      drawClipped(screenImages[0],tribeX[currentTribe]+5,tribeY[currentTribe]-9,12,0,11,15,Graphics.TOP | Graphics.LEFT);
    }else if(dialogTick == 50){
      // Frame 50 is hit exactly once per pass, so the roll and any gain of the target happen once.
      captured = rollChallengeWin(battleCount);
      if(captured) addTribe(charTypes[SIDE_ONE],currentTribe);
    }else if(dialogTick >= 51 && dialogTick <= 80){
      drawPanelPink();
      graphics.drawString(GameText.heroNames[charTypes[SIDE_ONE]],originX+45,originY+35,Graphics.TOP | Graphics.LEFT);
      if(captured){
        graphics.drawString("占领了" + GameText.tribeNames[currentTribe] + " !",originX+15,originY+63,Graphics.TOP | Graphics.LEFT);
      }else{
        graphics.drawString(GameText.tribeNames[currentTribe],originX+35,originY+58,Graphics.TOP | Graphics.LEFT);
        graphics.drawString("挑战失败!",originX+35,originY+73,Graphics.TOP | Graphics.LEFT);
      }
      // At frame 80 the result is resolved and the tick restarts from 0.
      if(dialogTick == 80){
        advanceTurn();
        dialogTick = 0;
        return;
      }
    }
    if(dialogTick  < 80) dialogTick++;
  }

  public final void drawSideTwoChallenge(){
    if(dialogTick >= 0 && dialogTick < 30){
      drawPanelPink();
      graphics.drawString(GameText.heroNames[charTypes[SIDE_TWO]],originX+45,originY+35,Graphics.TOP | Graphics.LEFT);
      graphics.drawString( " 挑战  " + GameText.tribeNames[currentTribe],originX+15,originY+63,Graphics.TOP | Graphics.LEFT);
    }else if(dialogTick >= 30 && dialogTick < 40){
      if (dialogTick == 30) {
        setCellPosition(currentTribe);
      }
      drawClipped(screenImages[0],tribeX[currentTribe]-6,tribeY[currentTribe]-11,ARROW_UP,ARROW_UP,12,15,Graphics.TOP | Graphics.LEFT);
    }else if(dialogTick >= 40 && dialogTick < 50){
      drawClipped(screenImages[0],tribeX[currentTribe]+5,tribeY[currentTribe]-9,12,0,11,15,Graphics.TOP | Graphics.LEFT);
    }else if(dialogTick == 50){
      captured = rollChallengeWin(battleCount);
      if(captured) addTribe(charTypes[SIDE_TWO],currentTribe);
    }else if(dialogTick >= 51 && dialogTick <= 80){
      drawPanelPink();
      graphics.drawString(GameText.heroNames[charTypes[SIDE_TWO]],originX+45,originY+35,Graphics.TOP | Graphics.LEFT);
      if(captured){
        graphics.drawString(" 占领了" + GameText.tribeNames[currentTribe] + "!",originX+15,originY+63,Graphics.TOP | Graphics.LEFT);
      }else{
        graphics.drawString(GameText.tribeNames[currentTribe],originX+35,originY+58,Graphics.TOP | Graphics.LEFT);
        graphics.drawString("挑战失败!",originX+35,originY+73,Graphics.TOP | Graphics.LEFT);
      }
      if(dialogTick == 80){
        advanceTurn();
        dialogTick = 0;
        return;
      }
    }
    if(dialogTick  < 90) dialogTick++;
  }

  /**
   * 选择挑战目标
   *
   * @param sideType 人物编号
   * @param ownedTribes 该人物已有的编号
   * @param size 编号数量
   */
  public final byte pickTargetTribe(byte sideType,byte []ownedTribes,byte size){
    int ownedIndex = 0;
    byte candidate = 0;

    // A computer side with no entries always targets a fixed cell: 8 for side one, 12 for side
    // two. Only these returns assign currentTribe here; callers assign the other results themselves.
    if(tribeCounts[SIDE_ONE] < 1 && sideType == charTypes[SIDE_ONE]){
      return currentTribe = 8;
    }else if(tribeCounts[SIDE_TWO] < 1 && sideType == charTypes[SIDE_TWO]){
      return currentTribe = 12;
    }

    // This walks the side's own entries in order. It returns the first tribe from that entry's
    // GameText list that the side does not hold yet. rivalFromTribe is left at the entry being
    // examined, and drawDefeatAlert later hands that entry over. When no list yields a tribe, 14 is
    // returned.
    for(ownedIndex = 0; ownedIndex < size; ownedIndex++){
      rivalFromTribe = ownedTribes[ownedIndex];
      switch(ownedTribes[ownedIndex]){
        case 0:
          candidate = findUnheldTribe(GameText.linkedTribes0.length, size, GameText.linkedTribes0, ownedTribes, ownedIndex);
          break;

        case 1:
          candidate = findUnheldTribe(GameText.linkedTribes1.length, size, GameText.linkedTribes1, ownedTribes, ownedIndex);
          break;

        case 2:
          candidate = findUnheldTribe(GameText.linkedTribes2.length, size, GameText.linkedTribes2, ownedTribes, ownedIndex);
          break;

        case 3:
          candidate = findUnheldTribe(GameText.linkedTribes3.length, size, GameText.linkedTribes3, ownedTribes, ownedIndex);
          break;

        case 4:
          candidate = findUnheldTribe(GameText.linkedTribes4.length, size, GameText.linkedTribes4, ownedTribes, ownedIndex);
          break;

        case 5:
          candidate = findUnheldTribe(GameText.linkedTribes5.length, size, GameText.linkedTribes5, ownedTribes, ownedIndex);
          break;

        case 6:
          candidate = findUnheldTribe(GameText.linkedTribes6.length, size, GameText.linkedTribes6, ownedTribes, ownedIndex);
          break;

        case 7:
          candidate = findUnheldTribe(GameText.linkedTribes7.length, size, GameText.linkedTribes7, ownedTribes, ownedIndex);
          break;

        case 8:
          candidate = findUnheldTribe(GameText.linkedTribes8.length, size, GameText.linkedTribes8, ownedTribes, ownedIndex);
          break;

        case 9:
          candidate = findUnheldTribe(GameText.linkedTribes9.length, size, GameText.linkedTribes9, ownedTribes, ownedIndex);
          break;
        case 10:
          candidate = findUnheldTribe(GameText.linkedTribes10.length, size, GameText.linkedTribes10, ownedTribes, ownedIndex);
          break;

        case 11:
          candidate = findUnheldTribe(GameText.linkedTribes11.length, size, GameText.linkedTribes11, ownedTribes, ownedIndex);
          break;

        case 12:
          candidate = findUnheldTribe(GameText.linkedTribes12.length, size, GameText.linkedTribes12, ownedTribes, ownedIndex);
          break;

        case 13:
          candidate = findUnheldTribe(GameText.linkedTribes13.length, size, GameText.linkedTribes13, ownedTribes, ownedIndex);
          break;
      }
      if(candidate != -1){
        return candidate;
      }
    }
    return 14;
  }

  /** Returns the first code of the list that is not among the given values, or -1. */
  public final byte findUnheldTribe(int linkCount,byte size,String []links,byte []ownedTribes,int offset){
    int linkIndex = 0;
    int i = 0;
    int held = 0;
    byte linkedTribe = 0;
    for(linkIndex = 0; linkIndex < linkCount; linkIndex ++){
      held = 0;
      // Each code is a decimal string. A non-numeric one throws NumberFormatException, and values
      // outside the byte range wrap in the cast. Example: links {"3","4","1"}, ownedTribes {3,1}, size 2
      // returns 4.
      linkedTribe = (byte)Integer.parseInt(links[linkIndex]);
      for(i = 0; i < size; i++){
        if(linkedTribe == ownedTribes[i]) {
          held = 1;
          break;
        }
      }
      if(held == 0){
        return linkedTribe;
      }
    }
    return -1;
  }

  public final boolean playerHoldsAllOtherTribes(){
    // This is true only at exactly 14 entries, not above.
    if(tribeCounts[SIDE_PLAYER] == 14) {
      return true;
    }
    return false;
  }

  public final void drawChallengeNotice(){
    if(dialogTick < 30){
      drawTallPanel();
      graphics.drawString(GameText.heroNames[secondCharType],originX + 25,originY + 39,Graphics.TOP | Graphics.LEFT);
      if(secondCharType == charTypes[SIDE_ONE]){
        graphics.drawString("向" + GameText.heroNames[charTypes[SIDE_TWO]],originX + 25,originY + 54,Graphics.TOP | Graphics.LEFT);
      }else{
        graphics.drawString("向" + GameText.heroNames[charTypes[SIDE_ONE]],originX + 25,originY + 54,Graphics.TOP | Graphics.LEFT);
      }
      graphics.drawString("挑战!",originX + 25,originY + 69,Graphics.TOP | Graphics.LEFT);
    }else if(dialogTick >= 30 && dialogTick < 40){
      if (dialogTick == 30) {
        setCellPosition(currentTribe);
      }
      drawClipped(screenImages[0],tribeX[currentTribe]-6,tribeY[currentTribe]-11,0,0,12,15,Graphics.TOP | Graphics.LEFT);
    }else if(dialogTick >= 40 && dialogTick < 50){
      drawClipped(screenImages[0],tribeX[currentTribe]+5,tribeY[currentTribe]-9,12,0,11,15,Graphics.TOP | Graphics.LEFT);
    }else{
      // Reached from frame 50 on. The outcome is rolled here and passed on as gamePhase 14 on
      // success or 15 on failure.
      actionCode = ACTION_IDLE;
      dialogTick = 0;
      if(rollChallengeWin(battleCount)){
        gamePhase = 14;
      }else {
        gamePhase = 15;
      }
    }
    if(dialogTick <= 50) dialogTick++;
  }

  public final void drawOccupiedAlert(){
    // The actionCode check makes the transfer run once. It moves to ACTION_HANDLED while the dialog
    // keeps redrawing. The challenger secondCharType takes currentTribe from the other computer side.
    if(actionCode == ACTION_IDLE){
      actionCode  = ACTION_HANDLED;
      if(secondCharType == charTypes[SIDE_ONE]){
        addTribe(secondCharType,currentTribe);
        removeTribe(charTypes[SIDE_TWO],currentTribe);
      }else{
        addTribe(secondCharType,currentTribe);
        removeTribe(charTypes[SIDE_ONE],currentTribe);
      }
      dialogTick = 0;
    }
    drawPanelPink();
    graphics.drawString(GameText.heroNames[secondCharType],originX+45,originY+35,Graphics.TOP | Graphics.LEFT);
    if(secondCharType == charTypes[SIDE_ONE]){
      graphics.drawString("占领了" + GameText.heroNames[charTypes[SIDE_TWO]] + " !",originX+15,originY+63,Graphics.TOP | Graphics.LEFT);
    }else{
      graphics.drawString("占领了" + GameText.heroNames[charTypes[SIDE_ONE]] + " !",originX+15,originY+63,Graphics.TOP | Graphics.LEFT);
    }
    // dialogTick is not reset here, so once it reaches 30, advanceTurn runs on every call.
    if(dialogTick >= 30){
      advanceTurn();
    }else dialogTick++;
  }

  public final void drawDefeatAlert(){
    if(actionCode == ACTION_IDLE){
      actionCode = ACTION_HANDLED;
      // On a failed challenge, the challenger gives up rivalFromTribe, the entry chosen in pickTargetTribe,
      // to the other computer side.
      removeTribe(secondCharType,rivalFromTribe);
      if(secondCharType == charTypes[SIDE_ONE]){
        addTribe(charTypes[SIDE_TWO],rivalFromTribe);
      }else{
        addTribe(charTypes[SIDE_ONE],rivalFromTribe);
      }
      dialogTick = 0;
    }
    drawPanelPink();
    graphics.drawString(GameText.heroNames[secondCharType],originX+45,originY+35,Graphics.TOP | Graphics.LEFT);
    if(secondCharType == charTypes[SIDE_ONE]){
      graphics.drawString(GameText.heroNames[charTypes[SIDE_TWO]],originX+35,originY+58,Graphics.TOP | Graphics.LEFT);
    }else{
      graphics.drawString(GameText.heroNames[charTypes[SIDE_ONE]],originX+35,originY+58,Graphics.TOP | Graphics.LEFT);
    }
    graphics.drawString("挑战失败!",originX+35,originY+73,Graphics.TOP | Graphics.LEFT);
    if(dialogTick >= 30){
      advanceTurn();
    }else dialogTick++;
  }

  public final void drawConfirmDialog(){
    if(dialogTick < 10){
      if (dialogTick == 0) {
        setCellPosition(currentTribe);
      }
      drawClipped(screenImages[0],tribeX[currentTribe]-6,tribeY[currentTribe]-11,0,0,12,15,Graphics.TOP | Graphics.LEFT);
    }else if(dialogTick >= 10 && dialogTick < 20){
      drawClipped(screenImages[0],tribeX[currentTribe]+5,tribeY[currentTribe]-9,12,0,11,15,Graphics.TOP | Graphics.LEFT);
    }else{
      drawPanelGreen();
      graphics.fillRect(originX + 11,originY + 27,12,16);
      drawClipped(screenImages[0],originX + 11,originY + 26,0,0,12,15,Graphics.TOP | Graphics.LEFT);
      graphics.drawString(GameText.heroNames[secondCharType] + "向你",originX+27,originY+28,Graphics.TOP | Graphics.LEFT);
      graphics.drawString("请求挑战",originX+27,originY+43,Graphics.TOP | Graphics.LEFT);
      // A yesNoCursor of 0 highlights the first option in red; any other value highlights the
      // second.
      if(yesNoCursor == 0){
        graphics.setColor(0xff,0,0);
        graphics.drawString("[确定]",originX+20,originY+73,Graphics.TOP | Graphics.LEFT);
        graphics.setColor(99,115,140);
        graphics.drawString("[拒绝]",originX+66,originY+73,Graphics.TOP | Graphics.LEFT);
      }else{
        graphics.setColor(99,115,140);
        graphics.drawString("[确定]",originX+20,originY+73,Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xff,0,0);
        graphics.drawString("[拒绝]",originX+66,originY+73,Graphics.TOP | Graphics.LEFT);
      }
    }
    if(dialogTick <= 20){
      dialogTick++;
    }else if(dialogTick == 21){
      finished = true;
    }
    // inputDelay sets finished on the third call whatever dialogTick is. finished can therefore
    // turn true before the pointer frames end.
    if(!finished && inputDelay >= 2){
        finished = true;
    }else if(!finished && inputDelay < 2){
      inputDelay++;
    }
    // ACTION_PROCEED restarts the round: the flags and counters are cleared, and subScreen gets
    // SUBSCREEN_VERSUS.
    if(actionCode == ACTION_PROCEED){
        actionCode = ACTION_IDLE;
        finished = false;
        inputDelay = 0;
        loadLoadingImage();
        initPending = true;
        resetRound();
        subScreen = SUBSCREEN_VERSUS;
        resetBattle();
        frameCount = 0;
        animTick = 0;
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
    drawClipped(frameCornersImage,originX + 4,originY + 21,0,0,6,6,Graphics.TOP | Graphics.LEFT);
    drawClipped(frameCornersImage,originX + 111,originY + 21,6,0,6,6,Graphics.TOP | Graphics.LEFT);
    drawClipped(frameCornersImage,originX + 4,originY + 88,12,0,6,6,Graphics.TOP | Graphics.LEFT);
    drawClipped(frameCornersImage,originX + 111,originY + 88,18,0,6,6,Graphics.TOP | Graphics.LEFT);
  }

  public final void drawOccupiedMessage(){
    if(actionCode == ACTION_IDLE){
      actionCode = ACTION_HANDLED;
      // The selection is resolved only for gamePhase 7. The actionCode change keeps this to the first
      // frame.
      if(gamePhase == 7){
        giveTribeToOpponent();
      }
    }
    drawPanelGreen();
    graphics.drawString("你的部族被占领",originX+21,originY+28,Graphics.TOP | Graphics.LEFT);
    graphics.drawString("了.",originX+16,originY+58,Graphics.TOP | Graphics.LEFT);
    graphics.setColor(0xff,0,0);
    graphics.drawString("[确定]",originX+43,originY+73,Graphics.TOP | Graphics.LEFT);
  }

  public final void drawTerritoryMessage(){
    if(actionCode == ACTION_IDLE){
      actionCode  = ACTION_HANDLED;
    }
    drawPanelGreen();
    graphics.drawString(GameText.heroNames[secondCharType] + "的",originX+45,originY+28,Graphics.TOP | Graphics.LEFT);
    graphics.drawString("部族被占领了.",originX+25,originY+43,Graphics.TOP | Graphics.LEFT);
    graphics.setColor(0xff,0,0);
    graphics.drawString("[确定]",originX+43,originY+65,Graphics.TOP | Graphics.LEFT);
  }

  public final void removeTribe(byte sideType,byte tribe){
    boolean found = false;
    int index = 0;
    // Once the tribe is found, each later slot takes its right neighbour, and the loop bound
    // shrinks with the count. Example: [2,5,7] with count 3, removing 5, gives [2,7] with count 2,
    // and slot 2 still holds 7.
    if(sideType == charTypes[SIDE_PLAYER]){
      for(index = 0;index < tribeCounts[SIDE_PLAYER];index++){
        if(tribe == playerTribes[index]) {
          found = true;
          tribeCounts[SIDE_PLAYER]--;
        }
        if(found){
          playerTribes[index] = playerTribes[index + 1];
        }
      }
    }else if(sideType == charTypes[SIDE_ONE]){
      for(index = 0;index < tribeCounts[SIDE_ONE];index++){
        if(tribe == side1Tribes[index]) {
          found = true;
          tribeCounts[SIDE_ONE]--;
        }
        if(found){
          side1Tribes[index] = side1Tribes[index + 1];
        }
      }
      // A computer side that loses its last entry is marked done, so advanceTurn skips it
      // from then on.
      if(tribeCounts[SIDE_ONE] < 1){
        sideEliminated[SIDE_ONE] = true;
      }
    }else{
      for(index = 0;index < tribeCounts[SIDE_TWO];index++){
        if(tribe == side2Tribes[index]) {
          found = true;
          tribeCounts[SIDE_TWO]--;
        }
        if(found){
          side2Tribes[index] = side2Tribes[index + 1];
        }
      }
      if(tribeCounts[SIDE_TWO] < 1){
        sideEliminated[SIDE_TWO] = true;
      }
    }
  }



    public final void drawTribeLockedDialog()
    {
        drawPanelGreen();
        graphics.drawString("\u53EA\u6709\u628A\u6240\u6709\u7684\u90E8\u65CF", originX + 13, originY + 28, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("\u5360\u9886\u4E86,\u624D\u80FD\u6311\u6218.", originX + 13, originY + 43, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xff, 0, 0);
        graphics.drawString("[\u786E\u5B9A]", originX + 43, originY + 73, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawModeMenu()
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
        drawClipped(frameCornersImage, 1, screenHeight - 58, 0, 0, 6, 6, Graphics.TOP | Graphics.LEFT);
        drawClipped(frameCornersImage, 54, screenHeight - 58, 6, 0, 6, 6, Graphics.TOP | Graphics.LEFT);
        drawClipped(frameCornersImage, 1, screenHeight - 5, 12, 0, 6, 6, Graphics.TOP | Graphics.LEFT);
        drawClipped(frameCornersImage, 54, screenHeight - 5, 18, 0, 6, 6, Graphics.TOP | Graphics.LEFT);
        // The field frameCount doubles as the loop index. It is left at 3 afterwards unless the
        // two-character branch below resets it.
        frameCount = 0;
        while(frameCount < 3) 
        {
            if(modeChoice == frameCount)
                graphics.setColor(0xff, 0, 0);
            else
                graphics.setColor(99, 115, 140);
            // The three mode names sit at screenHeight - 50, -35 and -20, and the entry at
            // modeChoice is drawn in red.
            graphics.drawString(GameText.modeNames[frameCount], 12, screenHeight - (50 - frameCount * 15), Graphics.TOP | Graphics.LEFT);
            frameCount++;
        }
        // Phase 73 triggers the chosen mode once; moving to 71 keeps it from firing again on the
        // next frame.
        if(actionCode == ACTION_PROCEED)
        {
            actionCode = ACTION_IDLE;
            finished = false;
            inputDelay = 0;
            loadLoadingImage();
            if(modeChoice == 2)
            {
                subScreen = 61;
                initPending = true;
                alreadyTrained = true;
            } else
            if(modeChoice == 1)
            {
                initPending = true;
                // When recordLoaded is set, choosing entry 1 only sets initPending and starts
                // nothing.
                if(!recordLoaded)
                {
                    if(battleCount == 0)
                        resetLevel();
                    else
                        resetRound();
                    // Two characters go straight to a battle with state unchanged. A single
                    // character moves to state 4 instead.
                    if(dualChar)
                    {
                        subScreen = SUBSCREEN_VERSUS;
                        resetBattle();
                        frameCount = 0;
                        animTick = 0;
                    } else
                    {
                        state = 4;
                        subScreen = 54;
                    }
                }
            }
        }
    }

    public final void drawExploreAnimation()
    {
        // Frames 0–2 nudge the marker by ±2 pixels around its tribe position. Any later frame puts
        // it at (-2, -2), resolves the move and hands off to the explore result or the region
        // info.
        if(moveFrame == 0)
            graphics.drawImage(mapMarkerImage, tribeX[currentTribe] - 2, tribeY[currentTribe] - 2, Graphics.TOP | Graphics.LEFT);
        else
        if(moveFrame == 1)
            graphics.drawImage(mapMarkerImage, tribeX[currentTribe] + 2, tribeY[currentTribe] - 2, Graphics.TOP | Graphics.LEFT);
        else
        if(moveFrame == 2)
            graphics.drawImage(mapMarkerImage, tribeX[currentTribe] + 2, tribeY[currentTribe] + 2, Graphics.TOP | Graphics.LEFT);
        else
        {
            graphics.drawImage(mapMarkerImage, tribeX[currentTribe] - 2, tribeY[currentTribe] - 2, Graphics.TOP | Graphics.LEFT);
            // Phase 71 makes drawRegionInfo redo its hero-region lookup on its next call.
            actionCode = ACTION_IDLE;
            if(rollExploreEvent())
            {
                gamePhase = 2;
                // drawExploreResult counts resultTimer up from here and switches to the region info
                // at 25.
                resultTimer = 0;
            } else
            {
                gamePhase = 3;
            }
        }
        // frame stops at 3, so later calls keep taking the final branch. It must go back to 0
        // before the animation can run again.
        if(moveFrame < 3)
            moveFrame++;
    }

    public final void drawMapScreen()
    {
        drawBackBuffer();
        // gamePhase 4 draws the marker itself with a shake offset, and actionCodes 2 and 3
        // repaint the back buffer over the map. The plain marker is drawn only in the other
        // states, and only while turnSide is 0.
        if(turnSide == 0 && gamePhase != 2 && gamePhase != 3 && gamePhase != 4)
            graphics.drawImage(mapMarkerImage, tribeX[currentTribe], tribeY[currentTribe], Graphics.TOP | Graphics.LEFT);
        drawOwnedTribes();
        switch(gamePhase)
        {
        case 1:
            drawModeMenu();
            break;

        case 2:
            drawExploreResult();
            break;

        case 3:
            drawRegionInfo();
            break;

        case 4:
            drawExploreAnimation();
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
        // inputDelay = 0: two calls raise the counter to 2 and the third sets the flag. The
        // dialog methods called above advance the same counter. In their states it therefore moves
        // twice per call, and finished arrives one call sooner.
        if(!finished && inputDelay >= 2)
        {
            finished = true;
            return;
        }
        if(!finished && inputDelay < 2)
            inputDelay++;
    }

    public final void drawNoMoreChances()
    {
        drawPanelGreen();
        graphics.drawString("\u63A2\u7D22\u673A\u4F1A\u5168\u90E8\u4F7F", originX + 15, originY + 36, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("\u7528\u4E86.", originX + 15, originY + 51, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xff, 0, 0);
        graphics.drawString("[\u786E\u5B9A]", originX + 43, originY + 66, Graphics.TOP | Graphics.LEFT);
        if(!finished && inputDelay >= 2)
        {
            finished = true;
            return;
        }
        if(!finished && inputDelay < 2)
            inputDelay++;
    }

    public final void drawAlreadyTrained()
    {
        drawPanelGreen();
        graphics.drawString("\u5DF2\u7ECF\u4FEE\u70BC\u8FC7\u4E86.", originX + 29, originY + 36, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xff, 0, 0);
        graphics.drawString("[\u786E\u5B9A]", originX + 43, originY + 66, Graphics.TOP | Graphics.LEFT);
        if(!finished && inputDelay >= 2)
        {
            finished = true;
            return;
        }
        if(!finished && inputDelay < 2)
            inputDelay++;
    }

    public final void drawCannotChallenge()
    {
        drawPanelGreen();
        graphics.drawString("\u65E0\u6CD5\u6311\u6218!", originX + 33, originY + 36, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0xff, 0, 0);
        graphics.drawString("[\u786E\u5B9A]", originX + 43, originY + 66, Graphics.TOP | Graphics.LEFT);
        if(!finished && inputDelay >= 2)
        {
            finished = true;
            return;
        }
        if(!finished && inputDelay < 2)
            inputDelay++;
    }

    public final void resetBattle()
    {
        flipped = false;
        throwPhase = 0;
        animFrame = 1;
        attempts = 1;
        roundSoundPending = true;
    }

    // Rolls for an item find while exploring; the chance grows with explore ability.
    public final boolean rollExploreEvent()
    {
        // The six found-item flags are cleared before the roll so that drawExploreResult shows
        // only this roll's find, and shows nothing from an earlier one when the roll misses.
        int chance = randomInt(100);
        foundJade = 0;
        foundGold = 0;
        foundSilver = 0;
        foundCards = 0;
        foundMaps = 0;
        foundGuide = 0;
        // Each point of exploreCards or tribeCounts[0] adds 5 to the threshold on top of a base
        // of 19. For example, ability 2 with one bonus gives 19 + 10 + 5 = 34, and the event fires
        // when the roll is below 34.
        exploreChance = 19 + exploreCards * 5 + tribeCounts[SIDE_PLAYER] * 5;
        // The cap keeps the threshold at or below 99, however large the two counts grow.
        if(exploreChance > 99)
            exploreChance = 99;
        if(chance < exploreChance)
        {
            // The second roll picks the find by band: below 10, 10–19 and 20–29 each take a tenth.
            // 30–59 and 70–99 each take three tenths, and 60–69 takes a tenth.
            int kind = randomInt(100);
            if(kind < 10)
            {
                foundJade = 1;
                // These counters are bytes, so ++ past 127 wraps to -128.
                jadeStones++;
            } else
            if(kind >= 10 && kind < 20)
            {
                foundGold = 1;
                goldStones++;
            } else
            if(kind >= 20 && kind < 30)
            {
                foundSilver = 1;
                silverStones++;
            } else
            if(kind >= 30 && kind < 60)
            {
                foundCards = 1;
                exploreCards++;
            } else
            if(kind >= 60 && kind < 70)
            {
                foundMaps = 1;
                treasureMaps++;
            } else
            if(kind >= 70 && kind < 100)
            {
                foundGuide = 1;
                guideStones++;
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
        if(foundJade > 0)
            graphics.drawString((new StringBuffer("\u83B7\u5F97")).append(GameText.itemNames[0]).append(" !").toString(), originX + 20, originY + 30, Graphics.TOP | Graphics.LEFT);
        else
        if(foundGold > 0)
            graphics.drawString((new StringBuffer("\u83B7\u5F97")).append(GameText.itemNames[1]).append(" !").toString(), originX + 20, originY + 30, Graphics.TOP | Graphics.LEFT);
        else
        if(foundSilver > 0)
            graphics.drawString((new StringBuffer("\u83B7\u5F97")).append(GameText.itemNames[2]).append(" !").toString(), originX + 20, originY + 30, Graphics.TOP | Graphics.LEFT);
        else
        if(foundCards > 0)
            graphics.drawString((new StringBuffer("\u83B7\u5F97")).append(GameText.itemNames[3]).append(" !").toString(), originX + 20, originY + 30, Graphics.TOP | Graphics.LEFT);
        else
        if(foundMaps > 0)
            graphics.drawString((new StringBuffer("\u83B7\u5F97")).append(GameText.itemNames[4]).append(" !").toString(), originX + 20, originY + 30, Graphics.TOP | Graphics.LEFT);
        else
        if(foundGuide > 0)
            graphics.drawString((new StringBuffer("\u83B7\u5F97")).append(GameText.itemNames[5]).append(" !").toString(), originX + 20, originY + 30, Graphics.TOP | Graphics.LEFT);
        if(foundCards > 0)
        {
            graphics.drawString("\u63A2\u7D22\u80FD\u529B", originX + 20, originY + 52, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("\u589E\u52A0 +5  ", originX + 20, originY + 67, Graphics.TOP | Graphics.LEFT);
        } else
        if(foundMaps > 0)
        {
            graphics.drawString("\u63A2\u7D22\u6B21\u6570", originX + 20, originY + 52, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("\u589E\u52A01\u6B21", originX + 20, originY + 67, Graphics.TOP | Graphics.LEFT);
        } else
        {
            graphics.drawString("--\u4E2A\u4EBA\u88C5\u5907", originX + 20, originY + 67, Graphics.TOP | Graphics.LEFT);
        }
        if(resultTimer >= 25)
            gamePhase = 3;
        else
            resultTimer++;
    }

    public final void drawRegionInfo()
    {
        // The lookup runs once per entry: actionCode 72 skips it on every later frame until something
        // sets 71 again.
        if(actionCode == ACTION_IDLE)
        {
            actionCode = ACTION_HANDLED;
            ownedByRival = false;
            // tribeCounts[1] and tribeCounts[2] must not exceed 15, the length of the region
            // arrays. List A is searched first, so a region in both lists shows the charTypes[1]
            // hero.
            for(int i = 0; i < tribeCounts[SIDE_ONE]; i++)
            {
                if(currentTribe == side1Tribes[i])
                {
                    ownedByRival = true;
                    ownerHero = charTypes[SIDE_ONE];
                    break;
                }
            }

            if(!ownedByRival)
            {
                for(int i = 0; i < tribeCounts[SIDE_TWO]; i++)
                {
                    if(currentTribe == side2Tribes[i])
                    {
                        ownedByRival = true;
                        ownerHero = charTypes[SIDE_TWO];
                        break;
                    }
                }
            }
        }
        byte rows = 0;
        drawBackBuffer();
        drawInfoFrame();
        if(!ownedByRival)
        {
            // Region 14's tribe name is drawn as two fixed lines instead of the single tribeNames
            // entry.
            if(currentTribe == 14)
            {
                graphics.drawString("\u963F\u6492\u62C9\u6BD4", originX + 45, originY + 7, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("\u4E9A\u65CF", originX + 45, originY + 21, Graphics.TOP | Graphics.LEFT);
            } else
            {
                graphics.drawString(GameText.tribeNames[currentTribe], originX + 45, originY + 12, Graphics.TOP | Graphics.LEFT);
            }
        } else
        {
            graphics.drawString(GameText.heroNames[ownerHero], originX + 45, originY + 12, Graphics.TOP | Graphics.LEFT);
        }
        graphics.drawString("\u6C14\u5019:", originX + 10, originY + 38, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("\u6B21\u6570:", originX + 10, originY + 52, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("\u96BE\u6613\u5EA6:", originX + 10, originY + 66, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("\u88C5\u5907:", originX + 10, originY + 80, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(GameText.weatherNames[weather], originX + 52, originY + 38, Graphics.TOP | Graphics.LEFT);
        graphics.drawString((new StringBuffer()).append(expectedActionCount).toString(), originX + 52, originY + 52, Graphics.TOP | Graphics.LEFT);
        graphics.drawString((new StringBuffer()).append(areaLevel).toString(), originX + 52, originY + 66, Graphics.TOP | Graphics.LEFT);
        // Only nonzero rewards are listed, each 15 pixels below the one before. For example, with
        // only rewards 1 and 5 set they land at y + 80 and y + 95.
        if(rewardJade > 0)
        {
            graphics.drawString((new StringBuffer(String.valueOf(GameText.itemNames[0]))).append(rewardJade).append("\u4E2A").toString(), originX + 52, originY + 80 + 0 * 15, Graphics.TOP | Graphics.LEFT);
            rows++;
        }
        if(rewardGold > 0)
        {
            graphics.drawString((new StringBuffer(String.valueOf(GameText.itemNames[1]))).append(rewardGold).append("\u4E2A").toString(), originX + 52, originY + 80 + rows * 15, Graphics.TOP | Graphics.LEFT);
            rows++;
        }
        if(rewardSilver > 0)
        {
            graphics.drawString((new StringBuffer(String.valueOf(GameText.itemNames[2]))).append(rewardSilver).append("\u4E2A").toString(), originX + 52, originY + 80 + rows * 15, Graphics.TOP | Graphics.LEFT);
            rows++;
        }
        if(rewardCards > 0)
        {
            graphics.drawString((new StringBuffer(String.valueOf(GameText.itemNames[3]))).append(rewardCards).append("\u4E2A").toString(), originX + 52, originY + 80 + rows * 15, Graphics.TOP | Graphics.LEFT);
            rows++;
        }
        if(rewardMaps > 0)
        {
            graphics.drawString((new StringBuffer(String.valueOf(GameText.itemNames[4]))).append(rewardMaps).append("\u4E2A").toString(), originX + 52, originY + 80 + rows * 15, Graphics.TOP | Graphics.LEFT);
            rows++;
        }
        // This is the last row, so rows is not advanced.
        if(rewardGuide > 0)
            graphics.drawString((new StringBuffer(String.valueOf(GameText.itemNames[5]))).append(rewardGuide).append("\u4E2A").toString(), originX + 52, originY + 80 + rows * 15, Graphics.TOP | Graphics.LEFT);
    }

    public final void addRewards()
    {
        // Compound assignment on bytes narrows silently, so a total above 127 wraps negative.
        jadeStones += rewardJade;
        goldStones += rewardGold;
        silverStones += rewardSilver;
        exploreCards += rewardCards;
        treasureMaps += rewardMaps;
        guideStones += rewardGuide;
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
            weather = 0;
            yardLevel = 1;
            windLevel = 1;
            rainLevel = 1;
            targetScore = 500;
            expectedActionCount = 10;
            rewardJade = 0;
            rewardGold = 0;
            rewardSilver = 1;
            rewardCards = 0;
            rewardMaps = 0;
            rewardGuide = 0;
            break;

        case 1:
            areaLevel = 1;
            weather = 0;
            yardLevel = 1;
            windLevel = 1;
            rainLevel = 1;
            targetScore = 600;
            expectedActionCount = 10;
            rewardJade = 0;
            rewardGold = 1;
            rewardSilver = 0;
            rewardCards = 0;
            rewardMaps = 0;
            rewardGuide = 0;
            break;

        case 2:
            areaLevel = 1;
            weather = 2;
            yardLevel = 1;
            windLevel = 1;
            rainLevel = 3;
            targetScore = 700;
            expectedActionCount = 10;
            rewardJade = 0;
            rewardGold = 1;
            rewardSilver = 0;
            rewardCards = 0;
            rewardMaps = 0;
            rewardGuide = 0;
            break;

        case 3:
            areaLevel = 2;
            weather = 1;
            yardLevel = 2;
            windLevel = 1;
            rainLevel = 2;
            targetScore = 1000;
            expectedActionCount = 15;
            rewardJade = 0;
            rewardGold = 2;
            rewardSilver = 0;
            rewardCards = 0;
            rewardMaps = 0;
            rewardGuide = 0;
            break;

        case 4:
            areaLevel = 2;
            weather = 2;
            yardLevel = 2;
            windLevel = 1;
            rainLevel = 3;
            targetScore = 1200;
            expectedActionCount = 15;
            rewardJade = 1;
            rewardGold = 0;
            rewardSilver = 0;
            rewardCards = 0;
            rewardMaps = 0;
            rewardGuide = 0;
            break;

        case 5:
            areaLevel = 2;
            weather = 1;
            yardLevel = 2;
            windLevel = 2;
            rainLevel = 2;
            targetScore = 1000;
            expectedActionCount = 15;
            rewardJade = 0;
            rewardGold = 1;
            rewardSilver = 0;
            rewardCards = 0;
            rewardMaps = 0;
            rewardGuide = 1;
            break;

        case 6:
            areaLevel = 3;
            weather = 3;
            yardLevel = 2;
            windLevel = 2;
            rainLevel = 1;
            targetScore = 1100;
            expectedActionCount = 15;
            rewardJade = 1;
            rewardGold = 0;
            rewardSilver = 0;
            rewardCards = 0;
            rewardMaps = 0;
            rewardGuide = 0;
            break;

        case 7:
            areaLevel = 3;
            weather = 4;
            yardLevel = 3;
            windLevel = 3;
            rainLevel = 3;
            targetScore = 1500;
            expectedActionCount = 20;
            rewardJade = 0;
            rewardGold = 1;
            rewardSilver = 0;
            rewardCards = 0;
            rewardMaps = 0;
            rewardGuide = 1;
            break;

        case 8:
            areaLevel = 3;
            weather = 0;
            yardLevel = 3;
            windLevel = 3;
            rainLevel = 1;
            targetScore = 1600;
            expectedActionCount = 20;
            rewardJade = 1;
            rewardGold = 0;
            rewardSilver = 0;
            rewardCards = 0;
            rewardMaps = 0;
            rewardGuide = 0;
            break;

        case 9:
            areaLevel = 3;
            weather = 1;
            yardLevel = 3;
            windLevel = 3;
            rainLevel = 2;
            targetScore = 1700;
            expectedActionCount = 20;
            rewardJade = 0;
            rewardGold = 2;
            rewardSilver = 0;
            rewardCards = 0;
            rewardMaps = 0;
            rewardGuide = 1;
            break;

        case 10:
            areaLevel = 4;
            weather = 0;
            yardLevel = 4;
            windLevel = 4;
            rainLevel = 3;
            targetScore = 2000;
            expectedActionCount = 25;
            rewardJade = 1;
            rewardGold = 0;
            rewardSilver = 0;
            rewardCards = 0;
            rewardMaps = 0;
            rewardGuide = 1;
            break;

        case 11:
            areaLevel = 4;
            weather = 5;
            yardLevel = 4;
            windLevel = 4;
            rainLevel = 3;
            targetScore = 2100;
            expectedActionCount = 25;
            rewardJade = 2;
            rewardGold = 0;
            rewardSilver = 0;
            rewardCards = 0;
            rewardMaps = 0;
            rewardGuide = 0;
            break;

        case 12:
            areaLevel = 4;
            weather = 5;
            yardLevel = 4;
            windLevel = 4;
            rainLevel = 3;
            targetScore = 2400;
            expectedActionCount = 25;
            rewardJade = 0;
            rewardGold = 2;
            rewardSilver = 0;
            rewardCards = 0;
            rewardMaps = 0;
            rewardGuide = 1;
            break;

        case 13:
            areaLevel = 5;
            weather = 6;
            yardLevel = 5;
            windLevel = 5;
            rainLevel = 4;
            targetScore = 2900;
            expectedActionCount = 30;
            rewardJade = 2;
            rewardGold = 0;
            rewardSilver = 0;
            rewardCards = 0;
            rewardMaps = 0;
            rewardGuide = 0;
            break;

        // Stage 14 grants no item reward at all.
        case 14:
            areaLevel = 5;
            weather = 6;
            yardLevel = 5;
            windLevel = 5;
            rainLevel = 4;
            targetScore = 3000;
            expectedActionCount = 30;
            rewardJade = 0;
            rewardGold = 0;
            rewardSilver = 0;
            rewardCards = 0;
            rewardMaps = 0;
            rewardGuide = 0;
            break;

        default:
            break;
        }
    }

    public final void drawCountdown()
    {
        graphics.setColor(0);
        // Values 1–49 pick the digit cell (countdown / 10 + 1) * 13 pixels into comboDigitsImage. For
        // example, 49 gives 5 * 13 = 65 and 1 gives 13, so cell 0 is never used here. At 50 or
        // above nothing is drawn, but the count still drops.
        if(countdown < 50 && countdown > 0)
        {
            drawClipped(comboDigitsImage, originX + 53, originY + 28, (countdown / 10 + 1) * 13, 0, 13, 18, Graphics.TOP | Graphics.LEFT);
        } else
        if(countdown == 0)
        {
            // drawTimer cycles 0–9, showing the icon on 0–4 and hiding it on 5–9.
            if(drawTimer < 5)
                graphics.drawImage(timeOverImage, originX + 23, originY + 26, Graphics.TOP | Graphics.LEFT);
            drawTimer++;
            if(drawTimer == 10)
                drawTimer = 0;
            throwPhase = 0;
            // timeUp with throwPhase 0 keeps drawScene calling this method, so the blink
            // continues after the countdown ends.
            timeUp = true;
        }
        if(countdown > 0)
            countdown--;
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
            if(throwPhase == 1)
                moveGauge();
            else
            if(throwPhase == 2)
                moveWave();
            drawGauge();
            drawWave();
        }
        drawRunner();
        graphics.drawImage(windSpeedImages[windSpeed], originX + 34, screenHeight - 110, Graphics.TOP | Graphics.LEFT);
        // windStripImage is a strip of 8×8 cells indexed by windDirection. For example, windDirection 3 reads from x
        // = 24.
        drawClipped(windStripImage, originX + 41, screenHeight - 100, windDirection * 8, 0, 8, 8, Graphics.TOP | Graphics.LEFT);
        if(rainOn != 0)
            drawRain();
        if(throwPhase == 1 || throwPhase == 2 || timeUp && throwPhase == 0)
            drawCountdown();
        if(throwPhase == 4 || throwPhase == 6)
        {
            // The first frame only advances flashState. From the second frame on the background
            // overlay is drawn, and from the third frame updateSlot(0) also runs on every frame.
            if(flashState >= 1)
            {
                graphics.drawImage(targetViewImage, originX, originY + 22, Graphics.TOP | Graphics.LEFT);
                if(flashState >= 2)
                    updateSlot(0);
                else
                    flashState++;
            } else
            {
                flashState++;
            }
            if(throwPhase == 4)
            {
                // Scoring waits until all three slotMoving are clear. Clearing scorePending below
                // makes this block run once per throw.
                if(!slotMoving[0] && !slotMoving[1] && !slotMoving[2] && scorePending)
                {
                    if(flipped)
                        updatePlayerCombo();
                    else
                        updateOpponentCombo();
                    addScore();
                    // With two characters the unflipped side shows opponentScore; otherwise playerScore is
                    // shown.
                    if(dualChar && !flipped)
                        splitDigits(opponentScore, 3);
                    else
                        splitDigits(playerScore, 1);
                    // The effect is never played when sound is off or state is 8, and it plays
                    // only if the side that just threw has a nonzero count.
                    if(soundOn != 0 && state != 8)
                    {
                        if(attackCount >= 1 && flipped)
                            soundManager.playEffect(1);
                        else
                        if(opponentStreak >= 1 && !flipped)
                            soundManager.playEffect(1);
                    }
                    // Resetting finished and inputDelay makes the three-call wait start again for
                    // the result screen.
                    throwPhase = 6;
                    setBounds(0, 0, screenWidth, screenHeight);
                    scorePending = false;
                    finished = false;
                    inputDelay = 0;
                }
            } else
            {
                // scorePopupStep values 1–4 each show throwScore for one frame and then advance. Once it
                // reaches 5, the next turn starts only on the flipped side, with no throw active
                // and phase other than 30.
                if(scorePopupStep >= 1 && scorePopupStep < 5)
                    drawNumber(throwScore);
                else
                if(scorePopupStep >= 5 && streakReward != 30 && !scorePending && flipped)
                    drawAttackNumber();
                if(scorePopupStep > 0 && scorePopupStep < 5)
                    scorePopupStep++;
            }
        } else
        if(throwPhase == 5)
        {
            graphics.setColor(0xdb, 0xff, 0xff);
            graphics.fillRoundRect(originX + 34, originY + 40, 90, 25, 5, 5);
            graphics.setColor(73, 73, 85);
            graphics.drawRoundRect(originX + 35, originY + 41, 87, 22, 5, 5);
            // missReason selects one of three fixed lines; any other value leaves the box empty.
            if(missReason == 0)
                graphics.drawString("\u54A6,\u65B9\u5411\u504F\u4E86\u5417?", originX + 39, originY + 47, Graphics.TOP | Graphics.LEFT);
            else
            if(missReason == 1)
                graphics.drawString("\u96BE\u9053\u529B\u91CF\u5C0F\u4E86?", originX + 40, originY + 47, Graphics.TOP | Graphics.LEFT);
            else
            if(missReason == 2)
                graphics.drawString("\u529B\u91CF\u592A\u5927\u5566? \uFF5E", originX + 39, originY + 47, Graphics.TOP | Graphics.LEFT);
            // animFrame is held at 0 for as long as the miss message is shown.
            animFrame = 0;
        } else
        if(throwPhase == 7)
            drawStoneFlight();
        if(!finished && inputDelay >= 2)
        {
            finished = true;
            return;
        }
        if(!finished && inputDelay < 2)
            inputDelay++;
    }


    public final void loadStoneSprites() {
        stoneSrcY = 0;
        try {
            // The type is 0-based but the file names are 1-based, so type 0 loads
            // "/char1_stone.png".
            this.flyingStoneImages[0] = Image.createImage(new StringBuffer("/char").append(this.charTypes[SIDE_PLAYER] + 1).append("_stone.png").toString());
            switch (this.charTypes[SIDE_PLAYER]) {
                case 0:
                    this.playerStoneX[0] = 73;
                    // Positions are measured from the screen bottom so the character stays on the
                    // ground at any height. A type outside 0..2 leaves the previous values in
                    // place.
                    this.playerStoneY[0] = screenHeight - 94;
                    this.playerStoneX[1] = this.playerStoneX[0] + 23;
                    this.playerStoneY[1] = this.playerStoneY[0] - 11;
                    this.playerStoneX[2] = this.playerStoneX[0] + 42;
                    this.playerStoneY[2] = this.playerStoneY[0] - 16;
                    // Pose strips are contiguous: each offset is the previous offset plus its
                    // length. Here 0 + 12 = 12 and 12 + 9 = 21. Changing a length means shifting
                    // the later offsets as well.
                    this.playerStoneSrcX[0] = 0;
                    this.playerStoneSrcX[1] = 12;
                    this.playerStoneSrcX[2] = 21;
                    this.playerStoneW[0] = 12;
                    this.playerStoneW[1] = 9;
                    this.playerStoneW[2] = 5;
                    this.playerStoneH[0] = 13;
                    this.playerStoneH[1] = 13;
                    this.playerStoneH[2] = 13;
                    break;

                case 1:
                    this.playerStoneX[0] = 95;
                    this.playerStoneY[0] = screenHeight - 67;
                    this.playerStoneX[1] = this.playerStoneX[0] + 31;
                    this.playerStoneY[1] = this.playerStoneY[0] - 17;
                    this.playerStoneX[2] = this.playerStoneX[0] + 36;
                    this.playerStoneY[2] = this.playerStoneY[0] - 34;
                    this.playerStoneSrcX[0] = 0;
                    this.playerStoneSrcX[1] = 14;
                    this.playerStoneSrcX[2] = 22;
                    this.playerStoneW[0] = 14;
                    this.playerStoneW[1] = 8;
                    this.playerStoneW[2] = 6;
                    this.playerStoneH[0] = 11;
                    this.playerStoneH[1] = 11;
                    this.playerStoneH[2] = 11;
                    break;

                case 2:
                    this.playerStoneX[0] = 70;
                    this.playerStoneY[0] = screenHeight - 103;
                    this.playerStoneX[1] = this.playerStoneX[0] + 22;
                    this.playerStoneY[1] = this.playerStoneY[0] - 18;
                    this.playerStoneX[2] = this.playerStoneX[0] + 49;
                    this.playerStoneY[2] = this.playerStoneY[0] - 12;
                    this.playerStoneSrcX[0] = 0;
                    this.playerStoneSrcX[1] = 12;
                    this.playerStoneSrcX[2] = 23;
                    this.playerStoneW[0] = 12;
                    this.playerStoneW[1] = 11;
                    this.playerStoneW[2] = 6;
                    this.playerStoneH[0] = 11;
                    this.playerStoneH[1] = 11;
                    this.playerStoneH[2] = 11;
                    break;
            }
            // The second character's tables mirror the first and must be kept in step with them.
            if (dualChar) {
                this.flyingStoneImages[1] = Image.createImage(new StringBuffer("/char").append(this.secondCharType + 1).append("_stone.png").toString());
                switch (this.secondCharType) {
                    case 0:
                        this.opponentStoneX[0] = 73;
                        this.opponentStoneY[0] = screenHeight - 94;
                        this.opponentStoneX[1] = this.opponentStoneX[0] + 23;
                        this.opponentStoneY[1] = this.opponentStoneY[0] - 11;
                        this.opponentStoneX[2] = this.opponentStoneX[0] + 42;
                        this.opponentStoneY[2] = this.opponentStoneY[0] - 16;
                        this.opponentStoneSrcX[0] = 0;
                        this.opponentStoneSrcX[1] = 12;
                        this.opponentStoneSrcX[2] = 21;
                        this.opponentStoneW[0] = 12;
                        this.opponentStoneW[1] = 9;
                        this.opponentStoneW[2] = 5;
                        this.opponentStoneH[0] = 13;
                        this.opponentStoneH[1] = 13;
                        this.opponentStoneH[2] = 13;
                        break;

                    case 1:
                        this.opponentStoneX[0] = 95;
                        this.opponentStoneY[0] = screenHeight - 67;
                        this.opponentStoneX[1] = this.opponentStoneX[0] + 31;
                        this.opponentStoneY[1] = this.opponentStoneY[0] - 17;
                        this.opponentStoneX[2] = this.opponentStoneX[0] + 36;
                        this.opponentStoneY[2] = this.opponentStoneY[0] - 34;
                        this.opponentStoneSrcX[0] = 0;
                        this.opponentStoneSrcX[1] = 14;
                        this.opponentStoneSrcX[2] = 22;
                        this.opponentStoneW[0] = 14;
                        this.opponentStoneW[1] = 8;
                        this.opponentStoneW[2] = 6;
                        this.opponentStoneH[0] = 11;
                        this.opponentStoneH[1] = 11;
                        this.opponentStoneH[2] = 11;
                        break;

                    case 2:
                        this.opponentStoneX[0] = 70;
                        this.opponentStoneY[0] = screenHeight - 103;
                        this.opponentStoneX[1] = this.opponentStoneX[0] + 22;
                        this.opponentStoneY[1] = this.opponentStoneY[0] - 18;
                        this.opponentStoneX[2] = this.opponentStoneX[0] + 49;
                        this.opponentStoneY[2] = this.opponentStoneY[0] - 12;
                        this.opponentStoneSrcX[0] = 0;
                        this.opponentStoneSrcX[1] = 12;
                        this.opponentStoneSrcX[2] = 23;
                        this.opponentStoneW[0] = 12;
                        this.opponentStoneW[1] = 11;
                        this.opponentStoneW[2] = 6;
                        this.opponentStoneH[0] = 11;
                        this.opponentStoneH[1] = 11;
                        this.opponentStoneH[2] = 11;
                        break;
                }
            }
        } catch (final Exception e) {
            return;
        }
    }

    public final void drawStoneFlight() {
        // In two-character mode, only the flipped state draws the first character. The unflipped
        // state draws the second character from flyingStoneImages[1].
        if (!dualChar || (dualChar && flipped)) {
            int sheet = 0;
            // Action states 31..33 swap in the third sprite sheet for either character.
            if (activeItem == 33 || activeItem == 32 || activeItem == 31) {
                sheet = 2;
            }
            // flyStep 0 draws nothing. Steps 1..2, 3..4 and 5..6 show poses 0, 1 and 2, two
            // frames each.
            if (flyStep > 0 && flyStep < 3) {
                drawClipped(flyingStoneImages[sheet], playerStoneX[0], playerStoneY[0], playerStoneSrcX[0], stoneSrcY, playerStoneW[0], playerStoneH[0], Graphics.TOP | Graphics.LEFT);
            } else if (flyStep >= 3 && flyStep < 5) {
                drawClipped(flyingStoneImages[sheet], playerStoneX[1], playerStoneY[1], playerStoneSrcX[1], stoneSrcY, playerStoneW[1], playerStoneH[1], Graphics.TOP | Graphics.LEFT);
            } else if (flyStep >= 5 && flyStep < 7) {
                drawClipped(flyingStoneImages[sheet], playerStoneX[2], playerStoneY[2], playerStoneSrcX[2], stoneSrcY, playerStoneW[2], playerStoneH[2], Graphics.TOP | Graphics.LEFT);
            }
        } else {
            int sheet = 1;
            if (activeItem == 33 || activeItem == 32 || activeItem == 31) {
                sheet = 2;
            }
            if (flyStep > 0 && flyStep < 3) {
                drawClipped(flyingStoneImages[sheet], opponentStoneX[0], opponentStoneY[0], opponentStoneSrcX[0], stoneSrcY, opponentStoneW[0], opponentStoneH[0], Graphics.TOP | Graphics.LEFT);
            } else if (flyStep >= 3 && flyStep < 5) {
                drawClipped(flyingStoneImages[sheet], opponentStoneX[1], opponentStoneY[1], opponentStoneSrcX[1], stoneSrcY, opponentStoneW[1], opponentStoneH[1], Graphics.TOP | Graphics.LEFT);
            } else if (flyStep >= 5 && flyStep < 7) {
                drawClipped(flyingStoneImages[sheet], opponentStoneX[2], opponentStoneY[2], opponentStoneSrcX[2], stoneSrcY, opponentStoneW[2], opponentStoneH[2], Graphics.TOP | Graphics.LEFT);
            }
        }
        // After step 6 the sequence resets and hands over to state 4.
        ++flyStep;
        if (flyStep >= 7) {
            flyStep = 0;
            throwPhase = 4;
            return;
        }
        // animFrame -1 at step 6 marks the unflipped second character, and 0 marks the other case.
        if (flyStep == 6) {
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

    public final void drawRain() {
        loopIndex = 0;
        if (rainOn == 1) {
            // The two dot layouts alternate every 3 frames over a 6-frame cycle.
            if (rainFrame < 3) {
                for (loopIndex = 0; loopIndex < 30; ++loopIndex) {
                    graphics.drawImage(rainImage, rainX1[loopIndex], rainY1[loopIndex], Graphics.TOP | Graphics.LEFT);
                }
            } else if (rainFrame >= 3 && rainFrame < 6) {
                for (loopIndex = 0; loopIndex < 30; ++loopIndex) {
                    graphics.drawImage(rainImage, rainX2[loopIndex], rainY2[loopIndex], Graphics.TOP | Graphics.LEFT);
                }
            }
            ++rainFrame;
            if (rainFrame >= 6) {
                rainFrame = 0;
            }
        }
    }

    public final void loadTrainingImages() {
        clearImages();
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
        bufferGraphics.drawImage(bgImage, 0, screenHeight - 117, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.setColor(0, 219, 255);
        bufferGraphics.fillRect(0, 0, screenWidth, screenHeight - 117);
        bufferGraphics.drawImage(bgCloudImage, 3, 4, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.drawImage(bgCloudImage, screenWidth - 42, screenHeight - 148, Graphics.TOP | Graphics.LEFT);
        bufferGraphics.drawImage(screenImages[6], (screenWidth - 69) / 2, originY + 5, Graphics.TOP | Graphics.LEFT);
        // The background and cloud are already baked into the back buffer, so they are dropped to
        // free memory. They must not be released before the drawImage calls above.
        bgCloudImage = null;
        bgImage = null;
        System.gc();
        animFrame = 0;
        rollBonus();
        fishX[0] = originX + 60;
        fishX[1] = originX + 60;
        fishX[2] = originX + 90;
        fishX[3] = originX + 90;
        fishY[0] = screenHeight - 60;
        fishY[1] = screenHeight - 73;
        fishY[2] = screenHeight - 50;
        fishY[3] = screenHeight - 67;
        ballPos[0] = originX + 70;
        ballPos[1] = screenHeight - 65;
        fishHit = false;
        // 5 is outside the fish range 0..3 and means no fish is currently being hit.
        hitFishIndex = 5;
        fishHits = 0;
        bonusHits = 0;
        pulseTick = 0;
    }

    public final void drawTrainingScreen() {
        drawBackBuffer();
        // Draws one gauge segment per ten frames, each 3 pixels to the right of the last. At
        // pulseTick 200, blinkCycle is 20 and the last segment sits 5 + 19 * 3 = 62 pixels
        // into the bar.
        for (loopIndex = 0; loopIndex < blinkCycle; ++loopIndex) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so coordinates give the image's
                // top-left corner.
                graphics.drawImage(screenImages[4], ((screenWidth - 69) / 2) + 5 + (loopIndex * 3), originY + 17, Graphics.TOP | Graphics.LEFT);
        }
        if (pulseTick < 200) {
            ++pulseTick;
            blinkCycle = pulseTick / 10;
        }
        drawRunLoop();
        // Results appear only after the 200-frame fill, and only while the stone animation is idle
        // (animFrame 0) or past frame 4.
        if (pulseTick >= 200 && (animFrame == 0 || animFrame >= 5)) {
            // Moving pulseTick to 201 makes countResults run exactly once. From inputDelay
            // -1, three frames pass before finished becomes true, which delays input on the result
            // screen.
            if (pulseTick == 200) {
                countResults();
                pulseTick = 201;
                finished = false;
                inputDelay = -1;
            }
            drawOuterFrame();
            graphics.setColor(0x00FFFFFF);
            graphics.drawImage(fishImages[0], originX + 30, originY + 11, Graphics.TOP | Graphics.LEFT);
            // Each normal hit scores 50. For example, 3 hits shows "* 3 = 150".
            graphics.drawString(new StringBuffer("* ").append(fishHits).append(" = ").append(fishHits * 50).toString(), originX + 43, originY + 8, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(itemNames[0], originX + 30, originY + 38, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(itemNames[1], originX + 30, originY + 53, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(itemNames[2], originX + 30, originY + 68, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(itemNames[5], originX + 30, originY + 83, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(new StringBuffer(": ").append(foundJade).toString(), originX + 65, originY + 38, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(new StringBuffer(": ").append(foundGold).toString(), originX + 65, originY + 53, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(new StringBuffer(": ").append(foundSilver).toString(), originX + 65, originY + 68, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(new StringBuffer(": ").append(foundGuide).toString(), originX + 65, originY + 83, Graphics.TOP | Graphics.LEFT);
            drawOutlinedText(graphics, "\u7ee7\u7eed", 2, screenHeight - 14, 0x00FFFFFF, 0x000000FF, Graphics.TOP | Graphics.LEFT);
        } else {
            updateTrainingTargets();
            // Hits are tested only on animation frame 4, so the ball can pass over a fish on other
            // frames without scoring.
            if (animFrame == 4) {
                checkHits();
            }
            moveHook();
        }
        if (!finished && inputDelay >= 2) {
            finished = true;
        } else if (!finished && inputDelay < 2) {
            ++inputDelay;
        }
        if (actionCode == ACTION_PROCEED && modeChoice == 2) {
            // Leaving actionCode 73 restarts play in automatic mode with score accumulation turned on.
            actionCode = ACTION_IDLE;
            loadLoadingImage();
            subScreen = 51;
            gamePhase = 1;
            initPending = true;
            autoPlay = true;
            finished = false;
            inputDelay = 0;
        }
    }

    public final void moveHook() {
        // The ball sweeps between originX + 50 and originX + 100 at 2 pixels per frame. When
        // hookMovingRight is true, x increases.
        if (ballPos[0] < originX + 50) {
            hookMovingRight = true;
        } else if (ballPos[0] > originX + 100) {
            hookMovingRight = false;
        }
        if (hookMovingRight) {
            ballPos[0] += 2;
        } else {
            ballPos[0] -= 2;
        }
        if (!fishHit) {
            graphics.drawImage(screenImages[0], ballPos[0], ballPos[1], Graphics.TOP | Graphics.LEFT);
            return;
        }
        // After a hit, the ball is drawn only on animTick 1. Setting animTick to 2 hands the
        // rest of the sequence to drawHit.
        if (fishHit && animTick == 1) {
            graphics.drawImage(screenImages[1], ballPos[0], ballPos[1], Graphics.TOP | Graphics.LEFT);
            animTick = 2;
        }
    }

    public final void resetCounts() {
        foundJade = 0;
        foundGold = 0;
        foundSilver = 0;
        foundGuide = 0;
    }

    public final void checkHits() {
        for (int i = 0; i < 4; i++) {
            // A hit needs the fish's x within 5 pixels of the ball and the fish's y between the
            // ball's top and 6 pixels below it. Several fish can match in one pass: each one is
            // counted, and hitFishIndex keeps the last match.
            if (ballPos[0] - 5 <= fishX[i] && ballPos[0] + 5 >= fishX[i] && ballPos[1] <= fishY[i] && ballPos[1] + 6 >= fishY[i]) {
                fishHit = true;
                hitFishIndex = (byte) i;
                animTick = 1;
                // A hit on the bonus fish feeds the reward roll in countResults and is not counted
                // into the 50-point score.
                if (bonusRound && hitFishIndex == bonusIndex) {
                    ++bonusHits;
                } else {
                    ++fishHits;
                }
                if (soundOn != 0) {
                    soundManager.playEffect(4);
                }
            }
        }
        // Nothing matched this frame, so the miss image and miss sound are shown.
        if (!fishHit) {
            graphics.drawImage(stoneEffectImages[0], shotX, shotY, Graphics.TOP | Graphics.LEFT);
            if (soundOn != 0) {
                soundManager.playEffect(3);
            }
        }
    }

    public final void rollBonus() {
        // A roll under 40 makes this a bonus round, and bonusIndex chooses which of the four fish
        // carries the bonus.
        if (randomInt(100) < 40) {
            bonusRound = true;
            bonusIndex = (byte) randomInt(4);
            return;
        }
        bonusRound = false;
    }

    public final void countResults() {
        foundJade = 0;
        foundGold = 0;
        foundSilver = 0;
        foundGuide = 0;
        // Each bonus hit gets one roll: 0..1 goes to foundJade, 2..3 to foundGold, 4..5 to foundGuide, and
        // the rest to foundSilver. The display counts are reset above, but jadeStones, goldStones,
        // guideStones and silverStones keep growing across rounds. All are bytes and wrap past 127.
        for (int i = 0; i < bonusHits; i++) {
            int roll = randomInt(10);
            if (roll < 2) {
                ++foundJade;
                ++jadeStones;
                continue;
            }
            if (roll >= 2 && roll < 4) {
                ++foundGold;
                ++goldStones;
                continue;
            }
            if (roll >= 4 && roll < 6) {
                ++foundGuide;
                ++guideStones;
                continue;
            }
            ++foundSilver;
            ++silverStones;
        }
    }

    public final void drawHit(final int index) {
        // The hit sequence runs animTick 2 through 7, and frames 6 and 7 show the same images.
        // Index must be 0..3, since hitImages[index] is used directly.
        switch (animTick) {
            case 2:
                graphics.drawImage(hitImages[index], fishX[index] + 3, fishY[index] - 14, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(stoneEffectImages[1], fishX[index] - 1, fishY[index] - 10, Graphics.TOP | Graphics.LEFT);
                break;

            case 3:
                graphics.drawImage(hitImages[1], fishX[index] - 10, fishY[index] - 30, Graphics.TOP | Graphics.LEFT);
                break;

            case 4:
                graphics.drawImage(hitImages[2], fishX[index] - 20, fishY[index] - 20, Graphics.TOP | Graphics.LEFT);
                break;

            case 5:
                graphics.drawImage(hitImages[3], 68, screenHeight - 45, Graphics.TOP | Graphics.LEFT);
                break;

            case 6:
            case 7:
                graphics.drawImage(screenImages[3], 65, screenHeight - 28, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(hitImages[4], 67, screenHeight - 30, Graphics.TOP | Graphics.LEFT);
                break;
        }
        // Once frame 7 is done, hitFishIndex returns to 5 and fishHit is cleared, so the fish moves
        // and can be hit again.
        if (animTick < 7) {
            ++animTick;
            return;
        }
        animTick = 0;
        hitFishIndex = 5;
        fishHit = false;
    }

    public final void updateTrainingTargets() {
        // The rolls add 0..n-1 pixels of vertical jitter so the fish bob. turnJitter is shared by the
        // turn points of fish 1 and 2.
        int jitter0 = randomInt(3);
        int jitter1 = randomInt(3);
        int jitter2 = randomInt(3);
        int jitter3 = randomInt(3);
        int turnJitter = randomInt(3);
        // A fish that has been hit stays still while its hit sequence plays.
        if (fishHit && hitFishIndex == 0) {
            drawHit(0);
        } else {
            if (fishX[0] > originX + 100) {
                fishMovingRight[0] = false;
            } else if (fishX[0] < originX + 65) {
                fishMovingRight[0] = true;
            }
            if (fishMovingRight[0]) {
                fishX[0] += 2;
                fishY[0] = screenHeight - 60 + jitter0;
                // The bonus fish uses fishImages[3] moving right and [2] moving left. Normal
                // fish use [1] and [0].
                if (bonusRound && bonusIndex == 0) {
                    graphics.drawImage(fishImages[3], fishX[0], fishY[0], Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawImage(fishImages[1], fishX[0], fishY[0], Graphics.TOP | Graphics.LEFT);
                }
            } else {
                fishX[0] -= 2;
                fishY[0] = screenHeight - 60 + jitter0;
                if (bonusRound && bonusIndex == 0) {
                    graphics.drawImage(fishImages[2], fishX[0], fishY[0], Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawImage(fishImages[0], fishX[0], fishY[0], Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        if (fishHit && hitFishIndex == 1) {
            drawHit(1);
        } else {
            if (fishX[1] > originX + 85 + turnJitter) {
                fishMovingRight[1] = false;
            } else if (fishX[1] < originX + 60) {
                fishMovingRight[1] = true;
            }
            if (fishMovingRight[1]) {
                fishX[1] += 2;
                fishY[1] = screenHeight - 73 + jitter1;
                if (bonusRound && bonusIndex == 1) {
                    graphics.drawImage(fishImages[3], fishX[1], fishY[1], Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawImage(fishImages[1], fishX[1], fishY[1], Graphics.TOP | Graphics.LEFT);
                }
            } else {
                fishX[1] -= 2;
                fishY[1] = screenHeight - 73 + jitter1;
                if (bonusRound && bonusIndex == 1) {
                    graphics.drawImage(fishImages[2], fishX[1], fishY[1], Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawImage(fishImages[0], fishX[1], fishY[1], Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        if (fishHit && hitFishIndex == 2) {
            drawHit(2);
        } else {
            if (fishX[2] < originX + 70 + turnJitter) {
                fishMovingRight[2] = true;
            } else if (fishX[2] > originX + 100) {
                fishMovingRight[2] = false;
            }
            if (fishMovingRight[2]) {
                fishX[2] += 2;
                fishY[2] = screenHeight - 50 + jitter2;
                if (bonusRound && bonusIndex == 2) {
                    graphics.drawImage(fishImages[3], fishX[2], fishY[2], Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawImage(fishImages[1], fishX[2], fishY[2], Graphics.TOP | Graphics.LEFT);
                }
            } else {
                fishX[2] -= 2;
                fishY[2] = screenHeight - 50;
                if (bonusRound && bonusIndex == 2) {
                    graphics.drawImage(fishImages[2], fishX[2], fishY[2], Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawImage(fishImages[0], fishX[2], fishY[2], Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        if (fishHit && hitFishIndex == 3) {
            drawHit(3);
            return;
        }
        if (fishX[3] < originX + 56) {
            fishMovingRight[3] = true;
        } else if (fishX[3] > originX + 98) {
            fishMovingRight[3] = false;
        }
        if (fishMovingRight[3]) {
            // Fish 3 moves 1 pixel per frame, half the speed of the others.
            ++fishX[3];
            fishY[3] = screenHeight - 68 + jitter3;
            if (bonusRound && bonusIndex == 3) {
                graphics.drawImage(fishImages[3], fishX[3], fishY[3], Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(fishImages[1], fishX[3], fishY[3], Graphics.TOP | Graphics.LEFT);
            }
        } else {
            --fishX[3];
            fishY[3] = screenHeight - 67;
            if (bonusRound && bonusIndex == 3) {
                graphics.drawImage(fishImages[2], fishX[3], fishY[3], Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(fishImages[0], fishX[3], fishY[3], Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void rollDistance() {
        int roll = randomInt(10);
        // yardLevel 1..5 picks distanceShift from a weighted roll. For example, at yardLevel 4, a roll of
        // 5..7 gives 10. Any other yardLevel leaves distanceShift unchanged.
        switch (yardLevel) {
            case 1:
                distanceShift = 0;
                return;

            case 2:
                if (roll < 7) {
                    distanceShift = 0;
                } else {
                    distanceShift = 2;
                }
                return;

            case 3:
                if (roll < 6) {
                    distanceShift = 2;
                } else {
                    distanceShift = 6;
                }
                return;

            case 4:
                if (roll < 5) {
                    distanceShift = 6;
                } else if (roll >= 5 && roll < 8) {
                    distanceShift = 10;
                } else {
                    distanceShift = 14;
                }
                return;

            case 5:
                if (roll < 6) {
                    distanceShift = 10;
                } else {
                    distanceShift = 14;
                }
                return;
        }
    }

    public final void rollWindSpeed() {
        int roll = randomInt(10);
        // Higher area levels shift windSpeed toward larger values, from always 0 at level 1 up to
        // 1..4 at level 5. Levels outside 1..5 keep the old value.
        switch (windLevel) {
            case 1:
                windSpeed = 0;
                return;

            case 2:
                if (roll < 5) {
                    windSpeed = 0;
                } else {
                    windSpeed = 1;
                }
                return;

            case 3:
                if (roll < 2) {
                    windSpeed = 0;
                } else if (roll >= 2 && roll < 8) {
                    windSpeed = 1;
                } else {
                    windSpeed = 2;
                }
                return;

            case 4:
                if (roll < 1) {
                    windSpeed = 0;
                } else if (roll >= 1 && roll < 5) {
                    windSpeed = 1;
                } else if (roll >= 5 && roll < 9) {
                    windSpeed = 2;
                } else {
                    windSpeed = 3;
                }
                return;

            case 5:
                if (roll < 2) {
                    windSpeed = 1;
                } else if (roll >= 2 && roll < 6) {
                    windSpeed = 2;
                } else if (roll >= 6 && roll < 9) {
                    windSpeed = 3;
                } else {
                    windSpeed = 4;
                }
                return;
        }
    }

    public final void rollRain() {
        int rand = randomInt(10);
        // rainOn equal to 1 turns on the rain dots in drawRain. rainLevel values outside 1..4 keep the
        // previous value.
        switch (rainLevel) {
            case 1:
                rainOn = 0;
                return;

            case 2:
                if (rand < 5) {
                    rainOn = 0;
                } else {
                    rainOn = 1;
                }
                return;

            case 3:
                if (rand < 2) {
                    rainOn = 0;
                    return;
                }
                rainOn = 1;
                return;

            case 4:
                rainOn = 1;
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
        activeItem = 30;
        throwPhase = 1;
        // A round ends when attempts reach expectedActionCount. In two-character mode, the unflipped side always
        // gets another round.
        if (dualChar || expectedActionCount > attempts) {
            if (dualChar && flipped && expectedActionCount <= attempts) {
                roundSoundPending = false;
                actionCode = ACTION_PROCEED;
                exploresUsed = 0;
                alreadyTrained = false;
                return;
            }
            initRound();
            roundSoundPending = true;
            return;
        }
        roundSoundPending = false;
        actionCode = ACTION_PROCEED;
        exploresUsed = 0;
        alreadyTrained = false;
    }


	public final void initRound()
	{
		animFrame = 0;
		slotFrames[0] = 0;
		slotFrames[1] = 0;
		slotFrames[2] = 0;
		pulseTick = -1;
		waveRising = true;
		animTick = 0;
		blinkCycle = 0;
		fishHits = 0;
		lastPosition = 12;
		gaugeRising = false;
		shotX = originX + 44;
		shotY = originY + 62;
		scorePending = true;
		streakReward = 30;
		slotMoving[0] = true;
		slotMoving[1] = true;
		slotMoving[2] = true;
		windDirection = randomInt(4);
		rollWindSpeed();
		rollRain();
		rollDistance();
		updateOffsets();
		throwScore = 0;
		flashState = 0;
		gaugePos = 0;
		countdown = 150;
		timeUp = false;
		drawTimer = 0;
		scorePopupStep = 0;
		// Every slot's animation starts at frame 2 of 4.
		stoneFrames[0] = 2;
		stoneFrames[1] = 2;
		stoneFrames[2] = 2;
		// In a dual round, attempts only advances once flipped is set.
		if(!dualChar || flipped)
			attempts++;
		splitDigits(attempts, 2);
	}

	public final void rollDrop()
	{
		int roll = randomInt(100);
		switch(currentTribe)
		{
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			// For currentTribe 0..6 only silver (33) or gold (32) can drop, 7 to 3 by the second
			// roll. Jade (31) first appears at currentTribe 7.
			if(roll > 90)
			{
				if(randomInt(10) < 7)
					activeItem = 33;
				else
					activeItem = 32;
			} else
			{
				activeItem = 30;
			}
			break;

		case 7:
		case 8:
		case 9:
			// Here the item split is 7 silver, 2 gold, 1 jade out of 10.
			if(roll > 85)
			{
				int itemRoll;
				if((itemRoll = randomInt(10)) < 7)
					activeItem = 33;
				else
				if(itemRoll >= 7 && itemRoll < 9)
					activeItem = 32;
				else
					activeItem = 31;
			} else
			{
				activeItem = 30;
			}
			break;

		case 10:
		case 11:
		case 12:
		case 13:
			// Here the split is 6 silver, 3 gold, 1 jade.
			if(roll > 80)
			{
				int itemRoll;
				if((itemRoll = randomInt(10)) < 6)
					activeItem = 33;
				else
				if(itemRoll >= 6 && itemRoll < 9)
					activeItem = 32;
				else
					activeItem = 31;
			} else
			{
				activeItem = 30;
			}
			break;
		}
		// A currentTribe outside 0..13 leaves activeItem as it was. stoneEffectOn is only set here, never
		// cleared.
		if(activeItem != 30)
			stoneEffectOn = true;
	}

	public final void takeTribeFromOpponent()
	{
		// With no pending choice, rivalFromTribe is moved; otherwise currentTribe is moved and the
		// choice is cleared.
		if(playerAttacks == 0)
		{
			addTribe(charTypes[SIDE_PLAYER], rivalFromTribe);
			removeTribe(secondCharType, rivalFromTribe);
			gamePhase = 8;
			actionCode = ACTION_IDLE;
		} else
		{
			addTribe(charTypes[SIDE_PLAYER], currentTribe);
			removeTribe(secondCharType, currentTribe);
			gamePhase = 8;
			actionCode = ACTION_IDLE;
			playerAttacks = 0;
		}
	}

	/**
	 * Chooses the code list for tribe (0..13); any other tribe returns 0 rather than -1.
	 */
	public final byte findHeldLinkedTribe(byte tribe, byte heldCount, byte ownedTribes[])
	{
		byte heldTribe = 0;
		switch(tribe)
		{
		case 0:
			heldTribe = findHeldTribe(GameText.linkedTribes0, heldCount, ownedTribes);
			break;

		case 1:
			heldTribe = findHeldTribe(GameText.linkedTribes1, heldCount, ownedTribes);
			break;

		case 2:
			heldTribe = findHeldTribe(GameText.linkedTribes2, heldCount, ownedTribes);
			break;

		case 3:
			heldTribe = findHeldTribe(GameText.linkedTribes3, heldCount, ownedTribes);
			break;

		case 4:
			heldTribe = findHeldTribe(GameText.linkedTribes4, heldCount, ownedTribes);
			break;

		case 5:
			heldTribe = findHeldTribe(GameText.linkedTribes5, heldCount, ownedTribes);
			break;

		case 6:
			heldTribe = findHeldTribe(GameText.linkedTribes6, heldCount, ownedTribes);
			break;

		case 7:
			heldTribe = findHeldTribe(GameText.linkedTribes7, heldCount, ownedTribes);
			break;

		case 8:
			heldTribe = findHeldTribe(GameText.linkedTribes8, heldCount, ownedTribes);
			break;

		case 9:
			heldTribe = findHeldTribe(GameText.linkedTribes9, heldCount, ownedTribes);
			break;

		case 10:
			heldTribe = findHeldTribe(GameText.linkedTribes10, heldCount, ownedTribes);
			break;

		case 11:
			heldTribe = findHeldTribe(GameText.linkedTribes11, heldCount, ownedTribes);
			break;

		case 12:
			heldTribe = findHeldTribe(GameText.linkedTribes12, heldCount, ownedTribes);
			break;

		case 13:
			heldTribe = findHeldTribe(GameText.linkedTribes13, heldCount, ownedTribes);
			break;
		}
		return heldTribe;
	}

	// Returns the first code of the list that is among the first heldCount entries of ownedTribes, or -1
	public final byte findHeldTribe(String links[], byte heldCount, byte ownedTribes[])
	{
		int i = 0;
		// List order decides priority, not the order of ownedTribes. This loop overwrites the shared
		// frameCount field, and each entry must parse as an integer that fits in a byte.
		for(frameCount = 0; frameCount < links.length; frameCount++)
		{
			byte linkedTribe = (byte)Integer.parseInt(links[frameCount]);
			for(i = 0; i < heldCount; i++)
			{
				if(linkedTribe == ownedTribes[i])
					return linkedTribe;
			}
		}
		return -1;
	}

	public final void giveTribeToOpponent()
	{
		if(gamePhase == 7)
		{
			removeTribe(charTypes[SIDE_PLAYER], currentTribe);
			if(secondCharType == charTypes[SIDE_ONE])
				addTribe(charTypes[SIDE_ONE], currentTribe);
			else
				addTribe(charTypes[SIDE_TWO], currentTribe);
			return;
		}
		if(playerAttacks == 0)
		{
			removeTribe(charTypes[SIDE_PLAYER], currentTribe);
			if(secondCharType == charTypes[SIDE_ONE])
				addTribe(charTypes[SIDE_ONE], currentTribe);
			else
				addTribe(charTypes[SIDE_TWO], currentTribe);
		} else
		{
			playerAttacks = 0;
			boolean found = false;
			// tribeCounts[0] is the number of valid entries at the front of playerTribes.
			for(frameCount = 0; frameCount < tribeCounts[SIDE_PLAYER]; frameCount++)
			{
				if(prevTribe == playerTribes[frameCount])
				{
					// Tribe found
					found = true;
					break;
				}
			}

			// When prevTribe is not among the owned tribes, the first matching code for currentTribe
			// is used; it can be -1 if none match.
			if(!found)
				prevTribe = findHeldLinkedTribe(currentTribe, tribeCounts[SIDE_PLAYER], playerTribes);
			removeTribe(charTypes[SIDE_PLAYER], prevTribe);
			if(secondCharType == charTypes[SIDE_ONE])
				addTribe(charTypes[SIDE_ONE], prevTribe);
			else
				addTribe(charTypes[SIDE_TWO], prevTribe);
		}
	}

	public final void drawScoreScreen()
	{
		if(actionCode == ACTION_PROCEED)
		{
			actionCode = ACTION_IDLE;
			clearImages();
			loadLoadingImage();
			subScreen = 51;
			if(!dualChar)
				advanceTurn();
			else
				dualChar = false;
			dialogTick = 0;
			modeChoice = 0;
			initPending = true;
			finished = false;
			inputDelay = 0;
			return;
		}
		// initPending makes the tally, save and sound happen once per score screen rather than
		// every redraw.
		if(initPending)
		{
			totalScore += playerScore;
			animTick = 0;
			try
			{
				// A failed image load is swallowed, and the previous image stays in place.
				screenImages[6] = Image.createImage("/img_play/succ_fail.png");

			}
			catch(Exception exception) { }
			if (!dualChar)
			{
				// A tie counts as a loss, since the score must strictly exceed targetScore or
				// opponentScore.
				if (playerScore > targetScore)
				{
					// tribeCounts[0] doubles as the next free index in playerTribes, which has 15
					// slots.
					playerTribes[tribeCounts[SIDE_PLAYER]] = currentTribe;
					tribeCounts[SIDE_PLAYER]++;
					battleCount++;
				}
			} else
			{
				if (playerScore > opponentScore)
				{
					takeTribeFromOpponent();
				} else
				{
					gamePhase = 9;
					giveTribeToOpponent();
				}
				battleCount++;
			}
			// The save happens after the win or loss has been applied, so it holds this round's
			// result.
			saveGame();
			if ((!dualChar && playerScore > targetScore) || (dualChar && playerScore > opponentScore))
			{
				if(soundOn != 0)
				{
					soundManager.playEffect(2);
				}
			}
			initPending = false;
		}
		drawOuterFrame();
		graphics.setColor(0);
		// Anchor 20 is TOP|LEFT (16|4).
		graphics.drawString("\u5206", originX + 30, originY + 6, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("\u6570", originX + 82, originY + 6, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("\u5F97\u5206:", originX, originY + 53, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("\u5408\u8BA1:", originX, originY + 73, Graphics.TOP | Graphics.LEFT);
		if (charTypes[SIDE_PLAYER] == 0)
		{
			graphics.drawString("\u5C71\u59C6", originX + 20, originY + 30, Graphics.TOP | Graphics.LEFT);
		} else if (charTypes[SIDE_PLAYER] == 1)
		{
			graphics.drawString("\u963F\u8FEA", originX + 20, originY + 30, Graphics.TOP | Graphics.LEFT);
		} else
		{
			graphics.drawString("\u9676\u59EC", originX + 20, originY + 30, Graphics.TOP | Graphics.LEFT);
		}
		if(dualChar)
		{
			if(secondCharType == 0)
				graphics.drawString("\u5C71\u59C6", originX + 80, originY + 30, Graphics.TOP | Graphics.LEFT);
			else
			if(secondCharType == 1)
				graphics.drawString("\u963F\u8FEA", originX + 80, originY + 30, Graphics.TOP | Graphics.LEFT);
			else
				graphics.drawString("\u9676\u59EC", originX + 80, originY + 30, Graphics.TOP | Graphics.LEFT);
		} else
		{
			graphics.drawString("\u65CF\u957F", originX + 80, originY + 30, Graphics.TOP | Graphics.LEFT);
		}
		graphics.drawString((new StringBuffer()).append(playerScore).toString(), originX + 32, originY + 53, Graphics.TOP | Graphics.LEFT);
		if (dualChar == true)
		{
			graphics.drawString((new StringBuffer()).append(opponentScore).toString(), originX + 85, originY + 53, Graphics.TOP | Graphics.LEFT);
		} else
		{
			graphics.drawString((new StringBuffer()).append(targetScore).toString(), originX + 85, originY + 53, Graphics.TOP | Graphics.LEFT);
		}
		graphics.drawString((new StringBuffer()).append(totalScore).toString(), originX + 32, originY + 73, Graphics.TOP | Graphics.LEFT);
		if((!dualChar && playerScore > targetScore) || (dualChar && playerScore > opponentScore))
			drawClipped(screenImages[6], originX + 85, originY + 90, 0, 0, 31, 30, Graphics.TOP | Graphics.LEFT);
		else
			drawClipped(screenImages[6], originX + 85, originY + 90, 31, 0, 31, 30, Graphics.TOP | Graphics.LEFT);
		drawSoftKeys(0);
		// After inputDelay is reset to 0, finished becomes true on the third draw.
		if(!finished && inputDelay >= 2)
			finished = true;
		else
		if(!finished && inputDelay < 2)
			inputDelay++;
	}

	public final void drawGameEndScreen()
	{
		if(initPending)
		{
			clearImages();
			loopIndex = 0;
			initPending = false;
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		drawOutlinedText(graphics, "\u7EE7\u7EED", 2, screenHeight - 14, 0xffffff, 255, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(255, 255, 255);
		if(state == STATE_GAME_CLEARED)
		{
			graphics.drawString("\u6e38\u620f\u901a\u5173!", originX + 15, (screenHeight - 15) / 2, Graphics.TOP | Graphics.LEFT);
			return;
		}
		if(state == STATE_GAME_OVER)
			graphics.drawString("\u6e38\u620f\u7ed3\u675f", originX + 30, (screenHeight - 15) / 2, Graphics.TOP | Graphics.LEFT);
	}

	public final void initSlots()
	{
		launchX[0] = originX;
		// Only slot 0 is laid out, and speedScale is the per-frame speed multiplier used by updateSlot.
		for(int i = 0; i < 1; i++)
		{
			switch(landingRows[i])
			{
			default:
				break;

			case 4:
				// Every band is 30 px tall except landingRows 7 with slotStepX 5, which is 26. For example,
				// landingRows 4 gives originY+3 to originY+33. Any landingRows outside 4..10 keeps the previous
				// bounds.
				launchY[i] = (originY + 22) - 19;
				floorY[i] = (originY + 22) + 11;
				break;

			case 5:
				launchY[i] = (originY + 22) - 11;
				floorY[i] = (originY + 22) + 19;
				break;

			case 6:
				launchY[i] = (originY + 22) - 5;
				floorY[i] = (originY + 22) + 25;
				break;

			case 7:
				if(slotStepX[i] != 5)
				{
					launchY[i] = (originY + 22) + 3;
					floorY[i] = (originY + 22) + 33;
				} else
				{
					launchY[i] = (originY + 22) + 7;
					floorY[i] = (originY + 22) + 33;
				}
				break;

			case 8:
				launchY[i] = (originY + 22) + 11;
				floorY[i] = (originY + 22) + 41;
				break;

			case 9:
				launchY[i] = (originY + 22) + 19;
				floorY[i] = (originY + 22) + 49;
				break;

			case 10:
				launchY[i] = (originY + 22) + 32;
				floorY[i] = (originY + 22) + 62;
				break;
			}
			slotX[i] = launchX[0];
			slotY[i] = launchY[i];
			slotSettled[i] = false;
			slotRising[i] = false;
			hitFlags[i] = false;
			restAge[i] = 0;
			restLimit[i] = 3;
			slotSpeed[i] = 0;
			slotFrames[i] = 0;
		}

		speedScale = 1;
	}

	public final void loadItemImages()
	{
		try
		{
			switch(activeItem)
			{
			case 32:
				itemStoneImages[0] = Image.createImage("/item_gold0.png");
				itemStoneImages[1] = Image.createImage("/item_gold1.png");
				itemStoneImages[2] = Image.createImage("/item_gold2.png");
				itemStoneImages[3] = Image.createImage("/item_gold3.png");
				break;

			case 33:
				itemStoneImages[0] = Image.createImage("/item_silver0.png");
				itemStoneImages[1] = Image.createImage("/item_silver1.png");
				itemStoneImages[2] = Image.createImage("/item_silver2.png");
				itemStoneImages[3] = Image.createImage("/item_silver3.png");
				break;

			default:
				break;

			case 31:
				itemStoneImages[0] = Image.createImage("/item_jade0.png");
				itemStoneImages[1] = Image.createImage("/item_jade1.png");
				itemStoneImages[2] = Image.createImage("/item_jade2.png");
				itemStoneImages[3] = Image.createImage("/item_jade3.png");
				break;
			}
		}
		catch(Exception exception) { }
	}

	// Moves the bouncing object of the given slot one step and draws it
	public final void updateSlot(int slot)
	{
		if(slotMoving[slot])
		{
			if(!slotSettled[slot])
			{
				if(!slotRising[slot])
				{
					slotY[slot] += speedScale * slotSpeed[slot];
					if(slotY[slot] > floorY[slot] - 6)
					{
						slotRising[slot] = true;
						hitFlags[slot] = true;
						slotY[slot] = floorY[slot] - 6;
						// On hitting the floor, the object is clamped 6 px above floorY and
						// its speed is damped. With the defaults bounceDampMul 1, bounceDampDiv 3 and
						// bounceDampAdd 1, a speed of 9 becomes 9*1/3+1 = 4.
						slotSpeed[slot] = (slotSpeed[slot] * bounceDampMul) / bounceDampDiv + bounceDampAdd;
					}
				} else
				{
					slotY[slot] -= speedScale * slotSpeed[slot];
					// slotSpeed is decremented every frame while rising, so going negative marks the
					// top of the bounce, where the object either settles or starts a new fall from
					// speed 0.
					if(slotSpeed[slot] < 0)
					{
						slotMaySettle[slot] = false;
						switch(landingRows[slot])
						{
						default:
							break;

						case 4:
						case 10:
							if(slotStepX[slot] == 2)
							{
								if(slotX[slot] > originX + 28)
									slotSettled[slot] = true;
							} else
							if(slotStepX[slot] == 5)
							{
								if(slotX[slot] > originX + 65)
									slotSettled[slot] = true;
							} else
							{
								slotMaySettle[slot] = true;
							}
							break;

						case 5:
						case 9:
							slotMaySettle[slot] = true;
							break;

						case 6:
						case 8:
							slotMaySettle[slot] = true;
							break;

						case 7:
							if(slotStepX[slot] == 1)
							{
								if(slotX[slot] > originX + 7)
									slotSettled[slot] = true;
							} else
							{
								slotMaySettle[slot] = true;
							}
							break;
						}
						// It settles only if the bounce peaked within 5 px of the floor and the
						// landingRows or rule case allowed it.
						if(floorY[slot] - slotY[slot] <= 5 && slotMaySettle[slot])
						{
							slotSettled[slot] = true;
							slotMaySettle[slot] = false;
						} else
						{
							slotSpeed[slot] = 0;
							slotRising[slot] = false;
						}
					}
				}
				// slotFrames counts frames, so slotStepX[slot] acts as the horizontal step in pixels per
				// frame.
				slotX[slot] = originX + slotFrames[slot] * slotStepX[slot];
			} else
			if(restAge[slot] > restLimit[slot] - 1)
				slotMoving[slot] = false;
			else
				restAge[slot]++;
		}
		if(hitFlags[slot])
		{
			hitFlags[slot] = false;
			// The bounce sound plays once per floor hit, and never in state 8.
			if(soundOn != 0 && state != 8)
				soundManager.playEffect(0);
		}
		if(activeItem != 33 && activeItem != 32 && activeItem != 31)
			graphics.drawImage(normalStoneImages[stoneFrames[slot]], slotX[slot], slotY[slot], Graphics.TOP | Graphics.LEFT);
		else
			graphics.drawImage(itemStoneImages[stoneFrames[slot]], slotX[slot], slotY[slot], Graphics.TOP | Graphics.LEFT);
		// Once aged out, speed, position and animation frame stop advancing.
		if(restAge[slot] > restLimit[slot] - 1)
			return;
		if(!slotRising[slot])
			slotSpeed[slot]++;
		else
			slotSpeed[slot]--;
		slotFrames[slot]++;
		// stoneFrames cycles 0..3 to index the four frames in normalStoneImages or itemStoneImages.
		stoneFrames[slot]++;
		if(stoneFrames[slot] > 3)
			stoneFrames[slot] = 0;
	}

	public final void drawRecordScreen()
	{
		if(initPending)
		{
			recordLoaded = loadGame();
			if(recordLoaded)
			{
				exploresUsed = 0;
				alreadyTrained = false;
				dualChar = false;
				// A save with no tribes or all 15 tribes is treated as having no record.
				if(tribeCounts[SIDE_PLAYER] == 0)
					recordLoaded = false;
				else
				if(tribeCounts[SIDE_PLAYER] == TRIBE_COUNT)
					recordLoaded = false;
				else
					setCharGauge();
			}
			initPending = false;
		}
		drawBackBuffer();
		drawPanelFrame();
		graphics.setColor(255, 255, 255);
		if(recordLoaded)
		{
			graphics.drawString((new StringBuffer("[")).append(GameText.heroNames[charTypes[SIDE_PLAYER]]).append("]").toString(), originX + 18, originY + 30, Graphics.TOP | Graphics.LEFT);
			graphics.drawString((new StringBuffer("\u5408\u8BA1 \u5F97\u5206:")).append(totalScore).toString(), originX + 18, originY + 65, Graphics.TOP | Graphics.LEFT);
			drawSoftKeys(2);
		} else
		{
			graphics.drawString("\u6CA1\u6709\u8BB0\u5F55", originX + 30, originY + 50, Graphics.TOP | Graphics.LEFT);
			drawSoftKeys(1);
		}
		if(!finished && inputDelay >= 2)
			finished = true;
		else
		if(!finished && inputDelay < 2)
			inputDelay++;
	}

	public final void saveGame()
	{
		// The whole store is deleted first so that the two addRecord calls in writeSave get record
		// IDs 1 and 2 in a fresh store, the IDs loadGame reads.
		deleteStore("TStoneDB");
		// Nothing is written unless openStore reports at least 30 free bytes; the old save is
		// already gone by then.
		if(openStore() == 1)
			writeSave();
		closeStore();
	}

	public final boolean loadGame()
	{
		byte lengthBytes[] = new byte[4];
		int length = 0;
		openStore();
		try
		{
			recordStore.getRecord(1, lengthBytes, 0);
		}
		catch(Exception exception) { }
		// If record 1 is missing, the exception is swallowed and the buffer stays zero, so a
		// length of 0 means there is no save.
		if((length = readInt(lengthBytes, 0)) == 0)
		{
			closeStore();
			return false;
		}
		byte data[] = new byte[length];
		try
		{
			recordStore.getRecord(2, data, 0);
		}
		catch(Exception exception1) { }
		closeStore();
		int pos = 0;
		charTypes[SIDE_PLAYER] = data[pos++];
		// totalScore sits at offset 1, straight after charTypes[0], as writeInt placed it.
		totalScore = readInt(data, 1);
		pos += 4;
		jadeStones = data[pos++];
		goldStones = data[pos++];
		silverStones = data[pos++];
		exploreCards = data[pos++];
		treasureMaps = data[pos++];
		guideStones = data[pos++];
		tribeCounts[SIDE_PLAYER] = data[pos++];
		if(tribeCounts[SIDE_PLAYER] != 0)
		{
			for(int k = 0; k < tribeCounts[SIDE_PLAYER]; k++)
				playerTribes[k] = data[pos++];

		}
		charTypes[SIDE_ONE] = data[pos++];
		tribeCounts[SIDE_ONE] = data[pos++];
		if(tribeCounts[SIDE_ONE] != 0)
		{
			for(int l = 0; l < tribeCounts[SIDE_ONE]; l++)
				side1Tribes[l] = data[pos++];

		}
		charTypes[SIDE_TWO] = data[pos++];
		tribeCounts[SIDE_TWO] = data[pos++];
		if(tribeCounts[SIDE_TWO] != 0)
		{
			for(int i1 = 0; i1 < tribeCounts[SIDE_TWO]; i1++)
				side2Tribes[i1] = data[pos++];

		}
		turnSide = data[pos++];
		if(data[pos++] == 1)
			sideEliminated[SIDE_ONE] = true;
		else
			sideEliminated[SIDE_ONE] = false;
		if(data[pos++] == 1)
			sideEliminated[SIDE_TWO] = true;
		else
			sideEliminated[SIDE_TWO] = false;
		// The last field is read without advancing pos, matching the final write in writeSave.
		battleCount = data[pos];
		return true;
	}

	// Record 1 holds the length of record 2, record 2 holds the saved game
	public final void writeSave()
	{
		int length = 21;
		length += tribeCounts[SIDE_PLAYER] + tribeCounts[SIDE_ONE] + tribeCounts[SIDE_TWO];
		byte lengthBytes[] = new byte[4];
		byte data[] = new byte[length];
		int pos = 0;
		data[pos++] = charTypes[SIDE_PLAYER];
		writeInt(totalScore, data, pos);
		pos += 4;
		data[pos++] = jadeStones;
		data[pos++] = goldStones;
		data[pos++] = silverStones;
		data[pos++] = exploreCards;
		data[pos++] = treasureMaps;
		data[pos++] = guideStones;
		data[pos++] = tribeCounts[SIDE_PLAYER];
		if(tribeCounts[SIDE_PLAYER] > 0)
		{
			for(int l = 0; l < tribeCounts[SIDE_PLAYER]; l++)
				data[pos++] = playerTribes[l];

		}
		data[pos++] = charTypes[SIDE_ONE];
		data[pos++] = tribeCounts[SIDE_ONE];
		if(tribeCounts[SIDE_ONE] > 0)
		{
			for(int i1 = 0; i1 < tribeCounts[SIDE_ONE]; i1++)
				data[pos++] = side1Tribes[i1];

		}
		data[pos++] = charTypes[SIDE_TWO];
		data[pos++] = tribeCounts[SIDE_TWO];
		if(tribeCounts[SIDE_TWO] > 0)
		{
			for(int j1 = 0; j1 < tribeCounts[SIDE_TWO]; j1++)
				data[pos++] = side2Tribes[j1];

		}
		data[pos++] = turnSide;
		if(sideEliminated[SIDE_ONE])
			data[pos++] = 1;
		else
			data[pos++] = 0;
		if(sideEliminated[SIDE_TWO])
			data[pos++] = 1;
		else
			data[pos++] = 0;
		data[pos] = battleCount;
		// Record 1 is the 4-byte big-endian length of record 2, which loadGame uses to size its
		// read buffer.
		writeInt(length, lengthBytes, 0);
		try
		{
			recordStore.addRecord(lengthBytes, 0, lengthBytes.length);
			recordStore.addRecord(data, 0, data.length);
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
			// Returns 1 only when at least 30 bytes are free; any failure, including a null store
			// after both opens fail, gives -1.
			if(recordStore.getSizeAvailable() < 30)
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

	public final void deleteStore(String storeName)
	{
		try
		{
			RecordStore.deleteRecordStore(storeName);
		}
		catch(Exception exception) { }
	}

	/**
	 * Writes value big-endian into four bytes starting at offset.
	 */
	public final void writeInt(int value, byte buffer[], int offset)
	{
		buffer[offset] = (byte)(value >>> 24);
		buffer[offset + 1] = (byte)(value >>> 16);
		buffer[offset + 2] = (byte)(value >>> 8);
		buffer[offset + 3] = (byte)value;
	}

	public final int readInt(byte buffer[], int offset)
	{
		// Each byte is masked with 0xff so a negative byte is not sign-extended. For example, 300
		// is stored as 0,0,1,44 and read back as 256 + 44.
		return ((buffer[offset] & 0xff) << 24) + ((buffer[offset + 1] & 0xff) << 16) + ((buffer[offset + 2] & 0xff) << 8) + (buffer[offset + 3] & 0xff);
	}

	public final void hideNotify()
	{
	}

	public final void showNotify()
	{
	}
}
