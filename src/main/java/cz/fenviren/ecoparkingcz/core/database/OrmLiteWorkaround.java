/*
 * Declares two no-argument hooks, onSave and onRestore, for implementers.
 */
package cz.fenviren.ecoparkingcz.core.database;

public interface OrmLiteWorkaround {
    void onSave();

    void onRestore();
}
