/*
 * Gives pseudo-random ints from one generator that is created lazily and seeded with the current
 * time.
 */
package com.renrenix.utils;

import java.util.Date;
import java.util.Random;

public class MRandom {
	private static Random random;
	
	private static void init() {
		if (random == null) 
			random = new Random(new Date().getTime());
	}
	
	public static int getInt(int n) {
		init();
		return random.nextInt(n);
	}
	
	public static int getInt() {
		init();
		return random.nextInt();
	}
}
