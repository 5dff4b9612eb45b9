package com.obmenix.isxc.services;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the dependencies handed in to a startup service.
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractStartupService implements IStartupService {
	private final Map<Class, Object> modelDependencies = Collections.synchronizedMap(new HashMap<Class, Object>());

	@Override
	public Map<Class, Object> getModelDependencies() {
		return modelDependencies;
	}

	@Override
	public void addModelDependency(Class type, Object dependency) {
		modelDependencies.put(type, dependency);
	}
}
