package com.garnobex.snake.free;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class Main extends Activity {
	public int screenWidth = 0;
	public int screenHeight = 0;
	public int bufferWidth = 0;
	public int bufferHeight = 0;
	public char lastKey2;
	public int difficulty;
	public boolean gameEnded;
	public static int textureSize = 512 * 2;

	public int language;

	public Bitmap background;
	private Bitmap bitmapA;
	private Bitmap bitmapD;
	private Bitmap spriteSheet;
	private Bitmap backBuffer; //backbuffer if surface is too large
	
	private int[] berryXs;
	private int[] berryYs;
	private int[] berryTypes;
	private int berryCount;

	private double elapsedTime;

	private Paint paintOverlay;
	private Paint alphaPaint;
	private Paint altPaint;
	
	private Rect srcRect;
	private Rect dstRect;
	private Rect centerRect;

	private int pressedId;
	private int highlightIndex;
	
	
	public class GameView extends SurfaceView {
		Context context;

		private SurfaceHolder holder = null;

		private void drawParticles(Canvas cnv, int ofsX, int ofsY, int size)
		{

			for (int index = 0; index < berryCount; index++)
			{
				int x = berryXs[index] + ofsX;
				int y = berryYs[index] + ofsY;

				int red = 0;
				int green = 0;
				int blue = 0;

				switch (berryTypes[index])
				{
				case 0:
					red = 210;
					green = 50;
					blue = 0;
					break;
				case 1:
					red = 100;
					green = 0;
					blue = 230;
					break;
				case 2:
					red = 200;
					green = 0;
					blue = 200;
					break;
				case 3:
					red = 0;
					green = 0;
					blue = 230;
					break;
				case 4:
					red = 0;
					green = 200;
					blue = 200;
					break;
				case 5:
					red = 0;
					green = 200;
					blue = 0;
					break;
				case 6:
					red = 50;
					green = 0;
					blue = 230;
					break;
				case 7:
					red = 200;
					green = 200;
					blue = 0;
				// Case 7 has no break and falls into default, which only breaks, so the result is
				// the same.
				default:
					break;
				}

				if (inBounds(x, y, size))
				{
					// Each nonzero channel adds one tile from bitmapA at 40% of its value as
					// alpha; tiles are size wide, blue first, then green, then red.
					if (blue > 0) {
						alphaPaint.setAlpha((int)(blue * 0.4f));
						srcRect.set(0, 0, size, size);
						dstRect.set(x, y, x + size, y + size);
						cnv.drawBitmap(bitmapA, srcRect, dstRect, alphaPaint);
					}
					if (green > 0) {
						alphaPaint.setAlpha((int)(green * 0.4f));
						srcRect.set(size, 0, size * 2, size);
						dstRect.set(x, y, x + size, y + size);
						cnv.drawBitmap(bitmapA, srcRect, dstRect, alphaPaint);
					}
					if (red > 0) {
						alphaPaint.setAlpha((int)(red * 0.4f));
						srcRect.set(size * 2, 0, size * 3, size);
						dstRect.set(x, y, x + size, y + size);
						cnv.drawBitmap(bitmapA, srcRect, dstRect, alphaPaint);
					}
				}
			}
		}

		// Draws up to three digits; leading zeros are not drawn, but their space is kept when digit3Unskipped is set
		private void drawNumber(Canvas cnv, int num, int x, int y, int srcY, boolean digit3Unskipped) {

			// Digits are 9x12 tiles starting at x 564, one row of 12 pixels per srcY. Example: num
			// 275 gives hundreds offset 2*9 = 18, so source x 582..591.
			int digit3Offset = num>99 ? ((num/100)%10)*9:0;
			srcRect.set(564+digit3Offset, srcY*12, 573+digit3Offset, (srcY+1)*12);
			dstRect.set(x, y, x+9, y+12);
			if (num>99) cnv.drawBitmap(bitmapD, srcRect ,dstRect, null);
		
			// Without digit3Unskipped a missing hundreds digit takes no space, so shorter numbers
			// start further left.
			x += digit3Unskipped || num>99 ? 9:0;

			int digit2Offset = num>9 ? ((num/10)%10)*9:0;
			srcRect.set(564+digit2Offset, srcY*12, 573+digit2Offset, (srcY+1)*12);
			dstRect.set(x, y, x+9, y+12);
			if (num>9) cnv.drawBitmap(bitmapD, srcRect ,dstRect, null);
			
			x += digit3Unskipped || num>9 ? 9:0;

			// The units digit is always drawn, so 0 shows as a single 0.
			int digit1Offset = (num%10)*9;
			srcRect.set(564+digit1Offset, srcY*12, 573+digit1Offset, (srcY+1)*12);
			dstRect.set(x, y, x+9, y+12);
			cnv.drawBitmap(bitmapD, srcRect, dstRect, null);
		}			                                                           

		private void drawSelectableText(Canvas cnv, int idx, int selector, String str1, String str2, int x, int y, int shadow, int modifier) {
			if (selector == 0)
				drawMenuItem(cnv, idx, str1, x, y, shadow, modifier);
			else
				drawMenuItem(cnv, idx, str2, x, y, shadow, modifier);
		}
		private void drawMenuItem(Canvas cnv, int idx, String label, int x, int y, int shadow, int modifier) {
			boolean selected = idx == pressedId;
			// A pressed item draws with alpha 127 and the next modifier value instead of its own.
			drawBitmapText(cnv, label, x, y, selected? 127:shadow, modifier +(selected? 1:0));
		}

		private void drawCenteredBitmap(Canvas cnv, Bitmap bitmap, int idx, int centerX, int centerY, Rect srcRect, int shadow, boolean mode1) {
			int x = centerX - srcRect.width()/2;
			int y = centerY - srcRect.height()/2;
			centerRect.set(x, y, x + srcRect.width(), y + srcRect.height()); 
			if(mode1) {
				alphaPaint.setAlpha(shadow);
				cnv.drawBitmap(bitmap, srcRect, centerRect, alphaPaint);
			}
			else {
				altPaint.setAlpha(shadow);
				cnv.drawBitmap(bitmap, srcRect, centerRect, altPaint);
			}
			// The highlighted item is drawn a second time over itself with alphaPaint.
			if(idx == highlightIndex) {
				alphaPaint.setAlpha(shadow);
				cnv.drawBitmap(bitmap, srcRect, centerRect, alphaPaint);
			}
		}

		private void drawFrame(Canvas cnv1, Canvas cnv2) { //cnv1 draws into the back buffer, cnv2 is the screen
			// When buffer and screen sizes match, drawing goes straight to the screen canvas and
			// the back buffer is not used.
			boolean scalable = screenWidth == bufferWidth && screenHeight == bufferHeight; //backbuffer is not needed if both sizes match
			//draw scene into buffer
			if(lastKey2=='\u00c8'||lastKey2=='\u00c9') drawScene(scalable? cnv2 : cnv1);
			else if(lastKey2=='\u00ff') drawBackground(scalable? cnv2 : cnv1);
			else drawScreen(scalable? cnv2 : cnv1);
			//draw buffer into screen
			if (!scalable) {
				srcRect.set(0, 0, screenWidth, screenHeight);
				dstRect.set(0, 0, bufferWidth, bufferHeight);
				
				// The filtering paint is used only when the target is less than twice the source
				// in some direction; at 2x or more the plain copy is used.
				if(bufferWidth < screenWidth*2 || bufferHeight < screenHeight*2) cnv2.drawBitmap(backBuffer, srcRect, dstRect, paintOverlay);
				else cnv2.drawBitmap(backBuffer, srcRect, dstRect, null);
			}
		}

		// Draws the two side sprites of every body segment, turned to the segment's direction and animated over time
		private void drawSnake(Canvas cnv, Snake snake1, int ofsX, int ofsY) {
			int spriteX;
			int spriteY;
			int spriteX2;
			int spriteY2;

			int baseX;
			int scrX;
			int scrY;
			int direction;
			int frame;
			int frame2;
			int offset;
			
			double angle;
			if (snake1 != null)
			{
				if (snake1.skin==0) 
				{
					// Runs from the tail end towards the head, skipping index 0 and the last path
					// entry.
					for (int segment=snake1.length - 2; segment > 0; --segment) {
						baseX = snake1.pathX[segment] + ofsX + snake1.halfSegment - 7;
						int baseY = snake1.pathY[segment] + ofsY + snake1.halfSegment - 7;
						if (inBounds(baseX, baseY , snake1.segmentHeight)) {
							// Segment 1 takes its direction from the head position, as there is no
							// earlier path point to compare with.
							if (segment == 1) {
								angle = Math.atan2(snake1.pathY[segment] - snake1.headY, snake1.pathX[segment] - snake1.headX);
							} else {
								angle = Math.atan2(snake1.pathY[segment] - snake1.pathY[segment - 1], snake1.pathX[segment] - snake1.pathX[segment - 1]);
							}

							// Angle is shifted from -pi..pi to 0..2pi and split into 16 sectors of
							// pi/8, rounded to the nearest; the % 16 folds +pi back onto sector 0.
							// Example: angle 0 gives (pi/pi)*8+0.5 = 8.5, so direction 8.
							direction = (int)((3.1415926535897931d + angle) / 3.1415926535897931d * 8d + 0.5d) % 16;
							// The frame steps every 2 time units and is offset by segment index so
							// neighbouring segments are out of phase; mapping 3 to 1 makes the
							// cycle 0,1,2,1.
							frame = (int)(elapsedTime / 2d + segment) % 4;
							if (frame == 3) frame = 1;
							// The opposite side runs two steps ahead so the two sides of a segment
							// do not move in step.
							frame2 = (int)(elapsedTime / 2d + 2d + segment) % 4;
							if (frame2 == 3) frame2 = 1;
							offset = 21;
							spriteX = 178 + direction * 14;
							spriteY = 467 + frame * 14;
							// The sprites sit at right angles to the travel direction, offset
							// pixels out on each side.
							scrX = baseX + (int)(((double)offset) * Math.cos(1.5707963267948966d + angle));
							scrY = baseY + (int)(((double)offset) * Math.sin(1.5707963267948966d + angle));
							srcRect.set(spriteX, spriteY, spriteX+14, spriteY+14); 
							dstRect.set(scrX, scrY, scrX+14, scrY+14); 
							cnv.drawBitmap(spriteSheet, srcRect, dstRect, null); 
						
							// The second sprite faces the opposite way: adding 8 of 16 sectors
							// turns it by half a circle.
							spriteX2 = 178+((8+direction)%16)*14;
							spriteY2 = 467+frame2*14;
							scrX = baseX - (int)(((double)offset) * Math.cos(1.5707963267948966d + angle));
							scrY = baseY - (int)(((double)offset) * Math.sin(1.5707963267948966d + angle));
							srcRect.set(spriteX2, spriteY2, spriteX2+14, spriteY2+14); 
							dstRect.set(scrX, scrY, scrX+14, scrY+14); 
							cnv.drawBitmap(spriteSheet, srcRect, dstRect, null);							                      
						}
					}
				} 
				else    
				{
					for (int segment=snake1.length - 2; segment > 0; --segment) {
						baseX = snake1.pathX[segment] + ofsX + snake1.halfSegment - 7;
						int baseY = snake1.pathY[segment] + ofsY + snake1.halfSegment - 7;
						if (inBounds(baseX, baseY , snake1.segmentHeight)) {
							if (segment == 1) {
								angle = Math.atan2(snake1.pathY[segment] - snake1.headY, snake1.pathX[segment] - snake1.headX);
							} else {
								angle = Math.atan2(snake1.pathY[segment] - snake1.pathY[segment - 1], snake1.pathX[segment] - snake1.pathX[segment - 1]);
							}

							direction = (int)((3.1415926535897931d + angle) / 3.1415926535897931d * 8d + 0.5d) % 16;
							frame = (int)(elapsedTime / 2d + segment) % 4;
							if (frame == 3) frame = 1;
							frame2 = (int)(elapsedTime / 2d + 2d + segment) % 4;
							if (frame2 == 3) frame2 = 1;
							offset = 31;
							spriteX = 178 + direction * 14;
							spriteY = 467 + frame * 14;
							scrX = baseX + (int)(((double)offset) * Math.cos(1.5707963267948966d + angle));
							scrY = baseY + (int)(((double)offset) * Math.sin(1.5707963267948966d + angle));
							srcRect.set(spriteX, spriteY, spriteX+14, spriteY+14); 
							dstRect.set(scrX, scrY, scrX+14, scrY+14); 
							cnv.drawBitmap(spriteSheet, srcRect, dstRect, null); 
						
							spriteX2 = 178+((8+direction)%16)*14;
							spriteY2 = 467+frame2*14;
							scrX = baseX - (int)(((double)offset) * Math.cos(1.5707963267948966d + angle));
							scrY = baseY - (int)(((double)offset) * Math.sin(1.5707963267948966d + angle));
							srcRect.set(spriteX2, spriteY2, spriteX2+14, spriteY2+14); 
							dstRect.set(scrX, scrY, scrX+14, scrY+14); 
							cnv.drawBitmap(spriteSheet, srcRect, dstRect, null);							                      
						}
					}

				}

			}

		}

		// Draws text with the bitmap font; an x below -999 centres the text horizontally
		private void drawString(Canvas cnv, String text, int x, int y, int spriteX) {
			// An empty string draws nothing, which also keeps the centring sum from running on
			// zero width.
			if (!text.equals(""))
			{
				// Text is placed in a 320x320 area centred on the screen; the centred form uses
				// spriteX as the advance per character.
				int startX = (x < -999? (screenWidth - text.length() * spriteX) / 2: screenWidth/2 - 160 + x);
				int startY = y + (screenHeight/2 - 160);

				for (int index = 0; index < text.length(); index++) {
					char ch = text.charAt(index);
					int glyph;
					int rowY;
					int columnOffset;

					if (ch >= 'A' && ch <= 'Z') {
						glyph = ch - 'A';
						rowY = 85;
						columnOffset = 0;
					} else if (ch >= 'a' && ch <= 'z') {
						glyph = ch - 'a';
						rowY = 71;
						columnOffset = 0;
					} else if (ch >= '\u0410' && ch <= '\u042f') {
						glyph = ch - '\u0410';
						rowY = 26;
						columnOffset = 93;
					} else if (ch >= '\u0430' && ch <= '\u044f') {
						glyph = ch - '\u0430';
						rowY = 12;
						columnOffset = 93;
					} else if (ch >= '0' && ch <= '9') {
						// Digits and punctuation follow the 26 small letters on row 71, at glyphs
						// 26 to 40.
						glyph = 26 + (ch - '0');
						rowY = 71;
						columnOffset = 0;
					} else if (ch == '.') {
						glyph = 36;
						rowY = 71;
						columnOffset = 0;
					} else if (ch == ',') {
						glyph = 37;
						rowY = 71;
						columnOffset = 0;
					} else if (ch == '!') {
						glyph = 38;
						rowY = 71;
						columnOffset = 0;
					} else if (ch == '-') {
						glyph = 39;
						rowY = 71;
						columnOffset = 0;
					} else if (ch == ':') {
						glyph = 40;
						rowY = 71;
						columnOffset = 0;
					} else {
						// Any other character is skipped but still takes one advance of space.
						glyph = -1;
						rowY = 71;
						columnOffset = 0;
					} 
					if (glyph >= 0) {
						srcRect.set(glyph * 10 + columnOffset, rowY, columnOffset + (glyph * 10 + 10), rowY+14); 
						// Each glyph is drawn 10 pixels wide while the pen advances by spriteX, so
						// a spriteX other than 10 spaces or overlaps glyphs.
						dstRect.set(index * spriteX + startX, startY, index * spriteX + startX + 10, startY + 14); 
						cnv.drawBitmap(bitmapD, srcRect, dstRect, null);
					}
				}
			}
		
		}
	}
}
