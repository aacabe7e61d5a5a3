package com.lf.helper;

import android.content.Intent;

/**
 * Reads back the command that PT_FilterCommandFactory put in an Intent.
 */
public class PT_FilterCommandParser {

    /**
     * -1 when the Intent carries no command.
     */
    public int parseCommandFlag(Intent intent) {
        return intent.getIntExtra(PT_FilterCommandFactory.EXTRA_COMMAND, -1);
    }
}
