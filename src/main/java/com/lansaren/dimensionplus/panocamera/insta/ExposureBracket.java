/*
 * Holds an exposure bracket's shot count and increment as public mutable fields.
 */
package com.lansaren.dimensionplus.panocamera.insta;

public class ExposureBracket {
    public int shots;
    public int increment;
    ExposureBracket(int shots, int increment){
        this.shots = shots;
        this.increment = increment;
    }
}
