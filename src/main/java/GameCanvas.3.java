import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas
implements Runnable, GameText
{
    public TStone stone;
    public Graphics graphics;
    public Random random;
    public RecordStore recordStore;
    public Image arrowTip;
    public Image bonusTip;
    public Image[] charImages2 = new Image[5];
    public Image[] ballFrames = new Image[4];
    public Image currentBgImage;
    public Image cloudImage;
    public Image buttonImage;
    public Image windImage;
    public Image backgroundImage;
    public Image blinkIcon;
    public Image[] stoneImages = new Image[4];
    public Image bgImage2;
    public Image[] digitImages = new Image[10];
    public Image[] arrowImages3 = new Image[7];
    public Image[] arrowImages = new Image[3];
    public Image jadeItemImage;
    public Image goldItemImage;
    public Image silverItemImage;
    public Image popupImage;
    public Image effectImage;
    public Image arrowImage;
    public byte gameState;
    public byte nextState;
    public byte mainMenuCursor;
    public byte evaluateStones;
    public boolean accumulateScore;
    public boolean confirmed;
    public byte[] menuCursors = new byte[6];
    private int originX;
    private int originY;
    private int screenWidth;
    private int screenHeight;
    public boolean finished;
    public int[] iconX = new int[4];
    public int[] iconY = new int[4];
    public int animFrame;
    public byte idleCounter;
    public boolean autoPlay;
    public byte blinkCounter2;

    /**
     * Draws the flying stones from animFrame 12 on, in two-frame steps. Below 12 nothing is drawn,
     * and this method never changes animFrame. All positions are relative to iconX[0], iconY[0].
     */
    public final void drawThrowAnimation() {
         if (this.animFrame >= 12 && this.animFrame < 14) {
            this.graphics.drawImage(stoneImages[0], iconX[0] + 24, iconY[0] - 2, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(arrowImages3[3], iconX[0] + 20, iconY[0] + 3, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(arrowImages3[2], iconX[0] + 39, iconY[0] - 4, Graphics.LEFT|Graphics.TOP);
         } else if (animFrame >= 14 && animFrame < 16) {
            graphics.drawImage(stoneImages[0], iconX[0] + 24, iconY[0] + 2, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(arrowImages3[3], iconX[0] + 20, iconY[0] + 7, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(arrowImages3[2], iconX[0] + 39, iconY[0] - 4, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(stoneImages[0], iconX[0] + 4, iconY[0] + 12, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(arrowImages3[3], iconX[0], iconY[0] + 17, Graphics.LEFT|Graphics.TOP);
            graphics.drawImage(arrowImages3[2], iconX[0] + 19, iconY[0] + 10, Graphics.LEFT|Graphics.TOP);
         } else if (animFrame >= 16 && animFrame < 18) {
            graphics.drawImage(stoneImages[0], iconX[0] + 20, iconY[0], Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(arrowImages3[3], iconX[0] + 16, iconY[0] + 5, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(arrowImages3[2], iconX[0] + 35, iconY[0] - 2, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(stoneImages[0], iconX[0] + 4, iconY[0] + 12, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(arrowImages3[3], iconX[0], iconY[0] + 17, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(arrowImages3[2], iconX[0] + 19, iconY[0] + 10, Graphics.LEFT|Graphics.TOP);
             // Landed stones first appear here, and the later branches redraw them on every frame.
             this.graphics.drawImage(stoneImages[0], iconX[0] - 5, iconY[0] + 30, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(stoneImages[0], iconX[0] + 23, iconY[0] + 35, Graphics.LEFT|Graphics.TOP);
         } else if (animFrame >= 18 && animFrame < 20) {
            graphics.drawImage(stoneImages[0], iconX[0] - 2, iconY[0] + 22, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(arrowImages3[3], iconX[0] - 6, iconY[0] + 27, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(arrowImages3[2], iconX[0] + 13, iconY[0] + 20, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(stoneImages[0], iconX[0] + 15, iconY[0] + 20, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(arrowImages3[3], iconX[0] + 11, iconY[0] + 25, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(arrowImages3[2], iconX[0] + 30, iconY[0] + 18, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(stoneImages[0], iconX[0] - 5, iconY[0] + 30, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(stoneImages[0], iconX[0] + 23, iconY[0] + 35, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(stoneImages[0], iconX[0] - 13, iconY[0] + 35, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(stoneImages[0], iconX[0] + 29, iconY[0] + 39, Graphics.LEFT|Graphics.TOP);
         } else if (animFrame >= 20 && animFrame < 22) {
            this.graphics.drawImage(stoneImages[0], iconX[0] - 5, iconY[0] + 25, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(stoneImages[0], iconX[0] + 23, iconY[0] + 35, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(stoneImages[0], iconX[0] - 13, iconY[0] + 35, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(stoneImages[0], iconX[0] + 29, iconY[0] + 39, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(stoneImages[0], iconX[0] - 30, iconY[0] + 40, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(stoneImages[0], iconX[0] + 5, iconY[0] + 39, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(stoneImages[0], iconX[0] - 7, iconY[0] + 37, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(stoneImages[0], iconX[0] + 10, iconY[0] + 38, Graphics.LEFT|Graphics.TOP);
         } else if (animFrame >= 22) {
            this.graphics.drawImage(stoneImages[0], iconX[0] - 4, iconY[0] + 30, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(stoneImages[0], iconX[0] + 23, iconY[0] + 35, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(stoneImages[0], iconX[0] - 13, iconY[0] + 35, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(stoneImages[0], iconX[0] + 29, iconY[0] + 39, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(stoneImages[0], iconX[0] - 30, iconY[0] + 40, Graphics.LEFT|Graphics.TOP);
             this.graphics.drawImage(stoneImages[0], iconX[0] + 5, iconY[0] + 39, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(stoneImages[0], iconX[0] - 7, iconY[0] + 37, Graphics.LEFT|Graphics.TOP);
            this.graphics.drawImage(stoneImages[0], iconX[0] + 10, iconY[0] + 38, Graphics.LEFT|Graphics.TOP);
        }
    }    
    public final void drawAnimationFrame() {
      // Frames 6..23 show the throw pose. Below 6, and at 24, the idle image charImages2[0] is
      // drawn.
      if (this.animFrame >= 6 && this.animFrame < 24) {
         // Frames 6..11 use three adjacent slices of charImages2[1], each 46 px high and shown for
         // two frames: x 0 width 30, x 30 width 39, x 69 width 43. Each slice starts where the
         // previous one ends.
         if (this.animFrame != 6 && this.animFrame != 7) {
            if (this.animFrame != 8 && this.animFrame != 9) {
               if (this.animFrame != 10 && this.animFrame != 11) {
                // 20 is Graphics.TOP | Graphics.LEFT (16 | 4), the same value as the 0x14 passed
                // to drawClipped.
                graphics.drawImage(charImages2[2], iconX[0], iconY[0], 20);
               } else {
                   drawClipped(charImages2[1], iconX[0], iconY[0], 69, 0, 43, 46, 0x14);
               }
            } else {
                drawClipped(charImages2[1], iconX[0], iconY[0], 30, 0, 39, 46, 0x14);
            }
         } else {
             drawClipped(charImages2[1], iconX[0], iconY[0], 0, 0, 30, 46, 0x14);
         }
      } else {
          graphics.drawImage(charImages2[0], iconX[0], iconY[0], 20);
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
            this.arrowImage = Image.createImage("/arrow.png");
            this.stoneImages[0] = Image.createImage("/stone0.png");            
            this.popupImage = Image.createImage("/popup.png");
            this.silverItemImage = Image.createImage("/item_silver0.png");
            this.goldItemImage = Image.createImage("/item_gold0.png");
            this.jadeItemImage = Image.createImage("/item_jade0.png");
            this.windImage = Image.createImage("/wind.png");
            this.effectImage = Image.createImage("/menuStoneBg.png");         
            this.arrowImages[2] = Image.createImage("/gauge_flag.png");
        } catch (Exception e) {
           ;
        }
    }


    public final void drawMainMenu() {              
        // accumulateScore is a one-shot flag. The first draw after it is set reloads images only
        // when confirmed is set, marks the screen finished and clears the flag.
        if (accumulateScore) {
            if (confirmed) {
                loadImages();                
                confirmed = true;
            }
            finished = true;
            idleCounter = 0;
            accumulateScore = false;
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
        // idleCounter from 0 to 1, the next sets finished. idleCounter stays at 1.
        if (!finished && idleCounter >= 1) {
            finished = true;
            return;
        }
        else if (!finished && idleCounter < 1) {
            idleCounter++;
        }
    }
    // Draws the selection background and a bobbing stone marker beside the selected entry.
    public final void drawPowerGauge(byte selection, int x, int y, int itemHeight) {
        graphics.drawImage(effectImage, x, y + selection * itemHeight, 20);
        // The marker offset depends on blinkCounter2: 0..2 draws it 4 px above the row, 3..4 draws
        // it 7 px above. At 5 or more no marker is drawn, but the counter is still incremented.
        if (blinkCounter2 < 3) {
         graphics.drawImage(stoneImages[0], x + 3, y + (selection * itemHeight - 4), 20);
        } else if(blinkCounter2 < 5) {
            graphics.drawImage(stoneImages[0], x + 3, y + (selection * itemHeight - 7), 20);
            // Resetting to 0 before the increment below makes the cycle run 1, 2, 3 after the
            // first pass: two frames with the marker 4 px up, then one frame 7 px up. Starting
            // from 0, the counter never reaches 4.
            blinkCounter2 = 0;
        }
        blinkCounter2++;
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
        
        // The face is pale green with no outline only when gameState is 4 and nextState is 51;
        // otherwise it is a white outline over a blue fill. drawOuterFrame tests nextState 55
        // instead.
        if (gameState == 4 && nextState == 51) {
            graphics.setColor(0xdbffb3);
            graphics.fillRect(originX+13, originY+17, 95, 80);
            graphics.setColor(0xffffff);
        } else {
            graphics.setColor(0xffffff);
            graphics.drawRect(originX + 13, originY + 17, 93, 78);
            graphics.setColor(0x4949ff);
            graphics.fillRect(originX + 14, originY + 18, 93, 78);
        }
        // popupImage holds four 6x6 corner pieces side by side at x 0, 6, 12 and 18, drawn
        // top-left, top-right, bottom-left and bottom-right.
        this.drawClipped(this.popupImage, originX+9, originY+13, 0, 0, 6, 6, 20);
        this.drawClipped(this.popupImage, originX+106, originY+13, 6, 0, 6, 6, 20);
        this.drawClipped(this.popupImage, originX+9, originY+95, 12, 0, 6, 6, 20);
        this.drawClipped(this.popupImage, originX+106, originY+95, 18, 0, 6, 6, 20);
        graphics.setColor(0x0);
    }
    public final void drawOuterFrame() {
    graphics.setColor(0x0);
    graphics.drawRect(originX - 10, originY - 13, 140, 140);
    graphics.setColor(0xffff00);
    graphics.fillRect(originX - 9, originY - 12, 139, 139);
    graphics.setColor(0x0);
    graphics.drawRect(originX - 8, originY - 11, 136, 136);
    
    if (gameState == 4 && nextState == 55) {
        graphics.setColor(0xdbffb3);
        graphics.fillRect(originX-7, originY-10, 135, 135);
        graphics.setColor(0xffffff);
    } else {
        graphics.setColor(0xffffff);
        graphics.drawRect(originX - 7, originY - 10, 133, 133);
        graphics.setColor(0x4949ff);
        graphics.fillRect(originX - 6, originY - 9, 133, 133);
    }
    this.drawClipped(this.popupImage, originX-11, originY-14, 0, 0, 6, 6, 20);
    this.drawClipped(this.popupImage, originX+126, originY-14, 6, 0, 6, 6, 20);
    this.drawClipped(this.popupImage, originX-11, originY+123, 12, 0, 6, 6, 20);
    this.drawClipped(this.popupImage, originX+126, originY+123, 18, 0, 6, 6, 20);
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
        this.drawClipped(this.popupImage, originX+4, originY, 0, 0, 6, 6, 20);
        this.drawClipped(this.popupImage, originX+111, originY, 6, 0, 6, 6, 20);
        this.drawClipped(this.popupImage, originX+4, originY+109, 12, 0, 6, 6, 20);
        this.drawClipped(this.popupImage, originX+111, originY+109, 18, 0, 6, 6, 20);
    }
 
    public final void drawStartMenu() {
        // Unlike the main menu, this reloads images whenever accumulateScore is set, regardless of
        // confirmed, and leaves finished and idleCounter untouched.
        if (accumulateScore) {
            loadImages();
            accumulateScore = false;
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
        if (!finished && idleCounter >= 1) {
            finished = true;
            return;
        }
        else if (!finished && idleCounter < 1) {
            idleCounter++;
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
        if (!finished && idleCounter >= 1) {
            finished = true;
            return;
        }
        else if (!finished && idleCounter < 1) {
            idleCounter++;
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
        drawPageArrows(arrowImage, menuCursors[1], 0, 8);
    }

    // Draws the next/previous page arrows; only one of them on the first and on the last page.
    public final void drawPageArrows(Image itemImage, int page, int firstPage, int lastPage) {
        if (page == firstPage) {
            // arrowImage holds two 8x9 glyphs: the one at x 0 is drawn at the left edge, the one
            // at x 8 is drawn 11 px from the right edge. If firstPage equals lastPage, only the
            // right one shows.
            drawClipped(itemImage, screenWidth-11, screenHeight-12, 8, 0, 8, 9, 20);
        } else if (page == lastPage) {
            drawClipped(itemImage, 1, screenHeight-12, 0, 0, 8, 9, 20);            
        } else {
            drawClipped(itemImage, screenWidth-11, screenHeight-12, 8, 0, 8, 9, 20);
            drawClipped(itemImage, 1, screenHeight-12, 0, 0, 8, 9, 20);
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
        drawPageArrows(arrowImage, menuCursors[2], 0, 7);        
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
        drawPageArrows(arrowImage, menuCursors[3], 0, 2);
    }
    public final void drawWindTipsPage() {
        drawBackBuffer();
        drawOuterFrame();
        graphics.setColor(0xffffff);
        // For menuCursors[4], pages 0..7 come from battleRulesText. Pages 8..10 are drawn here
        // with the wind icons, which are 8x8 slices of windImage at x 0, 8, 16 and 24.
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
            drawClipped(windImage, originX+12, originY+15, 0, 0, 8, 8, 20);
            graphics.drawString("－目标方向", originX+30, originY+13, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("要扔的比标准距离", originX+10, originY+28, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("近点，力量轻点。", originX+10, originY+43, Graphics.TOP | Graphics.LEFT);
            drawClipped(windImage, originX+12, originY+60, 8, 0, 8, 8, 20);
            graphics.drawString("－目标的反方向", originX+30, originY+58, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("要扔的比标准距离", originX+10, originY+73, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("远点，力量大点。", originX+10, originY+88, Graphics.TOP | Graphics.LEFT);

         } else if(menuCursors[4] == 9){
            drawClipped(windImage, originX+12, originY+22, 16, 0, 8, 8, 20);
            graphics.drawImage(arrowTip, originX+30, originY+15, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(arrowImages[2], originX+48, originY+24, Graphics.TOP | Graphics.LEFT);
            // A small gauge sketch: a grey 40x6 outline with a white 37x3 bar inside it, 2 px in.
            graphics.setColor(0xb6b6aa);
            graphics.drawRect(originX+30, originY+30, 40, 6);
            graphics.setColor(0xffffff);
            graphics.fillRect(originX+32, originY+32, 37, 3);
            graphics.drawString("根据箭头的方向，", originX+10, originY+43, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("适当的调节方向标", originX+10, originY+58, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("来扔石头。", originX+10, originY+73, Graphics.TOP | Graphics.LEFT);
          } else if(menuCursors[4] == 10){
            drawClipped(windImage, originX+12, originY+22, 24, 0, 8, 8, 20);
            graphics.drawImage(bonusTip, originX+58, originY+15, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(arrowImages[2], originX+48, originY+24, Graphics.TOP | Graphics.LEFT);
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
        drawPageArrows(arrowImage, menuCursors[4], 0, 10);
    }
}
