/*
 * Reads and writes bean-style properties by reflection along dotted paths such as "a.b.c", calling
 * getX to walk each step and setX for the last one. Errors inside the path methods are printed or
 * logged and turned into a null result or no change.
 */
package com.jalvedex.ui;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class PropertyUtils {
	private static final Object[] EMPTY_ARGS = new Object[0];
	private static final Pattern DOT_PATTERN = Pattern.compile("\\.");

	/**
	 * Upper-cases only the first character, e.g. "name" becomes "Name"; null, empty or already
	 * capitalized strings come back unchanged.
	 */
	public static String capitalize(String str) {
		return StringUtils.isEmpty(str) ? str : Character.isUpperCase(str
				.charAt(0)) ? str : new StringBuilder()
				.append(str.substring(0, 1).toUpperCase()).append(
						str.substring(1)).toString();
	}

	/**
	 * For "a.b" it calls getA() on obj and then getB() on the result; a null at any step ends the
	 * walk and returns null.
	 */
	public static Object getProperty(Object obj, String name) {
		Object object = null;
		try {
			if ((obj != null) && (name != null)) {
				Object parent = null;
				String[] properties = DOT_PATTERN.split(name);
				for (int i = 0; i < properties.length; i++) {
					String currentProperty = properties[i];
					if (i == 0)
						parent = obj;
					object = getSimpleProperty(parent, currentProperty);
					if (object == null)
						break;
					parent = object;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}

	/**
	 * Invokes the first public method found with the name getX; if it needs arguments or throws,
	 * the exception is printed and null is returned.
	 */
	public static Object getSimpleProperty(Object obj, String name) {
		try {
			if ((obj != null) && (name != null)) {
				String methodName = new StringBuilder().append("get").append(
						capitalize(name)).toString();
				Method[] methods = obj.getClass().getMethods();
				for (int i = 0; i < methods.length; i++) {
					Method method = methods[i];
					if (method.getName().equals(methodName))
						return method.invoke(obj, EMPTY_ARGS);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The int becomes its JSON number text, e.g. 5 becomes "5", before the string path runs.
	 */
	public static void setProperty(Object obj, String name, int data) {
		try {
			setProperty(obj, name, JSONObject.numberToString(Integer
					.valueOf(data)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void setProperty(Object obj, String name, String data) {
		try {
			if ((obj != null) && (name != null)) {
				Object parent = obj;
				String[] properties = DOT_PATTERN.split(name);
				for (int i = 0; i < properties.length; i++) {
					String currentProperty = properties[i];
					// Every segment but the last is resolved with getters; if one yields null the
					// loop stops and nothing is set.
					if (i < properties.length - 1) {
						parent = getSimpleProperty(parent, currentProperty);
						if (parent == null)
							break;
					} else {
						setSimpleProperty(parent, currentProperty, data);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ButtonDialog.Builder.dw(e,
					"Failed to setProperty %s, %s, %s", new Object[] { obj,
							name, data });
		}
	}

	public static void setSimpleProperty(Object obj, String name, String data) {
		try {
			if ((obj != null) && (name != null)) {
				String methodName = new StringBuilder().append("set").append(
						capitalize(name)).toString();
				Method[] methods = obj.getClass().getMethods();
				for (int i = 0; i < methods.length; i++) {
					Method method = methods[i];
					// Each setter with this name is tried in turn with arguments parsed from data;
					// the first call that succeeds ends the search, and failures are printed
					// before the next one is tried.
					if (method.getName().equals(methodName)) {
						Object[] params = PhotoSaver.parseJsonAsArray(data);
						try {
							method.invoke(obj, params);
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			ButtonDialog.Builder.dw(e,
					"Faile to setSimpleProperty %s, %s, %s", new Object[] {
							obj, name, data });
		}
	}
}
