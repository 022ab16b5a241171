/*
 * Renders an uppercased string as rotated letter sprites that run toward smaller y, one per
 * character position. Only A to Z produce sprites, and other characters leave a gap. The
 * no-argument show() and showInLayer() also start a new column 20 pixels further along x at each
 * newline, while show(int) caps how far placement goes.
 */
package com.pelmerel;

import com.pelmerel.myEngine.Engine;
import com.pelmerel.myEngine.Sprite;
import com.pelmerel.myEngine.Texture;

public class DunText2 {
	private int x;
	private int y;
	private Engine engine;
	private Texture texture;
	private Sprite[] sprites;
	private int interval;
	private String content;
	public DunText2(Engine engine, Texture texture, int x, int y, int interval, String content){
		this.x = x;
		this.y = y;
		this.engine = engine;
		this.texture = texture;
		this.interval = interval;
		// The sprites array is indexed by character position, so the slots of skipped characters
		// stay null.
		this.sprites = new Sprite[content.length()];
		for(int i = 0; i < content.length(); i++){
			this.sprites[i] = null;
		}
		this.content = content.toUpperCase();
	}
	public void show(int maxCharNum){
		int y = this.y;
		for(int i = 0; i < this.content.length(); i++){
			char c = this.content.charAt(i);
			if(beValid(c)){
				y = this.y - this.interval * i;
				this.sprites[i] = new Sprite(this.x, y, this.texture);
				this.sprites[i].setRotation(-90.0f);
				this.sprites[i].setTileIndex(this.getIndex(c));
				engine.addSprite(this.sprites[i], 1);
				// The limit is checked only after a letter is placed, and earlier non-letters
				// count toward the position. For "ABCD" with maxCharNum 3, placement stops after C
				// at position 2.
				if(i >=  maxCharNum - 1){
					break;
				}
			}
		}
	}
	public void show(){
		int lineNum = 0;
		int backToFront = 0;
		for(int i = 0; i < this.content.length(); i++){
			char c = this.content.charAt(i);
			if(beValid(c)){
				// For "AB\nC", A and B sit at offsets 0 and 1 in column 0. The newline at i = 2
				// sets backToFront to 3, so C at i = 3 is drawn at offset 0 in column 1, at x +
				// 20.
				sprites[i] = new Sprite(this.x + (lineNum * 20), this.y - interval * (i - backToFront), this.texture);
				sprites[i].setRotation(-90.0f);
				sprites[i].setTileIndex(this.getIndex(c));
				engine.addSprite(sprites[i], 1);
			}else if(c == '\n'){
				lineNum++;
				backToFront = i + 1;
			}
		}
	}
	/**
	 * Uses the same layout as show(), but adds the sprites to the given layer instead of layer 1.
	 */
	public void showInLayer(int layer){
		int lineNum = 0;
		int backToFront = 0;
		for(int i = 0; i < this.content.length(); i++){
			char c = this.content.charAt(i);
			if(beValid(c)){
				sprites[i] = new Sprite(this.x + (lineNum * 20), this.y - interval * (i - backToFront), this.texture);
				sprites[i].setRotation(-90.0f);
				sprites[i].setTileIndex(this.getIndex(c));
				engine.addSprite(sprites[i], layer);
			}else if(c == '\n'){
				lineNum++;
				backToFront = i + 1;
			}
		}
	}
	// 'A'..'Z' map to tile indices 1..26
	private int getIndex(char c){
		return c - 64;
	}
	private Boolean beValid(char c){
		// Accepts only uppercase ASCII letters. Because the constructor uppercases the content,
		// lowercase input is drawn too.
		return (c >= 65 && c <= 90) ? true : false;
	}
}
