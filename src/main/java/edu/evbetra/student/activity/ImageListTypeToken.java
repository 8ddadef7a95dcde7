package edu.evbetra.student.activity;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The type of ShowImageActivity's "imgs" extra for Gson: a list of image URLs.
 */
class ImageListTypeToken extends TypeToken<List<String>> {

    ImageListTypeToken(ShowImageActivity activity) {
    }
}
