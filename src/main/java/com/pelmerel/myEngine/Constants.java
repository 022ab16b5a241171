package com.pelmerel.myEngine;

/**
 * These limits are mutable statics, so changing them at runtime affects every later check.
 */
public class Constants {

	//The maximum number of texture atlases that can be created
	public static int MAX_TEXTURE_ATLAS_COUNT = 10;
	
	//The maximum numbers of textures that can be add to one texture atlas
	public static int MAX_TEXTURES_PER_ATLAS = 50;
}
