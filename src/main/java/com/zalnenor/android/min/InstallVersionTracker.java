/*
 * Reports an install or update whenever the app's version code is above the one stored in shared
 * preferences. It stores the new version only after the report is confirmed.
 */
package com.zalnenor.android.min;

public final class InstallVersionTracker {
    public final InstallRecorder context;
    public final PairConsumer store;
    public final AppInfo config;
    public final ErrorMessageFunction serializer;

    public InstallVersionTracker(PairConsumer store, AppInfo config, InstallRecorder context, ErrorMessageFunction serializer) {
        this.context = context;
        this.store = store;
        this.config = config;
        this.serializer = serializer;
    }

    public final void checkInstallOrUpdate() {
        int versionCode = (Integer) config.versionCodeSupplier.get();
        // The stored version defaults to 0 when nothing has been saved yet; the preferences file
        // is opened with mode 0, the private mode.
        int storedVersion = this.context.appContext.getSharedPreferences("com.zalnenor.android.pref.install", 0).getInt("version", 0);

        // Example: stored 0 and current 12 give INSTALL; stored 10 and current 12 give UPDATE;
        // stored 12 or higher does nothing. Until a confirmation arrives, each call sends the
        // event again.
        if (storedVersion < versionCode) {
            InstallType installType = storedVersion == 0 ? InstallType.INSTALL : InstallType.UPDATE;
            InstallAdInfo info = (InstallAdInfo) this.serializer.apply(installType);
            this.store.accept(info, (EventConsumer) (confirmed) -> {
                this.onInstallConfirmed(versionCode, (Boolean) confirmed);
            });
        }

    }

    public final void onInstallConfirmed(int versionCode, Boolean confirmed) {
        // A false confirmation leaves the stored version unchanged, so the next check reports
        // again.
        if (confirmed) {
            this.context.saveVersion(Integer.valueOf(versionCode));
        }

    }
}
