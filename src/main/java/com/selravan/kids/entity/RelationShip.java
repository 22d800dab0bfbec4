package com.selravan.kids.entity;

/**
 * A relation of the user to the child, with its picture.
 */
public class RelationShip {
    public String name;
    public String picPath;
}
