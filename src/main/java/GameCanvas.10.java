import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable, GameText
{
	public TStone display;
	public SoundManager callback;
	public Graphics graphics;
	public Random random;
	public RecordStore recordStore;
	public Image imgBoard;
	public Image imgBoardB;
	public Image imgBoardC;
	public Image bgImage;
	public Image arrowTip;
	public Image panelImage;
	public Image[] aImageA = new Image[4];
	public Image[] availableRoll3 = new Image[7];
	public Image aImageE;
	// item images (jade, gold, silver)
	public Image[] aImageB = new Image[4];
	public byte state;
	public byte timer;
	public byte phase;
	// 30 = normal drop, 31..33 = item drop
	public byte actionState;
	public byte roundPhase;
	public boolean accumulateScore;
	public boolean busy;
	public int blinkCounter;
	private int originX;
	private int originY;
	private int screenWidth;
	private int screenHeight;
	public byte soundOn;
	public boolean finished;
	public byte subState;
	public int selectedIndex;
	public int frameCount;
	public boolean cleared;
	public int hitCount;
	public int focusY;
	public boolean fired;
	public int focusX;
	public int hitLimit;
	public int bonus;
	public int cursorPos;
	public int bestTime;
	public int attempts;
	public byte difficulty;
	public boolean active;
	public int[] ammo = new int[3];
	public int effectFrame;
	public boolean[] activeFlags2 = new boolean[3];
	public byte bonusKind;
	public int[] bonusValues = new int[4];
	public boolean bonusActive;
	public boolean bonusShown;
	public byte bonusFrame;
	public boolean[] bonusFlags = new boolean[4];
	public boolean bonusDone;
	public byte slotState;
	public byte slotMode;
	public int[] slotStartX = new int[3];
	public int[] slotTop = new int[3];
	public int[] slotLeft = new int[3];
	public int[] slotY = new int[3];
	public int[] slotBottom = new int[3];
	public int count;
	public int[] slotAge = new int[3];
	public int[] slotLimit = new int[3];
	public boolean[] activeFlags = new boolean[3];
	public int maxLevel = 3;
	public int minLevel = 1;
	public int currentLevel = 1;
	public int[] ruleIds = new int[3];
	public int[] slotB = new int[3];
	public int[] slotC = new int[3];
	public boolean[] flagD = new boolean[3];
	public boolean[] flagE = new boolean[3];
	public boolean[] flagF = new boolean[3];
	public boolean blocked;
	public int blinkFrame;
	public int blinkTicks;
	public byte idleCounter;
	public byte flashState;
	public byte[] charTypes = new byte[3];
	public byte[] bonusCounts = new byte[3];
	public byte[] cardPool = new byte[15];
	public byte[] bonusRegionsA = new byte[15];
	public byte[] bonusRegionsB = new byte[15];
	public int loopIndex;
	public int comboCount2;
	public int reqPower;
	public byte flagAd;
	public byte agilityPoints;
	public byte comboCount;
	public byte flagAg;
	public byte bonusCount;
	public byte bonusLevel;
	public byte actionCode;
	public int hitCount2;
	public byte frameTick;
	public byte recordMode;
	public byte secondCharType;
	public byte menuIndex = 0;
	public byte effectPhase = 0;
	public byte defaultKind = 0;
	public boolean[] doneFlags = new boolean[3];
	public byte pickedKind;
	public boolean dualChar;
	public boolean flipped;
	public byte pendingChoice;
	public int countdown2;
	public boolean countdownDone;
	public byte blinkFrame3;
	public int aiScore;
	public boolean recordFlag;
	public byte[] bytesC = new byte[3];
	public boolean flagG;
	public byte lastAction;

	public final void initRound()
	{
		frameCount = 0;
		slotB[0] = 0;
		slotB[1] = 0;
		slotB[2] = 0;
		selectedIndex = -1;
		cleared = true;
		blinkFrame = 0;
		effectFrame = 0;
		blinkTicks = 0;
		focusY = 12;
		fired = false;
		focusX = originX + 44;
		hitLimit = originY + 62;
		active = true;
		roundPhase = 30;
		activeFlags2[0] = true;
		activeFlags2[1] = true;
		activeFlags2[2] = true;
		hitCount = randomInt(4);
		rollBonusB();
		rollBonusA();
		rollBonusC();
		updateOffsets();
		bestTime = 0;
		flashState = 0;
		comboCount2 = 0;
		countdown2 = 150;
		countdownDone = false;
		blinkFrame3 = 0;
		lastAction = 0;
		// Every slot's animation starts at frame 2 of 4.
		bytesC[0] = 2;
		bytesC[1] = 2;
		bytesC[2] = 2;
		// In a dual round, attempts only advances once flipped is set.
		if(!dualChar || flipped)
			attempts++;
		setNumber(attempts, 2);
	}

	public final void rollDrop()
	{
		int i = randomInt(100);
		switch(menuIndex)
		{
		case 0: // '\0'
		case 1: // '\001'
		case 2: // '\002'
		case 3: // '\003'
		case 4: // '\004'
		case 5: // '\005'
		case 6: // '\006'
			// For menuIndex 0..6 only silver (33) or gold (32) can drop, 7 to 3 by the second
			// roll. Jade (31) first appears at menuIndex 7.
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
		// A menuIndex outside 0..13 leaves actionState as it was. flagG is only set here, never
		// cleared.
		if(actionState != 30)
			flagG = true;
	}

	public final void confirmChoice()
	{
		// With no pending choice, defaultKind is moved; otherwise menuIndex is moved and the
		// choice is cleared.
		if(pendingChoice == 0)
		{
			addCard(charTypes[0], defaultKind);
			removeCard(secondCharType, defaultKind);
			actionCode = 8;
			phase = 71;
		} else
		{
			addCard(charTypes[0], menuIndex);
			removeCard(secondCharType, menuIndex);
			actionCode = 8;
			phase = 71;
			pendingChoice = 0;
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
			byte2 = findValue(GameText.codeListEf, byte1, abyte0);
			break;

		case 1: // '\001'
			byte2 = findValue(GameText.codeListEg, byte1, abyte0);
			break;

		case 2: // '\002'
			byte2 = findValue(GameText.codeListEh, byte1, abyte0);
			break;

		case 3: // '\003'
			byte2 = findValue(GameText.codeListEi, byte1, abyte0);
			break;

		case 4: // '\004'
			byte2 = findValue(GameText.codeListEj, byte1, abyte0);
			break;

		case 5: // '\005'
			byte2 = findValue(GameText.codeListEk, byte1, abyte0);
			break;

		case 6: // '\006'
			byte2 = findValue(GameText.codeListEl, byte1, abyte0);
			break;

		case 7: // '\007'
			byte2 = findValue(GameText.codeListEm, byte1, abyte0);
			break;

		case 8: // '\b'
			byte2 = findValue(GameText.codeListEn, byte1, abyte0);
			break;

		case 9: // '\t'
			byte2 = findValue(GameText.codeListEo, byte1, abyte0);
			break;

		case 10: // '\n'
			byte2 = findValue(GameText.codeListEp, byte1, abyte0);
			break;

		case 11: // '\013'
			byte2 = findValue(GameText.codeListEq, byte1, abyte0);
			break;

		case 12: // '\f'
			byte2 = findValue(GameText.codeListEr, byte1, abyte0);
			break;

		case 13: // '\r'
			byte2 = findValue(GameText.codeListEs, byte1, abyte0);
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
		// loopIndex field, and each entry must parse as an integer that fits in a byte.
		for(loopIndex = 0; loopIndex < as.length; loopIndex++)
		{
			j = Integer.parseInt(as[loopIndex]);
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
		if(actionCode == 7)
		{
			removeCard(charTypes[0], menuIndex);
			if(secondCharType == charTypes[1])
				addCard(charTypes[1], menuIndex);
			else
				addCard(charTypes[2], menuIndex);
			return;
		}
		if(pendingChoice == 0)
		{
			removeCard(charTypes[0], menuIndex);
			if(secondCharType == charTypes[1])
				addCard(charTypes[1], menuIndex);
			else
				addCard(charTypes[2], menuIndex);
		} else
		{
			pendingChoice = 0;
			boolean flag = false;
			// bonusCounts[0] is the number of valid entries at the front of cardPool.
			for(loopIndex = 0; loopIndex < bonusCounts[0]; loopIndex++)
			{
				if(pickedKind == cardPool[loopIndex])
				{
					// Card found
					flag = true;
					break;
				}
			}

			// When pickedKind is not among the owned cards, the first matching code for menuIndex
			// is used; it can be -1 if none match.
			if(!flag)
				pickedKind = findMatch(menuIndex, bonusCounts[0], cardPool);
			removeCard(charTypes[0], pickedKind);
			if(secondCharType == charTypes[1])
				addCard(charTypes[1], pickedKind);
			else
				addCard(charTypes[2], pickedKind);
		}
	}

	public final void drawScoreScreen()
	{
		if(phase == 73)
		{
			phase = 71;
			clearImages();
			busy = false;
			loadLoadingImage();
			timer = 51;
			if(!dualChar)
				advanceSelection();
			else
				dualChar = false;
			frameTick = 0;
			hitCount2 = 0;
			accumulateScore = true;
			finished = false;
			idleCounter = 0;
			busy = true;
			return;
		}
		// accumulateScore makes the tally, save and sound happen once per score screen rather than
		// every redraw.
		if(accumulateScore)
		{
			bonus += cursorPos;
			blinkFrame = 0;
			try
			{
				// A failed image load is swallowed, and the previous image stays in place.
				availableRoll3[6] = Image.createImage("/img_play/succ_fail.png");

			}
			catch(Exception exception) { }
			if (!dualChar)
			{
				// A tie counts as a loss, since the score must strictly exceed reqPower or
				// aiScore.
				if (cursorPos > reqPower)
				{
					// bonusCounts[0] doubles as the next free index in cardPool, which has 15
					// slots.
					cardPool[bonusCounts[0]] = menuIndex;
					bonusCounts[0]++;
					difficulty++;
				}
			} else
			{
				if (cursorPos > aiScore)
				{
					confirmChoice();
				} else
				{
					actionCode = 9;
					resolveSelection();
				}
				difficulty++;
			}
			// The save happens after the win or loss has been applied, so it holds this round's
			// result.
			saveGame();
			if ((!dualChar && cursorPos > reqPower) || (dualChar && cursorPos > aiScore))
			{
				if(soundOn != 0)
				{
					callback.playEffect(2);
				}
			}
			accumulateScore = false;
		}
		drawScorePanel();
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
		graphics.drawString((new StringBuffer()).append(cursorPos).toString(), originX + 32, originY + 53, 20);
		if (dualChar == true)
		{
			graphics.drawString((new StringBuffer()).append(aiScore).toString(), originX + 85, originY + 53, 20);
		} else
		{
			graphics.drawString((new StringBuffer()).append(reqPower).toString(), originX + 85, originY + 53, 20);
		}
		graphics.drawString((new StringBuffer()).append(bonus).toString(), originX + 32, originY + 73, 20);
		if((!dualChar && cursorPos > reqPower) || (dualChar && cursorPos > aiScore))
			drawClipped(availableRoll3[6], originX + 85, originY + 90, 0, 0, 31, 30, 20);
		else
			drawClipped(availableRoll3[6], originX + 85, originY + 90, 31, 0, 31, 30, 20);
		drawSoftKeys(0);
		// After idleCounter is reset to 0, finished becomes true on the third draw.
		if(!finished && idleCounter >= 2)
			finished = true;
		else
		if(!finished && idleCounter < 2)
			idleCounter++;
	}

	public final void drawContinueScreen()
	{
		if(accumulateScore)
		{
			clearImages();
			blinkCounter = 0;
			accumulateScore = false;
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
		slotStartX[0] = originX;
		// Only slot 0 is laid out, and count is the per-frame speed multiplier used by updateSlot.
		for(int i = 0; i < 1; i++)
		{
			switch(ammo[i])
			{
			default:
				break;

			case 4: // '\004'
				// Every band is 30 px tall except ammo 7 with ruleIds 5, which is 26. For example,
				// ammo 4 gives originY+3 to originY+33. Any ammo outside 4..10 keeps the previous
				// bounds.
				slotTop[i] = (originY + 22) - 19;
				slotBottom[i] = (originY + 22) + 11;
				break;

			case 5: // '\005'
				slotTop[i] = (originY + 22) - 11;
				slotBottom[i] = (originY + 22) + 19;
				break;

			case 6: // '\006'
				slotTop[i] = (originY + 22) - 5;
				slotBottom[i] = (originY + 22) + 25;
				break;

			case 7: // '\007'
				if(ruleIds[i] != 5)
				{
					slotTop[i] = (originY + 22) + 3;
					slotBottom[i] = (originY + 22) + 33;
				} else
				{
					slotTop[i] = (originY + 22) + 7;
					slotBottom[i] = (originY + 22) + 33;
				}
				break;

			case 8: // '\b'
				slotTop[i] = (originY + 22) + 11;
				slotBottom[i] = (originY + 22) + 41;
				break;

			case 9: // '\t'
				slotTop[i] = (originY + 22) + 19;
				slotBottom[i] = (originY + 22) + 49;
				break;

			case 10: // '\n'
				slotTop[i] = (originY + 22) + 32;
				slotBottom[i] = (originY + 22) + 62;
				break;
			}
			slotLeft[i] = slotStartX[0];
			slotY[i] = slotTop[i];
			activeFlags[i] = false;
			flagD[i] = false;
			flagE[i] = false;
			slotAge[i] = 0;
			slotLimit[i] = 3;
			slotC[i] = 0;
			slotB[i] = 0;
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
				aImageB[0] = Image.createImage("/item_gold0.png");
				aImageB[1] = Image.createImage("/item_gold1.png");
				aImageB[2] = Image.createImage("/item_gold2.png");
				aImageB[3] = Image.createImage("/item_gold3.png");
				break;

			case 33: // '!'
				aImageB[0] = Image.createImage("/item_silver0.png");
				aImageB[1] = Image.createImage("/item_silver1.png");
				aImageB[2] = Image.createImage("/item_silver2.png");
				aImageB[3] = Image.createImage("/item_silver3.png");
				break;

			default:
				break;

			case 31: // '\037'
				aImageB[0] = Image.createImage("/item_jade0.png");
				aImageB[1] = Image.createImage("/item_jade1.png");
				aImageB[2] = Image.createImage("/item_jade2.png");
				aImageB[3] = Image.createImage("/item_jade3.png");
				break;
			}
		}
		catch(Exception exception) { }
	}

	// Moves the bouncing object of slot i one step and draws it
	public final void updateSlot(int i)
	{
		if(activeFlags2[i])
		{
			if(!activeFlags[i])
			{
				if(!flagD[i])
				{
					slotY[i] += count * slotC[i];
					if(slotY[i] > slotBottom[i] - 6)
					{
						flagD[i] = true;
						flagE[i] = true;
						slotY[i] = slotBottom[i] - 6;
						// On hitting the floor, the object is clamped 6 px above slotBottom and
						// its speed is damped. With the defaults minLevel 1, maxLevel 3 and
						// currentLevel 1, a speed of 9 becomes 9*1/3+1 = 4.
						slotC[i] = (slotC[i] * minLevel) / maxLevel + currentLevel;
					}
				} else
				{
					slotY[i] -= count * slotC[i];
					// slotC is decremented every frame while rising, so going negative marks the
					// top of the bounce, where the object either settles or starts a new fall from
					// speed 0.
					if(slotC[i] < 0)
					{
						flagF[i] = false;
						switch(ammo[i])
						{
						default:
							break;

						case 4: // '\004'
						case 10: // '\n'
							if(ruleIds[i] == 2)
							{
								if(slotLeft[i] > originX + 28)
									activeFlags[i] = true;
							} else
							if(ruleIds[i] == 5)
							{
								if(slotLeft[i] > originX + 65)
									activeFlags[i] = true;
							} else
							{
								flagF[i] = true;
							}
							break;

						case 5: // '\005'
						case 9: // '\t'
							flagF[i] = true;
							break;

						case 6: // '\006'
						case 8: // '\b'
							flagF[i] = true;
							break;

						case 7: // '\007'
							if(ruleIds[i] == 1)
							{
								if(slotLeft[i] > originX + 7)
									activeFlags[i] = true;
							} else
							{
								flagF[i] = true;
							}
							break;
						}
						// It settles only if the bounce peaked within 5 px of the floor and the
						// ammo or rule case allowed it.
						if(slotBottom[i] - slotY[i] <= 5 && flagF[i])
						{
							activeFlags[i] = true;
							flagF[i] = false;
						} else
						{
							slotC[i] = 0;
							flagD[i] = false;
						}
					}
				}
				// slotB counts frames, so ruleIds[i] acts as the horizontal step in pixels per
				// frame.
				slotLeft[i] = originX + slotB[i] * ruleIds[i];
			} else
			if(slotAge[i] > slotLimit[i] - 1)
				activeFlags2[i] = false;
			else
				slotAge[i]++;
		}
		if(flagE[i])
		{
			flagE[i] = false;
			// The bounce sound plays once per floor hit, and never in state 8.
			if(soundOn != 0 && state != 8)
				callback.playEffect(0);
		}
		if(actionState != 33 && actionState != 32 && actionState != 31)
			graphics.drawImage(aImageA[bytesC[i]], slotLeft[i], slotY[i], 20);
		else
			graphics.drawImage(aImageB[bytesC[i]], slotLeft[i], slotY[i], 20);
		// Once aged out, speed, position and animation frame stop advancing.
		if(slotAge[i] > slotLimit[i] - 1)
			return;
		if(!flagD[i])
			slotC[i]++;
		else
			slotC[i]--;
		slotB[i]++;
		// bytesC cycles 0..3 to index the four frames in aImageA or aImageB.
		bytesC[i]++;
		if(bytesC[i] > 3)
			bytesC[i] = 0;
	}

	public final void drawRecordScreen()
	{
		if(accumulateScore)
		{
			blocked = loadGame();
			if(blocked)
			{
				recordMode = 0;
				recordFlag = false;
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
			accumulateScore = false;
		}
		drawBackBuffer();
		drawPanelFrame();
		graphics.setColor(255, 255, 255);
		if(blocked)
		{
			graphics.drawString((new StringBuffer("[")).append(GameText.heroNames[charTypes[0]]).append("]").toString(), originX + 18, originY + 30, 20);
			graphics.drawString((new StringBuffer("\u5408\u8BA1 \u5F97\u5206:")).append(bonus).toString(), originX + 18, originY + 65, 20);
			drawSoftKeys(2);
		} else
		{
			graphics.drawString("\u6CA1\u6709\u8BB0\u5F55", originX + 30, originY + 50, 20);
			drawSoftKeys(1);
		}
		if(!finished && idleCounter >= 2)
			finished = true;
		else
		if(!finished && idleCounter < 2)
			idleCounter++;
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
			return false;
		byte abyte1[] = new byte[i];
		try
		{
			recordStore.getRecord(2, abyte1, 0);
		}
		catch(Exception exception1) { }
		closeStore();
		int j = 0;
		charTypes[0] = abyte1[j++];
		// bonus sits at offset 1, straight after charTypes[0], as writeInt placed it.
		bonus = readInt(abyte1, 1);
		j += 4;
		flagAd = abyte1[j++];
		agilityPoints = abyte1[j++];
		comboCount = abyte1[j++];
		flagAg = abyte1[j++];
		bonusLevel = abyte1[j++];
		bonusCount = abyte1[j++];
		bonusCounts[0] = abyte1[j++];
		if(bonusCounts[0] != 0)
		{
			for(int k = 0; k < bonusCounts[0]; k++)
				cardPool[k] = abyte1[j++];

		}
		charTypes[1] = abyte1[j++];
		bonusCounts[1] = abyte1[j++];
		if(bonusCounts[1] != 0)
		{
			for(int l = 0; l < bonusCounts[1]; l++)
				bonusRegionsA[l] = abyte1[j++];

		}
		charTypes[2] = abyte1[j++];
		bonusCounts[2] = abyte1[j++];
		if(bonusCounts[2] != 0)
		{
			for(int i1 = 0; i1 < bonusCounts[2]; i1++)
				bonusRegionsB[i1] = abyte1[j++];

		}
		effectPhase = abyte1[j++];
		if(abyte1[j++] == 1)
			doneFlags[1] = true;
		else
			doneFlags[1] = false;
		if(abyte1[j++] == 1)
			doneFlags[2] = true;
		else
			doneFlags[2] = false;
		// The last field is read without advancing j, matching the final write in writeSave.
		difficulty = abyte1[j];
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
		writeInt(bonus, abyte1, j);
		j += 4;
		k = j;
		j++;
		abyte1[k] = flagAd;
		k = j;
		j++;
		abyte1[k] = agilityPoints;
		k = j;
		j++;
		abyte1[k] = comboCount;
		k = j;
		j++;
		abyte1[k] = flagAg;
		k = j;
		j++;
		abyte1[k] = bonusLevel;
		k = j;
		j++;
		abyte1[k] = bonusCount;
		k = j;
		j++;
		abyte1[k] = bonusCounts[0];
		if(bonusCounts[0] > 0)
		{
			for(int l = 0; l < bonusCounts[0]; l++)
				abyte1[j++] = cardPool[l];

		}
		abyte1[j++] = charTypes[1];
		abyte1[j++] = bonusCounts[1];
		if(bonusCounts[1] > 0)
		{
			for(int i1 = 0; i1 < bonusCounts[1]; i1++)
				abyte1[j++] = bonusRegionsA[i1];

		}
		abyte1[j++] = charTypes[2];
		abyte1[j++] = bonusCounts[2];
		if(bonusCounts[2] > 0)
		{
			for(int j1 = 0; j1 < bonusCounts[2]; j1++)
				abyte1[j++] = bonusRegionsB[j1];

		}
		abyte1[j++] = effectPhase;
		if(doneFlags[1])
			abyte1[j++] = 1;
		else
			abyte1[j++] = 0;
		if(doneFlags[2])
			abyte1[j++] = 1;
		else
			abyte1[j++] = 0;
		abyte1[j] = difficulty;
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
