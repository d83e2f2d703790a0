/*
 * An empty Throwable subclass that adds no fields and no message.
 */
package com.autonavi.cc_networklib.retrofitplugin;

public class ServerErrorException extends Throwable {
}
