/*
 * Fills four result types with distinct values, writes them all into one Bundle, flattens that to
 * a Parcel and reads it back. Each copy must serialise with Gson to the same JSON as its original,
 * so every serialised field has to survive the trip.
 */
package com.selravan.kids.extra.net;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/** The results that travel between screens come out of a parcel as they went in. */
@RunWith(RobolectricTestRunner.class)
public class ParcelableResultsTest {

	/** Gives each parcelled field of the type a distinct value (fields left out stay default). */
	private static <T extends Parcelable> T filled(Class<T> type, String... skipped) throws Exception {
		JsonObject json = new JsonObject();
		int n = 1;
		// getFields lists public fields only, inherited ones included; fields of types other than
		// String, int and float are not filled.
		for (Field field : type.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) || Arrays.asList(skipped).contains(field.getName())) {
				continue;
			}
			Class<?> c = field.getType();
			if (c == String.class) {
				json.addProperty(field.getName(), "值" + n++);
			} else if (c == int.class || c == float.class) {
				// The conditional's type is float, so the sum is a float for int fields too: a
				// String, an int and a float field in that order get 值1, 2.0 and 3.5.
				json.addProperty(field.getName(), n++ + (c == float.class ? 0.5f : 0));
			}
		}
		return new Gson().fromJson(json, type);
	}

	@Test
	public void resultsReadBackEqualThroughABundle() throws Exception {
		Parcelable[] results = { filled(LocationResult.class), filled(LocusResult.class, "rotate"),
				filled(QueryDetachNoticeResult.class), filled(QuerySilenceResult.class) };
		Bundle bundle = new Bundle();
		for (Parcelable result : results) {
			bundle.putParcelable(result.getClass().getSimpleName(), result);
		}
		Parcel parcel = Parcel.obtain();
		bundle.writeToParcel(parcel, 0);
		// Rewinds the parcel so reading starts at the first byte written.
		parcel.setDataPosition(0);
		// The test's class loader is passed so the Bundle can find the result classes when it
		// unparcels them.
		Bundle read = parcel.readBundle(getClass().getClassLoader());
		parcel.recycle();
		for (Parcelable result : results) {
			Object copy = read.getParcelable(result.getClass().getSimpleName());
			// Compares Gson output rather than the objects themselves, so no equals method is
			// needed.
			assertEquals(new Gson().toJson(result), new Gson().toJson(copy));
		}
	}
}
