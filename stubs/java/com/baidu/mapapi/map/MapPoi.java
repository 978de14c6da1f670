/* Stand-in for the Baidu map SDK's MapPoi: a named place on the map. */
package com.baidu.mapapi.map;

public final class MapPoi {
}
