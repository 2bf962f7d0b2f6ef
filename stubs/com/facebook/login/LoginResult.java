/*
 * Stand-in for the Facebook SDK: what a successful login hands to onSuccess.
 */
package com.facebook.login;

public class LoginResult {
}
