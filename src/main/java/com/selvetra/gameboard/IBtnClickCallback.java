/*
 * Receives clicks on the Unity board's left and right bottom buttons.
 */
package com.selvetra.gameboard;

public interface IBtnClickCallback
{

    void LeftBtnClick();

    void RightBtnClick();


}
