package com.garnobex.snake.free;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.garnobex.snake.free.ads.AdManager;
import java.util.ArrayList;
import java.util.Timer;

public class Main extends Activity 
{
	public static String[] itemDescriptions = new String[]{"BLUE BERRY - grow by 1", "RED BERRY - grow by 3", "PURPLE BERRY - grow by 5", "MUSHROOM - speed", "PEAR - flexibility", "KIWI - accelerator", "CHERRY - protection", "CANDY - flying dragon"};
	public static int textureSize=1024;
	public static int particleCount=20;
	public BillingHelper adManager;
	private String[] hintTexts;
	private Rect srcRect;
	private Rect dstRect;
	private int levelCount;
	private boolean canContinue;
	private float scrollOffset;
	private float fadeTime;
	private int buttonCount;
	private int highlightIndex;
	private int counter;
	private byte[] cellFlags;
	private Bitmap lessonsBitmap;
	private Bitmap headBitmap;
	private Bitmap berryBitmap;
	private Bitmap foodBitmap;
	private Bitmap levelSprites;
	private Bitmap settingsIcons;
	private int cameraX;
	private int cameraY;
	private int currentRound;
	private int gridHeight;
	private boolean flipped;
	private double elapsedTime;
	private char[][] collisionGrid;
	private int mapWidth;
	private int mapHeight;
	private Bitmap spriteSheet;
	private Bitmap iconSheet;
	private Bitmap controlsImages;
	private Paint highlightPaint;
	private Paint borderPaint;
	private Paint paintHud;
	private Paint alphaPaint;
	private int[] particleSizes;
	private int[] particleAngles;
	private int[] blockX;
	private int[] blockY;
	private int[] blockOwnerIds;
	private char blockCount;
	private ArrayList<Snake> snakes;
	private Snake player;
	public int language;
	public boolean graphicsOptionAvailable;
	public boolean hardwareAcceleration;
	public AdManager adBanner;
	public char lastKey;
	public boolean defaultFlag;
	public Bitmap background;
	public boolean gameEnded;
	public int difficulty;
	private boolean soundEnabled = true;
	private char cellSize3 = '\u00d0';
	private int tileWidth = 36;
	private int cellHeight = 30;
	private int cellSize = 38;
	public int screenWidth = 0;
	public int screenHeight = 0;
	public int bufferWidth = 0;
	public int bufferHeight = 0;
	private boolean musicEnabled = false;
	private boolean vibrationEnabled = false;
	private byte controlsMode = 2;
	private int firstPlayer = 0;
	private int gameMode2 = 1;
	
	public class GameView extends SurfaceView
	{
		private SurfaceHolder holder = null;
		Context context;
		Timer timer;
		public boolean ready;

		
		/**
		 * Renders the current menu or screen picked by lastKey onto the given canvas, then draws
		 * the shared sprite layer last so it sits on top. Resets the camera, buttonCount and
		 * counter first, so every frame starts from zero.
		 */
		private void drawScreen(Canvas canvas) 
		{
			int i, i3;
			cameraX=0;
			cameraY=0;
			buttonCount=0;
			counter = 0;
			// Screens under 316 pixels tall count as compact; compact (0 or 1) scales menu spacing
			// so the items squeeze closer together.
			boolean compactScreen=screenHeight<316;
			int compact=compactScreen?1:0;
			
			if (background!=null)
			{
				// Tiles the background in 320-pixel steps starting at -320, offset by 190,140, so
				// the whole screen is covered whatever its size.
				for (int i2=-320;i2<screenHeight;i2+=320)
					for (i3=-320;i3<screenWidth;i3+=320)
						canvas.drawBitmap(background, 190+i3, 140+i2, null);

			}


			if (lastKey=='%')
			{
				drawLocalizedText(canvas, language, "REMOVE ADS", "УБРАТЬ РЕКЛАМУ", -1000, 50, 160, 1);
				boolean noBillingCompat;
				// Billing counts as unsupported when there is no helper or it is not bound; in
				// that case an explanation is shown instead of the purchase button.
				if (  (adManager == null) || (!adManager.bound))
					noBillingCompat=true;
				else noBillingCompat=false;
				if (noBillingCompat)
				{
					drawLocalizedText(canvas, language, "BILLING IS NOT", "ПОКУПКА НЕ", -1000, 127, 160, 1);
					drawLocalizedText(canvas, language, "SUPPORTED. YOUR", "ПОДДЕРЖИВАЕТСЯ.", -1000, 160, 160, 1);
					drawLocalizedText(canvas, language, "VERSION OF MARKET", "ОБНОВИТЕ ВЕРСИЮ", -1000, 195, 160, 1);
					drawLocalizedText(canvas, language, "MAY BE OUT OF DATE", "ПЛЕЙ МАРКЕТА", -1000, 228, 160, 1);
				}
				else		
				if (adManager.buyStarted)
				{
					drawLocalizedText(canvas, language, "EXPECTING SERVER", "ОБРАБОТКА", -1000, 160, 160, 1);
					drawLocalizedText(canvas, language, "RESPONSE...", "ТРАНЗАКЦИИ...", -1000, 195, 160, 1);
				}
				else
				{
					drawSelectableText(canvas, 0x01, language, "REMOVE ADS", "ОТКЛЮЧИТЬ", -1000, 130, 63, 3);
					drawSelectableText(canvas, 0x01, language, "FOR $1", "РЕКЛАМУ ЗА $1", -1000, 165, 63, 3);
				}
				drawBanner(canvas);
			}
			else if (lastKey=='\25')
			{
				drawLocalizedText(canvas, language, "Would You like", "ВЫ ХОТИТЕ", -1000, 70, 160, 3);
				drawLocalizedText(canvas, language, "to read", "ПРОЧИТАТЬ", -1000, 110, 160, 3);
				drawLocalizedText(canvas, language, "tutorial before", "ИНСТРУКЦИЮ", -1000, 150, 160, 3);
				drawLocalizedText(canvas, language, "starting the game?", "ПЕРЕД ИГРОЙ?", -1000, 190, 160, 3);
				drawSelectableText(canvas, 0x01, language, "YES", "ДА", 100, 260, 63, 3);
				drawSelectableText(canvas, 0x02, language, "NO", "НЕТ", 220, 260, 63, 3);
				drawBanner(canvas);
			}
			else if (lastKey==0x1F)
			{
				int x, frame;
				for (i=0;i<particleCount;i++)
				{
					// Each particle circles the screen centre with its own radius (particleSizes)
					// and phase (particleAngles). X and Y use different time divisors (10 and
					// 7.333), so the path is a Lissajous-like curve rather than a circle.
					x=(int) (Math.sin(elapsedTime/10.0+particleAngles[i])*particleSizes[i]+screenWidth/2);
					int y=(int) (Math.cos(elapsedTime/7.333+particleAngles[i])*particleSizes[i]+screenHeight/2);
					// The sprite frame is picked from the angle mod 7, one of seven 38-pixel cells
					// in the row at y=116.
					frame=particleAngles[i]%7;
			        srcRect.set(frame*38,116,frame*38+38,154);
			        dstRect.set(x -19,y -19,x +19,y +19);
		
			        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
	
				}
				// The colour argument swings 0..254 as sin(t/4)*127+127, so the heading pulses.
				drawLocalizedText(canvas, language, "CONGRATULATIONS!!!", "ПОЗДРАВЛЯЮ!!!", -1000, 70, (int) (Math.sin(elapsedTime/4.0)*127.0+127.0), 3);
				drawLocalizedText(canvas, language, "YOU HAVE PASSED", "ВЫ ПРОШЛИ", -1000, 135, 0, 3);
				if (language==0) drawBitmapText(canvas, "ALL "+levelCount+" LEVELS!", -1000, 175, 0, 3);
				else drawBitmapText(canvas, "ВСЕ УРОВНИ!", -1000, 175, 0, 3);
				drawLocalizedText(canvas, language, "THANK YOU", "СПАСИБО ВАМ", -1000, 230, 160, 3);
				drawLocalizedText(canvas, language, "FOR PLAYING", "ЗА ИГРУ", -1000, 270, 160, 3);
				drawBanner(canvas);
			}
			else if (lastKey==0x19)
			{
				drawBanner(canvas);
								
				// Flipped layouts have less vertical room, so the title sits 70 pixels higher.
				if (flipped)
					drawLocalizedText(canvas, language, "MAP OF LEVEL " + firstPlayer, "КАРТА УРОВНЯ " + firstPlayer, -1000, -screenHeight/2+160+30, 160, 3);
				else					
					drawLocalizedText(canvas, language, "MAP OF LEVEL " + firstPlayer, "КАРТА УРОВНЯ " + firstPlayer, -1000, -screenHeight/2+160+100, 160, 3);
				
				int x,y;
				int z, z1, w;
				// z is the larger map side. Every coordinate is scaled by z so the whole map fits
				// into roughly a 240x220 box, whichever side is longer.
				if (mapWidth>mapHeight) z = mapWidth;
				else z=mapHeight;
				
		    	srcRect.set(324,60,335,71);
				for (int i2 = 0; i2 < mapHeight; i2++)
				{

		    		// Rows map to y through (row - mapHeight/2)*220/z, centred on the screen. For
		    		// example, with mapHeight 20 and z 20, row 0 gives -110 and row 19 gives 99.
		    		y=((i2-mapHeight/2)*220/z);
		    		z1=y+11;
					
					// Only grid cells with a value in [cellSize3, 255) are drawn as wall tiles on
					// the map.
					for (i = 0; i < mapWidth; i++)
						if (collisionGrid[i][i2]>=cellSize3 && collisionGrid[i][i2]<255)
		    		{
		    			// Columns are sheared by -i2, so the grid is drawn skewed: x = (2*col -
		    			// row - mapWidth/2)*120/z, less 4 to centre the 11-pixel tile.
		    			w=((i*2-i2-mapWidth/2)*120/z)-4;
		    			
				    	dstRect.set(w+screenWidth/2,screenHeight/2+y,w+11+screenWidth/2,screenHeight/2+z1);
				        canvas.drawBitmap(iconSheet, srcRect, dstRect, null);
					
		    		}
				}
								
				// Snakes are drawn from last to first, so earlier entries in the list end up on
				// top.
				for (i3 = snakes.size() - 1; i3 >= 0; i3--)
				{
					Snake snake = (Snake) snakes.get(i3);
					if (snake!=null)
					{
						 i = snake.colorIndex;

					    // The tail end (pathX/pathY at length-1) gets a smaller sprite than the
					    // body. The skin picks between two sprite rows, and colorIndex selects the
					    // column.
					    if (snake.length > 1)
					    {
					    	// Snake positions are in pixels. Dividing by tileWidth/cellHeight
					    	// gives cells; the x cell is then offset by mapWidth/4, not /2, to
					    	// line up with the sheared grid above.
					    	x = (int) ((1.0f*snake.pathX[snake.length - 1] / tileWidth-mapWidth/4)*240.0f/z);
					    	w = screenWidth/2+ x;
					    	y = (int) ((1.0f*snake.pathY[snake.length - 1] /cellHeight-mapHeight/2)*220.0f/z);
					    	z1 = screenHeight/2+ y;
					    	if (((Snake) snakes.get(i3)).skin==1)
					    	{
					            srcRect.set(0xbc+8*i,0x163,0xc4+8*i,0x16B);
						        dstRect.set(w-5,z1-2,w-5+8,z1-2+8);
						        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
					    	}
					    	else	
					    	{
					            srcRect.set(0x98+7*i,0x16F,0x98+7*i+7,0x16F+7);
						        dstRect.set(w-4,z1-1,w-4+7,z1-1+7);
						        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
					    	}
								
					    }
					// Body segments run from length-2 down to 1. Index 0 is skipped because the
					// head is drawn separately from headX/headY.
					for (int i2 = snake.length - 2; i2 > 0; i2--)
					    {
					    	x = (int) ((1.0f*snake.pathX[i2] / tileWidth-mapWidth/4)*240.0f/z);
					    	w = screenWidth/2+ x;
					    	y = (int) ((1.0f*snake.pathY[i2] /cellHeight-mapHeight/2)*220.0f/z);
					    	z1 = screenHeight/2+ y;
					    	if (((Snake) snakes.get(i3)).skin==1)
					    	{
					            srcRect.set(0x98+12*i,0x163,0xa4+12*i,0x16F);
						        dstRect.set(w-6,z1-3,w-6+12,z1-3+12);
						        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);

					    	}
					    	else
					    	{
					            srcRect.set(0x98+10*i,0x159,0x98+10*i+10,0x159+10);
						        dstRect.set(w-5,z1-2,w-5+10,z1-2+10);
						        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);

					    	}
					    	
					    }

				   	x = (int) ((1.0*snake.headX / tileWidth-mapWidth/4)*240.0/z)+screenWidth/2;
				    	y = (int) ((1.0*snake.headY /cellHeight-mapHeight/2)*220.0/z);
				    	z1 = screenHeight/2+ y;
				    	
				    	
				    	if (((Snake) snakes.get(i3)).skin==1)
				    	{
				    		x-=7;
				    		y=z1-3;
				            srcRect.set(0xa5+14*i,0x101,0xb3+14*i,0x10F);
					        dstRect.set(x,y,x+14,y+14);
					        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
				    	}
				    	else	
				    	{
				    		x-=7;
				    		y=z1-3;
				            srcRect.set(0xcf+12*i,0x103,0xcf+12*i+12,0x10F);
					        dstRect.set(x,y,x+12,y+12);
					        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
				    	}
						// blinking corner marks around the player's head
						if (snakes.get(i3)==player && (int) (elapsedTime / 8.0 % 2.0) == 0)
				{
							x+=2;
							y+=2;
					        srcRect.set(0x1b0,0x14c,0x1b0+8,0x14c+8);
					        dstRect.set(x-10,y+10,x-10+8,y+10+8);
					        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
					        srcRect.set(0x1b0,0x154,0x1b0+8,0x154+8);
					        dstRect.set(x-10,y-10,x-10+8,y-10+8);
					        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
					        srcRect.set(0x1b0,0x15c,0x1b0+8,0x15c+8);
					        dstRect.set(x+10,y-10,x+10+8,y-10+8);
					        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
					        srcRect.set(0x1b0,0x164,0x1b0+8,0x164+8);
					        dstRect.set(x+10,y+10,x+10+8,y+10+8);
					        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
					     }


					}  
		
				}
				
				// In mode 2 the captured blocks are also plotted. An owner id of 0xff is drawn
				// with sprite column 7.
				if (gameMode2==2)
			    {
					int c;
					
					for (int i2 = 0; i2 < blockCount; i2++)
					{
						// This uses integer arithmetic, unlike the float path for snakes, so block
						// positions round toward zero before scaling.
						x = (blockX[i2] / tileWidth-mapWidth/4)*240/z;
				    	w = screenWidth/2+ x;
				    	y = (blockY[i2] /cellHeight-mapHeight/2)*220/z;
				    	z1 = screenHeight/2+ y;
				    	c=blockOwnerIds[i2];
				    	if (c==0xff)
				    		c=7;
				    		
				    	w-=6;
				    	z1-=3;
			            srcRect.set(0x123+10*c,0x102,0x12d+10*c,0x10f);
				        dstRect.set(w,z1,w+10,z1+13);
				        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
	
					}
					
					
			    }

				
				}			
			else if (lastKey==0x17)
			{
				drawLocalizedText(canvas, language, "IF YOU LIKE", "ЕСЛИ ВАМ НРАВИТСЯ", -1000, 60, 160, 3);
				drawBitmapText(canvas, "CRAZY SNAKE", -1000, 90, 0x8C, 3);
				drawLocalizedText(canvas, language, "PLEASE RATE IT!", "ОЦЕНИТЕ ИГРУ!", -1000, 120, 160, 3);
				drawSelectableText(canvas, 0x01, language, "RATE NOW", "ОЦЕНИТЬ", -1000, 180, 63, 3);
				drawSelectableText(canvas, 0x02, language, "REMIND LATER", "ПОЗЖЕ", -1000, 230, 63, 3);
				drawSelectableText(canvas, 0x03, language, "NO THANKS", "НЕТ, СПАСИБО", -1000, 280, 63, 3);
				
			}
			else if (lastKey==0x0D)
			{
				drawBanner(canvas);
				   					
				// totalPassed starts at 1 so the first level is always open. It grows for each
				// level whose flag is 3 or above 4, and levels with index up to totalPassed-1 are
				// shown as unlocked.
				int totalPassed=1, i2;		
				for (i2=0;i2<levelCount;i2++)
					if ((cellFlags[i2]==3) || (cellFlags[i2]>4)) totalPassed++;
			   
				int x,y,endX;
				
				if (flipped)
				{
					if (scrollOffset<0) scrollOffset=0;
					if (screenWidth>=500)					
					{
						// The last scroll position is the row of the final level times 100 px
						// minus 147. Wide screens (>=500) fit 5 columns, others 4. For example, 20
						// levels on a narrow screen give (19/4)*100-147 = 253.
						endX=(levelCount-1)/5*100-147;
					}
					else					
					{
						endX=(levelCount-1)/4*100-147;						
					}
					if (scrollOffset>endX) 
						scrollOffset=endX;
					// The "..." marks show only when more rows lie beyond the clamped scroll range
					// in that direction.
					if (scrollOffset<endX)
						drawString(canvas, "...", -1000, 276, 11);
					if (scrollOffset>0)
						drawString(canvas, "...", -1000, 28, 11);
				
				
					drawLocalizedText(canvas, language, "SELECT LEVEL", "ВЫБЕРИТЕ УРОВЕНЬ", -1000, 15, 160, 3);
									
					canvas.save();
					
					// Clipping stops level tiles from drawing over the title and the scroll marks.
					canvas.clipRect(0,screenHeight/2-160+50,screenWidth,screenHeight/2-160+277);
					
					for (i2=0;i2<levelCount;i2++)
					{
						// The number colour is 0 for the current level, 110 for unlocked levels
						// and 255 for locked ones.
						if (firstPlayer==i2+1) i=0;
						else if (i2<=totalPassed-1) i=110;
						else i=255;
						if (screenWidth>=500)					
						{
							x=i2%5*100-20*2;
							y=i2/5*100-(int) (scrollOffset)+90;
						}
						else					
						{
							x=i2%4*100+20/2;
							y=i2/4*100-(int) (scrollOffset)+90;
						}
						
						// Tiles whose row y falls outside [10, 370) are skipped entirely.
						if ((y>=10) && (y<370))
						{
							if (i2<=totalPassed-1)
							{
								i3=255;
								
						        srcRect.set(0,0,80,80);
								drawCenteredBitmap(canvas, levelSprites, i2 + 1, screenWidth/2+x-160, screenHeight/2+y-160, srcRect, i3, false);
							
						    	// The food icon atlas is 11 columns of 68x50 cells, indexed by
						    	// level number.
						    	srcRect.set(i2%11*68,i2/11*50,i2%11*68+68,i2/11*50+50);
						        dstRect.set(screenWidth/2+x-160-34,screenHeight/2+y-160-34,screenWidth/2+x-160+34,screenHeight/2+y-160+16);
						        canvas.drawBitmap(foodBitmap, srcRect, dstRect, null);
						    	if (highlightIndex==i2+1)
						    	{		
						    		highlightPaint.setAlpha(255);
							    	srcRect.set(i2%11*68,i2/11*50,i2%11*68+68,i2/11*50+50);
							        dstRect.set(screenWidth/2+x-160-34,screenHeight/2+y-160-34,screenWidth/2+x-160+34,screenHeight/2+y-160+16);
							        canvas.drawBitmap(foodBitmap, srcRect, dstRect, highlightPaint);
						    	}
						        srcRect.set(0,242,80,252);
								drawCenteredBitmap(canvas, levelSprites, i2 + 1, screenWidth/2+x-160, screenHeight/2+y-160-35, srcRect, i3, false);
							}
							else
							{
								alphaPaint.setAlpha(90);
						        srcRect.set(0,0,80,80);
						        dstRect.set(screenWidth/2+x-160-40,screenHeight/2+y-160-40,screenWidth/2+x-160+40,screenHeight/2+y-160+40);
						        canvas.drawBitmap(levelSprites, srcRect, dstRect, alphaPaint);
						    	
						    	srcRect.set(i2%11*68,i2/11*50,i2%11*68+68,i2/11*50+50);
						        dstRect.set(screenWidth/2+x-160-34,screenHeight/2+y-160-34,screenWidth/2+x-160+34,screenHeight/2+y-160+16);
						        canvas.drawBitmap(foodBitmap, srcRect, dstRect, alphaPaint);
							}
							int i7;
							// The badge row comes from the level flag: 7 gives 4, 1/2/4 give 2, 0
							// gives 1 and anything else gives 3. Locked levels force row 0, and
							// the current level shifts by 4 into the highlighted set of rows.
							switch(cellFlags[i2])
							{
							case 7:
								i7=4;
								break;
							case 1:case 2:
							case 4:
								i7=2;
								break;
							case 0:i7=1;
								break;
							default:
								i7=3;
							}
							if (i2>totalPassed-1) i7=0;
							if (firstPlayer==i2+1) i7+=4;
							if (i2<=totalPassed-1)
							{
								srcRect.set(0,80+i7*18,68,98+i7*18);
								dstRect.set(screenWidth/2+x-160-34,screenHeight/2+y-160+16,x+34+screenWidth/2-160,y+34+screenHeight/2-160);
								canvas.drawBitmap(levelSprites, srcRect, dstRect, null);
							}
							else
							{
								alphaPaint.setAlpha(90);
								srcRect.set(0,80+i7*18,68,98+i7*18);
								dstRect.set(screenWidth/2+x-160-34,screenHeight/2+y-160+16,x+34+screenWidth/2-160,y+34+screenHeight/2-160);
								canvas.drawBitmap(levelSprites, srcRect, dstRect, alphaPaint);
							}
							drawBitmapText(canvas, ""+(i2+1), x, y-8, i, 2);
						}
					}
					
					canvas.restore();
				}
				else
				{
					// Taller portrait screens get 25 px of extra margin at each threshold
					// (450/500/550), which both widens the clip and shifts the title up.
					int set=0;
					if (screenHeight>450) set=25; 
					if (screenHeight>500) set+=25; 
					if (screenHeight>550) set+=25; 
					
					if (scrollOffset<set) 
						scrollOffset=set;
					// Portrait uses 3 columns, so the end of the scroll range is the last level's
					// row*100 - 200 - set.
					endX=(levelCount-1)/3*100-200-set;
					if (scrollOffset>endX) 
						scrollOffset=endX;
					if (scrollOffset<endX)
						drawString(canvas, "...", -1000, set+329, 11);
					if (scrollOffset>set)
						drawString(canvas, "...", -1000, 28-set, 11);
									
					drawLocalizedText(canvas, language, "SELECT LEVEL", "ВЫБЕРИТЕ УРОВЕНЬ", -1000, 15-set, 160, 3);
									
					canvas.save();
					
					canvas.clipRect(0,screenHeight/2-160+50-set,screenWidth,screenHeight/2-160+330+set);
					
					for (i2=0;i2<levelCount;i2++)
					{
						if (firstPlayer==i2+1) i=0;
						else if (i2<=totalPassed-1) i=110;
						else i=255;
						x=i2%3*100+61;
						y=i2/3*100-(int) (scrollOffset)+90;
						if ((y>=10-set) && (y<set+370))
						{
							if (i2<=totalPassed-1)
							{
								i3=255;
								
						        srcRect.set(0,0,80,80);
								drawCenteredBitmap(canvas, levelSprites, i2 + 1, screenWidth/2+x-160, screenHeight/2+y-160, srcRect, i3, false);
							
						    	srcRect.set(i2%11*68,i2/11*50,i2%11*68+68,i2/11*50+50);
						        dstRect.set(screenWidth/2+x-160-34,screenHeight/2+y-160-34,screenWidth/2+x-160+34,screenHeight/2+y-160+16);
						        canvas.drawBitmap(foodBitmap, srcRect, dstRect, null);
						    	if (highlightIndex==i2+1)
						    	{		
						    		highlightPaint.setAlpha(255);
							    	// Unlike the other branches, this highlight source uses i2*68
							    	// along row 0 only, without the 11-column wrap.
							    	srcRect.set(i2*68,0,(i2+1)*68,50);
							        dstRect.set(screenWidth/2+x-160-34,screenHeight/2+y-160-34,screenWidth/2+x-160+34,screenHeight/2+y-160+16);
							        canvas.drawBitmap(foodBitmap, srcRect, dstRect, highlightPaint);
						    	}
						        srcRect.set(0,242,80,252);
								drawCenteredBitmap(canvas, levelSprites, i2 + 1, screenWidth/2+x-160, screenHeight/2+y-160-35, srcRect, i3, false);
							}
							else
							{
								alphaPaint.setAlpha(90);
						        srcRect.set(0,0,80,80);
						        dstRect.set(screenWidth/2+x-160-40,screenHeight/2+y-160-40,screenWidth/2+x-160+40,screenHeight/2+y-160+40);
						        canvas.drawBitmap(levelSprites, srcRect, dstRect, alphaPaint);
						    	
						    	srcRect.set(i2%11*68,i2/11*50,i2%11*68+68,i2/11*50+50);
						        dstRect.set(screenWidth/2+x-160-34,screenHeight/2+y-160-34,screenWidth/2+x-160+34,screenHeight/2+y-160+16);
						        canvas.drawBitmap(foodBitmap, srcRect, dstRect, alphaPaint);
							}
							int i7;
							switch(cellFlags[i2])
							{
							case 7:
								i7=4;
								break;
							case 1:case 2:
							case 4:
								i7=2;
								break;
							case 0:i7=1;
								break;
							default:
								i7=3;
							}
							if (i2>totalPassed-1) i7=0;
							if (firstPlayer==i2+1) i7+=4;
							if (i2<=totalPassed-1)
							{
								srcRect.set(0,80+i7*18,68,98+i7*18);
								dstRect.set(screenWidth/2+x-160-34,screenHeight/2+y-160+16,x+34+screenWidth/2-160,y+34+screenHeight/2-160);
								canvas.drawBitmap(levelSprites, srcRect, dstRect, null);
							}
							else
							{
								alphaPaint.setAlpha(90);
								srcRect.set(0,80+i7*18,68,98+i7*18);
								dstRect.set(screenWidth/2+x-160-34,screenHeight/2+y-160+16,x+34+screenWidth/2-160,y+34+screenHeight/2-160);
								canvas.drawBitmap(levelSprites, srcRect, dstRect, alphaPaint);
							}
							drawBitmapText(canvas, ""+(i2+1), x, y-8, i, 2);
						}
					}
					
					canvas.restore();
				}
			}
			else if (lastKey==0x0F)
			{
				int x=screenWidth/2-(language==0?120:144);
				drawLocalizedText(canvas, language, "SELECT ROUND", "ВЫБЕРИТЕ ТИП УРОВНЯ", -1000, 50, 160, 1);
				drawBanner(canvas);
				// currentRound is 1-based here. Its flag is read as bits: bit 2 is deathmatch, bit
				// 1 is grow-first and bit 0 is domination. A set bit draws a check icon and darker
				// (0) text; an unset bit draws grey (80) text.
				i=cellFlags[currentRound-1];
				if ((i/4) % 2 == 1)
				{
				    i=0;
			        srcRect.set(0x00,0x2A,0x12,0x3C);
			        dstRect.set(x,screenHeight/2+110-160,x+18,screenHeight/2+128-160);
			        canvas.drawBitmap(iconSheet, srcRect, dstRect, null);
				}
				else i=80;
				drawSelectableText(canvas, 0x1, language, "DEATHMATCH", "УБИТЬ ВСЕХ", -1000, 120, i, 3);
				i=cellFlags[currentRound-1];
				if ((i/2) % 2 == 1)
				{
				    i=0;
			        srcRect.set(0x00,0x2A,0x12,0x3C);
			        dstRect.set(x,screenHeight/2+160-160,x+18,screenHeight/2+178-160);
			        canvas.drawBitmap(iconSheet, srcRect, dstRect, null);
				}
				else i=80;
				drawSelectableText(canvas, 0x2, language, "GROW FIRST", "ВЫРАСТИ ПЕРВЫМ", -1000, 170, i, language==0?3:1);
				i=cellFlags[currentRound-1];
				if ((i) % 2 == 1)
				{
				    i=0;
			        srcRect.set(0x00,0x2A,0x12,0x3C);
			        dstRect.set(x,screenHeight/2+210-160,x+18,screenHeight/2+228-160);
			        canvas.drawBitmap(iconSheet, srcRect, dstRect, null);
				}
				else i=80;
				drawSelectableText(canvas, 0x3, language, "DOMINATION", "ЗАХВАТЧИК", -1000, 220, i, 3);
			}
			else if (lastKey==0x11)
			{
				drawLocalizedText(canvas, language, "SELECT COLOR", "ВЫБЕРИТЕ ЦВЕТ", -1000, 46, 160, 3);
				
				if (gridHeight==2)
				{
					drawLocalizedText(canvas, language, "OF YOUR TEAM", "ВАШЕЙ КОМАНДЫ", -1000, 80, 160, 3);					
				}
				else
				{
					drawLocalizedText(canvas, language, "OF YOUR SNAKE", "ВАШЕЙ ЗМЕЙКИ", -1000, 80, 160, 3);					
				}
				drawBanner(canvas);
				int x1,y1;
				// Seven colour swatches are laid out as one in the centre and six on a 60-px
				// hexagon at steps of PI/3.
				for (int i2=0;i2<7;i2++)
				{

					x1=screenWidth/2-19;
					y1=screenHeight/2+20;
					if (i2>0)
					{
						x1+=(int) (Math.cos(Math.PI*i2/3)*60.0); 
						y1+=(int) (Math.sin(Math.PI*i2/3)*60.0); 
					}
					
			        srcRect.set(i2*38,78,(i2+1)*38,116);
			        dstRect.set(x1,y1,x1+38,y1+38);
			        canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
					
				}
			}
			else if (lastKey==0x03)
			{
				// The menu has an extra REMOVE ADS entry only while the ad banner is active. The
				// portrait layout also adds TELL A FRIEND, so the spacing differs per branch.
				if (adBanner.active)
				{
					if (flipped)
					{
						if (canContinue)
							drawSelectableText(canvas, 0x05, language, "CONTINUE", "ПРОДОЛЖИТЬ",  -1000, compact*18+21, 63, 3);
						drawSelectableText(canvas, 0x01, language, "NEW GAME", "НОВАЯ ИГРА", -1000, compact*12+68, 63, 3);
					    drawSelectableText(canvas, 0x02, language, "SETTINGS", "НАСТРОЙКИ", -1000, compact*6+115, 63, 3);
					    drawSelectableText(canvas, 0x03, language, "TUTORIAL", "ИНСТРУКЦИЯ", -1000, 162, 63, 3);
					    drawSelectableText(canvas, 0x09, language, "REMOVE ADS", "УБРАТЬ РЕКЛАМУ", -1000, 209-compact*6, 63, 3);
					    drawSelectableText(canvas, 0x06, language, "MORE GAMES", "ЕЩЕ ИГРЫ", -1000, 256-compact*12, 63, 3);
					    drawSelectableText(canvas, 0x04, language, "EXIT", "ВЫХОД", -1000, 303-compact*18, 63, 3);
					}
					else
					{
						if (canContinue)
							drawSelectableText(canvas, 0x05, language, "CONTINUE", "ПРОДОЛЖИТЬ",  -1000, compact*18-2, 63, 3);
						drawSelectableText(canvas, 0x01, language, "NEW GAME", "НОВАЯ ИГРА", -1000, compact*12+45, 63, 3);
					    drawSelectableText(canvas, 0x02, language, "SETTINGS", "НАСТРОЙКИ", -1000, compact*6+92, 63, 3);
					    drawSelectableText(canvas, 0x03, language, "TUTORIAL", "ИНСТРУКЦИЯ", -1000, 139, 63, 3);
					    drawSelectableText(canvas, 0x09, language, "REMOVE ADS", "УБРАТЬ РЕКЛАМУ", -1000, 186-compact*6, 63, 3);
					    drawSelectableText(canvas, 0x0A, language, "TELL A FRIEND", "ПОДЕЛИТЬСЯ", -1000, 233-compact*6, 63, 3);
					    drawSelectableText(canvas, 0x06, language, "MORE GAMES", "ЕЩЕ ИГРЫ", -1000, 280-compact*12, 63, 3);
					    drawSelectableText(canvas, 0x04, language, "EXIT", "ВЫХОД", -1000, 327-compact*18, 63, 3);
					}
				}
				else
				{
					if (canContinue)
						drawSelectableText(canvas, 0x05, language, "CONTINUE", "ПРОДОЛЖИТЬ",  -1000, compact*18+21, 63, 3);
					drawSelectableText(canvas, 0x01, language, "NEW GAME", "НОВАЯ ИГРА", -1000, compact*12+68, 63, 3);
				    drawSelectableText(canvas, 0x02, language, "SETTINGS", "НАСТРОЙКИ", -1000, compact*6+115, 63, 3);
				    drawSelectableText(canvas, 0x03, language, "TUTORIAL", "ИНСТРУКЦИЯ", -1000, 162, 63, 3);
				    drawSelectableText(canvas, 0x0A, language, "TELL A FRIEND", "ПОДЕЛИТЬСЯ", -1000, 209-compact*6, 63, 3);
				    drawSelectableText(canvas, 0x06, language, "MORE GAMES", "ЕЩЕ ИГРЫ", -1000, 256-compact*12, 63, 3);
				    drawSelectableText(canvas, 0x04, language, "EXIT", "ВЫХОД", -1000, 303-compact*18, 63, 3);
				}
			    drawSprite(canvas, screenWidth-94, screenHeight-13, 0, 12, 93, 24);
			}
			else if (lastKey==0xCB)
			{
				// Splash fade over fadeTime 0..60: it ramps in by 25 alpha per unit over the first
				// 10 (up to 250), holds at 255 until 50, then ramps out. At 60 and beyond nothing
				// is drawn.
				if (!(fadeTime>=60)) 
				{
					if (fadeTime<10) alphaPaint.setAlpha((int) (fadeTime*25));
					else if (fadeTime<50) alphaPaint.setAlpha(255);
					else alphaPaint.setAlpha((int) ((60-fadeTime)*25));
					if (flipped)
					{
						if (headBitmap!=null)
							canvas.drawBitmap(headBitmap, (screenWidth-headBitmap.getWidth())/2, (screenHeight-headBitmap.getHeight())/2, alphaPaint);
					}
					else
					{
						if (berryBitmap!=null)
							canvas.drawBitmap(berryBitmap, (screenWidth-berryBitmap.getWidth())/2, (screenHeight-berryBitmap.getHeight())/2+150, alphaPaint);
						if (headBitmap!=null)
							canvas.drawBitmap(headBitmap, (screenWidth-headBitmap.getWidth())/2, (screenHeight-headBitmap.getHeight())/2-90, alphaPaint);
					}
				}
			}
			else if (lastKey=='1')
			{
				if (flipped)
				{
					drawLocalizedText(canvas, language, "VIDEO LESSONS", "ВИДЕО УРОКИ", -1000, 20, 160, 3);
					drawString(canvas, "YOUTUBE", 290, 8, 11);

				}
				else
				{
					drawLocalizedText(canvas, language, "VIDEO LESSONS", "ВИДЕО УРОКИ", -1000, -34, 160, 3);
					drawString(canvas, "YOUTUBE", 220, -64, 11);
				}
				int x1,y1;
				for (int i2=0;i2<6;i2++)
				{

					if (flipped)
					{
						// Six lesson tiles sit in a 3x2 grid when flipped (150 px apart) and in a
						// 2x3 grid otherwise (150 px and 136 px apart).
						x1=screenWidth/2+(i2%3-1)*150;
						y1=screenHeight/2+(i2/3*2-1)*73-10;
					}
					else					
					{
						x1=screenWidth/2+(i2%2*2-1)*75;
						y1=screenHeight/2+(i2/2-1)*(136)-2;
					}

					
			        srcRect.set(0,0,80,80);
			        drawCenteredBitmap(canvas, levelSprites, i2+1, x1,  y1, srcRect, 255, false);
					
			        srcRect.set(68*i2,0,68+68*i2,68);
			        dstRect.set(x1-34,y1-34,x1+34,y1+34);
			        canvas.drawBitmap(lessonsBitmap, srcRect, dstRect, null);
			    	if (highlightIndex-1==i2)
			    	{		
			    		highlightPaint.setAlpha(255);
				        srcRect.set(68*i2,0,68+68*i2,68);
				        dstRect.set(x1-34,y1-34,x1+34,y1+34);
				        canvas.drawBitmap(lessonsBitmap, srcRect, dstRect, highlightPaint);
			    	}
					// hintTexts is replaced here with the lesson track info, laid out as three
					// strings per lesson; only the first two of each triple are drawn. The text
					// screens below rely on hintTexts having been set to their own content.
					hintTexts=language==0?trackInfo:trackInfoRu;
					String s1=hintTexts[i2*3];
					String s2=hintTexts[i2*3+1];
			        // Text is centred by its length at 6 px per half character, and the
			        // screen-centre terms cancel the centring done inside drawString.
			        drawString(canvas, s1, x1-screenWidth/2+160-s1.length()*6, y1+48-screenHeight/2+160, 12);
			        drawString(canvas, s2, x1-screenWidth/2+160-s2.length()*6, y1+68-screenHeight/2+160, 12);
				}
				drawBanner(canvas);
			}
			else if (lastKey==0x13)
			{
				drawLocalizedText(canvas, language, "GAME TUTORIAL", "ИНСТРУКЦИЯ", -1000, 35, 160, 3);
				drawSelectableText(canvas, 0x01, language, "GAME RULES", "ПРАВИЛА ИГРЫ", -1000, 105, 63, 3);
				drawSelectableText(canvas, 0x02, language, "BONUSES", "БОНУСЫ", -1000, 150, 63, 3);
				drawSelectableText(canvas, 0x03, language, "COLLISIONS", "СТОЛКНОВЕНИЯ", -1000, 195, 63, 3);
				drawSelectableText(canvas, 0x04, language, "CONTROLS", "УПРАВЛЕНИЕ", -1000, 240, 63, 3);
				drawSelectableText(canvas, 0x05, language, "VIDEO LESSONS", "ВИДЕО УРОКИ", -1000, 285, 63, 3);
				drawBanner(canvas);
			}
			else if (lastKey==')' || lastKey=='+' || lastKey=='-' || lastKey=='/') 
			{
				int set=0;
				if (screenHeight>450) set=25; 
				if (screenHeight>500) set+=25; 
				if (screenHeight>550) set+=25; 
				
				// fadeTime serves as the scroll offset here. It is clamped so the last line (at 20
				// px per line) cannot rise above the view bottom and the first cannot drop below
				// 51-set.
				int minOffset=-hintTexts.length*20+307+set;
				if (fadeTime<minOffset) fadeTime=minOffset;
				if (fadeTime>51-set) fadeTime=51-set;
				
				i=(int) (fadeTime);
				drawBitmapText(canvas,lastKey==')'?(language==0?"GAME RULES":"ПРАВИЛА ИГРЫ"):(lastKey=='+'?(language==0?"BONUSES":"БОНУСЫ"):(lastKey=='-'?(language==0?"COLLISIONS":"СТОЛКНОВЕНИЯ"):(language==0?"CONTROLS":"УПРАВЛЕНИЕ"))), -1000, 20-set, 160, 3);
		        drawBanner(canvas);
				
		        for (int i2=0;i2<hintTexts.length;i2++)
				{
					i3=i2*20+i;
			        // The "..." marks show when the first or last line is scrolled out of the
			        // visible band.
			        if ((i3<=50-set) || (i3>=set+290))
			        {
			        	if (i2==0) drawString(canvas, "...", -1000, 30-set, 11);
			        	else if (i2==hintTexts.length-1) drawString(canvas, "...", -1000, set+300, 11);
			        }
				}
				canvas.save();
				canvas.clipRect(0,screenHeight/2-160+52-set,screenWidth,screenHeight/2-160+300+set);

				for (int i2=0;i2<hintTexts.length;i2++)
				{
					i3=i+i2*20;
			        if ((i3>-set) && (i3<set+340) && (hintTexts[i2]!=""))
			        {
			        	// A line starting with '[' is an icon: the second character is a digit
			        	// picking a cellSize-tall cell below y=192 in the sprite sheet.
			        	if (hintTexts[i2].charAt(0)=='[')
			        	{
				        	int icon=hintTexts[i2].charAt(1)-48;
			        		srcRect.set(0,cellSize*icon+192,cellSize,(icon+1)*cellSize+192);
			        		dstRect.set(screenWidth/2-160+50,screenHeight/2-190+i3,screenWidth/2-160+50+cellSize,i3+(screenHeight/2-190)+cellSize);
			        		canvas.drawBitmap(spriteSheet, srcRect, dstRect, null);
			        	}
			        	else if (hintTexts[i2].charAt(0)=='<')
			        	{
			        		// A line starting with '<' embeds a controls image. Characters 1-3
			        		// give its source y and characters 5-7 its height, both three-digit
			        		// decimal numbers; Integer.parseInt throws if they are not digits or
			        		// the line is shorter than 8 characters.
			        		int commandY=Integer.parseInt(""+hintTexts[i2].charAt(1)+hintTexts[i2].charAt(2)+hintTexts[i2].charAt(3));
			        		int commandHeight=Integer.parseInt(""+hintTexts[i2].charAt(5)+hintTexts[i2].charAt(6)+hintTexts[i2].charAt(7));
			        		// Two framed rectangles, 6 px and 4 px beyond the image, are drawn
			        		// before it to give an outline.
			        		srcRect.set(screenWidth/2-80-6,screenHeight/2-196+i3-6,screenWidth/2+80+6,screenHeight/2-196+i3+commandHeight+6);
							canvas.drawRect(srcRect, paintHud);
			        		srcRect.set(screenWidth/2-80-4,screenHeight/2-196+i3-4,screenWidth/2+80+4,screenHeight/2-196+i3+commandHeight+4);
							canvas.drawRect(srcRect, borderPaint);
			        		srcRect.set(0,commandY,160,commandY+commandHeight);
			        		dstRect.set(screenWidth/2-80,screenHeight/2-196+i3,screenWidth/2+80,commandHeight+(i3+(screenHeight/2-196)));
			        		canvas.drawBitmap(controlsImages, srcRect, dstRect, null);
			        	}
			        	else
			        		drawString(canvas, hintTexts[i2], -1000, i3, 11);
			        }
				}
				
				canvas.restore();
			}
			else if (lastKey==0x05)
			{
				drawBanner(canvas);
				if (graphicsOptionAvailable)
				{
					if (flipped)
					{
						drawSelectableText(canvas, 11, language, "GRAPHICS:               ", " \u0413\u0420\u0410\u0424\u0418\u041a\u0410:                ", -1000, compact*5+37, 160, 2);
						// Passing the hardware flag as the language argument makes this pick
						// HARDWARE or SOFTWARE instead of a translation.
						drawSelectableText(canvas, 11, hardwareAcceleration?0:1, "                HARDWARE", "                SOFTWARE ", -1000, compact*5+37, 63, 2);
						drawLocalizedText(canvas, language, "SOUNDS", "ЗВУКИ", 30, compact*5+117, 160, 3);
						drawLocalizedText(canvas, language, "CONTROLS", "УПРАВЛЕНИЕ", 50, 214, 160, language==0?3:1);
						srcRect.set(0,0,80,80);
						drawCenteredBitmap(canvas, settingsIcons, 1, screenWidth/2-20, screenHeight/2-45+compact*5, srcRect, musicEnabled?255:63, false);
						srcRect.set(80,0,160,80);
						drawCenteredBitmap(canvas, settingsIcons, 2, screenWidth/2+160, screenHeight/2-45+compact*5, srcRect, soundEnabled?255:63, false);
						srcRect.set(0,450,80,530);
						drawCenteredBitmap(canvas, settingsIcons, 4, screenWidth/2+70, screenHeight/2-45+compact*5, srcRect, vibrationEnabled?255:63, false);
						// The controls-mode picture is taken from stacked 74-px bands starting at
						// y=80, one band per controlsMode value.
						srcRect.set(0,controlsMode*74+80,166,(controlsMode+1)*74+80);
						drawCenteredBitmap(canvas, settingsIcons, 3, screenWidth/2+90, screenHeight/2-160+214, srcRect, 255, true);
						drawSelectableText(canvas, 10, language, "LANGUAGE:             ", "   \u042f\u0417\u042b\u041a:               ", -1000, 290-compact*10, 160, 2);
						drawSelectableText(canvas, 10, language, "               ENGLISH", "             \u0420\u0423\u0421\u0421\u041a\u0418\u0419   ", -1000, 290-compact*10, 63, 2);
					}
					else
					{
						drawSelectableText(canvas, 11, language, "GRAPHICS:               ", " \u0413\u0420\u0410\u0424\u0418\u041a\u0410:                ", -1000, compact*5, 160, 2);
						drawSelectableText(canvas, 11, hardwareAcceleration?0:1, "                HARDWARE", "                SOFTWARE ", -1000, compact*5, 63, 2);
						drawLocalizedText(canvas, language, "SOUNDS", "ЗВУКИ", -1000, compact*5+55, 160, 3);
						drawLocalizedText(canvas, language, "CONTROLS MODE", "РЕЖИМ УПРАВЛЕНИЯ", -1000, 192, 160, language==0?3:1);
						srcRect.set(0,0,80,80);
						drawCenteredBitmap(canvas, settingsIcons, 1, screenWidth/2-90, screenHeight/2-50+compact*5, srcRect, musicEnabled?255:63, false);
						srcRect.set(80,0,160,80);
						drawCenteredBitmap(canvas, settingsIcons, 2, screenWidth/2+90, screenHeight/2-50+compact*5, srcRect, soundEnabled?255:63, false);
						srcRect.set(0,450,80,530);
						drawCenteredBitmap(canvas, settingsIcons, 4, screenWidth/2, screenHeight/2-50+compact*5, srcRect, vibrationEnabled?255:63, false);
						srcRect.set(0,controlsMode*74+80,166,(controlsMode+1)*74+80);
						drawCenteredBitmap(canvas, settingsIcons, 3, screenWidth/2, screenHeight/2-160+238, srcRect, 255, true);
						drawSelectableText(canvas, 10, language, "LANGUAGE:             ", "   \u042f\u0417\u042b\u041a:               ", -1000, 310-compact*10, 160, 2);
						drawSelectableText(canvas, 10, language, "               ENGLISH", "             \u0420\u0423\u0421\u0421\u041a\u0418\u0419   ", -1000, 310-compact*10, 63, 2);
					}
				}
				else
				{
					drawLocalizedText(canvas, language, "SOUNDS", "ЗВУКИ", -1000, compact*5+35, 160, 3);
					drawLocalizedText(canvas, language, "CONTROLS MODE", "РЕЖИМ УПРАВЛЕНИЯ", -1000, 172, 160, language==0?3:1);
					srcRect.set(0,0,80,80);
					drawCenteredBitmap(canvas, settingsIcons, 1, screenWidth/2-90, screenHeight/2-70+compact*5, srcRect, musicEnabled?255:63, false);
					srcRect.set(80,0,160,80);
					drawCenteredBitmap(canvas, settingsIcons, 2, screenWidth/2+90, screenHeight/2-70+compact*5, srcRect, soundEnabled?255:63, false);
					srcRect.set(0,450,80,530);
					drawCenteredBitmap(canvas, settingsIcons, 4, screenWidth/2, screenHeight/2-70+compact*5, srcRect, vibrationEnabled?255:63, false);
					srcRect.set(0,controlsMode*74+80,166,(controlsMode+1)*74+80);
					drawCenteredBitmap(canvas, settingsIcons, 3, screenWidth/2, screenHeight/2-160+218, srcRect, 255, true);
					drawSelectableText(canvas, 10, language, "LANGUAGE:             ", "   \u042f\u0417\u042b\u041a:               ", -1000, 290-compact*10, 160, 2);
					drawSelectableText(canvas, 10, language, "               ENGLISH", "             \u0420\u0423\u0421\u0421\u041a\u0418\u0419   ", -1000, 290-compact*10, 63, 2);
				}
			}
			else if (lastKey=='=' || lastKey=='?')
			{
				// The promo screen shows up to two recommended games. A negative index means that
				// slot is empty. '?' adds an EXIT button and moves the icon to the left, and only
				// '=' shows the banner.
				if (flipped)
				{
					if (adBanner.promo.firstImage!=null)
						canvas.drawBitmap(adBanner.promo.firstImage, screenWidth/2-133, screenHeight/2-152, null);
					if (adBanner.promo.secondImage!=null)
						canvas.drawBitmap(adBanner.promo.secondImage, screenWidth/2-133, screenHeight/2+8, null);
					if (adBanner.promo.firstIndex>=0)
					{
						drawSelectableLine(canvas, 1, adBanner.promo.games.getGame(adBanner.promo.firstIndex).title, -1000, 140, 2, 3);
						drawSelectableLine(canvas, 1, "                  ", -1000, 100, 2, 3);
						drawSelectableLine(canvas, 1, "                  ", -1000, 65, 2, 3);
						drawSelectableLine(canvas, 1, "                  ", -1000, 30, 2, 3);
					}
					if (adBanner.promo.secondIndex>=0)
					{
						drawSelectableLine(canvas, 2, adBanner.promo.games.getGame(adBanner.promo.secondIndex).title, -1000, 300, 2, 3);
						drawSelectableLine(canvas, 2, "                  ", -1000, 260, 2, 3);
						drawSelectableLine(canvas, 2, "                  ", -1000, 225, 2, 3);
						drawSelectableLine(canvas, 2, "                  ", -1000, 190, 2, 3);
					}
					if (lastKey=='?')
					{
						drawSelectableText(canvas, 3, language, "EXIT", "ВЫХОД", 160-screenWidth/2+screenWidth-36-(language==0?0:10), 160-screenHeight/2+screenHeight-16, 63, language==0?3:1);
						srcRect.set(304,365,338,391);
						drawCenteredBitmap(canvas, spriteSheet, 2, 24, screenHeight-22, srcRect, 160, true);
					}
					else
					{
						drawBanner(canvas);
						srcRect.set(304,365,338,391);
						drawCenteredBitmap(canvas, spriteSheet, 2, screenWidth-24, screenHeight-22, srcRect, 160, true);
					}
				}
				else
				{
					if (adBanner.promo.firstImage!=null)
						canvas.drawBitmap(adBanner.promo.firstImage, screenWidth/2-133, screenHeight/2-162, null);
					if (adBanner.promo.secondImage!=null)
						canvas.drawBitmap(adBanner.promo.secondImage, screenWidth/2-133, screenHeight/2+18, null);
					drawLocalizedText(canvas, language, "WE RECOMMEND:", "МЫ РЕКОМЕНДУЕМ:", -1000, -25, 180, 3);
					if (adBanner.promo.firstIndex>=0)
					{
						drawSelectableLine(canvas, 1, adBanner.promo.games.getGame(adBanner.promo.firstIndex).titleLine1, -1000, 130, 2, 3);
						drawSelectableLine(canvas, 1, adBanner.promo.games.getGame(adBanner.promo.firstIndex).titleLine2, -1000, 158, 2, 3);
						drawSelectableLine(canvas, 1, "                  ", -1000, 90, 2, 3);
						drawSelectableLine(canvas, 1, "                  ", -1000, 55, 2, 3);
						drawSelectableLine(canvas, 1, "                  ", -1000, 20, 2, 3);
					}
					if (adBanner.promo.secondIndex>=0)
					{
						drawSelectableLine(canvas, 2, adBanner.promo.games.getGame(adBanner.promo.secondIndex).titleLine1, -1000, 310, 2, 3);
						drawSelectableLine(canvas, 2, adBanner.promo.games.getGame(adBanner.promo.secondIndex).titleLine2, -1000, 338, 2, 3);
						drawSelectableLine(canvas, 2, "                  ", -1000, 270, 2, 3);
						drawSelectableLine(canvas, 2, "                  ", -1000, 235, 2, 3);
						drawSelectableLine(canvas, 2, "                  ", -1000, 200, 2, 3);
					}
					if (lastKey=='?')
					{
						drawSelectableText(canvas, 3, language, "EXIT", "ВЫХОД", 160-screenWidth/2+screenWidth-36-(language==0?0:10), 160-screenHeight/2+screenHeight-16, 63, language==0?3:1);
						srcRect.set(304,365,338,391);
						drawCenteredBitmap(canvas, spriteSheet, 2, 24, screenHeight-22, srcRect, 160, true);
					}
					else
					{
						drawBanner(canvas);
						srcRect.set(304,365,338,391);
						drawCenteredBitmap(canvas, spriteSheet, 2, screenWidth-24, screenHeight-22, srcRect, 160, true);
					}
				}
			}
			
			// Drawn last so the shared sprites overlay every screen.
			drawSprites(canvas, 0, 0);

		}
			
}

}
