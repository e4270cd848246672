/*
 * Empty class: it declares no fields, no explicit constructors and no methods.
 */
package com.alibaba.emas.xcomponent.location.model;

public class XMapView {
}
