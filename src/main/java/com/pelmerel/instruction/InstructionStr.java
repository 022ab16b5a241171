/*
 * Holds the instruction-page text as public static strings; the embedded \n breaks split each
 * message into short lines, and s4_1 to s4_3 are the captions that go with the s4 heading.
 */
package com.pelmerel.instruction;

public class InstructionStr {
	public static String s1 = "Tap the food you want to pierce \nThen it becomes transparent\nStick will pierce it and its \nprior foods";
	public static String s2 = "If more than three similar foods \non the stick \nthey are elminiating and you \nget score";
	public static String s3 = "GameOver when stick current food \nnum exceed its max food num. \n\nThese values are indicated at \nleft" ;
	public static String s4 = "Items Functionality" ;
	public static String s4_1 = "Eliminate first food on the\nstick";
	public static String s4_2 = "Eliminate all foods on the \nstick";
	public static String s4_3 = "Eliminate last row of foods \nin the food array";
	public static String s5 = "Another control mode \n\nTap and hold in the empty area \nbelow the foods \nstick will jump to tapped \nlocation and begin piercing";
}
