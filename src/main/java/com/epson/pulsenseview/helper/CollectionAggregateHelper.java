/*
 * Computes the maximum, minimum and sum of Integer, Long or Float values drawn from a collection.
 * Each operation has an overload taking the values directly, which delegates with an identity
 * converter, and a generic overload whose converter extracts a value from each element. Null
 * elements and null converted values are skipped. Max and min return null when nothing is left,
 * while sums return zero. The collection itself must not be null, since the loop iterates it
 * directly.
 */
package com.epson.pulsenseview.helper;

import java.util.Collection;

public class CollectionAggregateHelper {

	public static final <T> Integer maxIntegerValue(Collection<Integer> aCollection){
		// The identity converter passes each Integer through unchanged.
		return CollectionAggregateHelper.maxIntegerValue(aCollection, new UnnecessaryIntegerValueConverter());
	}
	/**
	 * The first non-null value seeds the result, and later values replace it only when strictly
	 * greater; e.g. [3, null, 7, 5] gives 7.
	 */
	public static final <T> Integer maxIntegerValue(Collection<T> aCollection, IIntegerValueConverter<T> converter){
		Integer retValue = null;

		for(T t : aCollection){
			if(t == null){
				continue;
			}
			Integer value = converter.getIntegerValue(t);
			if(value == null) {
				continue;
			}
			if(retValue == null) {
				retValue = value;
			} else if(retValue < value) {
				retValue = value;
			}
		}

		return retValue;
	}

	public static final Integer minIntegerValue(Collection<Integer> aCollection){
		return CollectionAggregateHelper.minIntegerValue(aCollection, new UnnecessaryIntegerValueConverter());
	}
	/**
	 * Same walk as the maximum with the comparison reversed; e.g. [3, null, 7, 5] gives 3, and an
	 * all-null collection gives null.
	 */
	public static final <T> Integer minIntegerValue(Collection<T> aCollection, IIntegerValueConverter<T> converter){
		Integer retValue = null;

		for(T t : aCollection){
			if(t == null){
				continue;
			}
			Integer value = converter.getIntegerValue(t);
			if(value == null){
				continue;
			}
			if(retValue == null) {
				retValue = value;
			} else if(retValue > value) {
				retValue = value;
			}
		}

		return retValue;
	}

	public static final Integer sumIntegerValue(Collection<Integer> aCollection){
		return CollectionAggregateHelper.sumIntegerValue(aCollection, new UnnecessaryIntegerValueConverter());
	}
	public static final <T> Integer sumIntegerValue(Collection<T> aCollection, IIntegerValueConverter<T> converter){
		// Starting at 0 makes an empty or all-null collection sum to 0 rather than null.
		Integer retValue = 0;

		for(T t : aCollection){
			if(t == null){
				continue;
			}
			Integer value = converter.getIntegerValue(t);
			if(value == null) {
				continue;
			}
			// int addition wraps on overflow, e.g. Integer.MAX_VALUE plus 1 gives
			// Integer.MIN_VALUE, with no error.
			retValue += value;
		}

		return retValue;
	}

	public static final <T> Long maxLongValue(Collection<Long> aCollection){
		return CollectionAggregateHelper.maxLongValue(aCollection, new UnnecessaryLongValueConverter());
	}
	/**
	 * Long counterpart of the Integer maximum with the same null handling.
	 */
	public static final <T> Long maxLongValue(Collection<T> aCollection, ILongValueConverter<T> converter){
		Long retValue = null;

		for(T t : aCollection){
			if(t == null){
				continue;
			}
			Long value = converter.getLongValue(t);
			if(value == null) {
				continue;
			}
			if(retValue == null) {
				retValue = value;
			} else if(retValue < value) {
				retValue = value;
			}
		}

		return retValue;
	}

	public static final Long minLongValue(Collection<Long> aCollection){
		return CollectionAggregateHelper.minLongValue(aCollection, new UnnecessaryLongValueConverter());
	}
	public static final <T> Long minLongValue(Collection<T> aCollection, ILongValueConverter<T> converter){
		Long retValue = null;

		for(T t : aCollection){
			if(t == null){
				continue;
			}
			Long value = converter.getLongValue(t);
			if(value == null){
				continue;
			}
			if(retValue == null) {
				retValue = value;
			} else if(retValue > value) {
				retValue = value;
			}
		}

		return retValue;
	}

	public static final Long sumLongValue(Collection<Long> aCollection){
		return CollectionAggregateHelper.sumLongValue(aCollection, new UnnecessaryLongValueConverter());
	}
	public static final <T> Long sumLongValue(Collection<T> aCollection, ILongValueConverter<T> converter){
		Long retValue = 0L;

		for(T t : aCollection){
			if(t == null){
				continue;
			}
			Long value = converter.getLongValue(t);
			if(value == null) {
				continue;
			}
			// long addition likewise wraps silently past Long.MAX_VALUE.
			retValue += value;
		}

		return retValue;
	}

	public static final <T> Float maxFloatValue(Collection<Float> aCollection){
		return CollectionAggregateHelper.maxFloatValue(aCollection, new UnnecessaryFloatValueConverter());
	}
	/**
	 * Comparisons with NaN are false, so a NaN that seeds the result is kept, while a later NaN
	 * never replaces it.
	 */
	public static final <T> Float maxFloatValue(Collection<T> aCollection, IFloatValueConverter<T> converter){
		Float retValue = null;

		for(T t : aCollection){
			if(t == null){
				continue;
			}
			Float value = converter.getFloatValue(t);
			if(value == null) {
				continue;
			}
			if(retValue == null) {
				retValue = value;
			} else if(retValue < value) {
				retValue = value;
			}
		}

		return retValue;
	}

	public static final Float minFloatValue(Collection<Float> aCollection){
		return CollectionAggregateHelper.minFloatValue(aCollection, new UnnecessaryFloatValueConverter());
	}
	/**
	 * As with the maximum, a NaN seed stays and later NaNs are ignored.
	 */
	public static final <T> Float minFloatValue(Collection<T> aCollection, IFloatValueConverter<T> converter){
		Float retValue = null;

		for(T t : aCollection){
			if(t == null){
				continue;
			}
			Float value = converter.getFloatValue(t);
			if(value == null){
				continue;
			}
			if(retValue == null) {
				retValue = value;
			} else if(retValue > value) {
				retValue = value;
			}
		}

		return retValue;
	}

	public static final Float sumFloatValue(Collection<Float> aCollection){
		return CollectionAggregateHelper.sumFloatValue(aCollection, new UnnecessaryFloatValueConverter());
	}
	public static final <T> Float sumFloatValue(Collection<T> aCollection, IFloatValueConverter<T> converter){
		Float retValue = 0.0f;

		for(T t : aCollection){
			if(t == null){
				continue;
			}
			Float value = converter.getFloatValue(t);
			if(value == null) {
				continue;
			}
			// A single NaN makes the whole sum NaN, and large totals lose precision in float.
			retValue += value;
		}

		return retValue;
	}

	/**
	 * A converter returns null for an element that should be left out of the aggregate.
	 */
	public interface IIntegerValueConverter<T>{
		Integer getIntegerValue(T t);
	}
	/**
	 * Identity converter backing the overloads that take Integer collections directly.
	 */
	private static class UnnecessaryIntegerValueConverter implements IIntegerValueConverter<Integer>{
		@Override
		public final Integer getIntegerValue(Integer t) {
			return t;
		}
	}

	public interface ILongValueConverter<T>{
		Long getLongValue(T t);
	}
	private static class UnnecessaryLongValueConverter implements ILongValueConverter<Long>{
		@Override
		public final Long getLongValue(Long t) {
			return t;
		}
	}

	public interface IFloatValueConverter<T>{
		Float getFloatValue(T t);
	}
	private static class UnnecessaryFloatValueConverter implements IFloatValueConverter<Float>{
		@Override
		public final Float getFloatValue(Float t) {
			return t;
		}
	}
}
