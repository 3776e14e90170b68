/*
 * Loads /yos.properties from the classpath root into a new Properties object on every call. Edits
 * to the file are therefore seen on the next call, and the class loader of this class decides
 * which file is found.
 */
package common.parameter;

import common.YosException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取yos.properties中的系统配置
 */
public class properties {

	public static Properties getYosProperties() throws YosException {
		Properties yosProperties = new Properties();
		try (InputStream inputStream = properties.class.getResourceAsStream("/yos.properties")) {
			// A missing resource is reported as a YosException rather than failing inside load().
			if (inputStream == null) {
				throw new YosException("yos.properties not found");
			}
			yosProperties.load(inputStream);
		} catch (IOException e) {
			// Read errors keep only their message.
			throw new YosException(e.getMessage());
		}
		return yosProperties;
	}
}
