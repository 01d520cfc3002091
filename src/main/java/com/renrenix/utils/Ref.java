/*
 * Turns int constants back into their field names for display or logging. The first request for a
 * class reads its static final Integer-valued fields by reflection into a value-to-name
 * SparseArray, which is stored in intConsts and reused on later requests. getIntConstName then
 * looks up one exact value or, in mask mode, every constant whose bits are all present in the
 * value.
 */
package com.renrenix.utils;

import android.util.SparseArray;

import com.renrenix.L;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Vector;

public class Ref {

	private static HashMap<Class<?>, SparseArray<String>> intConsts = new HashMap<Class<?>, SparseArray<String>>();

	private static SparseArray<String> readAllIntConstFromClass(Class<?> clazz) {

		SparseArray<String> consts = new SparseArray<String>();

		// Требуем все int константы из класса clazz
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			try {

				field.setAccessible(true);
				// Instance fields make get(null) throw; the exception is logged and the loop moves
				// on to the next field. Two constants with the same value keep whichever name is
				// stored last.
				Object obj = field.get(null);

				int modificators = field.getModifiers();
				if (Modifier.isStatic(modificators) //
						&& Modifier.isFinal(modificators) //
						&& obj instanceof Integer) {
					consts.put((Integer) obj, field.getName());
				}

			} catch (Exception e) {
				L.e(e.toString());
			}
		}

		return consts;
	}

	/**
	 * Вернуть текстовую расшифровку константы по ее числу
	 * 
	 * @param clazz класс, хранящий константы
	 * @param value константа
	 * @param mask флаг значения флагов (ORable)
	 * 
	 * @return текстовая расшифровка константы (или расшифровки через ", ")
	 */
	public static String getIntConstName(Class<?> clazz, int value, boolean mask) {
		SparseArray<String> mfl = intConsts.get(clazz);
		if (mfl == null) {
			mfl = readAllIntConstFromClass(clazz);
			intConsts.put(clazz, mfl);
		}

		String result = null;
		// SparseArray keys are walked in ascending order, so for constants A=1, B=2, C=4 and value
		// 5 the result is "A, C"; a constant equal to 0 always matches.
		if (mask) {
			Vector<String> resultArray = new Vector<String>();

			int i = 0;
			int iflag = 0;
			while (i < mfl.size()) {
				iflag = mfl.keyAt(i);
				if ((value & iflag) == iflag)
					resultArray.add(mfl.get(iflag));
				i++;
			}

			result = RenrenixUtils.implode(", ", resultArray);
		} else {
			result = mfl.get(value);
		}

		// Falls back to the number as text when no name was found, including mask mode where no
		// constant matched.
		return result == null || result.equals(RenrenixUtils.EMPTY_STRING) ? String.valueOf(value)
				: result;
	}
}
