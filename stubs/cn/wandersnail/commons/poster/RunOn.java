// Stand-in for the maker's commons library (cn.wandersnail.commons.poster.RunOn), not served: marks an
// observer callback with the thread it must be delivered on (read at run time by the poster of the events).
package cn.wandersnail.commons.poster;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RunOn {
    ThreadMode value();
}
