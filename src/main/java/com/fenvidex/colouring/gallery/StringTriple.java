/*
 * Holds three public strings; toString joins only the first two with a comma.
 */
package com.fenvidex.colouring.gallery;

public class StringTriple {

    public String first;
    public String second;
    public String third;


    @Override
    public String toString() {
        return first + ", " + second;
    }

}
