/*
 * Application subclass with no members of its own.
 */
package com.dorrovo.ironfist;

import android.app.Application;

public class Ironfist extends Application {

}
