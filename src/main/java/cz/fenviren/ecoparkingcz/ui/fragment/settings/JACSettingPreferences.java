/*
 * Backs a settings screen that sets up a link to a remote service and pushes the local price list,
 * tables and menus to it. Preference clicks start one of three network flows: a connection check
 * (PostConnectionRequest), a check followed by an export, or a background thread that polls with
 * GETAskerRequest and, on a proved answer, runs the check-then-export path. Every response comes
 * back through onAPICallRespond, which dispatches on the request class. The export flag set before
 * makeApiProve decides whether a proved connection continues to makeExportAPi. A separate flow
 * uses two chained VAT dialogs to pick rates for a tips item and then a discount item, with the
 * static vatBoolean tracking which step is current.
 */
package cz.fenviren.ecoparkingcz.ui.fragment.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.JAC.DataExport;
import cz.fenviren.ecoparkingcz.core.Entity.JAC.DaysExport;
import cz.fenviren.ecoparkingcz.core.Entity.JAC.ItemsExport;
import cz.fenviren.ecoparkingcz.core.Entity.JAC.ItemsMenuExport;
import cz.fenviren.ecoparkingcz.core.Entity.JAC.JACExportEntity;
import cz.fenviren.ecoparkingcz.core.Entity.JAC.MenuExport;
import cz.fenviren.ecoparkingcz.core.Entity.JAC.TablesExport;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallListener;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallManager;
import cz.fenviren.ecoparkingcz.core.client.storage.APICallTask;
import cz.fenviren.ecoparkingcz.core.client.storage.ResponseStatus;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.GETAskerEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PostConnectionEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.entity.JAC.PostExportNewEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.GETAskerRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.PostConnectionRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.request.JAC.PostExportRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.settings.JACMessageActivity;
import cz.fenviren.ecoparkingcz.ui.activity.settings.SettingsOldActivity;
import cz.fenviren.ecoparkingcz.ui.adapter.VATJacAdapter;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACAutorizationDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.JAC.JACTablesDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Implements APICallListener so each network task started here reports back to onAPICallRespond or
 * onAPICallFail, and VATJacAdapter.OnItemClick so a pick from the VAT list arrives in onItem.
 */
public class JACSettingPreferences extends PreferenceFragment implements APICallListener, VATJacAdapter.OnItemClick {
    /**
     * Set just before each makeApiProve call and read later, when the connection answer arrives.
     * The neutral button sets it false; the positive button and a proved poll answer set it true.
     */
    private boolean export = false;
    /**
     * Written into the export's id field as a string by makeExport; it starts at -1.
     */
    int idSyn = -1;

    /**
     * Each request method puts a fresh manager here before executing. Both callbacks then call
     * finishTask on whatever manager this shared static field holds at that moment.
     */
    protected static APICallManager mAPICallManager;
    /**
     * False while the VAT dialog is choosing the rate for the tips item, and true once it moves on
     * to the discount item. Being static, it keeps its value when the fragment is recreated. Only
     * this class can write it, and nothing here sets it back to false.
     */
    private static boolean vatBoolean;
    /**
     * Holds the most recent VAT dialog so onItem can dismiss it after a rate is picked.
     */
    private static MaterialDialog dialog;
    /**
     * Kept so that starting a new poll, or destroying the fragment, can interrupt the previous
     * polling thread.
     */
    private Thread askerThread;


    @Override
    public void onResume() {
        // getView() returns null when the fragment has no view, so the view and its parent are
        // each checked before the cast and setPadding.
        if (getView() != null) {
            View list = (View) getView().getParent();

            if (list != null) {
                list.setPadding(0, 0, 0, 0);
            }
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The interrupt either makes the poller's sleep throw, which returns from run, or sets the
        // flag its loop condition checks. Either way no further checks start once the fragment is
        // gone.
        if (askerThread != null) {
            askerThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the findPreference calls below, which look up keys declared in this XML.
        // A key missing from it would return null, and the listener setup would throw.
        addPreferencesFromResource(R.xml.pref_jac);

        // Styles the action bar. Any failure, such as getActionBar() returning null, is swallowed
        // so the preferences still load.
        try {
            getActivity().getActionBar().setIcon(R.drawable.premium2_cerna);
            getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
            getActivity().getActionBar().setBackgroundDrawable(App.getContext().getResources().getDrawable(R.drawable.tool_bar));
            getActivity().getActionBar().setTitle(Html.fromHtml("<font color=\"white\">" + getString(R.string.jac) + "</font>"));
            getActivity().setTheme(R.style.PreferencesThemeOld);
        } catch (Exception e) {
        }

        Preference jac_message = findPreference("jac_message");
        jac_message.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Uses the context exposed by SettingsOldActivity rather than this fragment's
                // activity. Returning false leaves the framework's default click handling in
                // place.
                Intent check = new Intent(SettingsOldActivity.getContext(), JACMessageActivity.class);
                SettingsOldActivity.getContext().startActivity(check);
                return false;
            }
        });

        // Generate a random 4-digit register id on first use
        Preference id_casa = findPreference("jac_id_casa");
        String kasa = PrefUtils.getJacKasaId();
        // The stored value "-1" triggers generation; later visits reuse the saved digits. As an
        // example, random indices 3, 9, 0 and 0 into "1234567890" give "4011". Because '0' is a
        // valid pick, the id can start with 0, and keeping it as a String preserves that leading
        // zero.
        if (kasa.equals("-1")) {
            char[] chars = "1234567890".toCharArray();
            StringBuilder sb = new StringBuilder();
            Random random = new Random();
            for (int i = 0; i < 4; i++) {
                char c = chars[random.nextInt(chars.length)];
                sb.append(c);
            }
            kasa = sb.toString();
            PrefUtils.setJacKasaId(kasa);
        }
        id_casa.setSummary(kasa);

        Preference export = findPreference("jac_export");
        export.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The three buttons map to three flows. Positive verifies the connection and then
                // exports, neutral only verifies, and negative starts the background poller.
                new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.jac_proved)
                        .positiveText(R.string.prove_export)
                        .neutralText(R.string.prove)
                        .negativeText(R.string.export)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Set before the request rather than passed along, because
                                // handleConnectionResponse reads the field asynchronously once the
                                // answer arrives.
                                JACSettingPreferences.this.export = true;
                                makeApiProve();
                            }
                        })
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                JACSettingPreferences.this.export = false;
                                makeApiProve();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Leaves export untouched; handleAskerResponse sets it to true
                                // itself when a poll answer is proved.
                                makeAPiAsker();
                            }
                        })
                        .show();
                return false;
            }
        });

        Preference ids = findPreference("jac_ids");
        ids.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the same tables dialog that follows a successful export. Any failure is
                // swallowed, including a ClassCastException if the context is not a
                // SettingsOldActivity.
                try {
                    JACTablesDialog ids = JACTablesDialog.newInstance();
                    ids.show(((SettingsOldActivity) SettingsOldActivity.getContext()).getFragmentManager(), JACAutorizationDialog.TAG);
                } catch (Exception e) {

                }
                return false;
            }
        });

        Preference timePref = findPreference("jac_time");
        timePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The input allows 1 to 3 numeric characters, so the stored interval can be at
                // most 999. Passing false for empty input keeps a blank answer from being
                // submitted.
                new MaterialDialog.Builder(SettingsOldActivity.getContext())
                        .title(R.string.jac_time)
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .inputRange(1, 3)
                        .input((CharSequence) App.getStr(R.string.in_seconds), (CharSequence) String.valueOf(PrefUtils.getJacInterval()), false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // Starts from the current value, so a parse failure writes the old
                                // interval back unchanged. For example, input " 45 " is trimmed
                                // and stored as 45.
                                int size = PrefUtils.getJacInterval();
                                try {
                                    size = Integer.parseInt(input.toString().trim());
                                } catch (NumberFormatException e) {
                                    Toast.makeText(App.getContext(), R.string.not_number, Toast.LENGTH_SHORT).show();
                                }
                                PrefUtils.setJacInterval(size);
                            }
                        })
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .show();

                return false;
            }
        });

        SwitchPreference my_synch = (SwitchPreference) findPreference("jac_used");
        my_synch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                // Returning false tells the framework not to persist the change itself. The value
                // is saved through PrefUtils instead, and the switch is checked by hand.
                Boolean value = (Boolean) o;
                PrefUtils.setJacUsed(value);
                ((SwitchPreference) preference).setChecked(value);
                // Runs for both on and off. While the stored tips id is -3, any toggle opens the
                // VAT dialog, so onItem can create the tips item.
                if (PrefUtils.getTipsID() == -3) {
                    vatDialog();
                }
                return false;
            }
        });

        Preference tips = findPreference("jac_tips");
        tips.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The item this pick applies to depends on vatBoolean. Once a tips pick has set it
                // to true, later openings go straight to the discount prompt.
                vatDialog();
                return false;
            }
        });

    }

    /**
     * Lists all VAT rates through VATJacAdapter. The title follows vatBoolean: the discount prompt
     * when true, the tips prompt when false. The dialog is stored in the static field so onItem
     * can dismiss it.
     */
    private void vatDialog() {
        VATJacAdapter adapter = new VATJacAdapter(AppStorage.VATHandler.getAll());
        String message;

        if (vatBoolean) {
            message = App.getStr(R.string.choose_vat_for_sale);
        } else {
            message = App.getStr(R.string.tips_vat);
        }

        dialog = new MaterialDialog.Builder(SettingsOldActivity.getContext())
                .title(message)
                .adapter(adapter, new LinearLayoutManager(SettingsOldActivity.getContext()))
                .show();
    }

    // Polls the server every 20 seconds
    private void makeAPiAsker() {
        // Stops any earlier poller first, so repeated taps leave only one thread polling.
        if (askerThread != null) {
            askerThread.interrupt();
        }
        askerThread = new Thread(new Runnable() {
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        // Each check waits first, so the first request goes out 20 seconds after
                        // the tap. An interrupt ends the polling.
                        Thread.sleep(20000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    // One GETAskerRequest goes out per iteration. A proved answer does not stop
                    // the loop, so polling continues until the thread is interrupted.
                    makeApiChecker();
                }
            }
        });
        askerThread.start();

    }

    /**
     * Called from the polling thread. A Toast needs a thread with a Looper, so the offline message
     * is posted to the main looper instead of being shown directly.
     */
    private void makeApiChecker() {
        if (NetworkingUtils.INSTANCE.isOnline()) {
            mAPICallManager = new APICallManager();
            final GETAskerRequest det = new GETAskerRequest();
            mAPICallManager.executeTask(det, JACSettingPreferences.this);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getContext(), R.string.error_internet, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Sends the stored id and hash for verification. When offline it only shows a toast, and the
     * export flag keeps its value for the next attempt.
     */
    private void makeApiProve() {
        if (NetworkingUtils.INSTANCE.isOnline()) {
            mAPICallManager = new APICallManager();
            final PostConnectionRequest det = new PostConnectionRequest(PrefUtils.getJacId(), PrefUtils.getJacHash());
            mAPICallManager.executeTask(det, this);
        } else {
            Toast.makeText(App.getContext(), R.string.error_internet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response) {
        // Matches the exact request class with equals, so a subclass of one of these request types
        // would match no branch. The unchecked casts rely on each request type producing the
        // matching entity type.
        if (task.getRequest().getClass().equals(PostConnectionRequest.class)) {
            Response<PostConnectionEntity> answer = (Response<PostConnectionEntity>) response;
            handleConnectionResponse(answer, task, status);
        }
        if (task.getRequest().getClass().equals(PostExportRequest.class)) {
            Response<PostExportNewEntity> answer = (Response<PostExportNewEntity>) response;
            handleExportResponse(answer, task, status);
        }
        if (task.getRequest().getClass().equals(GETAskerRequest.class)) {
            Response<GETAskerEntity> answer = (Response<GETAskerEntity>) response;
            handleAskerResponse(answer, task, status);
        }

        // Runs after whichever handler matched, releasing the task on the current static manager.
        mAPICallManager.finishTask(task);

    }

    /**
     * An error response only logs and shows its error message. Otherwise the entity decides:
     * proved with an empty getZprava() counts as success, while any other combination shows the
     * getZprava() text.
     */
    private void handleExportResponse(Response<PostExportNewEntity> answer, APICallTask task, ResponseStatus status) {
        if (answer.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + answer.getErrorType() + " / " + answer.getErrorMessage());
            Toast.makeText(App.getContext(), answer.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage());
            if (task.getRequest().getClass().equals(PostExportRequest.class)) {
                PostExportNewEntity response = answer.getResponseObject();
                if (response.isProved()) {
                    if (response.getZprava().isEmpty()) {
                        Toast.makeText(App.getContext(), R.string.export_successful, Toast.LENGTH_LONG).show();
                        try {
                            // Stores the unknown-table flag from the response. A failure here is
                            // swallowed so the tables dialog below still opens.
                            PrefUtils.setUnknowTable(response.isUnknowTable());
                        } catch (Exception e) {
                        }
                        try {
                            JACTablesDialog ids = JACTablesDialog.newInstance();
                            ids.show(((SettingsOldActivity) SettingsOldActivity.getContext()).getFragmentManager(), JACAutorizationDialog.TAG);
                        } catch (Exception e) {

                        }
                    } else {
                        Toast.makeText(App.getContext(), response.getZprava(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(App.getContext(), response.getZprava(), Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    private void handleAskerResponse(Response<GETAskerEntity> answer, APICallTask task, ResponseStatus status) {
        // Only an error paired with a status other than 200 takes this branch. An error flagged
        // with status 200 falls through to the else branch and reads the response object.
        if (answer.isError() && status.getStatusCode() != 200) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + answer.getErrorType() + " / " + answer.getErrorMessage());
            Toast.makeText(App.getContext(), answer.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage());
            if (task.getRequest().getClass().equals(GETAskerRequest.class)) {
                GETAskerEntity response = answer.getResponseObject();
                if (response.isProved()) {
                    // Repeats what the positive export button does: export becomes true and the
                    // connection is verified again. A proved reply to that check then starts the
                    // export.
                    export = true;
                    makeApiProve();
                } else {
                    Toast.makeText(App.getContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    private void handleConnectionResponse(Response<PostConnectionEntity> answer, APICallTask task, ResponseStatus status) {
        if (answer.isError()) {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage() + " / error / " + answer.getErrorType() + " / " + answer.getErrorMessage());
            Toast.makeText(App.getContext(), answer.getErrorMessage(), Toast.LENGTH_LONG).show();
        } else {
            App.log("Request.onAPICallFail(Request): " + status.getStatusCode() + " " + status.getStatusMessage());
            if (task.getRequest().getClass().equals(PostConnectionRequest.class)) {
                PostConnectionEntity response = answer.getResponseObject();
                if (response.isProved()) {
                    // Saved before the export branch, so the stored token is updated whether or
                    // not an export follows.
                    PrefUtils.setJacToken(response.isToken());
                    if (export) {
                        makeExportAPi();
                    }
                } else {
                    Toast.makeText(App.getContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    private void makeExportAPi() {
        // The payload is built and serialised with Gson before the online check, so the database
        // is read even when the device is offline and nothing is sent.
        JACExportEntity jacExportEntity = makeExport();
        Gson gson = new Gson();
        String json = gson.toJson(jacExportEntity);
        if (NetworkingUtils.INSTANCE.isOnline()) {
            mAPICallManager = new APICallManager();
            final PostExportRequest det = new PostExportRequest(json);
            mAPICallManager.executeTask(det, this);
        } else {
            Toast.makeText(App.getContext(), R.string.error_internet, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the payload in four parts: boxes, grouped items, tables and menus. Each list passed
     * to the entity starts as an empty ArrayList, so none is null even when storage returns null.
     */
    private JACExportEntity makeExport() {
        JACExportEntity jacExportEntity = new JACExportEntity();

        jacExportEntity.setIdKasa(PrefUtils.getJacKasaId());
        jacExportEntity.setIdCounter(PrefUtils.getJacId());
        jacExportEntity.setId(String.valueOf(idSyn));
        // Current time as milliseconds since the epoch, sent as a decimal string.
        jacExportEntity.setTime(String.valueOf(new Date().getTime()));
        // The language "cs" is sent as the currency code "CZK"; any other value from
        // getMainCurrencyLanguage is sent as it is.
        jacExportEntity.setCurrency((PrefUtils.getMainCurrencyLanguage().equals("cs")) ? "CZK" : PrefUtils.getMainCurrencyLanguage());

        List<PriceListItem> items = AppStorage.PriceListItemHandler.getAllBoxes();
        List<ItemsExport> itemsToInsert = new ArrayList<>();

        if (items != null) {
            for (PriceListItem item : items) {
                // Price-on-demand items are skipped here and in every other section below. setVaha
                // always receives an empty string.
                if (item.isPriceOnDemand()) { continue; }
                ItemsExport itemToInsert = new ItemsExport();
                itemToInsert.setId(item.getId());
                itemToInsert.setName(item.getNameOnBill());
                itemToInsert.setPrice(item.getPrice().toString());
                itemToInsert.setVaha("");
                itemsToInsert.add(itemToInsert);
            }
        }
        jacExportEntity.setBoxes(itemsToInsert);
        List<DataExport> dataExports = new ArrayList<>();
        List<Group> groups = AppStorage.GroupHandler.getAllGroupsThisAppType();
        if (groups != null) {
            for (Group group : groups) {
                // Best-seller groups are skipped entirely.
                if (group.ismBestSellerGroup()) { continue; }
                DataExport data = new DataExport();
                data.setId(group.getGroupID());
                data.setGroupName(group.getName());
                items = AppStorage.PriceListItemHandler.getByGroupActive(group);
                itemsToInsert = new ArrayList<>();
                if (items != null) {
                    for (PriceListItem item : items) {
                        if (item.isPriceOnDemand()) { continue; }
                        // Boxes and menus are left out of group lists because each has its own
                        // section in the payload.
                        if (item.isBox()) { continue; }
                        if (item.isMenu()) { continue; }
                        ItemsExport itemToInsert = new ItemsExport();
                        itemToInsert.setId(item.getId());
                        itemToInsert.setName(item.getNameOnBill());
                        itemToInsert.setPrice(item.getPrice().toString());
                        itemToInsert.setVaha("");
                        itemsToInsert.add(itemToInsert);
                    }
                    // A group whose filtered list is empty is dropped. A group for which
                    // getByGroupActive returned null is still added, but with no items set.
                    if (itemsToInsert.isEmpty()) { continue; }
                    data.setItems(itemsToInsert);
                }
                dataExports.add(data);
            }
        }
        // Items without a group are exported under a synthetic main group
        items = AppStorage.PriceListItemHandler.getByGroupActive(null);
        if (items != null) {
            DataExport data = new DataExport();
            // Unlike the loop above, this group is added only when at least one item passes the
            // filters. A null result from storage adds nothing.
            data.setId(2345678);
            data.setGroupName(App.getStr(R.string.group_main));

            itemsToInsert = new ArrayList<>();

            for (PriceListItem item : items) {
                if (item.isPriceOnDemand()) { continue; }
                if (item.isBox()) { continue; }
                if (item.isMenu()) { continue; }
                ItemsExport itemToInsert = new ItemsExport();
                itemToInsert.setId(item.getId());
                itemToInsert.setName(item.getNameOnBill());
                itemToInsert.setPrice(item.getPrice().toString());
                itemToInsert.setVaha("");
                itemsToInsert.add(itemToInsert);
            }
            if (itemsToInsert.isEmpty()) {
            } else {
                data.setItems(itemsToInsert);
                dataExports.add(data);
            }
        }
        jacExportEntity.setData(dataExports);

        List<TablesExport> tableExports = new ArrayList<>();
        List<Bill> bills = AppStorage.BillHandler.allPernamentBillsJac();
        if (bills != null) {
            // Each bill returned by allPernamentBillsJac becomes one table entry, using its
            // getJacID and name.
            for (Bill bill : bills) {
                TablesExport tablesExport = new TablesExport();
                tablesExport.setId(bill.getJacID());
                tablesExport.setName(bill.getName());
                tableExports.add(tablesExport);
            }
        }
        jacExportEntity.setTables(tableExports);

        List<MenuExport> menuExports = new ArrayList<>();
        List<PriceListItem> menus = AppStorage.PriceListItemHandler.getAllMenus();
        if (menus != null) {
            for (PriceListItem menu : menus) {
                MenuExport menuExport = new MenuExport();
                menuExport.setId(menu.getId());
                menuExport.setName(menu.getNameOnBill());
                menuExport.setDescription("");
                menuExport.setPrice(menu.getPrice().toString());

                List<DaysExport> daysExports = new ArrayList<>();

                // Sum of the box prices across the menu's exported items, starting from zero. For
                // example, two items whose boxes cost 5 and 10 give a total of 15.
                BigDecimal boxPrice = BigDecimal.ZERO;


                // One DaysExport is created per ':'-separated entry of getmDny. When ismOnlyInDays
                // is true, from and to need at least that many ','-separated entries, or indexing
                // them throws.
                String[] active = menu.getmDny().split(":");
                String[] from = menu.getmTimeFrom().split(",");
                String[] to = menu.getmTimeTo().split(",");
                for (int i = 0; i < active.length; i++) {
                    DaysExport daysExport = new DaysExport();
                    if (menu.ismOnlyInDays()) {
                        // For example, getmDny "1:0", from "08:00,10:00" and to "14:00,16:00" give
                        // day 0 active from 08:00:00 to 14:00:59, and day 1 inactive from 10:00:00
                        // to 16:00:59.
                        daysExport.setActive(active[i].equals("1"));
                        daysExport.setFromTime(from[i] + ":00");
                        daysExport.setToTime(to[i] + ":59");
                    } else {
                        // Without day limits every entry is active all day, but the number of
                        // entries still follows getmDny.
                        daysExport.setActive(true);
                        daysExport.setFromTime("00:00:00");
                        daysExport.setToTime("23:59:59");
                    }
                    daysExports.add(daysExport);

                }
                menuExport.setDays(daysExports);

                List<ItemsMenuExport> itemsMenuExports = new ArrayList<>();


                List<PriceListItem> menuItems = AppStorage.PriceListItemHandler.getMenuItems(menu.getId());
                if (menuItems != null) {

                    for (PriceListItem item : menuItems) {
                        if (item.isPriceOnDemand()) { continue; }
                        if (item.isBox()) { continue; }
                        if (item.isMenu()) { continue; }
                        ItemsMenuExport itemsMenuExport = new ItemsMenuExport();
                        itemsMenuExport.setId(item.getId());
                        itemsMenuExport.setName(item.getNameOnBill());
                        itemsMenuExport.setIdBox(item.getIdBox());

                        // Looks up the item's box by id. A missing box adds nothing to boxPrice,
                        // though the item is still exported.
                        PriceListItem box = AppStorage.PriceListItemHandler.getItem(item.getIdBox());
                        if (box != null) {
                            boxPrice = boxPrice.add(box.getPrice());
                        }
                        itemsMenuExports.add(itemsMenuExport);
                    }
                }
                menuExport.setPriceBox(boxPrice.toString());
                menuExport.setItems(itemsMenuExports);
                menuExports.add(menuExport);


            }
        }
        jacExportEntity.setMenu(menuExports);
        return jacExportEntity;
    }

    @Override
    public void onAPICallFail(APICallTask task, ResponseStatus status, Exception e) {
        // Shows the exception text and releases the task. The export flag is left unchanged.
        Toast.makeText(App.getContext(), e.toString(), Toast.LENGTH_SHORT).show();

        mAPICallManager.finishTask(task);
    }


    @Override
    public void onItem(VAT vat) {
        // Dismiss failures are printed rather than thrown, so the VAT assignment below always
        // runs.
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!vatBoolean) {
            // While the stored tips id is -3, a new non-negative tips item with an on-request
            // price is created and its id saved. Otherwise the existing tips item, if found, gets
            // the new VAT id and is passed back to create.
            if (PrefUtils.getTipsID() == -3) {
                PriceListItem salePrice = new PriceListItem();
                salePrice.setNameOnScreen(App.getStr(R.string.tips));
                salePrice.setNameOnBill(App.getStr(R.string.tips));
                salePrice.setPrint(true);
                salePrice.setDeleted(false);
                salePrice.setMenu(false);
                salePrice.setActive(true);
                salePrice.setBox(false);
                salePrice.setDiscountable(false);
                salePrice.setEet(true);
                salePrice.setNegative(false);
                salePrice.setGroupID(-4);
                salePrice.setmDependPrice(true);

                salePrice.setPrice(PriceListItem.PRICE_ON_REQUEST);
                salePrice.setVatID(vat.getId());

                AppStorage.PriceListItemHandler.create(salePrice);
                PrefUtils.setTipsID(salePrice.getId());
            } else {
                PriceListItem item = AppStorage.PriceListItemHandler.getItem(PrefUtils.getTipsID());
                if (item != null) {
                    item.setVatID(vat.getId());
                    AppStorage.PriceListItemHandler.create(item);
                }
            }
            // Set before reopening the dialog, so vatDialog shows the discount prompt and the next
            // pick takes the else branch.
            vatBoolean = true;
            vatDialog();
        } else {
            // Mirrors the tips step for the discount item, which is the only one of the two marked
            // negative. Reaching here does not reset vatBoolean, so later picks keep updating the
            // discount item.
            if (PrefUtils.getSaleID() == -3) {
                PriceListItem salePrice = new PriceListItem();
                salePrice.setNameOnScreen(App.getStr(R.string.discount));
                salePrice.setNameOnBill(App.getStr(R.string.discount));
                salePrice.setPrint(true);
                salePrice.setDeleted(false);
                salePrice.setMenu(false);
                salePrice.setActive(true);
                salePrice.setBox(false);
                salePrice.setDiscountable(false);
                salePrice.setEet(true);
                salePrice.setNegative(true);
                salePrice.setGroupID(-4);
                salePrice.setmDependPrice(true);

                salePrice.setPrice(PriceListItem.PRICE_ON_REQUEST);
                salePrice.setVatID(vat.getId());

                AppStorage.PriceListItemHandler.create(salePrice);
                PrefUtils.setSaleID(salePrice.getId());
            } else {
                PriceListItem item = AppStorage.PriceListItemHandler.getItem(PrefUtils.getSaleID());
                if (item != null) {
                    item.setVatID(vat.getId());
                    AppStorage.PriceListItemHandler.create(item);
                }
            }
        }
    }
}
