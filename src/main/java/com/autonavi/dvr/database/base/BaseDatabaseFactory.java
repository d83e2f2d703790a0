/*
 * Empty abstract class with no members, so subclasses inherit no fields or behaviour.
 */
package com.autonavi.dvr.database.base;

public abstract class BaseDatabaseFactory {
}
