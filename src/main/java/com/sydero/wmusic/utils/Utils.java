/*
 * arrayToJson writes the grid as one JSON array per column, and jsonToArray rebuilds it column by
 * column. A JSON error in either surfaces as IllegalArgumentException.
 */
package com.sydero.wmusic.utils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The grid, as viewDraw holds it ([column][row]), to JSON and back.
 */
public class Utils {

	public static String arrayToJson(int[][] array) {
		try {
			return new JSONArray(array).toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static int[][] jsonToArray(String json) {
		try {
			JSONArray columns = new JSONArray(json);
			int[][] array = new int[columns.length()][];
			for (int i = 0; i < array.length; i++) {
				JSONArray column = columns.getJSONArray(i);
				array[i] = new int[column.length()];
				// Each column gets its own length, so ragged JSON gives a ragged array.
				for (int j = 0; j < array[i].length; j++)
					array[i][j] = column.getInt(j);
			}
			return array;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
