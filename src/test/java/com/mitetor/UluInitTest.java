/*
 * Starts the game; Ulu.start itself asserts that the init result reached the game within 20
 * seconds.
 */
package com.mitetor;

import harness.AppRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** MITETOR.init → ULUManager/BaseManager.init → onInitSuccess → the game gets JD_ON_RESULT. */
@RunWith(AppRunner.class)
public class UluInitTest {
    @Test
    public void initReachesTheGame() {
        Ulu.start(); // fails unless JD_ON_RESULT reaches the game
    }
}
