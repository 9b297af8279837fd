import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable, GameText {
	public TStone midlet;
	public SoundPlayer callback;
	public Graphics graphics;
	public Graphics bufferGraphics;
	public Random random;
	public RecordStore recordStore;
	public Image offscreenImage;
	public Image titleImage;
	public Image[] charImages2 = new Image[5];
	public Image[] ballFrames = new Image[4];
	public Image buttonImage;
	public Image windImage;
	public Image backgroundImage;
	public Image blinkIcon;
	public Image[] stoneImages = new Image[4];
	public Image bgImage2;
	public Image[] digitImages = new Image[10];
	public Image bannerImage;
	public Image[] arrowImages = new Image[3];
	public Image itemImage;
	public Image[] effectImages = new Image[5];
	public Image stoneImage;
	public Image gemImage;
	public Image[] pieceImages = new Image[2];
	public Image boardImage;
	public Image ballImage;
	public Image jadeItemImage;
	public Image goldItemImage;
	public Image silverItemImage;
	public Image[] iconImages = new Image[4];
	public Image[] frameImages = new Image[5];
	public Image[] buttonImages = new Image[3];
	public Image panelImage;
	public Image frameImage;
	public Image popupImage;
	public Image[] actionIcons = new Image[2];
	public Image[] menuIcons = new Image[2];
	public Image effectImage;
	public Image arrowImage;
	public Image cursorImage;
	public Image logoImage;
	public byte gameState;
	public byte timer;
	public byte phase;
	public byte actionState;
	public byte subState;
	public byte menuState;
	public byte[] settings = new byte[6];
	private int originX;
	private int originY;
	private int screenWidth;
	private int screenHeight;
	public byte soundOn;
	public boolean finished;
	public int[] iconX = new int[4];
	public int[] iconY = new int[4];
	public int[] markerX = new int[4];
	public int[] markerY = new int[4];
	public int selectedIndex;
	public int animFrame;
	public boolean cleared;
	public int focusX;
	public boolean fired;
	public byte nextState;
	public int attempts;
	public int bonusB;
	public int bonus2;
	public int baseOffset;
	public int offsetA = 0;
	public int offsetB = 0;
	public byte[] colorCodes = new byte[3];
	public int attackCount = 0;
	public int[] ballPos = new int[6];
	public int effectFrame;
	public int countdown;
	public boolean[] activeFlags2 = new boolean[3];
	public boolean stopped;
	public int[] slotLeft = new int[3];
	public int[] slotY = new int[3];
	public boolean canContinue;
	public int blinkFrame;
	public boolean actionPending;
	public byte idleCounter;
	public boolean animating;
	public byte[] charTypes = new byte[3];
	public int digitCount1;
	public int[] gridPosX = new int[6];
	public int digitCount2;
	public int[] comboDigitValues = new int[6];
	public int frameCount;
	public int[] counts2 = new int[2];
	public int leftDigitCount;
	public int gaugeMax;
	public int comboCount2;
	public int gaugeBonus;
	public byte roundNumber;
	public int reqPower;
	public byte secondCharType;
	public byte menuIndex = 0;
	public boolean dualChar;
	public boolean flipped;
	public int indexA;
	public int gaugeOffset = 0;
	public boolean flagG;
	public int[] spriteX = new int[3];
	public int indexE;
	public int[] spriteW = new int[3];
	public int endX;
	public int[] frameX = new int[3];
	public int frameY;
	public int[] frameW = new int[3];
	public int frameH;
	public byte lastAction;
	public int[] pairA = new int[2];
	public int[] pairB = new int[2];
	public int[] pairC = new int[2];
	public int[] pairD = new int[2];
	public int digitIndex;

	/**
	 * 初始化对战图片
	 */
	public final void loadVersusImages() {
		// A failed load leaves actionIcons[1] null; the exception is dropped.
		try {
			actionIcons[1] = Image.createImage("/playwar_vs.png");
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
				this.pairA[i] = 0;
				this.pairB[i] = 0;
				this.pairC[i] = 35;
				this.pairD[i] = 14;
			} else if (tmpTempCarNum[i] == 1) {
				this.pairA[i] = 35;
				this.pairB[i] = 0;
				this.pairC[i] = 44;
				this.pairD[i] = 13;
			} else {
				this.pairA[i] = 79;
				this.pairB[i] = 0;
				this.pairC[i] = 46;
				this.pairD[i] = 12;
			}
		}

	}

	/**
	 * 释放对战图片
	 */
	public final void releaseVersusImages() {
		// Call this only after the last versus frame that draws actionIcons[1]. System.gc is only
		// a request.
		this.actionIcons[0] = null;
		this.actionIcons[1] = null;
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
			graphics.drawImage(this.charImages2[0], originX + 5, originY + 40,
					20);
		} else if (charTypes[0] == 1) {
			graphics.drawImage(this.charImages2[0], originX + 5, originY + 45,
					20);
		} else {

			graphics.drawImage(this.charImages2[0], originX + 5, originY + 35,
					20);
		}

		// 对方
		if (secondCharType == 0) {
			graphics.drawImage(ballFrames[0], originX + 77, originY + 40, 20);
		} else if (secondCharType == 1) {
			graphics.drawImage(ballFrames[0], originX + 77, originY + 45, 20);
		} else {
			graphics.drawImage(this.ballFrames[0], originX + 77, originY + 35,
					20);
		}

		// vs 闪烁
		if (frameCount >= 10) {
			// The first cycle shows VS for blinkFrame 0 to 3. At 8 it resets to 0 and is bumped to
			// 1 in the same call without drawing, so later cycles show it on 1 to 3 and hide it on
			// 4 to 8: 3 of every 8 frames.
			if (blinkFrame < 4) {
				graphics.drawImage(this.actionIcons[1], originX + 46,
						originY + 47, 20);
			} else if (blinkFrame >= 4) {
				if (blinkFrame >= 8) {
					blinkFrame = 0;

				}
			}
			blinkFrame += 1;
		}

		if (frameCount < 10) {
			frameCount += 1;
		}

		// finished turns true on the third call: idleCounter goes 0, 1, 2, and the call that sees
		// 2 sets finished.
		if (!finished && idleCounter >= 2) {
			finished = true;
		} else if (!finished && idleCounter < 2) {
			idleCounter += 1;
		}

		// actionPending is only cleared when sound is on, so with sound off it stays true.
		if (soundOn != 0) {
			if (actionPending) {
				callback.playEffect(2);

				actionPending = false;
			}
		}

		// Phase 73 ends the versus screen. This runs after this frame's VS draw, so the null icons
		// are not drawn in this call. drawStatus then paints the play status bar into the buffer,
		// and finished and idleCounter are reset for the next screen.
		if (phase == 73) {
			phase = 71;
			releaseVersusImages();
			timer = 54;
			drawStatus();
			finished = false;
			idleCounter = 0;
		}

	}

	/**
	 * 加载游戏画面用的图片
	 */
	public final void loadPlayImages() {

		clearImages();
		// All loads share one try, so the first failing resource leaves it and every later image
		// unloaded, with no error reported. frameCount picks the background file: menuIndex up to
		// 6 gives bg1_target.png, higher gives bg2_target.png.
		try {
			if (menuIndex <= 6) {
				drawDayBackground();
				frameCount = 1;
			} else {
				drawSunsetBackground();
				frameCount = 2;
			}
			backgroundImage = Image.createImage("/bg" + frameCount
					+ "_target.png");
			loadCharacters();
			blinkIcon = Image.createImage("/img_play/timeOver.png");

			boardImage = Image.createImage("/img_play/stoneStr.png");
			ballImage = Image.createImage("/img_play/comboStr.png");
			this.bgImage2 = Image.createImage("/intro_stone.png");
			windImage = Image.createImage("/wind.png");
			popupImage = Image.createImage("/popup.png");
			
			stoneImages[0] = Image.createImage("/stone0.png");
			stoneImages[1] = Image.createImage("/stone1.png");
			stoneImages[2] = Image.createImage("/stone2.png");
			stoneImages[3] = Image.createImage("/stone3.png");

			// 道具图片
			silverItemImage = Image.createImage("/item_silver0.png");
			goldItemImage = Image.createImage("/item_gold0.png");
			jadeItemImage = Image.createImage("/item_jade0.png");
			effectImage = Image.createImage("/menuStoneBg.png");
			arrowImages[2] = Image.createImage("/gauge_flag.png");
			bannerImage = Image.createImage("/img_play/comboNum.png");
			arrowImages[0] = Image.createImage("/img_play/flag1.png");
			arrowImages[1] = Image.createImage("/img_play/flag2.png");
			gemImage = Image.createImage("/img_play/rain.png");
			stoneImage = Image.createImage("/img_play/score_char.png");
			buttonImage = Image.createImage("/img_play/score_flag.png");
			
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

			// effectImages[k] holds w_(5k)ms, for example index 3 is w_15ms; index 1 is loaded
			// last but follows the same rule.
			effectImages[0] = Image.createImage("/img_play/w_0ms.png");
			effectImages[2] = Image.createImage("/img_play/w_10ms.png");
			effectImages[3] = Image.createImage("/img_play/w_15ms.png");
			effectImages[4] = Image.createImage("/img_play/w_20ms.png");
			effectImages[1] = Image.createImage("/img_play/w_5ms.png");
			itemImage = Image.createImage("/img_play/yard.png");
			arrowImage = Image.createImage("/arrow.png");

		} catch (Exception e) {
		}

	}

	/**
	 * 向缓冲区绘制游戏状态栏(分数、头像、积力槽、Wave条)
	 */
	public final void drawStatus() {
		bufferGraphics.drawImage(this.bgImage2, 3, 3, 20);
		bufferGraphics.drawImage(buttonImage, 32, 5, 20);
		setNumber((int) roundNumber, 1);
		drawScoreAt((byte) 2); // 左侧数字
		if (!dualChar) {
			setNumber(reqPower, 1);
			drawScoreAt((byte) 1); // 右侧数字
		}
		drawFaces();

		// 初始数字数组
		this.digitCount1 = 1;
		this.gridPosX[0] = 0;
		this.digitCount2 = 1;
		this.comboDigitValues[0] = 0;

		// 积力槽初始部分
		gaugeMax = (60 + gaugeBonus); // 积力槽总长
		if (this.gaugeBonus == 0) {
			this.gaugeOffset = 2; // 积力槽偏移
		} else if (this.gaugeBonus == 2) {
			this.gaugeOffset = 1;
		} else {
			this.gaugeOffset = 0;
		}

		// 积力槽初始绘制
		bufferGraphics.drawImage(arrowImages[2], originX + 87,
				screenHeight - 58, 20);
		bufferGraphics.setColor(182, 182, 170);
		bufferGraphics.drawRect(originX + 56, screenHeight - 52, 67, 6);
		bufferGraphics.setColor(73, 73, 85);
		bufferGraphics.fillRect(originX + 58 + this.gaugeOffset,
				screenHeight - 50, gaugeMax, 3);
		bufferGraphics.setClip(0, 0, screenWidth, screenHeight);

		// Wave初始部分
		bufferGraphics.setColor(182, 182, 170);
		bufferGraphics.drawRect(originX + 56, screenHeight - 32, 67, 6);
		bufferGraphics.setColor(73, 73, 85);
		bufferGraphics.fillRect(originX + 60, screenHeight - 30, 60, 3);

		// The red ticks line up with the wave target: drawWave puts its mark at 61+2*indexA, which
		// is 75 for indexA 7 (no offsets) and 103 for indexA 21.
		bufferGraphics.setColor(255, 0, 0);
		bufferGraphics.fillRect(originX + 75, screenHeight - 30, 1, 3);
		bufferGraphics.fillRect(originX + 103, screenHeight - 30, 1, 3);
		drawImageRegion(this.itemImage, originX + 70,
				screenHeight - 41, 0, 0, 11, 7, 20);
		drawImageRegion(this.itemImage, originX + 96,
				screenHeight - 41, 0, 36, 13, 7, 20);
		
		

		// 所有东西都绘制完成后开始本轮
		if (!canContinue) {
			startRound();
			updateOffsets();
			resetShot();
			actionState = 30;
			loadCharSprites();
			actionPending = true;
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
		// digitCount1 3. The value must be non-negative because each digit indexes digitImages.
		// Target 2 holds at most two digits; targets 1 and 3 hold at most five.
		String str = String.valueOf(paramInt);
		int i = 0;
		int j = 0;

		if (paramByte == 2) {
			this.leftDigitCount = str.length(); // 位数
			this.counts2[0] = (paramInt % 10); // 个位
			if (1 == this.leftDigitCount) {
				return;
			}
			this.counts2[1] = (paramInt % 100 / 10); // 十位
		} else if (paramByte == 1) {
			this.digitCount1 = str.length();
			this.gridPosX[0] = (paramInt % 10); // 个位
			if (1 == this.digitCount1) {
				return;
			}
			this.gridPosX[1] = (paramInt % 100 / 10); // 十位
			if (1 == this.digitCount1) {
				return;
			}
			this.gridPosX[2] = (paramInt % 1000 / 100); // 百位
			if (1 == this.digitCount1) {
				return;
			}
			this.gridPosX[3] = (paramInt % 10000 / 1000); // 千位
			if (1 == this.digitCount1) {
				return;
			}
			this.gridPosX[4] = (paramInt % 100000 / 10000); // 万位
		} else if (paramByte == 3) {
			this.digitCount2 = str.length();
			this.comboDigitValues[0] = (paramInt % 10); // 个位
			if (1 == this.digitCount2) {
				return;
			}
			this.comboDigitValues[1] = (paramInt % 100 / 10); // 十位
			if (1 == this.digitCount2) {
				return;
			}
			this.comboDigitValues[2] = (paramInt % 1000 / 100); // 百位
			if (1 == this.digitCount2) {
				return;
			}
			this.comboDigitValues[3] = (paramInt % 10000 / 1000); // 千位
			if (1 == this.digitCount2) {
				return;
			}
			this.comboDigitValues[4] = (paramInt % 100000 / 10000); // 万位
		}
	}

	public final void drawFaces() {
		// 自己的头像
		drawImageRegion(this.stoneImage, screenWidth - 51, 17, this.charTypes[0] * 15, 0, 15,
				15, 20);

		// 对方的头像
		if (dualChar) {
			drawImageRegion(this.stoneImage, screenWidth - 51, 1, this.secondCharType * 15, 0,
					15, 15, 20);
		} else {
			drawImageRegion(this.stoneImage, screenWidth - 51, 1, 45, 0, 15, 15, 20);
		}

		// stoneImage is dropped once the faces are drawn into the buffer. A second call before
		// loadPlayImages runs again passes null to drawImageRegion.
		this.stoneImage = null;
	}

	/**
	 * 绘制右上角的数字
	 */
	public final void drawScores() {
		// frameCount doubles as the digit loop counter here, in drawLeftNumber and in drawScoreAt.
		// Any of them therefore overwrites the intro frame count and the background number set in
		// loadPlayImages.
		for (this.frameCount = 0; this.frameCount < this.digitCount1; this.frameCount += 1) {
			// Digits are right aligned, 7 px apart: ones at screenWidth-10, tens at -17, hundreds
			// at -24. This draws straight to the screen, unlike drawScoreAt.
			graphics.drawImage(this.digitImages[this.gridPosX[this.frameCount]],
					screenWidth - (10 + this.frameCount * 7), 21, 20);
		}

		if (dualChar) {
			for (this.digitIndex = 0; this.digitIndex < this.digitCount2; this.digitIndex += 1) {
				graphics.drawImage(
						this.digitImages[this.comboDigitValues[this.digitIndex]],
						screenWidth - (10 + this.digitIndex * 7), 5, 20);
			}
		}
	}

	public final void drawLeftNumber() {
		for (this.frameCount = 0; this.frameCount < this.leftDigitCount; this.frameCount += 1) {
			graphics.drawImage(this.digitImages[this.counts2[this.frameCount]],
					25 - this.frameCount * 7, 5, 20);
		}
	}

	/**
	 * 向缓冲区绘制数字，1 为右侧，其余为左侧
	 * 
	 */
	public final void drawScoreAt(byte paramByte) {
		// Both sides read gridPosX and digitCount1, so setNumber with target 1 must run right
		// before each call, as drawStatus does. On the left side the ones digit sits at x 46.
		if (paramByte == 1) {
			for (this.frameCount = 0; this.frameCount < this.digitCount1; this.frameCount += 1) {
				bufferGraphics.drawImage(
						this.digitImages[this.gridPosX[this.frameCount]],
						screenWidth - (10 + this.frameCount * 7), 5, 20);
			}
			return;
		}
		for (this.frameCount = 0; this.frameCount < this.digitCount1; this.frameCount += 1) {
			bufferGraphics.drawImage(
					this.digitImages[this.gridPosX[this.frameCount]],
					46 - this.frameCount * 7, 5, 20);
		}
	}

	/**
	 * 在 slotLeft[0]、slotY[0] 旁绘制数字，靠近右边缘时画在左侧
	 * 
	 * @param value
	 */
	public final void drawNumber(int value) {
		String str = String.valueOf(value);
		int len = str.length();

		int mod = value % 10;
		// When the slot is within 24 px of the right edge, digits run leftwards from slotLeft-7.
		// Otherwise the ones digit sits at slotLeft+18 and higher digits step 7 px left. Only four
		// digits are drawn, so values above 9999 lose their top digits.
		if (this.slotLeft[0] + 24 > screenWidth) {
			graphics.drawImage(this.digitImages[mod], this.slotLeft[0] - 7,
					this.slotY[0] - 10, 20);
		} else {
			graphics.drawImage(this.digitImages[mod], this.slotLeft[0] + 18,
					this.slotY[0] - 10, 20);
		}

		if (1 == len) {
			return;
		}

		mod = (value % 100 / 10);
		if (this.slotLeft[0] + 24 > screenWidth) {
			graphics.drawImage(this.digitImages[mod], this.slotLeft[0] - 14,
					this.slotY[0] - 10, 20);
		} else {
			graphics.drawImage(this.digitImages[mod], this.slotLeft[0] + 11,
					this.slotY[0] - 10, 20);
		}

		if (2 == len) {
			return;
		}

		mod = (value % 1000 / 100);
		if (this.slotLeft[0] + 24 > screenWidth) {
			graphics.drawImage(this.digitImages[mod], this.slotLeft[0] - 21,
					this.slotY[0] - 10, 20);
		} else {
			graphics.drawImage(this.digitImages[mod], this.slotLeft[0] + 4,
					this.slotY[0] - 10, 20);
		}

		if (3 == len) {
			return;
		}

		mod = (value % 10000 / 1000);
		if (this.slotLeft[0] + 24 > screenWidth) {
			graphics.drawImage(this.digitImages[mod], this.slotLeft[0] - 28,
					this.slotY[0] - 10, 20);
		} else {
			graphics.drawImage(this.digitImages[mod], this.slotLeft[0] - 3,
					this.slotY[0] - 10, 20);
		}
	}

	/**
	 * 积力条来回移动
	 */
	public final void moveGauge() {
		if (this.fired) {
			this.comboCount2 += 2;
		} else {
			this.comboCount2 -= 2;
		}

		// The bound is tested after the step, so the red bar covers 0 to gaugeMax-2, for example 0
		// to 58 for gaugeMax 60. Being 2 px wide, it stays inside the fill.
		if (this.comboCount2 >= this.gaugeMax - 2) {
			this.fired = false;
		} else if (this.comboCount2 <= 0) {
			this.fired = true;
		}
	}

	/**
	 * 绘制积力槽上的标记和积力条
	 */
	public final void drawGauge() {
		// 最佳区域标记
		if (actionState == 37 && nextState != 0) {
			graphics.setColor(0, 182, 255);
			graphics.fillRect(originX + 58 + this.gaugeOffset + countdown * 4,
					screenHeight - 50, 1, 3);
			graphics.fillRect(originX + 58 + this.gaugeOffset + countdown * 4
					+ 3 + this.gaugeBonus, screenHeight - 50, 1, 3);
			graphics.setColor(0, 109, 255);
			graphics.fillRect(originX + 58 + this.gaugeOffset + countdown * 4
					+ 1, screenHeight - 50, 2 + this.gaugeBonus, 3);
		}
		
		//画积力条
		graphics.setColor(255, 0, 0);
		graphics.fillRect(originX + 58 + this.gaugeOffset + this.comboCount2,
				screenHeight - 50, 2, 3);
	}

	/**
	 * Wave条来回移动
	 */
	public final void moveWave() {
		// Unlike moveGauge, the direction is fixed before the step. selectedIndex therefore runs 0
		// to 29, and the 2 px bar spans originX+60 to +119, the wave fill.
		if (selectedIndex >= 29) {
			cleared = false;
		} else if (selectedIndex <= 0) {
			cleared = true;
		}

		if (cleared) {
			selectedIndex++;
		} else {
			selectedIndex--;
		}

	}

	/**
	 * 绘制Wave条
	 */
	public final void drawWave() {
		// The mark is centred on the 2 px cell at 60+2*indexA. That is the same cell the wave bar
		// occupies when selectedIndex equals indexA. Lit edges sit one px either side.
		if (actionState == 37) {
			graphics.setColor(0, 182, 255);
			// 最佳区域标记
			graphics.fillRect(originX + 61 + this.indexA * 2 - 2,
					screenHeight - 30, 1, 3);
			graphics.fillRect(originX + 61 + this.indexA * 2 + 1,
					screenHeight - 30, 1, 3);
			graphics.setColor(0, 109, 255);
			graphics.fillRect(originX + 61 + this.indexA * 2 - 1,
					screenHeight - 30, 2, 3);
		}

		// 绘制Wave条
		graphics.setColor(0, 182, 2);
		graphics.fillRect(originX + 60 + selectedIndex * 2, screenHeight - 30,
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
			this.activeFlags2[0] = true;
			this.nextState = 7;
			// 第二、三个不高亮
			this.activeFlags2[1] = false;
			this.activeFlags2[2] = false;
			this.lastAction = 1;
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
		// With two characters and no flip, the opponent's sprites in ballFrames are drawn, and
		// animFrame advances before drawing. Otherwise the player's sprites in charImages2 are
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
				graphics.drawImage(this.ballFrames[0], this.markerX[0],
						this.markerY[0], 20);

				// The 19x19 effect alternates between the cells at x 0 and 19 on each call. It
				// shows only while flagG is set and actionState is 31, 32 or 33. ballPos holds its
				// position per frame as pairs [0,1], [2,3] and [4,5].
				if ((!this.flagG)
						|| ((this.actionState != 33) && (this.actionState != 32) && (this.actionState != 31))) {
					return;
				}

				if (this.effectFrame == 0) {
					drawImageClip(this.pieceImages[0], this.ballPos[0], this.ballPos[1], 0,
							0, 19, 19, 20);

					this.effectFrame = 1;
				} else {
					drawImageClip(this.pieceImages[0], this.ballPos[0], this.ballPos[1],
							19, 0, 19, 19, 20);

					this.effectFrame = 0;
				}

			} else if (this.animFrame == 1) {
				drawImageClip(this.ballFrames[1], this.markerX[1], this.markerY[1],
						this.frameX[0], this.frameY, this.frameW[0],
						this.frameH, 20);

				if ((!this.flagG)
						|| ((this.actionState != 33) && (this.actionState != 32) && (this.actionState != 31))) {
					return;
				}

				if (this.effectFrame == 0) {
					drawImageClip(this.pieceImages[0], this.ballPos[2], this.ballPos[3], 0,
							0, 19, 19, 20);

					this.effectFrame = 1;
				} else {
					drawImageClip(this.pieceImages[0], this.ballPos[2], this.ballPos[3],
							19, 0, 19, 19, 20);

					this.effectFrame = 0;
				}

			} else if (this.animFrame == 2) {
				drawImageClip(this.ballFrames[1], this.markerX[2], this.markerY[2],
						this.frameX[1], this.frameY, this.frameW[1],
						this.frameH, 20);

				if ((!this.flagG)
						|| ((this.actionState != 33) && (this.actionState != 32) && (this.actionState != 31))) {
					return;
				}

				if (this.effectFrame == 0) {
					drawImageClip(this.pieceImages[0], this.ballPos[4], this.ballPos[5], 0,
							0, 19, 19, 20);

					this.effectFrame = 1;
				} else {
					drawImageClip(this.pieceImages[0], this.ballPos[4], this.ballPos[5],
							19, 0, 19, 19, 20);

					this.effectFrame = 0;
				}

			} else {
				// Frames 3 and up reuse the third strip. Drawing it clears flagG, which ends the
				// effect.
				drawImageClip(this.ballFrames[1], this.markerX[3], this.markerY[3],
						this.frameX[2], this.frameY, this.frameW[2],
						this.frameH, 20);

				this.flagG = false;
			}

		} else {
			if (this.animFrame == 0) {
				graphics.drawImage(this.charImages2[0], this.iconX[0],
						this.iconY[0], 20);

				if ((this.flagG)
						&& ((this.actionState == 33) || (this.actionState == 32) || (this.actionState == 31))) {
					if (this.effectFrame == 0) {
						drawImageClip(this.pieceImages[0], this.ballPos[0], this.ballPos[1], 0,
								0, 19, 19, 20);

						this.effectFrame = 1;
					} else {
						drawImageClip(this.pieceImages[0], this.ballPos[0], this.ballPos[1],
								19, 0, 19, 19, 20);

						this.effectFrame = 0;
					}
				}

			} else if (this.animFrame == 1) {
				drawImageClip(this.charImages2[1], this.iconX[1], this.iconY[1],
						this.spriteX[0], this.indexE, this.spriteW[0],
						this.endX, 20);

				if ((this.flagG)
						&& ((this.actionState == 33) || (this.actionState == 32) || (this.actionState == 31))) {
					if (this.effectFrame == 0) {
						drawImageClip(this.pieceImages[0], this.ballPos[2], this.ballPos[3], 0,
								0, 19, 19, 20);

						this.effectFrame = 1;
					} else {
						drawImageClip(this.pieceImages[0], this.ballPos[2], this.ballPos[3],
								19, 0, 19, 19, 20);

						this.effectFrame = 0;
					}
				}

			} else if (this.animFrame == 2) {
				drawImageClip(this.charImages2[1], this.iconX[2], this.iconY[2],
						this.spriteX[1], this.indexE, this.spriteW[1],
						this.endX, 20);

				if ((this.flagG)
						&& ((this.actionState == 33) || (this.actionState == 32) || (this.actionState == 31))) {
					if (this.effectFrame == 0) {
						drawImageClip(this.pieceImages[0], this.ballPos[4], this.ballPos[5], 0,
								0, 19, 19, 20);

						this.effectFrame = 1;
					} else {
						drawImageClip(this.pieceImages[0], this.ballPos[4], this.ballPos[5],
								19, 0, 19, 19, 20);

						this.effectFrame = 0;
					}
				}

			} else {
				drawImageClip(this.charImages2[1], this.iconX[3], this.iconY[3],
						this.spriteX[2], this.indexE, this.spriteW[2],
						this.endX, 20);

				this.flagG = false;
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
			graphics.drawImage(this.charImages2[0], this.iconX[0],
					this.iconY[0], 20);
			return;
		} else if (this.animFrame == 1) {
			drawImageClip(this.charImages2[1], this.iconX[1], this.iconY[1],
					this.spriteX[0], this.indexE, this.spriteW[0], this.endX,
					20);
		} else if (this.animFrame == 2) {
			drawImageClip(this.charImages2[1], this.iconX[2], this.iconY[2],
					this.spriteX[1], this.indexE, this.spriteW[1], this.endX,
					20);
		} else {
			drawImageClip(this.charImages2[1], this.iconX[3], this.iconY[3],
					this.spriteX[2], this.indexE, this.spriteW[2], this.endX,
					20);
		}

		if (this.animFrame == 4) {
			this.animFrame = 0;
		} else {
			this.animFrame += 1;
		}

	}

	public final void updateOffsets() {
		this.offsetA = 0;
		this.offsetB = 0;
		// bonusB 1 to 4 is the shift size; other values shift nothing. focusX 0 and 1 move the
		// wave target, 2 and 3 the gauge target. bonus2 then lowers offsetB by 1 or 2.
		switch (bonusB) {// 按方向在 offsetA 和 offsetB 上增减
		case 1:
			switch (focusX) {
			case 0:
				this.offsetB += 1;
				break;
			case 1:
				this.offsetB -= 1;
				break;
			case 2:
				this.offsetA -= 1;
				break;
			case 3:
				this.offsetA += 1;
				break;
			}
			break;
		case 2:
			switch (focusX) {
			case 0:
				this.offsetB += 2;
				break;
			case 1:
				this.offsetB -= 2;
				break;
			case 2:
				this.offsetA -= 2;
				break;
			case 3:
				this.offsetA += 2;
				break;
			}
			break;
		case 3:
			switch (focusX) {
			case 0:
				this.offsetB += 3;
				break;
			case 1:
				this.offsetB -= 3;
				break;
			case 2:
				this.offsetA -= 3;
				break;
			case 3:
				this.offsetA += 3;
				break;
			}
			break;
		case 4:
			switch (focusX) {
			case 0:
				this.offsetB += 4;
				break;
			case 1:
				this.offsetB -= 4;
				break;
			case 2:
				this.offsetA -= 4;
				break;
			case 3:
				this.offsetA += 4;
				break;
			}
			break;
		}
		switch (bonus2) {
		case 1:
			this.offsetB -= 1;
			break;
		case 2:
			this.offsetB -= 2;
			break;
		}
		// For example, bonusB 3, focusX 2 and bonus2 1 give offsetA -3 and offsetB -1, so
		// countdown is 10 and indexA is 8 plus baseOffset. offsetA stays within -4 to 4, so
		// countdown is 3 to 11.
		this.countdown = (7 - this.offsetA);// 积力槽最佳位置
		this.indexA = (7 + this.baseOffset - this.offsetB);
	}

	public final int pickStoneType() {
		int tmp1 = randomInt(10);
		int tmp2 = 0;

		if (this.menuIndex < 9) {
			// The first roll gives type 7 below 7, or below 8 from menuIndex 9 on. Otherwise a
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
		// menuIndex 4, and 6 and 8 from there on. Otherwise a second roll picks 5 below 4, 9 from
		// 4 to 7, 4 on 8, and 10 for the rest. baseOffset is added to every result.
		if (this.menuIndex < 4) {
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

		return tmp2 + this.baseOffset;
	}

}
