package com.ralnoro.analytics.crm;

import com.ralnoro.analytics.crm.shared.data.CryptoStobMap;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a CRM database with a customer database beside it, the sample config pointing at
 * them, and the CRM's encrypted detail blobs.
 */
public class TestCrm {

	public static final String USER = "crm";
	public static final String PASSWORD = "crm&pw";

	private static int databases;

	/**
	 * A new in-memory H2 database in Oracle mode (DBLOCALE ORA_EN) holding, in schema CRM, the CRM's
	 * tables from stubs/src/main/sql/crm.sql and a customer database for a Kernel data source: CUST
	 * (customers 1 and 2), RECIPIENT, RESPONSE and the holding table HOLD1 (customers 1 and 2).
	 */
	public static synchronized String database() throws Exception {
		String url = "jdbc:h2:mem:crm" + (++databases) + ";MODE=Oracle;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url, USER, PASSWORD); Statement s = c.createStatement()) {
			s.execute("CREATE SCHEMA CRM");
			s.execute("SET SCHEMA CRM");
			for (String sql : new String(Files.readAllBytes(Paths.get("../stubs/src/main/sql/crm.sql"))).split(";"))
				if (sql.trim().length() > 0)
					s.execute(sql);
			s.execute("CREATE TABLE CUST (C_ID NUMBER(12) PRIMARY KEY, EMAIL VARCHAR2(80), NEWS NUMBER(1))");
			s.execute("CREATE TABLE RECIPIENT (RC_D_ID NUMBER(12), RC_C_ID NUMBER(12) REFERENCES CUST(C_ID), RC_DATE DATE,"
				+ " RC_READ NUMBER(1) DEFAULT 0, RC_ADDR_ERR NUMBER(1) DEFAULT 0, RC_CONT_ERR NUMBER(1) DEFAULT 0, PRIMARY KEY (RC_D_ID, RC_C_ID))");
			s.execute("CREATE TABLE RESPONSE (RS_ID NUMBER(12), RS_C_ID NUMBER(12) REFERENCES CUST(C_ID), RS_DATE DATE, PRIMARY KEY (RS_ID, RS_C_ID))");
			s.execute("CREATE TABLE HOLD1 (CUSTID NUMBER(12))");
			s.execute("INSERT INTO CUST VALUES (1, 'ann@localhost', 0), (2, 'bob@localhost', 0)");
			s.execute("INSERT INTO HOLD1 VALUES (1), (2)");
		}
		return url;
	}

	/**
	 * The sample config 002_crm/crm.xml, written to dir with the CRM database at url and the
	 * Kernel's RMI registry on kernelPort with data source kernelDS; returns its path.
	 */
	public static String config(File dir, String url, int kernelPort, int kernelDS) throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("crm.xml")))
			.replace("jdbc:h2:tcp://127.0.0.1:9092/crm;MODE=Oracle", url)
			.replace(">8118<", ">" + kernelPort + "<")
			.replace("<ACCUDATASOURCE>1<", "<ACCUDATASOURCE>" + kernelDS + "<");
		File f = new File(dir, "crm.xml");
		Files.write(f.toPath(), xml.getBytes());
		return f.getPath();
	}

	/**
	 * A detail blob as the CRM stores it: the key/value pairs encrypted by CryptoStobMap.
	 */
	public static byte[] details(String... pairs) {
		CryptoStobMap map = new CryptoStobMap();
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		return map.toBytes();
	}

	/**
	 * Runs one statement with the given parameters on the database at url.
	 */
	public static void update(String url, String sql, Object... params) throws Exception {
		try (Connection c = DriverManager.getConnection(url, USER, PASSWORD); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.executeUpdate();
		}
	}

	/**
	 * The rows of a query, each as its columns joined by spaces.
	 */
	public static List<String> rows(String url, String sql) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection c = DriverManager.getConnection(url, USER, PASSWORD); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.append(i > 1 ? " " : "").append(rs.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}
}
