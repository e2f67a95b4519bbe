/*
 * Keeps one mutable current Matrix plus a stack of saved copies, so a caller can push, apply
 * transforms, then pop to restore.
 */
package com.epson.pulsenseview.view.meter;

import android.graphics.Matrix;

import java.util.Stack;

public class MatrixStack
{
	private Stack<Matrix> mStack = new Stack<Matrix>();
	private Matrix currantMatrix = new Matrix();
	
	public MatrixStack(){}
	
	public Matrix getCurrantMatrix()
	{
		return currantMatrix;
	}
	
	public final void pushMatrix()
	{
		// Pushes a copy, so later edits to the current matrix leave the saved state unchanged.
		mStack.push(new Matrix(currantMatrix));
	}
	
	public final void popMatrix()
	{
		// Copies the saved values into the same object, so references from getCurrantMatrix stay
		// valid. Popping an empty stack does nothing.
		if(!mStack.isEmpty()) currantMatrix.set(mStack.pop());
	}
	
	public final void reset()
	{
		mStack.clear();
		currantMatrix.reset();
	}
}
