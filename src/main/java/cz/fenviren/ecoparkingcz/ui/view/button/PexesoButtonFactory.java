/*
 * Builds the app's PexesoButton instances. Each static method picks a background colour, usually
 * by switching on the theme id from PrefUtils.getTheme(). It then fills a PexesoButtonProperties
 * with position, size in BASIC_SIZE grid units, icon, one or two labels, a button shape and an
 * Action, mostly from ActionFactory, and wraps it in a new PexesoButton. A few methods return only
 * the properties, so callers can place them later, and group builders also write their colour back
 * to the Group and AppCache. Several overloads call another builder and then replace the action on
 * the returned button's style.
 */
package cz.fenviren.ecoparkingcz.ui.view.button;

import android.content.Context;
import android.graphics.Point;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Note;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.core.utils.billing.BillingUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.base.action.Action;
import cz.fenviren.ecoparkingcz.ui.base.action.ActionFactory;
import cz.fenviren.ecoparkingcz.ui.view.color.ColorPalette;
import cz.fenviren.ecoparkingcz.ui.view.helper.Coordinator;
import cz.fenviren.ecoparkingcz.ui.view.helper.PointO;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of static builders with no fields of its own beyond two constants, so every call reads the
 * preferences again and returns a fresh button; a theme or hint setting changed at runtime applies
 * to the next button built.
 */
public class PexesoButtonFactory {

    /**
     * Grid unit for every fixed position and size in this class; for example a 2 * BASIC_SIZE by
     * BASIC_SIZE button covers 8 by 4 grid cells, and the payment buttons are stacked at y = 4, 8,
     * 12 and 16.
     */
    public static final int BASIC_SIZE = 4;
    /**
     * Sentinel image resource meaning no icon is drawn; getKeyboardLayout and
     * newClearPasswordButton also pass this same value as the keyboard code of the clear key, and
     * newKeyboardButton maps that code back to an icon.
     */
    public static final int NO_IMAGE = -1;

    // Base back button
    // Theme ids: 2 = awis, 3 = fresh, 4 = coffe, 5 = lady
    public static PexesoButton newBackButton(Context context, Point coordinator, Point size) {
        // The theme id is read on every call; an id not listed in the switch, such as 0 or 1,
        // leaves the default BLUE_BACK in place.
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.BLUE_BACK;
        // Worked case: theme 3 selects FRESH_BACK, while theme 7 matches no case and the button
        // stays BLUE_BACK.
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_BACK;
                break;
            case 3:
                color = ColorPalette.FRESH_BACK;
                break;
            case 4:
                color = ColorPalette.COFFE_BACK;
                break;
            case 5:
                color = ColorPalette.LADY_BACK;
                break;
        }

        // Icon-only square button with both text slots empty and the generic UI back action, so
        // the caller's coordinator and size alone decide where it appears and how large it is.
        PexesoButtonProperties p = new PexesoButtonProperties(color,
                ColorPalette.WHITE, coordinator, size, R.drawable.new_0008, "", "",
                ButtonType.TABLE_SQUARE, ActionFactory.UI.back());
        return new PexesoButton(context, p);
    }

    public static PexesoButton LeftPanelVisibilityButton(Context context, Point coordinator, Point size) {
        // Only themes 2 and 5 change the colour here; themes 3 and 4 fall through the switch and
        // keep YELLOW.
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.YELLOW;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_GROUP;
                break;
            case 5:
                color = ColorPalette.LADY_HIDE;
                break;
        }

        // The action is built directly from code 62 rather than through an ActionFactory method,
        // and the icon is the same new_0008 drawable as the back button.
        PexesoButtonProperties p = new PexesoButtonProperties(color,
                ColorPalette.WHITE, coordinator, size, R.drawable.new_0008, "", "",
                    ButtonType.TABLE_SQUARE, new Action(62));
        return new PexesoButton(context, p);
    }

    public static PexesoButton newEndButton(Context context, Point coordinator, Point size) {
        // No theme lookup: this button is RED in every theme and reuses the UI back action, shown
        // with the new_0030 icon that the exit buttons also use.
        PexesoButtonProperties p = new PexesoButtonProperties(ColorPalette.RED,
                ColorPalette.WHITE, coordinator, size, R.drawable.new_0030, "", "",
                ButtonType.TABLE_SQUARE, ActionFactory.UI.back());
        return new PexesoButton(context, p);
    }

    public static PexesoButton newOpenDefaultKeyboardButton(Context context, Point coordinator, Point size) {
        // Themes 2, 3, 4 and 5 each map to their own colour; any other id keeps ORANGE.
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.ORANGE;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_GROUP;
                break;
            case 4:
                color = ColorPalette.COFFE_BACK;
                break;
            case 3:
                color = ColorPalette.FRESH_BACK;
                break;
            case 5:
                color = ColorPalette.LADY_PANEL;
                break;
        }

        // Placement and size come from the caller; the action is ActionFactory.UI.openKeyboard
        // with the new_0015 icon and no label.
        PexesoButtonProperties p = new PexesoButtonProperties(color,
                ColorPalette.WHITE, coordinator, size, R.drawable.new_0015, "", "",
                ButtonType.TABLE_SQUARE, ActionFactory.UI.openKeyboard());
        return new PexesoButton(context, p);
    }

    public static PexesoButton newTransferBackButton(Context context) {
        // Only themes 2 and 5 recolour this button; every other id keeps BLUE_DARK.
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.BLUE_DARK;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_GROUP;
                break;
            case 5:
                color = ColorPalette.LADY_HIDE;
                break;
        }

        // Position is fixed rather than passed in: x = BASIC_SIZE * 1 = 4, y = 0, size 4 by 4,
        // which is the second cell of the top row; the action is BillAction.transferBack.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                new Point(BASIC_SIZE * 1, 0), new Point(BASIC_SIZE, BASIC_SIZE), R.drawable.new_0011, "", "",
                ButtonType.TABLE_SQUARE, ActionFactory.BillAction.transferBack());
        return new PexesoButton(context, p);
    }
    public static PexesoButton newTransferWholeBillButton(Context context) {
        // Themes 2, 3, 4 and 5 recolour this button; any other id keeps ORANGE.
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.ORANGE;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_GROUP;
                break;
            case 3:
                color = ColorPalette.FRESH_BACK;
                break;
            case 5:
                color = ColorPalette.LADY_HIDE;
                break;
            case 4:
                color = ColorPalette.COFFE_BACK;
                break;
        }

        // Fixed at (4, 4), directly below the transfer-back button at (4, 0), and the same 4 by 4
        // size; the action is BillAction.transferWholeBill.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                new Point(BASIC_SIZE * 1, 1 * BASIC_SIZE), new Point(BASIC_SIZE, BASIC_SIZE), R.drawable.sloucit_stul, "", "",
                ButtonType.TABLE_SQUARE, ActionFactory.BillAction.transferWholeBill());
        return new PexesoButton(context, p);
    }


    public static PexesoButton newConfirmButton(Context context, Point coordinator, Point size) {
        // Green confirm family per theme; ids outside 2 to 5 keep GREEN_CONFIRM. The four-argument
        // overload near the end of the class reuses this builder and only swaps the action.
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.GREEN_CONFIRM;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_CONFIRM;
                break;
            case 3:
                color = ColorPalette.FRESH_CONFIRM;
                break;
            case 5:
                color = ColorPalette.LADY_PAY;
                break;
            case 4:
                color = ColorPalette.COFFE_CONFIRM;
                break;
        }

        // Caller places and sizes it; the new_0006 icon with ActionFactory.UI.confirm and no
        // label.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                coordinator, size, R.drawable.new_0006, "", "",
                ButtonType.TABLE_SQUARE, ActionFactory.UI.confirm());
        return new PexesoButton(context, p);
    }

    public static PexesoButton newMarseButton(Context context, Point coordinator, Point size, int margin) {
        // Themes 2 to 5 recolour; any other id keeps YELLOW.
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.YELLOW;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_BACK;
                break;
            case 3:
                color = ColorPalette.FRESH_BACK;
                break;
            case 5:
                color = ColorPalette.LADY_PANEL;
                break;
            case 4:
                color = ColorPalette.COFFE_BACK;
                break;
        }

        // No icon; the label is the localized Margin string, and the margin argument is carried
        // inside the action built by ActionFactory.UI.margin.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                coordinator, size, NO_IMAGE, App.getStr(R.string.Margin), "",
                ButtonType.TABLE_SQUARE, ActionFactory.UI.margin(margin));
        return new PexesoButton(context, p);
    }

    public static PexesoButton newConfirmStornoButton(Context context, Point coordinator, Point size, int billId, double sum) {
        // Same theme colours as newConfirmButton.
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.GREEN_CONFIRM;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_CONFIRM;
                break;
            case 3:
                color = ColorPalette.FRESH_CONFIRM;
                break;
            case 5:
                color = ColorPalette.LADY_PAY;
                break;
            case 4:
                color = ColorPalette.COFFE_CONFIRM;
                break;
        }

        // Same icon as newConfirmButton, but the action is BillAction.confirmDelete, which carries
        // the bill id and the sum given by the caller.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                coordinator, size, R.drawable.new_0006, "", "",
                ButtonType.TABLE_SQUARE, ActionFactory.BillAction.confirmDelete(billId, sum));
        return new PexesoButton(context, p);
    }

    // Exit pexeso app
    public static PexesoButton newExitButton(Context context) {
        // Fixed origin point: the exit button fills a BASIC_SIZE by 2 * BASIC_SIZE column, 4 wide
        // and 8 tall, starting at the top-left corner.
        Point point = new Point(0, 0);
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.RED;
        // Cases 2, 3 and 4 assign the same RED as the default, so only theme 5 produces a
        // different colour.
        switch (theme) {
            case 2:
                color = ColorPalette.RED;
                break;
            case 3:
                color = ColorPalette.RED;
                break;
            case 5:
                color = ColorPalette.LADY_ITEM8;
                break;
            case 4:
                color = ColorPalette.RED;
                break;
        }

        // The action is ActionFactory.UI.finish with the new_0030 icon and no text.
        PexesoButtonProperties p = new PexesoButtonProperties(color,
                ColorPalette.WHITE, point, new Point(BASIC_SIZE, BASIC_SIZE * 2),
                R.drawable.new_0030, "", "", ButtonType.TABLE_SQUARE,
                ActionFactory.UI.finish());

        return new PexesoButton(context, p);
    }

    /**
     * Same colour rule, icon and finish action as the no-argument exit button; only the position
     * comes from the caller, and the size stays 4 by 8.
     */
    public static PexesoButton newExitButton(Context context, Point coordinator) {
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.RED;
        switch (theme) {
            case 2:
                color = ColorPalette.RED;
                break;
            case 3:
                color = ColorPalette.RED;
                break;
            case 5:
                color = ColorPalette.LADY_ITEM8;
                break;
            case 4:
                color = ColorPalette.RED;
                break;
        }

        PexesoButtonProperties p = new PexesoButtonProperties(color,
                ColorPalette.WHITE, coordinator, new Point(BASIC_SIZE, BASIC_SIZE * 2),
                R.drawable.new_0030, "", "", ButtonType.TABLE_SQUARE,
                ActionFactory.UI.finish());

        return new PexesoButton(context, p);
    }

    public static PexesoButton newHelpButton(Context context, Point coords) {
        // Cases 2, 3 and 4 keep BLUE_DARK, so only theme 5 recolours the help button.
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.BLUE_DARK;
        switch (theme) {
            case 2:
                color = ColorPalette.BLUE_DARK;
                break;
            case 3:
                color = ColorPalette.BLUE_DARK;
                break;
            case 5:
                color = ColorPalette.LADY_ITEM3;
                break;
            case 4:
                color = ColorPalette.BLUE_DARK;
                break;
        }

        // An 8 by 4 button that shows the localized help text instead of an icon and fires
        // ActionFactory.UI.help.
        PexesoButtonProperties p = new PexesoButtonProperties(color,
                ColorPalette.WHITE, coords, new Point(2 * BASIC_SIZE, BASIC_SIZE),
                NO_IMAGE, App.getStr(R.string.help), "", ButtonType.TABLE_SQUARE,
                ActionFactory.UI.help());

        return new PexesoButton(context, p);
    }

    public static PexesoButton newClearPasswordButton(Context context, Point coordinator, boolean password) {
        // The boolean only chooses the colour, ORANGE when true and DISABLED when false; the
        // action and icon are the same in both cases.
        ColorPalette color = password ? ColorPalette.ORANGE : ColorPalette.DISABLED;
        // The button is 4 by 8 and sends ActionFactory.UI.keyboardButton(NO_IMAGE), the same code
        // the keypad's clear key sends.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                coordinator, new Point(BASIC_SIZE, BASIC_SIZE * 2), R.drawable.new_0016, "", "",
                ButtonType.TABLE_SQUARE, ActionFactory.UI.keyboardButton(NO_IMAGE));

        return new PexesoButton(context, p);
    }

    public static PexesoButton newPexesoButton(Context context) {
        // Pexeso launcher at the origin, 8 by 4, black text on white; the settings label appears
        // only while PrefUtils.getShowHints() is true, otherwise the text is empty.
        PexesoButtonProperties p = new PexesoButtonProperties(ColorPalette.WHITE,
                ColorPalette.BLACK, new Point(0, 0), new Point(2 * BASIC_SIZE, BASIC_SIZE),
                R.drawable.pexeso120, PrefUtils.getShowHints() ? App.getStr(R.string.settings) : "", "", ButtonType.TABLE_SQUARE, ActionFactory.UI.pexeso());
        // The visual type is set on the properties before they are handed to the PexesoButton
        // constructor.
        p.setButtonVisualType(PexesoButtonProperties.PEXESO_BUTTON);
        return new PexesoButton(context, p);
    }

    public static PexesoButton newPexesoButtonBuy(Context context) {
        // Same shape and visual type as newPexesoButton but with the pexeso400 drawable and the
        // buy label shown regardless of the hint setting; the action is built directly from code
        // 78.
        PexesoButtonProperties p = new PexesoButtonProperties(ColorPalette.WHITE,
                ColorPalette.BLACK, new Point(0, 0), new Point(2 * BASIC_SIZE, BASIC_SIZE),
                R.drawable.pexeso400, App.getStr(R.string.buy_pexeso), "", ButtonType.TABLE_SQUARE, new Action(78));
        p.setButtonVisualType(PexesoButtonProperties.PEXESO_BUTTON);
        return new PexesoButton(context, p);
    }

    public static PexesoButton newCancelButtonButton(Context context, Point coords) {
        // coords is copied into a new Point, so later changes to the caller's Point object do not
        // move this 8 by 8 button; the cancel label follows the hint setting and the action is
        // UI.cancelTrans.
        PexesoButtonProperties p = new PexesoButtonProperties(ColorPalette.RED, ColorPalette.WHITE,
                new Point(coords.x, coords.y), new Point(2 * BASIC_SIZE, 2 * BASIC_SIZE), R.drawable.cross, PrefUtils.getShowHints() ? App.getStr(R.string.cancel) : "", "", ButtonType.TABLE_SQUARE, ActionFactory.UI.cancelTrans());
        // The visual type is passed as the literal 1 rather than a named constant.
        p.setButtonVisualType(1);
        return new PexesoButton(context, p);
    }

    public static PexesoButton newPexesoButtonAuto(Context context) {
        // Coordinator.AUTO_COORDS is used for both position and size, so layout code decides both
        // later; the hint label here is the "more" string.
        PexesoButtonProperties p = new PexesoButtonProperties(ColorPalette.WHITE,
                ColorPalette.BLACK, Coordinator.AUTO_COORDS, Coordinator.AUTO_COORDS,
                R.drawable.pexeso120, PrefUtils.getShowHints() ? App.getStr(R.string.more) : "", "", ButtonType.TABLE_SQUARE, ActionFactory.UI.pexeso());
        p.setButtonVisualType(PexesoButtonProperties.PEXESO_BUTTON);
        return new PexesoButton(context, p);
    }

    public static PexesoButton newPexesoButtonPanel(Context context) {
        // Like the auto variant, with AUTO_COORDS for both position and size, but with no label
        // and the left-panel visual type.
        PexesoButtonProperties p = new PexesoButtonProperties(ColorPalette.WHITE,
                ColorPalette.BLACK, Coordinator.AUTO_COORDS, Coordinator.AUTO_COORDS,
                R.drawable.pexeso120, "", "", ButtonType.TABLE_SQUARE, ActionFactory.UI.pexeso());
        p.setButtonVisualType(PexesoButtonProperties.PEXESO_BUTTON_LEFT_PANEL);
        return new PexesoButton(context, p);
    }

    public static PexesoButton newPexesoButtonHalf(Context context) {
        // A 4 by 4 pexeso button at the origin with white text on a white background and an empty
        // label.
        PexesoButtonProperties p = new PexesoButtonProperties(ColorPalette.WHITE,
                ColorPalette.WHITE, new Point(0, 0), new Point(BASIC_SIZE, BASIC_SIZE),
                R.drawable.pexeso120, "", "", ButtonType.TABLE_SQUARE, ActionFactory.UI.pexeso());
        p.setButtonVisualType(PexesoButtonProperties.PEXESO_BUTTON);
        return new PexesoButton(context, p);
    }

    public static PexesoButton newLogoutButton(Context context) {
        // Cases 2, 3 and 4 keep RED; theme 5 gives LADY_ITEM8.
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.RED;
        switch (theme) {
            case 2:
                color = ColorPalette.RED;
                break;
            case 3:
                color = ColorPalette.RED;
                break;
            case 5:
                color = ColorPalette.LADY_ITEM8;
                break;
            case 4:
                color = ColorPalette.RED;
                break;
        }


        // Fixed at (0, 4), 4 by 4, with the logout hint only while hints are enabled; the action
        // is Account.logout.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                new Point(0, BASIC_SIZE), new Point(BASIC_SIZE, BASIC_SIZE), R.drawable.new_0001,
                PrefUtils.getShowHints() ? App.getStr(R.string.logout_hint) : "", "", ButtonType.TABLE_SQUARE,
                ActionFactory.Account.logout());

        return new PexesoButton(context, p);
    }

    public static PexesoButton newLogoutButton(Context context, Point coords, Point size) {
        // Caller-placed variant with no hint text; here theme 5 selects LADY_PAY rather than
        // LADY_ITEM8.
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.RED;
        switch (theme) {
            case 2:
                color = ColorPalette.RED;
                break;
            case 3:
                color = ColorPalette.RED;
                break;
            case 5:
                color = ColorPalette.LADY_PAY;
                break;
            case 4:
                color = ColorPalette.RED;
                break;
        }

        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                coords, size, R.drawable.new_0001, "", "", ButtonType.TABLE_SQUARE,
                ActionFactory.Account.logout());

        return new PexesoButton(context, p);
    }


    public static PexesoButton newPayCashButton(Context context, int billId, int accountID) {
        // Payment buttons share one layout: x = 0, 8 wide and 4 tall, with y set per kind (cash 4,
        // card 8, meal ticket 12, invoice 16), so they form one column. Colours follow the green
        // confirm family.
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.GREEN_CONFIRM;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_CONFIRM;
                break;
            case 3:
                color = ColorPalette.FRESH_CONFIRM;
                break;
            case 5:
                color = ColorPalette.LADY_PAY;
                break;
            case 4:
                color = ColorPalette.COFFE_CONFIRM;
                break;
        }

        // The bill and account ids go into BillAction.payCash, shown with the hotove icon and the
        // paid-with-cash label.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                new Point(0, BASIC_SIZE), new Point(BASIC_SIZE * 2, BASIC_SIZE), R.drawable.hotove,
                App.getStr(R.string.paid_with_cash), "", ButtonType.TABLE_SQUARE,
                ActionFactory.BillAction.payCash(billId, accountID));

        return new PexesoButton(context, p);
    }

    public static PexesoButton newPayInvoiceButton(Context context, int billId, int accountId) {
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.GREEN_CONFIRM;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_CONFIRM;
                break;
            case 3:
                color = ColorPalette.FRESH_CONFIRM;
                break;
            case 5:
                color = ColorPalette.LADY_PAY;
                break;
            case 4:
                color = ColorPalette.COFFE_CONFIRM;
                break;
        }

        // The invoice button takes the bottom slot of the column, y = BASIC_SIZE * 4 = 16, and
        // passes the bill and account ids to BillAction.payInvoice.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                new Point(0, BASIC_SIZE * 4), new Point(BASIC_SIZE * 2, BASIC_SIZE), R.drawable.hotove,
                App.getStr(R.string.paid_with_faktura), "", ButtonType.TABLE_SQUARE,
                ActionFactory.BillAction.payInvoice(billId, accountId));

        return new PexesoButton(context, p);
    }

    public static PexesoButton newPayCashButtonFast(Context context, int billId, int accountId) {
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.GREEN_CONFIRM;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_CONFIRM;
                break;
            case 3:
                color = ColorPalette.FRESH_CONFIRM;
                break;
            case 5:
                color = ColorPalette.LADY_PAY;
                break;
            case 4:
                color = ColorPalette.COFFE_CONFIRM;
                break;
        }

        // Same slot, colours, icon and label as newPayCashButton; only the action differs,
        // BillAction.finalPayFast with the fixed code 24 in place of payCash.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                new Point(0, BASIC_SIZE), new Point(BASIC_SIZE * 2, BASIC_SIZE), R.drawable.hotove,
                App.getStr(R.string.paid_with_cash), "", ButtonType.TABLE_SQUARE,
                ActionFactory.BillAction.finalPayFast(billId, accountId, 24));

        return new PexesoButton(context, p);
    }

    public static PexesoButton newPayInvoiceButtonFast(Context context, int billId, int accountId) {
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.GREEN_CONFIRM;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_CONFIRM;
                break;
            case 3:
                color = ColorPalette.FRESH_CONFIRM;
                break;
            case 5:
                color = ColorPalette.LADY_PAY;
                break;
            case 4:
                color = ColorPalette.COFFE_CONFIRM;
                break;
        }

        // Identical to newPayInvoiceButton except that the action is BillAction.finalPayFast with
        // the fixed code 80.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                new Point(0, BASIC_SIZE * 4), new Point(BASIC_SIZE * 2, BASIC_SIZE), R.drawable.hotove,
                App.getStr(R.string.paid_with_faktura), "", ButtonType.TABLE_SQUARE,
                ActionFactory.BillAction.finalPayFast(billId, accountId, 80));

        return new PexesoButton(context, p);
    }

    public static PexesoButton newPayByCardButton(Context context, int billId, int accountID) {
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.GREEN_CONFIRM;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_CONFIRM;
                break;
            case 3:
                color = ColorPalette.FRESH_CONFIRM;
                break;
            case 5:
                color = ColorPalette.LADY_PAY;
                break;
            case 4:
                color = ColorPalette.COFFE_CONFIRM;
                break;
        }

        // The card button sits at y = 8, between the cash and meal-ticket slots, and uses
        // BillAction.payCard.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                new Point(0, BASIC_SIZE * 2), new Point(BASIC_SIZE * 2, BASIC_SIZE), R.drawable.kartou,
                App.getStr(R.string.paid_with_card), "", ButtonType.TABLE_SQUARE,
                ActionFactory.BillAction.payCard(billId, accountID));

        return new PexesoButton(context, p);
    }

    public static PexesoButton newPayByCardButtonFast(Context context, int billId, int accountID) {
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.GREEN_CONFIRM;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_CONFIRM;
                break;
            case 3:
                color = ColorPalette.FRESH_CONFIRM;
                break;
            case 5:
                color = ColorPalette.LADY_PAY;
                break;
            case 4:
                color = ColorPalette.COFFE_CONFIRM;
                break;
        }

        // Fast card variant in the same y = 8 slot; the action is BillAction.finalPayFast with the
        // fixed code 23.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                new Point(0, BASIC_SIZE * 2), new Point(BASIC_SIZE * 2, BASIC_SIZE), R.drawable.kartou,
                App.getStr(R.string.paid_with_card), "", ButtonType.TABLE_SQUARE,
                ActionFactory.BillAction.finalPayFast(billId, accountID, 23));

        return new PexesoButton(context, p);
    }

    public static PexesoButton newPayByCardButton(Context context, int billId, int accountID, Point coordinator, Point size) {
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.GREEN_CONFIRM;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_CONFIRM;
                break;
            case 3:
                color = ColorPalette.FRESH_CONFIRM;
                break;
            case 5:
                color = ColorPalette.LADY_PAY;
                break;
            case 4:
                color = ColorPalette.COFFE_CONFIRM;
                break;
        }

        // Same colours, icon, label and payCard action as the three-argument card builder; only
        // position and size come from the caller.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                coordinator, size, R.drawable.kartou,
                App.getStr(R.string.paid_with_card), "", ButtonType.TABLE_SQUARE,
                ActionFactory.BillAction.payCard(billId, accountID));

        return new PexesoButton(context, p);
    }

    public static PexesoButton newPayByCardButtonFast(Context context, int billId, int accountID, Point coords, Point size) {
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.GREEN_CONFIRM;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_CONFIRM;
                break;
            case 3:
                color = ColorPalette.FRESH_CONFIRM;
                break;
            case 5:
                color = ColorPalette.LADY_PAY;
                break;
            case 4:
                color = ColorPalette.COFFE_CONFIRM;
                break;
        }

        // Caller-placed fast card button; it uses the same code 23 as newPayByCardButtonFast.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                coords, size, R.drawable.kartou,
                App.getStr(R.string.paid_with_card), "", ButtonType.TABLE_SQUARE,
                ActionFactory.BillAction.finalPayFast(billId, accountID, 23));

        return new PexesoButton(context, p);
    }


    public static PexesoButton newPayByTicketButton(Context context, int billId, int accountID) {
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.GREEN_CONFIRM;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_CONFIRM;
                break;
            case 3:
                color = ColorPalette.FRESH_CONFIRM;
                break;
            case 5:
                color = ColorPalette.LADY_PAY;
                break;
            case 4:
                color = ColorPalette.COFFE_CONFIRM;
                break;
        }

        // The meal-ticket button sits at y = BASIC_SIZE * 3 = 12 and uses BillAction.payTicket.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                new Point(0, BASIC_SIZE * 3), new Point(BASIC_SIZE * 2, BASIC_SIZE), R.drawable.stravenkami,
                App.getStr(R.string.paid_with_meal_ticket), "", ButtonType.TABLE_SQUARE,
                ActionFactory.BillAction.payTicket(billId, accountID));

        return new PexesoButton(context, p);
    }

    public static PexesoButton newPayByTicketButtonFast(Context context, int billId, int accountID) {
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.GREEN_CONFIRM;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_CONFIRM;
                break;
            case 3:
                color = ColorPalette.FRESH_CONFIRM;
                break;
            case 5:
                color = ColorPalette.LADY_PAY;
                break;
            case 4:
                color = ColorPalette.COFFE_CONFIRM;
                break;
        }

        // Fast meal-ticket variant in the same slot; the action is BillAction.finalPayFast with
        // the fixed code 30.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                new Point(0, BASIC_SIZE * 3), new Point(BASIC_SIZE * 2, BASIC_SIZE), R.drawable.stravenkami,
                App.getStr(R.string.paid_with_meal_ticket), "", ButtonType.TABLE_SQUARE,
                ActionFactory.BillAction.finalPayFast(billId, accountID, 30));

        return new PexesoButton(context, p);
    }

    public static PexesoButton newFinalPayButton(Context context, int billId, int accountId, int paymentId, boolean credit) {
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.GREEN_CONFIRM;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_CONFIRM;
                break;
            case 3:
                color = ColorPalette.FRESH_CONFIRM;
                break;
            case 5:
                color = ColorPalette.LADY_PAY;
                break;
            case 4:
                color = ColorPalette.COFFE_CONFIRM;
                break;
        }

        // Uses the same (0, 4) slot as the cash button; paymentId and the credit flag are passed
        // unchanged into BillAction.finalPay together with the bill and account ids.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                new Point(0, BASIC_SIZE), new Point(BASIC_SIZE * 2, BASIC_SIZE), R.drawable.check,
                App.getStr(R.string.pay_bill), "", ButtonType.TABLE_SQUARE,
                ActionFactory.BillAction.finalPay(billId, accountId, paymentId, credit));

        return new PexesoButton(context, p);
    }

    // button with text
    public static PexesoButton newTextButton(Context context, Point coordinator, Point size, String text, String description) {
        // Black text on white with ActionFactory.noAction(); text fills the main label and
        // description the secondary one.
        PexesoButtonProperties p = new PexesoButtonProperties(ColorPalette.WHITE,
                ColorPalette.BLACK, coordinator, size, NO_IMAGE, text, description,
                ButtonType.TABLE_SQUARE, ActionFactory.noAction());
        return new PexesoButton(context, p);
    }

    public static PexesoButton newPickPermanentAccountButton(Context context, Point coordinator, Point size, String text) {
        // Themes 2 to 5 recolour; any other id keeps GREEN_CONFIRM.
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.GREEN_CONFIRM;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_CONFIRM;
                break;
            case 3:
                color = ColorPalette.FRESH_CONFIRM;
                break;
            case 5:
                color = ColorPalette.LADY_PANEL;
                break;
            case 4:
                color = ColorPalette.COFFE_CONFIRM;
                break;
        }

        // The caller's text goes into the secondary text slot and the main text stays empty; the
        // action is SectionAction.permanentBill.
        PexesoButtonProperties p = new PexesoButtonProperties(color,
                ColorPalette.WHITE, coordinator, size, NO_IMAGE, "", text,
                ButtonType.TABLE_SQUARE, ActionFactory.SectionAction.permanentBill());
        // The permanent-bill visual type is set on the properties before the button is built.
        p.setButtonVisualType(PexesoButtonProperties.PERMANENT_BILL_BUTTON);
        return new PexesoButton(context, p);
    }

    public static PexesoButton newParkBillAccount(Context context, Point ycoord, Point size, String billName) {
        // Themes 2 to 5 recolour; any other id keeps BILL_LAVENDER.
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.BILL_LAVENDER;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_GROUP;
                break;
            case 3:
                color = ColorPalette.FRESH_BACK;
                break;
            case 5:
                color = ColorPalette.LADY_PARK;
                break;
            case 4:
                color = ColorPalette.COFFE_BACK;
                break;
        }

        // The Point named ycoord is used as the full position; billName is the main label next to
        // the park icon, and the action is BillAction.parkAccount.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                ycoord, size, R.drawable.zaparkovat_ucet_bila, billName, "", ButtonType.TABLE_SQUARE,
                ActionFactory.BillAction.parkAccount());
        return new PexesoButton(context, p);
    }

    // button with text
    public static PexesoButton newTextButton(Context context, ColorPalette color, Point coordinator, Point size, String text, String description) {
        // Text colour rule used by the colour-taking builders: WHITE or SOFT_GRAY backgrounds get
        // BLACK text and every other colour gets WHITE, so an ORANGE argument gives white text.
        PexesoButtonProperties p = new PexesoButtonProperties(color,
                (color == ColorPalette.WHITE || color == ColorPalette.SOFT_GRAY) ? ColorPalette.BLACK : ColorPalette.WHITE, coordinator, size, NO_IMAGE, text, description,
                ButtonType.TABLE_SQUARE, ActionFactory.noAction());
        return new PexesoButton(context, p);
    }

    public static PexesoButton newMoto(Context context, ColorPalette color, Point coordinator, Point size, String text, String description) {
        // Theme 5 replaces the caller's colour before the text colour is chosen, so the contrast
        // rule is applied to LADY_ITEM5 and not to the argument.
        if (PrefUtils.getTheme() == 5) {
            color = ColorPalette.LADY_ITEM5;
        }

        PexesoButtonProperties p = new PexesoButtonProperties(color,
                (color == ColorPalette.WHITE || color == ColorPalette.SOFT_GRAY) ? ColorPalette.BLACK : ColorPalette.WHITE, coordinator, size, NO_IMAGE, text, description,
                ButtonType.TABLE_SQUARE, ActionFactory.moto());
        return new PexesoButton(context, p);
    }

    public static PexesoButton maincurrencySumButton(Context context, ColorPalette color, Point coordinator, Point size, String text, String description) {
        // Same text colour rule; the action is built directly from code 72.
        PexesoButtonProperties p = new PexesoButtonProperties(color,
                (color == ColorPalette.WHITE || color == ColorPalette.SOFT_GRAY) ? ColorPalette.BLACK : ColorPalette.WHITE, coordinator, size, NO_IMAGE, text, description,
                ButtonType.TABLE_SQUARE, new Action(72));
        return new PexesoButton(context, p);
    }
    public static PexesoButton getOneCustomers(Context context, ColorPalette color, Point coordinator, Point size, String text, String description) {
        // Same text colour rule; the label is the localized addCustomer string with the
        // new_new_0029_black icon, and the action comes from ActionFactory.addCustomer.
        PexesoButtonProperties p = new PexesoButtonProperties(color,
                (color == ColorPalette.WHITE || color == ColorPalette.SOFT_GRAY) ? ColorPalette.BLACK : ColorPalette.WHITE, coordinator, size, R.drawable.new_new_0029_black, App.getStr(R.string.addCustomer), description,
                ButtonType.TABLE_SQUARE, ActionFactory.addCustomer());


        return new PexesoButton(context, p);
    }

    public static PexesoButton getPredtisk(Context context, ColorPalette color, Point coordinator, Point size, String text, String description,int billId,int accountid) {
        // The caller's description becomes the main text and the secondary slot receives null; the
        // bill and account ids go into ActionFactory.predtisk.
        PexesoButtonProperties p = new PexesoButtonProperties(color,
                (color == ColorPalette.WHITE || color == ColorPalette.SOFT_GRAY) ? ColorPalette.BLACK : ColorPalette.WHITE, coordinator, size, NO_IMAGE, description, null,
                ButtonType.TABLE_SQUARE, ActionFactory.predtisk(billId,accountid));




        return new PexesoButton(context, p);
    }


    // Button with resource icon
    public static PexesoButton newTextButton(Context context, ColorPalette color, Point coordinator, Point size, int res, String text, String description) {
        // This overload uses the properties constructor that takes the resource id as an extra
        // argument, with NO_IMAGE in the regular image slot, and res is also passed to the
        // PexesoButton constructor.
        PexesoButtonProperties p = new PexesoButtonProperties(color, (color == ColorPalette.WHITE || color == ColorPalette.SOFT_GRAY) ?
                ColorPalette.BLACK : ColorPalette.WHITE, coordinator, size, NO_IMAGE, text, res, description,
                ButtonType.TABLE_SQUARE, ActionFactory.noAction());
        return new PexesoButton(context, p, res);
    }

    public static PexesoButton newTextButton(Context context, ColorPalette color, Point coordinator, Point size, int res, String text, String description, Action action) {
        // Same as the previous overload, including the resource id handling, except that the
        // caller supplies the action instead of noAction.
        PexesoButtonProperties p = new PexesoButtonProperties(color, (color == ColorPalette.WHITE || color == ColorPalette.SOFT_GRAY) ?
                ColorPalette.BLACK : ColorPalette.WHITE, coordinator, size, NO_IMAGE, text, res, description,
                ButtonType.TABLE_SQUARE, action);
        return new PexesoButton(context, p, res);
    }

    public static PexesoButton newEditTextButton(Context context, ColorPalette color, Point point, Point buttonSizeNormal) {
        // Same text colour rule and empty labels; the button carries no action.
        PexesoButtonProperties p = new PexesoButtonProperties(color, (color == ColorPalette.WHITE || color == ColorPalette.SOFT_GRAY) ?
                ColorPalette.BLACK : ColorPalette.WHITE, point, buttonSizeNormal, NO_IMAGE, "", "",
                ButtonType.TABLE_SQUARE, ActionFactory.noAction());
        // The EDIT_TEXT visual type is what distinguishes this button from a plain empty text
        // button.
        p.setButtonVisualType(PexesoButtonProperties.EDIT_TEXT);
        return new PexesoButton(context, p);
    }

    public static PexesoButton newCreateBillButton(Context context, int accountId) {
        // Themes 2 to 5 recolour; any other id keeps ORANGE.
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.ORANGE;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_PRICE_ITEM;
                break;
            case 3:
                color = ColorPalette.FRESH_PRICE_ITEM;
                break;
            case 5:
                color = ColorPalette.LADY_ITEM1;
                break;
            case 4:
                color = ColorPalette.COFFE_PRICE_ITEM;
                break;
        }

        // Fixed at (4, 4), 4 by 4; the account id goes into Account.createBill, and the new-bill
        // hint shows only while hints are enabled.
        PexesoButtonProperties p = new PexesoButtonProperties(color,
                ColorPalette.WHITE, new Point(BASIC_SIZE, BASIC_SIZE), new Point(BASIC_SIZE, BASIC_SIZE),
                R.drawable.new_0003, PrefUtils.getShowHints() ? App.getStr(R.string.new_bill) : "", "",
                ButtonType.TABLE_SQUARE, ActionFactory.Account.createBill(accountId));
        return new PexesoButton(context, p);
    }

    public static PexesoButton newSettingsButton(Context context, Point coord, Point size) {
        // Delegates with loginFragment false, so no extra entry is added to the action bundle.
        return newSettingsButton(context, coord, size, false);
    }

    public static PexesoButton newSettingsButton(Context context, Point coord, Point size, boolean loginFragment) {
        // Themes 2 to 5 recolour; any other id keeps ORANGE.
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.ORANGE;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_GROUP;
                break;
            case 3:
                color = ColorPalette.FRESH_PRICE_ITEM;
                break;
            case 5:
                color = ColorPalette.LADY_PARK;
                break;
            case 4:
                color = ColorPalette.COFFE_PRICE_ITEM;
                break;
        }

        // The action is created before the properties so that the login flag can be added to this
        // same object afterwards.
        Action action = ActionFactory.settings();

        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                coord, size, R.drawable.nastaveni, PrefUtils.getShowHints() ? App.getStr(R.string.settings) : "", "",
                ButtonType.TABLE_SQUARE, action);
        if (loginFragment) {
            // p.getAction() is read back to add the flag from_login_fragment = 1 to the action
            // bundle; without loginFragment the bundle gets no such entry.
            p.getAction().addToBundle("from_login_fragment", 1);
        }
        return new PexesoButton(context, p);
    }

       public static PexesoButton Customers(Context context, ColorPalette color, Point coord, Point size ,int img,String texRes,String decription ,Action action) {
        // A null action is replaced with ActionFactory.unspecified(), so the properties always
        // receive a non-null action; the text is white whatever the background.
        Action action12 = action;
        if (action == null) action12 = ActionFactory.unspecified();
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                coord, size, img, texRes,decription ,
                ButtonType.TABLE_SQUARE, action12);

        return new PexesoButton(context, p);
    }




    public static PexesoButton Lock(Context context, ColorPalette color, Point coord, Point size ,int img,String texRes,String decription ) {


        // Colour, icon and labels come from the caller, and the text is white; the action is
        // always ActionFactory.licence.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                coord, size, img, texRes,decription ,
                ButtonType.TABLE_SQUARE, ActionFactory.licence());

        return new PexesoButton(context, p);
    }





    public static PexesoButton newSettingsButton(Context context, Point coord) {
        // Shortest settings overload: it supplies a 4 by 4 size, and the call continues through
        // the chain with loginFragment false.
        return newSettingsButton(context, coord, new Point(BASIC_SIZE, BASIC_SIZE));
    }

    // Manager button - analytical interface
    public static PexesoButton newAnalysisButton(Context context, Point coord) {
        // Themes 2 to 5 recolour; any other id keeps ORANGE.
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.ORANGE;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_GROUP;
                break;
            case 3:
                color = ColorPalette.FRESH_PRICE_ITEM;
                break;
            case 5:
                color = ColorPalette.COFFE_PRICE_ITEM;
                break;
            case 4:
                color = ColorPalette.COFFE_PRICE_ITEM;
                break;
        }

        // A 4 by 4 icon button at the caller's coordinate that fires ActionFactory.analysis.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                coord, new Point(BASIC_SIZE, BASIC_SIZE), R.drawable.new_0026, "", "",
                ButtonType.TABLE_SQUARE, ActionFactory.analysis());


        return new PexesoButton(context, p);
    }

    // SAVE button
    public static PexesoButton newYesSaveButton(Context context, Point corner, Action onClickAction) {
        // corner is the far corner of a dialog area; the button takes its bottom-right half. For
        // corner (20, 12) it starts at (10, 10) and is 10 by 2, since BASIC_SIZE / 2 is 2 in
        // integer arithmetic.
        Point coordinator = new Point(corner.x / 2, corner.y - BASIC_SIZE / 2);
        Point size = new Point(corner.x / 2, BASIC_SIZE / 2);
        PexesoButtonProperties p = new PexesoButtonProperties(ColorPalette.GREEN,
                ColorPalette.WHITE, coordinator, size, NO_IMAGE, App.getStr(R.string.save), "",
                ButtonType.TABLE_SQUARE, onClickAction);
        // The YES visual type is set after the geometry, and the caller's action is used
        // unchanged.
        p.setButtonVisualType(PexesoButtonProperties.YES);
        return new PexesoButton(context, p);
    }

    public static PexesoButton newYesButtonFullSize(Context context, Point corner, Action onClickAction, String text) {
        // Same geometry as newYesSaveButton, for corner (20, 12) a 10 by 2 button at (10, 10), but
        // with the caller's label and without the YES visual type.
        Point coordinator = new Point(corner.x / 2, corner.y - BASIC_SIZE / 2);
        Point size = new Point(corner.x / 2, BASIC_SIZE / 2);
        PexesoButtonProperties p = new PexesoButtonProperties(ColorPalette.GREEN,
                ColorPalette.WHITE, coordinator, size, NO_IMAGE, text, "",
                ButtonType.TABLE_SQUARE, onClickAction);
        return new PexesoButton(context, p);
    }

    // REMOVE button
    public static PexesoButton newRemoveButton(Context context, Point corner) {
        // Bottom-left counterpart of the save button: for corner (20, 12) it starts at (0, 10), is
        // 10 by 2 and sits directly left of it.
        Point coordinator = new Point(0, corner.y - BASIC_SIZE / 2);
        Point size = new Point(corner.x / 2, BASIC_SIZE / 2);
        PexesoButtonProperties p = new PexesoButtonProperties(ColorPalette.YELLOW,
                ColorPalette.WHITE, coordinator, size, NO_IMAGE, App.getStr(R.string.cancel), "",
                ButtonType.TABLE_SQUARE, ActionFactory.UI.Dialog.no());
        // The NO visual type goes with the ActionFactory.UI.Dialog.no action and the localized
        // cancel label.
        p.setButtonVisualType(PexesoButtonProperties.NO);
        return new PexesoButton(context, p);
    }

    public static PexesoButton newRemoveButton(Context context, Point coordinator, Point size, Action action) {
        // Cases 2, 3 and 4 keep RED, so only theme 5 recolours this remove button.
        int theme = PrefUtils.getTheme();
        ColorPalette color = ColorPalette.RED;
        switch (theme) {
            case 2:
                color = ColorPalette.RED;
                break;
            case 3:
                color = ColorPalette.RED;
                break;
            case 5:
                color = ColorPalette.LADY_ITEM8;
                break;
            case 4:
                color = ColorPalette.RED;
                break;
        }

        // The caller chooses the action, and the REMOVE visual type is set after the properties
        // are built.
        PexesoButtonProperties p = new PexesoButtonProperties(color,
                ColorPalette.WHITE, coordinator, size, R.drawable.new_0034, "", "",
                ButtonType.TABLE_SQUARE, action);
        p.setButtonVisualType(PexesoButtonProperties.REMOVE);
        return new PexesoButton(context, p);
    }


    public static PexesoButton newLogoButton(Context context, Point coords, Point size, int image, Action action) {
        // A null action becomes ActionFactory.unspecified() before the properties are built.
        Action action2 = action;
        if (action == null) action2 = ActionFactory.unspecified();

        // Transparent background and text, so only the image is visible.
        PexesoButtonProperties p = new PexesoButtonProperties(ColorPalette.TRANSPARENT, ColorPalette.TRANSPARENT,
                coords, size, image, "", "", ButtonType.TABLE_SQUARE,
                action2);
        p.setButtonVisualType(PexesoButtonProperties.LOGO);
        return new PexesoButton(context, p);
    }


    public static PexesoButton newRawButton(Context context, ColorPalette color, Point coord, Point size, int image, String text, Action action) {
        // No theme lookup and white text; a null action is replaced by
        // ActionFactory.unspecified().
        Action action2 = action;
        if (action == null)    action2 = ActionFactory.unspecified();

        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                coord, size, image, text, "", ButtonType.TABLE_SQUARE,
                action2);

        return new PexesoButton(context, p);
    }

    public static PexesoButton newRawButton(Context context, ColorPalette color, Point coord, Point size, int image, String text, String decription, Action action) {
        // Same as the previous overload, plus a description for the secondary text slot.
        Action action2 = action;
        if (action == null) action2 = ActionFactory.unspecified();

        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                coord, size, image, text, decription, ButtonType.TABLE_SQUARE,
                action2);

        return new PexesoButton(context, p);
    }

    public static PexesoButton newGroupButton(Context context, ColorPalette color, int res, Point point, Point size, String text, String secondaryLabel, Action action) {
        // The text goes into the main label and secondaryLabel into the second slot, with the
        // caller's colour and icon.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE, point,
                size, res, text, secondaryLabel, ButtonType.TABLE_SQUARE, action);
        p.setButtonVisualType(PexesoButtonProperties.GROUP);
        // The describing id is read from the action's category_id bundle entry, so the action must
        // not be null and should carry that key.
        p.setDescribingPropertyId(action.getInt("category_id"));
        return new PexesoButton(context, p);
    }

    public static PexesoButton newItemButton(Context context, ColorPalette color, int res, String text, String description, Point point, Point size, Action action) {
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE,
                point, size, res, text, "", description, ButtonType.TABLE_SQUARE, action);
        p.setButtonVisualType(PexesoButtonProperties.ITEM);

        // The describing id comes from the action's item_id bundle entry; the PriceListItem
        // overload below overwrites it with the item's own id.
        p.setDescribingPropertyId(action.getInt("item_id"));
        return new PexesoButton(context, p);
    }


    public static PexesoButton newItemButton(Context context, ColorPalette color, int res, Point point, Point size, PriceListItem it) {
        // With price on demand the button shows no price and the action is marked with a bundle
        // flag.
        boolean pod = it.isPriceOnDemand();  // price on demand
        Double amount;
        PexesoButton butt;


        // Reading the price is guarded: any exception from getPrice or doubleValue makes amount 1
        // and prints the stack trace instead of stopping the build.
        try {
            amount = it.getPrice().doubleValue();
        } catch (Exception ignored) {
            amount = 1d;
            ignored.printStackTrace();
        }

        // Negative items negate both the amount and the special price before setPrice, and prefix
        // the label with a minus; a price of 25 gives amount -25 and the description "-25", or
        // just "-" when price is on demand.
        if (it.isNegative()) {

            Action action = ActionFactory.Account.setPrice(it.getId(), amount * -1, it.isSpecialPriceOn(), it.getSpecialPrice().doubleValue() * (-1), it.getVatID(), it.getVat());
            // The price_on_demand flag is added to the bundle after setPrice has built the action.
            if (pod) action.addToBundle("price_on_demand",true);

            butt = PexesoButtonFactory.newItemButton(context, color, res, it.getNameOnScreen(), "-" +  (!pod ?  it.getPrice().toString() : ""), point, size, action);
            // Replaces the id read from the item_id bundle entry with the item's own id, and sets
            // ITEM again on the returned button's style.
            butt.getStyle().setDescribingPropertyId(it.getId());
            butt.getStyle().setButtonVisualType(PexesoButtonProperties.ITEM);
        } else {
            // For non-negative items the amount and special price are passed unchanged, together
            // with the VAT id and VAT value.
            Action action = ActionFactory.Account.setPrice(it.getId(), amount, it.isSpecialPriceOn(), it.getSpecialPrice().doubleValue(), it.getVatID(), it.getVat());

            if (pod) action.addToBundle("price_on_demand",true);

            // Building the label is retried: if formatting the price throws, the button is built
            // again with an empty description and the same action.
            try {

                butt = PexesoButtonFactory.newItemButton(context, color, res, it.getNameOnScreen(), (!pod ? it.getPrice().toString() : ""), point, size, action);
            }catch (Exception  e){
                butt = PexesoButtonFactory.newItemButton(context, color, res, it.getNameOnScreen(), ( "" ), point, size, action);

            }
            // Same post-build overrides as in the negative branch, so both paths end with the item
            // id and the ITEM visual type.
            butt.getStyle().setDescribingPropertyId(it.getId());
            butt.getStyle().setButtonVisualType(PexesoButtonProperties.ITEM);
        }

        return butt;
    }

    /**
     * Returns only properties, without a button, for callers that place them later. Each call
     * picks a random colour and uses AUTO_COORDS with the normal button size.
     */
    public static PexesoButtonProperties newItemButtonProps(PriceListItem it) {

        boolean pod = it.isPriceOnDemand();
        // Unlike the button overload above, the price read here is not guarded, so an exception
        // from getPrice reaches the caller.
        Double price = it.getPrice().doubleValue();
        Action action = ActionFactory.Account.setPrice(it.getId(), price, it.isSpecialPriceOn(), it.getSpecialPrice().doubleValue(), it.getVatID(), it.getVat());

        if (pod) action.addToBundle("price_on_demand",true);
        // The on-screen name is the main text and the second slot is empty; the price text is the
        // description unless the price is on demand.
        PexesoButtonProperties pr = new PexesoButtonProperties(ColorPalette.randomColor(), ColorPalette.WHITE, Coordinator.AUTO_COORDS, PexesoButton.getButtonSizeNormal(), PexesoButtonFactory.NO_IMAGE, it.getNameOnScreen() , "",(pod ? "" :    it.getPrice().toString()) , ButtonType.TABLE_SQUARE, action);
        pr.setButtonVisualType(PexesoButtonProperties.ITEM);

        pr.setDescribingPropertyId(it.getId());
        return pr;
    }

    public static PexesoButtonProperties newBillButtonProps(Bill bill) {
        // A 5 by 5 bill tile with a random bill colour and an empty main text; the action opens
        // the bill detail through Account.billDetail.
        PexesoButtonProperties pr = new PexesoButtonProperties(ColorPalette.randomBillColor(), ColorPalette.WHITE, Coordinator.AUTO_COORDS, new Point(5, 5), PexesoButtonFactory.NO_IMAGE, "", "", ButtonType.TABLE_SQUARE, ActionFactory.Account.billDetail(bill));
        // The bill name is passed through setRelativeText instead of the main text slot.
        pr.setRelativeText(bill.getName());
        pr.setButtonVisualType(PexesoButtonProperties.BILL);

        return pr;
    }

    public static PexesoButton newBillButton(Context context, ColorPalette color, Point coords, boolean housePattern, Action action, Bill bill) {

        // housePattern chooses TABLE_ROUND over TABLE_SQUARE; the confirmed money formatted by
        // BillingUtils.convert fills the secondary text, and bill.isPermanent() is passed to the
        // constructor that takes a permanent flag.
        PexesoButtonProperties pr = new PexesoButtonProperties(color, ColorPalette.WHITE, coords, new Point(5, 5), PexesoButtonFactory.NO_IMAGE,
               "", BillingUtils.convert(bill.getConfirmedMoney()) , housePattern ? ButtonType.TABLE_ROUND : ButtonType.TABLE_SQUARE, bill.isPermanent(), action);
        pr.setRelativeText(bill.getName());

        pr.setButtonVisualType(PexesoButtonProperties.BILL);
        return new PexesoButton(context, pr);
    }

    public static PexesoButton newBillButtonRectangle(Context context, ColorPalette color, Point coord, Point size, boolean vertical, Action action, Bill bill) {
        // vertical chooses TABLE_RECTANCLE_VER and false gives TABLE_RECTCLE_HOR; the -1 image
        // equals NO_IMAGE, and the money and permanent handling match newBillButton.
        PexesoButtonProperties pr = new PexesoButtonProperties(color, ColorPalette.WHITE, coord, size,
                -1, "", BillingUtils.convert(bill.getConfirmedMoney()), vertical ? ButtonType.TABLE_RECTANCLE_VER : ButtonType.TABLE_RECTCLE_HOR, bill.isPermanent(), action);
        pr.setRelativeText(bill.getName());

        pr.setButtonVisualType(PexesoButtonProperties.BILL);

        return new PexesoButton(context, pr);
    }

    public static PexesoButton newBillButton(Context context, Point coordinator, Bill bill) {
        // Convenience overload: a random bill colour, the square shape and the bill-detail action,
        // passed to the main bill builder.
        return newBillButton(context, ColorPalette.randomBillColor(), coordinator, false, ActionFactory.Account.billDetail(bill), bill);
    }

    public static PexesoButton newNoteButton(PexesoActivity activity, Note it) {
        ColorPalette groupColor = ColorPalette.BLUE_DARK;

        // Note buttons use BLUE_DARK in every theme, are 6 by 4 at AUTO_COORDS and send
        // ActionFactory.addNoteAction with the note itself.
        PexesoButtonProperties bp = new PexesoButtonProperties(groupColor, ColorPalette.WHITE, Coordinator.AUTO_COORDS, new Point(6, 4), PexesoButtonFactory.NO_IMAGE, it.getNote(), "",
                ButtonType.TABLE_SQUARE, ActionFactory.addNoteAction(it));
        return new PexesoButton(activity, bp);
    }

    public static PexesoButton newSpaceButton(PexesoActivity activity, Point coordinator, Point size, Bill bill) {
        int theme = PrefUtils.getTheme();
        // Uses the theme's group colour, with BLUE_DARK kept for ids outside 2 to 5.
        ColorPalette groupColor = ColorPalette.BLUE_DARK;
        switch (theme) {
            case 2:
                groupColor = ColorPalette.AWIS_GROUP;
                break;
            case 3:
                groupColor = ColorPalette.FRESH_GROUP;
                break;
            case 5:
                groupColor = ColorPalette.LADY_PANEL;
                break;
            case 4:
                groupColor = ColorPalette.COFFE_GROUP;
                break;
        }

        // The bill is handed to ActionFactory.UI.addSpace; the button shows only the new_0012
        // icon.
        PexesoButtonProperties p = new PexesoButtonProperties(groupColor,
                ColorPalette.WHITE, coordinator, size, R.drawable.new_0012, "", "",
                ButtonType.TABLE_SQUARE, ActionFactory.UI.addSpace(bill));
        return new PexesoButton(activity, p);
    }

    public static PexesoButton newTextButtonWithAlpha(PexesoActivity activity, String text, Point co, Point si, float alpha) {
        // White background and noAction, passed to the full overload below.
        return PexesoButtonFactory.newTextButtonWithAlpha(activity, ColorPalette.WHITE, text, co, si, alpha,
                ActionFactory.noAction());
    }

    public static PexesoButton newTextButtonWithAlpha(PexesoActivity activity, ColorPalette color, String text, Point co, Point si, float alpha, Action action) {
        PexesoButtonProperties p = new PexesoButtonProperties(color,
                ColorPalette.WHITE, co, si, PexesoButtonFactory.NO_IMAGE, text, "",
                ButtonType.TABLE_SQUARE, action);
        // The alpha is set on the properties after construction.
        p.setAlpha(alpha);
        return new PexesoButton(activity, p);
    }

    public static PexesoButton newTransferOneButton(Context context) {
        // White icon on white with no label or action; both position and size are left to
        // AUTO_COORDS.
        PexesoButtonProperties p = new PexesoButtonProperties(ColorPalette.WHITE,
                ColorPalette.WHITE, Coordinator.AUTO_COORDS, Coordinator.AUTO_COORDS, R.drawable.transfer_one, "", "",
                ButtonType.TABLE_SQUARE, ActionFactory.noAction());

        // At 0.15 alpha the button is only faintly visible; the TRANSFER_BUTTON visual type is set
        // next.
        p.setAlpha(0.15);
        p.setButtonVisualType(PexesoButtonProperties.TRANSFER_BUTTON);

        return new PexesoButton(context, p);
    }

    public static PexesoButton newTransferAllButton(Context context) {
        // Same as newTransferOneButton but with a different drawable and a transfer hint while
        // hints are enabled.
        PexesoButtonProperties p = new PexesoButtonProperties(ColorPalette.WHITE,
                ColorPalette.WHITE, Coordinator.AUTO_COORDS, Coordinator.AUTO_COORDS, R.drawable.presun_cele_polozky, PrefUtils.getShowHints() ? App.getStr(R.string.transfer) : "", "",
                ButtonType.TABLE_SQUARE, ActionFactory.noAction());

        p.setAlpha(0.15);
        p.setButtonVisualType(PexesoButtonProperties.TRANSFER_BUTTON);

        return new PexesoButton(context, p);
    }

    public static PexesoButton newKeyboardButton(PexesoActivity activity, int number, Point coordinator, Point size, float alpha, ColorPalette background) {
        PexesoButtonProperties p;

        // The number doubles as the key code sent through UI.keyboardButton: NO_IMAGE gives the
        // new_0016 icon, -2 gives the "+/-" label, and any other value is shown as its digits.
        if (number == NO_IMAGE) {
            p = new PexesoButtonProperties(background, ColorPalette.WHITE,
                    coordinator, size, R.drawable.new_0016, "", "", ButtonType.TABLE_SQUARE,
                    ActionFactory.UI.keyboardButton(number));
        }else if (number == -2) //PLUS MINUS BUTTON
        {
            p = new PexesoButtonProperties(background, ColorPalette.WHITE,
                    coordinator, size, -1, "+/-", "", ButtonType.TABLE_SQUARE,
                    ActionFactory.UI.keyboardButton(number));
        }else {

            // "" + number turns the key code into its label, so 7 becomes "7" and 0 becomes "0";
            // the -1 image is NO_IMAGE.
            p = new PexesoButtonProperties(background, ColorPalette.WHITE,
                    coordinator, size, -1, "" + number, "", ButtonType.TABLE_SQUARE,
                    ActionFactory.UI.keyboardButton(number));
        }
        // Alpha is applied to all three kinds of key alike.
        p.setAlpha(alpha);
        return new PexesoButton(activity, p);
    }

    public static List<PexesoButton> getKeyboardLayout(PexesoActivity activity, Point startPoint, int buttonSize, boolean showNull, float alpha, ColorPalette background) {
        // Capacity matches the result: 9 digit keys, plus the zero and clear keys when showNull is
        // true.
        List<PexesoButton> buttons = new ArrayList<>(showNull ? 11 : 9);
        int number = 1;

        // digits 1 - 9, three per row
        for (int i = 0; i < 3; i++) {// each row
            // Digit n lands in row (n - 1) / 3 and column (n - 1) % 3; with start (10, 2) and
            // buttonSize 3, digit 5 has i = 1 and e = 1 and goes to (13, 5).
            for (int e = 0; e < 3; e++) { // for each column

                buttons.add(newKeyboardButton(activity, number, PointO.add(startPoint, new Point(e * buttonSize, i * buttonSize)), new Point(buttonSize, buttonSize), alpha, background));

                number++;
            }
        }

        // The extra keys form a fourth row at y offset 3 * buttonSize.
        if (showNull) {
            // Zero spans the first two columns, 2 * buttonSize wide.
            buttons.add(newKeyboardButton(activity, 0, PointO.add(startPoint, new Point(0, 3 * buttonSize)), new Point(2 * buttonSize, buttonSize), alpha, background));

            // The clear key, sent as code NO_IMAGE, takes the third column of that row.
            buttons.add(newKeyboardButton(activity, NO_IMAGE, PointO.add(startPoint, new Point(2 * buttonSize, 3 * buttonSize)), new Point(buttonSize, buttonSize), alpha, background));
        }

        return buttons;
    }

    public static List<PexesoButton> getKeyboardLayout(PexesoActivity activity, Point startPoint) {
        // Fixed 3-unit keys at alpha 0.7 on white; this layout has no zero or clear key.
        List<PexesoButton> buttons = new ArrayList<>(9);
        int number = 1;

        // digits 1 - 9, three per row
        for (int i = 0; i < 3; i++) {// each row
            for (int e = 0; e < 3; e++) { // for each column

                // Offsets step by 3 grid units; from start (0, 0), digit 6 has i = 1 and e = 2 and
                // goes to (6, 3).
                buttons.add(newKeyboardButton(activity, number, PointO.add(startPoint, new Point(e * 3, i * 3)), new Point(3, 3), 0.7f,    ColorPalette.WHITE));
                number++;
            }
        }

        return buttons;
    }

    public static PexesoButton newKeyboardRemoveButton(PexesoActivity activity, Point coordinator, Point size) {


        // Red key with the backspace icon and the localized delete label; it fires UI.removeNote.
        PexesoButtonProperties p = new PexesoButtonProperties(ColorPalette.RED, ColorPalette.WHITE, coordinator, size, R.drawable.backspace, App.getStr(R.string.delete), "", ButtonType.TABLE_SQUARE, ActionFactory.UI.removeNote());
        return new PexesoButton(activity, p);
    }


    public static PexesoButton newLeftPanePayButton(PexesoActivity activity, String s) {
        // The caller's string is the label; the button uses AUTO_COORDS for position and size and
        // carries no action of its own.
        PexesoButtonProperties p = new PexesoButtonProperties(ColorPalette.GREEN, ColorPalette.WHITE, Coordinator.AUTO_COORDS, Coordinator.AUTO_COORDS, R.drawable.new_0014, s, "",
                ButtonType.TABLE_SQUARE, ActionFactory.noAction());
        return new PexesoButton(activity, p);
    }

    public static PexesoButton newLeftPaneTransferAllButton(PexesoActivity activity, String s) {
        // Same pattern as the left-pane pay button, in ORANGE with the transfer_all icon.
        PexesoButtonProperties p = new PexesoButtonProperties(ColorPalette.ORANGE, ColorPalette.WHITE, Coordinator.AUTO_COORDS, Coordinator.AUTO_COORDS, R.drawable.transfer_all, s, "",
                ButtonType.TABLE_SQUARE, ActionFactory.noAction());
        return new PexesoButton(activity, p);
    }

    public static PexesoButton newGroupButtonPersonal(Context context, Point coordinator, Point size, Group g, Action action) {
        // The random colour is written to the group and passed to AppCache.GroupHandler.update
        // before the button is built, so the group's stored colour matches the button.
        ColorPalette color = ColorPalette.randomGroupColor();
        g.setColor(color);
        AppCache.GroupHandler.update(g);

        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE, coordinator, size,
                PexesoButtonFactory.NO_IMAGE, g.getName(), "", ButtonType.TABLE_SQUARE, action);
        p.setButtonVisualType(PexesoButtonProperties.GROUP);
        // The group id becomes the describing id, alongside the GROUP visual type.
        p.setDescribingPropertyId(g.getGroupID());

        return new PexesoButton(context, p);
    }

    public static PexesoButton newGroupButtonPersonal(Context context, Group g, Point coords, ColorPalette color, Action action) {

        // Same write-back as above, but with the caller's colour instead of a random one.
        g.setColor(color);
        AppCache.GroupHandler.update(g);

        // The position is left to AUTO_COORDS, and the Point named coords fills the size slot.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE, Coordinator.AUTO_COORDS, coords,
                PexesoButtonFactory.NO_IMAGE, g.getName(), "", ButtonType.TABLE_SQUARE, action);
        p.setButtonVisualType(PexesoButtonProperties.GROUP);
        p.setDescribingPropertyId(g.getGroupID());

        return new PexesoButton(context, p);
    }

    public static PexesoButtonProperties newGroupButtonProperties(Point coordinator, Point size, Group group) {

        // A random group colour that, unlike the personal builders, is neither set on the group
        // nor sent to the cache; the action is UI.createGroup with the group.
        PexesoButtonProperties p = new PexesoButtonProperties(ColorPalette.randomGroupColor(), ColorPalette.WHITE, coordinator, size,
                PexesoButtonFactory.NO_IMAGE, group.getName(), "", ButtonType.TABLE_SQUARE,
                ActionFactory.UI.createGroup(group));
        p.setButtonVisualType(PexesoButtonProperties.GROUP);
        p.setDescribingPropertyId(group.getGroupID());
        return p;
    }

    public static PexesoButton newPickSectionButton(PexesoActivity activity, Point coordinator, Point size, Section section) {
        int theme = PrefUtils.getTheme();
        // Themes 2 to 5 recolour; any other id keeps ORANGE.
        ColorPalette color = ColorPalette.ORANGE;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_GROUP;
                break;
            case 3:
                color = ColorPalette.FRESH_GROUP;
                break;
            case 5:
                color = ColorPalette.LADY_ITEM6;
                break;
            case 4:
                color = ColorPalette.COFFE_GROUP;
                break;
        }

        // The section name goes into the secondary text slot and the main text is empty; the
        // section id is passed to SectionAction.sectionPicked.
        PexesoButtonProperties p = new PexesoButtonProperties(color, ColorPalette.WHITE, coordinator, size,
                PexesoButtonFactory.NO_IMAGE, "", section.getName(), ButtonType.TABLE_SQUARE,
                ActionFactory.SectionAction.sectionPicked(section.getId()));
        p.setButtonVisualType(PexesoButtonProperties.PICK_SECTION_BUTTON);

        return new PexesoButton(activity, p);
    }

    public static PexesoButton newHalfPortionButton(PexesoActivity activity, Point coordinator, Point size, int newPortionPrice) {
        int theme = PrefUtils.getTheme();
        // Themes 2 to 5 recolour; any other id keeps ORANGE.
        ColorPalette color = ColorPalette.ORANGE;
        switch (theme) {
            case 2:
                color = ColorPalette.AWIS_GROUP;
                break;
            case 3:
                color = ColorPalette.FRESH_GROUP;
                break;
            case 5:
                color = ColorPalette.LADY_ITEM3;
                break;
            case 4:
                color = ColorPalette.COFFE_GROUP;
                break;
        }

        // The new portion price is carried by ActionFactory.newHalfServingPrice; the button shows
        // only the new_0032 icon.
        PexesoButtonProperties p = new PexesoButtonProperties(color,
                ColorPalette.WHITE, coordinator, size, R.drawable.new_0032, "", "",
                ButtonType.TABLE_SQUARE, ActionFactory.newHalfServingPrice(newPortionPrice));

        return new PexesoButton(activity, p);
    }

    public static PexesoButton newConfirmButton(Context context, Point coordinator, Point size, Action action) {
        // Builds the themed confirm button first, so colour and icon follow the theme, then
        // replaces its confirm action with the caller's action.
        PexesoButton bt = PexesoButtonFactory.newConfirmButton(context, coordinator, size);
        bt.getStyle().setAction(action);
        return bt;
    }

    public static PexesoButton newBackButton(Context context, Point coordinator, Point size, Action action) {
        // Same pattern for the back button: the theme colour and icon are kept, and the default
        // back action is swapped for the caller's.
        PexesoButton bt = PexesoButtonFactory.newBackButton(context, coordinator, size);
        bt.getStyle().setAction(action);
        return bt;
    }
}
