/*
 * Caches one BrilezoClassReflection per class in a concurrent map, so the reflective scan runs
 * once per class. convertBean2Bean uses two cached reflections to copy values between objects,
 * which may be of different classes, by field name.
 */
package info.brilezo.frame.reflection;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 类反射信息解析，每个类只解析一次
 */
public class BrilezoClassParser {

    private static final ConcurrentHashMap<Class<?>, BrilezoClassReflection> REFLECTION_MAP = new ConcurrentHashMap<>();

    public static BrilezoClassReflection getClassReflection(Class<?> clazz) {
        // computeIfAbsent builds the reflection at most once per class, even under concurrent
        // calls.
        return REFLECTION_MAP.computeIfAbsent(clazz, BrilezoClassReflection::new);
    }

    /**
     * 将源对象的反射字段值拷贝到目标对象中同名的字段
     */
    public static void convertBean2Bean(Object source, Object target) {
        BrilezoClassReflection sourceReflection = getClassReflection(source.getClass());
        BrilezoClassReflection targetReflection = getClassReflection(target.getClass());
        for (String fieldName : sourceReflection.getFieldNameArr()) {
            // Names the target lacks are skipped. Values pass through setValue, so they are
            // converted to the target field's type, and a null does not overwrite a primitive or
            // JSON field.
            if (targetReflection.hasField(fieldName)) {
                targetReflection.setValue(target, fieldName, sourceReflection.getValue(source, fieldName));
            }
        }
    }
}
