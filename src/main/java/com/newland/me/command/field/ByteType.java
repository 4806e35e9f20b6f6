package com.newland.me.command.field;

/**
 * Same wire form as the request codec of this name.
 */
public class ByteType extends com.newland.me.request.codec.ByteType {
}
