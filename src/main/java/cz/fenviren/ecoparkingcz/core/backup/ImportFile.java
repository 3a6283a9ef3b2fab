package cz.fenviren.ecoparkingcz.core.backup;

/**
 * A backup read back from its JSON file by ExportUtils.importDatabaseFile: the same fields as the
 * ExportFile that was written (tags, preferences, the rows of every table), to be restored by
 * AppStorage.loadBackup.
 */
public class ImportFile {

    private ExportFile.Tags mTags;

    private ExportedPreferences mPreferences;

    private ExportFile.Entities mEntities;

    public ExportFile.Tags getTags() {
        return mTags;
    }

    /**
     * Never null: a backup without preferences gives an empty set.
     */
    public ExportedPreferences getPreferences() {
        if (mPreferences == null) {
            mPreferences = new ExportedPreferences();
        }
        return mPreferences;
    }

    /**
     * Never null: a backup without tables gives one whose lists are all null.
     */
    public ExportFile.Entities getEntities() {
        if (mEntities == null) {
            mEntities = new ExportFile.Entities();
        }
        return mEntities;
    }
}
