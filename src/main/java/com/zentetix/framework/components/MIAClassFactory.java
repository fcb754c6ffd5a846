/*
 * Lazily created singleton that reads a JSON asset mapping short names to fully qualified class
 * names once, then resolves a name either to its Class by reflection or to its simple class name.
 */
package com.zentetix.framework.components;

import android.content.Context;

import com.google.gson.Gson;
import com.zentetix.framework.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class MIAClassFactory {
    private static MIAClassFactory instance = null;
    private static String JSON_CLASS_NAME = "activities_name.json";
    private HashMap<String, String> classes = new HashMap<>();

    private MIAClassFactory(Context context){

        try {
            Gson parser = new Gson();
            InputStream inputStream = context.getAssets().open(JSON_CLASS_NAME);
            InputStreamReader  isr= new InputStreamReader(inputStream);

            classes =  (HashMap<String, String>) parser.fromJson(isr, HashMap.class);
        } catch(IOException e) {
            Logger.logD(MIAClassFactory.class.getSimpleName(), e);
        }

    }

    /**
     * Returns null when the name is unknown or the class cannot be loaded.
     */
    public Class<?> getActivityClass(String name){
        Class<?> cls = null;
        try {
            cls = Class.forName(classes.get(name));
        }catch(Exception e)
        {
        }

        return cls;
    }

    /**
     * An unknown name yields null, since the lookup's null is assigned before split fails;
     * "a.b.Main" gives "Main".
     */
    public String getActivityName(String name){
        String name_ = "";
        try {
            name_ = classes.get(name);

            // keep only the simple class name
            String [] split = name_.split("\\.");
            name_ = split[split.length-1];
        }catch(Exception e)
        {
        }

        return name_;
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static MIAClassFactory getInstance(Context context) {
        if(instance==null){
            instance = new MIAClassFactory(context);
        }

        return instance;
    }
}
