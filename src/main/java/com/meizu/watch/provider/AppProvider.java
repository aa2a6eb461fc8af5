/*
 * Sets up the app's content provider over a SQLite database named provider.db. The constructor
 * registers six tables with the DeviceProvider base, each given the application instance as its
 * context.
 */
package com.meizu.watch.provider;

import com.meizu.watch.lib.provider.DeviceProvider;
import com.meizu.watch.lib.provider.DeviceTable;
import com.meizu.watch.lib.provider.IrModelTable;
import com.meizu.watch.lib.provider.SettingsTable;
import com.meizu.watch.main.MainApp;

public class AppProvider extends DeviceProvider {

	public AppProvider() {
		// Passes the database file name and schema version 32 to the base provider before any
		// table is registered.
		super("provider.db", 32);

		MainApp mainApplication = MainApp.getInstance2();
		registerTable(new DeviceTable(mainApplication));
        registerTable(new HomeRecordTable(mainApplication));
        registerTable(new SettingsTable(mainApplication));
        registerTable(new IrModelTable(mainApplication));
		registerTable(new HomeFollowTable(mainApplication));
        registerTable(new SportDataStore(mainApplication));

	}
}
