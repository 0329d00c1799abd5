package com.garnobex.snake.free;

/**
 * A snake is a head plus up to maxSegments body points; segX/segY and pathX/pathY are fixed arrays
 * of that size, so length can never exceed maxSegments.
 */
public class Snake {
	public static int maxSegments = 200;
	public static int gridSize = 30;
	public static float speedFactor = 1.04f;
	public static int minCooldown = 10;
	double offset;
	double headX, headY;
	int skin;
	double wobble;
	double heading, targetHeading, velocityX, velocityY;
	int length;
	int pendingGrowth;
	int colorIndex;
	int[] segX, segY, pathX, pathY;
	double stepLength;
	int frameHeight;
	int segmentHeight;
	int segmentWidth;
	int spriteOffset;
	int halfSegment;
	float travel;
	int bonus;
	float moveTimer;
	boolean crashed;
	boolean frozen;
	float tick;
	double randomSeed;
	int stepCount;
	double speedBoost;
	int turnCount;
	double wiggle;
	int isPlayer;// 1 for player snake, 0 otherwise
	boolean wrapping;
	float fade;
	float cooldown;

	Snake(double x, double y, double heading, double sx, double sy, int len, int color, int skin, boolean isUser, boolean hasTracks)
	{
		this.offset = 0;
		this.headX = x;
		this.headY = y;
		this.skin = skin;
		this.wobble = 0;
		this.heading = heading;
		this.targetHeading = heading;
		this.velocityX = sx;
		this.velocityY = sy;
		this.length = 1;
		// The snake starts with one segment and the remaining len-1 are queued as pending growth,
		// so len 5 gives length 1 and pendingGrowth 4.
		this.pendingGrowth = len-1;
		this.colorIndex = color;
		this.wobble = 0;
		
		segX = new int[Snake.maxSegments];
		segY = new int[Snake.maxSegments];
		pathX = new int[Snake.maxSegments];
		pathY = new int[Snake.maxSegments];

		segX[0] = (int)x;
		segY[0] = (int)y;

		switch (skin)
		{
			case 1:
				stepLength = 43;
				frameHeight = 78;
				segmentHeight = 58;
				segmentWidth = 20;
				// Skin 1 sprites begin 266 pixels in and each colour row is segmentHeight tall, so
				// colour 2 starts at 266 + 2 * 58 = 382.
				spriteOffset = 266 + colorIndex * segmentHeight;
				break;
			default:
				stepLength = 30;
				frameHeight = 78;
				segmentHeight = 38;
				segmentWidth = 13;
				spriteOffset = colorIndex * segmentHeight;
				break;
		}
		
		halfSegment = segmentHeight / 2;
		
		travel = 0;
		bonus = 0;
		moveTimer = 0;
		
		crashed = false;
		frozen = false;
		
		tick = 0;
		
		randomSeed = Math.random();
		
		stepCount = 0;
		speedBoost = 0;
		turnCount = 0;
		wiggle = 0;
		if (isUser) isPlayer = 1;
		else isPlayer = 0;
		this.wrapping = hasTracks;
		fade = 0;
		
		// The cooldown is minCooldown plus a random whole number from 0 to 99, so with the default
		// it falls in 10..109.
		cooldown = Snake.minCooldown + (int)(Math.random() * 100);
	}
	
	/**
	 * Builds a snake that keeps the look, speed, pending growth and offset of original, with a
	 * fresh one-point body at x, y.
	 */
	Snake(Snake original, double x, double y, boolean isUser, boolean hasTracks)
	{
		headX = x;
		headY = y;
		
		// Init array to required capacity
		segX = new int[Snake.maxSegments];
		segY = new int[Snake.maxSegments];
		pathX = new int[Snake.maxSegments];
		pathY = new int[Snake.maxSegments];
		
		segX[0] = (int)x;
		segY[0] = (int)y;
		
		velocityX = original.velocityX;
		velocityY = original.velocityY;
		
		stepLength = original.stepLength;
		
		colorIndex = original.colorIndex;
		wobble = original.wobble;
		pendingGrowth = 0;
		
		spriteOffset = original.spriteOffset;
		frameHeight = original.frameHeight;
		segmentWidth = original.segmentWidth;
		halfSegment = original.halfSegment;
		segmentHeight = original.segmentHeight;
		
		travel = 0;
		bonus = 0;
		moveTimer = 0;
		
		crashed = false;
		frozen = false;
		
		tick = 0;
		
		pendingGrowth = original.pendingGrowth;
		wobble = original.wobble;
		
		randomSeed = Math.random();
		
		stepCount = 0;
		skin = original.skin;
		speedBoost = 0;
		turnCount = 0;
		wiggle = 0;
		
		if (isUser) isPlayer = 1;
		else isPlayer = 0;
		
		wrapping = hasTracks;

		offset = original.offset;
		
		fade = 0;
		cooldown = Snake.minCooldown + (int)(Math.random() * 100);
	}
	
	// Split at segment index. Return new tail portion as a new snake instance
	Snake split(int index, boolean sameColor, boolean hasTracks)
	{
		Snake remainder = null;

		// index must satisfy index + 1 < length, or pathX[index+1] and the copy loop read past the
		// live body.
		if (length < 1) return remainder;

		remainder = new Snake(this, pathX[index+1], pathY[index+1], isPlayer > 0, hasTracks);
		// The tail takes every segment after index, so length 10 split at 3 leaves this snake 3
		// segments and the tail 6.
		remainder.length = length - index - 1;

		for (int a = 0; a < remainder.length; a++)
		{
			remainder.segX[a] = segX[a + index + 1];
			remainder.segY[a] = segY[a + index + 1];
			remainder.pathX[a] = pathX[a + index + 1];
			remainder.pathY[a] = pathY[a + index + 1];
		}

		// The tail faces along the body from index toward the segment before it; for index 0 or 1
		// the head is used as that earlier point.
		if (index > 1) remainder.heading = Math.atan2(pathY[index - 1] - pathY[index], pathX[index - 1] - pathX[index]);
		else remainder.heading = Math.atan2(headY - pathY[index], headX - pathX[index]);
		remainder.targetHeading = remainder.heading;

		// These counters are cleared on the front part, not the tail, which already starts at zero
		// from its constructor.
		tick = 0;
		stepCount = 0;
		travel = 0;
		bonus = 0;
		moveTimer = 0;

		length = index;
		pendingGrowth = 0;

		// Give the tail a random color unless it keeps the same one
		if (!sameColor)
		{
			switch (skin)
			{
				case 1:
					// The colour ranges here (3 for skin 1, 7 otherwise) must match the sprite
					// rows, since spriteOffset is recomputed from the new index.
					remainder.colorIndex = (int)(Math.random() * 3);
					remainder.spriteOffset = 266 + remainder.colorIndex * remainder.segmentHeight;
					break;
				default:
					remainder.colorIndex = (int)(Math.random() * 7);
					remainder.spriteOffset = remainder.colorIndex * remainder.segmentHeight;
					break;
			}
		}

		// Slow down the tail
		remainder.velocityX /= Snake.speedFactor;
		remainder.velocityY /= Snake.speedFactor;
		
		this.cooldown = Snake.minCooldown + (int)(Math.random() * 100);
		
		return remainder;
	}
	
	void grow()
	{
		// Does nothing for an empty snake or one already at maxSegments, since segX[length] would
		// be out of range.
		if (length < 1 || length >= Snake.maxSegments) return;
		if (length == 1)
		{
			// With only the head present the new segment is placed on the head.
			segX[length] = (int)headX;
			segY[length] = (int)headY;
			pathX[length] = (int)headX;
			pathY[length] = (int)headY;
		}
		else
		{
			// The new tail point copies the old last path point, and the previous path point is
			// shifted back one step so the body stretches by one segment.
			segX[length] = pathX[length-1];
			segY[length] = pathY[length-1];
			pathX[length] = pathX[length-1];
			pathY[length] = pathY[length-1];
			if (length > 2)
			{
				pathX[length-1] = pathX[length-2];
				pathY[length-1] = pathY[length-2];
			}
			else
			{
				pathX[length-1] = (int)headX;
				pathY[length-1] = (int)headY;
			}
		}
		length += 1;
		// Adds one segment's worth of distance so the body has room to unfold.
		travel += stepLength; // add one segment
	}
	
	void addGrowth(int val)
	{
		pendingGrowth += val;
	}
	
	/**
	 * Drops val segments from the front and moves the rest forward; the new first path point
	 * becomes the head.
	 */
	void shrink(int val)
	{
		// If length drops to zero or below, the arrays are left as they were and only length
		// changes.
		length -= val;
		if (length > 0)
		{
			for (int a = 0; a < length; a++)
			{
				segX[a] = segX[a+val];
				segY[a] = segY[a+val];
				pathX[a] = pathX[a+val];
				pathY[a] = pathY[a+val];
			}
			headX = pathX[0];
			headY = pathY[0];
			// moveTimer is set to 1 so movement resumes from the new head position.
			moveTimer = 1;
		}
	}
	
	void addBonus(int points)
	{
		bonus += points;
	}
}
