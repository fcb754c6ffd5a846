/*
 * Wraps an ImageManager built from the given context to check for, read and store images by path.
 */
package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.InputStream;

public class MIACacheManager {
	private ImageManager imageManager;
	
	public MIACacheManager(Context context){
		imageManager=new ImageManager(context);
	}
	
	public boolean existImage(String imagePath){
		
		boolean flag = false;
		// Loads the full bitmap only to test that it exists, then recycles it, so callers that
		// want the image must use getImage.
		Bitmap b=imageManager.getImage(imagePath);
		if(b!=null){
			flag=true;
			b.recycle();
		}
		return flag;
	}
	
	public Bitmap getImage(String imagePath){return imageManager.getImage(imagePath);			}
	
	public void putImage(String imagePath,InputStream imageStream){imageManager.putImage(imageStream, imagePath);			}
	
}
