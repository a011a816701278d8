/* Stand-in for DocuShare's JDBCPropertyBean (Xerox DocuShare API): the database settings that the settings service serves. */
package com.xerox.docushare.db.jdbc;

import java.io.Serializable;
import java.util.Properties;

public class JDBCPropertyBean implements Serializable {
	private Properties settings;

	public JDBCPropertyBean(Properties settings) {
		this.settings = settings;
	}

	public String getProviderName() {
		return settings.getProperty("db.provider");
	}

	public String getUrl() {
		return settings.getProperty("db.url");
	}

	public String getDatabase() {
		return settings.getProperty("db.database");
	}

	public String getUser() {
		return settings.getProperty("db.user");
	}

	public String getPassword() {
		return settings.getProperty("db.password");
	}

	public String getDriver() {
		return settings.getProperty("db.driver");
	}
}
