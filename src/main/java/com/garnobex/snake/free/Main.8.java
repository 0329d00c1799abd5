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

public class Main extends Activity {

	static public int textureSize = 1024;
	
	// Game view: paints the on-screen buttons, the HUD counters, the snake markers and the terrain.
	public class GameView extends SurfaceView
	{
		private SurfaceHolder holder = null;
		
		public boolean ready;
		Context context;
		
        private void drawFrame( Canvas canvas )
        {
        	// Values below 3 draw the two button sprites. Otherwise the translucent circle overlay
        	// is drawn.
        	if( controlMode < 3 )
        	{
        		dstRect.set( leftButtonX-23,leftButtonY-20,leftButtonX+23,leftButtonY+21 );
        		// The sprite is fully opaque when the flag is set and alpha 210 otherwise.
        		if( collisionFlag )
        		{
        			alphaPaint.setAlpha(255);
        			srcRect.set( 226,271,272,312 );
        			canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
        		}
        		else
        		{
        			alphaPaint.setAlpha(210);
        			srcRect.set( 272,271,318,312 );
        			canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
        		}
        		
        		dstRect.set( pauseTicks-23,hudX-20,pauseTicks+23,hudX+21 );
        		if( borderFlag )
        		{
        			alphaPaint.setAlpha(255);
        			srcRect.set( 318,271,364,312 );
        			canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
        		}
        		else
        		{
        			alphaPaint.setAlpha(210);
        			srcRect.set( 364,271,410,312 );
        			canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
        		}
        	}
        	else
        	{
        		alphaPaint.setAlpha( 80 );
        		srcRect.set( 0,0,120,120 );
        		dstRect.set( centerX-60,centerY-60,centerX+60,centerY+60 );
        		canvas.drawBitmap( bitmapB, srcRect,dstRect, alphaPaint );
        		
        		if( drawBerries )
        		{
        			alphaPaint.setAlpha(160);
        			// The berry orbits the center at radius 38. The offset of -37 centers the 74
        			// px sprite on the orbit point.
        			int x = (int)( centerX+Math.cos( bonusAngle )*38-37 );
        			int y = (int)( centerY+Math.sin( bonusAngle )*38-37 );
        			
        			srcRect.set( 152,271,226,345 );
        			dstRect.set( x,y, x+74,y+74 );
        			canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
        		}
        	}
    		
	    	if( player != null )
	    	{
	    		if( player.offset > 0 )
	    		{
	    			final int tXOnImage = 292;
	    			
	    			// A positive fade dims the icon to alpha 50 regardless of drawWalls.
	    			if( player.fade <= 0.0f )
	    			{
		    			if( drawWalls )
		    			{
		    				alphaPaint.setAlpha(255);
		    				srcRect.set( 226,312,292,359 );
		        			dstRect.set( hudY-33,mapOffsetX-23,hudY+33,mapOffsetX+24 );
		    				canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
		    			}
		    			else
		    			{
		    				alphaPaint.setAlpha(210);
			        		srcRect.set( tXOnImage,312,358,359 );
			        		dstRect.set( hudY-33,mapOffsetX-23,hudY+33,mapOffsetX+24 );
			        		canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
		    			}
	    			}
	    			else
	    			{
	    				alphaPaint.setAlpha(50);
		        		srcRect.set( tXOnImage,312,358,359 );
		        		dstRect.set( hudY-33,mapOffsetX-23,hudY+33,mapOffsetX+24 );
		        		canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
	    			}
	    		}
	    		else
	    		if( player.turnCount > 0 )
	        	{
		    			final int tXOffImage = 218;
		    			if( drawWalls )
		    			{
		    				alphaPaint.setAlpha(255);
		    				srcRect.set( 152,382,218,429 );
		        			dstRect.set( hudY-33,mapOffsetX-23,hudY+33,mapOffsetX+24 );
		    				canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
		    			}
		    			else
		    			{
		    				alphaPaint.setAlpha(210);
			        		srcRect.set( tXOffImage,382,284,429 );
			        		dstRect.set( hudY-33,mapOffsetX-23,hudY+33,mapOffsetX+24 );
			        		canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
		    			}
	        	}
	    		else
	    		{
	    			alphaPaint.setAlpha(50);
		        	srcRect.set( 218,382,284,429 );
		    		dstRect.set( hudY-33,mapOffsetX-23,hudY+33,mapOffsetX+24 );
		    		canvas.drawBitmap( spriteSheet, srcRect,dstRect, alphaPaint );
	    		}
	    	}
	    	
	    	if( player != null )
	    	{
		    	int tY = 239;
		    	srcRect.set( 200,tY,200+13,tY+13 );
		    	for( int i = 0;i < player.turnCount;++i )
		    	{
		    		// One 13 px icon is drawn per turn, packed right to left from the bottom-right
		    		// corner at 14 px spacing.
		    		dstRect.set(screenWidth-i*14-15,screenHeight-15,screenWidth-i*14-15+13,screenHeight-15+13);
		    		canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
		    	}
	    	}
	    	
    		// The placement hint appears only until a player snake exists.
    		if( isPlacingPlayer && player == null )
        		drawSprite( canvas, (screenWidth-128)/2,screenHeight-80, 122,60, 250,71 );
	    	
			if( gameMode2 == 0 )
			{
				int offs1 = 0,offs2 = 1;
				for( int i = 0;i < snakes.size();++i )
				{
					if( snakes.get(i) != null && snakes.get(i).skin == 0 )
					{
						int colorOffs = snakes.get(i).colorIndex*12;
						srcRect.set( 207+colorOffs,259,207+12+colorOffs,259+12 );
						dstRect.set( offs1+2,offs2,offs1+2+12,offs2+12 );
						canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
						offs1 += 13;
						
						// The row wraps once it passes within 40 px of the right edge. Skin 1
						// icons continue from the position where skin 0 icons stopped.
						if( offs1 > screenWidth-40 )
						{
							offs1 = 0;
							offs2 += 13;
						}
					}
				}
				for( int i = 0;i < snakes.size();++i )
				{
					if( snakes.get(i) != null && snakes.get(i).skin == 1 )
					{
						int colorOffs = snakes.get(i).colorIndex*14;
						srcRect.set( 165+colorOffs,257,165+14+colorOffs,257+14 );
						dstRect.set( offs1+2,offs2-1,offs1+2+14,offs2-1+14 );
						canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
						offs1 += 15;
						if( offs1 > screenWidth-40 )
						{
							offs1 = 0;
							offs2 += 15;
						}
					}
				}
			}
	    	
			if( gameMode2 == 2 )
			{
				int offs1 = 0,offs2,tOffs;
				
				offs1 = 0;
				for( int i = 0;i < blockCount;++i )
				{
					offs2 = 2+i*14;
					
					// An owner id of 255 selects the sprite at offset 70. Any other owner id
					// selects a 10 px slot per id.
					if( blockOwnerIds[i] == 255 )
						offs1 = 70;
					else
						offs1 = blockOwnerIds[i]*10;
					
					srcRect.set( 291+offs1,258,301+offs1,271 );
					dstRect.set( screenWidth-10-2,offs2,screenWidth-10-2+10,offs2+13 );
					canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
				}
				
				int label = 0;
				for( int i = 0;i < aiCount;++i )
				{
					// The count is recomputed every frame from the live snakes list, so removed or
					// null snakes are not counted.
					fillChars[i] = 0;
					for( int j = 0;j < snakes.size();++j )
					{
						if( snakes.get(j) != null && snakes.get(j).colorIndex == aiIndices[i] )
							++fillChars[i];
					}
					
					tOffs = aiIndices[i]*12;
					offs2 = 16+i*14;
					
					// Every row after the first is pushed down 1 px more.
					if( i > 0 ) ++offs2;
					
					srcRect.set( 207+tOffs,259,207+12+tOffs,259+12 );
					
					for( int j = 0;j < fillChars[i];++j )
					{
						// The icons start at x = 31, to the right of the length number drawn at x
						// = 2.
						label = 5;
						label += 26;
						dstRect.set( label+j*12,offs2,label+j*12+12,offs2+12 );
						canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
					}
					
					label = aiIndices[i];
					// The number switches to sprite 7 on alternate 8-unit periods of elapsedTime,
					// which makes the locked color blink.
					if( cameraLockIndex == label && (int)(elapsedTime/8.0) % 2 == 0 )
					{ label = 7; }
					
					drawNumber( canvas, (int)aiLengths[i],2,offs2,label, true );
				}
				
				// The return value of drawSprite is used as the x position where the following
				// number starts, 6 px after it.
				if( language == 0 ) label = drawSprite( canvas, 2,1, 58,0, 138,12 );
				else
					label = drawSprite( canvas, 2,1, 222,0, 333,12 );
				
				drawNumber( canvas, coins, label + 6,1, 2, false );
			}
			else{
			
				srcRect.set( 152,258,152+13,258+13 );
				dstRect.set( screenWidth-10-32,2-1,screenWidth-10-19,2-1+13 );
				canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );

				int label = 7;
				int timer = (int)bonusTimer;

				// A negative timer is shown as 0, using sprite 0.
				if( timer < 0 )
				{
					timer = 0;
					label = 0;
				}
				
				if( timer < 10 && (int)(elapsedTime/8.0) % 1 == 0 )
				{
					label = 0;
				}
				drawNumber( canvas, timer,screenWidth-28,1,label, true );
			
				// The prompt is shown while bonusTimer is below 1 and down to -5.
				if( bonusTimer < 1 && bonusTimer >= -5 )
					drawSprite( canvas, (screenWidth-69)/2,screenHeight-100, 0,60, 69,71 );
				
			}
			
	    	if( gameMode2 == 1 )
	    	{
				int label = 0;
				if( language == 0 ) label = drawSprite( canvas, 2,1, 0,0, 58,12 );
				else
	    			label = drawSprite( canvas, 2,1, 138,0, 222,12 );
				
				drawNumber(		canvas, dropCount, label + 6,1, 3, false );
				
				int snakeLen = -1;
				int x = 3,y = 15;
				
				for( int i = 0;i < snakes.size();++i )
				{
					Snake snake2 = snakes.get(i);
					if( snake2 == null ) continue;
					if( snakeLen < snake2.length )
						snakeLen = snake2.length;
				}
				
				for( int i = 0;i < snakes.size();++i )
				{
					Snake snake2 = snakes.get(i);
					if( snake2 != null && snake2.skin == 0 )
					{
						int tOffs = snake2.colorIndex*12;
						srcRect.set( 207+tOffs,259,207+12+tOffs,259+12 );
						dstRect.set( x,y,x+12,y+12 );
						canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
						
						int spriteIndex = snake2.colorIndex;
						// The locked snake's length blinks using the same 8-unit period as the
						// mode 2 counters.
						if( cameraLockIndex == i && (int)(elapsedTime/8.0) % 2 == 0 )
						{ spriteIndex = 7; }
						
						drawNumber( canvas, snake2.length,x+14,y, spriteIndex, false );
						
						// The first entry takes 14 px and later skin 0 entries take 13 px. Skin 1
						// entries take 15 px because their icon is 14 px.
						if( i == 0 )
							y += 14;
						else
							y += 13;
					}
					
					// When the column nears the bottom it restarts at y = 15 in a new column 45 px
					// to the right.
					if( y > screenHeight-20 )
					{
						y = 15;
						x += 45;
					}
				}
				
				for( int i = 0;i < snakes.size();++i )
				{
					Snake snake2 = snakes.get(i);
					if( snake2 != null && snake2.skin == 1 )
					{
						int tOffs = snake2.colorIndex*14;
						srcRect.set( 165+tOffs,257,165+14+tOffs,257+14 );
						dstRect.set( x-1,y,x+14-1,y+14 );
						canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
						
						// Skin 1 snakes use the odd digit sprite for their color. Skin 0 snakes
						// use the color index directly.
						int spriteIndex = snake2.colorIndex*2+1;
						if( cameraLockIndex == i && (int)(elapsedTime/8.0) % 2 == 0 )
						{ spriteIndex = 7; }
						
						drawNumber(		canvas, snake2.length,x+14,y+1, spriteIndex, false );
						
						y += 15;
					}
					if( y > screenHeight-20 )
					{ y = 15;
						x += 45; }
				}
			}
	    	
			// Corner markers around the selected snake (by index, or by color in mode 2)
			if( cameraLockIndex >= 0 )
			{
				if( gameMode2 < 2 )
				{
					// In modes 0 and 1, cameraLockIndex is a position in snakes. In mode 2 it is
					// compared against colorIndex instead, so every snake of that color gets
					// markers.
					Snake snake = snakes.get(cameraLockIndex);
					if( snake != null )
					{
						int rectSize = 12;
						// The marker distance pulses from 12 down to 5 and then jumps back,
						// changing one step every 2 units of elapsedTime. It is then widened by
						// the snake's segmentWidth so the corners clear the head.
						rectSize -= (int)(elapsedTime/2.0) % 8;
						rectSize += snake.segmentWidth;
						
						int size = 8;
					
						srcRect.set( 432,332, 432+size,332+size );
						dstRect.set( (int)snake.headX+cameraX-rectSize-size/2,(int)snake.headY+cameraY+rectSize-size/2, (int)snake.headX+cameraX-rectSize+size/2,(int)snake.headY+cameraY+rectSize+size/2 );
						canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
					
						srcRect.set( 432,340, 432+size,340+size );
						dstRect.set( (int)snake.headX+cameraX-rectSize-size/2,(int)snake.headY+cameraY-rectSize-size/2, (int)snake.headX+cameraX-rectSize+size/2,(int)snake.headY+cameraY-rectSize+size/2 );
						canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
						
						srcRect.set( 432,348, 432+size,348+size );
						dstRect.set( (int)snake.headX+cameraX+rectSize-size/2,(int)snake.headY+cameraY-rectSize-size/2, (int)snake.headX+cameraX+rectSize+size/2,(int)snake.headY+cameraY-rectSize+size/2 );
						canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
						
						srcRect.set( 432,356, 432+size,356+size );
						dstRect.set( (int)snake.headX+cameraX+rectSize-size/2,(int)snake.headY+cameraY+rectSize-size/2, (int)snake.headX+cameraX+rectSize+size/2,(int)snake.headY+cameraY+rectSize+size/2 );
						canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
					}
				}
				else
				{
					for( int i = 0;i < snakes.size();++i )
					{
						Snake snake = snakes.get(i);
						if( snake != null && snake.colorIndex == cameraLockIndex )
						{
							int rectSize = 12;
							rectSize -= (int)(elapsedTime/2.0) % 8;
							rectSize += snake.segmentWidth;
							
							int size = 8;
						
							srcRect.set( 432,332, 432+size,332+size );
							dstRect.set( (int)snake.headX+cameraX-rectSize-size/2,(int)snake.headY+cameraY+rectSize-size/2, (int)snake.headX+cameraX-rectSize+size/2,(int)snake.headY+cameraY+rectSize+size/2 );
							canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
						
							srcRect.set( 432,340, 432+size,340+size );
							dstRect.set( (int)snake.headX+cameraX-rectSize-size/2,(int)snake.headY+cameraY-rectSize-size/2, (int)snake.headX+cameraX-rectSize+size/2,(int)snake.headY+cameraY-rectSize+size/2 );
							canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
							
							srcRect.set( 432,348, 432+size,348+size );
							dstRect.set( (int)snake.headX+cameraX+rectSize-size/2,(int)snake.headY+cameraY-rectSize-size/2, (int)snake.headX+cameraX+rectSize+size/2,(int)snake.headY+cameraY-rectSize+size/2 );
							canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
							
							srcRect.set( 432,356, 432+size,356+size );
							dstRect.set( (int)snake.headX+cameraX+rectSize-size/2,(int)snake.headY+cameraY+rectSize-size/2, (int)snake.headX+cameraX+rectSize+size/2,(int)snake.headY+cameraY+rectSize+size/2 );
							canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
						}
					}
				}
			}
	    	
	    	if( bonusPending )
	    	{ drawLocalizedText(	canvas, language, "YOU WON!","ПОБЕДА!", -1000, 210, 31,3 ); gameEnded = false; }
	    	else
	    	{
	    		if( bonusActive )
	    		{
	    			drawLocalizedText(	canvas, language, "LEVEL FAILED","ПРОВАЛ", -1000, 210, 170,3 );
	    			gameEnded = false;
	    		}
	    	}
	    	
			if( messageTimer > 0 )
			{
				drawString( canvas, message,-1000,90,12 );
				// The countdown is advanced here by frameDelta, so the message lasts only as long
				// as frames are drawn.
				messageTimer -= frameDelta;
			}
		}
        
        // Tiled background, then the isometric map cells visible on screen
        private void drawTerrain( Canvas canvas, int cameraX,int cameraY )
        {
        	// The 320 px background tile scrolls at half the camera speed, and the loops start at
        	// -320 so the strip uncovered by the offset is still filled. For example, cameraX = 0
        	// gives 320 - (960/2 % 320) = 320 - 160 = 160.
        	int scrollOffset1 = 320-(-cameraX+960)/2 % 320;
        	int scrollOffset2 = 320-(-cameraY+640)/2 % 320;
        	for( int y2 = -320;y2 < screenHeight;y2+=320 )
        	{ for( int x2 = -320;x2 < screenWidth;x2+=320 )
        		{ canvas.drawBitmap( background, scrollOffset1+x2,scrollOffset2+y2, null ); } }
        	
        	// Every cell is visited, and only the ones inside the screen bounds are drawn.
        	for( int y = 0;y < mapHeight;++y )
        	{
        		int y2 = cellHeight*y + cameraY;
        		// Rows are culled against tileHeight, not cellHeight, because a tile is 9 px
        		// taller than the row spacing and overlaps the row below.
        		if( y2 > -tileHeight && y2 < screenHeight )
        		{
        			for( int x = 0;x < mapWidth;++x )
        			{
        				// Each map row is shifted left by halfCellWidth, which gives the isometric
        				// slant. For example, x = 2, y = 3 gives 36*2 - 18*3 = 18, plus cameraX.
        				int x2 = tileWidth*x-halfCellWidth*y + cameraX;
        				if( x2 > -tileWidth && x2 < screenWidth )
        				{
        					char cell = collisionGrid[x][y];
 							// Cell values of 0xFE and above have no tile and are never drawn.
 							if( cell >= 0x00FE ) continue;
 							// The cell value is a tile index into an atlas that is cellSize3 tiles
 							// wide. For example, cell 210 gives tx = 2, ty = 1, so the source rect
 							// is x 72..108, y 39..78.
 							int tx = cell % cellSize3;
 							int ty = cell / cellSize3;
 							srcRect.set( tx*tileWidth,ty*tileHeight, (tx+1)*tileWidth,ty*tileHeight+tileHeight );
 							dstRect.set( x2,y2, x2+tileWidth,y2+tileHeight );
 							canvas.drawBitmap( spriteSheet, srcRect,dstRect, null );
        				}
        				
        			}
        		}
        	}
        }
	}
	
	private boolean lastGameState = false;
	
	public static String[] itemDescriptions = new String[] { "BLUE BERRY - grow by 1","RED BERRY - grow by 3","PURPLE BERRY - grow by 5",
		"MUSHROOM - speed","PEAR - flexibility","KIWI - accelerator","CHERRY - protection",
		"CANDY - flying dragon" };
	private boolean finished;
	
	private	char cellSize3 = 208;
	private int tileWidth = 36;
	private int cellHeight = 30;
	/**
	 * This is 39 px. The extra 9 px over cellHeight lets each tile overlap the next row.
	 */
	private int tileHeight = cellHeight + 9;
	private int halfCellWidth = tileWidth/2;
	public int screenWidth = 0;
	public int screenHeight = 0;
	public int screenDensity = 0;

	private int dropCount;
	private int coins;
	private byte controlMode = 2;

	private double bonusTimer;
	private boolean bonusActive = false;
	private boolean bonusPending = false;
	
	private Rect srcRect;
	private Rect dstRect;
	
	public char lastKey2;
	public boolean paused2;
	public boolean gameEnded;
	
	private int cameraLockIndex = -1;
	private int gameMode2 = 1;
	private double bonusAngle;
	public int language;
	
	public AdManager adBanner;
	
	public Bitmap background;
	
	private int pauseTicks;
	private int hudX;
	private int hudY;
	private int mapOffsetX;
	private double elapsedTime;
	private int leftButtonX;
	private int leftButtonY;
	private boolean isPlacingPlayer;
	private Snake player;
	private int centerX;
	private int centerY;
	private boolean collisionFlag;
	private boolean borderFlag;
	private boolean drawWalls;
	private boolean drawBerries;
	private int aiCount;
	
	private Bitmap bitmapB;
	private Bitmap spriteSheet;
	private ArrayList<Snake> snakes;
	private int[] aiIndices;
	private int[] blockOwnerIds;
	private float[] aiLengths;
	private char[] fillChars;
	private char blockCount;
	
	private Paint alphaPaint;
	
	private int mapWidth;
	private int mapHeight;
	private char[][] collisionGrid;
	
	private int cameraX;
	private int cameraY;
	private float frameDelta;
	private float messageTimer;
	private String message;
}
