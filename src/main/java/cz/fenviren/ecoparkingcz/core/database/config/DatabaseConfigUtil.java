/*
 * Build-time program that writes the OrmLite table configuration file for the app's entity
 * classes. main passes the class array to OrmLiteConfigUtil.writeConfigFile. That call reads each
 * class's OrmLite annotations and writes the matching table and field configurations into a text
 * file under the raw resources. OrmLite on Android can load such a file at runtime instead of
 * scanning annotations by reflection. The classes cover bills, storage, customers, calculator,
 * statistics, terminals, EET, users, shifts and VAT. The program runs as plain Java outside the
 * app, so it uses no Android context and resolves its output path against the working directory.
 */
package cz.fenviren.ecoparkingcz.core.database.config;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBill;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorBillItems;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalculatorMacro;
import cz.fenviren.ecoparkingcz.core.database.entity.Calculator.CalcutalorGroup;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Item;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_adresa;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_karta;
import cz.fenviren.ecoparkingcz.core.database.entity.Customers.Zakaznik_telefon;
import cz.fenviren.ecoparkingcz.core.database.entity.EET.EETBackup;
import cz.fenviren.ecoparkingcz.core.database.entity.EET.Eet;
import cz.fenviren.ecoparkingcz.core.database.entity.FireWaiter.ComunicationMessageEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.GeneralJACEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.JAC.MessageEntity;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillItemOlD;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillOld;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.BillPrinted;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.GroupTurnover;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.OtherCurrencyHistory;
import cz.fenviren.ecoparkingcz.core.database.entity.Stats.Stats;
import cz.fenviren.ecoparkingcz.core.database.entity.Terminals.PaymentsIngenico;
import cz.fenviren.ecoparkingcz.core.database.entity.Terminals.mPOS;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Group;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Menu;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Note;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.PriceListItem;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Reservation;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Section;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Transaction;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Depreciation;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.DepreciationItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.History;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Inventura;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.InventuraItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Receipt;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.ReceiptItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageComposition;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageGroup;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageItem;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageMix;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.StorageMixOld;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Supplier;
import cz.fenviren.ecoparkingcz.core.database.entity.storage.Unit;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.database.entity.user.WorkShift;
import cz.fenviren.ecoparkingcz.core.database.entity.vat.VAT;
import cz.fenviren.ecoparkingcz.core.utils.billing.StorageEntity;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Database Config
 */
public class DatabaseConfigUtil extends OrmLiteConfigUtil {
    /**
     * Only classes listed here get an entry in the generated file. When an entity is added or its
     * annotated fields change, it must appear here and main must be run again. Otherwise the file
     * no longer describes the tables the entities map to.
     */
    private static final Class<?>[] classes = new Class[]{
            BillItemOlD.class,
            BillOld.class,
            MessageEntity.class,
            mPOS.class,
            ComunicationMessageEntity.class,
            GeneralJACEntity.class,
            Menu.class,
            OtherCurrencyHistory.class,
            CalcutalorGroup.class,
            CalculatorMacro.class,
            PaymentsIngenico.class,
            GroupTurnover.class,
            EETBackup.class,
            Eet.class,
            Zakaznik.class,
            Zakaznik_adresa.class,
            Zakaznik_telefon.class,
            Zakaznik_karta.class,
            Item.class,
            Bill.class,
            BillItem.class,
            Group.class,
            PriceListItem.class,
            Section.class,
            User.class,
            CalculatorBill.class,
            CalculatorBillItems.class,
            VAT.class,
            WorkShift.class,
            Transaction.class,
            Note.class,
            Stats.class,
            StorageEntity.class,
            Reservation.class,
            BillPrinted.class,
            Depreciation.class,
            DepreciationItem.class,
            History.class,
            Inventura.class,
            InventuraItem.class,
            Receipt.class,
            ReceiptItem.class,
            StorageComposition.class,
            StorageComposition.class,
            StorageGroup.class,
            StorageItem.class,
            StorageMix.class,
            StorageMixOld.class,
            Supplier.class,
            Unit.class
    };


    /**
     * Throws SQLException when a class's annotations cannot be turned into a table configuration.
     * Throws IOException when the output file cannot be written.
     */
    public static void main(String[] args) throws SQLException, IOException {
        // The path is relative, so main must run from the directory that contains the app module
        // for the file to land in app/src/main/res/raw.
        writeConfigFile(new File("app/src/main/res/raw/pexeso_db_config.txt"), classes);
    }
}
