/*
 * Empty base type whose subclasses inherit Java serializability.
 */
package com.dalsazo.entity;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
