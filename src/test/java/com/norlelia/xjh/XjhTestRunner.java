package com.norlelia.xjh;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, leaving org.apache.http to the normal classpath: android-all holds old copies of
 * a few of its classes, httpclient 4.5 is the one the app uses.
 */
public class XjhTestRunner extends RobolectricTestRunner {

	public XjhTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The trailing dot limits this to org.apache.http and its subpackages. Every other package
		// still goes through Robolectric's loader.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
