package com.ralvazo.poem;

/**
 * Ids of the data-binding variables, as a data-binding build generates them.
 */
public class BR {
    public static final int _all = 0;
    public static final int info = 1;
}
