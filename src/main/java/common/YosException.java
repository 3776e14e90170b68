/*
 * Checked exception carrying only a message, used for database, configuration and request
 * failures.
 */
package common;

/**
 * 框架异常，携带出错信息
 */
public class YosException extends Exception {

	public YosException(String message) {
		super(message);
	}
}
