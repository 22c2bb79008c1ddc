/*
 * Empty class with no fields or methods.
 */
package com.zennovel.funearn.test.bean;

public class User {
}
