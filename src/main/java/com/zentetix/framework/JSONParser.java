package com.zentetix.framework;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.LongSerializationPolicy;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * JSONParser is a wrapper class of Google Gson class. This class is instantiated once and working as a singleton.
 * This class is used to parse or encode JSON. Basically this class can parse JSONObject from JSON and encode JSON from an object.
 */
public class JSONParser {

    /**
     * instance of JSONParser, as we know a singleton.
     */
    private static JSONParser instance;
    /**
     * instance of Gson to parse or encode JSON.
     */
    private Gson parser;

    /**
     * Instantiates a new JSON parser.
     */
    @SuppressWarnings("unused")
    private JSONParser() {
        // Writes complex map keys as arrays, keeps null fields, pretty-prints output and
        // serializes longs as strings.
        GsonBuilder builder = new GsonBuilder();
        parser = builder.enableComplexMapKeySerialization().serializeNulls()
                .setPrettyPrinting().setLongSerializationPolicy(LongSerializationPolicy.STRING)
                .create();
    }

    /**
     * Encode.
     *
     * @param obj the obj
     * @return the string
     */
    public String encode(Object obj) {
        return parser.toJson(obj);
    }

    /**
     * this method gives Object from String json
     *
     * @param <T>   the generic type
     * @param json  the json
     * @param clazz the clazz
     * @return the object
     */
    public <T> Object parse(String json, Class<T> clazz) {
        // Null or empty input returns null. Malformed JSON is logged and also returns null, so
        // callers cannot tell the two cases apart.
        if (json == null || json.length() == 0)
            return null;
        Object o = null;
        try {
            o = parser.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            Logger.logD(JSONParser.class.getSimpleName(), e);
        } catch (JsonIOException e) {
            Logger.logD(JSONParser.class.getSimpleName(), e);
        }
        return o;
    }

    /**
     * This method gives Object from InputStream if provided class name is String
     * then it returns String or will return Object.
     *
     * @param <T>   the generic type
     * @param is    the input stream
     * @param clazz the clazz
     * @return the object
     */
    public <T> Object parse(InputStream is, Class<T> clazz) {
        if (is == null)
            return null;

        Object o = null;
        // Compares simple names case-insensitively, so any class whose simple name is String takes
        // this branch and receives the raw text, unparsed.
        if (clazz.getSimpleName().compareToIgnoreCase(String.class.getSimpleName()) == 0) {
            o = Utils.inputStreamToString(is);
            try {
                is.close();
            } catch (IOException e) {
                Logger.logD(JSONParser.class.getSimpleName(), e);
            }
        } else {
            // Decodes the stream with the platform default charset.
            InputStreamReader isr = new InputStreamReader(is);
            try {
                /*parse directly from inputstream*/
                o = parser.fromJson(isr, clazz);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JsonIOException e) {
                e.printStackTrace();
            }
            // Both branches close the stream they were given, so the caller must not read it
            // afterwards.
            try {
                isr.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return o;
    }

    /**
     * This method gives instance of JSONParser. if instance is null new
     * instance of JSONParser will be created.
     *
     * @return the JSON parser
     */
    public static JSONParser getInstance() {
        // Created on first call and reused afterwards.
        if (instance == null) {
            instance = new JSONParser();
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * The listener interface for receiving onParsing events.
     */
    public interface OnParsingListener {

        /**
         * On parsing complete.
         *
         * @param <T>          the generic type
         * @param parsedObject the parsed object
         * @param modelClass   the model class
         */
        <T> void onParsingComplete(Object parsedObject, Class<T> modelClass);

    }
}
