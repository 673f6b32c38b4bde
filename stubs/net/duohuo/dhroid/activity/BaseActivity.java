// Stand-in for the net.duohuo.dhroid framework (not served by any registry): Activity base that fills @Inject and @InjectView fields and tracks itself
package net.duohuo.dhroid.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.ioc.annotation.InjectView;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IocContainer ioc = IocContainer.getShare();
		ioc.initApplication(getApplication());
		ioc.inject(this);
		ActivityTack.getInstanse().addActivity(this);
	}

	// The @InjectView fields are set when setContentView returns
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		injectViews();
	}

	@Override
	protected void onDestroy() {
		ActivityTack.getInstanse().removeActivity(this);
		super.onDestroy();
	}

	private void injectViews() {
		for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				InjectView iv = f.getAnnotation(InjectView.class);
				if (iv == null) {
					continue;
				}
				View v = findViewById(iv.id());
				try {
					f.setAccessible(true);
					f.set(this, v);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				if (v != null && iv.click().length() > 0) {
					v.setOnClickListener(clickTo(iv.click()));
				}
			}
		}
	}

	// A listener calling the public method of that name, taking the View or nothing
	private View.OnClickListener clickTo(String name) {
		Method m;
		try {
			m = getClass().getMethod(name, View.class);
		} catch (NoSuchMethodException e) {
			try {
				m = getClass().getMethod(name);
			} catch (NoSuchMethodException e2) {
				throw new RuntimeException("no click method " + name + " in " + getClass().getName());
			}
		}
		final Method method = m;
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (method.getParameterTypes().length == 1) {
						method.invoke(BaseActivity.this, v);
					} else {
						method.invoke(BaseActivity.this);
					}
				} catch (InvocationTargetException e) {
					if (e.getCause() instanceof RuntimeException) {
						throw (RuntimeException) e.getCause();
					}
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		};
	}
}
