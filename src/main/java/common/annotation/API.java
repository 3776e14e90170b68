/*
 * Runtime-retained annotation with a title, allowed on types and methods; RestServer checks that
 * the invoked method has it.
 */
package common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记可通过REST调用的控制器及方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface API {
	String title();
}
