// Stand-in for the Facebook SDK's Graph response: not the SDK. The app reads nothing from it.
package com.facebook;

/**
 * Empty; the SDK's GraphResponse carries the result and any error.
 */
public class GraphResponse {
}
