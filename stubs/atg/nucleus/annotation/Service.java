// Stand-in for the host platform's atg.nucleus.annotation.Service, written from this project's calls.
package atg.nucleus.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a component class. The bean properties named in requiredProperties must be
 * non-null when the component (or a subclass) starts; see GenericService.startService.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Service {
  String[] requiredProperties() default {};
}
