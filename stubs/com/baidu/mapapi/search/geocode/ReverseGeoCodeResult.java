// Stand-in for Baidu map SDK (not available here): the answer to a point-to-address search (no fields are read)
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
}
