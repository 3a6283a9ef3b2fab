package cz.fenviren.ecoparkingcz.ui.listener.view;

/**
 * Provides listening for button clicks on keyboard.
 * 
 *
 */
public interface KeyboardButtonListener {

	/**
	 * The pressed key arrives as an int code, not a char.
	 */
	public void onKeyboardClicked(int char_pressed);
}
