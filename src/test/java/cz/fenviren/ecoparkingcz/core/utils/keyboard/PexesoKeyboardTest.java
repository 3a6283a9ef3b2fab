package cz.fenviren.ecoparkingcz.core.utils.keyboard;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.widget.EditText;

import cz.fenviren.ecoparkingcz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app keyboard, bound to a text field, commits the keys pressed on its letters and numbers
 * layouts into the field.
 */
@RunWith(RobolectricTestRunner.class)
public class PexesoKeyboardTest {

    private KeyboardView keyboardView;

    /** Presses the key with this label on the layout shown, as KeyboardView does on a touch. */
    private void press(String label) {
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
            if (label.contentEquals(key.label)) {
                KeyboardView.OnKeyboardActionListener listener = ReflectionHelpers.callInstanceMethod(keyboardView, "getOnKeyboardActionListener");
                listener.onKey(key.codes[0], key.codes);
                return;
            }
        }
        throw new AssertionError("no key " + label);
    }

    /** The keyboard bound to a new field of this input type; returns the field. */
    private EditText bind(PexesoKeyboard ime, int inputType) {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setInputType(inputType);
        EditorInfo editorInfo = new EditorInfo();
        // what the system hands an input method when a field gets the focus
        ReflectionHelpers.setField(ime, "mStartedInputConnection", field.onCreateInputConnection(editorInfo));
        ReflectionHelpers.setField(ime, "mInputEditorInfo", editorInfo);
        if (keyboardView == null) {
            keyboardView = ime.onCreateInputView().findViewById(R.id.keyboard);
        } else {
            ime.onStartInput(editorInfo, false);
        }
        return field;
    }

    @Test
    public void keysPressedAreCommittedIntoTheField() throws Exception {
        // the system lists it among the input methods
        ResolveInfo service = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(new Intent(InputMethod.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
        assertEquals(Manifest.permission.BIND_INPUT_METHOD, service.serviceInfo.permission);
        assertEquals(1, new InputMethodInfo(RuntimeEnvironment.getApplication(), service).getSubtypeCount());

        PexesoKeyboard ime = Robolectric.buildService(PexesoKeyboard.class).create().get();
        EditText field = bind(ime, InputType.TYPE_CLASS_TEXT);

        press("⇧");
        press("p");
        press("⇧");
        press("a");
        press("r");
        press("k");
        press("x");
        press("⌫");
        press("123");
        press("7");
        press("0");

        assertEquals("Park70", field.getText().toString());
    }

    @Test
    public void numberFieldsOpenOnTheDigits() {
        PexesoKeyboard ime = Robolectric.buildService(PexesoKeyboard.class).create().get();
        EditText text = bind(ime, InputType.TYPE_CLASS_TEXT);
        press("q");
        EditText price = bind(ime, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        press("4");
        press(".");
        press("5");

        assertEquals("q", text.getText().toString());
        assertEquals("4.5", price.getText().toString());
    }
}
