package com.ralnoro.analytics.crm;

import com.ralnoro.analytics.crm.shared.data.CryptoStobMap;
import com.valneno.TestKernel;
import com.valneno.clientcomms.common.AdminSession;
import com.valneno.clientcomms.common.ManagerSession;
import com.valneno.clientcomms.common.ServerSession;
import com.valneno.clientcomms.common.ServerSessionFactory;
import com.valneno.content.Content;
import com.valneno.datasource.DataSourceMetaData;
import com.valneno.datasource.Query;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.Naming;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Test helper: a CRM database with a customer database beside it, a Kernel serving that customer
 * database, the sample config pointing at both, and the CRM's encrypted detail blobs.
 */
public class TestCrm {

	public static final String USER = "crm";
	public static final String PASSWORD = "crm&pw";

	/** The Kernel assembly (one per test JVM) with its manager's session. */
	public static TestKernel.Assembly kernel;
	public static ManagerSession manager;
	/** The Kernel's ids of the delivery type (2, as the CRM code asks for), the data source on
	 * the first CRM database, the zero-count query and the content "Welcome". */
	public static int type, ds, query, content;
	public static String kernelCrm;

	private static int databases;

	/**
	 * A new H2 database in Oracle mode (DBLOCALE ORA_EN) on the test H2 server holding, in schema
	 * CRM, the CRM's tables from stubs/src/main/sql/crm.sql and a customer database for a Kernel
	 * data source: CUST (customers 1 and 2), RECIPIENT, RESPONSE and the holding table HOLD1
	 * (customers 1 and 2).
	 */
	public static synchronized String database() throws Exception {
		String url = TestKernel.h2Url("CRM" + (++databases)) + ";MODE=Oracle";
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
	 * The properties of a Kernel data source on the customer database at url.
	 */
	public static Properties dataSource(String url) {
		Properties p = new Properties();
		p.setProperty("data.source.class.name", "com.valneno.datasource.sql.SQLDataSource");
		p.setProperty("jdbc.driver.name", "org.h2.Driver");
		p.setProperty("database.url", url);
		p.setProperty("user", USER);
		p.setProperty("password", PASSWORD);
		p.setProperty("schema.name", "CRM");
		p.setProperty("cust.table", "CUST");
		p.setProperty("recipient.table", "RECIPIENT");
		p.setProperty("EMAIL.delivery", "true");
		p.setProperty("EMAIL.address.field", "EMAIL");
		return p;
	}

	/**
	 * Launches the Kernel assembly once and gives it, through the admin's and the manager's
	 * sessions, a group with its manager, the e-mail delivery type, a data source on a CRM
	 * database (kernelCrm), a query that selects nobody and the content "Welcome"; kernelCrm gets
	 * campaign 10 and the selection rule "crm:Rules:All customers".
	 */
	public static synchronized void kernel() throws Exception {
		if (kernel != null)
			return;
		kernel = TestKernel.launch(TestKernel.ORACLE);
		kernel.msgProvider.createQueue("EMAIL_DELIVERY", "E-mail delivery");
		ServerSessionFactory factory = (ServerSessionFactory) Naming.lookup(kernel.url);
		AdminSession admin = (AdminSession) factory.login(TestKernel.ADMIN, TestKernel.PASSWORD, ServerSession.API_VERSION);
		// the first delivery type saved gets id 2, the one the CRM code asks for
		type = admin.saveDeliveryType("EMAIL", "E-mail", "EMAIL_DELIVERY", 0, 0).getID();
		int group = admin.saveGroup("CRM", "CRM Ltd", "manager", null, true, 1, 5, 9, 0, 0).getID();
		admin.saveGroupDeliveryType(group, type, "localhost", 2, true, true, "", "", "crm@localhost", "CRM", "");
		kernelCrm = database();
		ds = admin.saveDataSourceProperties(group, "Sales", dataSource(kernelCrm), new int[] {type}).getID();
		manager = (ManagerSession) factory.login("manager", "password", ServerSession.API_VERSION);
		DataSourceMetaData meta = manager.getDataSourceMetaData(ds);
		Query q = manager.createNewQuery(ds);
		q.setName("Nobody");
		q.setDataSourceID(ds);
		q.addPrimaryTable(meta.getCustomerTable());
		q.setRootNode(q.createQueryElement("CRM.CUST.C_ID", Query.LESS_THAN, "0"));
		query = manager.saveQuery(q).getID();
		Content c = new Content(meta.getCustomerTable().getFields());
		c.setName("Welcome");
		c.setDataSourceID(ds);
		c.parse("text/html", "<p>Welcome</p>");
		c.parse("text/plain", "Welcome in plain text");
		content = manager.saveContent(c).getID();
		update(kernelCrm, "INSERT INTO CRM.ISMDEFINITION VALUES (10, 'CAM', ?)",
				(Object) details("Field1Name", "Campaign Code", "Field1Value", "CAMP10"));
		update(kernelCrm, "INSERT INTO CRM.ISMGROUP (GROUPID, GROUPTYPE, GROUPOWNER, GROUPFOLDER, GROUPNAME, GROUPDETAILS)"
				+ " VALUES (30, 'SG', 'crm', 'Rules', 'All customers', ?)", (Object) details("IDFieldName", "CUSTID"));
	}

	/**
	 * Inserts into the Kernel's CRM database communication commId (code COMMcommId, status given)
	 * of campaign 10 (code CAMP10), whose details name the template and the selection rule whose
	 * holding table HOLD1 lists customers by CUSTID.
	 */
	public static void communication(int commId, String template, String status) throws Exception {
		update(kernelCrm, "INSERT INTO CRM.ISMGROUP (GROUPID, GROUPTYPE, GROUPOWNER, GROUPDETAILS, HOLDTABLE) VALUES (?, 'COM', 'crm', ?, 'CRM.HOLD1')",
				commId, details("EMAIL_TEMPLATE", template, "EMAIL_MESSAGESUBJECT", "Hello", "SelRule", "crm:Rules:All customers"));
		update(kernelCrm, "INSERT INTO CRM.ISMCAMPCOMM VALUES (10, ?, ?, NULL, 'Internet Mail', ?, ?)",
				commId, "COMM" + commId, status, java.sql.Timestamp.valueOf("2002-07-05 09:30:00"));
	}

	/**
	 * The sample config 002_crm/crm.xml, written to dir with the CRM database at url and the
	 * Kernel's registry, data source and zero-count query; returns its path.
	 */
	public static String config(File dir, String url) throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("crm.xml")))
			.replace("jdbc:h2:tcp://127.0.0.1:9092/crm;MODE=Oracle", url)
			.replace(">8118<", ">" + (kernel == null ? 8118 : kernel.rmiPort) + "<")
			.replace("<ACCUDATASOURCE>1<", "<ACCUDATASOURCE>" + ds + "<")
			.replace("<ACCU2ZEROCOUNTRECIPLIST>1<", "<ACCU2ZEROCOUNTRECIPLIST>" + query + "<");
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
