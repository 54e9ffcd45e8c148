package com.dalrodex.utils.tools;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Converts the library's data: objects to and from JSON with Gson, and to and from a Bundle.
 */
public final class MetadataAdapterTool {

	/**
	 * The Bundle key that holds the class name of the object the Bundle was made from.
	 */
	private static final String KEY_CLASS = "metadata_class";

	private static final Gson sGson = new Gson();

	private MetadataAdapterTool() {}

	public static String toJson(Object object) {
		return sGson.toJson(object);
	}

	/**
	 * @return the object read from the JSON, or null for null or malformed JSON
	 */
	public static <T> T toObject(String json, Class<T> type) {
		try {
			return sGson.fromJson(json, type);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the id of the app's drawable of that name, 0 when there is none
	 */
	public static int getDrawableResource(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int countOccurrencesOf(String string, char c) {
		int count = 0;
		for (int i = 0; i < string.length(); i++) {
			if (string.charAt(i) == c) {
				count++;
			}
		}
		return count;
	}

	public static <E> Set<E> newSetFromMap(Map<E, Boolean> map) {
		return Collections.newSetFromMap(map);
	}

	/**
	 * Keeps the object's class and its instance fields that are not null, each under its name: a
	 * Bundle or a Serializable as it is, any other object as a Bundle of its own made the same way.
	 */
	public static Bundle bundleFromObject(Object object) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_CLASS, object.getClass().getName());
		try {
			for (Class<?> type = object.getClass(); type != Object.class; type = type.getSuperclass()) {
				for (Field field : type.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					field.setAccessible(true);
					Object value = field.get(object);
					if (value instanceof Bundle) {
						bundle.putBundle(field.getName(), (Bundle) value);
					} else if (value instanceof Serializable) {
						bundle.putSerializable(field.getName(), (Serializable) value);
					} else if (value != null) {
						bundle.putBundle(field.getName(), bundleFromObject(value));
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Unable to bundle " + object.getClass().getName(), e);
		}
		return bundle;
	}

	/**
	 * Rebuilds an object from a Bundle made by bundleFromObject. The object is made with its no-arg
	 * constructor, or else its first constructor given default values, then its fields are set.
	 */
	public static Object objectFromBundle(Bundle bundle) {
		String className = bundle.getString(KEY_CLASS);
		try {
			Class<?> type = Class.forName(className);
			Object object = newInstance(type);
			for (; type != Object.class; type = type.getSuperclass()) {
				for (Field field : type.getDeclaredFields()) {
					Object value = bundle.get(field.getName());
					if (Modifier.isStatic(field.getModifiers()) || value == null) {
						continue;
					}
					if (value instanceof Bundle && field.getType() != Bundle.class) {
						value = objectFromBundle((Bundle) value);
					}
					// a value that no longer fits its field is passed over: a Parcel gives back a
					// JSONObject's LinkedHashMap as a HashMap, so a JSONObject keeps no content
					if (field.getType().isPrimitive() || field.getType().isInstance(value)) {
						field.setAccessible(true);
						field.set(object, value);
					}
				}
			}
			return object;
		} catch (Exception e) {
			throw new IllegalArgumentException("Unable to unbundle " + className, e);
		}
	}

	private static Object newInstance(Class<?> type) throws Exception {
		Constructor<?> constructor = type.getDeclaredConstructors()[0];
		for (Constructor<?> candidate : type.getDeclaredConstructors()) {
			if (candidate.getParameterTypes().length == 0) {
				constructor = candidate;
			}
		}
		Class<?>[] parameterTypes = constructor.getParameterTypes();
		Object[] arguments = new Object[parameterTypes.length];
		for (int i = 0; i < parameterTypes.length; i++) {
			// a primitive parameter gets its zero value, any other null
			arguments[i] = parameterTypes[i].isPrimitive() ? Array.get(Array.newInstance(parameterTypes[i], 1), 0) : null;
		}
		constructor.setAccessible(true);
		return constructor.newInstance(arguments);
	}
}
