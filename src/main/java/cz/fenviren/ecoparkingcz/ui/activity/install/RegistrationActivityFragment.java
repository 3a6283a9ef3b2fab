/*
 * Collects a user's registration details, checks them, stores a local user with full permissions
 * and then may ask for an admin password before handing control to the install activity's online
 * licence check. Pressing the register button runs validateForm, which calls reg only when every
 * field passes. reg shows a blocking progress dialog, writes the user and several preferences,
 * then calls setupAdminPassword, which closes that progress dialog and opens the password dialog.
 * The progress dialog is shared through the field matt and is also closed by a failed API call or
 * an error response. The API callbacks store a licence key from a successful registration reply or
 * clear the cdkey flag on failure.
 */
package cz.fenviren.ecoparkingcz.ui.activity.install;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.RegistrationLicenceResponse;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.RegistrationPost;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.utils.PasswordWatcher;
import cz.fenviren.ecoparkingcz.core.utils.account.AccountUtils;
import cz.fenviren.ecoparkingcz.core.utils.api.AppType;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.utils.ValidationKt;

/**
 * Fragment for {@link RegistrationActivity} containing registration fields.
 */
public class RegistrationActivityFragment extends Fragment implements APICallListener {
    /**
     * Handed each task back in onAPICallRespond once its response has been handled.
     */
    private APICallManager mAPICallManager;

    /**
     * Kept from onCreateView so that setupAdminPassword can inflate the password dialog layout
     * later, outside the view creation callbacks.
     */
    private LayoutInflater mInflater;

    /**
     * Input fields, bound in onViewCreated; they are read by the validation lambdas and again by
     * reg, so they must be bound before the register button can be pressed.
     */
    private EditText name;
    private EditText surname;
    private EditText email;
    private EditText tel;
    private EditText psc;
    /**
     * Acceptance of the licence terms; validateForm ignores it, so an unchecked box is only caught
     * in reg, which then shows the fill_more toast.
     */
    private CheckBox condition;
    /**
     * Indeterminate progress dialog created by makeProgress; it stays null until reg runs, which
     * is why setupAdminPassword checks it before dismissing.
     */
    private MaterialDialog matt;
    /**
     * Full text of the licence agreement, shown unchanged in a scrollable dialog when the terms
     * link is tapped.
     */
    private String text = "PŘED SPUŠTĚNÍM INSTALACE SI PŘEČTĚTE NÁSLEDUJÍCÍ UJEDNÁNÍ:\n" +
            "\n" +
            "\n" +
            "Licenční ujednání k software společnosti Vzorová firma k.s. \n" +
            "\n" +
            "\n" +
            "Zakoupením tohoto software jste získali právo užít software Profesionální parkovací systém EcoPARKING za podmínek dále v tomto licenčním ujednání uvedených. Zakoupením tohoto software jste se nestali jeho vlastníky, ale za splnění dále uvedených podmínek jeho oprávněnými uživateli. \n" +
            "\n" +
            "Software Profesionální parkovací systém EcoPARKING je chráněn jako autorské dílo a nakládání s ním je upraveno příslušnými právními předpisy, zejména Autorským zákonem. Toto licenční ujednání podrobně upravuje podmínky užívání software Profesionální parkovací systém EcoPARKING.\n" +
            "\n" +
            "\n" +
            "1. Základní ustanovení\n" +
            "\n" +
            "Software Profesionální parkovací systém EcoPARKING (dále jen „software“) je majetkem společnosti Vzorová firma k.s., IČO: 12345678, se sídlem Vzorovice, Příkladová 1, PSČ 000 00, Česká republika zapsané v obchodním rejstříku Městského soudu v Praze. Společnosti Vzorová firma k.s. výlučně náleží výkon majetkových práv, jež jsou spojena s tímto software. Práva společnosti Vzorová firma k.s. jsou chráněna platnými právními předpisy, zejména Autorským zákonem.\n" +
            "\n" +
            "Společnost Vzorová firma k.s. umožňuje užívání software na základě licence, která je poskytována za sjednanou odměnu. Podmínky poskytnutí licence jsou stanoveny dále v tomto ujednání, zejména je zde vymezen rozsah práva software užít. \n" +
            "\n" +
            "\n" +
            "2. Licenční podmínky\n" +
            "\n" +
            "Společnost Vzorová firma k.s. Vám poskytuje licenci k užívání software jako nevýhradní, na sjednanou dobu.  Licence Vás opravňuje k vytvoření, používání nebo instalaci rozmnoženiny software na jednom počítači nebo na sestavě počítačů, která je přesně vymezena v nabývacím dokladu. Jste povinni se zdržet vytvoření, používání nebo instalace rozmnoženiny software na vyšším počtu počítačů, než kolik je stanoveno v souladu s tímto licenčním ujednáním. Pro každou další rozmnoženinu či kopii software musíte mít další licenci.\n" +
            "\n" +
            "Software je považován za užívaný v případě přístupu, zobrazování, otevírání či spouštění instalovaného produktu, bez ohledu na medium přístupu k produktu (např. bezdiskové stanice, terminál, samostatný počítač atd.).\n" +
            "\n" +
            "Pod termínem počítač se rozumí zejména klientské hardwarová zařízení, samostatné počítače, pracovní stanice, terminály, kapesní PC, pagery, \"smart\" telefony nebo další digitální elektronická zařízení, která umožní, aby na nich byl užíván software společnosti Vzorová firma k.s.\n" +
            "\n" +
            "Nejste oprávněni poskytnout licenci nebo oprávnění tvořící součást licence zcela ani z části třetí osobě, zejména nejste oprávněni postoupit, přenechat, zapůjčit, zpřístupnit či umožnit jakékoli užívání, či jinak dočasně ani trvale poskytnout oprávnění tvořící součást licence nebo licenci třetím osobám.\n" +
            "\n" +
            "Jste povinni se zdržet jakéhokoli jednání, kterým by došlo k jakékoli úpravě či změně software, jeho zdrojového kódu, jeho názvu či označení autora.\n" +
            "\n" +
            "Software nesmíte žádným způsobem upravovat, analyzovat či jinak do něj zasahovat nebo jej přizpůsobovat k jinému než stanovenému užití, a to bez ohledu k jakému účelu mají být tyto činnosti prováděny. Porušením této povinnosti, vzniká společnosti Vzorová firma k.s. právo na smluvní pokutu ve výši  50 000,- Kč za každé jednotlivé porušenídvojnásobku licenční odměny za poskytnutí software. Společnost Vzorová firma k.s. je oprávněna vedle smluvní pokuty požadovat i náhradu škody v plném rozsahu. Jste povinni provést taková opatření, aby povinnosti uvedené v tomto odstavci neporušili ani Vaši zaměstnanci ani jiné Vámi sjednané třetí osoby.\n" +
            "\n" +
            "Jste-li oprávněni společností Vzorová firma k.s. k prodeji či jinému zcizení počítače, na kterém je software nainstalován, jste povinni zajistit, aby rozmnoženina software na tomto počítači byla zcela vymazána. Toto ustanovení se vztahuje i na pouhou část počítače (např. prodej harddisku).\n" +
            "\n" +
            "Souhlas s podmínkami tohoto licenčního ujednání je vyjádřen tím, že se software nainstaluje, kopíruje, načte, otevře nebo jinak použije. \n" +
            "\n" +
            "Obsah textu tohoto licenčního ujednání je předkládán k odsouhlasení před započetím instalace software. Pokud s podmínkami tohoto licenčního ujednání nesouhlasíte, softwarový produkt nesmíte instalovat ani jakkoli používat.\n" +
            "\n" +
            "Porušením výše uvedených licenčních podmínek ztrácíte právo k užití software a společnosti Vzorová firma k.s. vzniká právo uplatnit veškeré právní kroky k zamezení neoprávněného užívání software.\n" +
            "\n" +
            "Instalací, kopírováním, načtením, otevřením nebo jiným použitím software udělujete společnosti Vzorová firma k.s. výslovný souhlas se zpracováním veškerých Vámi poskytnutých údajů, které nemají povahu osobních či citlivých údajů (např. druh objednaného nápoje, pokrmu, výše útraty, den objednávky apod.), a to za účelem jejich zařazení do databáze a využití pro vnitřní potřeby společnosti Ukázka Group, jakož i dalšího reklamního či marketingového využití včetně poskytnutí těchto údajů třetím osobám. Tento souhlas se uděluje na dobu trvání smluvního vztahu mezi Vámi a společností Ukázka Group a může být z Vaší strany kdykoliv odvolán.\n" +
            "\n" +
            "3. Záruka a odpovědnost\n" +
            "\n" +
            "Společnost Vzorová firma k.s. prohlašuje, že software má všechny deklarované obsahové a funkční vlastnosti odpovídající úrovni uváděné v doprovodném písemném materiálu společnosti Vzorová firma k.s. Společnost Vzorová firma k.s. Vám nezaručuje, že software bude fungovat bez přerušení a že je kompatibilní se všemi počítačovými programy nebo počítačovými komponenty.\n" +
            "\n" +
            "Software je navržen a nabízen jako produkt obecného určení a nikoliv pro konkrétní účel. Společnost Vzorová firma k.s. upozorňuje, že žádný produkt není bezchybný, zejména v souvislosti s užíváním dalších produktů typu software, možností uživatelských zásahů, a proto společnost Vzorová firma k.s. doporučuje pravidelné zálohování dat. Společnost Vzorová firma k.s. Vám neodpovídá za kompatibilní fungování software s jiným software, který na svých zařízeních užíváte. Rovněž společnost Vzorová firma k.s. neodpovídá za případný negativní vliv software na fungování jiného software na Vašich zařízeních.\n" +
            "\n" +
            "Společnost Vzorová firma k.s. Vám poskytuje záruku, že software bude řádně pracovat v souladu s doprovodným písemným materiálem po dobu 30 dní od doby převzetí. Poskytnutá záruka pozbývá platnosti, pokud byla porucha software způsobena nehodou, špatným nebo nesprávným užíváním. \n" +
            "\n" +
            "Vady, jiné chyby či nefunkčnost software jste povinni reklamovat bez zbytečného odkladu po jejich zjištění, nejpozději do 3 pracovních dnů. Na uplatněné vady nebude brán zřetel, pokud nebyly uplatněny řádně a včas v souladu s tímto licenčním ujednáním, byly způsobeny nehodou, nesprávným použitím software nebo jeho zneužitím či při snaze o jeho zneužití.\n" +
            "\n" +
            "V případě řádně uplatněné vady máte nárok dle volby společnosti Vzorová firma k.s. na opravu či výměnu software, který nesplňuje podmínky poskytnuté záruky. Při uplatnění Vašeho nároku jste povinni předložit společnosti Vzorová firma k.s. řádný doklad o koupi software od společnosti Vzorová firma k.s. či jí autorizovaných prodejců. \n" +
            "\n" +
            "Společnost Vzorová firma k.s. nenese jakoukoli odpovědnost za škodu, vady, nefunkčnost či chyby způsobené nevhodnou instalací software, zejména jeli instalován v rozporu s doporučenými požadavky společnosti Vzorová firma k.s. \n" +
            "\n" +
            "Jste povinni zajistit odbornou způsobilost osob užívajících software. Společnost Vzorová firma k.s. neodpovídá za ztrátu či znehodnocení Vašich dat, ke které dojde užíváním software.\n" +
            "\n" +
            "Společnost Vzorová firma k.s. neodpovídá za skutečnost, že software v sobě neobsahuje případné legislativní změny, které nebyly společnosti Vzorová firma k.s. známy v okamžiku výroby software, nebo že nepracuje na hardwaru, který nebyl dostupný v okamžiku výroby programu.\n" +
            "\n" +
            "Společnost Vzorová firma k.s. nenese jakoukoli odpovědnost za přímé i nepřímé škody způsobené nevhodným použitím, nehodou a zneužitím software včetně škod a nákladů souvisejících s ušlým ziskem, ztrátou dobrého jména, dat nebo počítačových programů. Nevhodností podle tohoto ustanovení se rozumí zejména jednání nebo opomenutí jednání v rozporu s těmito licenčními podmínkami, pokyny, doporučeními či doprovodným písemným materiálem společnosti Vzorová firma k.s. nebo jiných výrobců. \n" +
            "\n" +
            "Společnost Vzorová firma k.s. nenese jakoukoli odpovědnost za škodu, jež převyšuje škodu, kterou v době uzavření licenční smlouvy jako možný důsledek porušení své povinnosti předvídala nebo kterou bylo možné předvídat s přihlédnutím ke skutečnostem, jež v uvedené době společnost Vzorová firma k.s. znala nebo měla znát při zachování obvyklé péče. \n" +
            "\n" +
            "Odpovědnost společnosti Vzorová firma k.s. je pro všechny případy vyplývající ze vzájemného obchodního vztahu omezena do výše sjednané odměny za poskytnutí licence. \n" +
            "\n" +
            "\n" +
            "4. Ochrana dat a informací\n" +
            "\n" +
            "Software, jeho doprovodný písemný materiál a jeho další součásti a příslušenství představují důvěrné informace společnosti Vzorová firma k.s., jež jsou určeny pouze Vám a nikoliv třetím osobám. Sdělení těchto informací třetím osobám může mít za následek vznik škody, kterou je společnost Vzorová firma k.s. připravena uplatnit vůči osobám, jejichž konáním nebo opomenutím došlo ke vzniku škody.\n" +
            "\n" +
            "\n" +
            "5. Závěrečná ustanovení\n" +
            "\n" +
            "Licenční podmínky obsažené v tomto licenčním ujednání se řídí právním řádem České republiky a případné spory budou řešeny podle práva České republiky a českými soudy.\n" +
            "\n" +
            "Stanoví-li písemně uzavřená smlouva mezi Vámi a společností Vzorová firma k.s. odlišné podmínky od těchto licenčních podmínek, má přednost písemně uzavřená smlouva. ";

    /**
     * Inflates the registration layout; passing false leaves attaching the view to the container
     * to the fragment machinery.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;

        return inflater.inflate(R.layout.fragment_registration, container, false);
    }

    /**
     * Binds the input fields and wires the terms link and the register button once the layout
     * exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        name = view.findViewById(R.id.regName);
        surname = view.findViewById(R.id.regSurname);
        email = view.findViewById(R.id.regEmail);
        tel = view.findViewById(R.id.regPhone);
        psc = view.findViewById(R.id.regPsc);
        condition = view.findViewById(R.id.condition_box);

        // Tapping the terms text opens a dialog with the licence text whose OK button only closes
        // it; it does not tick the checkbox.
        TextView conditionText = view.findViewById(R.id.condition_text_link);
        conditionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(getActivity())
                        .content(text)
                        .positiveText(R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        // The register button only starts validation; all further work happens in validateForm and
        // reg.
        View registerNonPaid = view.findViewById(R.id.button_register_nonPaid);
        registerNonPaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateForm();
            }
        });
    }

    /**
     * Runs every check before combining the results, so each invalid field gets its own error
     * message in a single pass rather than stopping at the first failure.
     */
    public void validateForm() {
        // A name of one character such as "A" fails and "Al" passes, because the lambda requires a
        // length above 1.
        boolean nameVal = ValidationKt.validate(name,
                getResources().getString(R.string.validation_name),
                str -> str.length() > 1);

        boolean lastNameVal = ValidationKt.validate(surname,
                getResources().getString(R.string.validation_surname),
                str -> str.length() > 1);

        // The lambda ignores its argument and matches the whole email field text against the
        // platform email pattern.
        boolean emailVal = ValidationKt.validate(email,
                getResources().getString(R.string.validation_mail),
                str -> Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches());

        // The lambda reads the phone field directly; "+420 123 456 789" passes as an optional
        // "+420 " prefix, then 123, 456 and 789 with single separators, and "123456789" passes
        // without separators, while "12345678" fails because the last group needs three or four
        // digits.
        boolean telVal = ValidationKt.validate(tel,
                getResources().getString(R.string.validation_phone),
                str -> tel.getText().toString().matches("^(\\+\\d{1,3}( )?)?((\\(\\d{3}\\))|\\d{3})[- .]?\\d{3}[- .]?\\d{3,4}$"));

        // Accepts postal codes of 4 to 10 characters, so "110 00", six characters with the space,
        // passes and "110" fails.
        boolean pscVal = ValidationKt.validate(psc,
                getResources().getString(R.string.validation_postal_code),
                str -> str.length() > 3 && str.length() < 11);

        // The results are joined only here, after all five validate calls have already run.
        if (nameVal && lastNameVal && emailVal && telVal && pscVal) {
            reg();
        }
    }

    /**
     * Re-checks that every field is non-empty and that the terms checkbox is ticked, then requires
     * network access before creating the user; failing either test only shows a toast and leaves
     * the form as it is.
     */
    public void reg() {
        if (!name.getText().toString().equals("") && !email.getText().toString().equals("") && !surname.getText().toString().equals("") && !tel.getText().toString().equals("") && !psc.getText().toString().equals("") && condition.isChecked()) {
            if (NetworkingUtils.INSTANCE.isOnline()) {
                // Opens the blocking progress dialog first; when reg runs from the button click on
                // the UI thread, runOnUiThread executes at once, so matt is set before
                // setupAdminPassword looks at it.
                makeProgress();
                // Stores a placeholder licence key; a real one is written by
                // handleRegistationResponse when a registration reply succeeds.
                PrefUtils.setLicenceKey("FAKELICENCE");
                User user = new User();
                // Stores the default password string unencrypted; setupAdminPassword compares the
                // stored value with the encrypted form of the same string to decide whether to ask
                // for a new password.
                user.setEncryptedPassword("512256128643216842");
                // First and last name are joined with a single space, so "Jan" and "Novak" become
                // "Jan Novak".
                user.setName(name.getText().toString() + ' ' + surname.getText().toString());
                user.setDeleted(false);
                // The postal code is the only address data collected, so it goes into the address
                // field.
                user.setAddress(psc.getText().toString());
                user.setAppType(AppType.PARK);
                user.setRole(User.UserRole.CMS);
                user.setGsm(tel.getText().toString());
                user.setEmail(email.getText().toString());
                user.setFullPermissions();
                // Saved through AppStorage before setupAdminPassword reads the default user back
                // from it.
                AppStorage.UserHandler.createOrUpdate(user);
                // The email is written to two preferences, for the user's own address and for the
                // statistics email, and the phone number to a third.
                PrefUtils.setMyEmail(email.getText().toString());
                PrefUtils.setPhoneNumber(tel.getText().toString());
                PrefUtils.setSendEmailStatEmail(email.getText().toString());
                setupAdminPassword();
            } else {
                Toast.makeText(App.getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(App.getContext(), R.string.fill_more, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for an admin password only when a default user exists and its stored password equals
     * the encrypted default string; otherwise it just closes the progress dialog and does nothing
     * more. Note that matt is dismissed before the comparison, so the progress dialog closes even
     * when no password dialog follows.
     */
    private void setupAdminPassword() {
        final User user = AppStorage.UserHandler.getDefaultUser();
        if (user != null) {
            if (matt != null)
                matt.dismiss();
            String password = user.getEncryptedPassword();
            String adminPassword = AccountUtils.encryptPassword("512256128643216842");
            if (adminPassword.equals(password)) {
                View dialogContentView = mInflater.inflate(R.layout.view_setup_admin_password, null);
                final EditText input1 = dialogContentView.findViewById(R.id.adminPassword);
                final EditText input2 = dialogContentView.findViewById(R.id.adminPasswordConfirmation);

                // Both fields get a password watcher built for them with the activity as context;
                // acceptance is still decided only by the OK button handler.
                input1.addTextChangedListener(PasswordWatcher.getExistingPasswordTextWatcher(input1, getActivity()));
                input2.addTextChangedListener(PasswordWatcher.getExistingPasswordTextWatcher(input2, getActivity()));

                // The positive button gets a null listener here and a real one in the show
                // listener, because a listener set through the builder would close the dialog on
                // every press, even for invalid input.
                final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.admin_password_dialog_title))
                        .setPositiveButton(getString(R.string.admin_password_dialog_ok), null)
                        .setView(dialogContentView)
                        .create();

                // getButton returns the button only once the dialog is shown, so the click handler
                // must be attached in onShow.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String passwordInput1 = input1.getText().toString();
                                String passwordInput2 = input2.getText().toString();
                                // Accepts only a non-empty password typed the same in both fields;
                                // otherwise the dialog stays open and a toast explains the error.
                                if (!passwordInput1.isEmpty() && passwordInput1.equals(passwordInput2)) {
                                    dialog.dismiss();
                                    // Stores the encrypted new password and zeroes the last click,
                                    // average time and click count before saving through AppCache
                                    // and starting the install activity's online licence check.
                                    user.setEncryptedPassword(AccountUtils.encryptPassword(passwordInput1));
                                    user.setLastClick(0L);
                                    user.setAvarageTime(0L);
                                    user.setClicks(0L);
                                    AppCache.UserHandler.update(user);
                                    ((InstallActivity) InstallActivity.getContext()).checkLicenceKey2Online();
                                } else {
                                    Toast.makeText(App.getContext(), getString(R.string.admin_password_dialog_error), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
                // Pressing Done on the keyboard in the confirmation field runs the same OK
                // handler; other editor actions return false so the default handling still
                // applies.
                input2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                            handled = true;
                        }
                        return handled;
                    }
                });
                // Touches outside the dialog do not close it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        }
    }

    /**
     * Only RegistrationPost tasks are routed to the registration handler, with an unchecked cast
     * of the result; every task, whatever its request type, is then handed back to the manager.
     */
    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus code, Response<?> result) {
        if (task.getRequest().getClass().equals(RegistrationPost.class)) {
            handleRegistationResponse((Response<RegistrationLicenceResponse>) result, task, code);
        }
        mAPICallManager.finishTask(task);
    }

    /**
     * Shows the exception text, closes the progress dialog if there is one and clears the cdkey
     * flag.
     */
    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus code, Exception e) {
        Toast.makeText(App.getContext(), e.toString(), Toast.LENGTH_LONG).show();
        // Any exception from dismissing, for example when matt is still null, is swallowed so the
        // flag below is always cleared.
        try {
            matt.dismiss();
        } catch (Exception e1) {
            // ignored: the progress dialog may not exist
        }
        PrefUtils.setCdkey(false);
    }

    /**
     * An error response closes the progress dialog and shows its message; a good response whose
     * result is true stores the returned message as the licence key, records the first
     * registration and end dates and starts the online licence check, while a false result clears
     * the cdkey flag and shows the message.
     */
    private void handleRegistationResponse(Response<RegistrationLicenceResponse> result, APICallTask task, ResponseStatus code) {

        if (result.isError()) {
            Toast.makeText(App.getContext(), result.getErrorMessage(), Toast.LENGTH_LONG).show();
            matt.dismiss();
        } else {
            // Repeats the request type check from onAPICallRespond, so this method does nothing
            // for other request types even if called directly.
            if (task.getRequest().getClass().equals(RegistrationPost.class)) {
                RegistrationLicenceResponse response = result.getResponseObject();

                if (response.getResult()) {
                    PrefUtils.setLicenceKey(response.getMsg());
                    PrefUtils.setDateOfFirstRegistration();
                    PrefUtils.setDateOfEnd();
                    ((InstallActivity) InstallActivity.getContext()).checkLicenceKey2Online();
                } else {
                    PrefUtils.setCdkey(false);
                    Toast.makeText(App.getContext(), response.getMsg(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Builds the dialog on the UI thread of the registration activity; it cannot be cancelled by
     * touch or back and has no buttons that close it, so it stays until matt is dismissed
     * elsewhere.
     */
    public void makeProgress() {
        RegistrationActivity activity = ((RegistrationActivity) RegistrationActivity.Companion.getContext());
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The new dialog replaces any earlier one held in matt without dismissing it, so
                // only the latest one can be closed through this field.
                matt = new MaterialDialog.Builder(RegistrationActivity.Companion.getContext())
                        .titleGravity(GravityEnum.CENTER)
                        .title(R.string.wait)
                        .progress(true, 0)
                        .progressIndeterminateStyle(true)
                        .canceledOnTouchOutside(false)
                        .cancelable(false)
                        .autoDismiss(false)
                        .show();
            }
        });
    }
}
