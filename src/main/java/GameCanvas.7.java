import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas holding the board state and drawing the challenge dialogs.
 */
public final class GameCanvas extends FullCanvas implements Runnable,GameText {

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

  public TStone midlet;

  public Graphics graphics;
  public Image backBuffer;

  public Image message;

  public Image [] charImages2 = new Image [5];

  public Image bgImage;

  public Image cloudImage;

  /** Pointer sprites; the first one is drawn over board cells */
  public Image [] arrowImages3 = new Image[DRAWIMAGE_COUNT];

  public Image stoneImage;

  /** Images for pop-up frames */
  public Image popupImage;

  /** Current running state */
  public byte state;

  public byte timer;

  public byte phase;

  public boolean isBonusPoint;

  /**
   * blinkCounter is also the loop index in chooseTarget, so after a call it holds the position
   * where the last search stopped.
   */
  public int blinkCounter;

  /** Origin of the pop-up dialogs */
  private int originX, originY;

  public boolean finished;

  public byte bonusA;
  public byte bonusB2;
  public byte bonusC;
  public byte bonusD;

  public int [] iconX = new int [4];
  public int [] iconY = new int [4];

  public int [] markerX = new int [4], markerY = new int [4];

  public int selectedIndex;
  public int animFrame;

  public boolean cleared;

  public int focusX;
  public int focusY;

  public boolean fired;

  public int hitCount;

  public byte difficulty;

  public boolean active;

  public boolean [] choiceShown = new boolean[4];

  public int [] counts = new int[CHAR_COUNT];

  public int blinkFrame;
  public byte idleCounter;

  // Ids of the three characters
  public byte [] charTypes = new byte[CHAR_COUNT];
  // Entry counts of the three lists
  public byte [] bonusCounts = new byte[CHAR_COUNT];

  // Entry lists of the three characters
  public byte [] cardPool = new byte[STONE_COUNT];
  public byte [] bonusRegionsA = new byte[STONE_COUNT];
  public byte [] bonusRegionsB = new byte[STONE_COUNT];

  /**
   * frameCount is also the loop index of hasHandCard. Every hand check, including each
   * checkCombination, overwrites it with the match position or the list length.
   */
  public int frameCount;
  public byte actionCode;
  public byte menuIndex = 0;
  public byte frameTick;
  public boolean challengeWon = false;
  public byte choiceIndex2;
  public byte drawTimer;
  public byte secondCharType;

  public int [] cardX = new int [STONE_COUNT];
  public int [] cardY = new int [STONE_COUNT];
  public byte effectPhase = 0;
  public byte defaultKind = 0;

  public boolean [] doneFlags = new boolean [CHAR_COUNT];

  public boolean dualChar;

  public byte pendingChoice;

  /** Check if a card exists in the hand. */
  public final boolean hasHandCard(int card){
    for(frameCount = 0;frameCount < bonusCounts[DELEGATE_0];frameCount++){
      if(card == cardPool[frameCount]){
        return true;
      }
    }
    return false;
  }

  /** Whether the hand holds any of the regions linked to the current target region. */
  public final boolean checkCombination(){
    // menuIndex 0..13 names a target cell, and each case lists the cells linked to it. Any other
    // value counts as having no link.
    switch(menuIndex){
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
        return hasHandCard(1) || hasHandCard(4) ||hasHandCard(9) ||hasHandCard(12) ||hasHandCard(6);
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
    // Any code matching neither computer side lands in cardPool. There is no bound check, so a
    // list already holding STONE_COUNT entries throws ArrayIndexOutOfBoundsException.
    if(charTypes[DELEGATE_1] == code){
      bonusRegionsA[bonusCounts[DELEGATE_1]] = value;
      bonusCounts[DELEGATE_1]++;
      return;
    }
    if(charTypes[DELEGATE_2] == code){
      bonusRegionsB[bonusCounts[DELEGATE_2]] = value;
      bonusCounts[DELEGATE_2]++;
      return;
    }
    cardPool[bonusCounts[DELEGATE_0]] = value;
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
      byte val = cardPool[count];
      if (val == 14) {
        return true;
      }
    }
    return false;
  }

  public final void advanceSelection(){
    boolean val = hasSpecialCard();
    // The cases fall through on purpose. When a side's doneFlags entry is set, the next case runs
    // at once, so a computer side that has lost all its entries is skipped. Each case rechecks the
    // end conditions first, because the last challenge may have emptied or completed the player's
    // list.
    switch(effectPhase){
      case 0:
        if(bonusCounts[DELEGATE_0] < 1){
          state = STATE_CHALLENGE_CHECK;
          isBonusPoint = true;
          drawTimer = 0;
          return;
        }else if(bonusCounts[DELEGATE_0] > 14 && val){
          state = STATE_CHALLENGE_2;
          isBonusPoint = true;
          drawTimer = 0;
          return;
        }else if(!doneFlags[1]){
          effectPhase = 1;
          chooseTarget(charTypes[DELEGATE_1],bonusRegionsA,bonusCounts[DELEGATE_1]);
          return;
        }
      case 1:
        if(bonusCounts[DELEGATE_0] < 1){
          state = STATE_CHALLENGE_CHECK;
          isBonusPoint = true;
          drawTimer = 0;
          return;
        }else if(bonusCounts[DELEGATE_0] > 14 && val){
          state = STATE_CHALLENGE_2;
          isBonusPoint = true;
          drawTimer = 0;
          return;
        }else if(!doneFlags[2]){
          effectPhase = 2;
          chooseTarget(charTypes[DELEGATE_2],bonusRegionsB,bonusCounts[DELEGATE_2]);
          return;
        }
      case 2:
        if(bonusCounts[DELEGATE_0] < 1){
          state = STATE_CHALLENGE_CHECK;
          isBonusPoint = true;
          drawTimer = 0;
          return;
        }else if(bonusCounts[DELEGATE_0] > 14 && val){
          state = STATE_CHALLENGE_2;
          isBonusPoint = true;
          drawTimer = 0;
          return;
        }
        // All three phases have run, so the round returns to phase 0 and the pointer goes to the
        // current target cell.
        actionCode = 0;
        effectPhase = 0;
        setCellPosition(menuIndex);
    }
  }

  /**
   * For a computer side, this picks its next target and classifies it. A target held by the player
   * gives actionCode 6 and phase STATE_DELEGATE_1. One held by the other computer side gives 13.
   * An unheld target gives 10 for side one or 11 for side two. For any other code, menuIndex is
   * kept and only the computer side holding it is recorded in secondCharType.
   */
  public final void chooseTarget(byte code,byte []data,byte size){
    boolean ok = false;
    byte active = 0;
    if(code == charTypes[DELEGATE_1]){
      menuIndex = pickCard(code, data, size);
      ok = false;
      active = 0;
      for(blinkCounter = 0; blinkCounter < bonusCounts[DELEGATE_0]; blinkCounter++){
        if(menuIndex == cardPool[blinkCounter]){
          ok = true;
          // Here DELEGATE_1 and DELEGATE_2 mean "held by the player" and "held by the other side",
          // not list indices. The local active hides the field of the same name.
          active = DELEGATE_1;
          break;
        }
      }
      if(!ok){
        for(blinkCounter = 0; blinkCounter < bonusCounts[DELEGATE_2]; blinkCounter++){
          if(menuIndex == bonusRegionsB[blinkCounter]){
            active = DELEGATE_2;
            break;
          }
        }
      }
      if(active == 0){
        actionCode = 10;
      }else if(active == DELEGATE_1){
        actionCode = 6;
        phase = STATE_DELEGATE_1;
        secondCharType = code;
        finished = !ok;
      }else{
        actionCode = 13;
        secondCharType = code;
      }
      frameTick = 0;
      return;
    }else if(code == charTypes[DELEGATE_2]){
      menuIndex = pickCard(code, data, size);
      ok = false;
      active = 0;
      for(blinkCounter = 0; blinkCounter < bonusCounts[DELEGATE_0]; blinkCounter++){
        if(menuIndex == cardPool[blinkCounter]){
          ok = true;
          active = DELEGATE_1;
          break;
        }
      }
      if(!ok){
        for(blinkCounter = 0; blinkCounter < bonusCounts[DELEGATE_1]; blinkCounter++){
          if(menuIndex == bonusRegionsA[blinkCounter]){
            active = DELEGATE_2;
            break;
          }
        }
      }
      if(active == 0){
        actionCode = 11;
      }else if(active == DELEGATE_1){
        actionCode = 6;
        phase = STATE_DELEGATE_1;
        secondCharType = code;
      }else{
        actionCode = 13;
        secondCharType = code;
      }
      frameTick = 0;
      return;
    }else{
      for(blinkCounter = 0; blinkCounter < bonusCounts[DELEGATE_1]; blinkCounter++){
        if(menuIndex == bonusRegionsA[blinkCounter]){
          ok = true;
          active = DELEGATE_1;
          break;
        }
      }
      if(!ok){
        for(blinkCounter = 0; blinkCounter < bonusCounts[DELEGATE_2]; blinkCounter++){
          if(menuIndex == bonusRegionsB[blinkCounter]){
            active = DELEGATE_2;
            break;
          }
        }
      }
      if(active != 0){
        if(active == DELEGATE_1){
          secondCharType = charTypes[DELEGATE_1];
          dualChar = true;
          pendingChoice = 1;
        }else{
          secondCharType = charTypes[DELEGATE_2];
          dualChar = true;
          pendingChoice = 1;
        }
      }
      frameTick = 0;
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
    drawClipped(popupImage,originX + 4,originY + 21,0,0,6,6,STATE_CHALLENGE_1);
    drawClipped(popupImage,originX + 111,originY + 21,6,0,6,6,STATE_CHALLENGE_1);
    drawClipped(popupImage,originX + 4,originY + 88,12,0,6,6,STATE_CHALLENGE_1);
    drawClipped(popupImage,originX + 111,originY + 88,18,0,6,6,STATE_CHALLENGE_1);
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
    drawClipped(popupImage,originX + 4,originY + 18,0,0,6,6,20);
    drawClipped(popupImage,originX + 111,originY + 18,6,0,6,6,20);
    drawClipped(popupImage,originX + 4,originY + 90,12,0,6,6,20);
    drawClipped(popupImage,originX + 111,originY + 90,18,0,6,6,20);
    // This is a black box under the pointer sprite drawn next.
    graphics.fillRect(originX + 11,originY + 27,12,16);
    drawClipped(arrowImages3[0],originX +11,originY +26,ARROW_UP,ARROW_UP,12,15,STATE_CHALLENGE_1);
  }

  public final void drawSideOneChallenge(){
    // Driven once per call by frameTick: 0 to 29 announce the challenge, 30 to 49 point at the
    // target, 50 rolls, and 51 to 80 show the result.
    if(frameTick >= 0 && frameTick < 30){
      drawPanelYellow();
      graphics.drawString(GameText.heroNames[charTypes[DELEGATE_1]],originX+45,originY+35,STATE_CHALLENGE_1);
      graphics.drawString( " 挑战  " + GameText.tribeNames[menuIndex],originX+15,originY+63,STATE_CHALLENGE_1);
    }else if(frameTick >= 30 && frameTick < 40){
      if (frameTick == 30) {
        // Cell positions are computed once, on the first pointer frame, and reused until frame 49.
        setCellPosition(menuIndex);
      }
      drawClipped(arrowImages3[0],cardX[menuIndex]-6,cardY[menuIndex]-11,ARROW_UP,ARROW_UP,12,15,STATE_CHALLENGE_1);
    }else if(frameTick > 40 && frameTick < 50){
      drawClipped(arrowImages3[0],cardX[menuIndex]+5,cardY[menuIndex]-9,12,0,11,15,STATE_CHALLENGE_1);
    }else if(frameTick == 50){
      // Frame 50 is hit exactly once per pass, so the roll and any gain of the target happen once.
      challengeWon = canChallenge(difficulty);
      if(challengeWon) addCard(charTypes[DELEGATE_1],menuIndex);
    }else if(frameTick >= 51 && frameTick <= 80){
      drawPanelYellow();
      graphics.drawString(GameText.heroNames[charTypes[DELEGATE_1]],originX+45,originY+35,STATE_CHALLENGE_1);
      if(challengeWon){
        graphics.drawString("占领了" + GameText.tribeNames[menuIndex] + " !",originX+15,originY+63,STATE_CHALLENGE_1);
      }else{
        graphics.drawString(GameText.tribeNames[menuIndex],originX+35,originY+58,STATE_CHALLENGE_1);
        graphics.drawString("挑战失败!",originX+35,originY+73,STATE_CHALLENGE_1);
      }
      // At frame 80 the result is resolved and the tick restarts from 0.
      if(frameTick == 80){
        advanceSelection();
        frameTick = 0;
        return;
      }
    }
    if(frameTick  < 80) frameTick++;
  }

  public final void drawSideTwoChallenge(){
    if(frameTick >= 0 && frameTick < 30){
      drawPanelYellow();
      graphics.drawString(GameText.heroNames[charTypes[DELEGATE_2]],originX+45,originY+35,STATE_CHALLENGE_1);
      graphics.drawString( " 挑战  " + GameText.tribeNames[menuIndex],originX+15,originY+63,STATE_CHALLENGE_1);
    }else if(frameTick >= 30 && frameTick < 40){
      if (frameTick == 30) {
        setCellPosition(menuIndex);
      }
      drawClipped(arrowImages3[0],cardX[menuIndex]-6,cardY[menuIndex]-11,ARROW_UP,ARROW_UP,12,15,STATE_CHALLENGE_1);
    }else if(frameTick > 40 && frameTick < 50){
      drawClipped(arrowImages3[0],cardX[menuIndex]+5,cardY[menuIndex]-9,12,0,11,15,STATE_CHALLENGE_1);
    }else if(frameTick == 50){
      challengeWon = canChallenge(difficulty);
      if(challengeWon) addCard(charTypes[DELEGATE_2],menuIndex);
    }else if(frameTick >= 51 && frameTick <= 80){
      drawPanelYellow();
      graphics.drawString(GameText.heroNames[charTypes[DELEGATE_2]],originX+45,originY+35,STATE_CHALLENGE_1);
      if(challengeWon){
        graphics.drawString(" 占领了" + GameText.tribeNames[menuIndex] + "!",originX+15,originY+63,STATE_CHALLENGE_1);
      }else{
        graphics.drawString(GameText.tribeNames[menuIndex],originX+35,originY+58,STATE_CHALLENGE_1);
        graphics.drawString("挑战失败!",originX+35,originY+73,STATE_CHALLENGE_1);
      }
      if(frameTick == 80){
        advanceSelection();
        frameTick = 0;
        return;
      }
    }
    if(frameTick  < 90) frameTick++;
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
    // two. Only these returns assign menuIndex here; callers assign the other results themselves.
    if(bonusCounts[DELEGATE_1] < 1 && code == charTypes[DELEGATE_1]){
      return menuIndex = 8;
    }else if(bonusCounts[DELEGATE_2] < 1 && code == charTypes[DELEGATE_2]){
      return menuIndex = 12;
    }

    // This walks the side's own entries in order. It returns the first code from that entry's
    // GameText list that the side does not hold yet. defaultKind is left at the entry being
    // examined, and drawDefeatAlert later hands that entry over. When no list yields a code, 14 is
    // returned.
    for(option = 0; option < size; option++){
      defaultKind = info[option];
      switch(info[option]){
        case 0:
          effective = findUnusedCard(GameText.codeList0.length, size, GameText.codeList0, info, option);
          break;

        case 1:
          effective = findUnusedCard(GameText.codeList1.length, size, GameText.codeList1, info, option);
          break;

        case 2:
          effective = findUnusedCard(GameText.codeList2.length, size, GameText.codeList2, info, option);
          break;

        case 3:
          effective = findUnusedCard(GameText.codeList3.length, size, GameText.codeList3, info, option);
          break;

        case 4:
          effective = findUnusedCard(GameText.codeList4.length, size, GameText.codeList4, info, option);
          break;

        case 5:
          effective = findUnusedCard(GameText.codeList5.length, size, GameText.codeList5, info, option);
          break;

        case 6:
          effective = findUnusedCard(GameText.codeList6.length, size, GameText.codeList6, info, option);
          break;

        case 7:
          effective = findUnusedCard(GameText.codeList7.length, size, GameText.codeList7, info, option);
          break;

        case 8:
          effective = findUnusedCard(GameText.codeList8.length, size, GameText.codeList8, info, option);
          break;

        case 9:
          effective = findUnusedCard(GameText.codeList9.length, size, GameText.codeList9, info, option);
          break;
        case 10:
          effective = findUnusedCard(GameText.codeList10.length, size, GameText.codeList10, info, option);
          break;

        case 11:
          effective = findUnusedCard(GameText.codeList11.length, size, GameText.codeList11, info, option);
          break;

        case 12:
          effective = findUnusedCard(GameText.codeList12.length, size, GameText.codeList12, info, option);
          break;

        case 13:
          effective = findUnusedCard(GameText.codeList13.length, size, GameText.codeList13, info, option);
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
    if(frameTick < 30){
      drawTallPanel();
      graphics.drawString(GameText.heroNames[secondCharType],originX + 25,originY + 39,20);
      if(secondCharType == charTypes[DELEGATE_1]){
        graphics.drawString("向" + GameText.heroNames[charTypes[DELEGATE_2]],originX + 25,originY + 54,20);
      }else{
        graphics.drawString("向" + GameText.heroNames[charTypes[DELEGATE_1]],originX + 25,originY + 54,20);
      }
      graphics.drawString("挑战!",originX + 25,originY + 69,20);
    }else if(frameTick >= 30 && frameTick < 40){
      if (frameTick == 30) {
        setCellPosition(menuIndex);
      }
      drawClipped(arrowImages3[0],cardX[menuIndex]-6,cardY[menuIndex]-11,0,0,12,15,20);
    }else if(frameTick >= 40 && frameTick < 50){
      drawClipped(arrowImages3[0],cardX[menuIndex]+5,cardY[menuIndex]-9,12,0,11,15,20);
    }else{
      // Reached from frame 50 on. The outcome is rolled here and passed on as actionCode 14 on
      // success or 15 on failure.
      phase = STATE_DELEGATE_1;
      frameTick = 0;
      if(canChallenge(difficulty)){
        actionCode = 14;
      }else {
        actionCode = 15;
      }
    }
    if(frameTick <= 50) frameTick++;
  }

  public final void drawOccupiedAlert(){
    // The phase check makes the transfer run once. It moves to STATE_DELEGATE_2 while the dialog
    // keeps redrawing. The challenger secondCharType takes menuIndex from the other computer side.
    if(phase == 71){
      phase  = STATE_DELEGATE_2;
      if(secondCharType == charTypes[DELEGATE_1]){
        addCard(secondCharType,menuIndex);
        removeCard(charTypes[DELEGATE_2],menuIndex);
      }else{
        addCard(secondCharType,menuIndex);
        removeCard(charTypes[DELEGATE_1],menuIndex);
      }
      frameTick = 0;
    }
    drawPanelYellow();
    graphics.drawString(GameText.heroNames[secondCharType],originX+45,originY+35,STATE_CHALLENGE_1);
    if(secondCharType == charTypes[DELEGATE_1]){
      graphics.drawString("占领了" + GameText.heroNames[charTypes[DELEGATE_2]] + " !",originX+15,originY+63,STATE_CHALLENGE_1);
    }else{
      graphics.drawString("占领了" + GameText.heroNames[charTypes[DELEGATE_1]] + " !",originX+15,originY+63,STATE_CHALLENGE_1);
    }
    // frameTick is not reset here, so once it reaches 30, advanceSelection runs on every call.
    if(frameTick >= 30){
      advanceSelection();
    }else frameTick++;
  }

  public final void drawDefeatAlert(){
    if(phase == 71){
      phase = STATE_DELEGATE_2;
      // On a failed challenge, the challenger gives up defaultKind, the entry chosen in pickCard,
      // to the other computer side.
      removeCard(secondCharType,defaultKind);
      if(secondCharType == charTypes[DELEGATE_1]){
        addCard(charTypes[DELEGATE_2],defaultKind);
      }else{
        addCard(charTypes[DELEGATE_1],defaultKind);
      }
      frameTick = 0;
    }
    drawPanelYellow();
    graphics.drawString(GameText.heroNames[secondCharType],originX+45,originY+35,STATE_CHALLENGE_1);
    if(secondCharType == charTypes[DELEGATE_1]){
      graphics.drawString(GameText.heroNames[charTypes[DELEGATE_2]],originX+35,originY+58,STATE_CHALLENGE_1);
    }else{
      graphics.drawString(GameText.heroNames[charTypes[DELEGATE_1]],originX+35,originY+58,STATE_CHALLENGE_1);
    }
    graphics.drawString("挑战失败!",originX+35,originY+73,STATE_CHALLENGE_1);
    if(frameTick >= 30){
      advanceSelection();
    }else frameTick++;
  }

  public final void drawConfirmDialog(){
    if(frameTick < 10){
      if (frameTick == 0) {
        setCellPosition(menuIndex);
      }
      drawClipped(arrowImages3[0],cardX[menuIndex]-6,cardY[menuIndex]-11,0,0,12,15,20);
    }else if(frameTick >= 10 && frameTick < 20){
      drawClipped(arrowImages3[0],cardX[menuIndex]+5,cardY[menuIndex]-9,12,0,11,15,20);
    }else{
      drawPanelGreen();
      graphics.fillRect(originX + 11,originY + 27,12,16);
      drawClipped(arrowImages3[0],originX + 11,originY + 26,0,0,12,15,20);
      graphics.drawString(GameText.heroNames[secondCharType] + "向你",originX+27,originY+28,20);
      graphics.drawString("请求挑战",originX+27,originY+43,20);
      // A choiceIndex2 of 0 highlights the first option in red; any other value highlights the
      // second.
      if(choiceIndex2 == 0){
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
    if(frameTick <= 20){
      frameTick++;
    }else if(frameTick == 21){
      finished = true;
    }
    // idleCounter sets finished on the third call whatever frameTick is. finished can therefore
    // turn true before the pointer frames end.
    if(!finished && idleCounter >= 2){
        finished = true;
    }else if(!finished && idleCounter < 2){
      idleCounter++;
    }
    // STATE_DELEGATE_3 restarts the round: the flags and counters are cleared, and timer gets
    // WAIT_START_TIME.
    if(phase == STATE_DELEGATE_3){
        phase = STATE_DELEGATE_1;
        finished = false;
        idleCounter = 0;
        loadLoadingImage();
        isBonusPoint = true;
        resetRound();
        timer = WAIT_START_TIME;
        resetBattle();
        frameCount = 0;
        blinkFrame = 0;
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
    drawClipped(popupImage,originX + 4,originY + 21,0,0,6,6,STATE_CHALLENGE_1);
    drawClipped(popupImage,originX + 111,originY + 21,6,0,6,6,STATE_CHALLENGE_1);
    drawClipped(popupImage,originX + 4,originY + 88,12,0,6,6,STATE_CHALLENGE_1);
    drawClipped(popupImage,originX + 111,originY + 88,18,0,6,6,STATE_CHALLENGE_1);
  }

  public final void drawOccupiedMessage(){
    if(phase == 71){
      phase = STATE_DELEGATE_2;
      // The selection is resolved only for actionCode 7. The phase change keeps this to the first
      // frame.
      if(actionCode == 7){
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
    if(phase == 71){
      phase  = STATE_DELEGATE_2;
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
        if(value == cardPool[count]) {
          val = true;
          bonusCounts[DELEGATE_0]--;
        }
        if(val){
          cardPool[count] = cardPool[count + 1];
        }
      }
    }else if(code == charTypes[DELEGATE_1]){
      for(count = 0;count < bonusCounts[DELEGATE_1];count++){
        if(value == bonusRegionsA[count]) {
          val = true;
          bonusCounts[DELEGATE_1]--;
        }
        if(val){
          bonusRegionsA[count] = bonusRegionsA[count + 1];
        }
      }
      // A computer side that loses its last entry is marked done, so advanceSelection skips it
      // from then on.
      if(bonusCounts[DELEGATE_1] < 1){
        doneFlags[1] = true;
      }
    }else{
      for(count = 0;count < bonusCounts[DELEGATE_2];count++){
        if(value == bonusRegionsB[count]) {
          val = true;
          bonusCounts[DELEGATE_2]--;
        }
        if(val){
          bonusRegionsB[count] = bonusRegionsB[count + 1];
        }
      }
      if(bonusCounts[DELEGATE_2] < 1){
        doneFlags[2] = true;
      }
    }
  }
}
