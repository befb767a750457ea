/*
 * A backup agent that adds no backup helpers of its own and only defers to the superclass
 * onCreate.
 */
package com.ralvivex.listening;

import android.app.backup.BackupAgentHelper;

public class EngListeningBackupAgent extends BackupAgentHelper {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
