/*
 * Stand-in for JavaStruct (package struct, not served by Maven Central): marks a class whose fields
 * are packed to bytes in their StructField order. Annotation only.
 */
package struct;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StructClass {
}
