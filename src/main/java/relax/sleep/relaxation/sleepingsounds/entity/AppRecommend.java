/*
 * Plain data holder for one recommended app, with no checks or defaults: each field is written by
 * its setter and read back by its getter, so a field never set reads as null or 0.
 */
package relax.sleep.relaxation.sleepingsounds.entity;

/**
 * Another app shown on the "more apps" screen.
 */
public class AppRecommend {
    private String appName;
    private String packageName;
    private String description;
    private int iconId;
    private String iconUrl;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Prints only the app name and package; the description and both icon fields are left out, so
     * two entries with equal name and package print alike.
     */
    @Override
    public String toString() {
        return "AppRecommend{" + appName + ", " + packageName + "}";
    }
}
