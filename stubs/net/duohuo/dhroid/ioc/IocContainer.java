// Stand-in for the net.duohuo.dhroid framework (not served by any registry): holds one shared instance per class and fills @Inject fields
package net.duohuo.dhroid.ioc;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.dialog.DhDialog;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;

public class IocContainer {

	private static final IocContainer share = new IocContainer();

	private Context context;

	private final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();

	public static IocContainer getShare() {
		return share;
	}

	/** Keeps the application context; instances built for another application are dropped */
	public synchronized void initApplication(Application application) {
		Context app = application.getApplicationContext();
		if (app != context) {
			instances.clear();
			context = app;
		}
	}

	public Context getApplicationContext() {
		return context;
	}

	/** The shared instance of a class: a DhDialog for IDialog, else built on first use through its (Context) constructor */
	@SuppressWarnings("unchecked")
	public synchronized <T> T get(Class<T> clazz) {
		Object obj = instances.get(clazz);
		if (obj != null) {
			return (T) obj;
		}
		try {
			if (clazz == IDialog.class) {
				obj = new DhDialog();
			} else {
				obj = clazz.getConstructor(Context.class).newInstance(context);
			}
		} catch (Exception e) {
			throw new RuntimeException("cannot build " + clazz.getName(), e);
		}
		instances.put(clazz, obj);
		return (T) obj;
	}

	/** Fills every @Inject field of the object (its class and superclasses) */
	public void inject(Object obj) {
		for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getAnnotation(Inject.class) == null) {
					continue;
				}
				try {
					f.setAccessible(true);
					f.set(obj, get(f.getType()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
