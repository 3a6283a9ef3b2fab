/*
 * Seven constants, two named as views and five as fragments.
 */
package cz.fenviren.ecoparkingcz.core.database.Enum;

public enum Mode {
    PRICE_LIST_ITEM_VIEW, DISCOUNT_VIEW,

    NOTES_FRAGMENT, USERS_FRAGMENT, GROUPS_FRAGMENT, VATS_FRAGMENT, SECTIONS_FRAGMENT;
}
