/*
 * Serializable command carried as an ObjectMessage payload. It holds a type, normally one of the
 * constants below, and an optional text argument; for example, the deleted-distributions command
 * carries the comma-separated id list as its text.
 */
package com.valneno.listener;

import java.io.Serializable;

public class CommandMessage implements Serializable {
	static final long serialVersionUID = -8559539033192425667L;
	public static final String AGENT_SHUTDOWN = "AGENT_DOWN";
	public static final String PAUSED_LIST = "PAUSED_LIST";
	public static final String AGENT_NAME = "AGENT_NAME";
	public static final String SERVICE_LIST = "SERVICE_LIST";
	public static final String SET_DEBUG_MODE = "SET_DEBUG_MODE";
	public static final String DELETED_LIST = "DELETED_LIST";
	public static final String STATUS_REQUEST = "STATUS";
	public static final String STOP_SERVICES = "STOP_SERVICES";
	public static final String START_SERVICES = "START_SERVICES";
	private String msg, type;
	
	public CommandMessage(String type, String msg) {
		this.type = type;
		this.msg = msg;
	}
	
	public String getMessage() {
		return msg;
	}
	
	public String getType() {
		return type;
	}
	
	/**
	 * Produces text such as "command=AGENT_NAME/null" when no text argument was given.
	 */
	public String toString() {
		return new StringBuffer("command=").append(type).append("/").append(msg).toString();
	}
}
