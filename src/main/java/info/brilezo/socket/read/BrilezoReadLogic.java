/*
 * Marks a reader method as the handler for one action number and keeps the mark at runtime so it
 * can be found by reflection.
 */
package info.brilezo.socket.read;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记处理某个动作的方法；level 1 表示连接须先登录
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BrilezoReadLogic {

    int value();

    int level() default 0;
}
