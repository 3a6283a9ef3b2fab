/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package cz.fenviren.ecoparkingcz.core.client;

public class websocketListener {
}
