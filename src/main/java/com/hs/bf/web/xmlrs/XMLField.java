package com.hs.bf.web.xmlrs;

/**
 * A field of a result set; only named as a type here.
 */
public class XMLField {
}
