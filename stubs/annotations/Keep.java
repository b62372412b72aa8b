// Stand-in for the member-less keep annotation that the program's Java files import as
// annotations.Keep (an obfuscated annotation package that can't be had): documentation only.
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.CONSTRUCTOR})
public @interface Keep {
}
