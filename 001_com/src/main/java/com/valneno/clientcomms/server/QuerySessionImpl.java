/*
 * Runs one data-source query for a remote client and hands its records back in batches. The
 * constructor resolves the query's data source through a pooled DatabaseResource, opens it and
 * starts a RecordIterator. getNext then drains that iterator. The data source is closed when the
 * records run out, when the client calls close, or when RMI reports that no client still holds a
 * reference.
 */
package com.valneno.clientcomms.server;

import com.valneno.clientcomms.common.QuerySession;
import com.valneno.common.ValnenoException;
import com.valneno.common.User;
import com.valneno.database.DatabaseResource;
import com.valneno.datasource.DataSource;
import com.valneno.datasource.DataSourceFactory;
import com.valneno.datasource.Query;
import com.valneno.datasource.RecordIterator;
import com.valneno.logging.LogController;
import com.valneno.logging.LogMessage;
import com.valneno.resource.ResourcePool;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class QuerySessionImpl extends UnicastRemoteObject implements QuerySession, Unreferenced {

    private static final String IDENT = "QUERY";

    private ResourcePool dbPool;
    private LogController logger;
    private int group;

    private Query query;
    private String[] fields;
    private RecordIterator iterator;
    private boolean more = true;

    private DataSource ds;


    public QuerySessionImpl(User requestedUser, ResourcePool dbPool, LogController logger, Query query, String[] fields)
    throws RemoteException, ValnenoException {
        super();
        this.dbPool = dbPool;
        this.logger = logger;
        this.group = requestedUser.getGroupID();
        this.query = query;
        this.fields = fields;
        DatabaseResource db = null;

        try {
            db = (DatabaseResource)dbPool.lockResource();
            Properties hash = db.getDataSourceProperties(group, query.getDataSourceID()).getProperties();
            this.ds = DataSourceFactory.getDataSource(hash, db.getDeliveryTypeList());
            iterator = ds.getRecords(query, fields);
        } finally {
            // If anything above threw, iterator is still null, so whatever data source was opened
            // gets closed before the exception leaves the constructor; close returns at once when
            // ds was never set.
            if (iterator == null) close();
            dbPool.freeResource(db);
        }
    }


    public Hashtable[] getNext(int number)
    throws RemoteException, ValnenoException {
		Hashtable[] result = null;
		logger.log(LogMessage.VERBOSE, "getNext()", IDENT);

		if (more) {
			// number is only the Vector's initial capacity, and iterator.getNext decides how many
			// records go in, returning whether more remain. A negative number makes the Vector
			// constructor throw IllegalArgumentException.
			Vector records = new Vector(number);
			more = iterator.getNext(records);
			result = new Hashtable[records.size()];
			records.copyInto(result);
		}
		// Once more is false, later calls skip the iterator and return null.
		if (!more) {close();}
		return result;
    }


	public void close()
		throws RemoteException {

		try {
			// Errors from closing are swallowed, so close never fails the client call or the
			// unreferenced callback.
			if (ds == null) return;
			ds.close();
		} catch (Exception e) {
		}
	}


	public void unreferenced() {

		try {
			close();
		} catch (Throwable throwable) {
		}
	}
}
