package com.selravan.kids.entity;

/**
 * A watch whose track is followed on the map.
 */
public class TraceTermina {
}
