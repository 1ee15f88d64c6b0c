// Stand-in for the kosalgeek JSON helper (not served by any registry): turns a JSON array into an
// ArrayList of the given model class, on Gson.
package com.kosalgeek.android.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class JsonConverter<T> {

    public ArrayList<T> toArrayList(String json, Class<T> type) {
        return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
    }
}
