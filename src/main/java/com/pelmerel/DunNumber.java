/*
 * Draws an integer as a column of rotated digit sprites, one per decimal place starting from the
 * ones. update() rebuilds the column only when the value changes: getBits() splits the number,
 * validBits() trims leading zeros, the old sprites are removed, and the new ones are added to
 * layer 1.
 */
package com.pelmerel;

import com.pelmerel.myEngine.Engine;
import com.pelmerel.myEngine.Sprite;
import com.pelmerel.myEngine.Texture;

public class DunNumber {
	// tile index of each digit 0..9 in the texture
	private static int[] index = new int[10];
	static{
		for(int i = 0; i < 10; i++){
			index[i] = i+3;
		}
	}
	private int x;
	private int y;
	private int interval;
	private Engine engine;
	private Texture texture;
	private Sprite[] sprites;
	private int maxBit;
	/**
	 * A value of -1 forces the next update() to redraw, and reset() restores it.
	 */
	private int prev;
	
	public DunNumber(Engine engine, Texture texture, int x, int y, int interval, int maxBit){
		this.x = x;
		this.y = y;
		this.engine = engine;
		this.texture = texture;
		this.interval = interval;
		this.sprites = new Sprite[maxBit];
		this.maxBit = maxBit;
		for(int i = 0; i < maxBit; i++){
			this.sprites[i] = null;
		}
		this.prev = -1;
	}
	
	public void reset(){
		this.prev = -1;
	}
	
	public void update(int number){
		if(number != this.prev){
			int[] bitsArray = this.getBits(number);
			int valid_bits = this.validBits(bitsArray);
			int i;
			for(i = 0; i < this.maxBit; i++){
				if(this.sprites[i] != null){
					this.sprites[i].markForRemoval();
					this.sprites[i] = null;
				}
			}
			for(i = 0; i < valid_bits; i++){
				// Digit i, with the ones at i = 0, is placed interval pixels further along y for
				// each higher place.
				this.sprites[i] = new Sprite(this.x, this.y + this.interval * i, this.texture);
				this.sprites[i].setRotation(-90.0f);
				this.sprites[i].setTileIndex(index[bitsArray[i]]);
				this.engine.addSprite(this.sprites[i], 1);
			}
			this.prev = number;
		}
	}
	
	private int[] getBits(int number){
		int[] r = new int[this.maxBit];
		for(int i = 0; i < this.maxBit; i++){
			// For 305 at i = 1, 305 % 100 = 5 and 5 / 10 = 0.5 truncates to 0; at i = 2, 305 %
			// 1000 / 100 gives 3. Places beyond maxBit are dropped.
			int tmp = (int) Math.pow(10.0, (i+1));
			int bit = number % tmp;
			r[i] = (int) (bit / Math.pow(10.0, i));
		}
		return r;
	}
	
	private int validBits(int[] bits){
		// Zeros are counted off from the top place down. The number 0 yields all zeros, so r is
		// clamped to 1 and a single 0 is still drawn.
		int r = bits.length;
		for(int i = bits.length - 1; i >= 0; i--){
			if(bits[i] == 0){ r--; }
			else{ break; }
		}
		if(r < 1){
			r = 1;
		}
		return r;
	}

}
