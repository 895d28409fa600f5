/*
 * Stand-in for ASimpleCache's ACache: the app only declares a field of this type and never uses it.
 */
package org.afinal.simplecache;

public class ACache {
}
