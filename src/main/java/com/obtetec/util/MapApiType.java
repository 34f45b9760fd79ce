/*
 * The map services the app can ask for geocoding, routes and fares. The name is sent to the
 * server as it is (route_api), so the constants keep their lower-case names.
 */
package com.obtetec.util;

public enum MapApiType {
    google,
    here,
    tmc
}
