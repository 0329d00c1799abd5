package com.garnobex.snake.free;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.garnobex.snake.free.ads.AdManager;

public class Main extends Activity
{
   private int HEAD_SIZE   =   12,
               CELL_SIZE2  =   32,
               CELL_SIZE     =   38,
               HALF_CELL_SIZE=   CELL_SIZE / 2;

   private String[] hintTexts;
   public static String[] itemDescriptions = {"BLUE BERRY - grow by 1", "RED BERRY - grow by 3", "PURPLE BERRY - grow by 5",
      "MUSHROOM - speed", "PEAR - flexibility", "KIWI - accelerator", "CHERRY - protection", "CANDY - flying dragon"};

   public static int bufferSize = 512;        //distance up to which edge markers are fully opaque
   public static int textureSize = 1024;      //distance from which no edge marker is drawn
   private Snake player;
   private boolean paused, finished;
   public  int mHighScore;

   public boolean gameEnded, pauseAnimating;

   private Rect srcRect, dstRect;
   private Paint paintWall, paintEffect, altPaint;
   private Matrix drawMatrix;

   private float fadeTime;
   private int counter;
   private int[] blockX, blockY;
   private int[] blockOwnerIds;
   public char lastKey2;
   private int gameMode2=1;
   private float frameDelta;
   private int headType=0;
   private double elapsedTime;
   public Bitmap background;

   private char blockCount;

   public int screenWidth=0, screenHeight=0, bufferHeight=0;
   public boolean paused2;

   public AdManager adBanner;
   private Bitmap spriteSheet, backdropBitmap;
   private Bitmap glowBitmap;
   private Bitmap berryBitmap2, headBitmap, fadedHeadBitmap, headOverlayBitmap, playerBlinkBitmap, playerBlinkBitmap2,
           headBlinkBitmap, headBlinkBitmap2;

   private int menuPadding = 8;

   public boolean dead;

   private float[] sparkX;
   private float[] segmentTimers;
   private float[] sparkSpeed;

   private float[] particleX;
   private float[] cooldowns;

   private Paint alphaPaint;

   public int difficulty;

    public class GameView extends SurfaceView
    {

        private SurfaceHolder sh = null;
        Context con;

        public boolean sv;

       private void drawSnake2(Canvas g, Snake snake, int edgeOffsetX, int edgeOffsetY)
       {
          if (snake == null) return;
          int headProgress;
          int headY, headX;
          //size of the edge marker
          int halvedMap = snake.segmentHeight/3;

          // Two passes split snakes by offset sign. Because each call handles one snake, only one
          // pass draws anything. The loop keeps the offset <= 0 case first if several draws are
          // batched.
          for (int pass = 0; pass < 2; pass++)
          {
             //first pass draws snakes with offset <= 0, second pass the others
             if (!((pass == 0 && snake.offset <= 0.0) || (pass == 1 && snake.offset > 0.0)))
                continue;

             if (snake.length > 1) {
                headProgress = snake.pathX[snake.length - 1] + edgeOffsetX;
                headY = snake.pathY[snake.length - 1] + edgeOffsetY;

                 if (inBounds(headProgress, headY, snake.segmentHeight))
                 {
                    srcRect.set(snake.spriteOffset,snake.frameHeight + snake.segmentHeight * 2,
                            snake.spriteOffset + snake.segmentHeight,snake.frameHeight + snake.segmentHeight*3);
                    dstRect.set(headProgress, headY, headProgress + snake.segmentHeight, headY + snake.segmentHeight);
                     g.drawBitmap(spriteSheet, srcRect, dstRect, null);
                 }
             }

             for (int k = snake.length - 2; k > 0; k--)
             {
                headProgress = snake.pathX[k] + edgeOffsetX;
                headY = snake.pathY[k] + edgeOffsetY;

                if (!inBounds(headProgress, headY, snake.segmentHeight)) continue;

                srcRect.set(snake.spriteOffset,snake.frameHeight + snake.segmentHeight,
                        snake.spriteOffset + snake.segmentHeight,snake.frameHeight + snake.segmentHeight*2);
                dstRect.set(headProgress, headY, headProgress + snake.segmentHeight, headY + snake.segmentHeight);
                g.drawBitmap(spriteSheet, srcRect, dstRect, null);
             }
             headX = (int)snake.headX + edgeOffsetX;
             headY = (int)snake.headY + edgeOffsetY;

             //marker at the screen edge pointing to a head outside the view
             if (! inBounds(headX, headY, 0))
             {
                int centerX = screenWidth / 2;
                int centerY = screenHeight/2;
                // The distance is measured from the screen centre. Only off-screen heads closer
                // than textureSize get a marker.
                int distance    =   (int)Math.sqrt(distanceSquared(centerX, centerY, headX, headY));
                if (distance < textureSize)
                {
                   int rightBoundary = screenWidth - halvedMap;
                   int bottomBoundary = screenHeight - halvedMap;
                   int markerX, markerY;
                   if (headX >= rightBoundary)
                   {
                      markerX = rightBoundary;
                      // Slides the marker along the line from the screen centre to the head until
                      // it meets the right boundary. The integer division by headX - centerX
                      // cannot be by zero here, since headX is at least rightBoundary, which lies
                      // right of centre.
                      markerY = centerY + ((centerY - headY) * (centerX - markerX)/(headX - centerX));
                   }
                   else
                   {
                      markerY = headY;
                      markerX = headX;
                   }
                   // The checks run right, left, bottom, top in that order. A later clamp can
                   // overwrite an earlier one, so reordering them changes where corner markers
                   // land.
                   if (markerX < -halvedMap)
                   {
                      markerX = -halvedMap;
                      // Recomputes Y on the centre-to-head line for the left boundary. This
                      // divides by headX - centerX and throws if the head sits exactly on the
                      // vertical centre line.
                      markerY = centerY + ((centerY - headY) * (centerX - markerX)/(headX - centerX));
                   }
                   if (markerY >= bottomBoundary)
                   {
                      markerY = bottomBoundary;
                      // Clamping to the bottom moves X back along the same line, so a corner case
                      // ends at the edge nearest the ray. This divides by headY - centerY.
                      markerX = centerX + ((centerX - headX) * (centerY - markerY)/(headY - centerY));
                   }
                   if (markerY < -halvedMap)
                   {
                      markerY = -halvedMap;
                      markerX = centerX + ((centerX - headX) * (centerY - markerY)/(headY - centerY));
                   }
                   // Shifts the marker by a quarter segment so it sits inside the clamp boundary
                   // instead of on it.
                   markerX += halvedMap/2;
                   markerY += halvedMap/2;

                   if (distance <= bufferSize)
                   {
                      altPaint.setAlpha(255);
                   }
                   else
                   {
                      // Alpha falls linearly from 255 at bufferSize to 0 at textureSize: with 512
                      // and 1024, a distance of 768 gives 255 - 256*255/512 = 128. The divisor is
                      // zero if the two sizes are made equal.
                      altPaint.setAlpha(255 - ((distance - bufferSize) * 255 / (textureSize - bufferSize)));
                   }

                   srcRect.set(snake.spriteOffset,snake.frameHeight + snake.segmentHeight,
                           snake.spriteOffset + snake.segmentHeight,snake.frameHeight + snake.segmentHeight*2);
                   dstRect.set(markerX, markerY, markerX + halvedMap, markerY + halvedMap);
                   g.drawBitmap(spriteSheet, srcRect, dstRect, altPaint);
                }
             }

             if (inBounds(headX, headY, snake.segmentHeight))
             {
                srcRect.set(snake.spriteOffset,snake.frameHeight,
                        snake.spriteOffset + snake.segmentHeight,snake.frameHeight + snake.segmentHeight);
                dstRect.set(headX, headY, headX + snake.segmentHeight, headY + snake.segmentHeight);
                g.drawBitmap(spriteSheet, srcRect, dstRect, null);

                 // When the target heading is a half turn or more away from the current heading,
                 // it snaps to the current heading. This keeps the head from spinning the long way
                 // round.
                 if (Math.abs(snake.targetHeading - snake.heading) >= Math.PI)
                    snake.targetHeading = snake.heading;

                 if (snake.skin == 0)
                 {
                    // The 36px head image is scaled by 0.5 to 18px, so (segmentHeight - 18) / 2
                    // centres it in the cell. The cos and sin terms push it 10px forward along the
                    // heading, and the + 0.5 rounds toward positive.
                    int bitmapWidth = (int) (snake.headX + edgeOffsetX + (snake.segmentHeight - 18) / 2) +
                            (int)(Math.cos(snake.heading) * 10.0 + 0.5);
                    int bitmapHeight = (int) (snake.headY + edgeOffsetY + (snake.segmentHeight - 18) / 2) +
                            (int)(Math.sin(snake.heading) * 10.0 + 0.5);
                    drawMatrix = g.getMatrix();
                    // Rotation pivots on the image centre (18, 18) before scaling and translating.
                    // Matrix operations apply in this order, so moving setRotate after postScale
                    // would pivot around the wrong point.
                    drawMatrix.setRotate((float) (snake.heading * 180 / Math.PI), 18f, 18f);
                    drawMatrix.postScale(0.5f, 0.5f);
                    drawMatrix.postTranslate(bitmapWidth, bitmapHeight);

                    // Snakes with a positive offset that have finished fading get the faded head.
                    // In mode 2, snakes sharing headType's colour draw like the player.
                    if (snake.offset > 0.0 && snake.fade <= 0)
                            g.drawBitmap(fadedHeadBitmap, drawMatrix, paintWall);
                     else if (snake == player || (gameMode2 == 2 && snake.colorIndex == headType))
                    {
                         if (snake.offset <= 0.0)
                         {
                            // Cooldown under 3 cycles blink, blink2, blink across one-unit steps,
                            // then the normal head is drawn.
                            if (snake.cooldown < 1.0f)
                               g.drawBitmap(playerBlinkBitmap, drawMatrix, paintWall);
                            else if (snake.cooldown < 2.0f)
                               g.drawBitmap(playerBlinkBitmap2, drawMatrix, paintWall);
                            else if (snake.cooldown < 3.0f)
                               g.drawBitmap(playerBlinkBitmap, drawMatrix, paintWall);
                            else
                               g.drawBitmap(berryBitmap2, drawMatrix, paintWall);
                         }
                         else
                         {
                            if (snake.cooldown < 1.0f)
                               g.drawBitmap(headBlinkBitmap, drawMatrix, paintWall);
                            else if (snake.cooldown < 2.0f)
                               g.drawBitmap(headBlinkBitmap2, drawMatrix, paintWall);
                            else if (snake.cooldown < 3.0f)
                               g.drawBitmap(headBlinkBitmap, drawMatrix, paintWall);
                            else
                               g.drawBitmap(headBitmap, drawMatrix, paintWall);

                         }
                    }
                    else
                    {
                         if (snake.cooldown < 1.0f)
                            g.drawBitmap(headBlinkBitmap, drawMatrix, paintWall);
                         else if (snake.cooldown < 2.0f)
                            g.drawBitmap(headBlinkBitmap2, drawMatrix, paintWall);
                         else if (snake.cooldown < 3.0f)
                            g.drawBitmap(headBlinkBitmap, drawMatrix, paintWall);
                         else
                            g.drawBitmap(headBitmap, drawMatrix, paintWall);
                    }


                    // The 84px overlay is scaled to 42px and centred the same way. It is rotated
                    // 90 degrees less than the head because of the overlay's orientation.
                    bitmapWidth = (int) (snake.headX + edgeOffsetX + (snake.segmentHeight - 42) / 2);
                    bitmapHeight = (int) (snake.headY + edgeOffsetY + (snake.segmentHeight - 42) / 2);
                    drawMatrix = g.getMatrix();
                    drawMatrix.setRotate((float) (snake.heading * 180 / Math.PI - 90), 42f, 42f);
                    drawMatrix.postScale(0.5f, 0.5f);
                    drawMatrix.postTranslate(bitmapWidth, bitmapHeight);
                    g.drawBitmap(headOverlayBitmap, drawMatrix, paintWall);
                 }
                 else
                 {
                    // For non-zero skins the head is scaled by 0.7222: 36 * 0.7222 is about 26 and
                    // 84 * 0.7222 is about 61, which gives the 26 and 61 centring constants. The
                    // head moves 15px forward.
                    int bitmapWidth = (int) (snake.headX + edgeOffsetX + (snake.segmentHeight - 26) / 2) +
                            (int)(Math.cos(snake.heading) * 15.0 + 0.5);
                    int bitmapHeight = (int) (snake.headY + edgeOffsetY + (snake.segmentHeight - 26) / 2) +
                            (int)(Math.sin(snake.heading) * 15.0 + 0.5);
                    drawMatrix = g.getMatrix();
                    drawMatrix.setRotate((float) (snake.heading * 180 / Math.PI), 18f, 18f);
                    drawMatrix.postScale(0.7222f, 0.7222f);
                    drawMatrix.postTranslate(bitmapWidth, bitmapHeight);

                    if (snake.cooldown < 1.0f)
                       g.drawBitmap(headBlinkBitmap, drawMatrix, paintWall);
                    else if (snake.cooldown < 2.0f)
                       g.drawBitmap(headBlinkBitmap2, drawMatrix, paintWall);
                    else if (snake.cooldown < 3.0f)
                       g.drawBitmap(headBlinkBitmap, drawMatrix, paintWall);
                    else
                       g.drawBitmap(headBitmap, drawMatrix, paintWall);


                    bitmapWidth = (int) (snake.headX + edgeOffsetX + (snake.segmentHeight - 61) / 2);
                    bitmapHeight = (int) (snake.headY + edgeOffsetY + (snake.segmentHeight - 61) / 2);
                    drawMatrix = g.getMatrix();
                    drawMatrix.setRotate((float) (snake.heading * 180 / Math.PI - 90), 42f, 42f);
                    drawMatrix.postScale(0.7222f, 0.7222f);
                    drawMatrix.postTranslate(bitmapWidth, bitmapHeight);
                    g.drawBitmap(headOverlayBitmap, drawMatrix, paintWall);

                 }
             }

             if (snake.wiggle > 0)
             {
                for (int k = snake.length - 2; k > 0; k--)
                {
                   //particles for wiggle
                   int baseX = snake.pathX[k] + edgeOffsetX + snake.particleOffset - 4;
                   int baseY = snake.pathY[k] + edgeOffsetY + snake.particleOffset - 4;
                   for (int i = 1; i <= 6; i++)
                   {
                      // The time-driven phase is kept below 65536 so products in later steps stay
                      // small. The `% 20` below shows each particle for 11 of every 20 phase
                      // steps.
                      int param = (int)(elapsedTime * i / 4.0) % 65536;
                      int addedParam = (i * 7 + k * 3 + param) % 20;

                      if (addedParam < 11)
                      {

                         // A pseudo-random but repeatable spot inside the segment, derived from
                         // particle index, segment index and phase.
                         int intX = baseX + (i * 7 + k * 11 + param/20) % snake.segmentHeight - snake.particleOffset;
                         int intY = baseY + (i * 15 + k * 13 + param/17) % snake.segmentHeight - snake.particleOffset;

                         // Distance from the middle of the visible window, 0 to 5. Times 9, it
                         // picks one of six 9px sprite columns, so particles grow then shrink.
                         int offsetParam = Math.abs(addedParam - 5);

                         int additionRow = (k + i) % 3;
                         //paint parameters
                         offsetParam *= 9;
                         additionRow *= 9;
                         if (inBounds(intX, intY, snake.segmentHeight))
                         {

                             srcRect.set(152 + offsetParam, 192 + additionRow,161 + offsetParam, 201 + additionRow);
                             dstRect.set(intX, intY, intX + 9, intY + 9);
                             g.drawBitmap(spriteSheet, srcRect, dstRect, null);
                         }
                      }
                   }
                }
             }
          }
       }

       private void drawBackground(Canvas g)
       {

          int alpha;

          // Fade in over the first 10 time units and fade out between 50 and 60. For example,
          // fadeTime 55 gives (5) * 255 / 10 = 127. The result is clamped to 0..255 below.
          if (fadeTime < 10)
          {
             alpha = (int)(fadeTime * 255 / 10);
          }
          else if (fadeTime > 50)
          {
             alpha = (int)((60 - fadeTime) * 255 / 10);
          }
          else
             alpha = 255;

          //fill with white color
          g.drawColor(Color.rgb(255,255,255));

          //set the paint alpha value
          if (alpha < 0)
             alpha = 0;
          else if (alpha > 255)
             alpha = 255;
          paintEffect.setAlpha(alpha);

          if(backdropBitmap != null)
          {
              g.drawBitmap(backdropBitmap,
                      (screenWidth - backdropBitmap.getWidth()) / 2,
                      (screenHeight - backdropBitmap.getHeight()) / 2 + 8,
                      paintEffect);
          }
       }

        private void drawFruits(Canvas g, int edgeOffsetX, int edgeOffsetY)
        {
          int blockWidth;
          int blockHeight;
          for (int i = 0; i < blockCount; i++)
          {
             blockWidth = blockX[i] + edgeOffsetX;
             blockHeight = blockY[i] + edgeOffsetY;

              //restart sparkles animation timers
              if (blockOwnerIds[i] < 255)
              {
                  for (int k = 0; k < menuPadding; k++)
                  {
                      // A timer that rises past 35 restarts at 25 moving upward at a negative
                      // speed. One that falls below -19 restarts at 9 moving downward. Only values
                      // 9..25 are drawn.
                      if (segmentTimers[k] > 35)
                      {

                          sparkX[k] = (float)(7 + 19 * Math.random());
                          segmentTimers[k] = 25;
                          sparkSpeed[k] = (float)(-1 - Math.random()) / 4;
                      }
                      if (segmentTimers[k] < -19)
                      {
                          sparkX[k] = (float)(7 + 19 * Math.random());
                          segmentTimers[k] = 9;
                          sparkSpeed[k] = (float)(1 + Math.random()) / 4;
                      }
                      //next step animation
                      segmentTimers[k] += sparkSpeed[k] * frameDelta;
                  }
              }

              //marker at the screen edge pointing to an item outside the view
               if (! inBounds(blockWidth, blockHeight, 0))
               {
                  int centerX = screenWidth / 2;
                  int centerY = screenHeight/2;
                  int distance    =   (int)Math.sqrt(distanceSquared(centerX, centerY, blockWidth, blockHeight));
                  if (distance < textureSize)
                  {
                     // This uses the same edge clamping as the head marker, with half a cell as
                     // margin and a quarter cell as inset. The same divide-by-zero limits apply
                     // when the item lies on a centre line.
                     int rightBoundary = screenWidth - (HALF_CELL_SIZE);
                     int bottomBoundary = screenHeight - (HALF_CELL_SIZE);
                     int markerX, markerY;
                     if (blockWidth >= rightBoundary)
                     {
                        markerX = rightBoundary;
                        markerY = centerY + ((centerY - blockHeight) * (centerX - markerX)/(blockWidth - centerX));
                     }
                     else
                     {
                        markerY = blockHeight;
                        markerX = blockWidth;
                     }
                     if (markerX < -HALF_CELL_SIZE)
                     {
                        markerX = -HALF_CELL_SIZE;
                        markerY = centerY + ((centerY - blockHeight) * (centerX - markerX)/(blockWidth - centerX));
                     }
                     if (markerY >= bottomBoundary)
                     {
                        markerY = bottomBoundary;
                        markerX = centerX + ((centerX - blockWidth) * (centerY - markerY)/(blockHeight - centerY));
                     }
                     if (markerY < -HALF_CELL_SIZE)
                     {
                        markerY = -HALF_CELL_SIZE;
                        markerX = centerX + ((centerX - blockWidth) * (centerY - markerY)/(blockHeight - centerY));
                     }



                     markerX += (HALF_CELL_SIZE/2);
                     markerY += (HALF_CELL_SIZE/2);

                     if (distance <= bufferSize)
                     {
                        altPaint.setAlpha(255);
                     }
                     else
                     {
                        altPaint.setAlpha(255 - ((distance - bufferSize) * 255 / (textureSize - bufferSize)));
                     }
                     // Owner id 255 marks the special item with its own sprite. Other ids index a
                     // row of CELL_SIZE-wide sprites starting at x 174.
                     if (blockOwnerIds[i] == 255)
                     {
                        srcRect.set(402, 391, 402 + CELL_SIZE, 391 + CELL_SIZE);
                     }
                     else
                     {
                        srcRect.set(174 + blockOwnerIds[i] * CELL_SIZE, 429,
                                174 + CELL_SIZE  + blockOwnerIds[i] * CELL_SIZE, 429 + CELL_SIZE);
                     }

                     dstRect.set(markerX, markerY, markerX + CELL_SIZE / 2, markerY + CELL_SIZE / 2);

                     g.drawBitmap(spriteSheet, srcRect, dstRect, altPaint);

                  }
               }

             if (inBounds(blockWidth, blockHeight, CELL_SIZE))
             {
                 if (blockOwnerIds[i] == 255)
                 {
                     srcRect.set(402, 391, 402 + CELL_SIZE, 391 + CELL_SIZE);
                 }
                 else
                 {
                     srcRect.set(174 + blockOwnerIds[i] * CELL_SIZE, 429,
                             174 + CELL_SIZE  + blockOwnerIds[i] * CELL_SIZE, 429 + CELL_SIZE);
                 }

                 dstRect.set(blockWidth, blockHeight, blockWidth + CELL_SIZE, blockHeight + CELL_SIZE);

                 g.drawBitmap(spriteSheet, srcRect, dstRect, null);

                 //draw sparkles
                 if (blockOwnerIds[i] < 255)
                 {

                     for (int k = 0; k < menuPadding; k++)
                     {
                         if (segmentTimers[k] >= 9 && segmentTimers[k] <= 25)
                         {

                             // Sparkle colour follows the item id in 5px steps, and alternating
                             // timers use the second row.
                             int offsetParam = blockOwnerIds[i] * 5;
                             int additionRow = (k % 2) * 5;

                             int intX = blockX[i] + edgeOffsetX + (int)sparkX[k];
                             int intY = blockY[i] + edgeOffsetY + (int)segmentTimers[k];
                             srcRect.set(152 + offsetParam, 219 + additionRow,157 + offsetParam, 224 + additionRow);
                             dstRect.set(intX, intY, intX + 5, intY + 5);
                             g.drawBitmap(spriteSheet, srcRect, dstRect, null);

                         }
                     }

                 }

                 //overlay strip on top of the item
                 srcRect.set(326, 391, 364 , 406);
                 // These are recomputed because they are unchanged since the loop started. The
                 // strip is drawn last so it overlays item and sparkles.
                 blockWidth = blockX[i] + edgeOffsetX;
                 blockHeight = blockY[i] + edgeOffsetY;
                 dstRect.set(blockWidth, blockHeight, blockWidth + CELL_SIZE, blockHeight + 15);
                 g.drawBitmap(spriteSheet, srcRect, dstRect, null);
             }
          }
       }

        private void drawGlows(Canvas g, int edgeOffsetX, int edgeOffsetY, int currentCellSize)
        {
          int blockWidth;
          int blockHeight;

          float maxAlpha = 0.5f;
          for (int i = 0; i < blockCount; i++)
          {

              blockWidth = blockX[i] + edgeOffsetX;
              blockHeight = blockY[i] + edgeOffsetY;

              int rCol, gCol, bCol;

              // Each id maps to an RGB tint. Each non-zero channel draws the matching third of
              // glowBitmap at half its channel strength. For example, id 1 draws green at alpha 55
              // and blue at alpha 110. Unlisted ids, including 255, get no glow.
              switch  (blockOwnerIds[i])
              {
                  case 0:
                      rCol = 0;
                      gCol = 0;
                      bCol = 255;
                      break;
                  case 1:
                      rCol = 0;
                      gCol = 110;
                      bCol = 220;
                      break;
                  case 2:
                      rCol = 0;
                      gCol = 200;
                      bCol = 220;
                      break;
                  case 3:
                      rCol = 0;
                      gCol = 220;
                      bCol = 0;
                      break;
                  case 4:
                      rCol = 220;
                      gCol = 200;
                      bCol = 0;
                      break;
                  case 5:
                      rCol = 255;
                      gCol = 0;
                      bCol = 0;
                      break;
                  case 6:
                      rCol = 210;
                      gCol = 0;
                      bCol = 200;
                      break;
                  default:
                      rCol = gCol = bCol = 0;
                      break;
              }


             if (inBounds(blockWidth, blockHeight, currentCellSize))
             {
                 if (bCol > 0)
                 {
                     alphaPaint.setAlpha((int)(bCol * maxAlpha));
                     srcRect.set(0,0, currentCellSize, currentCellSize);
                     dstRect.set(blockWidth, blockHeight, blockWidth + currentCellSize, blockHeight + currentCellSize);
                     g.drawBitmap(glowBitmap, srcRect, dstRect , alphaPaint);
                 }
                 if (gCol > 0)
                 {
                     alphaPaint.setAlpha((int)(gCol * maxAlpha));
                     srcRect.set(currentCellSize,0, currentCellSize * 2, currentCellSize);
                     dstRect.set(blockWidth, blockHeight, blockWidth + currentCellSize, blockHeight + currentCellSize);
                     g.drawBitmap(glowBitmap, srcRect, dstRect , alphaPaint);
                 }
                 if (rCol > 0)
                 {
                     alphaPaint.setAlpha((int)(rCol * maxAlpha));
                     srcRect.set(currentCellSize*2,0, currentCellSize * 3, currentCellSize);
                     dstRect.set(blockWidth, blockHeight, blockWidth + currentCellSize, blockHeight + currentCellSize);
                     g.drawBitmap(glowBitmap, srcRect, dstRect , alphaPaint);
                 }
             }
          }
       }


        private void drawBanner(Canvas g)
        {
            // The banner is hidden only when lastKey2 holds 0xFF.
            if (lastKey2 != 0xFF)
            {

                srcRect.set(406, 365, 440 , 391);
                drawCenteredBitmap(g, spriteSheet, 0, 24,
                        screenHeight - 22,
                        srcRect,
                        160, true);
            }
        }

        private void drawSparkles(Canvas g, int edgeOffsetWidth, int edgeOffsetHeight)
        {
          int probWidth = 0;
          int probHeight = 0;

          for (int i = 0; i < CELL_SIZE2; i++)
          {
             // A y value below -1000 marks an inactive particle slot.
             if (cooldowns[i] < -1000) continue;

             if (! isInView(particleX[i], cooldowns[i], HEAD_SIZE)) continue;

             probWidth = (int)(  particleX[i] + edgeOffsetWidth);
             probHeight = (int)( cooldowns[i] + edgeOffsetHeight);

             // Cycles through 4 frames of 12px, moving one frame per 2 time units.
             int frameParam = ((int)(elapsedTime / 2) % 4) * 12;

              srcRect.set(152 + frameParam, 227 + 12,164 + frameParam, 251);
              dstRect.set(probWidth, probHeight, probWidth + HEAD_SIZE, probHeight + HEAD_SIZE);
              g.drawBitmap(spriteSheet, srcRect, dstRect, null);

              alphaPaint.setAlpha(200);
              srcRect.set(432, 0, 432 + 48, 48);
              // The 48px glow is scaled to HEAD_SIZE + 36 and centred by extending 18px on every
              // side.
              dstRect.set(probWidth - 18, probHeight - 18, probWidth + HEAD_SIZE + 18, probHeight + HEAD_SIZE + 18);
              g.drawBitmap(glowBitmap, srcRect, dstRect, alphaPaint);
          }
       }

       private void resetCounter()
       {
           counter = 0;
       }

   }
}
