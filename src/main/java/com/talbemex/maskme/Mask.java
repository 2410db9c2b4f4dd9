/*
 * Holds one mask bitmap with its id, a 100 by 100 default size, position values and rotation.
 */
package com.talbemex.maskme;

import android.graphics.Bitmap;

//Single Mask element
public class Mask
{
	public Bitmap image;
	public int imageId;
	public int width  = 100;
	public int height = 100;
	
	float positionX,positionY,max,min;
	public int rotation = 0;
	
}
