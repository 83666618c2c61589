/*
 * Lazily creates one shared JsonBuilder behind a synchronized accessor, so every getJsonBuilder
 * call returns the same instance.
 */
package com.baidu.game.publish.base.operation.json;

public class JsonBuilderHolder {

    private static JsonBuilderHolder instance;

    private JsonBuilder jsonBuilder = null;

    public static JsonBuilder getJsonBuilder() {
        return getInstance().getBuilder();
    }


    private JsonBuilderHolder() {
        jsonBuilder = new JsonBuilder();
    }

    /**
     * Synchronized so that concurrent first calls cannot create two holders.
     */
    private synchronized static JsonBuilderHolder getInstance() {
        if (instance == null) {
            instance = new JsonBuilderHolder();
        }
        return instance;
    }

    private JsonBuilder getBuilder() {
        return jsonBuilder;
    }
}
