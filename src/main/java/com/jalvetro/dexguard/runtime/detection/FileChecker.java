/*
 * Keeps a Context and forwards each check to ShellLibrary.shell with that Context and an int,
 * returning its result. The overloads without an int pass 0.
 */
package com.jalvetro.dexguard.runtime.detection;

import android.content.Context;

public class FileChecker {
    private final Context context;

    public FileChecker(Context context) {
        this.context = context;
    }

    public int checkAllFiles() {
        return checkAllFiles(0);
    }

    public int checkFile(String filename) {
        return checkFile(filename, 0);
    }
    
    public int checkAllFiles(int r) {
	    return ShellLibrary.shell(this.context, r);
	}

 	public int checkFile(String filename, int r) {		
		return ShellLibrary.shell(this.context, r);
	}
}
