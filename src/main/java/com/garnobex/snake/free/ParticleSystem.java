/*
 * Keeps a fixed pool of 64 reusable particles, each created once in the constructor, where a kind
 * of -1 marks a free slot. spawn finds a free slot, or overwrites a random one when the pool is
 * full. It then sets the position, a random kind 0–2, and a per-type scale, life and velocity.
 * Callers read slots back through getCapacity and getParticle.
 */
package com.garnobex.snake.free;

public class ParticleSystem {

	class Particle
	{
		double posX, posY, velX, velY, life, scale;
		int kind;

		Particle()
		{
			kind = -1;
		}
	}
	
	int capacity;
	Particle[] particles;

	ParticleSystem()
	{
		capacity = 64;
		particles = new Particle[capacity];
		for (int a = 0; a < capacity; a++)
		{
			particles[a] = new Particle();
		}
	}

	int getCapacity()
	{
		return capacity;
	}

	Particle getParticle(int index)
	{
		return particles[index];
	}
	
	void spawn(double x, double y, int type)
	{
		int slot = -1;
		
		if ((int)(x + y) % 1 == 0)
		{
			// Scans from the front, so the lowest free index is reused first.
			for (int a = 0; a < capacity; a++)
			{
				if (particles[a].kind == -1) // Empty slot found
				{
					slot = a;
					break;
				}
			}
		}
		else
		{
			for (int a = capacity-1; a >= 0; a--)
			{
				if (particles[a].kind == -1) // Empty slot found
				{
					slot = a;
					break;
				}
			}
		}
		
		// No slots available, take one at random
		if (slot == -1) slot = (int)(Math.random() * capacity);
		
		particles[slot].posX = x;
		particles[slot].posY = y;
		// Each type 0–3 overwrites this; any other type keeps life 11 and the velocity and scale
		// left by the slot's earlier particle.
		particles[slot].life = 11;
		particles[slot].kind = (int)(Math.random() * 3);

		switch (type)
		{
			case 0:
				particles[slot].velX = 0;
				particles[slot].velY = 0;
				particles[slot].scale = 0.4f + (Math.random() * 0.6f);
				particles[slot].life = 8 + Math.random() * 3;
				break;
			case 1:
				particles[slot].velX = 0;
				particles[slot].velY = 0;
				particles[slot].scale = 0.2f + (Math.random() * 0.3f);
				particles[slot].life = 8 + Math.random() * 3;
				break;
			case 2:
			{
				double angle = Math.random() * 2 * Math.PI;
				
				double speed = Math.random() * 8 + 0.2;
				
				particles[slot].velX = Math.cos(angle) * speed;
				particles[slot].velY = Math.sin(angle) * speed;
				particles[slot].scale = 0.6f + (Math.random() * 0.45f);
				particles[slot].life = 8 + Math.random() * 3;
				// Starts the particle two velocity steps out from the spawn point: angle 0 and
				// speed 5 give velX 5 and posX of x plus 10.
				particles[slot].posX += particles[slot].velX * 2;
				particles[slot].posY += particles[slot].velY * 2;
				break;
			}
			case 3:
			{
				double angle = Math.random() * 2 * Math.PI;
				
				double speed = Math.random() * 4 + 0.2;
				
				particles[slot].velX = Math.cos(angle) * speed;
				particles[slot].velY = Math.sin(angle) * speed;
				particles[slot].scale = 0.2f + (Math.random() * 0.27f);
				particles[slot].life = 5 + Math.random() * 3;
				particles[slot].posX += particles[slot].velX * 2;
				particles[slot].posY += particles[slot].velY * 2;
				break;
			}
		}
	}
}
