// Stand-in for the net.duohuo.dhroid framework (not served by any registry): marks a view field BaseActivity finds by id, with an optional click method name
package net.duohuo.dhroid.ioc.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectView {

	/** id of the view in the content layout */
	int id();

	/** name of a public method of the activity, taking a View or nothing */
	String click() default "";
}
