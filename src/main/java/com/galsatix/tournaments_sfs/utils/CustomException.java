package com.galsatix.tournaments_sfs.utils;

import android.content.Context;

/**
 * An error of the tournament zone, by the code the server sends in custom_exception (or a login
 * error code, or a local one such as 1062).
 */
public class CustomException extends Exception {
    public final int code;

    public CustomException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * The message depends on the code alone. Any code not listed gets "Server error".
     */
    public static CustomException parse(int code) {
        return new CustomException(code, describe(code));
    }

    private static String describe(int code) {
        switch (code) {
            case 1: return "Connection to the server failed or was lost";
            case 2: return "This version of the game is too old for the server";
            // Codes that share a case share one message. 1030 and 1031 both give "Leaderboard is
            // not available".
            case 1030:
            case 1031: return "Leaderboard is not available";
            case 1040:
            case 1041:
            case 1042: return "Password change failed";
            case 1050: return "Account is not available";
            case 1060: return "Tournament is over";
            case 1061: return "Score was refused";
            case 1062: return "No current tournament";
            case 1070: return "No reward to collect";
            case 1080: return "Tournament history is not available";
            case 1092: return "Match could not start";
            case 1098: return "Account could not be deleted";
            default: return "Server error";
        }
    }

    /** Text for logs and messages: the code and what it means. */
    public String toString(Context context) {
        // parse(1062) gives "Error 1062: No current tournament".
        return "Error " + code + ": " + getMessage();
    }

    @Override
    public String toString() {
        return "CustomException{code=" + code + ", " + getMessage() + "}";
    }
}
