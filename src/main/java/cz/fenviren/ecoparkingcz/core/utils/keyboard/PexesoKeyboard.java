/*
 * An input method service that shows a custom on-screen keyboard with two layouts, digits and
 * letters, both built from one key map. The layout is chosen from the focused field's input type
 * when the view is first created, and again each time input restarts after that. The command key
 * flips between the layouts by hand. All key presses arrive in onKey, which either changes the
 * keyboard's own state (layout, shift) or writes to the current input connection by committing a
 * character, deleting one or sending Enter. The keyboard, keyboardView, lettersShown and caps
 * fields are shared by these paths.
 */
package cz.fenviren.ecoparkingcz.core.utils.keyboard;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import cz.fenviren.ecoparkingcz.R;

public class PexesoKeyboard extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

    private KeyboardView keyboardView;
    private Keyboard keyboard;
    /**
     * Tracks which layout is showing so the command key knows which one to switch to; every place
     * that draws a layout updates it right after drawing.
     */
    private boolean lettersShown = true;

    /**
     * Shift state, toggled only by the shift key and applied to letters in the default branch of
     * onKey.
     */
    private boolean caps = false;

    /**
     * Set once onCreateInputView has built keyboardView; before that the draw methods would
     * dereference a null view, so onStartInput skips drawing until this is true.
     */
    private boolean createdKeyboard = false;

    @Override
    public View onCreateInputView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.pexeso_keyboard_layout, null);
        keyboardView = (KeyboardView) layout.findViewById(R.id.keyboard);

        // The first layout follows the field that is focused when the view is created.
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        int inputType = editorInfo.inputType;

        if(numberKeyboard(inputType)) {
            drawNumberKeyboard();
            lettersShown = false;
        } else {
            drawLettersKeyboard();
            lettersShown = true;
        }
        createdKeyboard = true;

        return layout;
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        // Returning false keeps the keyboard out of fullscreen extract mode, for example in
        // landscape.
        return false;
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        super.onFinishInputView(finishingInput);
    }

    @Override
    public void onInitializeInterface() {
        super.onInitializeInterface();
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);

        // onStartInput can run before the view exists; in that case the layout is picked later, in
        // onCreateInputView.
        if(createdKeyboard) {
            int inputType = attribute.inputType;

            if(numberKeyboard(inputType)) {
                drawNumberKeyboard();
                lettersShown = false;
            } else {
                drawLettersKeyboard();
                lettersShown = true;
            }
        }
    }


    /**
     * The press, release, text and swipe callbacks are required by the listener interface and do
     * nothing here; all input is handled in onKey.
     */
    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        InputConnection inputConnection = getCurrentInputConnection();

        // Codes not matched below fall to the default branch and are committed as characters,
        // including any other negative code.
        switch (primaryCode) {
            // Command key to switch between letters and numbers
            case -100:
                if(lettersShown) {
                    drawNumberKeyboard();
                    lettersShown = false;
                } else {
                    drawLettersKeyboard();
                    lettersShown = true;
                }
                break;
            // Shift key to switch between caps and non-caps
            case Keyboard.KEYCODE_SHIFT:
                caps = !caps;
                // setShifted changes the shift state of the current keyboard, and
                // invalidateAllKeys redraws the keys so the new labels show.
                keyboard.setShifted(caps);
                keyboardView.invalidateAllKeys();
                break;

            // Delete character
            case Keyboard.KEYCODE_DELETE:
                // Removes one character before the cursor and none after it.
                inputConnection.deleteSurroundingText(1, 0);
                break;

            // Pressing enter
            case Keyboard.KEYCODE_DONE:
                // Sends a key-down Enter event followed by the matching key-up.
                inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                break;
            default:
                char code = (char)primaryCode;
                // Only letters are uppercased when caps is on: the code for 'a' commits "A", while
                // digits and punctuation pass through unchanged.
                if(Character.isLetter(code) && caps) {
                    code = Character.toUpperCase(code);
                }
                // A newCursorPosition of 1 leaves the cursor just after the committed text.
                inputConnection.commitText(String.valueOf(code), 1);
        }
    }

    /**
     * Builds a fresh Keyboard from the shared key map, with the mode argument choosing the number
     * rows, and reattaches this service as the listener. drawLettersKeyboard does the same with
     * the letter mode.
     */
    public void drawNumberKeyboard() {
        // Create the Keyboard
        keyboard = new Keyboard(this, R.xml.pexeso_keyboard_map, R.integer.pex_keyboard_number);
        // Attach the keyboard to the view
        keyboardView.setKeyboard(keyboard);                 //keyboard nastavis
        // Listen for events
        keyboardView.setOnKeyboardActionListener(this);     //posluchac klaves
        // Dont show the preview
        keyboardView.setPreviewEnabled(false);
        // Forces a redraw so that no keys of the previous layout remain on screen.
        keyboardView.invalidateAllKeys();
    }

    public void drawLettersKeyboard() {
        // Create the Keyboard
        keyboard = new Keyboard(this, R.xml.pexeso_keyboard_map, R.integer.pex_keyboard_normal);
        // Attach the keyboard to the view
        keyboardView.setKeyboard(keyboard);
        // Listen for events
        keyboardView.setOnKeyboardActionListener(this);
        // Dont show the preview
        keyboardView.setPreviewEnabled(false);
        keyboardView.invalidateAllKeys();
    }

    /**
     * Matches any input type whose class is number, whatever its flags or variation, plus the
     * bare number flags.
     */
    private boolean numberKeyboard(int inputType) {
        // A phone field (TYPE_CLASS_PHONE) masks to the phone class and gets letters, while
        // TYPE_CLASS_NUMBER with the password variation still masks to the number class and gets
        // digits.
        if((inputType & EditorInfo.TYPE_MASK_CLASS) == EditorInfo.TYPE_CLASS_NUMBER
                || inputType == EditorInfo.TYPE_CLASS_NUMBER || inputType == EditorInfo.TYPE_NUMBER_FLAG_DECIMAL
                || inputType == EditorInfo.TYPE_NUMBER_FLAG_SIGNED
                || inputType == (EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL))
            return true;
        else return false;
    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }


}
