/*
 * Maps JSON text onto bean instances by reflection. The public entry points turn the text into a
 * JSONObject or JSONArray and pass it to the private parseObject or to the array overload of
 * parseCollection. Each value then goes through toValue, which picks a conversion from the
 * target's declared type. For a nested object toValue calls parseObject again, and for a List
 * field it calls parseCollection, so a whole tree of beans fills in one pass.
 */
package com.obvovik.net;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills beans from JSON: each key goes to the bean's field of the same name. Keys without a field
 * and null values are skipped.
 */
public class JSONHelper {

	public static <T> T parseObject(String json, Class<T> clazz) throws Exception {
		return parseObject(new JSONObject(json), clazz);
	}

	public static <T> List<T> parseCollection(String json, Class<?> collectionClass,
			Class<T> clazz) throws Exception {
		return parseCollection(new JSONArray(json), collectionClass, clazz);
	}

	/**
	 * Always gives an ArrayList, whatever collection class is asked for.
	 */
	public static <T> List<T> parseCollection(JSONArray ja, Class<?> collectionClass,
			Class<T> clazz) throws Exception {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < ja.length(); i++) {
			// Each element is converted the way a field is, against the element class alone; a
			// JSON object element becomes a new instance of clazz.
			list.add(clazz.cast(toValue(ja.get(i), clazz, null)));
		}
		return list;
	}

	private static <T> T parseObject(JSONObject jo, Class<T> clazz) throws Exception {
		// The class must declare a no-argument constructor, or NoSuchMethodException ends the
		// whole parse.
		T bean = clazz.getDeclaredConstructor().newInstance();
		Iterator<String> keys = jo.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// getDeclaredField sees only fields declared by clazz itself, so a key that matches
			// only an inherited field is skipped like an unknown one.
			Field field = findField(clazz, key);
			// A JSON null leaves the field at the value the constructor gave it; for example
			// "status":null keeps the bean's own default.
			if (field == null || jo.isNull(key)) {
				continue;
			}
			// Bean fields are private, so access is opened before each write.
			field.setAccessible(true);
			field.set(bean, toValue(jo.get(key), field.getType(), field.getGenericType()));
		}
		return bean;
	}

	private static Field findField(Class<?> clazz, String name) {
		try {
			return clazz.getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	private static Object toValue(Object value, Class<?> type, Type genericType) throws Exception {
		// String is tested first, so any JSON value, even a number or an array, becomes its text
		// when the field is a String.
		if (type == String.class) {
			return value.toString();
		} else if (type == int.class) {
			// Accepts a JSON number or numeric text: 15 and "15" both give 15, while "abc" throws
			// NumberFormatException.
			return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
		} else if (type == float.class) {
			return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString());
		} else if (type == boolean.class) {
			return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString());
		} else if (List.class.isAssignableFrom(type)) {
			// The field must declare its element type: List<LearnTask> gives LearnTask, and the
			// value must be a JSONArray.
			Class<?> itemClass = (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0];
			return parseCollection((JSONArray) value, type, itemClass);
		} else if (value instanceof JSONObject) {
			return parseObject((JSONObject) value, type);
		}
		// Reached for target types with no branch, such as long, and for a non-object value aimed
		// at a bean field.
		throw new JSONException("cannot map " + value + " to " + type);
	}
}
