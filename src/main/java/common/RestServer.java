/*
 * Runs a JDK HttpServer with two POST endpoints whose replies are JSON sent with status 200;
 * success or failure shows only in the code field. /rest finds a class under the restcontroller
 * package by name and requires the named public no-argument method to carry @API. It then builds
 * the controller from the request's content and returns the method's string result. /dbcontrast
 * returns the comparison export only when the posted contrast_token equals this instance's
 * non-empty system_db_contrast_token parameter. Exceptions in either path, including those thrown
 * inside invoked methods, become error replies.
 */
package common;

import beans.parameter.Parameter;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import common.annotation.API;

import restcontroller.sysmanage.develop.hotupdate.database_contrast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * REST服务入口：POST /rest 调用restcontroller下的控制器方法，POST /dbcontrast 提供数据库差异对比的导出
 */
public class RestServer {

	public static void main(String[] args) throws IOException {
		// The port comes from the first argument and defaults to 8080; a non-numeric argument
		// throws NumberFormatException.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/rest", exchange -> answer(exchange, rest(readBody(exchange))));
		server.createContext("/dbcontrast", exchange -> answer(exchange, dbcontrast(readBody(exchange))));
		// A cached thread pool lets requests run concurrently, and start() returns while the
		// server keeps serving.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("REST service listening on port " + port);
	}

	/**
	 * {"classname":"...","method":"...","content":{...}}：classname为restcontroller下的类名
	 */
	private static String rest(String body) {
		try {
			JSONObject request = JSONObject.parseObject(body);
			Class<?> controllerClass = Class.forName("restcontroller." + request.getString("classname"));
			// getMethod with no parameter types finds only public no-argument methods; a missing
			// method throws NoSuchMethodException, which is answered as an error.
			Method method = controllerClass.getMethod(request.getString("method"));
			// The annotation is checked on the method itself, so @API on the class alone does not
			// make its methods callable.
			if (!method.isAnnotationPresent(API.class)) {
				return Controller.getErrReturnObject().setErrMsg(request.getString("method") + "不可调用").toString();
			}
			JSONObject content = request.getJSONObject("content");
			// A missing content object becomes an empty JSONObject, so controllers never receive
			// null; the class needs a public constructor taking a JSONObject.
			Object controller = controllerClass.getConstructor(JSONObject.class).newInstance(content == null ? new JSONObject() : content);
			return (String) method.invoke(controller);
		} catch (InvocationTargetException e) {
			// Unwraps the reflective wrapper so the controller's own exception message reaches the
			// caller.
			return error(e.getCause());
		} catch (Exception e) {
			return error(e);
		}
	}

	/**
	 * {"contrast_token":"..."}：与本实例的system_db_contrast_token一致时返回queryDBContrast()的结果
	 */
	private static String dbcontrast(String body) {
		try {
			String token = Parameter.get("system_db_contrast_token");
			// An empty token on this instance turns the endpoint off, so an unset parameter can
			// never match an empty or absent request token.
			if (token.equals("") || !token.equals(JSONObject.parseObject(body).getString("contrast_token"))) {
				return Controller.getErrReturnObject().setErrMsg("contrast_token无效").toString();
			}
			return new database_contrast(new JSONObject()).queryDBContrast().toJSONString();
		} catch (Exception e) {
			return error(e);
		}
	}

	private static String error(Throwable e) {
		// getMessage() can be null, for example for a NullPointerException, so toString() supplies
		// the class name instead.
		return Controller.getErrReturnObject().setErrMsg(e.getMessage() == null ? e.toString() : e.getMessage()).toString();
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))) {
			// The body is always decoded as UTF-8, and line breaks are normalised to \n.
			return reader.lines().collect(Collectors.joining("\n"));
		}
	}

	private static void answer(HttpExchange exchange, String response) throws IOException {
		byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		// The content length is the UTF-8 byte count rather than the character count, so replies
		// with Chinese messages are not cut short.
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream outputStream = exchange.getResponseBody()) {
			outputStream.write(bytes);
		}
	}
}
