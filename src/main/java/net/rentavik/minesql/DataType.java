/*
 * Four kinds of column value: text, integer, boolean and a catch-all other.
 */
package net.rentavik.minesql;

public enum DataType {
	TEXT,
	INTEGER,
	BOOLEAN,
	OTHER
}
