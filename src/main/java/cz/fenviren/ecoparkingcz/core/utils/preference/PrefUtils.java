/*
 * Stores and reads the app's settings, mostly through the default SharedPreferences and partly in
 * static fields, for printing, rounding, currencies, licences, modules, backups, payment terminals
 * and the parking tariff. Each persistent getter reads through getPrefs and supplies its own
 * fallback. Most setters go through saveImmediately, which picks the typed put call from the
 * value's runtime class and commits synchronously. Many keys come from string resources resolved
 * while the class initializes, so App.getContext() must already return a context before any member
 * is used. The logged-in user is held only in memory, and only that user's id is persisted. Whole
 * preference maps move through getAll, loadPreferences and loadFromBackup, which either skip
 * entries keyed licence_key or put the current licence key back afterwards.
 */
package cz.fenviren.ecoparkingcz.core.utils.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.Entity.Days;
import cz.fenviren.ecoparkingcz.core.backup.ExportedPreferences;
import cz.fenviren.ecoparkingcz.core.client.install.LicenceApiCalls;
import cz.fenviren.ecoparkingcz.core.client.install.LicenceResponse;
import cz.fenviren.ecoparkingcz.core.configuration.layout.DeviceConfig;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.print.PrinterType;
import cz.fenviren.ecoparkingcz.core.utils.api.AppType;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.BackupPreferenceFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.MWaiterPreferences;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PrefUtils {
	public final static String TAG = PrefUtils.class.getSimpleName();

	public static final String DEBUG_LICENCE_KEY = "debug";
	/**
	 * Weak handle to the default preferences. Once the garbage collector clears it, get() returns
	 * null, and getPrefs fetches the preferences again instead of failing.
	 */
	private static WeakReference<SharedPreferences> prefs;

	/**
	 * Held only in memory and never written to preferences, so both flags are false again after
	 * every process start until setDoImportCm or setDoUpdateCm changes them.
	 */
	private static boolean DO_IMPORT_CM = false;
	private static boolean UPDATE_CP = false;

	private static final String PREF_FIRST_VER = "pref_first_ver";

	private static final String RATED_GP = "pref_rated_gp";

	private static final String INIT_STORAGE_DB = "init_storage_db";
	private static final String INIT_BASIC = "init_basic";
	private static final String BILL_WIDTH = "sirka_bill";
	/**
	 * Resource-backed keys are looked up once while the class initializes. If App.getContext() is
	 * null at that moment, class initialization fails and every later use of PrefUtils fails with
	 * it.
	 */
	private static final String ROUNDING_MODE = App.getContext().getResources().getString(R.string.pref_rounding_mode);
	private static final String ROUNDING_MODE_THIRD = "rounding_mode_third";
	private static final String ROUNDING_MODE_SECOND = "rounding_mode_second";
	private static final String MOTTO = App.getContext().getResources().getString(R.string.pref_motto);
	private static final String IC = "ic";
	private static final String DIC = "dic";
	private static final String DIC_POV = "dic_pov";

	private static final String ODSAZENI_BILL = "odsazeni_bill";
	private static final String ODSAZENI_ORDER = "odsazeni_order";
	private static final String BANNER_VISIBLE = App.getContext().getResources().getString(R.string.pref_banner);
	private static final String LOGGED_USER = App.getContext().getResources().getString(R.string.pref_logged_user);
	private static final String COLORS = "color_style";
	private static final String FREE = "free";

	private static final String CALCULACKA = "calculacka";
	private static final String CALCULACKA_TRIAL = "calculacka_trial";

	private static final String LICENCE_KEY = App.getContext().getResources().getString(R.string.pref_licence_key);
	public static final String PREF_SECTIONS = App.getContext().getResources().getString(R.string.pref_sections);
	public static final String PREF_GROUPS = App.getContext().getResources().getString(R.string.pref_groups);
	public static final String PREF_USERS = App.getContext().getResources().getString(R.string.pref_users);
	public static final String PREF_STATISTICS_TRANSACTIONS = App.getContext().getResources().getString(R.string.pref_statistics_transactions);
	public static final String PREF_STATISTICS_OLD = App.getContext().getResources().getString(R.string.pref_statistics_old);
	public static final String PREF_STATISTICS_CURRENT = App.getContext().getResources().getString(R.string.pref_statistics_current);
	private static final String PO = "po";
	private static final String PRINT_MOTO = "print_moto";

	private static final String PRED = "pred";
	private static final String PRED_PO_FONT_SIZE = "pred_po_font_size22";
	private static final String SPECIAL_OD = "special_od";
	private static final String PENALTY = "PENALTY";
	private static final String TITLE = "title";
	private static final String COMPANY = "company";
	private static final String UNIT = "unit";
	private static final String VELIKOST_PARKOVISTE = "velikost_parkoviste";
	private static final String DAYS = "days";
	private static final String EXPIRATION_REMINDER = "expiration_reminder";
	private static final String MATURITY_REMINDER = "maturity_reminder";
	private static final String CDKEY = "cdkey";
	private static final String DISPLAY_COMERCIAL = "display_comercial";
	private static final String BILL_COMERCIAL = "bill_comercial";
	private static final String DATE_OF_END = "date_of_end";
	private static final String BACKUP_INTERVAL = "backup_interval";

	/**
	 * Kept as text because getOtherCurrencyRate and getOtherCurrencyRate3 parse the stored value
	 * with new BigDecimal. This string is that fallback whenever no rate has been saved.
	 */
	private static final String DEFAULT_CURRENCY_RATE = "27.5";
	/**
	 * Written by logout, and returned by getLoggedUserId when no id is stored or the read throws.
	 */
	private static final int NOT_LOGGED_USER_DEFAULT_ID = -48965;

	private static final String STORNO_STORAGE = "reflekt_storno";
	private static final String PRODUCTID = "product_id";
	private static final String MODUL_FAKTURACE = "modul_fakturace";
	private static final String HOTEL_ID_PREVIO = "hotel_id_previo";
	private static final String PASSWORD_PREVIO = "password_previo";
	private static final String LOGIN_PREVIO = "login_previo";
	private static final String DIACRTIC = "diacritic";


	private static String STORAGE = "storage_modul";
	private static final String STORAGE_TRIAL = "storage_triagle";
	private static final String STORAGE_MADE = "storage_made";
	private static final String EVIDENCE_AUT_HOTOVOSTI = "evidence_aut_hotovosti";
	private static final String RUNINIG_INVENTORY = "runinig_inventory";
	private static final String CUT_BILL = "cut_bill";
	private static final String CUT_ORDER = "cut_order";
	private static final String BILL_DATE = App.getContext().getResources().getString(R.string.bill_date);
	private static final String SIZE_ORDER = "velikost_order";
	private static final String SIRKA_ORDER = "sirka_order";
	private static final String EET_WAY = "eet_way";
	private static final String EET_PASSWORD = "eet_password";
	private static final String EET_PROVOZOVNA = "eet_provozovna";
	private static final String EET_POKLADNA = "eet_wpokladna";
	private static final String EET_ALIAS = "eet_alias";
	private static final String EET_PREZENTATION = "eet_prezentation";
	private static final String EET_MODUL = "eet_modul";
	private static final String EET_MODUL_ITEMS = "eet_modul_items";
	private static final String EET_USE = "eet_use";
	private static final String EET_INCLUDE = "eet_include";
	private static final String EET_BEZNY_REZIM = "eet_bezny_rezim";
	private static final String EET_SHOW_DIC = "eet_show_dic";
	private static final String USED_CASTUM_DISPLAY = "used_customer_display";
	private static final String USE_PAYMENT_TERMINAL = "use_payment_terminal";
	private static final String NUMBER_PAD = "number_pad";
	private static final String NUMBER_LINE = "number_line";
	private static final String TYPE_PAYMENT_TERMINAL = "type_payment_terminal";
	private static final String CONNECTION_TERMINAL = "conection_payment_terminal";
	private static final String IP_TERMINAL = "ip_terminal";
	private static final String PORT_TERMINAL = "port_terminal";
	private static final String JAC_SHOW = "jac_show";
	private static final String JAC_USED = "jac_used";
	private static final String SPROPITNE_ITEM = "spropitne_item";
	private static final String DOPLATEK_ITEM = "doplatek_item";
	private static final String DOPRAVA_ITEM = "doprava_item";
	private static final String DELAY_PRINT = "delay_print";
	private static final String PORT_PRINT = "port_print";
	private static final String DELIVERY_THIS = "used_this_device_delivery";
	private static final String TYPE_CUSTOM_DISPLAY = "type_custom_display";
	private static final String TYPE_CUSTOM_DISPLAYW = "type_custom_displayw";
	private static final String MWAITER_USED = "used_mwaiter";
	private static final String MWAITER = "mwaiter";
	private static final String MWAITER_PORT = "mwaiter_port";
	private static final String RELOAD_FIRE_WAITER_PORT = "reload_firewaiter_port";

	private static final String MWAITER_ID = "mwaiter_id";
	private static final String JAC_KASA_ID = "jac_id_casa";
	private static final String LICENCE_PROLOG = "licence_prolong";
	private static final String LICENCE_PROLOG_ONE = "licence_prolong_one";

	private static final String VENDORID = "vendor_id";
	private static final String PRINT_NOTE_ON_BILL = "print_note_on_bill";
	private static final String PAYMENT_ACTIVE = "payment_active";
	private static final String ADD_INDENTIFIKACI_AIRPORT = "add_indetifikaci_airport";
	private static final String PREF_BILL_ESC = "pref_bill_esc21";
	private static final String PREF_ORDER_ESC = "pref_order_esc";
	private static final String CUSTOMER_USED = "preferences_customer_use";
	private static final String UPDATE_ITEM = "update_item";
	private static final String UPDATE_KARTY = "update_karty";
	private static final String UPDATE_CUSTOMER = "update_customer";
	private static final String IP_CUSTOMER = "ip_display";
	private static final String DEMO_DB_CAL = "demo_db_cal";
	private static final String STORE_CODE = "store_code";
	private static final String PARTNER_CODE = "partner_code";
	private static final String CONTRCT_CODE = "contract_code";
	private static final String ROUNDING_DIGITSS_SECOND_THIRD = "rounding_digitss_second_third";
	public static final String SPECIAL_PRICE = App.getContext().getResources().getString(R.string.pref_items_special_price);


	private static final String CHARSETS = "charsets";
	public static final String PRINT_TYPE_BILLS = App.getContext().getResources().getString(R.string.pref_print_printer_type_bills);
	public static final String PRINT_TYPE_ORDERS = App.getContext().getResources().getString(R.string.pref_print_printer_type_orders);
	public static final String PRINT_BILLS_IP = App.getContext().getResources().getString(R.string.pref_print_bills_ip);
	public static final String PRINT_ORDERS_IP = App.getContext().getResources().getString(R.string.pref_print_orders_ip);
	public static final String PRINT_HEADER = App.getContext().getResources().getString(R.string.pref_print_bills_header);
	public static final String PRINT_FOOTER = App.getContext().getResources().getString(R.string.pref_print_bills_footer);
	public static final String PRINT_LOGO_BILL = App.getContext().getResources().getString(R.string.pref_print_bills_print_logo);
	public static final String PRINT_TWICE_BILL = App.getContext().getResources().getString(R.string.pref_print_bills_print_twice);
	private static final String LOCAL_PRINTERS_PAY = "local_printer_pay";
	private static final String LOCAL_PRINTER_ORDER = "local_printer_order";
	private static final String PRINTING_BILLS = App.getContext().getResources().getString(R.string.pref_print_bills);
	private static final String PRINTING_ORDERS = App.getContext().getResources().getString(R.string.pref_print_orders);
	public static final String PRINT_LOGO_PATH = App.getContext().getResources().getString(R.string.pref_print_path);
	private static final String GCM_PROPERTY_REG_ID = "gcm_property";
	private static final String PUT_BILL_ITEMS_TOGETHER = "pref_together";
	private static final String COMMAND_PRINT_LAST_BILL = "pref_COMMAND_PRINT_LAST_BILL";
	private static final String COMMAND_PRINT_LAST_ORDER = "pref_COMMAND_PRINT_LAST_ORDER";

	private static final String MWaiterIpFM = "ip_firewaiter";
	private static final String MWaiterPortFM = "port_firewaiter";


	private static final String AUTO_START = "pref_start_after_boot";

	public static String SEND_EMAIL_STAT_EMAIL = App.getContext().getResources().getString(R.string.pref_email_stat);
	private static final String LAST_EMAIL_SEND = "last_email_send";
	public static String SEND_EMAIL_STAT = App.getContext().getResources().getString(R.string.pref_send_mail_shift_off);

	private static final String CUSTOMERS_SUBS = "customers_pexeso_subs";
	private static final String POLOZKY_SUBS = "unlimited_pexeso_subs";
	private static final String FIREWAITER_SUBS = "firewaiter_pexeso_subs";
	private static final String BACKUP_SUBS = "backup_pexeso_subs";
	private static final String CP_SUBS = "cp_pexeso";

	private static final String EET_WAY_ORI = "eet_way_ori";

	private static final String FEE = "fee";
	private static final String AVARAGE_PRICE = "avarage_price";
	private static final String FIX_FAVORITE = "fix_favorite";
	private static final String FEE_SPECIAL = "fee_special";

	private static final String JAC_INTERVAL = "jac_interval";
	private static final String JAC_OFI = "jac_ofi";

	private static final String JAC_ID = "jac_id";
	private static final String JAC_HASH = "jac_hash";
	private static final String JAC_TOKEN = "jac_token";
	private static final String JAC_PASS = "jac_password";

	private static final String TIPS = "tips";
	private static final String SALES = "sales_jac";

	private static final String CODE_PAGE = "code_page";

	private static final String CUSTOMERS_DAY = "customers_day";
	private static final String CUSTOMERS_VISITS = "customers_visits";
	private static final String CUSTOMERS_LIMITED = "customers_limited";

	private static final String FIST_LINE = "first_line";
	private static final String SECOND_LINE = "second_line";

	private static final String UNKNOW_TABLE = "unknow_table";
	private static final String BT_TERMINAL = "pref_bt_terminal";
	private static final String BEST_SELLERS = "bestsellers_group";

	private static final String LAST_BACKUP = "last_backup";

	private static final String HELP_CURRENCY = "help_currency";
	private static final String COUNTER_NAME = "counter_name";
	private static final String STORAGE_REMINDER_EMAIL = "storage_email_remindre";
	private static final String VAT_NAME = "vat_name";

	private static final String THEME = "theme";
	private static String STORAGE_USE = App.getContext().getResources().getString(R.string.preferences_storage_use);
	public static String STORAGE_COUNTER_ID = App.getContext().getResources().getString(R.string.pref_storage_id_counter);
	public static String CUSTOMER_COUNTER_ID = App.getContext().getResources().getString(R.string.pref_customers_id_counter);
	public static final String STORAGE_INFO = App.getContext().getResources().getString(R.string.pref_storage_info_url);
	public static final String STORAGE_IMPORT = App.getContext().getResources().getString(R.string.pref_storage_import);
	public static final String STORAGE_LOGIN = App.getContext().getResources().getString(R.string.pref_storage_login);
	public static final String STORAGE_PASSWORD = App.getContext().getResources().getString(R.string.pref_storage_password);
	private static final String STORAGE_PASSWORD_ENCODE = "storage_password_encode";
	private static final String DOTAZNIK = "dotaznik";
	public static final String CUSTOMER_INFO = App.getContext().getResources().getString(R.string.pref_customer_info_url);
	public static final String CUSTOMER_SHOW_ONLINE = App.getContext().getResources().getString(R.string.pref_customer_show_online);
	public static final String CUSTOMER_LOGIN = App.getContext().getResources().getString(R.string.pref_customers_login);
	public static final String CUSTOMER_PASSWORD = App.getContext().getResources().getString(R.string.pref_customers_password);
	private static final String BACKUP_AGREEMENT_TIME = "backup_agreement_time";
	private static final String BACKUP_DIALOG = "backup_dialog";

	private static final String FTP_ADRESS = "ftp_address";
	private static final String FTP_USER = "ftp_user";
	private static final String FTP_PASSWORD = "ftp_password";
	private static final String FTP_TYPE = "ftp_type";

	private static final String AUTO_RESENDED = "auto_resended";
	private static final String AUTO_RESENDED_ASK = "auto_resended_ask";
	private static final String TURNOVER_CONFIG = "turnover_config";

	public static final String CLICK_STAT = App.getContext().getResources().getString(R.string.pref_statistics_click);
	public static final String SUPPORT_DOWNLOAD = App.getContext().getResources().getString(R.string.pref_teamviewer_qs);
	public static final String SUPPORT_UTILITY_DOWNLOAD = App.getContext().getResources().getString(R.string.pref_teamviewer_utility);
	private static final String LAST_MONTHLY_BACKUP_TIME = App.getContext().getResources().getString(R.string.pref_last_monthly_backup_time);
	public static final String APP_LANGUAGE = App.getContext().getResources().getString(R.string.pref_app_language);
	public static final String SCREEN_ORIENTATION = App.getContext().getResources().getString(R.string.pref_screen_orientation);
	private static final String DEFAULT_SCREEN_ORIENTATION = App.getContext().getResources().getString(R.string.displ_horizontal);
	private static final String DATE_OF_LAST_LICENCE_CHECK = App.getContext().getResources().getString(R.string.date_of_last_licence_check);

	public static final String MONTHLY_BACKUP_AGREEMENT = App.getContext().getResources().getString(R.string.pref_monthly_backup_agreement);
	private static String MODULE_BACKUP = App.getContext().getResources().getString(R.string.module_backup);
	/**
	 * Taken from the JVM default locale when the class loads. Because these fields are static
	 * final, a later change of the default locale does not affect these fallbacks until the
	 * process restarts.
	 */
	private static final String DEFAULT_LANGUAGE = Locale.getDefault().getLanguage();
	private static final String DEFAULT_COUNTRY = Locale.getDefault().getCountry();
	private static String USE_PRICE_LIST;
	/**
	 * Fallbacks for the second and third currency come from the standard Locale.GERMANY and
	 * Locale.JAPAN constants, that is de/DE and ja/JP.
	 */
	private static final String DEFAULT_OTHER_LANGUAGE = Locale.GERMANY.getLanguage();
	private static final String DEFAULT_OTHER_COUNTRY = Locale.GERMANY.getCountry();
	private static final String DEFAULT_OTHER_LANGUAGE_THIRD = Locale.JAPAN.getLanguage();
	private static final String DEFAULT_OTHER_COUNTRY_THIRD = Locale.JAPAN.getCountry();
	/**
	 * This flag, DONE, fromSettings and MODULE_BACKUP_BOOLEAN exist only in memory. They return to
	 * their initial values on every process start and are never part of a backup map.
	 */
	private static boolean service = false;
	private static String FIRST_CHECK = "first_check";
	private static boolean DONE = true;
	public static boolean MODULE_BACKUP_BOOLEAN = false;

	private static String DATE_OF_REGISTRATION = "date_of_first_registration";
	private static String MODUL_UNLIMITED = "unlimited_modul";
	private static String MODUL_CUSTOMERS = "customer_modul";
	private static String MODUL_CUSTOMERS_TRIAL = "customer_modul_trial";
	private static String PHONE_NUMBER = "phone_number";
	private static String MY_EMAIL = "my_email";

	private static String BT_NAME_ORDER = "bt_name_order";
	private static String BT_NAME_BILL = "bt_name_bill";
	private static String ROUNDING_DIGITSS = "rounding_digitss";
	private static String ROUNDING_DIGITSS_SECOND = "rounding_digitss_second";
	private static String MAKE_NEW_CACHE_DB = "mkae_new_cache_db";
	private static String TYPE_OF_LAST_EXPORT = "type_of_last_export";
	private static String PRICELESS_ID_ITEM = "priceless_id_item";
	private static String EXTERNAL_STORAGE_FOLDER = "external_storage_folder";
	private static String MACTerminal = "mac_terminal";
	private static String USED_ON_AIRPORT = "use_on_airport";
	private static String	USED_ON_AIRPORT_MODUL = "use_on_airport_modul";
	private static String USER_LOGGED_IN_FIREWAITER = "user_logged_in_firewaiter";


	private static String EET_ONLINE_ONLY = "jac_eet_for_online_only";

	private static String FTP_ADRESS_FAKTURA = "ftp_adress_faktura";
	private static String FTP_USER_FAKTURA = "ftp_user_faktura";
	private static String FTP_PASSWORD_FAKTURA = "ftp_password_faktura";

	public static boolean fromSettings = false;

	public static boolean isService() {
		return PrefUtils.service;
	}

	public static void setService(boolean value) {
		PrefUtils.service = value;
	}

	public static boolean isFromSettings() {
		return fromSettings;
	}

	public static void setFromSettings(boolean fromSettings) {
		PrefUtils.fromSettings = fromSettings;
	}

	/**
	 * Fetches the default SharedPreferences from App.getContext() the first time it is needed, and
	 * again whenever the weak reference has been cleared. Otherwise it returns the cached
	 * instance.
	 */
	private static SharedPreferences getPrefs() {
		if (prefs == null || prefs.get() == null) {
			prefs = new WeakReference<>(PreferenceManager
					.getDefaultSharedPreferences(App.getContext()));
		}
		return prefs.get();
	}

	/**
	 * Persists the backup-module flag and also copies it into the public MODULE_BACKUP_BOOLEAN
	 * field, so code reading that field sees the new value without a preference lookup.
	 * getBackupModule still reads the stored copy.
	 */
	public static void setBackupModule(boolean value) {
		saveImmediately(MODULE_BACKUP, value);
		MODULE_BACKUP_BOOLEAN = value;
	}

	public static void setFakeHWID(String hwid) {
		saveImmediately(FAKE_HWID, hwid);
	}

	public static String getFakeHwid() {
		return getPrefs().getString(FAKE_HWID, "NOT//SS");
	}


	public static boolean getBackupModule() {
		return getPrefs().getBoolean(MODULE_BACKUP, false);
	}

	public static boolean getItemsReturnActive() {
		// ITEMS_RETURN is declared further down the class, but every static initializer runs when
		// the class loads, so the key is set before any method can be called.
		return getPrefs().getBoolean(ITEMS_RETURN, false);
	}

	public static void setItemsReturnActive(boolean itemsReturnActive) {
		saveImmediately(ITEMS_RETURN, itemsReturnActive);
	}

	public static boolean isDONE() {
		return DONE;
	}

	public static void setDONE(boolean aDONE) {
		DONE = aDONE;
	}

	public static void setSendEmailStatEmail(String value) {
		// Commits directly on a new editor rather than through saveImmediately. The effect is the
		// same for a String value.
		getPrefs().edit().putString(SEND_EMAIL_STAT_EMAIL, value).commit();
	}

	public static String getSendEmailStatEmail() {
		return getPrefs().getString(SEND_EMAIL_STAT_EMAIL, " ");
	}

	/**
	 * Its key, SEND_EMAIL_STAT, is read from the same resource string as SEND_EMAIL_WITH_SHIFT, so
	 * both names refer to one stored boolean.
	 */
	public static void setSendEmailStat(Boolean value) {
		getPrefs().edit().putBoolean(SEND_EMAIL_STAT, value).commit();
	}

	public static boolean getSendEmailStat() {
		return getPrefs().getBoolean(SEND_EMAIL_STAT, false);
	}

	private static String VAT_PAYER = "vat_payer";

	/**
	 * Writes through PreferenceManager instead of getPrefs, but to the same default preferences,
	 * so isVatPayer and the fallback paths of getVatPayer see this value.
	 */
	public static void setVatPayer(boolean vatPayer) {
		PreferenceManager.getDefaultSharedPreferences(App.getContext())
				.edit()
				.putBoolean(VAT_PAYER, vatPayer)
				.commit();
	}

	public static boolean getVatPayer() {
		// When the EET module is on, the logged-in user's own VAT flag decides. If nobody is
		// logged in, getLoggedUser() is null, and the resulting exception falls back to the stored
		// flag, which defaults to true. When the module is off, only the stored flag counts.
		if (isEetModul()) {
			try {
				return getLoggedUser().isVatPayer();
			} catch (Exception e) {
				return getPrefs().getBoolean(VAT_PAYER, true);
			}
		} else {
			return getPrefs().getBoolean(VAT_PAYER, true);
		}
	}

	/**
	 * Reads only the stored flag and ignores both the EET module and the logged-in user that
	 * getVatPayer consults.
	 */
	public static boolean isVatPayer() {
		return getPrefs().getBoolean(VAT_PAYER, true);
	}

	/**
	 * Held only in memory. getPrintType turns null into BILL, so the print type is BILL after each
	 * restart until setPrintType sets another one.
	 */
	private static TypePrint PRINT_TYPE = null;

	public static TypePrint getPrintType() {
		if (PRINT_TYPE == null) {
			return TypePrint.BILL;
		}
		return PRINT_TYPE;
	}

	public static void setPrintType(TypePrint type) {
		PRINT_TYPE = type;
	}

	/**
	 * Writes each entry of an imported map with its own commit. Entries keyed licence_key,
	 * pref_fake_hwid, eet_use, days or use_payment_terminal are skipped, so those keep their
	 * current values on this device. A value of a type saveImmediately cannot store is logged and
	 * not written.
	 */
	public static void loadPreferences(Map<String, Object> preferences) {
		for (String key : preferences.keySet()) {
			if (key.equals("licence_key") || key.equals("pref_fake_hwid") || key.equals("eet_use") || key.equals("days") || key.equals("use_payment_terminal") || key.equals("use_payment_terminal")) {
			} else {
				saveImmediately(key, preferences.get(key));
			}
		}
	}

	/**
	 * Returns a new map holding every stored preference except the entries keyed licence_key and
	 * pref_fake_hwid. An exception while copying one entry skips only that entry.
	 */
	public static Map<String, ?> getAll() {
		Map<String, ?> map = getPrefs().getAll();
		Iterator<String> it = map.keySet().iterator();
		Map<String, Object> preferences = new ConcurrentHashMap<>();
		while (it.hasNext()) {
			String key = it.next();
			Object value = map.get(key);

			Set<String> names = new HashSet<>();
			try {

				if (key.equals("licence_key") || key.equals("pref_fake_hwid")) {
				} else {
					preferences.put(key, value);
				}
			} catch (Exception e) {
			}
		}
		return preferences;
	}

	private static SharedPreferences.Editor getEditorAndParseValue(String key, Object value) {
		return getEditorAndParseValue(getPrefs().edit(), key, value);
	}

	/**
	 * Picks the put call from the value's runtime class, and only String, Integer, Long and
	 * Boolean are written. Anything else, including null, Double, Float or a Set, is logged and
	 * leaves the editor unchanged, so the following commit does not touch that key. Example:
	 * saveImmediately(key, 5L) calls putLong, but saveImmediately(key, 5.0) writes nothing.
	 */
	private static SharedPreferences.Editor getEditorAndParseValue(SharedPreferences.Editor editor, String key, Object value) {

		if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			App.logE(TAG, "Cannot save " + key + " " + (value == null ? "null" : value.getClass().getSimpleName()));
		}

		return editor;
	}

	/**
	 * Stages the value on the caller's editor without committing, so several writes can share one
	 * commit, as in setLoggedUser and logout.
	 */
	private static SharedPreferences.Editor save(SharedPreferences.Editor editor, String key, Object value) {
		return getEditorAndParseValue(editor, key, value);
	}

	/**
	 * Each call creates its own editor and commits synchronously on the calling thread. The
	 * boolean that commit() returns is not passed on to callers.
	 */
	public static void saveImmediately(String key, Object value) {
		getEditorAndParseValue(key, value).commit();

	}


	public static AppType getAppType() {
		// Always returns AppType.PARK and does not read the value stored under APP_TYPE.
		return AppType.PARK;
	}

	public static BackupPreferenceFragment.ExportDestination getExportDestination() {
		// The stored name is upper-cased before valueOf, so "internal" and "INTERNAL" give the
		// same constant. A name that matches no ExportDestination makes valueOf throw
		// IllegalArgumentException. INTERNAL is used when nothing is stored.
		return BackupPreferenceFragment.ExportDestination.valueOf(getPrefs().getString(DB_EXPORT_DESTINATION, BackupPreferenceFragment.ExportDestination.INTERNAL.name()).toUpperCase());
	}

	public static String getTAG() {
		return TAG;
	}

	public static String STORAGE_SHOW = App.getContext().getResources().getString(R.string.pref_storage_show);

	private static String ITEMS_RETURN = App.getContext().getResources().getString(R.string.pref_items_return);

	/**
	 * Built from the same resource string as SEND_EMAIL_STAT, so it names the same key that
	 * setSendEmailStat and getSendEmailStat use.
	 */
	public static final String SEND_EMAIL_WITH_SHIFT = App.getContext().getResources().getString(R.string.pref_send_mail_shift_off);

	public static final String PRINT_VALIDATE_BILLS = App.getContext().getResources().getString(R.string.pref_print_bills_validate);

	private static final String PRINT_TWICE_ORDER = App.getContext().getResources().getString(R.string.pref_print_orders_print_twice);

	public static final String PRINT_VALIDATE_ORDERS = App.getContext().getResources().getString(R.string.pref_print_orders_validate);

	public static final String PRINT_GROUPS_PICK = App.getContext().getResources().getString(R.string.pref_print_orders_groups);

	public static final String PRINT_TEST_BILLS = App.getContext().getResources().getString(R.string.pref_print_bills_test);

	public static final String PRINT_TEST_ORDERS = App.getContext().getResources().getString(R.string.pref_print_orders_test);

	private static final String FORCE_END_SHIFT = App.getContext().getResources().getString(R.string.preferences_orders_payment_force_end_shift_key);

	public static final String APP_TYPE = App.getContext().getResources().getString(R.string.pref_application);

	public static final String DB_IMPORT = App.getContext().getResources().getString(R.string.pref_import_db);

	public static final String DB_EXPORT_DESTINATION = App.getContext().getResources().getString(R.string.preferences_backup_destination);

	/**
	 * Read by setFakeHWID and getFakeHwid, which run only after class initialization has assigned
	 * this key.
	 */
	private static String FAKE_HWID = App.getContext().getResources().getString(R.string.pref_fake_hwid);

	public static final String DB_EXPORT = App.getContext().getResources().getString(R.string.pref_export_db);

	private static final String MAIN_CURRENCY_LANGUAGE = App.getContext().getResources().getString(R.string.pref_main_currency_language);
	private static final String COUNTRY = App.getContext().getResources().getString(R.string.pref_country);
	private static final String OTHER_CURRENCY_LANGUAGE = App.getContext().getResources().getString(R.string.pref_other_currency_language);
	private static final String OTHER_CURRENCY_LANGUAGE_THIRD = "other_currency_language_third";
	private static final String CURRENCY_OTHER_RATE = App.getContext().getResources().getString(R.string.pref_currency_other_rate);
	private static final String CURRENCY_OTHER_RATE3 = "currency_other_rate3";
	private static final String COUNTRY_OTHER = App.getContext().getResources().getString(R.string.pref_other_country);
	private static final String COUNTRY_OTHER_THIRD = "country_other_third";

	private static final String FIRST_RUN_APP = App.getContext().getResources().getString(R.string.pref_app_first_run);
	private static final String FIRST_RUN_DB = App.getContext().getResources().getString(R.string.pref_db_first_run);

	/**
	 * The logged-in user, kept only in memory. After a restart it is null until setLoggedUser
	 * runs, even though LOGGED_USER still holds the last stored id.
	 */
	private static User sUser = null;

	public static String getStoragePassword() {
		// The storage login and password both fall back to "demo" when nothing is stored.
		return getPrefs().getString(STORAGE_PASSWORD, "demo");
	}

	public static String getStorageCunterID() {
		return getPrefs().getString(STORAGE_COUNTER_ID, "1");
	}

	public static void setStorageCunterID(String id) {
		saveImmediately(STORAGE_COUNTER_ID, id);
	}

	public static String getStorageLogin() {
		return getPrefs().getString(STORAGE_LOGIN, "demo");
	}

	public static void setStorageLogin(String login) {
		saveImmediately(STORAGE_LOGIN, login);
	}

	public static void setStoragePassword(String password) {
		saveImmediately(STORAGE_PASSWORD, password);
	}

	public static boolean isDoImportCm() {
		return DO_IMPORT_CM;
	}

	public static void setDoImportCm(boolean doImportCm) {
		DO_IMPORT_CM = doImportCm;
	}

	public static boolean isDoUpdateCm() {
		return UPDATE_CP;
	}

	public static void setDoUpdateCm(boolean doUpdateCm) {
		UPDATE_CP = doUpdateCm;
	}

	public static void setExportDestination(BackupPreferenceFragment.ExportDestination type) {
		// Stores the enum name so getExportDestination can rebuild the constant. Any exception,
		// for example from a null type, is swallowed and nothing is saved.
		try {
			saveImmediately(DB_EXPORT_DESTINATION, type.name());
		} catch (Exception e) {
		}
	}

	public static void resetAppType() {
		// Removes the key instead of writing a value, so any reader of APP_TYPE gets its own
		// fallback. getAppType here does not read this key.
		getPrefs().edit()
				.remove(APP_TYPE)
				.commit();
	}

	public static void setMainCurrencyLanguage(String value) {
		saveImmediately(MAIN_CURRENCY_LANGUAGE, value);
	}

	public static void setCountry(String country) {
		saveImmediately(COUNTRY, country);
	}

	public static String getMainCurrencyLanguage() {
		// With nothing stored, the language and country come from the default locale captured when
		// the class loaded.
		return getPrefs().getString(MAIN_CURRENCY_LANGUAGE, DEFAULT_LANGUAGE);
	}

	public static String getCountry() {
		return getPrefs().getString(COUNTRY, DEFAULT_COUNTRY);
	}

	public static String getOtherCurrencyLanguage() {
		return getPrefs().getString(OTHER_CURRENCY_LANGUAGE, DEFAULT_OTHER_LANGUAGE);
	}

	public static String getOtherCurrencyLanguageThird() {
		return getPrefs().getString(OTHER_CURRENCY_LANGUAGE_THIRD, DEFAULT_OTHER_LANGUAGE_THIRD);
	}

	public static void setLogoPath(String path) {
		saveImmediately(PRINT_LOGO_PATH, path);
	}

	public static void setOtherCurrencyLanguage(String value) {
		saveImmediately(OTHER_CURRENCY_LANGUAGE, value);
	}

	public static void setOtherCurrencyLanguageThird(String value) {
		saveImmediately(OTHER_CURRENCY_LANGUAGE_THIRD, value);
	}

	public static void setOtherCountry(String country) {
		saveImmediately(COUNTRY_OTHER, country);
	}

	public static void setOtherCountryThird(String country) {
		saveImmediately(COUNTRY_OTHER_THIRD, country);
	}

	public static String getOtherCountryThird() {
		return getPrefs().getString(COUNTRY_OTHER_THIRD, DEFAULT_OTHER_COUNTRY_THIRD);
	}


	public static String getOtherCountry() {
		return getPrefs().getString(COUNTRY_OTHER, DEFAULT_OTHER_COUNTRY);
	}

	public static BigDecimal getHalfServingPrice() {
		// Divides 70 by 100 at scale 2. Because 70 / 100 = 0.70 exactly, the configured rounding
		// mode never changes the result.
		BigDecimal percent = new BigDecimal("70");
		BigDecimal hundred = new BigDecimal("100");
		return percent.divide(hundred, 2, PrefUtils.getRoundingMode());
	}

	public static void setFirstAppRun(boolean value) {
		saveImmediately(FIRST_RUN_APP, value);
	}

	public static boolean isVertOrient() {
		// Any stored orientation text other than the default horizontal resource string counts as
		// vertical, including an empty string.
		return !getPrefs().getString(SCREEN_ORIENTATION, DEFAULT_SCREEN_ORIENTATION).equals(DEFAULT_SCREEN_ORIENTATION);
	}

	public static boolean getForceEndShift() {
		return getPrefs().getBoolean(FORCE_END_SHIFT, false);
	}

	/**
	 * Holds the LicenceResponse as JSON text, written by setLicenceData and read by getLicenceData
	 * with the same parser from LicenceApiCalls.
	 */
	private static final String LICENCE_DATA = "pref_licence_data";

	public static void setLicenceData(LicenceResponse licenceData) {
		saveImmediately(LICENCE_DATA, LicenceApiCalls.getParser().toJson(licenceData));
	}

	public static void setRatedOnGP(boolean ratedOnGP) {
		saveImmediately(PrefUtils.RATED_GP, ratedOnGP);
	}

	public static void setLicenceKey(String key) {
		saveImmediately(LICENCE_KEY, key);
	}

	public static String getLicenceKey() {
		// Returns null when no key has ever been stored, which is what isLicenceKeySet checks.
		return getPrefs().getString(LICENCE_KEY, null);
	}

	public static void setRoundingMode(String type) {
		saveImmediately(ROUNDING_MODE, type);
	}

	public static void setRoundingModeSec(String type) {
		saveImmediately(ROUNDING_MODE_SECOND, type);
	}

	public static void setRoundingModeThird(String type) {
		saveImmediately(ROUNDING_MODE_THIRD, type);
	}

	public static int getRoundingMode() {
		// Maps the stored name to one of BigDecimal's int rounding constants. Only "ROUND_DOWN"
		// and "ROUND_UP" are recognised, and any other text gives ROUND_HALF_UP. If the read
		// throws, fromPref stays empty and ROUND_HALF_UP is returned too. Example: a stored
		// "ROUND_UP" returns BigDecimal.ROUND_UP, which can be passed straight to divide(value,
		// scale, mode).
		String fromPref = "";
		try {
			fromPref = getPrefs().getString(PrefUtils.ROUNDING_MODE, "ROUND_HALF_UP");
		} catch (Exception e) {
			e.printStackTrace();
		}

		int roundingMode = BigDecimal.ROUND_HALF_UP;
		if (fromPref.equals("ROUND_DOWN")) {
			roundingMode = BigDecimal.ROUND_DOWN;
		} else if (fromPref.equals("ROUND_UP")) {
			roundingMode = BigDecimal.ROUND_UP;
		}

		return roundingMode;
	}

	public static int getRoundingModeSec() {

		String fromPref = "";
		try {
			fromPref = getPrefs().getString(PrefUtils.ROUNDING_MODE_SECOND, "ROUND_HALF_UP");
		} catch (Exception e) {
			App.logE(e);
			return BigDecimal.ROUND_HALF_UP;
		}
		switch (fromPref) {
			case "ROUND_DOWN":
				return BigDecimal.ROUND_DOWN;
			case "ROUND_UP":
				return BigDecimal.ROUND_UP;
			case "ROUND_HALF_UP":
				return BigDecimal.ROUND_HALF_UP;
			default:
				return BigDecimal.ROUND_HALF_UP;
		}
	}

	public static int getRoundingModeThird() {

		String fromPref = "";
		try {
			fromPref = getPrefs().getString(PrefUtils.ROUNDING_MODE_THIRD, "ROUND_HALF_UP");
		} catch (Exception e) {
			App.logE(e);
			return BigDecimal.ROUND_HALF_UP;
		}
		switch (fromPref) {
			case "ROUND_DOWN":
				return BigDecimal.ROUND_DOWN;
			case "ROUND_UP":
				return BigDecimal.ROUND_UP;
			case "ROUND_HALF_UP":
				return BigDecimal.ROUND_HALF_UP;
			default:
				return BigDecimal.ROUND_HALF_UP;
		}
	}

	public static int getRoundingModeInt() {
		// Returns the app's own codes, not BigDecimal constants: 2 for ROUND_DOWN, 1 for ROUND_UP
		// and 0 for everything else, including a failed read. In BigDecimal, ROUND_UP is 0 and
		// ROUND_DOWN is 1, so a result from this family must not be passed where a BigDecimal
		// rounding constant is expected.
		int roundingMode = 0;
		String fromPref = "";
		try {
			fromPref = getPrefs().getString(PrefUtils.ROUNDING_MODE, "ROUND_HALF_UP");
		} catch (Exception e) {
			return roundingMode;
		}

		if (fromPref.equals("ROUND_DOWN")) {
			return 2;
		} else if (fromPref.equals("ROUND_UP")) {
			return 1;
		} else {
			return roundingMode;
		}
	}

	public static int getRoundingModeIntSec() {
		// Applies the 0/1/2 codes of getRoundingModeInt to the second currency's stored mode.
		int roundingMode = 0;

		String fromPref = "";
		try {
			fromPref = getPrefs().getString(PrefUtils.ROUNDING_MODE_SECOND, "ROUND_HALF_UP");
		} catch (Exception e) {
			return roundingMode;
		}
		switch (fromPref) {
			case "ROUND_DOWN":
				return 2;
			case "ROUND_UP":
				return 1;
			case "ROUND_HALF_UP":
				return roundingMode;
			default:
				return roundingMode;
		}
	}

	public static int getRoundingModeIntThird() {
		// Applies the 0/1/2 codes of getRoundingModeInt to the third currency's stored mode.
		int roundingMode = 0;

		String fromPref = "";
		try {
			fromPref = getPrefs().getString(PrefUtils.ROUNDING_MODE_THIRD, "ROUND_HALF_UP");
		} catch (Exception e) {
			return roundingMode;
		}

		switch (fromPref) {
			case "ROUND_DOWN":
				return 2;
			case "ROUND_UP":
				return 1;
			case "ROUND_HALF_UP":
				return roundingMode;
			default:
				return roundingMode;
		}
	}

	public static int getScale() {
		// Returns DeviceConfig.SCALE_DEFAULT. If touching DeviceConfig raises an Error, such as a
		// failed class initialization, it returns 18 instead.
		try {
			return DeviceConfig.SCALE_DEFAULT;
		} catch (Error e) {
			return 18;
		}
	}

	public static void setFirstRunDb(boolean value) {
		getPrefs().edit()
				.putBoolean(FIRST_RUN_DB, value)
				.commit();
		saveImmediately(FIRST_RUN_DB, value);
	}

	public static boolean isFirstRunDb() {
		// Defaults to true, so a fresh install counts as a first database run until false is
		// stored.
		return getPrefs().getBoolean(FIRST_RUN_DB, true);
	}

	public static String getMotto() {
		return getPrefs().getString(MOTTO, App.getStr(R.string.preferences_motivation_default));
	}

	public static void setMotto(String motto) {
		saveImmediately(MOTTO, motto);
	}

	public static boolean isStorage() {
		// Reads STORAGE_USE, a different key from the module and trial flags that getStorage
		// checks.
		return getPrefs().getBoolean(STORAGE_USE, false);
	}

	public static boolean getStorage() {
		// Returns true when either the purchased module flag or the trial flag is set. setStorage
		// changes only the first of the two.
		return (getPrefs().getBoolean(STORAGE, false)
				|| getPrefs().getBoolean(STORAGE_TRIAL, false));
	}

	public static void setStorage(boolean value) {
		saveImmediately(STORAGE, value);
	}

	public static boolean isLicenceKeySet() {
		return getLicenceKey() != null;
	}

	public static boolean isColorSchemaBlackAndWhite() {
		// With no theme stored, the fallback of 1 makes this false, while getTheme's own fallback
		// for the same key is 0.
		return getPrefs().getInt(THEME, 1) == 0;
	}

	public static void setLoggedUser(User user) {
		// Caches the user in memory and stores only the user's id. A null user, or one whose
		// permission is null, goes through logout instead, which sets sUser back to null and
		// stores the not-logged sentinel. The editor opened here then commits with nothing staged.
		sUser = user;
		SharedPreferences.Editor editor = getPrefs().edit();
		if (user != null && user.getPermission() != null) {
			save(editor, LOGGED_USER, user.getId());
		} else {
			logout();
		}
		editor.commit();
	}

	public static User getLoggedUser() {

		// Never reloads from the stored id; callers get null after a restart until setLoggedUser
		// runs.
		return sUser;

	}

	public static int getLoggedUserId() {
		// Reads the persisted id. If the stored value is of another type, getInt throws, and the
		// not-logged sentinel is returned as well.
		try {
			return getPrefs().getInt(LOGGED_USER, NOT_LOGGED_USER_DEFAULT_ID);
		} catch (Exception e) {
			return NOT_LOGGED_USER_DEFAULT_ID;
		}
	}

	public static User getLoggedUserDatabase() {
		// Returns the same in-memory user as getLoggedUser; no database lookup happens here.
		return sUser;
	}

	public static void logout() {
		// Clears the cached user and stores the sentinel id with a single commit.
		sUser = null;
		save(getPrefs().edit(), LOGGED_USER, NOT_LOGGED_USER_DEFAULT_ID).commit();
	}

	public static boolean isUserLogged() {
		return getLoggedUser() != null;
	}

	public static BigDecimal getOtherCurrencyRate() {
		// Parses the stored text with new BigDecimal and falls back to "27.5" when nothing is
		// stored. Text that is not a decimal number makes the constructor throw
		// NumberFormatException.
		String rateString = getPrefs().getString(CURRENCY_OTHER_RATE, DEFAULT_CURRENCY_RATE);
		return new BigDecimal(rateString);
	}

	public static BigDecimal getOtherCurrencyRate(CalculatorBill bill) {
		// Type 1 selects the second-currency rate. Every other value, not only 3, selects the
		// third-currency rate.
		if (bill.getOtherCurrencyType() == 1) {
			return getOtherCurrencyRate();
		} else {
			return getOtherCurrencyRate3();
		}
	}

	public static void setOtherCurrencyRate(BigDecimal rate) {
		// Stored through toString, which new BigDecimal in the getter parses back to an equal
		// value with the same scale. For example, 27.50 comes back as 27.50.
		saveImmediately(CURRENCY_OTHER_RATE, rate.toString());
	}

	public static BigDecimal getOtherCurrencyRate3() {
		String rateString = getPrefs().getString(CURRENCY_OTHER_RATE3, DEFAULT_CURRENCY_RATE);
		return new BigDecimal(rateString);
	}

	public static void setOtherCurrencyRate3(BigDecimal rate) {
		saveImmediately(CURRENCY_OTHER_RATE3, rate.toString());
	}

	public static boolean isBannerVisible() {
		return getPrefs().getBoolean(BANNER_VISIBLE, true);
	}

	public static void setBannerVisible(boolean value) {
		try {
			getPrefs().edit().putBoolean(BANNER_VISIBLE, value).commit();
		} catch (Exception e) {
			App.logE(TAG, "Cannot save manual " + BANNER_VISIBLE + " " + value);
		}
		saveImmediately(BANNER_VISIBLE, value);
	}

	/**
	 * The address is built by concatenation. Because getMCServerIp returns a constant, every call
	 * gives the same text. String.format would treat a "%" in the address as a format specifier.
	 */
	public static String getMCServerAddress() {
		return String.format(Locale.US, "org.apache.http://" + getMCServerIp() + "/kasawebservice/index.php");
	}

	public static String getMCServerIp() {
		return "";
	}

	/**
	 * Inserts the given ip between the fixed prefix and "/kasawebservice/index.php", unchanged.
	 */
	public static String getMCServerAddress(String ip) {
		return String.format(Locale.US, "org.apache.http://" + ip + "/kasawebservice/index.php");
	}

	public static void setLastMonthlyBackupTime() {
		// Stores the current epoch milliseconds. The App.log calls only trace progress and change
		// nothing.
		long value = System.currentTimeMillis();
		App.log("before1");
		getPrefs().edit().putLong(LAST_MONTHLY_BACKUP_TIME, value).commit();
		App.log("setnormal");
		App.log("setnenormal");
	}

	public static void setLastMonthlyBackupTime(long value) {
		App.log("before1");
		getPrefs().edit().putLong(LAST_MONTHLY_BACKUP_TIME, value).commit();
		App.log("setnormal");
		App.log("setnenormal");
	}

	public static long getLastMonthlyBackupTime() {
		return getPrefs().getLong(LAST_MONTHLY_BACKUP_TIME, 0);
	}

	public static PrinterType getPrinterTypeBills() {
		// A missing or empty type gives ETHERNET. Otherwise the name is upper-cased, "VERIFONE"
		// and "IPOS" are folded into ETHERNET, and any other name must match a PrinterType
		// constant or valueOf throws IllegalArgumentException. Example: a stored "ipos" becomes
		// "IPOS" and returns ETHERNET.
		String type = getPrefs().getString(PRINT_TYPE_BILLS, null);
		if (type == null || type.equals("")) {
			return PrinterType.ETHERNET;
		}
		type = type.toUpperCase();
		if (type.equals("VERIFONE") || type.equals("IPOS")) {
			return PrinterType.ETHERNET;
		}
		return PrinterType.valueOf(type);
	}

	public static PrinterType getPrinterTypeOrders() {
		// Applies the same rules as getPrinterTypeBills to the order printer's stored type.
		String type = getPrefs().getString(PRINT_TYPE_ORDERS, null);
		if (type == null || type.equals("")) {
			return PrinterType.ETHERNET;
		}
		type = type.toUpperCase();
		if (type.equals("VERIFONE") || type.equals("IPOS")) {
			return PrinterType.ETHERNET;
		}
		return PrinterType.valueOf(type);
	}

	public static void setPrinterTypeBills(PrinterType printerType) {
		// Stores name(), which the upper-casing lookup in getPrinterTypeBills matches directly.
		saveImmediately(PRINT_TYPE_BILLS, printerType.name());
	}

	public static void setPrinterTypeOrders(PrinterType printerType) {
		saveImmediately(PRINT_TYPE_ORDERS, printerType.name());
	}

	public static String getPrintBillsIP() {
		return getPrefs().getString(PRINT_BILLS_IP, null);
	}

	public static void setPrintBillsIP(String ip) {
		saveImmediately(PRINT_BILLS_IP, ip);
	}

	public static String getPrintOrdersIP() {
		return getPrefs().getString(PRINT_ORDERS_IP, null);
	}

	public static void setPrintOrdersIP(String ip) {
		saveImmediately(PRINT_ORDERS_IP, ip);
	}

	public static String getBillHeader() {
		return getPrefs().getString(PRINT_HEADER, "");
	}

	public static void setBillHeader(String billHeader) {
		saveImmediately(PRINT_HEADER, billHeader);
	}

	public static void setBillFooter(String billFooter) {
		saveImmediately(PRINT_FOOTER, billFooter);
	}

	public static String getBillFooter() {
		return getPrefs().getString(PRINT_FOOTER, "");
	}

	public static boolean printTwiceBill() {
		return getPrefs().getBoolean(PRINT_TWICE_BILL, false);
	}

	public static void setPrintTwiceBill(boolean printTwice) {
		saveImmediately(PRINT_TWICE_BILL, printTwice);
	}

	public static void setPrintTwiceBOrder(boolean printTwice) {
		saveImmediately(PRINT_TWICE_ORDER, printTwice);
	}

	public static boolean printTwiceOrder() {
		return getPrefs().getBoolean(PRINT_TWICE_ORDER, false);
	}

	public static boolean printLogo() {
		return getPrefs().getBoolean(PRINT_LOGO_BILL, false);
	}

	/**
	 * Bill printing and order printing are separate switches, and each is off unless true has been
	 * stored.
	 */
	public static boolean printingBills() {
		return getPrefs().getBoolean(PRINTING_BILLS, false);
	}

	public static void setPrintingBills(boolean value) {
		saveImmediately(PRINTING_BILLS, value);
	}

	public static void setPrintingOrders(boolean value) {
		saveImmediately(PRINTING_ORDERS, value);
	}

	public static boolean printingOrders() {
		return getPrefs().getBoolean(PRINTING_ORDERS, false);
	}

	public static String getLogoPath() {
		return getPrefs().getString(PRINT_LOGO_PATH, null);
	}

	/**************** BACKUP **********************/

	public static String BACKUP_SHIFT_END = App.getContext().getResources().getString(R.string.pref_backup_shift_end);
	public static String BACKUP_TYPE_CLOUD = App.getContext().getResources().getString(R.string.pref_backu_type_cloud);
	public static String BACKUP_TYPE_EXTERNAL = App.getContext().getResources().getString(R.string.pref_backu_type_external);
	public static String BACKUP_TYPE_INTERNAL = App.getContext().getResources().getString(R.string.pref_backu_type_internal);


	public static LicenceResponse getLicenceData() {
		// With nothing stored, "{}" is parsed, which gives a LicenceResponse object whose fields
		// keep their default values rather than a null result.
		String action = getPrefs().getString(LICENCE_DATA, "{}");
		return LicenceApiCalls.getParser().fromJson(action, LicenceResponse.class);
	}

	public static boolean isRatedOnGP() {
		return getPrefs().getBoolean(RATED_GP, false);
	}

	public static void setAgreeWithMonthlyBackup(boolean value) {
		saveImmediately(MONTHLY_BACKUP_AGREEMENT, value);
	}

	public static boolean getAgreeWithMonthlyBackup() {
		return getPrefs().getBoolean(MONTHLY_BACKUP_AGREEMENT, false);
	}

	public static Locale getLocale() {
		// Combines the main currency language and country, each of which falls back to the default
		// locale captured when the class loaded.
		return new Locale(getMainCurrencyLanguage(), getCountry());
	}

	public static String getFiskalType() {
		return "nn//ddkss";
	}

	public static int getLongClickInt() {
		return 1000;
	}

	public static boolean canEditUI() {
		// The null check comes first because getLoggedUser returns null whenever nobody is logged
		// in.
		return getLoggedUser() != null && getLoggedUser().getPerm(User.PERM_EDIT_UI);
	}

	public static String getLocalPrinterOrder() {
		return getPrefs().getString(LOCAL_PRINTER_ORDER, "");
	}

	public static void setLocalPrinterOrder(String printer) {
		saveImmediately(LOCAL_PRINTER_ORDER, printer);
	}

	public static String getLocalPrinterPay() {
		return getPrefs().getString(LOCAL_PRINTERS_PAY, "");
	}

	public static void setLocalPrinterPay(String printer) {
		saveImmediately(LOCAL_PRINTERS_PAY, printer);
	}

	public static String getGcmPropertyRegId() {
		return getPrefs().getString(GCM_PROPERTY_REG_ID, null);
	}

	public static boolean isFiskal() {
		// Returns a fixed false; no preference backs it.
		return false;
	}


	public static String getAppLanguage() {
		// The default locale text is only the fallback used when no language is stored. In that
		// fallback, "sk_SK" is replaced by "cs_CZ".
		String deffLang = Locale.getDefault().toString();
		if ("sk_SK".equals(Locale.getDefault().toString())) {
			deffLang = "cs_CZ";
		}
		return getPrefs().getString(APP_LANGUAGE, deffLang);
	}


	public static Locale getAppLocale() {
		// Unlike getAppLanguage, this fallback uses the default locale text as it is, without the
		// sk_SK substitution.
		String language = getPrefs().getString(APP_LANGUAGE, Locale.getDefault().toString());

		Locale defaultLocale;
		try {
			// A value like "de_DE" splits into language "de" and country "DE". A value with no
			// underscore, such as "de", makes parts[1] throw, and the catch builds a language-only
			// Locale instead.
			String[] parts = language.split("_");
			defaultLocale = new Locale(parts[0], parts[1]);
		} catch (Exception e) {
			defaultLocale = new Locale(language);
		}

		return defaultLocale;
	}


	public static void unsetImportDB() {
		// Removes the DB_IMPORT entry rather than storing false, so readers of that key get their
		// own fallback.
		getPrefs().edit()
				.remove(DB_IMPORT)
				.commit();
	}

	public static void loadFromBackup(ExportedPreferences preferences) {
		// Replaces every stored preference with the backup's, apart from the licence key. The key
		// is read first, all entries are cleared, each backup entry is committed on its own, and
		// the key is written back at the end. If no key was stored, null reaches saveImmediately,
		// which logs it and leaves the key absent.
		String licenceKey = getLicenceKey();
		getPrefs().edit()
				.clear()
				.commit();
		SharedPreferences.Editor editor = getPrefs().edit();
		for (Map.Entry<String, Object> preference : preferences.getPreferences().entrySet()) {
			// Numbers from the backup JSON come back as Double
			switch (preference.getKey()) {
				// Keys that getters read with getLong are narrowed from Double to long so those
				// reads do not throw. For example, 1.7E12 becomes 1700000000000. A value here that
				// is not a Double makes the cast throw ClassCastException.
				case "last_backup":
				case "pref_last_monthly_backup_time":
				case "backup_agreement_time":
				case "date_of_last_licence_check":
				case "date_of_first_registration":
				case "customer_modul_trial":
				case "date_of_end":
					long valueLong = ((Double) preference.getValue()).longValue();
					saveImmediately(preference.getKey(), valueLong);
					break;
				// Keys that getters read with getInt are narrowed to int, for example a theme of
				// 2.0 becomes 2, so getTheme and getLoggedUserId read them without a type
				// mismatch.
				case "theme":
				case "logged_user":
					int valueInt = ((Double) preference.getValue()).intValue();
					saveImmediately(preference.getKey(), valueInt);
					break;

				// Strings and booleans pass straight through. Any other number is still a Double
				// here, and saveImmediately logs it instead of writing it.
				default:
					saveImmediately(preference.getKey(), preference.getValue());
					break;
			}
		}
		editor.commit();
		// Writes back the licence key read before clear().
		saveImmediately(LICENCE_KEY, licenceKey);
		getLicenceKey();
	}

	public static void saveLastBill(List<String> command) {
		saveLastCommand(COMMAND_PRINT_LAST_BILL, command);
	}

	public static void saveLastOrder(List<String> command) {
		saveLastCommand(COMMAND_PRINT_LAST_ORDER, command);
	}

	private static void saveLastCommand(String pref, List<String> command) {
		// Serialised as a JSON array of strings, for example ["A","B"], which getLastCommand
		// parses back into String[].
		saveImmediately(pref, new Gson().toJson(command));
	}

	public static List<String> getLastOrder() {
		return getLastCommand(COMMAND_PRINT_LAST_ORDER);
	}

	private static List<String> getLastCommand(String pref) {
		// Returns null when no command was saved. Otherwise it returns the list from
		// Arrays.asList, which has a fixed size, so add or remove on it throws
		// UnsupportedOperationException.
		String json = getPrefs().getString(pref, null);
		if (json == null) {
			return null;
		}
		String[] commands = new Gson().fromJson(json, String[].class);
		return Arrays.asList(commands);
	}

	public static List<String> getLastBill() {
		return getLastCommand(COMMAND_PRINT_LAST_BILL);
	}

	public static String getBillDateStr() {
		return getPrefs().getString(BILL_DATE, null);
	}


	public static Date getBillDate() {
		// Returns the current time on every call and ignores the BILL_DATE text; getBillDateStr is
		// what reads the stored text.
		return new Date();
	}

	/**
	 * 1 year on milliseconds
	 */
	public static boolean wasInternetInLessThanYear() {
		// When no check has been stored, lastCheckTime is 0, the difference equals the whole
		// current epoch time, and the method returns false.
		long lastCheckTime = getPrefs().getLong(DATE_OF_LAST_LICENCE_CHECK, 0);
		long currentCheckTime = Calendar.getInstance().getTimeInMillis();
		// The long cast on 365 comes before the multiplications, so 365 × 24 × 60 × 60 × 1000 =
		// 31,536,000,000 is computed in long arithmetic instead of overflowing int.
		long milisecondsInAYear = (long) 365 * 24 * 60 * 60 * 1000;
		return (currentCheckTime - lastCheckTime <= milisecondsInAYear);
	}

	public static void setDateOfLastLicenceCheck() {
		// Stores the current epoch milliseconds that wasInternetInLessThanYear compares against.
		long milliseconds = Calendar.getInstance().getTimeInMillis();
		saveImmediately(PrefUtils.DATE_OF_LAST_LICENCE_CHECK, milliseconds);
	}

	public static void setBillDate(String date) {
		saveImmediately(BILL_DATE, date);
	}

	public static Date insertCurrentTimeToDate(Date date) {
		// Keeps the year, month and day of the given date and replaces only the hour and minute
		// with the current ones. Seconds and milliseconds still come from the given date. Example:
		// a date at 00:00:00 on some day, called at 14:27, becomes 14:27:00 on that same day.
		Calendar currentTime = Calendar.getInstance();
		int currentHour = currentTime.get(Calendar.HOUR_OF_DAY);
		int currentMinute = currentTime.get(Calendar.MINUTE);

		Calendar chosenDate = Calendar.getInstance();
		chosenDate.setTime(date);
		chosenDate.set(Calendar.HOUR_OF_DAY, currentHour);
		chosenDate.set(Calendar.MINUTE, currentMinute);

		return chosenDate.getTime();
	}

	public static void setScreenOrientation(String value) {
		saveImmediately(SCREEN_ORIENTATION, value);
	}

	public static String getScreenOrientation() {
		// Returns the raw text that isVertOrient compares against DEFAULT_SCREEN_ORIENTATION.
		return getPrefs().getString(SCREEN_ORIENTATION, DEFAULT_SCREEN_ORIENTATION);
	}

	public static boolean isHelpCurrency() {
		return getPrefs().getBoolean(HELP_CURRENCY, false);
	}

	public static void setHelpCurrency(boolean helpCurrency) {
		saveImmediately(HELP_CURRENCY, helpCurrency);
	}

	public static boolean getFirstCheck() {
		return getPrefs().getBoolean(FIRST_CHECK, false);
	}

	public static void setFirstCheck(boolean value) {
		saveImmediately(FIRST_CHECK, value);
	}


	public static boolean getBackUpShiftEnd() {
		return getPrefs().getBoolean(BACKUP_SHIFT_END, false);
	}


	public static boolean getCustomersUsed() {
		return getPrefs().getBoolean(CUSTOMER_USED, false);
	}


	public static String getCustomersLogin() {
		return getPrefs().getString(CUSTOMER_LOGIN, "demo");
	}


	public static String getCustomersPassword() {
		return getPrefs().getString(CUSTOMER_PASSWORD, "demo");
	}


	public static String getCustomersCounter() {
		return getPrefs().getString(CUSTOMER_COUNTER_ID, "1");
	}

	public static boolean getModulUnlimited() {
		return getPrefs().getBoolean(MODUL_UNLIMITED, false);
	}

	public static void setModulUnlimited(boolean modulUnlimited) {
		saveImmediately(MODUL_UNLIMITED, modulUnlimited);
	}

	public static boolean getModulCustomers() {
		return getPrefs().getBoolean(MODUL_CUSTOMERS, false);
	}

	public static void setModulCustomers(boolean modulCustomers) {
		saveImmediately(MODUL_CUSTOMERS, modulCustomers);
	}

	public static boolean getModulCustomersTrial() {
		// 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, and the long cast keeps the product in long
		// arithmetic.
		long milisecondsInAWeek = (long) 7 * 24 * 60 * 60 * 1000;
		// With no trial start stored, the fallback is the current time. The sum then always lies
		// one week ahead, so the method returns true until setModulCustomersTrial has stored a
		// start.
		long time = getPrefs().getLong(MODUL_CUSTOMERS_TRIAL, System.currentTimeMillis()) + milisecondsInAWeek;
		return time > System.currentTimeMillis();
	}


	public static void setModulCustomersTrial() {
		// Starts the one-week trial now. Calling it again moves the start and restarts the week.
		long time = System.currentTimeMillis();
		saveImmediately(MODUL_CUSTOMERS_TRIAL, time);
	}

	public static void setBackupDialog(boolean value) {
		saveImmediately(BACKUP_DIALOG, value);
	}

	public static boolean getBackupDialog() {
		return getPrefs().getBoolean(BACKUP_DIALOG, false);
	}

	public static void setBackupInterval(int value) {
		saveImmediately(BACKUP_INTERVAL, value);
	}

	public static int getBackupInterval() {
		return getPrefs().getInt(BACKUP_INTERVAL, 30);
	}

	public static Long getBackupAgreementTime() {
		try {
			// Returns 1234567890L when nothing has been stored under the key.
			return getPrefs().getLong(BACKUP_AGREEMENT_TIME, 1234567890L);
		} catch (Exception e) {
			return Long.getLong(String.valueOf((getPrefs().getInt(BACKUP_AGREEMENT_TIME, 123456))), 1234567890L);
		}
	}


	public static void setBackupAgreementTime() {
		saveImmediately(BACKUP_AGREEMENT_TIME, System.currentTimeMillis());
	}

	public static Long getLastBackup() {
		// The backup, registration and end times are epoch milliseconds, 0 when unset, and
		// loadFromBackup restores each of them as a long.
		return getPrefs().getLong(LAST_BACKUP, 0L);
	}


	public static void setLastBackup() {
		saveImmediately(LAST_BACKUP, System.currentTimeMillis());
	}

	public static Long getDateOfFirstRegistration() {
		return getPrefs().getLong(DATE_OF_REGISTRATION, 0L);
	}


	public static void setDateOfFirstRegistration() {
		saveImmediately(DATE_OF_REGISTRATION, System.currentTimeMillis());
	}

	public static Long getDateOfEnd() {
		return getPrefs().getLong(DATE_OF_END, 0L);
	}


	public static void setDateOfEnd() {
		// 356 days
		saveImmediately(DATE_OF_END, System.currentTimeMillis() + 30758400000L);
	}

	public static void setDateOfEnd(long date) {

		saveImmediately(DATE_OF_END, date);
	}

	public static boolean getBillItemsTogether() {
		return getPrefs().getBoolean(PUT_BILL_ITEMS_TOGETHER, true);
	}

	public static String getLastEmailSend() {
		return getPrefs().getString(LAST_EMAIL_SEND, "00.00.0000");
	}

	public static void setLastEmailSend(String value) {
		saveImmediately(LAST_EMAIL_SEND, value);
	}

	public static boolean getShowHints() {
		// Hints follow the logged-in user's tutorial flag, and they are shown when nobody is
		// logged in.
		User user = PrefUtils.getLoggedUser();
		if (user != null) {
			return user.isTutorial();
		}
		return true;
	}

	public static boolean getAutoStart() {
		return getPrefs().getBoolean(AUTO_START, false);
	}

	public static String getPhoneNumber() {
		return getPrefs().getString(PHONE_NUMBER, " ");
	}


	public static void setPhoneNumber(String value) {
		saveImmediately(PHONE_NUMBER, value);
	}

	public static String getMyEmail() {
		return getPrefs().getString(MY_EMAIL, "");
	}


	public static void setMyEmail(String value) {
		saveImmediately(MY_EMAIL, value);
	}


	public static void setStorageTrial(boolean value) {
		saveImmediately(STORAGE_TRIAL, value);
	}

	public static String getStoragePasswordEncode() {
		return getPrefs().getString(STORAGE_PASSWORD_ENCODE, " ");
	}


	public static void setStoragePasswordEncode(String value) {
		saveImmediately(STORAGE_PASSWORD_ENCODE, value);
	}

	public static boolean isBestSellersCrealed() {
		return getPrefs().getBoolean(BEST_SELLERS, false);
	}


	public static void setBestSellersCrealed(boolean value) {
		saveImmediately(BEST_SELLERS, value);
	}

	public static String getBtNameOrder() {
		return getPrefs().getString(BT_NAME_ORDER, "");
	}

	public static void setBtNameOrder(String value) {
		saveImmediately(BT_NAME_ORDER, value);
	}

	public static String getBtNameBill() {
		return getPrefs().getString(BT_NAME_BILL, "");
	}

	public static void setBtNameBill(String value) {
		saveImmediately(BT_NAME_BILL, value);
	}

	public static int getRoundingDigits() {
		// Digit counts are stored as text, as the setters' String.valueOf shows. Missing text or
		// text that is not an integer gives 0.
		try {
			return Integer.parseInt(getPrefs().getString(ROUNDING_DIGITSS, "0"));
		} catch (Exception e) {
			return 0;
		}
	}

	public static void setBRoundingDigits(int value) {
		saveImmediately(ROUNDING_DIGITSS, String.valueOf(value));
	}

	public static int getRoundingDigitsSec() {
		try {
			return Integer.parseInt(getPrefs().getString(ROUNDING_DIGITSS_SECOND, "0"));
		} catch (Exception e) {
			return 0;
		}
	}

	public static void setBRoundingDigitsSec(int value) {
		saveImmediately(ROUNDING_DIGITSS_SECOND, String.valueOf(value));
	}


	public static int getRoundingDigitsSecThird() {
		try {
			return Integer.parseInt(getPrefs().getString(ROUNDING_DIGITSS_SECOND_THIRD, "0"));
		} catch (Exception e) {
			return 0;
		}
	}

	public static void setBRoundingDigitsSecThird(int value) {
		saveImmediately(ROUNDING_DIGITSS_SECOND_THIRD, String.valueOf(value));
	}

	public static void setDotaznik(boolean value) {
		saveImmediately(DOTAZNIK, value);
	}


	public static int getTheme() {
		return getPrefs().getInt(THEME, 0);

	}

	public static void setTheme(int value) {
		saveImmediately(THEME, value);
	}


	public static boolean isNewCacheDB() {
		return getPrefs().getBoolean(MAKE_NEW_CACHE_DB, false);
	}


	public static void setNewCacheDB(boolean value) {
		saveImmediately(MAKE_NEW_CACHE_DB, value);
	}

	public static String getTypefLastExport(Context context) {
		// Reads the destination saved by setTypeOfLastexport and upper-cases it. INTERNAL and
		// EXTERNAL get their own labels, any other destination gets the cloud label, and a name
		// matching no constant makes valueOf throw.
		String type = getPrefs().getString(TYPE_OF_LAST_EXPORT, BackupPreferenceFragment.ExportDestination.INTERNAL.name());
		BackupPreferenceFragment.ExportDestination destination = BackupPreferenceFragment.ExportDestination.valueOf(type.toUpperCase());
		if (destination == BackupPreferenceFragment.ExportDestination.INTERNAL) {
			return context.getString(R.string.backup_type_internal);
		} else if (destination == BackupPreferenceFragment.ExportDestination.EXTERNAL) {
			return context.getString(R.string.backup_type_external);
		} else {
			return context.getString(R.string.backup_type_cloud);
		}
	}


	public static void setTypeOfLastexport() {
		// Copies the current export destination's name. An IllegalArgumentException from
		// getExportDestination reaches the caller of this method.
		saveImmediately(TYPE_OF_LAST_EXPORT, getExportDestination().name());
	}

	public static int getIdPricelesssItem() {
		// -4 means no item exists yet. The first call builds a PriceListItem with price 1,
		// dependent pricing on and the set_price string as its names, creates it through
		// AppStorage, and stores the new id so later calls return it directly. If create returns
		// null, -4 is returned and the next call tries again.
		int id = getPrefs().getInt(PRICELESS_ID_ITEM, -4);
		if (id == -4) {
			PriceListItem item = new PriceListItem();
			item.setActive(true);
			item.setDeleted(false);
			item.setDiscountable(false);
			item.setGroupID(-7);
			item.setMbestSellers(false);
			item.setPrice(BigDecimal.ONE);
			item.setmDependPrice(true);
			item.setNegative(false);
			item.setPrint(true);
			item.setAppType(AppType.PARK);
			item.setVatID(1);
			item.setNameOnBill(App.getStr(R.string.set_price));
			item.setNameOnScreen(App.getStr(R.string.set_price));
			item = AppStorage.PriceListItemHandler.create(item);
			if (item != null) {
				setIdPricelesssItem(item.getId());
				id = item.getId();
			}
		}
		return id;
	}

	public static void setIdPricelesssItem(int value) {
		saveImmediately(PRICELESS_ID_ITEM, value);
	}

	public static boolean isFirtsTurn() {
		return getPrefs().getBoolean(PREF_FIRST_VER, true);
	}

	public static void setFirstTurn(boolean value) {
		saveImmediately(PREF_FIRST_VER, value);
	}

	public static String getExternalStorage() {
		return getPrefs().getString(EXTERNAL_STORAGE_FOLDER, null);
	}

	public static void setExternalStorage(String value) {
		saveImmediately(EXTERNAL_STORAGE_FOLDER, value);
	}

	public static void setCounterName(String value) {
		saveImmediately(COUNTER_NAME, value);
	}

	public static String getIC() {
		return getPrefs().getString(IC, null);
	}

	public static void setIC(String value) {
		saveImmediately(IC, value);
	}

	public static String getDIC() {
		return getPrefs().getString(DIC, "CZ00000019");
	}

	public static void setDic(String value) {
		saveImmediately(DIC, value);
	}


	public static int getNumberLine() {
		// A logged-in user whose isProved() is true supplies the value. Otherwise the stored int
		// is read, and if the value was saved as a long, getInt throws and the long is narrowed to
		// int instead.
		User user = getLoggedUser();

		if (user != null && user.isProved()) {
			return user.getNumberLine();

		} else {
			try {
				return getPrefs().getInt(NUMBER_LINE, 1);
			} catch (Exception e) {
				return Long.valueOf(getPrefs().getLong(NUMBER_LINE, 1)).intValue();
			}
		}
	}


	public static void setNumberLine(int value) {
		// Writes to the same place getNumberLine reads from: the user record through AppStorage
		// for a proved user, and preferences in every other case.
		User user = getLoggedUser();
		if (user != null && user.isProved()) {

			user.setNumberLine(value);
			AppStorage.UserHandler.updateUser(user);
		} else {
			saveImmediately(NUMBER_LINE, value);
		}
	}


	public static boolean isInitBasicDone() {
		return getPrefs().getBoolean(INIT_BASIC, false);
	}

	public static void setInitBasic(boolean value) {
		saveImmediately(INIT_BASIC, value);
	}


	public static String getStorageReminderEmail() {
		// Falls back to whatever getMyEmail currently returns, which is itself "" when unset.
		return getPrefs().getString(STORAGE_REMINDER_EMAIL, getMyEmail());
	}

	public static void setStorageReminderEmail(String value) {
		saveImmediately(STORAGE_REMINDER_EMAIL, value);
	}

	public static boolean isAvaragePrice() {
		return getPrefs().getBoolean(AVARAGE_PRICE, true);
	}

	public static void setAvaragePrice(Boolean value) {
		saveImmediately(AVARAGE_PRICE, value);
	}

	public static boolean isStorageMade() {
		return getPrefs().getBoolean(STORAGE_MADE, false);
	}

	public static void setStorageMade(Boolean value) {
		saveImmediately(STORAGE_MADE, value);
	}

	public static void setFixFavourite(boolean value) {
		saveImmediately(FIX_FAVORITE, value);
	}

	public static boolean isFixFavourite() {
		return getPrefs().getBoolean(FIX_FAVORITE, false);
	}

	public static boolean isMaturityReminder() {
		return getPrefs().getBoolean(MATURITY_REMINDER, false);
	}

	public static boolean isExpirationReminder() {
		return getPrefs().getBoolean(EXPIRATION_REMINDER, false);
	}

	public static void setBasicModule(boolean value) {
		// Turning the basic module on also sets the licence-prolong flag. Turning it off leaves
		// that flag unchanged.
		if (value) {
			setLicProlong(true);
		}
		saveImmediately(CALCULACKA, value);
	}

	public static boolean isBasicModule() {
		return getPrefs().getBoolean(CALCULACKA, false);
	}

	public static void setBasicModulTrial(long value) {
		getPrefs().edit().putLong(CALCULACKA_TRIAL, value).commit();
	}

	public static long getBasicModulTrial() {
		// Returns 0 when no trial value has been stored; the value is saved as a long by
		// setBasicModulTrial.
		return getPrefs().getLong(CALCULACKA_TRIAL, 0);
	}

	public static void setRunningInventory(boolean value) {
		saveImmediately(RUNINIG_INVENTORY, value);
	}

	public static boolean isRunningInventory() {
		return getPrefs().getBoolean(RUNINIG_INVENTORY, false);
	}

	public static boolean isPrintMoto() {
		return getPrefs().getBoolean(PRINT_MOTO, false);
	}

	public static boolean isDiacritic() {
		return getPrefs().getBoolean(DIACRTIC, false);
	}

	public static void setCharset(String value) {
		saveImmediately(CHARSETS, value);
	}

	public static String getCharset() {
		return getPrefs().getString(CHARSETS, "CP852");
	}

	public static Charset getCharsetCharset() {
		// Charset.forName throws when the stored name is illegal or not supported on the device.
		// CP852 is used when nothing is stored.
		return Charset.forName(getCharset());
	}

	public static void setVatName(boolean value) {
		saveImmediately(VAT_NAME, value);
	}

	public static boolean isVatName() {
		return getPrefs().getBoolean(VAT_NAME, false);
	}


	public static int getSirkaOrder() {

			// "48", "40" and "30" are matched directly. Any other text is parsed as an integer,
			// and text that fails to parse gives 1, the same as the "1" fallback.
			String size = getPrefs().getString(SIRKA_ORDER, "1");
			if (size.equals("48")) {
				return 48;
			} else if (size.equals("40")) {
				return 40;
			} else if (size.equals("30")) {
				return 30;
			} else {
				try {
					return Integer.parseInt(size);
				} catch (Exception e) {
					return 1;
				}
			}



	}

	public static void setBillWidth(String value) {
		saveImmediately(BILL_WIDTH, value);
	}

	public static int getBillWidth() {
		try {
			// A stored "30" becomes 27 when App.isV1() and isDiacritic() are both true, and 30
			// otherwise. Other text is parsed as an integer, and a parse failure returns 1.
			String size = getPrefs().getString(BILL_WIDTH, "1");
			if (size != null && size.equals("30")) {
				if (App.isV1() && isDiacritic()) {
					return 27;
				} else {
					return 30;
				}
			} else if (size != null) {
				return Integer.parseInt(size);
			}
		} catch (Exception e) {

		}
		return 1;
	}

	public static void setInitStorageDb(boolean value) {
		saveImmediately(INIT_STORAGE_DB, value);
	}

	public static boolean isInitStorageDb() {
		// Reads as true until false has been stored.
		return getPrefs().getBoolean(INIT_STORAGE_DB, true);
	}

	public static void setCodePage(int value) {
		saveImmediately(CODE_PAGE, value);
	}

	public static int getCodePage() {
		// Tries an int read first, then a long read narrowed to int, then 18. A code page saved as
		// either type is therefore read back, and anything else gives 18.
		try {
			return getPrefs().getInt(CODE_PAGE, 18);
		} catch (Exception e) {
			try {
				return (int) getPrefs().getLong(CODE_PAGE, 18);
			} catch (Exception ex) {
				return 18;
			}
		}
	}

	public static void setCdkey(boolean value) {
		saveImmediately(CDKEY, value);
	}

	public static boolean isCdkey() {
		return getPrefs().getBoolean(CDKEY, false);
	}

	public static void setColor(String value) {
		saveImmediately(COLORS, value);
	}

	public static int getColors() {
		// Maps the text "0" to "5" to the matching int; any other stored text gives 0.
		switch (getColor()) {
			case "0":

				return 0;
			case "1":

				return 1;
			case "2":

				return 2;
			case "3":

				return 3;
			case "4":

				return 4;
			case "5":

				return 5;
		}

		return 0;

	}

	public static String getColor() {
		return getPrefs().getString(COLORS, "0");
	}

	public static void setNumberOfVisitsCustomers() {
		// Reads the counter and stores it plus one, so the first call stores 1.
		int number = getNumberOfVisitsCustomers() + 1;
		saveImmediately(CUSTOMERS_VISITS, number);
	}

	public static int getNumberOfVisitsCustomers() {
		return getPrefs().getInt(CUSTOMERS_VISITS, 0);
	}

	public static void setLimitedCustomers() {
		saveImmediately(CUSTOMERS_LIMITED, true);
		// the 30 days of the trial start with its notice
		saveImmediately(CUSTOMERS_DAY, System.currentTimeMillis());
	}

	public static boolean getLimitedCustomers() {
		return getPrefs().getBoolean(CUSTOMERS_LIMITED, false);
	}

	public static boolean isCustomersInTrial() {
		// 30 × 24 × 60 × 60 = 2,592,000 stays within int, and the final 1000l widens the product
		// to long: 2,592,000,000 ms. Returns true until 30 days have passed since CUSTOMERS_DAY
		// (the trial notice), and false when no start is stored (0).
		long time = getCustomersTimeStart() + 30 * 24 * 60 * 60 * 1000l;
		return time > System.currentTimeMillis();
	}

	public static long getCustomersTimeStart() {
		return getPrefs().getLong(CUSTOMERS_DAY, 0);
	}

	public static void setBillEsc(boolean value) {
		saveImmediately(PREF_BILL_ESC, value);
	}

	public static boolean getBillEsc() {
		return getPrefs().getBoolean(PREF_BILL_ESC, false);
	}

	public static boolean isBillEscEpson() {
		// True whenever the bill ESC flag is false, which is also its default.
		return !getBillEsc();
	}

	public static void setOrderEsc(String value) {
		saveImmediately(PREF_ORDER_ESC, value);
	}

	public static String getOrderEsc() {
		return getPrefs().getString(PREF_ORDER_ESC, "epson");
	}

	public static boolean isOrderEscEpson() {
		// Uses a case-sensitive equals on "epson", which is also the fallback, so an unset value
		// counts as Epson.
		return getOrderEsc().equals("epson");
	}

	public static void setEetPassword(String value) {
		saveImmediately(EET_PASSWORD, value);
	}

	public static String getEetPassword() {
		return getPrefs().getString(EET_PASSWORD, "eet");
	}

	public static void setEetWay(String value) {
		saveImmediately(EET_WAY, value);
	}

	public static String getEetWay() {
		return getPrefs().getString(EET_WAY, "eet");
	}

	public static void setEetWayOri(String value) {
		saveImmediately(EET_WAY_ORI, value);
	}

	public static String getEetWayOri() {
		return getPrefs().getString(EET_WAY_ORI, "eet");
	}

	public static void setEetProvozovna(String value) {
		saveImmediately(EET_PROVOZOVNA, value);
	}

	public static String getEetProvozovna() {
		return getPrefs().getString(EET_PROVOZOVNA, "1");
	}

	public static void setEetPokladna(String value) {
		saveImmediately(EET_POKLADNA, value);
	}

	public static String getEetPokladna() {
		return getPrefs().getString(EET_POKLADNA, "1");
	}

	public static void setEetAlias(String value) {
		saveImmediately(EET_ALIAS, value);
	}

	public static String getEetAlias() {
		return getPrefs().getString(EET_ALIAS, "1");
	}

	public static void setEetUse(boolean value) {
		// eet_use is one of the keys loadPreferences skips, so an imported map never changes this
		// value.
		saveImmediately(EET_USE, value);
	}

	public static boolean isEetUse() {
		return getPrefs().getBoolean(EET_USE, false);
	}

	public static void setEetInclude(boolean value) {
		saveImmediately(EET_INCLUDE,      value);
	}

	public static boolean isEETInclude() {
		return getPrefs().getBoolean(EET_INCLUDE, true);
	}

	public static void setEetModul(boolean value) {
		saveImmediately(EET_MODUL, value);
	}

	public static boolean isEetModul() {
		return getPrefs().getBoolean(EET_MODUL, false);
	}

	public static String getDICPov() {
		// Falls back to getDIC both when the key is unset and when it holds the same placeholder
		// text that getDIC uses as its fallback. A separate value therefore takes effect only once
		// different text is stored.
		String dic = getPrefs().getString(DIC_POV, "CZ00000019");
		if (dic.equals("CZ00000019")) {
			return getDIC();
		} else {
			return dic;
		}
	}

	public static void setDicPov(String value) {
		saveImmediately(DIC_POV, value);
	}

	public static boolean isEetPresentation() {
		return getPrefs().getBoolean(EET_PREZENTATION, false);
	}

	public static void setEetModulItems(boolean value) {
		saveImmediately(EET_MODUL_ITEMS, value);
	}

	public static boolean isEETmodulItem() {
		return getPrefs().getBoolean(EET_MODUL_ITEMS, false);
	}

	public static void setEETRezim(boolean value) {
		saveImmediately(EET_BEZNY_REZIM, value);
	}

	public static boolean isEETRezim() {
		return getPrefs().getBoolean(EET_BEZNY_REZIM, true);
	}

	public static void setShowDIC(boolean value) {
		saveImmediately(EET_SHOW_DIC, value);
	}

	public static boolean isShowDIC() {
		return getPrefs().getBoolean(EET_SHOW_DIC, true);
	}

	public static void setTurnoverConfig(String value) {
		saveImmediately(TURNOVER_CONFIG, value);
	}

	public static String getTurnoverConfig() {
		// Stored as one comma-separated string; the fallback holds ten entries, each "1".
		return getPrefs().getString(TURNOVER_CONFIG, "1,1,1,1,1,1,1,1,1,1");
	}

	public static void setAutoResended(boolean value) {
		saveImmediately(AUTO_RESENDED, value);
	}

	public static boolean isAutoResended() {
		return getPrefs().getBoolean(AUTO_RESENDED, false);
	}

	public static boolean isAutoResendedAsk() {
		return getPrefs().getBoolean(AUTO_RESENDED_ASK, false);
	}

	public static String getFistLine() {
		return getPrefs().getString(FIST_LINE, "VITEJTE");
	}

	public static void setFistLine(String value) {
		saveImmediately(FIST_LINE, value);
	}

	public static String getSecondLine() {
		return getPrefs().getString(SECOND_LINE, "      PEXESO");
	}

	public static void setSecondLine(String value) {
		saveImmediately(SECOND_LINE, value);
	}

	public static boolean isCustumDisplay() {
		return getPrefs().getBoolean(USED_CASTUM_DISPLAY, false);
	}

	public static String getTypeCustomDisplay() {
		return getPrefs().getString(TYPE_CUSTOM_DISPLAY, "USB");
	}

	public static void setTypeCustomDisplay(String value) {
		saveImmediately(TYPE_CUSTOM_DISPLAY, value);
	}

	public static boolean isTerminalUsed() {
		// use_payment_terminal is skipped by loadPreferences, so importing a map leaves this
		// switch as it is on this device.
		return getPrefs().getBoolean(USE_PAYMENT_TERMINAL, false);
	}

	public static void setTerminalUsed(boolean value) {
		saveImmediately(USE_PAYMENT_TERMINAL, value);
	}

	public static String getTypePaymentTerminal() {
		return getPrefs().getString(TYPE_PAYMENT_TERMINAL, "Fiskal pro");
	}

	public static void setTypePaymentTerminal(String value) {
		saveImmediately(TYPE_PAYMENT_TERMINAL, value);
	}

	public static void setOdsazeniBill(String value) {
		saveImmediately(ODSAZENI_BILL, value);
	}

	public static String getOdsazeniBill() {
		// Empty or whitespace-only text is returned as "0". getOdsazeniOrder below returns its
		// stored text unchanged.
		String odsazeni = getPrefs().getString(ODSAZENI_BILL, "0");
		if (odsazeni.isEmpty() || odsazeni.trim().equals("")) {
			return "0";
		} else {
			return odsazeni;
		}
	}

	public static String getOdsazeniOrder() {
		return getPrefs().getString(ODSAZENI_ORDER, "0");
	}

	public static void setConnectionTerminal(String value) {
		saveImmediately(CONNECTION_TERMINAL, value);
	}

	public static String getConnectionTerminal() {
		return getPrefs().getString(CONNECTION_TERMINAL, "USB");
	}

	public static void setIpTerminall(String value) {
		saveImmediately(IP_TERMINAL, value);
	}

	public static String getIpTerminal() {
		return getPrefs().getString(IP_TERMINAL, "0.0.0.0");
	}

	public static void setPortTerminall(String value) {
		saveImmediately(PORT_TERMINAL, value);
	}

	public static String getPortTerminal() {
		return getPrefs().getString(PORT_TERMINAL, "6010");
	}

	public static void setPort(String value) {
		saveImmediately(PORT_PRINT, value);
	}

	public static String getPort() {
		return getPrefs().getString(PORT_PRINT, "6010");
	}

	public static void setDisplayComercial(boolean value) {
		saveImmediately(DISPLAY_COMERCIAL, value);
	}

	public static boolean isDisplayComercial() {
		return getPrefs().getBoolean(DISPLAY_COMERCIAL, false);
	}

	public static void setBillComercial(boolean value) {
		saveImmediately(BILL_COMERCIAL, value);
	}

	public static boolean isBillComercial() {
		return getPrefs().getBoolean(BILL_COMERCIAL, false);
	}

	public static boolean isStorageReflected() {
		return getPrefs().getBoolean(PrefUtils.STORNO_STORAGE, true);
	}

	public static void setDemoDbCal(boolean value) {
		saveImmediately(DEMO_DB_CAL, value);
	}

	public static boolean isDemoDbCal() {
		return getPrefs().getBoolean(DEMO_DB_CAL, false);
	}

	public static void setModulFakturace(boolean modulFakturace) {
		saveImmediately(MODUL_FAKTURACE, modulFakturace);
	}

	public static boolean isModulFakturace() {
		return getPrefs().getBoolean(MODUL_FAKTURACE, false);
	}

	public static void setJacUsed(boolean value) {
		saveImmediately(JAC_USED, value);
	}

	public static boolean isJacUsed() {
		return getPrefs().getBoolean(JAC_USED, false);
	}

	public static String getJacId() {
		return getPrefs().getString(JAC_ID, "");
	}

	public static String getJacHash() {
		return getPrefs().getString(JAC_HASH, "");
	}

	public static void setJacToken(String value) {
		saveImmediately(JAC_TOKEN, value);
	}

	public static String getJacToken() {
		return getPrefs().getString(JAC_TOKEN, "");
	}

	public static String getJacPass() {
		return getPrefs().getString(JAC_PASS, "");
	}

	public static void setTipsID(int value) {
		saveImmediately(TIPS, value);
	}

	public static int getTipsID() {
		return getPrefs().getInt(TIPS, -3);
	}

	public static void setSaleID(int value) {
		saveImmediately(SALES, value);
	}

	public static int getSaleID() {
		return getPrefs().getInt(SALES, -3);
	}

	public static boolean getPrinterCutBill() {
		// When App.isV1() is true this returns false whatever is stored under CUT_BILL.
		if (App.isV1()) {
			return false;
		}
		return getPrefs().getBoolean(CUT_BILL, true);
	}

	public static boolean getPrinterCutOrder() {
		return getPrefs().getBoolean(CUT_ORDER, true);
	}

	public static void setJacOfi(boolean value) {
		saveImmediately(JAC_OFI, value);
	}

	public static boolean isJacOfi() {
		return getPrefs().getBoolean(JAC_OFI, true);
	}

	public static void setJacShow(boolean value) {
		saveImmediately(JAC_SHOW, value);
	}

	public static boolean isJacShow() {
		return getPrefs().getBoolean(JAC_SHOW, false);
	}

	public static void setMWaiterShow(boolean value) {
		saveImmediately(MWAITER, value);
	}

	public static boolean isMWaiterShow() {
		return getPrefs().getBoolean(MWAITER, false);
	}

	public static boolean isMWaiterUsed() {
		return getPrefs().getBoolean(MWAITER_USED, false);
	}

	public static void setMWaiterPORT(String value) {
		// Updates the settings summary first. Any exception from that call is printed and ignored,
		// and the port is saved either way.
		try{
			MWaiterPreferences.setPortSummary(value);
		}catch (Exception e){
			e.printStackTrace();
		}

		saveImmediately(MWAITER_PORT, value);
	}

	public static String getMWaiterPort() {
		return getPrefs().getString(MWAITER_PORT, "0");
	}

	public static void setMWaiterId(String value) {
		saveImmediately(MWAITER_ID, value);
	}

	public static String getMWaiterId() {
		return getPrefs().getString(MWAITER_ID, "-1");
	}

	public static void setJacKasaId(String value) {
		saveImmediately(JAC_KASA_ID, value);
	}

	public static String getJacKasaId() {
		return getPrefs().getString(JAC_KASA_ID, "-1");
	}

	public static void setLicProlong(boolean value) {
		// Also set to true by setBasicModule when the basic module is switched on.
		saveImmediately(LICENCE_PROLOG, value);
	}

	public static boolean isLicProlong() {
		return getPrefs().getBoolean(LICENCE_PROLOG, false);
	}

	public static void setLicProlongOne(boolean value) {
		saveImmediately(LICENCE_PROLOG_ONE, value);
	}

	public static boolean isLicProlongOne() {
		return getPrefs().getBoolean(LICENCE_PROLOG_ONE, false);
	}

	public static String getMWaiterIPFM() {
		return getPrefs().getString(MWaiterIpFM, "9010");
	}

	public static void setMWaiterIPFM(String value) {
		saveImmediately(MWaiterIpFM, value);
	}

	public static String getMWaiterPortFM() {
		return getPrefs().getString(MWaiterPortFM, "8080");
	}

	public static void setMWaiterPortFM(String value) {
		saveImmediately(MWaiterPortFM, value);
	}

	public static int getReloadFWPort() {
		return getPrefs().getInt(RELOAD_FIRE_WAITER_PORT, 0);
	}

	public static void setBackupSubs(long value) {
		saveImmediately(BACKUP_SUBS, value);
	}

	public static Date isBackupSubs() {
		// Converts the stored epoch milliseconds to a Date. With nothing stored it returns new
		// Date(0), the epoch. The four getters that follow do the same under their own keys.
		return new Date(getPrefs().getLong(BACKUP_SUBS, new Date(0).getTime()));
	}

	public static void setCPSubs(long value) {
		saveImmediately(CP_SUBS, value);
	}

	public static Date isCPSubs() {
		return new Date(getPrefs().getLong(CP_SUBS, new Date(0).getTime()));
	}

	public static void setFWSubs(long value) {
		saveImmediately(FIREWAITER_SUBS, value);
	}

	public static Date isFWSubs() {
		return new Date(getPrefs().getLong(FIREWAITER_SUBS, new Date(0).getTime()));
	}

	public static void setCustomersSubs(long value) {
		saveImmediately(CUSTOMERS_SUBS, value);
	}

	public static Date isCustomersSubs() {
		return new Date(getPrefs().getLong(CUSTOMERS_SUBS, new Date(0).getTime()));
	}

	public static void setPexesoSubs(long value) {

		saveImmediately(POLOZKY_SUBS, value);
	}

	public static Date isPexesoSubs() {
		return new Date(getPrefs().getLong(POLOZKY_SUBS, new Date(0).getTime()));
	}

	public static boolean isDeliveryThisDevice() {
		return getPrefs().getBoolean(DELIVERY_THIS, false);
	}

	public static String getMACTerminal() {
		return getPrefs().getString(MACTerminal, "");
	}

	public static void setMACTerminal(String value) {
		saveImmediately(MACTerminal, value);
	}

	public static int getJacInterval() {
		return getPrefs().getInt(JAC_INTERVAL, 10);
	}

	public static void setJacInterval(int value) {
		saveImmediately(JAC_INTERVAL, value);
	}

	public static String getLastSuccessTransaction() {
		return getPrefs().getString(BT_TERMINAL, "fuck");
	}

	public static void setLastSuccessTransaction(String value) {
		saveImmediately(BT_TERMINAL, value);
	}

	public static void setUnknowTable(boolean value) {
		saveImmediately(UNKNOW_TABLE, value);
	}

	public static boolean isPaymentActive() {
		return getPrefs().getBoolean(PAYMENT_ACTIVE, false);
	}

	public static void setPaymentActive(boolean payment) {
		saveImmediately(PAYMENT_ACTIVE, payment);
	}

	public static int getTypeCustomDisplayW() {
		return getPrefs().getInt(TYPE_CUSTOM_DISPLAYW, 20);
	}

	public static void setTypeCustomDisplayW(int value) {
		saveImmediately(TYPE_CUSTOM_DISPLAYW, value);
	}

	public static String getStoreCode() {
		return getPrefs().getString(STORE_CODE, "");
	}

	public static String getPartnerCode() {
		return getPrefs().getString(PARTNER_CODE, "");
	}

	public static String getContractCode() {
		return getPrefs().getString(CONTRCT_CODE, "");
	}

	public static void setFirewaiterUser(int loggedUser) {
		saveImmediately(USER_LOGGED_IN_FIREWAITER, loggedUser);
	}

	public static boolean isAirport() {
		return getPrefs().getBoolean(USED_ON_AIRPORT, false);
	}

	public static void setAirport(boolean airport) {
		saveImmediately(USED_ON_AIRPORT, airport);
	}

	public static boolean isAirportModul() {
		return getPrefs().getBoolean(USED_ON_AIRPORT_MODUL, false);
	}

	public static boolean isEETOnlineOnly() {
		return getPrefs().getBoolean(EET_ONLINE_ONLY, false);
	}


	public static void setAirportModul(boolean value) {
		saveImmediately(USED_ON_AIRPORT_MODUL, value);
	}

	public static String getFtpServer() {
		return getPrefs().getString(FTP_ADRESS, "");
	}

	public static String getFtpUser() {
		return getPrefs().getString(FTP_USER, "");
	}

	public static String getFtpPassword() {
		return getPrefs().getString(FTP_PASSWORD, "");
	}

	public static String getFtpServerF() {
		return getPrefs().getString(FTP_ADRESS_FAKTURA, "bez ftp://");
	}

	public static void setFtpServerF(String ftpServer) {
		saveImmediately(FTP_ADRESS_FAKTURA, ftpServer);
	}

	public static String getFtpUserF() {
		return getPrefs().getString(FTP_USER_FAKTURA, "");
	}

	public static void setFtpUserF(String ftpUser) {
		saveImmediately(FTP_USER_FAKTURA, ftpUser);
	}

	public static String getFtpPasswordF() {
		return getPrefs().getString(FTP_PASSWORD_FAKTURA, "");
	}

	public static void setFtpPasswordF(String ftpPassword) {
		saveImmediately(FTP_PASSWORD_FAKTURA, ftpPassword);
	}

	public static String getSizeOrder() {
		return getPrefs().getString(SIZE_ORDER, "2");
	}

	public static void setSizeOrder(String value) {
		saveImmediately(SIZE_ORDER, value);
	}


	public static String getFtpType() {
		return getPrefs().getString(FTP_TYPE, "FTPS");
	}

	public static int getVendorId() {
		return getPrefs().getInt(VENDORID, -1);
	}

	public static void setVendorId(int value) {
		saveImmediately(VENDORID, value);
	}

	public static int getProductID() {
		return getPrefs().getInt(PRODUCTID, -1);
	}

	public static void setProductID(int value) {
		saveImmediately(PRODUCTID, value);
	}

	public static int getSpropitne() {
		return getPrefs().getInt(SPROPITNE_ITEM, -1);
	}

	public static void setSpropitne(int value) {
		saveImmediately(SPROPITNE_ITEM, value);
	}

	public static int getDoplatek() {
		return getPrefs().getInt(DOPLATEK_ITEM, -1);
	}

	public static void setDoplatek(int value) {
		saveImmediately(DOPLATEK_ITEM, value);
	}

	public static int getDoprava() {
		return getPrefs().getInt(DOPRAVA_ITEM, -1);
	}

	public static void setDoprava(int value) {
		saveImmediately(DOPRAVA_ITEM, value);
	}

	public static int getPrintDelay() {
		return getPrefs().getInt(DELAY_PRINT, 10);
	}

	public static String getPrevioLogin() {
		return getPrefs().getString(LOGIN_PREVIO, "");
	}

	public static String getPrevioPassword() {
		return getPrefs().getString(PASSWORD_PREVIO, "");
	}

	public static String getPrevioID() {
		return getPrefs().getString(HOTEL_ID_PREVIO, "");
	}

	public static boolean isNumberPad() {
		return getPrefs().getBoolean(NUMBER_PAD, false);
	}

	public static String getIPCustomerDisplay() {
		return getPrefs().getString(IP_CUSTOMER, "");
	}

	public static boolean isPrintNoteOnBill() {
		return getPrefs().getBoolean(PRINT_NOTE_ON_BILL, false);
	}

	public static String getIndentifikaciAirport() {
		return getPrefs().getString(ADD_INDENTIFIKACI_AIRPORT, "");
	}

	public static void setFee(String value) {
		saveImmediately(FEE, value);
	}

	public static String getFee() {
		return getPrefs().getString(FEE, "40");
	}

	public static void setFeeSpecial(String value) {
		saveImmediately(FEE_SPECIAL, value);
	}

	public static String getFeeSpecial() {
		return getPrefs().getString(FEE_SPECIAL, "50");
	}

	public static void setFree(String value) {
		saveImmediately(FREE, value);
	}

	public static String getFree() {
		return getPrefs().getString(FREE, "5400000");
	}

	public static void setPo(String value) {
		saveImmediately(PO, value);
	}

	public static int getPredPoFontSize() {
		return getPrefs().getInt(PRED_PO_FONT_SIZE, 24);
	}

	public static void setPredPoFontSize(int value) {
		saveImmediately(PRED_PO_FONT_SIZE, value);
	}

	public static String getPo() {
		return getPrefs().getString(PO, "");
	}


	public static void setPred(String value) {
		saveImmediately(PRED, value);
	}

	public static String getPred() {
		return getPrefs().getString(PRED, "");
	}

	public static void setSpecialOd(String value) {
		saveImmediately(SPECIAL_OD, value);
	}

	public static String getSpecialOd() {
		return getPrefs().getString(SPECIAL_OD, "17:30");
	}

	public static void setPenalty(String value) {
		saveImmediately(PENALTY, value);
	}

	public static String getPenalty() {
		return getPrefs().getString(PENALTY, "1000");
	}

	public static void setTitle(String value) {
		saveImmediately(TITLE, value);
	}

	public static String getTitle() {
		return getPrefs().getString(TITLE, "Parkovací lístek");
	}

	public static void setCompany(String value) {
		saveImmediately(COMPANY, value);
	}

	public static String getCompany() {
		return getPrefs().getString(COMPANY, "");
	}

	public static void setUnit(String value) {
		saveImmediately(UNIT, value);
	}

	public static String getUnit() {
		return getPrefs().getString(UNIT, "60");
	}

	public static void setVelikost(String value) {
		saveImmediately(VELIKOST_PARKOVISTE, value);
	}

	public static String getVelikost() {
		return getPrefs().getString(VELIKOST_PARKOVISTE, "150");
	}

	public static void setDays(String value) {
		// The days key is skipped by loadPreferences. getDays expects text made of 12-character
		// records and replaces anything shorter than 84 characters.
		saveImmediately(DAYS, value);
	}

	public static List<Days> getDays() {
		// Parses the weekly schedule from fixed-width text. The default holds seven 12-character
		// records, 84 characters in all. Empty or shorter text is replaced by the default, which
		// is also written back through setDays.
		List<Days> days = new ArrayList<>();
		try {
			String all = "2120:0005:303120:0005:304120:0005:305120:0005:306120:0005:307020:0005:301020:0005:30";
			String vl = getPrefs().getString(DAYS, "2120:0005:303120:0005:304120:0005:305120:0005:306120:0005:307020:0005:301020:0005:30");
			if (vl.isEmpty() || vl.length() < 84) {
				vl = all;
				setDays(all);
			}

			// Each day takes 12 chars: day, paid flag, two HH:MM times
			for (int i = 0; i < vl.length(); ) {
				Days day = new Days();
				// Example from the default text: the first record "2120:0005:30" gives day 2, paid
				// true from the '1', pracDo "20:00" from characters 2 to 6, and pracOd "05:30"
				// from characters 7 to 11.
				day.setDay(Character.getNumericValue(vl.charAt(i)));
				day.setPaid(Character.getNumericValue(vl.charAt(i + 1)) == 1);
				day.setPracDo(vl.substring(i + 2, i + 7));
				day.setPracOd(vl.substring(i + 7, i + 12));
				days.add(day);
				// The index moves forward one whole record at a time. If the text length is not a
				// multiple of 12, the last partial record makes charAt or substring throw. The
				// exception is swallowed, and only the records parsed before it are returned.
				i = i + 12;
			}
		} catch (Exception e) {
		}
		return days;

	}


	public static void setUpdateCustomer(long value) {
		saveImmediately(UPDATE_CUSTOMER, value);
	}

	public static long getUpdateCustomer() {
		return getPrefs().getLong(UPDATE_CUSTOMER, 0L);
	}

	public static void setUpdateKarty(long value) {
		saveImmediately(UPDATE_KARTY, value);
	}

	public static long getUpdateKarty() {
		return getPrefs().getLong(UPDATE_KARTY, 0L);
	}

	public static void setUpdateItem(long value) {
		saveImmediately(UPDATE_ITEM, value);
	}

	public static long getUpdateItem() {
		return getPrefs().getLong(UPDATE_ITEM, 0L);
	}

	public static boolean isEvidenceHotovostiAAut() {
		return getPrefs().getBoolean(EVIDENCE_AUT_HOTOVOSTI, true);
	}

	public static void setUsePriceList(boolean value) {
		saveImmediately(USE_PRICE_LIST, value);
	}

	public static boolean getUsePriceList() {
		return getPrefs().getBoolean(USE_PRICE_LIST, false);
	}

	public static String getNoteCalculator() {
		// Returns a fixed value with no preference behind it, as do isConfirmPayment,
		// isLeftPanelLeft and newCache below.
		return "";
	}

	public static boolean isConfirmPayment() {
		return false;
	}

	public static boolean isLeftPanelLeft() {
		return true;
	}

	public static boolean newCache() {
		return true;
	}


}
