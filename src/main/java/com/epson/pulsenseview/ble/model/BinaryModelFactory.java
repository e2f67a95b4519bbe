/*
 * Creates IBinaryModel instances by reflection and fills them from raw bytes. One overload builds
 * the class name from a DataClassId, and the other takes the class directly. Both call the
 * no-argument declared constructor, which is made accessible because the model classes keep it
 * private, and then call setBytes. Checked reflection failures are rethrown as
 * NonCheckedException.
 */
package com.epson.pulsenseview.ble.model;

import com.epson.pulsenseview.ble.constant.DataClassId;
import com.epson.pulsenseview.exception.NonCheckedException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class BinaryModelFactory {

	public static IBinaryModel create(DataClassId dataClassId, byte[] bytes) {
		try {
			String modelName = dataClassId.toString();

			// For example, an id whose text is FooPS600 is cut to Foo and resolves to
			// com.epson.pulsenseview.ble.model.FooModel. An id without that suffix is used
			// unchanged.
			if (dataClassId.toString().endsWith("PS600")) {
				// 末尾にPS600がついていたら取り除く
				int index = modelName.indexOf("PS600");
				modelName = dataClassId.toString().substring(0, index);
			}
			modelName = "com.epson.pulsenseview.ble.model." + modelName + "Model";

			Class<?> clazz = Class.forName(modelName);
			Constructor<?> constructor = clazz.getDeclaredConstructor();
			// This step is needed because every model here has a private constructor. Without it,
			// newInstance would throw IllegalAccessException.
			constructor.setAccessible(true);
			IBinaryModel model = (IBinaryModel) constructor.newInstance();
			// Parsing happens inside setBytes. Any runtime exception it throws, such as a buffer
			// underflow, is not one of the caught types and passes straight to the caller.
			model.setBytes(bytes);
			return model;

		} catch (InstantiationException e) {
			throw new NonCheckedException(e);
		} catch (IllegalAccessException e) {
			throw new NonCheckedException(e);
		} catch (ClassNotFoundException e) {
			throw new NonCheckedException(e);
		} catch (NoSuchMethodException e) {
			throw new NonCheckedException(e);
		} catch (IllegalArgumentException e) {
			throw new NonCheckedException(e);
		} catch (InvocationTargetException e) {
			throw new NonCheckedException(e);
		}

	}

	public static IBinaryModel create(Class<? extends IBinaryModel> clazz, byte[] bytes) {
		try {
			Constructor<? extends IBinaryModel> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			IBinaryModel model = constructor.newInstance();
			model.setBytes(bytes);
			return model;
		} catch (InstantiationException e) {
			throw new NonCheckedException(e);
		} catch (IllegalAccessException e) {
			throw new NonCheckedException(e);
		} catch (NoSuchMethodException e) {
			throw new NonCheckedException(e);
		} catch (IllegalArgumentException e) {
			throw new NonCheckedException(e);
		} catch (InvocationTargetException e) {
			throw new NonCheckedException(e);
		}
	}

}
