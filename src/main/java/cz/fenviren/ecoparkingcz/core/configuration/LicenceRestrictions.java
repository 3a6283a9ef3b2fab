/*
 * Holds the user and price-list item limits for a licence. In the full version both getters return
 * UNLIMITED and ignore the stored values, which are only used otherwise.
 */
package cz.fenviren.ecoparkingcz.core.configuration;

public class LicenceRestrictions {
    public static final int UNLIMITED = Integer.MAX_VALUE;

    private int mMaxUsers;
    private int mMaxPriceListItems;

    public int getMaxUsers() {
        return PexesoLicenceRestrictionsUtils.isFullVersion() ? UNLIMITED : mMaxUsers;
    }

    public void setMaxUsers(int maxUsers) {
        mMaxUsers = maxUsers;
    }

    public int getMaxPriceListItems() {
        return PexesoLicenceRestrictionsUtils.isFullVersion() ? UNLIMITED : mMaxPriceListItems;
    }

    public void setMaxPriceListItems(int maxPriceListItems) {
        mMaxPriceListItems = maxPriceListItems;
    }
}
