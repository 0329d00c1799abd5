/*
 * Models one snake: its head position and heading, its speeds, and a body kept in the parallel
 * segX/segY and pathX/pathY arrays, whose first length entries are live and whose capacity is
 * maxSegments. The main constructor derives sprite metrics from skin and colorIndex. split cuts
 * the body into this snake plus a new, slower tail built by the copy constructor. grow appends one
 * entry and adds a stepLength to unfoldDistance, while shrink drops entries from the front.
 */
package com.garnobex.snake.free;

public class Snake {
	public static int maxSegments = 200;
	public static int reloadDelay = 30;
	/**
	 * split divides the tail's speed and turnSpeed by this, so a speed of 5 becomes about 4.81.
	 */
	public static float speedFactor = 1.04f;
	public static int minBlinkDelay = 10;
	double flightTime;
	double headX, headY;
	int skin;
	double stepProgress;
	double heading, targetHeading, speed, turnSpeed;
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
	float unfoldDistance;
	int damage;
	float moveTimer;
	boolean crashed;
	boolean growStep;
	float turn;
	double thinkTimer;
	int turnSteps;
	double dashTime;
	int dashes;
	double protectionTime;
	int aiState;// 1 for an enemy, 2 in a wide turn, 0 otherwise
	boolean wrapping;
	float reloadTime;
	float blinkTimer;

	Snake(double x, double y, double heading, double sx, double sy, int len, int color, int skin, boolean isEnemy, boolean hasTracks)
	{
		this.flightTime = 0;
		this.headX = x;
		this.headY = y;
		this.skin = skin;
		this.stepProgress = 0;
		this.heading = heading;
		this.targetHeading = heading;
		this.speed = sx;
		this.turnSpeed = sy;
		this.length = 1;
		// The body starts with one entry at the head; the other len-1 entries wait in
		// pendingGrowth.
		this.pendingGrowth = len-1;
		this.colorIndex = color;
		this.stepProgress = 0;
		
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
				// Skin 1 sprites start at offset 266 and step 58 per color, so color 2 gives 382;
				// other skins start at 0 and step 38.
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
		
		unfoldDistance = 0;
		damage = 0;
		moveTimer = 0;
		
		crashed = false;
		growStep = false;
		
		turn = 0;
		
		thinkTimer = Math.random();
		
		turnSteps = 0;
		dashTime = 0;
		dashes = 0;
		protectionTime = 0;
		if (isEnemy) aiState = 1;
		else aiState = 0;
		this.wrapping = hasTracks;
		reloadTime = 0;
		
		// The blinkTimer is minBlinkDelay plus a random whole number from 0 to 99, so with the default
		// it falls in 10..109.
		blinkTimer = Snake.minBlinkDelay + (int)(Math.random() * 100);
	}
	
	/**
	 * Builds a snake that keeps the look, speed, pending growth and flightTime of original, with a
	 * fresh one-point body at x, y.
	 */
	Snake(Snake original, double x, double y, boolean isEnemy, boolean hasTracks)
	{
		headX = x;
		headY = y;
		
		// Init array to required capacity
		segX = new int[Snake.maxSegments];
		segY = new int[Snake.maxSegments];
		pathX = new int[Snake.maxSegments];
		pathY = new int[Snake.maxSegments];
		
		// length, heading and targetHeading are not set here and stay 0, so split assigns them
		// after construction.
		segX[0] = (int)x;
		segY[0] = (int)y;
		
		speed = original.speed;
		turnSpeed = original.turnSpeed;
		
		stepLength = original.stepLength;
		
		colorIndex = original.colorIndex;
		stepProgress = original.stepProgress;
		pendingGrowth = 0;
		
		spriteOffset = original.spriteOffset;
		frameHeight = original.frameHeight;
		segmentWidth = original.segmentWidth;
		halfSegment = original.halfSegment;
		segmentHeight = original.segmentHeight;
		
		unfoldDistance = 0;
		damage = 0;
		moveTimer = 0;
		
		crashed = false;
		growStep = false;
		
		turn = 0;
		
		pendingGrowth = original.pendingGrowth;
		stepProgress = original.stepProgress;
		
		thinkTimer = Math.random();
		
		turnSteps = 0;
		skin = original.skin;
		dashTime = 0;
		dashes = 0;
		protectionTime = 0;
		
		if (isEnemy) aiState = 1;
		else aiState = 0;
		
		wrapping = hasTracks;

		flightTime = original.flightTime;
		
		reloadTime = 0;
		blinkTimer = Snake.minBlinkDelay + (int)(Math.random() * 100);
	}
	
	// Split at segment index. Return new tail portion as a new snake instance
	Snake split(int index, boolean sameColor, boolean hasTracks)
	{
		Snake remainder = null;

		if (length < 1) return remainder;

		// Requires index+1 below length. With length 10 and index 3, the tail gets entries 4 to 9
		// (length 6), this snake keeps 0 to 2, and entry 3 goes to neither.
		remainder = new Snake(this, pathX[index+1], pathY[index+1], aiState > 0, hasTracks);
		remainder.length = length - index - 1;

		for (int a = 0; a < remainder.length; a++)
		{
			remainder.segX[a] = segX[a + index + 1];
			remainder.segY[a] = segY[a + index + 1];
			remainder.pathX[a] = pathX[a + index + 1];
			remainder.pathY[a] = pathY[a + index + 1];
		}

		// The tail faces from path point index toward the previous path point, or toward the head
		// when index is 0 or 1.
		if (index > 1) remainder.heading = Math.atan2(pathY[index - 1] - pathY[index], pathX[index - 1] - pathX[index]);
		else remainder.heading = Math.atan2(headY - pathY[index], headX - pathX[index]);
		remainder.targetHeading = remainder.heading;

		turn = 0;
		turnSteps = 0;
		unfoldDistance = 0;
		damage = 0;
		moveTimer = 0;

		length = index;
		pendingGrowth = 0;

		// Give the tail a random color unless it keeps the same one
		if (!sameColor)
		{
			switch (skin)
			{
				case 1:
					// Skin 1 draws from 3 colors and other skins from 7, matching the offsets set
					// in the main constructor.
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
		remainder.speed /= Snake.speedFactor;
		remainder.turnSpeed /= Snake.speedFactor;
		
		this.blinkTimer = Snake.minBlinkDelay + (int)(Math.random() * 100);
		
		return remainder;
	}
	
	void grow()
	{
		// A body with no entries or a full body gets nothing.
		if (length < 1 || length >= Snake.maxSegments) return;
		if (length == 1)
		{
			segX[length] = (int)headX;
			segY[length] = (int)headY;
			pathX[length] = (int)headX;
			pathY[length] = (int)headY;
		}
		else
		{
			// The new last entry takes the old last path point, which in turn takes the point
			// ahead of it, or the head when length is 2.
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
		unfoldDistance += stepLength; // add one segment
	}
	
	void addGrowth(int val)
	{
		pendingGrowth += val;
	}
	
	void shrink(int val)
	{
		// Removes val entries from the front and moves the head to the new first path point:
		// length 5 and val 2 shift entries 2–4 to 0–2. With length at or below 0 nothing moves.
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
			moveTimer = 1;
		}
	}
	
	void addDamage(int points)
	{
		// Only accumulates; split and both constructors reset it to 0.
		damage += points;
	}
}
