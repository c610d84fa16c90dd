/*
 * Lets an object hand out the field metadata used to read and write its fields by name.
 */
package info.brilezo.frame.reflection;

/**
 * 可通过反射信息读写字段的对象
 */
public interface BrilezoClassReflectionable {

    BrilezoClassReflection getReflection();

}
