/*
 * Scans a class and its superclasses once, indexing instance fields by name and by upper-cased
 * name together with their public getters and setters. This lets database rows be read and written
 * by column name. getValue and setValue resolve a column to a field without regard to case, prefer
 * the accessor method, and fall back to direct field access. setValue first runs the value through
 * convert, which turns numbers, text, booleans and timestamps into the field's type and parses
 * JSON text into lists or objects.
 */
package info.brilezo.frame.reflection;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * 类的反射信息：字段（含父类，不含静态字段及 @BrilezoNotReflection 标记的字段）及其 get/set 方法
 */
public class BrilezoClassReflection {

    private final Class<?> targetClass;
    /**
     * Field names in declaration order, superclass fields first; getFieldNameString joins the same
     * order.
     */
    private final String[] fieldNameArr;
    private final String fieldNameString;
    /**
     * Linked, to keep that order. A subclass field with the same name as a superclass field
     * replaces the entry but keeps the superclass's position.
     */
    private final LinkedHashMap<String, Field> fieldMap = new LinkedHashMap<>();
    /**
     * Holds only public methods, because lookup uses getMethod; fields without an accessor are
     * read or written directly.
     */
    private final HashMap<String, Method> getMethodMap = new HashMap<>();
    private final HashMap<String, Method> setMethodMap = new HashMap<>();
    /** 大写字段名 -> 字段名，数据库返回的列名为大写 */
    private final HashMap<String, String> upperNameMap = new HashMap<>();

    public BrilezoClassReflection(Class<?> targetClass) {
        this.targetClass = targetClass;

        // 父类字段在前
        ArrayList<Class<?>> classes = new ArrayList<>();
        // Walks up to Object but leaves it out, inserting each class at the front so the list runs
        // from the topmost superclass down to targetClass.
        for (Class<?> c = targetClass; c != null && c != Object.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                // Compiler-generated fields are skipped too, such as an inner class's reference to
                // its outer instance.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                        || field.isAnnotationPresent(BrilezoNotReflection.class)) {
                    continue;
                }
                String name = field.getName();
                fieldMap.put(name, field);
                // If two fields differ only in case, the later one wins here; exact-name lookups
                // still find both.
                upperNameMap.put(name.toUpperCase(Locale.ROOT), name);
                Method getter = findGetter(field);
                if (getter != null) {
                    getMethodMap.put(name, getter);
                }
                Method setter = findSetter(field);
                if (setter != null) {
                    setMethodMap.put(name, setter);
                }
            }
        }
        fieldNameArr = fieldMap.keySet().toArray(new String[0]);
        fieldNameString = String.join(",", fieldNameArr);
    }

    private Method findGetter(Field field) {
        String cap = capitalize(field.getName());
        // Only primitive boolean fields also try isX and the bare name, so a field active tries
        // getActive, isActive, then active; a Boolean wrapper field needs getX.
        String[] names = field.getType() == boolean.class
                ? new String[] { "get" + cap, "is" + cap, field.getName() }
                : new String[] { "get" + cap };
        for (String name : names) {
            try {
                // Looked up on targetClass, so an inherited or overriding public method is found;
                // non-public methods are not.
                Method method = targetClass.getMethod(name);
                // A void method with a matching name is not a getter, so the next name is tried.
                if (method.getReturnType() != void.class) {
                    return method;
                }
            } catch (NoSuchMethodException e) {
                // 尝试下一个名字
            }
        }
        return null;
    }

    private Method findSetter(Field field) {
        try {
            // The parameter type must match the field type exactly: a long field needs setX(long),
            // not setX(Long).
            return targetClass.getMethod("set" + capitalize(field.getName()), field.getType());
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static String capitalize(String name) {
        // Only the first character changes, so userName becomes UserName.
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public String[] getFieldNameArr() {
        // Returns the internal array of a shared cached instance, so callers must not modify it.
        return fieldNameArr;
    }

    /** 以逗号分隔的字段名 */
    public String getFieldNameString() {
        return fieldNameString;
    }

    public HashMap<String, Method> getGetMethodMap() {
        return getMethodMap;
    }

    public boolean hasField(String fieldName) {
        return fieldMap.containsKey(fieldName);
    }

    /** 按列名（不区分大小写）取字段名，没有则为 null */
    public String findFieldName(String columnName) {
        // An exact match is tried first, then the upper-cased name. USERNAME or username finds
        // userName, but USER_NAME does not. columnName must not be null.
        return fieldMap.containsKey(columnName) ? columnName : upperNameMap.get(columnName.toUpperCase(Locale.ROOT));
    }

    public Class<?> getFieldType(String fieldName) {
        // For an unknown name, findFieldName gives null, fieldMap.get(null) gives null, and the
        // method returns null.
        Field field = fieldMap.get(findFieldName(fieldName));
        return field == null ? null : field.getType();
    }

    public Object getValue(Object target, String columnName) {
        String fieldName = findFieldName(columnName);
        if (fieldName == null) {
            return null;
        }
        try {
            // The getter is used first so any logic in it runs; without one, the field is opened
            // with setAccessible and read directly.
            Method getter = getMethodMap.get(fieldName);
            if (getter != null) {
                return getter.invoke(target);
            }
            Field field = fieldMap.get(fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setValue(Object target, String columnName, Object value) {
        String fieldName = findFieldName(columnName);
        if (fieldName == null) {
            return;
        }
        Field field = fieldMap.get(fieldName);
        // Conversion happens before the null check. An empty string for an int field becomes null
        // and is dropped, while for an Integer field it stores null.
        Object converted = convert(value, field.getType(), field.getGenericType());
        // 空值不覆盖基本类型和 JSON 字段（列表、对象）的默认值
        if (converted == null && (field.getType().isPrimitive() || !isSimpleType(field.getType()))) {
            return;
        }
        // Null reaches this point only for String, wrapper, BigDecimal or Date fields, and it
        // clears them.
        try {
            Method setter = setMethodMap.get(fieldName);
            if (setter != null) {
                setter.invoke(target, converted);
            } else {
                field.setAccessible(true);
                field.set(target, converted);
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    /** 数据库直接存取的类型，其余类型（列表、对象）以 JSON 文本存取 */
    public static boolean isSimpleType(Class<?> type) {
        // Every Number subtype and every java.util.Date subtype counts as simple, including
        // BigDecimal and java.sql.Timestamp.
        return type.isPrimitive() || Number.class.isAssignableFrom(type) || type == String.class
                || type == Boolean.class || java.util.Date.class.isAssignableFrom(type);
    }

    /**
     * 把数据库或调用方给出的值转成字段类型（数值、时间、字符串之间；JSON 文本转成列表或对象）
     */
    public static Object convert(Object value, Class<?> type, java.lang.reflect.Type genericType) {
        // Values already of the target type pass through untouched. For a primitive type
        // isInstance is always false, because values arrive boxed, so they go on to the
        // conversions below.
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (!isSimpleType(type)) {
            // genericType carries type arguments, so text [1,2] for a List<Integer> field parses
            // into Integers; empty text gives null.
            return value.toString().isEmpty() ? null : JSON.parseObject(value.toString(), genericType);
        }
        if (type == String.class) {
            return String.valueOf(value);
        }
        if (type == java.sql.Timestamp.class) {
            if (value instanceof java.util.Date) {
                return new java.sql.Timestamp(((java.util.Date) value).getTime());
            }
            // Non-Date values must be text in JDBC timestamp escape form; anything else throws
            // IllegalArgumentException, which is not caught here.
            return java.sql.Timestamp.valueOf(value.toString());
        }
        if (type == java.math.BigDecimal.class) {
            // Going through toString means a Double 0.1 becomes BigDecimal 0.1 rather than its
            // exact binary expansion.
            return new java.math.BigDecimal(value.toString());
        }
        if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Number) {
                // Any non-zero int is true, for example 2 or -1; fractions are truncated first, so
                // 0.5 is false.
                return ((Number) value).intValue() != 0;
            }
            String s = value.toString();
            // Text is true only for 1 or true in any letter case; 0, yes and empty text all give
            // false.
            return "1".equals(s) || Boolean.parseBoolean(s);
        }
        Number number;
        if (value instanceof Number) {
            number = (Number) value;
        } else if (value instanceof Boolean) {
            // Booleans become 1 or 0, so true read into an int field stores 1.
            number = (Boolean) value ? 1 : 0;
        } else {
            // Text is trimmed and parsed as BigDecimal, so " 12.7 " for an int field becomes 12.
            // Blank text gives null, and non-numeric text throws NumberFormatException.
            String s = value.toString().trim();
            if (s.isEmpty()) {
                return null;
            }
            number = new java.math.BigDecimal(s);
        }
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        }
        if (type == long.class || type == Long.class) {
            return number.longValue();
        }
        if (type == short.class || type == Short.class) {
            return number.shortValue();
        }
        // Narrowing keeps only the low bits on overflow, so 300 into a byte field gives 44.
        if (type == byte.class || type == Byte.class) {
            return number.byteValue();
        }
        if (type == double.class || type == Double.class) {
            return number.doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        // Reached only by simple types with no case above, such as BigInteger or java.util.Date;
        // the value comes back as given.
        return value;
    }
}
