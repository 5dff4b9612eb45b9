package com.obmenix.isxc.services;

import java.util.List;
import java.util.Map;

/**
 * A model service the client loads at startup, after the services it depends on.
 */
@SuppressWarnings("rawtypes")
public interface IStartupService {

	/**
	 * Loads the model.
	 *
	 * @return true if the model was loaded
	 */
	public boolean loadModel();

	public void unloadModel();

	/**
	 * @return the service types that must be loaded before this one
	 */
	public List<Class> loadAfter();

	/**
	 * @return the message shown while the model loads
	 */
	public String getTaskMessage();

	/**
	 * @return the loaded services this one depends on, by type
	 */
	public Map<Class, Object> getModelDependencies();

	/**
	 * Hands in a loaded service this one depends on.
	 */
	public void addModelDependency(Class type, Object dependency);
}
