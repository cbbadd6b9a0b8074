/*
 * Declares a single accessor returning an object's name as a String.
 */
package div.model;

public  interface  Named{
    String getName();
}
