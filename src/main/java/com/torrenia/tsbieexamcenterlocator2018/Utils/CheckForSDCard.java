package com.torrenia.tsbieexamcenterlocator2018.Utils;

import android.os.Environment;

public class CheckForSDCard
{

	//Check If SD Card is present or not method
	public boolean isSDCardPresent() {

		// Only a writable mount counts; read-only or absent storage gives false.
		if (android.os.Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			return true;
		}
		return false;
	}
}
