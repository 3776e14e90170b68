/*
 * Test controller with a single API method, HelloWorld, returning a success object whose data is
 * the string "HelloWorld".
 */
package restcontroller;

import com.alibaba.fastjson.JSONObject;

import common.Controller;
import common.YosException;
import common.annotation.API;

@API(title="测试")
public class Test extends Controller{

	public Test(JSONObject content) throws YosException {
		super(content);
		
	}
	
	@API(title="HelloWorld")
	public String HelloWorld() {
		return getSucReturnObject().setData("HelloWorld").toString();
	}

}
