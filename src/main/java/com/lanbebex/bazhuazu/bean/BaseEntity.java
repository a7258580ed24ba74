/*
 * Shared response header of a numeric status, message text and three outcome flags, which its
 * subclasses inherit.
 */
package com.lanbebex.bazhuazu.bean;

import java.io.Serializable;

public class BaseEntity implements Serializable {
    public int status;
    public String message = "";
    public boolean success;
    public boolean failure;
    public boolean error;
}
