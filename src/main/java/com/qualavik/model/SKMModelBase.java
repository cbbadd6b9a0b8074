package com.qualavik.model;

/**
 * Base of the data models passed on the event tracks.
 */
public class SKMModelBase {
}
