package com.ralvazo.poem.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

public class StringUtil {

    /** The text as a UTF-8 byte stream. */
    public static InputStream StringTOInputStream(String text) {
        return new ByteArrayInputStream(text.getBytes(Charset.forName("UTF-8")));
    }
}
