/*
 * Plain data record for one app on a TV, the element type of the list that
 * BlankPeer.listApplications fills. equals and hashCode cover the same seven fields, so records
 * with equal fields behave as the same key in sets and maps, and toString prints every field for
 * logging.
 */
package com.bravoro.blank.system;

import com.google.common.base.Optional;
import com.bravoro.blank.system.util.LaunchSpec;

public final class ApplicationInfo {
    /**
     * packageId and versionCode are compared and hashed with no null check, so both must stay
     * non-null; they start with non-null defaults, and versionCode starts absent.
     */
    public String packageId = "";
    public Optional<Integer> versionCode = Optional.absent();
    public LaunchSpec launchAction;
    public String name;
    public String iconUrl;
    public boolean systemApp;
    public boolean hiddenApp;

    @Override
    public String toString() {
        return "ApplicationInfo{" +
                "name='" + name + '\'' +
                ", packageID='" + packageId + '\'' +
                ", launchAction='" + launchAction + '\'' +
                ", versionCode=" + versionCode +
                ", isSystemApp=" + systemApp +
                ", isHiddenApp=" + hiddenApp +
                ", iconURL=" + iconUrl +
                '}';
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ApplicationInfo that = (ApplicationInfo) o;

        if (systemApp != that.systemApp) return false;
        if (hiddenApp != that.hiddenApp) return false;
        //noinspection SimplifiableIfStatement
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (!packageId.equals(that.packageId)) return false;
        if (launchAction != null ? !launchAction.equals(that.launchAction) : that.launchAction != null)
            return false;
        if (!versionCode.equals(that.versionCode)) return false;
        return iconUrl != null ? iconUrl.equals(that.iconUrl) : that.iconUrl == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, folded with the multiplier 31; null fields add 0, and
        // each flag adds 1 when true and 0 when false, so equal records always hash equal.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + packageId.hashCode();
        result = 31 * result + (launchAction != null ? launchAction.hashCode() : 0);
        result = 31 * result + versionCode.hashCode();
        result = 31 * result + (systemApp ? 1 : 0);
        result = 31 * result + (hiddenApp ? 1 : 0);
        result = 31 * result + (iconUrl != null ? iconUrl.hashCode() : 0);
        return result;
    }
}
