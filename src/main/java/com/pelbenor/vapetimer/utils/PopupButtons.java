/*
 * Two constants, RED and BLUE, identifying popup buttons.
 */
package com.pelbenor.vapetimer.utils;

public enum PopupButtons {
    RED ,BLUE
}
