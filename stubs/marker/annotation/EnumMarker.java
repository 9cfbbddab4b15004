// Stand-in for the outside library marker (source annotations of the maker's build tools): marks an enum for their code generator; it does nothing at run time.
package marker.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface EnumMarker {
}
