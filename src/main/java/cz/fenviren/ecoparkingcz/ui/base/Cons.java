/*
 * Project-wide constants: integer codes for booleans and special keys, a password length limit, an
 * animation duration, and string keys grouped by use into nested classes. Code that writes and
 * reads values matches the string values, not the constant names. Renaming a constant is harmless,
 * but changing a string stops old and new code from finding each other's values.
 */
package cz.fenviren.ecoparkingcz.ui.base;

import cz.fenviren.ecoparkingcz.ui.fragment.settings.PriceListItemSettingsFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.StatsPreferenceFragment;

/**
 * Different constants used in entire project
 */
public final class Cons {

    //boolean <-> code
    public static final int FALSE = 0;
    /**
     * FALSE and TRUE are the 0 and 1 used where a boolean is stored as an int.
     */
    public static final int TRUE = 1;

    //other codes
    public static final int NEGATIVE_KEY = -2;
    /**
     * REMOVE_KEY and DEFAULT_VALUE are both -1, so a receiver cannot tell them apart by value.
     * NEGATIVE_KEY, at -2, is distinct from both.
     */
    public static final int REMOVE_KEY = -1;
    public static final int DEFAULT_VALUE = -1;

    /**
     * The minimum number of characters that is needed for the valid password
     */
    public static final int MINIMUM_PASSWORD_LENGTH = 3;
    /**
     * Duration of animations
     */
    public static final int ANIMATION_SPEED = 150;

    // key for bundle variables to be sent
    public static final class UI {
        /**
         * PRICELIST_ITEM_ID ("pricelist_item_id") and PRICE_LIST_ITEM_ID ("price_list_item_id")
         * are different keys. A value stored under one is not found under the other.
         */
        public static final String PRICELIST_ITEM_ID = "pricelist_item_id";
        public static final String SPECIAL_PRICE = "special_price";
        public static final String SPECIAL_PRICE_ALLOWED = "special_price_allowed";
        public static final String AMOUNT = "amount";
        public static final String PRICE = "price";
        public static final String PRICE_ON_DEMAND = "price_on_demand";
        public static final String IS_SPACE = "is_space";
        /**
         * The key string is "is_payed_virtual", spelled differently from the constant name.
         */
        public static final String IS_PAID_VIRTUAL = "is_payed_virtual";
        public static final String VAT_ID = "vat_id";
        public static final String BILL_ID = "bill_id";
        public static final String TIPS = "tips";
        public static final String IMAGE = "image";
        public static final String DESCRIPTION = "description";
        /**
         * Stored under "category_id", not "group_id".
         */
        public static final String GROUP_ID = "category_id";
        public static final String SECTION_ID = "section_id";
        public static final String ITEM_ID = "item_id";
        public static final String COLOR = "color";
        public static final String TEXT = "text";
        public static final String PAY_METHOD = "pay_method";
        public static final String VIRTUAL_BILL_ID = "virtual_bill_id";
        public static final String HAS_SUB_GROUP = "has_sub_group";
        public static final String PRICE_LIST_ITEM_ID = "price_list_item_id";
        /**
         * Stored under "number_of_bill", not under a name matching BILL_NAME.
         */
        public static final String BILL_NAME = "number_of_bill";
        public static final String LOGGED_USER_ID = "logged_user_id";
        public static final String USER_ID = "user_id";
        /**
         * Stored under "is_to_create_new_user".
         */
        public static final String CREATING_USER = "is_to_create_new_user";
        public static final String USER_PASSWORD = "user_password";
        public static final String FROM_LOGIN_FRAGMENT = "from_login_fragment";
        public static final String VAT = "vat";
        public static final String RELATIVE_TEXT = "relative_text";
        public static final String TEMP_ACCOUNT = "temp_account";
        public static final String BILL_ID_TO_TRANSFER = "bill_id_to_transfer";
        public static final String DEFAULT_COORD_X = "default_coord_x";
        public static final String DEFAULT_COORD_Y = "default_coord_y";
        public static final String DEFAULT_TEXT = "default_text";
        public static final String DEFAULT_COLOR = "default_color";
        public static final String DEFAULT_SIZE = "default_size";
        public static final String DEFAULT_IMAGE = "default_image";
        public static final String ID_OF_BUTTON = "id_of_button";
        public static final String BUTTON_ID_IN_EDIT = "button_id_in_edit";
        public static final String SIZE_X = "size_x";
        public static final String SIZE_Y = "size_y";
        public static final String TOAST = "toast";
        public static final String KEY = "key";
        public static final String PASSWORD = "password";
        public static final String TYPE = "type";
    }

    /**
     * Keys inside Bill Item
     */
    public static final class BillItem {
        /**
         * Key strings used inside bill items. Each is prefixed or named independently of the UI
         * keys, so none of them collides with a UI key.
         */
        public static final String BILL_ITEM_ACTION_ADD = "bill_item_action_add";
        public static final String DISCOUNT = "discount";
        public static final String DISCOUNT_VALUE = "discount_value";
        public static final String DISCOUNT_INDEX = "discount_index";
        public static final String HALF_PRICE = "half_price";
        public static final String ITEM_HASH = "bill_item_hash";
        public static final String BILL_ITEM_ID = "bill_item_id";
    }

    /**
     * Keys inside Note
     */
    public static final class Note {
        public static final String NOTE_VALUE = "note_value";
    }

    /**
     * Keys for bundle arguments
     */
    public static final class Bundle {
        /**
         * Reached as Cons.Bundle. It only holds key strings and is a different type from
         * android.os.Bundle.
         */
        public static final String PRICE_LIST_ITEM = "bundle_price_list_item";
        public static final String NOTE = "bundle_note";
    }


    /**
     * Keys for navigation among fragments or other activities
     */
    public static final class Navigation{
        /**
         * The value is the fully qualified name of StatsPreferenceFragment, so it follows a rename
         * or move of that class. SETTINGS_STATS2 is a separate int code for the same destination.
         */
        public static final String SETTINGS_STATS = StatsPreferenceFragment.class.getName();
        public static final int SETTINGS_STATS2 = 1;
        public static final String SETTINGS_PRICE_LIST_ITEMS = PriceListItemSettingsFragment.class.getName();
        public static final int SETTINGS_PRICE_LIST_ITEMS2 = 2;
        /**
         * This is the extra key name itself; its value "setting_stats" is not one of the
         * destination codes.
         */
        public static final String NAVIGATION = "setting_stats";
        /**
         * Continues the int codes after 1 and 2 and has no String counterpart.
         */
        public static final int SETTINGS_STORAGE = 3;
    }
}
