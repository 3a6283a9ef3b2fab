/*
 * Registration step of the install stepper. It inflates a form with name, surname, email, phone,
 * postcode and company fields plus a terms checkbox, and offers three ways forward. The stepper's
 * Next button validates the form and posts a RegistrationPost; the answer lands in
 * onAPICallRespond, which on success stores the returned licence key and dates and asks the
 * listener to verify it. The paid button asks for a CD key in a dialog and advances the stepper,
 * while the free button stores a constant licence key and starts the activity's online licence
 * check. Form views and the CD key live in static fields so static code can read them, which ties
 * them to the most recently inflated view.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.install;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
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
import cz.fenviren.ecoparkingcz.core.utils.DialogsUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallActivity;
import cz.fenviren.ecoparkingcz.ui.activity.install.InstallStepperActivity;
import cz.fenviren.ecoparkingcz.ui.components.stepper.progressMobileStepper;
import cz.fenviren.ecoparkingcz.ui.components.stepper.stepperFragment;

/**
 * Install step that collects the registration details and the licence key.
 */

public class LicenceKeyFragment extends stepperFragment implements APICallListener {

    public static final String TAG = LicenceKeyFragment.class.getName();
    /**
     * Static, so each Next press replaces it, and onAPICallRespond finishes tasks through
     * whichever manager was created last.
     */
    protected static APICallManager mAPICallManager;
    /**
     * Holds the trimmed text from the paid-registration dialog and is null until that dialog is
     * confirmed. Being static, it outlives the fragment instance that set it.
     */
    private static String cdKey = null;
    private static TextView link, help;
    private static CheckBox condition;
    /**
     * The views are static so the static isPossible() and the getters can reach them. They point
     * at the views from the most recent onCreateView while that view exists, and they are null
     * before the first one and after it is destroyed.
     */
    private static EditText name, surname, email, tel, psc, company;
    private LayoutInflater mInflater;
    /**
     * Set only through setListener. onCreate checks it for null, but verifyKeySecreed does not, so
     * it must be set before a successful online registration answer arrives.
     */
    OnLicenceVerifiedListener mListener;

    /**
     * The stepper moves on only when the form is complete, the terms box is checked and the device
     * is online; the device is then registered, the answer comes to onAPICallRespond.
     */
    @Override
    public boolean onNextButtonHandler() {
        // isPossible also saves email and phone to preferences and shows a toast on every path, so
        // by the time it returns false the user has already been told why.
        if (isPossible()) {
            // A fresh manager is created for each press, and the previous one is dropped from the
            // static field.
            mAPICallManager = new APICallManager();
            mAPICallManager.executeTask(new RegistrationPost(name.getText().toString(), surname.getText().toString(),
                    email.getText().toString(), tel.getText().toString(), psc.getText().toString()), this);
            // True is returned right after the request is handed to the manager; the server's
            // answer is handled later in onAPICallRespond.
            return true;
        }
        return false;
    }

    /**
     * Each getter returns whatever view the static field holds now. That is null before the first
     * onCreateView and after the owning fragment's onDestroyView.
     */
    public static EditText getName() { return name; }

    public static EditText getSurname() {
        return surname;
    }

    public static EditText getEmail() {
        return email;
    }

    public static EditText getTel() {
        return tel;
    }

    public static EditText getPsc() {
        return psc;
    }

    /**
     * Null until the CD-key dialog in licence_key is confirmed; after that it holds the trimmed
     * input, which may come from an earlier fragment instance.
     */
    public static String getCdKey() {
        return cdKey;
    }

    /**
     * The listener must be set before onCreate for the stored-licence shortcut to reach it, and
     * before a registration answer arrives for verifyKeySecreed to work.
     */
    public void setListener(OnLicenceVerifiedListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // If licence is rightly done yet
        if (PrefUtils.getLicenceKey() != null) {
            // If no listener has been set yet, the shortcut is skipped, and the fragment still
            // goes on to build its form.
            if (mListener != null) {
                mListener.licenceVerified();
            }
        }

        // The cache is cleared on every creation, whether or not a licence key is already stored.
        AppCache.clearCache();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        View root = inflater.inflate(R.layout.fragment_install_licence_key, container, false);
        // Each lookup overwrites a shared static field, so a newer instance's views replace those
        // of any older instance.
        name = root.findViewById(R.id.regName);
        surname = root.findViewById(R.id.regSurname);
        email = root.findViewById(R.id.regEmail);
        tel = root.findViewById(R.id.regPhone);
        psc = root.findViewById(R.id.regPsc);
        help = root.findViewById(R.id.support_reg);
        condition = root.findViewById(R.id.condition_box);
        link = root.findViewById(R.id.condition_text_link);
        company = root.findViewById(R.id.company);
        (root.findViewById(R.id.button_register_nonPaid)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reg();
            }
        });
        // Tints the field backgrounds white. SRC_ATOP colours only the drawable's opaque pixels,
        // so each background keeps its shape.
        name.getBackground().setColorFilter(getResources().getColor(R.color.global_white), PorterDuff.Mode.SRC_ATOP);
        surname.getBackground().setColorFilter(getResources().getColor(R.color.global_white), PorterDuff.Mode.SRC_ATOP);
        email.getBackground().setColorFilter(getResources().getColor(R.color.global_white), PorterDuff.Mode.SRC_ATOP);
        tel.getBackground().setColorFilter(getResources().getColor(R.color.global_white), PorterDuff.Mode.SRC_ATOP);
        psc.getBackground().setColorFilter(getResources().getColor(R.color.global_white), PorterDuff.Mode.SRC_ATOP);
        condition.getBackground().setColorFilter(getResources().getColor(R.color.global_white), PorterDuff.Mode.SRC_ATOP);
        company.getBackground().setColorFilter(getResources().getColor(R.color.global_white), PorterDuff.Mode.SRC_ATOP);

        name.setHintTextColor(App.getContext().getResources().getColor(R.color.soft_grey));
        surname.setHintTextColor(App.getContext().getResources().getColor(R.color.soft_grey));
        email.setHintTextColor(App.getContext().getResources().getColor(R.color.soft_grey));
        tel.setHintTextColor(App.getContext().getResources().getColor(R.color.soft_grey));
        psc.setHintTextColor(App.getContext().getResources().getColor(R.color.soft_grey));
        company.setHintTextColor(App.getContext().getResources().getColor(R.color.soft_grey));

        mInflater = inflater;



        // The terms link opens a dialog with the agreement held in the text field, and its single
        // OK button only dismisses it.
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the context that InstallStepperActivity exposes
                // statically, not on this fragment's own activity.
                new MaterialDialog.Builder(InstallStepperActivity.getContext())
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
        ((Button) root.findViewById(R.id.button_register_paid)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                licence_key();
            }
        });


        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The static context is cast to InstallStepperActivity, so this click only works
                // while that activity is the one exposed.
                DialogsUtils.supportDialog(InstallStepperActivity.getContext(), (InstallStepperActivity) InstallStepperActivity.getContext());

            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        // Views are cleared only if the static fields still point into this fragment's view. When
        // a newer instance has already inflated its own form, comparing the regName view keeps
        // that newer form's fields from being wiped by the older instance's teardown.
        if (root != null && root.findViewById(R.id.regName) == name) {
            name = surname = email = tel = psc = company = null;
            link = help = null;
            condition = null;
        }
        super.onDestroyView();
    }


    // CHECK WHETHER FORM FIELDS ARE OK
    public static boolean isPossible() {
        // Name, email, surname, phone and postcode must all be non-empty and the terms box
        // checked; company is optional. The text is checked untrimmed, so a field holding only
        // spaces passes. The static views must be set, which holds between onCreateView and
        // onDestroyView.
        if (name.getText().toString().equals("") ||
                email.getText().toString().equals("") ||
                surname.getText().toString().equals("") ||
                tel.getText().toString().equals("") ||
                psc.getText().toString().equals("") ||
                !condition.isChecked()) {

            Toast.makeText(App.getContext(), R.string.fill_more, Toast.LENGTH_LONG).show();
        } else if (NetworkingUtils.INSTANCE.isOnline()) {
            // Email and phone are saved before the request is sent, so they stay stored even if
            // registration later fails.
            PrefUtils.setMyEmail(email.getText().toString());
            PrefUtils.setPhoneNumber(tel.getText().toString());
            Toast.makeText(App.getContext(), "registrating...", Toast.LENGTH_LONG).show();
            // The same email is also stored as the address for statistics emails.
            PrefUtils.setSendEmailStatEmail(email.getText().toString());

            return true;
        } else {
            // MAKING ALERT IF ERROR
            Toast.makeText(App.getContext(), R.string.error_internet, Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    // INPUT DIALOG FOR THE CD KEY, THEN GO TO THE NEXT STEP
    public void licence_key() {
        // Uses the same completeness rules as isPossible but saves no email or phone here.
        if (name.getText().toString().equals("") ||
                email.getText().toString().equals("") ||
                surname.getText().toString().equals("") ||
                tel.getText().toString().equals("") ||
                psc.getText().toString().equals("") ||
                !condition.isChecked()) {
            Toast.makeText(App.getContext(), R.string.fill_more, Toast.LENGTH_LONG).show();
        } else {
            if (NetworkingUtils.INSTANCE.isOnline()) {
                // With allowEmptyInput set to false, the dialog keeps its confirm button disabled
                // while the input is empty. Input made only of spaces still gets through and is
                // trimmed to an empty key.
                new MaterialDialog.Builder(InstallStepperActivity.getContext())
                        .title(R.string.cd_key)
                        .input("", "", false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                cdKey = input.toString().trim();

                                ((progressMobileStepper) progressMobileStepper.getContext()).next();
                                PrefUtils.setCdkey(true);
                            }
                        }).show();

            } else {
                // MAKING ALERT IF ERROR
                Toast.makeText(App.getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
            // Company is saved for every complete form, even when offline and before the CD-key
            // dialog is answered.
            PrefUtils.setCompany(company.getText().toString().trim());
        }
    }

    /**
     * Free registration path: the same form checks as licence_key, then a constant licence key is
     * stored and InstallActivity's online licence check starts. No RegistrationPost is sent here.
     */
    public void reg() {

        if (name.getText().toString().equals("") ||
                email.getText().toString().equals("") ||
                surname.getText().toString().equals("") ||
                tel.getText().toString().equals("") ||
                psc.getText().toString().equals("") ||
                !condition.isChecked()) {

            Toast.makeText(App.getContext(), R.string.fill_more, Toast.LENGTH_LONG).show();
        } else {
            // Company is saved before the network check, so it is kept even when the device is
            // offline.
            PrefUtils.setCompany(company.getText().toString().trim());

            if (NetworkingUtils.INSTANCE.isOnline()) {
                // The key is stored first, so one exists in preferences by the time progress is
                // shown and the online check starts.
                PrefUtils.setLicenceKey("FAKELICENCE");
                // Shows the stepper activity's progress indicator while the check runs.
                InstallStepperActivity.makeProgress();
                ((InstallActivity) InstallActivity.getContext()).checkLicenceKey2Online();
            } else {
                // MAKING ALERT IF ERROR
                Toast.makeText(App.getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            }


        }

    }


    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus responseStatus, Response<?> response) {
        // Logs a fixed message for every answer, matched or not.
        App.log("jsem tady a prisla mi odpoved");
        // Only RegistrationPost answers are handled. The unchecked cast relies on that request
        // type producing RegistrationLicenceResponse bodies.
        if (task.getRequest().getClass().equals(RegistrationPost.class)) {
            @SuppressWarnings("unchecked")
            Response<RegistrationLicenceResponse> registrationLicenceResponse = (Response<RegistrationLicenceResponse>) response;
            handleRegistationResponse(registrationLicenceResponse, task, responseStatus);
        }
        // Every task that reaches this callback is finished, whatever its request type, through
        // the static manager from the latest Next press.
        mAPICallManager.finishTask(task); // Always finish your tasks!
    }

    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus responseStatus, Exception e) {
        // A failure only shows the exception's text and changes no preference, so any stored
        // licence key stays as it was.
        Toast.makeText(App.getContext(), e.toString(), Toast.LENGTH_LONG).show();
    }

    private void handleRegistationResponse(Response<RegistrationLicenceResponse> response, APICallTask task, ResponseStatus status) {
        // An error answer logs the status code and message plus the error type and message, then
        // shows the server's error message to the user.
        if (response.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " +
                    status.getStatusMessage() + " / error / " + response.getErrorType() +
                    " / " + response.getErrorMessage());
            Toast.makeText(App.getContext(), response.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else if (task.getRequest().getClass().equals(RegistrationPost.class)) {

            // The same msg field carries two meanings. When result is true it is the new licence
            // key, saved together with the first-registration and end dates before verification is
            // requested. When result is false it is the text shown to the user.
            RegistrationLicenceResponse responeObject = response.getResponseObject();
            if (responeObject.getResult()) {
                PrefUtils.setLicenceKey(responeObject.getMsg());
                PrefUtils.setDateOfFirstRegistration();
                PrefUtils.setDateOfEnd();
                // Runs after the key and dates are saved, so they remain stored even if
                // verification is skipped for being offline.
                verifyKeySecreed();

            } else {
                Toast.makeText(App.getContext(), responeObject.getMsg(), Toast.LENGTH_LONG).show();
            }


        }
    }

    /**
     * Implemented by the host. onCreate calls licenceVerified when a key is already stored, and a
     * successful registration calls VarifyLicence while the device is online.
     */
    public interface OnLicenceVerifiedListener {
        void licenceVerified();

        void VarifyLicence();
    }

    public void verifyKeySecreed() {
        // Connectivity is checked again because the answer may arrive after the device goes
        // offline. In that case the stored key stays and no verification is requested.
        if (!NetworkingUtils.INSTANCE.isOnline()) {
            final Activity activity = getActivity();
            // The fragment may be detached, or its activity finishing, when the answer arrives, so
            // the toast is shown only if the activity exists and is not finishing.
            if (activity != null && !activity.isFinishing()) {
                Toast.makeText(activity, R.string.error_cannot_perform_action_offline, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Hands verification of the stored key to the host; this needs mListener to be set.
        mListener.VarifyLicence();
    }

    /**
     * Agreement text shown by the terms link's dialog. It is displayed as is and never parsed.
     */
    private String text = "PŘED SPUŠTĚNÍM INSTALACE SI PŘEČTĚTE NÁSLEDUJÍCÍ UJEDNÁNÍ:\n" +
            "\n" +
            "\n" +
            "Licenční ujednání k software společnosti Vzorsoft a.s.\n" +
            "\n" +
            "\n" +
            "Zakoupením tohoto software jste získali právo užít software Profesionální pokladní systém PEXESO za podmínek dále v tomto licenčním ujednání uvedených. Zakoupením tohoto software jste se nestali jeho vlastníky, ale za splnění dále uvedených podmínek jeho oprávněnými uživateli. \n" +
            "\n" +
            "Software Profesionální pokladní systém PEXESO je chráněn jako autorské dílo a nakládání s ním je upraveno příslušnými právními předpisy, zejména Autorským zákonem. Toto licenční ujednání podrobně upravuje podmínky užívání software Profesionální pokladní systém PEXESO.\n" +
            "\n" +
            "\n" +
            "1. Základní ustanovení\n" +
            "\n" +
            "Software Profesionální pokladní systém PEXESO (dále jen „software“) je majetkem společnosti Vzorsoft a.s., IČO: 00000000, se sídlem Praha 1, Vzorová 1/1, PSČ 100 00, Česká republika zapsané v obchodním rejstříku Městského soudu v Praze. Společnosti Vzorsoft a.s. výlučně náleží výkon majetkových práv, jež jsou spojena s tímto software. Práva společnosti Vzorsoft a.s. jsou chráněna platnými právními předpisy, zejména Autorským zákonem.\n" +
            "\n" +
            "Společnost Vzorsoft a.s. umožňuje užívání software na základě licence, která je poskytována za sjednanou odměnu. Podmínky poskytnutí licence jsou stanoveny dále v tomto ujednání, zejména je zde vymezen rozsah práva software užít. \n" +
            "\n" +
            "\n" +
            "2. Licenční podmínky\n" +
            "\n" +
            "Společnost Vzorsoft a.s. Vám poskytuje licenci k užívání software jako nevýhradní, na sjednanou dobu.  Licence Vás opravňuje k vytvoření, používání nebo instalaci rozmnoženiny software na jednom počítači nebo na sestavě počítačů, která je přesně vymezena v nabývacím dokladu. Jste povinni se zdržet vytvoření, používání nebo instalace rozmnoženiny software na vyšším počtu počítačů, než kolik je stanoveno v souladu s tímto licenčním ujednáním. Pro každou další rozmnoženinu či kopii software musíte mít další licenci.\n" +
            "\n" +
            "Software je považován za užívaný v případě přístupu, zobrazování, otevírání či spouštění instalovaného produktu, bez ohledu na medium přístupu k produktu (např. bezdiskové stanice, terminál, samostatný počítač atd.).\n" +
            "\n" +
            "Pod termínem počítač se rozumí zejména klientské hardwarová zařízení, samostatné počítače, pracovní stanice, terminály, kapesní PC, pagery, \"smart\" telefony nebo další digitální elektronická zařízení, která umožní, aby na nich byl užíván software společnosti Vzorsoft a.s.\n" +
            "\n" +
            "Nejste oprávněni poskytnout licenci nebo oprávnění tvořící součást licence zcela ani z části třetí osobě, zejména nejste oprávněni postoupit, přenechat, zapůjčit, zpřístupnit či umožnit jakékoli užívání, či jinak dočasně ani trvale poskytnout oprávnění tvořící součást licence nebo licenci třetím osobám.\n" +
            "\n" +
            "Jste povinni se zdržet jakéhokoli jednání, kterým by došlo k jakékoli úpravě či změně software, jeho zdrojového kódu, jeho názvu či označení autora.\n" +
            "\n" +
            "Software nesmíte žádným způsobem upravovat, analyzovat či jinak do něj zasahovat nebo jej přizpůsobovat k jinému než stanovenému užití, a to bez ohledu k jakému účelu mají být tyto činnosti prováděny. Porušením této povinnosti, vzniká společnosti Vzorsoft a.s. právo na smluvní pokutu ve výši  50 000,- Kč za každé jednotlivé porušenídvojnásobku licenční odměny za poskytnutí software. Společnost Vzorsoft a.s. je oprávněna vedle smluvní pokuty požadovat i náhradu škody v plném rozsahu. Jste povinni provést taková opatření, aby povinnosti uvedené v tomto odstavci neporušili ani Vaši zaměstnanci ani jiné Vámi sjednané třetí osoby.\n" +
            "\n" +
            "Jste-li oprávněni společností Vzorsoft a.s. k prodeji či jinému zcizení počítače, na kterém je software nainstalován, jste povinni zajistit, aby rozmnoženina software na tomto počítači byla zcela vymazána. Toto ustanovení se vztahuje i na pouhou část počítače (např. prodej harddisku).\n" +
            "\n" +
            "Souhlas s podmínkami tohoto licenčního ujednání je vyjádřen tím, že se software nainstaluje, kopíruje, načte, otevře nebo jinak použije. \n" +
            "\n" +
            "Obsah textu tohoto licenčního ujednání je předkládán k odsouhlasení před započetím instalace software. Pokud s podmínkami tohoto licenčního ujednání nesouhlasíte, softwarový produkt nesmíte instalovat ani jakkoli používat.\n" +
            "\n" +
            "Porušením výše uvedených licenčních podmínek ztrácíte právo k užití software a společnosti Vzorsoft a.s. vzniká právo uplatnit veškeré právní kroky k zamezení neoprávněného užívání software.\n" +
            "\n" +
            "Instalací, kopírováním, načtením, otevřením nebo jiným použitím software udělujete společnosti Příklad Data s.r.o. výslovný souhlas se zpracováním veškerých Vámi poskytnutých údajů, které nemají povahu osobních či citlivých údajů (např. druh objednaného nápoje, pokrmu, výše útraty, den objednávky apod.), a to za účelem jejich zařazení do databáze a využití pro vnitřní potřeby společnosti Příklad Data s.r.o., jakož i dalšího reklamního či marketingového využití včetně poskytnutí těchto údajů třetím osobám. Tento souhlas se uděluje na dobu trvání smluvního vztahu mezi Vámi a společností Příklad Data s.r.o. a může být z Vaší strany kdykoliv odvolán.\n" +
            "\n" +
            "3. Záruka a odpovědnost\n" +
            "\n" +
            "Společnost Vzorsoft a.s. prohlašuje, že software má všechny deklarované obsahové a funkční vlastnosti odpovídající úrovni uváděné v doprovodném písemném materiálu společnosti Vzorsoft a.s. Společnost Vzorsoft a.s. Vám nezaručuje, že software bude fungovat bez přerušení a že je kompatibilní se všemi počítačovými programy nebo počítačovými komponenty.\n" +
            "\n" +
            "Software je navržen a nabízen jako produkt obecného určení a nikoliv pro konkrétní účel. Společnost Vzorsoft a.s. upozorňuje, že žádný produkt není bezchybný, zejména v souvislosti s užíváním dalších produktů typu software, možností uživatelských zásahů, a proto společnost Vzorsoft a.s. doporučuje pravidelné zálohování dat. Společnost Vzorsoft a.s. Vám neodpovídá za kompatibilní fungování software s jiným software, který na svých zařízeních užíváte. Rovněž společnost Vzorsoft a.s. neodpovídá za případný negativní vliv software na fungování jiného software na Vašich zařízeních.\n" +
            "\n" +
            "Společnost Vzorsoft a.s. Vám poskytuje záruku, že software bude řádně pracovat v souladu s doprovodným písemným materiálem po dobu 30 dní od doby převzetí. Poskytnutá záruka pozbývá platnosti, pokud byla porucha software způsobena nehodou, špatným nebo nesprávným užíváním. \n" +
            "\n" +
            "Vady, jiné chyby či nefunkčnost software jste povinni reklamovat bez zbytečného odkladu po jejich zjištění, nejpozději do 3 pracovních dnů. Na uplatněné vady nebude brán zřetel, pokud nebyly uplatněny řádně a včas v souladu s tímto licenčním ujednáním, byly způsobeny nehodou, nesprávným použitím software nebo jeho zneužitím či při snaze o jeho zneužití.\n" +
            "\n" +
            "V případě řádně uplatněné vady máte nárok dle volby společnosti Vzorsoft a.s. na opravu či výměnu software, který nesplňuje podmínky poskytnuté záruky. Při uplatnění Vašeho nároku jste povinni předložit společnosti Vzorsoft a.s. řádný doklad o koupi software od společnosti Vzorsoft a.s. či jí autorizovaných prodejců. \n" +
            "\n" +
            "Společnost Vzorsoft a.s. nenese jakoukoli odpovědnost za škodu, vady, nefunkčnost či chyby způsobené nevhodnou instalací software, zejména jeli instalován v rozporu s doporučenými požadavky společnosti Vzorsoft a.s. \n" +
            "\n" +
            "Jste povinni zajistit odbornou způsobilost osob užívajících software. Společnost Vzorsoft a.s. neodpovídá za ztrátu či znehodnocení Vašich dat, ke které dojde užíváním software.\n" +
            "\n" +
            "Společnost Vzorsoft a.s. neodpovídá za skutečnost, že software v sobě neobsahuje případné legislativní změny, které nebyly společnosti Vzorsoft a.s. známy v okamžiku výroby software, nebo že nepracuje na hardwaru, který nebyl dostupný v okamžiku výroby programu.\n" +
            "\n" +
            "Společnost Vzorsoft a.s. nenese jakoukoli odpovědnost za přímé i nepřímé škody způsobené nevhodným použitím, nehodou a zneužitím software včetně škod a nákladů souvisejících s ušlým ziskem, ztrátou dobrého jména, dat nebo počítačových programů. Nevhodností podle tohoto ustanovení se rozumí zejména jednání nebo opomenutí jednání v rozporu s těmito licenčními podmínkami, pokyny, doporučeními či doprovodným písemným materiálem společnosti Vzorsoft a.s. nebo jiných výrobců. \n" +
            "\n" +
            "Společnost Vzorsoft a.s. nenese jakoukoli odpovědnost za škodu, jež převyšuje škodu, kterou v době uzavření licenční smlouvy jako možný důsledek porušení své povinnosti předvídala nebo kterou bylo možné předvídat s přihlédnutím ke skutečnostem, jež v uvedené době společnost Vzorsoft a.s. znala nebo měla znát při zachování obvyklé péče. \n" +
            "\n" +
            "Odpovědnost společnosti Vzorsoft a.s. je pro všechny případy vyplývající ze vzájemného obchodního vztahu omezena do výše sjednané odměny za poskytnutí licence. \n" +
            "\n" +
            "\n" +
            "4. Ochrana dat a informací\n" +
            "\n" +
            "Software, jeho doprovodný písemný materiál a jeho další součásti a příslušenství představují důvěrné informace společnosti Vzorsoft a.s., jež jsou určeny pouze Vám a nikoliv třetím osobám. Sdělení těchto informací třetím osobám může mít za následek vznik škody, kterou je společnost Vzorsoft a.s. připravena uplatnit vůči osobám, jejichž konáním nebo opomenutím došlo ke vzniku škody.\n" +
            "\n" +
            "\n" +
            "5. Závěrečná ustanovení\n" +
            "\n" +
            "Licenční podmínky obsažené v tomto licenčním ujednání se řídí právním řádem České republiky a případné spory budou řešeny podle práva České republiky a českými soudy.\n" +
            "\n" +
            "Stanoví-li písemně uzavřená smlouva mezi Vámi a společností Vzorsoft a.s. odlišné podmínky od těchto licenčních podmínek, má přednost písemně uzavřená smlouva. ";
}
