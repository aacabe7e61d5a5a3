package com.lf.helper;

import android.content.Context;
import android.content.Intent;

import com.lf.service.PT_ScreenFilterService;

/**
 * Builds the Intent that carries a command to PT_ScreenFilterService.
 */
public class PT_FilterCommandFactory {

    public static final String EXTRA_COMMAND = "command";
    /**
     * Command 0 starts the filter, or refreshes it when it already shows; command 1 stops it.
     */
    public static final int COMMAND_ON = 0;

    private Context mContext;

    public PT_FilterCommandFactory(Context context) {
        mContext = context;
    }

    public Intent createCommand(int screenFilterCommand) {
        Intent command = new Intent(mContext, PT_ScreenFilterService.class);
        command.putExtra(EXTRA_COMMAND, screenFilterCommand);
        return command;
    }
}
