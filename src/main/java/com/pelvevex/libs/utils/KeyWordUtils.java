package com.pelvevex.libs.utils;

public class KeyWordUtils {
    // preference key of the media manager's colour
    public static final String COLOR = "COLOR";
}
