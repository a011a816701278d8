/* Stand-in for DocuShare's database settings service (Xerox DocuShare API): its remote interface, bound by RMI as Database_JDBC.config. */
package com.xerox.docushare.db.jdbc;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DatabaseJDBC_Stub extends Remote {
	public Object getConfig(String key) throws RemoteException;
}
