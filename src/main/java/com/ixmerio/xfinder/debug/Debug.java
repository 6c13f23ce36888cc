/*
 * Appends a line of text to a log file on external storage, only when that storage is mounted;
 * write errors are printed and otherwise ignored.
 */
package com.ixmerio.xfinder.debug;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Debug {
	//仅供调试使用
	public static void Log(String str)
	{
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File myDirectory = new File("/sdcard/XFinder");
			if(!myDirectory.exists())
			{
				// The folder is created first because FileWriter cannot create missing parent
				// folders.
				myDirectory.mkdirs();
			}
			File myFile = new File("/sdcard/XFinder/log.txt");	
			try {
				// Append mode keeps earlier entries; each call adds its text plus a space and a
				// newline.
				FileWriter fw=new FileWriter(myFile.getAbsolutePath(),true);
				fw.write(str+" \n");
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
	}
}
