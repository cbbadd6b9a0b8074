package model;

/**
 * The payload of the "Empty" action: a JSON object with no fields that are read.
 */
public class EmptyPayload {
}
