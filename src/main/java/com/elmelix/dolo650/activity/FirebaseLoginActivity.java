/*
 * Declares an empty class with no fields or methods.
 */
package com.elmelix.dolo650.activity;

public class FirebaseLoginActivity {
}
