/*
 * Keeps one shared instance that loads typefaces from the fonts directory given by PathManager and
 * parses text-size strings. checkLocalFont fills that directory from the bundled "fonts" assets
 * when it is empty. getFont looks in the directory, then in the assets. getFontByName only
 * searches the directory, so it finds nothing until the copy has run. Both fall back to
 * Typeface.DEFAULT, so callers never get null.
 */
package com.zentetix.framework;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

public class FontManager {
	
    private Context context;
    private static FontManager instance = null;
    
	private FontManager(Context context) {
	    // Keeping the application context instead of the caller's stops this long-lived instance
	    // from holding on to an Activity.
	    this.context = context.getApplicationContext();
	}

	/**
	 * The first caller's context creates the instance, and contexts passed later are ignored.
	 */
	public static FontManager getInstance(Context context) {
	    if (instance == null) {
	    	instance = new FontManager(context);
	    }

	    return instance;
	}
	
	public void checkLocalFont() {

		PathManager pm = PathManager.getInstance(context);
		
		String fontDir = pm.getFontsDir();
		
		File font_dir = new File(fontDir);
			
		// The copy runs when the directory is missing, cannot be listed, or is empty. A single
		// existing file is enough to skip it, so a partly copied set is not filled in.
		if (!font_dir.exists() ||
		     font_dir.listFiles() == null ||
			 font_dir.listFiles().length == 0) {
			
			this.copyDBFileFromAssets();
		}
		
	}
	
    /**
     * Copies every file under assets/fonts into the fonts directory and overwrites existing files.
     * FileUtils.openOutputStream creates missing parent directories. An IOException ends the loop,
     * so the remaining fonts are not copied and only a stack trace is printed.
     */
    private void copyDBFileFromAssets() {
  
    	try {
    		
          	PathManager pm = PathManager.getInstance(context);
    		
    		String fontsDir = pm.getFontsDir();
            
    	    byte[] buffer = new byte[1024];
    		
            String[] files = context.getApplicationContext().getResources()
            		.getAssets().list("fonts");

            for (String file : files) {

            	OutputStream appFont = FileUtils.openOutputStream(new File(fontsDir, file), false);
            	
        	    InputStream assestFont = context.getAssets().open("fonts/" + file);

        	    // Transfer bytes from the input file to the output file
        	    int read;
        	    while ((read = assestFont.read(buffer)) > 0) {
        	       appFont.write(buffer, 0, read);
        	    }
        	    
        	    appFont.close();
        	    assestFont.close();	            	
            }
    	}
    	catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	
    }	
	
    /**
     * Returns 14 for null or unparsable input. For example "16.5" gives 16.5 and "abc" gives 14.
     * Null is logged, but parse failures are silent.
     */
    public float parseTextSize(String size) {
    	
    	float ret = 14;
    	
    	if (size == null) {
    		Logger.logD(FontManager.class.getSimpleName(), new Exception("size value is null"));
     	}
    	else {
    	    try {
    	       ret = Float.parseFloat(size);
     	    }
    	    catch (NumberFormatException e) {
    	    	try {
        	       ret = Integer.parseInt(size);
    	    	}
        	    catch (NumberFormatException ee) {
        	    }
    	    }
    	}
    	
	   return ret;
    	
    };
    
    /**
     * A name without a .ttf or .otf ending gets ".ttf" appended, so "Roboto" becomes "Roboto.ttf".
     * The method tries the fonts directory, then assets/fonts, then Typeface.DEFAULT. A null or
     * empty name returns DEFAULT straight away.
     */
    public Typeface getFont(String fontName) {
    	
		Typeface tf = null;

		if (fontName != null && fontName.length() != 0) {
	
			if (!fontName.endsWith(".ttf") && !fontName.endsWith(".otf")) {
	
				fontName = fontName + ".ttf";
			}
	
			PathManager pm = PathManager.getInstance(this.context);
	
			String fontsDir = pm.getFontsDir();
	
			try {
	
				File fonts = new File(fontsDir);
				File font_ = new File(fonts, fontName);
				// Any exception here leaves tf null, and the asset lookup below then runs.
				tf = Typeface.createFromFile(font_);
		
			}
			catch (Exception e) {
			}
	
			if (tf == null) {
	
				AssetManager assets = context.getAssets();
	
				try {
					tf = Typeface.createFromAsset(assets, "fonts/" + fontName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (tf == null) {
					tf = Typeface.DEFAULT;
				}
				
			}
		}
		else {
			tf = Typeface.DEFAULT;
		}

		return tf;
	}
    
	/**
	 * Compares the text before the first dot, ignoring case, so "opensans" matches "OpenSans.ttf".
	 * A file with no dot never matches. The assets are not searched, and a miss or any exception
	 * yields DEFAULT.
	 */
	public Typeface getFontByName(String fontName) {

		Typeface tf = null;

		if (fontName != null && fontName.length() != 0) {
			
			PathManager pm = PathManager.getInstance(context);
	
			String fontsDir = pm.getFontsDir();
	
			try {
	
				File fonts = new File(fontsDir);
					
				File[] fonts_ = fonts.listFiles();
				for(File font_ : fonts_) {
				     
				     String font_name = font_.getName();
				     if (font_name != null) {
						String[] splitted = font_name.split("\\.");
						// match the file name without its extension
						if (splitted != null && splitted.length > 1 && splitted[0].compareToIgnoreCase(fontName) == 0) {
					  
							tf = Typeface.createFromFile(font_); 
							break;
						}
					 }
				}			
					
			} catch (Exception e) {

			}

			if (tf == null) {
				if (tf == null) {
					tf = Typeface.DEFAULT;
				}
			}
		} else {
			tf = Typeface.DEFAULT;
		}

		return tf;
	}
	    
}
