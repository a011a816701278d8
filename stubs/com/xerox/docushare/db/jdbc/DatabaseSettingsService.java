/*
 * Stand-in for DocuShare's database settings service (part of the DocuShare server): binds Database_JDBC.config in the
 * RMI registry on port 1099 of this machine, serving the db.* settings of docushare.properties.
 */
package com.xerox.docushare.db.jdbc;

import com.xerox.docushare.DSStore;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;

public class DatabaseSettingsService extends UnicastRemoteObject implements DatabaseJDBC_Stub {
	private static Registry registry = null;
	private static DatabaseSettingsService service = null;
	private JDBCPropertyBean bean;

	private DatabaseSettingsService(JDBCPropertyBean bean) throws RemoteException {
		this.bean = bean;
	}

	public Object getConfig(String key) {
		return bean;
	}

	public static synchronized void start() throws Exception {
		if (registry != null)
			return;
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		try {
			registry = LocateRegistry.createRegistry(1099);
		} catch (ExportException e) {
			registry = LocateRegistry.getRegistry(1099);
			// another program of this machine serves the settings already
			if (Arrays.asList(registry.list()).contains("Database_JDBC.config"))
				return;
		}
		service = new DatabaseSettingsService(new JDBCPropertyBean(DSStore.settings()));
		registry.rebind("Database_JDBC.config", service);
		System.out.println("Database settings service bound as Database_JDBC.config");
	}
}
