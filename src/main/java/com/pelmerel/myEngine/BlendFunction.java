/*
 * Holds a changeable pair of source and destination blend-factor ints, read and set through plain
 * accessors with no checks.
 */
package com.pelmerel.myEngine;

public class BlendFunction
{
	private int _blendFunctionSrc;
	private int _blendFunctionDst;
	
	public BlendFunction(int blendFunctionSrc, int blendFunctionDst)
	{
		_blendFunctionSrc = blendFunctionSrc;
		_blendFunctionDst = blendFunctionDst;
	}
	
	public int getSrc() {
		return _blendFunctionSrc;
	} 
	
	public void setSrc(int blendFunctionSrc) {
		_blendFunctionSrc = blendFunctionSrc;
	}
	
	public int getDst() {
		return _blendFunctionDst;
	}
	
	public void setDst(int blendFunctionDst) {
		_blendFunctionDst = blendFunctionDst;
	}
}
