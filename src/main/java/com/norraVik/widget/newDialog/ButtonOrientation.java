package com.norraVik.widget.newDialog;

/**
 * Chooses how CommonDialogButton places its visible buttons.
 */
public enum ButtonOrientation {
	HORIZONTAL,
	VERTICAL,    //竖直方向
	AUTO        //vertical when the buttons' total width exceeds the available width
}
