/*
 * Empty base class whose only role is to make its subclasses Serializable.
 */
package com.garvevex.lib.data.model;

import java.io.Serializable;

public class BaseModel implements Serializable {

}
