/*
 * A model record with a single public name field, on top of the library's model base.
 */
package model;

import com.qualavik.model.SKMModelBase;

/**
 * A named model; its name is set once as a user property under EventKeys.MODEL_KEY.
 */
public class ModelInfo extends SKMModelBase {
    public String name;
}
