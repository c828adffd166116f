// Stand-in for Firebase (its SDK is not served): turns objects into the database's tree of maps
// and plain values, and back.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

final class Values {
    // Keys that are 32-bit integers come first, in numeric order, then the others as strings.
    private static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        return x != null ? -1 : y != null ? 1 : a.compareTo(b);
    };

    private Values() {
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Map<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> node(Object value) {
        return (Map<String, Object>) value;
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = newNode();
        for (Map.Entry<String, Object> child : node(value).entrySet()) {
            copy.put(child.getKey(), copy(child.getValue()));
        }
        return copy;
    }

    /** Null for nothing; strings and booleans as they are; beans as maps. */
    static Object toTree(Object value) {
        // Numbers, lists and maps are not kept as plain values here. They are read like beans,
        // through their public no-argument getters, unlike Firebase, which stores each of them as
        // a value or as children.
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> node = newNode();
        for (Method method : value.getClass().getMethods()) {
            String property = property(method);
            if (property != null) {
                try {
                    put(node, property, method.invoke(value));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(Map<String, Object> node, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null) {
            node.put(key, tree);
        }
    }

    /** getUid_perm gives "uid_perm", isWaiting (boolean) gives "waiting"; other methods none. */
    private static String property(Method method) {
        String name = method.getName();
        if (method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())
                || method.getDeclaringClass() == Object.class) {
            return null;
        }
        int prefix = name.startsWith("get") ? 3
                : name.startsWith("is") && method.getReturnType() == boolean.class ? 2 : 0;
        if (prefix == 0 || name.length() == prefix) {
            return null;
        }
        return Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
    }

    /** Builds the type from the tree: a bean through its no-argument constructor and setters. */
    @SuppressWarnings("unchecked")
    static <T> T fromTree(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        // A map is never handed back as it is: asking for Map.class throws, since an interface has
        // no constructor, and asking for Object.class gives a bare Object. Firebase returns the
        // map in both cases.
        if (type.isInstance(value) && !(value instanceof Map)) {
            return (T) copy(value);
        }
        if (type == boolean.class && value instanceof Boolean) {
            return (T) value;
        }
        if (type == String.class || !(value instanceof Map)) {
            throw new RuntimeException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getName());
        }
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> entry : node(value).entrySet()) {
                Method setter = setter(type, entry.getKey());
                if (setter != null) {
                    setter.invoke(bean, fromTree(entry.getValue(), setter.getParameterTypes()[0]));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Class " + type.getName() + " can't be built from the database", e);
        }
    }

    private static Method setter(Class<?> type, String property) {
        String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 1) {
                return method;
            }
        }
        return null;
    }
}
