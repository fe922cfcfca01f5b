package com.winter.mdm;

import android.app.Application;

/** Stand-in for the MM log manager: init only answers the name of the running process. */
public class MMLogManager {

	public static String init(Application application) {
		return Application.getProcessName();
	}
}
