/*
 * A chain link for log output: println takes one entry, and setNext links the following node.
 */
package com.elrovo.express.logger;

public interface LogNode {
	public void println(int priority, String tag, String msg, Throwable tr);

	public void setNext(LogNode next);
}
