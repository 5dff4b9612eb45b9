/* Stand-in for the NetBotz client library (com.netbotz): a set of appliance variables. */
package com.netbotz.parser;

import com.netbotz.parser.variable.NbVariable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VariableSet implements Serializable {
	private static final long serialVersionUID = 1L;
	private final List<NbVariable> variables = new ArrayList<NbVariable>();

	public void add(NbVariable variable) {
		variables.add(variable);
	}

	public List<NbVariable> getVariables() {
		return variables;
	}

	/** @return the first variable of the given type, or null */
	public <T> T getVariable(Class<T> type) {
		for (NbVariable variable : variables) {
			if (type.isInstance(variable)) {
				return type.cast(variable);
			}
		}
		return null;
	}
}
