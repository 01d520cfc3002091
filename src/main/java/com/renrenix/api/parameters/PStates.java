/*
 * Builds the "states" parameter from strings or enum values, alone or in arrays and collections.
 * The generic factories turn each String into itself and each Enum into its toString text before
 * calling a constructor; a null argument yields null instead of a parameter.
 */
package com.renrenix.api.parameters;

import java.util.Collection;

public class PStates extends Parameter {

	private static final long serialVersionUID = 1398477890817825988L;
	private static final String P_STATES = "states";

	public PStates(String value) {
		super(P_STATES, value);
	}

	public PStates(String[] values) {
		super(P_STATES, values);
	}

	public PStates(Collection<String> values) {
		super(P_STATES, values);
	}

	/**
	 * A single value that is neither a String nor an Enum, such as an Integer, also yields null
	 * rather than a parameter.
	 */
	public static PStates get(Object value) {

		PStates states = null;

		if (value != null) {

			if (value instanceof String) states = new PStates((String)value);
			else if (value instanceof Enum<?>) states = new PStates(value.toString());
		}

		return states;
	}

	public static PStates get(Object[] values) {

		PStates states = null;

		if (values != null) {

			// The new array keeps the input's length and order; elements that are neither String
			// nor Enum stay null in their slot.
			String[] new_values = new String[values.length];

			for (int i = 0; i < values.length; i++) {

				// A String is never an Enum, so at most one of these two checks matches each
				// element.
				if (values[i] instanceof String) new_values[i] = (String) values[i];
				if (values[i] instanceof Enum<?>) new_values[i] = values[i].toString();
			}

			states = new PStates(new_values);
		}

		return states;
	}

	/**
	 * Plain string arrays skip the conversion loop and go straight to the array constructor.
	 */
	public static PStates get(String[] values) {
		return values == null ? null : new PStates(values);
	}

	public static PStates get(Collection<?> values) {

		PStates states = null;

		if (values != null) {

			// Example: a collection holding an enum value, "open" and the number 5 becomes the
			// array [that enum's toString text, "open", null].
			String[] new_values = new String[values.size()];
			int i = 0;

			for (Object value : values) {

				if (value instanceof String) new_values[i] = (String) value;
				if (value instanceof Enum<?>) new_values[i] = value.toString();
				// The index advances for every element, matched or not, so each converted value
				// keeps its position in the collection's iteration order.
				i++;
			}

			states = new PStates(new_values);
		}

		return states;
	}
}
