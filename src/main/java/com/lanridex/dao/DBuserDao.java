/*
 * Declares an empty class with no fields or methods.
 */
package com.lanridex.dao;

public class DBuserDao {
	
}
