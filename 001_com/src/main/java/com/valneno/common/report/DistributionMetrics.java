/*
 * Keeps one distribution's report figures: scalar counts, dates, status and flags, and three
 * growing lists of child metrics for text redirects, HTML redirects and subscription lists.
 * Scalars come from the constructor, and most can be replaced later. The lists only grow through
 * the add methods and are read back as Enumerations in insertion order. DistributionReport reads
 * the redirect lists and counts to find maxima and distinct URLs across many distributions.
 */
package com.valneno.common.report;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An instance of this class holds all the report metrics for 
 * a single distribution.
 * 
 */
public class DistributionMetrics implements Serializable {

	// Basic members
	private int _iID;
	/**
	 * Group, data source and status have no setters, so only the constructor sets them.
	 */
	private int _iGID;
	private int _iDS;
	private int _iStatus;
	private String _strName;
	private long _lTotal;
	private long _lSent;
	private long _lOpened;
	private long _lAddressErrors;
	private long _lContentErrors;
	private Date _dtStart;
	private Date _dtEnd;
	private boolean _bArchived = false;
	/**
	 * The constructor does not take this flag, so it stays false until setStoresReadReceipts is
	 * called. _bArchived's initial false is always replaced by the constructor.
	 */
	private boolean _bStoresReadReceipts = false;
	
	// Complex members
	private Vector _vTextRedirectMetrics = new Vector();
	/**
	 * Creating the lists at declaration means add and get work right away. An instance with no
	 * children returns an empty Enumeration and a count of 0.
	 */
	private Vector _vHTMLRedirectMetrics = new Vector();
	private Vector _vSubscriptionMetrics = new Vector();

	/**
	 * Standard constructor.
	 */
	public DistributionMetrics(int id, 
													   int groupID, 
													   int dataSourceID, 
														 String name, 
														 long totalCount, 
														 long sentCount,
														 long openedCount, 
														 long addressErrors, 
														 long contentErrors, 
														 Date startDate,
														 Date endDate, 
														 int status,
														 boolean archived) 
	{
		// Values are stored as given with no range checks, and the Date arguments are kept by
		// reference, not copied.
		_iID = id;
		_iGID = groupID;
		_iDS = dataSourceID;
		_strName = name;
		_lTotal = totalCount;
		_lSent = sentCount;
		_lOpened = openedCount;
		_lAddressErrors = addressErrors;
		_lContentErrors = contentErrors;
		_dtStart = startDate;
		_dtEnd = endDate;
		_bArchived = archived;
		_iStatus = status;
	}

	public int getID() {
		return _iID;
	}

	public int getGroupID() {
		return _iGID;
	}

	public int getDataSourceID() {
		return _iDS;
	}

	public int getStatus() {
		return _iStatus;
	}
	
	public String getName() {
		return _strName;
	}

	public long getTotalCount() {
		return _lTotal;
	}

	public long getSentCount() {
		return _lSent;
	}

	public long getOpenedCount() {
		return _lOpened;
	}

	public long getAddressErrors() {
		return _lAddressErrors;
	}

	public long getContentErrors() {
		return _lContentErrors;
	}

	public Date getStartDate() {
		return _dtStart;
	}

	public Date getEndDate() {
		return _dtEnd;
	}

	public boolean isArchived() {
		return _bArchived;
	}

	public boolean storesReadReceipts() {
		return _bStoresReadReceipts;
	}

	public void setID(int id) {
		_iID = id;
	}
	
	public void setName(String name) {
		_strName = name;
	}

	public void setTotalCount(long totalCount) {
		_lTotal = totalCount;
	}

	public void setSentCount(long sentCount) {
		_lSent = sentCount;
	}

	public void setOpenedCount(long openedCount) {
		_lOpened = openedCount;
	}

	public void setAddressErrors(long addressErrors) {
		_lAddressErrors = addressErrors;
	}

	public void setContentErrors(long contentErrors) {
		_lContentErrors = contentErrors;
	}

	public void setStartDate(Date startDate) {
		_dtStart = startDate;
	}

	public void setEndDate(Date endDate) {
		_dtEnd = endDate;
	}

	public void setArchived(boolean archived) {
		_bArchived = archived;
	}

	public void setStoresReadReceipts(boolean storesReadReceipts) {
		_bStoresReadReceipts = storesReadReceipts;
	}

	/**
	 * Appends without checking for duplicates, so the same URL added twice counts twice in
	 * getTextRedirectMetricsCount.
	 */
	public void addTextRedirectMetrics(RedirectMetrics metrics) {
		_vTextRedirectMetrics.addElement(metrics);
	}

	public void addHTMLRedirectMetrics(RedirectMetrics metrics) {
		_vHTMLRedirectMetrics.addElement(metrics);
	}

	public void addSubscriptionMetrics(SubscriptionMetrics metrics) 
	{
		_vSubscriptionMetrics.addElement(metrics);
	}

	public Enumeration getTextRedirectMetrics() 
	{
		return _vTextRedirectMetrics.elements();
	}

	/**
	 * DistributionReport.getMaximumTextRedirects compares this size across distributions.
	 */
	public int getTextRedirectMetricsCount()
	{
		return _vTextRedirectMetrics.size();
	}

	public Enumeration getHTMLRedirectMetrics() 
	{
		return _vHTMLRedirectMetrics.elements();
	}

	public int getHTMLRedirectMetricsCount()
	{
		return _vHTMLRedirectMetrics.size();
	}

	public Enumeration getSubscriptionMetrics() 
	{
		return _vSubscriptionMetrics.elements();
	}

}
