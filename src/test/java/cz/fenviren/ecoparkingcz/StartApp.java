/*
 * The start command (README; `mvn -B test -Pstart`, kept out of the normal test run): starts the
 * app under Robolectric as Android would, with the outside servers' stand-ins running: App, then the
 * activity of the manifest's MAIN/LAUNCHER intent, then each activity the app starts next. Each
 * screen it shows (with its dialog on top, if one is open) is saved as a PNG under target/screens/.
 * It types and clicks only where a screen waits for the user (the wizard's Next, the registration
 * form, the admin password, the user and password of the login, the opening cash and car count);
 * where the app starts nothing more, the run ends.
 */
package cz.fenviren.ecoparkingcz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.ui.activity.LoginActivity;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallStepperActivity;
import cz.fenviren.ecoparkingcz.ui.activity.install.RegistrationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class StartApp {

    private final File dir = new File("target/screens");
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> current;
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private int shots;
    private String lastToast;

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void startFromTheLauncher() throws Exception {
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        log("servers: " + StubServers.start());

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        log("launcher: " + next.getComponent().getClassName());
        while (next != null) {
            start(next);
            act(current.get());
            next = waitForNextActivity();
        }
        log("the app starts no further screen; " + shots + " screens in " + dir.getAbsolutePath());
    }

    /** Starts the activity as Android would: the one shown so far is paused, then stopped. */
    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        log("start " + type.getSimpleName());
        ActivityController<? extends Activity> previous = current;
        if (previous != null && !previous.get().isFinishing()) {
            previous.pause();
        }
        current = Robolectric.buildActivity(type, intent).setup();
        running.add(current);
        if (previous != null && !previous.get().isFinishing()) {
            previous.stop();
        }
        settle();
    }

    /** What a user does on the screens that wait for input; other screens are only looked at. */
    private void act(Activity activity) throws Exception {
        if (activity instanceof InstallStepperActivity) {
            wizard(activity);
        } else if (activity instanceof RegistrationActivity) {
            registration(activity);
        } else if (activity instanceof LoginActivity) {
            login(activity);
        } else {
            shot(activity);
        }
    }

    private void wizard(Activity wizard) throws Exception {
        String[] steps = {"wizard-app-type", "wizard-company", "wizard-licence", "wizard-printers"};
        for (String step : steps) {
            if (wizard.isFinishing()) {
                return;
            }
            if (step.equals("wizard-licence")) {
                shot(wizard, step);
                type(wizard, R.id.regName, "Jan");
                type(wizard, R.id.regSurname, "Novak");
                type(wizard, R.id.company, "Parkoviste Novak");
                type(wizard, R.id.regEmail, "jan.novak@example.com");
                type(wizard, R.id.regPhone, "+420 601 234 567");
                type(wizard, R.id.regPsc, "11000");
                ((CheckBox) wizard.findViewById(R.id.condition_box)).setChecked(true);
                shot(wizard, step + "-filled");
            } else {
                shot(wizard, step);
            }
            click(wizard.findViewById(R.id.stepper_next));
        }
    }

    private void registration(Activity registration) throws Exception {
        shot(registration);
        type(registration, R.id.regName, "Jan");
        type(registration, R.id.regSurname, "Novak");
        type(registration, R.id.regEmail, "jan.novak@example.com");
        type(registration, R.id.regPhone, "+420 601 234 567");
        type(registration, R.id.regPsc, "11000");
        ((CheckBox) registration.findViewById(R.id.condition_box)).setChecked(true);
        shot(registration, "registration-filled");
        click(registration.findViewById(R.id.button_register_nonPaid));

        AlertDialog password = waitForDialog(AlertDialog.class);
        shot(registration, "admin-password");
        ((EditText) password.findViewById(R.id.adminPassword)).setText("1234");
        ((EditText) password.findViewById(R.id.adminPasswordConfirmation)).setText("1234");
        click(password.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private void login(Activity login) throws Exception {
        shot(login);
        ListView users = login.findViewById(R.id.login_users);
        if (users.getCount() == 0) {
            return;
        }
        users.performItemClick(users.getChildAt(0), 0, users.getItemIdAtPosition(0));
        settle();
        MaterialDialog password = waitForDialog(MaterialDialog.class);
        password.getInputEditText().setText("1234");
        shot(login, "login-password");
        click(password.getActionButton(DialogAction.POSITIVE));

        MaterialDialog cash = waitForDialog(MaterialDialog.class, password);
        ((EditText) cash.findViewById(R.id.edit_text)).setText("500");
        shot(login, "opening-cash");
        click(cash.getActionButton(DialogAction.POSITIVE));

        MaterialDialog cars = waitForDialog(MaterialDialog.class, cash);
        ((EditText) cars.findViewById(R.id.edit_text)).setText("3");
        shot(login, "opening-cars");
        click(cars.getActionButton(DialogAction.POSITIVE));
    }

    private Intent waitForNextActivity() throws InterruptedException {
        Intent next = null;
        long end = System.currentTimeMillis() + 15000;
        while (next == null && System.currentTimeMillis() < end) {
            settle();
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            }
        }
        settle();
        return next;
    }

    private <T extends Dialog> T waitForDialog(Class<T> type) throws InterruptedException {
        return waitForDialog(type, null);
    }

    /** The dialog of the given type shown on top, other than the one given. */
    private <T extends Dialog> T waitForDialog(Class<T> type, Dialog not) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            settle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (type.isInstance(dialog) && dialog != not && dialog.isShowing()) {
                return type.cast(dialog);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " was shown");
    }

    private void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(View view) throws InterruptedException {
        view.performClick();
        settle();
    }

    /**
     * Runs what is due on the main thread, gives background work (requests) a moment and lets
     * animations end; an activity that finished is destroyed, as Android does.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (Iterator<ActivityController<? extends Activity>> it = running.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                log("finished " + controller.get().getClass().getSimpleName());
                controller.close();
                it.remove();
            }
        }
        ShadowLooper.idleMainLooper();
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            log("toast: " + toast);
            lastToast = toast;
        }
    }

    private void shot(Activity activity) throws Exception {
        shot(activity, activity.getClass().getSimpleName());
    }

    /** Draws the activity's window and, centred on it, the dialog shown on top, if any. */
    private void shot(Activity activity, String name) throws Exception {
        settle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.jumpDrawablesToCurrentState(); // e.g. a check box drawn ticked, not at its animation's start
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            window.jumpDrawablesToCurrentState();
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.save();
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        log("screen " + file.getName());
    }

    private static void log(String line) {
        System.out.println("[start] " + line);
    }
}
