/*
 * Turns keystrokes from a barcode scanner that types like a keyboard into text, and hands each
 * finished code to the screen that needs it. Characters go into one of two static buffers: EAN for
 * price-list items, card editing and calculator macros, and CUSTOMER_NUMBER for choosing a
 * customer or logging in. A code is complete either at Enter, which the decode methods handle
 * directly, or two seconds after a makeTheard call, which then dispatches the buffer on the UI
 * thread. The Shift state, both buffers and the pending-dispatch flag are static and shared by
 * every method, so keys from two scans fed at once end up in the same buffer.
 */
package cz.fenviren.ecoparkingcz.core.utils.Scanner;

import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorMacro;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.LoginFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.dialog.Customers.CardsEditDialog;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.CalculatorMacroFragment;
import cz.fenviren.ecoparkingcz.ui.fragment.screen.OrdersFragment;

import java.math.BigDecimal;

public class BarcodeScanner {
    /**
     * Set by either Shift key and cleared by every appended character, so it affects only the
     * character that comes right after it. Letters always check it; digits check it only in the
     * key-code customer overload.
     */
    private static boolean mShift;
    /**
     * Item-code buffer filled by decodeASCII, calculackaBar and decodeASCIICustomers2. Whichever
     * of them sees Enter consumes it, and makeTheard2 also reads and clears it after its delay.
     */
    private static String EAN = "";
    /**
     * Customer or login code buffer filled by both decodeASCIICustomers overloads. It is read and
     * cleared on Enter by those overloads, or by makeTheard after its delay.
     */
    private static String CUSTOMER_NUMBER = "";
    protected Fragment mRightPaneFragment;
    /**
     * True while no delayed dispatch is pending. makeTheard and makeTheard2 share it, so only one
     * of their timers runs at a time, and calls to either are ignored until that timer's UI step
     * sets it back to true.
     */
    private static boolean makeThread = true;
    private boolean mEnter;

    /**
     * Maps the key codes for digits and letters to characters in EAN and, on Enter, looks the
     * collected code up in the price list. Every other key apart from Shift is ignored. Digits
     * ignore Shift, but appending one still clears it.
     */
    public static void decodeASCII(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                eanBuilder("0");
                break;
            case KeyEvent.KEYCODE_1:
                eanBuilder("1");
                break;
            case KeyEvent.KEYCODE_2:
                eanBuilder("2");
                break;
            case KeyEvent.KEYCODE_3:
                eanBuilder("3");
                break;
            case KeyEvent.KEYCODE_4:
                eanBuilder("4");
                break;
            case KeyEvent.KEYCODE_5:
                eanBuilder("5");
                break;
            case KeyEvent.KEYCODE_6:
                eanBuilder("6");
                break;
            case KeyEvent.KEYCODE_7:
                eanBuilder("7");
                break;
            case KeyEvent.KEYCODE_8:
                eanBuilder("8");
                break;
            case KeyEvent.KEYCODE_9:
                eanBuilder("9");
                break;
            case KeyEvent.KEYCODE_A:
                // The letter is uppercase only when a Shift key came just before it: SHIFT_LEFT
                // then A gives "A", while A on its own gives "a".
                if (mShift) {
                    eanBuilder("A");
                } else {
                    eanBuilder("a");
                }
                break;
            case KeyEvent.KEYCODE_B:
                if (mShift) {
                    eanBuilder("B");
                } else {
                    eanBuilder("b");
                }
                break;
            case KeyEvent.KEYCODE_C:
                if (mShift) {
                    eanBuilder("C");
                } else {
                    eanBuilder("c");
                }
                break;
            case KeyEvent.KEYCODE_D:
                if (mShift) {
                    eanBuilder("D");
                } else {
                    eanBuilder("d");
                }
                break;
            case KeyEvent.KEYCODE_E:
                if (mShift) {
                    eanBuilder("E");
                } else {
                    eanBuilder("e");
                }
                break;
            case KeyEvent.KEYCODE_F:
                if (mShift) {
                    eanBuilder("F");
                } else {
                    eanBuilder("f");
                }
                break;
            case KeyEvent.KEYCODE_G:
                if (mShift) {
                    eanBuilder("G");
                } else {
                    eanBuilder("g");
                }
                break;
            case KeyEvent.KEYCODE_H:
                if (mShift) {
                    eanBuilder("H");
                } else {
                    eanBuilder("h");
                }
                break;
            case KeyEvent.KEYCODE_I:
                if (mShift) {
                    eanBuilder("I");
                } else {
                    eanBuilder("i");
                }
                break;
            case KeyEvent.KEYCODE_J:
                if (mShift) {
                    eanBuilder("J");
                } else {
                    eanBuilder("j");
                }
                break;
            case KeyEvent.KEYCODE_K:
                if (mShift) {
                    eanBuilder("K");
                } else {
                    eanBuilder("k");
                }
                break;
            case KeyEvent.KEYCODE_L:
                if (mShift) {
                    eanBuilder("L");
                } else {
                    eanBuilder("l");
                }
                break;
            case KeyEvent.KEYCODE_M:
                if (mShift) {
                    eanBuilder("M");
                } else {
                    eanBuilder("m");
                }
                break;
            case KeyEvent.KEYCODE_N:
                if (mShift) {
                    eanBuilder("N");
                } else {
                    eanBuilder("n");
                }
                break;
            case KeyEvent.KEYCODE_O:
                if (mShift) {
                    eanBuilder("O");
                } else {
                    eanBuilder("o");
                }
                break;
            case KeyEvent.KEYCODE_P:
                if (mShift) {
                    eanBuilder("P");
                } else {
                    eanBuilder("p");
                }
                break;
            case KeyEvent.KEYCODE_Q:
                if (mShift) {
                    eanBuilder("Q");
                } else {
                    eanBuilder("q");
                }
                break;
            case KeyEvent.KEYCODE_R:
                if (mShift) {
                    eanBuilder("R");
                } else {
                    eanBuilder("r");
                }
                break;
            case KeyEvent.KEYCODE_S:
                if (mShift) {
                    eanBuilder("S");
                } else {
                    eanBuilder("s");
                }
                break;
            case KeyEvent.KEYCODE_T:
                if (mShift) {
                    eanBuilder("T");
                } else {
                    eanBuilder("t");
                }
                break;
            case KeyEvent.KEYCODE_U:
                if (mShift) {
                    eanBuilder("U");
                } else {
                    eanBuilder("u");
                }
                break;
            case KeyEvent.KEYCODE_V:
                if (mShift) {
                    eanBuilder("V");
                } else {
                    eanBuilder("v");
                }
                break;
            case KeyEvent.KEYCODE_W:
                if (mShift) {
                    eanBuilder("W");
                } else {
                    eanBuilder("w");
                }
                break;
            case KeyEvent.KEYCODE_X:
                if (mShift) {
                    eanBuilder("X");
                } else {
                    eanBuilder("x");
                }
                break;
            case KeyEvent.KEYCODE_Y:
                if (mShift) {
                    eanBuilder("Y");
                } else {
                    eanBuilder("y");
                }
                break;
            case KeyEvent.KEYCODE_Z:
                if (mShift) {
                    eanBuilder("Z");
                } else {
                    eanBuilder("z");
                }
                break;
            // Shift only sets the flag and adds no character. The flag stays set until the next
            // letter or digit is appended.
            case KeyEvent.KEYCODE_SHIFT_LEFT:
                mShift = true;
                break;
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                mShift = true;
                break;
            case KeyEvent.KEYCODE_ENTER:
                // An Enter with an empty buffer triggers no lookup and no "not found" message. The
                // buffer is reset either way, so the next scan starts clean.
                if (!EAN.equals("")) {
                    checkPriceListIems(EAN);
                }
                EAN = "";
                break;
        }
    }

    /**
     * Adds the scanned item to the order. A 13-character code starting with "630" or "63" is split
     * into an item key and a weight; any other code is looked up as a whole EAN and, if missing,
     * reported with a toast. A "630" code whose PLU is unknown is dropped without a message.
     */
    private static void checkPriceListIems(String EAN) {
        PriceListItem priceListItem = null;
        BigDecimal weight = null;
        // 13-digit codes with prefix 630 / 63 carry an item code followed by a weight
        if (EAN.length() == 13) {
            if (EAN.startsWith("630")) {
                // Cutting the three-character prefix leaves 10 characters: four PLU characters,
                // then a weight built from positions 4-5 and 6-8 of the rest. For example,
                // "6301234012345" gives PLU "1234" and weight "01.234", which is 1.234; the last
                // character is not read.
                EAN = EAN.substring(3);
                priceListItem = AppStorage.PriceListItemHandler.getItemByPLU(EAN.substring(0, 4));
                if (priceListItem != null) {
                    try {
                        // If the weight positions hold non-digit characters, for example letters
                        // collected from the scanner, BigDecimal throws. The weight then stays
                        // null and the item is not added.
                        weight = new BigDecimal(EAN.substring(4, 6) + "." + EAN.substring(6, 9));
                    } catch (Exception e) {
                    }
                    // Only a parsed weight leads to an add, and it is passed with the item to the
                    // weighted scannerAddItem overload.
                    if (weight != null) {
                        OrdersFragment.scannerAddItem(priceListItem, weight);
                    }
                }
                // Returns whether or not the PLU was found, so a "630" code never reaches the
                // whole-EAN lookup or its "not found" toast.
                return;
            } else {
                if (EAN.startsWith("63")) {
                    // Reached only when the third character is not "0". The 11 characters after
                    // "63" give a three-character key and a weight of one whole digit and two
                    // decimals. For example, "6312345678901" gives key "123" and weight "6.89";
                    // positions 3, 4, 6, 9 and 10 of the rest are not read.
                    String code = EAN.substring(2);
                    // The short key goes through the EAN lookup, not the PLU lookup used for "630"
                    // codes.
                    priceListItem = AppStorage.PriceListItemHandler.getItemByEAN(code.substring(0, 3));
                    if (priceListItem != null) {
                        try {
                            // Here the weight is a single digit, then a dot, then two digits,
                            // whereas the "630" branch builds two digits, a dot and three digits.
                            weight = new BigDecimal(code.substring(5, 6) + "." + code.substring(7, 9));
                        } catch (Exception e) {
                        }
                        if (weight != null) {
                            OrdersFragment.scannerAddItem(priceListItem, weight);
                        }
                        // Returns only when the item was found. Otherwise control falls through to
                        // the plain lookup below, which receives the scanned string.
                        return;
                    }
                }
            }
        }

        // Codes of any other length or prefix, and "63" codes whose short key is unknown, are
        // looked up unchanged and added without a weight.
        priceListItem = AppStorage.PriceListItemHandler.getItemByEAN(EAN);
        if (priceListItem != null) {
            OrdersFragment.scannerAddItem(priceListItem);
        } else {
            Toast.makeText(App.getContext(), "EAN not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends to the customer buffer and ends any pending Shift, so the flag applies to a single
     * character only.
     */
    private static void eanBuilderCustomer(String ean) {
        mShift = false;
        CUSTOMER_NUMBER += ean;
    }

    /**
     * Appends to the shared item buffer and ends any pending Shift. Every key-code decoder relies
     * on this to keep Shift scoped to one character.
     */
    private static void eanBuilder(String ean) {
        mShift = false;
        EAN += ean;
    }


    /**
     * Schedules one dispatch of CUSTOMER_NUMBER two seconds after the first call. Further calls
     * while it is pending only log, so everything appended to the buffer in that window goes out
     * as one code.
     */
    public static void makeTheard(final boolean login) {
        App.log("SCANNER", String.valueOf(makeThread));
        if (makeThread) {
            App.log("SCANNER", String.valueOf(makeThread));
            makeThread = false;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // If the sleep is interrupted, the wait ends early but the dispatch below
                        // still runs.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        App.log("SCANNER", "Spadlo cekani");
                        e.printStackTrace();
                    }
                    // Fragment and activity calls must run on the main thread. The buffer and the
                    // flag are reset in the same UI step, so the next call starts a fresh code.
                    PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                        public void run() {
                            // With login true, the right pane must hold a LoginFragment, or the
                            // cast throws ClassCastException. Otherwise the code becomes the
                            // current customer.
                            if (login) {
                                ((LoginFragment) PexesoActivity.getRunningInstance().getRightPaneFragment()).verifyUserByPassword(CUSTOMER_NUMBER);
                            } else {
                                App.log("SCANNER", "KOD: " + CUSTOMER_NUMBER);
                                PexesoActivity.setCustomer(CUSTOMER_NUMBER);
                            }
                            // The reset comes after the dispatch, so every character appended
                            // before this step belongs to the code just sent.
                            CUSTOMER_NUMBER = "";
                            makeThread = true;
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Uses the same two-second scheme and the same flag as makeTheard, but sends EAN to the card
     * editing dialog instead of the customer buffer.
     */
    public static void makeTheard2(final boolean login) {
        if (makeThread) {
            makeThread = false;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(2000);
                        PexesoActivity.getRunningInstance().runOnUiThread(new Runnable() {
                            public void run() {
                                // Sends whatever EAN holds at that moment, which may be empty,
                                // then clears it and allows the next schedule.
                                CardsEditDialog.setCard(EAN);
                                EAN = "";
                                makeThread = true;
                            }
                        });
                    } catch (InterruptedException e) {
                    }
                }
            }).start();
        }
    }

    /**
     * Collects card characters into EAN from each key's display label, so any key with a printable
     * label is accepted, not just digits and letters. On Enter the code goes to the card dialog.
     */
    public static void decodeASCIICustomers2(int keyCode, KeyEvent event, boolean login) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                // The buffer is cleared only inside this check. That has the same effect as an
                // unconditional reset, because an empty buffer needs no reset.
                if (!EAN.equals("")) {
                    CardsEditDialog.setCard(EAN);
                    EAN = "";
                }
                break;
            case KeyEvent.KEYCODE_SLASH:
                // The slash key is stored as "?" instead of its own label.
                eanBuilder("?");
                break;
            default:
                // getDisplayLabel returns one char, which is 0 for keys without a display label.
                // Wrapping it in a one-character string lets the check below reject that case, so
                // such keys add nothing.
                char[] chars = new char[]{event.getDisplayLabel()};
                if (!(new String(chars)).contains("\0")) {
                    eanBuilder(new String(chars));
                }
                break;
        }

    }

    /**
     * Collects characters into CUSTOMER_NUMBER from display labels, as decodeASCIICustomers2 does
     * for EAN. On Enter a non-empty code goes to password verification when login is true, and
     * otherwise becomes the current customer.
     */
    public static void decodeASCIICustomers(int keyCode, KeyEvent event, boolean login) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                if (!CUSTOMER_NUMBER.equals("")) {
                    // The cast requires the right pane to hold a LoginFragment whenever login is
                    // true.
                    if (login) {
                        ((LoginFragment) PexesoActivity.getRunningInstance().getRightPaneFragment()).verifyUserByPassword(CUSTOMER_NUMBER);
                    } else {
                        PexesoActivity.setCustomer(CUSTOMER_NUMBER);
                    }
                }
                // The buffer is cleared even when it is empty, so a stray Enter only resets it.
                CUSTOMER_NUMBER = "";
                break;
            case KeyEvent.KEYCODE_SLASH:
                // As in the card decoder, slash is recorded as "?".
                eanBuilderCustomer("?");
                break;
            default:
                char[] chars = new char[]{event.getDisplayLabel()};
                if (!(new String(chars)).contains("\0")) {
                    // Each accepted character is logged, so a whole customer code appears in the
                    // log one character at a time.
                    App.log("Barcodescanner" + new String(chars));

                    eanBuilderCustomer(new String(chars));
                }

                break;
        }


    }

    /**
     * Key-code variant for customer codes. Letters follow Shift for case and, unlike decodeASCII,
     * shifted digits give the symbol on the same key of a US layout: Shift then 2 gives "@". Keys
     * not listed here, including slash, are ignored.
     */
    public static void decodeASCIICustomers(int keyCode, boolean login) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                // Shift then 0 appends ")". For 1 through 9 the shifted symbols run ! @ # $ % ^ &
                // * (.
                if (mShift) {
                    eanBuilderCustomer(")");
                } else {
                    eanBuilderCustomer("0");
                }
                break;
            case KeyEvent.KEYCODE_1:
                if (mShift) {
                    eanBuilderCustomer("!");
                } else {
                    eanBuilderCustomer("1");
                }
                break;
            case KeyEvent.KEYCODE_2:
                if (mShift) {
                    eanBuilderCustomer("@");
                } else {
                    eanBuilderCustomer("2");
                }
                break;
            case KeyEvent.KEYCODE_3:
                if (mShift) {
                    eanBuilderCustomer("#");
                } else {
                    eanBuilderCustomer("3");
                }
                break;
            case KeyEvent.KEYCODE_4:
                if (mShift) {
                    eanBuilderCustomer("$");
                } else {
                    eanBuilderCustomer("4");
                }
                break;
            case KeyEvent.KEYCODE_5:
                if (mShift) {
                    eanBuilderCustomer("%");
                } else {
                    eanBuilderCustomer("5");
                }
                break;
            case KeyEvent.KEYCODE_6:
                if (mShift) {
                    eanBuilderCustomer("^");
                } else {
                    eanBuilderCustomer("6");
                }
                break;
            case KeyEvent.KEYCODE_7:
                if (mShift) {
                    eanBuilderCustomer("&");
                } else {
                    eanBuilderCustomer("7");
                }
                break;
            case KeyEvent.KEYCODE_8:
                if (mShift) {
                    eanBuilderCustomer("*");
                } else {
                    eanBuilderCustomer("8");
                }
                break;
            case KeyEvent.KEYCODE_9:
                if (mShift) {
                    eanBuilderCustomer("(");
                } else {
                    eanBuilderCustomer("9");
                }
                break;
            case KeyEvent.KEYCODE_A:
                if (mShift) {
                    eanBuilderCustomer("A");
                } else {
                    eanBuilderCustomer("a");
                }
                break;
            case KeyEvent.KEYCODE_B:
                if (mShift) {
                    eanBuilderCustomer("B");
                } else {
                    eanBuilderCustomer("b");
                }
                break;
            case KeyEvent.KEYCODE_C:
                if (mShift) {
                    eanBuilderCustomer("C");
                } else {
                    eanBuilderCustomer("c");
                }
                break;
            case KeyEvent.KEYCODE_D:
                if (mShift) {
                    eanBuilderCustomer("D");
                } else {
                    eanBuilderCustomer("d");
                }
                break;
            case KeyEvent.KEYCODE_E:
                if (mShift) {
                    eanBuilderCustomer("E");
                } else {
                    eanBuilderCustomer("e");
                }
                break;
            case KeyEvent.KEYCODE_F:
                if (mShift) {
                    eanBuilderCustomer("F");
                } else {
                    eanBuilderCustomer("f");
                }
                break;
            case KeyEvent.KEYCODE_G:
                if (mShift) {
                    eanBuilderCustomer("G");
                } else {
                    eanBuilderCustomer("g");
                }
                break;
            case KeyEvent.KEYCODE_H:
                if (mShift) {
                    eanBuilderCustomer("H");
                } else {
                    eanBuilderCustomer("h");
                }
                break;
            case KeyEvent.KEYCODE_I:
                if (mShift) {
                    eanBuilderCustomer("I");
                } else {
                    eanBuilderCustomer("i");
                }
                break;
            case KeyEvent.KEYCODE_J:
                if (mShift) {
                    eanBuilderCustomer("J");
                } else {
                    eanBuilderCustomer("j");
                }
                break;
            case KeyEvent.KEYCODE_K:
                if (mShift) {
                    eanBuilderCustomer("K");
                } else {
                    eanBuilderCustomer("k");
                }
                break;
            case KeyEvent.KEYCODE_L:
                if (mShift) {
                    eanBuilderCustomer("L");
                } else {
                    eanBuilderCustomer("l");
                }
                break;
            case KeyEvent.KEYCODE_M:
                if (mShift) {
                    eanBuilderCustomer("M");
                } else {
                    eanBuilderCustomer("m");
                }
                break;
            case KeyEvent.KEYCODE_N:
                if (mShift) {
                    eanBuilderCustomer("N");
                } else {
                    eanBuilderCustomer("n");
                }
                break;
            case KeyEvent.KEYCODE_O:
                if (mShift) {
                    eanBuilderCustomer("O");
                } else {
                    eanBuilderCustomer("o");
                }
                break;
            case KeyEvent.KEYCODE_P:
                if (mShift) {
                    eanBuilderCustomer("P");
                } else {
                    eanBuilderCustomer("p");
                }
                break;
            case KeyEvent.KEYCODE_Q:
                if (mShift) {
                    eanBuilderCustomer("Q");
                } else {
                    eanBuilderCustomer("q");
                }
                break;
            case KeyEvent.KEYCODE_R:
                if (mShift) {
                    eanBuilderCustomer("R");
                } else {
                    eanBuilderCustomer("r");
                }
                break;
            case KeyEvent.KEYCODE_S:
                if (mShift) {
                    eanBuilderCustomer("S");
                } else {
                    eanBuilderCustomer("s");
                }
                break;
            case KeyEvent.KEYCODE_T:
                if (mShift) {
                    eanBuilderCustomer("T");
                } else {
                    eanBuilderCustomer("t");
                }
                break;
            case KeyEvent.KEYCODE_U:
                if (mShift) {
                    eanBuilderCustomer("U");
                } else {
                    eanBuilderCustomer("u");
                }
                break;
            case KeyEvent.KEYCODE_V:
                if (mShift) {
                    eanBuilderCustomer("V");
                } else {
                    eanBuilderCustomer("v");
                }
                break;
            case KeyEvent.KEYCODE_W:
                if (mShift) {
                    eanBuilderCustomer("W");
                } else {
                    eanBuilderCustomer("w");
                }
                break;
            case KeyEvent.KEYCODE_X:
                if (mShift) {
                    eanBuilderCustomer("X");
                } else {
                    eanBuilderCustomer("x");
                }
                break;
            case KeyEvent.KEYCODE_Y:
                if (mShift) {
                    eanBuilderCustomer("Y");
                } else {
                    eanBuilderCustomer("y");
                }
                break;
            case KeyEvent.KEYCODE_Z:
                if (mShift) {
                    eanBuilderCustomer("Z");
                } else {
                    eanBuilderCustomer("z");
                }
                break;
            // Shift only sets the flag; the next digit or letter both reads it and clears it.
            case KeyEvent.KEYCODE_SHIFT_LEFT:
                mShift = true;
                break;
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                mShift = true;
                break;
            case KeyEvent.KEYCODE_ENTER:
                // Same dispatch rule as the label-based overload: an empty buffer is not sent, and
                // the buffer is always cleared afterwards.
                if (!CUSTOMER_NUMBER.equals("")) {
                    if (login) {
                        ((LoginFragment) PexesoActivity.getRunningInstance().getRightPaneFragment()).verifyUserByPassword(CUSTOMER_NUMBER);
                    } else {
                        PexesoActivity.setCustomer(CUSTOMER_NUMBER);
                    }
                }
                CUSTOMER_NUMBER = "";
                break;
        }
    }

    /**
     * Uses the same digit and letter mapping into EAN as decodeASCII, but Enter looks the code up
     * among calculator macros instead of price-list items. Both methods share EAN, so during one
     * scan keys must go to only one of them.
     */
    public static void calculackaBar(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                eanBuilder("0");
                break;
            case KeyEvent.KEYCODE_1:
                eanBuilder("1");
                break;
            case KeyEvent.KEYCODE_2:
                eanBuilder("2");
                break;
            case KeyEvent.KEYCODE_3:
                eanBuilder("3");
                break;
            case KeyEvent.KEYCODE_4:
                eanBuilder("4");
                break;
            case KeyEvent.KEYCODE_5:
                eanBuilder("5");
                break;
            case KeyEvent.KEYCODE_6:
                eanBuilder("6");
                break;
            case KeyEvent.KEYCODE_7:
                eanBuilder("7");
                break;
            case KeyEvent.KEYCODE_8:
                eanBuilder("8");
                break;
            case KeyEvent.KEYCODE_9:
                eanBuilder("9");
                break;
            case KeyEvent.KEYCODE_A:
                // Letters follow Shift as in decodeASCII; digits above are appended unchanged.
                if (mShift) {
                    eanBuilder("A");
                } else {
                    eanBuilder("a");
                }
                break;
            case KeyEvent.KEYCODE_B:
                if (mShift) {
                    eanBuilder("B");
                } else {
                    eanBuilder("b");
                }
                break;
            case KeyEvent.KEYCODE_C:
                if (mShift) {
                    eanBuilder("C");
                } else {
                    eanBuilder("c");
                }
                break;
            case KeyEvent.KEYCODE_D:
                if (mShift) {
                    eanBuilder("D");
                } else {
                    eanBuilder("d");
                }
                break;
            case KeyEvent.KEYCODE_E:
                if (mShift) {
                    eanBuilder("E");
                } else {
                    eanBuilder("e");
                }
                break;
            case KeyEvent.KEYCODE_F:
                if (mShift) {
                    eanBuilder("F");
                } else {
                    eanBuilder("f");
                }
                break;
            case KeyEvent.KEYCODE_G:
                if (mShift) {
                    eanBuilder("G");
                } else {
                    eanBuilder("g");
                }
                break;
            case KeyEvent.KEYCODE_H:
                if (mShift) {
                    eanBuilder("H");
                } else {
                    eanBuilder("h");
                }
                break;
            case KeyEvent.KEYCODE_I:
                if (mShift) {
                    eanBuilder("I");
                } else {
                    eanBuilder("i");
                }
                break;
            case KeyEvent.KEYCODE_J:
                if (mShift) {
                    eanBuilder("J");
                } else {
                    eanBuilder("j");
                }
                break;
            case KeyEvent.KEYCODE_K:
                if (mShift) {
                    eanBuilder("K");
                } else {
                    eanBuilder("k");
                }
                break;
            case KeyEvent.KEYCODE_L:
                if (mShift) {
                    eanBuilder("L");
                } else {
                    eanBuilder("l");
                }
                break;
            case KeyEvent.KEYCODE_M:
                if (mShift) {
                    eanBuilder("M");
                } else {
                    eanBuilder("m");
                }
                break;
            case KeyEvent.KEYCODE_N:
                if (mShift) {
                    eanBuilder("N");
                } else {
                    eanBuilder("n");
                }
                break;
            case KeyEvent.KEYCODE_O:
                if (mShift) {
                    eanBuilder("O");
                } else {
                    eanBuilder("o");
                }
                break;
            case KeyEvent.KEYCODE_P:
                if (mShift) {
                    eanBuilder("P");
                } else {
                    eanBuilder("p");
                }
                break;
            case KeyEvent.KEYCODE_Q:
                if (mShift) {
                    eanBuilder("Q");
                } else {
                    eanBuilder("q");
                }
                break;
            case KeyEvent.KEYCODE_R:
                if (mShift) {
                    eanBuilder("R");
                } else {
                    eanBuilder("r");
                }
                break;
            case KeyEvent.KEYCODE_S:
                if (mShift) {
                    eanBuilder("S");
                } else {
                    eanBuilder("s");
                }
                break;
            case KeyEvent.KEYCODE_T:
                if (mShift) {
                    eanBuilder("T");
                } else {
                    eanBuilder("t");
                }
                break;
            case KeyEvent.KEYCODE_U:
                if (mShift) {
                    eanBuilder("U");
                } else {
                    eanBuilder("u");
                }
                break;
            case KeyEvent.KEYCODE_V:
                if (mShift) {
                    eanBuilder("V");
                } else {
                    eanBuilder("v");
                }
                break;
            case KeyEvent.KEYCODE_W:
                if (mShift) {
                    eanBuilder("W");
                } else {
                    eanBuilder("w");
                }
                break;
            case KeyEvent.KEYCODE_X:
                if (mShift) {
                    eanBuilder("X");
                } else {
                    eanBuilder("x");
                }
                break;
            case KeyEvent.KEYCODE_Y:
                if (mShift) {
                    eanBuilder("Y");
                } else {
                    eanBuilder("y");
                }
                break;
            case KeyEvent.KEYCODE_Z:
                if (mShift) {
                    eanBuilder("Z");
                } else {
                    eanBuilder("z");
                }
                break;
            // Shift adds no character; it only marks the next letter as uppercase.
            case KeyEvent.KEYCODE_SHIFT_LEFT:
                mShift = true;
                break;
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                mShift = true;
                break;
            case KeyEvent.KEYCODE_ENTER:
                // An empty buffer triggers no macro lookup. The reset below runs either way.
                if (!EAN.equals("")) {
                    calculackaEAN(EAN);
                }
                EAN = "";
                break;
        }
    }

    /**
     * Looks up the macro by the whole scanned string, with none of the prefix or weight splitting
     * used for price-list items. A match is added to the calculator screen; otherwise a toast is
     * shown.
     */
    private static void calculackaEAN(String EAN) {
        CalculatorMacro calculatorMacro = AppStorage.CalculatorMacroHandler.getByEan(EAN);
        if (calculatorMacro != null) {

            CalculatorMacroFragment.addItem(calculatorMacro);
        } else {
            // Shows the ean_not_found string resource, whereas the price-list path shows literal
            // text.
            Toast.makeText(App.getContext(), R.string.ean_not_found, Toast.LENGTH_SHORT).show();
        }
    }

}
