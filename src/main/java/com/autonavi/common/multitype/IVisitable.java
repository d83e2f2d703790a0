/*
 * Model that asks a type factory which row layout it uses.
 */
package com.autonavi.common.multitype;

public interface IVisitable {

    int type(ITypeFactory typeFactory);

}
