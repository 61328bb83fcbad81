/*
 * Stand-in for the Facebook SDK's GraphResponse (facebook-core): the app reads nothing from it.
 */
package com.facebook;

public class GraphResponse {
}
