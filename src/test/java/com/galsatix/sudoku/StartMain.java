package com.galsatix.sudoku;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start (README): MainActivity as Android starts it, its log and the calls that
 * reached the game printed. Asserts nothing; run it by name, the ordinary test run leaves it out.
 */
public class StartMain extends AppTestBase {
    @Test
    public void run() {
        // Sends the log to standard output so the run shows what startup logged.
        ShadowLog.stream = System.out;
        start();
        System.out.println("MainActivity resumed; calls that reached the game: " + ShadowNativeGame.CALLS);
    }
}
